/*
 * Converts between a ten-character metadata string and per-type attachment flags. Each position
 * holds the count of one attachment kind as a base-36 digit, 0 to 9 then a to z.
 * getMetadataStringWithAttachments builds the string by counting attachments.
 * getSBMMetadataFromString reads it back into an instance with flags and a total count, and
 * getMetadataDrawMask folds those flags into bits that say which parts of a message to draw.
 */
package com.renlenix.utils;

import com.renlenix.database.AttachmentSt;

import java.util.List;

/**
 * This class will parse message metadata string, to see if it has images, text, map & so on.
 * Depending on that, it will build the message layout (with or without a map, etc.)
 * 
 */
public class SBMMetadata
{
	/**
	 * Length of the strings built here; parsing accepts a string of any length.
	 */
	private static final int metadataStringLength = 10; 
	
	/**
	 * Character positions in the metadata string; building and parsing must use the same position
	 * for each kind.
	 */
	private static final int METADATA_CHAR_AVOID_SHARE = 0;
	private static final int METADATA_CHAR_EXT_TEXT = 1;
	private static final int METADATA_CHAR_TEXT = 2;
	private static final int METADATA_CHAR_IMAGE = 3;
	private static final int METADATA_CHAR_AUDIO = 4;
	private static final int METADATA_CHAR_VIDEO = 5;
	private static final int METADATA_CHAR_LINK = 6;	
	private static final int METADATA_CHAR_MMEDIALINK = 7;
	private static final int METADATA_CHAR_MAP = 8;
	private static final int METADATA_CHAR_FILE = 9;
	
	private boolean hasVideo;
	private boolean hasAudio;
	private boolean hasText;
	private boolean hasExtText;
	private boolean hasImage;
	private boolean hasLink;	
	private boolean hasMMediaLink;
	private boolean hasMap;
	private boolean hasAvoidShare; 
	private boolean hasFile; 
	
	/**
	 * Sum of all per-position counts, not the number of set flags.
	 */
	private int attachmentCount;
	
    public boolean getHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean getHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public boolean getHasText() {
		return hasText;
	}

	public void setHasText(boolean hasText) {
		this.hasText = hasText;
	}

	public boolean getHasExtText() {
		return hasExtText;
	}

	public void setHasExtText(boolean hasExtText) {
		this.hasExtText = hasExtText;
	}

	
	public boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}


	public boolean getHasLink() {
		return hasLink;
	}

	public void setHasLink(boolean hasLink) {
		this.hasLink = hasLink;
	}

	public boolean getHasMMediaLink() {
		return hasMMediaLink;
	}

	public void setHasMMediaLink(boolean hasMMediaLink) {
		this.hasMMediaLink = hasMMediaLink;
	}

	public boolean getHasMap() {
		return hasMap;
	}

	public void setHasMap(boolean hasMap) {
		this.hasMap = hasMap;
	}

	public boolean getHasAvoidShare() {
		return hasAvoidShare;
	}

	public void setHasAvoidShare(boolean hasAvoidShare) {
		this.hasAvoidShare = hasAvoidShare;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}
	
	/**
	 * Private, so only parsing sets the file flag.
	 */
	private void setHasFile(boolean hasFile) {
		this.hasFile = hasFile;
	}
	
	
	public boolean getHasFile() {
		return hasFile;
	}

	/**
	 * Returns a copy of the string with one position changed, and a position outside the string
	 * throws ArrayIndexOutOfBoundsException. Example: position 3 with '2' turns "0000000000" into
	 * "0002000000".
	 */
	public static String replaceCharInString(int position, char newChar, String metadataString)
	{	
		//replace the char in the specified position with the new char
		char[] x = metadataString.toCharArray();
		x[position] = newChar;        
        
        return new String(x);
	}
		
    public static SBMMetadata getSBMMetadataFromString(String metadataString)
    {    	
    	// A null string gives null, not an empty instance.
    	if (metadataString == null)
    		return null;
    	
    	SBMMetadata result = new SBMMetadata();
    	result.setHasAudio(false);
    	result.setHasAvoidShare(false);
    	result.setHasExtText(false);
    	result.setHasImage(false);
    	result.setHasLink(false);
    	result.setHasMap(false);
    	result.setHasMMediaLink(false);
    	result.setHasText(false);
    	result.setHasVideo(false);
    	result.setHasFile(false);
    	result.setAttachmentCount(0);
    	
    	String mdStrLowerCase = metadataString.toLowerCase();
   	
    	int value; 
    	char c;
    	String sChar;
    	for (int i = 0 ; i < mdStrLowerCase.length(); i++)
    	{
    		c = mdStrLowerCase.charAt(i);
    		
    		sChar = String.valueOf(c);
    		
    		// A '0' adds nothing and sets no flag, so empty positions keep their false defaults.
    		// Any other character that is not a base-36 digit makes parseInt throw
    		// NumberFormatException.
    		if (c != '0')//if '0', attachment not included
    		{    			
    			//each char, should have the number of items of each type            
                value = Integer.parseInt(sChar, 36);
                
                // Example: "0020100000" has text count 2 and audio count 1, so attachmentCount
                // becomes 3 and hasText and hasAudio are set.
                result.attachmentCount += value;
                
                // Positions past index 9 still add to attachmentCount but fall to the default case
                // and set no flag.
                switch (i)
                {
                	case  METADATA_CHAR_AVOID_SHARE:
                		result.setHasAvoidShare(true);
                		break;
                	case METADATA_CHAR_EXT_TEXT:
                		result.setHasExtText(true);
                		break;                    
                	case METADATA_CHAR_TEXT:
                		result.setHasText(true);
                		break;
                	case METADATA_CHAR_IMAGE:
                		result.setHasImage(true);
                		break;
                	case METADATA_CHAR_AUDIO:
                		result.setHasAudio(true);
                		break;
                	case METADATA_CHAR_VIDEO:
                		result.setHasVideo(true);
                		break;
                	case METADATA_CHAR_LINK:
                		result.setHasLink(true);
                		break;
                	case METADATA_CHAR_MMEDIALINK:
                		result.setHasMMediaLink(true);
                		break;                    
                	case METADATA_CHAR_MAP:
                		result.setHasMap(true);
                		break;
                	case METADATA_CHAR_FILE:
                		result.setHasFile(true);
                		break;                    
                	default:
                    	break;
                }            	
    		}     	
    	}//for each char    	    	
    
    	return result;
    }//getSBMMetadataFromString
    
    
    public static String getMetadataStringWithAttachments(List<AttachmentSt> attachments)
    {
    	// Starts from ten '0' characters so every position exists before any increment.
    	String retMedataStr = "";
    	//init the string with the metadataLength, with '0' (default)
    	for (int i = 0; i < metadataStringLength; i ++)    	
    		retMedataStr = retMedataStr.concat("0");    	
    	
    	if (attachments != null)
    	{
	    	int index, count;
	    	char currentChar, newChar;
	    	for (AttachmentSt att : attachments)
	    	{
	    		// maps each attachment type code to its position in the metadata string
	    		switch (att.GetAttachType())
	    		{	
	    			// Attachment type codes 5, 6 and 7 all count toward the text position; unknown
	    			// codes map to -1 and are skipped.
	    			case 0:
	    				index = METADATA_CHAR_AVOID_SHARE;
	    				break;
	    			//text attachments:
	    			case 5:
	    			case 6:
	    			case 7:
	    				index = METADATA_CHAR_TEXT;
	    				break;
	    			case 1: 
	    				index = METADATA_CHAR_IMAGE;
	    				break;
	    			case 2:
	    				index = METADATA_CHAR_AUDIO;
	    				break;
	    			case 3:
	    				index = METADATA_CHAR_VIDEO;
	    				break;
	    			case 4:
	    				index = METADATA_CHAR_MAP;
	    				break;
	    			case 8:
	    				index = METADATA_CHAR_LINK;
	    				break;
	    			case 100:
	    				index = METADATA_CHAR_MMEDIALINK;
	    				break;
	    			case 9:
	    				index = METADATA_CHAR_EXT_TEXT;
	    				break;
	    			case 10:
	    				index = METADATA_CHAR_FILE;
	    				break;	    				
	    			default:
	    				index = -1;
	    				break;
	    		}//switch
	    		
	    		if (index != -1)
	    		{	    		
		    		currentChar = retMedataStr.toLowerCase().charAt(index);
		    		
		    		// Decodes the stored base-36 digit, so '9' is 9 and 'a' is 10.
		    		count = Integer.parseInt(String.valueOf(currentChar), 36);
		    		
		    		count ++;
		    		
		    		// Only the first digit of the new count is stored: a count of 10 becomes 'a',
		    		// but 36 becomes "10" and is stored as '1'.
		    		newChar = Integer.toString(count, 36).charAt(0);
		    		retMedataStr = SBMMetadata.replaceCharInString(index, newChar, retMedataStr);	    		
	    		}//if valid index value
	    	}//for
    	}//if attachments is not null    	
    	
		// Example: one image and two audio attachments give "0001200000".
		return retMedataStr; 
    }
    
    
    //to paint the msg in list
    public static final int HAVE_TO_DRAW_NOTHING = 0;
    /**
     * Independent bit flags, so one mask can hold several at once.
     */
    public static final int HAVE_TO_DRAW_AV = 1;
    public static final int HAVE_TO_DRAW_MAP = (1 << 1);
    public static final int HAVE_TO_DRAW_IMAGE = (1 << 2);
    public static final int HAVE_TO_DRAW_TEXT = (1 << 3);
    public static final int HAVE_TO_DRAW_FILE = (1 << 4);
    
    /**
     * Audio, video and multimedia links share the AV bit, and text, extended text and links share
     * the text bit; the avoid-share flag never reaches the mask. Example: audio plus image gives 1
     * | 4 = 5.
     */
    public int getMetadataDrawMask()
    {
    	int attchMask = HAVE_TO_DRAW_NOTHING;
    	if (getHasAudio() || getHasVideo() || getHasMMediaLink())
    		attchMask |= HAVE_TO_DRAW_AV;						
		
		if (getHasMap())
			attchMask |= HAVE_TO_DRAW_MAP;

		if (getHasImage())
			attchMask |= HAVE_TO_DRAW_IMAGE;
    	
		if (getHasText() || getHasExtText() ||
			getHasLink())
			attchMask |= HAVE_TO_DRAW_TEXT;

		if (getHasFile())
			attchMask |= HAVE_TO_DRAW_FILE;
		
		return attchMask;
    }           
    
}
