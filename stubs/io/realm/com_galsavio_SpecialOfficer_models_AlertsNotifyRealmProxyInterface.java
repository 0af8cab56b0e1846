package io.realm;

/** Stand-in for the accessor interface that Realm's annotation processor generates for AlertsNotify. */
public interface com_galsavio_SpecialOfficer_models_AlertsNotifyRealmProxyInterface {
    String realmGet$timestamp();

    void realmSet$timestamp(String value);

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$description();

    void realmSet$description(String value);

    String realmGet$panchayat();

    void realmSet$panchayat(String value);

    String realmGet$panchayat_name();

    void realmSet$panchayat_name(String value);
}
