/*
 * Wraps a native text filter held as a long handle, where zero means none: init creates it, filter
 * runs text through it, and release frees it.
 */
package com.gensee.chatfilter;

import com.gensee.utils.GenseeLog;

public class SensiviteWordFilter {
    private long mFilter;

    public boolean init(String fileStr) {
        try {
            mFilter = createSensiviteTextFilter(fileStr);
        } catch (Throwable e) {
            GenseeLog.d(e.getMessage());
        }
        // True only while a non-zero handle is held; any Throwable from the native call is just
        // logged.
        return mFilter != 0;
    }

    public String filter(String text) {
        if (null == text || "".equals(text)) return "";

        if (mFilter == 0){
            return text;
        }

        return filterText(mFilter, text);
    }

    public void release() {
        if (mFilter != 0) {
            long temp = mFilter;
            // Cleared before destroying so later filter calls return text unchanged.
            mFilter = 0;
            destroySensiviteTextFilter(temp);
        }
    }

    private native long createSensiviteTextFilter(String base64);

    private native void destroySensiviteTextFilter(long lpiFilter);

    private native String filterText(long lpiFilter, String text);
}
