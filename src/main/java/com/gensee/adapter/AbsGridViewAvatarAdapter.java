/*
 * Fills one page of the expression grid. The constructor copies a slice of the expression map's
 * keys, and getView shows each key's drawable in a recycled cell. A click hands the key and
 * drawable to the listener. Subclasses supply the cell layout id and a holder whose own subclass
 * gives the image view id; the holder is made once per inflated cell and kept as its tag.
 */
package com.gensee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板一页：表情集中从 start 起的 count 个表情，点击时回调 selectAvatar
 */
public abstract class AbsGridViewAvatarAdapter extends BaseAdapter {
    private final Context context;
    private final SelectAvatarInterface selectAvatarInterface;
    private final List<String> keys = new ArrayList<String>();

    public AbsGridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface, int start,
                                    int count) {
        this.context = context;
        this.selectAvatarInterface = selectAvatarInterface;
        Object[] all = SpanResource.getBrowMap(context).keySet().toArray();
        // The slice is clamped to the keys that exist. With 30 keys, start 20 and count 21 take
        // indices 20 to 29, ten cells, and a start past the end gives an empty page.
        for (int i = Math.max(start, 0); i < Math.min(start + count, all.length); i++) {
            keys.add((String) all[i]);
        }
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsGridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getChatGvItemLyId(), null);
            holder = getGridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled cell brings back the holder made when it was inflated.
            holder = (AbsGridViewHolder) convertView.getTag();
        }
        final String key = keys.get(position);
        // The drawable may be null, and the panel then shows nothing for that key.
        final Drawable drawable = SpanResource.getDrawable(key);
        // 面板用副本，不改动文字里表情的大小
        holder.ivExpression.setImageDrawable(drawable == null || drawable.getConstantState() == null
                ? drawable : drawable.getConstantState().newDrawable(context.getResources()));
        // The listener is set again on every bind because a recycled cell now shows another key.
        // It is read at click time, so a null listener only makes clicks do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAvatarInterface != null) {
                    // The listener gets the shared drawable, not the panel's copy.
                    selectAvatarInterface.selectAvatar(key, drawable);
                }
            }
        });
        return convertView;
    }

    protected abstract int getChatGvItemLyId();

    protected abstract AbsGridViewHolder getGridViewHolder(View view);

    public abstract class AbsGridViewHolder {
        private ImageView ivExpression;

        public AbsGridViewHolder(View view) {
            // This constructor calls the abstract id getter before the subclass constructor body
            // runs, so overrides must not depend on subclass fields.
            ivExpression = (ImageView) view.findViewById(getChatExpressionIvId());
        }

        protected abstract int getChatExpressionIvId();
    }
}
