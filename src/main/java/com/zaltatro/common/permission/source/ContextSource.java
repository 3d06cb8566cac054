/*
 * Adapts an Android Context to the Source contract so permission code can ask about rationale and
 * start activities. It uses Activity calls when the context is an Activity and generic fallbacks
 * otherwise.
 */
package com.zaltatro.common.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class ContextSource extends Source {

    private Context mContext;

    public ContextSource(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        //Activity.shouldShowRequestPermissionRationale(String)
        if (mContext instanceof Activity) {
            return ((Activity) mContext).shouldShowRequestPermissionRationale(permission);
        }

        // Context has no rationale call of its own, so this looks up a method of that name on the
        // PackageManager's runtime class by reflection. Any lookup, access or invoke failure
        // returns false.
        PackageManager packageManager = mContext.getPackageManager();
        Class packageManagerClass = packageManager.getClass();

        try {
            Method check = packageManagerClass.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!check.isAccessible()) {
                check.setAccessible(true);
            }
            return (Boolean) check.invoke(packageManager, permission);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (mContext instanceof Activity) {
            mContext.startActivity(intent);
        } else {
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. setFlags replaces
            // any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            // With no Activity there is no result channel, so requestCode is dropped and this
            // becomes a plain new-task start.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
