/*
 * Stand-in for the PhotoView library (uk.co.senab.photoview, not served in a usable form by a
 * registry): only the tap listener type that the app's code names. The zoom itself is in PhotoView.
 */
package uk.co.senab.photoview;

import android.view.View;

/**
 * Holds only the listener, while the library's attacher does the zooming itself.
 */
public class PhotoViewAttacher {

    /**
     * Called by PhotoView on a single tap: onPhotoTap with the tap's position as fractions (0..1)
     * of the shown picture, onOutsidePhotoTap when the tap misses the picture.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
