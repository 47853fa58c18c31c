package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;

/**
 * An image that can carry a flag (the expert mark) in its top right corner.
 */
public class FlagImageView extends ImageView {

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setForegroundGravity(Gravity.TOP | Gravity.END);
    }

    public void setFlag(boolean flag) {
        setForeground(flag ? getContext().getDrawable(R.drawable.img_expert_flag) : null);
    }
}
