package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application;

import android.app.Application;

import com.android.pc.ioc.app.Ioc;

/**
 * The app: loads its settings at start.
 */
public class HospitalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Ioc.getIoc().init(this);
    }
}
