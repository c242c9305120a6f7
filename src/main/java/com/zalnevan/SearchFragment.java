/*
 * Search screen that filters stores by keywords, by category and, optionally, by a radius around
 * the current location. onViewCreated wires up the widgets and fills the category spinner. When
 * online, the categories are first downloaded and cached in the local database; when offline, they
 * are read straight from it. Pressing search starts a background task that either queries the
 * server, caching the returned stores and photos, or filters the local store table. It then passes
 * the results, the search parameters and the paging counters to SearchResultActivity. The task
 * field and the spinner reference are shared by these paths and released in onDestroyView.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meldeto.MGSpinnerAdapter;
import com.asynctask.MGAsyncTask;
import com.config.Config;
import com.dataparser.DataParser;
import com.db.Queries;
import com.zalnevan.activity.SearchResultActivity;
import com.models.Category;
import com.models.Data;
import com.models.Photo;
import com.models.Store;
import com.obbevo.guladf.MainActivity;
import com.obbevo.guladf.R;
import com.utilities.MGUtilities;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class SearchFragment extends Fragment implements View.OnClickListener, MainActivity.OnLocatonListener {
	
	private Spinner spinnerCategories;
	private EditText txtKeywords;
	private SeekBar seekbarRadius;
	private ToggleButton toggleButtonNearby;

	private View viewInflate;
	
	/**
	 * Backing list for the spinner. After updateCategorySpinner, index 0 is a synthetic "all
	 * categories" entry with id -1, so a spinner position is used directly as an index into this
	 * list.
	 */
	private ArrayList<Category> categories;

	/**
	 * Paging counters forwarded to the results screen. resultCount and totalNoOfRows are
	 * overwritten from each server reply in searchServer.
	 */
	private int minCount = 0; 
	private int maxCount = 0;
	private int resultCount = 0;
	private int totalNoOfRows = 0;
	/**
	 * Set by searchServer once the rows fetched reach the server's total. For example, resultCount
	 * 20, minCount 0 and total 45 give false, so the results screen is told more rows exist.
	 */
	private boolean willNotFetchAgain = false;
	
	/**
	 * Holds only the most recently started background task, either the category download or a
	 * search; onDestroyView cancels just that one.
	 */
	MGAsyncTask task;
	
	private String TAG = "StoreActivity_TAG";

	/*************************************************
	 * onCreateView
	 * ***********************************************/
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; every widget lookup in this class goes through this field
		// rather than the view passed to onViewCreated.
		viewInflate = inflater.inflate(R.layout.fragment_search,
				null);

		return viewInflate;
	}
	
	/*************************************************
	 * onSaveInstanceState
	 * ***********************************************/
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);   
	}

	/*************************************************
	 * onViewCreated
	 * ***********************************************/
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		MainActivity main = (MainActivity)getActivity();
		Queries q = main.getQueries();
		
		Button btnSearch = (Button) viewInflate.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		txtKeywords = (EditText)viewInflate.findViewById(R.id.txtKeywords);
		
		toggleButtonNearby = (ToggleButton)viewInflate.findViewById(R.id.toggleButtonNearby);
		toggleButtonNearby.setOnClickListener(this);
		
		final TextView tvRadiusText = (TextView)viewInflate.findViewById(R.id.tvRadiusText);
		
	    seekbarRadius = (SeekBar)viewInflate.findViewById(R.id.seekbarRadius);

	    // Progress is a radius in kilometres, from 0 to the configured maximum, starting at a
	    // third of it. It stays disabled until the nearby toggle is switched on.
	    seekbarRadius.setMax(Config.MAX_SEARCH_RADIUS);	
	    seekbarRadius.setProgress(Config.MAX_SEARCH_RADIUS / 3);	
	    seekbarRadius.setEnabled(false);
	    
	    
	    seekbarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override public void onStopTrackingTouch(SeekBar arg0) { }

			@Override public void onStartTrackingTouch(SeekBar arg0) { }

			@SuppressLint("DefaultLocale") @Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Label is built from the radius resource string, the current progress and the km
				// resource string.
				String strSeekVal = String.format("%s: %d %s", MGUtilities.getStringFromResource(getActivity(), R.string.radius), progress, MGUtilities.getStringFromResource(getActivity(), R.string.km)); 
				tvRadiusText.setText(strSeekVal);					
			}
	    });
	    
	    // Online, categories are refreshed from the server and the spinner is filled when that
	    // task finishes; offline, the cached rows are used at once.
	    if (MGUtilities.hasConnection(getActivity())) {
	    	getCategories();   
	    } else {
	    	
	    	categories = q.getCategories();
	    	updateCategorySpinner();	    	
	    }
	}
	 
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.toggleButtonNearby:
			
			if (toggleButtonNearby.isChecked()) {
				
				MainActivity main = ((MainActivity)getActivity());
				
				// Without a fix yet, the fragment registers for location updates, but its callback
				// is empty; both search paths read MainActivity.location at the moment they run.
				if (MainActivity.location == null) {
					
					// Listen to gps coordinates
					main.setOnLocatonListener(this);
				}
				
			    seekbarRadius.setEnabled(true);

			} else {
			    seekbarRadius.setEnabled(false);
			}
			
			break;
			
		case R.id.btnSearch:
			
			asyncSearch();
			break;
		
		
		default:
			break;
		}
	}
	
	
	private void asyncSearch() {
		
		task = new MGAsyncTask(getActivity());
		task.setMGAsyncTaskListener(new MGAsyncTask.OnMGAsyncTaskListener() {
			
			ArrayList<Store> arrayFilter;
			
			@Override public void onAsyncTaskProgressUpdate(MGAsyncTask task) {	}
			
			@Override
			public void onAsyncTaskPreExecute(MGAsyncTask task) {
				
				// The task's own dialog is hidden, and the activity's swipe progress indicator is
				// shown instead.
				task.dialog.hide();
				
				MainActivity main = (MainActivity)getActivity();
				main.showSwipeProgress();
			}
			
			@Override
			public void onAsyncTaskPostExecute(MGAsyncTask task) {
				
				MainActivity main = (MainActivity)getActivity();
				main.hideSwipeProgress();

				// Only an empty, non-null list shows the no-results notifier. A null list still
				// falls through and opens the results screen.
				if (arrayFilter != null && arrayFilter.size() == 0) {
					
					MGUtilities.showNotifier(getActivity(), MainActivity.offsetY);
					
				} else {

					String strLat = "0";
					String strLon = "0";
					
		    		if (MainActivity.location != null) {	    			
		    			strLat = String.format(Locale.US, "%f", MainActivity.location.getLatitude());
		    			strLon = String.format(Locale.US, "%f", MainActivity.location.getLongitude());
		    		}
		    		
		    		int index = spinnerCategories.getSelectedItemPosition();

		    		String strCategoryId = "0";
		    		
		    		// Spinner position maps straight to this list, so position 0 sends category id
		    		// -1.
		    		Category cat = categories.get(index);

		    		if (cat instanceof Category) {	    			
		    			strCategoryId = String.format("%d", cat.getCategory_id());
		    		}

		    		String strKeywords = txtKeywords.getText().toString().trim();

		    		int radius = seekbarRadius.getProgress();
		    		// As in searchServer, -1 is "no radius" while nearby is off.
		    		String strRadius = toggleButtonNearby.isChecked() ? String.format("%d", radius) : "-1";

		    		// Open the search results screen
					Intent i = new Intent(getActivity(), SearchResultActivity.class);
                    // maxCount is sent as the configured fetch size rather than the field, and
                    // minCount reflects the offset after searchServer ran.
                    i.putExtra("searchResults", arrayFilter);		    		
                    i.putExtra("minCount", minCount);
                    i.putExtra("maxCount", Config.MAX_FETCH_STORE_COUNT);
                    i.putExtra("willNotFetchAgain", willNotFetchAgain);		                		
                    i.putExtra("keywords", strKeywords);		       		
                    i.putExtra("lat", strLat);		       		
                    i.putExtra("lon", strLon);
                    i.putExtra("category_id", strCategoryId);
                    i.putExtra("radius", strRadius);
                    i.putExtra("totalNoOfRows", totalNoOfRows);
                    i.putExtra("resultCount", resultCount);

                    getActivity().startActivity(i);  
				}
			}
			
			@Override
			public void onAsyncTaskDoInBackground(MGAsyncTask task) {
				
	    		// Connectivity is checked again when the search runs, so the path can differ from
	    		// the one used to load categories.
	    		if (MGUtilities.hasConnection(getActivity())) {
	    			
	    			arrayFilter = searchServer();
	    			
	    		} else {
	    			arrayFilter = searchOffline();
	    		}
			}
		});
		
		task.execute();
	}
	
	@SuppressLint("DefaultLocale")
	private ArrayList<Store> searchOffline() {

		
		MainActivity main = (MainActivity)getActivity();
		Queries q = main.getQueries();

		String strKeywords = txtKeywords.getText().toString().trim();
		int radius = seekbarRadius.getProgress();
		
		String category = spinnerCategories.getSelectedItem().toString();
		
		// countParams is the number of active criteria; a store is kept only if it satisfies
		// exactly that many.
		int countParams = 0;
		
		countParams += (strKeywords.length() > 0) ? 1 : 0;
		countParams += (radius > 0 && toggleButtonNearby.isChecked()) ? 1 : 0;
		countParams += (category.length() > 0) ? 1 : 0;

		ArrayList<Store> arrayStores = q.getStores();
		ArrayList<Store> arrayFilter = new ArrayList<Store>();
		
		for (Store store : arrayStores) {
			
			int qualifyCount = 0;
			boolean	isFoundCat = false;

			// An empty keyword is contained in every name, but it only counts toward qualifyCount
			// when the keyword is non-empty.
			boolean isFound = store.getStore_name().toLowerCase().contains(strKeywords.toLowerCase()) || store.getStore_address().toLowerCase().contains(strKeywords.toLowerCase());

			if (strKeywords.length() > 0 && isFound){
				qualifyCount++;
			}

			if (category.length() > 0) {
				Category storeCat = q.getCategoryByCategory(category);

				if (storeCat != null && storeCat.getCategory_id() == store.getCategory_id()) {
					isFoundCat = true;
				}
				
				// Position 0 is the synthetic all-categories entry, which accepts every store.
				if (spinnerCategories.getSelectedItemPosition() == 0) {
					isFoundCat = true;
				}

				if (isFoundCat) {
					qualifyCount++;
				}

			}

			// Reset first so a store filtered without location keeps no distance from an earlier
			// search.
			store.setDistance(-1);
			
			// If nearby is on and radius is above 0 but no location is known yet, the radius
			// criterion is counted in countParams but never met, so no store qualifies.
			if (toggleButtonNearby.isChecked() && MainActivity.location != null) {

				Location locStore = new Location("Store");
				locStore.setLatitude(store.getLat());
				locStore.setLongitude(store.getLon());

				// distanceTo returns metres, divided here into kilometres to match the seek bar.
				// For example, 4200 m becomes 4.2 km, which passes a radius of 5.
				double distance = (locStore.distanceTo(MainActivity.location) / 1000);
				store.setDistance(distance);

				if (distance <= radius) {
					qualifyCount++;
				}
			}

			// Example: keywords "cafe", nearby on at radius 5, and the all-categories entry
			// selected give countParams 3. A store named "Cafe Roma" 4.2 km away scores 3 and is
			// kept; the same store at 7 km scores 2 and is dropped.
			if (qualifyCount == countParams) {
				arrayFilter.add(store);
			}
		}
		
		return arrayFilter;
	}

	@Override
	public void onLocationChanged(Location prevLoc, Location currentLoc) { }
	
	private ArrayList<Store> searchServer() {
		
		
		MainActivity main = (MainActivity)getActivity();
		Queries q = main.getQueries();
		
		Location loc = MainActivity.location;
		
		String strLat = "0";
		String strLon = "0";
		
		// Coordinates are sent only when nearby is on and a fix exists; otherwise the server
		// receives "0" for both.
		if (loc != null && toggleButtonNearby.isChecked()) {

			strLat = String.format(Locale.US, "%f", loc.getLatitude());
			strLon = String.format(Locale.US, "%f", loc.getLongitude());
		}

		int index = -1;
		
		if (spinnerCategories != null) {
			
			index = spinnerCategories.getSelectedItemPosition();
		}

		String strCategoryId = "0";
		
		Category cat = null;
		
		// Guards against a spinner that is not built yet or a position past the list, leaving
		// category id "0" in those cases.
		if (categories != null && categories.size() > index && index != -1) {
			
			cat = categories.get(index);
		}

		if (cat != null && cat instanceof Category) {	    			
			strCategoryId = String.format("%d", cat.getCategory_id());
		}

		String strKeywords = txtKeywords.getText().toString().trim();

		String strRadius = "-1";
		
		if (toggleButtonNearby.isChecked()) {
			
			int radius = seekbarRadius.getProgress();
			strRadius = String.format("%d", radius);
		}

		// Rebuilt on every call and stored in the params field. Offset min_count is always "0"
		// here, so this request fetches the first page only.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("min_count", "0"));
		params.add(new BasicNameValuePair("max_count", String.format("%d", Config.MAX_FETCH_STORE_COUNT)));
		params.add(new BasicNameValuePair("keywords", strKeywords));
		params.add(new BasicNameValuePair("radius", strRadius));
		params.add(new BasicNameValuePair("lat", strLat));
		params.add(new BasicNameValuePair("lon", strLon));
		params.add(new BasicNameValuePair("category_id", strCategoryId));
		
		
		// Call API
		Data data = DataParser.getJSONFromUrlWithPostRequestUsingData(Config.GET_SEARCH_STORES_JSON_URL, params);

		// Update result counter for load more functionality
		resultCount = data.getResult_count();
		totalNoOfRows = data.getTotal_no_of_rows();
		
        // Update DB for off-line caching
		if (data.getStores() != null && data.getStores().size() > 0) {

			for (Store store : data.getStores()) {

				// Delete then insert replaces any cached row with the same id, keeping the offline
				// table current.
				q.deleteStore(store.getStore_id());
				q.insertStore(store);

				if (store.getPhotos() != null && store.getPhotos().size() > 0) {

					for (Photo photo : store.getPhotos()) {

						q.deletePhoto(photo.getPhoto_id());
						q.insertPhoto(photo);
					}
				}
			}

			Log.e("HOME FRAGMENT LOG", "Store count =" + data.getStores().size());
		}

 	   	// minCount advances by maxCount, which nothing in this class assigns beyond its initial 0.
 	   	minCount += maxCount;

 	   	willNotFetchAgain = resultCount + minCount >= totalNoOfRows;
 	   	
		return data.getStores();
	}
	
	private void getCategories() {
		
		MainActivity main = (MainActivity)getActivity();
		final Queries q = main.getQueries();

		// Notifier stays up without a duration while categories load.
		MGUtilities.showNotifierNoDuration(getActivity(), R.layout.user_loading_info_categories);
		
		task = new MGAsyncTask(getActivity());
		task.setMGAsyncTaskListener(new MGAsyncTask.OnMGAsyncTaskListener() {
			
			@Override public void onAsyncTaskProgressUpdate(MGAsyncTask task) {	}
			
			@Override
			public void onAsyncTaskPreExecute(MGAsyncTask task) {
				
				task.dialog.hide();
				
				MainActivity main = (MainActivity)getActivity();
				main.showSwipeProgress();
			}
			
			@Override
			public void onAsyncTaskPostExecute(MGAsyncTask task) {
				
				MainActivity main = (MainActivity)getActivity();
				main.hideSwipeProgress();
				
				// Reloads every cached category, not just the downloaded ones, then rebuilds the
				// spinner.
				categories = q.getCategories();	   	    	
		    	updateCategorySpinner();	    		    	
			}
			
			@Override
			public void onAsyncTaskDoInBackground(MGAsyncTask task) {
				
		   	    DataParser parser = new DataParser();
		   	    
		   	    // Category URL is taken as is from Config.
		   	    String url = String.format("%s", Config.GET_SEARCH_CATEGORIES_JSON_URL);

				Log.e(TAG, url);
								
		   	 	Data data = parser.getData(url);

				// If the download fails or is empty, the cache is left untouched, and the spinner
				// is still rebuilt from the database.
				if (data != null && data.getCategories() != null && data.getCategories().size() > 0) {

					for (Category cat : data.getCategories()) {

						q.deleteCategory(cat.getCategory_id());
						q.insertCategory(cat);
					}
				}
			}
		});
		
		task.execute();
		
	}
	
	public void updateCategorySpinner() {

		// Synthetic first entry with id -1 stands for "all categories" in both search paths.
		String allCategories = getActivity().getResources().getString(R.string.all_categories);
		Category cat = new Category();
		cat.setCategory_id(-1);
		cat.setCategory(allCategories);
		
		// Inserted into the list at position 0. Each caller in this class reassigns categories
		// from the database just before calling, so the entry is not duplicated.
		categories.add(0, cat);
		
		
		MGSpinnerAdapter dataAdapter = new MGSpinnerAdapter(getActivity(), R.layout.spinner_entry, categories, R.layout.spinner_entry);
		dataAdapter.setOnMGSpinnerAdapterListener(new MGSpinnerAdapter.OnMGSpinnerAdapterListener() {
			
			@Override
			public void OnMGSpinnerAdapterViewCreated(MGSpinnerAdapter adapter, View v, int position, ViewGroup viewGroup, Object obj) {
						
				Category cat = categories.get(position);
				
				TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
				
				// Name is decoded twice: the first pass turns entities into markup, and the second
				// strips that markup. For example, "&lt;b&gt;Food&lt;/b&gt;" becomes "<b>Food</b>"
				// and then "Food".
				Spanned span = Html.fromHtml(cat.getCategory());
				tvTitle.setText(Html.fromHtml(span.toString()).toString());
			}
			
			@Override
			public void OnMGSpinnerAdapterDropDownCreated(MGSpinnerAdapter adapter, View v, int position, ViewGroup viewGroup, Object obj) {
				
				Category cat = categories.get(position);
				
				TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
				
				Spanned span = Html.fromHtml(cat.getCategory());
				tvTitle.setText(Html.fromHtml(span.toString()).toString());
			}
		});
		
		
		// The spinner is looked up and given a listener once per view (onDestroyView forgets it).
		// Later calls just swap the adapter.
		if (spinnerCategories == null) {
				
			spinnerCategories = (Spinner) viewInflate.findViewById(R.id.spinnerCategories);
			
			spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) { }
				
				@Override public void onNothingSelected(AdapterView<?> parentView) { }
			});
		}
		
		spinnerCategories.setAdapter(dataAdapter);
	}
	
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// Cancels the latest task so its callbacks do not touch views or the activity after the
		// view is gone.
		if (task != null) {

			task.cancel(true);
			Log.e("TASK", "Cancelled task");
		}

		// Cleared so the next view's updateCategorySpinner looks the spinner up again in the new
		// layout.
		spinnerCategories = null;
	}

	/**
	 * Request parameters for the latest server search, replaced on each searchServer call.
	 */
	ArrayList<BasicNameValuePair> params;

}
