/*
 * A process-wide singleton map from vod id to the VodObject fetched for it. A later object with
 * the same id replaces the earlier one. ConcurrentHashMap lets request callbacks add entries while
 * other threads read.
 */
package com.gensee.vod;

import com.gensee.entity.VodObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已取得的点播对象，按点播 id 保存
 */
public class VodMr {
    private static final VodMr ins = new VodMr();
    private final Map<String, VodObject> vodObjs = new ConcurrentHashMap<String, VodObject>();

    public static VodMr getIns() {
        return ins;
    }

    /**
     * Package-private, so only classes in com.gensee.vod can add entries.
     */
    void addVodObj(VodObject vodObject) {
        vodObjs.put(vodObject.getVodId(), vodObject);
    }

    public VodObject getVodObjById(String vodId) {
        // A null id gives null here, because ConcurrentHashMap's get does not accept a null key.
        return vodId == null ? null : vodObjs.get(vodId);
    }
}
