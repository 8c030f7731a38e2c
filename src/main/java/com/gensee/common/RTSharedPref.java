/*
 * Wraps one private SharedPreferences file that holds session, site and media settings under the
 * key constants declared below. initPref must run before getIns returns anything but null, and
 * after that every caller shares the same instance. Writes use commit, so each put blocks until
 * the value is saved and returns whether it succeeded. clear wipes the file but carries the launch
 * code across.
 */
package com.gensee.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class RTSharedPref {
    /**
     * Shared instance, null until initPref runs.
     */
    private static RTSharedPref pref;
    private SharedPreferences preferences;

    private static final String PREF_NAME = "gensee_training";

    /**
     * Protected, so subclasses can build their own instance outside initPref.
     */
    protected RTSharedPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking creates the instance once, and the context passed on any later call
     * is ignored.
     */
    public static RTSharedPref initPref(Context context) {
        if (pref == null) {
            synchronized (RTSharedPref.class) {
                if (pref == null) {
                    pref = new RTSharedPref(context);
                }
            }
        }

        return pref;
    }

    /**
     * Returns null if initPref has not yet run, so callers must initialize first.
     */
    public static RTSharedPref getIns() {
        return pref;
    }

    /**
     * Dumps every stored entry as Map.toString text and returns an empty string if reading threw
     * NullPointerException.
     */
    public String getAll() {
        Map<String, ?> map = null;
        try {
            map = preferences.getAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return map == null ? "" : map.toString();
    }

    /**
     * Each put commits synchronously, and the boolean is commit's success flag.
     */
    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    /**
     * Getters return defVal when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    public boolean removeKey(String key) {
        return preferences.edit().remove(key).commit();
    }

    public boolean clear() {
        if (preferences != null) {
            // Read the launch code before clearing so it can be written back afterwards.
            String code = getString(KEY_LAUNCH_CODE, null);
            boolean ret = preferences.edit().clear().commit();
            // Restored with a second commit whose result is dropped, so the returned value
            // reflects only the clear.
            if (code != null) {
                //启动码在清空后保留在缓存中
                putString(KEY_LAUNCH_CODE, code);
            }
            return ret;
        }

        // Reached only when preferences is null.
        return false;
    }

    /**
     * Keys for the settings stored here; clear removes all of them except KEY_LAUNCH_CODE.
     */
    public static final String KEY_APP_VERSION = "app.version";
    public static final String KEY_APP_PLATFORM = "app.platform";
    public static final String KEY_WEB_API_URL = "web.api.url";
    public static final String KEY_ALB_ADDRESS = "alb.address";
    public static final String KEY_ALB_ADDRESS2 = "alb.address.2";
    public static final String KEY_USER_REAL_COUNT = "user.real.count";
    public static final String KEY_USER_ATTENDEE_PUSH = "user.attendee.push";
    public static final String KEY_RECORD_MODE = "record.mode";
    public static final String KEY_CLASS_TYPE = "client.training.type";
    public static final String KEY_CHAT_DISABLE_ATTENDEE_PRIVATE = "chat.disable.attendee.private";
    public static final String KEY_CHAT_BARRAGE_ENABLE = "chat.barrage.enable";

    public static final String KEY_MEDAL_ENABLE = "medal.enable";
    public static final String KEY_DASHANG_ENABLE = "dashang.enable";//打赏按钮
    public static final String KEY_REWARD_RANGE = "reward.range";//赏金
    public static final String KEY_FAVOUR_ENABLE = "praise.enable";
    public static final String KEY_HONGBAO_ENABLE = "hongbao.enable";//是否显示红包
    public static final String KEY_ALI_PAY_ENABLE = "pay.ol.type.1.enable";//是否开启支付宝支付
    public static final String KEY_WECHAT_PAY_ENABLE = "pay.ol.type.2.enable";//是否开启微信支付

    public static final String KEY_INTERACT_URL = "Interact.url";
    public static final String KEY_WEB_URL = "class.info.web.url";
    public static final String KEY_SITE_ID = "site.id";
    public static final String KEY_WEB_PLAYER_URL = "url.for.preview.of.webplayer";

    public static final String KEY_UPLOAD_URL = "diagnose.upload.url";

    public static final String KEY_CLASS_ID = "training.class.id";
    public static final String KEY_CLASS_NAME = "training.class.name";
    public static final String KEY_MY_ID = "training.user.my.id";
    public static final String KEY_MY_NAME = "training.user.my.name";
    public static final String KEY_USER_MY_ROLE = "training.user.my.role";

    public static final String KEY_JOIN_STATUS = "KEY_JOIN_STATUS";
    /**
     * The one key that clear preserves.
     */
    public static final String KEY_LAUNCH_CODE = "launch_code";

    public static final String KEY_VIDEO_HARDWARE_ENCODE = "video.hw.encode";
    public static final String KEY_VIDEO_HARDWARE_FORCEKEY = "video.hw.encode.forcekey";

    public static final String KEY_SAVE_LOD_WIDTH = "save.lod.width";
    public static final String KEY_SAVE_LOD_HEIGHT = "save.lod.height";
    public static final String KEY_SAVE_LOD_FPS = "save.lod.fps";

    public static final String KEY_AS_DOUBLE_STREAM = "as.enable.doublestream";
    public static final String KEY_AS_MAX_FPS = "as.max.fps";

    public static final String KEY_VIDEO_W = "save.video.width";
    public static final String KEY_VIDEO_H = "save.video.height";
    public static final String KEY_VIDEO_RATIO = "save.video.ratio";
    public static final String KEY_VIDEO_FPS = "save.video.fps";
    public static final String KEY_AUDIO_CODEC_TYPE = "save.audio.codec";//音频编解码

    public static final String KEY_VIDEO_DOC_RATIO = "KEY_VIDEO_DOC_RATIO";

    public static final String KEY_VIDEO_LOGO_DATA_PNG = "video.logo.data.png";
    public static final String KEY_CAMERA_INDEX = "KEY_CAMERA_INDEX";

}
