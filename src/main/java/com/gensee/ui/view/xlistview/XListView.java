package com.gensee.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 界面层引用的同一个列表，布局里用这个名字，两个包的强转都成立
 */
public class XListView extends com.gensee.view.xlistview.XListView {

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
