/*
 * Stand-in for the Parse SDK's Parse class (no served Parse release has PushService's default
 * push callback). It keeps what the app initialises it with; it talks to no server.
 */
package com.parse;

import android.content.Context;

public class Parse {

	public static Context applicationContext;
	public static String applicationId;
	public static String clientKey;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.applicationContext = context.getApplicationContext();
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
	}
}
