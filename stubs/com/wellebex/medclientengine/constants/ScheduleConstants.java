/* Stand-in for the maker's engine: the states of a bookable session. */
package com.wellebex.medclientengine.constants;

public class ScheduleConstants {
    /** The text of a session's state: 1 bookable, 2 full, 3 stopped; any other is not open yet. */
    public static String getStateDesc(int state) {
        switch (state) {
        case 1:
            return "可预约";
        case 2:
            return "已约满";
        case 3:
            return "停诊";
        default:
            return "未放号";
        }
    }
}
