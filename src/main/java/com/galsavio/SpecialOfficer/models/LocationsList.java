/*
 * Holds one location name as a plain object, set in the constructor and readable or replaceable
 * through the getter and setter.
 */
package com.galsavio.SpecialOfficer.models;

public class LocationsList {
    private String LocationName;

    public LocationsList(String LocationName) {
        this.LocationName = LocationName;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String LocationName) {
        this.LocationName = LocationName;
    }

}
