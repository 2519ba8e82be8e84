/*
 * Like ConvertToSizeOperation, but it takes the source image as a file path rather than a decoded
 * bitmap and carries one extra boolean. operate forwards the stored limits and that boolean to the
 * path-based ImageUtils.convertToSize overload, always asking for JPEG output.
 */
package com.renlenix.asynctasks;

import android.graphics.Bitmap;

import com.renlenix.utils.ImageUtils;

class ConvertToSizeOperationLocalFile implements ImageOperation {

    private long m_pictureMaxFileSize;
    /**
     * A file path here, not a Bitmap as in ConvertToSizeOperation.
     */
    private String imageToConvert;
    private String m_destinationFile;
    private int m_compressionQuality;
    private long m_compressionHardSizeLimit;

    private int m_maxSampling;

    /**
     * Only the seven-argument constructor sets this; through the six-argument one it stays false.
     * operate passes it unchanged as the last argument of convertToSize.
     */
    private boolean m_forceOperationEventIfNotNeededToEnsureThatWeGetADifferentFileBecauseTheBackendIsToLazyToHandleASituationInWhichTheImageItselfAndItsThumbnailsAreTheSameFilaWhichWouldHappenJustEveryTimeThatTheImageToSendIsSmallEnoughByTheWayIAllwaysEncourageYouToUseDescriptiveVariableNames;

    public ConvertToSizeOperationLocalFile(String imageToConvert, String destinationFile, long pictureMaxFileSize, int compressionQuality,
            long compressionHardSizeLimit, int maxSampling) {
        // Delegates with false, so callers that do not pass the extra flag get the default
        // conversion.
        this(imageToConvert, destinationFile, pictureMaxFileSize, compressionQuality, compressionHardSizeLimit, maxSampling, false);
    }

    public ConvertToSizeOperationLocalFile(String imageToConvert, String destinationFile, long pictureMaxFileSize, int compressionQuality,
            long compressionHardSizeLimit, int maxSampling, boolean forceOperationEventIfNotNeededToEnsureThatWeGetADifferentFileBecauseTheBackendIsToLazyToHandleASituationInWhichTheImageItselfAndItsThumbnailsAreTheSameFilaWhichWouldHappenJustEveryTimeThatTheImageToSendIsSmallEnoughByTheWayIAllwaysEncourageYouToUseDescriptiveVariableNames) {

        this.imageToConvert = imageToConvert;
        m_destinationFile = destinationFile;
        m_pictureMaxFileSize = pictureMaxFileSize;
        m_compressionQuality = compressionQuality;
        m_compressionHardSizeLimit = compressionHardSizeLimit;
        m_maxSampling = maxSampling;
        m_forceOperationEventIfNotNeededToEnsureThatWeGetADifferentFileBecauseTheBackendIsToLazyToHandleASituationInWhichTheImageItselfAndItsThumbnailsAreTheSameFilaWhichWouldHappenJustEveryTimeThatTheImageToSendIsSmallEnoughByTheWayIAllwaysEncourageYouToUseDescriptiveVariableNames = forceOperationEventIfNotNeededToEnsureThatWeGetADifferentFileBecauseTheBackendIsToLazyToHandleASituationInWhichTheImageItselfAndItsThumbnailsAreTheSameFilaWhichWouldHappenJustEveryTimeThatTheImageToSendIsSmallEnoughByTheWayIAllwaysEncourageYouToUseDescriptiveVariableNames;
    }

    @Override
    public Bitmap operate() {

        // Whatever the source file's type, the result is encoded as JPEG; this call differs from
        // ConvertToSizeOperation's only in the path source and the trailing flag.
        return ImageUtils.convertToSize(imageToConvert, m_destinationFile, m_pictureMaxFileSize, Bitmap.CompressFormat.JPEG, m_compressionQuality,
                m_compressionHardSizeLimit, m_maxSampling, true,
                m_forceOperationEventIfNotNeededToEnsureThatWeGetADifferentFileBecauseTheBackendIsToLazyToHandleASituationInWhichTheImageItselfAndItsThumbnailsAreTheSameFilaWhichWouldHappenJustEveryTimeThatTheImageToSendIsSmallEnoughByTheWayIAllwaysEncourageYouToUseDescriptiveVariableNames);
    }

}
