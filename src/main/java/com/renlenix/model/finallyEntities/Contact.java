package com.renlenix.model.finallyEntities;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable
{
	//vars
	public String name;
	public String surname;
	public String firstName;
	public String phone;
	public String company;
	public String address;
	public int status;
	public float rating;
	public String email;
	public String note;
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The write order must match the read order in CREATOR field for field. Add any new field
		// at the same position in both methods.
		dest.writeString(name);
		dest.writeString(surname);
		dest.writeString(firstName);
		dest.writeString(phone);
		dest.writeString(company);
		dest.writeString(address);
		dest.writeInt(status);
		dest.writeFloat(rating);
		dest.writeString(email);
		dest.writeString(note);
	}
  	public static final Parcelable.Creator<Contact> CREATOR = new Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) 
		{
			// Reads back in exactly the order writeToParcel wrote. writeString and readString both
			// carry null, so null strings survive the round trip.
			Contact item = new Contact();
			item.name = source.readString();
			item.surname = source.readString();
			item.firstName = source.readString();
			item.phone = source.readString();
			item.company = source.readString();
			item.address = source.readString();
			item.status = source.readInt();
			item.rating = source.readFloat();
			item.email = source.readString();
			item.note = source.readString();
			return item;
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};		
}
