package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util.TypedAdapter;

import java.util.List;

/**
 * A grid over a list, padded with empty cells to full rows of the grid's columns: an empty cell's
 * item is null and it is not enabled. A cell is a grid_item text view unless getTypedView makes
 * another.
 */
public abstract class GridAdapter extends TypedAdapter<Object> {
    private final GridView grid;

    @SuppressWarnings("unchecked")
    public GridAdapter(GridView grid, List<?> data) {
        super((List<Object>) data);
        this.grid = grid;
    }

    @Override
    public int getCount() {
        // the columns are known once the grid is measured, which reads the count again
        int n = super.getCount(), columns = Math.max(1, grid.getNumColumns());
        return (n + columns - 1) / columns * columns;
    }

    @Override
    public Object getItem(int position) {
        return position < super.getCount() ? super.getItem(position) : null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    protected int getType(int position) {
        return 0;
    }

    @Override
    protected int getTypeCount() {
        return 1;
    }

    @Override
    protected View getTypedView(int position, int type, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
    }
}
