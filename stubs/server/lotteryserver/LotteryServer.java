// Stand-in lottery server (a game's server is not rebuilt; see README): answers the pages the app uses, in the format
// its code parses, computing each answer from the request and a small state of its own. Listens on port 80 of the
// address stubs/hosts gives www.lottery-pos.example (127.0.0.1), the name the app reaches it by (surefire's
// -Djdk.net.hosts.file). The pages of each area of the app are answered by a class of their own beside this one.
package lotteryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * One instance holds all the state; handle answers each request while holding the instance's lock,
 * so the area classes read and change these public fields without locks of their own, and callers
 * may set them between requests.
 */
public class LotteryServer {

    /** The one retailer. */
    public static final String LOGIN = "R1001";
    /**
     * Login step two expects md5 of this, or whatever passwordMd5 was set to, followed by the
     * salt.
     */
    public static final String PASSWORD = "pass123";
    public static final String MOBILE = "9876543210";
    public static final String STATE = "Goa";

    /** Every game code the server runs. */
    public static final String ALL_GAMES = "53,58,57,16,17,52,50";

    /** Game codes the retailer may sell (comma list, as the login answer's gamecode). */
    public String games;
    /** MD5 hex of the retailer's password: PASSWORD until the retailer changes it. */
    public String passwordMd5;
    /** Whether the retailer is logged in: login starts a session, logout.php ends it. */
    public boolean signedIn;
    /** Game folders whose server is down, such as "/mhlotterypos/": their pages answer an error. */
    public final List<String> downFolders = new ArrayList<>();
    /** When set, every answer ends before its first "~~": a sale's answer comes without its ticket. */
    public boolean answersCutShort;
    /** Game folders that cannot be reached: their pages answer HTTP 503. */
    public final List<String> unreachableFolders = new ArrayList<>();
    /**
     * Sales add to it and claims take from it; checkbal.php and the login answer report it beside
     * creditLimit.
     */
    public double creditUsed;
    public double creditLimit;
    /** Seconds the server's clock is ahead of this machine's. */
    public long clockSkewSeconds;
    /** When set, a game's third draw is at the same time as its second. */
    public boolean twinDraws;
    /** When set, a login from another pos_version is told to install this version. */
    public String requiredVersion;
    /** Every page asked for, as folder + page. */
    public final List<String> requests = new ArrayList<>();
    /** Every ticket sold, oldest first. */
    public final List<Ticket> tickets = new ArrayList<>();
    /** Numbers of the service complaints closed as solved (the pending ones are seeded in AccountPages). */
    public final List<String> solvedComplaints = new ArrayList<>();

    /** A ticket the server sold. */
    public static class Ticket {
        /** The game's folder, such as "/androidpos/r4/fourdnumpos/". */
        public final String folder;
        /** The draw codes the ticket is for (several with advance draws). */
        public final List<String> draws;
        /** Nine digits. */
        public final String transaction;
        /** Thirteen digits. */
        public final String barcode;
        /**
         * The price of the whole ticket over all its draws; a claim splits it evenly among them.
         */
        public final double amount;
        /** The ticket's print text, as the sale's answer gave it. */
        public String printText;
        /** SOLD, CANCELLED, REPRINTED or CLAIMED. */
        public String status = "SOLD";
        /**
         * Set when the ticket is made, by this machine's clock; clockSkewSeconds does not move it.
         */
        public final Date sold = new Date();

        Ticket(String folder, List<String> draws, String transaction, String barcode, double amount) {
            this.folder = folder;
            this.draws = draws;
            this.transaction = transaction;
            this.barcode = barcode;
            this.amount = amount;
        }
    }

    /**
     * Login name to the salt of its latest step one; a new step one replaces it, step two leaves
     * it in place, and reset does not clear it.
     */
    private final Map<String, String> salts = new HashMap<>();
    private final Random random = new Random();
    /**
     * Set only by start, which address and stop need to have run.
     */
    private HttpServer http;

    public static LotteryServer start() throws IOException {
        LotteryServer server = new LotteryServer();
        server.reset();
        // A backlog of 0 lets the system pick its default, and with no executor set, requests are
        // handled one at a time on the thread start creates.
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.lottery-pos.example"), 80), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Puts the server back to its state as first seeded: no tickets, no session, the first password and credit. */
    public synchronized void reset() {
        games = ALL_GAMES;
        passwordMd5 = md5(PASSWORD);
        signedIn = false;
        downFolders.clear();
        answersCutShort = false;
        unreachableFolders.clear();
        creditUsed = 1200.50;
        creditLimit = 5000;
        clockSkewSeconds = 0;
        requiredVersion = null;
        twinDraws = false;
        requests.clear();
        tickets.clear();
        solvedComplaints.clear();
    }

    public void stop() {
        http.stop(0);
    }

    /** The IP address the server listens on. */
    public String address() {
        return http.getAddress().getAddress().getHostAddress();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        // The query is read first and the body second, so a body field overwrites a query field of
        // the same name, and the decrypted data fields overwrite both.
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        // ISO-8859-1 turns each byte into one character, so the %-escapes reach URLDecoder intact
        // for it to decode as UTF-8.
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
        if (params.containsKey("data")) { // a secure page's fields come encrypted
            parseForm(decrypt(params.get("data")), params);
        }
        // The folder keeps its trailing slash: "/androidpos/r4/fourdnumpos/vblogin.php" gives
        // folder "/androidpos/r4/fourdnumpos/" and page "vblogin.php", which is why the game tests
        // use endsWith with slashes on both sides.
        String page = path.substring(path.lastIndexOf('/') + 1);
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        synchronized (this) {
            requests.add(path);
        }
        byte[] body;
        String type = "text/html; charset=UTF-8";
        synchronized (this) {
            // Every name in an images folder gets a generated PNG, whether or not it is known.
            if (folder.endsWith("/commonpos/images/")) {
                body = image(page);
                type = "image/png";
            } else {
                String text = answer(folder, page, params);
                // An answer with no ~~ passes whole.
                body = (answersCutShort ? text.split("~~")[0] : text).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The answer has already been made, so a 503 still follows any state change it made, such
        // as a sale taking credit; only the status differs.
        exchange.sendResponseHeaders(unreachableFolders.stream().anyMatch(folder::endsWith) ? 503 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String folder, String page, Map<String, String> p) {
        // Checked before any page, so a down folder also refuses login and balance.
        if (downFolders.stream().anyMatch(folder::endsWith)) {
            return "#ERROR#Game server not responding";
        }
        switch (page) {
            case "index_json.php":
                // loginstep 1 asks for a salt; any other value, or none, is step two.
                return "1".equals(p.get("loginstep")) ? loginStep1(p) : loginStep2(p);
            case "vblogin.php":
                // Only the user name is checked here, not the password or the session.
                return LOGIN.equals(p.get("username")) ? gameData(folder) : "#ERROR#Invalid user";
            case "rpos_lotterydata_newscheme.php":
                return lotteryData(folder.contains("goa") ? "GOA" : "MH");
            case "checkbal.php":
                return !LOGIN.equals(p.get("agentcode")) ? "ERROR:Invalid agent"
                        : !signedIn ? "ERROR:Session expired, login again"
                        : money(creditUsed) + "#" + money(creditLimit);
            default:
                // The first non-null answer wins, so an area earlier in AREAS shadows a later one
                // for the same page name.
                for (Area area : AREAS) {
                    String answer = area.answer(this, folder, page, p);
                    if (answer != null) {
                        return answer;
                    }
                }
                return "<html><body>page not found: " + page + "</body></html>";
        }
    }

    /** The pages of one area of the app: an answer, or null for a page the area does not serve. */
    interface Area {
        String answer(LotteryServer server, String folder, String page, Map<String, String> params);
    }

    private static final Area[] AREAS = {ScreenPages::answer, TicketServicePages::answer, AccountPages::answer,
            NumberSalePages::answer, SeriesSalePages::answer, MaharashtraSalePages::answer, GoaSalePages::answer,
            PermSalePages::answer, BackgroundPages::answer};

    /**
     * Sells a ticket of {@code amount} for the draws against the retailer's credit, or returns null when the credit
     * left is less than the amount.
     */
    public Ticket sell(String folder, List<String> draws, double amount) {
        // Strictly greater refuses, so a sale that reaches the limit exactly goes through: with
        // 1200.50 used of 5000, up to 3799.50 sells.
        if (creditUsed + amount > creditLimit) {
            return null;
        }
        creditUsed += amount;
        // Transaction numbers run 100000001, 100000002 and on by list size, starting again after
        // reset; the barcode is 8 then the number times seven padded to twelve digits, so
        // 100000001 gives 8000700000007.
        int number = 100000001 + tickets.size();
        Ticket ticket = new Ticket(folder, draws, String.valueOf(number), "8" + String.format("%012d", number * 7L),
                amount);
        tickets.add(ticket);
        return ticket;
    }

    /** The ticket with this transaction number or barcode, or null. */
    public Ticket ticket(String number) {
        // The first ticket in sale order whose transaction number or barcode matches wins.
        for (Ticket ticket : tickets) {
            if (ticket.transaction.equals(number) || ticket.barcode.equals(number)) {
                return ticket;
            }
        }
        return null;
    }

    /** The winning number of a draw on a date (dd-MM-yyyy), digits long: fixed for the draw, as a result is. */
    public static String result(String drawCode, String date, int digits) {
        // The MD5 hex read as a number and written in decimal keeps its last digits, so the same
        // draw code and date always give the same result, while another date form, such as
        // 2026-03-07 for 07-03-2026, gives another.
        String hash = new BigInteger(md5(drawCode + "@" + date), 16).toString();
        return hash.substring(hash.length() - digits);
    }

    private String loginStep1(Map<String, String> p) {
        String login = p.get("login_name");
        if (!LOGIN.equals(login)) {
            return "error:Invalid login name";
        }
        // The version is checked after the login name and before a salt is issued.
        if (requiredVersion != null && !requiredVersion.equals(p.get("pos_version"))) {
            return "error::NEW-VERSION:Please install version " + requiredVersion;
        }
        // The low 24 bits of a random long in hex without padding: one to six characters, such as
        // 3fa9c.
        String salt = Long.toHexString(random.nextLong() & 0xffffffL);
        salts.put(login, salt);
        return "{\"salt\":\"" + salt + "\",\"state\":\"" + STATE + "\"}";
    }

    private String loginStep2(Map<String, String> p) {
        String login = p.get("login_name");
        String salt = salts.get(login);
        // Step two needs an earlier step one for this login, or there is no salt to check against.
        if (!LOGIN.equals(login) || salt == null) {
            return "#ERROR#Invalid login name";
        }
        // The sid must be the stored 32-character lowercase MD5 hex with the salt appended as
        // text, not hashed again.
        if (!(passwordMd5 + salt).equals(p.get("sid"))) {
            return "#ERROR#Wrong password";
        }
        signedIn = true;
        // This machine's time plus clockSkewSeconds: 90 puts the login time a minute and a half
        // ahead.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + clockSkewSeconds * 1000));
        String[][] pairs = {{"message", "1"}, {"retailercode", LOGIN}, {"retailername", "Star Lottery Centre"},
                {"agentcode", "AG7"}, {"agentname", "Agent Seven"}, {"datetime", now},
                {"curbalance", money(creditUsed)}, {"crlimit", money(creditLimit)}, {"responcestatus", "1"},
                {"download", "0"}, {"numrange", "0123456789"}, {"lpmrp", "10,20,50"}, {"lpgame", "1"},
                {"hidemenu", ""}, {"gamecode", games}, {"minlpplusamt", "10"}, {"seriesHint", "A-E"},
                {"promoImage", "gaurav.jpg"}, {"govtNameList", "goa,sikkim,maharashtra"}, {"promoflag", "0"},
                {"downloadLogoSign", "1"}, {"languageFlag", "1"}, {"logTrace", "0"}};
        StringBuilder json = new StringBuilder("{");
        for (String[] pair : pairs) {
            // Values are written without escaping, so none may hold a quote or backslash; games is
            // one such value a caller can set.
            json.append(json.length() > 1 ? "," : "").append('"').append(pair[0]).append("\":\"").append(pair[1])
                    .append('"');
        }
        return json.append('}').toString();
    }

    /** The game's data, as vblogin.php gives it: compact XML, today's draws after now. */
    String gameData(String folder) {
        StringBuilder xml = new StringBuilder("<Root>");
        // The series folder gets series lists and SR draws, the two pick-number folders P545 or
        // P650 with seven advance draw days, and every other folder ON or NL number draws.
        if (folder.endsWith("/fourdseriespos/")) {
            xml.append("<series>:A:B:C:D:E:</series><serieslist>:0:1:2:3:4:5:6:7:8:9:</serieslist>");
            draws(xml, "SR", "<mrp>2</mrp>");
        } else if (folder.endsWith("/5by45/") || folder.endsWith("/6by50pos/")) {
            xml.append("<download>0</download><advanceDrawDate>7</advanceDrawDate>");
            draws(xml, folder.endsWith("/5by45/") ? "P545" : "P650",
                    "<mrp>10</mrp><govtname>Govt. Of Nagaland</govtname>");
        } else {
            draws(xml, folder.endsWith("/fourdnumpos6/") ? "ON" : "NL",
                    "<mrp>2</mrp><govtname>STATE LOTTERY</govtname><lotdigit>5</lotdigit>");
        }
        return xml.append("</Root>").toString();
    }

    /** Maharashtra or Goa draws, as rpos_lotterydata_newscheme.php gives them. */
    String lotteryData(String prefix) {
        StringBuilder xml = new StringBuilder("<Root>");
        String tomorrow = new SimpleDateFormat("dd-MM-yyyy", Locale.US)
                .format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        // The series and LotteryType written here are placeholders that the Goa or Maharashtra
        // drawTypes then replace.
        draws(xml, prefix, "<mrp>10</mrp><drawdate2>" + tomorrow + "</drawdate2>"
                + "<seriesdata>52~~00000-99999##53~~00000-99999</seriesdata><seriesdata1>54~~00000-99999</seriesdata1>"
                + "<LotteryType>1</LotteryType><lotteryLogo>gaurav</lotteryLogo>");
        String data = xml.append("</Root>").toString();
        return prefix.equals("GOA") ? GoaSalePages.drawTypes(data) : MaharashtraSalePages.drawTypes(data);
    }

    private void draws(StringBuilder xml, String prefix, String extra) {
        // Seconds are zeroed but milliseconds kept, and each draw adds to the one before: at
        // 14:07:35 the draws are 14:17, 14:27 and 14:37, or 14:17, 14:27 and 14:27 with twinDraws.
        Calendar draw = Calendar.getInstance();
        draw.set(Calendar.SECOND, 0);
        for (int i = 1; i <= 3; i++) { // ten minutes apart, so that all three are today but in the last half hour
            draw.add(Calendar.MINUTE, i == 3 && twinDraws ? 0 : 10);
            String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(draw.getTime());
            // The date comes from each draw's own time, so a draw that falls after midnight
            // carries the next day's date.
            xml.append("<lottery><code>").append(prefix).append(i).append("</code><name>")
                    .append(prefix).append(" DRAW ").append(time.substring(0, 5)).append("</name><drawdate>")
                    .append(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(draw.getTime()))
                    .append("</drawdate><drawtime>").append(time).append("</drawtime>").append(extra)
                    .append("</lottery>");
        }
    }

    private static byte[] image(String name) throws IOException {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour comes from the name's hash masked to 24 bits, so one name always gets one
        // colour; the mask also covers Math.abs of Integer.MIN_VALUE, which stays negative.
        Color colour = new Color(Math.abs(name.hashCode()) & 0xffffff);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without = or with an empty name is skipped; a value may contain =, so a=b=c
            // gives a the value b=c, and a later pair of the same name overwrites an earlier one;
            // URLDecoder also turns + into a space.
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String money(double amount) {
        // Two decimals with a dot whatever the default locale: 1200.5 gives 1200.50.
        return String.format(Locale.US, "%.2f", amount);
    }

    /** An encrypted answer, as the app's AesCipher.decrypt reads it: AES-CFB8 with its key and IV, Base64. */
    static String encrypt(String plain) {
        // CFB8 needs no padding, so before Base64 the cipher text is as long as the UTF-8 text.
        return java.util.Base64.getEncoder().encodeToString(aes("AES/CFB8/NoPadding", javax.crypto.Cipher.ENCRYPT_MODE,
                plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** An encrypted request's data=, as the app's AesCipher.encrypt makes it: AES-CBC, Base64 with ~! for +. */
    static String decrypt(String data) {
        // ~! is turned back into + before decoding, since parseForm would have made a raw + a
        // space; the MIME decoder skips any other character outside the Base64 alphabet.
        return new String(aes("AES/CBC/PKCS5Padding", javax.crypto.Cipher.DECRYPT_MODE,
                java.util.Base64.getMimeDecoder().decode(data.replace("~!", "+"))), StandardCharsets.UTF_8);
    }

    private static byte[] aes(String transformation, int mode, byte[] input) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
            // A new Cipher each call, as a Cipher keeps state between calls; every message uses
            // the same key and IV.
            cipher.init(mode, new javax.crypto.spec.SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8),
                    "AES"), new javax.crypto.spec.IvParameterSpec("YOUR_AES_IV_16BY".getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            // Any cipher failure, bad padding on decrypt included, comes out unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        try {
            // The 1 makes the digest a positive number; toString(16) gives lowercase hex and drops
            // leading zeros.
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
            // Restores the leading zeros to a fixed 32 characters: a digest starting with byte 0a
            // would otherwise give 31.
            return "0".repeat(32 - hex.length()) + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
