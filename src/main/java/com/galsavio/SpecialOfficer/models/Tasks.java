/*
 * Holds one task's details, including dates and priority, as public string fields.
 */
package com.galsavio.SpecialOfficer.models;

public class Tasks {
    public String  title, description, tasks, classification, link, start_date, end_date, priority, uid;
    public String timestamp;
}
