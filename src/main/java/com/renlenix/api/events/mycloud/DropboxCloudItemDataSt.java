/*
 * Extends the base cloud item with one metadata object, built from the buffer's attachmentMetadata
 * string, and carries it through parceling. A failed metadata read leaves the field null.
 * writeToParcel still always emits a metadata block, so an item rebuilt from a parcel always has
 * non-null metadata even when the original had none.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class DropboxCloudItemDataSt extends CloudItemDataSt {

	@Override
	protected void LogDebug(String log) {
		Log.d(DropboxCloudItemDataSt.class.getSimpleName(), log);
	}

	//////////////////////////////////////////////////
	///////////////// vars definition /////////////////
	//////////////////////////////////////////////////

	private DropboxCloudItemMetadataSt m_dropboxItemMetadataSt;
	
	//////////////////////////////////////////////////
	/////////////// ctor/init/dtor area //////////////
	//////////////////////////////////////////////////
	
	public DropboxCloudItemDataSt(CApiBufferInterface apiBuffer) throws RenleNixException {
		super(apiBuffer);
		
		// A RenleNixException while reading the metadata leaves it null instead of failing the
		// whole item. Other exceptions still propagate.
		try {
			m_dropboxItemMetadataSt = new DropboxCloudItemMetadataSt(apiBuffer.ReadString("attachmentMetadata"));
		} catch (RenleNixException spex) {
			m_dropboxItemMetadataSt = null;
		}
		
		LogDebug("DropboxCloudItemMetadataSt : " + m_dropboxItemMetadataSt);
	}
	
	/**
	 * The superclass reads from the named object first. This constructor then selects name itself
	 * for the metadata read and must close it with EndJsonFromVar, keeping the select and end
	 * calls paired.
	 */
	public DropboxCloudItemDataSt(CApiBufferInterface apiBuffer, String name) throws RenleNixException {
		super(apiBuffer, name);
		apiBuffer.SelectJsonFromVar(name);
		try {
			m_dropboxItemMetadataSt = new DropboxCloudItemMetadataSt(apiBuffer.ReadString("attachmentMetadata"));
		} catch (RenleNixException spex) {
			m_dropboxItemMetadataSt = null;
		}
		
		LogDebug("DropboxCloudItemMetadataSt : " + m_dropboxItemMetadataSt);
		
		apiBuffer.EndJsonFromVar();
	}

	//////////////////////////////////////////////////
	////////////////// operation area /////////////////
	//////////////////////////////////////////////////
	
	public String toString() {
		String res = super.toString();
		res += ", m_videoItemMetadataSt: " + m_dropboxItemMetadataSt;
		res += "\n";
		return res;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// always write a metadata block so the parcel layout stays fixed
		if (m_dropboxItemMetadataSt != null) {
			m_dropboxItemMetadataSt.writeToParcel(dest, flags);
		} else {
			(new DropboxCloudItemMetadataSt()).writeToParcel(dest, flags);
		}
	}
	
	//////////////////////////////////////////////////
	///////////////// getter/setter area //////////////
	//////////////////////////////////////////////////
	
	public DropboxCloudItemDataSt(Parcel parcel) {
		// Reads the superclass fields first and then the metadata block, in the same order
		// writeToParcel writes them.
		super(parcel);
		m_dropboxItemMetadataSt = new DropboxCloudItemMetadataSt(parcel);
	}

	/**
	 * The static CREATOR Android looks up to rebuild this class from a parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<DropboxCloudItemDataSt> CREATOR = new Parcelable.Creator<DropboxCloudItemDataSt>() {
		@Override
		public DropboxCloudItemDataSt[] newArray(int size) {
			return new DropboxCloudItemDataSt[size];
		}
		@Override
		public DropboxCloudItemDataSt createFromParcel(Parcel source) {
			return new DropboxCloudItemDataSt(source);
		}
	};
	
	/**
	 * May be null for an item built from the buffer when the metadata read failed, and never null
	 * for an item rebuilt from a parcel.
	 */
	public DropboxCloudItemMetadataSt getMetadata() {
		return m_dropboxItemMetadataSt;
	}

}
