/*
 * Deletes a file or directory tree depth-first, so each directory is already empty when its own
 * delete runs.
 */
package com.solberix.common;

import java.io.File;

public class FileUtils {

    /** Deletes the directory with everything in it. */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null for a plain file, which ends the recursion there.
        if (files != null) {
            for (File file : files) {
                clearDirectory(file);
            }
        }
        directory.delete();
    }
}
