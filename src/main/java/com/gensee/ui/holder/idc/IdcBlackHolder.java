/*
 * Shows a picker of IDC entries taken from PlayerLive. Entries are drawn as text rows split by
 * thin lines, and the one that GSLive reports as current is coloured. Tapping a row stores its id
 * in selectIdc and calls sure(), which switches GSLive's current IDC only when the choice differs,
 * then hides the panel. Tapping the blank area hides the panel without a change. initComp must
 * have bound the layouts before selectIdc is called.
 */
package com.gensee.ui.holder.idc;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.utils.ResManager;

import java.util.List;

public class IdcBlackHolder extends IdcBaseHolder {
    protected LinearLayout lyIdcContent;
    /**
     * The id chosen in the picker; an empty string means none, and sure() then changes nothing.
     */
    protected String selectIdc = "";

    protected View idcBlankArea;
    protected LinearLayout lyIdcNoData, idcAllContent;
    private final static long DURAION = 300;

    public IdcBlackHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    @Override
    public void selectIdc() {
        final List<IdcWhiteHolder.FastIdc> fastIdcList = PlayerLive.getIns().getIdcList();
        // Old rows are removed first, so each call rebuilds the list from scratch.
        lyIdcContent.removeAllViews();
        if (fastIdcList != null && fastIdcList.size() > 0) {
            lyIdcNoData.setVisibility(View.GONE);
        } else {
            // With a null or empty list, the "no data" layout is shown and the panel still opens.
            lyIdcNoData.setVisibility(View.VISIBLE);
            show(true);
            return;
        }

        String selectId = GSLive.getIns().roomIDCGetCurrent();
        // A null current id becomes "", so the comparisons below never call a method on null.
        selectId = selectId == null ? "" : selectId;
        selectIdc = selectId;
        int size = fastIdcList.size();
        for (int i = 0; i < size; i++) {
            // The loop index is copied into a final variable so the click listener can read it
            // later.
            final int nItemIndex = i;
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_item_text_size")));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("gs_idc_item_height")));
            textView.setText(fastIdcList.get(i).name);
            // Only a non-empty current id that equals the row's id gets the highlight colour; all
            // other rows are white.
            if (!"".equals(selectIdc) && selectIdc.equals(fastIdcList.get(i).id)) {
                textView.setTextColor(Color.parseColor("#28b28b"));
            } else {
                textView.setTextColor(Color.WHITE);
            }
            // Each row after the first gets a 2-pixel line above it, so three entries give two
            // separators.
            if (i != 0) {
                View lineView = new View(getContext());
                lineView.setBackgroundResource(ResManager.getColorId("pure_idc_line_color"));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lyIdcContent.addView(lineView, lineParams);

            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIdc = fastIdcList.get(nItemIndex).id;
                    sure();
                }
            });
            lyIdcContent.addView(textView, textParams);
        }
        show(true);

    }

    @Override
    public void onClick(View v) {
        // Only the blank area around the content dismisses the panel.
        if (v.getId() == ResManager.getId("gs_idc_blank_area")) {
            show(false);
        }
    }

    protected void sure() {
        // The current IDC is set only when a choice exists and differs from GSLive's current one;
        // the panel is hidden either way.
        if (!"".equals(selectIdc) && !selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
            GSLive.getIns().roomIDCSetCurrent(selectIdc);
        }
        show(false);
    }


    @Override
    protected void initComp(Object obj) {
        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("idc_no_data_ly"));

        idcBlankArea = findViewById(ResManager.getId("gs_idc_blank_area"));
        // Taps on the blank area go to onClick, which hides the panel.
        idcBlankArea.setOnClickListener(this);
        idcAllContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_all_content"));
    }


    @Override
    protected void initData(Object obj) {

    }
}
