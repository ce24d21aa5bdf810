// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the activity WeChat opens to hand back the
// result of a sign-in or share. There is no WeChat SDK to pass the result to, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
