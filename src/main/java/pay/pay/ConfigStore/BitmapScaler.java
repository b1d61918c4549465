/*
 * Calls createScaledBitmap with filtering on, raising any width or height below 1 to 1.
 */
package pay.pay.ConfigStore;

import android.graphics.Bitmap;

/** Resizes bitmaps for drawing at a fixed size. */
public class BitmapScaler {
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
