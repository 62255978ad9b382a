/*
 * Mutable per-game record. Code, label, folders and data file come from the constructor, while
 * flags, last error, amount, history and cache start at defaults. Fields are public and
 * unsynchronized.
 */
package com.solberix.common;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SessionData {

    public String transactionAmount = "0";

    public boolean isSynced = false;

    public boolean isLoaded = false;

    public String lastError = null;

    public String gameCode;
    public String label;
    public String folder;
    public String mainFolder;
    public String dataFile = "";

    /**
     * The TreeMap keeps entries ascending by Date, and a second entry with an equal Date replaces
     * the first.
     */
    public TreeMap<Date, String> history = new TreeMap<>();
    public Map<String, HashMap<String, String>> cache = new HashMap<>();

    public SessionData( String gameCode, String label, String folder, String mainFolder, String dataFile ) {
        this.gameCode   = gameCode;
        this.label      = label;
        this.folder     = folder;
        this.mainFolder = mainFolder;
        this.dataFile   = dataFile;
    }

}
