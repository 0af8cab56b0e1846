/*
 * Holds one tax row's type, demand, collection and DemVal as public strings.
 */
package com.galsavio.SpecialOfficer.models;

public class TaxList {
    public String taxtype, demand, collection, DemVal;
}
