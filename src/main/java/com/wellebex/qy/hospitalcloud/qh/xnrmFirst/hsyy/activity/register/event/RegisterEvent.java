package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.register.event;

/**
 * A registration's outcome, posted on the EventBus to the screens that led to it.
 */
public class RegisterEvent {
    private boolean success;
    private boolean cancel;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isCancel() {
        return cancel;
    }
}
