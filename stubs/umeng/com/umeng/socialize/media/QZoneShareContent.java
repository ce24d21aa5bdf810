// Stand-in for the old Umeng social SDK 4.x/5.x (not served by Maven Central): the content posted to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
