/*
 * Stand-in for the maker's widget kit: SwitchView, an on/off switch with a value of 1 (on) or 0
 * (off); its delegate hears of each change the user makes.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class SwitchView extends ToggleButton {
    public interface SwitchViewDelegate {
        void onCheckedChanged(CompoundButton compoundButton, boolean checked);
    }

    private SwitchViewDelegate delegate;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleText(String on, String off) {
        setTextOn(on);
        setTextOff(off);
        setChecked(isChecked());
    }

    public void setDelegate(SwitchViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** Sets the value without telling the delegate. */
    public void setToggleValue(int value) {
        SwitchViewDelegate d = delegate;
        delegate = null;
        setChecked(value == 1);
        delegate = d;
    }

    public int getToggleValue() {
        return isChecked() ? 1 : 0;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && delegate != null) {
            delegate.onCheckedChanged(this, checked);
        }
    }
}
