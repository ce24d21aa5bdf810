/*
 * Opens GalleryActivity in two ways and checks that each shows a bitmap 64 pixels wide. One way is
 * a tap on a stored EMRB06 photo in the upload screen; the other is an intent whose imagePath
 * extra names the test PNG. setUp clears Bimp.mapList, because it is static state shared with the
 * other photo tests.
 */
package com.dallerio.updatephoto;

import static com.dallerio.medicalrecords.UploadPhotoTest.grid;
import static com.dallerio.medicalrecords.UploadPhotoTest.waitForImage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.UploadPhotoTest;
import com.dallerio.medicalrecords.activity.MedicalRecordUploadPhotoActivity1;
import com.dallerio.updatephoto.activity.GalleryActivity;
import com.dallerio.updatephoto.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One photo full size, a stored one through findImgByID or a local file. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends BackendTest {
	@Before
	public void setUp() {
		Bimp.mapList.clear();
	}

	/**
	 * Builds the gallery, waits until its image is set, since loading may finish after setup, and
	 * returns the bitmap's width.
	 */
	private static int shownWidth(Intent i) {
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
		ImageView photo = (ImageView) g.findViewById(R.id.PhotoImg);
		waitForImage(photo);
		return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void photoShownFullSize() {
		UploadPhotoTest.stored("EMRB06", 1);
		MedicalRecordUploadPhotoActivity1 a = UploadPhotoTest.open(true);
		// The upload screen fills its rows after setup, so the test waits until the single stored
		// photo's row exists.
		TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.addPhotoLayout)).getChildCount() == 1);
		UploadPhotoTest.tap(grid(a, 0), 0);
		Intent stored = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), stored.getComponent().getClassName());
		// The stored photo and the local file are both expected to show at width 64.
		assertEquals(64, shownWidth(stored));
		assertEquals(64, shownWidth(new Intent(a, GalleryActivity.class).putExtra("imagePath", UploadPhotoTest.PNG)));
	}
}
