/*
 * Lets the user edit a multi-page card one page at a time, then returns to the caller which pages
 * were visited. modelList holds the pages, taken from CardPreviewActivity's preview list.
 * paperModel is a clone of the entry at editIndex, drawn and edited through ImageEditView, and
 * saveModel copies it back into the list entry with the same uuid. Image replacement and cropping
 * go out through startActivityForResult with the target comp's index stored first, and
 * onActivityResult applies the result and decodes the file into bitmapCache. Text, label and font
 * changes come back through the fragment and dialog callbacks this class implements, while
 * processCover blocks input during loading and saving.
 */
package com.pririto.custom.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.picker.ImageItem2;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.edit.EditImageBuilder;
import com.pririto.custom.edit.FontListFragment;
import com.pririto.custom.edit.ImageEditFragment;
import com.pririto.custom.edit.ImageEditView;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.TemplateEditFragment;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.BitmapCache;
import com.pririto.custom.edit.model.Comp;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModel.ImageComp;
import com.pririto.custom.edit.model.PaperModel.ImageTextComp;
import com.pririto.custom.edit.model.PaperModel.LabelComp;
import com.pririto.custom.edit.model.PaperModel.LabelSlot;
import com.pririto.custom.edit.model.PaperModel.TextComp;
import com.pririto.custom.edit.model.PaperModelParser;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.TemplateModel.Label;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.PageElement;
import com.pririto.custom.edit.model.TextFitUtils;
import com.pririto.custom.edit.model.TextInfo;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.ImageEditLauncher;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Serves as callback target for the text measure dialog, the font list, the template panel, the
 * image edit panel and the required-labels dialog. Each callback reads or changes the shared
 * selection fields (selectedText, selectedImage) and the working paperModel.
 */
public class CardEditActivity extends BaseActivity implements View.OnClickListener, MeasureTextEditFragment.EditCallback, MeasureTextEditFragment.LabelSource, FontListFragment.OnFontSelectedListener,
		TemplateEditFragment.EditListener,
		MeasureTextEditFragment.ImageTextCallback, ImageEditFragment.ImageEditListener, RequiredLabelsDialog.LabelPickerCallback {
	/**
	 * Key for the whole modelList in saved state. restoreInstanceState reads it only when
	 * CardPreviewActivity's preview list is empty.
	 */
	private static final String MODEL_LIST_KEY = "EXTRA_MODEL_LIST";
	/**
	 * Key for the edit-view dirty flag. It is restored into `edited` and pushed back to
	 * imageEditView once, in onCreate.
	 */
	private static final String MODEL_EDITED_KEY = "EXTRA_MODEL_EDITED";
	private static final String EDIT_TEXT_SUB_KEY = "EXTRA_EDIT_TEXT_SUB";
	/**
	 * Read from both the launch extras and saved state, because restoreInstanceState is handed
	 * whichever bundle exists.
	 */
	private static final String SHOW_LABEL_EDIT_DIALOG_KEY = "EXTRA_SHOW_LABEL_EDIT_DIALOG";
	
	/**
	 * Result for an ImageComp replacement. onActivityResult uses changeImageIndex to find the
	 * target.
	 */
	private static final int REQUEST_IMAGE_FILE = 1;
	/**
	 * Result for an ImageTextComp replacement. onActivityResult uses changeTextIndex, an index
	 * into paperModel.getTexts(), to find the target.
	 */
	private static final int REQUEST_IMAGE_ASSET = 2;
	
	private static final int REQUEST_TEXT_IMAGE = 3;
	private static final int REQUEST_CROP_IMAGE = 4;
	
	
	/**
	 * Public so callers can read the result intent. The same key also carries the page index in
	 * the launch bundle and in saved state.
	 */
	public static final String EXTRA_MODEL_EDIT_INDEX_KEY = "EXTRA_MODEL_EDIT_INDEX";
	public static final String EXTRA_MODEL_EDITED_LIST_KEY = "EXTRA_MODEL_EDITED_LIST";
	
	/**
	 * For this message, arg1 > 0 means move to another page after saving, and arg2 > 0 means that
	 * page is the next one. With arg1 == 0 the activity finishes.
	 */
	private static final int MSG_SAVE = 1;
	
	private static final String TAG = "CardEditActivity";
	private static final String IMAGE_WIDTH_KEY_NAME = "IMAGE_WIDTH_KEY";
	/**
	 * 保存当前修改的ImageComp的索引编号
	 */
	private static final String CHANGE_IMAGE_INDEX_KEY = "CHANGE_IMAGE_INDEX";
	
	/**
	 * 保存当前修改的ImageTextComp索引编号
	 */
	private static final String CHANGE_IMAGE_TEXT_INDEX_KEY = "EXTRA_CHANGE_IMAGE_TEXT_INDEX";
	private static final String PAGE_NAME_KEY = "EXTRA_PAGE_NAME";
	private static final String FONT_CHANGE_KEY = "EXTRA_FONT_CHANGE";
	
	private ImageEditView imageEditView;
	// 模板预设尺寸
	private CustomSize printSize = CustomSize.CardSize;
	/**
	 * Decoded bitmaps keyed by file path. cacheBitmap fills it, and it is emptied on every page
	 * switch and in onDestroy, so it only holds images of the page being shown.
	 */
	private HashBitmapCache bitmapCache = new HashBitmapCache();
	/**
	 * Built from the loaded template in onCreate. It is handed to imageEditView with the page and
	 * cleared on each page switch.
	 */
	private com.pririto.custom.edit.BitmapCache templateEditCache;
	
	/**
	 * Working copy of the current page. Edits change only this clone until saveModel writes it
	 * back into modelList.
	 */
	private PaperModel paperModel;
	
	private View imgPre;
	private View imgNext;
	
	/**
	 * Full-screen view that swallows touches. It is shown at start and while saving, and hidden
	 * when image loading ends or the save message is handled.
	 */
	private View processCover;

	/** 字体列表面板 */
	private FontListFragment fontListFragment;
	/** 模板编辑面板 */
	private TemplateEditFragment fontPickerFragment;
	
	private View txtSaveQrTip;
	
	/**
	 * Started once in onCreate and quit in onDestroy. saveHandler is bound to its looper.
	 */
	private HandlerThread saveThread;
	private Handler saveHandler;

	/**
	 * Found by the page's template id in onCreate, which finishes the activity when it is missing.
	 * Later code therefore uses it without null checks.
	 */
	private ProductEditItem templateLoaded;

	// 模板列表
	private final ArrayList<PaperModel> modelList = new ArrayList<PaperModel>();
	/**
	 * Values of paperModel.getIndex() for every page shown. refreshPage adds each one only once,
	 * and finishWithResult returns the list.
	 */
	private final ArrayList<Integer> editedIndexes = new ArrayList<Integer>();
	
	/**
	 *  当前编辑模板的页面索引编号
	 */
	private int editIndex;
	
	private int imageWidth;

	/**
	 * 修改底图的索引编号
	 */
	private int changeImageIndex = 0;

	/**
	 * 修改文本图片的索引编号
	 */
	private int changeTextIndex;
	
	/**
	 * Dirty flag restored from saved state. onCreate applies it to imageEditView after refreshPage
	 * and then resets it.
	 */
	private boolean edited;
	
	// 编辑过程中用到的变量
	private ImageComp selectedImage;

	private TextComp selectedText;

	/**
	 * When true, refreshPage opens the font list panel.
	 */
	private boolean fontChanged;

	/**
	 * Cached font id for the font list. currentFontName fills it lazily, and applyFont replaces
	 * it.
	 */
	private String fontName;
	/**
	 * Font whose download is in progress. FontDownloadCallback applies a finished font only when
	 * its id still equals this value.
	 */
	private String pendingFontId;

	/**
	 * True while the measure dialog edits an ImageTextComp's subText rather than the comp itself.
	 * updateLabelIndex and hasSubLabel read it.
	 */
	private boolean editTextSub;
	/**
	 * One-shot request from the launcher to show the required-labels dialog. onCreate clears it
	 * once handled so it does not reappear after recreation.
	 */
	private boolean showLabelDialog;
	
	/**
	 * List served to RequiredLabelsDialog through getLabelSlots.
	 */
	private ArrayList<LabelSlot> unfilledItems;

	private MeasureTextEditFragment measureFragment;

	private final ActivityPresenter messageHandler = new ActivityPresenter(this);

	private final BitmapUtils.ImageLoadingListener imageLoadCallback = new ImageLoadCallback();

	private int textLayoutState = 0;

	/**
	 * Holds only the latest load task, because each loadBitmapAsync call overwrites it. onDestroy
	 * cancels that one task.
	 */
	private BitmapUtils.BitmapLoadTask loadTask = null;
	
	private ImageEditView.EditListener imageEditCallback = new ImageEditCallback();
	private FontDownloadCallback fontDownloadCallback = new FontDownloadCallback();
	
	/**
	 * Stores the list before the alive check, so getLabelSlots can return it to the dialog once
	 * the dialog asks for it.
	 */
	private void showUnfilledDialog(
			final ArrayList<LabelSlot> unfilledComps) {
		unfilledItems = unfilledComps;
		if (!isAlive()) return;
		
		final FragmentManager fragmentManager = getSupportFragmentManager();
		DialogFragment newFragment = RequiredLabelsDialog.newInstance();
		newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		newFragment.show(fragmentManager, RequiredLabelsDialog.class.getName());
	}

	/**
	 * Reuses a CardQrFragment already added under its class-name tag and only shows it again.
	 * Otherwise it adds a new one into the qr_tip_fragment container.
	 */
	private void showQrTipFragment() {
		if (!isAlive()) return;
		final String tag = CardQrFragment.class.getName();
		FragmentManager fm = getSupportFragmentManager();
		CardQrFragment fragment = (CardQrFragment) fm.findFragmentByTag(tag);
		if (fragment != null) {
			fm.beginTransaction().show(fragment).commit();
			return;
		}

		fragment = CardQrFragment.newInstance();
		fm.beginTransaction()
		.add(R.id.qr_tip_fragment, fragment, tag).commit();
	}

	/**
	 * Asked before leaving an edited page. Both choices end on the neighbouring page in the
	 * direction given by isNext. Cancel goes through navigateAfterSave directly, so the unsaved
	 * clone is replaced by a fresh clone of the next page.
	 */
	private void confirmSaveDialog(final boolean isNext) {
		ConfirmDialog.ConfirmDialogListener callback = new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				// skipSave true becomes arg1 = 1 in the save message, so onMessage navigates
				// instead of finishing.
				saveModel(true, isNext);
			}

			@Override
			public void onCancel() {
				navigateAfterSave(isNext);
			}
		};
		new ConfirmDialog(CardEditActivity.this, "是否保存修改?", "不保存", "保存", callback).show();
	}

	/**
	 * Cancel leaves the editor open. Confirm finishes without writing paperModel back into
	 * modelList.
	 */
	private void confirmDiscardDialog() {
		ConfirmDialog.ConfirmDialogListener callback = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				finishWithResult();
			}
		};
		new ConfirmDialog(CardEditActivity.this, "放弃修改?", "取消", "确认", callback).show();
	}

	/**
	 * Every outcome except start hides processCover. With several loads pending, whichever ends
	 * first hides it.
	 */
	private class ImageLoadCallback implements BitmapUtils.ImageLoadingListener {
		@Override
		public void onLoadStart(final String imageUri) {
			FeatureConfig.logError(TAG, "onLoadingStarted");
		}

		@Override
		public void onLoadCancelled(final String imageUri) {
			FeatureConfig.logError(TAG, "onLoadingCancelled");
			processCover.setVisibility(View.GONE);
		}

		@Override
		public void onLoadFailed(final String imageUri, final BitmapUtils.ImageLoadingListener.FailType failReason) {
			FeatureConfig.logError(TAG, "onLoadingFailed");
			processCover.setVisibility(View.GONE);
		}

		@Override
		public void onLoadComplete(final String imageUri, final Bitmap loadedImage) {
			FeatureConfig.logError(TAG, "onLoadingComplete");
			// Only a successful decode is cached; any completion lifts the cover.
			if (loadedImage != null) {
				cacheBitmap(imageUri, loadedImage);
			}
			processCover.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when the context is null or modelIndex is negative, so callers must check. For
	 * example, modelIndex -1 gives null.
	 */
	public static Intent newIntent(Context context, int modelIndex, int imageWidth, String pageName,
			CustomSize printSizeType, boolean showLabelEditDialog) {
		if (context != null && modelIndex >= 0) {
			Intent intent = new Intent(context, CardEditActivity.class);
			Bundle bundle = new Bundle(5);
			bundle.putInt(IMAGE_WIDTH_KEY_NAME, imageWidth);
			// The index is stored boxed, and restoreInstanceState still reads it with getInt
			// because the stored value is an Integer.
			bundle.putSerializable(EXTRA_MODEL_EDIT_INDEX_KEY, modelIndex);
			bundle.putString(PAGE_NAME_KEY, pageName);
			// Uses the same key that onSaveInstanceState writes, so restoreInstanceState reads the
			// print size the same way from both bundles.
			bundle.putParcelable("PRINT_SIZE_TYPE", printSizeType);
			bundle.putBoolean(SHOW_LABEL_EDIT_DIALOG_KEY, showLabelEditDialog);

			intent.putExtras(bundle);
			return intent;
		}
		return null;
	}
	
	/**
	 * Empty ids are ignored. Otherwise the font is applied to every text of the page and becomes
	 * the selection in the font list.
	 */
	private void applyFont(String fontId) {
		if (TextUtils.isEmpty(fontId)) {
			return;
		}
		imageEditView.markEdited();

		// Clearing the pending id stops a later download callback for this font from applying it a
		// second time.
		pendingFontId = null;
		fontName = fontId;

		applyFontToAllTexts(fontId);
		imageEditView.invalidate();

		if (fontListFragment != null) {
			fontListFragment.setSelectedFontId(fontId);
		}
	}

	/**
	 * Sets the label index and the text on the comp. The view is only marked and redrawn when the
	 * comp already has a TextInfo.
	 */
	private void applyTextToComp(TextComp target, String text, int labelIndex) {
		if (target == null) {
			return;
		}
		MeasureTextEditFragment.applyLabelIndex(target, labelIndex);
		TextInfo textInfo = target.textInfo;
		if (textInfo != null) {
			textInfo.setText(text);
			if (imageEditView != null) {
				imageEditView.markModified();
				imageEditView.postInvalidate();
			}
		}
	}
	
	/**
	 * Labels are laid out by the same fitting code as plain texts.
	 */
	private void updateLabel(LabelComp comp) {
		refreshTextLayout(comp);
	}
	
	/**
	 * Fits the font size to the comp's width, height and line count, creating a default TextInfo
	 * first if none exists.
	 */
	private void refreshTextLayout(TextComp textComp) {
		if (textComp == null) {
			return;
		}
		TextInfo textInfo = ensureTextInfo(textComp);
		if (textInfo != null) {
			float size = TextFitUtils.resolveTextSize(TextFitUtils.createPaint(textInfo), textInfo, textInfo.getText(),
					textComp.width, textComp.height, textComp.lines);
			// An ImageTextComp gets only its display size updated. Other texts also record the
			// fitted size as their measure size.
			if (textComp instanceof ImageTextComp) {
				// ImageTextComp keeps its measure size
			} else {
				textInfo.setMeasureSize(size);
			}
			textInfo.setSize(size);
			if (textLayoutState < 0) {
				textLayoutState = 0;
			}
		} else {
			textLayoutState = 0;
		}
	}
	
	/**
	 * Only files that ImageEditLauncher recognises as its own temporary edit output are registered
	 * with CardPreviewActivity as pending uploads. Other paths are ignored.
	 */
	private void previewImage(String file)
	{
		if (!TextUtils.isEmpty(file))
		{
			if (ImageEditLauncher.isEditTempFile(file, this))
			{
				CardPreviewActivity.addPendingUpload(file);
			}
		}
	}

	/**
	 * Does nothing without a page. Only the texts of the current page change, and other pages in
	 * modelList keep their fonts.
	 */
	private void applyFontToAllTexts(String fontId) {
		if (paperModel == null) {
			return;
		}
		for (TextComp textComp : paperModel.getTexts()) {
			MeasureTextEditFragment.applyFont(textComp, fontId);
		}
		if (imageEditView != null) {
			imageEditView.markModified();
		}
	}
	
	/**
	 * The comp's current file goes to the static PickerActivity.currentFile, and its index is
	 * kept for onActivityResult. Image comps pass width and height. Image-text comps pass only the
	 * max bounds, leaving width and height 0.
	 */
	private void openImageEdit(Comp comp, boolean requestCrop)
	{
		if (comp == null) {
			return;
		}
		boolean isImage = false;
		MobclickAgent.onEvent(this, "card_change_image");
		int imageWidth = 0;
		int imageHeight = 0;
		int imageMaxWidth = 0;
		int imageMaxHeight = 0;
		// Each branch records the target comp and its index in the page's list, which
		// onActivityResult later uses to find it. indexOf yields -1 when the comp is not in the
		// list, and onActivityResult then skips the result.
		if (comp instanceof ImageTextComp) {
			ImageTextComp imageTextComp = (ImageTextComp) comp;
			imageMaxWidth = imageTextComp.imageMaxWidth;
			imageMaxHeight = imageTextComp.imageMaxHeight;

			selectedText = imageTextComp;
			changeTextIndex = paperModel.getTexts().indexOf(selectedText);
			PickerActivity.currentFile = imageTextComp.file();
		}
		else if (comp instanceof ImageComp) {
			isImage = true;
			selectedImage = (ImageComp) comp;
			imageWidth = comp.width;
			imageHeight = comp.height;
			changeImageIndex = paperModel.getImages().indexOf(selectedImage);
			
			PickerActivity.currentFile = selectedImage.file;
		} else {
			return;
		}
		
		if (imageEditView != null) {
			imageEditView.markChanged();
			imageEditView.stopFlash();
		}
		
		// The crop path returns early when the comp has no existing file. It reuses the same
		// request codes, so a cropped result is applied through the same onActivityResult branches
		// as a picked one.
		if (requestCrop) {
			if (isImage) {
				if (TextUtils.isEmpty(selectedImage.file) || !new File(selectedImage.file).exists()) {
					return;
				}
				new ImageEditLauncher(this, REQUEST_IMAGE_FILE)
						.startCropWithAspect(Uri.fromFile(new File(selectedImage.file)), imageWidth, imageHeight);
			}
			else {
				ImageTextComp textComp = (ImageTextComp) selectedText;
				if (TextUtils.isEmpty(textComp.file()) || !new File(textComp.file()).exists()) {
					return;
				}
				new ImageEditLauncher(this, REQUEST_IMAGE_ASSET)
						.startCropWithSize(Uri.fromFile(new File(textComp.file())), imageMaxWidth, imageMaxHeight);
			}
			return;
		}
		// Before opening the picker, replaces the global app config with the template's paper size
		// and fixed paper and material types, and clears any earlier picker selection.
		BApp.appConfig = new App();
		BApp.appConfig.setSizeType(templateLoaded.getPaperSize().getID());
		BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
		BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
		SelectedAssets.getInstance().clearSelected();

		// Falls back to a size derived from the template when printSize is null, for example after
		// a restore that found no saved size.
		CustomSize printSizeType = this.printSize;
		if (printSizeType == null) {
			printSizeType = CustomSize.get(templateLoaded.getPaperSize());
		}
		startActivityForResult(
				PickerActivity.createIntent(CardEditActivity.this, printSizeType, true, imageWidth, imageHeight, imageMaxWidth, imageMaxHeight),
				isImage ? REQUEST_IMAGE_FILE : REQUEST_IMAGE_ASSET);
	}

	/**
	 * Returns true when there is no page or nothing is missing. Otherwise it shows one toast
	 * naming each missing label, such as "请填写:Name Phone ", and returns false.
	 */
	private boolean checkUnfilledTexts() {
		if (paperModel == null) {
			return true;
		}
		ArrayList<LabelSlot> unfilledComps = paperModel.getUnFilledTextComps();
		if (unfilledComps.isEmpty()) {
			return true;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("请填写:");
		for (LabelSlot unfilledComp : unfilledComps) {
			builder.append(FormatUtils.nullToEmpty(unfilledComp.label.name)).append(" ");
		}
		showShortToast(builder.toString());
		return false;
	}
	
	private void clearTemplateCache() {
		if (templateEditCache != null) {
			templateEditCache.getCache().clear();
		}
	}

	private void clearBitmapCache() {
		bitmapCache.getCache().clear();
	}
	
	/**
	 * Keeps every bitmap until the map is cleared. isRecyclable returns false, and get ignores the
	 * requested size and config. Hashtable rejects null keys and values, hence the guards in get
	 * and putBitmap.
	 */
	private static class HashBitmapCache implements BitmapCache {
		private Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();

		@Override
		public boolean isRecyclable() {
			return false;
		}

		@Override
		public Bitmap get(String key, int width, int height, Bitmap.Config config) {
			if (key == null) {
				return null;
			}
			return cache.get(key);
		}

		public Hashtable<String, Bitmap> getCache() {
			return cache;
		}

		/**
		 * Returns the bitmap previously stored under the key, so cacheBitmap can recycle it. It
		 * returns null when nothing was replaced or the input was ignored.
		 */
		public Bitmap putBitmap(String key, Bitmap bitmap) {
			if (key != null && bitmap != null) {
				return cache.put(key, bitmap);
			}
			return null;
		}

		@Override
		public Bitmap remove(String key) {
			return cache.remove(key);
		}
	}

	/**
	 * Deep-copies a page by round-tripping it through Gson JSON and PaperModelParser.
	 */
	private PaperModel copyModel(PaperModel model) {
		if (model == null) {
			return null;
		}
		String json = new Gson().toJson(model);
		return PaperModelParser.parse(json);
	}

	/**
	 * Removes the image and placeholder from an ImageTextComp or ImageComp. Other comp types are
	 * left as they are, but the view is still redrawn.
	 */
	private void clearComp(Comp comp) {
		if (comp == null) {
			return;
		}
		if (comp instanceof ImageTextComp) {
			ImageTextComp textComp = (ImageTextComp) comp;
			textComp.setFile(null, 0, 0);
			textComp.placeholder = null;
		}
		else if (comp instanceof ImageComp) {
			ImageComp imageComp = (ImageComp) comp;
			imageComp.setImageCompFile((String) null);
			imageComp.placeholder = null;
		}
		if (imageEditView != null) {
			imageEditView.markChanged();
			imageEditView.postInvalidate();
		}
	}

	/**
	 * The result carries the index of the page last shown and every page index visited, whether or
	 * not it was saved.
	 */
	private void finishWithResult() {
		final Intent resultIntent = new Intent();
		final Bundle resultBundle = new Bundle(2);
		resultBundle.putInt(EXTRA_MODEL_EDIT_INDEX_KEY, editIndex);
		resultBundle.putIntegerArrayList(EXTRA_MODEL_EDITED_LIST_KEY, editedIndexes);
		resultIntent.putExtras(resultBundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * With no cached name, takes the selected text's font, or "DEFAULT" when there is no selected
	 * text or TextInfo. The result is cached, so a later selection change does not alter it.
	 */
	private String currentFontName() {
		if (TextUtils.isEmpty(fontName)) {
			String font = "DEFAULT";
			if (selectedText != null) {
				TextInfo textInfo = selectedText.textInfo;
				if (textInfo != null) {
					font = textInfo.getFont();
				}
			}
			fontName = font;
		}
		return fontName;
	}

	/**
	 * Gives a comp lacking TextInfo a clone of the default, so layout code can rely on a non-null
	 * result for a non-null comp.
	 */
	private TextInfo ensureTextInfo(TextComp textComp) {
		if (textComp == null) {
			return null;
		}
		if (textComp.textInfo == null) {
			textComp.textInfo = TextInfo.cloneDefault();
		}
		return textComp.textInfo;
	}

	/**
	 * Only when the image edit fragment exists does it remove that fragment and hide the text
	 * bounds and path outline.
	 */
	private void dismissEditPanel(boolean animate) {
		if (!isAlive()) return;
		String tag = ImageEditFragment.class.getName();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			if (animate) {
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).remove(fragment)
						.commit();
			} else {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			}
			setImageToolsVisible(false);
			setImagePanelVisible(false);
		}
	}

	/**
	 * Takes either saved state or the launch extras. The launch extras carry no page, so
	 * paperModel is then cloned from modelList[editIndex]. Pages come from CardPreviewActivity's
	 * static list, and the saved list is used only when that list is empty.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;
		try {
			imageWidth = savedInstanceState.getInt(IMAGE_WIDTH_KEY_NAME);
			changeImageIndex = savedInstanceState.getInt(CHANGE_IMAGE_INDEX_KEY);
			changeTextIndex = savedInstanceState.getInt(CHANGE_IMAGE_TEXT_INDEX_KEY);
			paperModel = (PaperModel) savedInstanceState.getSerializable("ASSET_ENTITY");
			fontChanged = savedInstanceState.getBoolean(FONT_CHANGE_KEY);
			printSize = (CustomSize) savedInstanceState.getParcelable("PRINT_SIZE_TYPE");
			editIndex = savedInstanceState.getInt(EXTRA_MODEL_EDIT_INDEX_KEY);
			edited = savedInstanceState.getBoolean(MODEL_EDITED_KEY);
			editTextSub = savedInstanceState.getBoolean(EDIT_TEXT_SUB_KEY);
			showLabelDialog = savedInstanceState.getBoolean(SHOW_LABEL_EDIT_DIALOG_KEY);
			

			modelList.clear();
			ArrayList<PaperModel> previewModels = CardPreviewActivity.getPreviewModels();
			if (previewModels.isEmpty()) {
				try {
					Serializable model = savedInstanceState.getSerializable(MODEL_LIST_KEY);
					if (model != null) {
						// Puts the saved list back into CardPreviewActivity too, so the preview
						// screen and this editor share the same page objects again.
						CardPreviewActivity.setPreviewModels((ArrayList<PaperModel>) model);
						previewModels = CardPreviewActivity.getPreviewModels();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			modelList.addAll(previewModels);
			// With no pages the method stops here, paperModel may stay null, and onCreate finishes
			// the activity.
			if (modelList.isEmpty()) {
				return;
			}

			// 检查索引值
			if (editIndex < 0 || editIndex >= modelList.size()) {
				editIndex = 0;
			}

			if (paperModel == null) {
				paperModel = modelList.get(editIndex).cloneNew();
			}

			editedIndexes.clear();
			final ArrayList<Integer> editedList = savedInstanceState.getIntegerArrayList(EXTRA_MODEL_EDITED_LIST_KEY);
			if (editedList != null) {
				editedIndexes.addAll(editedList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves paperModel null, and onCreate then shows an error and finishes.
			paperModel = null;
		}
	}
	
	/**
	 * Does nothing if the thread already exists, so it cannot start a second one.
	 */
	private void startSaveThread() {
		if (saveThread != null) {
			return;
		}
		saveThread = new HandlerThread("EditSaveThread");
		saveThread.start();
		saveHandler = new Handler(saveThread.getLooper());
	}

	// ================================================================================
	// ==初始化==
	// ================================================================================

	private void initViews() {
		// Any touch on the main content closes the edit view's popup. Returning false lets the
		// touch continue to the views underneath.
		findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imageEditView.hidePopup();
				return false;
			}
		});

		findViewById(R.id.btn_cancel_collage).setOnClickListener(this);
		findViewById(R.id.btn_save_collage).setOnClickListener(this);
		applyTopPadding(findViewById(R.id.btn_cancel_collage));
		applyTopPadding(findViewById(R.id.btn_save_collage));
		imageEditView = (ImageEditView) findViewById(R.id.edit_view);

		imgPre = findViewById(R.id.img_pre);
		imgNext = findViewById(R.id.img_next);
		txtSaveQrTip = findViewById(R.id.txt_save_qr_tip);
		imgPre.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		txtSaveQrTip.setOnClickListener(this);

		processCover = findViewById(R.id.process_cover);
		// 切换页面时，保存时，阻挡用户操作
		processCover.setOnClickListener(view -> ignoreClick(view));
		// Consumes every touch so nothing below the cover reacts. performClick on release routes
		// the click to the no-op listener.
		processCover.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.performClick();
			}
			return true;
		});
		// Visible from the start, so nothing can be tapped before preloadImages has decided
		// whether any loads are pending.
		processCover.setVisibility(View.VISIBLE);

		// Turns off hardware acceleration for the edit view by giving it a software layer.
		imageEditView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageEditView.setOnEditListener(imageEditCallback);
		imageEditView.setImagePanelShowPosition(true);
		imageEditView.setImageFlagMask(0);
	}

	private static void ignoreClick(View v) {
	}

	// ================================================================================
	// ==UI显示相关==
	// ================================================================================

	private void showFontFragment(View v) {
		// Opens the template edit panel for the current page. The panel is held in
		// fontPickerFragment. A missing template or page only shows an error toast.
		if (templateLoaded == null || paperModel == null) {
			showShortToast("数据异常!");
			return;
		}
		
		TemplatePage page = templateLoaded.findPage(paperModel.getTemplatePageID());
		if (page == null) {
			showShortToast("数据异常!");
			return;
		}
		
		final String tag = TemplateEditFragment.class.getName();
		FragmentManager fm = getSupportFragmentManager();
		fontPickerFragment = (TemplateEditFragment) fm.findFragmentByTag(tag);
		// An already visible panel is left alone. A hidden one is shown again and told to reload
		// the page.
		if (fontPickerFragment != null) {
			if (fontPickerFragment.isVisible()) {
				return;
			}

			fm.beginTransaction().show(fontPickerFragment).commit();
			fontPickerFragment.loadTemplatePage(templateLoaded.getCode(), page.getPageId());
			return;
		}
		
		fontPickerFragment = TemplateEditFragment.newInstance(templateLoaded.getCode(), page.getPageId());
		fm.beginTransaction().replace(R.id.fonts_fragment, fontPickerFragment, tag).commit();
	}

	/**
	 * Missing or empty paths are skipped. The decode size is the comp's longer side, at least 128
	 * and at most the screen's longer side, rounded up to even. On a 1080x1920 screen, 600x400
	 * gives 600, 0x0 gives 128, 3000x1000 gives 1920 and 601x10 gives 602.
	 */
	private void loadBitmapAsync(String imageFile, int imageWidth, int imageHeight) {
		if (TextUtils.isEmpty(imageFile)) {
			return;
		}
		final File file = new File(imageFile);
		if (!file.exists()) {
			return;
		}
		
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int bitmapSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		// 不超过屏幕长边，不小于128
		bitmapSize = Math.min(bitmapSize, Math.max(128, Math.max(imageWidth, imageHeight)));
		if (bitmapSize % 2 != 0) {
			++bitmapSize;
		}
		loadTask = new BitmapUtils.BitmapLoadTask(imageFile, bitmapSize, bitmapSize, false, Bitmap.Config.ARGB_8888, imageLoadCallback);
		loadTask.execute();
	}
	
	/**
	 * Sets up the view for the page at editIndex: arrow buttons, default selections of the first
	 * image and first text, and empty caches. It then hands the page to the view and starts
	 * loading its images.
	 */
	private void refreshPage() {
		if (editIndex <= 0) {
			imgPre.setEnabled(false);
		} else {
			imgPre.setEnabled(true);
		}
		if (editIndex >= modelList.size() - 1) {
			imgNext.setEnabled(false);
		} else {
			imgNext.setEnabled(true);
		}
		if (paperModel == null) {
			showShortToast("数据错误!");
			finish();
			return;
		}

		if (paperModel.getImages().isEmpty()) {
			selectedImage = null;
		} else {
			selectedImage = paperModel.getImages().get(0);
		}
		if (paperModel.getTexts().isEmpty()) {
			selectedText = null;
		} else {
			selectedText = paperModel.getTexts().get(0);
		}
		
		// Cleared before setPaperModel so bitmaps of the previous page are not drawn on the new
		// one.
		clearTemplateCache();
		clearBitmapCache();

		if (!editedIndexes.contains(paperModel.getIndex())) {
			editedIndexes.add(paperModel.getIndex());
		}

		// Uses the same draw flag value that onCreate sets. saveModel sets 0 before writing the
		// page back.
		paperModel.setDrawFlag(9);
		imageEditView.setPaperModel(paperModel, bitmapCache, templateEditCache, null);
		preloadImages();
		
		if (fontChanged) {
			showFontsPanel();
		}
		// Lays out the first text, or does nothing when the page has none.
		refreshTextLayout(selectedText);
	}
	
	private void preloadImages()
	{
		if (paperModel == null) {
			return;
		}
		ArrayList<ImageItem2> preloadItems = new ArrayList<ImageItem2>();
		for (ImageComp imageComp : paperModel.getImages()) {
			if (TextUtils.isEmpty(imageComp.file)) continue;

			ImageItem2.addTo(preloadItems, imageComp.file, imageComp.width, imageComp.height);
		}
		for (ImageTextComp textComp : paperModel.getImageTexts()) {
			if (TextUtils.isEmpty(textComp.file())) continue;

			ImageItem2.addTo(preloadItems, textComp.file(), textComp.width, textComp.height);
		}

		// The cover stays up while loads are pending. It is hidden here only when no existing
		// file needs loading. Otherwise the first load that finishes, whether it succeeds, fails
		// or is cancelled, hides it.
		boolean showCover = false;
		for (ImageItem2 item : preloadItems) {
			// Paths whose file no longer exists are skipped and do not keep the cover up.
			if (!new File(item.getPath()).exists()) continue;
			showCover = true;
			loadBitmapAsync(item.getPath(), item.getWidth(), item.getHeight());
		}
		if (!showCover) {
			processCover.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dirty flag is cleared first. Otherwise nextPage and prevPage would see the page as
	 * edited and ask to save again.
	 */
	private void navigateAfterSave(boolean isNext) {
		imageEditView.setEdited(false);
		if (isNext) {
			nextPage();
		} else {
			prevPage();
		}
	}

	/**
	 * Back is handled in order of priority. The QR tip is closed first, then the template panel,
	 * which may consume back itself, then the image edit panel. Only when none of these is open
	 * does it ask to discard edits, or finish.
	 */
	private void handleCancel() {
		if (dismissQrTipFragment()) {
			return;
		}
		
		if (fontPickerFragment != null && fontPickerFragment.isVisible()) {
			if (fontPickerFragment.handleBack()) {
				return;
			}
			getSupportFragmentManager().beginTransaction().hide(fontPickerFragment).commit();
			return;
		}
		
		String tag = ImageEditFragment.class.getName();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).remove(fragment)
					.commit();
			setImageToolsVisible(false);
			setImagePanelVisible(false);
			return;
		}
		
		imageEditView.hidePopup();
		if (imageEditView.isEdited()) {
			confirmDiscardDialog();
		} else {
			finishWithResult();
		}
	}

	/**
	 * Does nothing on the last page. An edited page asks first, otherwise the next page is cloned
	 * and shown. editIndex is incremented before the lookup.
	 */
	private void nextPage()
	{
		if (editIndex >= modelList.size() - 1) {
			return;
		}
		if (imageEditView.isEdited()) {
			confirmSaveDialog(true);
		} else {
			paperModel = modelList.get(++editIndex).cloneNew();
			refreshPage();
		}
	}
	
	/**
	 * Mirrors nextPage: does nothing on the first page, asks first when edited, and decrements
	 * editIndex before cloning.
	 */
	private void prevPage()
	{
		if (editIndex <= 0) {
			return;
		}
		if (imageEditView.isEdited()) {
			confirmSaveDialog(false);
		} else {
			paperModel = modelList.get(--editIndex).cloneNew();
			refreshPage();
		}
	}
	
	/**
	 * Drops pending handler work before quitting the looper, and nulls both fields so
	 * startSaveThread could start them again.
	 */
	private void stopSaveThread() {
		if (saveHandler != null) {
			saveHandler.removeCallbacksAndMessages(null);
			saveHandler = null;
		}
		if (saveThread != null) {
			saveThread.quit();
			saveThread = null;
		}
	}
	

	/**
	 * Refuses to save while any required label is empty and shows the picker dialog instead.
	 * Without a page it just finishes.
	 */
	private void saveModel(boolean skipSave, boolean isNextPage) {
		if (paperModel == null) {
			finishWithResult();
			return;
		}
		ArrayList<LabelSlot> items = paperModel.getUnFilledTextComps();
		if (items.size() > 0) {
			showUnfilledDialog(items);
			return;
		}

		paperModel.setDrawFlag(0);
		PaperModel pageModel;
		// 检查UUID一致性
		if (editIndex >= 0 && editIndex < modelList.size()
				&& (pageModel = modelList.get(editIndex)).getUuid().equals(paperModel.getUuid())) {
			pageModel.updateData(this.paperModel);
			pageModel.updateTime = System.currentTimeMillis();
		}
		else {
			for (PaperModel page : modelList) {
				if (page.getUuid().equals(paperModel.getUuid())) {
					page.updateData(this.paperModel);
					page.updateTime = System.currentTimeMillis();
					break;
				}
			}
		}
		processCover.setVisibility(View.VISIBLE);
		// skipSave goes in arg1 and the direction in arg2. For example, (true, false) becomes arg1
		// 1 and arg2 0, so onMessage calls prevPage.
		Message.obtain(messageHandler, MSG_SAVE, skipSave ? 1 : 0, isNextPage ? 1 : 0).sendToTarget();
	}

	/**
	 * Recycles a replaced bitmap unless it is already recycled, then redraws so the new image
	 * appears.
	 */
	private void cacheBitmap(String file, Bitmap bitmap) {
		Bitmap oldBitmap = bitmapCache.putBitmap(file, bitmap);
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			BitmapUtils.recycleBitmap(oldBitmap);
		}
		imageEditView.postInvalidate();
	}

	private void initExtras() {
	}
	
	/**
	 * Clears the comp only after the user confirms the delete.
	 */
	private void confirmDeleteComp(final Comp comp) {
		ConfirmDialog.ConfirmDialogListener callback = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				clearComp(comp);
			}
		};
		new ConfirmDialog(CardEditActivity.this, "图层删除后无法恢复，是否删除?", "取消", "删除", callback).show();
	}
	

	/**
	 * Builds the dialog model by comp kind. A label uses its label data. An ImageTextComp uses
	 * either itself or its subText, with the image's shown bound width rounded to an int. Other
	 * texts get width 0. selectedText stays the parent comp even when editing its subText.
	 */
	private void showTextEditor(TextComp textComp, boolean asSubText) {
		if (!isAlive()) return;
		if (textComp == null || textComp.textInfo == null) return;
		editTextSub = asSubText;
		MeasureTextEditFragment.MeasureModel measModel = null;
		if (textComp instanceof LabelComp) {
			measModel = MeasureTextEditFragment.MeasureModel.fromLabelComp((LabelComp) textComp);
		}
		else if (textComp instanceof ImageTextComp) {
			ImageTextComp imageTextComp = (ImageTextComp) textComp;
			measModel = MeasureTextEditFragment.MeasureModel.fromTextComp(
					asSubText ? imageTextComp.subText : textComp, Math.round(imageTextComp.imageShowBoundWidth));
		}
		else {
			measModel = MeasureTextEditFragment.MeasureModel.fromTextComp(textComp, 0);
		}
		if (measModel == null) return;
		selectedText = textComp;
		measureFragment = MeasureTextEditFragment.newInstance(measModel, 0, true);
		measureFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		measureFragment.show(getSupportFragmentManager(), MeasureTextEditFragment.class.getName());
	}

	/**
	 * Reuses an existing font list fragment and updates its selection. Otherwise it creates one in
	 * the fonts_fragment container, replacing the template panel placed there.
	 */
	private void showFontsPanel() {
		if (!isAlive()) return;
		final String tag = FontListFragment.class.getName();
		FragmentManager fm = getSupportFragmentManager();
		fontListFragment = (FontListFragment) fm.findFragmentByTag(tag);
		if (fontListFragment != null) {
			fm.beginTransaction().show(fontListFragment).commit();
			fontListFragment.setSelectedFontId(currentFontName());
		} else {
			fontListFragment = FontListFragment.newInstance(currentFontName());
			fm.beginTransaction().replace(R.id.fonts_fragment, fontListFragment, tag).commit();
		}
	}
	
	/**
	 * Toggles the image path outline on the edit view.
	 */
	private void setImagePanelVisible(boolean image) {
		if (imageEditView != null) {
			imageEditView.setShowPathOutline(image);
			imageEditView.postInvalidate();
		}
	}

	/**
	 * 显示图片编辑面板
	 * @param targetMode 0 显示文本图片工具，1 显示图片面板
	 */
	private void showEditFragment(int targetMode) {
		if (!isAlive()) return;
		if (targetMode == 0) {
			setImageToolsVisible(true);
		} else if (1 == targetMode) {
			setImagePanelVisible(true);
		}
		final String tag = ImageEditFragment.class.getName();
		FragmentManager fm = getSupportFragmentManager();
		ImageEditFragment fragment = (ImageEditFragment) fm.findFragmentByTag(tag);
		// An existing panel is shown again and reconfigured for the new mode rather than
		// recreated.
		if (fragment != null) {
			// 直接显示
			fm.beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).show(fragment).commit();
			fragment.configure(targetMode, 0);
		} else {
			fragment = ImageEditFragment.newInstance(targetMode, 0);
			fm.beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).add(R.id.edit_image_fragment, fragment, tag).commit();
		}
	}
	
	/**
	 * Toggles the text bound outline on the edit view.
	 */
	private void setImageToolsVisible(boolean image) {
		if (imageEditView != null) {
			imageEditView.setShowTextBound(image);
			imageEditView.postInvalidate();
		}
	}

	/**
	 * Edit means crop. The panel closes without animation before the crop screen opens.
	 */
	@Override
	public void onEditComp(Comp comp) {
		dismissEditPanel(false);

		if (comp == null) {
			return;
		}
		openImageEdit(comp, true);
	}

	@Override
	public void onDeleteComp(Comp comp) {
		dismissEditPanel(true);

		if (comp == null) {
			return;
		}
		
		confirmDeleteComp(comp);
	}

	/**
	 * Change means pick a new image through PickerActivity instead of cropping.
	 */
	@Override
	public void onChangeComp(Comp comp) {
		openImageEdit(comp, false);
	}

	@Override
	public void onRotateComp(Comp comp) {
	}

	@Override
	public void onImageClicked(Comp comp) {
		dismissEditPanel(true);
	}

	/**
	 * For an ImageTextComp, stores the scale and resets the measured text size. For an ImageComp,
	 * stores the scale and moves the image back to zero offset, so a new scale starts without
	 * translation.
	 */
	@Override
	public void onScaleChanged(Comp comp, float imageScale) {
		if (comp == null) {
			return;
		}
		if (comp instanceof ImageTextComp) {
			ImageTextComp imageTextComp = (ImageTextComp) comp;
			imageTextComp.imageScale = imageScale;
			imageTextComp.resetCompMeasureTextSize();
		}
		else if (comp instanceof ImageComp) {
			ImageComp imageComp = (ImageComp) comp;
			imageComp.scale = imageScale;
			imageComp.tranX = 0.0F;
			imageComp.tranY = 0.0F;
		}
		if (imageEditView != null) {
			imageEditView.markChanged();
			imageEditView.postInvalidate();
		}
	}

	@Override
	public LabelComp getLabelComp() {
		// Returns null unless the current selection is a label.
		if (selectedText == null || !(selectedText instanceof LabelComp)) return null;
		return (LabelComp) selectedText;
	}

	/**
	 * Collects the labels chosen by every label comp except the one given, compared by reference.
	 * Comps with no label are skipped. Returns null when there is no page.
	 */
	@Override
	public ArrayList<Label> getUsedLabels(LabelComp except) {
		if (paperModel == null) {
			return null;
		}
		
		final ArrayList<Label> labels = new ArrayList<Label>();
		for (LabelComp comp : paperModel.getLabelComps()) {
			if (comp == except) continue;

			Label label = comp.getCurrentLabel();
			if (label == null) continue;

			labels.add(label);
		}
		return labels;
	}

	@Override
	public void setupStatusBar() {
		hideStatusBar();
	}

	@Override
	public ImageTextComp getImageTextComp() {
		if (selectedText == null || !(selectedText instanceof ImageTextComp)) return null;
		return (ImageTextComp) selectedText;
	}

	/**
	 * Returns the same value as getImageTextComp.
	 */
	@Override
	public ImageTextComp getImageTextComp2() {
		return getImageTextComp();
	}

	@Override
	public ImageComp getImageComp() {
		return selectedImage;
	}

	@Override
	public void onBackToList(String templateId, String pageName) {
		if (fontPickerFragment == null) return;
		getSupportFragmentManager().beginTransaction().hide(fontPickerFragment).commit();
	}

	@Override
	public boolean hasSubLabel() {
		return editTextSub;
	}

	@Override
	public void onModelUpdated(MeasureTextEditFragment.MeasureModel model) {}

	@Override
	public void onEditFinished(MeasureTextEditFragment.MeasureModel model) {
		measureFragment = null;
	}

	/**
	 * Finds the text the dialog edited by uuid. In sub-text mode only the selected comp's subText
	 * is accepted. Otherwise the selected text is tried first and then every text on the page. For
	 * example, a model uuid matching the third text while another is selected updates the third.
	 */
	@Override
	public void updateLabelIndex(MeasureTextEditFragment.MeasureModel model, int labelIndex) {
		measureFragment = null;
		if (editTextSub) {
			if (selectedText != null && selectedText instanceof ImageTextComp) {
				ImageTextComp imageTextComp = (ImageTextComp) selectedText;
				Comp subTextComp = imageTextComp.subText;
				if (subTextComp != null && subTextComp.uuid != null && subTextComp.uuid.equals(model.getUuid())) {
					applyTextToComp(imageTextComp.subText, model.getText(), labelIndex);
					return;
				}
			}
			return;
		}
		if (selectedText != null && selectedText.uuid != null && selectedText.uuid.equals(model.getUuid())) {
			applyTextToComp(selectedText, model.getText(), labelIndex);
			return;
		}
		if (paperModel == null) {
			return;
		}
		for (TextComp textComp : paperModel.getTexts()) {
			if (textComp.uuid != null && textComp.uuid.equals(model.getUuid())) {
				applyTextToComp(textComp, model.getText(), labelIndex);
				return;
			}
		}
	}
	
	@Override
	public void onTemplateSaved(String templateId, String pageName, final TemplatePage page) {
		if (fontPickerFragment == null) return;
		getSupportFragmentManager().beginTransaction().hide(fontPickerFragment).commit();
		
		ArrayList<Comp> orgItems = new ArrayList<Comp>(paperModel.getItems());
		
		ArrayList<PageElement> comps = page.getElements();
		ArrayList<Comp> newItems = new ArrayList<Comp>();
		
		for (PageElement element : comps) {
			for (Comp comp : orgItems) {
				if (element.type == comp.type) {
					comp.update(element);
					newItems.add(comp);
					// Break follows the remove immediately, so the inner loop stops before
					// iterating the changed list again.
					orgItems.remove(comp);
					break;
				}
			}
		}
		
		this.paperModel.getItems().clear();
		this.paperModel.getItems().addAll(newItems);

		imageEditView.postInvalidate();
	}

	@Override
	public ArrayList<LabelSlot> getLabelSlots() {
		return unfilledItems;
	}

	/**
	 * Choosing a slot in the required-labels dialog opens the editor as if that text had been
	 * tapped.
	 */
	@Override
	public void onLabelSelected(LabelSlot slot) {
		imageEditCallback.onTextClick(slot.text, 0, 0);
	}

	/**
	 * 检查二维码界面是否正在显示，如果是则移除，返回true，否则返回false
	 */
	boolean dismissQrTipFragment() {
		if (!isAlive()) return false;
		final String qrTag = CardQrFragment.class.getName();
		FragmentManager qrFm = getSupportFragmentManager();
		CardQrFragment qrFragment = (CardQrFragment) qrFm.findFragmentByTag(qrTag);
		if (qrFragment != null && qrFragment.isVisible()) {
			qrFm.beginTransaction().remove(qrFragment).commit();
			return true;
		}
		return false;
	}

	/**
	 * Showing the sub text opens the image picker for the comp.
	 */
	@Override
	public void onSubTextShown(ImageTextComp imageTextComp) {
		onChangeComp(imageTextComp);
	}

	/**
	 * Delegates to onSubTextShown, so it also opens the image picker for the comp.
	 */
	@Override
	public void onSubTextHidden(ImageTextComp imageTextComp) {
		onSubTextShown(imageTextComp);
	}

	/**
	 * A change of the sub text is routed to the delete confirmation for the comp.
	 */
	@Override
	public void onSubTextChanged(ImageTextComp imageTextComp) {
		onDeleteComp(imageTextComp);
	}

	/**
	 * Handles the MSG_SAVE message that saveModel sends. It lifts the cover, clears the dirty
	 * flag, and then either moves to another page or finishes with a toast.
	 */
	@Override
	public void onMessage(Message message) {
		if (message == null) {
			return;
		}
		if (message.what == MSG_SAVE) {
			processCover.setVisibility(View.GONE);
			if (imageEditView != null) {
				imageEditView.setEdited(false);
			}
			if (message.arg1 > 0) {
				navigateAfterSave(message.arg2 > 0);
			} else {
				showShortToast("已保存");
				finishWithResult();
			}
		}
	}
	
	// ================================================================================
	// ==生命周期==
	// ================================================================================
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// An empty result with code 96 carries an optional Throwable under
		// "com.pririto.liuying.Error"; it is logged and a toast is shown. Any other empty result
		// is ignored.
		if (data == null || data.getExtras() == null) {
			if (96 == resultCode) {
				if (data != null) {
					Throwable err = null;
					try {
						err = (Throwable) data.getSerializableExtra("com.pririto.liuying.Error");
						if (err != null) {
							FeatureConfig.logWarn(TAG, "message:" + err.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				showShortToast("出错了!");
			}
			return;
		}
		// Results other than RESULT_OK that carry extras are dropped here.
		if (RESULT_OK != resultCode) return;
		final Bundle extras = data.getExtras();
		Asset asset = (Asset) extras.getParcelable("IMAGE_ASSET");
		String file = extras.getString("EXTRA_IMAGE_EDIT_FILE");
		// Without an explicit file extra, the edit builder's output URI supplies the path, unless
		// the result is marked as an edit result.
		if (TextUtils.isEmpty(file) && !EditImageBuilder.isEditResultSet(data)) {
			Uri outUri = EditImageBuilder.getOutputUri(data);
			if (outUri != null)
			{
				file = outUri.getPath();
			}
		}
		// An existing file wins. Otherwise the picked asset's file must exist, and isFile false
		// makes the branches below read from the asset.
		boolean isFile = true;
		if (file == null || !new File(file).exists()) {
			// 无效文件
			if (asset == null || TextUtils.isEmpty(asset.file()) || !new File(asset.file()).exists()) return;
			isFile = false;
		}
		else
		{
			previewImage(file);
		}
		
		FeatureConfig.logError(TAG, "select:" + file);
		switch (requestCode) {
			case REQUEST_IMAGE_FILE:
				// A stale or -1 index, such as from a comp missing from the list, discards the
				// result.
				if (changeImageIndex < 0 || paperModel == null || changeImageIndex >= paperModel.getImages().size()) {
					break;
				}
				ImageComp imageComp = paperModel.getImages().get(changeImageIndex);
				selectedImage = imageComp;
				if (isFile) {
					imageComp.setImageCompFile(file);
				} else {
					imageComp.setImageCompFile(asset);
				}
				if (imageEditView != null) {
					imageEditView.setEdited(true);
					imageEditView.postInvalidate();
				}
				// Decodes at the comp's own size, so small slots load small bitmaps.
				loadBitmapAsync(selectedImage.file, selectedImage.width, selectedImage.height);
				break;
			case REQUEST_TEXT_IMAGE:
			case REQUEST_CROP_IMAGE:
				String outPath = null;
				if (!EditImageBuilder.isEditResultSet(data)) {
					Uri cropUri = EditImageBuilder.getOutputUri(data);
					if (cropUri != null) {
						outPath = cropUri.getPath();
					}
				}
				if (!TextUtils.isEmpty(outPath)) {
					new File(outPath).exists();
				}
				break;
			case REQUEST_IMAGE_ASSET:
				if (changeTextIndex < 0 || paperModel == null || changeTextIndex >= paperModel.getTexts().size()) {
					break;
				}
				TextComp textComp = paperModel.getTexts().get(changeTextIndex);
				selectedText = textComp;
				if (textComp instanceof ImageTextComp) {
					ImageTextComp imageTextComp = (ImageTextComp) textComp;
					if (isFile) {
						// Reads the picked file's pixel size for the comp. An asset instead
						// supplies its source size.
						Point imageSize = BitmapUtils.getImageSize(file);
						imageTextComp.setFile(file, imageSize.x, imageSize.y);
					} else {
						imageTextComp.setFile(asset.file(), asset.getSrcWidth(), asset.getSrcHeight());
					}
					if (imageEditView != null) {
						imageEditView.setEdited(true);
						imageEditView.postInvalidate();
					}
					// Decodes at the full page size rather than the comp's size.
					loadBitmapAsync(imageTextComp.file(), paperModel.getWidth(), paperModel.getHeight());
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that come too quickly after the previous one.
		if (isRapidRepeat()) return;
		switch (v.getId()) {
		case R.id.btn_save_collage:
			imageEditView.hidePopup();
			// An edited page is saved and the activity then finishes. An unedited page still has
			// to pass the required-label check before it finishes.
			if (imageEditView.isEdited()) {
				saveModel(false, false);
			} else {
				ArrayList<LabelSlot> labelSlots = paperModel.getUnFilledTextComps();
				if (labelSlots.size() > 0) {
					showUnfilledDialog(labelSlots);
				} else {
					showShortToast("已保存");
					finishWithResult();
				}
			}
			break;
		case R.id.btn_cancel_collage:
			imageEditView.hidePopup();
			handleCancel();
			break;
		case R.id.img_pre:
			imageEditView.hidePopup();
			prevPage();
			break;

		case R.id.img_next:
			imageEditView.hidePopup();
			nextPage();
			break;
		case R.id.txt_save_qr_tip:
			showQrTipFragment();
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeatureConfig.logError(TAG, "onCreate");
		// Clears the picker's static current file so none is left over from an earlier screen.
		PickerActivity.currentFile = null;
		
		// A fresh launch reads the intent bundle built by newIntent, while a recreation reads its
		// own saved state.
		restoreInstanceState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		if (modelList.isEmpty() || paperModel == null || TextUtils.isEmpty(paperModel.getTemplateID())
				|| TextUtils.isEmpty(paperModel.getTemplatePageID())) {
			showShortToast("数据异常!");
			finish();
			return;
		}
		templateLoaded = TemplateManager.getInstance().findTemplate(paperModel.getTemplateID());
		if (templateLoaded == null) {
			showShortToast("数据异常!");
			finish();
			return;
		}
		paperModel.setDrawFlag(9);
		// The template cache needs the template found above, so it is built only after that lookup
		// succeeds.
		templateEditCache = new com.pririto.custom.edit.BitmapCache(templateLoaded);

		ImageLoader.getInstance().clearMemory(this);
		System.gc();

		setContentView(R.layout.activity_edit_card);

		startSaveThread();

		initViews();
		if (savedInstanceState != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fontListFragment = (FontListFragment) fragmentManager.findFragmentByTag(FontListFragment.class.getName());
			// A font list restored by the fragment manager starts hidden. refreshPage shows it
			// again when fontChanged is set.
			if (fontListFragment != null) {
				fragmentManager.beginTransaction().hide(fontListFragment).commit();
			}
		}
		refreshPage();
		if (edited) {
			imageEditView.setEdited(true);
			edited = false;
		}
		initExtras();

		if (showLabelDialog) {
			showLabelDialog = false;
			ArrayList<LabelSlot> labelSlots = paperModel.getUnFilledTextComps();
			if (labelSlots.size() > 0) {
				showUnfilledDialog(labelSlots);
			}
		}
	}
	
	/**
	 * Saves the working page too, so restoreInstanceState keeps unsaved edits instead of recloning
	 * from modelList.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
		savedInstanceState.putInt(IMAGE_WIDTH_KEY_NAME, imageWidth);
		savedInstanceState.putInt(CHANGE_IMAGE_INDEX_KEY, changeImageIndex);
		savedInstanceState.putInt(CHANGE_IMAGE_TEXT_INDEX_KEY, changeTextIndex);
		savedInstanceState.putBoolean(FONT_CHANGE_KEY, fontChanged);
		if (paperModel != null) {
			savedInstanceState.putSerializable("ASSET_ENTITY", paperModel);
		}
		savedInstanceState.putParcelable("PRINT_SIZE_TYPE", printSize);
		savedInstanceState.putInt(EXTRA_MODEL_EDIT_INDEX_KEY, editIndex);
		savedInstanceState.putSerializable(MODEL_LIST_KEY, modelList);
		savedInstanceState.putIntegerArrayList(EXTRA_MODEL_EDITED_LIST_KEY, editedIndexes);
		if (imageEditView != null) {
			savedInstanceState.putBoolean(MODEL_EDITED_KEY, imageEditView.isEdited());
		}
		savedInstanceState.putBoolean(EDIT_TEXT_SUB_KEY, editTextSub);
		savedInstanceState.putBoolean(SHOW_LABEL_EDIT_DIALOG_KEY, showLabelDialog);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the save thread, cancels the latest image load and empties both caches.
		FeatureConfig.logError(TAG, "onDestroy");
		stopSaveThread();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		bitmapCache.getCache().clear();
		if (templateEditCache != null) {
			templateEditCache.getCache().clear();
		}
		super.onDestroy();
	}

	/**
	 * Back is acted on at key release only when the inherited backPressed flag was set. The flag
	 * is cleared on every key release. The back key is always reported as handled, even when
	 * nothing happens.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		final boolean checkKey = backPressed;
		backPressed = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (checkKey) {
				handleCancel();
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Ignores null or empty ids and the font already in use. A font in state 0 is downloaded first
	 * and applied when the download succeeds. Any other state applies it at once.
	 */
	@Override
	public void onFontSelected(FontManager.FontAsset fontAsset) {
		if (fontAsset == null || TextUtils.isEmpty(fontAsset.id)) {
			return;
		}
		if (fontAsset.id.equals(currentFontName())) {
			return;
		}
		if (fontAsset.state == 0) {
			pendingFontId = fontAsset.id;
			FontManager.getInstance().startDownload(fontAsset.id, fontDownloadCallback, true, this);
			return;
		}
		applyFont(fontAsset.id);
	}
	
	private class ImageEditCallback implements ImageEditView.EditListener {
		
		/**
		 * For a sub text, a comp without an image goes to onSubTextHidden, while one with an image
		 * opens the tools panel. Otherwise showMeasure opens the measure editor and anything else
		 * is handled as a plain text tap.
		 */
		@Override
		public void onTextEdit(ImageTextComp comp, boolean subText, boolean showMeasure) {
			if (comp == null) {
				return;
			}
			if (subText) {
				selectedText = comp;
				if (TextUtils.isEmpty(comp.file())) {
					CardEditActivity.this.onSubTextHidden(comp);
				}
				else {
					showEditFragment(0);
				}
			}
			else {
				if (showMeasure) {
					selectedText = comp;
					refreshTextLayout(selectedText);
					showTextEditor(selectedText, true);
				}
				else {
					onTextClick(comp, 0, 0);
				}
			}
		}

		@Override
		public void onImageClear(ImageComp comp, String file) {

		}

		@Override
		public void onTextClick(TextComp textComp, int tabIndex, int labelIndex) {
			if (textComp == null) {
				return;
			}
			selectedText = textComp;
			refreshTextLayout(selectedText);
			showTextEditor(textComp, false);
		}

		/**
		 * A slot with no image goes straight to the picker, and a filled one opens the image
		 * panel.
		 */
		@Override
		public void onImageClick(ImageComp imageComp, int tabIndex, int labelIndex) {
			if (imageComp == null) {
				return;
			}
			selectedImage = imageComp;
			if (TextUtils.isEmpty(selectedImage.file)) {
				openImageEdit(imageComp, false);
			} else {
				showEditFragment(1);
			}
		}

		@Override
		public void onDragStart(ImageComp imageComp, ImageComp newComp, int tabIndex, int labelIndex) {

		}

		@Override
		public void onImageChange(ImageComp imageComp, int tabIndex, int labelIndex) {
			onChangeComp(imageComp);
		}

		@Override
		public void onDragMove(ImageComp imageComp, ImageComp newComp, int tabIndex, int labelIndex) {

		}

		@Override
		public void onImageSwap(ImageComp imageComp, ImageComp newComp, int tabIndex, int labelIndex) {

		}
	}

	private class FontDownloadCallback implements FontManager.DownloadListener {
		/**
		 * Last logged percentage, so each multiple of 5 is logged once. Percents 3, 5, 5, 7, 10
		 * log only 5 and 10.
		 */
		private int lastPercent = 0;

		@Override
		public void onSuccess(String fontId) {
			FeatureConfig.logError(TAG, "onFontDownloadEnd:" + fontId);
			// A download finishing after the user picked another font, or after pendingFontId was
			// cleared, is not applied.
			if (!TextUtils.isEmpty(pendingFontId) && pendingFontId.equals(fontId)) {
				applyFont(fontId);
			}
		}

		@Override
		public void onProgress(String fontId, int percent) {
			if (percent != lastPercent && percent % 5 == 0) {
				lastPercent = percent;
				FeatureConfig.logError(TAG, "onFontDownloading:" + fontId + ", percent:" + percent);
			}
		}

		@Override
		public void onStart(String fontId) {
			FeatureConfig.logError(TAG, "onFontDownloadBegin:" + fontId);
		}

		@Override
		public void onFailure4(String fontId, String error) {
			FeatureConfig.logError(TAG, "onFontDownloadError:" + fontId + ", msg:" + error);
		}
	}
}
