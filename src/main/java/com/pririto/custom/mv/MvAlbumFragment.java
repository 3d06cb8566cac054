/*
 * Loads the server's music categories and, on a worker thread, the phone's audio files, then
 * merges both with the favourites into one adapter list once the server has answered. Network and
 * worker results go to onMessage through the WeakHandler, not straight to the views. Tapping a
 * track selects it and previews it through PlaybackManager. Confirming either hands the track to
 * the host listener or starts the photo picker; a phone file is first uploaded to get a server
 * url. The search screen is a child fragment kept under SEARCH_TAG, shown and hidden but not
 * replaced.
 */
package com.pririto.custom.mv;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.PermissionCallback;
import com.pririto.custom.activity.PermissionRequester;
import com.pririto.custom.album.TemplateFavoriteManager;
import com.pririto.custom.article.MusicAdapter;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.article.MusicSearchFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.PlaybackManager;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.MusicApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;
import com.zaltatro.sdk.common.uitls.JumpKugouAPPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Picks the background music: the server's music categories with the user's favourites and the
 * phone's own audio files in front, a search (MusicSearchFragment) and a preview player. The
 * choice either goes back to the host (returnMusic, MusicSelectListener) or starts a new MV album
 * with it (photo picker).
 */
public class MvAlbumFragment extends BaseFragment implements MusicAdapter.OnMusicActionListener, MusicSearchFragment.SearchListener {
    private static final String TAG = "MvAlbumFragment";

    private static final String ARG_MUSIC_ID = "ARG_MUSIC_ID";
    private static final String ARG_SONG_ID = "ARG_SONG_ID";
    private static final String ARG_KUGOU_AUDIO_ID = "ARG_KUGOU_AUDIO_ID";
    private static final String ARG_SHOW_WORKS = "ARG_SHOW_WORKS_AFTER_CREATE";
    private static final String ARG_RETURN_MUSIC = "ARG_RETURN_MUSIC";
    private static final String ARG_PRODUCT_TYPE = "ARG_PRODUCT_TYPE";
    private static final String ARG_TEMPLATE_ID = "ARG_TEMPLATE_ID";
    private static final String ARG_SEARCH_TEXT = "ARG_SEARCH_TEXT";
    private static final String ARG_MUSIC_NAME = "ARG_MUSIC_NAME";
    private static final String ARG_KEY_WORD = "ARG_KEY_WORD";
    private static final String ARG_WORK_NO = "ARG_WORK_NO";

    /**
     * The what codes that onMessage handles; each producer sends one with its payload in obj.
     */
    private static final int MSG_CATEGORIES_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_LOCAL_LOADED = 3;
    private static final int MSG_SEARCH_RESULT = 4;
    private static final int REQUEST_AUDIO_PERMISSION = 11;

    /**
     * The search child fragment is added under this tag, so showSearch can find it again after
     * recreation instead of adding a second one.
     */
    private static final String SEARCH_TAG = MusicSearchFragment.class.getName();

    /**
     * The host (NormalActivity) gets the chosen music when the picker was opened for a result;
     * null means no background music.
     */
    public interface MusicSelectListener {
        void onMusicSelected(@Nullable MusicCategory.Music music);
    }

    /**
     * Receives the MSG_ codes and the runnables posted from network and worker-thread callbacks.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Created with the fragment rather than with its view, so the selection survives a recreated
     * view.
     */
    private final MusicAdapter adapter = new MusicAdapter();
    /**
     * Holds only the server's categories and is replaced on each MSG_CATEGORIES_LOADED.
     * showCategories works on a copy, so favourites and local entries are never added to this
     * list.
     */
    private final List<MusicCategory> categories = new ArrayList<>();
    private MusicCategory localCategory;
    private MusicSelectListener listener;
    /**
     * Found or created in showSearch. It stays null until search first opens, which is why the
     * callbacks check it.
     */
    private MusicSearchFragment searchFragment;
    private TextView currentView;
    private View loadingView;

    /**
     * The three ids the picker opened with; findStartMusic matches any of them. A musicId of 0 or
     * less and empty strings are ignored.
     */
    private long musicId;
    private String songId;
    private String kugouAudioId;
    /**
     * Passed on to PickerActivity.startMvAlbum when a new album is started.
     */
    private boolean showWorksAfterCreate;
    /**
     * When true, confirming returns the choice to the host; when false, it opens the photo picker
     * for a new MV album. It also sets the done button's label.
     */
    private boolean returnMusic;
    /**
     * Sent as prodtype with both the category and the search requests. It also chooses between
     * fetchMvMusicList and fetchMusicList.
     */
    private String productType;
    /**
     * Sent as templateno with the category request, and passed to the picker.
     */
    private String templateId;
    /**
     * When non-empty, search opens with this text on first creation only.
     */
    private String searchText;
    private String currentMusicName;
    /**
     * The default search text, used by the search button and by "search more" when no music is
     * given.
     */
    private String keyWord;
    private String workNo;
    /**
     * True while a phone file uploads. onConfirm ignores taps until the upload callback clears it.
     */
    private boolean uploading;

    public static MvAlbumFragment newInstance(long musicId, String songId, String kugouAudioId, boolean showWorksAfterCreate,
                                              boolean returnMusic, String productType, String templateId, String searchText,
                                              String currentMusicName, String keyWord, String workNo) {
        MvAlbumFragment fragment = new MvAlbumFragment();
        Bundle args = new Bundle(11);
        args.putLong(ARG_MUSIC_ID, musicId);
        args.putString(ARG_SONG_ID, songId);
        args.putString(ARG_KUGOU_AUDIO_ID, kugouAudioId);
        args.putBoolean(ARG_SHOW_WORKS, showWorksAfterCreate);
        args.putBoolean(ARG_RETURN_MUSIC, returnMusic);
        args.putString(ARG_PRODUCT_TYPE, productType);
        args.putString(ARG_TEMPLATE_ID, templateId);
        args.putString(ARG_SEARCH_TEXT, searchText);
        args.putString(ARG_MUSIC_NAME, currentMusicName);
        args.putString(ARG_KEY_WORD, keyWord);
        args.putString(ARG_WORK_NO, workNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements MusicSelectListener receives the result; otherwise return
        // mode ends without effect in finishSelection.
        if (context instanceof MusicSelectListener) {
            listener = (MusicSelectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            musicId = args.getLong(ARG_MUSIC_ID);
            songId = args.getString(ARG_SONG_ID);
            kugouAudioId = args.getString(ARG_KUGOU_AUDIO_ID);
            showWorksAfterCreate = args.getBoolean(ARG_SHOW_WORKS);
            returnMusic = args.getBoolean(ARG_RETURN_MUSIC);
            productType = args.getString(ARG_PRODUCT_TYPE);
            templateId = args.getString(ARG_TEMPLATE_ID);
            searchText = args.getString(ARG_SEARCH_TEXT);
            currentMusicName = args.getString(ARG_MUSIC_NAME);
            keyWord = args.getString(ARG_KEY_WORD);
            workNo = args.getString(ARG_WORK_NO);
        }
        // Every PlaybackManager change redraws all rows.
        PlaybackManager.getInstance().setListener(musicId -> adapter.notifyDataSetChanged());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mv_album, container, false);
        view.findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        // The search button always starts from keyWord, not from the last text searched.
        view.findViewById(R.id.btn_search).setOnClickListener(v -> showSearch(keyWord));
        TextView doneView = view.findViewById(R.id.btn_titlebar_next);
        doneView.setText(returnMusic ? "确定" : "下一步");
        // Confirms whatever the adapter has selected. finishSelection treats null or a no-music
        // entry as no music.
        doneView.setOnClickListener(v -> onConfirm(adapter.getSelectedMusic()));
        currentView = view.findViewById(R.id.txt_current_music);
        loadingView = view.findViewById(R.id.view_loading);
        // The current-music line is hidden when the picker opened without a music name.
        if (!TextUtils.isEmpty(currentMusicName)) {
            currentView.setText("当前音乐：" + currentMusicName);
        } else {
            currentView.setVisibility(View.GONE);
        }

        RecyclerView musicList = view.findViewById(R.id.recycler_view);
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setListener(this);
        musicList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Three independent loads start here: the server categories, the favourites refresh, and
        // the phone files. The last may ask for a permission first.
        loadCategories();
        TemplateFavoriteManager.getInstance().refreshMusicFavorites(false);
        loadLocalAudios(true);
        // A null savedInstanceState means first creation. After recreation, a restored search
        // screen keeps its own state instead of being reset to searchText.
        if (!TextUtils.isEmpty(searchText) && savedInstanceState == null) {
            showSearch(searchText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any preview stops whenever the fragment pauses.
        PlaybackManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        // PlaybackManager is a singleton, so its listener is cleared here to stop it from keeping
        // this fragment.
        PlaybackManager.getInstance().setListener(null);
        super.onDestroy();
    }

    private MusicApi musicApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.music-service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        return retrofit.create(MusicApi.class);
    }

    private void loadCategories() {
        // Account params plus the optional product type and template number; an empty value is
        // left out rather than sent empty.
        Map<String, Object> params = DataHelper.createAccountParams();
        if (!TextUtils.isEmpty(productType)) {
            params.put("prodtype", productType);
        }
        if (!TextUtils.isEmpty(templateId)) {
            params.put("templateno", templateId);
        }
        // The loading view stays up until MSG_CATEGORIES_LOADED or MSG_LOAD_FAILED hides it.
        loadingView.setVisibility(View.VISIBLE);
        // FeatureConfig.isMvAlbum(productType) picks the MV list endpoint; any other product type
        // uses the general list.
        Call<ResultList<MusicCategory>> call = FeatureConfig.isMvAlbum(productType)
                ? musicApi().fetchMvMusicList(params) : musicApi().fetchMusicList(params);
        call.enqueue(new Callback<ResultList<MusicCategory>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<MusicCategory>> call, @NonNull Response<ResultList<MusicCategory>> response) {
                ResultList<MusicCategory> result = response.body();
                // A null or unsuccessful body counts as a failure. Its resultdesc, if any, becomes
                // the toast text; otherwise onMessage shows its default message.
                if (result != null && result.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_CATEGORIES_LOADED, result.list));
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, result != null ? result.getResultdesc() : null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<MusicCategory>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                // A network failure carries no text, so onMessage falls back to its default
                // message.
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }

    private boolean hasAudioPermission(Context context) {
        // From API 33, audio files need READ_MEDIA_AUDIO; older versions need
        // READ_EXTERNAL_STORAGE. loadLocalAudios repeats the same choice when it asks.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The phone's audio files, read on a worker thread; asks for the storage permission first.
     */
    private void loadLocalAudios(boolean askPermission) {
        final Context context = getContext();
        // A null context means the fragment is not attached, so nothing is loaded or requested.
        if (context == null) {
            return;
        }
        if (!hasAudioPermission(context)) {
            // The host (NormalActivity) asks with its rationale and settings prompts.
            if (askPermission && getActivity() instanceof PermissionRequester) {
                ((PermissionRequester) getActivity()).requestPermissions(REQUEST_AUDIO_PERMISSION, new String[]{Build.VERSION.SDK_INT >= 33
                                ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.READ_EXTERNAL_STORAGE},
                        "读取手机里的音乐需要存储权限", "未获得存储权限，无法读取手机里的音乐", new PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(int requestCode, @NonNull String[] perms) {
                                // The retry passes askPermission false, so a grant re-enters the
                                // method once and can never trigger another request.
                                loadLocalAudios(false);
                            }

                            // On denial nothing is posted, so localMusics stays null and the local
                            // category keeps whatever list it already had.
                            @Override
                            public void onPermissionsDenied(int requestCode, @NonNull String[] perms) {
                            }
                        });
            }
            // Without permission the method returns whether or not it asked; a grant arrives later
            // through the callback.
            return;
        }
        // The worker gets the application context, so scanning does not hold on to the Activity.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            ArrayList<MusicCategory.Music> musics = new ArrayList<>();
            try {
                // If scanning throws, the tracks collected so far are kept. MSG_LOCAL_LOADED is
                // always sent, with an empty list when nothing was read.
                for (AudioLocal audio : LocalAudioHelperKt.getLocalAudioList(app)) {
                    // Local music ids lie below MUSIC_ID_LOCAL (-2), one per file.
                    MusicCategory.Music music = new MusicCategory.Music(MusicCategory.MUSIC_ID_LOCAL - 1 - audio.getId(),
                            audio.getTitle(), audio.getData(), null);
                    // The id above is MUSIC_ID_LOCAL - 1 - audio id; for example, audio id 5 gives
                    // MUSIC_ID_LOCAL - 6. Distinct non-negative audio ids therefore stay distinct
                    // and always fall below MUSIC_ID_LOCAL.
                    music.setSinger(audio.getArtist());
                    music.setAlbumName(audio.getAlbum());
                    music.setDuration(audio.getDuration());
                    // dbdata keeps the file path next to the url, and uploadLocal reads from
                    // dbdata first.
                    music.dbdata = audio.getData();
                    musics.add(music);
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, e);
            }
            handler.sendMessage(handler.obtainMessage(MSG_LOCAL_LOADED, musics));
        }).start();
    }

    /**
     * Favourites first, then the local files, then the server's categories.
     */
    private void showCategories() {
        // Works on a fresh copy, so each call rebuilds the whole display list and categories is
        // left unchanged.
        ArrayList<MusicCategory> list = new ArrayList<>(categories);
        // Runs before the local lookup, so any category it adds is also seen by that lookup.
        TemplateFavoriteManager.getInstance().addMusicCategoryIfAbsent(list);
        for (MusicCategory category : list) {
            if (category.isLocal()) {
                localCategory = category;
                // If the phone files are not in yet, the local category keeps its server-given
                // list until MSG_LOCAL_LOADED redraws.
                if (localMusics != null) {
                    category.setMusicList(localMusics);
                }
            }
        }
        TemplateFavoriteManager.getInstance().addMusicFavoriteCategory(list);
        // The start music is preselected only while nothing is selected, so the user's own pick
        // survives later redraws.
        if (adapter.getSelectedMusic() == MusicAdapter.NO_MUSIC) {
            adapter.setSelectedMusic(findStartMusic(list));
        }
        adapter.setCategories(list, false);
        adapter.notifyDataSetChanged();
    }

    private List<MusicCategory.Music> localMusics;
    private boolean categoriesLoaded;

    /**
     * The music the picker was opened with, looked up by id, song id or Kugou audio id.
     */
    private MusicCategory.Music findStartMusic(List<MusicCategory> list) {
        // The first match wins, scanning the list in order. With musicId 0 and both strings empty
        // nothing can match, so null is returned.
        for (MusicCategory category : list) {
            // Categories without a track list are skipped.
            if (category.getMusicList() == null) {
                continue;
            }
            for (MusicCategory.Music music : category.getMusicList()) {
                if ((musicId > 0 && music.getId() == musicId)
                        || (!TextUtils.isEmpty(songId) && songId.equals(music.getSongId()))
                        || (!TextUtils.isEmpty(kugouAudioId) && kugouAudioId.equals(music.getKgAudioId()))) {
                    return music;
                }
            }
        }
        return null;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_CATEGORIES_LOADED: {
                // Set on both outcomes, so phone files that arrive later are drawn at once.
                categoriesLoaded = true;
                loadingView.setVisibility(View.GONE);
                // Cleared before adding, so a repeated load replaces the server categories rather
                // than appending; a null list leaves none.
                categories.clear();
                @SuppressWarnings("unchecked")
                List<MusicCategory> list = (List<MusicCategory>) msg.obj;
                if (list != null) {
                    categories.addAll(list);
                }
                showCategories();
                break;
            }
            case MSG_LOAD_FAILED:
                categoriesLoaded = true;
                loadingView.setVisibility(View.GONE);
                showToast(msg.obj != null ? msg.obj.toString() : "获取音乐失败!");
                // The list is still drawn on failure, so favourites and phone files show without
                // the server categories.
                showCategories();
                break;
            case MSG_LOCAL_LOADED: {
                @SuppressWarnings("unchecked")
                List<MusicCategory.Music> list = (List<MusicCategory.Music>) msg.obj;
                localMusics = list;
                // Before the server answers, phone files are only stored; the categories message
                // picks them up when it arrives.
                if (categoriesLoaded) {
                    showCategories();
                }
                break;
            }
            case MSG_SEARCH_RESULT: {
                @SuppressWarnings("unchecked")
                List<MusicCategory.Music> list = (List<MusicCategory.Music>) msg.obj;
                // Results that arrive while no search fragment exists are dropped.
                if (searchFragment != null) {
                    searchFragment.setSearchResults(list);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        // A change to the favourites redraws the main list and, if the search screen is showing,
        // its favourites view.
        if ("FavoriteMusicUpdated".equals(event.getAction())) {
            showCategories();
            if (searchFragment != null && searchFragment.isVisible()) {
                searchFragment.setFavoriteResults(TemplateFavoriteManager.getInstance().getMusicFavorites());
            }
        }
    }

    private void preview(MusicCategory.Music music) {
        // Null, no-music or url-less entries stop the preview instead of playing, so selecting no
        // music silences the current track.
        if (music == null || music.isNoMusic() || TextUtils.isEmpty(music.getUrl())) {
            PlaybackManager.getInstance().stop();
            return;
        }
        // getUniqueKey identifies the track to PlaybackManager, whose changes come back through
        // the listener set in onCreate.
        PlaybackManager.getInstance().play(music.getUniqueKey(), music.getUrl());
    }

    /**
     * Adds or removes the music from the user's favourites on the server (AddMusicStow); the local
     * list follows once the server has taken the change.
     */
    private void toggleFavorite(final MusicCategory.Music music) {
        // A track needs a song id or a kg audio id to be stored; without both, the tap does
        // nothing.
        if (music == null || (TextUtils.isEmpty(music.getSongId()) && TextUtils.isEmpty(music.getKgAudioId()))) {
            return;
        }
        // A logged-out user is sent to login. The favourite is not stored afterwards, so the user
        // must tap again.
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            LoginActivity.startLogin(getContext());
            return;
        }
        // The direction is decided from the local favourites before the request: present means
        // remove (isstow 0), absent means add (isstow 1).
        final boolean add = !TemplateFavoriteManager.getInstance().containsMusicFavorite(music.getSongId(), music.getKgAudioId());
        Map<String, Object> params = DataHelper.createAccountParams();
        // A missing id is sent as an empty string, not left out.
        params.put("xmsongid", FormatUtils.nullToEmpty(music.getSongId()));
        params.put("kg_audio_id", FormatUtils.nullToEmpty(music.getKgAudioId()));
        params.put("isstow", add ? 1 : 0);
        new Retrofit.Builder()
                .baseUrl("https://api.music-service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(MainApiService.class).addMusicStow(params).enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                        BaseResult result = response.body();
                        if (result != null && result.isSuccess()) {
                            // Local favourites change only after the server reports success; on
                            // failure nothing changes locally, so the tap can simply be repeated.
                            handler.post(() -> {
                                TemplateFavoriteManager manager = TemplateFavoriteManager.getInstance();
                                if (add) {
                                    manager.addMusicFavorite(music);
                                } else {
                                    manager.removeMusicFavorite(music.getSongId(), music.getKgAudioId());
                                }
                            });
                        } else {
                            handler.post(() -> showToast(result != null && !TextUtils.isEmpty(result.getResultdesc()) ? result.getResultdesc() : "收藏失败!"));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                        AppLog.errorWithThrowable(TAG, t);
                        handler.post(() -> showToast("收藏失败!"));
                    }
                });
    }

    // ---- MusicAdapter.OnMusicActionListener ----

    @Override
    public void onItemClick(MusicAdapter.MusicViewHolder viewHolder, MusicCategory.Music music) {
        // Tapping a row selects it, redraws all rows, and starts or stops the preview.
        adapter.setSelectedMusic(music);
        adapter.notifyDataSetChanged();
        preview(music);
    }

    @Override
    public void onFavoriteClick(MusicAdapter.MusicViewHolder viewHolder, MusicCategory.Music music) {
        toggleFavorite(music);
    }

    @Override
    public void onSearchMoreClick(MusicCategory.Music music) {
        // With no music, the default keyWord is searched; otherwise the tapped entry's title.
        showSearch(music == null ? keyWord : music.getTitle());
    }

    // ---- search ----

    private void showSearch(String text) {
        // Fragment transactions need an attached fragment, so calls before attach or after detach
        // are ignored.
        if (!isAdded()) {
            return;
        }
        // The text travels as a Music with id 0 whose title is the text; empty text opens search
        // with nothing preset.
        MusicCategory.Music pending = TextUtils.isEmpty(text) ? null : new MusicCategory.Music(0, text, null, null);
        FragmentManager fm = getChildFragmentManager();
        // Looked up by tag each time, so a fragment restored by the child manager is reused
        // instead of duplicated.
        searchFragment = (MusicSearchFragment) fm.findFragmentByTag(SEARCH_TAG);
        if (searchFragment == null) {
            searchFragment = MusicSearchFragment.newInstance(pending, MusicSearchFragment.SHOW_TYPE_SEARCH);
            fm.beginTransaction().add(R.id.layout_search_container, searchFragment, SEARCH_TAG).commit();
        } else {
            fm.beginTransaction().show(searchFragment).commit();
            // An existing search screen is shown again and switched to search mode with the new
            // text.
            searchFragment.switchMode(MusicSearchFragment.SHOW_TYPE_SEARCH, pending);
        }
    }

    private void hideSearch() {
        // The search screen is only hidden, never removed, so the next showSearch reuses it with
        // its state.
        if (searchFragment != null && isAdded()) {
            getChildFragmentManager().beginTransaction().hide(searchFragment).commit();
        }
    }

    @Override
    public void onSearch(String keyword) {
        // An empty keyword sends no request.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("keyword", keyword);
        if (!TextUtils.isEmpty(productType)) {
            params.put("prodtype", productType);
        }
        musicApi().searchMusic(params).enqueue(new Callback<ResultList<MusicCategory.Music>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<MusicCategory.Music>> call, @NonNull Response<ResultList<MusicCategory.Music>> response) {
                ResultList<MusicCategory.Music> result = response.body();
                // A non-success answer, a null list or a network failure all deliver an empty
                // list, so the search screen always gets a list and never null.
                handler.sendMessage(handler.obtainMessage(MSG_SEARCH_RESULT,
                        result != null && result.isSuccess() && result.list != null ? result.list : new ArrayList<MusicCategory.Music>()));
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<MusicCategory.Music>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                handler.sendMessage(handler.obtainMessage(MSG_SEARCH_RESULT, new ArrayList<MusicCategory.Music>()));
            }
        });
    }

    @Override
    public void onConfirm(MusicCategory.Music music) {
        // Ignored while a phone file uploads, so a second tap cannot start a second upload.
        if (uploading) {
            return;
        }
        // A song that needs a Kugou membership is offered the Kugou VIP page instead.
        if (music != null && music.getPrivilegeValue() > 1 && !KugouMusicHelper.isAuthorized()) {
            // A track with getPrivilegeValue above 1 stops here while unauthorized. Confirming the
            // dialog only opens the external VIP page, so the user has to confirm the track again
            // afterwards.
            VipDialogFragment.show(getChildFragmentManager(), new VipDialogFragment.VipDialogListener() {
                @Override
                public void onConfirm() {
                    if (getContext() != null) {
                        JumpKugouAPPUtils.openKugouVipPage(getContext());
                    }
                }

                @Override
                public void onCancel4() {
                }
            });
            return;
        }
        // A phone file is uploaded first, and its server entry, not the local one, is passed to
        // finishSelection.
        if (music != null && music.isLocal()) {
            uploadLocal(music);
            return;
        }
        finishSelection(music);
    }

    @Override
    public void onRefreshFavorites() {
        if (searchFragment != null) {
            searchFragment.setFavoriteResults(TemplateFavoriteManager.getInstance().getMusicFavorites());
        }
    }

    @Override
    public void onFavoriteClick(MusicCategory.Music music) {
        toggleFavorite(music);
    }

    @Override
    public void onMusicPicked(MusicCategory.Music music) {
        preview(music);
    }

    @Override
    public void onCancel() {
        hideSearch();
    }

    /**
     * A phone audio file becomes the user's music on the server first (its url is needed).
     */
    private void uploadLocal(final MusicCategory.Music music) {
        // Uses the stored file path dbdata, and falls back to the url when dbdata is null.
        final File file = new File(music.dbdata != null ? music.dbdata : music.getUrl());
        if (!file.exists()) {
            showToast("文件不存在!");
            return;
        }
        byte[] bytes;
        // The whole file is read into memory before the upload. The loop continues while a read
        // returns fewer bytes than asked, and stops early at end of stream.
        try (InputStream in = new FileInputStream(file)) {
            bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            showToast("读取文件失败!");
            return;
        }
        // Set only after the file has been read, so a read failure leaves confirm usable.
        uploading = true;
        loadingView.setVisibility(View.VISIBLE);
        LocalAudioHelperKt.uploadAudioWithChecksum(file.getName(), music.getTitle(), music.getSinger(), bytes,
                new CallbackDispatcher<MusicCategory.Music>(new LoadCallback<MusicCategory.Music>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onListSuccess(List<MusicCategory.Music> result) {
                    }

                    @Override
                    public void onSuccess(MusicCategory.Music data) {
                        uploading = false;
                        loadingView.setVisibility(View.GONE);
                        // A success without a url is treated as a failure, since the chosen music
                        // needs a server url.
                        if (data == null || TextUtils.isEmpty(data.getUrl())) {
                            showToast("上传音乐失败!");
                            return;
                        }
                        finishSelection(data);
                    }

                    @Override
                    public void onError(int code, String err) {
                        // Both outcomes clear uploading and hide the loading view, so confirm
                        // works again.
                        uploading = false;
                        loadingView.setVisibility(View.GONE);
                        showToast(TextUtils.isEmpty(err) ? "上传音乐失败!" : err);
                    }
                }));
    }

    private void finishSelection(@Nullable MusicCategory.Music music) {
        // The preview stops first, on every path including the early returns.
        PlaybackManager.getInstance().stop();
        MusicCategory.Music chosen = music == null || music.isNoMusic() ? null : music;
        // In return mode no music is a valid answer and reaches the host as null.
        if (returnMusic) {
            if (listener != null) {
                listener.onMusicSelected(chosen);
            }
            return;
        }
        // Starting a new album needs a real track.
        if (chosen == null) {
            showToast("请选择音乐");
            return;
        }
        // Image limits come from GuideTipPrefs: first is the normal maximum, second the VIP
        // maximum. A missing pair or part counts as 0.
        Pair<Integer, Integer> counts = GuideTipPrefs.getInstance().getMvImageMaxCounts();
        int max = counts != null && counts.first != null ? counts.first : 0;
        int vipMax = counts != null && counts.second != null ? counts.second : 0;
        // A normal maximum of 0 or less stops here with a toast asking the user to wait. For
        // example, (9, null) gives max 9 and vipMax 0 and goes on to the picker.
        if (max <= 0) {
            showToast("数据刷新中，请稍后!");
            return;
        }
        if (getActivity() != null) {
            PickerActivity.startMvAlbum(getActivity(), chosen, templateId, 1, max, vipMax, showWorksAfterCreate);
        }
    }
}
