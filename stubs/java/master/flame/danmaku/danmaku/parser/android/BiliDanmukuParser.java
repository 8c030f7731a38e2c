// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): reads Bilibili XML, <d p="seconds,type,size,color,...">text</d>.
package master.flame.danmaku.danmaku.parser.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (data == null) {
            return result;
        }
        Matcher m = ITEM.matcher(data.toString());
        while (m.find()) {
            String[] p = m.group(1).split(",");
            if (p.length < 4) {
                continue;
            }
            // Types other than 4 all scroll here; the library keeps top, reverse and special
            // types.
            int type = Integer.parseInt(p[1]) == BaseDanmaku.TYPE_FIX_BOTTOM ? BaseDanmaku.TYPE_FIX_BOTTOM : BaseDanmaku.TYPE_SCROLL_RL;
            BaseDanmaku item = new BaseDanmaku(type);
            item.time = (long) (Float.parseFloat(p[0]) * 1000);
            float density = mDisp == null ? 1f : mDisp.getDensity();
            item.textSize = Float.parseFloat(p[2]) * (density - 0.6f);
            item.textColor = (int) (0xFF000000L | Long.parseLong(p[3]));
            item.text = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
            result.addItem(item);
        }
        return result;
    }
}
