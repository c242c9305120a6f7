/*
 * Hosts the search screen and owns the one Queries instance, which fragments reach through
 * getQueries(). It also passes LocationManager fixes on to a single registered listener. Each fix
 * is stored in the static location field before the listener hears of it, so any code can read the
 * latest fix. The listener also gets the previous fix, which is null on the first one. Location
 * updates start only once the permission is held.
 */
package com.obbevo.guladf;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.db.Queries;
import com.zalnevan.SearchFragment;

public class MainActivity extends FragmentActivity implements LocationListener {

	public interface OnLocatonListener {
		void onLocationChanged(Location prevLoc, Location currentLoc);
	}

	// The last location fix, null until the first one.
	public static Location location;

	// How far down from the top notifiers show, in pixels.
	public static int offsetY = 0;

	private static final int REQUEST_LOCATION = 1;

	private Queries q;
	private OnLocatonListener mLocationCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		q = new Queries(this);

		// On recreation the fragment manager restores the fragment itself, so a new one is added
		// only on first creation; replacing it then would drop the restored fragment's state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new SearchFragment())
					.commit();
		}
	}

	@Override
	protected void onDestroy() {

		// Updates were registered with this activity as listener, so they are removed here;
		// otherwise the location manager would keep calling a destroyed activity.
		super.onDestroy();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	public Queries getQueries() {
		return q;
	}

	// Starts location updates for the listener, asking for the permission first when needed.
	public void setOnLocatonListener(OnLocatonListener listener) {

		// Replaces any earlier listener, so only one is called for each fix.
		mLocationCallback = listener;

		if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocationUpdates();
		} else {
			requestPermissions(new String[] { permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// grantResults is empty when the request was interrupted, so its length is checked before
		// the first entry is read.
		if (requestCode == REQUEST_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startLocationUpdates();
		}
	}

	@SuppressLint("MissingPermission")
	private void startLocationUpdates() {

		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		for (String provider : lm.getProviders(true)) {
			// A minimum time and distance of zero ask each enabled provider for every fix it
			// produces.
			lm.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	public void onLocationChanged(Location currentLoc) {

		Location prevLoc = location;
		location = currentLoc;

		if (mLocationCallback != null) {
			mLocationCallback.onLocationChanged(prevLoc, currentLoc);
		}
	}

	// Before API 30 these have no default body.
	@Override public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override public void onProviderEnabled(String provider) { }

	@Override public void onProviderDisabled(String provider) { }

	public void showSwipeProgress() {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	public void hideSwipeProgress() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
