/*
 * Supplies the app's twelve emoticons to the AbsChatResource base. Each entry pairs a key string
 * resource, a display text resource, a drawable and an emotion/<name>.gif path.
 * initExpressionResource clears the image getter and runs initResource on a fresh instance, but
 * only until bInited becomes true. The overridden hooks supply the entries and load each image as
 * a plain drawable; text tips and extra emoticons stay empty.
 */
package com.gensee.holder.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gensee.chat.gif.AbsChatResource;
import com.gensee.wentao.R;

import java.util.List;

/**
 * 应用的表情集：key 与文本是字符串资源，图片是 PNG（代替 gif），富文本路径为 emotion/名字.gif
 */
public class ExpressionResource extends AbsChatResource {
    private static boolean bInited = false;

    /**
     * NAMES, KEYS, TEXTS and DRAWABLES are parallel arrays: index i in all four describes one
     * emoticon. For example, index 4 is flower in each array. Adding an emoticon means appending
     * to all four at the same position.
     */
    private static final String[] NAMES = {"smile", "laugh", "clap", "good", "flower", "heart",
            "question", "bye", "cry", "angry", "shy", "cool"};
    private static final int[] KEYS = {R.string.emotion_smile_key, R.string.emotion_laugh_key,
            R.string.emotion_clap_key, R.string.emotion_good_key, R.string.emotion_flower_key,
            R.string.emotion_heart_key, R.string.emotion_question_key, R.string.emotion_bye_key,
            R.string.emotion_cry_key, R.string.emotion_angry_key, R.string.emotion_shy_key,
            R.string.emotion_cool_key};
    private static final int[] TEXTS = {R.string.emotion_smile, R.string.emotion_laugh,
            R.string.emotion_clap, R.string.emotion_good, R.string.emotion_flower,
            R.string.emotion_heart, R.string.emotion_question, R.string.emotion_bye,
            R.string.emotion_cry, R.string.emotion_angry, R.string.emotion_shy, R.string.emotion_cool};
    private static final int[] DRAWABLES = {R.drawable.emotion_smile, R.drawable.emotion_laugh,
            R.drawable.emotion_clap, R.drawable.emotion_good, R.drawable.emotion_flower,
            R.drawable.emotion_heart, R.drawable.emotion_question, R.drawable.emotion_bye,
            R.drawable.emotion_cry, R.drawable.emotion_angry, R.drawable.emotion_shy,
            R.drawable.emotion_cool};

    /**
     * 只初始化一次
     */
    public static synchronized void initExpressionResource(Context context) {
        // A null context returns without setting bInited, so a later call with a real context can
        // still initialize.
        if (bInited || context == null) {
            return;
        }
        setImageGetter(null);
        new ExpressionResource().initResource(context);
        // Set only after initResource returns, so an exception inside it leaves the flag false and
        // a later call can try again.
        bInited = true;
    }

    /**
     * 表情图为 PNG，不解析 gif
     */
    @Override
    protected Drawable getPngDrawableForGif(Context context, String strKey, int id) {
        // strKey is ignored and id is used as a drawable resource. A Drawable's bounds start out
        // empty, so it needs its intrinsic size set here or it would have no size when placed in
        // text.
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Adds no text tips.
     */
    @Override
    protected void onInitTextTips(Context context, List<String> tips) {
    }

    /**
     * Adds no extra emoticons.
     */
    @Override
    protected void onExtraBrowInit(List<Item> items) {
    }

    @Override
    protected void onGenseeBrowInit(List<Item> items) {
        // Appends in array order, so the item order follows NAMES; entry 0 becomes the smile key,
        // text, drawable and the path emotion/smile.gif.
        for (int i = 0; i < NAMES.length; i++) {
            items.add(new Item(KEYS[i], TEXTS[i], DRAWABLES[i], "emotion/" + NAMES[i] + ".gif"));
        }
    }
}
