// Stand-in lottery server (see LotteryServer): the server address lookup the app makes in the background.
package lotteryserver;

import java.util.Map;

final class BackgroundPages {

    private BackgroundPages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
