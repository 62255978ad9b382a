// Stand-in lottery server (see LotteryServer): the account screens: claims, cash summary, service report, complaints, ticket winning.
package lotteryserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class AccountPages {

    /** The retailer's service complaints: number, date, problem, description, engineer, engineer's phone, time to visit. */
    static final String[][] COMPLAINTS = {
        {"C101", "05-03-2026", "Printer", "Paper does not feed", "Ravi", "9800000000", "11:00 AM"},
        {"C102", "06-03-2026", "Network", "No signal at counter", "", "-", "-"},
        {"C103", "07-03-2026", "Display", "Screen flickers on sale", "Mohan", "9800000011", "03:30 PM"}};

    /** A prize is this many times the stake of each draw the ticket's number won. */
    private static final int PRIZE_TIMES = 90;

    private AccountPages() {
    }

    /**
     * Returns null for any page not listed here, which makes LotteryServer.answer try the next
     * area in AREAS; the folder matters only to the claim draw list, which picks Goa or
     * Maharashtra draws from it.
     */
    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            case "rpos_selectbulkclaim.php":
                return claim(server, p);
            case "transaction_detail.php":
                return transactionDetail(server, p);
            case "countersalesumm.php3":
                return cashSummary(server, p);
            case "rpos_pendingcomplaintsdetails_new.php":
                return pendingComplaints(server, p);
            case "rpos_servicesreportprint_new.php":
                return closeComplaint(server, p);
            case "rpos_claimlotterylist.php":
                return claimLotteryList(folder, p);
            case "rpos_claimshow.php":
                return claimShow(p);
            default:
                return null;
        }
    }

    /** The game name the app uses for the game whose folder sold a ticket. */
    static String game(String folder) {
        // Matches by folder suffix, so "/androidpos/r4/goalotterypos_new/" gives "Goa" and any
        // other folder gives ""; "/fourdnumpos6/" never ends with "/fourdnumpos/", so the order of
        // the pairs does not change a result.
        String[][] games = {{"/fourdnumpos/", "Number"}, {"/fourdnumpos6/", "Online"}, {"/fourdseriespos/", "Series"},
            {"/mhlotterypos/", "Maharashtra"}, {"/goalotterypos_new/", "Goa"}, {"/5by45/", "5by45"},
            {"/6by50pos/", "6by50"}};
        for (String[] game : games) {
            if (folder.endsWith(game[0])) {
                return game[1];
            }
        }
        return "";
    }

    private static String day(Date date, String pattern) {
        // A fresh formatter on each call, as SimpleDateFormat keeps mutable state; Locale.US keeps
        // the digits ASCII, and the JVM's default time zone decides which day a sale falls on.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Lists a ticket of the game sold on the draw date with its prize, when its number won a draw, and a Claim link;
     * the link (claim=1) claims it: the prize goes to the credit.
     */
    private static String claim(LotteryServer server, Map<String, String> p) {
        // A missing transno looks up "", which no ticket's transaction or barcode equals, so the
        // page answers Invalid.
        LotteryServer.Ticket ticket = server.ticket(p.getOrDefault("transno", ""));
        // All four must hold: the one retailer, a known ticket, the game name of the ticket's
        // folder in any letter case, and the sale day as yyyy-MM-dd; a ticket sold on 07-03-2026
        // is found only with drawdate=2026-03-07.
        if (!LotteryServer.LOGIN.equals(p.get("agentcode")) || ticket == null
                || !game(ticket.folder).equalsIgnoreCase(p.get("gamename"))
                || !day(ticket.sold, "yyyy-MM-dd").equals(p.get("drawdate"))) {
            return "<html><body><h3>Invalid Transaction No. " + p.get("transno") + " for " + p.get("gamename")
                    + " on " + p.get("drawdate") + "</h3></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Transaction No. ").append(ticket.transaction)
                .append("</h3><table><tr><th>Draw</th><th>Result</th></tr>");
        // Results are looked up by dd-MM-yyyy, the form claimShow converts its date to, so both
        // pages see the same five-digit result for a draw and day.
        String date = day(ticket.sold, "dd-MM-yyyy");
        double prize = 0;
        for (String draw : ticket.draws) {
            String result = LotteryServer.result(draw, date, 5);
            html.append("<tr><td>").append(draw).append("</td><td>").append(result).append("</td></tr>");
            // A draw wins when its result appears anywhere in the ticket's print text, and it pays
            // PRIZE_TIMES times that draw's share of the stake: a Rs 20 ticket for two draws with
            // one win gives 90 * 20 / 2 = 900.
            if (ticket.printText != null && ticket.printText.contains(result)) {
                prize += PRIZE_TIMES * ticket.amount / ticket.draws.size();
            }
        }
        html.append("</table><p>");
        // Status is tested before the prize, so a claimed or cancelled ticket can never be claimed
        // again; a reprinted one still can.
        if (!"SOLD".equals(ticket.status) && !"REPRINTED".equals(ticket.status)) {
            html.append("Ticket already ").append(ticket.status.toLowerCase(Locale.US));
        } else if (prize == 0) {
            html.append("No prize");
        } else if (!p.containsKey("claim")) {
            html.append("Prize Rs. ").append(LotteryServer.money(prize))
                    .append(" <a href=\"rpos_selectbulkclaim.php?agentcode=").append(LotteryServer.LOGIN)
                    .append("&transno=").append(ticket.transaction).append("&gamename=").append(p.get("gamename"))
                    .append("&drawdate=").append(p.get("drawdate")).append("&claim=1\">Claim</a>");
        } else {
            ticket.status = "CLAIMED";
            // Lowering creditUsed frees that much credit, since LotteryServer.sell refuses a sale
            // only when creditUsed plus its amount passes creditLimit; this runs under the
            // server's lock, which handle holds while answering.
            server.creditUsed -= prize;
            html.append("Claimed Rs. ").append(LotteryServer.money(prize));
        }
        return html.append("</p></body></html>").toString();
    }

    /** Today's ticket with the number, as a page. */
    private static String transactionDetail(LotteryServer server, Map<String, String> p) {
        LotteryServer.Ticket ticket = server.ticket(p.getOrDefault("transno", ""));
        // Only a ticket sold on this machine's current day is shown, whatever its status.
        if (!LotteryServer.LOGIN.equals(p.get("agentcode")) || ticket == null
                || !day(ticket.sold, "yyyyMMdd").equals(day(new Date(), "yyyyMMdd"))) {
            return "<html><body><h3>No transaction " + p.get("transno") + " today</h3></body></html>";
        }
        return "<html><body><h3>Transaction No. " + ticket.transaction + "</h3><table><tr><td>Game</td><td>"
                + game(ticket.folder) + "</td></tr><tr><td>Draws</td><td>" + String.join(",", ticket.draws)
                + "</td></tr><tr><td>Amount</td><td>" + LotteryServer.money(ticket.amount)
                + "</td></tr><tr><td>Status</td><td>" + ticket.status + "</td></tr><tr><td>Time</td><td>"
                + day(ticket.sold, "HH:mm:ss") + "</td></tr></table></body></html>";
    }

    /** The counter's sales of a date between two times, by game, with a printable part. */
    private static String cashSummary(LotteryServer server, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return "Invalid User";
        }
        Date from;
        Date to;
        try {
            SimpleDateFormat when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Both times are read as HH:mm:ss against the one date; a missing field becomes the
            // text null and fails to parse, giving the error answer.
            from = when.parse(p.get("datevalue") + " " + p.get("fromtime"));
            to = when.parse(p.get("datevalue") + " " + p.get("totime"));
        } catch (ParseException | NullPointerException e) {
            return "#ERROR#Invalid date or time";
        }
        Map<String, double[]> sales = new LinkedHashMap<>();
        double total = 0;
        for (LotteryServer.Ticket ticket : server.tickets) {
            // the times are whole minutes: a sale counts within the minute it was made
            long sold = ticket.sold.getTime() / 60000 * 60000;
            // Cancelled tickets are left out; sold, reprinted and claimed ones all count by their
            // full amount.
            if (!"CANCELLED".equals(ticket.status) && sold >= from.getTime() && sold <= to.getTime()) {
                // Each game's pair is {ticket count, amount}; the LinkedHashMap keeps games in the
                // order their first sale in the range was found, and tickets of an unknown folder
                // group under "".
                double[] sale = sales.computeIfAbsent(game(ticket.folder), g -> new double[2]);
                sale[0]++;
                sale[1] += ticket.amount;
                total += ticket.amount;
            }
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Counter sale ").append(p.get("countername"))
                .append("</h3><p>").append(p.get("datevalue")).append(' ').append(p.get("fromtime")).append(" - ")
                .append(p.get("totime")).append("</p><table><tr><th>Game</th><th>Tickets</th><th>Amount</th></tr>");
        // The printable copy uses the same '#'-separated lines and tags as a sale's print text,
        // and goes inside the print element after the table.
        StringBuilder print = new StringBuilder("#<align=CENTER>CASH SUMMARY#").append(p.get("datevalue"))
                .append(' ').append(p.get("fromtime")).append(" - ").append(p.get("totime")).append("#<n>");
        for (Map.Entry<String, double[]> sale : sales.entrySet()) {
            html.append("<tr><td>").append(sale.getKey()).append("</td><td>").append((int) sale.getValue()[0])
                    .append("</td><td>").append(LotteryServer.money(sale.getValue()[1])).append("</td></tr>");
            print.append('#').append(sale.getKey()).append(" : ").append(LotteryServer.money(sale.getValue()[1]));
        }
        html.append("</table><p>Total ").append(LotteryServer.money(total)).append("</p>");
        print.append("#Total : ").append(LotteryServer.money(total)).append("#<c>");
        return html.append("<print>").append(print).append("</print></body></html>").toString();
    }

    /** The complaints not yet solved: fields by '#', each row closed by a flag field, rows by "<br>", then END. */
    private static String pendingComplaints(LotteryServer server, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return "Invalid User";
        }
        StringBuilder rows = new StringBuilder();
        for (String[] complaint : COMPLAINTS) {
            if (!server.solvedComplaints.contains(complaint[0])) {
                // Each row is number, date, problem, description, engineer, phone, a fixed 0, time
                // to visit and the closing 1; with nothing pending the answer is just END.
                rows.append(String.join("#", complaint[0], complaint[1], complaint[2], complaint[3], complaint[4],
                        complaint[5], "0", complaint[6], "1")).append("<br>");
            }
        }
        return rows.append("END").toString();
    }

    /** Records an engineer's visit on a complaint (a solved one leaves the pending list) and gives its report. */
    private static String closeComplaint(LotteryServer server, Map<String, String> p) {
        String[] complaint = null;
        for (String[] candidate : COMPLAINTS) {
            // A solved complaint is skipped, so closing it a second time answers No pending
            // complaint.
            if (candidate[0].equals(p.get("complaintno")) && !server.solvedComplaints.contains(candidate[0])) {
                complaint = candidate;
            }
        }
        if (!LotteryServer.LOGIN.equals(p.get("agentcode")) || complaint == null) {
            return "<html><body><h3>No pending complaint " + p.get("complaintno") + "</h3></body></html>";
        }
        // Only the status Solved, in any letter case, takes a complaint off the pending list; any
        // other status still gets a report while it stays pending.
        if ("Solved".equalsIgnoreCase(p.get("problemstatus"))) {
            server.solvedComplaints.add(complaint[0]);
        }
        // Outlet, agent and contact (the field contectno) come from the request; the number and
        // engineer come from the complaint row.
        String report = "#<align=CENTER>SERVICE REPORT#<n>#Complaint No. : " + complaint[0] + "#Outlet : "
                + p.get("retailername") + "#Agent : " + p.get("agentname") + "#Contact : " + p.get("contectno")
                + "#Engineer : " + complaint[4] + "#Status : " + p.get("problemstatus") + "#<c>";
        return "<html><body><h3>Complaint " + complaint[0] + " " + p.get("problemstatus") + "</h3><p>"
                + complaint[2] + ": " + complaint[3] + "</p><print>" + report + "</print></body></html>";
    }

    /** The Maharashtra or Goa draws of a date up to today, as "code-name" items split by '#'. */
    private static String claimLotteryList(String folder, Map<String, String> p) {
        // Any folder whose path contains goa gives GOA codes, every other gives MH; MH1 to MH3 and
        // GOA1 to GOA3 are the codes lotteryData gives its draws.
        String prefix = folder.contains("goa") ? "GOA" : "MH";
        // The dates compare as text, which is in date order for yyyy-MM-dd, so a future day is
        // refused; a missing date is "", which passes the first test but fails the pattern.
        if (p.getOrDefault("drawdate", "").compareTo(day(new Date(), "yyyy-MM-dd")) > 0
                || !p.getOrDefault("drawdate", "").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "#ERROR#No draw on this date";
        }
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // The same three items come for every allowed date, for example MH1-MH DRAW 1#MH2-MH
            // DRAW 2#MH3-MH DRAW 3.
            list.append(i > 1 ? "#" : "").append(prefix).append(i).append('-').append(prefix).append(" DRAW ").append(i);
        }
        return list.toString();
    }

    /** Whether a ticket number (series-number) won the draw: its number against the draw's result. */
    private static String claimShow(Map<String, String> p) {
        String number = p.getOrDefault("number", "");
        // The digits after the last '-', or the whole number when it has none: "A-12345" gives
        // "12345".
        String digits = number.substring(number.lastIndexOf('-') + 1);
        String date = p.getOrDefault("drawdate", "");
        // A ten-character yyyy-MM-dd date is turned into dd-MM-yyyy, the form claim uses, so
        // "2026-03-07" looks up "07-03-2026"; any other date passes unchanged and so gives a
        // different result.
        String result = LotteryServer.result(p.get("lotcode"), date.length() == 10
                ? date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4) : date, 5);
        // Here a ticket wins only when its digits equal the result exactly, unlike claim, which
        // looks for the result inside the print text.
        return "<html><body><h3>" + p.get("lotcode") + " " + date + "</h3><p>Result " + result + "</p><p>Ticket "
                + number + ": " + (digits.equals(result) ? "Winning ticket" : "No prize") + "</p></body></html>";
    }
}
