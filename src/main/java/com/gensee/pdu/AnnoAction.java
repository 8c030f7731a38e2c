/*
 * Operations the document view calls to share local annotations with the room, and hooks for
 * annotations that come from the room, keyed by document and page ids.
 */
package com.gensee.pdu;

import com.gensee.taskret.OnTaskRet;

/**
 * 标注与房间之间的连接：发送、删除标注，以及把标注显示到(或移出)本地文档
 */
public interface AnnoAction {
    /** 发送标注，成功后由实现给标注设置 id 再回调 ret */
    void sendAnno(AbsAnno anno, OnTaskRet ret);

    /** 通知房间删除标注 */
    void deleteAnno(AbsAnno anno, boolean bNotify);

    void onDocReceiveAnno(int docId, int pageId, AbsAnno anno);

    void onDocRemoveAnno(int docId, int pageId, long annoId);
}
