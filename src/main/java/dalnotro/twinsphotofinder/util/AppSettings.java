/*
 * Holds process-wide static state that several screens share: the save folder, the list of saved
 * picture paths and the in-run rate flag. Persisted values all go through one private
 * SharedPreferences file named after the package. Ints read 0 and booleans read true when unset.
 * scanFolder appends to savedImages without clearing it, so a rescan without a clear first adds
 * duplicates.
 */
package dalnotro.twinsphotofinder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide values: the folder saved pictures go to, the list My Creation shows, and the settings
 * kept in the app's SharedPreferences.
 */
public class AppSettings {

    public static String appName = "Twins Photo Finder";

    /** Saved pictures go here, on external storage under the app's name. */
    public static File saveDir = new File(Environment.getExternalStorageDirectory(), appName);
    /** The folder My Creation lists: the one SetSuitActivity saves to. */
    public static File savedImagesDir = saveDir;
    /** Paths of the saved pictures that My Creation shows. */
    public static ArrayList<String> savedImages = new ArrayList<>();

    /** Cleared by "Remind later": no rate dialog for the rest of this run. */
    public static boolean canShowRate = true;

    /**
     * There is one file per app, keyed by the package name; each getter and setter fetches it
     * again, and the platform caches the instance.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Unset ints read 0. */
    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, but the next get sees the new value at once.
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Unset booleans read true, so a new user's dialog_count advances in ShareActivity and the
     * rate dialog comes on the second share visit.
     */
    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** Adds the pictures in folder to savedImages; a missing folder adds none. */
    public static void scanFolder(File folder) {
        // listFiles returns null for a folder that doesn't exist, a plain file or an I/O error,
        // hence the check below.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lowercasing first lets "IMG.JPG" match. Paths are added in whatever order listFiles
            // gives, which is not sorted.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                savedImages.add(file.getAbsolutePath());
            }
        }
    }
}
