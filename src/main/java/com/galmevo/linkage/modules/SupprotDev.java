package com.galmevo.linkage.modules;

import com.galmevo.linkage.data.LinkageTriggerExport;

/**
 * Plain data holder with public fields and no behaviour of its own.
 */
public class SupprotDev {
	public boolean isAllSelect = false;//是否是全选
	public String title;//类型名称
	public int devImgId;//类型图片
	public int devCount;//类型对应的子设备个数
	public int uiId;//类型
	public LinkageTriggerExport linExport;//每一种类型对应的数据体
}
