package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.pay.obj;

/**
 * Description:缴费事件
 */
public class PayEvent {

}
