/*
 * Walks folder trees recursively, either to total the file sizes or to delete everything under a
 * path.
 */
package com.fenremex.master.support.utils;

import java.io.File;

public class FileUtils {

    /** Total size in bytes of the files under a folder. */
    public static long getFolderSize(File file) throws Exception {
        // A plain file or a missing path gives 0, since listFiles returns null for both.
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /** Deletes a folder with everything in it. */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        boolean ok = true;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                ok &= delete(f);
            }
        }
        // The folder is deleted after its children. The result is true only when every child and
        // the folder itself were removed, and a missing path gives false.
        return file.delete() && ok;
    }
}
