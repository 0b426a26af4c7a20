/*
 * Mutable view model for one social menu item. It holds a view tag, icon and name resource
 * strings, a checked flag and a red-dot flag. With the no-arg constructor every field starts null
 * or false. The three-argument constructor sets the tag, icon and name and leaves both flags
 * false.
 */
package com.lanrato.riversdk.floatview.model;

public class SocialItemParams
{
	private String itemIconRes;
	private String itemNameRes;
	private boolean itemCheckState;
	private String viewTag;
	private boolean showRedpoint;

	public SocialItemParams(){}

	public void setItemIconRes(String itemIconRes) {
		this.itemIconRes = itemIconRes;
	}

	public String getItemIconRes() {
		return itemIconRes;
	}

	public void setViewTag(String viewTag) {
		this.viewTag = viewTag;
	}

	public String getViewTag() {
		return viewTag;
	}

	public boolean isShowRedpoint() {
		return showRedpoint;
	}

	public SocialItemParams(String viewTag, String itemIconRes, String itemNameRes)
	{
		this.viewTag = viewTag;
		this.itemIconRes = itemIconRes;
		this.itemNameRes = itemNameRes;
		this.itemCheckState = false;
		this.showRedpoint = false;
	}

	public boolean isItemCheckState()
	{
		return itemCheckState;
	}

	public void setItemNameRes(String itemNameRes) {
		this.itemNameRes = itemNameRes;
	}

	public String getItemNameRes() {
		return itemNameRes;
	}

	public void setItemCheckState(boolean itemCheckState)
	{
		this.itemCheckState = itemCheckState;
	}

	public void setShowRedpoint(boolean showRedpoint) {
		this.showRedpoint = showRedpoint;
	}
}
