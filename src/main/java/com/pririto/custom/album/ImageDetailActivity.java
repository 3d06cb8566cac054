package com.pririto.custom.album;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.view.ViewPagerHack;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Receives page taps from ImageDetailFragment and share callbacks from ShareDialogFragment; of the
 * share outcomes, only success gives the user feedback.
 */
public class ImageDetailActivity extends BaseActivity implements
		ImageDetailFragment.PhotoTapListener , ShareDialogFragment.ShareDialogListener {

	private static final String TAG = "ImageDetailActivity";

	/**
	 * Extra keys shared by launch, createIntent, readArguments and onSaveInstanceState. Renaming a
	 * key on only one side loses that value on launch or restore.
	 */
	private static final String KEY_POSITION = "EXTRA_IMAGE_POSITION_KEY";

	private static final String KEY_DATA_LIST = "EXTRA_DATA_LIST";
	private static final String KEY_DATA_SELECTED = "EXTRA_DATA_SELECTED";
	private static final String KEY_SHOW_MODEL = "SHOW_MODEL_KEY";
	private static final String KEY_SHOW_PADDING = "EXTRA_SHOW_PADDING";

	/**
	 * The only message id onMessage acts on; scheduleHideControls posts it.
	 */
	private static final int MSG_HIDE_CONTROLS = 1;

	/**
	 * Type value passed to ShareDialogFragment for local files; shareImage passes 2 for http
	 * locations.
	 */
	private static final int SHARE_TYPE_FILE = 1;

	/**
	 * Display modes chosen by the caller. onCreate maps each one to the controls it shows, and
	 * onNextClick acts only for MODE_PRINT and MODE_CONFIRM. MODE_PREVIEW and any unknown value
	 * take the default branch, which hides the next button.
	 */
	public static final int MODE_PREVIEW = 0;
	public static final int MODE_PRINT = 1;
	public static final int MODE_SHARE = 2;
	public static final int MODE_CONFIRM = 3;
	public static final int MODE_SELECT = 4;
	public static final int MODE_EDIT = 5;
	public static final int MODE_MODIFY = 6;

	private ViewPagerHack pager;
	private ImagePagerAdapter adapter;

	private View titleBar;
	private TextView backButton;
	private TextView nextButton;
	private TextView titleText;

	private View bottomLayout;
	private View deleteButton;
	private View shareButton;
	private View modifyButton;

	// 多选
	private View selectBarLayout;
	private TextView selectButton;
	private TextView selectedCountText;

	private final BaseActivity.ActivityPresenter handler = new BaseActivity.ActivityPresenter(
			this);

	/**
	 * onCreate replaces this with the platform short animation time; 200 ms applies only if a
	 * slide runs before that.
	 */
	private int animDuration = 200;

	private int showModel = MODE_PREVIEW;
	// 多选、浏览时使用
	private ArrayList<String> imageList;
	// 多选时使用
	private ArrayList<String> selectedList = new ArrayList<>();
	/**
	 * -1 means no start position was given. onCreate and deleteLocalFile clamp it into 0..size-1
	 * before use, and onPageSelected keeps it in step with the pager.
	 */
	private int currentPosition = -1;
	/**
	 * After toggleSystemUi runs, true means the bars were slid out and the system UI hidden; false
	 * means they were slid back in.
	 */
	private boolean controlsVisible;
	private boolean showPadding;
	/**
	 * Stays 0 unless showPadding is set; then it holds the space_10 dimension in pixels. The
	 * adapter passes it to every page fragment.
	 */
	private int paddingPx;

	/**
	 * Passed through the extras and saved state; deleteLocalFile uses it to choose which delete
	 * event to post.
	 */
	private String productType;

	private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		}

	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reads the pager rather than the position argument and floors negatives at 0, so
			// later list lookups do not start below index 0.
			currentPosition = pager.getCurrentItem();
			if(currentPosition<0)currentPosition=0;
			if (imageList == null) {
				titleText.setText("0/0");
				return;
			}
			// The title is 1-based: position 2 in a list of 5 shows "3/5".
			titleText.setText((position + 1) + "/" + imageList.size());

			// 改变选择按钮状态
			refreshSelectState();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * getCount and getItem read imageList at call time. deleteLocalFile installs a new instance
	 * after a removal so the pages are rebuilt from the shortened list.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return (imageList == null) ? 0 : imageList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its location string and the padding in pixels.
			return ImageDetailFragment.newInstance(imageList.get(position),
					paddingPx);
		}

	}

	/**
	 * 显示浏览控制条在1.5秒后隐藏
	 */
	private void scheduleHideControls() {
		// Removing the pending message first restarts the 1.5 s countdown instead of queuing a
		// second hide.
		handler.removeMessages(MSG_HIDE_CONTROLS);
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 1500);
	}

	// 浏览
	@Override
	public void onMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case MSG_HIDE_CONTROLS:
				// Forces the flag so toggleSystemUi takes its hide branch, whatever a tap set in
				// the meantime.
				controlsVisible = true;
				toggleSystemUi();
				break;
			default:
				break;
		}
	}

	// 从下向上动画
	private void slideBottomBarIn() {
		// The slide distance is the bar's laid-out height, so it is 0 before layout. fillAfter
		// keeps the bar at its end offset because the view itself does not move.
		int height = bottomLayout.getHeight();
		Animation animation = new TranslateAnimation(0, 0, height, 0);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		bottomLayout.startAnimation(animation);
	}

	// 从上向下动画
	private void slideBottomBarOut() {
		int height = bottomLayout.getHeight();
		Animation animation = new TranslateAnimation(0, 0, 0, height);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		bottomLayout.startAnimation(animation);
	}

	// 从下向上动画
	private void slideSelectBarIn() {
		int height = selectBarLayout.getHeight();
		Animation animation = new TranslateAnimation(0, 0, height, 0);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		selectBarLayout.startAnimation(animation);
	}

	// 从上向下动画
	private void slideSelectBarOut() {
		int height = selectBarLayout.getHeight();
		Animation animation = new TranslateAnimation(0, 0, 0, height);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		selectBarLayout.startAnimation(animation);
	}

	/**
	 * 将本地图片文件删除
	 * 
	 * @param loc
	 *            待加载的完整文件路径或uri
	 */
	private void deleteLocalFile(final String loc) {
		// An empty location shows an error toast and deletes nothing.
		if (TextUtils.isEmpty(loc)) {
			showShortToast("无法删除!");
			return;
		}
		final String path;
		if (loc.startsWith("file://")) {
			path = loc.substring(7);
		} else {
			path = loc;
		}
		File file = new File(path);
		if (file.exists()) {
			boolean deleted = file.delete();
			if (deleted) {
				// 发送删除事件
				if (FeatureConfig.isPintu(productType)) {
					// 拼图相册中删除照片
					MessageEvent.postAction("CollageDeleted");
				} else if (FeatureConfig.isPailide(productType)) {
					// 拍立得相册删除
					MessageEvent.postAction("LomoDeleted");
				}
				// Rescans the deleted path so the media store drops its entry.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { path }, null, null);
				showShortToast("已删除!");
				if (imageList == null) {
					return;
				}
				// Removes the original string, not the stripped path, because the list holds the
				// original. If it is not found, the pager is left as it was.
				boolean removed = imageList.remove(loc);
				if (!removed) {
					return;
				}
				// Deleting the last image closes the screen without setting a result.
				if (imageList.isEmpty()) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					finish();
					return;
				}

				// 更新adapter及相关控件
				adapter = new ImagePagerAdapter(getSupportFragmentManager());
				pager.setAdapter(adapter);

				if (currentPosition >= imageList.size()) {
					currentPosition = imageList.size() - 1;
				}
				if (currentPosition < 0) {
					currentPosition = 0;
				}
				pager.setCurrentItem(currentPosition);
				titleText.setText(String.valueOf(currentPosition + 1) + "/"
						+ String.valueOf(imageList.size()));
			} else {
				showShortToast("删除失败!");
			}
		} else {
			showShortToast("无法找到此文件!");
		}
	}

	/**
	 * 将图片保存到相册
	 */
	private void saveImage() {
		// Saves the page the pager shows, not currentPosition. Out-of-range positions and empty
		// locations do nothing.
		int pos = pager.getCurrentItem();
		if (pos >= 0 && pos < imageList.size()) {
			String loc = imageList
					.get(pos);
			if (TextUtils.isEmpty(loc)) {
				return;
			}
			if (imageSaver == null) {
				// Built only once per activity; later saves reuse the same saver and callback.
				saveCallback = new ImageSaver.SaveCallback() {
					@Override
					public void showMessage(String text) {
						ImageDetailActivity.this.showShortToast(text);
					}

					@Override
					public Context getContext() {
						return ImageDetailActivity.this.getApplicationContext();
					}
				};
				imageSaver = new ImageSaver(saveCallback);
			}
			imageSaver.saveToAlbum(loc);
		}
	}

	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	private void shareImage() {
		int pos = pager.getCurrentItem();
		if (pos >= 0 && pos < imageList.size()) {
			String loc = imageList.get(pos);
			if (TextUtils.isEmpty(loc)) {
				return;
			}

			int type;
			if (loc.startsWith("http")) {
				// 网络图片
				type = 2;
			} else {
				// 检测文件是否存在
				if (loc.startsWith("file://")) {
					loc = loc.substring(7);
				}
				File file = new File(loc);
				if (!file.exists()) {
					showShortToast("出错了!");
					finish();
					return;
				}
				type = SHARE_TYPE_FILE;
			}

			// 启动分享
			showShareDialog(type, loc);
		}
	}

	/**
	 * Saved state takes precedence over the launch extras. With neither present, all fields keep
	 * their defaults and onCreate finishes because imageList is null.
	 */
	private void readArguments(Bundle savedInstanceState) {
		Bundle bundle = savedInstanceState;
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}

		if (bundle == null) {
			return;
		}
		imageList = bundle.getStringArrayList(KEY_DATA_LIST);
		// Can be null when the source held no selection (launch never writes one); onCreate
		// replaces null with an empty list.
		selectedList = bundle.getStringArrayList(KEY_DATA_SELECTED);
		currentPosition = bundle.getInt(KEY_POSITION, -1);
		this.showModel = bundle.getInt(KEY_SHOW_MODEL, MODE_PREVIEW);

		// 多选中默认全部选中
		if (imageList != null) {
			// Only a fresh launch in select mode starts with every image selected. On restore, the
			// saved selection is kept even if it is empty.
			if (MODE_SELECT == this.showModel && savedInstanceState == null) {
				selectedList = new ArrayList<>();
				selectedList.addAll(imageList);
			}
		}
		// Both values are written by onSaveInstanceState, so a restore reads them from the saved
		// bundle.
		showPadding = bundle.getBoolean(KEY_SHOW_PADDING);
		// Uses a literal key, the same one that launch, createIntent and onSaveInstanceState
		// write.
		this.productType = bundle.getString("KEY_PRODUCT_TYPE");
	}

	// /////////////////////////////////////////////////////
	// 多选

	/**
	 * 判断某个图片是否已经选择
	 */
	private boolean isImageSelected(String image) {
		if (selectedList == null) {
			return false;
		}
		return selectedList.contains(image);
	}

	/**
	 * 切换某个图片的选择状态
	 */
	private void toggleSelection(@SuppressWarnings("unused") View view) {
		// Toggles the image at currentPosition and does nothing when the list is null or the
		// position is out of range.
		if (imageList == null) {
			return;
		}
		if (currentPosition < 0 || currentPosition >= imageList.size()) {
			return;
		}
		String image = imageList.get(currentPosition);
		boolean selected;
		// Adds or removes the current image, then refreshes both the button state and the count.
		// If selectedList were null, the button would be left untouched.
		if (selectedList != null) {
			if (selectedList.contains(image)) {
				selectedList.remove(image);
				selected = false;
			} else {
				selectedList.add(image);
				selected = true;
			}
			updateSelectButton(selected);
		}
	}

	/**
	 * 刷新某个图片的选择状态
	 */
	private void refreshSelectState() {
		// Called on every page change and at the end of onCreate in select mode. An out-of-range
		// position shows the button as unselected.
		if (imageList == null) {
			return;
		}
		if (currentPosition < 0 || currentPosition >= imageList.size()) {
			updateSelectButton(false);
			return;
		}
		String image = imageList.get(currentPosition);
		updateSelectButton(isImageSelected(image));
	}

	/**
	 * 更新选择按钮状态
	 */
	private void updateSelectButton(boolean selected) {
		selectButton.setSelected(selected);
		// The count covers the whole selection, not just the current page.
		selectedCountText.setText("已选"
				+ (selectedList == null ? 0 : selectedList.size()) + "张");
	}

	// 标题栏单击事件
	private void onBackClick(View view) {
		// Every click handler here returns early when the inherited isRapidRepeat reports true.
		if (isRapidRepeat()) {
			return;
		}

		this.finishWithSelection();
	}

	private void onDeleteClick(@SuppressWarnings("unused") View view) {
		if (isRapidRepeat()) {
			return;
		}
		this.confirmDelete();
	}

	private void onShareClick(@SuppressWarnings("unused") View view) {
		if (isRapidRepeat()) {
			return;
		}
		this.shareImage();
	}

	private void onModifyClick(@SuppressWarnings("unused") View view) {
		if (isRapidRepeat()) {
			return;
		}
		saveImage();
	}

	private void onNextClick(@SuppressWarnings("unused") View view) {
		if (isRapidRepeat()) {
			return;
		}
		// Print mode returns RESULT_OK with no data. Confirm mode returns the current list,
		// including any deletions, under IMAGE_ASSET_LIST. Other modes ignore the click.
		if (MODE_PRINT == this.showModel) {
			finishWithResult();
		} else if (MODE_CONFIRM == this.showModel) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("IMAGE_ASSET_LIST", imageList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * In select mode the result carries selectedList under the same key that confirm mode uses. In
	 * other modes the activity finishes without setting a result.
	 */
	private void finishWithSelection() {
		if (MODE_SELECT == this.showModel) {
			if (selectedList != null) {
				// 带选中项目
				Intent intent = new Intent();
				intent.putStringArrayListExtra("IMAGE_ASSET_LIST", selectedList);
				setResult(RESULT_OK, intent);
			}
		}
		finish();
	}

	/**
	 * 切换控件状态
	 */

	@Override
	public void onPhotoTap(View view, @SuppressWarnings("unused") float x,
			@SuppressWarnings("unused") float y) {
		// Flipping the flag before toggling means a tap while the bars are shown hides them, and
		// the next tap brings them back.
		controlsVisible = !controlsVisible;
		toggleSystemUi();
	}

	//切换控件状态
	private void toggleSystemUi() {
		// The select bar moves only in select mode, the only mode that makes it visible.
		if (controlsVisible) {
			slideTitleBarOut();
			slideBottomBarOut();
			if (MODE_SELECT==this.showModel) {
				slideSelectBarOut();
			}

			MoneyFormatter.hideSystemUi(getWindow());
		} else {
			slideTitleBarIn();
			slideBottomBarIn();
			if (MODE_SELECT==this.showModel) {
				slideSelectBarIn();
			}

            MoneyFormatter.showSystemUi(getWindow());
		}
	}

	// /////////////////////////////////////////////////////////
	private void confirmDelete() {
		// Captures the location when the dialog opens, so confirming deletes that image even if
		// the user swipes to another page first.
		int pos = pager.getCurrentItem();
		if (pos >= 0 && pos < imageList.size()) {
			final String path = imageList
					.get(pos);
			ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onConfirm() {
					deleteLocalFile(path);
				}
			};
			ConfirmDialog confirmDialog = new ConfirmDialog(this,
					"照片删除后无法恢复，是否删除?", "取消", "删除", confirmDialogListener);
			confirmDialog.show();
		}
	}

	/**
	 * The dialog is built first but shown only if isAlive reports true, so nothing appears over a
	 * closing screen.
	 */
	private void showShareDialog(int type, String data) {
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment dlg = ShareDialogFragment.newInstance(type, data,
				null, false, true);
		dlg.setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.MyDialogStyleBottom);
		dlg.setCancelable(true);
		if (!isAlive()) {
			// 界面关闭后不再继续
			return;
		}
		dlg.show(fm, ShareDialogFragment.class.getName());
	}

	/**
	 * Of the share callbacks, only success shows a toast; dismiss, error and cancel are ignored.
	 */
	@Override
	public void onDismissRequested() {
	}

	@Override
	public void onShareError(SHARE_MEDIA share_media) {
	}

	@Override
	public void onShareCancel(SHARE_MEDIA share_media) {
	}

	@Override
	public void onShareSuccess(SHARE_MEDIA share_media) {
		showShortToast("分享成功");
	}

	/**
	 * Downloads or copies an image into a "liuying" folder under the public Pictures directory on
	 * the shared task pool. It then has the media scanner index the file and reports back through
	 * SaveCallback on the main thread. The callback is held weakly, and each step re-reads it,
	 * stopping silently once it is gone.
	 */
	public static class ImageSaver {
		private static final String PIC_PREFIX = "article.pic.";
		/**
		 * Static, so it outlives any single saver. It maps a downloaded URL to its saved file
		 * path, so saving the same URL again while that file exists only shows the saved message.
		 */
		private static final HashMap<String,String> savedPaths=new HashMap<>();
		private WeakReference<SaveCallback> callbackRef;
		public ImageSaver(SaveCallback callback){
			this.callbackRef=new WeakReference<>(callback);
		}

		public static interface SaveCallback{
			void showMessage(String text);
			Context getContext();
		}

		/**
		 * Runs on the main thread. On success it starts the media scan, whose completion shows the
		 * saved message; on failure it reports an error.
		 */
		private void onDownloaded(boolean downloaded, SaveCallback callback,
								  File dstFile) {
			if (downloaded) {
				// 更新相册
				scanMedia(dstFile.getAbsolutePath());
			} else {
				callback.showMessage("保存失败!");
			}
		}

		private void downloadImage(String loc, File dstFile, File tmpFile) {
			// Runs on a pool thread. The cache entry is added only if the destination file exists
			// after the download.
			boolean copied = FileUtils.downloadFile(loc,
					dstFile, tmpFile, null);
			if (copied && dstFile.exists()) {
				savedPaths.put(loc,dstFile.getAbsolutePath());
			}
			final SaveCallback cb = callbackRef.get();
			if (cb == null) {
				// 已退出
				return;
			}
			// showMessage shows a toast, so the result is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onDownloaded(copied, cb, dstFile);
				}
			});
		}

		private void onCopied(boolean copied, SaveCallback callback, File dstFile) {
			if (copied) {
				// 更新相册
				scanMedia(dstFile.getAbsolutePath());
			} else {
				callback.showMessage("保存失败!");
			}
		}

		/**
		 * Success is judged only by whether dstFile exists afterwards. A copy that throws is
		 * printed, and counts as a failure only if no file was left behind.
		 */
		private void copyFile(File srcFile, File dstFile) {
			try {
				FileUtils.copyFile(srcFile, dstFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			final boolean finalOk = dstFile.exists();
			final SaveCallback cb = callbackRef.get();
			if (cb == null) {
				// 已退出
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onCopied(finalOk, cb, dstFile);
				}
			});
		}

		private static void notifySaved(SaveCallback callback) {
			callback.showMessage("已保存至系统相册");
		}

		/**
		 * Posts the saved message to the main thread once the scan completes; the returned uri is
		 * not used.
		 */
		private void onMediaScanned(String path, Uri uri) {
			final SaveCallback cb = callbackRef.get();
			if (cb == null) {
				// 已退出
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifySaved(cb);
				}
			});
		}

		/**
		 * Gives up quietly when the callback is gone, the path is empty, or no context is
		 * available; in those cases no saved message ever appears.
		 */
		private void scanMedia(final String path) {
			SaveCallback callback =callbackRef.get();
			if (callback ==null) {
				return;
			}
			if (TextUtils.isEmpty(path)) {
				return;
			}
			Context context = callback.getContext();
			if(context==null){
				return;
			}
			MediaScannerConnection.scanFile(context.getApplicationContext(),
					new String[] { path }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							onMediaScanned(path, uri);
						}
					});
		}

		// -------------------------------------------------
		public void saveToAlbum(final String loc) {
			// Branches on the scheme from ImageLoader. http and https are downloaded, file is
			// copied through saveFileToAlbum after crop removes the scheme, and any other scheme
			// does nothing.
			if (TextUtils.isEmpty(loc)) {
				return;
			}
			ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme
					.ofUri(loc);
			if (scheme == ImageLoader.ImageDownloader.Scheme.HTTP || scheme == ImageLoader.ImageDownloader.Scheme.HTTPS) {
				final SaveCallback cb = callbackRef.get();
				if (cb == null) {
					// 已退出
					return;
				}
				// The cache check comes before the network check, so a URL already saved still
				// reports success while offline.
				String cachedLocalPath=savedPaths.get(loc);
				if(!TextUtils.isEmpty(cachedLocalPath)){
					File cached=new File(cachedLocalPath);
					if(cached.exists()){
						cb.showMessage("已保存至系统相册");
						return;
					}
				}
				if (!BApp.isNetworkAvailable()) {
					cb.showMessage("无法连接到网络!");
					return;
				}

				File sdDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (sdDir == null) {
					cb.showMessage("无法保存!");
					return;
				}

				// An unmounted state blocks saving only when storage is removable; on
				// non-removable storage the save goes ahead.
				String state = Environment.getExternalStorageState();
				if (!Environment.MEDIA_MOUNTED.equals(state)) {
					if (Environment.isExternalStorageRemovable()) {
						cb.showMessage("无法保存!");
						return;
					}
				}

				try {
					File bmDir = new File(sdDir, "liuying");
					if (!bmDir.exists()) {
						bmDir.mkdirs();
					}

					Context context = cb.getContext();
					if (context == null) {
						return;
					}
					// The temporary file in the cache directory is passed to
					// FileUtils.downloadFile together with the destination.
					final File tmp = File.createTempFile(PIC_PREFIX, null,
							context.getCacheDir());
					// The extension comes from the lowercased URL path, so a query string does not
					// hide it: a URL whose path ends in /B.PNG followed by a query gives a .png
					// name. If parsing throws, the whole lowercased URL is tested instead. Unknown
					// extensions are saved as .jpg.
					String lCase = loc.toLowerCase(Locale.US);
					try {
						Uri uri = Uri.parse(lCase);
						String path = uri.getPath();
						if (path != null) {
							lCase = path;
						}
					} catch (Exception e) {
					}
					String fn;
					// Each save gets a new random 8-character name, so saving the same image twice
					// creates separate files unless the URL cache short-circuits it.
					String randomName = MoneyFormatter.randomString(8);

					if (lCase.endsWith(".jpg") || lCase.endsWith(".jpeg")) {
						fn = randomName + ".jpg";
					} else if (lCase.endsWith(".png")) {
						fn = randomName + ".png";
					} else if (lCase.endsWith(".gif")) {
						fn = randomName + ".gif";
					} else if (lCase.endsWith(".heic")) {
						fn = randomName + ".heic";
					} else if (lCase.endsWith(".webp")) {
						fn = randomName + ".webp";
					} else {
						fn = randomName + ".jpg";
					}

					final File dst = new File(bmDir, fn);

					// The progress message is shown on the calling thread before the download is
					// handed to the shared pool.
					cb.showMessage("保存中...");
					final String url=loc;
					TaskExecutors.getSharedPool().execute(new Runnable() {
						@Override
						public void run() {
							downloadImage(url, dst, tmp);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					cb.showMessage("保存失败!");
				}
			}else if (scheme == ImageLoader.ImageDownloader.Scheme.FILE) {
				String filePath = scheme.crop(loc);
				saveFileToAlbum(filePath);
			}
		}

		/**
		 * Copies a local file into the same folder as downloads. Unlike downloads, it keeps no
		 * cache and shows no progress message.
		 */
		public void saveFileToAlbum(final String filePath){
			if (TextUtils.isEmpty(filePath)) {
				return;
			}
			final SaveCallback cb = callbackRef.get();
			if (cb == null) {
				return;
			}
			final File srcFile=new File(filePath);
			// Only an existing regular file is copied; directories and missing paths get the
			// not-found message.
			if (srcFile.exists() && srcFile.isFile()) {
				File sdDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (sdDir == null) {
					cb.showMessage("无法保存!");
					return;
				}
				String state = Environment.getExternalStorageState();
				if (!Environment.MEDIA_MOUNTED.equals(state)) {
					if (Environment.isExternalStorageRemovable()) {
						cb.showMessage("无法保存!");
						return;
					}
				}
				try {
					File bmDir = new File(sdDir, "liuying");
					if (!bmDir.exists()) {
						bmDir.mkdirs();
					}

					Context context = cb.getContext();
					if (context == null) {
						return;
					}

					String fn;
					String randomName = MoneyFormatter.randomString(8);
					// The extension is matched against filePath exactly as given, with no
					// lowercasing. Anything unmatched is saved as .jpg.
					if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
						fn = randomName + ".jpg";
					} else if (filePath.endsWith(".png")) {
						fn = randomName + ".png";
					} else if (filePath.endsWith(".gif")) {
						fn = randomName + ".gif";
					} else if (filePath.endsWith(".webp")) {
						fn = randomName + ".webp";
					} else if (filePath.endsWith(".heic")) {
						fn = randomName + ".heic";
					} else {
						fn = randomName + ".jpg";
					}

					final File dst = new File(bmDir, fn);

					TaskExecutors.getSharedPool().execute(new Runnable() {
						@Override
						public void run() {
							copyFile(srcFile, dst);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					cb.showMessage("保存失败!");
				}
			}else {
				cb.showMessage("文件不存在，无法保存!");
			}
		}
	}

	/**
	 * Created lazily by saveImage and cleared in onDestroy.
	 */
	private ImageSaver imageSaver;
	/**
	 * ImageSaver keeps only a weak reference to this callback, so this field is what keeps it
	 * reachable while the activity lives.
	 */
	private ImageSaver.SaveCallback saveCallback;

	/**
	 * 启动图片浏览界面
	 *
	 * @param modelPrint
	 *            -显示模式
	 * @param assets
	 *            -资源列表
	 * @param position
	 *            -浏览起始位置
	 * @param shouldPadding
	 *            -是否每页需要缩放内容
	 */
	public static void launch(Context context, int modelPrint,
			ArrayList<String> assets, int position, boolean shouldPadding, String productType) {
		// Does nothing when context or assets is null. Select mode's selection is not an extra
		// here; readArguments fills it from the list.
		if (context != null && assets != null) {
			final Intent intent = new Intent(context,
					ImageDetailActivity.class);
			Bundle bundle = new Bundle(5);
			bundle.putInt(KEY_POSITION, position);
			bundle.putInt(KEY_SHOW_MODEL, modelPrint);
			bundle.putStringArrayList(KEY_DATA_LIST, assets);
			bundle.putBoolean(KEY_SHOW_PADDING, shouldPadding);
			bundle.putString("KEY_PRODUCT_TYPE", productType);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 创建图片浏览界面
	 *
	 * @param modelPrint
	 *            -显示模式
	 * @param assets
	 *            -资源列表
	 * @param position
	 *            -浏览起始位置
	 * @param shouldPadding
	 *            -是否每页需要缩放内容
	 */
	public static Intent createIntent(Context context, int modelPrint,
			ArrayList<String> assets, int position, boolean shouldPadding, String productType) {
		// Returns null when context or assets is null, so callers must check the result before
		// starting it.
		Intent intent = null;
		if (context != null && assets != null) {
			intent = new Intent(context, ImageDetailActivity.class);
			Bundle bundle = new Bundle(5);
			bundle.putInt(KEY_POSITION, position);
			bundle.putInt(KEY_SHOW_MODEL, modelPrint);
			bundle.putStringArrayList(KEY_DATA_LIST, assets);
			bundle.putBoolean(KEY_SHOW_PADDING, shouldPadding);
			bundle.putString("KEY_PRODUCT_TYPE", productType);
			intent.putExtras(bundle);
		}
		return intent;
	}

	@Override
	public void setupStatusBar() {
		this.hideStatusBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Forwards every activity result to UMShareAPI; any exception it throws is printed and
			// not rethrown.
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the arguments first lets an empty or missing list finish before any layout is
		// inflated. The code after this relies on imageList being non-empty.
		readArguments(savedInstanceState);

		if (this.imageList == null || this.imageList.isEmpty()) {
			showShortToast("数据错误");
			finish();
			return;
		}

		animDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		setContentView(R.layout.activity_image_detail);

		if (showPadding) {
			paddingPx = getResources().getDimensionPixelOffset(
					R.dimen.space_10);
		}

		if (this.selectedList == null) {
			this.selectedList = new ArrayList<>();
		}

		adapter = new ImagePagerAdapter(getSupportFragmentManager());

		titleBar = findViewById(R.id.title_bar_root);
		applyTopMargin(titleBar);

		backButton = (TextView) findViewById(R.id.btn_titlebar_back);
		nextButton = (TextView) findViewById(R.id.btn_titlebar_next);

		titleText = (TextView) findViewById(R.id.tv_titlebar_title);

		pager = (ViewPagerHack) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		int pageMargin = (int) getResources().getDimension(
                R.dimen.image_detail_pager_margin);
		pager.setPageMargin(pageMargin);
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);
		pager.addOnPageChangeListener(pageChangeListener);

		bottomLayout = findViewById(R.id.bottom_layout);
		deleteButton = findViewById(R.id.btn_delete);
		shareButton = findViewById(R.id.btn_share);
		modifyButton = findViewById(R.id.btn_modify);

		selectBarLayout = findViewById(R.id.bottom_bar_select);
		selectButton = (TextView) findViewById(R.id.select_button);
		selectedCountText = (TextView) findViewById(R.id.selected_number);
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelection(v);
			}
		};
		selectButton.setOnClickListener(ocl);
		selectedCountText.setOnClickListener(ocl);

		// The title is set here only when a start position was passed; otherwise it waits for a
		// page change.
		if (null != imageList && -1 != currentPosition) {
			titleText.setText(String.valueOf(currentPosition+1) + "/"
					+ String.valueOf(imageList.size()));
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick(v);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick(v);
			}
		});

		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onModifyClick(v);
			}
		});

		// Each mode reveals its own controls; views that no branch touches keep the visibility the
		// layout gives them.
		if (MODE_PRINT == this.showModel) {
			nextButton.setText("冲印");
			nextButton.setVisibility(View.VISIBLE);
		} else if (MODE_CONFIRM == this.showModel) {
			nextButton.setText("确定");
			nextButton.setVisibility(View.VISIBLE);
		} else if (MODE_SHARE == showModel) {
			nextButton.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (MODE_MODIFY == showModel) {
			nextButton.setVisibility(View.INVISIBLE);
			modifyButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (MODE_SELECT == showModel) {
			nextButton.setVisibility(View.INVISIBLE);
			selectBarLayout.setVisibility(View.VISIBLE);
		} else if (MODE_EDIT == showModel) {
			// 仅显示下部导航条
			nextButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.GONE);
			modifyButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
			// 非多选模式目前没有bottom bar
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClick(v);
			}
		});

		// Clamps into range: a position of 7 with 5 images becomes 4, and -1 becomes 0.
		if (currentPosition >= imageList.size()) {
			currentPosition = imageList.size() - 1;
		}
		if (currentPosition < 0) {
			currentPosition = 0;
		}
		pager.setCurrentItem(currentPosition);

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				systemUiListener);

		// Preview, print, confirm and modify modes start with the bars shown and hide them after
		// 1.5 s. Share, select and edit modes keep them until a tap.
		if (MODE_SHARE != this.showModel && MODE_SELECT != this.showModel
				&& MODE_EDIT!=this.showModel) {
			// 非分享、多选、编辑模式下延时隐藏控件
			controlsVisible = true;
			scheduleHideControls();
		}

		if (MODE_SELECT == this.showModel) {
			// Sets the select button and count for the starting page, which onPageSelected may not
			// report.
			refreshSelectState();
		}
	}

	// /////////////////////////////////////////////////////////
	private void slideTitleBarIn() {
		int height = this.titleBar.getHeight();
		// The title bar slides up (negative Y) out of view, while the bottom bars slide down.
		Animation animation = new TranslateAnimation(0, 0, -height, 0);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		this.titleBar.startAnimation(animation);
	}

	private void slideTitleBarOut() {
		int height = this.titleBar.getHeight();
		Animation animation = new TranslateAnimation(0, 0, 0, -height);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		this.titleBar.startAnimation(animation);
	}

	// /////////////////////////////////////////////////////////

	@Override
	protected void onDestroy() {
		// Saves already running keep their saver through the pool task and check the weak callback
		// before reporting. The static URL cache survives this.
		if (pager != null) {
			pager.removeOnPageChangeListener(pageChangeListener);
		}
		pager = null;
		imageSaver=null;
		super.onDestroy();
		// Releases the share library after the base class teardown.
		UMShareAPI.get( this ).release();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Reads and clears the inherited backPressed flag. Every back key-up is consumed, but the
		// screen finishes only when that flag was set.
		boolean pressed=this.backPressed;
		this.backPressed=false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(pressed) {
				this.finishWithSelection();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// Saves the live list, so deletions made on this screen survive recreation.
		if (imageList != null) {
			outState.putStringArrayList(KEY_DATA_LIST, this.imageList);
		}

		if (selectedList != null) {
			outState.putStringArrayList(KEY_DATA_SELECTED, selectedList);
		}
		if (-1 != currentPosition) {
			outState.putInt(KEY_POSITION, this.currentPosition);
		}
		if (-1 != showModel) {
			outState.putInt(KEY_SHOW_MODEL, this.showModel);
		}
		outState.putBoolean(KEY_SHOW_PADDING, this.showPadding);
		outState.putString("KEY_PRODUCT_TYPE", this.productType);
		super.onSaveInstanceState(outState);
	}
}
