package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base;

import android.os.Bundle;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.manager.CommonManager;

import org.json.JSONObject;

/**
 * A screen that sets up its views, then fills them with the data it was opened with.
 */
public abstract class BaseActivity2 extends BaseActivity {

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        initView();
        fillData(CommonManager.parseToData(json));
    }

    protected abstract void initView();

    protected abstract void fillData(JSONObject data);
}
