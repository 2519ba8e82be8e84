package com.renlenix.utils;

import android.content.Context;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.model.Tag;
import com.renlenix.spotbroslib.R;

import java.util.List;

/**
 * Use this class to obtain the spot tags already established and also obtain a
 * string code related to a tag 
 *
 */
public class SpotTags
{
	/** Context to use */
	static private Context s_context = RenlenixApplication.getAppContext();
	
	/** Codes for tags */
	public static final String[] codes;
	
	/** Descriptions for the tags */
	public static final String[] descriptions;
		
	/** Codes for tags but with an 
	 * additional entry at the beginning of the Array prepared to be
	 * used into a Spinner or similar object to choose a tag  */
	public static final String[] codesForSpinner;

	
	/** Descriptions for the tags but with an 
	 * additional entry at the beginning of the Array prepared to be
	 * used into a Spinner or similar object to choose a tag  */
	public static final String[] descriptionsForSpinner;
			
	
	/**
	 * s_context is set by its field initializer before this block runs. Tags are sorted by
	 * description, so codes[i] and descriptions[i] stay paired by index. Descriptions are resolved
	 * once, at class load, in the language active then.
	 */
	static
	{
		Context context = RenlenixApplication.getAppContext();
		List<Tag> tags = RenlenixConstants.getSpotPublicTagsSortByDescription(s_context);
		codes = new String [tags.size()];
		descriptions = new String [tags.size()];
		
		for (int i = 0; i < tags.size(); i++) {
			Tag tag = tags.get(i);
			codes [i] = tag.name;
			descriptions [i] = tag.getDescriptionText(context);
		}

		// Codes for spinner
	    codesForSpinner = new String [codes.length + 1];
	    // Slot 0 of codesForSpinner stays null, paired with the prompt text in
	    // descriptionsForSpinner. Spinner position p is tag p-1.
	    System.arraycopy(codes, 0, codesForSpinner, 1, codes.length);
	    
	    // Descriptions for spinner
		descriptionsForSpinner = new String [descriptions.length + 1];
		descriptionsForSpinner[0] = context.getString(R.string.select_cat);
			    
		System.arraycopy(descriptions, 0, descriptionsForSpinner, 1, descriptions.length);
		
	}
	


	/**
	 * Fetches the tag code by the tag description. If there is
	 * no match, this method returns null.
	 * 
	 * @param description - the description to be translated to a code
	 * @param ignoreCase - whether or not ignore upper/lower case
	 * 
	 * @return the code related to the description
	 */
	public static String findCodeByDescription (String description, boolean ignoreCase)
	{
		String code = null;
		
		if (ignoreCase)
		{
			// The first match wins. A null description never matches and gives null. With
			// ignoreCase, "Foto" and "foto" find the same entry.
			for (int i = 0; i < descriptions.length; i ++)
			{
				if (descriptions[i].equalsIgnoreCase(description)) {
					code = codes[i];
					break;
				}
			}
		}
		else 
		{
			for (int i = 0; i < descriptions.length; i ++)
			{
				if (descriptions[i].equals(description)) {
					code = codes[i];
					break;
				}
			}			
		}
		
		return code;
	}
	
	
	/**
	 * Fetches the description related to a tag code by searching
	 * within the public spot tag definitions
	 * 
	 * @param code - the code to be translated to a description
	 * 
	 * @return the description related to the code
	 */
	public static String findDescriptionByCode (String code)
	{
		// The lookup ignores case and covers only assignable spot tags, never application tags.
		Tag tag = RenlenixConstants.findSpotPublicTagByName(code);
		
		return tag.getDescriptionText(s_context);
	}
}
