/*
 * Caches one user's profile, balance and session details, built from a database Cursor row, from
 * several server DTO shapes, from constructor arguments or from a Parcel. Each loadFrom method
 * copies in only the fields its source provides, so values from earlier loads can survive.
 * updateFields and updateAllFields compare incoming strings with the cached values, overwrite what
 * differs and return whether anything changed, which lets callers skip work when a refresh brings
 * nothing new. writeToParcel and the Parcel constructor share one field order.
 */
package com.renlenix.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import framework.messaging.client.backend.data.model.BalanceUserDto;
import framework.messaging.client.backend.data.model.BasicUserDto;
import framework.messaging.client.backend.data.model.GroupMemberDto;
import framework.messaging.client.backend.data.model.UserDto;
import framework.messaging.client.backend.domain.wrapper.GroupMemberWrapper;
import framework.messaging.client.backend.domain.wrapper.UserWrapper;
import framework.messaging.client.util.UserUtils;

public class UserCacheData implements Parcelable {

	private String id;
	private String status;

	private String firstName;
	private String lastName;

	/**
	 * Boxed so that a missing balance can be null; the loaders leave it unchanged when conversion
	 * fails.
	 */
	private Double balance;

	private String photo;
	private String memberId;

	private String country;
	private String city;
	private String zip;

	private String address;
	private String externalId;
	private String sessionToken;

	private String locale;
    private String lastPhoneLogin;

	private boolean verified = false;

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * Fills a balance-only record: the last name is set empty and the status is set to "A", while
	 * fields such as memberId or sessionToken keep their current values.
	 */
	public void loadFromBalanceUser(BalanceUserDto user) {
		this.firstName = user.getFirstName();
		this.lastName = "";

		this.status = "A";

		// If the conversion throws, for example on a null or unparsable balance, the previous
		// balance stays.
		try {
			this.balance = Double.valueOf(user.getBalance());
		} catch (Exception e) {
		}

		this.photo = user.getPhoto();
	}

	/**
	 * Same as loadFromBalanceUser, but the balance is left untouched.
	 */
	public void loadFromBasicUser(BasicUserDto user) {
		this.firstName = user.getFirstName();
		this.lastName = "";

		this.status = "A";

		this.photo = user.getPhoto();
	}

	/**
	 * Wraps the DTO and delegates, so both entry points share one mapping.
	 */
	public void loadFromGroupMember(GroupMemberDto user) {
		GroupMemberWrapper wrapper = new GroupMemberWrapper(user, "");
		loadFromGroupDto(wrapper);
	}

	public void loadFromUser(UserDto user) {
		UserWrapper wrapper = new UserWrapper(user, "");
		loadFromUserDto(wrapper);
	}

	/**
	 * Copies the member's profile and the wrapper's session token. externalId is reset to empty,
	 * while zip, id and locale are not touched.
	 */
	public void loadFromGroupDto(GroupMemberWrapper wrapper) {
		this.firstName = wrapper.getMember().getFirstName();
		this.lastName = wrapper.getMember().getLastName();
		this.status = wrapper.getMember().getStatus();

		try {
			this.balance = Double.valueOf(wrapper.getMember().getBalance());
		} catch (Exception e) {
		}

		this.memberId = wrapper.getMember().getMemberId();
		this.photo = wrapper.getMember().getPhoto();

		this.country = wrapper.getMember().getCountry();
		this.city = wrapper.getMember().getCity();
		this.address = wrapper.getMember().getAddress();
		this.externalId = "";
		this.sessionToken = wrapper.getSessionToken();

        // last_phone_login is read only when the properties map has entries; otherwise the earlier
        // lastPhoneLogin stays.
        if (wrapper.getMember().getProperties() != null && !wrapper.getMember().getProperties().isEmpty()) {
            this.lastPhoneLogin = (String) wrapper.getMember().getProperties().get("last_phone_login");
        }
	}

	/**
	 * Same mapping as loadFromGroupDto, plus the verified flag, which UserUtils.isVerified derives
	 * from the user DTO.
	 */
	public void loadFromUserDto(UserWrapper wrapper) {
		this.firstName = wrapper.getUser().getFirstName();
		this.lastName = wrapper.getUser().getLastName();
		this.status = wrapper.getUser().getStatus();

		try {
			this.balance = Double.valueOf(wrapper.getUser().getBalance());
		} catch (Exception e) {
		}

		this.memberId = wrapper.getUser().getMemberId();
		this.photo = wrapper.getUser().getPhoto();

		this.verified = UserUtils
				.isVerified(wrapper.getUser());
		this.country = wrapper.getUser().getCountry();
		this.city = wrapper.getUser().getCity();
		this.address = wrapper.getUser().getAddress();
		this.externalId = "";
		this.sessionToken = wrapper.getSessionToken();
        if (wrapper.getUser().getProperties() != null && !wrapper.getUser().getProperties().isEmpty()) {
            this.lastPhoneLogin = (String) wrapper.getUser().getProperties().get("last_phone_login");
        }
	}

	/**
	 * Short form that leaves memberId, country, locale and lastPhoneLogin null.
	 */
	public UserCacheData(String id, String firstName, String lastName,
						 String status, int verified, String photo, Double balance,
						 String city, String zip, String address,
						 String externalId, String sessionToken) {
		this(id, firstName, lastName, status, verified, photo, balance, null, city, zip, address, externalId, sessionToken, null, null);
	}

	/**
	 * Precondition: the cached first name, last name and status must be non-null, since equals is
	 * called on them. Returns true if at least one field was replaced.
	 */
	public boolean updateFields(String firstName, String lastName,
			String status, String balance, String country, String city,
			String zip, String address, String externalId,
			String sessionToken, String memberId) {

		boolean isUpdated = false;
		if (!this.firstName.equals(firstName)) {
			this.firstName = firstName;
			isUpdated = true;
		}
		if (!this.lastName.equals(lastName)) {
			this.lastName = lastName;
			isUpdated = true;
		}
		// The status is normalized before it is compared: any value not equal to "A" ignoring
		// case, null included, becomes "U". For example, "X" becomes "U", while "a" is kept as
		// "a".
		if (!"A"
				.equalsIgnoreCase(status)) {
			status = "U";
		}
		if (!this.status.equals(status)) {
			isUpdated = true;
			this.status = status;
		}

		// Double.equals compares numeric values, so "12.50" against a cached 12.5 is no change. An
		// unparsable or null string is ignored, and with a valid string a null cached balance
		// always counts as changed.
		try {
			Double value = Double.valueOf(balance);
			if (!value.equals(this.balance)) {
				isUpdated = true;
				this.balance = value;
			}
		} catch (Exception e) {
		}

		// For these four fields, null means keep the cached value, but an empty string does
		// replace it.
		if (country != null && !country.equals(this.country)) {
			isUpdated = true;
			this.country = country;
		}
		if (city != null && !city.equals(this.city)) {
			isUpdated = true;
			this.city = city;
		}
		if (zip != null && !zip.equals(this.zip)) {
			isUpdated = true;
			this.zip = zip;
		}
		if (address != null && !address.equals(this.address)) {
			isUpdated = true;
			this.address = address;
		}
		// This check and the two below use TextUtils.isEmpty, so both null and "" leave the cached
		// value as it is.
		if (!TextUtils.isEmpty(externalId) && !externalId.equals(this.externalId)) {
			isUpdated = true;
			this.externalId = externalId;
		}
		if (!TextUtils.isEmpty(sessionToken) && !sessionToken.equals(this.sessionToken)) {
			isUpdated = true;
			this.sessionToken = sessionToken;
		}

        if (!TextUtils.isEmpty(memberId) && !memberId.equals(this.memberId)) {
            isUpdated = true;
            this.memberId = memberId;
        }

		return isUpdated;
	}

	/**
	 * Applies every change from updateFields, then the verified flag; the result is true if either
	 * step changed something.
	 */
	public boolean updateAllFields(String firstName, String lastName,
			String status, String balance, boolean verified, String country, String city,
			String zip, String address, String externalId,
			String sessionToken, String memberId) {

		boolean isUpdated = updateFields(firstName, lastName, status, balance, country, city,
				zip, address, externalId, sessionToken, memberId);

		if (this.verified != verified) {
			isUpdated = true;
			this.verified = verified;
		}
        return isUpdated;
	}

	/**
	 * A null or empty cached photo is always replaced and reported as changed, even by an equal
	 * value. Because the Cursor constructor turns a null photo into "", the first call on such a
	 * row always returns true.
	 */
	public boolean setPhotoIfChanged(String photo) {
		if (this.photo == null || this.photo.length() == 0
				|| !this.photo.equals(photo)) {
			this.photo = photo;
			return true;
		}
		return false;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * Joins the names with one space, so an empty last name, as set by the balance and basic
	 * loaders, leaves a trailing space, for example "Ann ".
	 */
	public String getFullName() {
		return firstName + " " + lastName;
	}

	public String getStatus() {
		return status;
	}

	public String getSessionToken() {
		return sessionToken;
	}

    public String getLastPhoneLogin() {
        return lastPhoneLogin;
    }

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLocale() {
		return locale;
	}

	public String getPhoto() {
		return photo;
	}

	public Double getBalance() {
		return balance;
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * The name and status comparisons require non-null cached values; balances match when both are
	 * null or when they are equal as Double.
	 */
	public boolean matches(String firstName, String lastName, String status,
			Double balance) {
		return this.firstName.equals(firstName)
				&& this.lastName.equals(lastName) && this.status.equals(status)
				&& (this.balance == null ? balance == null : this.balance.equals(balance));
	}

	public boolean isVerified() {
		return verified;
	}

	// ----- Parcelable -----

	public UserCacheData(Parcel in) {
		// Reads in the same order that writeToParcel writes. Balance comes back as a plain double,
		// so after a round trip it is never null.
		id = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		status = in.readString();
		balance = in.readDouble();
		memberId = in.readString();
		photo = in.readString();
		verified = in.readInt() == 1;
		country = in.readString();
		city = in.readString();
		zip = in.readString();
		address = in.readString();
		externalId = in.readString();
		sessionToken = in.readString();
		locale = in.readString();
        lastPhoneLogin = in.readString();
	}

	public static final Parcelable.Creator<UserCacheData> CREATOR = new Parcelable.Creator<UserCacheData>() {
		public UserCacheData createFromParcel(Parcel in) {
			return new UserCacheData(in);
		}

		public UserCacheData[] newArray(int size) {
			return new UserCacheData[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(status);
		// A null balance is written as 0.0, the same as a SQL NULL read from the cursor.
		out.writeDouble(balance != null ? balance : 0d);
		out.writeString(memberId);
		out.writeString(photo);
		out.writeInt(verified ? 1 : 0);
		out.writeString(country);
		out.writeString(city);
		out.writeString(zip);
		out.writeString(address);
		out.writeString(externalId);
		out.writeString(sessionToken);
		out.writeString(locale);
        out.writeString(lastPhoneLogin);
	}

    public UserCacheData(String id, String firstName, String lastName, String status, int verified,
                         String photo, Double balance, String country, String city, String zip,
                         String address, String externalId, String sessionToken, String locale,
                         String lastPhoneLogin) {
        this(id, firstName, lastName, status, verified,
                photo, balance, null, country, city, zip,
                address, externalId, sessionToken, locale, lastPhoneLogin);
    }

    /**
     * verified arrives as an int flag: only 1 means true, so 0, 2 or -1 all give false.
     */
    public UserCacheData(String id, String firstName, String lastName, String status, int verified,
                         String photo, Double balance, String memberId, String country, String city,
                         String zip, String address, String externalId, String sessionToken,
                         String locale, String lastPhoneLogin) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.status = status;
		this.memberId = memberId;
		this.photo = photo;
		this.balance = balance;
		this.verified = verified == 1;
		this.country = country;
		this.city = city;
		this.zip = zip;
		this.address = address;
		this.externalId = externalId;
		this.sessionToken = sessionToken;
		this.locale = locale;
        this.lastPhoneLogin = lastPhoneLogin;
	}

    public void setVerified(int verified) {
        this.verified = verified == 1;
    }

    public void setLastPhoneLogin(String lastPhoneLogin) {
        this.lastPhoneLogin = lastPhoneLogin;
    }

    /**
     * Reads the row by fixed column positions, so it depends on the query's column order. A NULL
     * photo column becomes "", and the verified column counts as true only when it holds 1.
     */
    public UserCacheData(Cursor cursor) {
		this.id = cursor.getString(3);
		this.status = cursor.getString(4);
		this.firstName = cursor.getString(1);
		this.lastName = cursor.getString(2);
		this.balance = cursor.getDouble(9);
		this.photo = cursor.getString(6);
		this.memberId = cursor.getString(10);
		this.country = cursor.getString(11);
		this.city = cursor.getString(12);
		this.zip = cursor.getString(13);
		this.address = cursor.getString(14);
		this.externalId = cursor.getString(15);
		this.sessionToken = cursor.getString(18);
		this.locale = cursor.getString(8);
        this.lastPhoneLogin = cursor.getString(19);

		if(photo == null)
			photo = "";
		this.verified = cursor.getInt(5) == 1;
	}
}
