// Stand-in for the Epson ePOS-Print SDK (a device): writes what would be printed to a file. See README.
package com.epson.eposprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Print {
    public static final int ST_OFF_LINE = 0x00000008;
    /** The file in the app's files folder that receives every printed job, appended. */
    public static final String OUTPUT_FILE = "printer-output.txt";

    private final Context context;
    private String deviceName;
    private StatusChangeEventListener statusListener;
    private BatteryStatusChangeEventListener batteryListener;

    public Print(Context context) {
        this.context = context;
    }

    /** A Bluetooth printer answers only while Bluetooth is on and the phone is paired with it. */
    private static boolean answers(String deviceName) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        return deviceName != null && bluetooth.isEnabled()
                && bluetooth.getBondedDevices().stream().anyMatch(device -> device.getAddress().equals(deviceName));
    }

    /**
     * Ignores type, flag and interval, and succeeds only for a bonded Bluetooth address, where the
     * SDK connects to the printer.
     */
    public void openPrinter(int deviceType, String deviceName, int enabled, int interval) throws EposException {
        if (!answers(deviceName)) {
            throw new EposException(EposException.ERR_CONNECT);
        }
        this.deviceName = deviceName;
    }

    public void closePrinter() throws EposException {
        if (deviceName == null) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        deviceName = null;
    }

    /**
     * Appends the collected text to the output file in the files folder instead of sending
     * commands, and always reports status 0, where the SDK reports the printer's real status.
     */
    public void sendData(Builder builder, int timeout, int[] status) throws EposException {
        if (deviceName == null) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        if (!answers(deviceName)) {
            throw new EposException(EposException.ERR_CONNECT);
        }
        if (builder.output.length() > 0) {
            synchronized (Print.class) {
                try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), OUTPUT_FILE), true)) {
                    out.write(builder.output.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new EposException(EposException.ERR_ILLEGAL);
                }
            }
        }
        // online, nothing wrong
        status[0] = 0;
    }

    public void sendData(Builder builder, int timeout, int[] status, int[] battery) throws EposException {
        sendData(builder, timeout, status);
        // full battery
        battery[0] = 0x3036;
    }

    /** The status monitor of a stand-in never changes, so the listeners are only kept. */
    public void setStatusChangeEventCallback(StatusChangeEventListener listener) {
        statusListener = listener;
    }

    public void setBatteryStatusChangeEventCallback(BatteryStatusChangeEventListener listener) {
        batteryListener = listener;
    }
}
