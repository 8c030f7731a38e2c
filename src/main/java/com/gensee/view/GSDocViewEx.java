/*
 * Adds to GSDocViewGx only an XML constructor and a nested callback interface that this class
 * never calls itself.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文档视图，带文档打开完成的回调接口
 */
public class GSDocViewEx extends GSDocViewGx {

    public interface IDocExInterface {
        void onDocOpenComplete();
    }

    public GSDocViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
