/*
 * Robolectric tests that drive the search screen through MainActivity against the local store
 * server. They cover the nearby toggle and radius bar, and online searches that cache stores and
 * open the results screen with the search fields and counts. They also cover the category and
 * radius sent to the server, a recreated fragment view, and offline searches filtered from the
 * cache. The last test checks the empty Data a failed POST gives.
 */
package com.zalnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dataparser.DataParser;
import com.models.Data;
import com.models.Store;
import com.obbevo.guladf.MainActivity;
import com.obbevo.guladf.R;
import com.zalnevan.activity.SearchResultActivity;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.obbevo.guladf.Waits;
import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	@After
	public void forgetLocation() {
		// Both are process-wide statics, so a fix or the German locale set by one test would
		// otherwise carry into the next.
		MainActivity.location = null;
		Locale.setDefault(Locale.US);
	}

	// Starts the app and waits until the spinner lists the categories.
	private void start() throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		Spinner spinner = main.findViewById(R.id.spinnerCategories);
		Waits.until(() -> spinner.getAdapter() != null);
	}

	private void goOffline() {
		// Clearing the active network sends the following searches down the offline path.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static Location at(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		return loc;
	}

	// Types the keywords, picks the category, taps search and returns the results screen's
	// intent, or null when none opened.
	@SuppressWarnings("deprecation")
	private Intent search(String keywords, int categoryPosition) throws Exception {
		((EditText) main.findViewById(R.id.txtKeywords)).setText(keywords);
		((Spinner) main.findViewById(R.id.spinnerCategories)).setSelection(categoryPosition);
		// Cleared, so the intent read below can only come from this search.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btnSearch).performClick();
		View progress = main.findViewById(R.id.progressBar);
		// Waiting for the progress bar to be hidden waits until the search has finished.
		Waits.until(() -> progress.getVisibility() == View.GONE);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertTrue(next == null || next.getComponent().getClassName().equals(SearchResultActivity.class.getName()));
		return next;
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(Intent results) {
		List<String> names = new ArrayList<String>();
		for (Store store : (ArrayList<Store>) results.getSerializableExtra("searchResults")) {
			names.add(store.getStore_name());
		}
		return names;
	}

	private static boolean notifierShown() {
		Toast toast = ShadowToast.getLatestToast();
		// Only a toast built from the notifier layout contains tvNotifier, which tells it apart
		// from other toasts.
		return toast != null && toast.getView().findViewById(R.id.tvNotifier) != null;
	}

	@Test
	public void nearbyEnablesTheRadiusAndFollowsTheLocation() throws Exception {
		start();
		View toggle = main.findViewById(R.id.toggleButtonNearby);
		SeekBar bar = main.findViewById(R.id.seekbarRadius);
		assertFalse(bar.isEnabled());

		toggle.performClick();
		assertTrue(bar.isEnabled());
		// The first toggle asks for the location permission. The test grants it and replays the
		// result with request code 1, for which MainActivity starts location updates.
		assertNotNull(shadowOf(main).getLastRequestedPermission());
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Location fix = at(52.52, 13.405);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Delivers the simulated fix to the listener, which stores it in MainActivity.location.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(fix.getLatitude(), MainActivity.location.getLatitude(), 1e-9);

		bar.setProgress(12);
		assertEquals("Radius: 12 km", ((TextView) main.findViewById(R.id.tvRadiusText)).getText().toString());

		toggle.performClick();
		assertFalse(bar.isEnabled());
	}

	@Test
	public void onlineSearchCachesTheStoresAndOpensTheResults() throws Exception {
		start();

		search("cafe", 0);
		// The second search replaces the cached rows rather than adding to them.
		Intent results = search("cafe", 0);

		// "Fresh Grocer" is at "88 Cafe Lane".
		assertEquals(List.of("Corner Cafe", "Bean There Cafe", "Fresh Grocer", "Harbour Cafe"), names(results));
		assertEquals("cafe", results.getStringExtra("keywords"));
		// Position 0, All categories, is sent as category id -1.
		assertEquals("-1", results.getStringExtra("category_id"));
		assertEquals(4, results.getIntExtra("totalNoOfRows", 0));
		assertEquals(4, results.getIntExtra("resultCount", 0));
		// Four results from offset 0 cover all four rows, since 4 + 0 >= 4, so no further page is
		// offered.
		assertTrue(results.getBooleanExtra("willNotFetchAgain", false));
		assertEquals(4, main.getQueries().getStores().size());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("stores.db").getPath(), null, 0);
		// Photos are counted straight from the database file, because Queries has no method that
		// reads them; there are six rows for the four stores.
		assertEquals(6, DatabaseUtils.queryNumEntries(db, "photos"));
		db.close();

		// A search with no match opens no screen and shows the notifier instead.
		assertNull(search("no such store", 0));
		assertTrue(notifierShown());
	}

	@Test
	public void onlineSearchSendsTheChosenCategoryAndRadius() throws Exception {
		start();
		main.findViewById(R.id.toggleButtonNearby).performClick();
		((SeekBar) main.findViewById(R.id.seekbarRadius)).setProgress(5);
		// The fix is set straight on the static field, so no permission or location update is
		// needed.
		MainActivity.location = at(52.52, 13.405);
		// A locale that writes decimals with a comma still sends the coordinates with a point.
		Locale.setDefault(Locale.GERMANY);

		// Groceries within 5 km: "Daily Grocer" (8.6 km) and "Green Market" (Hamburg) are left out.
		Intent results = search("", 2);
		assertEquals(List.of("Fresh Grocer"), names(results));
		// Six decimals: 52.52 goes out as 52.520000.
		assertEquals("52.520000", results.getStringExtra("lat"));
	}

	@Test
	public void theCategoriesFillTheSpinnerOfARecreatedView() throws Exception {
		start();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment search = fm.findFragmentById(R.id.content_frame);
		// Detaching and then attaching destroys the fragment's view and builds a new one, whose
		// spinner must be filled again; each executePendingTransactions runs its transaction at
		// once.
		fm.beginTransaction().detach(search).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(search).commit();
		fm.executePendingTransactions();

		Spinner spinner = main.findViewById(R.id.spinnerCategories);
		Waits.until(() -> spinner.getAdapter() != null);
		assertEquals(4, spinner.getAdapter().getCount());
	}

	@Test
	public void offlineSearchFiltersTheCacheByKeywordsAndCategory() throws Exception {
		start();
		// An online search with no keywords and all categories fills the cache with every store
		// before going offline.
		search("", 0);
		goOffline();

		// Keywords match addresses as well as names.
		assertEquals(List.of("Corner Cafe", "Bean There Cafe", "Fresh Grocer"), names(search("cafe", 0)));
		// Position 2 is Groceries.
		assertEquals(List.of("Fresh Grocer", "Green Market"), names(search("", 2)));
		assertEquals(List.of("Fresh Grocer"), names(search("lane", 2)));
		assertNull(search("no such store", 0));
		assertTrue(notifierShown());
	}

	@Test
	public void offlineNearbyKeepsTheStoresWithinTheRadius() throws Exception {
		start();
		search("", 0);
		goOffline();
		main.findViewById(R.id.toggleButtonNearby).performClick();
		((SeekBar) main.findViewById(R.id.seekbarRadius)).setProgress(3);

		// With no fix yet, no store can pass the radius.
		assertNull(search("", 0));
		assertTrue(notifierShown());

		MainActivity.location = at(52.52, 13.405);
		Intent results = search("", 0);
		// A 3 km radius around the fix keeps these three stores.
		assertEquals(List.of("Corner Cafe", "Bean There Cafe", "Fresh Grocer"), names(results));
		@SuppressWarnings("unchecked")
		Store bean = ((ArrayList<Store>) results.getSerializableExtra("searchResults")).get(1);
		// The store carries its distance from the fix, about 2.8 km, within 0.1 km.
		assertEquals(2.8, bean.getDistance(), 0.1);
	}

	@Test
	public void searchPostWithNothingListeningGivesAnEmptyData() throws Exception {
		int port;
		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// the POST fails with a refused connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}

		Data data = DataParser.getJSONFromUrlWithPostRequestUsingData("http://127.0.0.1:" + port + "/search",
				new ArrayList<BasicNameValuePair>());

		// The failure gives an empty Data, with null stores and zero counts, rather than null.
		assertNull(data.getStores());
		assertEquals(0, data.getResult_count());
		assertEquals(0, data.getTotal_no_of_rows());
	}
}
