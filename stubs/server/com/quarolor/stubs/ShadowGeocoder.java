/*
 * Stand-in for the device's geocoding backend: a Robolectric shadow of android.location.Geocoder
 * (declared in src/test/resources/robolectric.properties) over the table of places in
 * stubs/places.csv. Robolectric's own one answers nothing.
 */
package com.quarolor.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        found.add(address(WeatherServer.nearest(latitude, longitude)));
        return found;
    }

    /** The places named so, with or without ", <country>", ignoring case. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (String[] p : WeatherServer.PLACES)
            if (found.size() < maxResults && (locationName.equalsIgnoreCase(p[0]) || locationName.equalsIgnoreCase(p[0] + ", " + p[2])))
                found.add(address(p));
        return found;
    }

    private static Address address(String[] place) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, place[0] + ", " + place[2]);
        a.setLatitude(Double.parseDouble(place[3]));
        a.setLongitude(Double.parseDouble(place[4]));
        return a;
    }
}
