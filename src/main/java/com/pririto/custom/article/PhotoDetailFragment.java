/*
 * Shows a full-screen, swipeable gallery of images in a dialog, with a page counter and optional
 * save and share buttons. The arguments from newInstance, or the saved state on recreation, supply
 * the image list, an optional parallel mask list, the starting URL and the button flags. onCreate
 * restores them, onCreateView binds the views, onViewCreated applies immersive mode and the notch
 * margin, and onActivityCreated wires the pager. Page changes run updatePosition, which keeps
 * currentIndex, currentUrl and currentSourceUrl in step with the pager. Save, share and photo taps
 * go to a PhotoActionListener: the host activity if it implements one, otherwise an internal
 * handler that holds the fragment weakly.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.activity.ShareFileActivity;
import com.pririto.custom.album.ImageDetailActivity;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.OsUtils;
import com.pririto.custom.view.ViewPagerHack;
import com.pririto.liuying.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoDetailFragment extends DialogFragment {
    private static final String TAG = "l1";


    /**
     * These bundle keys are shared by newInstance, onSaveInstanceState and restoreArguments, so
     * one reader handles both the first launch and recreation.
     */
    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_MASK_IMAGES = "EXTRA_MASK_IMAGES";
    private static final String EXTRA_CURRENT_URL = "EXTRA_CURRENT_URL";
    private static final String EXTRA_CAN_SAVE = "EXTRA_CAN_SAVE";
    private static final String EXTRA_CAN_SHARE = "EXTRA_CAN_SHARE";
    private static final String PIC_PREFIX = "article.pic.";

    ViewPagerHack imagePager;
    TextView positionTip;
    TextView saveButton;
    TextView shareButton;
    View fakeBar;

    /**
     * Set in onAttach and cleared in onDetach; clicks and taps are dropped while it is null.
     */
    private PhotoActionListener actionListener;
    /**
     * The single toast on screen; showToast cancels it before making a new one, so messages
     * replace each other instead of queueing.
     */
    private Toast toast;

    /**
     * Time of the last accepted save or share click, used by onClick to ignore repeats within 500
     * ms.
     */
    private long lastClickTime;

    private ArrayList<String> images;
    /**
     * 与{@link #images}按位置对应，保存和分享时优先使用
     */
    private ArrayList<String> maskImages;
    private String currentUrl;
    /**
     * 保存和分享所用的图地址
     */
    private String currentSourceUrl;
    /**
     * Stays -1 until restoreArguments runs. It then becomes the index of currentUrl in images, or
     * 0 when that URL is missing or not found.
     */
    private int currentIndex = -1;
    private boolean canSave = true;
    private boolean canShare = true;
    /**
     * Created with the fragment so that onCreate can attach the tap listener before the pager
     * exists; its image list is set in onActivityCreated.
     */
    private PhotoPagerAdapter adapter = new PhotoPagerAdapter(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each page change refreshes the counter and the URLs that save and share will use.
            PhotoDetailFragment.this.updatePosition();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The starting page is found by value: currentUrl is looked up in images, so it must equal one
     * entry exactly, otherwise the gallery opens at the first image.
     */
    public static PhotoDetailFragment newInstance(@NonNull ArrayList<String> images, @Nullable ArrayList<String> maskImages,
                                                  @NonNull String currentUrl, boolean canShare, boolean canSave) {
        PhotoDetailFragment f = new PhotoDetailFragment();
        Bundle bundle = new Bundle(4);

        bundle.putStringArrayList(EXTRA_IMAGES, images);
        bundle.putStringArrayList(EXTRA_MASK_IMAGES, maskImages);
        bundle.putString(EXTRA_CURRENT_URL, currentUrl);
        bundle.putBoolean(EXTRA_CAN_SHARE, canShare);
        bundle.putBoolean(EXTRA_CAN_SAVE, canSave);

        f.setArguments(bundle);
        return f;
    }

    /**
     * Does nothing without an activity or text. The previous toast is cancelled first, and nothing
     * new is shown once the activity is finishing or destroyed.
     */
    private void showToast(String text) {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (activity.isFinishing() || (MoneyFormatter.hasJellyBeanMr1() && activity.isDestroyed())) {
            return;
        }
        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Derives the counter and both URLs from the pager's current page. For example, page 2 of
     * images [a, b, c] with maskImages [ma, mb] gives the text "3/3", currentUrl c and
     * currentSourceUrl c, because the mask list has no third entry.
     */
    private void updatePosition() {
        // Returns early when called before bindViews has found the views.
        if (imagePager == null || positionTip == null) {
            return;
        }
        currentIndex = imagePager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (images != null) {
            positionTip.setText((currentIndex + 1) + "/" + images.size());
        } else {
            positionTip.setText("");
        }
        // An out-of-range index leaves currentUrl null, and the built-in handler's save ignores a
        // null URL.
        if (images != null && currentIndex < images.size()) {
            currentUrl = images.get(currentIndex);
        } else {
            currentUrl = null;
        }

        currentSourceUrl = currentUrl;
        if (maskImages != null && currentIndex < maskImages.size()) {
            currentSourceUrl = maskImages.get(currentIndex);
        }
    }

    /**
     * Must run before onActivityCreated, which uses the pager and the buttons without null checks.
     */
    private void bindViews(View root) {
        imagePager = root.findViewById(R.id.images_detail_pager);
        positionTip = root.findViewById(R.id.txt_position_tip);
        saveButton = root.findViewById(R.id.txt_save);
        shareButton = root.findViewById(R.id.txt_share);
        fakeBar = root.findViewById(R.id.fake_bar);

        saveButton.setOnClickListener(this::onClick);
        shareButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (canSave) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        if (canShare) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        int margin = (int) getResources().getDimension(R.dimen.image_detail_pager_margin);
        imagePager.setPageMargin(margin);
        // Only one neighbouring page on each side is kept built, so at most three PhotoViews and
        // their image loads exist at once.
        imagePager.setOffscreenPageLimit(1);
        imagePager.addOnPageChangeListener(pageChangeListener);
        adapter.setImages(images);
        imagePager.setAdapter(adapter);
        // updatePosition is called directly afterwards, because selecting the page the pager
        // already shows, such as index 0, does not report a page change.
        if (images != null && images.size() > 0) {
            imagePager.setCurrentItem(currentIndex);
        }
        updatePosition();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host activity that implements PhotoActionListener handles dismiss, share and save
        // itself; otherwise the internal handler does.
        if (context instanceof PhotoActionListener) {
            actionListener = (PhotoActionListener) context;
        } else {
            actionListener = new PhotoActionHandler(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the original arguments. onSaveInstanceState stores the
        // URL of the page being viewed, so recreation reopens on that page rather than on the one
        // first requested.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreArguments(arguments);

        adapter.setTapListener(this::onPhotoTap);
    }

    /**
     * Restores the lists, the flags and the start position; the flags default to true when absent.
     * Example: images [a, b, c], currentUrl b and maskImages [ma] give currentIndex 1 and
     * currentSourceUrl b, because the mask list has no index 1.
     */
    private void restoreArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        images = arguments.getStringArrayList(EXTRA_IMAGES);
        maskImages = arguments.getStringArrayList(EXTRA_MASK_IMAGES);
        currentUrl = arguments.getString(EXTRA_CURRENT_URL);
        canSave = arguments.getBoolean(EXTRA_CAN_SAVE, true);
        canShare = arguments.getBoolean(EXTRA_CAN_SHARE, true);
        if (images != null && !TextUtils.isEmpty(currentUrl)) {
            currentIndex = images.indexOf(currentUrl);
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        currentSourceUrl = currentUrl;
        if (maskImages != null && currentIndex < maskImages.size()) {
            currentSourceUrl = maskImages.get(currentIndex);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the internal handler is released; a listener supplied by the host activity is just
        // dropped.
        if (actionListener != null && actionListener instanceof PhotoActionHandler) {
            ((PhotoActionHandler) actionListener).release();
        }
        actionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                // Let the dialog fill the whole screen
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // -1 is MATCH_PARENT, applied to both width and height; the attributes are set
                // before super.onResume runs.
                windowParams.width = -1;
                windowParams.height = -1;
                window.setAttributes(windowParams);


                MoneyFormatter.setupWindow(window);
            }
        }

        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys newInstance uses, with currentUrl now holding the page on screen,
        // so restoreArguments can read either bundle.
        outState.putStringArrayList(EXTRA_IMAGES, images);
        outState.putStringArrayList(EXTRA_MASK_IMAGES, maskImages);
        outState.putString(EXTRA_CURRENT_URL, currentUrl);
        outState.putBoolean(EXTRA_CAN_SAVE, canSave);
        outState.putBoolean(EXTRA_CAN_SHARE, canShare);
        super.onSaveInstanceState(outState);
    }

    private void onClick(View view) {
        // Debounce: a second click 400 ms after an accepted one is ignored, while one 600 ms later
        // goes through. The time is recorded before the listener check, so a click with no
        // listener still starts the 500 ms window.
        if (view == null || System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (actionListener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.txt_save) {
            // Both actions pass currentSourceUrl, which is the mask image when one exists for this
            // page, not the displayed URL.
            actionListener.save(currentSourceUrl);
        } else if (id == R.id.txt_share) {
            actionListener.share(currentSourceUrl);
        }
    }

    /**
     * Any tap on a photo asks the listener to dismiss; the tap coordinates are ignored.
     */
    private void onPhotoTap(View view, float x, float y) {
        if (actionListener != null) {
            actionListener.dismiss();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the views exist, so that fakeBar has already been found for the margin
        // adjustment.
        setupImmersiveBar();
        adjustTopMargin(fakeBar);
    }

    /**
     * 沉浸式，无刘海
     */
    protected void setupImmersiveBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        immersionBar.fullScreen(true);
        immersionBar.init();
    }

    /**
     * Pushes the view below a display notch by setting its top margin to the larger of its current
     * margin and the notch height. For example, margin 10 with notch 80 gives 80, and margin 100
     * stays 100. Nothing changes without a notch or when the view's params carry no margins.
     */
    protected void adjustTopMargin(View fakeView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int height = OsUtils.getNotchHeight(activity);
        if (fakeView != null && height > 0) {
            ViewGroup.LayoutParams layoutParams = fakeView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = ((ViewGroup.MarginLayoutParams) layoutParams);
                margin.setMargins(margin.leftMargin, Math.max(margin.topMargin, height),
                        margin.rightMargin, margin.bottomMargin);
                fakeView.setLayoutParams(margin);
            }
        }
    }

    /**
     * Contract for the three user actions, implemented either by the host activity or by
     * PhotoActionHandler.
     */
    public interface PhotoActionListener {
        void dismiss();

        void share(String url);

        void save(String url);
    }

    /**
     * Holds the fragment through a WeakReference so a pending save callback does not keep a
     * dismissed fragment alive; each action quietly returns once the fragment is gone.
     */
    private static class PhotoActionHandler implements PhotoActionListener {
        private final WeakReference<PhotoDetailFragment> fragmentRef;
        private ImageDetailActivity.ImageSaver saveTask;

        PhotoActionHandler(PhotoDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dismiss() {
            PhotoDetailFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }
            // dismissAllowingStateLoss avoids the exception that a plain dismiss throws after the
            // state has been saved; a fragment that is not visible is left alone.
            if (fragment.isVisible()) {
                fragment.dismissAllowingStateLoss();
            }
        }

        @Override
        public void share(String url) {
            PhotoDetailFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            fragment.shareImage(url);
        }

        @Override
        public void save(String url) {
            // Each save builds a new ImageSaver and keeps it in saveTask until release; empty or
            // null URLs are ignored.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            saveTask = new ImageDetailActivity.ImageSaver(new ImageDetailActivity.ImageSaver.SaveCallback() {
                @Override
                public void showMessage(String message) {
                    PhotoDetailFragment fragment = fragmentRef.get();

                    if (fragment == null) {
                        return;
                    }
                    fragment.showToast(message);
                }

                @Override
                public Context getContext() {
                    Fragment fragment = fragmentRef.get();
                    return fragment == null || fragment.getContext() == null ? null : fragment.getContext().getApplicationContext();
                }
            });
            saveTask.saveToAlbum(url);
        }

        void release() {
            saveTask = null;
        }
    }

    /**
     * Creates one PhotoView per page, loads its image with Glide and forwards photo taps to
     * tapListener.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {
        private final Fragment fragment;
        private ArrayList<String> images;
        private PhotoTapListener tapListener;
        /**
         * Size cap for remote images, read from the screen on the first load; 480x800 stays in use
         * if reading the screen fails.
         */
        private int maxWidth = 480;
        private int maxHeight = 800;
        private boolean sizeMeasured = false;

        public PhotoPagerAdapter(@NonNull Fragment fragment) {
            this.fragment = fragment;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public void setTapListener(PhotoTapListener tapListener) {
            this.tapListener = tapListener;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the PhotoView itself as the page key.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (PhotoPagerAdapter.this.tapListener != null) {
                        PhotoPagerAdapter.this.tapListener.onPhotoTap(view, x, y);
                    }
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
            container.addView(photoView);
            // Out-of-range positions get a null path, which shows the loading drawable.
            String path = (images != null && position >= 0 && position < images.size()) ? images.get(position) : null;
            loadImage(path, photoView, container.getContext());
            return photoView;
        }

        private void loadImage(String path, ImageView photoView, Context context) {
            // Measured only once; an exception leaves sizeMeasured false, so the next load tries
            // again.
            if (!sizeMeasured) {
                // Screen size, at least 480x800, limits the size of remote images
                try {
                    DisplayMetrics displayMetrics = fragment.getResources().getDisplayMetrics();
                    int w = displayMetrics.widthPixels;
                    int h = displayMetrics.heightPixels;
                    // For example, a 1080x2340 screen gives 1080x2340, while 320x480 is raised to
                    // 480x800.
                    maxWidth = Math.max(w, 480);
                    maxHeight = Math.max(h, 800);
                    sizeMeasured = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.ofUri(path);

                // Remote images keep their downloaded data in Glide's disk cache and are decoded
                // no larger than the cap, then scaled to fit inside the view.
                if (scheme == ImageLoader.ImageDownloader.Scheme.HTTP ||
                        scheme == ImageLoader.ImageDownloader.Scheme.HTTPS) {
                    Glide.with(fragment).load(path).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.default_img_trans_bg).error(R.drawable.default_img_trans_bg).override(maxWidth, maxHeight).fitCenter().into(photoView);
                } else {
                    String uri = path;

                    // Paths without a recognised scheme, such as a bare file path, are wrapped as
                    // file URIs; local images skip disk caching and the size cap.
                    if (scheme == ImageLoader.ImageDownloader.Scheme.UNKNOWN) {
                        uri = ImageLoader.ImageDownloader.Scheme.FILE.wrap(path);
                    }
                    Glide.with(fragment).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.default_img_trans_bg).error(R.drawable.default_img_trans_bg).fitCenter().into(photoView);
                }
            } else {
                // With no path, the loading drawable is shown instead of an image.
                Glide.with(fragment).load(R.drawable.ic_loading).fitCenter().into(photoView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Removes the PhotoView that instantiateItem added, since that view is also the page
            // key.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {

        }

        interface PhotoTapListener {
            void onPhotoTap(View view, float x, float y);
        }
    }

    /**
     * Launches the share screen for the given URL and replaces the host activity's transition with
     * a slide from the bottom.
     */
    void shareImage(String src) {
        ShareFileActivity.launch(getContext(), src);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    }

}
