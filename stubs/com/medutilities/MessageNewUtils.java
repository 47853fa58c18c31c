/* Stand-in for the maker's helpers com.medutilities: shows a message as a Toast. */
package com.medutilities;

import android.content.Context;
import android.widget.Toast;

public class MessageNewUtils {
    /** Shows {@code message}; {@code seconds} past 2 shows it long. */
    public static void showMessageCustom(Context context, String message, int seconds) {
        Toast.makeText(context, message, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
