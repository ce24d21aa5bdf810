/*
 * Walks the self-maintained records screens against the backend, whose state keeps stored folders
 * under "smf" and their photo documents under "smd". setUp logs in and keeps the "smf" list, which
 * tests add to for seeding and read to check what the screens saved. The helpers build each screen
 * from the intent the previous one started, and tap list rows once the adapter has enough of them.
 * They also play the pick-for-result round trip of the hospital and department pickers. Each test
 * follows one path: the function screen and its menu, adding with validation, editing, paged
 * loading after failures, deleting ticked rows, and the detail with its photo groups.
 */
package com.dallerio.medicalrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.jzUserPhone.R;
import com.dallerio.basic.activity.HspSelectActivity;
import com.dallerio.medicalrecords.activity.AddOrUpdateMedicalRecordActivity;
import com.dallerio.medicalrecords.activity.HspDeptSelectActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordInfoDetailActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordPhotoDetailActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordUploadPhotoActivity1;
import com.dallerio.medicalrecords.activity.MedicalRecordsAllActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordsSelectFunctionActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordsSelfMaintenanceActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordsSmfDeleteActivity;
import com.dallerio.medicalrecords.activity.MedicalRecordsSmfUpdateActivity;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;
import com.dallerio.updatephoto.activity.GalleryActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 自我病历维护: the function screen, the own records list, add, edit, delete and the detail with its photos. */
@RunWith(RobolectricTestRunner.class)
public class SelfRecordsTest extends BackendTest {
	private List<Map<String, Object>> folders;

	@SuppressWarnings("unchecked")
	@Before
	public void setUp() {
		TestSupport.logIn(server, TestSupport.PHONE);
		folders = (List<Map<String, Object>>) server.state().get("smf");
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started last, opened. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Takes the started intent off the queue, checks its class, then builds that screen from
		// it, extras included.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/** Waits for rows in the list, then taps row position (counting a header as the lists do). */
	private static void tap(Activity screen, int listId, int rows, int position) {
		final ListView list = (ListView) screen.findViewById(listId);
		// rows is a lower bound on the adapter count, and that count includes any header row, as
		// the positions here do.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		// Passes a row view made by the adapter instead of null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Opens the picker the screen started for result, taps its rows (list id, position pairs), hands back its answer. */
	private static Intent pick(Activity screen, Class<? extends Activity> picker, int... taps) {
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// Cleared so later checks don't read the picker's intent again as a plain start.
		shadowOf(screen).clearNextStartedActivities();
		Activity p = open(picker, started.intent);
		for (int i = 0; i < taps.length; i += 2) {
			// Each pair is a list id and a position; rows is position + 1, so the wait ends once
			// that row exists.
			tap(p, taps[i], taps[i + 1] + 1, taps[i + 1]);
		}
		// A pick must finish the picker; its result code and intent are then delivered to the
		// screen.
		assertTrue(p.isFinishing());
		shadowOf(screen).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// Runs whatever the screen posts while it handles the result, before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		// The intent that started the picker, so callers can check what it was given.
		return started.intent;
	}

	@Test
	public void functionScreenAndOwnRecordsList() {
		Activity f = open(MedicalRecordsSelectFunctionActivity.class, null);
		f.findViewById(R.id.checkMedicalRecord).performClick();
		assertEquals(MedicalRecordsAllActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		f.findViewById(R.id.maintenanceMyRecords).performClick();
		Activity list = next(f, MedicalRecordsSelfMaintenanceActivity.class);
		// Position 1 comes after the list's header, and the tapped record is smf1.
		tap(list, R.id.selfMedicalRecordslistview, 3, 1);
		SelfMedicalFolder smf = (SelfMedicalFolder) shadowOf(list).getNextStartedActivity().getSerializableExtra("smf");
		assertEquals("smf1", smf.getId());
		assertEquals("急性上呼吸道感染", smf.getDiagnoseName());

		// 更多 offers add, edit and delete.
		int[] items = { R.id.addMR, R.id.modifyMR, R.id.deleteMR };
		Class<?>[] screens = { AddOrUpdateMedicalRecordActivity.class, MedicalRecordsSmfUpdateActivity.class,
				MedicalRecordsSmfDeleteActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The popup opens anew for each choice; ticking a choice dismisses it and starts that
			// screen.
			list.findViewById(R.id.function_textview).performClick();
			PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((RadioButton) more.getContentView().findViewById(items[i])).setChecked(true);
			assertFalse(more.isShowing());
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
		// The back image starts the function screen instead of only finishing.
		list.findViewById(R.id.backImg).performClick();
		assertEquals(MedicalRecordsSelectFunctionActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addWithHospitalAndDepartmentPicked() {
		Activity add = open(AddOrUpdateMedicalRecordActivity.class, new Intent().putExtra("isUpdate", false));
		Spinner type = (Spinner) add.findViewById(R.id.selectOutpOrHosp);
		// Per the toasts, selection 1 asks for an admission date and 0 for a visit date; the date
		// is the first field checked.
		type.setSelection(1);
		add.findViewById(R.id.finishBtn).performClick();
		assertEquals("入院日期不能为空", ShadowToast.getTextOfLatestToast());
		type.setSelection(0);
		add.findViewById(R.id.finishBtn).performClick();
		assertEquals("就诊日期不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.medicalDateEdit).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 4 is May, so the stored clinicDate becomes 2025-05-06.
		date.updateDate(2025, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.finishBtn).performClick();
		assertEquals("请选择医院", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.docTypeNameEdit).performClick();
		// Departments can't be picked before a hospital is.
		assertEquals("请先选择医院！", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.selectHspLayout).performClick();
		// Picks the hospital row at position 1; the department picker below is then started with
		// that hospital's id, h2.
		pick(add, HspSelectActivity.class, R.id.hsp_listview, 1);
		add.findViewById(R.id.finishBtn).performClick();
		assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.docTypeNameEdit).performClick();
		// The second big department's (中医外科) first small one.
		Intent depts = pick(add, HspDeptSelectActivity.class, R.id.bigDept_listview, 1, R.id.smallDept_listview, 0);
		assertEquals("h2", depts.getStringExtra("hspId"));
		add.findViewById(R.id.finishBtn).performClick();
		assertEquals("诊断不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.diagnoseNameEdit)).setText("颈椎病");
		add.findViewById(R.id.uploadPhotoLayout).performClick();
		// The upload screen starts only after the record has been stored, so the test waits for
		// it.
		TestSupport.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent upload = shadowOf(add).getNextStartedActivity();
		assertEquals(MedicalRecordUploadPhotoActivity1.class.getName(), upload.getComponent().getClassName());
		// isUpdate false marks a new record, and the smf passed on carries the id the backend
		// stored.
		assertFalse(upload.getBooleanExtra("isUpdate", true));
		SelfMedicalFolder saved = (SelfMedicalFolder) upload.getSerializableExtra("smf");
		// The new record is the first entry of the stored list.
		Map<String, Object> stored = folders.get(0);
		assertEquals(stored.get("id"), saved.getId());
		assertEquals("[2025-05-06, 焦作市中医院, 推拿科, 颈椎病, 0, 406b2f241484487d98c73106bf09a1e5]",
				Arrays.asList(stored.get("clinicDate"), stored.get("hospital"), stored.get("dept"),
						stored.get("diagnoseName"), stored.get("type"), stored.get("userId")).toString());
		// Back from the upload screen, 完成 updates the saved record.
		int count = folders.size();
		add.findViewById(R.id.finishBtn).performClick();
		TestSupport.waitFor(add::isFinishing);
		// The second 完成 adds no record: the count is the same before and after.
		assertEquals(count, folders.size());
	}

	/** After a failed load and a failed refresh, the list to edit still loads and refreshes. */
	@Test
	public void editListWorksAfterFailedRequests() {
		// Eleven copies join the original, which makes 12 records, and the first page shows 10.
		for (int i = 2; i <= 12; i++) {
			folders.add(new HashMap<String, Object>(folders.get(0)));
		}
		final ListView list = (ListView) open(MedicalRecordsSmfUpdateActivity.class, null)
				.findViewById(R.id.selfMedicalRecordslistview);
		TestSupport.waitFor(() -> VisitRecordsTest.rows(list) == 10);
		server.stop();
		// This gesture asks for more rows; with the server stopped, the request fails with a
		// toast.
		VisitRecordsTest.drag(list, 10, 300, 100);
		TestSupport.waitForToast("查询列表失败！");
		// Reset so the second wait can't be met by the first toast.
		ShadowToast.reset();
		VisitRecordsTest.drag(list, 0, 50, 450);
		TestSupport.waitForToast("查询列表失败！");
		restartServer();
		VisitRecordsTest.drag(list, 10, 300, 100);
		// After the restart the same gesture loads the remaining 2 records.
		TestSupport.waitFor(() -> VisitRecordsTest.rows(list) == 12);
		VisitRecordsTest.drag(list, 0, 50, 450);
		// The opposite gesture refreshes and shows only the first page of 10 again.
		TestSupport.waitFor(() -> VisitRecordsTest.rows(list) == 10);
	}

	@Test
	public void editChangesTheStoredRecord() {
		Activity choose = open(MedicalRecordsSmfUpdateActivity.class, null);
		tap(choose, R.id.selfMedicalRecordslistview, 3, 1);
		Activity edit = next(choose, AddOrUpdateMedicalRecordActivity.class);
		String shown = TestSupport.texts(edit.getWindow().getDecorView());
		// Values are matched between newlines, so a field must show exactly that text, not merely
		// contain it.
		for (String v : new String[] { "修改病历", "\n门诊\n", "\n2024-02-10\n", "\n焦作市人民医院\n", "\n呼吸内科\n", "\n急性上呼吸道感染\n" }) {
			assertTrue(shown, shown.contains(v));
		}
		((EditText) edit.findViewById(R.id.diagnoseNameEdit)).setText("慢性咽炎");
		edit.findViewById(R.id.finishBtn).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals(MedicalRecordsSelfMaintenanceActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// Editing changes the stored record in place: still one record, with the new diagnosis and
		// the old department.
		assertEquals(1, folders.size());
		assertEquals("慢性咽炎", folders.get(0).get("diagnoseName"));
		assertEquals("呼吸内科", folders.get(0).get("dept"));
	}

	@Test
	public void deleteRemovesTheTickedRecords() {
		// A second record copied from the first, with a new id; with it, the list is awaited at 4
		// rows.
		Map<String, Object> other = new HashMap<String, Object>(folders.get(0));
		other.put("id", "smf2");
		folders.add(other);
		Activity del = open(MedicalRecordsSmfDeleteActivity.class, null);
		final ListView list = (ListView) del.findViewById(R.id.selfMedicalRecordslistview);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		del.findViewById(R.id.deleteSMFBtn).performClick();
		assertEquals("请选择需要删除的数据", ShadowToast.getTextOfLatestToast());

		// Ticks the row at position 2, the added record smf2, as the check after deleting shows.
		tap(del, R.id.selfMedicalRecordslistview, 4, 2);
		del.findViewById(R.id.deleteSMFBtn).performClick();
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(TestSupport.texts(confirm.getContentView()).contains("数据删除后不可恢复，您确定要删除"));
		confirm.getContentView().findViewById(R.id.sure).performClick();
		TestSupport.waitForToast("删除成功");
		assertEquals(1, folders.size());
		assertEquals("smf1", folders.get(0).get("id"));
		// The list goes from 4 rows to 3 after the delete.
		assertEquals(3, list.getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void detailShowsTheRecordAndItsPhotos() {
		List<Map<String, Object>> docs = (List<Map<String, Object>>) server.state().get("smd");
		// Two documents of one code and one of another, all in folder smf1; the photo screen
		// groups them by type name into two groups.
		String[][] uploaded = { { "d1", "EMRB06", "检查报告" }, { "d2", "EMRB04", "检验报告" }, { "d3", "EMRB06", "检查报告" } };
		for (String[] d : uploaded) {
			Map<String, Object> doc = new HashMap<String, Object>();
			doc.put("id", d[0]);
			doc.put("folderId", "smf1");
			doc.put("docTypeCode", d[1]);
			doc.put("docTypeName", d[2]);
			docs.add(doc);
		}
		Activity list = open(MedicalRecordsSelfMaintenanceActivity.class, null);
		tap(list, R.id.selfMedicalRecordslistview, 3, 1);
		Activity detail = next(list, MedicalRecordInfoDetailActivity.class);
		String shown = TestSupport.texts(detail.getWindow().getDecorView());
		for (String v : new String[] { "查看病历详情", "\n2024-02-10\n", "\n门诊\n", "\n呼吸内科\n", "\n焦作市人民医院\n", "\n急性上呼吸道感染\n" }) {
			assertTrue(shown, shown.contains(v));
		}
		detail.findViewById(R.id.uploadPhotoLayout).performClick();
		final Activity photos = next(detail, MedicalRecordPhotoDetailActivity.class);
		final ViewGroup groups = (ViewGroup) photos.findViewById(R.id.photoLayout);
		TestSupport.waitFor(() -> groups.getChildCount() == 2);
		assertEquals("检查报告\n", TestSupport.texts(groups.getChildAt(0)));
		assertEquals("检验报告\n", TestSupport.texts(groups.getChildAt(1)));
		// Child 1 of a group is its grid; the title is child 0.
		GridView grid = (GridView) ((ViewGroup) groups.getChildAt(0)).getChildAt(1);
		assertEquals(2, grid.getAdapter().getCount());
		// Item 1 of the first group is d3, the second EMRB06 document.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery gets an empty image path, the group's code and the document id.
		assertEquals("[, EMRB06, d3]", Arrays.asList(gallery.getStringExtra("imagePath"),
				gallery.getStringExtra("codevalue"), gallery.getStringExtra("smdId")).toString());

		// A folder id with no documents ends in the no-pictures toast.
		open(MedicalRecordPhotoDetailActivity.class, new Intent().putExtra("smfId", "smf9"));
		TestSupport.waitForToast("没有上传图片！");
	}
}
