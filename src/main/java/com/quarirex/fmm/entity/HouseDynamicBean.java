/*
 * Plain data holder for a house news item, with every field a string.
 */
package com.quarirex.fmm.entity;

public class HouseDynamicBean {

	public String newsurl;
	public String source;
	public String content;
	public String newstime;
	public String title;
	public String author;
}
