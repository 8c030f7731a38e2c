/*
 * Receives document pages and annotations from the engine on any thread and moves each change onto
 * the main thread before touching state. Pages live in one map and are created on first mention,
 * while docViewImpl shows the current one. Annotation changes redraw only when they hit the page
 * being shown. Page images are decoded on the caller's thread, before that hop.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduPage;
import com.gensee.utils.GenseeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 房间里的文档视图：引擎把文档页(图片)和标注送进来，保存各页的标注，显示当前页。
 * 引擎调用 onDocReceivePage / onDocReceiveAnno / onDocRemoveAnno / closeDoc，可以在任意线程调用。
 */
public class GSDocViewGx extends GSDocView {
    private static final String TAG = "GSDocViewGx";
    /**
     * Keyed by docId in the high 32 bits and pageId in the low 32. Every access happens inside a
     * runOnUi task, so the map is used from one thread.
     */
    private final Map<Long, PduPage> pages = new HashMap<>();
    /** 页面图片的最大边长，超过时解码缩小 */
    private int limitTextureCount = 2048;

    public GSDocViewGx(Context context) {
        super(context);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitTextureCount(int count) {
        // Applies only to pages decoded after the call.
        limitTextureCount = count;
    }

    private void runOnUi(Runnable r) {
        // On the main thread the work runs at once. Elsewhere it is posted, so changes from one
        // thread still apply in call order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    private PduPage getPage(int docId, int pageId) {
        // The mask stops a negative pageId from sign-extending over the docId bits: docId 1 with
        // pageId -1 gives 0x1FFFFFFFF, not -1.
        long key = ((long) docId << 32) | (pageId & 0xFFFFFFFFL);
        PduPage page = pages.get(key);
        // Annotations that arrive before their page image land on this placeholder page and stay
        // there when the image comes.
        if (page == null) {
            page = new PduPage(docId, pageId);
            pages.put(key, page);
        }
        return page;
    }

    private boolean isCurrent(PduPage page) {
        return page == docViewImpl.getDocPage();
    }

    /**
     * 显示文档页，image 为页面图片(PNG/JPEG 等)数据；width/height 为文档页大小(标注坐标用它)，0 时取图片大小
     */
    public void onDocReceivePage(int docId, int pageId, int width, int height, byte[] image) {
        // Decoding happens here on the calling thread. A null image gives a null bitmap, and the
        // page is still shown.
        showPage(docId, pageId, width, height, image == null ? null : PduPage.decode(image, null, limitTextureCount), null);
    }

    /**
     * 显示文档页，path 为页面图片文件
     */
    public void onDocReceivePage(int docId, int pageId, int width, int height, String path) {
        showPage(docId, pageId, width, height, path == null ? null : PduPage.decode(null, path, limitTextureCount), path);
    }

    private void showPage(final int docId, final int pageId, final int width, final int height,
                          final Bitmap bitmap, final String path) {
        if (bitmap == null) {
            GenseeLog.w(TAG, "page image not decoded docId=" + docId + " pageId=" + pageId);
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                PduPage page = getPage(docId, pageId);
                page.setImage(width, height, bitmap, path);
                docViewImpl.setDocPage(page);
            }
        });
    }

    /**
     * 收到一个标注对象(见 PduPage.addAnno)
     */
    public void onDocReceiveAnno(final int docId, final int pageId, final AbsAnno anno) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The anno is stamped with the ids of the page it is stored on before being added.
                anno.setDocId(docId);
                anno.setPageId(pageId);
                PduPage page = getPage(docId, pageId);
                page.addAnno(anno);
                if (isCurrent(page)) {
                    docViewImpl.onUpdate();
                }
            }
        });
    }

    /**
     * 收到一条标注记录(字段含义见 PduPage.addAnnoRecord)
     */
    public void onDocReceiveAnno(final int docId, final int pageId, final int type, final long id, final long owner,
                                 final int color, final int lineSize, final float[] points, final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                PduPage page = getPage(docId, pageId);
                // A null return marks an unknown type, which is only logged.
                if (page.addAnnoRecord(type, id, owner, color, lineSize, points, text) == null) {
                    GenseeLog.w(TAG, "unknown anno type " + type);
                } else if (isCurrent(page)) {
                    docViewImpl.onUpdate();
                }
            }
        });
    }

    public void onDocRemoveAnno(final int docId, final int pageId, final long annoId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                PduPage page = getPage(docId, pageId);
                if (page.removeAnno(annoId) != null && isCurrent(page)) {
                    docViewImpl.onUpdate();
                }
            }
        });
    }

    /**
     * 关闭文档：去掉所有页和标注
     */
    public void closeDoc() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The shown page is cleared first, so the view no longer refers to a page that is
                // about to be recycled.
                docViewImpl.setDocPage(null);
                for (PduPage page : pages.values()) {
                    page.recycle();
                }
                pages.clear();
            }
        });
    }

    public void onPause() {
        // A null token removes every pending callback and message on docViewImpl's handler.
        docViewImpl.getHandler().removeCallbacksAndMessages(null);
    }

    public void destroy() {
        closeDoc();
        docViewImpl.reset();
    }
}
