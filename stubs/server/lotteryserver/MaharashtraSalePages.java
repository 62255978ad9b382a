// Stand-in lottery server (see LotteryServer): the Maharashtra lottery's sale page.
package lotteryserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MaharashtraSalePages {

    private static final Random RANDOM = new Random();

    private MaharashtraSalePages() {
    }

    /** The core's Maharashtra draws, but series 53 holds 50000 up and the first draw is type 2 (series from-to~~numbers). */
    static String drawTypes(String data) {
        String type2 = "<seriesdata>01-19,20-29~~10000-59999##30-39~~60000-99999</seriesdata><LotteryType>2</LotteryType>";
        return data.replace("53~~00000-99999", "53~~50000-99999")
                .replaceFirst("<seriesdata>.*?<lotteryLogo>", type2 + "<lotteryLogo>");
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            case "rpos_ticketsale_blockwise_newscheme.php":
                return folder.endsWith("/mhlotterypos/") ? sale(server, folder, p) : null;
            default:
                return null;
        }
    }

    /**
     * Sells what the request names for one draw: type-1 numbers of a series (a short number gets a prefix from its
     * combinations), type-2 numbers over a series range or in any series (onlyNumber) with a quantity, or a lucky
     * pick of Numcount numbers (lp 5 any series, lp 6 the one given). Answers "OK#used#limit#barcode#transaction~~"
     * and the ticket's print text.
     */
    private static String sale(LotteryServer server, String folder, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return "#ERROR#Invalid user";
        }
        Matcher draw = Pattern.compile("<lottery><code>" + Pattern.quote(String.valueOf(p.get("lottxt")))
                + "</code>.*?</lottery>").matcher(server.lotteryData("MH"));
        if (!draw.find()) {
            return "#ERROR#Draw closed";
        }
        String[] rows = tag(draw.group(), "seriesdata").split("##");
        List<String[]> lines = new ArrayList<>(); // series, number, quantity
        String lp = p.getOrDefault("lp", "0");
        boolean lucky = !"0".equals(lp);
        for (int n = 0; lucky ? n < Integer.parseInt(p.get("Numcount")) : p.containsKey("text" + n); n++) {
            String text = p.get("text" + n);
            if (lucky) {
                String row = lp.equals("6") ? rowOf(rows, p.get("series"), 0) : rows[RANDOM.nextInt(rows.length)];
                if (row == null) {
                    return "#ERROR#No series " + p.get("series");
                }
                lines.add(new String[] {lp.equals("6") ? p.get("series") : pick(row.split("~~")[0]),
                        pick(row.split("~~")[1]), "1"});
            } else if ("0".equals(p.get("onlyNumber" + n))) {
                lines.add(new String[] {p.get("series" + n) + "-" + p.get("seriesupto" + n), text, String.valueOf(
                        Integer.parseInt(p.get("seriesupto" + n)) - Integer.parseInt(p.get("series" + n)) + 1)});
            } else if ("1".equals(p.get("onlyNumber" + n))) {
                String row = rowOf(rows, text, 1);
                if (row == null) {
                    return "#ERROR#Number " + text + " is in no series";
                }
                lines.add(new String[] {pick(row.split("~~")[0]), text, p.get("quantity" + n)});
            } else {
                String[] combinations = p.getOrDefault("combinations" + n, "").split(",");
                String prefix = combinations[RANDOM.nextInt(combinations.length)];
                lines.add(new String[] {p.get("series" + n), prefix + text, "1"});
            }
        }
        int quantity = 0;
        for (String[] line : lines) {
            quantity += Integer.parseInt(line[2]);
        }
        double amount = quantity * Double.parseDouble(tag(draw.group(), "mrp"));
        if (quantity == 0 || Math.abs(amount - Double.parseDouble(p.getOrDefault("transAmt", "0"))) > 0.001) {
            return "#ERROR#Amount " + p.get("transAmt") + " is not " + LotteryServer.money(amount);
        }
        LotteryServer.Ticket ticket = server.sell(folder, List.of(p.get("lottxt")), amount);
        if (ticket == null) {
            return "#ERROR#Insufficient balance";
        }
        StringBuilder print = new StringBuilder("<align=CENTER><ts=1,2>GOVT. OF MAHARASHTRA#<align=CENTER>")
                .append(tag(draw.group(), "name")).append("#<align=CENTER>").append(p.get("drawdate")).append(' ')
                .append(p.get("drawtime")).append("#<align=LEFT>SERIES   NUMBER   QTY");
        for (String[] line : lines) {
            print.append("#<align=LEFT>").append(line[0]).append("   ").append(line[1]).append("   ").append(line[2]);
        }
        print.append("#<align=LEFT>Qty ").append(quantity).append("  Amt ").append(LotteryServer.money(amount))
                .append("#<align=LEFT>Trans No ").append(ticket.transaction).append("#<cfc>").append(ticket.barcode)
                .append("#<mh>#<c>");
        ticket.printText = print.toString();
        return "OK#" + LotteryServer.money(server.creditUsed) + "#" + LotteryServer.money(server.creditLimit) + "#"
                + ticket.barcode + "#" + ticket.transaction + "~~" + ticket.printText;
    }

    private static String tag(String xml, String name) {
        return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2, xml.indexOf("</" + name + ">"));
    }

    /**
     * The series row (series~~number ranges) whose part (0 series, 1 numbers) holds the value, a label such as Goa's
     * "B" or a number within a range, or null.
     */
    static String rowOf(String[] rows, String value, int part) {
        for (String row : rows) {
            for (String range : row.split("~~")[part].split(",")) {
                String[] ends = range.split("-");
                if (range.equals(value) || value.matches("\\d+") && range.matches("\\d+(-\\d+)?")
                        && Long.parseLong(ends[0]) <= Long.parseLong(value)
                        && Long.parseLong(value) <= Long.parseLong(ends[ends.length - 1])) {
                    return row;
                }
            }
        }
        return null;
    }

    /** A value of a range list ("10-29,30-39" or a plain series "52"), as many digits as its ends. */
    private static String pick(String ranges) {
        String[] all = ranges.split(",");
        String[] ends = all[RANDOM.nextInt(all.length)].split("-");
        long from = Long.parseLong(ends[0]);
        long to = Long.parseLong(ends[ends.length - 1]);
        return String.format("%0" + ends[ends.length - 1].length() + "d",
                from + (long) (RANDOM.nextDouble() * (to - from + 1)));
    }
}
