/*
 * Holder for one label row; SqLiteQuerys reads its getters when inserting into the Label or
 * LabelOFF tables.
 */
package com.pelnotra.playlist;

public class Label {
	public Integer _id;
	public String Name;
	public Integer TypeId;
	public String Image;
	public String Dates;
	
	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	
	public Integer getTypeId() {
		return TypeId;
	}
	public void setTypeId(Integer typeid) {
		this.TypeId = typeid;
	}
	
	public String getImage() {
		return Image;
	}
	public void setImage(String image) {
		this.Image = image;
	}
	
	/**
	 * The field is named Dates, but SqLiteQuerys writes this value to a column named Date.
	 */
	public String getDate() {
		return Dates;
	}
	public void setDate(String date) {
		this.Dates = date;
	}
	
	
}
