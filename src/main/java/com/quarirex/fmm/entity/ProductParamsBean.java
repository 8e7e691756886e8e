/*
 * Serializable holder that splits product Param entries into three lists. Each list starts empty,
 * so callers can add entries without null checks.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductParamsBean implements  Serializable{
	private static final long serialVersionUID = 1L;
	 public List<Param> functionParams = new ArrayList<Param>();
	 public List<Param> specifiParams = new ArrayList<Param>();
	 public List<Param> moreParams = new ArrayList<Param>();



}
