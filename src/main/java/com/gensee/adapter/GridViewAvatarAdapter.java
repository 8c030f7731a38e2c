/*
 * Concrete expression-grid page. It finds the cell layout id and the image view id by name through
 * ResManager and leaves the rest to the base adapter.
 */
package com.gensee.adapter;

import android.content.Context;
import android.view.View;

import com.gensee.utils.ResManager;

/**
 * 输入栏表情面板的一页
 */
public class GridViewAvatarAdapter extends AbsGridViewAvatarAdapter {

    public GridViewAvatarAdapter(Context context, GridViewAvatarAdapter.SelectAvatarInterface selectAvatarInterface,
                                 int start, int count) {
        super(context, selectAvatarInterface, start, count);
    }

    @Override
    protected int getChatGvItemLyId() {
        return ResManager.getLayoutId("single_expression_layout");
    }

    @Override
    protected AbsGridViewHolder getGridViewHolder(View view) {
        return new GridViewHolder(view);
    }

    private class GridViewHolder extends AbsGridViewHolder {
        GridViewHolder(View view) {
            super(view);
        }

        @Override
        protected int getChatExpressionIvId() {
            return ResManager.getId("image");
        }
    }

    /**
     * A nested subtype of the package's listener, so callers can name it through this class. It
     * adds no methods.
     */
    public interface SelectAvatarInterface extends com.gensee.adapter.SelectAvatarInterface {
    }
}
