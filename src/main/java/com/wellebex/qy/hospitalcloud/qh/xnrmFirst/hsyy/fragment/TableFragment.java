/*
 * Builds the table as a vertical LinearLayout of horizontal rows, and fill rebuilds every cell
 * when the view is created and when an adapter is set. fill does nothing until both the view and
 * the adapter exist, so these two may come in either order. The border and cell styles are read
 * only inside fill, so they must be set before the last of those two calls. The listener is read
 * at tap time and may be set at any point.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.TableAdapter;

/**
 * A table from a TableAdapter: a title row, then its rows, each cell a text; a tap on an enabled
 * cell goes to the OnCellClickListener.
 */
public class TableFragment extends Fragment {

    public interface OnCellClickListener {
        void onCellClick(View v, int row, int column);
    }

    private LinearLayout table;
    private TableAdapter adapter;
    private OnCellClickListener listener;
    /**
     * The table's background is borderColor; the table's left and top padding and each cell's
     * right and bottom margin leave strips of that colour this many pixels wide, e.g. 1 gives a
     * 1px line on all four sides of every cell.
     */
    private int border;
    private int borderColor;
    /**
     * A drawable resource id; the default 0 makes setBackgroundResource leave the cell without a
     * background.
     */
    private int cellBackground;
    private int textColor = Color.BLACK;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        table = new LinearLayout(getActivity());
        table.setOrientation(LinearLayout.VERTICAL);
        fill();
        return table;
    }

    /** Cells {@code width} pixels apart, on {@code color}. */
    public void setBorderStyle(int width, int color) {
        border = width;
        borderColor = color;
    }

    /** Each cell's background drawable and text colour. */
    public void setCellTextStyle(int background, int color) {
        cellBackground = background;
        textColor = color;
    }

    public void setTableAdapter(TableAdapter adapter) {
        this.adapter = adapter;
        fill();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        if (table == null || adapter == null) {
            return;
        }
        table.removeAllViews();
        table.setBackgroundColor(borderColor);
        table.setPadding(border, border, 0, 0);
        // Starts at -1 for the title row, so 3 rows from the adapter give 4 lines.
        for (int row = -1; row < adapter.getRows(); row++) {
            LinearLayout line = new LinearLayout(getActivity());
            for (int column = 0; column < adapter.getColumns(); column++) {
                // Width 0 with weight 1 makes every column an equal share of the row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lp.setMargins(0, 0, border, border);
                line.addView(cell(row, column), lp);
            }
            table.addView(line);
        }
    }

    private TextView cell(final int row, final int column) {
        TextView cell = new TextView(getActivity());
        cell.setText(row < 0 ? adapter.getTitle(column) : adapter.getValue(row, column));
        cell.setGravity(Gravity.CENTER);
        // 40dp turned into pixels: at density 2 the minimum height is 80px.
        cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        cell.setTextColor(textColor);
        // A non-zero row colour wins; otherwise the column's; when both are 0 the cell gets the
        // cellBackground drawable instead.
        int highlight = adapter.getRowHighlight(row) != 0 ? adapter.getRowHighlight(row) : adapter.getColumnHighlight(column);
        if (highlight != 0) {
            cell.setBackgroundColor(highlight);
        } else {
            cell.setBackgroundResource(cellBackground);
        }
        // The title row is never enabled and isCellEnable is not asked for it.
        cell.setEnabled(row >= 0 && adapter.isCellEnable(row, column));
        if (cell.isEnabled()) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so a listener set after fill still gets the taps.
                    if (listener != null) {
                        listener.onCellClick(v, row, column);
                    }
                }
            });
        }
        return cell;
    }
}
