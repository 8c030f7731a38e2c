/*
 * Callback that receives one annotation and whether it was added or removed.
 */
package com.gensee.doc;

import com.gensee.pdu.AbsAnno;

/**
 * 本地用户新增或删除标注时回调
 */
public interface OnAnnoDataListener {
    void onAnnoData(AbsAnno anno, OnAnnoDataStatus status);
}
