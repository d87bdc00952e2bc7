/*
 * Covers pages reached from home that use device features: avatar upload from the camera or from
 * an album, the web page tile and the QR code tile. The avatar tests register a fake media store
 * under MediaStore.AUTHORITY, or a photo app that serves bytes without a file path, and feed the
 * camera, album and crop results back by hand. After upload the server's guardian record, the
 * saved head picture and the homework feed's avatar are checked. PhoneMediaStore answers the
 * provider call that scans the shot file, and PhotoApp reuses it but overrides query and openFile.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PagesTest extends AppTest {
	@Test
	public void shotAndCroppedAvatarIsUploadedStoredAndShownInTheHomeworkFeed() throws Exception {
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		// The screen writes the shot to external storage, so storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home();
		UploadPictureActivity upload = open(UploadPictureActivity.class, intent(UploadPictureActivity.class)).get();
		ImageView picture = upload.findViewById(R.id.ivPicture);
		assertEquals(R.drawable.student_icon, shadowOf(picture.getDrawable()).getCreatedFromResId());
		upload.findViewById(R.id.btnUpload).performClick();
		// Uploading before any picture is picked is refused with a toast, and no request is sent.
		assertEquals("请先选择头像", toast());

		upload.findViewById(R.id.btnTakePhone).performClick();
		Intent camera = nextActivity(upload);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told where to write. The test writes a 640×480 JPEG to that path in place
		// of a real camera.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera returns no data. The screen uses the file it named and starts a crop of that
		// file next.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextActivity(upload);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(shot), crop.getData());
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		assertTrue(picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.student_icon);

		upload.findViewById(R.id.btnUpload).performClick();
		// The screen finishes once the upload reply arrives.
		waitUntil(upload::isFinishing);
		assertEquals("上传头像成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		String headpic = school().getJSONArray("guardians").getJSONObject(0).getString("headpic");
		assertTrue(headpic.startsWith("/upload/head/"));
		// The server stores a relative path under /upload/head/, and preferences keep that path
		// with AppValues.picUrl in front.
		assertEquals(AppValues.picUrl + headpic, SharedPreferencesUtil.getHeadpic(app));

		HomeworkImActivity feed = open(HomeworkImActivity.class, intent(HomeworkImActivity.class)).get();
		ListView list = feed.findViewById(R.id.lv_homework);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		ListAdapter rows = list.getAdapter();
		// Row 1 is the first item after the header. Its avatar loads in the background and ends up
		// as neither default icon.
		ImageView avatar = rows.getView(1, null, list).findViewById(R.id.iv_avatar);
		waitUntil(() -> avatar.getDrawable() != null);
		int shown = shadowOf(avatar.getDrawable()).getCreatedFromResId();
		assertTrue(shown != R.drawable.teacher_icon && shown != R.drawable.student_icon);
	}

	@Test
	public void albumPictureWithoutAFilePathIsUploaded() throws Exception {
		Robolectric.setupContentProvider(PhotoApp.class, "photos");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home();
		FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "picked.jpg"));
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		UploadPictureActivity upload = open(UploadPictureActivity.class, intent(UploadPictureActivity.class)).get();
		upload.findViewById(R.id.btnAlbum).performClick();
		// The album returns only a content URI. The screen has to read the picture through the
		// provider, which has no file path column, before cropping.
		shadowOf(upload).receiveResult(nextActivity(upload), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
		shadowOf(upload).receiveResult(nextActivity(upload), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		upload.findViewById(R.id.btnUpload).performClick();
		waitUntil(upload::isFinishing);
		assertEquals("上传头像成功", toast());
	}

	@Test
	public void doulianwangTileShowsThePageAndCountsTheVisit() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_doulianwang).performClick();
		Intent next = nextActivity(main);
		assertEquals(DoulianwangActivity.class.getName(), next.getComponent().getClassName());
		DoulianwangActivity page = open(DoulianwangActivity.class, next).get();
		// The dialog is captured before waiting, so the wait watches this dialog and not a later
		// one.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !wait.isShowing());
		// Opening the page raises the server's visit counter from 0 to 1.
		assertEquals(1, school().getJSONObject("dulianka").getInt("visits"));
		assertEquals(AppValues.DULIANWANGHTML, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void qrCodeTileShowsTheQrPicture() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.linear_qrcode).performClick();
		Intent next = nextActivity(main);
		assertEquals(QrCodeActivity.class.getName(), next.getComponent().getClassName());
		QrCodeActivity qr = open(QrCodeActivity.class, next).get();
		// The QR screen gives its image no id that is used here, so the first ImageView under the
		// content view is taken.
		ImageView picture = find(qr.findViewById(android.R.id.content));
		assertNotNull(picture);
		assertEquals(R.drawable.qrcode, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	/**
	 * A depth-first search that returns the first ImageView in the tree, or null when there is
	 * none.
	 */
	private static ImageView find(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A photo app's pictures: their bytes, but no file path column. */
	public static class PhotoApp extends PhoneMediaStore {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Offers only a display name column, so a lookup of the "_data" file path finds
			// nothing.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
			cursor.addRow(new Object[] { "picked.jpg" });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Serves the JPEG the test wrote to the cache, opened read-only, whatever URI is asked
			// for.
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** The phone's media store, as far as the camera's output file needs it (it scans the file in place). */
	public static class PhoneMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready. Every other operation returns null or 0,
			// so any query, insert, delete or update finds nothing.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
