/*
 * Provides an identifier string kept in the app's private file store_for_udid. getCustomUDID first
 * reads that file, then looks for a file at the same relative path under each installed package's
 * data directory, and only if neither exists generates a random UUID. Whichever value is found or
 * generated is written back through saveString, so later calls find it locally. Values are stored
 * as one Java-serialized String, and loadString returns null for a missing or unreadable file or
 * one holding a non-String object.
 */
package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.UUID;

public class ElteNixUdid {
    public static final String TAG = "ElteNixUdid";
    private static final String STORE_FOR_UDID = "store_for_udid";

    /**
     * Return stable ID for application
     *
     * @param context Context of application
     * @return return UDID
     */
    static public String getCustomUDID(Context context) {
        String udid = loadUDIDLocally(context, STORE_FOR_UDID);
        if (udid == null) {
            udid = findUDIDInOtherApps(context, STORE_FOR_UDID);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
            }
            // Saved on both the borrowed and the generated path, so the next call takes the local
            // branch above.
            saveString(context, STORE_FOR_UDID, udid);
        }
        return udid;
    }

    private static String loadUDIDLocally(Context context, String storeName) {
        String udid = null;
        // getFileStreamPath resolves the name inside this app's files directory, and the file may
        // not exist yet.
        File file = context.getFileStreamPath(storeName);
        if (file.exists()) {
            udid = loadString(file);
        }
        return udid;
    }

    private static String findUDIDInOtherApps(Context context, String storeName) {
        String udid = null;
        // file starts as this app's own path and changes only if another package's copy is found;
        // the finally block reads whichever it then points to.
        File file = context.getFileStreamPath(storeName);
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo myInfo = null;
            try {
                myInfo = manager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The canonical path is compared against dataDir, and on a match the prefix is
            // stripped, so a path of the form dataDir/files/store_for_udid becomes
            // /files/store_for_udid, which is then joined to each package's dataDir. The search is
            // skipped when the package lookup failed or the path lies outside dataDir.
            String path = file.getCanonicalPath();
            if (myInfo != null && path.startsWith(myInfo.dataDir)) {
                path = path.substring(myInfo.dataDir.length());
                List<ApplicationInfo> packs = manager.getInstalledApplications(0);
                // The first package in the returned list whose copy exists wins, so list order
                // decides between several copies.
                for (ApplicationInfo pack : packs) {
                    File temp = new File(pack.dataDir, path);
                    if (temp.exists()) {
                        file = temp;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This still runs after an IOException from getCanonicalPath, and then reads this
            // app's own file.
            if (file.exists()) {
                udid = loadString(file);
            }
        }
        return udid;
    }

    public static void saveString(Context context, String filename, String value) {
        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Failures are only printed, so callers get no signal and getCustomUDID may return an
            // ID that was never stored.
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String loadString(File file) {
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            inputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(inputStream);
            Object object = objectInputStream.readObject();
            // Only a String is accepted; any other object, or any of the exceptions caught below,
            // falls through to return null, which callers treat as no stored ID.
            if (object != null && (object instanceof String)) {
                return (String) object;
            }
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }
}
