/* Stand-in for the maker's widget kit: OnClickEffectiveListener, a click listener whose taps go to onClickEffective. */
package com.wellebex.medclientuikit.listener;

import android.view.View;

public abstract class OnClickEffectiveListener implements View.OnClickListener {
    public abstract void onClickEffective(View view);

    @Override
    public void onClick(View view) {
        onClickEffective(view);
    }
}
