/*
 * Drives the record photo upload screen under Robolectric against the test backend. open builds
 * the screen for folder smf1, and grid, popup, tap, addPhoto and deleteRow reach into its view
 * tree by fixed child indexes. stored seeds photos on the server by running the app's upload
 * thread on the test thread. The tests share Bimp.mapList, the static map of picked photos per
 * type code, and the fake media store, and setUp resets both before each test. A camera shot is
 * faked by copying the bundled PNG into the file behind the capture intent's output Uri and then
 * delivering RESULT_OK.
 */
package com.dallerio.medicalrecords;

import static com.dallerio.TestSupport.texts;
import static com.dallerio.TestSupport.waitFor;
import static com.dallerio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.activity.MedicalRecordImageThread;
import com.dallerio.medicalrecords.activity.MedicalRecordUploadPhotoActivity1;
import com.dallerio.medicalrecords.activity.MedicalRecordsSelfMaintenanceActivity;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;
import com.dallerio.updatephoto.FakeMediaStore;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.util.Bimp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Document types, camera, upload of a self-kept record's photos. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest extends BackendTest {
	/**
	 * Resolved against the working directory, so tests must run from the module root. It serves
	 * both as the faked camera output and as the image path of every seeded item.
	 */
	public static final String PNG = "src/main/res/drawable/icon_addpic_unfocused.png";

	@Before
	public void setUp() {
		// The map is static, so photos picked in one test would still be there in the next unless
		// it is cleared before any screen opens.
		Bimp.mapList.clear();
		// Lets FakeMediaStore.file later turn a capture intent's output Uri into a writable file.
		FakeMediaStore.install();
	}

	/** The screen as AddOrUpdateMedicalRecordActivity opens it for the demo user's record smf1. */
	public static MedicalRecordUploadPhotoActivity1 open(boolean isUpdate) {
		// The tests expect isUpdate true to make the screen load the folder's stored photos by
		// type, and false to start from a single default type row.
		SelfMedicalFolder smf = new SelfMedicalFolder();
		smf.setId("smf1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MedicalRecordUploadPhotoActivity1.class)
				.putExtra("isUpdate", isUpdate).putExtra("smf", smf);
		// setup() runs create, start and resume, so the views can be found as soon as this
		// returns.
		return Robolectric.buildActivity(MedicalRecordUploadPhotoActivity1.class, i).setup().get();
	}

	/** The photo grid of a type row. */
	public static AdapterView<?> grid(Activity a, int row) {
		// Each child of addPhotoLayout is one type row. Inside its first child, the first child's
		// second child is the grid, so a change to the row layout breaks this index chain.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildAt(row);
		return (AdapterView<?>) ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildAt(1);
	}

	public static View popup() {
		// Returns the most recently shown popup, so it must be called right after the click that
		// shows the wanted one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Waits for an ImageView's bitmap; Picasso batches its results with a delay, so the clock is moved on. */
	public static void waitForImage(ImageView v) {
		waitFor(() -> {
			// Each poll moves the main looper clock on 250 ms, so delayed deliveries arrive
			// without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			// The placeholder tj_default_photos is 96 px wide; the test images are 64 px.
			return v.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() != 96;
		});
	}

	public static void tap(AdapterView<?> g, int pos) {
		// Builds a fresh view for the position instead of using a laid-out child, so it works
		// before the grid is laid out. The id passed is the position itself.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
	}

	/** Taps the row's add tile and a button of the 拍照/相册/取消 popup. */
	public static void addPhoto(Activity a, int row, int button) {
		AdapterView<?> g = grid(a, row);
		// The add tile is always last: with two photos the count is 3, so position 2 is tapped.
		tap(g, g.getAdapter().getCount() - 1);
		popup().findViewById(button).performClick();
	}

	@Test
	public void typesListedAndAdded() throws Exception {
		MedicalRecordUploadPhotoActivity1 a = open(false);
		assertEquals("上传病历图片\n图片类型\n检查报告\n检查报告\n删除\n上传\n", texts(a.findViewById(R.id.hintLayout)));
		a.findViewById(R.id.selectPhotoType).performClick();
		ListView types = (ListView) popup().findViewById(R.id.photoTypeListview);
		waitFor(() -> types.getAdapter() != null);
		// Seven document types are offered. Position 3 adds a 检验报告 row; position 5 is the 检查报告
		// type already shown.
		assertEquals(7, types.getAdapter().getCount());
		tap(types, 3);
		assertTrue(texts(a.findViewById(R.id.addPhotoLayout)).startsWith("检查报告\n删除\n检验报告\n"));
		a.findViewById(R.id.selectPhotoType).performClick();
		tap((ListView) popup().findViewById(R.id.photoTypeListview), 5);
		// Picking a type that already has a row only toasts, so the row count stays at 2.
		waitForToast("已选择检查报告");
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildCount());
		a.findViewById(R.id.updatePhotoBtn).performClick();
		waitForToast("你还没有选择上传的图片！");

		// A photo taken and its row deleted: the type can be added again, and there is nothing to upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addPhoto(a, 0, R.id.item_popupwindows_camera);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The file must exist before the result is delivered, because the screen reads it when the
		// result arrives.
		Files.copy(Paths.get(PNG), FakeMediaStore.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		deleteRow(a, 0);
		a.findViewById(R.id.selectPhotoType).performClick();
		tap((ListView) popup().findViewById(R.id.photoTypeListview), 5);
		assertEquals("检验报告\n删除\n检查报告\n删除\n", texts(a.findViewById(R.id.addPhotoLayout)));
		ShadowToast.reset();
		a.findViewById(R.id.updatePhotoBtn).performClick();
		waitForToast("你还没有选择上传的图片！");
		// The upload's progress dialog must not be left open when there was nothing to send.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cameraPhotoUploadedToTheRecord() throws Exception {
		// Seeds two server rows, EMRB04 at index 0 and EMRB06 at index 1. Deleting row 0 removes
		// the first, so the later upload lands at index 1.
		stored("EMRB04", 1);
		stored("EMRB06", 1);
		MedicalRecordUploadPhotoActivity1 a = open(true);
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildCount() == 2);
		deleteRow(a, 0); // an emptied type uploads nothing
		waitForToast("删除成功！");
		addPhoto(a, 0, R.id.item_popupwindows_camera);
		assertNull(shadowOf(a).getNextStartedActivity()); // no storage mounted: no camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addPhoto(a, 0, R.id.item_popupwindows_camera);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(PNG), FakeMediaStore.file(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// One stored photo, the new shot and the add tile.
		assertEquals(3, grid(a, 0).getAdapter().getCount());
		// The new shot follows the stored photo at index 0 under EMRB06.
		File photo = new File(Bimp.mapList.get("EMRB06").get(1).getImagePath());
		// The captured photo is kept under a jz directory as a numbered .jpg and must not be
		// empty.
		assertTrue(photo.getPath().matches(".*/jz/\\d+\\.jpg") && photo.length() > 0);

		a.findViewById(R.id.updatePhotoBtn).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MedicalRecordsSelfMaintenanceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The live server list, read after the screen has finished its upload.
		List<Map<String, Object>> smd = (List<Map<String, Object>>) server.state().get("smd");
		assertEquals(2, smd.size());
		assertEquals("smf1", smd.get(1).get("folderId"));
		assertEquals("EMRB06", smd.get(1).get("docTypeCode"));
		assertEquals("检查报告", smd.get(1).get("docTypeName"));
		assertEquals(photo.getName(), smd.get(1).get("fileName"));
		stored("EMRB08", 1, "B超 & CT #2"); // a type the dictionary lacks keeps the name sent with it
		assertEquals("B超 & CT #2", smd.get(2).get("docTypeName"));
	}

	/** Taps a row's red 删除 (shown by swiping the row left). */
	static void deleteRow(Activity a, int row) {
		// The row's first child holds the grid layout at index 0 and the swipe-revealed delete
		// button at index 1. Clicking it directly skips the swipe.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildAt(row);
		((ViewGroup) scroll.getChildAt(0)).getChildAt(1).performClick();
	}

	/** Stores a photo of that type under smf1 through the app's own upload thread. */
	public static void stored(String code, int count) {
		// An empty name is sent, so the server falls back to its own type name.
		stored(code, count, "");
	}

	/**
	 * Each item points at PNG. A count of 0 sends an empty list.
	 */
	static void stored(String code, int count, String name) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 0; i < count; i++) {
			ImageItem im = new ImageItem();
			im.setImagePath(PNG);
			items.add(im);
		}
		MedicalRecordImageThread t = new MedicalRecordImageThread(items, "smf1", code, name);
		t.setUploadComplaintImageListener(new MedicalRecordImageThread.UploadComplaintImageListener() {
			public void uploadImageSuccess() {
			}

			public void uploadImageFail() {
				// Because run() executes on the test thread, this error fails the calling test
				// directly.
				throw new AssertionError("upload failed");
			}

			public void uploadImageFinish() {
			}
		});
		// run() rather than start(): the upload completes before stored returns, so the server
		// state is ready for the next line.
		t.run();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void storedPhotosShownAndDeleted() throws Exception {
		// Two EMRB04 photos and one EMRB06 photo give three server rows.
		stored("EMRB04", 2);
		stored("EMRB06", 1);
		List<Map<String, Object>> smd = (List<Map<String, Object>>) server.state().get("smd");
		MedicalRecordUploadPhotoActivity1 a = open(true);
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildCount() == 2);
		assertEquals("病历图片", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("检验报告\n删除\n检查报告\n删除\n", texts(a.findViewById(R.id.addPhotoLayout)));
		// Two stored photos plus the add tile.
		assertEquals(3, grid(a, 0).getAdapter().getCount());
		ImageView thumb = (ImageView) grid(a, 0).getChildAt(0).findViewById(R.id.item_grida_image);
		waitForImage(thumb);

		AdapterView<?> g = grid(a, 0);
		// A long press enters delete mode and drops the add tile, which is why the count falls to
		// 2. The grid is fetched again because the row may have been rebuilt.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		g = grid(a, 0);
		assertEquals(2, g.getAdapter().getCount());
		View photo = g.getAdapter().getView(0, null, g);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.delete_markView).getVisibility());
		photo.findViewById(R.id.delete_markView).performClick();
		waitForToast("删除成功！");
		// Three server rows minus the one just deleted.
		assertEquals(2, smd.size());
		assertEquals(1, grid(a, 0).getAdapter().getCount());

		// Removes the server row behind the remaining photo, so deleting it next must fail.
		smd.remove(0);
		grid(a, 0).getAdapter().getView(0, null, grid(a, 0)).findViewById(R.id.delete_markView).performClick();
		waitForToast("删除失败！");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Row 1 holds one photo; seeing its add tile again brings the count to 2.
		assertEquals(2, grid(a, 1).getAdapter().getCount()); // delete mode left: add tiles back

		deleteRow(a, 1);
		waitForToast("删除成功！");
		// Deleting row 1 removed the last server row.
		assertTrue(smd.isEmpty());
		// Row 0's photo was already removed from the server, yet the row still goes away.
		deleteRow(a, 0); // nothing stored under that type any more
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildCount() == 0);

		// With the server down, loading the stored photos fails on opening.
		server.stop();
		open(true);
		waitForToast("加载图片失败！");
	}
}
