/*
 * Shows the first page of search results handed over in the intent, then loads later pages on
 * request. minCount is the offset of the latest page and maxCount is the page size. Tapping the
 * load-more row advances the offset, posts the saved search fields to the server on an
 * MGAsyncTask, appends the returned stores and works out again whether another page remains. The
 * adapter adds the load-more row only while one does.
 */
package com.zalnevan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.asynctask.MGAsyncTask;
import com.config.Config;
import com.dataparser.DataParser;
import com.models.Data;
import com.models.Store;
import com.obbevo.guladf.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the stores that the search hands on, and loads the next page from the server while there
 * is one.
 */
public class SearchResultActivity extends Activity implements View.OnClickListener {

	private ArrayList<Store> stores;

	private int minCount;
	private int maxCount;
	private int resultCount;
	private int totalNoOfRows;
	private boolean willNotFetchAgain;

	private String keywords;
	private String lat;
	private String lon;
	private String categoryId;
	private String radius;

	private BaseAdapter adapter;

	MGAsyncTask task;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search_result);

		Intent i = getIntent();
		// A missing extra gives an empty list rather than null, and the adapter relies on that.
		stores = (ArrayList<Store>) i.getSerializableExtra("searchResults");

		if (stores == null) {
			stores = new ArrayList<Store>();
		}

		minCount = i.getIntExtra("minCount", 0);
		maxCount = i.getIntExtra("maxCount", Config.MAX_FETCH_STORE_COUNT);
		resultCount = i.getIntExtra("resultCount", 0);
		totalNoOfRows = i.getIntExtra("totalNoOfRows", 0);
		// Without this extra, no load-more row is shown.
		willNotFetchAgain = i.getBooleanExtra("willNotFetchAgain", true);
		keywords = i.getStringExtra("keywords");
		lat = i.getStringExtra("lat");
		lon = i.getStringExtra("lon");
		categoryId = i.getStringExtra("category_id");
		radius = i.getStringExtra("radius");

		adapter = new StoreAdapter();
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
	}

	// The load-more row.
	@Override
	public void onClick(View v) {

		// The offset moves forward before the request: with minCount 0 and maxCount 5, the request
		// asks for min_count 5.
		minCount += maxCount;

		final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("min_count", String.valueOf(minCount)));
		params.add(new BasicNameValuePair("max_count", String.valueOf(maxCount)));
		params.add(new BasicNameValuePair("keywords", keywords));
		params.add(new BasicNameValuePair("radius", radius));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lon", lon));
		params.add(new BasicNameValuePair("category_id", categoryId));

		task = new MGAsyncTask(this);
		task.setMGAsyncTaskListener(new MGAsyncTask.OnMGAsyncTaskListener() {

			// Written on the background thread and read in onAsyncTaskPostExecute on the main
			// thread; AsyncTask makes the background write visible there.
			Data data;

			@Override public void onAsyncTaskPreExecute(MGAsyncTask task) { }

			@Override public void onAsyncTaskProgressUpdate(MGAsyncTask task) { }

			@Override
			public void onAsyncTaskDoInBackground(MGAsyncTask task) {
				data = DataParser.getJSONFromUrlWithPostRequestUsingData(Config.GET_SEARCH_STORES_JSON_URL, params);
			}

			@Override
			public void onAsyncTaskPostExecute(MGAsyncTask task) {

				// A failed POST gives a Data with null stores, so the list and the counts stay as
				// they were.
				if (data != null && data.getStores() != null) {
					stores.addAll(data.getStores());
					resultCount = data.getResult_count();
					totalNoOfRows = data.getTotal_no_of_rows();
				}
				// With minCount 5, resultCount 3 and totalNoOfRows 8, 3 + 5 = 8, so no page
				// remains; after a failure, the old counts are used with the new offset.
				willNotFetchAgain = resultCount + minCount >= totalNoOfRows;
				adapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (task != null) {
			// Interrupts a running fetch; a cancelled AsyncTask does not call onPostExecute, so
			// the listener does not touch the adapter after destroy.
			task.cancel(true);
		}
	}

	private class StoreAdapter extends BaseAdapter {

		// The last row offers the next page while there is one.
		@Override
		public int getCount() {
			return stores.size() + (willNotFetchAgain ? 0 : 1);
		}

		@Override
		public int getViewTypeCount() {
			// Two types make the ListView recycle store rows and the load-more row separately, so
			// getView can reuse convertView without checking its layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < stores.size() ? 0 : 1;
		}

		@Override
		public Object getItem(int position) {
			return position < stores.size() ? stores.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reached only while getCount includes the extra row.
			if (position == stores.size()) {

				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.load_more_entry, parent, false);
				// The activity itself handles the tap, through onClick.
				row.findViewById(R.id.linearLoadMore).setOnClickListener(SearchResultActivity.this);
				return row;
			}

			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.store_search_entry, parent, false);
			Store store = stores.get(position);

			((TextView) row.findViewById(R.id.tvTitle)).setText(store.getStore_name());
			((TextView) row.findViewById(R.id.tvAddress)).setText(store.getStore_address());

			// -1 marks a distance that is not known.
			String distance = store.getDistance() == -1 ? ""
					: String.format("%.2f %s", store.getDistance(), getString(R.string.km));
			((TextView) row.findViewById(R.id.tvDistance)).setText(distance);
			return row;
		}
	}
}
