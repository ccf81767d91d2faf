// Stand-in for the location SDK (not served by any registry here): receives the fixes of a started
// LocationClient on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
