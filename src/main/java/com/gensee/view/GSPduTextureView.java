/*
 * Shows courseware pages on a transparent texture view. A page's image is drawn only when its path
 * ends in "png" or "png.1"; otherwise the canvas is cleared. Document bounds are forwarded to a
 * zoomer set through setDocZoomer. Annotations are drawn for such image pages, or when the page
 * asks for an annotation refresh, and again once a document finishes opening.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocTextureView;
import com.gensee.pdu.IGSDocZoom;
import com.gensee.pdu.PduPage;

/**
 * 课件文档页显示使用，边界通过回调通知上层
 */
public class GSPduTextureView extends GSDocTextureView implements GSDocViewEx.IDocExInterface {
    /**
     * setDocZoomer must be called before any onDocBound, because this field is used there without
     * a null check.
     */
    private IGSDocZoom mZoomer;
    public GSPduTextureView(Context context) {
        this(context, null);
    }

    public GSPduTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSPduTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 设置接收文档边界回调的缩放对象
     */
    public void setDocZoomer(IGSDocZoom zoomer) {
        mZoomer = zoomer;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void drawDocPage(PduPage page, Canvas canvas, int transColor) {
        if (page != null) {
            String path = page.getPath();
            // For example, "a.png.1" is drawn, while "a.jpg" or a null path falls through to
            // clearing.
            if (path != null && (path.endsWith("png") || path.endsWith("png.1"))) {
                super.drawDocPage(page, canvas, transColor);
            } else {
                // CLEAR mode wipes the pixels to transparent whatever transColor is, so non-image
                // pages show nothing of their own.
                canvas.drawColor(transColor, PorterDuff.Mode.CLEAR);
            }
        } else {
            canvas.drawColor(transColor, PorterDuff.Mode.CLEAR);
        }
    }

    @Override
    public void onDocBound(RectF b, int vw, int vh) {
        mZoomer.onDocBound(b, vw, vh);
    }

    @Override
    public boolean isDrawAnnos() {
        PduPage page = docViewImpl.getDocPage();
        if (null != page) {
            String path = page.getPath();
            if (path != null && (path.endsWith("png") || path.endsWith("png.1"))) {
                return true;
            } else if (page.isRefreshAnnos()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDocOpenComplete() {
        drawAnnos();
    }
}
