/*
 * Holds an in-memory bitmap plus size and quality limits so that ImageUtils.convertToSize can be
 * run later as an ImageOperation.
 */
package com.renlenix.asynctasks;

import android.graphics.Bitmap;

import com.renlenix.utils.ImageUtils;

class ConvertToSizeOperation implements ImageOperation {

    private long m_pictureMaxFileSize;
    private Bitmap imageToConvert;
    private String m_destinationFile;
    private int m_compressionQuality;
    private long m_compressionHardSizeLimit;
    private int m_maxSampling;

    public ConvertToSizeOperation(Bitmap imageToConvert, String destinationFile, long pictureMaxFileSize, int compressionQuality,
            long compressionHardSizeLimit, int maxSampling) {

        this.imageToConvert = imageToConvert;
        m_destinationFile = destinationFile;
        m_pictureMaxFileSize = pictureMaxFileSize;
        m_compressionQuality = compressionQuality;
        m_compressionHardSizeLimit = compressionHardSizeLimit;
        m_maxSampling = maxSampling;
    }

    @Override
    public Bitmap operate() {

        // Each call reruns the conversion with the stored arguments; the output format is fixed to
        // JPEG and the trailing flag is always true.
        return ImageUtils.convertToSize(imageToConvert, m_destinationFile, m_pictureMaxFileSize, Bitmap.CompressFormat.JPEG, m_compressionQuality,
                m_compressionHardSizeLimit, m_maxSampling, true);
    }

}
