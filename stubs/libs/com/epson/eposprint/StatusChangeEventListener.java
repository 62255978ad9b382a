// Stand-in for the Epson ePOS-Print SDK (a device): printer status callback. See README.
package com.epson.eposprint;

public interface StatusChangeEventListener {
    void onStatusChangeEvent(String deviceName, int status);
}
