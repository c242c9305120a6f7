/*
 * Robolectric tests of the store list in SearchResultActivity. One test opens the activity with an
 * intent that already carries stores and checks the rows it draws. The other drives MainActivity's
 * search against the local StoreServer, then opens the list with the intent MainActivity started
 * and pages through it with the load-more row. The server is started once, before any test runs.
 */
package com.zalnevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.models.Store;
import com.obbevo.guladf.MainActivity;
import com.obbevo.guladf.R;
import com.obbevo.guladf.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	/**
	 * MainActivity's searches send HTTP requests, so the server must be up before the first test;
	 * a second start in the same JVM returns at once.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	/**
	 * setup() takes the activity through its full start-up, so the ListView and its adapter exist
	 * by the time they are returned.
	 */
	private static ListView open(Intent intent) {
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get().findViewById(R.id.listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Store store(String name, String address, double distance) {
		Store store = new Store();
		store.setStore_name(name);
		store.setStore_address(address);
		store.setDistance(distance);
		return store;
	}

	@Test
	public void listsTheStoresItIsHanded() {

		ArrayList<Store> stores = new ArrayList<Store>();
		stores.add(store("Corner Cafe", "12 Market Street", 2.5));
		// A distance of -1 is expected to leave tvDistance empty, while 2.5 is shown with two
		// decimals as "2.50 km".
		stores.add(store("Harbour Cafe", "1 Dock Street", -1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("searchResults", stores).putExtra("willNotFetchAgain", true);

		// With willNotFetchAgain set, the count is exactly the two stores handed in, with no extra
		// load-more row.
		ListView list = open(intent);

		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Corner Cafe", text(row, R.id.tvTitle));
		assertEquals("12 Market Street", text(row, R.id.tvAddress));
		assertEquals("2.50 km", text(row, R.id.tvDistance));
		assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.tvDistance));

		// An intent without searchResults must still open, and it shows an empty list.
		intent.removeExtra("searchResults");
		assertEquals(0, open(intent).getAdapter().getCount());
	}

	@Test
	public void loadMoreAppendsTheNextPageThenOffersNoMore() throws Exception {

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View progress = main.findViewById(R.id.progressBar);
		// The search is only started once MainActivity's own start-up load has finished and hidden
		// the progress bar.
		Waits.until(() -> progress.getVisibility() == View.GONE);
		// A search that fits one page comes first: the next one must still offer more.
		Intent results = null;
		// Each pass replaces results, so only the intent from the second search, the empty
		// keywords, is opened below.
		for (String keywords : new String[] { "cafe", "" }) {
			((EditText) main.findViewById(R.id.txtKeywords)).setText(keywords);
			main.findViewById(R.id.btnSearch).performClick();
			Waits.until(() -> progress.getVisibility() == View.GONE);
			results = shadowOf(main).getNextStartedActivity();
		}

		ListView list = open(results);
		ListAdapter adapter = list.getAdapter();

		// Five stores of eight and the load-more row.
		assertEquals(6, adapter.getCount());
		View loadMore = adapter.getView(5, null, list);
		assertNotNull(loadMore.findViewById(R.id.linearLoadMore));
		// The next page is fetched in the background, so the test waits for the adapter to grow.
		// Eight rows means all eight stores are shown and the load-more row has gone, which the
		// last two asserts confirm.
		loadMore.performClick();
		Waits.until(() -> adapter.getCount() == 8);
		assertEquals("Harbour Cafe", text(adapter.getView(7, null, list), R.id.tvTitle));
		assertNull(adapter.getView(7, null, list).findViewById(R.id.linearLoadMore));
	}
}
