// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the content posted to Sina Weibo.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.SINA;
    }

    public void setShareImage(UMImage image) {
        setShareMedia(image);
    }
}
