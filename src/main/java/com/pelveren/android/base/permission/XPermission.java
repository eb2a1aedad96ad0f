/*
 * Static helpers for runtime permissions: check one permission, run a request, read the legacy
 * storage flag and open this app's system details screen. requestPermission builds the request
 * through PermissionCollection and attaches three lambdas that log each event and pass it to the
 * caller's RequestCallback. It then puts two handlers in a chain and starts the chain's head.
 */
package com.pelveren.android.base.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.pelveren.android.base.logger.Logger;

import unnamed.PermissionChecker;
import unnamed.PermissionRequest;
import unnamed.BackgroundLocationHandler;
import unnamed.PermissionRequestChain;
import unnamed.NormalPermissionHandler;

public class XPermission {

    /**
     * Below API 29 this returns true without asking. From 29 up it returns and logs
     * Environment.isExternalStorageLegacy.
     */
    public static boolean getExternalStorageLegacyStatus() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            flag = Environment.isExternalStorageLegacy();
            Logger.t(Tag.TAG).d("isExternalStorageLegacy: %s", flag);
        }
        return flag;
    }

    public static boolean isGranted(FragmentActivity activity, String permission) {
        return PermissionChecker.isGranted(activity, permission);
    }

    public static void requestPermission(FragmentActivity activity, RequestCallback requestCallback, String... permissions) {
        // The activity constructor is used, so the request's fragment is null.
        PermissionCollection permissionCollection = new PermissionCollection(activity);
        PermissionRequest request = permissionCollection.permissions(permissions);
        // The scope argument is ignored. Only the denied list is logged and forwarded.
        request.explainReasonCallback = (scope, deniedPermissions) -> {
            Logger.t(Tag.TAG).d("onExplainReason: %s", deniedPermissions.toString());
            requestCallback.onExplainReason(deniedPermissions);
        };
        request.forwardToSettingsCallback = (scope, deniedPermissions) -> {
            Logger.t(Tag.TAG).d("onForwardToSettings: %s", deniedPermissions.toString());
            requestCallback.onForwardToSettings(deniedPermissions);
        };
        // The granted flag and both lists reach the caller unchanged, after one log line joining
        // them with " : ".
        request.resultCallback = (allGranted, grantedList, deniedList) -> {
            Logger.t(Tag.TAG).d("onResult: %s", allGranted + " : " + grantedList.toString() + " : " + deniedList.toString());
            requestCallback.onResult(allGranted, grantedList, deniedList);
        };
        // The normal permission handler is added before the background location handler, and the
        // chain begins from its head task.
        PermissionRequestChain chain = new PermissionRequestChain();
        chain.addHandler(new NormalPermissionHandler(request));
        chain.addHandler(new BackgroundLocationHandler(request));
        // start with the first task of the chain
        chain.head.request();
    }

    public static void actionDetailsSettings(FragmentActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's name points the settings screen at this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // The result returns to the activity's onActivityResult with request code 2.
        activity.startActivityForResult(intent, 2);
    }
}
