/*
 * Keeps the video renderer's filter setup: a group filter that starts with a beauty filter and may
 * be followed by a blend filter that overlays a stored bitmap at top and right margins. Bitmap and
 * margins are stored first. resolveVideoDataPng or switchBeauty then builds the filters and passes
 * them to the renderer, so setRenderer must be called before either. bBeautyOpen decides whether
 * the renderer gets the whole group or the overlay filter alone.
 */
package com.gensee.beauty.filter;

import android.graphics.Bitmap;

import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.filter.advanced.GPUBaseGroupFilter;
import com.gensee.beauty.filter.advanced.GPUImageNormalBlendFilter;
import com.gensee.beauty.filter.advanced.MagicBeautyFilter;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

public class FilterSetting {
    private GPUImageFilter mFilter;

    private GPUImageNormalBlendFilter mBlendFilter;

    private GPUImageRenderer mRenderer;
    /**
     * Starts true, so resolveVideoDataPng puts the overlay after the beauty filter until
     * switchBeauty(false) is called.
     */
    private boolean bBeautyOpen = true;
    private Bitmap mBlendSrcBitmap;
    /**
     * Both margins default to 0 and are applied only when a blend filter is built or already
     * exists.
     */
    private int nVideoLogoMarignTop,nVideoLogoMarginRight;

    public FilterSetting() {
        init();
    }

    /**
     * Returns the group built by the constructor; the plain-filter fallback only runs if mFilter
     * is null.
     */
    public GPUImageFilter getFilter() {
        if(mFilter == null){
            mFilter = new GPUImageFilter();
        }
        return mFilter;
    }

    // Rebuilds the group filter with the beauty filter; callers may append more filters to the returned list.
    private ArrayList<GPUImageFilter> init() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new MagicBeautyFilter());

        mFilter = new GPUBaseGroupFilter(filters);
        return filters;
    }

    public void setVideoDataPng(Bitmap bitmap){
        mBlendSrcBitmap = bitmap;
    }
    /**
     * An existing blend filter gets the new margins at once, but the new bitmap is used only at
     * the next resolveVideoDataPng or switchBeauty.
     */
    public void setVideoDataPng(Bitmap bitmap,int nMarignTop,int nMarginRight){
        nVideoLogoMarginRight = nMarginRight;
        nVideoLogoMarignTop = nMarignTop;
        mBlendSrcBitmap = bitmap;
        if ( mBlendFilter!=null){
            mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);
        }
    }
    public void resolveVideoDataPng(int imgWidth, int imgHeight){
        // A size such as width 0 or a missing bitmap returns early; otherwise the size is only
        // checked, not passed on.
        if (mBlendSrcBitmap==null||imgWidth<=0||imgHeight<=0){
            return;
        }


        mBlendFilter = new GPUImageNormalBlendFilter();
        mBlendFilter.setBitmap(mBlendSrcBitmap);
        mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);
        if (!bBeautyOpen) {
            mRenderer.setFilter(mBlendFilter);
            return;
        }
        // init replaces mFilter with a new group, so the overlay follows a fresh beauty filter.
        ArrayList<GPUImageFilter> filters = init();
        if (!filters.contains(mBlendFilter)) {
            filters.add(mBlendFilter);
        }
        mRenderer.setFilter(mFilter);
    }

    public void switchBeauty(boolean isOpen){
        // With beauty off, the renderer gets the overlay filter alone, or a plain GPUImageFilter
        // when no bitmap is set.
        if (!isOpen){

            if (mBlendSrcBitmap!=null){
                mBlendFilter = new GPUImageNormalBlendFilter();
                mBlendFilter.setBitmap(mBlendSrcBitmap);
                mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);

                mRenderer.setFilter(mBlendFilter);
            }else {
                mRenderer.setFilter(new GPUImageFilter());
            }


        }else{

            List<GPUImageFilter> filters = init();
            if (mBlendSrcBitmap!=null){
                mBlendFilter = new GPUImageNormalBlendFilter();
                mBlendFilter.setBitmap(mBlendSrcBitmap);
                mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);

                if (!filters.contains(mBlendFilter)) {
                    filters.add(mBlendFilter);
                }
            }else if (filters.contains(mBlendFilter)){
                filters.remove(mBlendFilter);
            }

            mRenderer.setFilter(mFilter);
        }
        bBeautyOpen = isOpen;
    }

    public void release(){
        GenseeLog.i("GPUImageRenderer release1");
        // After recycling, resolveVideoDataPng skips the overlay until a new bitmap is set.
        if (mBlendSrcBitmap != null){
            mBlendSrcBitmap.recycle();
            mBlendSrcBitmap = null;
        }
    }

    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
    }
}
