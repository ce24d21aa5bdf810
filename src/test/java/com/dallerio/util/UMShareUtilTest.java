/*
 * Checks UMShareUtil against the Umeng classes. Adding the WeChat and Tencent platforms registers
 * four names, in order, in the static UMSocialService.PLATFORMS. share() fills one content object
 * per platform type, all with the same title and the same image instance. Platforms differ in
 * where the link goes. WeChat and Moments take it as targetUrl. Sina, Tencent Weibo, Renren and
 * Douban get it appended to the text. QQ sets targetUrl and appWebSite, and QZone does both and
 * appends it to the text.
 */
package com.dallerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Share through the Umeng stand-in, and the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class UMShareUtilTest {

	private static final String URL = "http://127.0.0.1/app", TEXT = "看病更方便", TEXT_URL = TEXT + "," + URL;

	@Test
	public void eachPlatformHoldsItsOwnPost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// PLATFORMS is static, so it is cleared before the order of the four registered names is
		// compared.
		UMSocialService.PLATFORMS.clear();
		UMShareUtil.addWXPlatform(activity);
		UMShareUtil.addTenantPlatform(activity);
		assertEquals(Arrays.asList("WeChat", "WeChat Moments", "QQ", "QZone"), new ArrayList<String>(UMSocialService.PLATFORMS));

		UMSocialService service = new UMSocialService();
		UMImage image = new UMImage(activity, "http://127.0.0.1/logo.png");
		UMShareUtil.share(service, "健康焦作", TEXT, image, URL);
		assertPost(service, WeiXinShareContent.class, image, TEXT, URL, null);
		assertPost(service, CircleShareContent.class, image, TEXT, URL, null);
		assertPost(service, SinaShareContent.class, image, TEXT_URL, null, null);
		assertPost(service, TencentWbShareContent.class, image, TEXT_URL, null, null);
		assertPost(service, RenrenShareContent.class, image, TEXT_URL, null, null);
		assertPost(service, DoubanShareContent.class, image, TEXT_URL, null, null);
		assertPost(service, QQShareContent.class, image, TEXT, URL, URL);
		assertPost(service, QZoneShareContent.class, image, TEXT_URL, URL, URL);
	}

	private static void assertPost(UMSocialService service, Class<? extends BaseShareContent> type, UMImage image,
			String text, String targetUrl, String appWebSite) {
		// The platform's simple class name is each assertion's message, so a failure names the
		// platform.
		BaseShareContent c = service.getShareContent(type);
		String p = type.getSimpleName();
		assertEquals(p, "健康焦作", c.title);
		// assertSame requires the very same UMImage object, not an equal copy.
		assertSame(p, image, c.shareImage);
		assertEquals(p, text, c.shareContent);
		assertEquals(p, targetUrl, c.targetUrl);
		assertEquals(p, appWebSite, c.appWebSite);
	}
}
