/*
 * Base holder that looks up its views once at construction, then fills values per position.
 */
package com.gensee.adapter;

import android.view.View;

public abstract class AbstractViewHolder {

    public AbstractViewHolder(View view) {
        initView(view);
    }

    public abstract void initView(View view);

    public abstract void initValue(int positon);
}
