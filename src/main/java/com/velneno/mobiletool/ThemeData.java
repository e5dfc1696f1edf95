/*
 * Carries a theme's name and package string and lets Android pass them between components in a
 * Parcel, writing and reading the two fields in the same order.
 */
package com.velneno.mobiletool;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeData implements Parcelable {

	public static final String KEY = "{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}";

	public String Name = "";
	public String Package = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Name);
		dest.writeString(Package);
	}

	public static final Creator<ThemeData> CREATOR = new Creator<ThemeData>() {

		@Override
		public ThemeData createFromParcel(Parcel source) {
			ThemeData p = new ThemeData();
			// Reads must follow writeToParcel's order, Name then Package. A null written there
			// comes back as null here, not as the empty default.
			p.Name = source.readString();
			p.Package = source.readString();
			return p;
		}

		@Override
		public ThemeData[] newArray(int size) {
			return new ThemeData[size];
		}

	};
}
