// Stand-in lottery server (see LotteryServer): the Goa lottery's draws of types 1, 2 and 3, and its sale page.
package lotteryserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GoaSalePages {

    /**
     * The series of a Goa draw of type 1, 2 and 3, rows of {@code series~~number ranges}: type 1 a series label a
     * row, type 2 numeric series ranges (a row may list several), type 3 letter-prefixed series ranges.
     */
    static final String[] SERIES = {"A~~10000-49999##B~~50000-99999", "01-25,26-50~~10000-99999##51-99~~50000-99999",
            "A01-A50~~1000-9999##B01-B50~~1000-9999"};

    private static final Random RANDOM = new Random();

    private GoaSalePages() {
    }

    /** The Goa draws GOA1, GOA2 and GOA3 of the core's draw list, made of types 1, 2 and 3. */
    static String drawTypes(String xml) {
        StringBuilder out = new StringBuilder();
        // The lookahead split keeps each lottery tag at the start of its piece, so appending the
        // pieces rebuilds the XML, the leading Root tag included.
        for (String lottery : xml.split("(?=<lottery>)")) {
            // Only GOA followed by one digit matches; that digit indexes SERIES, so it must be 1
            // to 3, as in the codes lotteryData makes.
            Matcher code = Pattern.compile("<code>GOA(\\d)</code>").matcher(lottery);
            if (code.find()) {
                String type = code.group(1);
                // Fills both seriesdata and seriesdata1 with the type's series, keeping the tag
                // through $1; SERIES holds no $ or backslash, which replaceAll would read as group
                // references.
                lottery = lottery.replaceAll("(<seriesdata1?>)[^<]*", "$1" + SERIES[Integer.parseInt(type) - 1])
                        .replaceAll("<LotteryType>[^<]*", "<LotteryType>" + type);
            }
            out.append(lottery);
        }
        return out.toString();
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            case "rpos_ticketsale_blockwise_newscheme.php":
                return folder.endsWith("/goalotterypos_new/") ? sale(server, folder, p) : null;
            default:
                return null;
        }
    }

    /**
     * Sells the request's entries (type 1: a number of a series; types 2 and 3: a number over a series range, or a
     * quantity of a number) or a lucky pick of Numcount tickets, at the request's mrp.
     */
    private static String sale(LotteryServer server, String folder, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return "INVALID USER";
        }
        String draw = p.get("lottxt");
        int count = Integer.parseInt(p.getOrDefault("Numcount", "0"));
        List<String> lines = new ArrayList<>();
        int tickets = 0;
        // Any lp other than 0 is a lucky pick: lp=6 takes the row rowOf finds for the requested
        // series, other values take a random row.
        if (!"0".equals(p.getOrDefault("lp", "0"))) {
            String type = draw.substring(draw.length() - 1);
            String[] rows = SERIES[Integer.parseInt(type) - 1].split("##");
            boolean named = "6".equals(p.get("lp"));
            for (int n = 0; n < count; n++) {
                String picked = named ? MaharashtraSalePages.rowOf(rows, p.get("series"), 0)
                        : rows[RANDOM.nextInt(rows.length)];
                if (picked == null) {
                    return "#ERROR#No series " + p.get("series");
                }
                String[] row = picked.split("~~");
                // Only the first number range is used, drawn evenly with both ends included: for
                // "A01-A50~~1000-9999" it is 1000 to 9999.
                String[] range = row[1].split(",")[0].split("-");
                int number = Integer.parseInt(range[0])
                        + RANDOM.nextInt(Integer.parseInt(range[1]) - Integer.parseInt(range[0]) + 1);
                // A random row is labelled by the first part of its series range: "01-25,26-50"
                // gives "01", "A01-A50" gives "A01", and "A" stays "A".
                String series = named ? p.get("series") : row[0].split("-")[0];
                // Zero-padded to the width of the range's upper end, so 1234 in 1000-9999 is
                // written A01 1234.
                lines.add(series + " " + String.format("%0" + range[1].length() + "d", number));
            }
            tickets = count;
        } else {
            for (int n = 0; n < count; n++) {
                String text = p.get("text" + n);
                // onlyNumber 1 sells quantity tickets of the number, 0 sells a series range, and
                // any other or missing value sells one ticket of one series.
                if ("1".equals(p.get("onlyNumber" + n))) {
                    int quantity = Integer.parseInt(p.get("quantity" + n));
                    lines.add(text + " x " + quantity);
                    tickets += quantity;
                } else if ("0".equals(p.get("onlyNumber" + n))) {
                    String from = p.get("series" + n);
                    String to = p.get("seriesupto" + n);
                    // The series between both ends are counted by their digits only: A05 to A12
                    // gives 12 - 5 + 1 = 8, and a range written high to low gives a negative
                    // count.
                    int quantity = Integer.parseInt(to.replaceAll("\\D", "")) - Integer.parseInt(from.replaceAll("\\D", ""))
                            + 1;
                    lines.add(from + "-" + to + " " + text + " x " + quantity);
                    tickets += quantity;
                } else {
                    lines.add(p.get("series" + n) + " " + text);
                    tickets++;
                }
            }
        }
        if (tickets <= 0) {
            return "#ERROR#Please purchase at least one lottery";
        }
        // Every ticket costs the same mrp; a missing mrp throws NullPointerException.
        double amount = tickets * Double.parseDouble(p.get("mrp"));
        // The whole sale is one server ticket for one draw, so the claim page treats all its lines
        // as one ticket.
        LotteryServer.Ticket ticket = server.sell(folder, List.of(draw), amount);
        if (ticket == null) {
            return "#ERROR#Insufficient balance";
        }
        // AccountPages.claim looks for a draw's result inside this text, so the numbers listed
        // here are what can win a prize.
        ticket.printText = "<align=CENTER><ts=2,2>GOVT. OF GOA#<align=CENTER>" + draw + "  " + p.get("drawdate") + " "
                + p.get("drawtime") + "#" + String.join("#", lines) + "#Qty " + tickets + "  Rs "
                + LotteryServer.money(amount) + "#Tr. No. " + ticket.transaction + "#<cfc>" + ticket.barcode
                + "#<goa>#<c>";
        // The answer is OK#used#limit#barcode#transaction, then ~~ and the print text; with
        // answersCutShort everything from ~~ on is dropped.
        return "OK#" + LotteryServer.money(server.creditUsed) + "#" + LotteryServer.money(server.creditLimit) + "#"
                + ticket.barcode + "#" + ticket.transaction + "~~" + ticket.printText;
    }
}
