/*
 * Holds one staff member's details as public string fields, with no behaviour.
 */
package com.galsavio.SpecialOfficer.models;

public class StaffList {
    public String  name, contact, email, designation, image, unique_id, address, category, subcategory;
}
