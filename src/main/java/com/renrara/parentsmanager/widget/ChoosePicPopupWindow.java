/*
 * Shows a bottom sheet with camera, album and cancel actions over an activity and routes each
 * pick. The camera result goes to the activity's onActivityResult under AppValues.TAKE_PICTURE.
 * The album is opened by a headless AlbumFragment, which collects picked file paths and sends them
 * as one string to the handler found in BaseData.mapHanlder under handlerKey, then removes itself.
 * The key travels in the fragment's arguments, so it is kept when the fragment is restored.
 */
package com.renrara.parentsmanager.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.domain.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup to add pictures: take one with the camera or pick some from the album.
 * It shows itself over the anchor's window as soon as it is built.
 */
public class ChoosePicPopupWindow extends PopupWindow {

	public ChoosePicPopupWindow(final Activity activity, View anchor, final String handlerKey) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.choosepic_popup, null);

		// The camera answers the activity: RESULT_OK with the picture as a Bitmap in extra "data".
		view.findViewById(R.id.choosepic_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action dismisses the popup before acting.
				dismiss();
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), AppValues.TAKE_PICTURE);
			}
		});

		// The album answers a fragment added to the activity, which passes the paths on to the
		// screen's handler; the activity's own onActivityResult never sees this result.
		view.findViewById(R.id.choosepic_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				AlbumFragment fragment = new AlbumFragment();
				Bundle args = new Bundle();
				args.putString("handlerKey", handlerKey);
				fragment.setArguments(args);
				// Added with no container view and no tag, so it has no UI and exists only to
				// start the picker and receive its result.
				activity.getFragmentManager().beginTransaction().add(fragment, null).commit();
			}
		});

		view.findViewById(R.id.choosepic_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A touch outside or the back key closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		// A non-null background is set, which PopupWindow needs for outside touches to dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// Shown from the constructor, so building the object is enough to display it.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Opens the album as soon as it is added. With the pictures picked it sends
	 * BaseData.mapHanlder.get(handlerKey) a BaseData.AddBimapPath message whose obj is
	 * "path1;path2;", at most 9 - BaseData.answerPicturesCount paths, then removes itself.
	 */
	public static class AlbumFragment extends Fragment {

		private static final int PICK_ALBUM = 1;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A fragment brought back after the activity was recreated is still waiting for the album.
			if (savedInstanceState == null) {
				// ACTION_PICK on the images collection with EXTRA_ALLOW_MULTIPLE: a picker that
				// honours the extra returns several items in ClipData, others a single Uri in
				// getData.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(intent, PICK_ALBUM);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled pick or missing data sends nothing, but the fragment is still removed
			// below.
			if (resultCode == Activity.RESULT_OK && data != null) {
				List<Uri> uris = new ArrayList<Uri>();
				ClipData clipData = data.getClipData();
				// ClipData is checked first because several picks arrive there; the single Uri is
				// the fallback.
				if (clipData != null) {
					for (int i = 0; i < clipData.getItemCount(); i++) {
						uris.add(clipData.getItemAt(i).getUri());
					}
				} else if (data.getData() != null) {
					uris.add(data.getData());
				}
				// Example: with 6 pictures already counted, room is 3, so of 5 picked pictures
				// only the first 3 that resolve to a path are sent; a Uri that resolves to null
				// uses up no room.
				int room = 9 - BaseData.answerPicturesCount;
				int count = 0;
				StringBuilder paths = new StringBuilder();
				for (int i = 0; i < uris.size() && count < room; i++) {
					String path = getPath(uris.get(i));
					if (path != null) {
						paths.append(path).append(";");
						count++;
					}
				}
				// Nothing is sent when no path resolved or there was no room, so the handler never
				// gets an empty string.
				if (count > 0) {
					Message msg = new Message();
					msg.what = BaseData.AddBimapPath;
					msg.obj = paths.toString();
					// The handler must be registered under the key by the time the result arrives.
					BaseData.mapHanlder.get(getArguments().getString("handlerKey")).sendMessage(msg);
				}
			}
			// Runs on every result, so the fragment never outlives one pick.
			getFragmentManager().beginTransaction().remove(this).commit();
		}

		/** The file of a picked picture: a file Uri's path, or the media store's DATA column. */
		private String getPath(Uri uri) {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				return uri.getPath();
			}
			String path = null;
			// Asks only for the DATA column and reads the first row; a null cursor or an empty
			// result gives null, which the caller skips.
			Cursor cursor = getActivity().getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			return path;
		}
	}
}
