/*
 * Provides a music picker screen with two modes. Search mode shows the search bar and raises the
 * keyboard once; favorites mode hides the bar and asks the host to reload favorites each time it
 * is resumed or shown. The fragment never searches itself. Keywords go to the SearchListener host,
 * which sends results back through setSearchResults or setFavoriteResults, and each setter is
 * ignored unless its mode is active. A music given to newInstance or switchMode is held as pending
 * and, once the views exist, fills the search box and starts a search for its title. Tapping a row
 * records the selection in both the fragment and MusicSearchAdapter and reports it. The done
 * button confirms it.
 */
package com.pririto.custom.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.album.TemplateFavoriteManager;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.common.PlaybackManager;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.List;

public class MusicSearchFragment extends BaseFragment {
    private static final String TAG = "g1";

    public static final int SHOW_TYPE_SEARCH=0;
    public static final int SHOW_TYPE_FAVORITE=1;

    //是搜索音乐还是收藏的音乐
    private static final String ARG_SHOW_TYPE = "ARG_SHOW_TYPE";

    /**
     * Time of the last accepted click in onClick, used to drop taps that come less than 500 ms
     * after it.
     */
    private long lastClickTime2;

    /**
     * Read from the arguments in onCreate and changed by switchMode. It decides the bar
     * visibility, which result setter is accepted and whether refreshState asks for favorites.
     */
    private int showType=SHOW_TYPE_SEARCH;

    private List<MusicCategory.Music> searchResults;
    private MusicCategory.Music selectedMusic;

    /**
     * Filled from the arguments in onCreate or by switchMode, and cleared by applyPendingMusic
     * after its first use.
     */
    private MusicCategory.Music pendingMusic;

    private final MusicSearchAdapter adapter=new MusicSearchAdapter();
    private boolean hasPendingMode = false;

    /**
     * One-shot flag: refreshState gives the search box focus and shows the keyboard only while
     * this is true, then clears it.
     */
    private boolean needFocus=true;

    /**
     * Acts only on a pending music with a non-empty title. It sets needFocus to false so the next
     * refreshState does not raise the keyboard over the automatic search. pendingMusic is cleared
     * in every case, so a given music triggers at most one search.
     */
    private void applyPendingMusic() {
        if (pendingMusic != null && !TextUtils.isEmpty(pendingMusic.getTitle())) {
            needFocus=false; //自动重新设置，就不需要在搜索栏弹出键盘了

            if (searchEdit != null){
                searchEdit.setText(pendingMusic.getTitle());
            }
            // 触发搜索
            hideKeyboard();
            if (listener != null) {
                listener.onSearch(pendingMusic.getTitle());
            }
        }
        pendingMusic =null;
    }


    public interface SearchListener {
        void onSearch(String keyword);

        void onConfirm(MusicCategory.Music music);

        void onRefreshFavorites();

        /**
         * 点击了收藏按钮。如果是收藏就取消，如果是取消就收藏
         * @param music
         */
        void onFavoriteClick(MusicCategory.Music music);

        void onMusicPicked(MusicCategory.Music music);

        void onCancel();
    }

    private SearchListener listener;

    public MusicSearchFragment() {
        // 空构造函数（必须存在）
    }

    /**
     * Counts the list last accepted by either result setter. switchMode resets it to null, which
     * gives 0.
     */
    public int getResultCount() {
        return searchResults == null ? 0 : searchResults.size();
    }

    public void cancelSearch() {
        if (listener != null) {
            listener.onCancel();
        }
        hideKeyboard();
    }

    /**
     * 设置收藏的音乐
     *
     * @param results
     */
    public void setFavoriteResults(List<MusicCategory.Music> results) {
        if(SHOW_TYPE_FAVORITE !=showType) {
            return;
        }

        searchResults = results;
        selectedMusic = null;

        adapter.setMusics(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignored unless in search mode. It clears the selection in both places and scrolls to the top
     * before swapping in the new list. A null or empty result shows both tip views; any results
     * hide them but keep their space.
     */
    public void setSearchResults(List<MusicCategory.Music> results) {
        if(SHOW_TYPE_SEARCH !=showType) {
            return;
        }

        searchResults = results;
        selectedMusic = null;
        adapter.setSelectedMusic(null);

        if(musicList!=null) {
            musicList.scrollToPosition(0);
        }

        adapter.setMusics(results);
        adapter.notifyDataSetChanged();

        if (albumsTip != null) {
            if (results == null || results.isEmpty()) {
                albumsTip.setVisibility(View.VISIBLE);
                noMusicTip.setVisibility(View.VISIBLE);
            } else {
                albumsTip.setVisibility(View.INVISIBLE);
                noMusicTip.setVisibility(View.INVISIBLE);
            }
        }
    }

    View searchRoot;
    TextView searchTitleBack;
    EditText searchEdit;

    View searchNetButton;

    TextView searchTitle;
    TextView searchTitleDone;

    RecyclerView musicList;

    View albumsTip;

    View noMusicTip;

    /**
     * Sets the click and editor listeners without null checks, so the layout must contain all of
     * these ids. albumsTip and noMusicTip are checked for null later.
     */
    private void initViews(View view) {
        searchRoot=view.findViewById(R.id.layout_search_root);
        searchTitle= view.findViewById(R.id.search_title);
        searchTitleBack = view.findViewById(R.id.search_title_back);
        searchEdit = view.findViewById(R.id.edit_search);
        searchNetButton =view.findViewById(R.id.btn_search_net_music);
        searchTitleDone = view.findViewById(R.id.search_title_done);

        musicList =view.findViewById(R.id.layout_music_search);

        albumsTip = view.findViewById(R.id.txt_albums_tip);
        noMusicTip = view.findViewById(R.id.txt_no_music_tip);

        // 绑定监听
        searchTitleBack.setOnClickListener(this::onClick);
        searchTitleDone.setOnClickListener(this::onClick);
        searchNetButton.setOnClickListener(this::onClick);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * The two arguments are read back in onCreate: the music becomes pendingMusic and the int
     * becomes showType.
     */
    public static MusicSearchFragment newInstance(MusicCategory.Music currentMusic,int showType) {
        MusicSearchFragment fragment = new MusicSearchFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("EXTRA_SELECTED_MUSIC", currentMusic);
        args.putInt(ARG_SHOW_TYPE, showType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the keyboard's search action is handled and consumed. It forwards the text even when
     * empty, unlike the net search button in onClick.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (listener != null) listener.onSearch(searchEdit.getText().toString());
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Returns quietly when the fragment has no context or no input method service. Any exception
     * is printed, not thrown.
     */
    private void showKeyboard() {
        try {
            Context context = getContext();
            if (context == null) return;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.showSoftInput(searchEdit, 0);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            Context context = getContext();
            if (context == null)return;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null)return;
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Sets up the list and the row listener first, then runs applyPendingMusic, so a pending
        // music from the arguments can fill the search box once the view exists.
        super.onActivityCreated(savedInstanceState);

        int lineHeightPx = getResources().getDimensionPixelSize(R.dimen.global_line_height);

        musicList.setHasFixedSize(true);

        musicList.addItemDecoration(
                new SpaceItemDecoration(
                        lineHeightPx,
                        getResources().getColor(R.color.color_line_gray)));
        musicList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);

        // A row tap marks that music as selected in the fragment and in the adapter and rebinds
        // every row, so only the tapped row shows the selection tip and favorite button. A
        // favorite tap is passed straight to the host.
        adapter.setListener(new MusicSearchAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(MusicSearchAdapter.MusicViewHolder holder, MusicCategory.Music music) {
                selectedMusic = music;

                adapter.setSelectedMusic(selectedMusic);
                adapter.notifyDataSetChanged();

                if(listener!=null) {
                    listener.onMusicPicked(music);
                }
            }

            @Override
            public void onFavoriteClick(MusicSearchAdapter.MusicViewHolder holder, MusicCategory.Music music) {
                if(listener!=null) {
                    listener.onFavoriteClick(music);
                }
            }
        });

        applyPendingMusic();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host activity or parent fragment that implements SearchListener receives
        // callbacks; otherwise every listener call is skipped. onDetach clears it again.
        if (context instanceof SearchListener) {
            listener = (SearchListener) context;
        } else if (getParentFragment() instanceof SearchListener) {
            listener = (SearchListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            pendingMusic =getArguments().getParcelable("EXTRA_SELECTED_MUSIC");
            showType = getArguments().getInt(ARG_SHOW_TYPE,SHOW_TYPE_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_search, container, false);
        initViews(rootView);

        //收藏的音乐，不显示顶部
        if(SHOW_TYPE_FAVORITE ==showType) {
            searchRoot.setVisibility(View.GONE);
            needFocus=false;
            searchTitle.setText("收藏的音乐");
        } else if(SHOW_TYPE_SEARCH ==showType) {
            needFocus=true; //需要自动显示键盘
            searchTitle.setText("搜索网络音乐");
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Becoming visible again runs the same refreshState as onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.info(TAG, "onHiddenChanged:" + hidden);
        if (!hidden) {
            refreshState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(TAG, "onResume");
        refreshState();
    }

    /**
     * Runs on each resume and each time the fragment is shown. In favorites mode it asks the host
     * to reload favorites every time.
     */
    private void refreshState() {
        if (searchRoot != null) {
            if (SHOW_TYPE_SEARCH ==showType){
                searchRoot.setVisibility(View.VISIBLE);
            }
            else if(SHOW_TYPE_FAVORITE ==showType) {
                searchRoot.setVisibility(View.GONE);
            }
        }

        //默认情况下
        if(needFocus) {
            needFocus=false; //只刷新一次，主要是给编辑框获取焦点并显示键盘用
            searchEdit.requestFocus();
            showKeyboard();
        }

        //收藏的音乐
        if(SHOW_TYPE_FAVORITE ==showType){
            if(listener!=null) {
                listener.onRefreshFavorites();
            }
        }
    }

    /**
     * Uses searchRoot and searchTitle without null checks, so it must be called after
     * onCreateView. The order matters: needFocus is set for search mode before applyPendingMusic
     * runs. A music with a title then clears it again and refills the search box that was just
     * emptied, so the keyboard stays down during the automatic search.
     */
    public void switchMode(int showType,MusicCategory.Music music) {
        this.showType = showType;
        this.hasPendingMode = true; // 标记待更新
        this.pendingMusic =music;
        this.searchResults = null; //清空之前旧数据，避免错误显示
        if(SHOW_TYPE_FAVORITE ==showType) {
            searchRoot.setVisibility(View.GONE);
            searchTitle.setText("收藏的音乐");
        } else if(SHOW_TYPE_SEARCH ==showType) {
            searchTitle.setText("搜索网络音乐");
            needFocus=true;
        }

        selectedMusic = null;

        if(searchEdit!=null) {
            searchEdit.setText("");
        }

        adapter.setMusics(null);
        adapter.notifyDataSetChanged();

        // After the list is emptied, albumsTip is shown and noMusicTip hidden until the next
        // setSearchResults sets them from the actual results.
        if (albumsTip != null) {//重新设置数据，提示是否显示自己来处理
            albumsTip.setVisibility(View.VISIBLE);
        }

        if (noMusicTip != null) {//重新设置数据，提示是否显示自己来处理
            noMusicTip.setVisibility(View.INVISIBLE);
        }

        applyPendingMusic();
    }


    /**
     * Taps within 500 ms of the last accepted one are dropped. For example, an accepted tap at
     * 1000 ms blocks a tap at 1300 ms, and one at 1600 ms passes. Only accepted taps reset the
     * timer. Done may confirm a null selection when no row was tapped.
     */
    private void onClick(View v){
        if(System.currentTimeMillis()-lastClickTime2<500) {
            return;
        }

        lastClickTime2 = System.currentTimeMillis();

        int id=v.getId();


        if (id == R.id.search_title_back) {
            if (listener != null) listener.onCancel();
        } else if (id == R.id.search_title_done) {
            if (listener != null) {
                listener.onConfirm(selectedMusic);
            }
        }


        else if (id == R.id.btn_search_net_music) {
            // An empty keyword is ignored here; the host only gets a non-empty search.
            if (TextUtils.isEmpty(searchEdit.getText().toString())) return;
            if (listener != null) listener.onSearch(searchEdit.getText().toString());
            hideKeyboard();
        }
    }

    /**
     * Favorite state is read from TemplateFavoriteManager at bind time, so a full rebind picks up
     * the change.
     */
    @Override
    protected void onEventMessage(@NonNull MessageEvent event){
        if("FavoriteMusicUpdated".equals(event.getAction())){
            //收藏了某张音乐专辑
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the music results and adds one fixed tip row after them when the list is not empty.
     * Selection, favorite state and the member tip are all worked out again on each bind.
     */
    public static class MusicSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_TIP = 1;

        private static final String TAG = "g1$c";

        private final ImageOptions displayOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        private OnItemActionListener listener;

        /**
         * Filled only by loadPlaybackState from PlaybackManager.
         */
        private String loadingId = null;
        private String playingId = null;
        private MusicCategory.Music selectedMusic;

        private List<MusicCategory.Music> musics;

        public MusicSearchAdapter() {
        }

        public interface OnItemActionListener{
            void onItemClick(MusicViewHolder holder, MusicCategory.Music music);
            //点击了收藏按钮
            void onFavoriteClick(MusicViewHolder holder, MusicCategory.Music music);
        }

        public MusicCategory.Music getSelectedMusic() {
            return selectedMusic;
        }

        public void loadPlaybackState(){
            String loadingId = PlaybackManager.getInstance().getLoadingId();
            String playingId = PlaybackManager.getInstance().getPlayingId();
            this.loadingId = loadingId;
            this.playingId = playingId;
            AppLog.debug(TAG, "loading:" + loadingId + ", playing:" + playingId);
        }

        public void setSelectedMusic(MusicCategory.Music music){
            this.selectedMusic = music;
        }

        /**
         * One extra position holds the trailing tip row. For example, 3 musics give 4 positions,
         * and position 3 is the tip. An empty or null list gives 0, with no tip.
         */
        @Override
        public int getItemCount() {
            // 如果列表为空就不要提示了
            return musics == null || musics.isEmpty()
                    ? 0
                    : musics.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the tip. With 3 musics, getItemCount is 4, so position 3
            // maps to TYPE_TIP and positions 0 to 2 map to TYPE_ITEM.
            return position == getItemCount()-1 ? TYPE_TIP : TYPE_ITEM;
        }

        public void setMusics(List<MusicCategory.Music> musics) {
            this.musics = musics;
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }


        public static class MusicViewHolder extends RecyclerView.ViewHolder {
            private View mainView;
            private ImageView iconView;

            private TextView titleView;

            private TextView singerView;

            private View selectTipView;

            private View favoriteView;

            private View vipTipView;

            public MusicViewHolder(View itemView) {
                super(itemView);
                this.mainView = itemView.findViewById(R.id.item_main);
                this.iconView = itemView.findViewById(R.id.item_icon);
                this.titleView = itemView.findViewById(R.id.item_title);
                this.singerView = itemView.findViewById(R.id.item_singer);
                this.selectTipView = itemView.findViewById(R.id.select_tip);
                this.favoriteView = itemView.findViewById(R.id.img_favorite);
                this.vipTipView = itemView.findViewById(R.id.txt_kugou_vip_tip);
            }
        }

        /**
         * A null id is ignored; any other id rebinds every row.
         */
        public void onPlaybackChanged(String musicId){
            if(musicId==null){
                return;
            }
            this.notifyDataSetChanged();
        }

        private void notifyItemClick(MusicViewHolder holder,MusicCategory.Music music,View v) {
            if(listener!=null) {
                listener.onItemClick(holder,music);
            }
        }

        private void notifyFavoriteClick(MusicViewHolder holder,MusicCategory.Music music,View v) {
            if(listener!=null) {
                listener.onFavoriteClick(holder,music);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The tip row sits at index musics.size(), so the bounds check already leaves it as
            // inflated, and only music rows reach the casts below.
            if(musics!=null && position<musics.size()) {
                MusicCategory.Music music = musics.get(position);
                if(holder instanceof TipViewHolder) {
                    return; //固定显示
                }
                MusicViewHolder musicHolder=(MusicViewHolder)holder;
                ImageLoader.getInstance().displayWithOptions(music.getCover(),musicHolder.iconView,displayOptions);

                musicHolder.titleView.setText(music.getTitle()==null?"":music.getTitle());
                musicHolder.singerView.setText(music.getSinger()==null?"":music.getSinger());

                //是否显示收藏状态
                boolean isFavorite =  TemplateFavoriteManager.getInstance().containsMusicFavorite(
                        music.getSongId(),music.getKgAudioId());
                musicHolder.favoriteView.setSelected(isFavorite);

                //是否选中了
                if (selectedMusic != null && !TextUtils.isEmpty(selectedMusic.getUrl())
                    && selectedMusic.getUrl().equals(music.getUrl())) {
                    musicHolder.selectTipView.setVisibility(View.VISIBLE);
                    musicHolder.favoriteView.setVisibility(View.VISIBLE);
                } else if(selectedMusic != null && !TextUtils.isEmpty(selectedMusic.getKgAudioId())
                        && selectedMusic.getKgAudioId().equals(music.getKgAudioId())){
                    musicHolder.selectTipView.setVisibility(View.VISIBLE);
                    musicHolder.favoriteView.setVisibility(View.VISIBLE);
                } else{
                    musicHolder.selectTipView.setVisibility(View.INVISIBLE);
                    musicHolder.favoriteView.setVisibility(View.INVISIBLE);
                }

                musicHolder.favoriteView.setOnClickListener(v->notifyFavoriteClick(musicHolder,music,v));
                musicHolder.mainView.setOnClickListener(v->notifyItemClick(musicHolder,music,v));
                //有会员标签
                if(music.getPrivilegeValue()>1){
                    musicHolder.vipTipView.setVisibility(View.VISIBLE);
                }else{
                    musicHolder.vipTipView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than TYPE_ITEM inflates the fixed tip layout.
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_music_search, parent, false);
                return new MusicViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_music_search_kugou_tip, parent, false);
                return new TipViewHolder(view);
            }
        }

        static class TipViewHolder  extends RecyclerView.ViewHolder{
            public TipViewHolder(View itemView) {
                super(itemView);
            }
        }

    }


}
