/*
 * Data holder for a played video, with public fields also wrapped in getters and setters;
 * SqLiteQuerys.INSERT_PLAYED copies its video id, title, link, icon and active value into a new
 * row.
 */
package com.pelnotra.playlist;

/**
 * One row of the Played table.
 */
public class Played {

	/**
	 * INSERT_PLAYED does not write _id, so a new row's id comes from the database, not from this
	 * field.
	 */
	public Integer _id;
	public String VideoId;
	public String Title;
	public String Link;
	public String Icon;
	public Integer Active;
	  
	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}
	
	public String getVideoId() {
		return VideoId;
	}
	public void setVideoId(String videoId) {
		this.VideoId = videoId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
	
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		this.Link = link;
	}

	public Integer getActive() {
		return Active;
	}
	public void setActive(Integer active) {
		this.Active = active;
	}
	
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		this.Icon = icon;
	}
	
}
