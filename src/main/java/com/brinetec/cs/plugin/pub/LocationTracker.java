/*
 * Obtains one device location and publishes it as a PPI_location cookie on the AppConfig2 base URL
 * and in preferences under that config's preference name. startLocating races two threads: a
 * looper thread registers network and GPS listeners at the configured LbsTime interval, while
 * another polls the cached last-known fix every 10 ms for at most 1000 tries. The first live fix
 * removes both listeners, stores and publishes the point, quits the looper and sets locationFixed,
 * so a poller that finishes later leaves the point alone. The cookie value is always the encoded
 * string longitude,latitude.
 */
package com.brinetec.cs.plugin.pub;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brinetec.cs.plugin.util.PluginResources;

public class LocationTracker {
	private LocationManager locationManager;
	private Context context;
	private LocationListener gpsListener;
	private LocationListener networkListener;
	private Looper looper;
	private Thread looperThread;
	/**
	 * Shared by every instance; null until a live fix or a cached location is stored.
	 */
	private static GeoPoint lastLocation = null;
	// 等待最后已知位置的次数，超过1000次不再等待
	private int attempts;
	// 收到定位更新后，其他定位线程不再更新地理位置
	private boolean locationFixed;

	/**
	 * The cookie is set on AppConfig2.getBaseUrl(), and sync() is called so the cookie gets
	 * written out.
	 */
	public static void setLocationCookie(String locationString) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are switched on before the value is set, so the setCookie call below is not
		// ignored.
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(AppConfig2.getBaseUrl(), "PPI_location="
				+ locationString);
		CookieSyncManager.getInstance().sync();
	}

	public static GeoPoint getLastLocation() {
		return lastLocation;
	}
	
	public static GeoPoint loadSavedLocation(Context context) {
		// The defaults are null, so a missing latitude or longitude makes the method return null
		// without touching the cookie.
		String lat = PluginResources.getString(context, AppConfig2.getPrefName(),
				"brinetecLat", null);
		String lon = PluginResources.getString(context, AppConfig2.getPrefName(),
				"brinetecLon", null);
		GeoPoint location = null;
		if (lat != null && lon != null) {
			location = new GeoPoint();
			location.latitude = Double.parseDouble(lat);
			location.longitude = Double.parseDouble(lon);

			// Longitude comes first: a saved point at latitude 31.2, longitude 121.5 becomes
			// "121.5,31.2" before encoding, the same order the listener and poller use.
			StringBuilder locationStringBuff = new StringBuilder();
			locationStringBuff.append(location.longitude);
			locationStringBuff.append(",");
			locationStringBuff.append(location.latitude);
			// Loading also republishes the cookie as a side effect.
			setLocationCookie(AppConfig2
					.encodeLocation(locationStringBuff.toString()));
		}
		return location;
	}

	private void saveLocation(GeoPoint location) {
		// Values are stored as the default string form of a double, such as "31.2", which
		// loadSavedLocation parses back with Double.parseDouble.
		PluginResources.putString(context, AppConfig2.getPrefName(), "brinetecLat",
				"" + location.latitude);
		PluginResources.putString(context, AppConfig2.getPrefName(), "brinetecLon",
				"" + location.longitude);
	}

	public LocationTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocating() {
		// Both threads write the same static lastLocation; whether the poller writes at all
		// depends on locationFixed when its loop ends.
		looperThread = new LocationLooperThread();
		looperThread.start();
		new Thread(new Runnable() {
			public void run() {
				LocationTracker.this.requestLastKnownLocation();
			}
		}).start();
	}

	private boolean isGpsEnabled() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return true;
		return false;
	}

	private boolean isNetworkEnabled() {
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return true;
		return false;
	}

	/**
	 * 搜索最后一次访问的地理位置，调用此函数
	 */
	private void requestLastKnownLocation() {
		String provider = null;
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		crit.setAltitudeRequired(false);
		crit.setBearingRequired(false);
		crit.setCostAllowed(true);
		crit.setPowerRequirement(Criteria.POWER_LOW);

		// Passing true limits the choice to enabled providers. When none qualifies, GPS is used
		// anyway, and an enabled GPS always replaces the chosen provider.
		provider = locationManager.getBestProvider(crit, true);
		if (provider == null) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider != null && isGpsEnabled()) {
			provider = LocationManager.GPS_PROVIDER;
		}
		Location lastLocation = null;
		// At most 1000 polls 10 ms apart, counted across all calls on this instance; the local
		// lastLocation shadows the static field.
		while (lastLocation == null && attempts < 1000) {
			lastLocation = locationManager.getLastKnownLocation(provider);
			attempts++;
			// try to wait 10ms for a new retry
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (lastLocation != null && !locationFixed) {
			LocationTracker.lastLocation = new GeoPoint();
			LocationTracker.lastLocation.longitude = lastLocation.getLongitude();
			LocationTracker.lastLocation.latitude = lastLocation.getLatitude();
			setLocationCookie(AppConfig2
					.encodeLocation(LocationTracker.lastLocation.longitude
							+ ","
							+ LocationTracker.lastLocation.latitude));
			saveLocation(LocationTracker.lastLocation);
		}
	}

	private void requestUpdates() {
		// 1000 ms stands whenever LbsTime is missing or not an integer, because any exception from
		// the lookup or Integer.parseInt is swallowed; a value of "3000" gives a 3000 ms minimum
		// interval.
		int lbsInterval = 1000;
		try {
			lbsInterval = Integer.parseInt(AppConfig2.getConfigValue("LbsTime"));
		} catch (Exception e) {
		}
		if (isNetworkEnabled()) {
			networkListener = new LocationUpdateListener();
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, lbsInterval, 1.0f,
					networkListener, looper);
		}
		if (isGpsEnabled()) {
			gpsListener = new LocationUpdateListener();
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, lbsInterval, 1.0f, gpsListener,
					looper);
		}
	}

	private void stopUpdates() {
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
			gpsListener = null;
		}
		if (networkListener != null) {
			locationManager.removeUpdates(networkListener);
			networkListener = null;
		}
	}

	private class LocationUpdateListener implements LocationListener {
		public void onLocationChanged(Location location) {
			// Removing both listeners first stops further updates from either provider after this
			// fix.
			stopUpdates();
			try {
				// The lock is this listener object, so the network and GPS listeners each lock a
				// different object.
				synchronized (this) {
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					LocationTracker.lastLocation = new GeoPoint();
					LocationTracker.lastLocation.latitude = lat;
					LocationTracker.lastLocation.longitude = lon;
					saveLocation(LocationTracker.lastLocation);
					StringBuilder locationStringBuff = new StringBuilder();
					locationStringBuff.append(LocationTracker.lastLocation.longitude);
					locationStringBuff.append(",");
					locationStringBuff.append(LocationTracker.lastLocation.latitude);
					setLocationCookie(AppConfig2
							.encodeLocation(locationStringBuff.toString()));
					// Quitting ends LocationLooperThread.run; locationFixed is set only
					// afterwards, and the poller reads it once after its loop.
					looper.quit();
					locationFixed = true;
				}
			} catch (Exception e) {
				// Any exception is only printed; the cookie and preference writes are not retried.
				e.printStackTrace();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private class LocationLooperThread extends Thread {
		@Override
		public void run() {
			// The looper must exist before requestUpdates runs, because both listeners are bound
			// to it and their callbacks run on this thread.
			Looper.prepare();
			looper = Looper.myLooper();
			LocationTracker.this.requestUpdates();
			Looper.loop();
		}
	}
}
