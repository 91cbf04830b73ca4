/*
 * Single-method callback that receives a Bitmap, registered via setOnBitmapListener.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
