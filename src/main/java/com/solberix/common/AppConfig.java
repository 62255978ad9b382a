/*
 * Process-wide mutable settings, shared through public static fields: login and server details,
 * the current ticket type and selection, draw time tables, per-game session state and fixed lookup
 * tables. Nothing here is synchronized or persisted. Other code reads and writes these fields
 * directly, so a value set by one screen is seen by every other. The number picker in
 * CommonFunctions, for example, writes selectedNumberKey and selectedSeries here.
 */
package com.solberix.common;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppConfig
{
    public static boolean debugMode = false;
    public static String serverHost;
    public static String loginId;
    public static String allowedStates = "";
    public static String loginPassword;
    public static String loginSalt;
    public static String appVersionName;
    public static String appVersionCode;
    public static String drawDate;
    public static String seriesHint;
    public static String serverTime;
    public static String bookingId;
    public static String agentCode;
    public static String logTrace = "0";
    public static boolean isEnglish = true;
    public static boolean isLanguageEnabled = false;
    public static boolean isAutoPrint = true;
    public static boolean keepRangeGrids = true;
    public static String printerModel = "DELL";
    public static boolean isPrinterConnected = false;
    /**
     * The default is a key of serverAddresses. LOCAL_PUBLIC and LOCAL_PRIVATE both resolve to the
     * same host.
     */
    public static String serverMode = "LOCAL_PRIVATE";
    /**
     * Holds a label from ticketTypeLabels, while ticketTypeCode holds the matching code. The
     * defaults 'Number' and '53' agree. CommonFunctions tests both fields, so they must be changed
     * together.
     */
    public static String ticketType = "Number";
    public static String ticketTypeCode = "53";
    public static boolean reportUnloadedGames = false;
    public static String hideMenu = "";
    public static String selectedDrawName = "";
    public static String brand;
    public static String mainFolder;
    public static String seriesFolder;
    public static String maharashtraFolder;
    public static String goaFolder;
    public static String couponFolder;
    public static String gameFolder;
    /**
     * Digit string written by the number picker from the clicked button's id. The picker parses it
     * with Integer.parseInt when it opens, so it must be numeric by then.
     */
    public static String selectedNumberKey;
    /**
     * For series tickets the picker sets this to seriesRanges indexed by the chosen digit.
     */
    public static String selectedSeries;
    public static String fiveBy45Folder;
    public static int messageFlag;
    public static String selectedDrawCode = "";
    public static HashMap<String, String> userSettings = new HashMap<String, String>();
    public static String sixBy50Folder;
    public static String[] numberSeriesValues;
    public static String[] lotteryPlanNames = {
            "Normal",
            "Lucky Plus",
            "New Lucky Plus",
            "Lucky Number"
    };
    public static String currentDrawCode = null;
    /**
     * Same shape as the output of CommonFunctions.parseXmlToMap: a key value maps to that row's
     * tag-to-text map.
     */
    public static Map<String, HashMap<String, String>> lotteryList = new HashMap<String, HashMap<String, String>>();
    /**
     * Same shape as the output of CommonFunctions.sortDrawTimes: the next occurrence of each draw
     * maps to its code, and the TreeMap iterates from the soonest draw.
     */
    public static TreeMap<Date, String> seriesTimeTable = new TreeMap<Date, String>();
    public static List<String> numberDrawLabels = new ArrayList<String>();
    public static List<String> seriesDrawLabels = new ArrayList<String>();
    public static List<String> maharashtraDrawLabels = new ArrayList<String>();
    public static String[] seriesLabels;
    /**
     * The picker indexes this by digit to build labels, using the first and last entries as range
     * ends. It must therefore hold an entry for every digit the picker can show.
     */
    public static String[] seriesRanges;
    public static Map<String, HashMap<String, String>> seriesDraws = new HashMap<String, HashMap<String, String>>();
    public static TreeMap<Date, String> maharashtraTimeTable = new TreeMap<Date,String>();
    public static Map<String, HashMap<String, String>> maharashtraDraws = new HashMap<String, HashMap<String, String>>();
    public static TreeMap<Date, String> permTimeTable = new TreeMap<Date,String>();
    public static List<String> permDrawLabels = new ArrayList<String>();
    public static Map<String, HashMap<String, String>> permDraws = new HashMap<String, HashMap<String, String>>();
    public static TreeMap<Date, String> goaTimeTable = new TreeMap<Date,String>();
    /**
     * Keyed by ticket type code. CommonFunctions.saveTransaction reads the isLoaded flag of the
     * entry for the current ticketTypeCode, so that entry must exist before it is called.
     */
    public static HashMap<String,SessionData> gameSessions=new HashMap<String,SessionData>();
    public static String defaultPrinterModel = "TM-P60";
    public static Map<String, HashMap<String, String>> goaDraws = new HashMap<String, HashMap<String, String>>();
    public static TreeMap<Date, String> drawTimeTable = new TreeMap<Date,String>();
    public static List<String> goaDrawLabels = new ArrayList<String>();
    public static HashMap<String,String> settingsCache = new HashMap<String,String>();
    /**
     * Maps a server mode name to a host address. Double-brace initialization creates an anonymous
     * HashMap subclass. Being final fixes only the reference; the map itself can still be changed.
     */
    public static final Map<String, String> serverAddresses = new HashMap<String, String>()
    {
        {
            put("PUBLIC1", "203.0.113.10");
            put("PUBLIC2", "203.0.113.11");
            put("PRIVATE1", "192.168.4.9");
            put("PRIVATE2", "192.168.4.59");
            put("LOCAL_PUBLIC", "172.20.5.3");
            put("LOCAL_PRIVATE", "172.20.5.3");
        }
    };

    /**
     * Maps a ticket type code to its label. The number picker looks up '53' and '58' (number-style
     * buttons) and '57' (series buttons) here.
     */
    public static final Map<String, String> ticketTypeLabels = new HashMap<String, String>()
    {
        {
            put("16", "Maharashtra");
            put("17", "Goa");
            put("50", "6BY50");
            put("52", "5BY45");
            put("53", "Number");
            put("57", "Series");
            put("58", "Online");
        }
    };

    public static final String[] amountOptions = {
            "10",
            "10",
            "20",
            "30",
            "50",
            "50",
            "100",
            "200",
            "250",
            "250"
    };

    public static final String[] seriesOptions =
            {
                    "X1",
                    "X2",
                    "X3",
                    "X4",
                    "X5",
                    "y1",
                    "y2",
                    "y3",
                    "y4",
                    "y5"
            };
    /**
     * Shows the message as the field's error indicator. Passing null clears an existing error, as
     * with EditText.setError.
     */
    public static final void setFieldError(EditText etField, String message) {
        etField.setError(message);
    }
}
