/*
 * Stand-in for the lzy ImagePicker library (image picker and crop; no registry serves it): one
 * picked or cropped image.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
