/*
 * Serializable bean pairing a long cuisId with a name string, read and written only through plain
 * getters and setters.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 标签实体类
 */
public class Cuisine implements Serializable {

	private long cuisId;
	private String name;
	
	public long getCuisId() {
		return cuisId;
	}
	public void setCuisId(long cuisId) {
		this.cuisId = cuisId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
