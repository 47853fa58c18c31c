/* Stand-in for the maker's widget kit: a list adapter over mData (a null list is an empty one). */
package com.wellebex.medclientuikit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CustomListAdapter<T> extends BaseAdapter {
    protected List<T> mData;
    protected LayoutInflater mInflater;

    public CustomListAdapter(Context context, List<T> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
