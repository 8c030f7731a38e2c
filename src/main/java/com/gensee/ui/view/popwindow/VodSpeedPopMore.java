/*
 * Playback-speed picker with three rows; tapping one passes its index to onVodSpeedSelect and
 * closes the popup. Unlike the menus, its width and height come from dimension resources, so
 * getWidth() and getHeight() return real pixel sizes that showWindow uses to place the popup above
 * a parent bar, centered on an anchor, and to mark the current speed's icon as selected.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gensee.wentao.R;

public class VodSpeedPopMore extends PopupWindow implements View.OnClickListener {
    /**
     * These constants are row indices 0 to 2, not rate values; callers map them to actual speeds.
     */
    public static final int SPEED_RATE_10 = 0;
    public static final int SPEED_RATE_15 = 1;
    public static final int SPEED_RATE_20 = 2;
    public interface OnMoreItemClick {
        void onVodSpeedSelect(int speed);
    }

    private float density = 0;
    private OnMoreItemClick itemClick;
    private ImageView speed10iv;
    private ImageView speed15iv;
    private ImageView speed20iv;
    private LinearLayout speed10ly;
    private LinearLayout speed15ly;
    private LinearLayout speed20ly;


    public VodSpeedPopMore(Context context, OnMoreItemClick click) {
        this(context);
        itemClick = click;
        View contentView = LayoutInflater.from(context).inflate(R.layout.vod_speed_rate_pop_layout,null);

        speed10ly = contentView.findViewById(R.id.speed_rate10_ly);
        speed10iv = contentView.findViewById(R.id.speed_rate10_iv);
        speed15ly = contentView.findViewById(R.id.speed_rate15_ly);
        speed15iv =  contentView.findViewById(R.id.speed_rate15_iv);
        speed20ly = contentView.findViewById(R.id.speed_rate20_ly);
        speed20iv =  contentView.findViewById(R.id.speed_rate20_iv);

        speed10ly.setOnClickListener(this);
        speed15ly.setOnClickListener(this);
        speed20ly.setOnClickListener(this);

        setContentView(contentView);
        // Fixed pixel sizes are needed because showWindow does arithmetic with getWidth() and
        // getHeight().
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.player_speed_pop_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.player_speed_pop_height));
        setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
        setOutsideTouchable(false);
        setFocusable(true);
    }
    public VodSpeedPopMore(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // A missing callback leaves the popup open and reports nothing.
        if (itemClick == null) {
            return;
        }
        if (v.getId() == R.id.speed_rate10_ly) {
            itemClick.onVodSpeedSelect(SPEED_RATE_10);
        } else if (v.getId() == R.id.speed_rate15_ly) {
            itemClick.onVodSpeedSelect(SPEED_RATE_15);
        } else if (v.getId() == R.id.speed_rate20_ly) {
            itemClick.onVodSpeedSelect(SPEED_RATE_20);
        }
        dismiss();
    }

    public void showWindow(View parent,View anchor, int speed) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The y offset moves the popup from below the parent to fully above it: parent height 100
        // and popup height 60 give -160. The x offset takes the anchor's screen x plus half its
        // width, minus half the popup width, e.g. 300 + 80/2 - 200/2 = 240. It is applied relative
        // to the parent's left edge, so it centers on the anchor when the parent starts at screen
        // x 0.
        showAsDropDown(parent,location[0]+anchor.getWidth()/2-getWidth()/2, -parent.getHeight() - getHeight());
        // Marking happens after the popup is shown; any speed other than 0 or 1 marks the 2.0 row.
        if(speed==SPEED_RATE_10){
            speed10iv.setSelected(true);
        }else if(speed==SPEED_RATE_15){
            speed15iv.setSelected(true);
        }else{
            speed20iv.setSelected(true);
        }

    }

    private float getDensity(Context context) {
        if (density == 0)
            density = context.getResources().getDisplayMetrics().density;
        return density;
    }
}
