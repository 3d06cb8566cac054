/*
 * Keeps the signed-in user's favorites in memory: one list of music items and four lists of
 * template ids, keyed by the type strings "musicalbum", "photobook", "mvalbum" and "textalbum".
 * The refresh methods fetch lists from the server through Retrofit and pass them to
 * setMusicFavorites or setFavoriteList, which replace the cached list, set its loaded flag and
 * post an update event. The check methods ask the server about one item and then add or remove it
 * locally to match. Screens read the cache through isFavorite and containsMusicFavorite, and the
 * fill methods prepend a favorites category built from the cached ids.
 */
package com.pririto.custom.album;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Used as a process-wide singleton; the network callbacks below also go through getInstance, so
 * their results land in the same cache that callers read.
 */
public class TemplateFavoriteManager {
    private static final String TAG = "TemplateFavoriteManager";

    /**
     * Result of checkMusicFavorite or checkTemplateFavorite. onResult may receive null when the
     * server replies with success but no data. onError covers missing input, no signed-in user, no
     * network, a failed call and an unsuccessful reply.
     */
    public interface FavoriteCallback {
        void onResult(TemplateStowInfo info);

        void onError();
    }

    /**
     * Created lazily by getInstance and never reassigned afterwards.
     */
    private static TemplateFavoriteManager instance;

    /**
     * Held by every method that reads or changes the four template id lists, including the private
     * collect helpers, which run only inside it.
     */
    private final Object lock = new Object();
    /**
     * Set by setMusicFavorites and cleared by clearFavorites; while true, refreshMusicFavorites
     * skips the request unless forced.
     */
    private boolean musicLoaded;
    /**
     * Items added through addMusicFavorite go to index 0, so the newest appear first; entries are
     * matched by kgAudioId or songId.
     */
    private final ArrayList<MusicCategory.Music> musicFavorites = new ArrayList<>();
    private boolean musicAlbumLoaded;
    private final ArrayList<String> musicAlbumFavorites = new ArrayList<>();
    /**
     * Stores photobook ids with everything from the last underscore on removed, so "a_b_3" is kept
     * as "a_b". isFavorite, addFavorite and removeFavorite strip their id the same way before
     * comparing.
     */
    private boolean photoBookLoaded;
    private final ArrayList<String> photoBookFavorites = new ArrayList<>();
    private boolean mvAlbumLoaded;
    private final ArrayList<String> mvAlbumFavorites = new ArrayList<>();
    private boolean textAlbumLoaded;
    private final ArrayList<String> textAlbumFavorites = new ArrayList<>();

    private TemplateFavoriteManager() {
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances.
     */
    public static synchronized TemplateFavoriteManager getInstance() {
        if (null != instance) return instance;
        instance = new TemplateFavoriteManager();
        return instance;
    }

    /**
     * Puts a local music category at the front of the list unless the list already has one; a null
     * or empty list is left untouched.
     */
    public void addMusicCategoryIfAbsent(List<MusicCategory> musicCategoryList) {
        if (null == musicCategoryList || musicCategoryList.isEmpty()) return;

        // The return leaves the whole method at the first local category, so at most one local
        // category is ever inserted by this call.
        for (MusicCategory musicCategory : musicCategoryList) {
            //已有本地库
            if (musicCategory.isLocal()) return;
        }

        MusicCategory musicCategory = MusicCategory.createLocal();
        musicCategoryList.add(0, musicCategory);
    }

    /**
     * Prepends a favorites category holding the current music favorites. It is added even when
     * there are no favorites, provided the given list is non-empty. Calling it after
     * addMusicCategoryIfAbsent leaves favorites first and the local category second.
     */
    public void addMusicFavoriteCategory(List<MusicCategory> musicCategoryList) {
        if (null == musicCategoryList || musicCategoryList.isEmpty()) return;

        MusicCategory musicCategory = MusicCategory.createFavorites();
        musicCategory.getMusicList().addAll(this.musicFavorites);
        musicCategoryList.add(0, musicCategory);
    }

    /**
     * Builds the favorites category only from the photobook id list and prepends it to the given
     * network categories, under the lock.
     */
    public void fillFavoriteTemplates(List<NetAlbumCategory> albumCategoryList, long skuid) {
        if (null == albumCategoryList || albumCategoryList.isEmpty()) return;

        synchronized (lock) {
            addFavoriteTemplateCategory(albumCategoryList, photoBookFavorites);
        }
    }

    /**
     * Resets every loaded flag along with the lists, so the next refresh call fetches from the
     * server even without force.
     */
    public void clearFavorites() {
        synchronized (lock) {
            this.musicFavorites.clear();
            this.musicLoaded = false;
            this.musicAlbumFavorites.clear();
            this.musicAlbumLoaded = false;
            this.photoBookFavorites.clear();
            this.photoBookLoaded = false;
            this.mvAlbumFavorites.clear();
            this.mvAlbumLoaded = false;
            this.textAlbumFavorites.clear();
            this.textAlbumLoaded = false;
        }
    }

    /**
     * Prepends the category from collectFavoriteTemplates whenever it exists, so an empty
     * favorites category is also shown when there are no favorites.
     */
    private void addFavoriteTemplateCategory(List<NetAlbumCategory> list, ArrayList<String> favorites) {
        NetAlbumCategory albumCategory = collectFavoriteTemplates(list, favorites);
        if (null != albumCategory && null != albumCategory.getNetModels()) {
            list.add(0, albumCategory);
        }
    }

    /**
     * Returns null only for a null or empty category list or a null favorites list. Otherwise it
     * builds a favorites category whose items follow the order of the favorite ids, not the
     * catalog order.
     */
    private NetAlbumCategory collectFavoriteTemplates(List<NetAlbumCategory> list, ArrayList<String> favorites) {
        if (null == list || list.isEmpty() || null == favorites) return null;

        NetAlbumCategory albumCategory = NetAlbumCategory.createFavorite();
        // With no favorites, the empty category is still returned and later prepended.
        if (favorites.isEmpty()) return albumCategory;

        List<TemplateNetModel> allList = null;
        // The category keyed "all" is used as the single source when present.
        for (NetAlbumCategory category : list) {
            if ("all".equals(category.getKey())) {
                allList = category.getNetModels();
                break;
            }
        }
        for (String id : favorites) {
            if (TextUtils.isEmpty(id)) continue;

            // When "all" exists, only it is searched; an id missing from it is logged and skipped
            // without looking in the other categories.
            if(null != allList) {
                boolean found = false;
                for (TemplateNetModel mouldItem : allList) {
                    if (id.equals(mouldItem.getTemplateNo())) {
                        albumCategory.getNetModels().add(mouldItem);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AppLog.warn(TAG, "未找到收藏的模板：" + id);
                }
            }else {
                boolean found = false;
                // Without "all", each category is scanned in order and the first item with a
                // matching template number wins; a category with a null item list is skipped.
                for (NetAlbumCategory category : list) {
                    if (null == category.getNetModels()) continue;

                    for (TemplateNetModel mouldItem : category.getNetModels()) {
                        if (id.equals(mouldItem.getTemplateNo())) {
                            albumCategory.getNetModels().add(mouldItem);
                            found = true;
                            break;
                        }
                    }

                    if (found) break;
                }

                if (!found) {
                    AppLog.warn(TAG, "未找到收藏的模板：" + id);
                }
            }
        }

        return albumCategory;
    }

    /**
     * When kgAudioId is given, it decides alone and songId is ignored; songId is compared only
     * when kgAudioId is empty. Returns false when both are empty.
     */
    public boolean containsMusicFavorite(String songId, String kgAudioId) {
        if (TextUtils.isEmpty(songId) && TextUtils.isEmpty(kgAudioId)) return false;

        if (!TextUtils.isEmpty(kgAudioId)) {
            for (MusicCategory.Music favorite : musicFavorites) {
                if (kgAudioId.equals(favorite.getKgAudioId())) return true;
            }
        } else {
            for (MusicCategory.Music favorite : musicFavorites) {
                if (songId.equals(favorite.getSongId())) return true;
            }
        }
        return false;
    }

    public void addMusicFavorite(MusicCategory.Music music) {
        if (null == music) return;

        // A song with neither id is ignored, because it could never be found again by
        // containsMusicFavorite or removeMusicFavorite.
        if (!TextUtils.isEmpty(music.getSongId()) || !TextUtils.isEmpty(music.getKgAudioId())) {
            // Duplicates are rejected before insertion, and the update event is posted only when
            // the list actually grows.
            if (!containsMusicFavorite(music.getSongId(), music.getKgAudioId())) {
                //添加到首位
                musicFavorites.add(0, music);

                MessageEvent.postAction("FavoriteMusicUpdated");
            }
        }
    }


    /**
     * Here songId takes precedence: with songId "s1" and kgAudioId "k1", only songId is compared,
     * and kgAudioId is used only when songId is empty. Only the first match is removed.
     */
    public void removeMusicFavorite(String songId, String kgAudioId) {
        if (TextUtils.isEmpty(songId) && TextUtils.isEmpty(kgAudioId)) return;

        boolean removed = false;
        boolean hasSongId = !TextUtils.isEmpty(songId);
        boolean hasKgAudioId = !TextUtils.isEmpty(kgAudioId);
        for (int i = 0; i < musicFavorites.size(); i++) {
            if (hasSongId) {
                if (songId.equals(musicFavorites.get(i).getSongId())) {
                    musicFavorites.remove(i);
                    removed = true;
                    // Leaving right after remove(i) means the shifted indexes of later entries are
                    // never visited.
                    break;
                }
            } else if (hasKgAudioId) {
                if (kgAudioId.equals(musicFavorites.get(i).getKgAudioId())) {
                    musicFavorites.remove(i);
                    removed = true;
                    break;
                }
            }
        }

        // No event is posted when nothing matched.
        if (removed) {
            MessageEvent.postAction("FavoriteMusicUpdated");
        }
    }

    /**
     * Replaces one cached id list with the server's list, marks it loaded and posts
     * "FavoriteTemplateUpdated" with the type, even when the new list is empty.
     */
    private void setFavoriteList(String type, List<String> favoriteItems, long skuid) {
        if (TextUtils.isEmpty(type)) return;

        synchronized (lock) {
            // An unknown type changes nothing and posts no event.
            switch (type) {
                case "musicalbum":
                    musicAlbumLoaded = true;
                    musicAlbumFavorites.clear();
                    // A null list leaves the cache empty but still marked as loaded.
                    if (null != favoriteItems) musicAlbumFavorites.addAll(favoriteItems);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
                case "photobook":
                    photoBookLoaded = true;
                    photoBookFavorites.clear();
                    // Null or empty ids are skipped here only. Each id is cut at its last
                    // underscore: "x_y_2" becomes "x_y", "abc" stays as is, and "_2" stays as is
                    // because the underscore is at index 0.
                    if (null != favoriteItems)
                        for (String id : favoriteItems) {
                            if (TextUtils.isEmpty(id)) continue;
                            //画册模板号去掉最后一个'_'之后的部分
                            int index = id.lastIndexOf('_');
                            if (index > 0) id = id.substring(0, index);
                            photoBookFavorites.add(id);
                        }
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
                case "mvalbum":
                    mvAlbumLoaded = true;
                    mvAlbumFavorites.clear();
                    if (null != favoriteItems) mvAlbumFavorites.addAll(favoriteItems);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
                case "textalbum":
                    textAlbumLoaded = true;
                    textAlbumFavorites.clear();
                    if (null != favoriteItems) textAlbumFavorites.addAll(favoriteItems);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
            }
        }
    }

    /**
     * Photobook ids are normalised before the lookup so they match the stored form; an unknown
     * type returns false.
     */
    public boolean isFavorite(String type, String id) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) return false;

        synchronized (lock) {
            switch (type) {
                case "musicalbum":
                    return musicAlbumFavorites.contains(id);
                case "photobook":
                    int index = id.lastIndexOf('_');
                    if (index > 0) id = id.substring(0, index);
                    return photoBookFavorites.contains(id);
                case "mvalbum":
                    return mvAlbumFavorites.contains(id);
                case "textalbum":
                    return textAlbumFavorites.contains(id);
            }
            return false;
        }
    }

    /**
     * New ids go to the front of their list. An id already present is neither duplicated nor
     * announced, so the event fires only on an actual change.
     */
    public void addFavorite(String type, String id, long skuid) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) return;

        synchronized (lock) {
            switch (type) {
                case "musicalbum":
                    if (!musicAlbumFavorites.contains(id)) {
                        musicAlbumFavorites.add(0, id);
                        MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    }
                    break;
                case "photobook":
                    // Same last-underscore cut as in setFavoriteList, so "a_b_3" and "a_b_7" count
                    // as the same favorite.
                    int index = id.lastIndexOf('_');
                    if (index > 0) id = id.substring(0, index);
                    if (!photoBookFavorites.contains(id)) {
                        photoBookFavorites.add(0, id);
                        MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    }
                    break;
                case "mvalbum":
                    if (!mvAlbumFavorites.contains(id)) {
                        mvAlbumFavorites.add(0, id);
                        MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    }
                    break;
                case "textalbum":
                    if (!textAlbumFavorites.contains(id)) {
                        textAlbumFavorites.add(0, id);
                        MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    }
                    break;
            }
        }
    }

    /**
     * Removes the first occurrence of the id and posts the update event even if the id was not in
     * the list.
     */
    public void removeFavorite(String type, String id, long skuid) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) return;

        synchronized (lock) {
            switch (type) {
                case "musicalbum":
                    musicAlbumFavorites.remove(id);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
                case "photobook":
                    int index = id.lastIndexOf('_');
                    if (index > 0) id = id.substring(0, index);
                    photoBookFavorites.remove(id);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
                case "mvalbum":
                    mvAlbumFavorites.remove(id);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
                case "textalbum":
                    textAlbumFavorites.remove(id);
                    MessageEvent.postActionWithData("FavoriteTemplateUpdated", type);
                    break;
            }
        }
    }

    @NonNull
    public ArrayList<MusicCategory.Music> getMusicFavorites() {
        // Returns a new list, so callers can change it without altering the cache; the Music
        // objects themselves are shared.
        return new ArrayList<>(musicFavorites);
    }

    /**
     * Both keys must match the same entry; a dbid of zero or less or an empty dbdata returns null
     * without searching.
     */
    public MusicCategory.Music findMusicFavorite(long dbid, String dbdata) {
        if (dbid <= 0 || TextUtils.isEmpty(dbdata)) return null;

        for (MusicCategory.Music music : musicFavorites) {
            if (dbid == music.dbid && dbdata.equals(music.dbdata)) return music;
        }
        return null;
    }

    /**
     * Replaces the music cache with the server list, marks it loaded and always posts
     * "FavoriteMusicUpdated"; a null list empties the cache.
     */
    public void setMusicFavorites(List<MusicCategory.Music> list) {
        musicLoaded = true;

        //同步DB ID
        if (null != list) {
            // Each incoming item takes dbid and dbdata from the cached favorite with the same
            // songId, so findMusicFavorite keeps working after a refresh. Items with a null
            // songId, or with no cached match, keep their own values.
            for (MusicCategory.Music item : list) {
                if (null == item.getSongId()) continue;

                for (MusicCategory.Music favorite : musicFavorites) {
                    if (item.getSongId().equals(favorite.getSongId())) {
                        item.dbid = favorite.dbid;
                        item.dbdata = favorite.dbdata;
                        break;
                    }
                }
            }
        }

        // The clear must come after the matching loop, because that loop reads the old entries.
        musicFavorites.clear();
        if (null != list) musicFavorites.addAll(list);

        MessageEvent.postAction("FavoriteMusicUpdated");
    }

    /**
     * Loads music favorites asynchronously. It posts a failure action when no user is signed in or
     * there is no network, does nothing when already loaded and not forced, and otherwise leaves
     * the result to the callbacks.
     */
    public void refreshMusicFavorites(boolean force) {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            MessageEvent.postAction("FavoriteTemplateUpdatedFail");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            MessageEvent.postAction("FavoriteMusicUpdatedFail");
            return;
        }

        if (!force && musicLoaded) {
            return;
        }

        // Requests the first page of up to 1000 stowed music entries for the account parameters
        // built by DataHelper.
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("cattype", "music");
        map.put("key", 0);
        map.put("count", 1000);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.albumapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService mainApiService = retrofit.create(MainApiService.class);
        Call<ResultList<MusicCategory.Music>> call = mainApiService.fetchStowedMusic(map);
        // The reply arrives asynchronously, so the cache changes only later, through
        // setMusicFavorites.
        call.enqueue(new Callback<ResultList<MusicCategory.Music>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<MusicCategory.Music>> call, @NonNull Response<ResultList<MusicCategory.Music>> response) {
                try {
                    ResultList<MusicCategory.Music> resultList = response.body();
                    // The return inside the try skips the failure event. A missing body, an
                    // unsuccessful result or a thrown exception all fall through to
                    // "FavoriteMusicUpdatedFail".
                    if (null != resultList && resultList.isSuccess()) {
                        TemplateFavoriteManager.getInstance().setMusicFavorites(resultList.list);
                        return;
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, e);
                }
                MessageEvent.postAction("FavoriteMusicUpdatedFail");
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<MusicCategory.Music>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                MessageEvent.postAction("FavoriteMusicUpdatedFail");
            }
        });
    }

    /**
     * Loads one template type's favorite ids asynchronously. Every early failure posts
     * "FavoriteTemplateUpdatedFail" with the type, so listeners can tell which list failed.
     */
    public void refreshTemplateFavorites(String type, long skuid, boolean force) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(Account.getCurrentUserId())) {
            MessageEvent.postActionWithData("FavoriteTemplateUpdatedFail", type);
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            MessageEvent.postActionWithData("FavoriteTemplateUpdatedFail", type);
            return;
        }

        // Only the four known types can be skipped as already loaded; any other type always goes
        // on to the request.
        if (!force) {
            switch (type) {
                case "musicalbum":
                    if (musicAlbumLoaded) return;
                    break;
                case "photobook":
                    if (photoBookLoaded) return;
                    break;
                case "mvalbum":
                    if (mvAlbumLoaded) return;
                    break;
                case "textalbum":
                    if (textAlbumLoaded) return;
                    break;
            }
        }

        Map<String, Object> map = DataHelper.createAccountParams();
        // The category type is the template type with a "tpl_" prefix, for example
        // "tpl_photobook".
        map.put("cattype", "tpl_" + type);

        // The sku id is sent only when it is positive.
        if (skuid > 0) {
            map.put("skuid", skuid);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.albumapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService mainApiService = retrofit.create(MainApiService.class);
        Call<ResultList<String>> call = mainApiService.getStowedItemIds(map);
        call.enqueue(new Callback<ResultList<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<String>> call, @NonNull Response<ResultList<String>> response) {
                try {
                    ResultList<String> resultList = response.body();
                    if (null != resultList && resultList.isSuccess()) {
                        // The type captured from the outer call picks which cached list
                        // setFavoriteList replaces.
                        TemplateFavoriteManager.getInstance().setFavoriteList(type, resultList.list, skuid);
                        return;
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, e);
                }
                MessageEvent.postActionWithData("FavoriteTemplateUpdatedFail", type);
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<String>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                MessageEvent.postActionWithData("FavoriteTemplateUpdatedFail", type);
            }
        });
    }

    /**
     * Asks the server whether one song is stowed, then updates the local cache to match before
     * reporting back. Missing ids, no signed-in user or no network call onError at once without a
     * request. A null callback is allowed.
     */
    public static void checkMusicFavorite(MusicCategory.Music music, FavoriteCallback callback) {
        if (null == music
                || (TextUtils.isEmpty(music.getSongId()) && TextUtils.isEmpty(music.getKgAudioId()))
                || TextUtils.isEmpty(Account.getCurrentUserId())) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }

        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("prodtype", "music");
        // Both ids are always sent; a missing one is sent as an empty string.
        map.put("xmsongid", FormatUtils.nullToEmpty(music.getSongId()));
        map.put("kg_audio_id", FormatUtils.nullToEmpty(music.getKgAudioId()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.albumapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService mainApiService = retrofit.create(MainApiService.class);
        Call<ResultData<TemplateStowInfo>> call = mainApiService.checkMusicStowed(map);
        call.enqueue(new Callback<ResultData<TemplateStowInfo>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<TemplateStowInfo>> call, @NonNull Response<ResultData<TemplateStowInfo>> response) {
                try {
                    ResultData<TemplateStowInfo> resultData = response.body();
                    if (null != resultData && resultData.isSuccess()) {
                        if (null != resultData.data) {
                            // A status above zero counts as stowed. The cache is updated before
                            // the callback runs, so the callback already sees the new state.
                            if (resultData.data.stowStatus > 0) {
                                TemplateFavoriteManager.getInstance().addMusicFavorite(music);
                            } else {
                                TemplateFavoriteManager.getInstance().removeMusicFavorite(music.getSongId(), music.getKgAudioId());
                            }
                        }
                        // onResult is called on any successful reply, even when data is null and
                        // the cache was not touched.
                        if (null != callback) {
                            callback.onResult(resultData.data);
                        }
                        return;
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, e);
                }

                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResultData<TemplateStowInfo>> call, Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Same flow as checkMusicFavorite for a template number of the given type. Adding or removing
     * locally goes through addFavorite or removeFavorite, which apply the photobook underscore cut
     * and post their own update events.
     */
    public static void checkTemplateFavorite(String type, String templateNo, FavoriteCallback callback) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(Account.getCurrentUserId()) || TextUtils.isEmpty(templateNo)) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            if (null != callback) {
                callback.onError();
            }
            return;
        }

        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("prodtype", type);
        map.put("templateno", templateNo);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.albumapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService mainApiService = retrofit.create(MainApiService.class);
        Call<ResultData<TemplateStowInfo>> call = mainApiService.checkTemplateStowed(map);
        call.enqueue(new Callback<ResultData<TemplateStowInfo>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<TemplateStowInfo>> call, @NonNull Response<ResultData<TemplateStowInfo>> response) {
                try {
                    ResultData<TemplateStowInfo> resultData = response.body();
                    if (null != resultData && resultData.isSuccess()) {
                        if (null != resultData.data) {
                            if (resultData.data.stowStatus > 0) {
                                TemplateFavoriteManager.getInstance().addFavorite(type, templateNo, 0);
                            } else {
                                TemplateFavoriteManager.getInstance().removeFavorite(type, templateNo, 0);
                            }
                        }
                        if (null != callback) {
                            callback.onResult(resultData.data);
                        }
                        return;
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, e);
                }
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<TemplateStowInfo>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Prepends the category from collectFavoriteCategory whenever it exists, so an empty favorites
     * category is also added when the given list is non-empty.
     */
    private void addFavoriteCategory(List<AlbumCategory> albumCategoryList, ArrayList<String> albumFavorites) {
        AlbumCategory albumCategory = collectFavoriteCategory(albumCategoryList, albumFavorites);
        if (null != albumCategory && null != albumCategory.getMouldItems()) {
            albumCategoryList.add(0, albumCategory);
        }
    }

    /**
     * Handles only "musicalbum", "textalbum" and "mvalbum"; photobook favorites go through
     * fillFavoriteTemplates instead, and any other type leaves the list unchanged.
     */
    public void fillFavoriteCategory(List<AlbumCategory> albumCategoryList, String type) {
        if (TextUtils.isEmpty(type) || null == albumCategoryList || albumCategoryList.isEmpty()) return;

        synchronized (lock) {
            switch (type) {
                case "musicalbum":
                    addFavoriteCategory(albumCategoryList, musicAlbumFavorites);
                    break;
                case "textalbum":
                    addFavoriteCategory(albumCategoryList, textAlbumFavorites);
                    break;
                case "mvalbum":
                    addFavoriteCategory(albumCategoryList, mvAlbumFavorites);
                    break;
            }
        }
    }

    /**
     * Builds a favorites category in favorite-id order. Each id is looked up in the "all" category
     * first and then, if not found there, in every category in order.
     */
    private AlbumCategory collectFavoriteCategory(List<AlbumCategory> albumCategoryList, ArrayList<String> albumFavorites) {
        if (null == albumCategoryList || albumCategoryList.isEmpty() || null == albumFavorites) return null;

        AlbumCategory albumCategory = AlbumCategory.createFavorite();
        if (albumFavorites.isEmpty()) return albumCategory;

        List<MouldItem> allList = null;
        for (AlbumCategory category : albumCategoryList) {
            if ("all".equals(category.getKey())) {
                allList = category.getMouldItems();
                break;
            }
        }
        for (String id : albumFavorites) {
            // Empty ids are skipped.
            if (TextUtils.isEmpty(id)) continue;

            boolean found = false;
            // A miss in "all" is only logged here, because the fallback below may still find the
            // id.
            if(null != allList) {
                for (MouldItem mouldItem : allList) {
                    if (id.equals(mouldItem.getTemplateNo())) {
                        albumCategory.getMouldItems().add(mouldItem);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AppLog.warn(TAG, "ALL未找到收藏的模板：" + id);
                }
            }
            //ALL中未找到时在所有分类中查找
            if (!found) {
                for (AlbumCategory category : albumCategoryList) {
                    if (null == category.getMouldItems()) continue;

                    for (MouldItem mouldItem : category.getMouldItems()) {
                        if (id.equals(mouldItem.getTemplateNo())) {
                            albumCategory.getMouldItems().add(mouldItem);
                            found = true;
                            break;
                        }
                    }

                    if (found) break;
                }

                if (!found) {
                    AppLog.warn(TAG, "未找到收藏的模板：" + id);
                }
            }
        }

        return albumCategory;
    }
}
