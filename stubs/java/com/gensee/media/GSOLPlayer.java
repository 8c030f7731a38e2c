// Stand-in for the native replay engine's base player (see the class comment below).
package com.gensee.media;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;

import java.util.List;

/**
 * Stand-in for the native replay engine's base player (not available here): only the callback
 * interface the app implements. VODPlayer is the working stand-in.
 */
public abstract class GSOLPlayer {

    public interface OnOLPlayListener {
        void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docs);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onPosition(int position);

        void onSeek(int position);

        void onCaching(boolean isCaching);

        void onVideoSize(int width, int height, int videoSize);

        void onAudioLevel(int level);

        void onPageSize(int pos, int width, int height);

        void onVideoStart();

        void onBroadCastMsg(List<BroadCastMsg> msgs);

        void onChat(List<ChatMsg> chatMsgs);

        void onDocInfo(List<DocInfo> docs);

        void onError(int errCode);
    }
}
