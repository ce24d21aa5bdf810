/*
 * Exercises the all-visits list against the test backend. The server's emr list is rewritten from
 * its seed into visits spread over this month, the quarter, the year and last year. The test then
 * switches the time filters and counts rows, pages by dragging, and opens records. rows hides the
 * header and footer, and drag scrolls to a position before sending a down/move/up series that
 * triggers load-more or refresh.
 */
package com.dallerio.medicalrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.activity.MedicalRecordInfoDetailActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordsAllActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 查看就诊病历: findEMRList by dateType, paging, and what a row opens. */
@RunWith(RobolectricTestRunner.class)
public class VisitRecordsTest extends BackendTest {
	/** Rows now shown by the list (header and footer not counted). */
	static int rows(ListView list) {
		// For example, an adapter count of 12 means 10 rows. Before an adapter is set it returns
		// -1, so a waitFor simply keeps polling.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	/** Scrolls the list to that position, then drags over it from fromY to toY. */
	static void drag(ListView list, int position, int fromY, int toY) {
		list.smoothScrollToPosition(position);
		// Lets the smooth scroll settle before touching, so the drag starts at the intended row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listsFiltersPagesAndOpensRecords() {
		TestSupport.logIn(server, TestSupport.PHONE);
		// Visits this month, in another month of the quarter, in another quarter, and eleven last year; the
		// seed's self-kept folder (2024) joins the list as isSelf "1".
		List<Map<String, Object>> emr = (List<Map<String, Object>>) server.state().get("emr");
		// The seed is kept as a template: every visit below is a copy of it with only clinicDate
		// changed.
		Map<String, Object> seed = emr.get(0);
		emr.clear();
		// Read once; the app sends its own year and month, so a month turning mid-test is not covered.
		LocalDate now = LocalDate.now();
		// q is the first month of the current quarter: m=5 gives (4/3)*3+1 = 4.
		int m = now.getMonthValue(), q = (m - 1) / 3 * 3 + 1;
		LocalDate[] dates = new LocalDate[14];
		dates[0] = now;
		// Another month in the same quarter: m=4 equals q and gives 5, while m=5 gives 4.
		dates[1] = now.withDayOfMonth(1).withMonth(m == q ? q + 1 : q);
		// Six months away, in another quarter but the same year: m=5 gives 11 and m=9 gives 3.
		dates[2] = now.withDayOfMonth(1).withMonth(m > 6 ? m - 6 : m + 6);
		for (int i = 3; i < dates.length; i++) {
			// i from 3 to 13 gives months 1 to 11 of last year, the eleven older visits.
			dates[i] = now.withDayOfMonth(1).minusYears(1).withMonth(i - 2);
		}
		for (LocalDate d : dates) {
			Map<String, Object> e = new HashMap<String, Object>(seed);
			e.put("clinicDate", d.toString());
			emr.add(e);
		}
		emr.get(0).put("diagnose", "本月诊断");

		MedicalRecordsAllActivity a = Robolectric.buildActivity(MedicalRecordsAllActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.allMedicalListview);
		// The month filter shows only dates[0]. The next two buttons widen the filter, to 2 and
		// then 3 rows.
		TestSupport.waitFor(() -> rows(list) == 1);
		assertTrue(TestSupport.texts(list).contains("诊断：本月诊断\n" + now));
		a.findViewById(R.id.noticeButton).performClick();
		TestSupport.waitFor(() -> rows(list) == 2);
		a.findViewById(R.id.yearButton).performClick();
		TestSupport.waitFor(() -> rows(list) == 3);
		a.findViewById(R.id.allButton).performClick();
		// All visits: the first page of 10 out of 15, fourteen visits plus the self-kept folder.
		TestSupport.waitFor(() -> rows(list) == 10);

		// Dragging up at the last row loads page 2, the next load finds nothing more.
		drag(list, 10, 300, 100);
		// The second page adds the remaining 5.
		TestSupport.waitFor(() -> rows(list) == 15);
		drag(list, 15, 300, 100);
		TestSupport.waitForToast("没有更多就诊病历");
		// Pulling down at the top reloads page 1.
		drag(list, 0, 50, 450);
		TestSupport.waitFor(() -> rows(list) == 10);

		// A hospital record opens its web page, the self-kept one (last) its detail screen.
		list.performItemClick(null, 1, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(HttpsWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("urlAddress"), web.getStringExtra("urlAddress").contains(
				"chaKanJiuZhenBingLiLeiXing.html?securityUserBaseInfoId=5e28cc4b1ddf4f779c71f9ea8c47871f&authorityId=410800001&type=门诊&clinicDate="
						+ Collections.max(Arrays.asList(dates)) + "&department=呼吸内科&hspName=焦作市人民医院&hspId=h1"));
		drag(list, 10, 300, 100);
		TestSupport.waitFor(() -> rows(list) == 15);
		// Position 15 is the last data row, the self-kept folder.
		list.performItemClick(null, 15, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MedicalRecordInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(MedicalRecordInfoDetailActivity.class, detail).setup().get();
		String shown = TestSupport.texts(d.getWindow().getDecorView());
		for (String v : new String[] { "\n2024-02-10\n", "\n门诊\n", "\n呼吸内科\n", "\n焦作市人民医院\n", "\n急性上呼吸道感染\n" }) {
			assertTrue(shown, shown.contains(v));
		}
		d.findViewById(R.id.uploadPhotoLayout).performClick();
		// The detail screen passes its folder id on to the photo screen.
		assertEquals("smf1", shadowOf(d).getNextStartedActivity().getStringExtra("smfId"));

		// After a failed load and a failed refresh, the next pulls load and refresh again.
		server.stop();
		// Both load-more and refresh must report the failure and stay usable for the pulls after
		// restartServer.
		drag(list, 15, 300, 100);
		TestSupport.waitForToast("查询列表失败！");
		ShadowToast.reset();
		drag(list, 0, 50, 450);
		TestSupport.waitForToast("查询列表失败！");
		restartServer();
		drag(list, 0, 50, 450);
		TestSupport.waitFor(() -> rows(list) == 10);
		drag(list, 10, 300, 100);
		TestSupport.waitFor(() -> rows(list) == 15);
	}

	@Test
	public void withoutVisitNumberNothingIsAsked() {
		// PHONE2 has no visit number bound, so the screen warns and sends no query.
		TestSupport.logIn(server, TestSupport.PHONE2);
		Robolectric.buildActivity(MedicalRecordsAllActivity.class).setup();
		assertEquals("居民ID为空，请在个人中心绑定就诊号！", ShadowToast.getTextOfLatestToast());
	}
}
