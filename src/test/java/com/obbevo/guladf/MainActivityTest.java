/*
 * Robolectric tests of app start against the local store server. They cover the application and
 * push setup, and the search fragment as the first screen. They check that the category spinner is
 * filled from the server and the categories are cached. With no active network, the spinner is
 * filled from the cache.
 */
package com.obbevo.guladf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import com.db.Queries;
import com.models.Category;
import com.parse.Parse;
import com.parse.PushService;
import com.zalnevan.SearchFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	private static List<String> items(Spinner spinner) {

		List<String> names = new ArrayList<String>();
		SpinnerAdapter adapter = spinner.getAdapter();
		// A null adapter ends the loop at once, giving an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	@Test
	public void startsOnTheSearchScreen() {

		// Checks that this application class is in use and has set up the push library with
		// MainActivity as its target.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ParseApplication);
		assertSame(MainActivity.class, PushService.defaultPushCallback);
		assertEquals(RuntimeEnvironment.getApplication(), Parse.applicationContext);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);
		assertTrue(main.findViewById(R.id.btnSearch).isShown());
	}

	@Test
	public void listsTheServersCategoriesAndCachesThem() throws Exception {

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Spinner spinner = main.findViewById(R.id.spinnerCategories);
		Waits.until(() -> spinner.getAdapter() != null);

		// The spinner has a leading All categories entry plus the three categories from the
		// server, while only those three are cached.
		assertEquals(List.of("All categories", "Cafes", "Groceries", "Books"), items(spinner));
		assertEquals(3, main.getQueries().getCategories().size());
	}

	@Test
	public void offlineListsTheCachedCategories() throws Exception {

		Context app = RuntimeEnvironment.getApplication();
		Category cat = new Category();
		cat.setCategory_id(7);
		cat.setCategory("Bakeries");
		// Cached before the activity starts. With no active network, the start reads categories
		// from the database, and this row is the only one the test's database holds.
		new Queries(app).insertCategory(cat);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		assertEquals(List.of("All categories", "Bakeries"), items((Spinner) main.findViewById(R.id.spinnerCategories)));
	}
}
