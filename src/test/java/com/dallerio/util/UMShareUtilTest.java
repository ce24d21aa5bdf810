package com.dallerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;

import com.dallerio.jzUserPhone.WXEntryActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Share through the Umeng stand-in, and the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class UMShareUtilTest {

	@Test
	public void eachPlatformHoldsItsOwnPost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UMShareUtil.addWXPlatform(activity);
		UMShareUtil.addTenantPlatform(activity);
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertTrue(service.getPlatforms().containsAll(
				EnumSet.of(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)));

		UMImage image = new UMImage(activity, "http://127.0.0.1/logo.png");
		UMShareUtil.share(service, "健康焦作", "看病更方便", image, "http://127.0.0.1/app");
		for (SHARE_MEDIA p : SHARE_MEDIA.values()) {
			BaseShareContent c = service.getShareContent(p);
			assertEquals(p, c.getTargetPlatform());
			assertEquals("健康焦作", c.getTitle());
			assertSame(image, c.getShareImage());
			boolean linkApart = p == SHARE_MEDIA.WEIXIN || p == SHARE_MEDIA.WEIXIN_CIRCLE || p == SHARE_MEDIA.QQ;
			assertEquals(p.name(), linkApart ? "看病更方便" : "看病更方便,http://127.0.0.1/app", c.getShareContent());
			assertEquals(p.name(), linkApart || p == SHARE_MEDIA.QZONE ? "http://127.0.0.1/app" : null, c.getTargetUrl());
		}
		assertEquals("http://127.0.0.1/app", service.getShareContent(SHARE_MEDIA.QZONE).getAppWebSite());
	}

	@Test
	public void weChatCallbackIsDeclaredAndFinishes() throws Exception {
		Activity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		a.getPackageManager().getActivityInfo(new ComponentName(a, WXEntryActivity.class), 0);
		assertTrue(a.isFinishing());
	}
}
