/*
 * Stand-in for uCrop (com.yalantis.ucrop): told when a CropImageView settles its crop aspect ratio.
 */
package com.yalantis.ucrop.callback;

public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);
}
