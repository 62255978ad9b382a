// Stand-in lottery server (see LotteryServer): the server address lookup the app makes in the background.
package lotteryserver;

import java.util.Map;

final class BackgroundPages {

    private BackgroundPages() {
    }

    /**
     * Null for every other page, so LotteryServer tries the next area.
     */
    static String answer(LotteryServer server, String folder, String page, Map<String, String> p) {
        switch (page) {
            case "getserverip.php":
                // The lottery server's address for the retailer's state and brand, twice (public:private), then $$$.
                String address = server.address();
                return p.get("state") == null || p.get("state").isEmpty() || !"T3".equals(p.get("brand"))
                        ? "ERROR: unknown state or brand" : address + ":" + address + "$$$";
            default:
                return null;
        }
    }
}
