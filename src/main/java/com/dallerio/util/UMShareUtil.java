/*
 * Sets up sharing through the Umeng social SDK. addWXPlatform and addTenantPlatform register
 * WeChat and QQ handlers. share builds one content object per platform from the same title, text,
 * image and link, and calls setShareMedia eight times, once each for WeChat, WeChat Moments, Sina
 * Weibo, Tencent Weibo, Renren, Douban, QQ and QZone.
 */
package com.dallerio.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**友盟分享
 * 
 *
 *
 */
public class UMShareUtil {

	/**
    * 微信
    * 
    * @param context
    * @return void
    */
   public static void addWXPlatform(Context context) {
	   	final String wxAppId = "YOUR_WX_APP_ID";
	   	final String wxAppSecret = "YOUR_WX_APP_SECRET";
	   	//添加微信
		UMWXHandler wxHandler = new UMWXHandler(context,wxAppId,wxAppSecret);
		wxHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);
		
		//添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context,wxAppId,wxAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.showCompressToast(false);
   }
   
   /**
    * 腾讯平台
    * @param activity
    * @return void
    */
   public static void addTenantPlatform(Activity activity) {
	   	final String TenantAppId = "YOUR_QQ_APP_ID";
	  	final String TenantAppKey = "YOUR_QQ_APP_KEY";
		// The QQ and QZone single sign-on handlers share one app id and key, and take an Activity
		// rather than a plain Context.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, TenantAppId, TenantAppKey);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, TenantAppId, TenantAppKey);
		qZoneSsoHandler.addToSocialSDK();
   }
   
   /**
    * 分享
    * 
    * @param mController
    * @param title
    * @param content
    * @param image
    * @param targetUrl
    * @return void
    */
   public static void share( UMSocialService mController ,String title,String content,UMImage image,String targetUrl){
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(targetUrl);
		mController.setShareMedia(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(title);
		circleMedia.setTargetUrl(targetUrl);
		circleMedia.setShareContent(content);
		circleMedia.setShareMedia(image);
		mController.setShareMedia(circleMedia);

		// 新浪微博
		SinaShareContent sinaMedia = new SinaShareContent();
		sinaMedia.setTitle(title);
		// Sina, Tencent Weibo, Renren and Douban carry the link only in the text; for example,
		// content "New report" and link "L" give "New report,L". QZone has the link both in the
		// text and as the target URL, while WeChat, Moments and QQ carry it only through
		// setTargetUrl.
		sinaMedia.setShareContent(content + "," + targetUrl);
		sinaMedia.setShareImage(image);
		mController.setShareMedia(sinaMedia);

		// 腾讯微博
		TencentWbShareContent tencentMedia = new TencentWbShareContent();
		tencentMedia.setTitle(title);
		tencentMedia.setShareContent(content + "," + targetUrl);
		tencentMedia.setShareMedia(image);
		mController.setShareMedia(tencentMedia);

		// 人人网
		RenrenShareContent renrenMedia = new RenrenShareContent();
		renrenMedia.setTitle(title);
		renrenMedia.setShareContent(content + "," + targetUrl);
		renrenMedia.setShareMedia(image);
		mController.setShareMedia(renrenMedia);

		// 豆瓣
		DoubanShareContent doubanMedia = new DoubanShareContent();
		doubanMedia.setTitle(title);
		doubanMedia.setShareContent(content + "," + targetUrl);
		doubanMedia.setShareMedia(image);
		mController.setShareMedia(doubanMedia);

		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setTargetUrl(targetUrl);
		qqShareContent.setShareContent(content);
		qqShareContent.setShareMedia(image);
		// Only QQ and QZone also set the link as the app web site.
		qqShareContent.setAppWebSite(targetUrl);
		mController.setShareMedia(qqShareContent);

		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareContent(content + "," + targetUrl);
		qzone.setTargetUrl(targetUrl);
		qzone.setShareMedia(image);
		qzone.setAppWebSite(targetUrl);
		mController.setShareMedia(qzone);

   }
   
}
