/*
 * Caches one group or spot entry, filled from a database Cursor row, from group or spot DTOs, from
 * constructor arguments or from a Parcel, and turned back into a GroupWrapper for the messaging
 * layer. The type field tells the two kinds apart: applyWrapper sets "G", loadFromSource sets "S",
 * and isGroup and isSpot read it. Setters and setPasswordIfChanged let callers patch single
 * values. writeToParcel and the Parcel constructor must stay in the same field order. The session
 * field is created with each instance and is never parcelled, so isCurrentSession compares against
 * that instance's CurrentUserStore(null).
 */
package com.renlenix.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.utils.DeviceUtils;

import framework.messaging.client.backend.data.model.GroupDto;
import framework.messaging.client.backend.data.model.SpotDto;
import framework.messaging.client.backend.domain.wrapper.GroupWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupCacheData implements Parcelable {

    private String email = "";
    private String password = "";

    private String type = "";
    private String code = "";

    private boolean active = false;
    private CurrentUserStore session = new CurrentUserStore(null);

    private String state;
    private String token;
    private List<String> bans;
    private List<String> admins;
    private String name;
    private String key;
    private String memberCount;
    private String extra;

    public void setBans(List<String> bans) {
        this.bans = bans;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Builds a new GroupDto from the cached values. Bans and admins are copied into new lists, so
     * later edits to the DTO's lists do not reach this cache, and extra travels in the wrapper
     * beside the DTO.
     */
    public GroupWrapper toGroupData() {
        GroupDto groupDto = new GroupDto();
        groupDto.setEmail(email);
        groupDto.setPassword(password);
        groupDto.setType(type);
        groupDto.setCode(code);
        groupDto.setState(state);
        groupDto.setToken(token);
        groupDto.setBans(new ArrayList<String>(bans));
        groupDto.setAdmins(new ArrayList<String>(admins));
        groupDto.setName(name);
        groupDto.setKey(key);
        groupDto.setMemberCount(memberCount);

        GroupWrapper data = new GroupWrapper(groupDto, extra);
        return data;
    }

    /**
     * Reads the row by fixed column positions, so it depends on the query's column order; only the
     * two JSON list columns are looked up by name.
     */
    public GroupCacheData(Cursor cursor) {
        email = cursor.getString(3);
        type = cursor.getString(5);
        password = cursor.getString(8);
        active = cursor.getInt(7) == 1;
        code = cursor.getString(2);
        state = cursor.getString(9);
        token = cursor.getString(10);
        name = cursor.getString(1);
        key = cursor.getString(4);
        memberCount = cursor.getString(13);
        extra = cursor.getString(16);
        // A NULL member count column becomes "0", so a freshly read row never carries a null
        // count.
        if (memberCount == null) {
            memberCount = "0";
        }

        String bansJsonStr = cursor.getString(cursor.getColumnIndex
                ("tbRenleNixGroupSpotTableGSBanSBCodeList"));
        // DeviceUtils.parseStringList turns the stored JSON text into a list; if it throws
        // JSONException, the list field keeps its default of null.
        try {
            bans = DeviceUtils.parseStringList(bansJsonStr);
        } catch (JSONException e) {
        }
        String adminJsonStr = cursor.getString(cursor.getColumnIndex
                ("tbRenleNixGroupSpotTableGSAdminSBCodeList"));
        try {
            admins = DeviceUtils.parseStringList(adminJsonStr);
        } catch (JSONException e) {
        }
    }


    /**
     * Wraps the DTO with an empty extra and fills the fields through applyWrapper, which is also
     * how the GroupDto constructor initializes.
     */
    public void loadFrom(GroupDto user) {
        GroupWrapper data = new GroupWrapper(user, "");
        applyWrapper(data);
    }

    public void applyWrapper(GroupWrapper data) {
        email = data.getGroup().getEmail();
        password = data.getGroup().getPassword();

        // Any entry loaded from a group wrapper is marked as a group; the DTO's own type is not
        // read.
        type = "G";

        code = data.getGroup().getCode();

        state = data.getGroup().getState();

        token = data.getGroup().getToken();
        bans = data.getGroup().getBans();
        admins = data.getGroup().getAdmins();

        name = data.getGroup().getName();

        key = data.getGroup().getKey();

        // A null member count from the DTO keeps the value already cached instead of clearing it.
        if (data.getGroup().getMemberCount() != null) {
            memberCount = data.getGroup().getMemberCount();
        }

        extra = data.getExtra();
    }

    /**
     * Only the identity fields are filled; active, state, token, bans, admins, member count and
     * extra keep their earlier values.
     */
    public void loadFromSource(SpotDto source) {
        email = source.getEmail();
        password = source.getPassword();

        type = "S";

        code = source.getCode();

        name = source.getName();
        key = source.getKey();
    }

    /**
     * Replaces the password and returns true when the stored one is null, empty or different. For
     * example, stored "" with new "" still returns true, while stored "abc" with new "abc" returns
     * false.
     */
    public boolean setPasswordIfChanged(String password) {
        if (this.password == null || this.password.length() == 0 || !this.password.equals
                (password)) {
            this.password = password;
            return true;
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public String getState() {
        return state;
    }

    public List<String> getAdmins() {
        return admins;
    }

    public List<String> getBans() {
        return bans;
    }

    public String getToken() {
        return token;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Does not set name or key, which stay null until loadFrom or loadFromSource runs; a null
     * memberCount is stored as "0".
     */
    public GroupCacheData(String email, String type, String password, boolean active, String code, String state, String token,
                          List<String> bans, List<String> admins, String memberCount, String extra) {
        this.email = email;
        this.type = type;
        this.password = password;
        this.active = active;
        this.code = code;
        this.state = state;
        this.token = token;
        this.bans = bans;
        this.admins = admins;
        if (memberCount == null) {
            this.memberCount = "0";
        } else {
            this.memberCount = memberCount;
        }
        this.extra = extra;
    }

    /**
     * Same as the full constructor with an empty extra.
     */
    public GroupCacheData(String email, String type, String password, boolean active, String code, String state, String token, List<String> bans, List<String> admins, String memberCount) {
        this(email, type, password, active, code, state, token, bans, admins, memberCount, "");
    }

    public GroupCacheData(GroupDto group) {
        loadFrom(group);
    }

    /**
     * Only the exact state string "1" counts as enabled; null or any other value gives false.
     */
    public boolean isEnabled() {
        return "1".equals(state);
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGroup() {
        return type.equals("G");
    }

    public boolean hasCode(String code) {
        return this.code.equals(code);
    }

    /**
     * Compares the user code held by this instance's session store with the entry's code.
     */
    public boolean isCurrentSession() {
        return session.getUserCode().equals(code);
    }

    public boolean isSpot() {
        return type.equals("S");
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setState(String state) {
        this.state = state;
    }


    // ----- Parcelable -----

    public static final Parcelable.Creator<GroupCacheData> CREATOR = new Parcelable
            .Creator<GroupCacheData>() {

        public GroupCacheData createFromParcel(Parcel in) {
            return new GroupCacheData(in);
        }

        public GroupCacheData[] newArray(int size) {
            return new GroupCacheData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must mirror GroupCacheData(Parcel); active goes out as int 1 or 0.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(password);

        out.writeString(type);
        out.writeString(code);

        out.writeInt(active ? 1 : 0);
        out.writeString(state);

        out.writeString(token);
        out.writeStringList(bans);
        out.writeStringList(admins);

        out.writeString(name);
        out.writeString(key);

        out.writeString(memberCount);

        out.writeString(extra);
    }

    public GroupCacheData(Parcel in) {
        email = in.readString();
        password = in.readString();

        type = in.readString();
        code = in.readString();

        active = in.readInt() == 1;
        state = in.readString();

        token = in.readString();

        // New lists are created first because readStringList fills a list it is given rather than
        // returning one.
        bans = new ArrayList<String>();
        in.readStringList(bans);

        admins = new ArrayList<String>();
        in.readStringList(admins);

        name = in.readString();
        key = in.readString();
        memberCount = in.readString();
        extra = in.readString();
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public void setAdmins(List<String> admins) {
        this.admins = admins;
    }
}
