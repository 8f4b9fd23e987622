/*
 * Obtains one device location, reports it to a Handler, and caches it in preferences and a static
 * field. startLocating starts two racing threads: a looper thread registers network and GPS
 * listeners and waits for a live fix, while a second thread polls the cached last-known fix every
 * 10 ms. The first live fix removes both listeners, stores the point, sends a JSON message with
 * what 0 to the handler and quits the looper. If that happens before the poller finishes, the
 * located flag keeps the poller from overwriting the point. A polled fix is saved but never sent
 * to the handler.
 */
package com.brinetec.cs.plugin.pub;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinetec.cs.plugin.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequester {
	private LocationManager locationManager;
	private Handler handler;
	private HandlerLocationListener gpsListener = null;
	private HandlerLocationListener networkListener = null;
	private Looper looper = null;
	private LocatorThread looperThread = null;
	private static Context appContext;
	private static GeoPoint lastLocation = null;
	/**
	 * Counts last-known polls and is never reset, so the 1000-poll limit spans all calls on one
	 * instance.
	 */
	private int attempts;
	private boolean located;

	private class HandlerLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {
			// Removing both listeners first means no further updates arrive from either provider
			// after this fix.
			stopUpdates();
			try {
				// Holding the looperThread monitor is required for the notify call below, which
				// throws IllegalMonitorStateException otherwise.
				synchronized (looperThread) {
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					lastLocation = new GeoPoint();
					lastLocation.latitude = lat;
					lastLocation.longitude = lon;
					saveLocation(lastLocation);
					JSONObject successObject = new JSONObject();
					// For a fix at latitude 31.2, longitude 121.5 the message object is
					// {errCode:0, errMsg:"", lng:121.5, lat:31.2}.
					successObject.put("errCode", 0);
					successObject.put("errMsg", "");
					successObject.put("lng", lon);
					successObject.put("lat", lat);
					Message msg = new Message();
					msg.obj = successObject;
					msg.what = 0;
					if (handler != null)
						handler.sendMessage(msg);
					// Quitting ends Looper.loop in LocatorThread.run, so that thread finishes once
					// a fix is handled.
					looper.quit();
					looperThread.notify();
					located = true;
				}
			} catch (Exception e) {
				// The error reply keeps the same shape with errCode 1 and zero coordinates, plus
				// an adress field holding two single quotes.
				JSONObject errorObject = new JSONObject();
				try {
					errorObject.put("errCode", 1);
					errorObject.put("errMsg", "定位出错");
					errorObject.put("lng", 0);
					errorObject.put("lat", 0);
					errorObject.put("adress", "''");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = errorObject;
				msg.what = 0;
				if (handler != null)
					handler.sendMessage(msg);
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

	public LocationRequester(Context context, Handler handler) {
		// appContext is static, so the context from the most recent constructor call is the one
		// used by saveLocation.
		this.appContext = context;
		this.handler = handler;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	private class LocatorThread extends Thread {
		@Override
		public void run() {
			// The looper must exist before requestUpdates runs, because both listeners are bound
			// to it and their callbacks run on this thread.
			Looper.prepare();
			looper = Looper.myLooper();
			LocationRequester.this.requestUpdates();
			Looper.loop();
		}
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
		// anyway, and an enabled GPS always replaces the chosen provider, so network becomes gps.
		provider = locationManager.getBestProvider(crit, true);
		if (provider == null) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider != null && isGpsEnabled()) {
			provider = LocationManager.GPS_PROVIDER;
		}
		Location lastLocation = null;
		// At most 1000 polls 10 ms apart, about 10 seconds plus call time. The local lastLocation
		// shadows the static field, hence the class-qualified names below.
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
		if (lastLocation != null && !located) {
			LocationRequester.lastLocation = new GeoPoint();
			LocationRequester.lastLocation.longitude = lastLocation.getLongitude();
			LocationRequester.lastLocation.latitude = lastLocation.getLatitude();
			saveLocation(LocationRequester.lastLocation);
		}
	}

	/**
	 * Registers each enabled provider with a 1000 ms minimum interval and a 1 m minimum distance;
	 * with neither enabled nothing is registered and the looper thread waits with no fix.
	 */
	public void requestUpdates() {
		if (isNetworkEnabled()) {
			this.networkListener = new HandlerLocationListener();
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 1.0f,
					networkListener, looper);
		}

		if (isGpsEnabled()) {
			this.gpsListener = new HandlerLocationListener();
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 1.0f, gpsListener,
					looper);
		}
	}

	public void stopUpdates() {
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
			gpsListener = null;
		}
		if (networkListener != null) {
			locationManager.removeUpdates(networkListener);
			networkListener = null;
		}
	}

	/**
	 * get the location
	 */
	public void startLocating() {
		if (looperThread != null)
			looperThread = null;

		looperThread = new LocatorThread();
		looperThread.start();
		new Thread(new Runnable() {
			public void run() {

				LocationRequester.this.requestLastKnownLocation();

			}
		}).start();
	}

	public static GeoPoint getLastLocation() {
		return lastLocation;
	}

	public void saveLocation(GeoPoint location) {
		PreferenceStore.putString(appContext, PluginConfig.getPreferencesName(), "brinetecLat",
				"" + location.latitude);
		PreferenceStore.putString(appContext, PluginConfig.getPreferencesName(), "brinetecLon",
				"" + location.longitude);
	}

	/**
	 * The "0.0" defaults are passed for missing keys, so unless the store returns null the result
	 * is a GeoPoint at 0.0, 0.0 rather than null; a stored value that is not a number makes
	 * parseDouble throw.
	 */
	public static GeoPoint loadSavedLocation(Context context) {
		String lat = PreferenceStore.getString(context, PluginConfig.getPreferencesName(),
				"brinetecLat", "0.0");
		String lon = PreferenceStore.getString(context, PluginConfig.getPreferencesName(),
				"brinetecLon", "0.0");
		GeoPoint location = null;
		if (lat != null && lon != null) {
			location = new GeoPoint();
			location.latitude = Double.parseDouble(lat);
			location.longitude = Double.parseDouble(lon);
		}
		return location;
	}
}
