/*
 * Identifies media file types, either by comparing a file's leading bytes against a fixed table of
 * byte signatures or, for content URIs, by asking the content resolver. Each FileSignature holds
 * the expected bytes, plus positions to ignore either as whole bytes or by nibble, and match
 * compares them starting at an offset. Signatures are grouped into image, audio and video arrays.
 * A static block joins them into ALL_SIGNATURES in that order, so the first-match search in
 * searchMatchingSignature gives earlier entries priority. The path-based lookup uses an extension
 * from FileUtils when there is one, and reads up to 100 header bytes only when there is none.
 */
package com.renlenix.filesystem;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MimeTypeManager {
    
    /**
     * Writes a debug log entry tagged with this class's canonical name.
     */
    private static void log(String string) {
        Log.d(MimeTypeManager.class.getCanonicalName(), string);
    }

    /**
     * Selects which signature array the category lookup searches and which default signature it
     * falls back to; ANY searches the joined array of all three groups.
     */
    public static enum MimeTypeCategory {
        IMAGE,
        AUDIO, VIDEO, ANY
        
    }


    /**
     * Instances are built only through the private factories below and have no setters, so every
     * field is set once at construction.
     */
    public final static class FileSignature {
        private String m_mimeType;
        private String m_fileExtension;
        private byte[] m_signatureBytes;
        
        /* Array of positions in the signature to skip checking. For example
         * if SkipPositions contains {1, 2} the second and third byte of the signature are not examined
         */
        private int[] m_skipPositions;
        
        /**
         * Nibble positions: a value p addresses byte p/2, and an even p compares only the high
         * four bits of that byte while an odd p compares only the low four bits. Like
         * m_skipPositions, the entries are consumed in ascending order.
         */
        private int[] m_halfByteSkipPositions;
        
        /* Offset from the beginning of the stream
         */
        private int m_initialOffset;
        
        private FileSignature() {
            //non instantiable
        }
        
        /**
         * Shortest factory: no skipped bytes, no nibble positions, offset 0.
         */
        private static FileSignature newFileSignature(final byte[] signatureBytes, final String mimeType, final String fileExtension) {
           return FileSignature.newFileSignature(signatureBytes, null, mimeType, fileExtension);
        }
        
        /**
         * Adds whole-byte skip positions and keeps no nibble positions and offset 0; the PNG,
         * TIFF, WAV and AVI entries pass null here explicitly.
         */
        private static FileSignature newFileSignature(final byte[] signatureBytes, final int[] skipPositions, final String mimeType, final String fileExtension) {
            return FileSignature.newFileSignature(signatureBytes, skipPositions, null, mimeType, fileExtension, 0); 
         }
        
        /**
         * Null position arrays are replaced with empty arrays so that match can read their lengths
         * without null checks. The arrays passed in are stored as given.
         */
        private static FileSignature newFileSignature(final byte[] signatureBytes, final int[] skipPositions, final int[] halfByteSkipPositions, final String mimeType, final String fileExtension, final int initialOffset) {
            final FileSignature result = new FileSignature();
            result.m_signatureBytes = signatureBytes;
            result.m_mimeType = mimeType;
            result.m_fileExtension = fileExtension;
            result.m_skipPositions = skipPositions;
            if (skipPositions == null) {
                result.m_skipPositions = new int[0];
            }
            result.m_halfByteSkipPositions = halfByteSkipPositions;
            if (halfByteSkipPositions == null) {
                result.m_halfByteSkipPositions = new int[0];
            }
            result.m_initialOffset = initialOffset;
            return result;
         }
        
        
        /**
         * Returns false at once when the sample has fewer bytes past the offset than the signature
         * has, so a short sample never indexes out of range. Otherwise it walks every signature
         * byte. The two position arrays are read through cursors that advance only when i reaches
         * the next entry, so entries must be ascending and unique. Example: JPEG_0 with skip
         * positions {4, 5} accepts any two bytes at sample indexes 4 and 5 and requires the other
         * nine to be equal.
         */
        public boolean match(final byte[] fileSignature) {
            if (fileSignature.length - m_initialOffset < m_signatureBytes.length) {
                return false;
            }
            
            int currentSkipPositionIndex = 0;
            int currentSkipBytePositionIndex = 0;
            for (int i = 0; i < m_signatureBytes.length; i++) {
                final int byteIndex = i + m_initialOffset;
                // Whole-byte skips are tested first, and a skipped byte is not compared at all.
                if (m_skipPositions.length > 0 && currentSkipPositionIndex < m_skipPositions.length && i == m_skipPositions[currentSkipPositionIndex]) {
                    currentSkipPositionIndex++;
                } else if (m_halfByteSkipPositions.length > 0 && currentSkipBytePositionIndex < m_halfByteSkipPositions.length && (m_halfByteSkipPositions[currentSkipBytePositionIndex]/2 == i)) {
                    // Worked case: MPEG_0 has nibble position 6, so 6/2 = 3 selects byte 3, and
                    // because 6 is even only its high four bits must equal those of 0xB0.
                    if (m_halfByteSkipPositions[currentSkipBytePositionIndex]%2 == 0) {  //check the most significant 4 bit
                        if ((fileSignature[byteIndex] & 0xF0) != (m_signatureBytes[i] & 0xF0)) {
                            return false;
                        }
                    } else {
                        if ((fileSignature[byteIndex] &0x0F) != (m_signatureBytes[i] &0x0F)) {
                            return false;
                        }
                    }
                    currentSkipBytePositionIndex++;
                } else if (m_signatureBytes[i] != fileSignature[byteIndex]) {
                    return false;
                }
            }
            return true;
        }
        
        //Common getters
        public String getMimeType() {
            return m_mimeType;
        }
        
        public String getFileExtension() {
            return m_fileExtension;
        }
        
        public byte[] getSignatureBytes() {
            return m_signatureBytes;
        }
        
        @Override
        public String toString() {
            return String.format("Extension: %s, mime type: %s", m_fileExtension, m_mimeType);
        }
    }

    
    //images
    private static final FileSignature JPEG_0 = FileSignature.newFileSignature(new byte[]{(byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe0, 0x00, 0x00, 0x4A, 0x46, 0x49, 0x46, 0x00}, new int[]{4, 5}, "image/jpeg", "jpg");
    /**
     * Every JPEG entry skips indexes 4 and 5, so only the bytes before and after those two must
     * match.
     */
    private static final FileSignature JPEG_1 = FileSignature.newFileSignature(new byte[]{(byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe1, 0x00, 0x00, 0x45, 0x78, 0x69, 0x66, 0x00},  new int[]{4, 5}, "image/jpeg", "jpg");
    private static final FileSignature JPEG_2 = FileSignature.newFileSignature(new byte[]{(byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe8, 0x00, 0x00, 0x53, 0x50, 0x49, 0x46, 0x46, 0x00},  new int[]{4, 5}, "image/jpeg", "jpg");
    
    private static final FileSignature GIF_0 = FileSignature.newFileSignature(new byte[]{0x47, 0x49, 0x46, 0x38, 0x37, 0x61}, "image/gif", "gif");        
    private static final FileSignature GIF_1 = FileSignature.newFileSignature(new byte[]{0x47, 0x49, 0x46, 0x38, 0x39, 0x61}, "image/gif", "gif");    
    private static final FileSignature PNG_0 = FileSignature.newFileSignature(new byte[]{(byte)0x89, (byte)0x50, 0x4e, 0x47, 0x0D, 0x0A, 0x1A, 0x0A}, null, "image/png", "png");
    private static final FileSignature BMP_0 = FileSignature.newFileSignature(new byte[]{0x42, 0x4D}, "image/bmp", "bmp");
    
    private static final FileSignature TIFF_0 = FileSignature.newFileSignature(new byte[]{0x49, 0x20, 0x49}, "image/tiff", "");
    private static final FileSignature TIFF_1 = FileSignature.newFileSignature(new byte[]{0x49, 0x49, 0x2A, 0x00}, null, "image/tiff", "");
    private static final FileSignature TIFF_2 = FileSignature.newFileSignature(new byte[]{0x4D, 0x4D, 0x00, 0x2A}, "image/tiff", "");
    private static final FileSignature TIFF_3 = FileSignature.newFileSignature(new byte[]{0x4D, 0x4D, 0x00, 0x2B}, "image/tiff", "");
    
    private static final FileSignature PGM_0 = FileSignature.newFileSignature(new byte[]{0x49, 0x20, 0x49}, "image/x-portable-graymap", "");

    
    //Audios
    private static final FileSignature AMR_0 = FileSignature.newFileSignature(new byte[]{0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A}, "audio/amr", "");
    private static final FileSignature MIDI_0 = FileSignature.newFileSignature(new byte[]{0x4D, 0x54, 0x68, 0x64}, "audio/midi", "midi");
    
    private static final FileSignature MP3_0 = FileSignature.newFileSignature(new byte[]{(byte)0xFF, (byte)0xFB}, "audio/mpeg", "");
    private static final FileSignature MP3_1 = FileSignature.newFileSignature(new byte[]{0x49, 0x44, 0x33}, "audio/mpeg", "");
    
    private static final FileSignature WMA_0 = FileSignature.newFileSignature(new byte[]{0x30, 0x26, (byte)0xB2, 0x75, (byte)0x8E, 0x66, (byte)0xCF, 0x11, (byte)0xA6, (byte)0xD9, 0x00, (byte)0xAA, 0x00, 0x62, (byte)0xCE, 0x6C}, "", ""); //same bytes as WMV_0

    private static final FileSignature AIFF_0 = FileSignature.newFileSignature(new byte[]{0x46, 0x4F, 0x52, 0x4D, 0x00}, "audio/x-aiff", "");
    
    /**
     * WAV_0 skips indexes 4 to 7 and accepts any value there, while WAV_1 requires exact bytes at
     * those indexes.
     */
    private static final FileSignature WAV_0 = FileSignature.newFileSignature(new byte[]{0x52, 0x49, 0x46, 0x46, 0x00, 0x00, 0x00, 0x00, 0x57, 0x41, 0x56, 0x45, 0x66, 0x6D, 0x74, 0x20},  new int[]{4, 5, 6, 7}, "audio/x-wav", "wav");
    private static final FileSignature WAV_1 = FileSignature.newFileSignature(new byte[]{0x52, 0x49, 0x46, 0x46, 0x26, 0x05, 0x48, 0x00, 0x57, 0x41, 0x56, 0x45, 0x66, 0x6D, 0x74}, null, "audio/x-wav", "wav");
    
    private static final FileSignature M4A_0 = FileSignature.newFileSignature(new byte[]{ 0x00, 0x00, 0x00, 0x20, 0x66, 0x74, 0x79, 0x70, 0x4D, 0x34, 0x41}, "audio/mpeg", "");

    private static final FileSignature AAC_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x21, 0x39, 0x34}, "audio/aac", "");
    private static final FileSignature AAC_1 = FileSignature.newFileSignature(new byte[]{0x00, 0x21, 0x39, 0x35}, "audio/aac", "");
    
    /**
     * Skipping index 3 lets any value in that byte match; the 3GPP video entry uses the same bytes
     * and skip position.
     */
    private static final FileSignature THREE_GPP_AUDIO_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x00, 0x66, 0x74, 0x79, 0x70, 0x33, 0x67, 0x70},  new int[]{3}, "audio/3gpp", "");

    
    //Videos
    private static final FileSignature MP4_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70, 0x33, 0x67, 0x70, 0x35}, "video/mp4", "");
    private static final FileSignature MP4_1 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x14, 0x66, 0x74, 0x79, 0x70, 0x69, 0x73, 0x6F, 0x6D}, "video/mp4", "");
    private static final FileSignature MP4_2 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x1C, 0x66, 0x74, 0x79, 0x70, 0x4D, 0x53, 0x4E, 0x56, 0x01, 0x29}, "video/mp4", "");
    private static final FileSignature MP4_3 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x1C, 0x66, 0x74, 0x79, 0x70, 0x6D, 0x70, 0x34, 0x32}, "video/mp4", "");
    private static final FileSignature MP4_4 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x1C, 0x66, 0x74, 0x79, 0x70, 0x69, 0x73, 0x6F, 0x6D}, "video/mp4", "");
    private static final FileSignature MP4_5 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x20, 0x66, 0x74, 0x79, 0x70, 0x69, 0x73, 0x6F, 0x6D}, "video/mp4", "");
    
    private static final FileSignature MOV_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x14, 0x66, 0x74, 0x79, 0x70, 0x71, 0x74, 0x20, 0x20}, "video/quicktime", "");
    private static final FileSignature MOV_1 = FileSignature.newFileSignature(new byte[]{0x6D, 0x6F, 0x6F, 0x76, 0x00, 0x00, 0x00, 0x08, 0x77, 0x69, 0x64, 0x65, 0x6D, 0x64, 0x61, 0x74}, null, "video/quicktime", ""); 

    private static final FileSignature M4V_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70, 0x6D, 0x70, 0x34, 0x32}, "video/quicktime", "");
    
    private static final FileSignature FLI_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x11, (byte)0xAF}, "video/dv", "");
    
    private static final FileSignature THREE_GPP_VIDEO_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x00, 0x66, 0x74, 0x79, 0x70, 0x33, 0x67, 0x70},  new int[]{3}, "video/3gpp", "");
    private static final FileSignature THREE_GPP_VIDEO_1 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70}, "video/3gpp", "");
    
    /**
     * Uses the full factory only to pass a nibble position, so 0x00 0x00 0x01 followed by any byte
     * from 0xB0 to 0xBF matches.
     */
    private static final FileSignature MPEG_0 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x01, (byte)0xB0}, null,  new int[]{6}, "video/mpeg", "mpeg", 0);
    
    /**
     * Also the VIDEO default in getDefaultFileSignature, so unmatched video samples report "avi".
     */
    private static final FileSignature AVI_0 = FileSignature.newFileSignature(new byte[]{0x52, 0x49, 0x46, 0x46, 0x00, 0x00, 0x00, 0x00, 0x41, 0x56, 0x49, 0x20, 0x4C, 0x49, 0x53, 0x54},  new int[]{4, 5, 6, 7}, "video/x-msvideo", "avi");
    private static final FileSignature AVI_1 = FileSignature.newFileSignature(new byte[]{0x00, 0x00, 0x00, 0x1C, 0x66, 0x74, 0x79, 0x70, 0x46, 0x41, 0x43, 0x45}, null, "video/x-msvideo", "avi");
        
    
    //WMV
    private static final FileSignature WMV_0 = FileSignature.newFileSignature(new byte[]{0x30, 0x26, (byte)0xB2, 0x75, (byte)0x8E, 0x66, (byte)0xCF, 0x11, (byte)0xA6, (byte)0xD9, 0x00, (byte)0xAA, 0x00, 0x62, (byte)0xCE, 0x6C}, "", ""); //same bytes as WMA_0
    
    
    //Array with all file signatures 
    private final static FileSignature[] IMAGE_FILE_SIGNATURES = new FileSignature[] {JPEG_0, JPEG_1, JPEG_2, GIF_0, GIF_1, PNG_0, BMP_0, TIFF_0, TIFF_1, TIFF_2, TIFF_3, PGM_0};
    /**
     * Position within each array sets priority within that category, because the search stops at
     * the first match.
     */
    private final static FileSignature[] AUDIO_FILE_SIGNATURES = new FileSignature[] {AMR_0, MIDI_0, MP3_0, MP3_1, WMA_0, AIFF_0, WAV_0, WAV_1, M4A_0, AAC_0, AAC_1, THREE_GPP_AUDIO_0};
    private final static FileSignature[] VIDEO_FILE_SIGNATURES = new FileSignature[] {MP4_0, MP4_1, MP4_2, MP4_3, MP4_4, MP4_5, MOV_0, MOV_1, M4V_0, FLI_0, THREE_GPP_VIDEO_0, THREE_GPP_VIDEO_1, MPEG_0, AVI_0, AVI_1, WMV_0};
    /**
     * Not final, but assigned only in the static block below.
     */
    private static FileSignature[] ALL_SIGNATURES;
    
    static {
        // Copies image, then audio, then video signatures, advancing offset by each array's length
        // so the groups sit back to back. With ANY, an image entry is therefore tried before an
        // audio or video entry with the same bytes.
        ALL_SIGNATURES = new FileSignature[AUDIO_FILE_SIGNATURES.length + IMAGE_FILE_SIGNATURES.length + VIDEO_FILE_SIGNATURES.length];
        int offset = 0;
        System.arraycopy(IMAGE_FILE_SIGNATURES, 0, ALL_SIGNATURES, offset, IMAGE_FILE_SIGNATURES.length);
        offset += IMAGE_FILE_SIGNATURES.length;
        System.arraycopy(AUDIO_FILE_SIGNATURES, 0, ALL_SIGNATURES, offset, AUDIO_FILE_SIGNATURES.length);
        offset += AUDIO_FILE_SIGNATURES.length;
        System.arraycopy(VIDEO_FILE_SIGNATURES, 0, ALL_SIGNATURES, offset, VIDEO_FILE_SIGNATURES.length);
    }
    

    /**
     * Searches all groups and returns the extension of the first match. Returns null when the
     * sample is null or nothing matches; unlike the category overload, it applies no default.
     */
    public static String getMimeTypeExtension(final byte[] fileSignature) {
        String result = null;
        final int index = searchMatchingSignature(fileSignature, ALL_SIGNATURES);
        if (index != -1) {
            result = ALL_SIGNATURES[index].getFileExtension();
        }
        return result;
    }
    
    /**
     * Returns null for a null sample. Otherwise a miss falls back to the category's default
     * signature, so for VIDEO an unmatched sample yields "avi" rather than null.
     */
    public static String getMimeTypeExtension(final byte[] fileSignature, final MimeTypeCategory mimeTypeCategory) {
        String result = null;
        if (fileSignature == null) {
            return result;
        }
        FileSignature[] signatureToUse = null;
        switch (mimeTypeCategory) {
            case IMAGE:
                signatureToUse = IMAGE_FILE_SIGNATURES;
                break;
            case AUDIO:
                signatureToUse = AUDIO_FILE_SIGNATURES;
                break;
            case VIDEO:
                signatureToUse = VIDEO_FILE_SIGNATURES;
                break;
            case ANY:
                signatureToUse = ALL_SIGNATURES;
                break;
        }
        // The index refers to signatureToUse, so the extension must be read from that same array.
        final int index = searchMatchingSignature(fileSignature, signatureToUse);
        if (index != -1) {
            result = signatureToUse[index].getFileExtension();
        } else {
            result = getDefaultFileSignature(mimeTypeCategory).getFileExtension();
        }
        return result;
    }
    
    /**
     * IMAGE and ANY fall back to JPEG_0, AUDIO to MP3_0 and VIDEO to AVI_0. The default branch
     * throws for any constant not listed.
     */
    private static FileSignature getDefaultFileSignature(final MimeTypeCategory mimeTypeCategory) {
        
        final FileSignature result;
        switch (mimeTypeCategory) {
            case IMAGE:
                result = JPEG_0;
                break;
            case AUDIO:
                result = MP3_0;
                break;
            case VIDEO:
                result = AVI_0;
                break;
            case ANY:
                result = JPEG_0;
                break;
            default: 
                throw new RuntimeException("Unknown mime type category: " + mimeTypeCategory.name());
        }
        return result;
    }

    
    /**
     * Linear scan that returns the index of the first signature that matches, relative to the
     * array passed in, or -1 when the sample is null or nothing matches.
     */
    private static int searchMatchingSignature(final byte[] fileSignature, final FileSignature[] signaturesToSearch) {
        if (fileSignature == null) {
            return -1;
        }
        int result = -1;
        for (int i = 0; i < signaturesToSearch.length; i++) {
            final FileSignature signature = signaturesToSearch[i];
            if (signature.match(fileSignature)) {
                result = i;
                break;
            }
        }
        return result;
    }
    
    /**
     * Same as the category overload with ANY, so the header search covers all groups.
     */
    public static String getMimeTypeExtension(final String filePath) {
        return getMimeTypeExtension(filePath, MimeTypeCategory.ANY);
    }
    
    /**
     * An extension returned by FileUtils is used as it is, without reading the file. Only a null
     * extension leads to reading the first bytes and matching them within the given category.
     */
    public static String getMimeTypeExtension(final String filePath, final MimeTypeCategory mimeTypeCategory) {
        String result = FileUtils.getExtension(filePath);
        if (result == null) {
            // The buffer starts zero-filled and the count returned by read is not used. A file
            // shorter than 100 bytes therefore leaves trailing zeros, which match compares like
            // real bytes instead of failing its length check.
            final byte[] fileSignatureBytes = new byte[100];
            final File file = new File(filePath);
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.read(fileSignatureBytes, 0, 100);
                result = getMimeTypeExtension(fileSignatureBytes, mimeTypeCategory);
            } catch (IOException e) {
                // Any IOException, including a file that cannot be opened, yields null rather than
                // the category default.
                result = null;
            } finally {
                // Closing happens in finally whether the read succeeded or not; a failed close is
                // only printed and does not change the result.
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } 
        return result;
    }
    
    
    /**
     * Handles only valid URLs with the content scheme, compared case-insensitively; any other or
     * null URI returns null. The resolver's type comes first, and only when that is null is the
     * type derived from the extension of the path FileUtils resolves.
     */
    public static String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri != null && URLUtil.isValidUrl(uri.toString()) && uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = RenlenixApplication.getAppContext().getContentResolver();
            mimeType = cr.getType(uri);
            // Fallback chain: no resolver type, then a resolved path, then its extension, then the
            // MimeTypeMap lookup; a null at any step leaves the result null.
            if (mimeType == null) {
                String path = FileUtils.getRealPathFromUri(uri);
                String extension = null;
                if (path != null) {
                    extension = FileUtils.getExtension(path);
                    if (extension != null) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                }
                
            }
        }
        return mimeType;
    }
}
