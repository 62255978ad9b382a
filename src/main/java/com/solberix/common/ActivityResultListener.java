/*
 * Callback for an activity outcome: either a data string or a cancel.
 */
package com.solberix.common;

import android.app.Activity;

public interface ActivityResultListener {

	public void onResult(Activity activity, String data);
	public void onCancel(Activity activity);

}
