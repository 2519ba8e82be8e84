package com.renlenix.filesystem;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Md5DigestUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * This class provides the Application standard directories.
 * 
 */
public class FileSystemManager
{
    /**
     * Returns if the external file system is available or not.
     * 
     * @return true if file system is available, false in other case.
     */
    public static boolean fileSystemAvailable()
    {
        // Only a read-write mount counts. A read-only or absent medium returns false.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @return the path of the Tmp directory of the application.
     */
    public static String getTmpDirectory()
    {
        return getInternalDirectory(TMP_DIRECTORY);
    }

    /**
     * Returns the directory for take pictures.
     * 
     * @return the receptor of images directory
     */
    public static String getImageDirectory()
    {
        return getInternalDirectory(IMAGE_DIRECTORY);
    }

    /**
     * Returns the directory for captured videos.
     * 
     * @return the receptor of videos directory.
     */
    public static String getVideoDirectory()
    {
        return getInternalDirectory(VIDEO_DIRECTORY);
    }

    /**
     * Returns the directory for captured audio files.
     * 
     * @return the audio directory.
     */
    public static String getAudioDirectory()
    {
        return getInternalDirectory(AUDIO_DIRECTORY);
    }

    /**
     * Returns the directory for all received files.
     * 
     * @return the generic file directory.
     */
    public static String getGenericFileDirectory()
    {
        return getInternalDirectory(GENERIC_FILE_DIRECTORY);
    }
    
    /**
     * Returns the directory for all received files.
     * 
     * @return the generic file directory.
     */
    public static String getFileDirectory()
    {
        // Returns the same directory as getGenericFileDirectory.
        return getInternalDirectory(GENERIC_FILE_DIRECTORY);
    }

    /**
     * Adds the file path to the media content provider, trying first to
     * obtain the MIME type from the path of the file.
     * 
     * @param filePath base path of the file.
     * @param mimeType MIME Type of the file.
     */
    public static void addFileToMediaContentProvider(String filePath, String mimeType)
    {
        addFileToMediaContentProvider(filePath, mimeType, true);
    }

    /**
     * Adds the file path to the media content provider from this application.
     * 
     * @param filePath base path of the file.
     * @param mimeType MIME Type of the file.
     * @param tryMimeTypeFromPath if true tries to find mime type from the path
     *            of the file.
     */
    public static void addFileToMediaContentProvider(String filePath, String mimeType,
            boolean tryMimeTypeFromPath)
    {
        // With this flag set, a MIME type found from the extension takes priority: the scanner is
        // used and the given mimeType is ignored. The given type is used only when the extension
        // is missing or unknown.
        if (tryMimeTypeFromPath)
        {
            String extension = FileUtils.getExtension(filePath);
            if (extension != null)
            {
                String mimeTypeFromPath = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        extension);
                if (mimeTypeFromPath != null)
                {
                    Context context = RenlenixApplication.getAppContext();
                    // The MIME array holds one null entry, so no type is passed for this path. The
                    // type found from the extension only decides whether the scan happens.
                    MediaScannerConnection.scanFile(context, new String[]
                    { filePath }, new String[1], null);
                    return;
                }
            }
            // Default behaviour
            if (mimeType != null)
            {
                addFileToMediaContentProviderInternal(filePath, mimeType);
            }
        }
        else if (mimeType != null)
        {
            // Without the flag, the given type wins, and the extension is consulted only when
            // mimeType is null. If both are unusable, nothing is registered.
            addFileToMediaContentProviderInternal(filePath, mimeType);
        }
        else
        {
            String extension = FileUtils.getExtension(filePath);
            if (extension != null)
            {
                String mimeTypeFromPath = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        extension);
                if (mimeTypeFromPath != null)
                {
                    Context context = RenlenixApplication.getAppContext();
                    MediaScannerConnection.scanFile(context, new String[]
                    { filePath }, new String[1], null);
                }
            }
        }
    }

    /**
     * Registers the path directly in MediaStore, picking the table by the MIME prefix. Prefixes
     * other than image, video or audio are ignored. Every exception is swallowed, so callers get
     * no signal of failure.
     */
    private static void addFileToMediaContentProviderInternal(String filePath, String mimeType)
    {
        Cursor cursor = null;
        try
        {
            final ContentResolver resolver = RenlenixApplication.getAppContext().getContentResolver();

            if (mimeType.startsWith("image"))
            {
                // Looks up rows whose DATA column already equals this path, so a file that is
                // registered again does not produce a second row.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                { MediaStore.Audio.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[]
                { filePath }, null);
                if (cursor.getCount() == 0)
                {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            else if (mimeType.startsWith("video"))
            {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
                { MediaStore.Audio.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[]
                { filePath }, null);
                if (cursor.getCount() == 0)
                {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            else if (mimeType.startsWith("audio"))
            {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]
                { MediaStore.Audio.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[]
                { filePath }, null);
                if (cursor.getCount() == 0)
                {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

                    resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The cursor is closed on every path, including after a swallowed exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Generate a new and unique file name for an image.
     * 
     * @return a new file path
     */
    public synchronized static String getNewImageFile()
    {
        String path = null;
        String imageDirectory = getImageDirectory();
        if (imageDirectory != null)
        {
            long currentTime;
            // The spin waits for the clock to move past the last millisecond used. If the last
            // value was 1000 and the clock still reads 1000, the loop runs until it reads 1001.
            // The field starts at class-load time, so the first call also waits past that
            // millisecond. Because the method is synchronized, two callers never get the same name
            // here.
            do
            {
                currentTime = System.currentTimeMillis();
            }
            while (currentTime == s_lastImageFileTime);
            s_lastImageFileTime = currentTime;
            // The file name is only the millisecond value, with no extension.
            path = imageDirectory + File.separator + String.valueOf(s_lastImageFileTime);
        }
        return path;
    }

    /**
     * Generate a new and unique file name for an audio.
     * 
     * @return a new file path
     */
    public synchronized static String getNewAudioFile()
    {
        String path = null;
        String audioDirectory = getAudioDirectory();
        if (audioDirectory != null)
        {
            long currentTime;
            do
            {
                currentTime = System.currentTimeMillis();
            }
            while (currentTime == s_lastAudioFileTime);
            s_lastAudioFileTime = currentTime;
            path = audioDirectory + File.separator + String.valueOf(s_lastAudioFileTime);
        }
        return path;
    }

    /**
     * Generate a new and unique file name for a video file.
     * 
     * @return a new file path
     */
    public synchronized static String getNewVideoFile()
    {
        String path = null;
        String videoDirectory = getVideoDirectory();
        if (videoDirectory != null)
        {
            long currentTime;
            do
            {
                currentTime = System.currentTimeMillis();
            }
            while (currentTime == s_lastVideoFileTime);
            s_lastVideoFileTime = currentTime;
            path = videoDirectory + File.separator + String.valueOf(s_lastVideoFileTime);
        }
        return path;
    }

    /**
     * Generates a new and unique tmp file name.
     * 
     * @return a new file path.
     */
    public synchronized static String getNewTmpFile()
    {
        String path = null;
        String tmpDirectory = getTmpDirectory();
        if (tmpDirectory != null)
        {
            long currentTime;
            do
            {
                currentTime = System.currentTimeMillis();
            }
            while (currentTime == s_lastTmpFileTime);
            s_lastTmpFileTime = currentTime;
            path = tmpDirectory + File.separator + String.valueOf(s_lastTmpFileTime);
        }
        return path;
    }

    /**
     * Returns a new and unique file name for a non media file.
     * 
     * @return the new file path
     */
    public synchronized static String getNewGenericFile()
    {
        String path = null;
        String fileDirectory = getGenericFileDirectory();
        if (fileDirectory != null)
        {
            long currentTime;
            do
            {
                currentTime = System.currentTimeMillis();
            }
            while (currentTime == s_lastGenericFileTime);
            s_lastGenericFileTime = currentTime;
            path = fileDirectory + File.separator + String.valueOf(s_lastGenericFileTime);
        }
        return path;
    }

    public static String getFileSystemFileName(String url)
    {
        // Hashing means the same url always maps to the same local file name.
        return Md5DigestUtils.getMd5DigestFromString(url);
    }

    /**
     * Returns the server path from the file name in the file system.
     * 
     * @param md5Name file name in the file system.
     * @return the server path.
     */
    public static String getServerLocationFromMd5(String md5Name)
    {
        String serverPath = null;
        try
        {
            // The name is split at length / 2, and each half is hashed on its own. A name of 5
            // characters splits into 2 and 3.
            String firstPartFileName = Md5DigestUtils.getMd5DigestFromString(md5Name.substring(0,
                    md5Name.length() / 2));
            String secondPartFileName = Md5DigestUtils.getMd5DigestFromString(md5Name.substring(
                    md5Name.length() / 2, md5Name.length()));
            serverPath = firstPartFileName + secondPartFileName;
        }
        catch (Exception e)
        {
        }
        // Null when hashing throws, for example when md5Name is null.
        return serverPath;
    }
    
    /**
     * Returns the server path from the url file.
     * 
     * @param url url of the file.
     * @return the server path.
     */
    public static String getServerLocationFromUrl(String url)
    {
        return RenlenixURLs.getServerLocationFromUrl(url);
    }

    /**
     * Searches for path related to the file name in the file name in he same
     * directory of the path without taking into account file extension case.
     * 
     * @param fileNames names or paths of the file to look for.
     * @return the path of the first file that exists, null in other case.
     */
    public static String getExistingFileName(String[] fileNames)
    {
        String returnValue = null;
        if (fileNames != null)
        {
            // Array order is priority: the first name for which FileUtils.getFullFileName finds a
            // match wins, and later names are not checked. A null array returns null.
            for (String fileName : fileNames)
            {
                File file = new File(fileName);
                String directoryName = null;
                File directory = file.getParentFile();
                if (directory != null)
                {
                    directoryName = directory.getAbsolutePath();
                }
                String name = file.getName();
                // A bare name with no parent passes a null directory name here.
                String similarFileName = FileUtils.getFullFileName(directoryName, name);
                if (similarFileName != null)
                {
                    File similarFile = new File(directoryName, similarFileName);
                    returnValue = similarFile.getAbsolutePath();
                    break;
                }
            }
        }
        return returnValue;
    }

    public static String findFileInDirectories(String fileName, String... possibleDirectories)
    {
        // One candidate path is built per directory, in the order given. With no directories the
        // result is null.
        String[] possibleFileNames = new String[possibleDirectories.length];
        for (int index = 0; index < possibleDirectories.length; index++)
        {
            String possibleDirectory = possibleDirectories[index];
            File file = new File(possibleDirectory, fileName);
            possibleFileNames[index] = file.getAbsolutePath();
        }
        return getExistingFileName(possibleFileNames);
    }

    /**
     * Returns the path for the thumbnail of the file path.
     * 
     * @param filePath path of the original file.
     * @return path of the thumbnail.
     */
    public static String getFileNameForThumbnail(String filePath)
    {
        // The suffix goes between the base name and the extension. When FileUtils splits "pic.jpg"
        // into "pic" and "jpg", this gives "pic_thumbnail.jpg".
        String path = FileUtils.removeExtension(filePath) + "_thumbnail";
        String extension = FileUtils.getExtension(filePath);
        String newFilePath = FileUtils.addExtension(path, extension);

        return newFilePath;
    }
    
    /**
     * Returns the path for the chat thumbnail of the file path.
     * 
     * @param filePath path of the original file.
     * @return path of the thumbnail.
     */
    public static String getFileNameForChatThumbnail(String filePath)
    {
        String path = FileUtils.removeExtension(filePath) + "_chatThumbnail";
        String extension = FileUtils.getExtension(filePath);
        String newFilePath = FileUtils.addExtension(path, extension);

        return newFilePath;
    }
    
    /**
     * Returns the path for the cloud thumbnail of the file path.
     * 
     * @param filePath path of the original file.
     * @return path of the thumbnail.
     */
    public static String getFileNameForCloudThumbnail(String filePath)
    {
        String path = FileUtils.removeExtension(filePath) + "_cloudThumbnail";
        String extension = FileUtils.getExtension(filePath);
        String newFilePath = FileUtils.addExtension(path, extension);

        return newFilePath;
    }
    
    /**
     * Returns the tmp file path for a chat thumbnail.
     * 
     * @param filePath path of the original file.
     * @return the path for the chat thumbnail.
     */
    public static String getFilePathForChatThumbnail(String filePath)
    {
        String outFilePath = null;
        String tmpDir = FileSystemManager.getTmpDirectory();
        if (tmpDir != null)
        {
            String tmpFileName = getFileNameForChatThumbnail(filePath);
            // Only the file name is kept, so originals with the same name in different directories
            // map to the same Tmp path. Null when the Tmp directory is unavailable.
            outFilePath = tmpDir + File.separator + FileUtils.getFileName(tmpFileName);
        }
        
        return outFilePath;
    }
    
    /**
     * Returns the tmp file path for a cloud thumbnail.
     * 
     * @param filePath path of the original file.
     * @return the path for the cloud thumbnail.
     */
    public static String getFilePathForCloudThumbnail(String filePath)
    {
        String outFilePath = null;
        String tmpDir = FileSystemManager.getTmpDirectory();
        if (tmpDir != null)
        {
            String tmpFileName = getFileNameForCloudThumbnail(filePath);
            outFilePath = tmpDir + File.separator + FileUtils.getFileName(tmpFileName);
        }
        
        return outFilePath;
    }
    
    private static String getBaseDirectory()
    {
        String baseDirectory = null;
        // Null from the platform means there is no base directory. That null then flows through
        // every directory getter.
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage != null)
        {
            baseDirectory = externalStorage.getAbsolutePath() + File.separator + BASE_DIRECTORY;
        }
        return baseDirectory;
    }

    private static String getInternalDirectory(String subDirectory)
    {
        String internalDirectoryPath = null;
        String baseDirectory = getBaseDirectory();
        if (baseDirectory != null)
        {
            File internalDirectory = new File(baseDirectory + File.separator + subDirectory);
            // The result of mkdirs is not checked. isDirectory covers both a directory that
            // already existed and one just created. If neither holds, null is returned.
            internalDirectory.mkdirs();
            if (internalDirectory.isDirectory())
            {
                // Keeps media scanners away from temporary files
                if (subDirectory.equals(TMP_DIRECTORY))
                {
                    // The .nomedia marker is attempted on every call for Tmp. An existing marker
                    // or an IOException does not stop the path from being returned.
                    try
                    {
                        File noMediaFile = new File(internalDirectory.getAbsolutePath()
                                + File.separator + ".nomedia");
                        noMediaFile.createNewFile();
                    }
                    catch (IOException ioException)
                    {
                    }
                }
                internalDirectoryPath = internalDirectory.getAbsolutePath();
            }
        }
        return internalDirectoryPath;
    }

    /**
     * Only static members exist, so instances are not created.
     */
    private FileSystemManager()
    {
    }

    /**
     * Base directory.
     */
    private static final String BASE_DIRECTORY = Properties.APP_BEHAVIOUR;

    /**
     * Tmp directory.
     */
    private static final String TMP_DIRECTORY = "Tmp";

    /**
     * Image directory.
     */
    private static final String IMAGE_DIRECTORY = "SBImage";

    /**
     * Video directory.
     */
    private static final String VIDEO_DIRECTORY = "SBVideo";

    /**
     * Audio directory.
     */
    private static final String AUDIO_DIRECTORY = "SBAudio";

    /**
     * Generic file directory.
     */
    private static final String GENERIC_FILE_DIRECTORY = "SBFile";

    /** MIME type for images. */
    public static final String MIME_TYPE_IMAGE = "image/*";

    /** MIME type for audios. */
    public static final String MIME_TYPE_AUDIO = "audio/*";

    /** MIME type for videos. */
    public static final String MIME_TYPE_VIDEO = "video/*";

    /**
     * Name of the file for saved drafts of SBMail messages.
     */
    public static final String SBMAIL_DRAFT_FILE = "AttachPreferences";

    /**
     * Last time for a generated tmp file.
     */
    private static long s_lastTmpFileTime = System.currentTimeMillis();

    /**
     * Last time for a generated image file.
     */
    private static long s_lastImageFileTime = System.currentTimeMillis();

    /**
     * Last time for a generated audio file.
     */
    private static long s_lastAudioFileTime = System.currentTimeMillis();

    /**
     * Last time for a generated video file.
     */
    private static long s_lastVideoFileTime = System.currentTimeMillis();

    /**
     * Last time for a generated generic file.
     */
    private static long s_lastGenericFileTime = System.currentTimeMillis();

    /**
     * Name of the file for notifications metadata info.
     */
    public static final String NOTIFICATIONS_METADATA_FILE = "NotificationsMetadata";

    /**
     * Name of the video capture extra output file name.
     */
    public static final String VIDEO_CAPTURE_EXTRA_OUTPUT_FILE_NAME = "VideoFileName.mp4";

    public static File[] findAllFileSimilarOccurrencesInDirectory(String originalFilename,
            String folderPath)
    {
        final String extension = FileUtils.getExtension(originalFilename);
        final String fileNameWithoutExtension = FileUtils.removeExtension(originalFilename);
        // Pattern.quote keeps dots or brackets in the base name literal. The "_(n)" suffix is
        // optional and its digits may be empty, so "photo.jpg", "photo_(1).jpg" and "photo_().jpg"
        // all count as occurrences of "photo.jpg".
        final String regularExpression = Pattern.quote(fileNameWithoutExtension) + "(_\\([0-9]*\\))?."
                + extension;
        File folder = new File(folderPath);
        File[] returnValue;
        if (folder.exists() && folder.isDirectory())
        {
            // listFiles applies the filter only to names directly inside the folder, not to
            // subfolders.
            returnValue = folder.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String filename)
                {
                    return filename.matches(regularExpression);
                }
            });
        }
        else
        {
            // A missing folder, or a path that is not a directory, gives an empty array rather
            // than null, so callers can read its length.
            returnValue = new File[0];
            Log.w("findAllOcurrencesInDirectories", MessageFormat.format("Desired folder {0} doesn't exists. Returning not ocurrences found", folderPath));
        }

        return returnValue;
    }

    public static String getNewDownloadFilePathWithSuffix(final String fileName, String destinationDirectory)
    {
        File[] occurrences = FileSystemManager.findAllFileSimilarOccurrencesInDirectory(fileName,
                destinationDirectory);
        String filePath = destinationDirectory + File.separator;
        // No similar file exists, so the name is used unchanged.
        if (occurrences.length == 0)
        {
            filePath += fileName;
        }
        else
        {
            final String fileNameWithoutExtension = FileUtils.removeExtension(fileName);
            final String extension = FileUtils.getExtension(fileName);
            // The suffix starts at the number of similar files already present and rises until the
            // name is unused. With "photo.jpg" and "photo_(1).jpg" in the folder, the count is 2
            // and the result ends in "photo_(2).jpg".
            int suffix = occurrences.length;
            while (new File(filePath + fileNameWithoutExtension + "_(" + suffix + ")." + extension)
                    .exists())
            {
                suffix++;
            }
            filePath += fileNameWithoutExtension + "_(" + suffix + ")." + extension;
        }
        return filePath;
    }
}
