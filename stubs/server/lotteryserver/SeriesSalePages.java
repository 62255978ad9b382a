// Stand-in lottery server (see LotteryServer): the Series game's sale and result pages.
package lotteryserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SeriesSalePages {

    private SeriesSalePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        if (!folder.endsWith("/fourdseriespos/")) {
            return null;
        }
        switch (page) {
            case "rpos_ticketsale.php":
                return LotteryServer.LOGIN.equals(p.get("agentcode")) ? sale(server, folder, p) : "ERROR:Invalid agent";
            case "rpos_todayresult_chart.php":
                return LotteryServer.encrypt(resultChart(p));
            default:
                return null;
        }
    }

    /**
     * Sells the request's sets (opt 0 Normal, 1 Lucky Plus, 2 New Lucky Plus, 4 Lucky Number) against the credit;
     * answers "1#used#limit#date time#transaction~~print text".
     */
    private static String sale(LotteryServer server, String folder, Map<String, String> p) {
        String opt = p.getOrDefault("opt", "");
        double amount = 0;
        LinkedHashSet<String> draws = new LinkedHashSet<>();
        List<String> lines = new ArrayList<>();
        for (int set = 1; p.containsKey("lottxt" + set); set++) {
            String[] codes = p.get("lottxt" + set).split(",");
            draws.addAll(List.of(codes));
            double mrp = Double.parseDouble(p.get("mrp" + set));
            if (opt.equals("4")) {
                if (!String.valueOf(p.get("series1")).matches("[A-E][0-9]")) {
                    return "#ERROR#Choose a series letter and range";
                }
                amount += mrp * codes.length;
                lines.add(p.get("series1") + " " + p.get("text0") + "  Rs. " + LotteryServer.money(mrp));
                continue;
            }
            // Normal fields are txtq0, the set and one digit (txtq013). The other options use tq,
            // a two-digit set and two digits (tq0107).
            String prefix = opt.equals("0") ? "txtq0" + set : String.format("tq%02d", set);
            // In Normal, 3 units at mrp 2 for block A add 3 x 2 x 10 / 2 = 30 for each draw code.
            int units = 0;
            for (Map.Entry<String, String> field : p.entrySet()) {
                String key = field.getKey();
                if (key.startsWith(prefix) && key.length() == prefix.length() + (opt.equals("0") ? 1 : 2)) {
                    int qty = Integer.parseInt(field.getValue());
                    units += qty;
                    String number = opt.equals("0") ? p.get("txtd0" + set + key.substring(prefix.length()))
                            : p.get("td" + set) + key.substring(prefix.length());
                    lines.add(number + " Qty " + qty);
                }
            }
            // Normal sends a unit as a tenth of its range's amount, halved for block A or B
            amount += opt.equals("0") ? units * mrp * 10 / ("ALL".equals(p.get("numberoption")) ? 1 : 2)
                    * codes.length : units * mrp * Integer.parseInt(p.get("block" + set)) * codes.length;
        }
        if (draws.isEmpty() || amount <= 0) {
            return "#ERROR#No lottery in the request";
        }
        LotteryServer.Ticket ticket = server.sell(folder, new ArrayList<>(draws), amount);
        if (ticket == null) {
            return "#ERROR#Insufficient credit limit";
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ticket.sold);
        ticket.printText = "<align=CENTER>SERIES#Draw " + String.join(",", draws) + " " + p.get("drawdate") + " "
                + p.get("drawtime") + "#" + String.join("#", lines) + "#Amount Rs. " + LotteryServer.money(amount)
                + "#Tr. No. " + ticket.transaction + "#<cfc>" + ticket.barcode + "#<c>";
        // Unlike the other sale pages, this answer starts with 1 and gives the sale time where
        // they give the barcode.
        return "1#" + LotteryServer.money(server.creditUsed) + "#" + LotteryServer.money(server.creditLimit) + "#"
                + now + "#" + ticket.transaction + "~~" + ticket.printText;
    }

    /**
     * Today's chart for the block: the draw held an hour before the asked draw time, one winning number a range.
     */
    private static String resultChart(Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode")) || p.get("drawtime") == null) {
            return "ERROR: Invalid request";
        }
        try {
            // Only the time of day is parsed and moved back an hour, and the date comes from
            // today. The chart is filled whatever the clock reads.
            Date held = new Date(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(p.get("drawtime")).getTime()
                    - 3600 * 1000L);
            String time = new SimpleDateFormat("hh:mm a", Locale.US).format(held);
            String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
            StringBuilder chart = new StringBuilder("<SerRChart>").append(time).append('#');
            for (int range = 0; range < 10; range++) {
                chart.append(range > 0 ? "~~" : "").append(p.get("block")).append(range)
                        .append(LotteryServer.result("SERIES " + time + " " + range, today, 2));
            }
            return chart.append("</SerRChart>").toString();
        } catch (java.text.ParseException e) {
            return "ERROR: Invalid draw time";
        }
    }
}
