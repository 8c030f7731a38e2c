/*
 * Holds static emoticon tables and converts between three text forms: input-box text where each
 * key stands for an emoticon, plain send text where keys are swapped for mapped text, and
 * SPAN-wrapped HTML rich text where keys become IMG tags. Each init method replaces a whole table.
 * keyAt scans only uiMap's keys, so every conversion recognises just keys that have a Drawable
 * there. Rendering rich text maps an IMG path back to its key through sendRichMap, preferring a
 * drawable stored by putGifDrawable over the uiMap one, and then falls back to the extra image
 * getter.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.gensee.holder.chat.ExpressionResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 表情资源：表情key（输入框里的文字）、表情文本（发送的纯文本）、图片、富文本路径。
 * 富文本形如 &lt;SPAN&gt;文字&lt;IMG src="路径" custom="false"&gt;&lt;/SPAN&gt;
 */
public class SpanResource {
    private static final String RICH_START = "<SPAN>";
    private static final String RICH_END = "</SPAN>";

    /**
     * Asked only when an IMG path matches no sendRichMap value, or the matched key has no drawable
     * in gifMap or uiMap.
     */
    private static Html.ImageGetter extraImageGetter;
    private static List<String> textTipList = new ArrayList<String>();
    private static Map<String, String> textMap = new HashMap<String, String>();
    /**
     * Its key set decides what counts as an emoticon; the default LinkedHashMap makes keyAt try
     * keys in insertion order, and after initUiMap the order is that of the given map.
     */
    private static Map<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>();
    private static LinkedHashMap<String, Integer> browMap = new LinkedHashMap<String, Integer>();
    private static Map<String, String> sendRichMap = new HashMap<String, String>();
    /**
     * Keyed by emoticon key like uiMap, and consulted before uiMap when rich text is rendered.
     */
    private static Map<String, Drawable> gifMap = new HashMap<String, Drawable>();

    public static void setExtraImageGetter(Html.ImageGetter getter) {
        extraImageGetter = getter;
    }

    public static void initTextTipList(List<String> list) {
        textTipList = list;
    }

    public static void initTextMap(Map<String, String> map) {
        textMap = map;
    }

    /**
     * Stores the given map itself, so later changes the caller makes to it are seen here; the same
     * holds for the other init methods.
     */
    public static void initUiMap(Map<String, Drawable> map) {
        uiMap = map;
    }

    public static void initBrowSource(LinkedHashMap<String, Integer> map) {
        browMap = map;
    }

    public static void initSendRichMap(Map<String, String> map) {
        sendRichMap = map;
    }

    public static void putGifDrawable(String key, Drawable drawable) {
        gifMap.put(key, drawable);
    }

    /**
     * 表情面板的表情，按加入顺序
     */
    public static Map<String, ?> getBrowMap(Context context) {
        // Triggers loading only when uiMap is still empty and a Context is given; with a null
        // context browMap is returned as it stands.
        if (uiMap.isEmpty() && context != null) {
            ExpressionResource.initExpressionResource(context);
        }
        return browMap;
    }

    public static Drawable getDrawable(String key) {
        return uiMap.get(key);
    }

    /**
     * 表情key显示为图片
     */
    public static CharSequence convetToSpan(String key, Context context) {
        // The span text keeps the key characters while showing the image over all of them; a key
        // without a drawable comes back as plain text.
        SpannableString span = new SpannableString(key);
        Drawable drawable = uiMap.get(key);
        if (drawable != null) {
            span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 文本中 {表情个数, 表情key占用的字符数}
     */
    public static int[] getAvatarCount(String text) {
        // Index 0 counts emoticons and index 1 sums their key lengths; null or empty text returns
        // {0, 0}.
        int[] ret = new int[2];
        if (TextUtils.isEmpty(text)) {
            return ret;
        }
        // Example: with "[smile]" in uiMap, "a[smile]b" matches at index 1, jumps to index 8 and
        // returns {1, 7}.
        for (int i = 0; i < text.length(); ) {
            String key = keyAt(text, i);
            if (key != null) {
                ret[0]++;
                ret[1] += key.length();
                i += key.length();
            } else {
                i++;
            }
        }
        return ret;
    }

    /**
     * Returns the first uiMap key, in iteration order, that starts at index, not the longest one,
     * or null when none does; each call tries every key.
     */
    private static String keyAt(String text, int index) {
        for (String key : uiMap.keySet()) {
            if (text.startsWith(key, index)) {
                return key;
            }
        }
        return null;
    }

    /**
     * 纯文本：表情key换成表情文本
     */
    public static String convertToSendText(String src) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); ) {
            String key = keyAt(src, i);
            if (key != null) {
                String text = textMap.get(key);
                // A key missing from textMap is sent as the key text itself.
                sb.append(text == null ? key : text);
                i += key.length();
            } else {
                sb.append(src.charAt(i++));
            }
        }
        return sb.toString();
    }

    /**
     * 富文本：文字转义，表情key换成 IMG
     */
    public static String convertToSendRichText(String src) {
        // Example: "a<[smile]" with "[smile]" mapped to path p gives <SPAN>a&lt;<IMG src="p"
        // custom="false"></SPAN>.
        StringBuilder sb = new StringBuilder(RICH_START);
        for (int i = 0; i < src.length(); ) {
            String key = keyAt(src, i);
            // A key also needs a path in sendRichMap; without one the else branch escapes only its
            // first character and scanning resumes inside the key.
            String path = key == null ? null : sendRichMap.get(key);
            if (path != null) {
                sb.append("<IMG src=\"").append(path).append("\" custom=\"false\">");
                i += key.length();
            } else {
                // Typed characters go through htmlEncode one at a time so '<', '&' and quotes stay
                // text and cannot form tags.
                sb.append(TextUtils.htmlEncode(String.valueOf(src.charAt(i++))));
            }
        }
        return sb.append(RICH_END).toString();
    }

    /**
     * 富文本转为带图片的文字，用到的图片放入 drawables
     */
    public static CharSequence convetRichToExpression(Context context, String rich,
                                                      final Vector<Drawable> drawables) {
        // Html.fromHtml calls this getter once for each IMG source it parses; the null tag handler
        // leaves unknown tags to its defaults.
        return Html.fromHtml(rich, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = getDrawableByPath(source);
                if (drawable == null && extraImageGetter != null) {
                    drawable = extraImageGetter.getDrawable(source);
                }
                // Every resolved drawable is appended in the order the images appear, so the
                // caller learns which drawables the result uses.
                if (drawable != null && drawables != null) {
                    drawables.add(drawable);
                }
                return drawable;
            }
        }, null);
    }

    private static Drawable getDrawableByPath(String path) {
        // Searches sendRichMap values linearly; if several keys share a path, the first one met in
        // the map's iteration order is used.
        for (Map.Entry<String, String> entry : sendRichMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(path)) {
                Drawable gif = gifMap.get(entry.getKey());
                return gif != null ? gif : uiMap.get(entry.getKey());
            }
        }
        return null;
    }
}
