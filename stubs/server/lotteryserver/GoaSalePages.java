// Stand-in lottery server (see LotteryServer): the Goa lottery's sale page.
package lotteryserver;

import java.util.Map;

final class GoaSalePages {

    private GoaSalePages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
