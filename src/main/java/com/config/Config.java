package com.config;

public class Config {

	// The store server. It points at this machine, where the store server in stubs/ listens.
	public static final String SERVER_URL = "http://127.0.0.1:8765/";

	/**
	 * SERVER_URL ends in a slash, so each path is appended to it directly.
	 */
	public static final String GET_SEARCH_CATEGORIES_JSON_URL = SERVER_URL + "get_categories";

	/**
	 * Takes a form POST; its answer is paged by min_count and max_count.
	 */
	public static final String GET_SEARCH_STORES_JSON_URL = SERVER_URL + "search_stores";

	// The radius seek bar's maximum, in km.
	public static final int MAX_SEARCH_RADIUS = 100;

	// How many stores the server returns a page.
	public static final int MAX_FETCH_STORE_COUNT = 5;
}
