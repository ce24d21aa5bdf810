// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the WeChat handler; it serves a chat, or
// Moments once setToCircle(true) is set. addToSocialSDK() adds that platform to the platforms of the share service.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

public class UMWXHandler {

    private boolean toCircle;

    /**
     * Arguments are ignored here; the real handler registers the app id with WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    /** The stand-in compresses no image, so it shows no toast either way. */
    public void showCompressToast(boolean show) {
    }

    public void addToSocialSDK() {
        UMSocialService.PLATFORMS.add(toCircle ? "WeChat Moments" : "WeChat");
    }
}
