// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): what one platform posts: title, text,
// target url, image (and the app site shown with it). Kept as the one type the app does not name, so that the eight
// platform contents need not each repeat these fields and setters.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    public String title;
    public String shareContent;
    public String targetUrl;
    public UMImage shareImage;
    public String appWebSite;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        shareImage = image;
    }

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }
}
