/*
 * Abstract base whose subclasses supply the context, the rationale check and the ways to start an
 * activity, so permission code can work the same way with either kind of caller.
 */
package com.zaltatro.common.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * Where a permission request comes from (a context or an activity).
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract boolean isShowRationalePermission(String permission);

    public abstract void startActivity(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);
}
