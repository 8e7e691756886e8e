/*
 * Maps a message type code to its category name and keeps the last category list it was given.
 */
package com.quarirex.utils;

import com.quarirex.fmm.entity.WearnSetsInfo;

public class MsgUtil {
	/**
	 * 消息分类，第一次收到消息中心消息时从服务器取得
	 */
	public static WearnSetsInfo categoryInfo;

	/**
	 * 按消息类型取分类名称，并记住分类信息；找不到时返回类型本身
	 */
	public static String getMsgCategoryName(String msgType, WearnSetsInfo info) {
		if (info == null) {
			return msgType;
		}
		// The list is stored even when no item matches. A null info leaves the previously stored
		// list unchanged.
		categoryInfo = info;
		for (WearnSetsInfo.ItemInfo item : info.data) {
			// typeId is compared in its string form, so a msgType of "3" matches a typeId of 3.
			if (String.valueOf(item.typeId).equals(msgType)) {
				return item.categoryName;
			}
		}
		return msgType;
	}
}
