package com.app.jiaxiao.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.app.jiaxiao.MyApplication;
import com.baidu.location.BDLocation;

import java.util.List;
import java.util.Locale;

/**
 * One location fix from the system LocationManager (the last known fix of an enabled provider,
 * else a single update), named through Geocoder and handed on as a BDLocation.
 */
public class BaiduMapManager {

	public interface LocationChangedListener {
		void onLocationChanged(BDLocation bdLocation);
	}

	private static BaiduMapManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext = MyApplication.mContext;
	/**
	 * The locale sets the language of the returned address names.
	 */
	private final Geocoder mGeocoder = new Geocoder(mContext, Locale.CHINA);
	private LocationManager mLocationManager;
	private LocationChangedListener mListener;

	private final LocationListener mSystemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** A new instance when the app context has changed (a new Application, as in each test). */
	public static synchronized BaiduMapManager getInstance() {
		// Compared by identity, so any new Application context replaces the instance.
		if (sInstance == null || sInstance.mContext != MyApplication.mContext) {
			sInstance = new BaiduMapManager();
		}
		return sInstance;
	}

	public void requestLocation(LocationChangedListener listener) {
		// Replaces any earlier listener. Only the latest caller gets the fix.
		mListener = listener;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers count. The first one with any last known fix wins, however
			// old the fix is.
			List<String> providers = mLocationManager.getProviders(true);
			for (String provider : providers) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null) {
					deliver(last);
					return;
				}
			}
			// With no enabled provider nothing is ever delivered.
			if (!providers.isEmpty()) {
				// The update arrives on the main looper and goes through deliver like a cached
				// fix.
				mLocationManager.requestSingleUpdate(providers.get(0), mSystemListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
	}

	/**
	 * Clears the listener first, so geocodes still in flight are dropped when they post back.
	 */
	public void destroyLocation() {
		mListener = null;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mSystemListener);
		}
	}

	/**
	 * Geocodes off the main thread, then calls the listener on it. A fix that cannot be named is
	 * dropped, so it never blanks the stored city.
	 */
	private void deliver(final Location fix) {
		// Geocoder lookups block, so they run on their own thread.
		new Thread(() -> {
			List<Address> list = null;
			try {
				list = mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (list == null || list.isEmpty()) {
				return;
			}
			Address address = list.get(0);
			final BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude(fix.getLatitude());
			bdLocation.setLongitude(fix.getLongitude());
			bdLocation.setAddrStr(address.getAddressLine(0));
			bdLocation.setCity(address.getLocality());
			bdLocation.setDistrict(address.getSubLocality());
			mHandler.post(() -> {
				// Checked on the main thread, so a destroyLocation that runs before this post
				// suppresses the call.
				if (mListener != null) {
					mListener.onLocationChanged(bdLocation);
				}
			});
		}).start();
	}
}
