/*
 * Pairs a photo's id with its url and carries the pair through a Parcel.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an item's gallery.
 */
public class GBItemPhoto implements Parcelable {

	private String id;
	private String url;

	public static final Parcelable.Creator<GBItemPhoto> CREATOR = new Parcelable.Creator<GBItemPhoto>() {
		public GBItemPhoto createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first string read becomes the id,
			// matching the order writeToParcel writes them.
			return new GBItemPhoto(in.readString(), in.readString());
		}

		public GBItemPhoto[] newArray(int size) {
			return new GBItemPhoto[size];
		}
	};

	public GBItemPhoto(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}
}
