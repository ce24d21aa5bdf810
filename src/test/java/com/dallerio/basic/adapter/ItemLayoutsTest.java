/*
 * Renders rows of three list adapters directly into a plain FrameLayout under Robolectric and
 * checks their views. The first-menu test clicks a row's entry and sees the progress bar, then
 * waits for the adapter's loaded callback before checking the child grid. The other tests check
 * that a recycled row or cell shows nothing stale for an item without data. The photo tests take a
 * base64 PNG from the stub data file and hex-encode it into photoPath.
 */
package com.dallerio.basic.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.basic.bean.FirstMenuBean;
import com.dallerio.commonpatient.adapter.CommonPatientListAdapter;
import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.MedicalRecordGridViewAdapter;
import com.dallerio.medicalrecords.bean.SelfMedicalDocument;
import com.dallerio.util.JsonUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of the adapters that no screen uses yet: the expandable first-level menu, common patients and the record photo grid. */
@RunWith(RobolectricTestRunner.class)
public class ItemLayoutsTest {
	/**
	 * A bare activity supplies the context and inflater for every adapter.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Parent view for getView; it is never attached to a window.
	 */
	private final FrameLayout parent = new FrameLayout(activity);

	@Test
	public void firstMenuRowsExpandTheirChildGrid() {
		// Row 0 has a name, an image and a second name; row 1 starts with expand true, so it has
		// an open entry before the click.
		List<FirstMenuBean> rows = new ArrayList<FirstMenuBean>(Arrays.asList(
				JsonUtils.fromJson("{menuName:'挂号',imageId:" + R.drawable.ic_launcher + ",menuName1:'病历'}", FirstMenuBean.class),
				JsonUtils.fromJson("{menuName:'资讯',expand:true}", FirstMenuBean.class)));
		// A one-element array, so the anonymous callback can set it.
		final boolean[] loaded = new boolean[1];
		FirstMenuAdapter adapter = new FirstMenuAdapter(rows, activity, new FirstMenuAdapter.ClickCallBack() {
			public void LoadingCallBack() {
			}

			public void LoadedCallBack() {
				loaded[0] = true;
			}
		});
		// getView is called again after each change instead of reusing row, because only a fresh
		// view reflects the adapter's new state.
		View row = adapter.getView(0, null, parent);
		assertEquals("挂号\n病历\n", TestSupport.texts(row));
		row.findViewById(R.id.item1).performClick();
		// The click puts row 0 into loading, so its progress bar is visible before LoadedCallBack
		// runs.
		assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.progressbar).getVisibility());
		// The other row's open entry is closed.
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.mGridView).getVisibility());

		TestSupport.waitFor(() -> loaded[0]);
		row = adapter.getView(0, null, parent);
		assertEquals(View.GONE, row.findViewById(R.id.progressbar).getVisibility());
		// After loading, row 0's grid is visible and holds ten generated children.
		assertEquals(View.VISIBLE, row.findViewById(R.id.gridview).getVisibility());
		android.widget.ListAdapter children = ((android.widget.GridView) row.findViewById(R.id.gridview)).getAdapter();
		assertEquals(10, children.getCount());
		assertEquals("二级菜单0\n", TestSupport.texts(children.getView(0, null, parent)));
	}

	@Test
	public void aRecycledCommonPatientRowWithoutANameShowsNoOldName() {
		CommonPatientListAdapter adapter = new CommonPatientListAdapter(activity, Arrays.asList(
				JsonUtils.fromJson("{name:'李四',relationshipName:'父亲'}", CommonPatientBean.class), new CommonPatientBean()));
		View row = adapter.getView(0, null, parent);
		assertEquals("李四(父亲)", ((TextView) row.findViewById(R.id.common_patient_name)).getText().toString());
		// Row 1 has no name, so when it reuses row 0's view, the old text must be cleared to
		// empty.
		assertEquals("", ((TextView) adapter.getView(1, row, parent).findViewById(R.id.common_patient_name)).getText().toString());
	}

	@Test
	public void recordGridShowsTheHexPhoto() throws Exception {
		// photo.png in the stub data is base64, but the adapter reads hex from photoPath, so each
		// byte becomes two lowercase hex digits.
		String png = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
				.getJSONObject("files").getString("photo.png");
		StringBuilder hex = new StringBuilder();
		for (byte b : java.util.Base64.getDecoder().decode(png)) hex.append(String.format("%02x", b));
		SelfMedicalDocument smd = JsonUtils.fromJson("{photoPath:'" + hex + "'}", SelfMedicalDocument.class);
		MedicalRecordGridViewAdapter adapter = new MedicalRecordGridViewAdapter(Arrays.asList(smd, new SelfMedicalDocument()), activity);
		ImageView photo = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.photoImg);
		// A decoded bitmap shows the hex was turned back into an image, while the document without
		// a photo gets no drawable.
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		assertEquals(null, ((ImageView) adapter.getView(1, null, parent).findViewById(R.id.photoImg)).getDrawable());
	}

	@Test
	public void recordGridCellReusedForADocumentWithoutPhoto() throws Exception {
		String png = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
				.getJSONObject("files").getString("photo.png");
		StringBuilder hex = new StringBuilder();
		for (byte b : java.util.Base64.getDecoder().decode(png)) hex.append(String.format("%02x", b));
		SelfMedicalDocument smd = JsonUtils.fromJson("{photoPath:'" + hex + "'}", SelfMedicalDocument.class);
		MedicalRecordGridViewAdapter adapter = new MedicalRecordGridViewAdapter(Arrays.asList(smd, new SelfMedicalDocument()), activity);
		View cell = adapter.getView(0, null, parent);
		// A cell reused from the photo item for the item without a photo must drop the old image.
		assertEquals(null, ((ImageView) adapter.getView(1, cell, parent).findViewById(R.id.photoImg)).getDrawable());
	}
}
