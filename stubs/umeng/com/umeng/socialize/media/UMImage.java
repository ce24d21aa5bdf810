// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): an image to share, given by its url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
