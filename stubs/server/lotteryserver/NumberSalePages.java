// Stand-in lottery server (see LotteryServer): the Number and Online game's sale and result pages.
package lotteryserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NumberSalePages {

    private NumberSalePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        if (!folder.endsWith("/fourdnumpos/") && !folder.endsWith("/fourdnumpos6/")) {
            return null;
        }
        switch (page) {
            case "rpos_ticketsale_new.php":
                return LotteryServer.LOGIN.equals(p.get("agentcode")) ? sale(server, folder, p) : "Invalid User";
            case "rpos_todayresult_chart.php":
            case "rpos_todayresult_chart_new.php":
                return LotteryServer.encrypt(resultChart(server, folder, p));
            default:
                return null;
        }
    }

    /**
     * Sells what the request lists: numbered blocks of a price ({@code mrp<n>}), draw codes ({@code lottxt<n>}, several
     * with advance draws) and quantities, as each page sends them (opt 0 Normal, 1 Lucky Plus, 2 New Lucky Plus, 4
     * Lucky Number).
     */
    private static String sale(LotteryServer server, String folder, Map<String, String> p) {
        String opt = p.getOrDefault("opt", "");
        List<String> draws = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        double amount = 0;
        for (int n = 1; p.containsKey("mrp" + n); n++) {
            double mrp = Double.parseDouble(p.get("mrp" + n));
            List<String> blockDraws = Arrays.asList(p.getOrDefault("lottxt" + n, "").split(","));
            for (String draw : blockDraws) {
                if (!draws.contains(draw)) {
                    draws.add(draw);
                }
            }
            int quantity = 0;
            double price;
            if (opt.equals("4")) {
                quantity = 1;
                price = mrp;
                lines.add(p.get("text0") + " x 1");
            } else if (opt.equals("0")) {
                // a cell is a group of ten numbers; Even or Odd keeps five of them
                price = mrp * 10 / ("0".equals(p.get("numberoption")) ? 1 : 2);
                for (int col = 0; col < 10; col++) {
                    String qty = p.get("txtq0" + n + col);
                    if (qty != null) {
                        quantity += Integer.parseInt(qty);
                        lines.add(p.get("txtd0" + n + col) + "0-" + p.get("txtd0" + n + col) + "9 x " + qty);
                    }
                }
            } else {
                price = mrp * Integer.parseInt(p.get("block" + n));
                // Cell fields are named by the block and then a two-digit cell. Block 3, cell 7
                // reads tq0307, and block 12, cell 7 reads tq1207.
                String cells = (n < 10 ? "tq0" : "tq") + n;
                for (int cell = 0; cell < 100; cell++) {
                    String qty = p.get(cells + String.format("%02d", cell));
                    if (qty != null && !qty.isEmpty()) {
                        quantity += Integer.parseInt(qty);
                        lines.add(p.get("dno") + p.get("td" + n) + String.format("%02d", cell) + " x " + qty);
                    }
                }
            }
            // Each block is charged once for each of its draws. For example, 3 units at a price of
            // 20 over two draws add 120.
            amount += quantity * price * blockDraws.size();
        }
        if (lines.isEmpty()) {
            return "#ERROR#No numbers selected";
        }
        // The amount computed here is charged as it stands; no transAmt from the request is
        // compared with it.
        LotteryServer.Ticket ticket = server.sell(folder, draws, amount);
        if (ticket == null) {
            return "#ERROR#Insufficient balance";
        }
        StringBuilder print = new StringBuilder("#<align=CENTER><ts=1,1>")
                .append(folder.endsWith("/fourdnumpos6/") ? "ONLINE" : "NUMBER").append(" LOTTERY")
                .append("#<align=CENTER>Draw ").append(p.get("drawdate")).append(' ').append(p.get("drawtime"))
                .append("#Draws : ").append(String.join(",", draws));
        for (String line : lines) {
            print.append('#').append(line);
        }
        print.append("#Amount : ").append(LotteryServer.money(amount)).append("#Trans No : ")
                .append(ticket.transaction).append("#<cfc>").append(ticket.barcode).append("#<c>");
        ticket.printText = print.toString();
        return "OK#" + LotteryServer.money(server.creditUsed) + "#" + LotteryServer.money(server.creditLimit) + "#"
                + ticket.barcode + "#" + ticket.transaction + "~~" + ticket.printText;
    }

    /**
     * Today's result chart of a block: the last hourly draw before the asked one, one winning number for each of the
     * block's ten ranges ("time#r1~~...~~r10"), or none ("time#") while the server's clock has not reached that draw.
     */
    private static String resultChart(LotteryServer server, String folder, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return "#ERROR#Invalid user";
        }
        Calendar draw = Calendar.getInstance();
        String[] time = p.getOrDefault("drawtime", "00:00:00").split(":");
        draw.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        draw.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        // The chart shows the draw an hour before the asked time, on today's date. For example,
        // drawtime 14:00:00 gives 01:00 PM.
        draw.add(Calendar.HOUR_OF_DAY, -1);
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(draw.getTime());
        String drawName = folder + new SimpleDateFormat("HH:mm", Locale.US).format(draw.getTime());
        StringBuilder chart = new StringBuilder("<NumRChart>")
                .append(new SimpleDateFormat("hh:mm a", Locale.US).format(draw.getTime())).append('#');
        if (draw.getTimeInMillis() > System.currentTimeMillis() + server.clockSkewSeconds * 1000) {
            return chart.append("</NumRChart>").toString();
        }
        for (int range = 0; range < 10; range++) {
            String block = p.getOrDefault("block", "0") + range;
            chart.append(range > 0 ? "~~" : "").append(block).append(LotteryServer.result(drawName + block, date, 2));
        }
        return chart.append("</NumRChart>").toString();
    }
}
