// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): thrown when a loader cannot read its stream.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
