/*
 * A ContentProvider under the authority "media" that keeps image rows in memory, newest first,
 * with ids counting from 1 in order of insertion. install() registers a fresh provider for each
 * test and resets AlbumHelper's static instance, so the album reads the new rows. call() stands in
 * for a scan: it adds a row for a path and returns its uri under EXTRA_STREAM, and file() maps
 * such a uri back to its path. Rows are never removed, which file() relies on.
 */
package com.dallerio.updatephoto;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;

import com.dallerio.updatephoto.util.AlbumHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's MediaStore, absent under Robolectric: image rows put in with insert, and the scan a camera intent asks for. */
public class FakeMediaStore extends ContentProvider {
	private static final String[] COLUMNS = { Media._ID, Media.DATA, Media.BUCKET_ID };
	private final List<Object[]> rows = new ArrayList<Object[]>();

	private static FakeMediaStore installed;

	public static void install() {
		installed = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		// The album keeps what it once read: a new store is read anew.
		try {
			Field helper = AlbumHelper.class.getDeclaredField("instance");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection and order are ignored: every row is returned, in the COLUMNS
		// layout, newest first.
		MatrixCursor c = new MatrixCursor(COLUMNS);
		for (Object[] row : rows) {
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		// The new row goes to the front, with id size + 1; after the add, size equals that id. For
		// example, the third insert gets id 3 and sits at index 0.
		rows.add(0, new Object[] { rows.size() + 1, v.getAsString(Media.DATA), v.getAsString(Media.BUCKET_ID) });
		return ContentUris.withAppendedId(uri, rows.size());
	}

	/** MediaStore.scanFile, which a camera intent's file:// output goes through: the file becomes an image row. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		ContentValues v = new ContentValues();
		// No bucket id is given, so the scanned row's BUCKET_ID is null.
		v.put(Media.DATA, arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(Media.EXTERNAL_CONTENT_URI, v));
		return out;
	}

	/** The file of an image row (where a camera app writes the picture it is asked for). */
	public static File file(Uri uri) {
		// Index = size − id: with 3 rows, id 3 is at index 0 and id 1 at index 2. This needs
		// install() to have run, because installed is null before that.
		return new File((String) installed.rows.get(installed.rows.size() - (int) ContentUris.parseId(uri))[1]);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues v, String selection, String[] args) {
		return 0;
	}
}
