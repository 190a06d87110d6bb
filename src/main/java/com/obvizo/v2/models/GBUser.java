/*
 * Adds an avatar url and a description to the shared item fields, read from JSON or from a Parcel.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A member of the community: the title is the user's name.
 */
public class GBUser extends GBItem {

	private String avatarUrl;
	private String description;

	public static final Parcelable.Creator<GBUser> CREATOR = new Parcelable.Creator<GBUser>() {
		public GBUser createFromParcel(Parcel in) {
			return new GBUser(in);
		}

		public GBUser[] newArray(int size) {
			return new GBUser[size];
		}
	};

	public GBUser(JSONObject o) {
		super(o);
		avatarUrl = o.optString("avatarUrl", null);
		// Unlike avatarUrl, a missing description becomes "" instead of null.
		description = o.optString("description", "");
	}

	private GBUser(Parcel in) {
		// super(in) runs the overridden getFromParcel, which reads the two extra fields after the
		// base ones, so this constructor needs no body.
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		avatarUrl = in.readString();
		description = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields, in the order getFromParcel reads them back.
		dest.writeString(avatarUrl);
		dest.writeString(description);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.USER;
	}
}
