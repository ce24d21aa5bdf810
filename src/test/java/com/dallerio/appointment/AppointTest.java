/*
 * Tests the appointment flow against the local backend. A web screen's script interface starts the
 * SMS confirmation screen; the right code saves the appointment and opens the complaint screen.
 * Further tests add a complaint with camera photos, change a stored complaint and its images
 * through the album, and check the messages for an unknown appointment and an unreadable photo.
 * Helpers tap the grid's add tile, answer the camera or album screens by hand and read the
 * server's live lists, so every assertion on stored data looks at what the screens actually sent.
 */
package com.dallerio.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.appointment.activity.AppointImageAddActivity;
import com.dallerio.appointment.activity.AppointImageModifyActivity;
import com.dallerio.appointment.activity.AppointSendMsgActivity;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.js.InJavascript420;
import com.dallerio.jzUserPhone.R;
import com.dallerio.updatephoto.FakeMediaStore;
import com.dallerio.updatephoto.activity.AlbumActivity;
import com.dallerio.updatephoto.util.Res;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Confirming an appointment by SMS code, then adding and changing its complaint and images. */
@RunWith(RobolectricTestRunner.class)
public class AppointTest extends BackendTest {
	private static final String ID_NO = "410802198503121234";

	@Before
	public void setUp() throws Exception {
		// Mounted external storage lets the screens build camera and album file paths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FakeMediaStore also maps the camera's output URI back to a file in shoot.
		FakeMediaStore.install();
		// The album's resources are found through Res, which no record-photo screen has set up here.
		Field context = Res.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) server.state().get(name);
	}

	/** An appointment a1 in the server, with the given complaint images. */
	private void appointment(String... imageIds) {
		// Map.of is immutable, so it is copied into a HashMap the server can change when diagnosis
		// and complaint are updated.
		list("appointments").add(new HashMap<String, Object>(Map.of("appointId", "a1", "diagnosis", "感冒", "complaint", "咳嗽")));
		for (String id : imageIds) {
			list("complaints").add(new HashMap<String, Object>(Map.of("id", id, "appointId", "a1")));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the grid's add tile and picks the camera or the album in the picker. */
	private static ShadowActivity.IntentForResult pick(Activity a, GridView grid, int button) {
		// The add tile is the grid's last item, one past the photos.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		// The picker is shown as a popup window, found as the latest one the application opened.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		picker.findViewById(button).performClick();
		// The activity that the chosen button starts for a result, camera or album.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** A camera shot written where the screen asked for it. */
	private static void shoot(Activity a, ShadowActivity.IntentForResult camera) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a real JPEG at the file the screen asked the camera to fill, so the screen can
		// read the photo once RESULT_OK arrives.
		jpeg(FakeMediaStore.file(out).getPath());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private static String jpeg(String path) throws Exception {
		try (OutputStream os = new FileOutputStream(path)) {
			// An 8 by 8 bitmap at quality 90 is enough for a readable JPEG; the path is returned
			// so a call can nest inside album.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return path;
	}

	/** Puts a photo in the phone's album, opens the album from the screen and picks it. */
	private static void album(Activity a, GridView grid, String path) {
		ContentValues v = new ContentValues();
		v.put(Media.DATA, path);
		// The photo is filed under one bucket so the album screen lists it as its first photo.
		v.put(Media.BUCKET_ID, "camera");
		a.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		ShadowActivity.IntentForResult album = pick(a, grid, R.id.item_popupwindows_Photo);
		AlbumActivity photos = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
		GridView g = (GridView) photos.findViewById(R.id.myGrid);
		// The toggle is reached through a view fetched from the adapter for position 0, not
		// through a laid-out grid child.
		g.getAdapter().getView(0, null, g).findViewById(R.id.toggle_button).performClick();
		photos.findViewById(R.id.ok_button).performClick();
		// The result is sent as cancelled with no data, yet the modify test counts the photo in
		// the grid afterwards, so the pick reaches the screen without the result intent.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
	}

	private static Intent sendMsgIntent(String code) {
		// The web screen loads the appointment page and exposes its script interface as "android";
		// calling goSendMsg as the page would finishes that screen and starts the confirmation
		// screen, whose intent is returned.
		HttpsWebViewActivity web = Robolectric.buildActivity(HttpsWebViewActivity.class,
				new Intent().putExtra("urlAddress", "http://127.0.0.1:18080/health/appoint/yuYueGuaHao.html")).setup().get();
		((InJavascript420) shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getJavascriptInterface("android"))
				.goSendMsg(TestSupport.PHONE, "2024-03-05", "上午", "0101", "内科", "王医生", "h1", "焦作市人民医院", "普通门诊",
						"08:00-09:00", "5", "张三", code, "406b2f241484487d98c73106bf09a1e5", ID_NO, "http://his");
		assertTrue(web.isFinishing());
		return shadowOf(web).getNextStartedActivity();
	}

	@Test
	public void theRightSmsCodeSavesTheAppointmentAndOpensTheComplaintScreen() throws Exception {
		// The code given to the web call is the one the screen expects.
		Intent intent = sendMsgIntent("123456");
		assertEquals(AppointSendMsgActivity.class.getName(), intent.getComponent().getClassName());
		final AppointSendMsgActivity confirm = Robolectric.buildActivity(AppointSendMsgActivity.class, intent).setup().get();
		// The prompt shows the phone number with its middle digits masked.
		assertEquals("已经向138****8000发送了短信验证码", text(confirm, R.id.appoint_send_msg_text));
		// The resend countdown is running once the label ends with the seconds text.
		TestSupport.waitFor(() -> text(confirm, R.id.appoint_send_message_count).endsWith("秒后重新发送"));

		// Typing the intent's own verficeCode extra makes the test use exactly the code the
		// confirmation screen checks against.
		type(confirm, R.id.appoint_send_message_edit, intent.getStringExtra("verficeCode"));
		confirm.findViewById(R.id.appoint_send_message_btn).performClick();
		TestSupport.waitFor(confirm::isFinishing);
		// The saved appointment is read as the first entry of the server's appointments.
		Map<String, Object> stored = list("appointments").get(0);
		assertEquals("内科", stored.get("deptName"));
		assertEquals("jz0001", stored.get("tenantId"));
		Intent add = shadowOf(confirm).getNextStartedActivity();
		assertEquals(AppointImageAddActivity.class.getName(), add.getComponent().getClassName());
		// The complaint screen receives the id the server stored for the new appointment.
		assertEquals(stored.get("appointId"), add.getStringExtra("appointId"));
		assertEquals("男", add.getStringExtra("sex"));
	}

	@Test
	public void aMissingOrWrongCodeIsRefusedAndResendingReplacesIt() {
		final AppointSendMsgActivity confirm = Robolectric.buildActivity(AppointSendMsgActivity.class, sendMsgIntent("123456"))
				.setup().get();
		// With nothing typed the screen refuses at once, without a request, since the toast is
		// checked without waiting.
		confirm.findViewById(R.id.appoint_send_message_btn).performClick();
		assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.appoint_send_message_edit, "654321");
		confirm.findViewById(R.id.appoint_send_message_btn).performClick();
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());

		// Resending goes through the server, so the test waits for its success toast before going
		// on.
		confirm.findViewById(R.id.appoint_send_message_repeat).performClick();
		TestSupport.waitForToast("发送短信成功,请注意查收");
		// The field still holds the wrong code, which is refused again, and the screen stays open.
		confirm.findViewById(R.id.appoint_send_message_btn).performClick();
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());
	}

	private static AppointImageAddActivity addScreen(String appointId) {
		// The age is given as an int here, while the modify screen below receives it as a string.
		Intent intent = new Intent().putExtra("appointId", appointId).putExtra("name", "张三").putExtra("sex", "男")
				.putExtra("age", 39).putExtra("idNo", ID_NO).putExtra("basePath", "http://his");
		return Robolectric.buildActivity(AppointImageAddActivity.class, intent).setup().get();
	}

	@Test
	public void theComplaintIsSavedAndItsImagesUploaded() throws Exception {
		appointment();
		final AppointImageAddActivity add = addScreen("a1");
		// The screen's texts begin with its title, the submit button and the patient's name, sex
		// and age with its suffix.
		assertTrue(TestSupport.texts(add.getWindow().getDecorView()).startsWith("病情描述\n提交\n张三\n男\n39岁\n"));
		GridView grid = (GridView) add.findViewById(R.id.appoint_add_image_patient_gridView);
		shoot(add, pick(add, grid, R.id.item_popupwindows_camera));
		shoot(add, pick(add, grid, R.id.item_popupwindows_camera));
		// Two shots plus the add tile give three grid items.
		assertEquals(3, grid.getAdapter().getCount());

		type(add, R.id.appoint_add_image_patient_diagnosis, "上呼吸道感染");
		type(add, R.id.appoint_add_image_patient_diseases, "发热两天");
		add.findViewById(R.id.appoint_to_submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("上呼吸道感染", list("appointments").get(0).get("diagnosis"));
		assertEquals("发热两天", list("appointments").get(0).get("complaint"));
		// Both photos were uploaded as complaint images, and the new entry belongs to appointment
		// a1.
		assertEquals(2, list("complaints").size());
		assertEquals("a1", list("complaints").get(1).get("appointId"));
	}

	@Test
	public void theStoredComplaintAndImagesAreChanged() throws Exception {
		appointment("c1", "c2");
		Intent intent = new Intent().putExtra("appointId", "a1").putExtra("name", "张三").putExtra("sex", "男")
				.putExtra("age", "39").putExtra("diagnosis", "感冒").putExtra("complaint", "咳嗽");
		final AppointImageModifyActivity modify = Robolectric.buildActivity(AppointImageModifyActivity.class, intent).setup().get();
		final GridView grid = (GridView) modify.findViewById(R.id.appoint_modify_image_patient_gridView);
		// Two stored images plus the add tile; the wait covers the screen loading the images from
		// the server.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("感冒", text(modify, R.id.appoint_modify_image_patient_diagnosis));

		// A long press puts the grid into delete mode, checked on a freshly fetched item view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		View c1 = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, c1.findViewById(R.id.appoint_add_image_delete).getVisibility());
		c1.findViewById(R.id.appoint_add_image_delete).performClick();
		album(modify, grid, jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.jpg").getPath()));
		// c1 was removed and x.jpg added, so the count is three again.
		assertEquals(3, grid.getAdapter().getCount());

		type(modify, R.id.appoint_modify_image_patient_diagnosis, "肺炎");
		modify.findViewById(R.id.appoint_modify_to_submit).performClick();
		TestSupport.waitFor(modify::isFinishing);
		assertEquals("肺炎", list("appointments").get(0).get("diagnosis"));
		// Only the diagnosis was retyped, so the complaint text stays as loaded.
		assertEquals("咳嗽", list("appointments").get(0).get("complaint"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// c1 is deleted on the server, c2 stays first and the uploaded photo is stored with its
		// file name.
		assertEquals(2, list("complaints").size());
		assertEquals("c2", list("complaints").get(0).get("id"));
		assertEquals("x.jpg", list("complaints").get(1).get("fileName"));
	}

	@Test
	public void anUnknownAppointmentAndAFailedUploadAreReported() throws Exception {
		// An id the server does not know gets an error toast, and the screen stays open.
		final AppointImageAddActivity unknown = addScreen("zz");
		unknown.findViewById(R.id.appoint_to_submit).performClick();
		TestSupport.waitForToast("预约记录不存在");
		assertFalse(unknown.isFinishing());

		appointment();
		final AppointImageAddActivity add = addScreen("a1");
		// A picked photo that is gone by the time it is sent.
		album(add, (GridView) add.findViewById(R.id.appoint_add_image_patient_gridView), "/sdcard/DCIM/gone.jpg");
		add.findViewById(R.id.appoint_to_submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		// The screen still finishes after reporting the one failed upload, and nothing is stored
		// as a complaint.
		assertEquals("1张图片上传失败", ShadowToast.getTextOfLatestToast());
		assertTrue(list("complaints").isEmpty());
	}
}
