package app.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * File and external storage helpers for the report and export files.
 */
public class FileUtils {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Ends with a separator, so a folder name can be appended directly.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator);
    }

    public static boolean directoryExists(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDirectory(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) clearDirectory(f);
            f.delete();
        }
    }

    /**
     * Total length in bytes of the files in the folder and its subfolders.
     */
    public static long folderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (File f : files) {
            size += f.isDirectory() ? folderSize(f) : f.length();
        }
        return size;
    }

    public static File fileAt(String path) {
        return new File(path);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void writeText(String text, File file) throws IOException {
        write(text, file, false);
    }

    public static void appendText(String text, File file) throws IOException {
        write(text, file, true);
    }

    private static void write(String text, File file, boolean append) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append));
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
