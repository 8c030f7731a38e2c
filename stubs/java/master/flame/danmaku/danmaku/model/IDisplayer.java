// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): the display density and style constants.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
