/* Stand-in for the library com.android.pc: checks of what is typed. */
package com.android.pc.util;

public class Handler_Verify {
    /**
     * The sex an ID number gives: its 17th digit of 18, or the last of 15, odd for 男 and even for
     * 女; "" for any other text.
     */
    public static String vaildSexStr(String idCard) {
        if (idCard == null || (idCard.length() != 18 && idCard.length() != 15)) {
            return "";
        }
        char c = idCard.charAt(idCard.length() == 18 ? 16 : 14);
        return !Character.isDigit(c) ? "" : (c - '0') % 2 == 1 ? "男" : "女";
    }
}
