// Stand-in lottery server (see LotteryServer): the 5BY45 and 6BY50 games' sale pages.
package lotteryserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PermSalePages {

    /** The price of one ticket of every Perm draw, as the game data (vblogin.php) gives it. */
    static final double PRICE = 10;

    private PermSalePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        boolean fiveBy45 = folder.endsWith("/5by45/");
        if (!fiveBy45 && !folder.endsWith("/6by50pos/")) {
            return null;
        }
        switch (page) {
            case "rpos_ticketsale.php":
                return sale(server, folder, fiveBy45, p);
            default:
                return null;
        }
    }

    /**
     * Sells the rows n0, n1, ... (":05:12:23:34:45:") with their quantities q0, q1, ... for the draws lottxt1:
     * opt 1 rows hold the game's 5 or 6 numbers, opt 2 rows a pair.
     */
    private static String sale(LotteryServer server, String folder, boolean fiveBy45, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return "INVALID USER";
        }
        String prefix = fiveBy45 ? "P545" : "P650";
        List<String> draws = Arrays.asList(p.getOrDefault("lottxt1", "").split(","));
        for (String draw : draws) {
            if (!draw.startsWith(prefix)) {
                return "#ERROR#Invalid draw " + draw;
            }
        }
        // Any opt other than 1 or 2 gives size 0, so only a row without numbers could pass the
        // count check.
        int size = "1".equals(p.get("opt")) ? (fiveBy45 ? 5 : 6) : "2".equals(p.get("opt")) ? 2 : 0;
        int lowest = fiveBy45 ? 1 : 0;
        int highest = fiveBy45 ? 45 : 49;
        List<String> rows = new ArrayList<>();
        int quantity = 0;
        for (int i = 0; p.containsKey("n" + i); i++) {
            Set<Integer> numbers = new HashSet<>();
            for (String number : p.get("n" + i).split(":")) {
                if (!number.isEmpty()) {
                    int value = Integer.parseInt(number);
                    if (value < lowest || value > highest || !numbers.add(value)) {
                        return "#ERROR#Invalid number " + number + " in row " + (i + 1);
                    }
                }
            }
            int q = Integer.parseInt(p.getOrDefault("q" + i, "0"));
            if (numbers.size() != size || q < 1) {
                return "#ERROR#Invalid combination in row " + (i + 1);
            }
            // A row ":05:12:23:34:45:" with q 2 prints as "05 12 23 34 45  x 2".
            rows.add(p.get("n" + i).replaceAll("^:|:$", "").replace(':', ' ') + "  x " + q);
            quantity += q;
        }
        if (rows.isEmpty()) {
            return "#ERROR#Please purchase at least one ticket";
        }
        // Rows with quantities 2, 1 and 1 for two draws come to 10 x 4 x 2 = 80.
        double amount = PRICE * quantity * draws.size();
        if (Math.abs(Double.parseDouble(p.getOrDefault("transAmt", "0")) - amount) > 0.001) {
            return "#ERROR#Amount " + p.get("transAmt") + " does not match the tickets (" + LotteryServer.money(amount) + ")";
        }
        LotteryServer.Ticket ticket = server.sell(folder, draws, amount);
        if (ticket == null) {
            return "#ERROR#Insufficient balance to make this transaction";
        }
        String times = p.getOrDefault("drawtimelist", "");
        StringBuilder print = new StringBuilder("<align=CENTER><ts=2,2>" + (fiveBy45 ? "5BY45" : "6BY50")
                + "#<align=CENTER>" + ("1".equals(p.get("opt")) ? "First Prize" : "Second Prize")
                + "#Draw " + String.join(",", draws) + "#" + p.get("drawdate") + " "
                + (times.isEmpty() ? p.get("drawtime") : times));
        for (String row : rows) {
            print.append('#').append(row);
        }
        print.append("#Qty ").append(quantity * draws.size()).append("  Rs ").append(LotteryServer.money(amount))
                .append("#Tr. No. ").append(ticket.transaction).append("#<cfc>").append(ticket.barcode).append("#<c>");
        ticket.printText = print.toString();
        return "OK#" + LotteryServer.money(server.creditUsed) + "#" + LotteryServer.money(server.creditLimit) + "#"
                + ticket.barcode + "#" + ticket.transaction + "~~" + ticket.printText;
    }
}
