// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the share service. It holds the platforms added
// to the SDK and, per platform, the content that platform would post.
package com.umeng.socialize.controller;

import java.util.Set;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public interface UMSocialService {

    void setShareMedia(BaseShareContent content);

    BaseShareContent getShareContent(SHARE_MEDIA platform);

    Set<SHARE_MEDIA> getPlatforms();
}
