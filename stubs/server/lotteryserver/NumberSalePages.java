// Stand-in lottery server (see LotteryServer): the Number and Online game's sale and result pages.
package lotteryserver;

import java.util.Map;

final class NumberSalePages {

    private NumberSalePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
