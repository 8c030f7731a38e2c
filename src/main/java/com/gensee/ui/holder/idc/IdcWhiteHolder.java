/*
 * Reuses the parent's line-selection logic, then recolors the text for a white background.
 */
package com.gensee.ui.holder.idc;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gensee.utils.ResManager;

/**
 * 竖屏（白底）线路选择，与横屏的 IdcBlackHolder 同一逻辑，仅未选中线路的文字改为深色
 */
public class IdcWhiteHolder extends IdcBlackHolder {

    /**
     * 可选线路：id 为线路编号，name 为显示名称
     */
    public static class FastIdc {
        public String id;
        public String name;
    }

    public IdcWhiteHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    @Override
    public void selectIdc() {
        // The parent runs first. Afterwards every TextView child of lyIdcContent still drawn in
        // pure white is switched to the gs_idc_white_text color, and children in any other color
        // keep the parent's choice.
        super.selectIdc();
        int textColor = getContext().getResources().getColor(ResManager.getColorId("gs_idc_white_text"));
        for (int i = 0; i < lyIdcContent.getChildCount(); i++) {
            View child = lyIdcContent.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getCurrentTextColor() == Color.WHITE) {
                ((TextView) child).setTextColor(textColor);
            }
        }
    }
}
