/*
 * Wraps an Android Context so it can ask the system services whether any network is connected and
 * can switch Wi-Fi on.
 */
package com.solberix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {
    private Context context;
    public NetworkUtil(Context c) {
        context = c;
    }
    public boolean isNetworkConnected() {
        boolean result =false;
        // Returns true as soon as any listed network reports CONNECTED; a missing manager or a
        // missing list gives false.
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null){
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    public void enableWifi(){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // setWifiEnabled is called only when Wi-Fi is off, so a radio that is already on is left
        // alone.
        if (!wifiManager.isWifiEnabled()) {
        	wifiManager.setWifiEnabled(true);  
        }
    }
}
