package com.renlenix.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.api.core.CApiEvent;

/**
 * Data for the progress of a task.<br><br>
 * This Object can be used to report the status of a task that is being performed
 * with one of our Background Services, so that it can report its 
 * status to the UI.
 */
public class TaskProgressData implements Parcelable{
	
	/**
	 * Defines the current progress state. This is decoupled from the ProgressType
	 * to allow lots of flexibility on how to convey this information to the user.
	 * It can be translated to UI resources.
	 */
	public enum ProgressState {
		FileProgress,
		FileSent,
		FileSendFailed,		
		FinishedOk,
		FinishedWithErrors,
		JoinProgress,
		JoinGSError,
		JoinGSOk;
	}	
	
	/**
	 * Defines the type of the progress. Maybe lower level than the <br> 
	 * req/resp BS/Fragment data we display.<br>
	 * It is decoupled from the ProgressState to allow pairing ProgressType with a <br>
	 * ProgressState, but that both can be sent in that combination to the UI, in which 
	 * case the UI may make more use of this specific pairs of data.
	 */
	public enum ProgressType {
		JoinGS,
		UserToUserEvent,
		ProfilePicUpload, 
		UserToGS,
		GSProfilePicUpload
		
	}
	
	/**
	 * Database key of the task. For instance, for the join to group space
	 * operations, we set it to <code>"G" + gsPassport </code>	 
	 */
	public String dataBaseKey;
	
	/**
	 * Current progress state
	 */
	public ProgressState state;
	
	/**
	 * Type of the task this progress state relates to
	 */
	public ProgressType type;
	
	/**
	 * Optional message associated to the progress. To be used 
	 * in for example error messages.  
	 */
	public String errorMsg;
	
	/**
	 * Optional percentage of progress of this task, 0 - 100  
	 */
	public int progressPercentage;
	
	/**
	 * Extra event data; not written to the Parcel.
	 */
	public CApiEvent apiEvent;
	
	/**
	 * Constructor
	 * @param inDataBaseKey Session key to identify this progress
	 * @param inState State of progress (finished, progress update, error...)
	 * @param inType Task this data relates to
	 * @param extraApiEvent Extra info/CApiEvent sent from the core. Can be null.
	 */
	public TaskProgressData(String inDataBaseKey, ProgressState inState, ProgressType inType, CApiEvent extraApiEvent) {
		dataBaseKey = inDataBaseKey;
		state = inState;
		type = inType;
		apiEvent = extraApiEvent;
		
		// progressPercentage is left at 0 until set by the caller.
		errorMsg = null;
	}

	public TaskProgressData(Parcel buffer) {
		this.dataBaseKey = buffer.readString();
		
		// A name with no matching constant, such as one renamed since writing, is read back as
		// null instead of failing the whole parcel.
		try {
			String aux = buffer.readString();
			this.state = ProgressState.valueOf(aux);			
		} catch (IllegalArgumentException e) {
			this.state = null;
		}
		
		try {
			String aux = buffer.readString();
			this.type = ProgressType.valueOf(aux);
		} catch (IllegalArgumentException e) {
			this.type = null;
		}
		
		// apiEvent is never written, so it is always null on an unparceled instance.
		this.errorMsg = buffer.readString();
		this.progressPercentage = buffer.readInt();
	}
	
	/**
	 * dataBaseKey and errorMsg stay null here. The parcel writes and reads them back as null.
	 */
	public TaskProgressData(ProgressType paramType, ProgressState paramState) {
		this.type = paramType;
		this.state = paramState;
	}

	public static final Parcelable.Creator<TaskProgressData> CREATOR = new Parcelable.Creator<TaskProgressData>() {
		public TaskProgressData createFromParcel(Parcel in) {
			return new TaskProgressData(in);
		}

		public TaskProgressData[] newArray(int size) {
			return new TaskProgressData[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
		
		buffer.writeString(this.dataBaseKey);
		// Enum names are written rather than ordinals, so reordering constants keeps parcels
		// readable. A null state or type throws here. The reader must read fields in this exact
		// order.
		buffer.writeString(this.state.toString());
		buffer.writeString(this.type.toString());
		buffer.writeString(this.errorMsg);
		buffer.writeInt(this.progressPercentage);

	}
}
