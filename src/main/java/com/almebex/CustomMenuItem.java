/*
 * Plain holder for a menu entry's caption, icon resource id and id; a new item starts with an
 * empty caption and both ids at zero.
 */
package com.almebex;

/**
 * One entry of CustomMenu: a caption, an icon and the id handed back on selection.
 */
public class CustomMenuItem {
	private String caption = "";
	private int imageResourceId = 0;
	private int id = 0;

	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getImageResourceId() {
		return imageResourceId;
	}
	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
