/*
 * Holds one playlist entry for both the Playlist and PlaylistOFF tables: INSERT_DATA and
 * INSERT_DATA_OFF in SqLiteQuerys copy every field except _id and Name into a row.
 */
package com.pelnotra.playlist;

public class Playlist {
	public Integer _id;
	public String VideoId;
	public String Title;
	public String Link;
	public Integer CatId;
	public Integer Type;
	public String PlayTime;
	public Integer Active;
	public String Icon;
	/**
	 * Neither insert writes Name, so it only carries a value the caller sets.
	 */
	public String Name;
	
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
	
	/**
	 * setCatId and setType take a primitive int, so null cannot be passed in, yet their getters
	 * return Integer and give null until set.
	 */
	public void setCatId(int catid) {
		this.CatId = catid;
	}
	public Integer getCatId() {
		return CatId;
	}
	
	public void setType(int type) {
		this.Type = type;
	}
	public Integer getType() {
		return Type;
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

	/**
	 * PlayTime is kept as a string and stored unchanged in the PlayTime column.
	 */
	public String getPlayTime() {
		return PlayTime;
	}
	public void setPlayTime(String playTime) {
		this.PlayTime = playTime;
	}
	
}
