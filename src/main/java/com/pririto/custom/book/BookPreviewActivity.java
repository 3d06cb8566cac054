/*
 * Previews a photo book built from a template. Page models are first laid out on a worker thread
 * from the photos held in BApp.appConfig and shown as a two-column grid of thumbnails. Each page
 * can be opened in an editor, which reports back the page indexes that were edited. On submit, the
 * worker thread renders every page to a JPEG in the books temp directory. A server work record is
 * then created through Retrofit, or an existing work number is reused, and the work is queued with
 * the bound upload service before the uploading screen opens. Background code reaches the UI only
 * through messages to uiHandler, whose codes onMessage handles. The page list is a static list,
 * reachable through the public static setPages and getPages, so launch clears it and onCreate
 * rebuilds it when it holds fewer pages than the template's minimum.
 */
package com.pririto.custom.book;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blog.www.guideview.GuideBuilder;
import com.blog.www.guideview.Guide;
import com.bumptech.glide.Glide;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.NoticeDialogFragment;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.article.ReqUploadImage;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppDatabaseHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.LogTypes;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.edit.EditAssetConstants;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModelUpdater;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookPreviewActivity extends BaseActivity implements NoticeDialogFragment.NoticeListener {
	private static final String TAG30 = "BookPreviewActivity";
	
	/**
	 * Template id from the intent or saved state; it is used to look the template up in
	 * TemplateManager, as the templateno sent to the server, and as the prefix of export file
	 * names in edit mode.
	 */
	private String templateId;
	private CustomSize printSize;
	private long skuId;
	private int bookTexture;
	private long startTime;
	/**
	 * True when rendering was started by onCreateClick, so MSG_PROCESS_DONE only shows a toast.
	 * onNextClick sets it false, so finished rendering goes on to createBook.
	 */
	private boolean editMode;
	private MainApiService apiService;
	private MainApiService uploadApiService;
	/**
	 * Volatile because MSG_CANCEL sets it on the UI thread while saveBookImages reads it on the
	 * worker thread between pages.
	 */
	private volatile boolean cancelled;
	/**
	 * Written on the worker thread by renderPage as "page label,failed image file" and read on the
	 * UI thread by the code-1 case of onMessage, which shows it and then clears it.
	 */
	private String saveError;
	
	/**
	 * Becomes true only in MSG_SAVE_DONE; onNextClick refuses to continue until then.
	 */
	private boolean saveDone; //页面加载完成标记
	/**
	 * Snapshot of pageModels.size() taken in startCreate, used as the denominator of the
	 * processing progress.
	 */
	private int totalPages; //总页数
	private int savedPageCount; //已保存页数
	//根据索引关联使用本地图片数据
	private final ArrayList<SavedImage> savedImages = new ArrayList<SavedImage>();
	//已编辑的页索引号
	private final ArrayList<Integer> editedPages = new ArrayList<Integer>();
	
	/**
	 * A single background looper, so page building and page rendering run one at a time in the
	 * order they were posted.
	 */
	private HandlerThread workerThread;
	/**
	 * onCreate creates it before anything is posted, and onDestroy empties its queue and quits the
	 * thread.
	 */
	private Handler workerHandler;
	
	//待编辑页面列表
	private static final ArrayList<PaperModel> pageModels = new ArrayList<PaperModel>();
	/**
	 * Number of image slots, across all pages, that use each file path. rebuildPageFileCounts
	 * fills it after loading and after every edit, and finishToUpload resets it to null.
	 */
	public static SimpleArrayMap<String, Integer> pageFileCounts;

	private SharedPreferences prefs;

	/**
	 * Receives every MSG_* code as well as code 1 for a failed save; onMessage handles them on the
	 * UI thread.
	 */
	private Handler uiHandler = new ActivityPresenter(this);
	/**
	 * Set by uploadConnection once the service bound in onStart connects; uploadInBackground turns
	 * it into uploadService the first time it is needed.
	 */
	private UploadService.LocalBinder uploadBinder;
	private UploadService uploadService;
	private ProgressDialog2 progressDialog;

	private boolean waitingForTemplate;

	private String sizeTypeId;
	private int templateWidth;
	private int templateHeight;
	private long productId;
	private int templateType;
	private int templatePageCount;
	private int templateMinNum;
	private int templateMaxNum;

	/**
	 * Lets sendSaveDone reject a call that overlaps one already in progress.
	 */
	private boolean saving;

	private PreviewAdapter adapter = new PreviewAdapter(this);
	private RecyclerView pageList;

	/**
	 * Cleared when the incomplete-pages notice is shown, so this instance shows it at most once
	 * even if the stored tip version was never written.
	 */
	private boolean tipNeeded = true;

	private boolean unusedFlag = false;
	/**
	 * Set on the first call to showGuideOnce, so the guide overlay is considered at most once per
	 * activity instance however often item 0 is rebound.
	 */
	private boolean clickHandled;

	/**
	 * Built lazily by buildApp from savedImages. Once the server returns a work number it is
	 * stored in this object, so a later createBook call skips the server and goes through
	 * MSG_CREATE_EXISTING.
	 */
	private App app;
	/**
	 * Server work number. Once it is set, createBook goes straight to the upload step, and
	 * cancelCreate asks the server to delete this work.
	 */
	private String workNo;
	private ProductEditItem template = null;
	private boolean showWorksAfterCreate;

	private String userId;

	/**
	 * Replaced in onCreate with half the screen width, which matches one cell of the two-column
	 * grid; it is also passed to the editor.
	 */
	private int thumbnailSize = 256;
	private static final int REQUEST_EDIT_PAGE = 1;
	private static final int REQUEST_LOGIN = 2;
	private static final int MODE_DEFAULT = 1;
	private static final int MSG_CREATE_START = 10;
	
	private static final int MSG_SAVE_START = 30; //显示进度条
	private static final int MSG_SAVE_PROGRESS = 31; //加载进度
	private static final int MSG_SAVE_DONE = 32; //加载完毕,刷新列表
	private static final int MSG_SAVE_FAILED = 33; //加载失败
	private static final int MSG_PROCESS_PROGRESS = 40; //处理进度
	private static final int MSG_PROCESS_DONE = 41; //处理完毕
	private static final int MSG_CANCEL = 42;
	private static final int MSG_BOOK_LIMIT = 50;
	/**
	 * Debounced refresh of the grid; see scheduleProgressTick.
	 */
	private static final int MSG_PROGRESS_TICK = 100;

	/**
	 * Results of the server create call and of queuing the upload. They are posted from the
	 * Retrofit callback or the upload thread and handled in onMessage.
	 */
	private static final int MSG_CREATE_FAILED = 210;
	private static final int MSG_CREATE_SUCCESS = 211;
	private static final int MSG_CREATE_EXISTING = 212;
	private static final int MSG_QUEUE_UPLOAD_FAILED = 213;
	private static final int MSG_QUEUE_UPLOAD_OK = 214;

	/**
	 * Keys used by onSaveInstanceState; restoreInstanceState reads back the page models, the saved
	 * files, the work number and the edited list under these keys.
	 */
	private static final String KEY_PAGER_MODEL = "EXTRA_PAGER_MODEL";
	private static final String KEY_ALBUM_BOOK_ID = "EXTRA_ALBUM_BOOK_ID";
	private static final String KEY_LOCAL_FILE_LIST = "EXTRA_LOCAL_FILE_LIST";
	private static final String KEY_EDIT_LIST = "EXTRA_EDIT_LIST";
	private static final String KEY_TEMPLATE = "EXTRA_TEMPLATE";

	private static final String KEY_TEMPLATE_MEASURE_SIZE_ID = "EXTRA_TemplateMeasureSizeId";
	private static final String KEY_TEMPLATE_WIDTH = "EXTRA_TemplateWidth";
	private static final String KEY_TEMPLATE_HEIGHT = "EXTRA_TemplateHeight";
	private static final String KEY_TEMPLATE_PRODUCT_ID = "EXTRA_TemplateProductId";
	private static final String KEY_TEMPLATE_TYPE = "EXTRA_TemplateType";
	private static final String KEY_TEMPLATE_PAGE_COUNT = "EXTRA_TemplatePageCount";
	private static final String KEY_TEMPLATE_MIN_NUM = "EXTRA_TemplateMinNum";
	private static final String KEY_TEMPLATE_MAX_NUM = "EXTRA_TemplateMaxNum";
	private static final String KEY_SHOW_WORKS_AFTER_CREATE = "EXTRA_SHOW_WORKS_AFTER_CREATE";
	private static final String KEY_TEMPLATE_BASE = "EXTRA_TEMPLATE_BASE";
	private static final String KEY_SKU_ID = "EXTRA_SKU_ID";

	/**
	 * Holds only hours, minutes and seconds. When two names fall in the same second,
	 * createTempFile rebuilds the name until no file with it exists, which happens once the clock
	 * moves on.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss", Locale.getDefault());

	/**
	 * Bridges adapter taps to the activity. A tapped page loses its rendered JPEG before the
	 * editor opens, so the next save renders that page again with the edits.
	 */
	private class PageActionListener implements PageActionCallback {
		@Override
		public void onPageEdit(PaperModel model) {
			if (model == null) {
				return;
			}
			SavedImage image = findSavedImageFor(BookPreviewActivity.this, model.getIndex());
			// A page whose saved image carries an error message is refused instead of being
			// reopened.
			if (image != null && !TextUtils.isEmpty(image.errorMessage)) {
				showShortToast("无法再次编辑此页");
				return;
			}

			// Deletes the file from disk and removes the entry, so findSavedImageByIndex returns
			// null for this page and saveBookImages renders it again.
			if (image != null) {
				if (!TextUtils.isEmpty(image.filePath)) {
					File file = new File(image.filePath);
					if (file.exists()) {
						file.delete();
					}
				}
				savedImages.remove(image);
			}
			openEditor(model);
		}

		@Override
		public void onShowGuide(PreviewViewHolder holder) {
			// Called from onBindViewHolder for position 0; showGuideOnce decides whether the
			// overlay actually appears.
			if (holder != null && holder.thumbView != null) {
				showGuideOnce(holder.thumbView);
			}
		}
	}

	/**
	 * Fills the activity state from either the launch extras or the saved bundle; onCreate passes
	 * whichever applies. If TemplateManager no longer has the template, it is rebuilt from the
	 * parcelled TemplateBase and merged back. When no template can be found, it returns early with
	 * template null, which onCreate treats as an error and finishes.
	 */
	private void restoreInstanceState(Bundle bundle) {
		if (null == bundle) {
			return;
		}
		templateId = bundle.getString("TEMPLATE_ID");
		template = TemplateManager.getInstance().findTemplate(templateId);
		if (template == null) {
			TemplateBase templateBase = bundle.getParcelable(KEY_TEMPLATE_BASE);
			if (templateBase != null) {
				ArrayList<ProductEditItem> list = new ArrayList<>();
				list.add(templateBase.toTemplateModel());
				TemplateManager.getInstance().mergeTemplates(list);
				template = TemplateManager.getInstance().findTemplate(templateId);
			}
		}
		if (template == null) {
			return;
		}
		printSize = bundle.getParcelable("PRINT_SIZE_TYPE");
		skuId = bundle.getLong(KEY_SKU_ID);
		bookTexture = bundle.getInt("EXTRA_BOOK_TEXTURE");
		@SuppressWarnings("unchecked") ArrayList<PaperModel> models = (ArrayList<PaperModel>) bundle
				.getSerializable(KEY_PAGER_MODEL);
		// The static list is only filled from the bundle when it is empty; a list that is still in
		// memory wins over the saved copy.
		if (models != null && pageModels.isEmpty()) {
			pageModels.addAll(models);
		}
		// The saved files and the edited list replace the current contents instead of being
		// appended, so no entries are duplicated.
		ArrayList<SavedImage> images = bundle.getParcelableArrayList(KEY_LOCAL_FILE_LIST);
		if (images != null) {
			savedImages.clear();
			savedImages.addAll(images);
		}
		this.workNo = bundle.getString(KEY_ALBUM_BOOK_ID);
		showWorksAfterCreate = bundle.getBoolean(KEY_SHOW_WORKS_AFTER_CREATE);
		ArrayList<Integer> edited = bundle.getIntegerArrayList(KEY_EDIT_LIST);
		if (edited != null) {
			editedPages.clear();
			editedPages.addAll(edited);
		}
	}

	/**
	 * Copies the template's limits into fields. templatePageCount (the minimum page count) decides
	 * in onCreate whether pages must be rebuilt, and the min and max image counts bound the number
	 * of photos allowed.
	 */
	private void applyTemplateInfo(ProductEditItem template) {
		if (template == null) {
			return;
		}
		sizeTypeId = template.getTemplatePaperSize().getID();
		templateWidth = template.getTemplateWidth();
		templateHeight = template.getTemplateHeight();
		productId = template.updateTime;
		templateType = template.id;
		templatePageCount = template.getMinPages();
		templateMinNum = template.getMinImages();
		templateMaxNum = template.getMaxImages();
	}

	/**
	 * Parcelable snapshot of a ProductEditItem, so the template can be rebuilt from saved state.
	 * toTemplateModel passes the fields back to the ProductEditItem constructor in the order that
	 * constructor expects.
	 */
	public static class TemplateBase implements Parcelable {
		public TemplateBase(ProductEditItem item) {
			templateType = item.id;
			templateName = item.getCode();
			category = item.getSku();
			code = item.getSize();
			sourceUrl = item.getName();
			coverPath = item.getThumbnail();
			previewPath = item.getCover();
			configPath = item.getKey();
			sizeWidth = item.status;
			sizeHeight = item.count;
			selectable = item.ready;
			label = item.title;
			titleText = item.color;
			subtitle = item.material;
			remark = item.orientation;
			version = item.text;
			productId = item.updateTime;
			skuId = item.fileSize;
			orientation = item.quantity;
			bleed = item.getPrintWidth();
			dpi = item.getPrintHeight();
			margin = item.getBleedLeft();
			spacing = item.getBleedTop();
			colorMode = item.getBleedRight();
			fonts = item.getFonts();
		}

		public final int templateType;
		private final String templateName;
		private final String category;
		private final String code;
		private final String sourceUrl;
		private final String coverPath;
		private final String previewPath;
		private final String configPath;
		public int sizeWidth;
		public int sizeHeight;
		public boolean selectable = false;
		public String label = "";
		public String titleText;
		public String subtitle;
		public String remark;
		public String version;
		public long productId;
		public long skuId;
		public int orientation;
		private int bleed;
		private int dpi;
		private int margin;
		private int spacing;
		private int colorMode;
		private ArrayList<FontManager.FontAsset> fonts;

		public ProductEditItem toTemplateModel() {
			return new ProductEditItem(templateType, templateName, category, code, sourceUrl,
				coverPath, previewPath, configPath, sizeWidth, sizeHeight, selectable,
				label, titleText, subtitle,
				remark, version, productId, skuId, orientation,
				bleed, dpi, margin, spacing, colorMode, fonts);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order must match the TemplateBase(Parcel) constructor field for field. The
		 * boolean travels as a byte (1 or 0), and fonts travel as a typed list read back with
		 * FontAsset.CREATOR.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.templateType);
			dest.writeString(this.templateName);
			dest.writeString(this.category);
			dest.writeString(this.code);
			dest.writeString(this.sourceUrl);
			dest.writeString(this.coverPath);
			dest.writeString(this.previewPath);
			dest.writeString(this.configPath);
			dest.writeInt(this.sizeWidth);
			dest.writeInt(this.sizeHeight);
			dest.writeByte(this.selectable ? (byte) 1 : (byte) 0);
			dest.writeString(this.label);
			dest.writeString(this.titleText);
			dest.writeString(this.subtitle);
			dest.writeString(this.remark);
			dest.writeString(this.version);
			dest.writeLong(this.productId);
			dest.writeLong(this.skuId);
			dest.writeInt(this.orientation);
			dest.writeInt(this.bleed);
			dest.writeInt(this.dpi);
			dest.writeInt(this.margin);
			dest.writeInt(this.spacing);
			dest.writeInt(this.colorMode);
			dest.writeTypedList(this.fonts);
		}

		/**
		 * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
		 * would shift every later value.
		 */
		protected TemplateBase(Parcel in) {
			this.templateType = in.readInt();
			this.templateName = in.readString();
			this.category = in.readString();
			this.code = in.readString();
			this.sourceUrl = in.readString();
			this.coverPath = in.readString();
			this.previewPath = in.readString();
			this.configPath = in.readString();
			this.sizeWidth = in.readInt();
			this.sizeHeight = in.readInt();
			this.selectable = in.readByte() != 0;
			this.label = in.readString();
			this.titleText = in.readString();
			this.subtitle = in.readString();
			this.remark = in.readString();
			this.version = in.readString();
			this.productId = in.readLong();
			this.skuId = in.readLong();
			this.orientation = in.readInt();
			this.bleed = in.readInt();
			this.dpi = in.readInt();
			this.margin = in.readInt();
			this.spacing = in.readInt();
			this.colorMode = in.readInt();
			this.fonts = in.createTypedArrayList(FontManager.FontAsset.CREATOR);
		}

		public static final Creator<TemplateBase> CREATOR = new Creator<TemplateBase>() {
			@Override
			public TemplateBase createFromParcel(Parcel source) {
				return new TemplateBase(source);
			}

			@Override
			public TemplateBase[] newArray(int size) {
				return new TemplateBase[size];
			}
		};
	}

	/**
	 * One rendered page JPEG. pageIndex is the PaperModel's own index, not its position in the
	 * grid. uuid is freshly generated for a new instance and replaced by the parcelled value when
	 * the instance is restored.
	 */
	public static class SavedImage implements Parcelable {
		int pageIndex;
		String filePath;
		String errorMessage;
		String uuid = MoneyFormatter.newUuid();
		long timeStamp;

		public SavedImage() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The order is pageIndex, filePath, uuid, timeStamp, errorMessage, which must match the
		 * order SavedImage(Parcel) reads.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.pageIndex);
			dest.writeString(this.filePath);
			dest.writeString(this.uuid);
			dest.writeLong(this.timeStamp);
			dest.writeString(this.errorMessage);
		}

		protected SavedImage(Parcel in) {
			this.pageIndex = in.readInt();
			this.filePath = in.readString();
			this.uuid = in.readString();
			this.timeStamp = in.readLong();
			this.errorMessage = in.readString();
		}

		public static final Creator<SavedImage> CREATOR = new Creator<SavedImage>() {
			@Override
			public SavedImage createFromParcel(Parcel source) {
				return new SavedImage(source);
			}

			@Override
			public SavedImage[] newArray(int size) {
				return new SavedImage[size];
			}
		};
	}

	public BookPreviewActivity() {
	}

	/**
	 * Passed to refreshAddresses for every built page; each completion reschedules the grid
	 * refresh.
	 */
	private final PaperModelUpdater.OnFinishListener pageRenderCallback = BookPreviewActivity.this :: scheduleProgressTick;

	/**
	 * Debounce: any pending tick is removed before a new one is posted 1000 ms later, so a burst
	 * of callbacks produces one grid refresh about a second after the last one.
	 */
	private void scheduleProgressTick() {
		uiHandler.removeMessages(MSG_PROGRESS_TICK);
		uiHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000);
	}

	/**
	 * Only stores the guide version, so once the user has been to the editor, shouldShowGuide
	 * returns false from then on.
	 */
	private void maybeShowGuide() {
		if (shouldShowGuide()) {
			saveGuideVersion();
		}
	}

	/**
	 * Deletes any rendered JPEGs before finishing, so a failed build leaves no temp files behind.
	 */
	private void showErrorAndExit() {
		showShortToast("出错了!");
		deleteSavedFiles();
		finish();
	}

	/**
	 * Runs on the worker thread. Any exception while building is logged, and the error toast and
	 * finish are sent to the UI thread, because finish and toasts belong there.
	 */
	private void buildPagesInBackground() {
		try {
			buildPageModels();
			sendSaveDone();
		} catch (Exception e) {
			AppLog.printError(e);
			runOnUiThread(BookPreviewActivity.this :: showErrorAndExit);
		}
	}

	private void submitAfterTip() {
		showSubmitDialog();
	}

	private void submitAfterTipSkipped() {
		showSubmitDialog();
	}

	private void onCreateClick(View v) {
		editMode = true;
		startCreate();
	}

	/**
	 * Null models sort first, then models in ascending page index; for example, indexes 3 and 1
	 * give 3 - 1 = 2, so index 1 comes first.
	 */
	private static int comparePageIndex(PaperModel lhs, PaperModel rhs) {
		if (lhs == null && rhs == null) {
			return 0;
		} else if (lhs == null) {
			return -1;
		} else if (rhs == null) {
			return 1;
		} else {
			return lhs.getIndex() - rhs.getIndex();
		}
	}

	/**
	 * Highlights the anchor view with the space_4 corner radius and padding, at overlay alpha 150,
	 * and uses GuideContentProvider for the picture shown next to it.
	 */
	private void showGuideOverlay(View anchor) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(anchor).setHighTargetCorner(
										getResources().getDimensionPixelSize(R.dimen.space_4))
						.setHighTargetPadding(getResources().getDimensionPixelSize(R.dimen.space_4))
						.setAlpha(150).setOverlayTarget(false).setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideDismissListener(this));
		builder.addComponent(new GuideContentProvider());
		Guide guide = builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(BookPreviewActivity.this);
	}

	/**
	 * Cancel listener of the progress dialog; it only closes the dialog.
	 */
	private static void dismissDialog(DialogInterface d) {
		d.dismiss();
	}

	/**
	 * Cancel button of the progress dialog. It goes through MSG_CANCEL so that the flag is set and
	 * the worker queue is emptied on the UI thread.
	 */
	private void cancelSaving() {
		uiHandler.sendEmptyMessage(MSG_CANCEL);
	}

	/**
	 * Consumes every key, so the dialog cannot be dismissed directly. The back key is handed to
	 * onBackKey.
	 */
	private boolean onProgressKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		onBackKey(keyCode, event);
		return true;
	}

	/**
	 * Static accessors like this one let nested and anonymous classes reach private members of the
	 * activity.
	 */
	static Handler getUiHandler(BookPreviewActivity activity) {
		return activity.uiHandler;
	}

	private void onUploadFailed() {
		dismissProgress();
		showShortToast("上传失败!");
	}

	static ArrayList getSavedImages(BookPreviewActivity activity) {
		return activity.savedImages;
	}

	/**
	 * Copies the selected photos, asks AlbumTemplateFactory for pages sized to that count, then
	 * fills image slots page by page, slot by slot. Once photos run out, the remaining slots keep
	 * their defaults: with 3 photos and two pages of 2 slots, page one gets photos 0 and 1, page
	 * two gets photo 2 in its first slot, and its second slot stays empty. A missing config or a
	 * null page list sends MSG_SAVE_FAILED.
	 */
	private void buildPageModels() {
		App appConfig = BApp.appConfig;
		if (appConfig == null) {
			uiHandler.sendEmptyMessage(MSG_SAVE_FAILED);
			return;
		}
		ArrayList<Asset> assets = new ArrayList<>(appConfig.appImages);
		int photoCount = assets.size();
		ArrayList<PaperModel> built = AlbumTemplateFactory
				.buildPages(template, photoCount);
		if (built == null) {
			uiHandler.sendEmptyMessage(MSG_SAVE_FAILED);
			return;
		}
		uiHandler.sendEmptyMessage(MSG_SAVE_START);
		// Shows an initial progress of 1 out of the photo count; for example, 1 of 20 becomes 5%
		// in updateSaveProgress.
		Message.obtain(uiHandler, MSG_SAVE_PROGRESS, 1, photoCount).sendToTarget();
		ArrayList<PaperModel> models = new ArrayList<>();
		int imageIndex = 0;
		for (PaperModel model : built) {
			for (PaperModel.ImageComp image : model.getImages()) {
				if (imageIndex >= photoCount) {
					break;
				}
				Asset asset = assets.get(imageIndex++);
				image.setImageCompFile(asset);
			}
			model.setDrawFlag(0);
			PaperModelUpdater.refreshDates(model);
			// Address refresh reports completion through pageRenderCallback, which leads to a
			// delayed grid refresh.
			PaperModelUpdater.refreshAddresses(model, pageRenderCallback);
			models.add(model);
		}
		// The shared list is replaced only after every page is filled, so readers never see pages
		// that are only partly assigned.
		pageModels.clear();
		pageModels.addAll(models);
	}

	static void setUploadBinder(BookPreviewActivity activity, UploadService.LocalBinder binder) {
		activity.uploadBinder = binder;
	}

	/**
	 * The notice is due while this instance has not shown it yet and the stored BOOK_TIP_VERSION
	 * is below 1; saveTipVersion writes 1.
	 */
	private boolean shouldShowTip() {
		if (!tipNeeded) {
			return false;
		}
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		int version = prefs.getInt("BOOK_TIP_VERSION", 0);
		return version < 1;
	}

	static void restartCreate(BookPreviewActivity activity) {
		activity.startCreate();
	}

	/**
	 * The guide is due while the stored GUIDE_BOOK_VERSION is below 2; saveGuideVersion writes 2.
	 */
	private boolean shouldShowGuide() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		int version = prefs.getInt("GUIDE_BOOK_VERSION", 0);
		return version < 2;
	}

	static void cancelCreateFromDialog(BookPreviewActivity activity) {
		activity.cancelCreate();
	}

	/**
	 * Back is ignored during the first 5000 ms after onCreate. After that, it finishes the
	 * activity if no pages exist; otherwise it sends MSG_SAVE_DONE, which closes the progress
	 * dialog and refreshes the grid.
	 */
	private void onBackKey(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (System.currentTimeMillis() - startTime > 5000) {
				if (pageModels.isEmpty()) {
					finish();
				} else {
					Message.obtain(uiHandler, MSG_SAVE_DONE).sendToTarget();
				}
			}
		}
	}

	static SavedImage findSavedImageFor(BookPreviewActivity activity, int pageIndex) {
		return activity.findSavedImageByIndex(pageIndex);
	}

	/**
	 * Index 1 or less is the cover, an index at or above the total is the back cover, and inner
	 * pages are numbered from 1. For example, with 12 pages, index 5 becomes "4/10" in single-page
	 * form and "第4页" otherwise.
	 */
	public static String formatPageLabel(int pageIndex, int totalPages, boolean singlePage) {
		String label;
		if (pageIndex <= 1) {
			label = "封面";
		} else if (pageIndex >= totalPages) {
			label = "封底";
		} else {
			if (singlePage) {
				label = (pageIndex - 1) + "/" + (totalPages - 2);
			} else {
				label = "第" + (pageIndex - 1) + "页";
			}
		}
		return label;
	}

	static void goLoginBind(BookPreviewActivity activity) {
		activity.openLoginPage();
	}

	/**
	 * Posts MSG_SAVE_DONE once the page list is ready, guarded by saving against overlapping
	 * calls.
	 */
	private void sendSaveDone() {
		if (saving) {
			return;
		}
		saving = true;
		if (!saveDone) {
			uiHandler.sendEmptyMessage(MSG_SAVE_DONE);
			saving = false;
		} else {
			uiHandler.sendEmptyMessage(MSG_SAVE_DONE);
			saving = false;
		}
	}

	static void openEditorFromAdapter(BookPreviewActivity activity, PaperModel model) {
		activity.openEditor(model);
	}

	/**
	 * Also clears the field, so later progress messages find no dialog and do nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	static void showGuideFromAdapter(BookPreviewActivity activity, View anchor) {
		activity.showGuideOnce(anchor);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 95 to a fresh temp file. It returns the file only
	 * when compress reports success, and null when the bitmap is null, there is no storage
	 * directory, or the write fails. The inner finally closes the stream even when compress
	 * throws.
	 */
	private File saveBitmapToFile(Bitmap bitmap, int index) {
		if (bitmap == null) {
			AppConstants2.logError(TAG30, "图片为空,保存失败");
			return null;
		}
		File file = createTempFile(index);
		if (file == null) {
			AppConstants2.logError(TAG30, "保存路径异常");
			return null;
		}
		OutputStream out = null;
		boolean success = false;
		try {
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				out = new BufferedOutputStream(new FileOutputStream(file));
				success = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch (Exception e) {
				AppLog.printError(e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// getCanonicalPath can throw IOException, which the outer catch turns into a null
			// result.
			if (!success) {
				AppConstants2.logError(TAG30, "保存失败:" + file.getCanonicalPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return success ? file : null;
	}

	static String getTag() {
		return TAG30;
	}

	private void saveTipVersion() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		prefs.edit().putInt("BOOK_TIP_VERSION", 1).apply();
	}

	/**
	 * Runs the pre-flight checks in order: network, login, free space, and template files. Only
	 * then does it snapshot the page count, reset cancellation, show the progress dialog and post
	 * rendering to the worker thread. When the user is not logged in, the login screen opens and
	 * the user must tap again after returning.
	 */
	private void startCreate() {
		if (!editMode) {
			MobclickAgent.onEvent(this, "book_create");
		}
		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		if (!ensureLoggedIn()) {
			return;
		}
		// Free space is checked only before the first render, when nothing is saved yet. It
		// requires at least one free MB per page; for example, 30 pages need at least 30 MB.
		if (savedImages.isEmpty()) {
			File dir = PhotoLoader.getBooksDir();
			if (dir == null) {
				showShortToast("找不到存储卡!");
				return;
			}
			// Bytes are divided by 1024 twice to get whole MB; for example, 52428800 bytes gives
			// 50.
			long available = MoneyFormatter.getAvailableBytes(dir.getAbsolutePath()) / 1024 / 1024;
			AppConstants2.logError(TAG30, "可用空间:" + available + "M");
			if (available < pageModels.size()) {
				showShortToast("存储空间不足!");
				return;
			}
		}
		if (template != null && !TemplateManager.getInstance().isTemplateReady(template)) {
			AppLog.error(TAG30, "模板包素材文件不存在!");
			showLongToast("模板包错误!");
			return;
		}
		totalPages = pageModels.size();
		cancelled = false;
		showProgressDialog(true);
		startSave();
	}

	private void initPlaceholder() {
	}

	/**
	 * A null work number ends with a failure toast. Otherwise the upload service is asked on a new
	 * thread, and the answer returns as MSG_QUEUE_UPLOAD_OK or MSG_QUEUE_UPLOAD_FAILED.
	 */
	private void startUpload(String first) {
		if (first == null) {
			showShortToast("创建失败!");
			return;
		}
		new Thread(() -> uploadInBackground(first)).start();
	}

	private void saveGuideVersion() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		prefs.edit().putInt("GUIDE_BOOK_VERSION", 2).apply();
	}

	/**
	 * Change animations are turned off before the adapter is attached, so the frequent
	 * notifyDataSetChanged calls redraw items in place.
	 */
	private void setupAdapter() {
		adapter.setListener(new PageActionListener());
		disableChangeAnimations(pageList);
		pageList.setAdapter(adapter);
	}

	/**
	 * Replaces the shared page list with the given pages sorted by index. The identity check
	 * matters: when the shared list itself is passed in, clearing it first would also empty the
	 * source.
	 */
	public static void setPages(@NonNull List<PaperModel> pages) {
		if (pageModels != pages) {
			pageModels.clear();
			if (!pages.isEmpty()) {
				pageModels.addAll(pages);
				Collections.sort(pageModels, BookPreviewActivity :: comparePageIndex);
			}
		}
	}

	/**
	 * The login result comes back in onActivityResult, which updates userId; the current action is
	 * abandoned and must be started again.
	 */
	private boolean ensureLoggedIn() {
		if (TextUtils.isEmpty(userId)) {
			showShortToast("请先登录");
			startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
			return false;
		}
		return true;
	}

	/**
	 * Confirming leads to openLoginPage; cancelling does nothing.
	 */
	private void showBindPhoneDialog() {
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				goLoginBind(BookPreviewActivity.this);
			}
		};
		ConfirmDialog dialog = new ConfirmDialog(this, "必须绑定手机号码才能制作\n是否绑定手机号码?",
						"取消", "绑定", listener);
		dialog.show();
	}

	/**
	 * Deletes every rendered JPEG and empties the list. Exceptions are swallowed, so callers can
	 * finish the activity regardless.
	 */
	private void deleteSavedFiles() {
		try {
			ArrayList<String> paths = new ArrayList<String>(savedImages.size());
			for (SavedImage image : savedImages) {
				new File(image.filePath).delete();
			}
			savedImages.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog's cancel button is the one labelled exit-and-delete and leads to cancelCreate;
	 * the OK button (continue editing) only closes the dialog.
	 */
	private void showExitDialog() {
		MessageDialogFragment.ButtonClickListener callback = new
						MessageDialogFragment.ButtonClickListener() {
							@Override
							public void onOkClick(String tag, String data) {
							}

							@Override
							public void onCancelClick(String tag, String data) {
								cancelCreateFromDialog(BookPreviewActivity.this);
							}
						};
		MessageDialogFragment.showDialogAndReturn(getSupportFragmentManager(),
						null, "退出后将删除当前作品,是否退出?",
						"继续编辑", "退出并删除", false, false, callback);
	}

	/**
	 * Removes the server work if one was created, deletes the local JPEGs, then finishes the
	 * activity.
	 */
	private void cancelCreate() {
		MobclickAgent.onEvent(this, "book_cancel_create");
		deleteRemoteWork();
		deleteSavedFiles();
		finish();
	}

	/**
	 * While some pages are unedited and the tip is still due, the notice is shown instead. Its
	 * callbacks, onNotShow and onConfirm4, call back into this method, and tipNeeded is already
	 * false by then, so the confirm dialog follows. The confirm dialog lists total and edited page
	 * counts, puts a warning in front when not on WiFi, and confirming restarts rendering.
	 */
	private void showSubmitDialog() {
		if (editedPages.size() < pageModels.size() && shouldShowTip()) {
			showIncompleteDialog();
			return;
		}
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				restartCreate(BookPreviewActivity.this);
			}
		};
		String message = "合计:" + "<font color='#fa5056'>" + pageModels.size() + "页</font>"
						+ " 已编辑:" + "<font color='#fa5056'>" + editedPages.size() + "页</font>" +
						"<br/>预览效果既实际印刷效果<br/>是否编辑完毕确认提交?";
		Spanned spanned = Html.fromHtml(!BApp.isWifiConnected(this)
						? "<font color='#fa5056'>当前非WiFi网络</font><br/>" + message : message);
		ConfirmDialog dialog = new ConfirmDialog(this, spanned, "返回编辑",
										"确认提交",
										listener);
		dialog.setIconResId(R.drawable.tip_book_create);
		// When pages remain unedited the return-to-edit button is highlighted; otherwise the
		// submit button is.
		if (editedPages.size() < pageModels.size()) {
			dialog.setButtonSelected(true, false);
		} else {
			dialog.setButtonSelected(false, true);
		}
		dialog.show();
	}

	/**
	 * Decides how to get a server work number. An existing workNo goes straight to upload, and an
	 * App that already carries an id reuses it. A missing network, user or template number stops
	 * the flow. Otherwise a new work is requested from the server, and the outcome arrives as
	 * MSG_CREATE_SUCCESS or MSG_CREATE_FAILED.
	 */
	private void createBook() {
		if (!TextUtils.isEmpty(workNo)) {
			startUpload(workNo);
			return;
		}
		if (app == null) {
			app = buildApp();
		}
		final App appConfig = app;
		if (appConfig == null) {
			showShortToast("数据异常");
			finish();
		} else if (!TextUtils.isEmpty(appConfig.getAppid())) {
			// A work number already stored in the App takes the same path as a fresh success,
			// without calling the server again.
			uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CREATE_EXISTING, appConfig.getAppid()));
		} else if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
		} else if (TextUtils.isEmpty(appConfig.getUserid())) {
			startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
		} else if (TextUtils.isEmpty(appConfig.getTemplateno())) {
			showShortToast("模板数据错误!");
			finish();
		} else {
			final String userId = appConfig.getUserid();
			final String templateNo = appConfig.getTemplateno();
			final int photoCount = appConfig.appImages.size();
			final String random = appConfig.getUuid();
			final long productId = this.productId;
			final long skuId = this.skuId;
			uiHandler.sendEmptyMessage(MSG_CREATE_START);
			Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/")
							.addConverterFactory(GsonConverterFactory.create())
							.client(OkHttpUtil.getDefaultClient())
							.build();
			MainApiService apiService = retrofit.create(MainApiService.class);
			// The form sends the product type, template number, product and SKU ids, the photo
			// count (one per rendered page) and the App's uuid as random.
			Map<String, Object> params = DataHelper.createParams(userId);
			params.put("prodtype", "photobook");
			params.put("templateno", DataHelper.nullToEmpty(templateNo));
			params.put("productid", productId);
			params.put("photocount", photoCount);
			params.put("skuid", skuId);
			params.put("random", DataHelper.nullToEmpty(random));
			Call<ResultData<WorksItem>> call = apiService.createWorkByForm(params);
			// Retrofit runs this callback asynchronously; every outcome is passed on to uiHandler
			// instead of touching the UI directly.
			call.enqueue(new retrofit2.Callback<ResultData<WorksItem>>() {
				@Override
				public void onResponse(@NonNull retrofit2.Call<ResultData<WorksItem>> call,
										@NonNull Response<ResultData<WorksItem>> response) {
					try {
						ResultData<WorksItem> result = response.body();
						// Any of these means failure: no body, an unsuccessful result, no data, or
						// an empty work number. The result code goes in arg1, or 1 when there is
						// no body, so that onMenuKey can react to code 51.
						if (result == null || !result.isSuccess()
										|| result.data == null || TextUtils.isEmpty(
										result.data.getWorkNo())) {
							String message = null;
							int code = 1;
							if (result != null) {
								message = result.getResultdesc();
								code = result.result;
							}
							uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CREATE_FAILED, code,
											0,
											message));
						} else {
							appConfig.setAppid(result.data.getWorkNo());
							appConfig.setStatus("3004");
							MobclickAgent.onEvent(BookPreviewActivity.this, "book_create_success");
							long id = AppDatabaseHelper.getInstance(BookPreviewActivity.this)
											.insertApp(appConfig);
							// A failed database insert is tried once more; if the second insert
							// also fails, the failure is reported with a storage-failed message
							// string.
							if (id < 0) {
								id = AppDatabaseHelper.getInstance(BookPreviewActivity.this)
												.insertApp(appConfig);
							}
							if (id < 0) {
								uiHandler.sendMessage(
												uiHandler.obtainMessage(
																MSG_CREATE_FAILED,
																"存储失败!"
												));
							} else {
								uiHandler.sendMessage(
												uiHandler.obtainMessage(
																MSG_CREATE_SUCCESS,
																appConfig.getAppid()
												));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						uiHandler.sendEmptyMessage(MSG_CREATE_FAILED);
					}
				}

				@Override
				public void onFailure(@NonNull retrofit2.Call<ResultData<WorksItem>> call,
										@NonNull Throwable t) {
					t.printStackTrace();
					uiHandler.sendEmptyMessage(MSG_CREATE_FAILED);
				}
			});
		}
	}

	/**
	 * Shown at most once per instance, because tipNeeded is cleared first. The dialog's answers
	 * come back through the NoticeListener methods onNotShow and onConfirm4.
	 */
	private void showIncompleteDialog() {
		tipNeeded = false;
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment dialogFragment = NoticeDialogFragment.newInstance(R.drawable.tip_book,
						"部分页面未编辑，脸部可能被遮挡\n请编辑全部页面，提交后无法修改");
		dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		dialogFragment.show(fm, NoticeDialogFragment.class.getName());
	}

	/**
	 * Fire-and-forget delete of the server work. It is skipped without a work number or a user,
	 * and the result is only logged.
	 */
	private void deleteRemoteWork() {
		if (TextUtils.isEmpty(workNo)) {
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		MainApiService service = getDeleteApi();
		Map<String, Object> params = DataHelper.createParams(userId);
		params.put("workno", workNo);
		Call<BaseResult> call = service.deleteWork(params);
		call.enqueue(new retrofit2.Callback<BaseResult>() {
			@Override
			public void onResponse(@NonNull Call<BaseResult> call,
							@NonNull Response<BaseResult> response) {
				try {
					BaseResult result = response.body();
					if (result == null || !result.isSuccess()) {
						String message = null;
						if (result != null) {
							message = result.getResultdesc();
						}
						AppConstants2.logError(getTag(), "delete error:" + message);
					} else {
						AppConstants2.logError(getTag(), "delete success");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
				t.printStackTrace();
			}
		});
	}

	/**
	 * Posts the overlay 10 ms later, so it is built after the current bind has returned. A null
	 * anchor still uses up the one attempt, because clickHandled is set first.
	 */
	private void showGuideOnce(View anchor) {
		if (clickHandled) {
			return;
		}
		clickHandled = true;
		if (anchor == null) {
			return;
		}
		try {
			if (!shouldShowGuide()) {
				return;
			}
			uiHandler.postDelayed(() -> showGuideOverlay(anchor), 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image loader's memory cache is cleared and a GC requested before rendering full-size
	 * page bitmaps on the worker thread.
	 */
	private void startSave() {
		ImageLoader.getInstance().clearMemory(this);
		System.gc();
		workerHandler.post(BookPreviewActivity.this :: saveBookImages);
	}

	/**
	 * Replaces any visible dialog with a new one on a 0–100 scale that cannot be cancelled by
	 * touch or back. Its cancel button goes to cancelSaving, and keys go to onProgressKey.
	 */
	private void showProgressDialog(boolean defaultButtons) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog2(this, 100,
						"", "正在处理中...", "",
						BookPreviewActivity.this :: cancelSaving);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setShowButtons(defaultButtons);
		progressDialog.setOnKeyListener(BookPreviewActivity.this :: onProgressKey);
		progressDialog.setOnCancelListener(BookPreviewActivity :: dismissDialog);
		progressDialog.show();
	}

	private SavedImage renderPage(PaperModel model, int w, int h) {
		long start = System.nanoTime();
		SampledBitmapCache cache = new SampledBitmapCache(w, h, true);
		model.setDrawFlag(2);
		PageRenderer.failedImageFile = null;
		saveError = null;
		Bitmap bitmap = PageRenderer.createBitmap(model, cache);
		saveError = PageRenderer.failedImageFile;
		PageRenderer.failedImageFile = null;
		cache.getCache().clear();
		AppConstants2.logError(TAG30, "create:" + (System.nanoTime() - start) / 1000000);
		if (bitmap == null) {
			return null;
		}
		if (!TextUtils.isEmpty(saveError)) {
			saveError = formatPageLabel(model.getIndex(), pageModels.size(),
							false) + "," + saveError;
			AppLog.error(TAG30, "导出照片书图片出错!" + saveError);
			return null;
		}
		File file = saveBitmapToFile(bitmap, model.getIndex());
		// The bitmap is recycled right after writing, so at most one full-size page bitmap is held
		// per render.
		BitmapUtils.recycleBitmap(bitmap);
		AppConstants2.logError(TAG30, "save:" + (System.nanoTime() - start) / 1000000);
		SavedImage result = null;
		if (file != null) {
			result = new SavedImage();
			result.filePath = file.getAbsolutePath();
			result.pageIndex = model.getIndex();
		}
		return result;
	}

	/**
	 * Runs on the worker thread. It renders every page that has no saved image yet, so pages
	 * untouched since the last run reuse their earlier JPEGs. The first failure sends code 1 and
	 * stops. Cancellation is checked after each page, and progress is reported per page.
	 * MSG_PROCESS_DONE is sent only after all pages are done.
	 */
	private void saveBookImages() {
		try {
			// 导出尺寸限制在 2048~4096 之间
			Point size = MoneyFormatter.getMaxBitmapSize(new Canvas());
			// For example, a reported maximum of 16384 becomes 4096, and 1024 becomes 2048.
			size.x = Math.max(size.x, 2048);
			size.y = Math.max(size.y, 2048);
			size.x = Math.min(size.x, 4096);
			size.y = Math.min(size.y, 4096);
			savedPageCount = 0;
			for (PaperModel model : pageModels) {
				SavedImage image = findSavedImageByIndex(model.getIndex());
				if (image == null) {
					model.setDrawFlag(2);
					image = renderPage(model, size.x, size.y);
					model.setDrawFlag(0);
					if (image != null) {
						savedImages.add(image);
					}
				}
				if (image == null) {
					uiHandler.sendEmptyMessage(1);
					return;
				}
				// Checked after the page has been handled, so a cancel arriving during a render
				// takes effect once that render finishes.
				if (cancelled) {
					uiHandler.sendEmptyMessage(MSG_CANCEL);
					return;
				}
				savedPageCount++;
				uiHandler.sendEmptyMessage(MSG_PROCESS_PROGRESS);
			}
			saveError = null;
			uiHandler.sendEmptyMessage(MSG_PROCESS_DONE);
		} catch (Exception e) {
			AppLog.logException(TAG30, "doSaveBookImages异常", e);
			DataHelper.reportAsync(LogTypes.of(3), "", "异常", "保存照片书",
							e.getMessage());
			saveError = null;
			uiHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Starts the screen for a template. A null context or empty id does nothing. The shared page
	 * list is cleared, so onCreate builds new pages instead of showing a previous book.
	 */
	public static void launch(Context context, String templateId, CustomSize size, long skuId,
											int texture,
											boolean showWorksAfterCreate) {
		if (context == null || TextUtils.isEmpty(templateId)) {
			return;
		}
		pageModels.clear();
		Intent intent = new Intent(context, BookPreviewActivity.class);
		Bundle args = new Bundle(4);
		args.putString("TEMPLATE_ID", templateId);
		args.putParcelable("PRINT_SIZE_TYPE", size);
		args.putLong(KEY_SKU_ID, skuId);
		args.putInt("EXTRA_BOOK_TEXTURE", texture);
		args.putBoolean(KEY_SHOW_WORKS_AFTER_CREATE, showWorksAfterCreate);
		intent.putExtras(args);
		context.startActivity(intent);
	}

	/**
	 * One Asset is created per rendered JPEG. The asset's index holds the page index, the declared
	 * size is the template's width and height, and the photo count equals the number of saved
	 * images.
	 */
	private App buildApp() {
		App app = new App();
		app.setSizeType(sizeTypeId);
		app.setPaperType(App.PrintPaperType.ArtPaper.getID());
		app.setMaterialType(App.PrintMaterialType.Gloss.getID());
		app.setUserid(userId);
		app.setProductType("photobook");
		for (SavedImage image : savedImages) {
			Asset asset = new Asset(image.filePath, templateWidth, templateHeight);
			asset.setIndex(String.valueOf(image.pageIndex));
			asset.setPrintLayout(2);
			asset.setMime("image/jpeg");
			asset.isSeleted = true;
			asset.setAppuuid(app.getUuid());
			asset.setAssetuuid(MoneyFormatter.newUuid());
			app.appImages.add(asset);
		}
		app.setPhotocount(String.valueOf(savedImages.size()));
		app.setTemplateno(templateId);
		return app;
	}

	/**
	 * Integer percentage; a total of 0 or less is replaced by 100 to avoid division by zero. For
	 * example, current 1 of total 20 gives 5.
	 */
	private void updateSaveProgress(int current, int total) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setProgressAndMessage((current * 100 / (total <= 0 ? 100 : total)), "加载中...");
	}

	/**
	 * In edit mode the name is templateId.HHmmss.label.jpg, where the label is the page's cover,
	 * back or inner-page label.
	 */
	private String buildFileName(int index) {
		if (editMode) {
			String label = formatPageLabel(index, pageModels.size(), false);
			return templateId + "." + TIME_FORMAT.format(new Date()) + "." + label + ".jpg";
		} else {
			return "book." + BApp.formatNow();
		}
	}

	/**
	 * onMessage passes totalPages + 1 as the total, so the bar stays short of 100 until processing
	 * ends; for example, 10 of 11 gives 90.
	 */
	private void updateProcessProgress(int current, int total) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setProgressAndMessage((current * 100 / (total <= 0 ? 100 : total)), "处理中...");
	}

	/**
	 * Returns a file under the books directory's temp folder whose name is not yet taken. It
	 * returns null when there is no storage directory or the folder cannot be created.
	 */
	private File createTempFile(int index) {
		File dir = PhotoLoader.getBooksDir();
		if (dir == null) {
			return null;
		}
		File parent = new File(dir, "temp");
		if (!parent.exists()) {
			parent.mkdirs();
			if (!parent.exists()) {
				return null;
			}
		}
		File file = new File(parent, buildFileName(index));
		while (file.exists()) {
			file = new File(parent, buildFileName(index));
		}
		return file;
	}

	private void showUploadFailed() {
		runOnUiThread(BookPreviewActivity.this :: onUploadFailed);
	}

	/**
	 * Returns a new list in grid order, as produced by PreviewAdapter.buildPageList; the shared
	 * list is left unchanged.
	 */
	public static ArrayList<PaperModel> getPages() {
		ArrayList<PaperModel> ordered = PreviewAdapter.buildPageList(pageModels);
		return ordered;
	}

	/**
	 * The first pass sums all slots to size the map. The second pass counts non-empty file paths:
	 * a photo placed in three slots across two pages maps to 3. The new map is published only
	 * after it is complete.
	 */
	public static void rebuildPageFileCounts() {
		int capacity = 0;
		for (PaperModel model : pageModels) {
			capacity += model.getImages().size();
		}
		SimpleArrayMap<String, Integer> counts = new SimpleArrayMap<>(capacity);
		for (PaperModel model : pageModels) {
			for (PaperModel.ImageComp image : model.getImages()) {
				if (TextUtils.isEmpty(image.file)) {
					continue;
				}
				if (counts.containsKey(image.file)) {
					String file = image.file != null ? image.file : "";
					Integer prev = counts.get(file);
					int next = prev != null ? prev : 0;
					counts.put(image.file, next + 1);
				} else {
					counts.put(image.file, 1);
				}
			}
		}
		pageFileCounts = counts;
	}


	/**
	 * Created once and cached. It uses the API client instead of the default client used for
	 * create and delete calls.
	 */
	private MainApiService getUploadApi() {
		if (uploadApiService == null) {
			Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/")
							.addConverterFactory(GsonConverterFactory.create())
							.client(OkHttpUtil.getApiClient())
							.build();
			uploadApiService = retrofit.create(MainApiService.class);
		}
		return uploadApiService;
	}

	/**
	 * Uploads one page image synchronously via execute, so it must not run on the main thread. It
	 * returns null on missing input, no network, an empty MD5, an HTTP failure, an unsuccessful
	 * result, or any exception.
	 */
	private ResUploadImage uploadImage(String workNo, int pageIndex, File file, String random) {
		if (TextUtils.isEmpty(workNo) || file == null || TextUtils.isEmpty(random)) {
			return null;
		}
		if (!BApp.isNetworkAvailable()) {
			return null;
		}
		try {
			String hash = Md5Utils.fileMd5(file);
			if (TextUtils.isEmpty(hash)) {
				return null;
			}
			// The file's MD5 is sent as hash, next to the work number, the page index and the
			// random token.
			ReqUploadImage req = new ReqUploadImage(userId, workNo, hash, random);
			Map<String, RequestBody> partMap = DataHelper.buildRequestBodies(req);
			partMap.put("random", OkHttpUtil.createStringBody(req.getRandom()));
			partMap.put("hash", OkHttpUtil.createStringBody(req.getHash()));
			partMap.put("workno", OkHttpUtil.createStringBody(req.getWorkno()));
			partMap.put("pageindex", OkHttpUtil.createIntBody(pageIndex));
			MultipartBody.Part filePart = OkHttpUtil.createFilePart(
							"image", file);
			MainApiService service = getUploadApi();
			retrofit2.Call<ResultData<ResUploadImage>> call = service.uploadWorkPhoto(partMap,
							filePart);
			Response<ResultData<ResUploadImage>> response = call.execute();
			if (response != null && response.isSuccessful()) {
				ResultData<ResUploadImage> result = response.body();
				if (result != null && result.isSuccess() && result.data != null) {
					return result.data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs on the thread created by startUpload. When the service is not bound yet, the request
	 * counts as failed.
	 */
	private void uploadInBackground(String workNo) {
		if (uploadService == null && uploadBinder != null) {
			uploadService = uploadBinder.getService();
		}
		boolean ok = uploadService != null && uploadService.requestUploadForApp(workNo);
		if (ok) {
			uiHandler.sendEmptyMessage(MSG_QUEUE_UPLOAD_OK);
		} else {
			uiHandler.sendEmptyMessage(MSG_QUEUE_UPLOAD_FAILED);
		}
	}

	/**
	 * Linear search returning the first entry whose pageIndex matches, or null.
	 */
	private SavedImage findSavedImageByIndex(int pageIndex) {
		if (savedImages.isEmpty()) {
			return null;
		}
		for (SavedImage image : savedImages) {
			if (pageIndex == image.pageIndex) {
				return image;
			}
		}
		return null;
	}

	/**
	 * Created once and cached in apiService for later delete calls.
	 */
	private MainApiService getDeleteApi() {
		if (apiService == null) {
			Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/")
							.addConverterFactory(GsonConverterFactory.create())
							.client(OkHttpUtil.getDefaultClient())
							.build();
			apiService = retrofit.create(MainApiService.class);
		}
		return apiService;
	}

	private void openLoginPage() {
		LoginActivity.prepareOneKeyLoginIfNeeded(this);
	}

	/**
	 * The editor receives the page's position in the grid order, not its page index, along with
	 * its label. The page is marked edited before the editor opens, whether or not the user
	 * changes anything there.
	 */
	private void openEditor(PaperModel model) {
		if (model == null) {
			return;
		}
		Intent intent = EditMultiImageActivity.createIntent(this,
						PreviewAdapter.pagesOf(adapter).indexOf(model), thumbnailSize,
						PreviewAdapter.formatLabelOf(adapter, model), printSize, bookTexture);
		if (intent == null)
			return;
		if (!editedPages.contains(model.getIndex())) {
			editedPages.add(model.getIndex());
		}
		startActivityForResult(intent, REQUEST_EDIT_PAGE);
	}

	/**
	 * Clears the shared page state and the photo selection so the next book starts fresh, opens
	 * the uploading screen for this work, and broadcasts the album-book exit action before
	 * finishing.
	 */
	private void finishToUpload(App app) {
		pageFileCounts = null;
		pageModels.clear();
		SelectedAssets.getInstance().clearSelected();
		if (showWorksAfterCreate) {
			TemplatesActivity.startForProduct(this, false, 0, null, 0);
		}
		UploadingActivity.startWithOptions(this,
						app.getProductType(), app.getAppid(), app.getCartId(),
						true, false, false);
		MessageEvent.postAction("BookWorksCreate");
		BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_ALBUMBOOK);
		finish();
	}

	private void openWorks() {
		BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_ALBUMBOOK);
		if (!TextUtils.isEmpty(workNo)) {
			WebViewWorksActivity.launchWithType(this, "photobook", workNo);
		}
		finish();
	}


	// 结果码 51 表示需要先绑定手机号码
	private boolean onMenuKey(int keyCode) {
		// Receives the server result code from MSG_CREATE_FAILED.
		if (51 == keyCode) {
			showBindPhoneDialog();
			return true;
		}
		return false;
	}


	private void setupTitleBar() {
		final View btnBack = findViewById(R.id.btn_titlebar_back);
		final TextView titleView = (TextView) findViewById(R.id.tv_titlebar_title);
		final TextView btnNext = (TextView) findViewById(R.id.btn_titlebar_next);
		btnBack.setOnClickListener(BookPreviewActivity.this :: onBackClick);
		titleView.setText("编辑预览");
		btnNext.setText("下一步");
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setOnClickListener(BookPreviewActivity.this :: onNextClick);
	}

	/**
	 * Two-column grid with space_16 spacing; the decoration's third argument is true.
	 */
	private void setupRecycler() {
		final int spacing = getResources().getDimensionPixelSize(R.dimen.space_16);
		pageList = (RecyclerView) findViewById(R.id.data_list_layout);
		pageList.setHasFixedSize(true);
		pageList.addItemDecoration(new GridSpacingDecoration(2, spacing, true));
		RecyclerView.LayoutManager manager = new GridLayoutManager(this, 2);
		pageList.setLayoutManager(manager);
	}

	private void onBackClick(View v) {
		showExitDialog();
	}

	/**
	 * Leaves edit mode, so the rendering that follows confirmation continues into createBook.
	 */
	private void onNextClick(View v) {
		if (!saveDone) {
			showShortToast("加载中,请稍后");
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			showShortToast("无法连接到网络!");
			return;
		}
		editMode = false;
		showSubmitDialog();
	}

	/**
	 * Runs on the UI thread; worker and network code report here by message code.
	 */
	@Override
	public void onMessage(Message msg) {
		if (null == msg) {
			return;
		}
		switch (msg.what) {
		case MSG_SAVE_START:
			if (progressDialog == null || !progressDialog.isShowing()) {
				showProgressDialog(false);
			}
			break;
		case MSG_PROGRESS_TICK:
			adapter.notifyDataSetChanged();
			break;
		case MSG_SAVE_PROGRESS:
			updateSaveProgress(msg.arg1, msg.arg2);
			break;
		// Closes the progress dialog, recomputes the file counts, hands the adapter the shared
		// pages and the live edited list, and unlocks the Next button.
		case MSG_SAVE_DONE:
			dismissProgress();
			rebuildPageFileCounts();
			adapter.setData(pageModels, editedPages);
			adapter.notifyDataSetChanged();
			saveDone = true;
			break;
		case MSG_SAVE_FAILED:
			dismissProgress();
			showShortToast("出错了!");
			finish();
			break;
		case MSG_PROCESS_PROGRESS:
			// Progress updates that arrive after a cancel are dropped.
			if (!cancelled) {
				updateProcessProgress(savedPageCount, totalPages + 1);
			}
			break;
		// An empty result means no page was rendered.
		case MSG_PROCESS_DONE:
			if (!savedImages.isEmpty()) {
				if (editMode) {
					dismissProgress();
					showLongToast("导出完毕!");
				} else {
					createBook();
				}
			} else {
				showShortToast("制作失败!");
				dismissProgress();
			}
			break;
		case MSG_CANCEL:
			cancelled = true;
			// Drops rendering work still queued on the worker thread; a render already running
			// finishes, and the loop then sees cancelled.
			workerHandler.removeCallbacksAndMessages(null);
			dismissProgress();
			break;
		case MSG_CREATE_SUCCESS:
		case MSG_CREATE_EXISTING:
			BApp.enableRewardAd = true;
			// Both results carry the work number in msg.obj. It is remembered, so a retry or a
			// restored state goes straight to upload.
			workNo = (String) msg.obj;
			startUpload(workNo);
			break;
		case MSG_CREATE_FAILED:
			dismissProgress();
			if (!(msg.obj instanceof String)) {
				showShortToast("创建照片书失败!");
			} else {
				showShortToast("创建照片书失败， " + msg.obj);
			}
			onMenuKey(msg.arg1);
			break;
		case MSG_QUEUE_UPLOAD_FAILED:
			showShortToast("加入上传队列失败!");
			showUploadFailed();
			break;
		case MSG_QUEUE_UPLOAD_OK:
			showShortToast("加入上传队列成功");
			// app is null when the work number came from saved state; it is rebuilt from the saved
			// images and given that number.
			if (app == null) {
				app = buildApp();
				app.setAppid(workNo);
			}
			finishToUpload(app);
			break;
		// Failure code sent by saveBookImages. It shows the unreadable photo when renderPage
		// recorded one.
		case 1:
			if (!TextUtils.isEmpty(saveError)) {
				showLongToast("保存失败!无法读取照片:" + saveError);
				saveError = null;
			} else {
				showShortToast("保存失败!");
			}
			break;
		}
	}

	/**
	 * Stores the tip version, so the notice never appears again, then reopens the submit dialog on
	 * the next loop pass.
	 */
	@Override
	public void onNotShow() {
		saveTipVersion();
		uiHandler.post(BookPreviewActivity.this :: submitAfterTip);
	}

	/**
	 * Reopens the submit dialog without storing the tip version; tipNeeded is already false, so
	 * this instance will not show the notice again.
	 */
	@Override
	public void onConfirm4() {
		uiHandler.post(BookPreviewActivity.this :: submitAfterTipSkipped);
	}

	/**
	 * Content of the guide overlay: a vertical container holding one guide image. The anchor,
	 * offset and fit values are passed to the guide library as given.
	 */
	private static class GuideContentProvider implements com.blog.www.guideview.Component {

		@Override
		public View getView(final LayoutInflater inflater) {
			LinearLayout container = new LinearLayout(inflater.getContext());
			LinearLayout.LayoutParams containerparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(containerparams);
			ImageView img2 = new ImageView(inflater.getContext());
			img2.setImageResource(R.drawable.print_preview_guid);
			container.removeAllViews();
			container.addView(img2);
			return container;
		}

		@Override
		public int getAnchor() {
			return 4;
		}

		@Override
		public int getXOffset() {
			return 30;
		}

		@Override
		public int getYOffset() {
			return 0;
		}

		@Override
		public int getFitPosition() {
			return 16;
		}
	}

	/**
	 * Login success refreshes userId. An edit result scrolls to the returned position when it is
	 * above 0 and inside the list, then merges the returned edited indexes without duplicates.
	 * File counts and the grid are then refreshed even when no data came back, since the editor
	 * may have changed the shared pages.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			if (RESULT_OK == resultCode) {
				userId = Account.getCurrentUserId();
			}
			break;
		case REQUEST_EDIT_PAGE:
			if (null != data && data.getExtras() != null) {
				Bundle args = data.getExtras();
				int pageIndex = args.getInt("EXTRA_MODEL_EDIT_INDEX", -1);
				if (pageIndex > 0 && pageIndex < adapter.getItemCount()) {
					pageList.smoothScrollToPosition(pageIndex);
				}
				ArrayList<Integer> edited = args.getIntegerArrayList("EXTRA_MODEL_EDITED_LIST");
				if (edited != null) {
					for (Integer index : edited) {
						if (!editedPages.contains(index)) {
							editedPages.add(index);
						}
					}
				}
			}
			rebuildPageFileCounts();
			adapter.notifyDataSetChanged();
			uiHandler.post(BookPreviewActivity.this :: maybeShowGuide);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the thumbnail, the page label and the not-yet-edited marker of one grid cell.
	 */
	private static class PreviewViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbView;
		TextView tipView;
		View editTipView;

		PreviewViewHolder(View itemView) {
			super(itemView);
			thumbView = (ImageView) itemView.findViewById(R.id.item_image);
			tipView = (TextView) itemView.findViewById(R.id.item_tips);
			editTipView = itemView.findViewById(R.id.image_edit_tip);
		}
	}

	/**
	 * Grid adapter over a copy of the pages in display order. The view type follows position
	 * parity, but both types inflate the same layout.
	 */
	private static class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int TYPE_LEFT = 0;
		private static final int TYPE_RIGHT = 1;
		private Activity activity;
		private final ArrayList<PaperModel> pages = new ArrayList<PaperModel>();
		private int thumbSize = 256;
		private String templateId;
		private int templateWidth;
		private int templateType;
		private int templateHeight;
		private PageActionCallback listener;
		private ArrayList<Integer> editedPages;

		PreviewAdapter(Activity activity) {
			this.activity = activity;
		}

		static ArrayList<PaperModel> pagesOf(PreviewAdapter adapter) {
			return adapter.pages;
		}

		static String formatLabelOf(PreviewAdapter adapter, PaperModel model) {
			return adapter.formatPageLabel(model);
		}

		private String formatPageLabel(PaperModel model) {
			if (model == null) {
				return "";
			}
			return BookPreviewActivity.formatPageLabel(model.getIndex(), getItemCount(), false);
		}

		private void onItemClick(PaperModel model, View v) {
			if (listener != null) {
				listener.onPageEdit(model);
			}
		}

		/**
		 * Loads the page preview through Glide using an EditAssetEntry keyed by the page uuid,
		 * with the loading drawable as both placeholder and error image.
		 */
		private void loadThumbnail(PaperModel model, int w, int h, String id, ImageView v) {
			if (model == null) {
				return;
			}
			String uri = "edit_asset://" + model.getUuid();
			EditAssetConstants.EditAssetEntry entry =
							new EditAssetConstants.EditAssetEntry(uri, model, w, h, id);
			Glide.with(v)
							.load(entry)
							.placeholder(R.drawable.ic_book_loading)
							.error(R.drawable.ic_book_loading)
							.into(v);
		}

		/**
		 * Copies the input and, when the first page is the cover (index 1 or less) and there is
		 * more than one page, moves the last page to the front. For example, indexes 1..12 become
		 * 12, 1, 2, …, 11.
		 */
		public static ArrayList<PaperModel> buildPageList(List<PaperModel> input) {
			ArrayList<PaperModel> models = new ArrayList<>();
			if (input == null || input.isEmpty()) {
				return models;
			}
			models.addAll(input);
			PaperModel first = models.get(0);
			if (first.getIndex() > 1) {
				return models;
			}
			if (models.size() > 1) {
				PaperModel cover = models.remove(models.size() - 1);
				models.add(0, cover);
			}
			return models;
		}

		public void release() {

		}

		@Override
		public int getItemCount() {
			return pages.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position % 2 == 0 ? TYPE_LEFT : TYPE_RIGHT;
		}

		/**
		 * Keeps a reference to the caller's editedPages list, so additions show after
		 * notifyDataSetChanged. The new pages replace the previous ones.
		 */
		void setData(List<PaperModel> models, ArrayList<Integer> editedPages) {
			// The reference is kept, not copied, so editedPages entries added later by the
			// activity show on the next notify.
			this.editedPages = editedPages;
			pages.clear();
			pages.addAll(buildPageList(models));
		}

		public void setListener(PageActionCallback cb) {
			this.listener = cb;
		}

		void setThumbSize(int size) {
			this.thumbSize = size;
		}

		public void setTemplate(int templateId, String templateNo, int width, int height) {
			this.templateId = templateNo;
			this.templateWidth = templateId;
			this.templateType = width;
			this.templateHeight = height;
		}

		/**
		 * Binding position 0 offers the guide overlay through the listener, and the edit marker is
		 * hidden for pages already in the edited list.
		 */
		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			final PreviewViewHolder vh = (PreviewViewHolder) holder;
			final PaperModel model = pages.get(position);
			loadThumbnail(model, thumbSize, templateWidth,
							templateId, vh.thumbView);
			String text = formatPageLabel(model);
			vh.tipView.setText(text);
			vh.itemView.setOnClickListener(v -> onItemClick(model, v));
			if (position == 0) {
				listener.onShowGuide(vh);
			}
			if (editedPages != null && editedPages.contains(model.getIndex())) {
				vh.editTipView.setVisibility(View.GONE);
			} else {
				vh.editTipView.setVisibility(View.VISIBLE);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.item_book_preview_left, parent, false);
			return new PreviewViewHolder(view);
		}
	}

	/**
	 * Implemented by PageActionListener; the adapter calls it for taps and for the first bound
	 * cell.
	 */
	interface PageActionCallback {
		void onPageEdit(PaperModel model);

		void onShowGuide(PreviewViewHolder view);
	}


	/**
	 * Checks that the template exists and its files are present, and when pages must be built,
	 * that the photo count is within the template's limits; any failure ends in a toast and
	 * finish. It then sets up the views and the worker thread. Pages are built in the background
	 * when fewer than the minimum exist; otherwise the existing list is shown right away through
	 * MSG_SAVE_DONE.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the launch extras when the activity is recreated.
		Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		restoreInstanceState(args);
		if (TextUtils.isEmpty(templateId) || template == null) {
			showShortToast("模板数据异常!");
			finish();
			return;
		}
		if (!TemplateManager.getInstance().isTemplateReady(template)) {
			AppLog.error(TAG30, "模板包素材文件不存在!");
			// The local copy of a template whose files are missing is deleted before finishing.
			TemplateManager.getInstance().deleteLocalTemplate(template.getCode());
			showLongToast("模板包错误!");
			finish();
			return;
		}
		applyTemplateInfo(template);
		// The photo count only matters when pages will be rebuilt from the selected photos.
		if (pageModels.size() < templatePageCount) {
			App app = BApp.appConfig;
			if (app == null) {
				showShortToast("数据异常!");
				finish();
				return;
			}
			int photoCount = app.appImages.size();
			if (photoCount < templateMinNum) {
				showShortToast("照片数量过少!");
				finish();
				return;
			}
			if (photoCount > templateMaxNum) {
				showShortToast("照片数量过多!");
				finish();
				return;
			}
		}
		startTime = System.currentTimeMillis();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_book_preview);
		userId = Account.getCurrentUserId();
		int screenWidth = MoneyFormatter.getScreenWidth(this);
		thumbnailSize = screenWidth / 2;
		adapter.setThumbSize(thumbnailSize);
		adapter.setTemplate(templateType, templateId, templateWidth, templateHeight);
		setupTitleBar();
		setupRecycler();
		initPlaceholder();
		setupAdapter();
		workerThread = new HandlerThread("preview_book");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		if (pageModels.size() < templatePageCount) {
			pageModels.clear();
			workerHandler.post(BookPreviewActivity.this :: buildPagesInBackground);
		} else {
			uiHandler.sendEmptyMessage(MSG_SAVE_DONE);
		}
	}

	/**
	 * Stops queued worker tasks and quits the thread, closes the dialog, and unbinds the upload
	 * service before the adapter is dropped.
	 */
	@Override
	protected void onDestroy() {
		if (null != workerHandler) {
			workerHandler.removeCallbacksAndMessages(null);
		}
		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		adapter.release();
		unbindSafely(uploadConnection);
		uploadBinder = null;
		adapter = null;
		super.onDestroy();
	}

	/**
	 * Back key-up is always consumed. The exit dialog appears only when the backPressed flag was
	 * set, and the flag is reset on every key-up.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final boolean finish = backPressed;
		backPressed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (finish) {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves everything restoreInstanceState reads. The KEY_TEMPLATE_* values are not read back there;
	 * applyTemplateInfo recomputes them. TemplateBase lets the template be merged back if the
	 * manager lost it.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putString("TEMPLATE_ID", templateId);
		outState.putParcelable("PRINT_SIZE_TYPE", printSize);
		// The static page list goes into the bundle, but restoreInstanceState uses it only when
		// the static list is empty.
		outState.putSerializable(KEY_PAGER_MODEL, pageModels);
		outState.putLong(KEY_SKU_ID, skuId);
		if (!savedImages.isEmpty()) {
			outState.putParcelableArrayList(KEY_LOCAL_FILE_LIST,
							savedImages);
		}
		if (!TextUtils.isEmpty(workNo)) {
			outState.putString(KEY_ALBUM_BOOK_ID, workNo);
		}
		outState.putIntegerArrayList(KEY_EDIT_LIST,
						editedPages);
		outState.putString(KEY_TEMPLATE_MEASURE_SIZE_ID, sizeTypeId);
		outState.putInt(KEY_TEMPLATE_WIDTH, templateWidth);
		outState.putInt(KEY_TEMPLATE_HEIGHT, templateHeight);
		outState.putLong(KEY_TEMPLATE_PRODUCT_ID, productId);
		outState.putInt(KEY_TEMPLATE_TYPE, templateType);
		outState.putInt(KEY_TEMPLATE_PAGE_COUNT, templatePageCount);
		outState.putInt(KEY_TEMPLATE_MIN_NUM, templateMinNum);
		outState.putInt(KEY_TEMPLATE_MAX_NUM, templateMaxNum);
		if (template != null) {
			outState.putParcelable(KEY_TEMPLATE_BASE, new TemplateBase(template));
		}
		outState.putInt("EXTRA_BOOK_TEXTURE", bookTexture);
		outState.putBoolean(KEY_SHOW_WORKS_AFTER_CREATE, showWorksAfterCreate);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only records the binder on connect; uploadInBackground resolves the service from it later.
	 */
	private ServiceConnection uploadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			setUploadBinder(BookPreviewActivity.this,
							(UploadService.LocalBinder) service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};


	/**
	 * Binds on every start; onDestroy unbinds.
	 */
	@Override
	public void onStart() {
		super.onStart();
		bindUploadService(uploadConnection);
	}
}
