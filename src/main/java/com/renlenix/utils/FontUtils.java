/*
 * Loads Roboto typefaces from the app's assets and applies them to a single view or to a whole
 * view tree. Style names from FontTypes key both the asset-path map and a cache, so each font file
 * is loaded once when it loads successfully, and a failed load is retried on the next request. The
 * tree walkers pick a face either from a requested type or from the style each TextView already
 * has.
 */
package com.renlenix.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlenix.application.RenlenixApplication;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

	private static Map<String, String>			fontMap		= new HashMap<String, String>();
	/**
	 * Filled lazily by getRobotoTypeface; a failed load stores nothing, so that call returns null.
	 */
	private static Map<String, Typeface>		typefaceCache;

	static
	{
		fontMap.put(FontTypes.LIGHT, 	  	"fonts/Roboto-Light.ttf");
		fontMap.put(FontTypes.BOLD,   		"fonts/Roboto-Bold.ttf");
		fontMap.put(FontTypes.MEDIUM, 		"fonts/Roboto-Medium.ttf");
		fontMap.put(FontTypes.REGULAR, 		"fonts/Roboto-Regular.ttf");
		fontMap.put(FontTypes.ITALIC, 		"fonts/Roboto-LightItalic.ttf");

		typefaceCache = new HashMap<String, Typeface>();
	}

	private static Typeface getRobotoTypeface(String typeface) {

		final	String	fontFileName =  fontMap.get(typeface);

		if(!typefaceCache.containsKey(typeface))
		{
			try

			{
				typefaceCache.put(typeface, Typeface.createFromAsset(
						RenlenixApplication.getAppContext().getAssets(),
						fontFileName));

			} catch (Exception e) {}
		}

		return typefaceCache.get(typeface);
	}


	/**
	 * Maps an existing face to a Roboto style: null or normal gives Light, bold gives Bold, and
	 * any italic face, bold italic included, gives Italic.
	 */
	private static Typeface getRobotoTypeface(Typeface textViewTypeface) {

		String robotoFontType = FontTypes.LIGHT;

		if(textViewTypeface != null) {

			switch (textViewTypeface.getStyle()) {
			case Typeface.BOLD:
				robotoFontType = FontTypes.BOLD; break;

			default: break;
			}

			if(textViewTypeface.isItalic())
				robotoFontType = FontTypes.ITALIC;			
		}

		return getRobotoTypeface(robotoFontType);
	}

	public static void setRobotoFont(final View rootView){
		setRobotoFontRecursive(rootView, false);
	}

	/**
	 * EditText is tested before TextView because it is a subclass. Every EditText gets Regular,
	 * while other text views keep their bold or italic look. The only caller passes false for
	 * bFromEditText, and the recursion keeps that value.
	 */
	private static void setRobotoFontRecursive(final View view, final boolean bFromEditText){

		if(view instanceof EditText)
			setRobotoFont(view, FontTypes.Types.Regular);
		else if(view instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				setRobotoFontRecursive(((ViewGroup)view).getChildAt(i), bFromEditText);
		}
		else if(view instanceof TextView)
		{
			if (bFromEditText) {
				setRobotoFont(view, FontTypes.Types.Regular);
			} else {
				TextView textView = (TextView) view;
				final Typeface newTypeFace = getRobotoTypeface(textView.getTypeface());
				if (newTypeFace != null) {
					textView.setTypeface(newTypeFace);
				}
			}
		}
	}


	/**
	 * Italic has no case here, so requesting it leaves the typeface unchanged; views that are not
	 * TextViews are ignored.
	 */
	public static void setRobotoFont(final View textView, final FontTypes.Types type){

		if(textView instanceof TextView){
			switch (type) {

			case Light:
				((TextView)textView).setTypeface(getRobotoTypeface(FontTypes.LIGHT));
				break;

			case Bold:
				((TextView)textView).setTypeface(getRobotoTypeface(FontTypes.BOLD));
				break;

			case Regular:
				((TextView)textView).setTypeface(getRobotoTypeface(FontTypes.REGULAR));
				break;

			case Medium:
				((TextView)textView).setTypeface(getRobotoTypeface(FontTypes.MEDIUM));
				break;


			default: break;
			}
		}		
	}

	/**
	 * Unlike the style-preserving walk, this gives every TextView in the tree, EditText included,
	 * the same requested face.
	 */
	public static void setRobotoFontRecursive(final View view, final FontTypes.Types type){

		if(view instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				setRobotoFontRecursive(((ViewGroup)view).getChildAt(i), type);	
			return;
		}

		if(view instanceof TextView)
			switch (type) {

			case Light:
				((TextView)view).setTypeface(getRobotoTypeface(FontTypes.LIGHT));
				break;

			case Bold:
				((TextView)view).setTypeface(getRobotoTypeface(FontTypes.BOLD));
				break;

			case Regular:
				((TextView)view).setTypeface(getRobotoTypeface(FontTypes.REGULAR));
				break;

			case Medium:
				((TextView)view).setTypeface(getRobotoTypeface(FontTypes.MEDIUM));
				break;


			default: break;
			}
	}

	/**
	 * The string constants are the fontMap keys; the public methods take Types values and
	 * translate each one to a key.
	 */
	public static interface FontTypes{

		final static String LIGHT   =	"Light";
		final static String BOLD	    =	"Bold";
		final static String REGULAR    =	"Regular";
		final static String MEDIUM  	=	"Medium";
		final static String ITALIC 	=   "Italic";

		public static enum Types{ Light, Bold, Medium, Regular, Italic }
	}

}
