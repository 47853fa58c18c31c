/* Stand-in for the maker's helpers com.medutilities: images from the server or from a file. */
package com.medutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    /**
     * Downloads the image at {@code url} on a worker thread and shows it in {@code view}; a failed
     * download leaves the view as it is. The corner rounding {@code round} is not drawn here.
     */
    public static void loadImage(Context context, final String url, int round, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0;) {
                        buf.write(b, 0, n);
                    }
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(buf.toByteArray(), 0, buf.size());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // the view keeps what it shows
                }
            }
        }).start();
    }

    /** The image in the file at {@code path}; null when it can't be read. */
    public static Bitmap decodeBitmapFromImageFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
