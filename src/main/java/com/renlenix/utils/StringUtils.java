package com.renlenix.utils;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBSearchResultsActivity;
import com.renlenix.utils.emojis.EmojiManager;

import java.util.List;

/**
 * Utility functions for strings and byte arrays, including conversions from
 * byte arrays to the String representation of their hexadecimal characters
 * and vice versa.
 */
public class StringUtils {

	/**
	 * matches() requires the whole token to be '@' followed by letters, digits, underscores or
	 * dots.
	 */
	public static final String PASSPORT_PATTERN = "@[A-Za-z0-9_\\.]+";
	public static final int PASSPORT_MIN_SIZE = 1;
	public static final int PASSPORT_MAX_SIZE = 32767;
	public static final int SBCODE_SIZE = 7;
	/**
	 * Six base characters followed by one check character.
	 */
	public static final int SBCODE_BASE_SIZE = SBCODE_SIZE - 1;
	public static final int SBCODE_CHECK_SIZE = SBCODE_SIZE - SBCODE_BASE_SIZE;

	public static String[] toStringArray(CharSequence[] cs) {
		String result[];
		// Null input returns null, but a null element throws.
		if (cs == null) {
			result = null;
		} else {
			result = new String[cs.length];
			for (int i = 0; i < cs.length; i++) {
				result[i] = cs[i].toString();
			}
		}
		return result;
	}
	
	/**
	 * Removes all return and new line characters from a String
	 * @param string String to remove lines from
	 * @return Resulting String
	 */
	public static String removeNewLines(String string)
	{
		return string.replaceAll("[\r\n]", "");
	}
	
	/**
	 * Removes all return and new line characters from a String and 
	 * removes spaces from both ends
	 * @param string String to remove lines and spaces from
	 * @return Resulting String
	 */
	public static String removeNewLinesAndTrim(String string)
	{
		String result = removeNewLines(string);
		return result.trim();
	}

	/**
	 * Convert from binary byte arrays to a String as the hexadecimal
	 * representation of those bytes. For example, every byte would result in a
	 * two hexadecimal character conversion. 0 would result into "00", 255 into
	 * "FF", etc.
	 * 
	 * @param buf
	 *            The binary bytes to be converted.
	 * @return The hexadecimal representation of the byte array.
	 */
	public static String toHexString(byte buf[]) {
		// Each byte becomes exactly two characters, so this capacity is never exceeded.
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			// For a byte argument, %X formats negative values as unsigned, so -1 becomes "FF" and
			// the result is always two characters.
			String bString = String.format("%02X", b);
			result.append(bString);
		}
		return result.toString();
	}
	
	/**
	 * Convert from a binary byte to a String as the hexadecimal
	 * representation of that bytes. For example, every byte would result in a
	 * two hexadecimal character conversion. 0 would result into "00", 255 into
	 * "FF", etc.
	 * 
	 * @param b
	 *            The binary byte to be converted.
	 * @return The hexadecimal representation of the byte.
	 */
	public static String toHexString(byte b) {
		String bString = String.format("%02X", b);
		return bString;
	}

	/**
	 * Convert from a hexadecimal String representation of a binary byte array
	 * to the actual binary byte array.
	 * @param input The hexadecimal string.
	 * @return A byte array with the data.
	 */
	public static byte[] toByteArray(String input) {
		// An empty or null string never reaches the loop: empty fails the check and null throws.
		if (!checkHexadecimal(input)) {
			throw new IllegalArgumentException("Invalid hexadecimal string: "
					+ input);
		}
		int numberChars = input.length();
		byte bytes[] = new byte[numberChars % 2 == 0 ? numberChars / 2
				: numberChars / 2 + 1];
		for (int i = 0; i < numberChars; i += 2) {
			// Shift binds tighter than XOR, so with b at zero the first digit lands in the high
			// nibble. For odd lengths the last digit keeps a zero low nibble: "ABC" gives {0xAB,
			// 0xC0}.
			byte b = 0;
			b = (byte) (b ^ (Byte.parseByte(input.substring(i, i + 1),
					16)) << 4);
			if (i + 1 < numberChars) {
				b = (byte) (b ^ (Byte.parseByte(input.substring(i + 1, i + 2),
						16)));
			}
			bytes[i / 2] = b;
		}
		return bytes;
	}

	/**
	 * Check if a string is an hexadecimal string representation.
	 * @param input The String to be checked.
	 * @return True if the String has only hexadecimal characters.
	 */
	public static boolean checkHexadecimal(String input) {
		if (input.length() == 0)
			return false;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (!(c >= '0' && c <= '9') && !(c >= 'a' && c <= 'f')
					&& !(c >= 'A' && c <= 'F'))
				return false;
		}
		return true;
	}

	/**
	 * Concatenates several strings into one using an specified separator.
	 * 
	 * @param separator The separator between the items.
	 * @param items The items to be concatenated.
	 * @return The final String.
	 */
	public static String concatenate(String separator, String...items) {
		StringBuilder result = new StringBuilder();
		for (String item : items) {
			if (item != null) {
				result.append(item);
				if (separator != null) {
					result.append(separator);
				}
			}
		}
		// When the result is non-empty, every kept item was followed by a separator, so exactly
		// one trailing separator is removed. Null items are skipped and add no separator.
		if (separator != null && result.length() > 0) {
			result.delete(result.length() - separator.length(),
					result.length());
		}
		return result.toString();
	}

	public static String concatenate(final String separator,
			final List<String> items) {
		// A null list throws here. Null entries are skipped by the varargs version.
		return concatenate(separator, items.toArray(new String[items.size()]));
	}

	/**
	 * Converts text to a string that can be efficiently interpreted by a
	 * TextView to show every detail of it.
	 * 
	 * @param text
	 *            Text to be converted.
	 * @param textSize
	 *            The size of the resulting emoticons.
	 * @return The Spannable CharSequence object.
	 */
	public static CharSequence toFullySpannableText(final String text,
			final float textSize) {
		if (text == null)
			return null;
		// Flag characters are replaced before link scanning, so toLinkedText sees the replaced
		// text.
		CharSequence commentText = EmojiManager.replaceIOS6FlagCharacters(text);
		commentText = EmojiManager.getSmiledText(
				StringUtils.toLinkedText(commentText.toString()), textSize);
		return commentText;
	}
	
	/**
	 * Converts text to a string that can be efficiently interpreted by a
	 * TextView to show every detail of it. Emojis will be smaller than the 
	 * specified text size.
	 * 
	 * @param text
	 *            Text to be converted.
	 * @param textSize
	 *            The size of the resulting emoticons.
	 * @param resizeFactor 
	 * 			  Factor between 0 and 1 to resize the emojis.
	 * @return The Spannable CharSequence object.
	 */
	public static CharSequence toFullySpannableText(final String text,
			final float textSize, float resizeFactor) {
		if (text == null)
			return null;
		CharSequence commentText = EmojiManager.replaceIOS6FlagCharacters(text);
		commentText = EmojiManager.getSmiledText(
				StringUtils.toLinkedText(commentText.toString()), textSize, resizeFactor);
		return commentText;
	}

	/**
	 * Converts text to a string that can be efficiently interpreted by a
	 * TextView to show EMOJIS in the string. No other links will be processed.
	 * 
	 * @param text
	 *            Text to be converted.
	 * @param textSize
	 *            The size of the resulting emoticons.
	 * @return The Spannable CharSequence object.
	 */
	public static CharSequence toEmojiText(final String text,
			final float textSize) {
		if (text == null)
			return null;
		CharSequence commentText = EmojiManager.replaceIOS6FlagCharacters(text);
		// Only the emoji pass is applied here; text is wrapped as a SpannableString without any
		// link spans.
		commentText = EmojiManager.getSmiledText(new SpannableString(
				commentText), textSize);
		return commentText;
	}
	
	/**
	 * Converts text to a string that can be efficiently interpreted by a
	 * TextView to show EMOJIS in the string. No other links will be processed.
	 * The emojis will be smaller than the specified text size.
	 * 
	 * @param text
	 *            Text to be converted.
	 * @param textSize
	 *            The size of the resulting emoticons.
	 * @param resizeFactor 
	 * 			  Factor between 0 and 1 to resize the emojis.
	 * @return The Spannable CharSequence object.
	 */
	public static CharSequence toEmojiText(final String text,
			final float textSize, float resizeFactor) {
		if (text == null)
			return null;
		CharSequence commentText = EmojiManager.replaceIOS6FlagCharacters(text);
		commentText = EmojiManager.getSmiledText(new SpannableString(
				commentText), textSize, resizeFactor);
		return commentText;
	}
	
	public static long[] timeToHourMinSec(long timeInSeconds){
		
		long[] hms = new long[3];
		
		// For example, 3725 seconds gives {1, 2, 5}. Negative input gives negative parts.
		hms[0] = timeInSeconds / 3600; //Hours
		hms[1] = timeInSeconds % 3600 / 60; //Minutes
		hms[2] = timeInSeconds % 3600 % 60; //Seconds
		
		return hms;
		
	}
	
	public static String timeToHourMinSecChrono(long timeInSeconds){
		
		long[] hms = timeToHourMinSec(timeInSeconds);
		
		StringBuilder out = new StringBuilder();
		if(hms[0]!=0){
			out.append(String.format("%02d", hms[0])).append(':');
		}
		// Minutes are kept whenever hours are present, so 3605 gives "01:00:05". 65 gives "01:05"
		// and 5 gives "05". Hours above 99 print more than two digits.
		if(hms[0]!=0 || hms[1]!=0){
			out.append(String.format("%02d", hms[1])).append(':');
		}
		out.append(String.format("%02d", hms[2]));
		
		return out.toString();
		
	}

	/**
	 * Transforms the String object received to contain links to passports
	 * and SBCode, as well as web, e-mail and phone links.
	 * 
	 * @param text String to be linked
	 * @return A SpannableStringBuilder with the Spannable text
	 */
	public static Spannable toLinkedText(final String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Runs of spaces give empty tokens that are appended and rejoined with single spaces, so
		// inner spacing survives. split drops trailing empty strings, so trailing spaces are lost.
		final String tokens[] = text.split(" ");
		// This is the start offset of the current token in the builder. It advances by the token
		// length plus one for the joining space.
		int index = 0;
		// For each word...
		for (int i = 0; i < tokens.length; i++) {
			final String token = tokens[i];
			builder.append(tokens[i]);
			// Only 7-character tokens containing at least one digit and not matching the passport
			// pattern are tried as codes. They never reach the passport branch.
			if (tokens[i].length() == SBCODE_SIZE
					&& tokens[i].matches(".*[0-9].*")
					&& !tokens[i].matches(PASSPORT_PATTERN)) {
				try {
					final CharSequence base = tokens[i].subSequence(0,
							SBCODE_BASE_SIZE);
					final CharSequence strCheck = tokens[i].subSequence(
							SBCODE_BASE_SIZE, SBCODE_SIZE);
					// The first six characters are read as a base-36 number, and its remainder
					// modulo 26 must equal the seventh character read in base 36. For example,
					// "000001" gives 1, so "0000011" is linked. A check character above 'p' can
					// never match.
					final long check = Long.parseLong(base.toString(), 36) % 26;
					if (check == Long.parseLong(strCheck.toString(), 36)) {
						// SB Code
						final String sbcodeToLink = tokens[i];

						ClickableSpan myActivityLauncher = new ClickableSpan() {

							@Override
							public void onClick(View widget) {

								final Context context = widget.getContext();
								ContextMenuHelper.showContextMenu(context,
										new ContextMenuHelper.IContextMenuCreator() {
											@Override
											public void onCreateContextMenu(
													ContextMenu menu,
													View v,
													android.view.ContextMenu.ContextMenuInfo menuInfo) {
												MenuInflater inflater = new MenuInflater(
														context);
												inflater.inflate(
														R.menu.sbcode_click,
														menu);
												menu.setHeaderTitle(context
														.getString(
																R.string.sb_code_x,
																sbcodeToLink));
											}
										}, new ContextMenuHelper.IMenuItemListener() {
											@Override
											public boolean onMenuItemClicked(
													MenuItem item,
													View v,
													android.view.ContextMenu.ContextMenuInfo menuInfo) {
												boolean processed = true;
												if (item.getItemId() == R.id.viewProfileMenu) {
													final Intent intent = new Intent(
															context,
															SBSearchResultsActivity.class);
													intent.putExtra(
															"sbsearchQueryType",
															0);
													intent.putExtra(
															"sbsearchQueryTerm",
															sbcodeToLink);
													intent.putExtra(
															"sbsearchQueryCategory",
															"");
													context.startActivity(intent);
												} else if (item.getItemId() == R.id.copySBCodeMenu) {
													ClipboardManager clipboard = (ClipboardManager) context
															.getSystemService(Context.CLIPBOARD_SERVICE);
													clipboard
															.setText(sbcodeToLink);
												} else if (item.getItemId() == R.id.shareSBCodeMenu) {
													UIUtils.createChooserToShareText(
															context,
															sbcodeToLink);
												} else {
													processed = false;
												}
												return processed;
											}
										});
							}

						};
						// With exclusive edges, text inserted later at either end does not extend
						// the clickable range.
						builder.setSpan(myActivityLauncher, index,
								index + tokens[i].length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					Log.d("Utils",
							"[getSmiledText] Exception: "
									+ e.getLocalizedMessage());
				}
			} else if (token.matches(PASSPORT_PATTERN)
					&& token.length() >= PASSPORT_MIN_SIZE
					&& token.length() <= PASSPORT_MAX_SIZE) {
				ClickableSpan span = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						final Context context = widget.getContext();
						ContextMenuHelper.showContextMenu(context,
								new ContextMenuHelper.IContextMenuCreator() {
							@Override
							public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
								MenuInflater inflater = new MenuInflater(context);
								inflater.inflate(R.menu.sbcode_click, menu);
								menu.setHeaderTitle(token);
							}
						}, new ContextMenuHelper.IMenuItemListener() {
							@Override
							public boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
								boolean processed = true;
								if(item.getItemId() == R.id.viewProfileMenu) {
									final Intent intent = new Intent(context, SBSearchResultsActivity.class);
									intent.putExtra("sbsearchQueryType", 0);
									intent.putExtra("sbsearchQueryTerm", token);
									intent.putExtra("sbsearchQueryCategory", "");
									context.startActivity(intent);
								} else if(item.getItemId() == R.id.copySBCodeMenu) {
									ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(token);
								} else if(item.getItemId() == R.id.shareSBCodeMenu) {
									UIUtils.createChooserToShareText(context, token);
								} else {
									processed = false;
								}
								return processed;
							}
						});
					}
				};
				builder.setSpan(span, index,
						index + tokens[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (i < tokens.length - 1) {
				builder.append(" ");
				index += tokens[i].length() + 1;
			}
		}
		// This runs once over the fully joined text, after the code and passport spans have been
		// set.
		Linkify.addLinks(builder, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		return builder;
	}

	/**
	 * Private constructor to avoid instances of this class.
	 */
	private StringUtils() {
		super();
	}

}
