/*
 * Adds a fourth tab container, found by an R id, and includes it in the selection restyling. After
 * layout it replays the chosen tab to the outer listener as a click so that listener hears the
 * initial or restored tab.
 */
package com.gensee.ui.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.wentao.R;

public class VodMidTabsHolder extends MidTabsHolder {

    protected Button tab4;
    private RelativeLayout lyTab4;

    public VodMidTabsHolder(View rootView, Object info) {
        super(rootView, info);
    }

    @Override
    protected void initComp(Object info) {
        super.initComp(info);
        tab4 = (Button) findViewById(R.id.btnTab4);
        lyTab4 = (RelativeLayout) findViewById(R.id.lyTab4);
        // lyTab4 must be present in this layout, unlike lyTab3 in the base class.
        lyTab4.setOnClickListener(this);
    }

    @Override
    public void layout(Bundle savedInstance) {
        super.layout(savedInstance);
        // super.layout handles only tabs 1 to 3, so a saved lyTab4 id is dealt with here.
        if (null != savedInstance) {
            if (activeTabId == R.id.lyTab4) {
                activeTab(ACTIVE_TAB4, null);
            }
        }

        // Calls only the outer listener, with no restyle or red dot handling, and compares against
        // R ids where the base class uses ResManager ids.
        if (activeTabId == R.id.lyTab1) {
            if (null != mListener) {
                mListener.onClick(lyTab1);
            }
        } else if (activeTabId == R.id.lyTab2) {
            if (null != mListener) {
                mListener.onClick(lyTab2);
            }
        } else if (activeTabId == R.id.lyTab3) {
            if (null != mListener) {
                mListener.onClick(lyTab3);
            }
        } else if (activeTabId == R.id.lyTab4) {
            if (null != mListener) {
                mListener.onClick(lyTab4);
            }
        }
    }


    @Override
    protected void activeTab(View actItem) {
        // The base call cancels the animation and restyles tabs 1 to 3, then lyTab4 is styled the
        // same way.
        super.activeTab(actItem);
        activeTab(actItem, lyTab4);
    }

}
