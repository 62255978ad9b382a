// Stand-in lottery server (see LotteryServer): the drawer's ticket services: ledger, coupons, results, reprint, cancel.
package lotteryserver;

import java.util.Map;

final class TicketServicePages {

    private TicketServicePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
