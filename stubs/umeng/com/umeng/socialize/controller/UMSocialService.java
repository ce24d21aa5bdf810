// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the share service. It holds, per content
// class, the content that platform would post; the platforms the handlers added to the SDK are shared by every service,
// as the SDK's config is.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

    public static final Set<String> PLATFORMS = new LinkedHashSet<String>();

    private final Map<Class<?>, BaseShareContent> contents = new HashMap<Class<?>, BaseShareContent>();

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getClass(), content);
    }

    public BaseShareContent getShareContent(Class<? extends BaseShareContent> type) {
        return contents.get(type);
    }
}
