// Stand-in lottery server (see LotteryServer): the 5BY45 and 6BY50 games' sale pages.
package lotteryserver;

import java.util.Map;

final class PermSalePages {

    private PermSalePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
