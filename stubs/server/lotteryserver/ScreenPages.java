// Stand-in lottery server (see LotteryServer): the pages every game screen's header and drawer open.
package lotteryserver;

import java.util.Map;

final class ScreenPages {

    private ScreenPages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
