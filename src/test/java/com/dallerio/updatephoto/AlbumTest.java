/*
 * Picks photos in AlbumActivity, opened from the first row's add tile of the upload screen, and
 * checks the limit of 7 shown on the OK button across two visits. FakeMediaStore supplies the
 * album's images. Bimp.mapList is static state shared by the album and the upload screen, so setUp
 * clears it and installs a fresh store. Picks come back through Bimp.mapList, not through the
 * result: RESULT_CANCELED is delivered with no data, and the upload grid still grows.
 */
package com.dallerio.updatephoto;

import static com.dallerio.medicalrecords.UploadPhotoTest.addPhoto;
import static com.dallerio.medicalrecords.UploadPhotoTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore.Images.Media;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.dallerio.BackendTest;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.UploadPhotoTest;
import com.dallerio.medicalrecords.activity.MedicalRecordUploadPhotoActivity1;
import com.dallerio.updatephoto.activity.AlbumActivity;
import com.dallerio.updatephoto.util.Bimp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Photos of a type picked from the phone's album into Bimp.mapList, at most PublicWay.num. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends BackendTest {
	@Before
	public void setUp() {
		Bimp.mapList.clear();
		FakeMediaStore.install();
	}

	/** Opens the album from the row's add tile, as the upload screen does. */
	private Intent pick;

	/**
	 * Taps row 0's add tile and chooses the album item. The upload screen must start the album for
	 * result with request code 2; that intent is kept in pick so the result can later be delivered
	 * against it.
	 */
	private AlbumActivity album(MedicalRecordUploadPhotoActivity1 a) {
		addPhoto(a, 0, R.id.item_popupwindows_Photo);
		ShadowActivity.IntentForResult p = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, p.requestCode);
		pick = p.intent;
		return Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
	}

	/** Ticks or unticks the album's photo at pos. */
	private static ToggleButton toggle(AlbumActivity album, int pos) {
		GridView g = (GridView) album.findViewById(R.id.myGrid);
		// A null convertView makes a new row view each time, so its toggle reflects the adapter's
		// selection state at that moment.
		ToggleButton t = (ToggleButton) g.getAdapter().getView(pos, null, g).findViewById(R.id.toggle_button);
		t.performClick();
		return t;
	}

	private static String ok(AlbumActivity album) {
		return ((Button) album.findViewById(R.id.ok_button)).getText().toString();
	}

	@Test
	public void photosPickedFromTheAlbum() throws Exception {
		File dir = Files.createTempDirectory("album").toFile();
		// Eight copies of the same PNG in one bucket, one more than the limit of 7, so a refused
		// eighth pick can be tested.
		for (int i = 0; i < 8; i++) {
			File f = new File(dir, i + ".png");
			Files.copy(Paths.get(UploadPhotoTest.PNG), f.toPath());
			ContentValues v = new ContentValues();
			v.put(Media.DATA, f.getPath());
			v.put(Media.BUCKET_ID, "camera");
			RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		}
		MedicalRecordUploadPhotoActivity1 a = UploadPhotoTest.open(false);
		AlbumActivity album = album(a);
		assertEquals(8, ((GridView) album.findViewById(R.id.myGrid)).getAdapter().getCount());
		// The button shows picked/limit: nothing is picked yet, out of 7.
		assertEquals("完成(0/7)", ok(album));
		toggle(album, 0);
		toggle(album, 1);
		assertEquals("完成(2/7)", ok(album));
		toggle(album, 1);
		assertEquals("完成(1/7)", ok(album));
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// One picked photo plus the add tile gives 2 cells.
		assertEquals(2, grid(a, 0).getAdapter().getCount());

		// Again: the earlier pick is shown ticked; the 8th pick is refused; an untick counts.
		album = album(a);
		// The pick from the first visit is kept, so the count starts at 1/7.
		assertEquals("完成(1/7)", ok(album));
		GridView g = (GridView) album.findViewById(R.id.myGrid);
		assertTrue(((ToggleButton) g.getAdapter().getView(0, null, g).findViewById(R.id.toggle_button)).isChecked());
		// Positions 1 to 6 add six picks to the one kept: 1 + 6 = 7.
		for (int i = 1; i < 7; i++) {
			toggle(album, i);
		}
		assertEquals("完成(7/7)", ok(album));
		// With 7 already picked, the eighth toggle stays unchecked and a toast names the limit.
		assertTrue(!toggle(album, 7).isChecked());
		assertEquals("最多只能选择7张图片", ShadowToast.getTextOfLatestToast());
		toggle(album, 6);
		assertEquals("完成(6/7)", ok(album));
		album.findViewById(R.id.ok_button).performClick();
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(6, Bimp.mapList.get("EMRB06").size());
		// Six photos stored under EMRB06 plus the add tile gives 7 cells.
		assertEquals(7, grid(a, 0).getAdapter().getCount());
	}
}
