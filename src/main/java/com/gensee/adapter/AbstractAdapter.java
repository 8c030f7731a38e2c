/*
 * Base for list adapters. notifyData swaps in a copy of the caller's list and refreshes. getView
 * creates a row through createView only when nothing is recycled, tags it with its holder, and
 * then has the holder fill the row for the position.
 */
package com.gensee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：保存数据副本，行视图与 AbstractViewHolder 一一对应
 */
public abstract class AbstractAdapter extends BaseAdapter {
    protected List<Object> objectList = new ArrayList<Object>();

    public AbstractAdapter() {
    }

    /**
     * 复制一份数据后刷新
     */
    public void notifyData(List<?> list) {
        // Because the list is copied, later edits to the caller's list only show after another
        // notifyData. Null gives an empty list.
        objectList = list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < objectList.size() ? objectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = createView(parent.getContext());
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbstractViewHolder) convertView.getTag();
        }
        // Runs on every bind, for new and recycled rows alike.
        holder.initValue(position);
        return convertView;
    }

    protected abstract View createView(Context context);

    protected abstract AbstractViewHolder createViewHolder(View view);
}
