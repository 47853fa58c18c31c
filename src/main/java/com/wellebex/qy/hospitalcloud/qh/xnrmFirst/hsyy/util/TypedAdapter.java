/*
 * Turns a list into a BaseAdapter whose view types come from getType and getTypeCount. getView
 * calls getTypedView only when there is no recycled view, then always fills the view with
 * getTypedViewValue.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list whose rows are of typed views: getTypedView makes a row of a type once,
 * getTypedViewValue fills it (again on each reuse).
 */
public abstract class TypedAdapter<T> extends BaseAdapter {
    private final List<T> data;

    public TypedAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract int getType(int position);

    protected abstract int getTypeCount();

    protected abstract View getTypedView(int position, int type, ViewGroup parent);

    protected abstract void getTypedViewValue(ViewGroup parent, View typedView, int position, int type);

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem has no such check.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    @Override
    public int getViewTypeCount() {
        return getTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getType(position);
        // A recycled view is reused as it is; ListView passes back only views of the same
        // getItemViewType, which must lie from 0 to getTypeCount() - 1.
        View v = convertView != null ? convertView : getTypedView(position, type, parent);
        getTypedViewValue(parent, v, position, type);
        return v;
    }
}
