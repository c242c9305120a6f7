/*
 * Stand-in for the Parse push service. It keeps the activity that a tapped push opens; no push
 * arrives here.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	public static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
