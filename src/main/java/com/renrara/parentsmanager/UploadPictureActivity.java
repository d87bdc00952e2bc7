/*
 * Lets the user pick a head picture from the gallery or the camera, crop it, preview it and upload
 * it to the server, all through chained activity results. Album and camera launches come back to
 * onActivityResult, which starts the square crop and prepares the upload file at sheariamgepath
 * through ImageUtil.getimage. The crop result is previewed and sets isSelect, which is the only
 * thing that lets doUpload run. A successful upload stores the returned picture path in
 * SharedPreferencesUtil and finishes with RESULT_OK. onCreate shows the currently stored head
 * picture, or a default icon.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.util.FileUtils;
import com.renrara.parentsmanager.util.ImageUtil;
import com.renrara.parentsmanager.widget.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureActivity extends Activity implements View.OnClickListener {

	/**
	 * onActivityResult uses these request codes to tell gallery, camera and crop results apart, so
	 * each needs its own value.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private TextView tvName;
	private Button btnAlbum;
	private Button btnTakePhone;
	private Button btnUpload;
	private ImageView ivPicture;
	/**
	 * Only getImageToView sets this, after a crop result carries a bitmap. Without it, the upload
	 * button only shows a toast.
	 */
	private boolean isSelect = false;
	private ProgressDialog progressDialog;
	public static final int FRIEND = 10;
	/**
	 * Empty until a gallery or camera result is handled. doUpload sends the file at this path, not
	 * the bitmap shown in ivPicture.
	 */
	private String sheariamgepath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_picture);
		progressDialog = new ProgressDialog(this);
		initView();
		loadHeadPic();
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.tvName);
		btnAlbum = (Button) findViewById(R.id.btnAlbum);
		btnTakePhone = (Button) findViewById(R.id.btnTakePhone);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		btnAlbum.setOnClickListener(this);
		btnTakePhone.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
	}

	public void backClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 调用照相
	 */
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File destDir = new File(FileUtils.SDPATH);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// The camera writes to this fixed file name. The CAMERA_REQUEST_CODE branch rebuilds the
		// same FINISHSDPATH + "headPicture.jpg" path to find the photo, so the two must stay in
		// sync.
		File file = new File(FileUtils.FINISHSDPATH, "headPicture" + ".jpg");
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnAlbum:
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
			break;
		case R.id.btnTakePhone:
			takePhoto();
			break;
		case R.id.btnUpload:
			// isSelect becomes true only once the crop result has been previewed, so choosing a
			// picture and then cancelling the crop still blocks the upload.
			if (isSelect) {
				doUpload();
			} else {
				Toast.makeText(this, "请先选择头像", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The crop intent asks for return-data, so the cropped bitmap comes back in the "data"
			// extra rather than as a file.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			Bitmap bitmap = AppUtil.toRoundCorner(
					((BitmapDrawable) drawable).getBitmap(), 30);

			ivPicture.setImageBitmap(bitmap);

			isSelect = true;
		}
	}

	private void loadHeadPic() {
		// An empty stored path shows the bundled icon straight away. Otherwise ImageLoader loads
		// the stored path with memory and disk caching and falls back to the same icon on an empty
		// URI or a failed load.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getHeadpic(this)))
			ivPicture.setImageDrawable(getResources().getDrawable(
					R.drawable.student_icon));
		else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.student_icon)
					.showImageOnFail(R.drawable.student_icon)
					.displayer(new CircleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(
					SharedPreferencesUtil.getHeadpic(this), ivPicture, options);
		}
	}

	/**
	 * Sends the file at sheariamgepath as the multipart field "uploadfile" in a POST. The progress
	 * dialog stays up until one of the callbacks dismisses it.
	 */
	public void doUpload() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uploadfile", new File(sheariamgepath));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/headpicManage/headpicManage_uploadHeadpic.action",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.v(responseInfo.result);
						try {
							JSONObject job = new JSONObject(responseInfo.result);
							// A missing "flag" or "path" key throws JSONException. That exception
							// is only printed, so the user gets no toast, though the dialog is
							// still dismissed below.
							if (job.getBoolean("flag")) {
								Toast.makeText(UploadPictureActivity.this,
										"上传头像成功", Toast.LENGTH_LONG).show();
								SharedPreferencesUtil.setHeadpic(
										UploadPictureActivity.this,
										job.getString("path"));
								// The caller sees RESULT_OK only when the server reports success.
								// The new path is saved first, so loadHeadPic will pick it up next
								// time.
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								Toast.makeText(UploadPictureActivity.this,
										"上传头像失败,请重试", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UploadPictureActivity.this,
								R.string.timeout, Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});
	}

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data makes the crop activity hand back the cropped bitmap in the result extras,
		// which getImageToView reads under RESULT_REQUEST_CODE.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips all handling, but super.onActivityResult still runs for every
		// result.
		if (resultCode != RESULT_CANCELED) {

			ContentResolver resolver = getContentResolver();

			Environment.getExternalStorageState();

			/**
			 * 照片的原始资源地址
			 */
			Uri originalUri = null;
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				try {
					originalUri = data.getData();

					// The crop is launched before the gallery image is read. The rest of this
					// branch then writes the upload file while the crop activity is open.
					startPhotoZoom(originalUri);

					Bitmap picked = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor cursor = managedQuery(originalUri, proj, null,
							null, null);

					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);

					cursor.moveToFirst();

					// A negative column index means the provider has no DATA column. path then
					// stays null and the bitmap is saved to a file below.
					String path = column_index < 0 ? null : cursor.getString(column_index);

					File fileDir = new File(FileUtils.FINISHSDPATH);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					sheariamgepath = FileUtils.FINISHSDPATH
							+ "headPicture" + ".jpg";

					// 没有文件路径的图片(如相册应用提供的)先把读到的图片写入文件
					if (path == null) {
						// The fallback path assumes saveBitmap wrote "headPicture.JPEG" under
						// SDPATH. Renaming either side breaks the hand-off to ImageUtil.getimage.
						FileUtils.saveBitmap(picked, "headPicture");
						path = FileUtils.SDPATH + "headPicture.JPEG";
					}
					ImageUtil.getimage(path, sheariamgepath,
							FileUtils.FINISHSDPATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_REQUEST_CODE:
				// Without external storage, the captured photo cannot be read from the fixed file,
				// so only a toast is shown.
				if (FileUtils.hasSdcard()) {
					File fileDir = new File(FileUtils.FINISHSDPATH);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					sheariamgepath = FileUtils.FINISHSDPATH + "headPicture"
							+ ".jpg";
					File tempFile = new File(sheariamgepath);
					
					startPhotoZoom(Uri.fromFile(tempFile));

					// The camera file is both source and target, so ImageUtil.getimage rewrites
					// the photo in place.
					ImageUtil.getimage(sheariamgepath, sheariamgepath,
							FileUtils.FINISHSDPATH);
				} else {
					Toast.makeText(this, "未找到存储卡，请插入内存卡",
							Toast.LENGTH_LONG).show();

				}
				break;
			case RESULT_REQUEST_CODE:
				// A crop result without an intent is ignored, so isSelect keeps its previous
				// value.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below must stay paired so the analytics page
		// session opens and closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
