/*
 * Holds a sensor model's id, model number and image path as strings and parcels them for passing
 * between Android components. writeToParcel and the private constructor handle the three strings
 * in the same order. Since all three share one type, reordering either side swaps values without
 * any error.
 */
package com.fenvitix.sensor.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class STUserSensorModel implements Parcelable {


	private String _id;
	private String modelNbr;
	private String imagePath;

	private STUserSensorModel(Parcel in) {
		_id = in.readString();
		modelNbr = in.readString();
		imagePath = in.readString();
	}
	public String getID() {
		return _id;
	}
	public void setID(String ID) {
		this._id = ID;
	}

	public String getModelNbr() {
		return modelNbr;
	}
	public void setModelNbr(String modelNbr) {
		this.modelNbr = modelNbr;
	}

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}


	/**
	 * createFromParcel is the only caller of the private constructor. newArray allocates an array
	 * of nulls of the requested size for the platform to fill.
	 */
	public static final Parcelable.Creator<STUserSensorModel> CREATOR = new Parcelable.Creator<STUserSensorModel>()
	{


		@Override
		public STUserSensorModel createFromParcel(Parcel in) {
			return new STUserSensorModel(in);
		}

		@Override
		public STUserSensorModel[] newArray(int size) {
			return new STUserSensorModel[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(modelNbr);
		dest.writeString(imagePath);
	}
}
