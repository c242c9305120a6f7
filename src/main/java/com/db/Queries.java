/*
 * Caches categories, stores and photos in a local SQLite database through one SQLiteOpenHelper.
 * The helper opens the file on the first read or write and creates the three tables the first
 * time. Readers map cursor rows onto model objects. Writers copy one object's fields into
 * ContentValues. Each delete removes one row by its id column through a shared helper method.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.models.Category;
import com.models.Photo;
import com.models.Store;

import java.util.ArrayList;

/**
 * The offline cache of categories, stores and their photos.
 */
public class Queries {

	private static final String DATABASE_NAME = "stores.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * onCreate runs these in this order. stores and photos hold category_id and store_id as plain
	 * integers with no foreign key, so deleting a category or store leaves its dependent rows in
	 * place.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE categories (category_id INTEGER PRIMARY KEY, category TEXT)",
		"CREATE TABLE stores (store_id INTEGER PRIMARY KEY, store_name TEXT, store_address TEXT, "
				+ "category_id INTEGER, lat REAL, lon REAL)",
		"CREATE TABLE photos (photo_id INTEGER PRIMARY KEY, store_id INTEGER, photo_url TEXT)"
	};

	private final SQLiteOpenHelper helper;

	public Queries(Context context) {

		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
		};
	}

	public ArrayList<Category> getCategories() {

		ArrayList<Category> categories = new ArrayList<Category>();
		// Ordered by id; an empty table gives an empty list, never null.
		Cursor c = helper.getReadableDatabase().query("categories", null, null, null, null, null, "category_id");

		while (c.moveToNext()) {
			categories.add(toCategory(c));
		}
		c.close();
		return categories;
	}

	public Category getCategoryByCategory(String category) {

		Cursor c = helper.getReadableDatabase().query("categories", null, "category = ?", new String[] { category }, null, null, null);
		// Matches the exact name; with no match the result is null, and if several rows share the
		// name, only the first returned row is used.
		Category cat = c.moveToFirst() ? toCategory(c) : null;
		c.close();
		return cat;
	}

	public ArrayList<Store> getStores() {

		ArrayList<Store> stores = new ArrayList<Store>();
		Cursor c = helper.getReadableDatabase().query("stores", null, null, null, null, null, "store_id");

		// Photos are not part of the stores table, so cached stores come back with null photos and
		// the default distance of -1.
		while (c.moveToNext()) {
			Store store = new Store();
			store.setStore_id(c.getInt(c.getColumnIndexOrThrow("store_id")));
			store.setStore_name(c.getString(c.getColumnIndexOrThrow("store_name")));
			store.setStore_address(c.getString(c.getColumnIndexOrThrow("store_address")));
			store.setCategory_id(c.getInt(c.getColumnIndexOrThrow("category_id")));
			store.setLat(c.getDouble(c.getColumnIndexOrThrow("lat")));
			store.setLon(c.getDouble(c.getColumnIndexOrThrow("lon")));
			stores.add(store);
		}
		c.close();
		return stores;
	}

	public void insertCategory(Category cat) {

		ContentValues values = new ContentValues();
		values.put("category_id", cat.getCategory_id());
		values.put("category", cat.getCategory());
		// SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so inserting
		// an id that already exists keeps the old row and the call changes nothing.
		helper.getWritableDatabase().insert("categories", null, values);
	}

	public void deleteCategory(int categoryId) {
		delete("categories", "category_id", categoryId);
	}

	public void insertStore(Store store) {

		ContentValues values = new ContentValues();
		values.put("store_id", store.getStore_id());
		values.put("store_name", store.getStore_name());
		values.put("store_address", store.getStore_address());
		values.put("category_id", store.getCategory_id());
		values.put("lat", store.getLat());
		values.put("lon", store.getLon());
		helper.getWritableDatabase().insert("stores", null, values);
	}

	public void deleteStore(int storeId) {
		delete("stores", "store_id", storeId);
	}

	public void insertPhoto(Photo photo) {

		ContentValues values = new ContentValues();
		values.put("photo_id", photo.getPhoto_id());
		values.put("store_id", photo.getStore_id());
		values.put("photo_url", photo.getPhoto_url());
		helper.getWritableDatabase().insert("photos", null, values);
	}

	public void deletePhoto(int photoId) {
		delete("photos", "photo_id", photoId);
	}

	private void delete(String table, String idColumn, int id) {
		// The id is bound as text, and the INTEGER column affinity converts it, so id 5 deletes
		// the row whose idColumn is 5.
		helper.getWritableDatabase().delete(table, idColumn + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
	 */
	private Category toCategory(Cursor c) {

		Category cat = new Category();
		cat.setCategory_id(c.getInt(c.getColumnIndexOrThrow("category_id")));
		cat.setCategory(c.getString(c.getColumnIndexOrThrow("category")));
		return cat;
	}
}
