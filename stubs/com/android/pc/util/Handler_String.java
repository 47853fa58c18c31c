/* Stand-in for the library com.android.pc: string helpers. */
package com.android.pc.util;

public class Handler_String {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
