/*
 * Holds one alert as a Realm model with string fields for timestamp, title, description, panchayat
 * and panchayat_name. Each public getter and setter goes through the matching realmGet$ or
 * realmSet$ method instead of touching the field. A Realm-generated proxy subclass that overrides
 * those methods therefore reads and writes the stored record, while an unmanaged instance falls
 * back to the plain fields shown here.
 */
package com.galsavio.SpecialOfficer.models;

import io.realm.RealmObject;
import io.realm.com_galsavio_SpecialOfficer_models_AlertsNotifyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class AlertsNotify extends RealmObject
        implements com_galsavio_SpecialOfficer_models_AlertsNotifyRealmProxyInterface {

    /**
     * These public fields are read and written by the realmGet$/realmSet$ methods below, so
     * reading them directly skips any proxy override.
     */
    public String timestamp;
    public String title;
    public String description;
    public String panchayat;
    public String panchayat_name;

    public AlertsNotify() {
        // Only a proxy subclass instance needs its object context injected; a plain new
        // AlertsNotify() skips this and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getPanchayat() {
        return realmGet$panchayat();
    }

    public void setPanchayat(String panchayat) {
        realmSet$panchayat(panchayat);
    }

    public String getPanchayat_name() {
        return realmGet$panchayat_name();
    }

    public void setPanchayat_name(String panchayat_name) {
        realmSet$panchayat_name(panchayat_name);
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(String timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Each realmGet$/realmSet$ method here is the unmanaged version and touches only its field;
     * the proxy interface makes them overridable.
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$panchayat() {
        return panchayat;
    }

    @Override
    public String realmGet$panchayat_name() {
        return panchayat_name;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$panchayat(String panchayat) {
        this.panchayat = panchayat;
    }

    @Override
    public void realmSet$panchayat_name(String panchayat_name) {
        this.panchayat_name = panchayat_name;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
