package com.renrador.smandroid.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items; subclasses build the rows in getView. The item id is its
 * position, so a click's id indexes the list. A null list gives no rows.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    private final List<T> items;

    public AbstractListAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
