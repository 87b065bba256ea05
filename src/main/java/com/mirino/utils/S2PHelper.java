/*
 * Builds and reads Android Message objects that carry a package name and optional boolean flags
 * under shared bundle keys, with an integer code in what naming the action. Senders use the static
 * builders; receivers read the same keys back with the static readers, so both sides must agree on
 * these constants. Instances keep a Context only to ask a separate package's service to run its
 * setup.
 */
package com.mirino.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

public class S2PHelper {

    /**
     * Prefixes the class name with the shared log tag so these log lines can be filtered together.
     */
    String TAG = L.TAG + S2PHelper.class.getSimpleName();

    Context context;

    //Message codes we can send/receive
    public static final int HIDE_PACKAGE = 1;
    public static final int SHOW_PACKAGE = 2;
    public static final int QUERY_PACKAGE_STATUS = 3;
    public static final int NEW_PACKAGE_INSTALLED = 4;
    public static final int DELETE_PACKAGE = 5;
    public static final int REMOVE_FROM_FORCED_LAUNCH = 6;
    public static final int ADD_TO_FORCED_LAUNCH = 7;

    //Keys for putting in the message bundle
    public static final String PACKAGE = "pkg";
    /**
     * Read only by needToForceLaunch, and set only by the hide message builder.
     */
    public static final String FORCE_LAUNCH = "force_launch";
    /**
     * Set only by the delete message builder and read back by getIsForcedFromMessage.
     */
    public static final String FORCED = "forced";

    //Silent install service action
    public static String START_SILENT_INSTALL_SERVICE = "com.mirino.START_SILENT_INSTALL_SERVICE";

    Handler handler;

    public S2PHelper(Context con) {
        context = con;
    }

    /*
     * returns true if the S2P mapping/setup is done; currently always reports done
     */
    public boolean isS2PMappingDone() {
        return true;
    }

    public void startS2PGPSetup(String pkg, String title) {
        startS2PGPSetup(pkg, title, null);
    }

    /*
     *  Asks the S2P ping service to run its setup when S2P and market are installed
     *  and the mapping is not done yet
     */
    public void startS2PGPSetup(String pkg, String title, String apkUrl) {
        String s2pPackage = "com.mirino.s2p";
        String marketPackage = "com.android.vending";
        // Both the s2p package and the market package must be installed; if either is missing, the
        // method logs and returns without starting anything.
        if (!Misc.isPackageInstalled(context, s2pPackage) || !Misc.isPackageInstalled(context, marketPackage)) {
            Log.e(TAG, "market|s2p not installed, so not doing s2pgpsetup");
            return;
        }

        Log.d(TAG, "startS2PGPSetup calling start service");
        // Returns here whenever the mapping check reports true, so the intent below is built only
        // when it reports false.
        if (isS2PMappingDone()) {
            return;
        }
        Log.d(TAG, "startS2PGPSetup not done");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mirino.s2p", "com.mirino.s2p.services.PingService"));
        // Null or empty pkg and title are left out of the intent, while apkUrl is added whenever
        // it is non-null, so an empty apkUrl is still sent but an empty title is not.
        if (!TextUtils.isEmpty(pkg)) {
            intent.putExtra("pkg", pkg);
            Log.d(TAG, "pkg" + pkg);
        } else {
            Log.d(TAG, "pkg is null");
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
            Log.d(TAG, "title" + title);
        } else {
            Log.d(TAG, "title is null");
        }
        if (apkUrl != null) {
            intent.putExtra("apkUrl", apkUrl);
            Log.d(TAG, "apkUrl" + apkUrl);
        } else {
            Log.d(TAG, "apkUrl is null");
        }
        intent.putExtra("checkForPayScreen", true);
        // The explicit component targets the ping service in the s2p package directly, so no
        // intent resolution is needed.
        context.startService(intent);
    }

    /**
     * Pairs with getPackageFromMessage and needToForceLaunch on the receiving side.
     */
    public static Message getPackageHideMessage(String pkg, boolean forceLaunch) {
        Message msg = Message.obtain();
        msg.what = HIDE_PACKAGE;
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE, pkg);
        bundle.putBoolean(FORCE_LAUNCH, forceLaunch);
        msg.setData(bundle);
        return msg;
    }

    /**
     * Carries only the package, with no flag, under the add-to-forced-launch code.
     */
    public static Message getPackageForceLaunchMessage(String pkg) {
        Message msg = Message.obtain();
        msg.what = ADD_TO_FORCED_LAUNCH;
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE, pkg);
        msg.setData(bundle);
        return msg;
    }

    /**
     * The forced flag is read back by getIsForcedFromMessage.
     */
    public static Message getPackageDeleteMessage(String pkg, boolean isForced) {
        Message msg = Message.obtain();
        msg.what = DELETE_PACKAGE;
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE, pkg);
        bundle.putBoolean(FORCED, isForced);
        msg.setData(bundle);
        return msg;
    }

    public static Message getPackageShowMessage(String pkg) {
        Message msg = Message.obtain();
        msg.what = SHOW_PACKAGE;
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE, pkg);
        msg.setData(bundle);
        return msg;
    }

    /**
     * Returns null when there is no bundle or when no PACKAGE key was stored.
     */
    public static String getPackageFromMessage(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return null;
        }
        return data.getString(PACKAGE);
    }

    public static boolean needToForceLaunch(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return false;
        }
        // A message built without the flag, such as a show message, reads as false here.
        if (!data.containsKey(FORCE_LAUNCH)) {
            return false;
        }
        return data.getBoolean(FORCE_LAUNCH);
    }

    public static boolean getIsForcedFromMessage(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return false;
        }
        // Bundle.getBoolean defaults to false, so a message without FORCED reads as not forced.
        return data.getBoolean(FORCED);
    }
}
