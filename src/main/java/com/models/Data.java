/*
 * Holds one server answer as Jackson maps it; there are no setters. A new Data has null lists and
 * zero counts, which is what DataParser returns when a POST fails.
 */
package com.models;

import java.util.ArrayList;

public class Data {

	private ArrayList<Category> categories;
	private ArrayList<Store> stores;
	private int result_count;
	private int total_no_of_rows;

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public ArrayList<Store> getStores() {
		return stores;
	}

	public int getResult_count() {
		return result_count;
	}

	public int getTotal_no_of_rows() {
		return total_no_of_rows;
	}
}
