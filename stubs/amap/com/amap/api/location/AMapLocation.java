// Stand-in for the old AMap location SDK 1.x (not served by Maven Central): a fix with the city it
// lies in and the outcome (getAMapException) of the request.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String city;
    private final AMapLocException exception;

    AMapLocation(Location fix, String city, AMapLocException exception) {
        super(fix);
        this.city = city;
        this.exception = exception;
    }

    public String getCity() {
        return city;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
