// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): a sign-in/share handler for one platform,
// made with that platform's app id and key; addToSocialSDK() adds the platform to the share service.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {

    protected abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        UMServiceFactory.addPlatform(getPlatform());
    }
}
