/*
 * One store as the server sends it and the database caches it; Serializable, so lists of stores
 * can be passed between screens in intent extras.
 */
package com.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	private int store_id;
	private String store_name;
	private String store_address;
	private int category_id;
	private double lat;
	private double lon;
	// In km; -1 when it is not known.
	private double distance = -1;
	/**
	 * Filled only from JSON; Queries.getStores leaves it null.
	 */
	private ArrayList<Photo> photos;

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_address() {
		return store_address;
	}

	public void setStore_address(String store_address) {
		this.store_address = store_address;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * SearchResultActivity compares this value with -1 exactly to decide whether to show a
	 * distance, so an unknown distance must stay exactly -1.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}
}
