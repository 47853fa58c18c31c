/* Stand-in for the library com.android.pc: shows a message as a Toast. */
package com.android.pc.utilsplus;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
