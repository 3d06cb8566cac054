/*
 * Lays the user's photos into a collage template and lets them swap, replace and retext pictures,
 * switch or download templates, and save the page as a JPEG. onCreate takes state from the intent
 * or the saved bundle and builds a first PaperModel from a downloaded template. It then starts a
 * network request for template groups, plus one background HandlerThread that reads cached groups,
 * decodes photo bitmaps and writes the category cache. Results from both come back as MSG_ codes
 * through presenter and are handled in onMessage. The flags preparing, loadingTemplate and
 * templatesReady decide which of the cached, network or local template lists wins. Views must be
 * bound by initViews before TemplatePanelController is built, and startLoadThread must run before
 * anything is posted to loadHandler.
 */
package com.pririto.custom.collage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.edit.ImageEditView;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.BitmapCache;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModelUpdater;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.edit.model.TextInfo;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 拼图编辑界面
 */
public class CollageEditActivity extends BaseActivity implements MeasureTextEditFragment.EditCallback {
    /**
     * Request code for the one-image picker started in changeImage; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int REQUEST_CHANGE_IMAGE = 1;
    /**
     * Codes sent through presenter and handled in onMessage: PAPER_READY follows the photo
     * decodes; TEMPLATES_LOADED and PARSE_ERROR come from parsing network groups;
     * TEMPLATES_LOADED_ALT and DEFAULT_TEMPLATE come from parsing cached groups; GROUPS_LOADED and
     * GROUPS_FAILED come from the request; EMPTY_TEMPLATES means no cache; REDRAW comes from
     * composeCallback.
     */
    private static final int MSG_PAPER_READY = 2;
    private static final int MSG_TEMPLATES_LOADED = 11;
    private static final int MSG_PARSE_ERROR = 12;
    private static final int MSG_TEMPLATES_LOADED_ALT = 13;
    private static final int MSG_DEFAULT_TEMPLATE = 14;
    private static final int MSG_GROUPS_LOADED = 41;
    private static final int MSG_GROUPS_FAILED = 42;
    private static final int MSG_EMPTY_TEMPLATES = 52;
    private static final int MSG_REDRAW = 101;
    private static final int MSG_REDRAW_ALT = 102;
    /**
     * Sent 1600 ms after onCreate to fold the bottom bar away; removed from the queue whenever the
     * user touches the template lists or picks a category or template.
     */
    private static final int MSG_AUTO_HIDE = 50;

    /**
     * These keys are read back by restoreInstanceState from either the launch intent or the saved
     * bundle, so onSaveInstanceState must write under the same names.
     */
    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_IMAGES_COUNT = "EXTRA_IMAGES_COUNT";
    private static final String CHANGE_IMAGE_INDEX = "CHANGE_IMAGE_INDEX";
    private static final String EXTRA_TEMPLATE_ID = "EXTRA_TEMPLATE_ID";
    private static final String EXTRA_IMAGES_CHANGED = "EXTRA_IMAGES_CHANGED";

    /**
     * Returns null when context or assets is null, so callers must check before starting it. The
     * image count travels as its own extra and becomes imageCount, which keys the template cache
     * and the server request.
     */
    public static Intent createIntent(Context context, ArrayList<Asset> assets) {
		if (context == null || assets == null) return null;
		Intent intent = new Intent(context, CollageEditActivity.class);
		intent.putParcelableArrayListExtra(EXTRA_IMAGES, assets);
		intent.putExtra(EXTRA_IMAGES_COUNT, assets.size());
		intent.putExtra("KEY_PRODUCT_TYPE", "pintu");
		return intent;
	}

    /**
     * Static, so every instance of this activity shares it; onDestroy of any instance recycles
     * every bitmap in it and empties it.
     */
    static final HashMap<String, Bitmap> sharedBitmaps = new HashMap<>();

    private static final String TAG = CollageEditActivity.class.getSimpleName();

	View cancelButton,saveButton;
	RelativeLayout rootLayout;
    ImageEditView editView;

    View doingLayout;

    LinearLayout bottomBar;
	ImageView changeTemplateButton;
    LinearLayout templatesLayout;

	/**
	 * Horizontal list of the selected category's templates; TemplatePanelController sets its
	 * adapter, spacing and layout manager.
	 */
	RecyclerView changeTemplatesView; //可以切换的模板,已下载或已缓存
	RecyclerView categoryView;
	/**
	 * Single background thread that runs, in post order, the cache read, template parsing, photo
	 * decoding and cache writes. Both fields are nulled in releaseLoader, and callers test
	 * loadHandler for null so that nothing is posted after destroy.
	 */
	private HandlerThread loadThread;
    private Handler loadHandler;

    /**
     * Read from EXTRA_IMAGES_COUNT; picks which cached groups, local templates and server
     * templates (piccount) apply.
     */
    private int imageCount;//图片数量
    private ArrayList<Asset> assets;
    /**
     * The page being edited. A null value after restoreInstanceState makes onCreate show an error
     * and finish.
     */
    private PaperModel paperModel;
    /**
     * Loads the current template's own images; it is rebuilt whenever the template changes, and
     * its cache is cleared first in applyTemplate.
     */
    private BitmapCache templateCache;
    /**
     * Set by applyTemplate; onCreate schedules the auto-hide only while it is false.
     */
    private boolean templateChosen;
    /**
     * Guards requestTemplateGroups against a second request while one is in flight; cleared on
     * either network outcome.
     */
    private boolean requestingTemplates; //是否正在获取模板
    private boolean loadingTemplates; //是否正在解析模板
	/**
	 * Set once network groups arrive. After that the cache task and the local fallbacks stop, so
	 * stale cached data can't replace the server list.
	 */
	private boolean templatesReady; //模板加载完成
	/**
	 * preparing is true while loadTemplatesTask reads the cache, and loadingTemplate once cached
	 * groups are being parsed. Either one stops MSG_GROUPS_FAILED from showing a toast and the
	 * local list, because a cached list is still coming.
	 */
	private boolean preparing;
	private boolean loadingTemplate;
	/**
	 * Code of the template the user last asked for. A finished download is applied only when its
	 * id matches, so a late download doesn't override a newer choice.
	 */
	private String pendingTemplateId;
    /**
     * Code of the template in use; key into paperModelCache and saved across recreation.
     */
    private String templateId; //模板ID
   
	private String productType; //产品类型

    private boolean loadingVisible;

    /**
     * 当前要替换的图片
     */
    private PaperModel.ImageComp changingImage;
    /**
     * Text component open in the editor; updateLabelIndex checks its uuid first before searching
     * every text.
     */
    private PaperModel.TextComp editingTextComp;
    private MeasureTextEditFragment textEditFragment;

	private TemplatePanelController templatePanel;
	
	/**
	 * One PaperModel per template code, so switching back to a template brings back its own text
	 * and layout edits; applyTemplate copies the current photos into the reused model.
	 */
	private final HashMap<String, PaperModel> paperModelCache = new HashMap<>();

	// Bitmap cache for image layers
    private final ImageBitmapCache bitmapCache = new ImageBitmapCache();
    /**
     * Rendered template covers of TemplateListAdapter, keyed by the template's cover tag.
     */
    static final HashMap<String, Bitmap> coverCache = new HashMap<>();

	/**
	 * Sends and posts work onto the thread that runs onMessage; the MSG_ codes above travel
	 * through it.
	 */
	private ActivityPresenter presenter = new ActivityPresenter(this);
	/**
	 * 动画持续时间
	 */
	private long animDuration;
    /**
     * Position, in paperModel's image list, of the picture being replaced. It is saved with the
     * state so the picker result can still be matched after the activity is recreated.
     */
    private int changeImageIndex = 0;
	/**
	 * Set once a picture is replaced; finishWithResult then pushes the assets back to the picker
	 * selection and returns RESULT_OK. Saved with the state.
	 */
	private boolean imagesChanged;
    /**
     * Starts true because the bar is laid out open; every show or hide call updates it.
     */
    private boolean bottomBarShown = true;
	
    /**
     * Given to PaperModelUpdater calls; when an update finishes it sends MSG_REDRAW, so the edit
     * view repaints through onMessage.
     */
    private final PaperModelUpdater.OnFinishListener composeCallback = () -> sendRedrawMessage();

	
	// 用户触摸过模板列表后不再自动隐藏
	private boolean editingLocked;

	private final ImageEditView.EditListener editListener = new ImageEditView.EditListener() {
		@Override
		public void onImageClear(PaperModel.ImageComp imageComp, String deletePath) {

		}

		// After ImageEditView swaps two image components, each date or address stamp tied to a
		// slot (picIndex) is recomputed from whichever comp now sits in that slot.
		@Override
		public void onImageSwap(PaperModel.ImageComp aA, PaperModel.ImageComp aB, int px, int py) {
			if(paperModel == null) return;

			if(aA == aB) return;

			// A comp not found keeps -2 and so matches only a stamp whose picIndex is -2.
			int indexA = -2, indexB = -2;
			// The else-if cannot miss aB, because aA and aB were checked above to be different
			// objects.
			for(int i = 0;i<paperModel.getImages().size();i++) {
				PaperModel.ImageComp imageComp = paperModel.getImages().get(i);
				if(aA == imageComp){
					indexA = i;
				}else if(aB == imageComp){
					indexB = i;
				}
			}

			// setDate takes the date of the last stamp matched. For example, with stamps on slots
			// 0 and 1 and a swap of those two, the page date ends up as slot 1's.
			ArrayList<PaperModel.DateComp> dateComps = paperModel.getDateComps();
			if(null != dateComps && !dateComps.isEmpty()){
				for(PaperModel.DateComp dateComp: dateComps){
					int picIndex = dateComp.picIndex;
					if(indexA == picIndex && aA != null){ //移动A
						aA.dataTaken = PaperModelUpdater.updateDate(dateComp, aA.dataTaken, aA.file);
						paperModel.setDate(aA.dataTaken) ;
					}else if(indexB == picIndex && aB != null){ //移动B
						aB.dataTaken = PaperModelUpdater.updateDate(dateComp, aB.dataTaken, aB.file);
						paperModel.setDate(aB.dataTaken);
					}
				}
			}

			// Address lookups report through composeCallback, so the repaint comes once the new
			// address is ready.
			ArrayList<PaperModel.AddressComp> addressComps = paperModel.getAddressComps();
			if(null != addressComps && !addressComps.isEmpty()){
				for(PaperModel.AddressComp addressComp: addressComps){
					int picIndex = addressComp.picIndex;
					if(indexA == picIndex && aA != null){ //移动A
						PaperModelUpdater.updateAddress(addressComp, aA.file, composeCallback);
					}else if(indexB == picIndex && aB != null){ //移动B
						PaperModelUpdater.updateAddress(addressComp, aB.file, composeCallback);
					}
				}
			}
		}

		@Override
		public void onImageClick(PaperModel.ImageComp aA, int x, int y) {
		}

		@Override
		public void onTextClick(PaperModel.TextComp comp, int x, int y) {
			openTextEditor(comp);
		}

		@Override
		public void onTextEdit(PaperModel.ImageTextComp comp, boolean moved, boolean waitBlur) {
			onTextClick(comp,0,0);
		}

		@Override
		public void onDragStart(PaperModel.ImageComp aA, PaperModel.ImageComp aB, int x, int y) {

		}

		// Remembers the tapped comp and opens the picker; the choice comes back in
		// onActivityResult.
		@Override
		public void onImageChange(PaperModel.ImageComp imageComp, int x, int y) {
			if (null == imageComp) return;
			//更改图片
            changingImage = imageComp;
            changeImage();
		}

		@Override
		public void onDragMove(PaperModel.ImageComp aA, PaperModel.ImageComp aB, int dx, int dy) {

		}
	}; 

	/**
	 * Feeds download events into the template list through updateImageProgress, with status 0 for
	 * failed, 1 for done and 2 for downloading. Failures show the message only when it is not
	 * empty.
	 */
	private final TemplateManager.TemplateCallback templateCallback = new TemplateManager.TemplateCallback() {

        @Override
        public void onProgress(String id, int count, String order) {
            updateImageProgress(id,2,count);
        }

        @Override
        public void onFontDownloading(String id, String file) {

        }

        @Override
        public void onDownloading(String id, String file) {
            showShortToast(file);
        }

        @Override
        public void onStart3(String id) {
            updateImageProgress(id,2,0);
        }
        @Override
        public void onFontSuccess(String id, String font) {

        }

        @Override
        public void onFontFailed(String id, String file, String message) {
            updateImageProgress(id,0,0);
            if (TextUtils.isEmpty(message)) return;
            showShortToast(message);
        }

        @Override
        public void onFailed(String id, String message) {
            updateImageProgress(id,0,0);
            if (TextUtils.isEmpty(message)) return;
            showShortToast(message);
        }

        @Override
        public void onSuccess3(String id) {
        }


        // Marks the item done at 100, redraws the list, and applies the template if the user is
        // still waiting on it. The category list is then written to the cache so the new status is
        // kept.
        @Override
        public void onComplete(String id) {
            updateImageProgress(id,1,100);
            resetTemplateSelection();
            onTemplateDownloaded(id);

            TemplatePanelController panel = templatePanel;
            if(null != panel) {
            	//更新缓存
                saveTemplatesAsync(CollageEditActivity.this.imageCount, panel.getCategories());
            }
        }
    };

	/**
	 * 读取本地缓存的模板分类，失败时使用默认模板
	 */
	private final Runnable loadTemplatesTask = new Runnable() {
		@Override
		public void run() {
			// onCreate also sets this before posting, so a network failure that arrives before
			// this task starts still counts as a cache read in progress.
			preparing = true;
			List<CollageTemplateGroup> groups = CollageTemplateCache.getTemplateGroups(imageCount);
			preparing = false;
			// Network groups already arrived while the cache was read; dropping the cached result
			// keeps the server list.
			if (templatesReady) return;
			int count = imageCount;
			if (null != groups && !groups.isEmpty()) {
				loadingTemplate = true;
				// Parsing runs here on the load thread. Success comes back as
				// TEMPLATES_LOADED_ALT, which is not written to the cache again, and failure as
				// DEFAULT_TEMPLATE.
				loadTemplateGroups(groups, count, MSG_TEMPLATES_LOADED_ALT, MSG_DEFAULT_TEMPLATE);
				// Runs on presenter's thread; it builds a default page only if none exists yet,
				// and caches it under the template code buildDefaultPaper set.
				presenter.post(() -> {
					if (null != paperModel) return;
					paperModel = buildDefaultPaper();
					if (!TextUtils.isEmpty(templateId)) {
						paperModelCache.put(templateId, paperModel);
					}
				});
			} else {
				// No cached groups; onMessage clears preparing and shows the locally known
				// templates unless network groups came first.
				presenter.sendEmptyMessage(MSG_EMPTY_TEMPLATES);
			}
		}
	};

	public interface TemplateSelectListener {
        void onSelect(ProductEditItem item);
    }

	/**
	 * 模板选择面板的控制器
	 */
    private static class TemplatePanelController {
        private CollageEditActivity activity;
        private List<TemplateCategoryAdapter.Category> categories; //所有分类
        private TemplateSelectListener listener;
        private TemplateCategoryAdapter categoryAdapter = new TemplateCategoryAdapter();
        private TemplateListAdapter templateAdapter = new TemplateListAdapter();

        @Nullable
        private TemplateCategoryAdapter.Category selectedCategory;//当前选中的模板分类
        @Nullable
        private String selectedTemplateId;//当前选中的模板编号,高亮显示

        public TemplatePanelController(CollageEditActivity activity) {
            this.activity = activity;
            templateAdapter.setListener(new TemplateListAdapter.OnTemplateClickListener() {
                @Override
                public void onItemClick(TemplateListAdapter.TemplateViewHolder holder, ProductEditItem item) {
                    if (null != listener) listener.onSelect(item);
                }

                @Override
                public void onTouch2() {
                    TemplatePanelController.this.activity.editingLocked = true;
                    TemplatePanelController.this.activity.presenter.removeMessages(MSG_AUTO_HIDE);
                }
            });
            categoryAdapter.setListener(new TemplateCategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(TemplateCategoryAdapter.CategoryViewHolder holder, TemplateCategoryAdapter.Category category) {
                    // Taps before showCategories has given a list are ignored.
                    if (null == categories) return;
                    if (null == category) return;
                    if (null != selectedCategory) {
                        // Tapping the category already shown does nothing, so the list and its
                        // scroll position stay as they are.
                        if (selectedCategory.getId() == category.getId()) return;
                    }

                    selectedCategory = category;
                    categoryAdapter.setSelected(selectedCategory);
                    categoryAdapter.notifyDataSetChanged();

                    templateAdapter.setItems(category.getTemplates());
                    templateAdapter.notifyDataSetChanged();

                    //取消自动隐藏
                    TemplatePanelController.this.activity.presenter.removeMessages(MSG_AUTO_HIDE);
                }
            });

            //模板列表视图
            int defaultSpaceSize = activity.getResources().getDimensionPixelSize(R.dimen.space_10);
			activity.changeTemplatesView.addItemDecoration(new SpaceItemDecoration(defaultSpaceSize));
			activity.changeTemplatesView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
			BaseActivity.disableChangeAnimations(activity.changeTemplatesView);
			activity.changeTemplatesView.setAdapter(templateAdapter);


            //分类列表视图
            int categorySpaceSize = activity.getResources().getDimensionPixelSize(R.dimen.space_20);
            activity.categoryView.addItemDecoration(new SpaceItemDecoration(categorySpaceSize));
            activity.categoryView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            activity.categoryView.setAdapter(categoryAdapter);

        }

        public List<TemplateCategoryAdapter.Category> getCategories() {
            return categories;
        }

        /**
         * 显示分类信息
         * @param categories 分类
         * @param selectedTemplateId 当前选中的模板编号
         */
        public void showCategories(List<TemplateCategoryAdapter.Category> categories, @Nullable String selectedTemplateId) {
            this.categories = categories;
            this.selectedTemplateId = selectedTemplateId;

            if (null != this.categories && !this.categories.isEmpty())
                selectedCategory = this.categories.get(0);

            categoryAdapter.setCategories(this.categories);
            categoryAdapter.setSelected(selectedCategory);
            categoryAdapter.notifyDataSetChanged();

            templateAdapter.setItems(null != selectedCategory ? selectedCategory.getTemplates() : null);
            templateAdapter.setSelectedId(this.selectedTemplateId);
            templateAdapter.notifyDataSetChanged();

            //选中当前模板，并滚动到相应的位置
            if(!TextUtils.isEmpty(this.selectedTemplateId)){
                List<ProductEditItem> items = templateAdapter.getItems();
                int position = -1;
                if(null != items) {
                    for(int i = 0;i<items.size();i++) {
                        ProductEditItem pItem = items.get(i);
                        if(this.selectedTemplateId.equals(pItem.getCode())){
                            position = i;
                            break;
                        }
                    }
                }
                if (-1 != position)
                    activity.changeTemplatesView.smoothScrollToPosition(position);
            }

        }

        public void setListener(TemplateSelectListener listener) {
            this.listener = listener;
        }

        public void setSelectedTemplate(@Nullable String templateId) {
            this.selectedTemplateId = templateId;
            templateAdapter.setSelectedId(templateId);
            templateAdapter.notifyDataSetChanged();
        }

        private void notifyTemplatesChanged(){
            RecyclerView.Adapter adapter = templateAdapter;
            if(adapter == null) return;
            adapter.notifyDataSetChanged();
        }

        /**
         * 更新下载进度
         * @param id 模板编号
         * @param status 0失败 1成功 2下载中
         * @param progress 进度
         */
        private void applyProgress(String id, int status, int progress){
			AppConstants2.logError(TAG,"progress:"+progress+",id:"+id);
            if (TextUtils.isEmpty(id)) return;

            List<ProductEditItem> items = templateAdapter.getItems();
            if(null == items) return;
            int position = -1;
            ProductEditItem temp = null;
            for (ProductEditItem item : items) {
                position++;
                if(id.equals(item.getCode())){
                    temp = item; break;
                }
            }
            if (null == temp){
                if(null != categories){
                    for(TemplateCategoryAdapter.Category category: categories){
                        if(null != category.getTemplates()){
                            for(ProductEditItem item : category.getTemplates()){
                                if(id.equals(item.getCode())) { temp = item; break; }
                            }
                        }
                        if(null !=temp) break;
                    }
                }

                if(null != temp) {
                    temp.status = status; //更新状态
                    temp.progress = progress; //更新进度
                }
            }else{
                temp.status = status; //更新状态
                temp.progress = progress; //更新进度
                templateAdapter.notifyItemChanged(position);
            }
        }
	}
    
	

    /**
     * Photo bitmap source handed to the edit view and renderer. get ignores the requested size and
     * config and returns whatever was decoded ahead by cacheImageBitmap, or null on a miss.
     * putBitmap skips a null path or bitmap and returns the bitmap it replaced.
     */
    private static class ImageBitmapCache implements com.pririto.custom.edit.model.BitmapCache {
        private final Hashtable<String, Bitmap> cache = new Hashtable<>();

        @Override
        public Bitmap get(String path, int width, int height, Bitmap.Config config) {
            if (null == path) return null;
            return cache.get(path);
        }

        @Override
        public boolean isRecyclable() {
            return false;
        }

        public Hashtable<String, Bitmap> getCache() {
            return cache;
        }

        public Bitmap putBitmap(String path, Bitmap bitmap) {
            if (null == path || null == bitmap) return null;
            return cache.put(path, bitmap);
        }

        @Override
        public Bitmap remove(@Nullable String path) {
            if (null == path) return null;
            return cache.remove(path);
        }
    }

	/**
	 * Analytics event whose value is the number of pictures in the collage.
	 */
	private void reportImageCount() {
		MobclickAgent.onEventValue(this,"collage_use_image_count",null,imageCount);
	}

    /**
     * Runs on the load thread. Any failure is caught, so one unreadable file leaves only its slot
     * without a bitmap and the tasks queued after it still run.
     */
    private void cacheImageBitmap(PaperModel.ImageComp comp, int targetSize) {
        try {
            Bitmap bitmap = decodeSampledBitmap(comp.file, targetSize);
            if (null == bitmap) return;
            synchronized (bitmapCache) {
                bitmapCache.putBitmap(comp.file, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted after every cacheImageBitmap task, so on the single FIFO load thread it runs only
     * once every decode attempt has finished.
     */
    private void notifyImagesCached() {
        presenter.sendEmptyMessage(MSG_PAPER_READY);
    }

    /**
     * Decodes bounds first, then raises the sample by one until both sides fit targetSize. For
     * 4000x3000 with a target of 1200, samples 2 and 3 still give 2000 and 1333, so 4 is chosen
     * (1000x750). Android rounds the sample down to a power of two, so a sample of 3 decodes at 2
     * and can exceed the target. RGB_565 drops alpha to halve memory.
     */
    private Bitmap decodeSampledBitmap(String path, int targetSize) {
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.exists()) return null;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        int sample = 1;
        while (bounds.outWidth / sample > targetSize || bounds.outHeight / sample > targetSize) {
            sample++;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        decode.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
    }

    /**
     * The first touch on any of the three lists locks the panel open and cancels the auto-hide. It
     * then detaches itself from all three, since a second lock is not needed. Returning false lets
     * the lists still scroll and take clicks.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        editingLocked = true;
        presenter.removeMessages(MSG_AUTO_HIDE);
        templatesLayout.setOnTouchListener(null);
        changeTemplatesView.setOnTouchListener(null);
        categoryView.setOnTouchListener(null);
        return false;
    }

    /**
     * 完成并关闭页面
     */
	private void finishWithResult() {
		if (imagesChanged) {
			// propagate changed assets back to picker selection
			if (null != assets) {
				for (Asset asset : assets) {
					asset.isSeleted = true;
				}
				SelectedAssets.getInstance().replaceSelected(assets);
			}
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	/**
	 * Shows the progress overlay and renders and writes on the calling thread. On success it
	 * broadcasts EXIT_PAGE and posts the CollageCreated action before finishing; on failure it
	 * hides the overlay so editing can go on.
	 */
	private void saveCollage() {
		doingLayout.setVisibility(View.VISIBLE);

		HashMap<String, String> map = new HashMap<>();
		map.put("collage_image_count", String.valueOf(imageCount));
		map.put("collage_template_id", templateId != null ? templateId : "");
		MobclickAgent.onEvent(this, "collage_use_template", map);

		if (saveComposition()) {
			BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_PAGE);
			MessageEvent.postAction("CollageCreated");
			finish();
        } else {
			doingLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Acts only when the inherited backPressed flag was set before this key-up, and clears the
     * flag on every key-up. Back first closes an open bar, then asks before discarding edits, else
     * finishes. The back key is always consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean oldBackPressed = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (oldBackPressed) {
                if (isBottomBarShown()) {
                    hideBottomBar();
                    return true;
				} else if(null != editView && editView.isEdited()){
					confirmDiscard();
				}else{
					finishWithResult();
				}
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called by the text editor. It tries the component that was opened first, then every text on
     * the page, matching by uuid. A match with no TextInfo is skipped and the search goes on.
     */
    @Override
	public void updateLabelIndex(MeasureTextEditFragment.MeasureModel model, int labelIndex) {
        textEditFragment = null;
        editView.markModified();

		if (editingTextComp != null && editingTextComp.uuid != null && editingTextComp.uuid.equals(model.getUuid())) {
			MeasureTextEditFragment.applyLabelIndex(editingTextComp, labelIndex);
			TextInfo info = editingTextComp.textInfo;
			if (info != null) {
				info.setText(model.getText());
				if (editView != null) editView.postInvalidate();
			}
			return;
		}

		if (paperModel == null) return;
		for (PaperModel.TextComp t : paperModel.getTexts()) {
			if (t.uuid != null && t.uuid.equals(model.getUuid())) {
				MeasureTextEditFragment.applyLabelIndex(t, labelIndex);
				TextInfo info = t.textInfo;
				if (info != null) {
					info.setText(model.getText());
					if (editView != null) editView.postInvalidate();
					return;
				}
			}
		}
	}

    @Override
	public void onModelUpdated(MeasureTextEditFragment.MeasureModel model) {
	}

    @Override
	public void onEditFinished(MeasureTextEditFragment.MeasureModel model) {
		textEditFragment = null;
	}

	@Override
	public void setupStatusBar() {
		hideStatusBar();
	}

	/**
	 * Gives the editor the open component only when it is a label; otherwise null.
	 */
	@Override
	public PaperModel.LabelComp getLabelComp() {
		return null != editingTextComp && editingTextComp instanceof PaperModel.LabelComp ? (PaperModel.LabelComp) editingTextComp : null;
	}

	/**
	 * Messages that arrive while the activity is finishing are dropped, so late network or loader
	 * replies never touch torn-down views.
	 */
	@Override
	public void onMessage(Message msg) {
		if(null == msg) return;
		if (isFinishing()) return;

		switch (msg.what) {
			case MSG_REDRAW:
			case MSG_REDRAW_ALT:
				if (null != editView) editView.postInvalidate();
				break;

            // Binds the page with both bitmap sources once all photo decodes are done, then hides
            // the overlay shown in onCreate.
            case MSG_PAPER_READY:
                loadingVisible = false;
                if (null != editView && null != paperModel) {
                    editView.setPaperModel(paperModel, bitmapCache, templateCache, null);
                }

                doingLayout.setVisibility(View.GONE);
                break;
                    
			case MSG_AUTO_HIDE:
				if (!editingLocked) hideBottomBar();
				break;

			// Cached groups failed to parse; falls back to local templates unless the network list
			// already arrived.
			case MSG_DEFAULT_TEMPLATE:
				if (templatesReady) break;
				refreshCategories();
				break;
				
			// Merges the locally known haibao and duoge templates for this image count into the
			// parsed categories, matching by getTitle. A haibao category is added first and a
			// duoge one last when missing. For example, server categories [A, B] plus three local
			// haibao items give [haibao, A, B].
			case MSG_TEMPLATES_LOADED:
			case MSG_TEMPLATES_LOADED_ALT:{
                loadingTemplates = false;
				@SuppressWarnings("unchecked")
				List<TemplateCategoryAdapter.Category> categories = (List<TemplateCategoryAdapter.Category>) msg.obj;
				List<ProductEditItem> duoges = TemplateManager.getInstance().getDuogeTemplates(imageCount);
				List<ProductEditItem> haibaos = TemplateManager.getInstance().getHaibaoTemplates(imageCount);
				if (null == categories) {
					categories = new ArrayList<>();
					if ((null != haibaos) && (!haibaos.isEmpty()))
						categories.add(new TemplateCategoryAdapter.Category(-2,"海报","haibao",haibaos));
					if ((null != duoges) && (!duoges.isEmpty()))
						categories.add(new TemplateCategoryAdapter.Category(-1,"多格","duoge",duoges));

				} else {
					if ((null != haibaos) && (!haibaos.isEmpty())){
						boolean found = false;
						for(TemplateCategoryAdapter.Category category: categories){
							if("haibao".equals(category.getTitle())) {
								found = true;
								category.getTemplates().addAll(haibaos); break;
							}
						}
						if(!found){
							categories.add(0,new TemplateCategoryAdapter.Category(-2,"海报","haibao",haibaos));
						}
					}

					if ((null != duoges) && (!duoges.isEmpty())){
						boolean found = false;
						for(TemplateCategoryAdapter.Category category: categories){
							if("duoge".equals(category.getTitle())) {
								found = true;
								category.getTemplates().addAll(duoges); break;
							}
						}
						if(!found){
							categories.add(new TemplateCategoryAdapter.Category(-1,"多格","duoge",duoges));
						}
					}
				}
				templatePanel.showCategories(categories,null != paperModel ? paperModel.getTemplateID(): null);

				// 自动隐藏
				if(!isBottomBarShown()) {
					hideBottomBar();
				}

				// Only the network result is written to the cache; re-saving a cached result would
				// change nothing.
				if(MSG_TEMPLATES_LOADED == msg.what){
					//更新分类缓存(缓存结果)
					saveTemplatesAsync(CollageEditActivity.this.imageCount,categories);
				}
				break;
			}
			case MSG_EMPTY_TEMPLATES:
                // Clears the flag set for the cache read; the local list is built only if no
                // network list came in first.
                preparing = false;
				//加载默认模板(同步)
				if (!templatesReady) refreshCategories();
				break;

            case MSG_PARSE_ERROR:
                loadingTemplates = false;
                showShortToast("解析模板出错!");
				refreshCategories();
				break;

			// templatesReady makes the cache task and the fallbacks stand down. Parsing is queued
			// on the load thread behind any running cache work. If the loader is already released,
			// the parse-error path shows the local list instead.
			case MSG_GROUPS_LOADED:
				//已经获取到数据，只需要解析，不需要等待(异步)
				templatesReady = true;
                loadingTemplates = true;
				requestingTemplates = false;
				//解析
				@SuppressWarnings("unchecked")
				final List<CollageTemplateGroup> groups = (List<CollageTemplateGroup>) msg.obj;
                // Copied into a final local so the posted task uses the count as it is now.
                final int imageCount = CollageEditActivity.this.imageCount;
				if(null != loadHandler && null != groups){
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //已经在子线程了，直接执行
                            loadTemplateGroups(groups,imageCount,MSG_TEMPLATES_LOADED,MSG_PARSE_ERROR);
                        }
                    });
                }else{
                    presenter.sendEmptyMessage(MSG_PARSE_ERROR);
				}
				break;

			// The toast and local list appear only when no cache read or cached parse is under
			// way; otherwise the cached list fills the panel.
			case MSG_GROUPS_FAILED:
				requestingTemplates = false;
                if (!preparing && !loadingTemplate) {
                    //没有正在加载缓存
                    showShortToast("获取模板失败!");
                    refreshCategories();
                }
				break;
				
			default:break;
		}
	}

	private void resetTemplateSelection() {
        TemplatePanelController panel = templatePanel;
        if(null == panel) return;
        panel.notifyTemplatesChanged();
    }

    private void updateImageProgress(String id,int status,int progress ) {
        if (TextUtils.isEmpty(id)) return;
        TemplatePanelController panel = templatePanel;
        if(null == panel) return;

        panel.applyProgress(id,status,progress);
    }

    /**
     * Picks a downloaded template (status 1) in three passes: first the haibao cover with a
     * nonzero id, then any nonzero id, then any. For items [X: status 1, id 0, haibao; Y: status
     * 0; Z: status 1, id 5, duoge], pass one finds nothing and pass two picks Z. Sets templateId
     * and templateCache as side effects; returns null when none is downloaded.
     */
    private PaperModel buildDefaultPaper() {
		if (null == assets) return null;

		List<ProductEditItem> items = TemplateManager.getInstance().getAllTemplates(imageCount);
		if (null == items || items.isEmpty()) return null;

        ProductEditItem selected = null;
		//1.首选已下载的海报分类
		for (ProductEditItem item: items) {
			if(1 == item.status && item.id != 0
                    && "haibao".equals(item.getCover())) {
				selected = item; break;
			}
		}

        //2.其次 已下载且编号不为0
		if(null == selected) {
			for (ProductEditItem item : items) {
				if (1 == item.status && item.id != 0) {
					selected = item; break;
				}
			}
		}
		//3. 兜底为已经下载的
		if(null == selected) {
			for (ProductEditItem item : items) {
				if (1 == item.status) {
                    selected = item; break;
				}
			}
		}
        if (null == selected) return null;

        this.templateId = selected.getCode();
        // The larger of template width and template height becomes the minimum decode size for
        // template images. See TemplateImageLoader.
        templateCache = new TemplateImageLoader(selected, Math.max(selected.getTemplateWidth(), selected.getTemplateHeight()));
        return buildPaperModelFromAssets(selected, assets);

	}

    /**
     * Only the template's first page is used; the page's image slots are filled from the picked
     * assets.
     */
    private PaperModel buildPaperModelFromAssets(ProductEditItem item, List<Asset> assets) {
        if (null == item || null == assets) return null;
        ArrayList<TemplateModel.TemplatePage> pages = item.getPages();
        if (null == pages || pages.isEmpty()) return null;
        TemplateModel.TemplatePage page = pages.get(0);
        PaperModel model = AlbumTemplateFactory.toPaperModel(page);
        if ( null == model) return null;
        PaperModelUpdater.setImages(model, assets, composeCallback);
        return model;
    }

    /**
     * Switches the page to another template while keeping the current photos. Picking the template
     * already in use changes nothing, though templateChosen is still set. A model cached for that
     * code is reused with the current images applied; otherwise a new one is built from the first
     * page. The old template bitmaps are cleared before a loader for the new template is bound.
     */
    private void applyTemplate(ProductEditItem item) {
        if (null == item || null == paperModel) return;

        templateChosen = true;
        PaperModel merged = null;
        if (null != paperModel.getTemplateID() && paperModel.getTemplateID().equals(item.getCode())) return;

		// 取消自动隐藏
		presenter.removeMessages(MSG_AUTO_HIDE);

        PaperModel cached = null == item.getCode() ? null : paperModelCache.get(item.getCode());
        if (null != cached) {
            merged = cached;
            PaperModelUpdater.applyImageChanges(merged, paperModel.getImages(), composeCallback);
        }else{
            merged = buildPaperModel(item, paperModel.getImages());
        }

        if (null == merged) return;

        templateId = item.getCode();
        if(null != templatePanel) templatePanel.setSelectedTemplate(templateId);
        paperModel = merged;

        if (!TextUtils.isEmpty(templateId)) {
            paperModelCache.put(templateId, paperModel);
        }

        clearTemplateCache();
        templateCache = new TemplateImageLoader(item, Math.max(item.getTemplateWidth(), item.getTemplateHeight()));
        if (null != editView) {
            editView.setPaperModel(paperModel, bitmapCache, templateCache, null);
        }
    }

    /**
     * Like buildPaperModelFromAssets, but copies image components from the current page instead of
     * reading assets.
     */
    private PaperModel buildPaperModel(ProductEditItem item, List<PaperModel.ImageComp> images) {
        if (null == item || null == images) return null;
        ArrayList<TemplateModel.TemplatePage> pages = item.getPages();
        if (null == pages || pages.isEmpty()) return null;

        TemplateModel.TemplatePage page = pages.get(0);
        PaperModel model = AlbumTemplateFactory.toPaperModel(page);
        if (null == model) return null;
        PaperModelUpdater.copyImages(model, images, composeCallback);
        return model;
    }

    private void clearTemplateCache() {
        if (null == templateCache) return;
        templateCache.getCache().clear();
    }

    private void clearImageCache() {
        bitmapCache.getCache().clear();
    }
    
	/**
	 * Drops rapid repeat taps so one template is not applied or downloaded twice.
	 */
	private void onTemplateSelected(ProductEditItem item) {
		if (isRapidRepeat()) return;
        handleTemplateClick(item);
	}

    /**
     * Status 1 applies at once; status 0 needs a network. When BApp.isLocationRestricted returns
     * true the download starts directly; otherwise a confirm dialog comes first. Status 2 only
     * records the pick, so onTemplateDownloaded applies it when the download completes.
     */
    private void handleTemplateClick(ProductEditItem item) {
        if (1 == item.status) {
            // apply cached template
            pendingTemplateId = item.getCode();
            applyTemplate(item);
        } else if (item.status == 0) {
            // download template
            if (!BApp.isNetworkAvailable()) {
                showNoNetworkToast();
                return;
            }
            if (BApp.isLocationRestricted(this)) {
                startTemplateDownload(item);
            } else {
                confirmWifiDownload(item);
            }
        } else if (2 == item.status) {
            pendingTemplateId = item.getCode();
            showShortToast("模板下载中,请稍候");
        }
    }

    /**
     * Needs at least 4 MB free. The template becomes pending only when TemplateManager accepts the
     * download.
     */
    private void startTemplateDownload(ProductEditItem item) {
        if (!checkStorage()) return;
        if (TemplateManager.getInstance().startDownload(item.getCode(), templateCallback)) {
            pendingTemplateId = item.getCode();
        }
    }

    private void confirmWifiDownload(final ProductEditItem item) {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Set before the download starts once the user agrees to download off Wi-Fi.
                BApp.forceWifi = true;
                startTemplateDownload(item);
            }

            @Override
            public void onCancel() {
            }
        };
        new ConfirmDialog(this, "\r\n当前不是WiFi网络,是否下载此模板?\r\n", "取消", "下载", listener).show();
    }

	private void confirmDiscard() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                CollageEditActivity.this.finishWithResult();
            }

            @Override
            public void onCancel() {
            }
        };
        new ConfirmDialog(this, "放弃修改?", "取消", "确认", listener).show();
    }

	/**
	 * Return codes: 0 is enough space, 1 is low space and 2 is no storage card; any other code
	 * fails without a toast.
	 */
	private boolean checkStorage() {
		int status = TemplateManager.checkFreeSpaceMb(4);
        switch (status) {
            case 0:
                return true;
            case 1:
                showShortToast("存储空间不足!");
                return false;
            case 2:
                showShortToast("找不到存储卡!");
                return false;
        }
        return false;
    }

    /**
     * Builds categories from the locally known templates by grouping on getCover against each
     * category's getTitle; items with a null cover share one category. A new category's id is
     * parsed from the item's name, or 0 when that fails. The duoge category is then moved to the
     * end. For example, covers [duoge, haibao, duoge] give [haibao, duoge(2)].
     */
    private void refreshCategories() {
        List<ProductEditItem> items = TemplateManager.getInstance().getAllTemplates(imageCount);
        List<TemplateCategoryAdapter.Category> categories = new ArrayList<>();

        if(null == items) {
            templatePanel.showCategories(categories, null != paperModel ? paperModel.getTemplateID(): null);
            return;
        }

        for(ProductEditItem item : items){
            TemplateCategoryAdapter.Category found = null;
            for(TemplateCategoryAdapter.Category category: categories){
                if(null == item.getCover()){
                    if(null == category.getTitle()) {
                        found = category; break;
                    }
                }else if(item.getCover().equals(category.getTitle())){
                    found = category; break;
                }
            }

            if(null == found) {
                long id = 0;
                try {
                    id = Long.parseLong(item.getName());
                }catch (Exception e){
                }
                found = new TemplateCategoryAdapter.Category(id,item.getThumbnail(),item.getCover(),new ArrayList<>());
                categories.add(found);
            }

            found.getTemplates().add(item);
        }

        //将多格排最后
        TemplateCategoryAdapter.Category duoge = null;
        for(TemplateCategoryAdapter.Category category: categories){
            if("duoge".equals(category.getTitle())){
                duoge = category;
                // Removing inside the for-each is followed at once by break, so iteration never
                // resumes on the changed list.
                categories.remove(category);
                break;
            }
        }
        if(null != duoge) categories.add(duoge);

        templatePanel.showCategories(categories, null != paperModel ? paperModel.getTemplateID(): null);
    }

    /**
     * AppConstants2.sentBytes is sent as productid and must be positive; otherwise main data is
     * fetched again and the request fails at once. Both early failures send MSG_GROUPS_FAILED so
     * the fallback list still appears. A successful body with a non-null list becomes
     * MSG_GROUPS_LOADED; anything else, including exceptions while reading, becomes
     * MSG_GROUPS_FAILED.
     */
    private void requestTemplateGroups(final int imageCount) {
        if(requestingTemplates) return;
		if (0L >= AppConstants2.sentBytes) {
			MainDataManager.fetchMainData(null);
            showShortToast("数据错误!");
			presenter.sendEmptyMessage(MSG_GROUPS_FAILED);
			return;
		}

		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			presenter.sendEmptyMessage(MSG_GROUPS_FAILED);
			return;
		}
		requestingTemplates = true;

		TemplateApiService apiService = new Retrofit.Builder()
				.baseUrl("https://api.collage.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getActiveClient())
				.build().create(TemplateApiService.class);
		final ActivityPresenter uiHandler = new ActivityPresenter(this);

        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("group", 1);
        params.put("piccount", imageCount);
        params.put("productid", AppConstants2.sentBytes);

        Call<ResultList<CollageTemplateGroup>> call = apiService.getCollageTemplate(params);
        //retrofit2.Call.execute()是同步的，enqueue()是异步的
        call.enqueue(new retrofit2.Callback<ResultList<CollageTemplateGroup>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<CollageTemplateGroup>> call, @NonNull Throwable t) {
                t.printStackTrace();
                uiHandler.sendEmptyMessage(MSG_GROUPS_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<CollageTemplateGroup>> call, @NonNull Response<ResultList<CollageTemplateGroup>> response) {
                try {
                    ResultList<CollageTemplateGroup> res = response.body();
                    if (null != res && res.isSuccess() && null != res.list) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_GROUPS_LOADED,res.list));
                    }else{
                        // 业务失败
                        String msg = null != res ? res.getResultdesc(): null;
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_GROUPS_FAILED,msg));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_GROUPS_FAILED);
                }
            }
        });

	}

    /**
     * Runs on the load thread for both the cached and the network groups, and callers pass the
     * result and error codes so each source is handled separately. Groups with no template list
     * are skipped. Each template is wrapped as a ProductEditItem and the list goes through
     * TemplateManager.mergeTemplates. Any exception sends msgError.
     */
    private void loadTemplateGroups(List<CollageTemplateGroup> groups,int imageCount, int msgResult, int msgError) {
        if (null == groups) {
			presenter.sendEmptyMessage(msgError);
            return;
        }
        try {
            ArrayList<TemplateCategoryAdapter.Category> categories = new ArrayList<>();
            for(CollageTemplateGroup group: groups){
                if(null != group.getTemplates()){
                    List<ProductEditItem> items = new ArrayList<>(groups.size());
                    for(TemplateNetModel template: group.getTemplates()){
                        ProductEditItem item = new ProductEditItem("pintu",String.valueOf(group.getId()), group.getTitle(), group.getCatno(), template, 2, imageCount, null, template.getVersion());
                        items.add(item);
                    }
                    items = TemplateManager.getInstance().mergeTemplates(items);
                    TemplateCategoryAdapter.Category category = new TemplateCategoryAdapter.Category(group.getId(),group.getTitle(),group.getCatno(),items);
                    categories.add(category);
                }
            }
			presenter.sendMessage(presenter.obtainMessage(msgResult,categories));

        }catch (Exception e){
            e.printStackTrace();
			presenter.sendEmptyMessage(msgError);
        }
    }

    /**
     * 模板下载完成，更新缓存
     * @param templateId 模板编号
     */
    private void onTemplateDownloaded(String templateId) {
        if (TextUtils.isEmpty(templateId)) return;
        if (!templateId.equals(pendingTemplateId)) return;
        // findTemplate may return null, which applyTemplate ignores.
        ProductEditItem selected = TemplateManager.getInstance().findTemplate(templateId);
        applyTemplate(selected);
    }


    /**
     * 保存分类列表(缓存)
     *
     * @param count 图片数量
     * @param templates 分类列表
     */
	private void saveTemplatesAsync(final int count,final List<TemplateCategoryAdapter.Category> templates){
		final Handler h = this.loadHandler;
		if(null == h) return;
		h.post(() -> cacheTemplates(count,templates));
	}

	private static void cacheTemplates(int count, List<TemplateCategoryAdapter.Category> templates) {
		CollageTemplateCache.saveTemplates(count, templates);
	}

	/**
	 * Renders the page with both bitmap sources and writes it as a JPEG. The two log lines are
	 * milliseconds since start, so the save figure includes the render time. The rendered bitmap
	 * is recycled once written, whether the write worked or not.
	 */
	private boolean saveComposition() {
		if (null == paperModel) {
			showShortToast("保存失败!");
			return false;
		}
        long nanos = System.nanoTime();
		// content render
		paperModel.setDrawFlag(0x02);
        Bitmap bitmap = PageRenderer.createBitmapWithHolders(paperModel, bitmapCache, templateCache);
        long take = System.nanoTime() - nanos;
        AppConstants2.logError(TAG, "create:" + (take / 1000 / 1000));
		if (null == bitmap) {
			showShortToast("保存失败!");
			return false;
		}

		File dest = saveBitmapToFile(bitmap);
        BitmapUtils.recycleBitmap(bitmap);

        take = System.nanoTime() - nanos;
        AppConstants2.logError(TAG, "save:" + (take / 1000 / 1000));
		if (null == dest || !dest.exists()) {
			showShortToast("保存失败!");
			return false;
		}

		showShortToast("保存成功!");
        AppConstants2.logError(TAG, "保存成功:" + dest.getAbsolutePath());
		MessageEvent.postActionWithData("CollageCreated", dest);
		return true;
	}

    /**
     * Creates missing parent folders, writes JPEG at quality 95 and always closes the stream. Only
     * after a successful compress is the file handed to the media scanner so the gallery lists it.
     * Returns the file only when compress returned true.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
		if (null == bitmap) {
			AppConstants2.logError(TAG, "图片为空,保存失败");
			return null;
		}
		File outFile = createOutputFile();
		if (null == outFile) {
			AppConstants2.logError(TAG, "保存路径异常");
			return null;
		}
		boolean result = false;
		try {
			OutputStream out = null;
			try {
				if (!outFile.getParentFile().exists()) outFile.getParentFile().mkdirs();
				out = new BufferedOutputStream(new FileOutputStream(outFile));
				result =  bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (null != out) {
					try {
						out.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(result){
				MediaScannerConnection.scanFile(
						this,
						new String[]{outFile.getCanonicalPath()},
						null, null);
			}else {
				AppConstants2.logError(TAG, "保存失败:" + outFile.getCanonicalPath());
			}

		}catch (Exception e){
			e.printStackTrace();
			outFile = null;
		}
		return result ? outFile : null;
	}

	/**
	 * Returns null when the collage folder is missing rather than creating it. A taken name is
	 * retried with a fresh formatNow value until the name is unused.
	 */
	private File createOutputFile() {
		File dir = PhotoLoader.getCollageDir();
		if(null == dir) return null;
		if (!dir.exists()) return null;
		File file = new File(dir, "collage." + BApp.formatNow() + ".jpg");
		while (file.exists()) {
			file = new File(dir, "collage." + BApp.formatNow() + ".jpg");
		}
		return file;
	}

    private void sendRedrawMessage() {
        presenter.sendEmptyMessage(MSG_REDRAW);
    }

    /**
     * The analytics event is logged before the null check. A fresh App config with size, paper and
     * material types is put on BApp.appConfig, and the picker selection is cleared before it opens
     * for one image.
     */
    private void changeImage() {
		MobclickAgent.onEvent(this,"book_change_image");

        if (null == changingImage) return;

        if (null != editView) {
            editView.stopFlash();
        }
		changeImageIndex = paperModel.getImages().indexOf(changingImage);

        App config = new App();
        BApp.appConfig = config;
        config.setSizeType(App.PrintSizeType.FIVE_INCH.getID());
        config.setPaperType(App.PrintPaperType.Fuji.getID());
        config.setMaterialType(App.PrintMaterialType.Matt.getID());

        SelectedAssets.getInstance().clearSelected();
        startActivityForResult(PickerActivity.newIntent(CollageEditActivity.this, 1, 1, 0, CustomSize.CollageSize, true, false, "pintu"), REQUEST_CHANGE_IMAGE);
    }

    
    /**
     * Editing needs both the component and its TextInfo. Image-text components pass their shown
     * width rounded to whole pixels; plain texts pass 0.
     */
    private void openTextEditor(PaperModel.TextComp comp) {
        if(!isAlive()) return;

        if (null != comp && null != comp.textInfo) {
            MeasureTextEditFragment.MeasureModel model;
            if (comp instanceof PaperModel.LabelComp) {
                PaperModel.LabelComp labelComp = (PaperModel.LabelComp) comp;
                model = MeasureTextEditFragment.MeasureModel.fromLabelComp(labelComp);
            }else if (comp instanceof PaperModel.ImageTextComp) {
                PaperModel.ImageTextComp imageTextComp = (PaperModel.ImageTextComp) comp;
                model = MeasureTextEditFragment.MeasureModel.fromTextComp(comp,Math.round(imageTextComp.imageShowBoundWidth));
            } else {
                model = MeasureTextEditFragment.MeasureModel.fromTextComp(comp,0);
            }
            editingTextComp = comp;

            textEditFragment = MeasureTextEditFragment.newInstance(model, 0,true);
            textEditFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
            textEditFragment.show(getSupportFragmentManager(), MeasureTextEditFragment.class.getName());
        }
    }

    /**
     * Looks the comp up again by saved index, because the activity may have been recreated while
     * the picker was open. An index outside the current list is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CHANGE_IMAGE == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data && null != data.getExtras()) {
                Asset image = data.getExtras().getParcelable("IMAGE_ASSET");
                if (null == image || TextUtils.isEmpty(image.file())) {
                    return;
                }
                if (changeImageIndex < 0 || null == paperModel || changeImageIndex >= paperModel.getImages().size()) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                changingImage = paperModel.getImages().get(changeImageIndex);
                String oldFile = changingImage.file;
                boolean fileShared = false;
                for (PaperModel.ImageComp comp : paperModel.getImages()) {
                    if (comp != changingImage && null != changingImage.file && changingImage.file.equals(comp.file)) {
                        fileShared = true;
                        break;
                    }
                }
                // 旧图片不再被其他位置使用时释放其缓存
                if (!fileShared && null != changingImage.file) {
                    Bitmap oldBitmap = bitmapCache.remove(changingImage.file);
                    if (null != oldBitmap && !oldBitmap.isRecycled()) {
                        BitmapUtils.recycleBitmap(oldBitmap);
                    }
                }
                changingImage.setImageCompFile(image);

                // Only the first date stamp and first address stamp tied to this slot are
                // recomputed.
                ArrayList<PaperModel.DateComp> dateComps = paperModel.getDateComps();
                if(null != dateComps && !dateComps.isEmpty()){
                    for(PaperModel.DateComp dateComp: dateComps){
                        if(changeImageIndex == dateComp.picIndex){
                            changingImage.dataTaken = PaperModelUpdater.updateDate(dateComp, changingImage.dataTaken, changingImage.file);
                            paperModel.setDate(changingImage.dataTaken);
                            break;
                        }
                    }
                }

                ArrayList<PaperModel.AddressComp> addressComps = paperModel.getAddressComps();
                if(null != addressComps && !addressComps.isEmpty()){
                    for(PaperModel.AddressComp addressComp: addressComps){
                        if(changeImageIndex == addressComp.picIndex){
                            // 重新计算地址
                            PaperModelUpdater.updateAddress(addressComp, changingImage.file, composeCallback);
                            break;
                        }
                    }
                }

                // load the new image bitmap and refresh
                Bitmap newBitmap = decodeSampledBitmap(changingImage.file, Math.max(paperModel.getWidth(), paperModel.getHeight()));
                if (null != newBitmap && !newBitmap.isRecycled()) {
                    bitmapCache.putBitmap(changingImage.file, newBitmap);
                }
                editView.markChanged();
                if (null != editView) editView.postInvalidate();
                // update assets list
                if (null != assets) {
					if (!TextUtils.isEmpty(oldFile)) {
						int hitIndex = -1;
						for (int i = 0; i < assets.size(); i++) {
							Asset a = assets.get(i);
							if (oldFile.equals(a.file())) {
								hitIndex = i;
								break;
							}
						}
						if (hitIndex >= 0) {
							assets.remove(hitIndex);
							// keep position
							assets.add(hitIndex, image);
						} else {
							assets.add(image);
						}
					} else {
						assets.add(image);
					}
				}
				imagesChanged = true;
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * On first launch the state comes from the intent extras, after recreation from the saved
     * bundle. restoreInstanceState must run before the null check because it builds the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        } else {
            bundle = savedInstanceState;
        }
        restoreInstanceState(bundle);

		if (null == paperModel) {
			showShortToast("数据异常!");
			finish();
			return;
		}
		animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		
        this.setContentView(R.layout.activity_collage_edit);

        initViews();
        applyTopPadding(cancelButton);
        applyTopPadding(saveButton);

		changeTemplateButton.setSelected(true);
		editView.setOnTouchListener((v, event) -> onEditTouch(v, event));
		editView.setOnEditListener(editListener);

        templatePanel = new TemplatePanelController(this);
        templatePanel.setListener(templateSelectListener);

        // 请求网络模板
        requestTemplateGroups(imageCount);
        // 加载线程
		startLoadThread();
		//读取本地缓存的模板
		if(!CollageTemplateCache.isLoaded(imageCount)) {
            preparing = true;
			loadHandler.post(loadTemplatesTask);
		}
        loadingVisible = true;
        doingLayout.setVisibility(View.VISIBLE);
        // Every photo is decoded to the page's larger side; a 1080x1920 page decodes to fit 1920.
        // Each decode is a separate task so notifyImagesCached, posted last, runs after all of
        // them.
        int targetSize = Math.max(paperModel.getWidth(), paperModel.getHeight());
        for (PaperModel.ImageComp comp : paperModel.getImages()) {
            loadHandler.post(() -> cacheImageBitmap(comp, targetSize));
        }
        loadHandler.post(() -> notifyImagesCached());

		if (!templateChosen) presenter.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 1600);

		View.OnTouchListener onTouchListener = (v, event) -> onListTouch(v,event);
		templatesLayout.setOnTouchListener(onTouchListener);
		changeTemplatesView.setOnTouchListener(onTouchListener);
		categoryView.setOnTouchListener(onTouchListener);

		// Posted so the analytics call runs after onCreate returns.
		presenter.post(() -> reportImageCount());
	}
	
	
    
    /**
     * Calling it again while the thread exists does nothing.
     */
    private void startLoadThread() {
        if(null != loadThread) return;
        loadThread = new HandlerThread("CollageLoadThread");
        loadThread.start();
        loadHandler = new Handler(loadThread.getLooper());
    }
    
	/**
	 * Pending tasks are dropped and the looper quits. Nulling the fields makes later posts skip,
	 * while a task already running still completes.
	 */
	private void releaseLoader() {
		if (null != loadHandler) {
			loadHandler.removeCallbacksAndMessages(null);
			loadHandler = null;
		}
		if (null != loadThread) {
			loadThread.quit();
			loadThread = null;
		}
    }
	
	/**
	 * The loader is stopped first so queued decodes cannot refill the caches after they are
	 * cleared.
	 */
	@Override
    protected void onDestroy() {
		releaseLoader();
        for (Bitmap bitmap : sharedBitmaps.values()) {
            if (null != bitmap && !bitmap.isRecycled()) {
                BitmapUtils.recycleBitmap(bitmap);
            }
        }
        sharedBitmaps.clear();
        clearImageCache();
        clearTemplateCache();
		paperModelCache.clear();
        super.onDestroy();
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
     * paperModel is stored as a Serializable, and the same keys are read back in
     * restoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putInt(EXTRA_IMAGES_COUNT, imageCount);
        outState.putParcelableArrayList(EXTRA_IMAGES, assets);
        outState.putSerializable("ASSET_ENTITY", paperModel);
        outState.putString(EXTRA_TEMPLATE_ID, templateId);
        outState.putInt(CHANGE_IMAGE_INDEX, changeImageIndex);
        outState.putBoolean(EXTRA_IMAGES_CHANGED, imagesChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * With no saved page but with assets, as on first launch, a default page is built. With a
     * saved page and template id, a loader is made from the id sized to the page's larger side.
     * Otherwise paperModel stays null and onCreate finishes.
     */
    private void restoreInstanceState(Bundle bundle) {
        if (null == bundle) return;

        productType = bundle.getString("KEY_PRODUCT_TYPE");
        imageCount = bundle.getInt(EXTRA_IMAGES_COUNT);
        assets = bundle.getParcelableArrayList(EXTRA_IMAGES);
        changeImageIndex = bundle.getInt(CHANGE_IMAGE_INDEX);
        paperModel = (PaperModel) bundle.getSerializable("ASSET_ENTITY");
        templateId = bundle.getString(EXTRA_TEMPLATE_ID);
        imagesChanged = bundle.getBoolean(EXTRA_IMAGES_CHANGED, false);
        if (null == paperModel && null != assets) {
        	paperModel = buildDefaultPaper();
        	if(!TextUtils.isEmpty(templateId)) paperModelCache.put(templateId, paperModel);
		} else if (!TextUtils.isEmpty(templateId)) {
			templateCache = new TemplateImageLoader(templateId, Math.max(paperModel.getWidth(),paperModel.getHeight()));
			if (null != paperModel) {
				paperModelCache.put(templateId, paperModel);
			}
		}
    }

    /**
     * Every button and the root layout send clicks to onClick.
     */
    private void initViews() {
		cancelButton = findViewById(R.id.btn_cancel_collage);
		saveButton = findViewById(R.id.btn_save_collage);
		rootLayout = findViewById(R.id.activity_collage_edit);
        editView = findViewById(R.id.edit_view);
        doingLayout = findViewById(R.id.doing_layout);
		bottomBar = findViewById(R.id.edit_bottom_bar);
		changeTemplateButton = findViewById(R.id.img_change_template);
		templatesLayout = findViewById(R.id.templates_layout);
		changeTemplatesView = findViewById(R.id.change_templates);
        categoryView = findViewById(R.id.change_template_category);

		changeTemplateButton.setOnClickListener(v -> onClick(v));
		cancelButton.setOnClickListener(v -> onClick(v));
		saveButton.setOnClickListener(v -> onClick(v));
		rootLayout.setOnClickListener(v -> onClick(v));
    }

    private boolean isBottomBarShown() {
        return bottomBarShown;
    }

    /**
     * Rapid repeat taps are dropped. Cancel finishes without the discard prompt that back shows.
     * Save closes the bar first, and a tap on the root layout only closes the bar.
     */
    private void onClick(final View v) {
        if(null == v) return;
        if (isRapidRepeat()) { //双击
            return;
        }
        final int id = v.getId();

        if(id == R.id.img_change_template){
            if (isBottomBarShown()) {
                hideBottomBar();
            } else {
                showBottomBar();
            }
			editView.hidePopup();
        }else if(id == R.id.btn_cancel_collage){
            finishWithResult();
        }else if(id == R.id.btn_save_collage){
            if (isBottomBarShown()) {
                hideBottomBar();
            }
            saveCollage();
			editView.hidePopup();
        }else if(id == R.id.activity_collage_edit){
            if (isBottomBarShown()) {
                hideBottomBar();
            }
        }
    }

    /**
     * Closes the bar on touch down and returns false, so the edit view still receives the gesture.
     */
    private boolean onEditTouch(View v, MotionEvent event) {
		if (isBottomBarShown() && event.getAction() == MotionEvent.ACTION_DOWN) {
			hideBottomBar();
		}
		return false;
    }

	/**
	 * The flag changes at once while the animation is still running.
	 */
	private void showBottomBar() {
		animateBottomBarIn();
		changeTemplateButton.setSelected(true);
		bottomBarShown = true;
	}
	private void hideBottomBar() {
		animateBottomBarOut();
		changeTemplateButton.setSelected(false);
		bottomBarShown = false;
	}

	/**
	 * The hidden position moves the bar down by its height minus the button height, leaving a
	 * strip as tall as the button. For a 400 px bar and a 100 px button that is 300 px, with 100
	 * px showing.
	 */
	private void animateBottomBarIn() {
		int changeTemplatesHeight = changeTemplateButton.getHeight();
		int templatesHeight = bottomBar.getHeight();
		ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomBar, "translationY", templatesHeight - changeTemplatesHeight, 0);
		bottomAnim.setDuration(animDuration);
		bottomAnim.start();
	}

	private void animateBottomBarOut() {
		int changeTemplatesHeight = changeTemplateButton.getHeight();
		int templatesHeight = bottomBar.getHeight();
		ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, templatesHeight - changeTemplatesHeight);
		bottomAnim.setDuration(animDuration * 3L / 2L);
		bottomAnim.start();
	}

    /**
     * A field initializer, so it is set before onCreate passes it to the panel.
     */
    private TemplateSelectListener templateSelectListener = new TemplateSelectListener() {
        @Override
        public void onSelect(ProductEditItem item) {
            onTemplateSelected(item);
        }
    };

	/**
	 * Raises each requested side to at least minSize before loading. With minSize 1920, a request
	 * of 300x200 becomes 1920x1920 and 2500x1000 becomes 2500x1920.
	 */
	private static class TemplateImageLoader extends BitmapCache {
		private final int minSize;

		public TemplateImageLoader(ProductEditItem item, int minSize) {
			super(item);
			this.minSize = minSize;
		}

		public TemplateImageLoader(String templateId, int minSize) {
			super(templateId);
			this.minSize = minSize;
		}

		@Override
		public Bitmap get(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
			return super.get(path, Math.max(maxWidth, minSize), Math.max(maxHeight, minSize), config);
		}
	}

}
