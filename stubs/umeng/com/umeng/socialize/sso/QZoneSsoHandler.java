// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the QZone sign-in/share handler, made with
// the app's id and key; addToSocialSDK() adds QZone to the platforms of the share service.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

public class QZoneSsoHandler {

    /**
     * Ignores appId and appKey, unlike the real handler.
     */
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
        UMSocialService.PLATFORMS.add("QZone");
    }
}
