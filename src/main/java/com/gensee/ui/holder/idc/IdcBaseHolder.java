/*
 * Holder with empty lifecycle hooks and a no-op selectIdc, which the IDC picker subclasses
 * override to build their list.
 */
package com.gensee.ui.holder.idc;

import android.view.View;

import com.gensee.ui.holder.BaseHolder;

public class IdcBaseHolder extends BaseHolder {
    public IdcBaseHolder(View rootView, Object obj, Object... params) {
        super(rootView, obj, params);
    }

    @Override
    protected void initComp(Object obj) {

    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {

    }

    public void selectIdc() {

    }
}
