/*
 * Response holder with retCode, message and a list of alarm type entries; data starts as an empty
 * list.
 */
package com.quarirex.fmm.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警类型分类信息
 */
public class WearnSetsInfo {
	public int retCode;
	public String message;
	public List<ItemInfo> data = new ArrayList<ItemInfo>();

	public static class ItemInfo {
		public long typeId;
		public String typeName;
		public String typeDesc;
		public String categoryName;
	}
}
