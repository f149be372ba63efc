package com.miviza.wounddesk.android.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

    private static final String logTag = LogUtils.makeLogTag(FileUtils.class);

    // Prevents the initialization of this utility class
    private FileUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Deletes everything in the app's cache folder.
     */
    public static void trimCache(Context context) {
        LogUtils.LOGD(logTag, "--- trimCache() ---");
        File dir = context.getCacheDir();
        if (dir != null) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                LogUtils.LOGE(logTag, "!!! Not deleted: " + file);
            }
        }
    }

    /**
     * Renames the file from to the name to, both in the folder dir.
     */
    public static boolean renameFile(String from, String to, String dir) {
        LogUtils.LOGD(logTag, "--- renameFile() ---");
        boolean renamed = new File(dir, from).renameTo(new File(dir, to));
        LogUtils.LOGD(logTag, "-   " + from + " -> " + to + ": " + renamed);
        return renamed;
    }
}
