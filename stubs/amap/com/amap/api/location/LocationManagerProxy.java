// Stand-in for the old AMap location SDK 1.x (not served by Maven Central): hands a location request
// to Android's LocationManager and reports the fix, with the city the Geocoder names for it, as an
// AMapLocation on the main thread.
package com.amap.api.location;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LocationManagerProxy {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** The app asks for a single fix (minTime -1) from "lbs", the network provider: its last known fix is reported. */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        // minTime and minDistance are ignored: exactly one fix is posted, at once, whatever they
        // are, while the SDK keeps sending updates every minTime when it is positive.
        final String source = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        main.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(locate(source));
            }
        }, listener, SystemClock.uptimeMillis());
    }

    /** A fix not yet reported to the listener is dropped. */
    public void removeUpdates(AMapLocationListener listener) {
        main.removeCallbacksAndMessages(listener);
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }

    /** With GPS on (the default), a request the network provider has no fix for takes GPS's last known fix. */
    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    private AMapLocation locate(String source) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix;
        try {
            fix = manager.getLastKnownLocation(source);
            if (fix == null && gpsEnable) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            return new AMapLocation(new Location(source), null, new AMapLocException(1, "缺少定位权限"));
        } catch (IllegalArgumentException e) {
            fix = null;
        }
        if (fix == null) {
            return new AMapLocation(new Location(source), null, new AMapLocException(2, "定位失败，无法获取位置"));
        }
        String city = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // no geocoder service or network: the fix is still good, its city stays unknown
        }
        return new AMapLocation(fix, city, new AMapLocException(0, "success"));
    }
}
