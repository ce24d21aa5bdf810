// Stand-in for the old AMap location SDK 1.x (not served by Maven Central): the listener that
// LocationManagerProxy reports to. Like the SDK's, it is also an android.location.LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation amapLocation);
}
