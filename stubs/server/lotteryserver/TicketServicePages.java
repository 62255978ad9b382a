// Stand-in lottery server (see LotteryServer): the drawer's ticket services: ledger, coupons, results, reprint, cancel.
package lotteryserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TicketServicePages {

    /** Each game's folder (its end), name and draw code prefix, as the core's game data gives them. */
    private static final String[][] GAMES = {{"/fourdnumpos/", "Number", "NL"}, {"/fourdnumpos6/", "Online", "ON"},
            {"/fourdseriespos/", "Series", "SR"}, {"/5by45/", "5BY45", "P545"}, {"/6by50pos/", "6BY50", "P650"},
            {"/mhlotterypos/", "Maharashtra", "MH"}, {"/goalotterypos_new/", "Goa", "GOA"}};

    private TicketServicePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        boolean retailer = LotteryServer.LOGIN.equals(p.get("agentcode"));
        switch (page) {
            case "summledger_new.php":
                return retailer ? ledger(server, p.get("agentname")) : "ERROR:Invalid agent";
            case "coupan_print_retailer.php":
                return retailer ? coupons(server, p.get("drawdate")) : "ERROR:Invalid agent";
            case "resultdatewise.php":
            case "resultdatewise_new.php":
                String page2 = results(folder, p.get("days") + "-" + p.get("months") + "-" + p.get("years"), null);
                return folder.endsWith("/mhlotterypos/") || folder.endsWith("/goalotterypos_new/") ? page2
                        : LotteryServer.encrypt(page2);
            case "rpos_todayresult.php":
            case "rpos_todayresult_new.php":
            case "resultbar5by45.php":
            case "resultbar5by45_new.php":
                return LotteryServer.encrypt(results(folder, today(), p.get("drawtime")));
            case "rpos_reprint.php":
            case "posreprint_lx.php":
                return retailer ? reprintList(server, folder) : "ERROR:Invalid agent";
            case "posreprintsave.php":
            case "posreprintupdate.php":
                return reprint(server.ticket(p.get("transno")), retailer, page.equals("posreprintupdate.php"));
            case "cancelticket.php":
                return retailer ? lastTicket(server, folder) : "Error-Invalid agent";
            case "cancelticketsave.php":
                return cancel(server, server.ticket(p.get("transno")), retailer);
            default:
                return null;
        }
    }

    private static String[] game(String folder) {
        for (String[] game : GAMES) {
            if (folder.endsWith(game[0])) {
                return game;
            }
        }
        // An unknown folder gives itself as the key with an empty name and prefix, so all such
        // tickets share one blank game row in the ledger.
        return new String[] {folder, "", ""};
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    private static String day(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
    }

    /** Today's sales, cancellations and net by game, with the printable slip. */
    private static String ledger(LotteryServer server, String agentName) {
        Map<String, double[]> games = new LinkedHashMap<>();
        for (LotteryServer.Ticket ticket : server.tickets) {
            if (day(ticket.sold).equals(today())) {
                // sums holds the ticket count, the amount not cancelled and the amount cancelled.
                // Tickets of 20 and 30, with the 30 cancelled, show Sale 50, Cancel 30 and Net 20.
                double[] sums = games.computeIfAbsent(game(ticket.folder)[1], g -> new double[3]);
                sums[0]++;
                sums[ticket.status.equals("CANCELLED") ? 2 : 1] += ticket.amount;
            }
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Summarized Ledger ").append(today())
                .append("</h3><table><tr><th>Game</th><th>Tickets</th><th>Sale</th><th>Cancel</th></tr>");
        StringBuilder print = new StringBuilder("<align=CENTER><ts=2,2>SUMMARIZED LEDGER#<align=CENTER>")
                .append(agentName).append("#Date ").append(today()).append('#');
        double net = 0;
        for (Map.Entry<String, double[]> game : games.entrySet()) {
            double[] sums = game.getValue();
            html.append("<tr><td>").append(game.getKey()).append("</td><td>").append((int) sums[0])
                    .append("</td><td>").append(LotteryServer.money(sums[1] + sums[2])).append("</td><td>")
                    .append(LotteryServer.money(sums[2])).append("</td></tr>");
            print.append(game.getKey()).append(" Sale Rs ").append(LotteryServer.money(sums[1] + sums[2]))
                    .append(" Cancel Rs ").append(LotteryServer.money(sums[2])).append('#');
            net += sums[1];
        }
        html.append("</table><p>Net Rs ").append(LotteryServer.money(net)).append("</p>");
        print.append("Net Rs ").append(LotteryServer.money(net)).append("#<c>");
        return html.append("<print>").append(print).append("</print></body></html>").toString();
    }

    /** A coupon for each ticket sold on the date and not cancelled: id#shown lines, printed whole. */
    private static String coupons(LotteryServer server, String date) {
        StringBuilder answer = new StringBuilder();
        for (LotteryServer.Ticket ticket : server.tickets) {
            if (day(ticket.sold).equals(date) && !ticket.status.equals("CANCELLED")) {
                answer.append("<br>C").append(ticket.transaction).append("#<align=CENTER>COUPON C")
                        .append(ticket.transaction).append("#").append(game(ticket.folder)[1]).append(" T.No ")
                        .append(ticket.transaction).append("#Rs ").append(LotteryServer.money(ticket.amount));
            }
        }
        return answer.length() == 0 ? "No coupon for " + date : "SUCCESS" + answer;
    }

    /** The results of the folder's game on a date (or its draw at drawTime today), with the printable slip. */
    private static String results(String folder, String date, String drawTime) {
        String[] game = game(folder);
        StringBuilder html = new StringBuilder("<html><body><h3>").append(game[1]).append(" Result ").append(date)
                .append("</h3><table>");
        StringBuilder print = new StringBuilder("<align=CENTER>").append(game[1]).append(" RESULT#").append(date)
                .append('#');
        java.util.Calendar draw = java.util.Calendar.getInstance();
        draw.set(java.util.Calendar.SECOND, 0);
        // These are three draws ten minutes apart from now, with seconds zeroed, coded with the
        // prefix and 1 to 3. At 14:03:27 they are 14:13:00, 14:23:00 and 14:33:00; a drawTime
        // keeps only the one it equals.
        for (int i = 1; i <= 3; i++) {
            draw.add(java.util.Calendar.MINUTE, 10);
            String code = game[2] + i;
            if (drawTime == null || drawTime.equals(new SimpleDateFormat("HH:mm:ss", Locale.US).format(draw.getTime()))) {
                String number = LotteryServer.result(code, date, 5);
                html.append("<tr><td>").append(code).append("</td><td>").append(number).append("</td></tr>");
                print.append(code).append(' ').append(number).append('#');
            }
        }
        return html.append("</table><print>").append(print).append("<c></print></body></html>").toString();
    }

    /** The folder's last ten tickets, newest first: T.No#status#game and draws#date#barcode#amount. */
    private static String reprintList(LotteryServer server, String folder) {
        Map<String, String> statuses = new HashMap<>();
        statuses.put("SOLD", "S");
        statuses.put("REPRINTED", "RP");
        statuses.put("CANCELLED", "X");
        List<String> rows = new ArrayList<>();
        for (int i = server.tickets.size() - 1; i >= 0 && rows.size() < 10; i--) {
            LotteryServer.Ticket ticket = server.tickets.get(i);
            if (ticket.folder.equals(folder)) {
                rows.add(ticket.transaction + "#" + statuses.get(ticket.status) + "#" + game(folder)[1] + " "
                        + String.join(",", ticket.draws) + "#" + day(ticket.sold) + "#" + ticket.barcode + "#"
                        + LotteryServer.money(ticket.amount));
            }
        }
        return rows.isEmpty() ? "No ticket to reprint" : "Reprint<br>" + String.join("<br>", rows);
    }

    /**
     * Save gives the ticket's reprint to print (a state lottery's with the "in lieu of original" line); update marks
     * it reprinted. Each once, for a ticket sold.
     */
    private static String reprint(LotteryServer.Ticket ticket, boolean retailer, boolean update) {
        if (!retailer || ticket == null) {
            return "Error-Invalid ticket";
        }
        // Both save and update need status SOLD. Update sets REPRINTED, after which both are
        // refused, while save alone changes nothing.
        if (!ticket.status.equals("SOLD")) {
            return "Error-Ticket already " + ticket.status.toLowerCase(Locale.US);
        }
        if (update) {
            ticket.status = "REPRINTED";
            return "Success";
        }
        String text = ticket.printText != null ? ticket.printText
                : "T.No " + ticket.transaction + "  Rs " + LotteryServer.money(ticket.amount) + "#<c>";
        String inLieu = ticket.folder.endsWith("/mhlotterypos/") ? "#<rmh>"
                : ticket.folder.endsWith("/goalotterypos_new/") ? "#<rgoa>" : "";
        return "Success##<align=CENTER><ts=2,2>REPRINT#" + text + inLieu;
    }

    /** The last ticket sold in the game, while it may still be cancelled. */
    private static String lastTicket(LotteryServer server, String folder) {
        for (int i = server.tickets.size() - 1; i >= 0; i--) {
            LotteryServer.Ticket ticket = server.tickets.get(i);
            if (ticket.folder.equals(folder)) {
                // Only the newest ticket of the game is looked at; when it is cancelled, older
                // sold tickets are not offered.
                return ticket.status.equals("CANCELLED") ? "Error-No ticket to cancel" : ticket.transaction;
            }
        }
        return "Error-No ticket to cancel";
    }

    /** Cancels a ticket and gives its amount back to the retailer's credit. */
    private static String cancel(LotteryServer server, LotteryServer.Ticket ticket, boolean retailer) {
        if (!retailer || ticket == null) {
            return "Error-Invalid ticket";
        }
        if (ticket.status.equals("CANCELLED")) {
            return "Error-Ticket already cancelled";
        }
        // Any status but CANCELLED may be cancelled, REPRINTED included, and the ticket's full
        // amount is taken off creditUsed.
        ticket.status = "CANCELLED";
        server.creditUsed -= ticket.amount;
        return "Success";
    }
}
