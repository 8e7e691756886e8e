package com.quarirex.fmm.entity;

/**
 * flag and lineFlag are used only on the client and are left out of toString.
 */
public class MsgInfoDetail {
	
	/*
	 * 信息id
	 */
	public int id;
	/*
	 * 消息内容
	 */
	public String msgContent;
	/*
	 * 消息类型 passenger 乘车徘
	 */
	/*
	 * docking 交接通知 sendOrder 已经送出订单加急 sendMsg 已经送出信息请查收 getOrder
	 * 已经收到订单加急 getMsg 已经收到信息请查看
	 */
	public String msgType;
	/*
	 * 维度
	 */
	public String lat;
	/*
	 * 经度
	 */
	public String lng;
	/*
	 * 位置
	 */
	public String address;
	/*
	 * 是否读取
	 */
	public int isRead;
	/**
	 * locaTimeMillis is a local timestamp, separate from the server time string.
	 */
	public long locaTimeMillis;
	/*
	 * 时间
	 */
	public String time;
	/*
	 * 对应客户id
	 */
	public String serviceId;
	// 用于判断消息左右是否一致
	public int flag;
	public int lineFlag;
	public String date;
	public String locTime;
	

	
	@Override
	public String toString() {
		return "MsgInfoDetail [id=" + id + ", msgContent=" + msgContent
				+ ", msgType=" + msgType + ", lat=" + lat + ", lng=" + lng
				+ ", address=" + address + ", isRead=" + isRead
				+ ", locaTimeMillis=" + locaTimeMillis + ", time=" + time
				+ ", serviceId=" + serviceId + "]";
	}

	
}
