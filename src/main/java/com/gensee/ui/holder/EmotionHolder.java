/*
 * Builds a ViewPager of emoticon grids. Each page inflates a grid layout and gets a
 * GridViewAvatarAdapter that covers part of the emoticon set and reports picks to the
 * SelectAvatarInterface passed as data. initComp reads the listener set by initData and the column
 * count set by initDatas, so both must have run first. With mPageExpresion set to 1 in initComp, a
 * single page is built with the adapter range 0 to 18. Page changes rebuild the indicator row from
 * mListImageViewExp, swapping its first two entries and setting margins by position.
 */
package com.gensee.ui.holder;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.utils.ResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmotionHolder extends BaseHolder implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPage;
    private LinearLayout mLinearLayoutCourse;
    private List<ImageView> mListImageViewExp;
    private int mPageExpresion = 1;
    private GridViewAvatarAdapter mGridViewAvatarAdapter;
    private ChatViewPageAdapter mChatViewPageAdapter;
    private GridView mGridViewlayout;
    private GridViewAvatarAdapter.SelectAvatarInterface selectAvatarInterface;
    private int numColumns;
    /**
     * Equals the literal 18 that initComp uses as the size of each page's range.
     */
    public static final int PER_PAGE_NUM = 18;


    public EmotionHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public EmotionHolder(View ly, Object data, Object... objects) {
        super(ly, data, objects);
    }

    @Override
    protected void initData(Object data) {
        selectAvatarInterface = (GridViewAvatarAdapter.SelectAvatarInterface) data;
    }

    @Override
    protected void initDatas(Object... obj) {
        // obj[0] must be an Integer, since the cast unboxes it; any other type throws
        // ClassCastException.
        numColumns = (int) obj[0];
    }

    @Override
    protected void initComp(Object data) {
        mListImageViewExp = new ArrayList<ImageView>();
        List<View> mListViews = new ArrayList<View>();
        int mExpresion = 0;
        ExpressionResource.initExpressionResource(getContext());
        // Counts the entries in the brow map after the expression resources are loaded; only the
        // odd-page branch uses this count.
        mExpresion = SpanResource.getBrowMap(getContext()).keySet().toArray().length;
        mPageExpresion = 1;
        mLinearLayoutCourse = (LinearLayout) findViewById(ResManager.getId("gs_chatexpressaddimg"));
        for (int indexPage = 0; indexPage < mPageExpresion; indexPage++) {
            View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("gs_chat_gridview_expression_layout"), null);
            // Even pages get ranges 18*i to 18*(i+1), so page 0 gets 0 to 18 and page 2 gets 36 to
            // 54; odd pages get 36 - mExpresion and 18.
            if (indexPage % 2 == 0) {
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), selectAvatarInterface, 18 * indexPage, 18 * (indexPage + 1));
            } else {
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), selectAvatarInterface, 36 - mExpresion, 18);
            }
            // After the loop, mGridViewlayout holds the last page's grid, so the column count
            // below applies to that grid only.
            mGridViewlayout = (GridView) view.findViewById(ResManager.getId("gs_allexpressionGrid"));
            mGridViewlayout.setAdapter(mGridViewAvatarAdapter);
            mListViews.add(view);
        }
        // Zero or a negative value keeps the column count from the layout.
        if (numColumns > 0) {
            mGridViewlayout.setNumColumns(numColumns);
        }
        mChatViewPageAdapter = new ChatViewPageAdapter(mListViews);
        mViewPage = (ViewPager) findViewById(ResManager.getId("gs_viewpager"));
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(mChatViewPageAdapter);
        mViewPage.setOnPageChangeListener(this);
    }

    private void setImageViewMargin(View v, int i) {
        // 12 dp converted to pixels; at a density of 2.0 this is 24 px, so each side margin is 12
        // px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
                .getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first indicator gets half the gap as its right margin and the others get it as their
        // left margin, each with a 10 px bottom margin.
        if (i == 0) {
            params.setMargins(0, 0, px / 2, 10);
        } else {
            params.setMargins(px / 2, 0, 0, 10);
        }
        v.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        mLinearLayoutCourse.removeAllViews();
        // Collections.swap needs at least two entries here, and the swap flips the order of the
        // first two on each page change before all are re-added.
        Collections.swap(mListImageViewExp, 0, 1);
        for (int index = 0; index < mListImageViewExp.size(); index++) {
            setImageViewMargin(mListImageViewExp.get(index), index);
            mLinearLayoutCourse.addView(mListImageViewExp.get(index));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
