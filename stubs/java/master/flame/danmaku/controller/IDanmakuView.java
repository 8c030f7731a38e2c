// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): the members the app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void show();

    void hide();

    boolean isPrepared();

    boolean isPaused();

    void pause();

    void resume();

    void clearDanmakusOnScreen();

    void release();
}
