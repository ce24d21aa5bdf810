/*
 * Builds the health-card screen under Robolectric, taps each of its three entries in turn, and
 * checks that every tap starts the web-view screen. Each started intent must carry a local URL
 * built from that entry's page name.
 */
package com.dallerio.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallerio.basic.activity.HealthCardActivity;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.jzUserPhone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The health-card screen opens each of its pages in the web view. */
@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {

	@Test
	public void opensItsPages() {
		HealthCardActivity a = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
		// ids[i] pairs with pages[i], so both arrays must keep the same length and order.
		int[] ids = { R.id.health_card_loss, R.id.health_card_freeze, R.id.health_card_making_up };
		String[] pages = { "shenQingGuaShi", "shenQingDongJie", "shenQingBuHuan" };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// activity started by its own click.
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(HttpsWebViewActivity.class.getName(), in.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18080/health/healthCard/" + pages[i] + ".html?deviceType=android",
					in.getStringExtra("urlAddress"));
		}
	}
}
