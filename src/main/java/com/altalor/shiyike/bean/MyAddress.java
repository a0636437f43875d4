/*
 * Address record passed between Android components as a Parcelable. writeToParcel writes the nine
 * string fields in a fixed order and the Parcel constructor reads them back in that same order, so
 * adding or reordering a field means changing both together. CREATOR is what Android calls to
 * rebuild instances and arrays.
 */
package com.altalor.shiyike.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyAddress implements Parcelable {
	public String id;
	public String type;
	public String mobile;
	public String poiLat;
	public String poiLng;
	public String address;
	public String receiverName;
	public String tag;
	public String poiName;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(type);
		out.writeString(mobile);
		out.writeString(poiLat);
		out.writeString(poiLng);
		out.writeString(address);
		out.writeString(receiverName);
		out.writeString(tag);
		out.writeString(poiName);
	}
	
	public static final Parcelable.Creator<MyAddress> CREATOR = new Creator<MyAddress>() {
		
		@Override
		public MyAddress[] newArray(int size) {
			return new MyAddress[size];
		}
		
		@Override
		public MyAddress createFromParcel(Parcel in) {
			return new MyAddress(in);
		}
	};

	public MyAddress(Parcel in) {
		id = in.readString();
		type = in.readString();
		mobile = in.readString();
		poiLat = in.readString();
		poiLng = in.readString();
		address = in.readString();
		receiverName = in.readString();
		tag = in.readString();
		poiName = in.readString();
	}

	/**
	 * Leaves every field null, for code that fills the public fields directly.
	 */
	public MyAddress() {
		
	}
	

}
