/*
 * Static helpers for files on disk and Android content: they copy files or streams with optional
 * percentage callbacks, rename, delete, and find files by name with or without extension. They
 * also read and write text, download over HTTP, and format byte counts. The two copyFile overloads
 * are the shared copy path. downloadFile feeds an HTTP response body into the stream overload and
 * removes the target if anything fails. Content URI lookups, raw resources and media scanning
 * reach Android through RenlenixApplication.getAppContext(), so they need that context to exist.
 */
package com.renlenix.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renlenix.application.RenlenixApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds only static members; the private constructor further down keeps it from being
 * instantiated.
 */
public class FileUtils {

	// no progress tracking
	public static void copyFile(String source, String destination) throws IOException, NullPointerException {
		copyFile(source, destination, null);
	}

	/**
	 * Receives copy progress as an integer percentage, computed as bytes written over the expected
	 * total.
	 */
	public interface ICopyFileProgressListener {
		void progressUpdate(int persent);
	}

	/**
	 * Copies in 10 KB chunks, using the input channel size as the total. Identical source and
	 * destination strings return at once, so a file is never opened for writing onto itself that
	 * way. For a 25,000-byte file the listener sees 40, 81 and 100 after the three reads (10240,
	 * 20480 and 25000 bytes).
	 */
	public static void copyFile(String source, String destination, ICopyFileProgressListener progressListener) throws IOException, NullPointerException {
		if (source == null) throw new NullPointerException("null source file");
		if (destination == null) throw new NullPointerException("null destination file");
		if (source.equals(destination)) return;

		FileInputStream inputStream = new FileInputStream(source);
		FileOutputStream outStream = new FileOutputStream(destination);
		// The total is taken before copying starts; processedSize counts only bytes actually
		// written.
		long fullSize = inputStream.getChannel().size(), processedSize = 0;

		try {
			byte[] readBuffer = new byte[10240];
			int bytesRead = 0;
			while ((bytesRead = inputStream.read(readBuffer)) != -1) {
				outStream.write(readBuffer, 0, bytesRead);
				processedSize += bytesRead;

				if (progressListener != null) {
					progressListener.progressUpdate((int) ((100.0 * processedSize) / (double) fullSize));
				}
			}

			if (progressListener != null && processedSize != fullSize) {
				// input file is 0 or length wit error (files don't have eq sizes)
				progressListener.progressUpdate(100);
			}

		} finally {
			// Both streams are closed whether the loop ends normally or throws.
			inputStream.close();
			outStream.close();
		}
	}

	// no progress tracking
	public static void copyFile(InputStream inputStream, String destination) throws IOException {
		copyFile(inputStream, destination, 0, null);
	}

	//Скопировать данные из inputStream в destination. Поток inputStream не закрывается.
	public static void copyFile(InputStream inputStream, String destination, long sizeOfDataSource, ICopyFileProgressListener progressListener) throws IOException {
		// sizeOfDataSource only serves as the divisor for percentages; the copy itself runs until
		// read returns -1, whatever size was passed.
		if (inputStream == null) throw new NullPointerException("null input stream");
		if (destination == null) throw new NullPointerException("null destination file");
		if (inputStream.equals(destination)) return;

		FileOutputStream outputStream = new FileOutputStream(destination);

		long fullSize = sizeOfDataSource, processedSize = 0;
		// oldPercent suppresses repeated callbacks, and it starts at 0, so the first report comes
		// at 1%. With 10,000,000 bytes each 10 KB chunk adds about 0.1%, so roughly ten chunks map
		// to the same percentage and only the first of them is reported.
		int  oldPercent = 0;

		try {
			byte[] readBuffer = new byte[1024 * 10];
			int numBytesRead;
			while ((numBytesRead = inputStream.read(readBuffer)) != -1) {
				outputStream.write(readBuffer, 0, numBytesRead);
				processedSize += numBytesRead;
				if (progressListener != null) {
					final int percentWorkDone = (int)((100.0 * processedSize) / fullSize);
					if (percentWorkDone != oldPercent) {
						progressListener.progressUpdate(percentWorkDone);
						oldPercent = percentWorkDone;
					}
				}
			}
			if (progressListener != null && processedSize != fullSize) {
				// input file is 0 or length wit error (files don't have eq sizes)
				progressListener.progressUpdate(100);
			}
		} finally {
			// The output is flushed and closed on every exit path, including a failed read.
			outputStream.flush();
			outputStream.close();
		}
	}

	/**
	 * Returns false for a null path as well as whenever File.delete fails, such as on a missing
	 * file or a non-empty directory.
	 */
	public static boolean deleteFile(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			return file.delete();
		}
		return false;
	}

	/**
	 * Last path segment only: "a/b/c.txt" gives "c.txt".
	 */
	public static String getFileName(String filePath){
		return (new File(filePath)).getName();
	}
	
	/**
	 * Strips everything from the last dot onward, unless that dot sits in a directory name.
	 * "a/b.txt" becomes "a/b", while "dir.v2/file" is returned unchanged because the last
	 * separator (index 6) lies after the last dot (index 3).
	 */
	public static String removeExtension(String fileName)
	{
		if (fileName == null)
		{
			throw new IllegalArgumentException("null file name");
		}
		// There might not be an extension...
		int lastDot = fileName.lastIndexOf(".");
		if (lastDot != -1)
		{
			// Check to see if there's a path after that...
			int lastSlash = fileName.lastIndexOf(File.separator);
			if (lastSlash > lastDot)
			{
				// It's not an extension, it's a path separator
				lastDot = -1;
			}
		}
		if (lastDot != -1)
		{
			fileName = fileName.substring(0, lastDot);
		}
		return fileName;
	}


	/**
	 * Appends "." plus the extension only when the extension is non-empty and not already the
	 * suffix: ("a", "txt") gives "a.txt", and ("a.txt", "txt") stays "a.txt".
	 */
	public static String addExtension(String fileName, String extension) {
		if (!TextUtils.isEmpty(extension)
			&& !fileName.endsWith("." + extension)) {
			fileName += "." + extension;
		}

		return fileName;
	}

	/**
	 * Looks only at the part after the last separator, then returns the text after its last dot.
	 * "x.d/b.tar.gz" gives "gz", "file." gives an empty string, and a name with no dot gives null.
	 */
	public static String getExtension(String fileName)
	{
		if (fileName == null)
		{
			throw new IllegalArgumentException("null file name");
		}
		// There might not be an extension...
		int fileNameIdx = fileName.lastIndexOf(File.separator);
		if (fileNameIdx >= 0) {
			fileName = fileName.substring(fileNameIdx + 1);
		}
		if (fileName.length() > 0) {
			int fileExtensionIdx = fileName.lastIndexOf('.');
			if (fileExtensionIdx >= 0) {
				return fileName.substring(fileExtensionIdx + 1);
			}
		}
		return null;		
	}
	
	/**
	 * File.length returns 0 for a file that does not exist, so a missing file reports size 0
	 * instead of throwing.
	 */
	public static long fileSize(String fileName)
	{
		if (fileName == null)
		{
			throw new IllegalArgumentException("null file name");
		}
		
		File file = new File(fileName);		
		return  file.length();
	}
	
	/**
	 * Renames inside the same parent directory. It returns the new absolute path, or null when
	 * File.renameTo reports failure.
	 */
	public static String renameFile(String filePath, String fileTargetName){		
		
		if(filePath == null || fileTargetName == null)	
		{
			throw new NullPointerException("null path or name");
		}
		
		File	filePathFile = new File(filePath);
		File	filePathfileTarget = new File(filePathFile.getParent() + File.separator + fileTargetName);		
		
		return filePathFile.renameTo(filePathfileTarget) ? filePathfileTarget.getAbsolutePath() : null;
	}
	
	//Переименовать файл по пути входного файла на путь выходного
	public static boolean renameFileAbsolute(String filePathInput, String filePathOutput) {
		
		if(filePathInput == null || filePathOutput == null) throw new NullPointerException("null input or output path");
	    if(filePathInput.equals(filePathOutput)) return true;						//Переименовывать не нечего
		File	filePathFileInput 		= new File(filePathInput);
		File	filePathFileOutput 	= new File(filePathOutput);
		// Unlike renameFile, the target can be in another directory, within whatever File.renameTo
		// allows on the platform.
		return	filePathFileInput.renameTo(filePathFileOutput);
	}
	
	//Ф-я котрая проверяет если присутствуют заданный файл, сранивая имена файлав чтоб можута бытб с разным расширением, но одним именем.
	public static boolean existsFile(String directory, String targetFilename, boolean ignoreExtension){
	
		// Проверка на присутствие аргументов.
		if(directory == null) throw new NullPointerException("null directory");
		if(targetFilename == null) throw new NullPointerException("null file name");
		
		// File.list returns null for a missing path or a plain file, which leaves the result
		// false. With ignoreExtension, a target "photo.png" matches an entry "photo.jpg" because
		// both reduce to "photo".
		boolean	exists 		= false;
		File		specDir		= new File(directory);
		String[]	fileList 	= specDir.list();					//Получаем список вмещёных файлов
		//Если игнорируемый расширение, отрезаем те от целевого.
		if(ignoreExtension)targetFilename =  removeExtension(targetFilename);
		//Если в каталоге есть файлы, то проверяем на присутствие нужного.
		if(fileList != null){
			for (String currentFileName : fileList) {
				//Если игнорируемый расширение, то сравниваем по имени и...
				if(ignoreExtension ?
						//...отрезаем если игнорируем, или два имени.
						removeExtension(currentFileName).equals(targetFilename) : currentFileName.equals(targetFilename)){
					exists = true; break;
				}
			}
		}
		
		return exists;
	}
	
	public static boolean existsFile(String fileName){
		return new File(fileName).exists();
	}
	
	/**
	 * Returns the first listed entry whose name without extension equals the target's, so
	 * "song.mp3" can find "song.ogg". File.list gives no guaranteed order, so among several
	 * matches the winner is not fixed. Returns null when nothing matches or the directory cannot
	 * be listed.
	 */
	public static String getFullFileName(String directory, String targetFilename){

		// Проверка на присутствие аргументов.
		if(directory == null) throw new NullPointerException("null directory");
		if(targetFilename == null) throw new NullPointerException("null file name");
		
		File		specDir		= new File(directory);
		String[]	fileList 	= specDir.list();					//Получаем список вмещёных файлов
		targetFilename =  removeExtension(targetFilename);		//Отрезаем целевое
		
		//Если в каталоге есть файлы, то проверяем на присутствие нужного.
		if(fileList != null){
			for (String currentFileName : fileList) {
				if(removeExtension(currentFileName).equals(targetFilename)){
					return  currentFileName;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * File URIs give their path directly. Content URIs are queried for the MediaStore DATA column
	 * of the first row. Any other scheme, a null URI or scheme, or any exception during the query
	 * (including a null or empty cursor) yields null.
	 */
	public static String getRealPathFromUri(Uri contentUri) {

		if (contentUri == null) {
			return null;
		} else {
			Cursor cursor = null;
			String scheme = contentUri.getScheme();
			
			if (scheme == null)
			{
				return null;
			}
			else
			{
				if (scheme.equals("file")) {
				    return contentUri.getPath();
				} else if (scheme.equals("content")) {
					try {
						String proj[] = { MediaStore.Images.Media.DATA };
						cursor = RenlenixApplication.getAppContext().getContentResolver().query(contentUri, proj, null, null, null);
						cursor.moveToFirst();
		
						return cursor.getString(0);
					} catch (Exception e) {
						return null;
					} finally {
						// Runs even after the return inside try, so the cursor is always released.
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
			return null;
		}
	}

	public static String getRealPathFromUri(String sContentUri) {
		return getRealPathFromUri(Uri.parse(sContentUri));
	}
	
	public static boolean isHttpUri(Uri contentUri){
		return isHttpUri(contentUri.toString());
	}
	
	public static boolean isHttpUri(String sContentUri){
		return sContentUri.startsWith("http://") || sContentUri.startsWith("https://");
	}
	
	public static boolean downloadFile(String url, String targetFileName) {
		return downloadFile(url, targetFileName, 0, null);
	}

	/**
	 * Returns true only for a 2xx status (200 through 299) whose body was copied without an
	 * IOException. Any failure, including an exception from execute, deletes targetFileName so no
	 * partial download remains. That includes a file already present at that path.
	 * sizeOfDataSource and the listener are passed straight to copyFile.
	 */
	public static boolean downloadFile(String url, String targetFileName, long sizeOfDataSource, ICopyFileProgressListener progressListener) {
		boolean result = true;
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				try {
					inputStream = response.getEntity().getContent();
					FileUtils.copyFile(inputStream, targetFileName, sizeOfDataSource, progressListener);
				} catch (IOException e) {
					result = false;
				} finally {
					// copyFile leaves the response stream open, so it is closed here. Close errors
					// are ignored because the result is already decided.
					if (inputStream != null) {
						try {inputStream.close();} 
						catch (IOException e) {}
					}
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}

		if (!result) {
			File file = new File(targetFileName);
			file.delete();
		}

		return result;
	}
	
    /**
     * FileReader decodes with the platform default charset, and "\n" is appended after every line,
     * so "a\r\nb" becomes "a\nb\n" with a trailing newline added.
     */
    public static String loadTextFile(String path) throws IOException
    {
        StringBuilder sb = new StringBuilder();

        BufferedReader bufferedReader = new BufferedReader(new FileReader(path));

        try { 
            String line;
            while (null != (line = bufferedReader.readLine())) {
                sb.append(line).append("\n");
            }
        } finally {
            if (null != bufferedReader) {
                try { 
                    bufferedReader.close();
                } catch (IOException ex) {}
            }
        }

        return sb.toString();
    }

    /** The whole file as UTF-8 text, exactly as written by writeFile. */
    public static String readFile(String path) throws IOException
    {
        // Unlike loadTextFile, the bytes are kept as they are, so line endings and a missing final
        // newline survive.
        FileInputStream in = new FileInputStream(path);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeFile(String path, String text) throws IOException
    {
        // Creates or truncates the file, then writes the text as UTF-8 bytes, the encoding
        // readFile decodes.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** Deletes everything in the application's private files directory. */
    public static void deleteFiles(Context context)
    {
        deleteContents(context.getFilesDir());
    }

    /**
     * Works depth-first: each subdirectory is emptied before its own delete, since File.delete
     * does not remove a non-empty directory. The directory passed in is kept, and failed deletions
     * are ignored. A null directory or a failed listing returns without doing anything.
     */
    private static void deleteContents(File dir)
    {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * Same line handling as the path overload, reading the raw resource with the default charset.
     */
    public static String loadTextFile(int rawResourcefileId) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        
    	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(RenlenixApplication.getAppContext().getResources().openRawResource(rawResourcefileId)));

        try { 
            String line;
            while (null != (line = bufferedReader.readLine())) {
                sb.append(line).append("\n");
            }
        } finally {
            if (null != bufferedReader) {
                try { 
                    bufferedReader.close();
                } catch (IOException ex) {}
            }
        }

        return sb.toString();
    }
    
    /**
     * Each else-if reassigns size, so later branches see the already divided value. 1536 with 1
     * decimal gives "1.5 KB", and 5,242,880 becomes 5120 and then 5, giving "5 MB" after trimming.
     * Anything of 1024 MB or more is divided once more and shown in GB. Exactly 0 returns
     * zeroFormat unchanged.
     */
    public static String getFileSizeAsString(double size, int decimal, String zeroFormat) {

        String fileSize = zeroFormat;

        if (size != 0) {
    		if (size < 1024) {
    			fileSize = formatFileSize(size, decimal, "bytes");
    		} else if ((size = size/1024) < 1024) {
    			fileSize = formatFileSize(size, decimal, "KB");
    		} else if ((size = size/1024) < 1024) {
    			fileSize = formatFileSize(size, decimal, "MB");
    		} else {
    			fileSize = formatFileSize(size/1024, decimal, "GB");
    		}
        }

		return fileSize;
    }
    
    /**
     * Converts KB to bytes and reuses the byte formatter; 0 returns zeroFormat directly.
     */
    public static String getFileSizeInKbAsString(double sizeInKb, int decimal, String zeroFormat) {

        String fileSize = zeroFormat;

        if (sizeInKb != 0) {
        	return getFileSizeAsString(sizeInKb*1024, decimal, zeroFormat);
        }
		return fileSize;
    }

	/**
	 * With decimal > 0, zeros before the space are removed, then any dangling separator: "2.50 KB"
	 * becomes "2.5 KB" and "2.00 KB" becomes "2 KB". String.format follows the default locale,
	 * which is why a comma separator is stripped as well.
	 */
	private static String formatFileSize(double value, int decimal, String dimension) {
		String dFormat = "%." + decimal + "f %s";
		String dFormatResult = String.format(dFormat, value, dimension);
		return decimal > 0 ? dFormatResult.replaceAll("0* ", " ").replaceAll("(\\.|,) ", " ") : dFormatResult;
	}

	private FileUtils() { } 

    /**
     * Buffers the whole file in memory, sized from File.length. A missing file or a read error
     * prints the stack trace and returns null.
     */
    public static ByteArrayInputStream ByteArrayInputStreamWithFile(String pathName){

        File inputFile = new File(pathName);
        byte[] buffer = new byte[(int)inputFile.length()];
        FileInputStream inputStream = null;
        try {
                inputStream = new FileInputStream(inputFile);
                inputStream.read(buffer);
                ByteArrayInputStream resultStream = new ByteArrayInputStream(buffer);
                return resultStream;
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Parent directory path, or null when the name has no parent part.
     */
    public static String getFilePath(String fileName){
    	File f = new File(fileName);
    	return f.getParent();
    }
    
    /**
     * Each call makes a fresh wrapper, so one scan cannot overwrite another's path or MIME type.
     */
    public static void scanFile(String path, String mimeType) {
        MediaScannerConnectionWrapper msConnection = new MediaScannerConnectionWrapper(RenlenixApplication.getAppContext());
        msConnection.scanFile(path, mimeType);
	}
    
	//Обёртка MediaScannerConnection для использования.
	public static class MediaScannerConnectionWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

		/**
		 * Connection is asynchronous: scanFile stores these fields, then connect() later triggers
		 * onMediaScannerConnected, which starts the scan, and onScanCompleted disconnects. The
		 * fields must be set before connect, as scanFile does.
		 */
		private MediaScannerConnection m_msConnection;
		private String                 m_filePath;
		private String                 m_fileMimeType;		
		
		public MediaScannerConnectionWrapper(Context context) {
			m_msConnection = new MediaScannerConnection(context, this);
		}
		
		//Просканровать конкретный файл с указанием MymeType.
		public void scanFile(String path, String mimeType) {
			m_filePath = path;
			m_fileMimeType = mimeType;
			m_msConnection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			m_msConnection.scanFile(m_filePath, m_fileMimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			m_msConnection.disconnect();			
		}		
	}
	
    /**
     * Expects the bare extension such as "png", with no dot; MimeTypeMap returns null for an
     * extension it does not know.
     */
    public static String getMimeTypeFromExtension(String extension) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        return myMime.getMimeTypeFromExtension(extension);
	}

    public static String getFilenameFromURL(URL url) {
        String filename = (new File(url.getFile())).getName();// Use url.getFile() instead of full spec
        return TextUtils.isEmpty(filename) ? null : filename;
    }

    /**
     * Prefers the file name of a resolved filesystem path; otherwise it asks the content provider
     * for its DISPLAY_NAME column. Returns null when neither gives a value.
     */
    public static String getFilenameFromContentUri(Uri contentUri)
    {
        String realPath = getRealPathFromUri(contentUri);        
        String displayName = null;

        if (!TextUtils.isEmpty(realPath)) {
            displayName = getFileName(realPath);
        } else {
            Context context = RenlenixApplication.getAppContext();
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column != -1) {
                        displayName = cursor.getString(column);
                    }
                }
                cursor.close();
            }
        }
        return displayName;
    }
}
