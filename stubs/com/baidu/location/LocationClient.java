// Stand-in for the location SDK (not served by any registry here); the device's position is what the
// run sets in the system properties location.province, location.city and location.district, read at
// every fix. Once started, the client hands its listeners a fix on the main thread, then again every
// scan span until stopped. With a province set the fix is a network fix (a missing city is the
// province, a missing district empty); with none set it is an error fix (TypeCriteriaException).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LocationClient {

	public static final String PROVINCE = "location.province";
	public static final String CITY = "location.city";
	public static final String DISTRICT = "location.district";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = currentFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private static BDLocation currentFix() {
		String province = System.getProperty(PROVINCE, "");
		if (TextUtils.isEmpty(province)) {
			return new BDLocation(BDLocation.TypeCriteriaException, "", "", "");
		}
		String city = System.getProperty(CITY, "");
		return new BDLocation(BDLocation.TypeNetWorkLocation, province,
				TextUtils.isEmpty(city) ? province : city, System.getProperty(DISTRICT, ""));
	}
}
