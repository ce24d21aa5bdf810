// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the content posted to Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public void setShareImage(UMImage image) {
        setShareMedia(image);
    }
}
