package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.diagnew.event;

/**
 * A patient's self-description was submitted (posted on the EventBus by PatientDescActivity).
 */
public class ReadmeEvent {

}
