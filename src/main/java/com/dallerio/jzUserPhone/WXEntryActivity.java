/*
 * WeChat callback entry activity, with all behavior inherited from the Umeng base.
 */
package com.dallerio.jzUserPhone;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
