package com.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.obbevo.guladf.R;

public class MGUtilities {

	public static String getStringFromResource(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static boolean hasConnection(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network reads as offline.
		return info != null && info.isConnected();
	}

	// Shows the "no results found" notifier near the top of the screen, offsetY pixels down.
	public static void showNotifier(Activity activity, int offsetY) {

		Toast toast = makeNotifier(activity, R.layout.notifier_results);
		// Spans the width and sits offsetY pixels below the top.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offsetY);
		toast.show();
	}

	// Shows the layout as a notifier for the toast's default time.
	public static void showNotifierNoDuration(Activity activity, int layoutId) {
		makeNotifier(activity, layoutId).show();
	}

	/**
	 * A Toast with a custom view, LENGTH_SHORT by default; inflating with no parent drops the
	 * root's layout parameters.
	 */
	private static Toast makeNotifier(Activity activity, int layoutId) {

		Toast toast = new Toast(activity);
		toast.setView(activity.getLayoutInflater().inflate(layoutId, null));
		return toast;
	}
}
