/*
 * Reads total device RAM from the first line of /proc/meminfo and converts it from kB to whole MB.
 */
package com.solberix.common;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MemoryInfo {
    public static int getTotalMemoryMb() {
        String tmp = null;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // For "MemTotal: 2048000 kB" the second whitespace token is 2048000, and integer
            // division by 1024 gives 2000. If reading fails, tmp stays null and the return throws
            // NullPointerException.
            tmp = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("TAG", "------ getStringFromInputStream " + e.getMessage());
                }
            }
        }
        //return value in MB
        return (Integer.valueOf(tmp.split("\\s+")[1])/1024);
    }
}
