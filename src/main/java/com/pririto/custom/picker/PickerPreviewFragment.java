/*
 * Shows a swipeable full-screen preview of assets supplied by the hosting activity. Depending on
 * doneEnabled, it shows either the host's selected assets or all of its picker assets. The title
 * shows the position and total, and the bottom bar shows the current asset's selection state and
 * the selected count. Back, next and select clicks go to the host. A tap on any page slides both
 * bars in or out. The host is taken in onAttach only if the context implements PickerHost and is
 * cleared in onDetach. Without a host, counts read 0 and clicks do nothing. The newInstance
 * arguments are read in onCreate, and setData can reconfigure the fragment later.
 */
package com.pririto.custom.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.Asset;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ViewPagerHack;
import com.pririto.liuying.R;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PickerPreviewFragment extends BaseFragment {
    private static final String LOG_TAG = "e0";

    private static final String ARG_DONE_NAME_KEY = "ARG_DONE_NAME";

    private static final String ARG_POSITION_KEY = "ARG_POSITION";

    private static final String ARG_DONE_ENABLE_KEY = "ARG_DONE_ENABLE";

    private static final String ARG_SHOW_ANIMATE_KEY = "ARG_SHOW_ANIMATE";

    // UI Stuff
    ViewPagerHack pager;
    TextView backButton;
    TextView titleText;
    TextView nextButton;
    RelativeLayout titleBar;
    TextView selectButton;
    TextView selectedCountText;
    LinearLayout bottomBar;

    private PickerHost host;
    /**
     * The adapter is built with this fragment so Glide loads follow its lifecycle. It keeps its
     * own copy of the asset list, and the position and total are read from that copy, not from the
     * host.
     */
    private PhotoPagerAdapter mAdapter=new PhotoPagerAdapter(this);

    // 动画执行的时间

    private int animDuration = 200;
    /**
     * Flipped by page taps. setData forces the bars back to shown.
     */
    private boolean barsHidden;
    /**
     * Seeded from the arguments, then refreshed from the pager in getCurrentAsset and clamped to 0
     * or more before use.
     */
    private int currentPosition;

    private String doneName;

    private boolean showAnimate;

    private boolean doneEnabled;

    public PickerPreviewFragment() {

    }

    /**
     * Returns 0 when there is no host or the host returns a null list.
     */
    private int getSelectedCount() {
        if (host!=null) {
            ArrayList<Asset> assets = host.getSelectedAssets();
            if (assets!=null) {
                return assets.size();
            }
        }
        return 0;
    }

    /**
     * This also stores the pager's current item in currentPosition, which updateUi uses for the
     * title, so call it first. It returns null before the views are bound, without a host, or when
     * the position is past the adapter's copy. For example, an empty list gives position 0 and
     * size 0, so the result is null.
     */
    private Asset getCurrentAsset()
    {
        if (pager == null)
        {
            return null;
        }
        currentPosition = pager.getCurrentItem();
        if (currentPosition < 0)
        {
            currentPosition = 0;
        }
        Asset assetChecked = null;
        if (host != null)
        {
            ArrayList<Asset> assets = mAdapter.assets;
            if (currentPosition < assets.size())
            {
                assetChecked = assets.get(currentPosition);
            }
        }

        return assetChecked;
    }
    /**
     * Counts the adapter's copy, which is never null. Returns 0 without a host.
     */
    private int getTotalCount() {
        int total = 0;
        if (host!=null) {
            ArrayList<Asset> assets = mAdapter.assets;
            total = (null != assets) ? assets.size() : 0;
        }
        return total;
    }

    /**
     * doneEnabled true previews only the selected assets, false all picker assets. Returns null
     * without a host, which setAssets treats as empty.
     */
    private ArrayList<Asset> getPagerAssets() {
        if (host ==null)return null;
        return doneEnabled?host.getSelectedAssets():host.getPickerAssets();
    }

    /**
     * All three click listeners go to onClick, which branches on the view id.
     */
    private void bindViews(View rootView) {
        pager = (ViewPagerHack) rootView.findViewById(R.id.pager);
        // Title Stuff
        backButton = (TextView) rootView.findViewById(R.id.btn_titlebar_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_titlebar_title);
        nextButton = (TextView) rootView.findViewById(R.id.btn_titlebar_next);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar_root);
        // Bottom Stuff
        selectButton = (TextView) rootView.findViewById(R.id.select_button);
        selectedCountText = (TextView) rootView.findViewById(R.id.selected_number);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_bar);
        backButton.setOnClickListener(v -> onClick(v));
        nextButton.setOnClickListener(v -> onClick(v));
        selectButton.setOnClickListener(v -> onClick(v));
    }

    private void toggleBars() {
        barsHidden = !barsHidden;
        animateBars();
    }

    /**
     * The arguments are stored under the same keys that onCreate reads back.
     */
    public static PickerPreviewFragment newInstance(String doneName, int position, boolean doneEnable,boolean showAnimate) {
        PickerPreviewFragment f = new PickerPreviewFragment();
        Bundle arg = new Bundle(4);
        arg.putString(ARG_DONE_NAME_KEY, doneName);
        arg.putInt(ARG_POSITION_KEY, position);
        arg.putBoolean(ARG_DONE_ENABLE_KEY, doneEnable);
        arg.putBoolean(ARG_SHOW_ANIMATE_KEY, showAnimate);
        f.setArguments(arg);
        return f;
    }

    /**
     * The title bar slides down from its own height above to 0, and the bottom bar slides up from
     * one full own height below. The height is read at call time, so it is 0 before layout.
     * setFillAfter keeps the end position, because the animation does not move the layout.
     */
    private void showBars() {
        int height = titleBar.getHeight();
        TranslateAnimation translate0 = new TranslateAnimation(0, 0, -height, 0);
        translate0.setDuration(animDuration);
        translate0.setFillAfter(true);
        titleBar.startAnimation(translate0);
        TranslateAnimation translate1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0
        );
        translate1.setDuration(animDuration);
        translate1.setFillAfter(true);
        bottomBar.startAnimation(translate1);
    }

    /**
     * Mirror of showBars. The fill-after end state keeps both bars drawn off-screen while they
     * still take up their layout space.
     */
    private void hideBars() {
        int height = titleBar.getHeight();
        TranslateAnimation translate0 = new TranslateAnimation(0, 0, 0, -height);
        translate0.setDuration(animDuration);
        translate0.setFillAfter(true);
        titleBar.startAnimation(translate0);
        TranslateAnimation translate1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f
        );
        translate1.setDuration(animDuration);
        translate1.setFillAfter(true);
        bottomBar.startAnimation(translate1);
    }

    /**
     * Without an activity the animation is skipped, although toggleBars has already flipped
     * barsHidden.
     */
    private void animateBars() {
        if (getActivity()==null)return;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * The title counts from 1: currentPosition 2 with 5 assets shows "3/5". The views must already
     * be bound.
     */
    private void updateUi(Asset current) {
        titleText.setText(currentPosition + 1 + "/" + getTotalCount());
        if (current != null) {
            selectButton.setSelected(current.isSeleted);
        } else {
            selectButton.setSelected(false);
        }
        selectedCountText.setText("已选" + getSelectedCount() + "张");
    }

    /**
     * For select, the host applies the toggle and updateUi then reads isSeleted and the count back
     * from it. A null asset is still passed to the host.
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_titlebar_back) {
            if (host != null) host.onBack();
        } else if (id == R.id.btn_titlebar_next) {
            if (host != null) host.onNext();
        } else if (id == R.id.select_button) {
            if (host != null) {
                Asset assetChecked = getCurrentAsset();
                host.onSelectToggled(assetChecked);
                updateUi(assetChecked);
            }
        }
    }

    /**
     * Ignored until onCreateView has bound the button.
     */
    public void setNextEnabled(boolean enable)
    {
        if (null == nextButton)return;
        nextButton.setEnabled(enable);
    }

    /**
     * Works before or after the view exists; onCreateView later uses the stored fields. With a
     * host, the adapter copy is reloaded and the position is clamped. The position is stored only
     * in that case and is applied without a smooth scroll only when it is in range. Because
     * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
     */
    public void setData(String doneName,int pos,boolean doneEnabled,boolean showAnimate)
    {
        this.doneName=doneName;
        this.doneEnabled=doneEnabled;
        this.showAnimate=showAnimate;
        if (host!=null) {
            mAdapter.setAnimateEnabled(showAnimate);
            mAdapter.setAssets(getPagerAssets());
            mAdapter.notifyDataSetChanged();
            currentPosition=pos;
            if (currentPosition < 0) currentPosition = 0;
            if (pager!=null &&currentPosition<mAdapter.getCount()) pager.setCurrentItem(currentPosition, false);
        }
        if (nextButton!=null) nextButton.setText(this.doneName==null?"下一步":this.doneName);
        if (barsHidden){
            barsHidden=false;
            animateBars();
        }
        if (titleText != null) updateUi(getCurrentAsset());
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    /**
     * Any other context leaves host null, and every host-dependent path then returns empty or does
     * nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickerHost) {
            host = (PickerHost) context;
        } else {
            host = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            this.doneName= getArguments().getString(ARG_DONE_NAME_KEY);
            this.currentPosition= getArguments().getInt(ARG_POSITION_KEY);
            this.doneEnabled= getArguments().getBoolean(ARG_DONE_ENABLE_KEY);
            this.showAnimate= getArguments().getBoolean(ARG_SHOW_ANIMATE_KEY);
        }
    }

    /**
     * The adapter is configured and filled before setAdapter so the first pages load with the
     * right size and list. The screen size becomes the Glide override target. An offscreen limit
     * of 2 keeps two pages on each side alive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_picker, container, false);
        bindViews(rootView);
        // INVISIBLE hides the button but keeps its space in the title bar.
        if (null != host && host.shouldHideNext()) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setText(doneName==null?"下一步":doneName);

        mAdapter.setTapListener(() -> toggleBars());
        mAdapter.storeSize(MoneyFormatter.getScreenWidth(getContext()), MoneyFormatter.getScreenHeight(getContext()));
        mAdapter.setAnimateEnabled(showAnimate);
        if (null != host) {
            mAdapter.setAssets(getPagerAssets());
        }
        pager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(mAdapter);
        if (currentPosition < 0) currentPosition = 0;
        // A saved position past the list is not applied, and the pager stays on its first page.
        if (currentPosition<mAdapter.getCount()) pager.setCurrentItem(currentPosition);
        updateUi(getCurrentAsset());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clearing the host makes late callbacks fall back to the no-host paths.
        super.onDetach();
        host = null;
    }

    /**
     * Only page selection matters: it refreshes the title and the select state for the new page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {

            // 切换到另一张图片后，检查这张图片的选择的状态
            updateUi(getCurrentAsset());

        }

        @Override
        public void onPageScrolled(final int i, final float v, final int i1) {
        }

        @Override
        public void onPageScrollStateChanged(final int i) {
        }
    };


    /**
     * Interface implemented by the hosting activity
     */
    public interface PickerHost {
        /**
         * The fragment calls every method here except getCurrentAsset.
         */
        ArrayList<Asset> getPickerAssets();

        ArrayList<Asset> getSelectedAssets();

        boolean shouldHideNext();

        void onBack();

        void onNext();

        void onSelectToggled(Asset asset);

        Asset getCurrentAsset();
    }

    /**
     * The adapter that handles picture browse area and fits view area
     */
    private static class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Copied in setAssets, so changes to the host's list appear only after setAssets runs
         * again.
         */
        private final ArrayList<Asset> assets = new ArrayList<>();
        private ImageOptions options;
        private int targetWidth;
        private int targetHeight;
        public TapListener tapListener;

        private boolean animateEnabled;


        @NonNull
        private final Fragment fragment;

        PhotoPagerAdapter(@NonNull Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Glide's override target, set from the screen width and height in onCreateView.
         */
        private void storeSize(int width, int height) {
            this.targetWidth = width;
            this.targetHeight = height;
        }

        /**
         * Null clears the list and leaves the pager empty.
         */
        public void setAssets(ArrayList<Asset> assets) {
            this.assets.clear();
            if (null != assets) {
                this.assets.addAll(assets);
            }
        }

        public void setTapListener(TapListener listener) {
            this.tapListener = listener;
        }

        @Override
        public int getCount() {
            return assets.size();
        }

        /**
         * Loads smallUri when it is set, else the asset's file path. When animation is off and the
         * asset reports isAnimate, dontAnimate() is added to the request. Every load skips Glide's
         * disk cache, shows the loading drawable on start and error, and is scaled to fit the
         * stored size.
         */
        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(container.getContext());
            final PhotoView photoView = (PhotoView) inflater.inflate(R.layout.image_detail_fragment,
                    container, false);

            Asset asset = assets.get(position);
            RequestManager glide = Glide.with(this.fragment);
            if (asset.smallUri != null)
            {
                if (!animateEnabled&&asset.isAnimate()) {
                    glide.load(asset.smallUri).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading).override(targetWidth, targetHeight).fitCenter().into(photoView);
                } else {
                    glide.load(asset.smallUri).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading).override(targetWidth, targetHeight).fitCenter().into(photoView);
                }
            } else {
                if (!animateEnabled&&asset.isAnimate()) {
                    glide.load( new File(asset.file())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading).override(targetWidth, targetHeight).fitCenter().into(photoView);
                } else {
                    glide.load( new File(asset.file())).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading).override(targetWidth, targetHeight).fitCenter().into(photoView);
                }

            }
            // Taps on the photo and outside it both reach the same listener, which toggles the
            // bars.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }
            });
            container.addView(photoView);
            return photoView;

        }

        /**
         * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
         * so a new list from setData replaces the old pages.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * Each page object is the PhotoView itself, so identity is enough.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view==o;
        }

        /**
         * Clears the drawable before removing the view so the page no longer holds the loaded
         * image.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
            if (obj instanceof PhotoView) ((PhotoView)obj).setImageDrawable(null);
            container.removeView((View) obj);
        }

        //interface that handles tap event
        interface TapListener {
            void onTap();
        }

        /**
         * Only affects pages created afterwards, which is why setData follows it with
         * notifyDataSetChanged.
         */
        void setAnimateEnabled(boolean animateEnabled) {
            this.animateEnabled = animateEnabled;
        }
    }
}
