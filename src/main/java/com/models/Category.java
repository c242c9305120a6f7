package com.models;

public class Category {

	/**
	 * Filled both by Jackson from the server's JSON and from the categories table.
	 */
	private int category_id;
	private String category;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	// The spinner's selected item is read as text and looked up by name in the database.
	@Override
	public String toString() {
		// A category with no name yields null here.
		return category;
	}
}
