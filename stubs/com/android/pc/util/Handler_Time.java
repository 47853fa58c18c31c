/* Stand-in for the library com.android.pc: time helpers. */
package com.android.pc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Handler_Time {
    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String formatCurTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
