// Stand-in lottery server (see LotteryServer): the pages every game screen's header and drawer open.
package lotteryserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ScreenPages {

    private ScreenPages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            case "claimticket.php":
                return claim(server, p);
            case "rpos_changepwd.php":
                return changePassword(server, p);
            case "logout.php":
                if (!LotteryServer.LOGIN.equals(p.get("ret_code"))) {
                    return "#ERROR#Invalid retailer";
                }
                // Logging out only clears the signed-in flag; tickets and credit stay as they are.
                server.signedIn = false;
                return "Logged out";
            case "rpos_retailermsg.php":
                return html("Retailer Message", !LotteryServer.LOGIN.equals(p.get("agentcode")) ? "Invalid agent"
                        : "Dear retailer " + LotteryServer.LOGIN + ", your credit left is Rs. "
                        + LotteryServer.money(server.creditLimit - server.creditUsed) + " of Rs. "
                        + LotteryServer.money(server.creditLimit) + "; tickets sold: " + server.tickets.size() + ".");
            case "help.php":
                return html("Help", "Retailer POS, app version code " + p.get("appVersionCode")
                        + ". Games of your account: " + server.games + ". Tap the logo for the menu, the balance"
                        + " to show it, the refresh icon to update it.");
            case "rpos_winnercount.php":
                return winners(server, folder, p);
            case "prizescheme.php3":
            case "prizescheme_newscheme.php3":
                return prizeScheme(server, folder, p.get("lotcode"));
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<html><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }

    /** The state of the ticket with this barcode; its draws are all still to come, so no prize is due yet. */
    private static String claim(LotteryServer server, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return html("Ticket Claim", "Invalid agent");
        }
        LotteryServer.Ticket ticket = server.ticket(p.get("bcode"));
        if (ticket == null || !ticket.barcode.equals(p.get("bcode"))) {
            return html("Ticket Claim", "Invalid barcode " + p.get("bcode"));
        }
        // No prize is ever reported here: a ticket that is not cancelled always reads as awaiting
        // its result.
        String state = "CANCELLED".equals(ticket.status) ? "Ticket cancelled, no claim"
                : "Result awaited for draw " + String.join(",", ticket.draws);
        return "<html><body><h3>Ticket Claim</h3><p>T.No " + ticket.transaction + "<br>Barcode " + ticket.barcode
                + "<br>Amount Rs. " + LotteryServer.money(ticket.amount) + "<br>" + state + "</p>"
                + "<print><align=CENTER><ts=2,2>CLAIM DETAILS#T.No " + ticket.transaction + "#Amount Rs. "
                + LotteryServer.money(ticket.amount) + "#" + state + "#<c></print></body></html>";
    }

    private static String changePassword(LotteryServer server, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("login"))) {
            return "ERROR:Invalid login";
        }
        if (!server.passwordMd5.equals(p.get("oldpass"))) {
            return "Error: old password mismatch";
        }
        // The new value is stored as sent and becomes the one the next change must match.
        server.passwordMd5 = p.get("newpass");
        return "success";
    }

    /** The retailer's tickets of this game by draw; a draw still to come has no winners yet. */
    private static String winners(LotteryServer server, String folder, Map<String, String> p) {
        if (!LotteryServer.LOGIN.equals(p.get("agentcode"))) {
            return html("Winner Report", "Invalid agent");
        }
        Map<String, Integer> sold = new LinkedHashMap<>();
        for (LotteryServer.Ticket ticket : server.tickets) {
            for (String draw : ticket.draws) {
                // A ticket with two draws counts once under each of them.
                if (ticket.folder.equals(folder) && !"CANCELLED".equals(ticket.status)) {
                    sold.merge(draw, 1, Integer::sum);
                }
            }
        }
        StringBuilder rows = new StringBuilder("<table><tr><th>Draw</th><th>Tickets</th><th>Winners</th></tr>");
        sold.forEach((draw, count) -> rows.append("<tr><td>").append(draw).append("</td><td>").append(count)
                .append("</td><td>Result awaited</td></tr>"));
        return html("Winner Report", sold.isEmpty() ? "No tickets sold" : rows.append("</table>").toString());
    }

    /** The prizes of a draw of this game's folder, from its ticket price. */
    private static String prizeScheme(LotteryServer server, String folder, String lotCode) {
        String data = folder.endsWith("/mhlotterypos/") ? server.lotteryData("MH")
                : folder.endsWith("/goalotterypos_new/") ? server.lotteryData("GOA") : server.gameData(folder);
        Matcher draw = Pattern.compile("<lottery><code>" + Pattern.quote(String.valueOf(lotCode))
                + "</code><name>([^<]*)</name>.*?<mrp>([^<]*)</mrp>").matcher(data);
        if (!draw.find()) {
            return html("Lottery Schemes", "No draw " + lotCode);
        }
        double price = Double.parseDouble(draw.group(2));
        // Prizes are fixed multiples of the price, so a ticket of 10 gives 50000, 5000 and 500.
        return html("Lottery Schemes", draw.group(1) + ", ticket Rs. " + LotteryServer.money(price)
                + "<table><tr><td>1st prize</td><td>Rs. " + LotteryServer.money(price * 5000) + "</td></tr>"
                + "<tr><td>2nd prize</td><td>Rs. " + LotteryServer.money(price * 500) + "</td></tr>"
                + "<tr><td>3rd prize</td><td>Rs. " + LotteryServer.money(price * 50) + "</td></tr></table>");
    }
}
