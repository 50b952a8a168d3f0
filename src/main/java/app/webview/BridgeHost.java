/*
 * Serves the page's position requests through the platform LocationManager and answers them by
 * loading javascript: URLs into the host's web view. A request is refused at once with error code
 * 2 when neither GPS nor network location is enabled. Otherwise it joins the pending list and the
 * listener is registered. The first fix answers every pending request with success. A request
 * still waiting when checkTimeouts runs past its timeout gets error code 3. Both paths unregister
 * the listener once nothing is pending. The pending list is shared between the main looper, which
 * delivers fixes, and the timer thread, so every access locks on it.
 */
package app.webview;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Geolocation for the page: each getCurrentPosition request waits for the next fix, or for its
 * timeout, which CheckTimeoutTask checks on the timer's thread.
 */
public final class BridgeHost implements JsInterface, LocationListener {
	private static final String JS_INTERFACE_NAME = "cjs_geolocation";
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	private MenuManager host;
	private LocationManager locationManager;
	/**
	 * Requests still waiting for a fix; guarded by its own monitor.
	 */
	private ArrayList<TimedCallback> pending;

	public BridgeHost(Activity activity, MenuManager host, LocationManager locationManager) {
		this.host = host;
		this.locationManager = locationManager;
		this.pending = new ArrayList<TimedCallback>();
	}

	/**
	 * Binds the value to the callback's first parameter and then runs the callback's body. For
	 * example, "function(e){fail(e)}" with value V gives "javascript: {{e= V;} {fail(e)}}". A
	 * callback with no parameters gets only its body, and parameters after the first are not set.
	 */
	private void runCallback(String callback, String value) {
		String[] args = WebViewController.parseArgs(callback);
		host.menuBridge.loadWebView("javascript: {" + (args.length > 0 ? "{" + args[0] + "= " + value + ";} " : "")
				+ WebViewController.extractJsBody(callback) + "}", true);
	}

	public final void getCurrentPosition(String successCallback, String errorCallback, long timeoutMillis) {
		String provider = null;
		// GPS is preferred whenever it is enabled; network location is used only as the fallback.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider == null) {
			runCallback(errorCallback, "{code: 2, message: \"Position unavailable\"}");
			return;
		}
		// The request is queued before updates are requested, so a fix delivered right away still
		// finds it.
		synchronized (pending) {
			pending.add(new TimedCallback(this, successCallback, errorCallback, timeoutMillis));
		}
		// Zero minimum time and distance ask for the next fix as soon as possible. Fixes arrive on
		// the main looper, and a repeat call registers the same listener again.
		locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
	}

	/**
	 * Removes expired requests through the iterator, so the loop can delete while it walks. Each
	 * expired request is answered with error code 3. Updates stop only when the list ends up
	 * empty, so requests that have not expired keep waiting for a fix.
	 */
	final void checkTimeouts() {
		synchronized (pending) {
			for (Iterator<TimedCallback> iter = pending.iterator(); iter.hasNext();) {
				TimedCallback request = iter.next();
				if (request.isPastTimeout()) {
					iter.remove();
					runCallback(request.getCallback(ERROR), "{code: 3, message: \"Timeout\"}");
				}
			}
			if (pending.isEmpty()) {
				locationManager.removeUpdates(this);
			}
		}
	}

	@Override
	public final String getJSInterfaceName() {
		return JS_INTERFACE_NAME;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// One fix serves every waiting request, whatever timeout each one asked for.
		GeoPosition position = new GeoPosition(this);
		position.latitude = location.getLatitude();
		position.longitude = location.getLongitude();
		position.altitude = location.getAltitude();
		position.accuracy = location.getAccuracy();
		position.speed = location.getSpeed();
		position.timestamp = location.getTime();
		synchronized (pending) {
			for (Iterator<TimedCallback> iter = pending.iterator(); iter.hasNext();) {
				runCallback(iter.next().getCallback(SUCCESS), position.toString());
			}
			// Clearing and unregistering under the lock means a later checkTimeouts finds nothing
			// to time out.
			pending.clear();
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Losing a provider does not fail waiting requests; they end by a fix or by their timeout.
	 */
	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
