package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter;

/**
 * The cells of a TableFragment: a title row (row -1), then getRows() rows of getColumns() values.
 */
public interface TableAdapter {
    int getColumns();

    int getRows();

    CharSequence getTitle(int column);

    CharSequence getValue(int row, int column);

    /** Whether the cell can be tapped. */
    boolean isCellEnable(int row, int column);

    /** The background colour of a whole column; 0 for none. */
    int getColumnHighlight(int column);

    /** The background colour of a whole row (-1: the title row), before the column's; 0 for none. */
    int getRowHighlight(int row);
}
