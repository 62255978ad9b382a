package com.solberix.common;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SessionData {

    /**
     * Starts as "0" until changed.
     */
    public String transactionAmount = "0";

    public boolean isSynced = false;

    public boolean isLoaded = false;

    public String lastError = null;

    public String name;
    public String email;
    public String phone;
    public String address;
    public String note = "";

    /**
     * Entries are ordered by Date, and a repeated Date replaces the earlier entry.
     */
    public TreeMap<Date, String> history = new TreeMap<>();
    public Map<String, HashMap<String, String>> cache = new HashMap<>();

    /**
     * The mobile argument is stored in phone.
     */
    public SessionData( String name, String email, String mobile, String address, String note ) {
        this.name     = name;
        this.email    = email;
        this.phone   = mobile;
        this.address = address;
        this.note    = note;
    }

}
