/*
 * Stand-in for the maker's data-centre library (not served by any registry): a small working
 * replacement of the members this app calls. One name/value pair of a signed form request.
 */
package com.phone.datacenter.aidl;

public class HttpParam {
	private final String name;
	private final String value;

	public HttpParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
