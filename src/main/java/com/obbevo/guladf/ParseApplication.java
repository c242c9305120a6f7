/*
 * Initializes Parse with the application ID and client key at process start, then makes
 * MainActivity the default push-notification target.
 */
package com.obbevo.guladf;

import android.app.Application;

import com.parse.Parse;
import com.parse.PushService;

public class ParseApplication extends Application {

   @Override
   public void onCreate() {
    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    PushService.setDefaultPushCallback(this, MainActivity.class);

  }
}
