// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): the play clock handed to DrawHandler.Callback.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    public void update(long curr) {
        currMillisecond = curr;
    }
}
