/*
 * Asks WebViewWorksActivity for external storage read and write access before starting a recording
 * with four string arguments. When access is missing, requestStoragePermission saves the arguments
 * in a static PendingStorageAction. It then either lets the activity show a rationale around that
 * action or opens the system dialog under request code 8. onRequestPermissionsResult, which the
 * activity must call, runs the saved action only if every permission was granted and otherwise
 * reports denial or never-ask-again. It clears the saved action in each of those cases.
 */
package com.pririto.custom.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class StoragePermissionHelper {
	private StoragePermissionHelper() {
	}
	private static final int REQUEST_CODE=8;

	private static final String[] PERMISSIONS={
		 "android.permission.READ_EXTERNAL_STORAGE",
		 "android.permission.WRITE_EXTERNAL_STORAGE"
	};

	static String[] getPermissions(){
		return PERMISSIONS;
	}
	/**
	 * Only one request can wait at a time, and a new call replaces it. It is kept in a static
	 * field so the result callback, which receives no request object, can find the saved arguments
	 * again.
	 */
	private static GrantableRequest pendingAction;

	static void onRequestPermissionsResult(@NonNull WebViewWorksActivity activity,int requestCode, int[] grantResults){
		if(requestCode==REQUEST_CODE){
			// Check whether all requested permissions have been granted
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if(pendingAction!=null){
					pendingAction.grant();
				}
			} else {
				// A false rationale check after a denial means the system will not ask again, so
				// the activity gets onStorageNeverAskAgain.
				if (!PermissionUtils.shouldShowRequestPermissionRationale(activity,PERMISSIONS)) {
					activity.onStorageNeverAskAgain();

				} else {
					activity.onStorageDenied();
				}

			}
			// Cleared only for this request code; results for other codes leave a waiting action
			// in place.
			pendingAction = null;
		}
	}

	/**
	 * The four strings reach startRecord unchanged, either right away or later from
	 * PendingStorageAction.grant once the system grants access.
	 */
	static void requestStoragePermission(@NonNull WebViewWorksActivity activity, String arg1, String arg2, String arg3, String arg4) {
		if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
			// Storage permission has already been granted
			activity.startRecord(arg1, arg2, arg3, arg4);
		} else {
			pendingAction = new PendingStorageAction(activity, arg1, arg2, arg3, arg4);
			if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
				activity.showStorageRationale(pendingAction);

			} else {
				ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);

			}
		}
	}

	/**
	 * Pending request that resumes the storage action once permission is granted.
	 */
	private static final class PendingStorageAction implements GrantableRequest {
		private final WeakReference<WebViewWorksActivity> activityRef;
		private final String arg1;
		private final String arg2;
		private final String arg3;
		private final String arg4;

		private PendingStorageAction(@NonNull WebViewWorksActivity activity, String arg1, String arg2, String arg3, String arg4) {
			this.activityRef = new WeakReference<WebViewWorksActivity>(activity);
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.arg3 = arg3;
			this.arg4 = arg4;
		}

		/**
		 * Called from onRequestPermissionsResult after every permission is granted; returns
		 * quietly if the activity has already been collected.
		 */
		@Override
		public void grant() {
			WebViewWorksActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			activity.startRecord(this.arg1, this.arg2, this.arg3, this.arg4);
		}

		/**
		 * Opens the system dialog with the same code, so its answer reaches
		 * onRequestPermissionsResult and the waiting action.
		 */
		@Override
		public void proceed() {
			WebViewWorksActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			ActivityCompat.requestPermissions(activity,
					StoragePermissionHelper.getPermissions(), REQUEST_CODE);

		}
		/**
		 * Reports a plain denial to the activity if it still exists.
		 */
		@Override
		public void cancel() {
			WebViewWorksActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			activity.onStorageDenied();

		}
	}
}
