/*
 * Holds one spot record as a set of strings, a follow flag and a tag list, and converts it between
 * three forms: a JSON buffer read through CApiBufferInterface, an Android Parcel, and direct
 * constructor arguments. DeSerialize walks a named JSON array. It selects each element in turn and
 * hands the buffer to the unnamed-buffer constructor, which reads fields from whatever object is
 * currently selected. The named-variable constructor instead selects a variable itself and closes
 * it with EndJsonFromVar. In both JSON constructors GSRating, tags and GSScope are optional: a
 * RenleNixException while reading them is swallowed and the field stays null, while a failure on
 * any other field propagates to the caller. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order, and isEmbassy and getPublicTags derive their answers from
 * the tag list, which can be null for JSON-built instances.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.CollectionUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenlenixConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes m_typeId from ProfilesSt; every constructor calls super() and then sets it to 7, so the
 * value is the same whichever path built the object, and it is never written to the Parcel.
 */
public class SpotFullDataSt extends ProfilesSt implements Parcelable
{
	/**
	 * Compared against each tag with equalsIgnoreCase in isEmbassy, so a tag in any letter case
	 * counts as a match.
	 */
	public static final String TAG_EMBASSY = "embassy";

	/**
	 * Android finds this static field by the name CREATOR when unparcelling; createFromParcel
	 * delegates to the Parcel constructor, which reads the values back in the order writeToParcel
	 * wrote them.
	 */
	public static final Parcelable.Creator<SpotFullDataSt> CREATOR = new Parcelable.Creator<SpotFullDataSt>()
	{
		@Override
		public SpotFullDataSt createFromParcel(Parcel in)
		{
			return new SpotFullDataSt(in);
		}

		@Override
		public SpotFullDataSt[] newArray(int size)
		{
			// Returns an array of the requested size with every slot null, as the
			// Parcelable.Creator contract expects for typed arrays.
			return new SpotFullDataSt[size];
		}
	};
	
	//---------------------------------------------------------------------------------------------

	private String m_gSBSL;

	private String m_gSCreatorSBCode;

	private String m_gSDesc;

	private String m_gSName;

	/**
	 * Latitude and longitude are kept as the strings received; nothing in this class parses or
	 * range-checks them, so numeric conversion and its failure cases are left to callers.
	 */
	private String m_gSLatitude;

	private String m_gSLongitude;

	private String m_gSSBCode;

	private String m_gSType;

	private String m_sBCodeBanList;

	private String m_creationDate;

	private String m_gSCreatorName;

	/**
	 * Read with ReadBool from JSON and carried in a Parcel as a single byte, 1 for true and 0 for
	 * false.
	 */
	private boolean m_alreadyFollowing;

	/**
	 * Optional in both JSON constructors: if reading it throws, it keeps its default null because
	 * nothing assigns it earlier.
	 */
	private String m_gSRating;

	private String m_gSProfilePicMD5;
	
	private String m_gSProfilePicMD5_XL;

	private String m_gSLanguage;
	
	private String m_gSCategory;
	
	/**
	 * May be null after either JSON constructor when tags cannot be read, but a Parcel-built
	 * instance always holds a list, possibly empty; toString leaves this field out.
	 */
	private ArrayList<String> m_gSTags;
	
	/**
	 * Optional like GSRating and tags; both JSON constructors set it to null explicitly when
	 * reading fails.
	 */
	private String m_gSScope;
	
	//--------------------------------------------------------------------------------------------------------------------------------
	// Static Deserializer on Json Buffer :
	//--------------------------------------------------------------------------------------------------------------------------------
	public static ArrayList<SpotFullDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException
	{
	    // Positions the buffer on the array named strVarName, so the length read next refers to
	    // that array.
	    buffer.StartArray(strVarName);
	    int length = buffer.GetArrayLength();
	    // Presizes the list to the element count. Example: an array of 3 objects gives capacity 3
	    // and, after the loop, 3 entries in array order.
	    ArrayList<SpotFullDataSt> retVar = new ArrayList<SpotFullDataSt>(length);
	    for ( int idx = 0; idx < length; idx++)
	    {
	        // Has to run before the constructor call, because the unnamed-buffer constructor does
	        // no selection of its own and reads from whatever element is selected now.
	        buffer.SelectJsonFromArray();
	        SpotFullDataSt structVar = new SpotFullDataSt(buffer);
	        retVar.add(structVar);
	    }
	    // Pairs with StartArray and is reached only after every element has been built without an
	    // exception.
	    buffer.EndArray();
	    return retVar;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	protected void LogDebug(String aLog)
	{
		// Uses the simple class name as the log tag, so every field dump from the deserialising
		// constructors appears under SpotFullDataSt, including names and descriptions.
		Log.d(SpotFullDataSt.class.getSimpleName(), aLog);
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	// Constructor manual attribute by Attribute :
	//--------------------------------------------------------------------------------------------------------------------------------
	public SpotFullDataSt( String GSBSL,
			String GSCreatorSBCode,
			String GSDesc,
			String GSName,
			String GSLatitude,
			String GSLongitude,
			String GSSBCode,
			String GSType,
			String SBCodeBanList,
			String CreationDate,
			String GSCreatorName,
			boolean AlreadyFollowing,
			String GSRating,
			String GSProfilePicMD5,
			String GSProfilePicMD5_XL,
			String GSLanguage,
			String GSCategory,
			ArrayList<String> tags,
			String GSScope ) throws RenleNixException
	{
		super();
		m_typeId = 7;
		m_gSBSL = GSBSL;
		m_gSCreatorSBCode = GSCreatorSBCode;
		m_gSDesc = GSDesc;
		m_gSName = GSName;
		m_gSLatitude = GSLatitude;
		m_gSLongitude = GSLongitude;
		m_gSSBCode = GSSBCode;
		m_gSType = GSType;
		m_sBCodeBanList = SBCodeBanList;
		m_creationDate = CreationDate;
		m_gSCreatorName = GSCreatorName;
		m_alreadyFollowing = AlreadyFollowing;
		m_gSRating = GSRating;
		m_gSProfilePicMD5 = GSProfilePicMD5;
		m_gSProfilePicMD5_XL = GSProfilePicMD5_XL;
		m_gSLanguage =GSLanguage;
		m_gSCategory = GSCategory;
		// The list is stored by reference, not copied, so later changes to the caller's list show
		// up in getTags, isEmbassy and writeToParcel.
		m_gSTags = tags;
		m_gSScope = GSScope;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	// Constructor Json on Json Unamed Buffer :
	//--------------------------------------------------------------------------------------------------------------------------------
	public SpotFullDataSt(CApiBufferInterface buffer) throws RenleNixException
	{
	    super();
	    m_typeId = 7;
	    // Reads from the currently selected JSON object without selecting or releasing anything,
	    // so the caller, such as DeSerialize, owns the selection.
	    m_gSBSL = buffer.ReadString("GSBSL");
        LogDebug("GSBSL : " + m_gSBSL);
	    m_gSCreatorSBCode = buffer.ReadString("GSCreatorSBCode");
        LogDebug("GSCreatorSBCode : " + m_gSCreatorSBCode);
	    m_gSDesc = buffer.ReadString("GSDesc");
        LogDebug("GSDesc : " + m_gSDesc);
	    m_gSName = buffer.ReadString("GSName");
        LogDebug("GSName : " + m_gSName);
	    m_gSLatitude = buffer.ReadString("GSLatitude");
        LogDebug("GSLatitude : " + m_gSLatitude);
	    m_gSLongitude = buffer.ReadString("GSLongitude");
        LogDebug("GSLongitude : " + m_gSLongitude);
	    m_gSSBCode = buffer.ReadString("GSSBCode");
        LogDebug("GSSBCode : " + m_gSSBCode);
	    m_gSType = buffer.ReadString("GSType");
        LogDebug("GSType : " + m_gSType);
	    m_sBCodeBanList = buffer.ReadString("SBCodeBanList");
        LogDebug("SBCodeBanList : " + m_sBCodeBanList);
	    // Keys must match exactly as written; creationDate and alreadyFollowing start in lower
	    // case, unlike the other keys.
	    m_creationDate = buffer.ReadString("creationDate");
        LogDebug("CreationDate : " + m_creationDate);
	    m_gSCreatorName = buffer.ReadString("GSCreatorName");
        LogDebug("GSCreatorName : " + m_gSCreatorName);
	    // alreadyFollowing is required; a RenleNixException here ends construction and reaches the
	    // caller.
	    m_alreadyFollowing = buffer.ReadBool("alreadyFollowing");
        LogDebug("AlreadyFollowing : " + m_alreadyFollowing);
	    try
	    {
	        // Unlike tags and GSScope, the failure branch here assigns nothing, but the result is
	        // the same null because the field was never set before.
	        m_gSRating = buffer.ReadString("GSRating");
	    }
	    catch(RenleNixException e)
	    {
            // field not existent, this is not a trouble        
	    }
        LogDebug("GSRating : " + m_gSRating);
	    m_gSProfilePicMD5 = buffer.ReadString("GSProfilePicMD5");
        LogDebug("GSProfilePicMD5 : " + m_gSProfilePicMD5);
	    m_gSProfilePicMD5_XL = buffer.ReadString("GSProfilePicMD5_XL");
        LogDebug("GSProfilePicMD5_XL : " + m_gSProfilePicMD5_XL);
	    m_gSLanguage = buffer.ReadString("GSLanguage");
        LogDebug("GSLanguage : " + m_gSLanguage);
	    m_gSCategory = buffer.ReadString("GSCategory");
        LogDebug("GSCategory : " + m_gSCategory);
        try
        {
            // When ReadStringList fails the field becomes null, which is why isEmbassy checks for
            // null before iterating.
            m_gSTags = buffer.ReadStringList("tags");
        }
        catch(RenleNixException e)
        {
            // field not existent, this is not a trouble        
            m_gSTags = null;
        }
        LogDebug("GSTags : " + m_gSTags);
        try
        {
            // GSScope is the last field read, so when it is absent the object is still complete,
            // with scope null.
            m_gSScope = buffer.ReadString("GSScope");
        }
        catch(RenleNixException e)
        {
            // field not existent, this is not a trouble        
            m_gSScope = null;
        }
        LogDebug("GSScope : " + m_gSScope);
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	// Constructor Json on Json Var Buffer :
	//--------------------------------------------------------------------------------------------------------------------------------
	public SpotFullDataSt(CApiBufferInterface buffer, String variableName) throws RenleNixException
	{
	    super();
	    m_typeId = 7;
	    // Selects the object stored under variableName. The reads that follow use the same keys
	    // and the same optional-field handling as the unnamed-buffer constructor.
	    buffer.SelectJsonFromVar(variableName);
	    m_gSBSL = buffer.ReadString("GSBSL");
        LogDebug("GetPhpDeserializeCode: GSBSL : " + m_gSBSL);
		m_gSCreatorSBCode = buffer.ReadString("GSCreatorSBCode");
        LogDebug("GetPhpDeserializeCode: GSCreatorSBCode : " + m_gSCreatorSBCode);
	    m_gSDesc = buffer.ReadString("GSDesc");
        LogDebug("GetPhpDeserializeCode: GSDesc : " + m_gSDesc);
	    m_gSName = buffer.ReadString("GSName");
        LogDebug("GetPhpDeserializeCode: GSName : " + m_gSName);
	    m_gSLatitude = buffer.ReadString("GSLatitude");
        LogDebug("GetPhpDeserializeCode: GSLatitude : " + m_gSLatitude);
	    m_gSLongitude = buffer.ReadString("GSLongitude");
        LogDebug("GetPhpDeserializeCode: GSLongitude : " + m_gSLongitude);
	    m_gSSBCode = buffer.ReadString("GSSBCode");
        LogDebug("GetPhpDeserializeCode: GSSBCode : " + m_gSSBCode);
	    m_gSType = buffer.ReadString("GSType");
        LogDebug("GetPhpDeserializeCode: GSType : " + m_gSType);
	    m_sBCodeBanList = buffer.ReadString("SBCodeBanList");
        LogDebug("GetPhpDeserializeCode: SBCodeBanList : " + m_sBCodeBanList);
	    m_creationDate = buffer.ReadString("creationDate");
        LogDebug("GetPhpDeserializeCode: CreationDate : " + m_creationDate);
	    m_gSCreatorName = buffer.ReadString("GSCreatorName");
        LogDebug("GetPhpDeserializeCode: GSCreatorName : " + m_gSCreatorName);
	    // Required here as in the unnamed-buffer constructor; only GSRating, tags and GSScope are
	    // wrapped in try blocks.
	    m_alreadyFollowing = buffer.ReadBool("alreadyFollowing");
        LogDebug("GetPhpDeserializeCode: AlreadyFollowing : " + m_alreadyFollowing);
	    try
	    {
	        m_gSRating = buffer.ReadString("GSRating");
	    }
	    catch(RenleNixException e)
	    {
            // field not existent, this is not a trouble        
	    }
        LogDebug("GetPhpDeserializeCode: GSRating : " + m_gSRating);
	    m_gSProfilePicMD5 = buffer.ReadString("GSProfilePicMD5");
        LogDebug("GetPhpDeserializeCode: GSProfilePicMD5 : " + m_gSProfilePicMD5);
	    m_gSProfilePicMD5_XL = buffer.ReadString("GSProfilePicMD5_XL");
        LogDebug("GetPhpDeserializeCode: GSProfilePicMD5_XL : " + m_gSProfilePicMD5_XL);
	    m_gSLanguage = buffer.ReadString("GSLanguage");
        LogDebug("GetPhpDeserializeCode: GSLanguage : " + m_gSLanguage);
	    m_gSCategory = buffer.ReadString("GSCategory");
        LogDebug("GetPhpDeserializeCode: GSCategory : " + m_gSCategory);
	    // As in the unnamed-buffer constructor, tags is optional here. A missing tags field
	    // leaves m_gSTags null.
	    try
	    {
	        m_gSTags = buffer.ReadStringList("tags");
	    }
	    catch(RenleNixException e)
	    {
            // field not existent, this is not a trouble        
	        m_gSTags = null;
	    }
        try
        {
            m_gSScope = buffer.ReadString("GSScope");
        }
        catch(RenleNixException e)
        {
            // field not existent, this is not a trouble        
            m_gSScope = null;
        }
    	LogDebug("GSScope : " + m_gSScope);
		// Pairs with SelectJsonFromVar at the start of this constructor.
		buffer.EndJsonFromVar();
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	// Constructor Parcelable :
	//--------------------------------------------------------------------------------------------------------------------------------
	public SpotFullDataSt(Parcel buffer)
	{
		super();
		m_typeId = 7;
		// Reads the values in exactly the order writeToParcel writes them. Parcel values carry no
		// names, so reordering or adding a field on one side only would shift every later value
		// into the wrong field.
		m_gSBSL = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSBSL : " + m_gSBSL);
		m_gSCreatorSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSCreatorSBCode : " + m_gSCreatorSBCode);
		m_gSDesc = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSDesc : " + m_gSDesc);
		m_gSName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSName : " + m_gSName);
		m_gSLatitude = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSLatitude : " + m_gSLatitude);
		m_gSLongitude = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSLongitude : " + m_gSLongitude);
		m_gSSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSSBCode : " + m_gSSBCode);
		m_gSType = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSType : " + m_gSType);
		m_sBCodeBanList = buffer.readString();
		LogDebug("GetParcelDeserializeCode: SBCodeBanList : " + m_sBCodeBanList);
		m_creationDate = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CreationDate : " + m_creationDate);
		m_gSCreatorName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSCreatorName : " + m_gSCreatorName);
		// Any byte other than 1 reads as false; writeToParcel writes only 1 or 0.
		m_alreadyFollowing = buffer.readByte() == 1;
		LogDebug("GetParcelDeserializeCode: AlreadyFollowing : " + m_alreadyFollowing);
		m_gSRating = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSRating : " + m_gSRating);
		m_gSProfilePicMD5 = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSProfilePicMD5 : " + m_gSProfilePicMD5);
		m_gSProfilePicMD5_XL = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSProfilePicMD5_XL : " + m_gSProfilePicMD5_XL);
		m_gSLanguage = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSLanguage : " + m_gSLanguage);
		m_gSCategory = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSCategory : " + m_gSCategory);
		// A fresh list is handed to readStringList, which fills it in place, so after this
		// constructor m_gSTags is never null.
		m_gSTags = new ArrayList<String>();
		buffer.readStringList(m_gSTags);
		m_gSScope = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSScope : " + m_gSScope);
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void writeToParcel(Parcel buffer, int param)
	{
		// param carries the Parcelable flags and is not used. The write sequence here defines the
		// read sequence of the Parcel constructor.
		buffer.writeString(m_gSBSL);
		buffer.writeString(m_gSCreatorSBCode);
		buffer.writeString(m_gSDesc);
		buffer.writeString(m_gSName);
		buffer.writeString(m_gSLatitude);
		buffer.writeString(m_gSLongitude);
		buffer.writeString(m_gSSBCode);
		buffer.writeString(m_gSType);
		buffer.writeString(m_sBCodeBanList);
		buffer.writeString(m_creationDate);
		buffer.writeString(m_gSCreatorName);
		// The flag is stored as one byte, 1 for true and 0 for false, matching the == 1 test on
		// read.
		buffer.writeByte((byte) (m_alreadyFollowing ? 1 : 0));
		buffer.writeString(m_gSRating);
		buffer.writeString(m_gSProfilePicMD5);
		buffer.writeString(m_gSProfilePicMD5_XL);
		buffer.writeString(m_gSLanguage);
		buffer.writeString(m_gSCategory);
		// Sits between GSCategory and GSScope in the stream; moving it on this side alone would
		// misalign the Parcel constructor's reads.
		buffer.writeStringList(m_gSTags);
		buffer.writeString(m_gSScope);
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		// Builds one line of name : value pairs, separated by commas and ending in a newline, with
		// the tag list omitted. Example: with every string null and the flag false, the output
		// begins GSBSL : null, GSCreatorSBCode : null.
		String result = "";
		result += "GSBSL : " + m_gSBSL;
		result += ", GSCreatorSBCode : " + m_gSCreatorSBCode;
		result += ", GSDesc : " + m_gSDesc;
		result += ", GSName : " + m_gSName;
		result += ", GSLatitude : " + m_gSLatitude;
		result += ", GSLongitude : " + m_gSLongitude;
		result += ", GSSBCode : " + m_gSSBCode;
		result += ", GSType : " + m_gSType;
		result += ", SBCodeBanList : " + m_sBCodeBanList;
		result += ", CreationDate : " + m_creationDate;
		result += ", GSCreatorName : " + m_gSCreatorName;
		result += ", AlreadyFollowing : " + m_alreadyFollowing;
		result += ", GSRating : " + m_gSRating;
		result += ", GSProfilePicMD5 : " + m_gSProfilePicMD5;
		result += ", GSProfilePicMD5_XL : " + m_gSProfilePicMD5_XL;
		result += ", GSLanguage : " + m_gSLanguage;
		result += ", GSCategory : " + m_gSCategory;
		result += ", GSScope : " + m_gSScope;
		result += "\n";
		return result;
	}
    //--------------------------------------------------------------------------------------------------------------------------------
	@Override
	public int describeContents()
	{
		// Zero means the parcelled contents hold no file descriptors; every field written is a
		// string, a byte or a string list.
		return 0;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSBSL()
	{
		return m_gSBSL;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSBSL(String gSBSL)
	{
		this.m_gSBSL = gSBSL;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSCreatorSBCode()
	{
		return m_gSCreatorSBCode;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSCreatorSBCode(String gSCreatorSBCode)
	{
		this.m_gSCreatorSBCode = gSCreatorSBCode;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSDesc()
	{
		return m_gSDesc;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSDesc(String gSDesc)
	{
		this.m_gSDesc = gSDesc;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSName()
	{
		return m_gSName;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSName(String gSName)
	{
		this.m_gSName = gSName;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSLatitude()
	{
		return m_gSLatitude;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSLatitude(String gSLatitude)
	{
		this.m_gSLatitude = gSLatitude;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSLongitude()
	{
		return m_gSLongitude;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSLongitude(String gSLongitude)
	{
		this.m_gSLongitude = gSLongitude;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSSBCode()
	{
		return m_gSSBCode;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSSBCode(String gSSBCode)
	{
		this.m_gSSBCode = gSSBCode;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSType()
	{
		return m_gSType;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSType(String gSType)
	{
		this.m_gSType = gSType;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetSBCodeBanList()
	{
		return m_sBCodeBanList;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetSBCodeBanList(String sBCodeBanList)
	{
		this.m_sBCodeBanList = sBCodeBanList;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetCreationDate()
	{
		return m_creationDate;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetCreationDate(String creationDate)
	{
		this.m_creationDate = creationDate;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSCreatorName()
	{
		return m_gSCreatorName;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSCreatorName(String gSCreatorName)
	{
		this.m_gSCreatorName = gSCreatorName;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public boolean GetAlreadyFollowing()
	{
		return m_alreadyFollowing;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetAlreadyFollowing(boolean alreadyFollowing)
	{
		this.m_alreadyFollowing = alreadyFollowing;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSRating()
	{
		return m_gSRating;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSRating(String gSRating)
	{
		// Like every setter here, this stores the value unchecked, null included, and the new
		// value is what writeToParcel and toString use afterwards.
		this.m_gSRating = gSRating;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSProfilePicMD5()
	{
		return m_gSProfilePicMD5;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSProfilePicMD5(String gSProfilePicMD5)
	{
		this.m_gSProfilePicMD5 = gSProfilePicMD5;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSProfilePicMD5_XL()
	{
		return m_gSProfilePicMD5_XL;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSProfilePicMD5_XL(String gSProfilePicMD5_XL)
	{
		this.m_gSProfilePicMD5_XL = gSProfilePicMD5_XL;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSLanguage()
	{
		return m_gSLanguage;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSLanguage(String gSLanguage)
	{
		this.m_gSLanguage = gSLanguage;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSCategory()
	{
		return m_gSCategory;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSCategory(String gSCategory)
	{
		m_gSCategory = gSCategory;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public ArrayList<String> getTags()
	{
		// Returns the stored list itself, possibly null; edits through it change what isEmbassy,
		// getPublicTags and writeToParcel see.
		return m_gSTags;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public List<String> getPublicTags()
	{
		// Passes the raw tag list, which may be null, together with the public tag names from
		// RenlenixConstants to CollectionUtils.getCommonItems, and returns whatever that helper
		// gives for their overlap.
		return CollectionUtils.getCommonItems(m_gSTags, RenlenixConstants.getSpotPublicTagNames());
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------------
	public boolean isEmbassy()
	{
		boolean ret = false;
		// tags may be missing from the server data
		if(m_gSTags == null)
		{
			return ret;
		}
		// Scans the tags in order and stops at the first case-insensitive match with TAG_EMBASSY.
		// Example: food then Embassy gives true on the second element, and an empty list gives
		// false without entering the loop.
		for(String tag : m_gSTags)
		{
			if(tag.equalsIgnoreCase(TAG_EMBASSY))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public String GetGSScope()
	{
		return m_gSScope;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	public void SetGSScope(String gSScope)
	{
		// Replaces the scope with no check; a null set here is written to a Parcel and read back
		// as null like any other string.
		this.m_gSScope = gSScope;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
}
