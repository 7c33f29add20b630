/*
 * Holds a role record of four strings and one long and moves it between Android components as a
 * Parcel. writeToParcel and the private constructor, which only CREATOR calls, share one order:
 * _id, company, __v, created, roleCD. Changing that order on one side only would misalign every
 * later field.
 */
package com.fenvitix.sensor.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class STUserRole implements Parcelable {


	private String _id;
	private String company;
	private long __v;
	private String created;
	private String roleCD;

	/**
	 * Reads in writeToParcel's order. The single long, __v, must stay third, or the string reads
	 * that follow would start at the wrong offset.
	 */
	private STUserRole(Parcel in) {
		_id = in.readString();
		company = in.readString();
		__v = in.readLong();
		created = in.readString();
		roleCD = in.readString();
	}
	public String getID() {
		return _id;
	}
	public void setID(String ID) {
		this._id = ID;
	}

	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}

	public long getV() {
		return __v;
	}
	public void setV(long V) {
		this.__v = V;
	}

	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}

	public String getRoleCD() {
		return roleCD;
	}
	public void setRoleCD(String roleCD) {
		this.roleCD = roleCD;
	}


	public static final Parcelable.Creator<STUserRole> CREATOR = new Parcelable.Creator<STUserRole>()
	{


		@Override
		public STUserRole createFromParcel(Parcel in) {
			return new STUserRole(in);
		}

		@Override
		public STUserRole[] newArray(int size) {
			return new STUserRole[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(company);
		dest.writeLong(__v);
		dest.writeString(created);
		dest.writeString(roleCD);
	}
}
