/*
 * Stand-in for the lzy ImagePicker library (image picker and crop; no registry serves it): the
 * crop frame's shape. The stand-in crop screen shows the frame with a plain ImageView.
 */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
