/*
 * Runs UploadImageThread against the backend and reads the listener's outcome. The test uploads a
 * small temp file for a logged-in user and checks the fields the backend recorded: recordId,
 * photoType, photoName and fileName. A second upload, whose name holds '&', '#' and spaces, must
 * reach the backend unchanged even though the fields go in the query. With the server stopped, the
 * upload must report failure.
 */
package com.dallerio.util;

import static org.junit.Assert.assertEquals;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generic upload to /uploadFile?verbId=upload with its query fields. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageThreadTest extends BackendTest {
	/** Runs the upload to its end and returns what the listener heard. */
	private static String upload(UploadImageThread t) throws InterruptedException {
		// Written on the upload thread and read after join, which makes the writes visible once
		// the thread has ended.
		final StringBuilder heard = new StringBuilder();
		t.setUploadImageListener(new UploadImageThread.UploadImageListener() {
			public void uploadImageFail() {
				heard.append("fail");
			}

			public void uploadImageSuccess() {
				heard.append("success");
			}
		});
		t.start();
		// Waits at most 30 seconds; if the thread is still running, neither callback may have been
		// called and "" is returned.
		t.join(30000);
		return heard.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void storesTheFileWithItsFields() throws Exception {
		File f = File.createTempFile("head", ".jpg");
		byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
		Files.write(f.toPath(), bytes);
		String userId = (String) TestSupport.logIn(server, TestSupport.PHONE).get("userId");
		assertEquals("success", upload(new UploadImageThread(f, userId, "1", "head")));

		// Uploads are listed in order, so index 0 is the first upload.
		Map<String, Object> row = ((List<Map<String, Object>>) server.state().get("uploads")).get(0);
		assertEquals(userId, row.get("recordId"));
		assertEquals("1", row.get("photoType"));
		assertEquals("head", row.get("photoName"));
		assertEquals(f.getName(), row.get("fileName"));
		// Unencoded, '&' would start a new query field and '#' would cut the query short, so the
		// stored name would not match.
		assertEquals("success", upload(new UploadImageThread(f, userId, "1", "head & neck #2")));
		assertEquals("head & neck #2", ((List<Map<String, Object>>) server.state().get("uploads")).get(1).get("photoName"));

		server.stop();
		// Uses the constructor without a photo name; only the failure matters here.
		assertEquals("fail", upload(new UploadImageThread(f, "r1", "1")));
	}
}
