/*
 * Keeps a top title bar in sync with device state: a lazily built broadcast receiver writes the
 * battery percentage and picks a battery icon, and the back button's icon follows full-screen
 * mode. Clicking the back button calls the hosting Activity's onBackPressed. registerPowerReceiver
 * and unregisterPowerReceiver bracket the receiver's lifetime, and the view fields must be
 * assigned before the first battery broadcast arrives. showDiagnoseDialog opens a diagnose dialog
 * or dismisses it.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

public abstract class AbstractViewTopFloatHolder extends TopFloatHolder {

    protected View titleBar;
    protected TextView txtTitle;
    protected ImageView imgPower;
    protected ImageView imgMore;
    protected ImageView imgBack;
    protected View linPower;
    protected TextView txtPower;
    private BroadcastReceiver powerReceiver;
    protected DiagnoseDialog diagnoseDialog;

    public AbstractViewTopFloatHolder(View view, Object obj) {
        super(view, obj);
    }

    public IntentFilter getPowerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    public ImageView getImgMore()
    {
        return imgMore;
    }

    /**
     * The receiver is created once and reused until unregisterPowerReceiver clears it.
     */
    public BroadcastReceiver getPowerReceiver() {
        if (powerReceiver == null)
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 0);
                    // Example: level 45 with scale 100 gives 45. When scale is 0, the float
                    // division makes this 0 for level 0 and Integer.MAX_VALUE for any positive
                    // level.
                    int power = (int) (((float) level / (float) scale) * 100f);
                    int status = intent.getIntExtra("status", 0);//电池状态
                    txtPower.setText(power + "%");
                    // The charging icon wins over every level bucket.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery_charging"));
                    } else {
                        // Buckets use the raw level, not the computed power. For example, 50 gives
                        // icon_battery3, 87 gives icon_battery4 and 88 gives icon_battery5.
                        if (level < 12) {
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery1"));
                        } else if (level >= 12 && level < 37) {
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery2"));
                        } else if (level >= 37 && level < 62) {
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery3"));
                        } else if (level >= 62 && level <= 87) {
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery4"));
                        } else {
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery5"));
                        }
                    }
                }
            };
        return powerReceiver;
    }

    @Override
    public void showFullScreen(boolean isFullScreen) {
        // Full screen shows a back arrow; otherwise the button shows an exit icon.
        if (isFullScreen){
            imgBack.setImageResource(ResManager.getDrawableId("icon_back"));
        }else {
            imgBack.setImageResource(ResManager.getDrawableId("ic_exit_app"));
        }
    }

    @Override
    public void onClick(View v) {
       // The parent handles the click first.
       super.onClick(v);
        // The cast requires the holder's context to be an Activity.
        if (v.getId() == R.id.imgBack){
            ((Activity)getContext()).onBackPressed();
        }
    }

    public void registerPowerReceiver(Activity activity) {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right away.
        activity.registerReceiver(getPowerReceiver(), getPowerFilter());
    }

    public void unregisterPowerReceiver(Activity activity) {
        if (powerReceiver != null) {
            activity.unregisterReceiver(powerReceiver);
            // Clearing the field makes the next registration build a fresh receiver.
            powerReceiver = null;
        }
    }

    public void showHongbaoRecordRed(){

    }

    /**
     * Each show builds a new dialog and returns false. A hide returns true only if an open dialog
     * was dismissed.
     */
    public boolean showDiagnoseDialog(final boolean isShow) {
        if (isShow) {
            diagnoseDialog = new DiagnoseDialog.Builder(getContext())
                    .create();

            diagnoseDialog.show();
        } else if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
            diagnoseDialog.dismiss();
            return true;
        }
        return false;
    }
}
