/*
 * Works as the start command. It starts the local store server and sets up MainActivity under
 * Robolectric. It waits until the category spinner has an adapter, then prints the visible texts
 * and the spinner entries. Last, it opens the spinner and paints every window onto one bitmap,
 * saved as target/screen.png. Native graphics mode makes the drawing produce real pixels.
 */
package com.obbevo.guladf;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import storeserver.StoreServer;

/**
 * The start command (see README): runs the app under Robolectric against the store server,
 * prints the search screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {

		StoreServer.start();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Spinner spinner = activity.findViewById(R.id.spinnerCategories);

		Waits.until(() -> spinner.getAdapter() != null);

		System.out.println("Screen: " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView());
		System.out.print("Spinner:");
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			System.out.print(" [" + spinner.getAdapter().getItem(i) + "]");
		}
		System.out.println();

		// The spinner is opened, so that the screenshot shows its categories.
		spinner.performClick();
		// Runs the queued main-thread work, so the opened popup is laid out before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// The qualifiers give 360 by 640 dp at xhdpi, twice the baseline density, so the screen is
		// 720 by 1280 pixels; the bitmap takes the decor view's size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// WindowManagerGlobal's private view list holds the root view of each window, including
		// the one the open spinner adds, which drawing the decor view alone would miss.
		Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
		views.setAccessible(true);
		for (View root : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			canvas.save();
			// The decor is drawn at the origin and other windows at their layout offsets, inside
			// save and restore so that each translation is undone.
			canvas.translate(root == decor ? 0 : lp.x, root == decor ? 0 : lp.y);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png");
	}

	private static void printTexts(View view) {

		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field prints its hint instead.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			System.out.println(view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
