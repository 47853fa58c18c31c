package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util;

import android.view.View;
import android.widget.TextView;

/**
 * A list row's views, kept in the row's tag.
 */
public class ViewHolder {
    public TextView label1;
    public View view;
}
