/*
 * Decodes, shrinks, re-encodes and rotates Android bitmaps while trying to avoid OutOfMemoryError.
 * Most decoders first run BitmapFactory with inJustDecodeBounds to read the size. They then retry
 * the real decode with a sample size raised by increaseResampleFactor after each OutOfMemoryError,
 * stopping once the original size divided by that factor reaches zero. The convertToSize family
 * combines sampling with compression-quality steps to write a file at outPath under a byte limit,
 * and several of them delete outPath when they end without a bitmap. EXIF helpers read the
 * orientation tag for secureRotate, and the sample-size calculators turn requested dimensions into
 * inSampleSize values.
 */
package com.renlenix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.filesystem.FileSystemManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Holds only static methods; its only shared state is the Random used to shuffle directory
 * listings.
 */
public class ImageUtils {
	/**
	 * Matched with case-sensitive equals, so "JPG" only matches after the caller lowercases it, as
	 * getImageFromDirectory does.
	 */
	public static final String[] SUPPORTED_IMAGE_EXTENSIONS = { "jpg" };
	/**
	 * Shared across calls so that repeated getImageFromDirectory calls can pick different files
	 * from the same directory.
	 */
	private static final Random random = new Random();

	public static boolean isSupportedImageExtension(String extension) {
		boolean result = false;
		for (String e : SUPPORTED_IMAGE_EXTENSIONS) {
			if (e.equals(extension)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Decodes the whole file, retrying with a larger inSampleSize after each OutOfMemoryError. A
	 * missing or non-image file leaves outWidth at -1 after the bounds pass, so the loop is
	 * skipped and null is returned. A decode that returns null without throwing also leaves the
	 * loop with null.
	 */
	public static Bitmap secureDecode(String path) {

		Bitmap result = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		int currWidth = options.outWidth, currHeight = options.outHeight;
		int resampleFactor = 1;
		options.inJustDecodeBounds = false;

		// The loop ends when the sampled size would drop to zero on either side, so an image that
		// never fits in memory yields null instead of retrying forever.
		while (currWidth > 0 && currHeight > 0) {

			options.inSampleSize = resampleFactor;

			try {
				result = BitmapFactory.decodeFile(path, options);
				break;
			} catch (OutOfMemoryError e) {
				resampleFactor = increaseResampleFactor(resampleFactor);
				currWidth = originalWidth / resampleFactor;
				currHeight = originalHeight / resampleFactor;
			}

		}
		return result;
	}

	/**
	 * Same retry scheme as the path version, reading the resource through the application
	 * context's Resources.
	 */
	public static Bitmap secureDecode(int resID) {

		Bitmap result = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		Context appCtx = RenlenixApplication.getAppContext();
		BitmapFactory.decodeResource(appCtx.getResources(), resID, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		int currWidth = options.outWidth, currHeight = options.outHeight;
		int resampleFactor = 1;
		options.inJustDecodeBounds = false;

		while (currWidth > 0 && currHeight > 0) {

			options.inSampleSize = resampleFactor;

			try {
				result = BitmapFactory.decodeResource(appCtx.getResources(),
						resID, options);
				break;
			} catch (OutOfMemoryError e) {
				resampleFactor = increaseResampleFactor(resampleFactor);
				currWidth = originalWidth / resampleFactor;
				currHeight = originalHeight / resampleFactor;
			}

		}
		return result;

	}

	/**
	 * Passes maxSampling -1, which breaks roughConvertToSize's sampling loop on its first pass
	 * whenever the next factor is positive, so the size is then cut by quality steps alone.
	 * forceSomeOperation is false, so a file already within maxSize is copied as it is.
	 */
	public static Bitmap convertToSize(String path, String outPath,
			long maxSize, Bitmap.CompressFormat format, int quality,
			boolean reThrowExceptions) {
		return convertToSize(path, outPath, maxSize, format, quality, 0L, -1,
				reThrowExceptions, false);
	}

	/**
	 * Writes an encoded copy of path to outPath that aims at maxSize bytes and returns it decoded.
	 * A nonzero file already within maxSize is copied unchanged unless forceSomeOperation is set.
	 * Otherwise roughConvertToSize picks a sample factor and fills a buffer at quality 100, and
	 * quality is stepped down when that buffer is still too big. reThrowExceptions chooses between
	 * propagating errors (IOException wrapped in RuntimeException) and returning null.
	 */
	public static Bitmap convertToSize(String path, String outPath,
			long maxSize, Bitmap.CompressFormat format, int quality,
			long maxArea, int maxSampling, boolean reThrowExceptions,
			boolean forceSomeOperation) {

		Bitmap result = null;
		long originalSize = FileUtils.fileSize(path);
		LogDebug("[convertToSize] originalSize: " + ((double) originalSize)
				/ 1000000d + "mb, maxSize: " + ((double) maxSize) / 1000000
				+ "mb");
		// A zero size skips the copy path, so an empty file goes through the conversion below.
		if (originalSize != 0 && originalSize <= maxSize
				&& !forceSomeOperation) {
			try {
				result = BitmapFactory.decodeFile(path);
				// A file that does not decode falls through to the conversion below, which then
				// returns null and deletes outPath.
				if (result != null) {
					FileUtils.copyFile(path, outPath);
					return result;
				}
			} catch (OutOfMemoryError e1) {
				if (reThrowExceptions) {
					throw e1;
				} else {
					return null;
				}
			} catch (Exception e2) {
				if (reThrowExceptions) {
					throw new RuntimeException(e2);
				} else {
					return null;
				}
			}
		}
		try {

			// Factor 1 here only applies to decoding the final byte buffer; all sampling was
			// already done by roughConvertToSize.
			int sampleFactor = 1;
			ByteArrayOutputStream outBos = new ByteArrayOutputStream();

			result = roughConvertToSize(path, (int) maxSize, format, outBos,
					maxSampling, forceSomeOperation);
			// roughConvertToSize returns null on IOException or an undecodable image; outPath is
			// deleted so no earlier output remains.
			if (result == null) {
				new File(outPath).delete();
				result = null;
			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleFactor;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// outBos holds roughConvertToSize's quality-100 encoding, and its length decides
				// whether quality steps are needed.
				int currSize = outBos.size();
				outBos.close();
				LogDebug("[convertToSize] first approach size "
						+ ((double) currSize) / 1000000 + "mb");

				if (currSize > maxSize) {
					// Lower the quality in growing steps until the output fits
					int bosSize = currSize;
					// Trace: qualities 99, 97, 93, 87, 79, 69, 57, 43, 27 and 9 are tried in turn,
					// because the step grows by 2 on each pass. After 9 the next value is -11, so
					// the loop stops and keeps the quality-9 encoding even if it still exceeds
					// maxSize.
					int factor = 99;
					int iter = 1;
					do {
						bos.reset();
						result.compress(format, factor, bos);
						bosSize = bos.size();
						LogDebug("[convertToSize] iteration size "
								+ ((double) bosSize) / 1000000 + "mb  with q "
								+ factor);
						factor -= (iter * 2);
						if (factor <= 0) {
							break;
						}
						iter++;
					} while (bosSize > maxSize);
				} else {
					int bosSize;
					// Already within the limit: re-encode at quality 100 so that bos, not outBos,
					// holds the bytes written below.
					result.compress(format, 100, bos);
					bosSize = bos.size();
					LogDebug("[convertToSize] iteration size "
							+ ((double) bosSize) / 1000000 + "mb  with q "
							+ 100);
				}

				// The file gets exactly the bytes in bos, and the returned bitmap is decoded from
				// the same bytes, so it matches what was written.
				FileOutputStream fout = new FileOutputStream(outPath);
				fout.write(bos.toByteArray());
				fout.close();
				result = BitmapFactory.decodeStream(new ByteArrayInputStream(
						bos.toByteArray()), null, options);
				bos.close();
				long resultFileSize = FileUtils.fileSize(outPath);
				LogDebug("[convertToSize] result bitmap size: "
						+ ((double) resultFileSize) / 1000000 + "mb");

			}

		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			if (reThrowExceptions) {
				throw e1;
			} else {
				result = null;
			}
		} catch (IOException e2) {
			if (reThrowExceptions) {
				throw new RuntimeException(e2);
			} else {
				result = null;
			}
		}

		return result;
	}

	public static Bitmap roughConvertToSize(String path, int maxSize,
			Bitmap.CompressFormat format, ByteArrayOutputStream bos,
			int maxSampling) {
		return roughConvertToSize(path, maxSize, format, bos, maxSampling,
				false);
	}

	/**
	 * Reads the file into memory once and decodes it repeatedly with a growing sample factor,
	 * re-encoding each result at quality 100 into bos. The loop ends when the encoding fits
	 * maxSize or when the factor passes maxSampling. The bitmap returned and the bytes left in bos
	 * come from lastSampleFactor, the factor before the final step. Returns null when a decode
	 * fails or reading the file throws IOException.
	 */
	public static Bitmap roughConvertToSize(String path, int maxSize,
			Bitmap.CompressFormat format, ByteArrayOutputStream bos,
			int maxSampling, boolean forceSomeOperation) {
		int sampleFactor = 1, lastSampleFactor = 1;
		try {

			int originalSize = (int) FileUtils.fileSize(path);
			int currSize = originalSize;
			ByteArrayInputStream bis = FileUtils.ByteArrayInputStreamWithFile(
					path);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleFactor;
			// Example, if increaseResampleFactor yields 2 and then 4 with maxSampling 8: when the
			// factor-4 encoding is the first under maxSize, the loop ends with lastSampleFactor 2.
			// forceSomeOperation keeps the loop running regardless of size until a pass starts
			// above factor 1.
			while (currSize > maxSize || forceSomeOperation) {
				lastSampleFactor = sampleFactor;
				sampleFactor = increaseResampleFactor(sampleFactor);
				// With the -1 cap from the short convertToSize, a positive factor breaks here at
				// once and leaves lastSampleFactor at 1.
				if (sampleFactor > maxSampling) {
					break;
				}
				options.inSampleSize = sampleFactor;
				// reset rewinds the in-memory stream to its mark at the start, so every decode
				// reads the whole file.
				bis.reset();
				Bitmap b = BitmapFactory.decodeStream(bis, null, options);
				if (b == null) {
					return null;
				}
				bos.reset();
				b.compress(format, 100, bos);
				currSize = bos.size();
				LogDebug("[roughConvertToSize] iteration with scale "
						+ sampleFactor + ", fileSize: "
						+ ((double) currSize) / 1000000 + "mb");
				// A pass that started above factor 1 has done real sampling, so the forced mode is
				// dropped and only the size test keeps the loop going.
				if (forceSomeOperation) {
					if (lastSampleFactor > 1) {
						forceSomeOperation = false;
					}
				}
			}
			// The result is decoded with the sample factor used before the last step
			sampleFactor = lastSampleFactor;
			options.inSampleSize = sampleFactor;
			bis.reset();
			Bitmap b = BitmapFactory.decodeStream(bis, null, options);
			if (b == null) {
				return null;
			}
			bos.reset();
			b.compress(format, 100, bos);
			bis.close();
			return b;
		} catch (IOException e) {
			LogDebug(e.getMessage());
		}
		return null;
	}

	/**
	 * Encodes the bitmap to a fresh temporary file at the given quality and runs the file-based
	 * fast conversion on it; a failed write returns null.
	 */
	public static Bitmap convertToSizeFast(Bitmap bitmap, String outPath,
			long maxSize, CompressFormat format, int quality, long maxArea) {
		String tmpOutputFile = FileSystemManager.getNewTmpFile();
		Bitmap result = null;

		try {
			saveBitmap(bitmap, tmpOutputFile, format, quality);
		} catch (IOException e) {
			return null;
		}

		result = convertToSizeFast(tmpOutputFile, outPath, maxSize, format,
				quality, maxArea);

		return result;
	}

	/**
	 * Guesses the first sample size from the ratio of maxSize to the file size instead of stepping
	 * up from 1. It then encodes at the fixed quality and keeps raising the sample size until the
	 * file written to outPath is within maxSize. Returns null and deletes outPath when no attempt
	 * fits or decoding fails.
	 */
	public static Bitmap convertToSizeFast(String path, String outPath,
			long maxSize, Bitmap.CompressFormat format, int quality, long maxArea) {

		Bitmap result = null;
		long originalSize = FileUtils.fileSize(path);

		if (originalSize != 0 && originalSize <= maxSize) {
			try {
				result = BitmapFactory.decodeFile(path);
				if (result != null) {
					FileUtils.copyFile(path, outPath);
					return result;
				}
			} catch (OutOfMemoryError e1) {
				return null;
			} catch (Exception e2) {
				return null;
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		options.inJustDecodeBounds = false;
		// Estimate the initial sample size from the average bytes per pixel of the file
		float bytesPerPixel = (float) originalSize
				/ ((float) originalWidth * originalHeight);
		double pixels = maxSize / (originalWidth * originalHeight
				* bytesPerPixel);
		// bytesPerPixel cancels out, so pixels equals maxSize / originalSize. For an 8 MB file and
		// a 2 MB limit that is 0.25, 1/sqrt gives 2, and nextPowerOfTwo(2) makes the first sample
		// size 4.
		try {
			options.inSampleSize = Math.max(1, (int) (1. / Math.sqrt(pixels)));
			options.inSampleSize = nextPowerOfTwo(options.inSampleSize);
		} catch (Exception e) {
			options.inSampleSize = 2;
		}
		int width = originalWidth / options.inSampleSize, height = originalHeight
				/ options.inSampleSize;

		// Each pass ends in the finally block, which raises the sample size even after a break.
		// That has no effect once the loop is left, because the options are not used again.
		while (width > 0 && height > 0) {
			try {

				result = BitmapFactory.decodeFile(path, options);
				if (result == null) {
					break;
				}

				saveBitmap(result, outPath, format, quality);
				long currResultSize = FileUtils.fileSize(outPath);
				// The size is checked on the written file, so outPath holds the latest attempt.
				if (currResultSize <= maxSize) {
					break;
				}
				// A bitmap that is still too large is recycled before the next, smaller decode.
				result.recycle();
				result = null;
			} catch (OutOfMemoryError e) {
				// retried with a bigger sample size
			} catch (IOException e) {
				result = null;
				break;
			} finally {
				options.inSampleSize = increaseResampleFactor(options.inSampleSize);
				width = originalWidth / options.inSampleSize;
				height = originalHeight / options.inSampleSize;
			}
		}
		if (result == null) {
			new File(outPath).delete();
		}
		return result;
	}

	/**
	 * Returns the smallest power of two strictly above x: 1 becomes 2, 2 becomes 4, 3 becomes 4,
	 * and 0 or a negative value gives 1.
	 */
	private static int nextPowerOfTwo(int x) {
		int k = 1;
		while (k <= x)
			k *= 2;
		return k;
	}

	/**
	 * At each sample size, starting unsampled, tries every quality from maxQuality down to
	 * minQuality in steps of qualityRange. It returns the first bitmap whose file at outPath fits
	 * maxSize. For example, 90, 60 and 10 try 90, 80, 70 and 60 before the sample size grows.
	 * qualityRange must be positive for the quality loop to move.
	 */
	public static Bitmap convertToSize(String path, String outPath,
			long maxSize, Bitmap.CompressFormat format, int minQuality,
			int maxQuality, int qualityRange, long maxArea) {

		Bitmap result = null;
		long originalSize = FileUtils.fileSize(path);

		if (originalSize != 0 && originalSize <= maxSize) {
			try {
				result = BitmapFactory.decodeFile(path);
				if (result != null) {
					FileUtils.copyFile(path, outPath);
					return result;
				}
			} catch (OutOfMemoryError e1) {
				return null;
			} catch (Exception e2) {
				return null;
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		options.inJustDecodeBounds = false;

		int wBMP = originalWidth / options.inSampleSize, hBMP = originalHeight
				/ options.inSampleSize;

		while (wBMP > 0 && hBMP > 0) {
			try {

				result = BitmapFactory.decodeFile(path, options);
				// A failed decode ends the search with null; the factor change before the break
				// has no effect.
				if (result == null) {
					options.inSampleSize = increaseResampleFactor(options.inSampleSize);
					wBMP = originalWidth / options.inSampleSize;
					hBMP = originalHeight / options.inSampleSize;
					break;
				}

				// outPath is overwritten on every try, so when no quality fits it holds the
				// lowest-quality attempt until it is deleted below.
				for (int i = maxQuality; i >= minQuality; i -= qualityRange) {
					saveBitmap(result, outPath, format, i);
					long currResultSize = FileUtils.fileSize(outPath);
					if (currResultSize <= maxSize) {
						return result;
					}
				}
				result.recycle();
				result = null;
				options.inSampleSize = increaseResampleFactor(options.inSampleSize);
				wBMP = originalWidth / options.inSampleSize;
				hBMP = originalHeight / options.inSampleSize;
				continue;
			} catch (OutOfMemoryError e) {
				options.inSampleSize = increaseResampleFactor(options.inSampleSize);
				wBMP = originalWidth / options.inSampleSize;
				hBMP = originalHeight / options.inSampleSize;
			} catch (IOException e) {
				result = null;
				options.inSampleSize = increaseResampleFactor(options.inSampleSize);
				wBMP = originalWidth / options.inSampleSize;
				hBMP = originalHeight / options.inSampleSize;
				break;
			}
		}
		if (result == null) {
			new File(outPath).delete();
		}
		return result;
	}

	/**
	 * Writes the bitmap to a temporary file first because the conversion works on files; quality
	 * sets that intermediate encoding and is passed on. When reThrowExceptions is set, an
	 * IOException from that write becomes a RuntimeException.
	 */
	public static Bitmap convertToSize(Bitmap bitmap, String outPath,
			long maxSize, CompressFormat format, int quality, long maxArea,
			int maxSampling, boolean reThrowExceptions) {
		String tmpOutputFile = FileSystemManager.getNewTmpFile();
		Bitmap result = null;
		try {
			saveBitmap(bitmap, tmpOutputFile, format, quality);
		} catch (IOException e) {
			if (reThrowExceptions) {
				throw new RuntimeException(e);
			} else {
				return null;
			}
		}

		result = convertToSize(tmpOutputFile, outPath, maxSize, format,
				quality, maxArea, maxSampling, reThrowExceptions, false);

		return result;
	}

	/**
	 * Same as above but with the short convertToSize; here a failed temporary write returns null
	 * even when reThrowExceptions is set.
	 */
	public static Bitmap convertToSize(Bitmap bitmap, String outPath,
			long maxSize, CompressFormat format, int quality,
			boolean reThrowExceptions) {
		String tmpOutputFile = FileSystemManager.getNewTmpFile();
		Bitmap result = null;

		try {
			saveBitmap(bitmap, tmpOutputFile, format, quality);
		} catch (IOException e) {
			return null;
		}

		result = convertToSize(tmpOutputFile, outPath, maxSize, format,
				quality, reThrowExceptions);

		return result;
	}

	/**
	 * Limits memory, not file size: returns the first decode, starting unsampled, whose height ×
	 * row bytes is within maxSize. Example: a 4000×3000 ARGB_8888 image takes 48,000,000 bytes, so
	 * with a 16,000,000 limit and a next factor of 2, the 2000×1500 result of 12,000,000 bytes is
	 * accepted.
	 */
	public static Bitmap decodeToSize(String path, long maxSize) {

		try {
			Bitmap result = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(path, options);
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;

			int currWidth = options.outWidth, currHeight = options.outHeight;
			int resampleFactor = 1;
			options.inJustDecodeBounds = false;

			while (currWidth > 0 && currHeight > 0) {

				try {
					options.inSampleSize = resampleFactor;
					result = BitmapFactory.decodeFile(path, options);
					if (result == null) {
						return null;
					}

					long currSize = result.getHeight() * result.getRowBytes();
					if (currSize <= maxSize) {
						return result;
					} else {
						// Too-large bitmaps are recycled before the next, smaller attempt.
						result.recycle();
					}

				} catch (OutOfMemoryError e) {
				}

				resampleFactor = increaseResampleFactor(resampleFactor);
				currWidth = originalWidth / resampleFactor;
				currHeight = originalHeight / resampleFactor;
			}

			return null;

		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Like decodeToSize, but aims for a memory size between minSize and maxSize and signals
	 * failure with OutOfMemoryError instead of null. The first, unsampled decode is accepted
	 * whenever it fits maxSize, even below minSize. Null comes only from a failed bounds pass or a
	 * decode that returns null.
	 */
	public static Bitmap decodeToSizeRange(String path, long minSize,
			long maxSize) throws OutOfMemoryError {
		Bitmap result = null;

		int resampleFactor = 1;
		boolean firstIteration = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = resampleFactor;
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		int currWidth = options.outWidth, currHeight = options.outHeight;
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		if (originalWidth > 0 && originalHeight > 0) {
			options.inJustDecodeBounds = false;

			// previousWidth and previousHeight are the dimensions of the last step tried.
			// previousRealSize is the memory size of the most recent bitmap measured over maxSize,
			// or -1 when none was decoded.
			int previousWidth = -1;
			int previousHeight = -1;
			boolean rethrowOom = false;
			long previousRealSize = -1;
			while (currWidth > 0 && currHeight > 0) {

				Bitmap bitmap = null;
				try {
					options.inSampleSize = resampleFactor;
					bitmap = BitmapFactory.decodeFile(path, options);
					if (bitmap == null) {
						return null;
					}

					long currSize = bitmap.getRowBytes()
							* bitmap.getHeight();
					if (currSize <= maxSize
							&& (firstIteration || currSize >= minSize)) {
						return bitmap;
					}
					if (currSize <= maxSize) {
						// Below the minimum: fail if the previous step already fitted
						long previousExtimatedSize = (long) previousWidth
								* previousHeight * bitmap.getRowBytes()
								/ bitmap.getWidth();
						// The previous step's size is estimated from its dimensions and this
						// bitmap's bytes per pixel. If that step should have fitted and was not
						// measured too large (for example it hit OutOfMemoryError), the range
						// cannot be met and OutOfMemoryError is thrown. Otherwise the undersized
						// bitmap is the best available and is returned.
						if (previousExtimatedSize <= maxSize
								&& previousRealSize <= maxSize) {
							bitmap.recycle();
							// rethrowOom lets the catch below tell this deliberate error from a
							// real allocation failure, which instead moves on to the next factor.
							rethrowOom = true;
							throw new OutOfMemoryError();
						}
						return bitmap;
					}

				} catch (OutOfMemoryError e) {
					if (rethrowOom) {
						throw e;
					}
				}

				if (bitmap != null) {
					previousRealSize = bitmap.getRowBytes()
							* bitmap.getHeight();
				}
				previousWidth = currWidth;
				previousHeight = currHeight;

				resampleFactor = increaseResampleFactor(resampleFactor);
				currWidth = originalWidth / resampleFactor;
				currHeight = originalHeight / resampleFactor;
				firstIteration = false;
			}
			// Reached once a dimension drops to zero without any factor producing an acceptable
			// bitmap.
			throw new OutOfMemoryError();

		}

		return result;
	}

	/**
	 * Same search as decodeToSizeRange, but it starts from the sample size calculateInSampleSize
	 * gives for maxWidth × maxHeight instead of 1. The first decode at that size is accepted
	 * whenever it fits maxSize.
	 */
	public static Bitmap decodeToSizeRangeAndDimensions(String path,
			long minSize, long maxSize, int maxWidth, int maxHeight)
					throws OutOfMemoryError {
		Bitmap result = null;
		int resampleFactor = 1;
		boolean firstIteration = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = resampleFactor;
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		if (originalWidth > 0 && originalHeight > 0) {


			resampleFactor = calculateInSampleSize(options, maxWidth,
					maxHeight);
			options.inSampleSize = resampleFactor;
			log("Initial resample factor: " + resampleFactor);
			// This second bounds-only pass uses the chosen factor, so the decoder reports the
			// sampled size after its own rounding of the factor; that seeds currWidth and
			// currHeight.
			BitmapFactory.decodeFile(path, options);
			int currWidth = options.outWidth, currHeight = options.outHeight;

			options.inJustDecodeBounds = false;

			int previousWidth = -1;
			int previousHeight = -1;
			boolean rethrowOom = false;
			long previousRealSize = -1;
			while (currWidth > 0 && currHeight > 0) {

				Bitmap bitmap = null;
				try {
					options.inSampleSize = resampleFactor;
					bitmap = BitmapFactory.decodeFile(path, options);
					if (bitmap == null) {
						return null;
					}

					long currSize = bitmap.getRowBytes()
							* bitmap.getHeight();
					if (currSize <= maxSize
							&& (firstIteration || currSize >= minSize)) {
						return bitmap;
					}
					if (currSize <= maxSize) {
						// Below the minimum: fail if the previous step already fitted
						long previousExtimatedSize = (long) previousWidth
								* previousHeight * bitmap.getRowBytes()
								/ bitmap.getWidth();
						if (previousExtimatedSize <= maxSize
								&& previousRealSize <= maxSize) {
							bitmap.recycle();
							rethrowOom = true;
							throw new OutOfMemoryError();
						}
						return bitmap;
					}

				} catch (OutOfMemoryError e) {
					if (rethrowOom) {
						throw e;
					}
				}

				if (bitmap != null) {
					previousRealSize = bitmap.getRowBytes()
							* bitmap.getHeight();
				}
				previousWidth = currWidth;
				previousHeight = currHeight;

				// Later steps recompute dimensions from the original size divided by the factor,
				// not from the decoder's report.
				resampleFactor = increaseResampleFactor(resampleFactor);
				currWidth = originalWidth / resampleFactor;
				currHeight = originalHeight / resampleFactor;
				firstIteration = false;
			}
			throw new OutOfMemoryError();

		}

		return result;
	}

	/**
	 * Creates or truncates file and writes the encoding; quality is the 0–100 compression hint,
	 * which lossless formats such as PNG ignore.
	 */
	public static void saveBitmap(Bitmap bitmap, String file,
			Bitmap.CompressFormat format, int quality) throws IOException {
		FileOutputStream fo = new FileOutputStream(file);
		bitmap.compress(format, quality, fo);
		fo.close();
	}

	/**
	 * Opens the content stream once for the bounds pass and again for every decode attempt,
	 * because a stream consumed by a decode cannot be read again. A null Uri or a
	 * FileNotFoundException gives null.
	 */
	public static Bitmap secureDecode(Uri imgUri) {
		Bitmap result = null;
		if (imgUri != null) {
			InputStream is = null;

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inJustDecodeBounds = true;
				is = RenlenixApplication.getAppContext().getContentResolver()
						.openInputStream(imgUri);
				BitmapFactory.decodeStream(is, null, options);
				int originalWidth = options.outWidth;
				int originalHeight = options.outHeight;

				int currWidth = options.outWidth, currHeight = options.outHeight;
				int resampleFactor = 1;
				options.inJustDecodeBounds = false;
				try {
					is.close();
				} catch (IOException e1) {
				}
				while (currWidth > 0 && currHeight > 0) {

					options.inSampleSize = resampleFactor;
					is = null;
					is = RenlenixApplication.getAppContext()
							.getContentResolver().openInputStream(imgUri);
					try {
						result = BitmapFactory.decodeStream(is, null, options);
						break;
					} catch (OutOfMemoryError e) {
						resampleFactor = increaseResampleFactor(resampleFactor);
						currWidth = originalWidth / resampleFactor;
						currHeight = originalHeight / resampleFactor;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}

			} catch (FileNotFoundException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * Decodes so that the result fits within reqWidth × reqHeight. The first factor is the larger
	 * of the width and height ratios rounded down, e.g. 4000×3000 into 1000×1000 gives 4 and a
	 * 1000×750 bitmap. Zero limits return null at once.
	 */
	public static Bitmap secureDecode(String path, int reqWidth, int reqHeight) {
		Bitmap result = null;
		if (reqWidth == 0 || reqHeight == 0) {
			return null;
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			int inSampleFactor = Math.max(1, (int) Math.max((float) originalWidth
					/ reqWidth, (float) originalHeight / reqHeight));

			int currWidth = originalWidth / inSampleFactor, currHeight = originalHeight
					/ inSampleFactor;
			while (currWidth > 0 && currHeight > 0) {

				// A bounds pass at each factor gives the real output size, because the decoder
				// rounds a factor such as 3 down to 2. A 3000-wide image at factor 3 is then 1500
				// wide and fails a 1000 limit, so the factor grows.
				options.inSampleSize = inSampleFactor;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				if (options.outHeight <= reqHeight
						&& options.outWidth <= reqWidth) {
					try {
						options.inJustDecodeBounds = false;

						return BitmapFactory.decodeFile(path, options);
					} catch (OutOfMemoryError e) {
					}
				}

				// Both an oversize result and an OutOfMemoryError during the decode lead here to a
				// larger factor.
				inSampleFactor = increaseResampleFactor(inSampleFactor);
				currWidth = originalWidth / inSampleFactor;
				currHeight = originalHeight / inSampleFactor;
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
			logError("[secureDecode(String path, int maxWidth, int maxHeight)] Exception msg: "
					+ e.getMessage());
		}
		return result;
	}

	/**
	 * Decodes an encoded image held in memory with the same retry scheme; a null array or
	 * undecodable bytes give null.
	 */
	public static Bitmap secureDecode(byte[] array) {
		Bitmap result = null;
		if (array != null) {
			int resampleFactor = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(array, 0, array.length, options);
			int originalWidth = options.outWidth;
			int originalHeigh = options.outHeight;

			int currWidth = originalWidth, currHeigh = originalHeigh;

			options.inJustDecodeBounds = false;
			while (currWidth > 0 && currHeigh > 0) {

				options.inSampleSize = resampleFactor;

				try {
					return BitmapFactory.decodeByteArray(array, 0, array.length,
							options);
				} catch (OutOfMemoryError e) {
					resampleFactor = increaseResampleFactor(resampleFactor);
					currWidth = originalWidth / resampleFactor;
					currHeigh = originalHeigh / resampleFactor;
				}
			}

		}
		return result;
	}

	/**
	 * Throws IOException when the file cannot be read; a missing orientation tag reads as
	 * ORIENTATION_NORMAL.
	 */
	public static int getExifOrientation(String imagePath) throws IOException {

		ExifInterface exif = new ExifInterface(imagePath);

		int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);


		return result;
	}

	/**
	 * Maps the four plain rotation values to degrees and every other value, including mirrored
	 * orientations, to -1. exifOrientationToDegrees is the variant that gives 0 instead.
	 */
	public static int getRotationFromExifOrientation(int exifOrientation) {
		int result = -1;
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			result = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			result = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			result = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			result = 270;
			break;
		default:
			result = -1;
			break;
		}

		return result;
	}

	/**
	 * An IOException while reading the EXIF data yields null rather than an unrotated image.
	 */
	public static Bitmap correctExifOrientation(String imagePath) {
		Bitmap bitmap = null;
		try {
			bitmap = correctExifOrientation(imagePath,
					getExifOrientation(imagePath), false);
		} catch (IOException e) {
			bitmap = null;
		}
		return bitmap;
	}

	public static Bitmap correctExifOrientation(String imagePath,
			int exifOrientation, boolean reThrowExceptions) {

		// Decoded with the OutOfMemoryError-tolerant secureDecode, so the image may be sampled
		// down before rotation.
		Bitmap image = secureDecode(imagePath);
		if (image == null) {
			return null;
		}
		return correctExifOrientation(image, exifOrientation,
				reThrowExceptions);
	}

	/**
	 * Unknown orientations are treated as 0 degrees, so the image still passes through
	 * secureRotate.
	 */
	public static Bitmap correctExifOrientation(Bitmap image,
			int exifOrientation, boolean reThrowExceptions) {
		int rotation = getRotationFromExifOrientation(exifOrientation);
		if (rotation == -1) {
			rotation = 0;
		}


		return secureRotate(image, rotation, reThrowExceptions);
	}

	/**
	 * Rotates by rotation degrees, lowering the scale by 0.1 after each OutOfMemoryError (1.0,
	 * 0.9, 0.8 and so on) until createBitmap succeeds. Null is returned once the scale no longer
	 * stays above zero. With reThrowExceptions, the first OutOfMemoryError propagates instead.
	 */
	public static Bitmap secureRotate(Bitmap image, int rotation,
			boolean reThrowExceptions) {

		if (image == null) {
			return null;
		}
		float resampleFactor = 1;
		int initialWidth, initialHeight;
		initialWidth = image.getWidth();
		initialHeight = image.getHeight();
		Matrix mi = new Matrix();
		while (resampleFactor > 0) {
			mi.setScale(resampleFactor, resampleFactor);
			// The pivot is the center of the scaled image, so the rotation turns around the middle
			// of the output.
			mi.postRotate(rotation, initialWidth / 2f * resampleFactor,
					initialHeight / 2f * resampleFactor);
			try {
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
						image.getHeight(), mi, true);

				return image;
			} catch (OutOfMemoryError e1) {
				if (reThrowExceptions) {
					throw e1;
				} else {
					resampleFactor -= 0.1;
				}

			}
		}
		return null;
	}

	/**
	 * Returns the same instance when it already fits. Otherwise it scales the image into maxWidth
	 * × maxHeight keeping the aspect ratio, fitting the side that is relatively larger. Example:
	 * 4000×2000 into 1000×1000 has ratio 2 above 1, so width fits and the result is 1000×500.
	 */
	public static Bitmap resampleBitmap(Bitmap image, int maxWidth,
			int maxHeight) {
		if (image == null) {
			return null;
		}

		if (image.getHeight() > maxHeight || image.getWidth() > maxWidth) {
			boolean fitWidth;
			float imageWHRatio = (float) image.getWidth()
					/ image.getHeight();
			float constraintsWHRatio = (float) maxWidth / maxHeight;

			if (imageWHRatio > constraintsWHRatio) {
				fitWidth = true;
			} else {
				fitWidth = false;
			}

			float scale;
			int bitmapMaxWidth;
			int bitmapMaxHeight;
			if (fitWidth) {
				scale = (float) maxWidth / image.getWidth();
				bitmapMaxWidth = maxWidth;
				bitmapMaxHeight = (int) (image.getHeight() * scale);
			} else {
				scale = (float) maxHeight / image.getHeight();
				bitmapMaxHeight = maxHeight;
				bitmapMaxWidth = (int) (image.getWidth() * scale);
			}

			int currentResultWidth = bitmapMaxWidth, currentResultHeight = bitmapMaxHeight;
			int resampleFactor = 1;
			// On OutOfMemoryError the target is divided by the next resample factor; null is
			// returned once a side reaches zero.
			while (currentResultHeight > 0 && currentResultWidth > 0) {
				try {
					Bitmap result = Bitmap.createBitmap(currentResultWidth,
							currentResultHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					canvas.drawBitmap(
							image,
							null,
							new Rect(0, 0, result.getWidth() - 1, result
									.getHeight() - 1), null);

					return result;
				} catch (OutOfMemoryError e) {
					resampleFactor = increaseResampleFactor(resampleFactor);
					currentResultHeight = bitmapMaxHeight / resampleFactor;
					currentResultWidth = bitmapMaxWidth / resampleFactor;
				}
			}

			return null;
		} else {
			return image;
		}
	}

	/**
	 * Divides both sides by scaleFactor (2 halves them, 0.5 doubles them) and draws the image into
	 * a new ARGB_8888 bitmap. Returns null when a side truncates to zero; OutOfMemoryError is not
	 * caught.
	 */
	public static Bitmap resampleBitmap(Bitmap image, float scaleFactor)
			throws OutOfMemoryError {
		if (image == null) {
			return null;
		}

		Bitmap result = null;
		int resultWidht = (int) (image.getWidth() / scaleFactor);
		int resultHeight = (int) (image.getHeight() / scaleFactor);

		if (resultWidht != 0 && resultHeight != 0) {
			result = Bitmap.createBitmap(resultWidht, resultHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(
					image,
					null,
					new Rect(0, 0, result.getWidth() - 1,
							result.getHeight() - 1), null);
		}
		return result;
	}

	/**
	 * Renders the drawable at its intrinsic size, retrying smaller after OutOfMemoryError. A
	 * drawable without an intrinsic size reports -1, so null is returned. setBounds changes the
	 * drawable's own bounds, which remain after the call.
	 */
	public static Bitmap secureDrawableToBitmap(Drawable image) {
		Bitmap result = null;

		if (image == null) {
			return null;
		}
		int resampleFactor = 1;
		int originalWidth = image.getIntrinsicWidth();
		int originalHeight = image.getIntrinsicHeight();

		int currWidth = originalWidth, currHeight = originalHeight;
		while (currWidth > 0 && currHeight > 0) {
			try {
				result = Bitmap.createBitmap(currWidth, currHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				image.draw(canvas);
				break;
			} catch (OutOfMemoryError e) {
				resampleFactor = increaseResampleFactor(resampleFactor);
				currWidth = originalWidth / resampleFactor;
				currHeight = originalHeight / resampleFactor;
			}
		}
		return result;
	}

	/**
	 * Like getRotationFromExifOrientation but returns 0 for every value other than the three
	 * rotations.
	 */
	public static int exifOrientationToDegrees(int exifOrientation) {
		int rotationAngle = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotationAngle = 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotationAngle = 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotationAngle = 270;
		}
		return rotationAngle;
	}

	/**
	 * Lists the directory, shuffles it with the shared Random, and returns the path of the first
	 * file with a supported extension whose header the decoder can read. Returns null when the
	 * directory cannot be listed or no file qualifies.
	 */
	public static String getImageFromDirectory(String dirPath) {
		File dir = new File(dirPath);
		File[] filesArray = dir.listFiles();
		if (filesArray != null) {
			List<File> files = Arrays.asList(filesArray);
			Collections.shuffle(files, random);
			for (File f : files) {
				String path = f.getAbsolutePath();

				String extension = FileUtils.getExtension(path);
				if (extension != null) {
					if (isSupportedImageExtension(extension.toLowerCase())) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						// The bounds pass leaves -1 for a file that cannot be decoded, which skips
						// broken files that only carry a jpg extension.
						if (options.outHeight != -1
								&& options.outWidth != -1) {
							return path;
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * Width comes first and height second; both are -1 when the file cannot be decoded.
	 */
	public static Pair<Integer, Integer> getImageDimensions(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
	}

	/**
	 * Same for a packaged resource, read without allocating pixels.
	 */
	public static Pair<Integer, Integer> getDrawableDimensions(
			Resources resources, int imageRes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, imageRes, options);
		return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
	}

	/**
	 * Crops the centered square whose side is the shorter dimension, e.g. 4000×3000 gives a
	 * 3000×3000 bitmap starting at x 500. Returns null on OutOfMemoryError.
	 */
	public static Bitmap cropSquare(Bitmap bitmap) {
		int minDim;
		if (bitmap.getHeight() < bitmap.getWidth()) {
			minDim = bitmap.getHeight();
		} else {
			minDim = bitmap.getWidth();
		}
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(bitmap,
					(bitmap.getWidth() - minDim) / 2,
					(bitmap.getHeight() - minDim) / 2, minDim, minDim);
		} catch (OutOfMemoryError e) {

		}
		return result;
	}

	/**
	 * Decodes to fit reqWidth × reqHeight as the image appears after EXIF rotation, then rotates
	 * it upright. For a 90 or 270 degree image the stored sides are swapped to compute the sample
	 * size, then swapped back for secureDecode. Example: a stored 4000×3000 image with ROTATE_90
	 * is treated as 3000×4000. Into 1000×1000, calculateInSampleSize gives 3, so the limits are
	 * 1000×1333, which become 1333×1000 for secureDecode.
	 */
	public static Bitmap secureDecodeWithCorrectOrientation(String lastPath,
			int reqWidth, int reqHeight) {
		Pair<Integer, Integer> imgDim = null;
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			imgDim = ImageUtils.getImageDimensions(lastPath);
			if (imgDim.first == -1 || imgDim.second == -1) {
				return null;
			}
			orientation = ImageUtils.getExifOrientation(lastPath);
		} catch (IOException e1) {
		}

		// An unreadable EXIF block leaves the orientation at NORMAL, so the image is still
		// decoded, just unrotated.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90
				|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			imgDim = new Pair<Integer, Integer>(imgDim.second, imgDim.first);
		}

		Bitmap bm;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.outWidth = imgDim.first;
		opts.outHeight = imgDim.second;
		opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, reqWidth,
				reqHeight);
		int maxWidth = imgDim.first / opts.inSampleSize, maxHeight = imgDim.second
				/ opts.inSampleSize;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90
				|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			// secureDecode checks the file's own orientation, so the limits are swapped back.
			int tmp = maxWidth;
			maxWidth = maxHeight;
			maxHeight = tmp;
		}

		bm = ImageUtils.secureDecode(lastPath, maxWidth, maxHeight);

		if (bm == null) {
			return null;
		}
		bm = ImageUtils.correctExifOrientation(bm, orientation, false);

		return bm;
	}

	/**
	 * Takes the ceiling of both ratios and keeps the smaller one. Example: 4000×3000 into
	 * 1000×1000 gives min(3, 4) = 3, which the decoder then rounds down to 2.
	 */
	public static int calculateInSampleSizeAllowingQualityLoss(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = (int) Math.ceil((float) height
					/ (float) reqHeight);
			final int widthRatio = (int) Math.ceil((float) width
					/ (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Rounds both ratios to the nearest integer and keeps the smaller, at least 1. Example:
	 * 1500×1000 into 1000×1000 gives round(1.0) = 1 and round(1.5) = 2, so the result is 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		if ((height > reqHeight) || (width > reqWidth)) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = Math.max(1, heightRatio < widthRatio ? heightRatio
					: widthRatio);
		}
		return inSampleSize;
	}

	/**
	 * Unrounded version that returns the smaller of the two ratios. It falls below 1 when the
	 * image is smaller than requested, e.g. 500×500 into 1000×1000 gives 0.5.
	 */
	public static float calculateInSampleSizeFullAccuracy(int originalWidth,
			int originalHeight, int reqWidth, int reqHeight) {

		float inSampleSize = 1;
		int height = originalHeight;
		int width = originalWidth;
		float heightRatio = ((float) height / (float) reqHeight);
		float widthRatio = ((float) width / (float) reqWidth);
		inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

		return inSampleSize;
	}

	/**
	 * The sample size comes from calculateInSampleSizeAllowingQualityLoss on the resource's
	 * bounds; an OutOfMemoryError gives null instead of a retry.
	 */
	public static Bitmap decodeSampledDrawable(Resources res, int resId,
			int reqWidth, int reqHeight) {
		Pair<Integer, Integer> imgDim = getDrawableDimensions(res, resId);
		if (imgDim.first != -1 && imgDim.second != -1) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.outWidth = imgDim.first;
			opts.outHeight = imgDim.second;
			opts.inSampleSize = calculateInSampleSizeAllowingQualityLoss(opts,
					reqWidth, reqHeight);
			try {
				return BitmapFactory.decodeResource(res, resId, opts);
			} catch (OutOfMemoryError e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Looks the drawable up by name in the given package; getIdentifier returns 0 when no such
	 * drawable exists.
	 */
	public static Bitmap decodeSampledDrawable(Resources res,
			String packageName, String drawableName, int reqWidth,
			int reqHeight) {
		int resourceId = res.getIdentifier(drawableName, "drawable",
				packageName);
		return decodeSampledDrawable(res, resourceId, reqWidth, reqHeight);
	}

	/**
	 * A square bitmap is neither landscape nor portrait.
	 */
	public static boolean isLandscape(Bitmap bitmap) {
		return bitmap.getWidth() > bitmap.getHeight();
	}

	public static boolean isPortrait(Bitmap bitmap) {
		return bitmap.getWidth() < bitmap.getHeight();
	}

	/**
	 * Next sample factor: a value MathUtils.IsPowerOfTwo accepts is doubled, and any other is
	 * passed to MathUtils.RountToNextPowerOfTwo. The retry loops here stop only once the original
	 * size divided by the factor reaches 0, so the factor must keep growing.
	 */
	private static int increaseResampleFactor(int resampleFactor) {
		return ((!MathUtils.IsPowerOfTwo(resampleFactor)) ? MathUtils
				.RountToNextPowerOfTwo(resampleFactor) : resampleFactor * 2);
	}

	public static String getResolutionString(Bitmap bitmap) {
		return (bitmap == null) ? "0x0" : bitmap.getWidth() + "x"
				+ bitmap.getHeight();
	}

	/**
	 * log and logError tag messages with the canonical class name, while LogDebug uses the short
	 * tag "ImageUtils".
	 */
	private static void log(String msg) {
		Log.d(ImageUtils.class.getCanonicalName(), msg);
	}

	private static void LogDebug(String msg) {
		Log.d("ImageUtils", msg);
	}

	private static void logError(String msg) {
		Log.e(ImageUtils.class.getCanonicalName(), msg);
	}

	private ImageUtils() {
	}
}
