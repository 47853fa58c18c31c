/* Stand-in for the maker's widget kit: MTextView, a text view for long mixed text (setMText sets its text). */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.widget.TextView;

public class MTextView extends TextView {
    public MTextView(Context context) {
        super(context);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }
}
