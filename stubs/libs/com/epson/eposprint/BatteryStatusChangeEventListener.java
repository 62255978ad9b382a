// Stand-in for the Epson ePOS-Print SDK (a device): printer battery callback. See README.
package com.epson.eposprint;

public interface BatteryStatusChangeEventListener {
    void onBatteryStatusChangeEvent(String deviceName, int battery);
}
