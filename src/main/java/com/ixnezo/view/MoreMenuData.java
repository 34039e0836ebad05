package com.ixnezo.view;

/**
 * One row of a title-bar more menu: icon and text.
 */
public class MoreMenuData
{
	public int ResID;
	public String Title;

	public MoreMenuData(int ResID, String Title)
	{
		this.ResID = ResID;
		this.Title = Title;
	}
}
