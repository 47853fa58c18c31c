package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.hospital;

/**
 * 周边商户. No map service exists here: like the guide, a plain screen that shows the hospital's
 * name and the location it is opened with.
 */
public class HospitalAroundActivity extends HospitalGuideActivity {
}
