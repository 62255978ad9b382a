// Stand-in lottery server (see LotteryServer): the account screens: claims, cash summary, service report, complaints, ticket winning.
package lotteryserver;

import java.util.Map;

final class AccountPages {

    private AccountPages() {
    }

    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            default:
                return null;
        }
    }
}
