/*
 * Holds a bitmap and an EXIF orientation value so that ImageUtils.correctExifOrientation can run
 * later as an ImageOperation, always with true as its third argument.
 */
package com.renlenix.asynctasks;

import android.graphics.Bitmap;

import com.renlenix.utils.ImageUtils;

class CorrectExifOrientationOperation implements ImageOperation {

    private Bitmap imageToConvert;
    private int m_orientation;

    public CorrectExifOrientationOperation(Bitmap imageToConvert, int orientation) {

        this.imageToConvert = imageToConvert;
        m_orientation = orientation;
    }

    @Override
    public Bitmap operate() {

        return ImageUtils.correctExifOrientation(imageToConvert, m_orientation, true);
    }

}
