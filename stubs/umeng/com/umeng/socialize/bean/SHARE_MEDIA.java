// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, RENREN, DOUBAN, QQ, QZONE
}
