// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the content posted to a WeChat chat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
