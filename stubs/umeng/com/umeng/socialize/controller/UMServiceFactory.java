// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): hands out the share service for a descriptor
// and keeps the platforms that the SSO handlers add to the SDK (shared by all services, as the SDK's config is).
package com.umeng.socialize.controller;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class UMServiceFactory {

    private static final Set<SHARE_MEDIA> PLATFORMS = new LinkedHashSet<SHARE_MEDIA>();
    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService() {
                private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

                @Override
                public void setShareMedia(BaseShareContent content) {
                    contents.put(content.getTargetPlatform(), content);
                }

                @Override
                public BaseShareContent getShareContent(SHARE_MEDIA platform) {
                    return contents.get(platform);
                }

                @Override
                public Set<SHARE_MEDIA> getPlatforms() {
                    return Collections.unmodifiableSet(PLATFORMS);
                }
            };
            SERVICES.put(descriptor, service);
        }
        return service;
    }

    /** Called by the SSO handlers' addToSocialSDK(). */
    public static synchronized void addPlatform(SHARE_MEDIA platform) {
        PLATFORMS.add(platform);
    }
}
