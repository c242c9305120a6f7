/*
 * One store photo as read from JSON, with getters only; Serializable, so it can travel with its
 * Store in intent extras.
 */
package com.models;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int photo_id;
	private int store_id;
	private String photo_url;

	public int getPhoto_id() {
		return photo_id;
	}

	public int getStore_id() {
		return store_id;
	}

	public String getPhoto_url() {
		return photo_url;
	}
}
