/*
 * Round-trips a ThemeData through an Android Parcel, checking that Name and Package come back in
 * their own fields rather than swapped.
 */
package com.velneno.mobiletool;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeDataTest {
	@Test
	public void parcelKeepsNameAndPackageApart() {
		ThemeData data = new ThemeData();
		data.Name = "Windows 7";
		data.Package = "com.example.theme";
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewinds so reading starts at the first field written.
		parcel.setDataPosition(0);

		ThemeData read = ThemeData.CREATOR.createFromParcel(parcel);
		assertEquals("Windows 7", read.Name);
		assertEquals("com.example.theme", read.Package);
	}
}
