/*
 * Holds one account's login and device-registration values as a plain mutable record that Android
 * can pass between components in a Parcel. Equality and hashing both cover the same seven fields,
 * so two instances with matching values are interchangeable as map keys or set members.
 * writeToParcel and the Parcel constructor must keep the same field order, because the Parcel
 * carries no field names.
 */
package com.renlenix.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Credentials implements Parcelable {

    public String email;
    public String password;
    public String passwordHash;
    public String activationCode;
    public String deviceToken;
    public long tokenRegistrationDate;
    public String tk;

    /**
     * Arrays.hashCode runs over the varargs array; the long argument is boxed to Long, so its
     * value takes part in the hash.
     */
    private int hash(Object... o) {
        return Arrays.hashCode(o);
    }

    @Override
    public boolean equals(Object o) {
        // Strings are compared null-safely: two nulls match, and a null never matches a non-null.
        Credentials that = (Credentials) o;

        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (passwordHash != null ? !passwordHash.equals(that.passwordHash) : that.passwordHash != null) return false;
        if (activationCode != null ? !activationCode.equals(that.activationCode) : that.activationCode != null)
            return false;
        if (deviceToken != null ? !deviceToken.equals(that.deviceToken) : that.deviceToken != null) return false;
        if (tk != null ? !tk.equals(that.tk) : that.tk != null) return false;
        if (tokenRegistrationDate != that.tokenRegistrationDate) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return hash(email, password, passwordHash, activationCode, deviceToken, tokenRegistrationDate, tk);
    }

    @Override
    public String toString() {
        return "email: " + email +
                "\npassword: " + password +
                "\npasswordHash: " + passwordHash +
                "\nactivationCode: " + activationCode +
                "\ndeviceToken: " + deviceToken +
                "\ntokenRegistrationDate: " + tokenRegistrationDate +
                "\ntk: " + tk;
    }

    // ----- Parcelable -----

    public Credentials() {
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Credentials objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<Credentials> CREATOR = new Parcelable
            .Creator<Credentials>() {

        public Credentials createFromParcel(Parcel in) {
            return new Credentials(in);
        }

        public Credentials[] newArray(int size) {
            return new Credentials[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * This order is the read order in Credentials(Parcel); a new field has to be added at the same
     * position in both.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(password);
        out.writeString(passwordHash);
        out.writeString(activationCode);
        out.writeString(deviceToken);
        out.writeLong(tokenRegistrationDate);
        out.writeString(tk);
    }

    public Credentials(Parcel in) {
        email = in.readString();
        password = in.readString();
        passwordHash = in.readString();
        activationCode = in.readString();
        deviceToken = in.readString();
        tokenRegistrationDate = in.readLong();
        tk = in.readString();
    }
}
