/*
 * Expression grid adapter that only supplies the item layout and the image view id to
 * AbsGridViewAvatarAdapter, which does the rest of the work.
 */
package com.gensee.view;

import android.content.Context;
import android.view.View;

import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.rtmpresourcelib.R;

public class ChatExpressionAdapter extends AbsGridViewAvatarAdapter {

    public ChatExpressionAdapter(Context context, SelectAvatarInterface selectAI, int avtarSize, int avatarCount) {
        super(context, selectAI, avtarSize, avatarCount);
    }

    @Override
    protected int getChatGvItemLyId() {
        return R.layout.single_expression_layout;
    }

    @Override
    protected AbsGridViewHolder getGridViewHolder(View view) {
        return new GridViewHolder(view);
    }

    /**
     * Holder that gives the base class the id of the ImageView inside single_expression_layout
     * where each expression is drawn.
     */
    private class GridViewHolder extends AbsGridViewAvatarAdapter.AbsGridViewHolder {

        /**
         * 表情图片控件的Id
         */
        @Override
        protected int getChatExpressionIvId() {
            return R.id.image;
        }

        public GridViewHolder(View view) {
            super(view);
        }

    }
}
