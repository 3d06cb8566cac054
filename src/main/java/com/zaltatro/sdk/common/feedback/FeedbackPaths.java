/*
 * Feedback attachment directory under external storage, built once at class load; its trailing
 * slash lets file names be appended directly.
 */
package com.zaltatro.sdk.common.feedback;

import android.os.Environment;

public class FeedbackPaths {
	public static final String externalDir = Environment
			.getExternalStorageDirectory().toString();
	public static final String feedbackDir = externalDir
			+ "/kgminiPlayer/.feedback/.attachment/";
}
