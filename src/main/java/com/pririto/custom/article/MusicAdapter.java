/*
 * Turns music categories into one flat RecyclerView list of header rows and song rows, and passes
 * taps on song, favourite and search-more controls to a listener. setSelectedMusic records the
 * chosen song, and setCategories rebuilds the item list: first a current-music block, then an
 * optional default block, then each non-empty category. getItemViewType, onCreateViewHolder and
 * onBindViewHolder use each item's type to pick one of three layouts. Binding highlights the row
 * that matches the selected song and shows the favourite button only on that row. Neither setter
 * notifies the RecyclerView, so callers refresh the list themselves, and setSelectedMusic must be
 * called before setCategories if the current-music block should show the new choice.
 */
package com.pririto.custom.article;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.album.TemplateFavoriteManager;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示 一级列表作品分类，二级列表作品音乐
 * 用户在下方滚动显示音乐时，正在选中的音乐需要在上方显示。
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MusicAdapter";

    /**
     * 保存 无背景音乐
     */
    public static final MusicCategory.Music NO_MUSIC = new MusicCategory.Music(-1, "无背景音乐", null, null);

    /**
     * 默认
     */
    private static final MusicCategory DEFAULT_CATEGORY = new MusicCategory(-1, "默认", new ArrayList<MusicCategory.Music>() {{
        add(NO_MUSIC);
    }});
    /**
     * 当前音乐
     */
    private static final MusicCategory CURRENT_CATEGORY = new MusicCategory(-1, "当前音乐", new ArrayList());

    /**
     * These are the values getItemViewType returns and onCreateViewHolder switches on. Any value
     * other than 0 or 1 gets the current-music layout.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_SEARCH_MORE = 2;

    /**
     * In each implementation exactly one of getCategory and getMusic returns a non-null value, and
     * type() decides which view holder binds it.
     */
    public interface ListItem {
        MusicCategory getCategory();
        MusicCategory.Music getMusic();
        int type();
    }

    public static class CategoryItem implements ListItem {
        private final MusicCategory category;
        CategoryItem(MusicCategory category) {
            this.category = category;
        }
        public MusicCategory getCategory() {
            return category;
        }
        public MusicCategory.Music getMusic() {
            return null;
        }
        public int type() {
            return TYPE_CATEGORY;
        }
    }
    public static class MusicItem implements ListItem {
        private final MusicCategory.Music music;
        MusicItem(MusicCategory.Music music) {
            this.music = music;
        }
        public MusicCategory getCategory() {
            return null;
        }
        public MusicCategory.Music getMusic() {
            return music;
        }
        public int type() {
            return TYPE_MUSIC;
        }
    }

   /**
    * Stores its song the same way as MusicItem but reports type 2, so it is bound by
    * SearchMoreViewHolder and not by the song-row layout.
    */
   public static class SearchMoreItem extends MusicItem{
       SearchMoreItem(MusicCategory.Music music) {
           super(music);
        }
       @Override
       public int type() {
           return TYPE_SEARCH_MORE;
       }
   }

    public interface OnMusicActionListener {

        void onItemClick(MusicViewHolder viewHolder, MusicCategory.Music music);


        void onFavoriteClick(MusicViewHolder viewHolder, MusicCategory.Music music);

        /**
         * 查找更多该类型音乐
         */
        void onSearchMoreClick(MusicCategory.Music music);
    }

    /**
     * Flat list rebuilt by setCategories. An adapter position indexes straight into it.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();

    private List<MusicCategory> categories;

    /**
     * Starts as NO_MUSIC, and setSelectedMusic replaces null with NO_MUSIC, so through this class
     * it is never null.
     */
    private MusicCategory.Music selectedMusic = NO_MUSIC;
    private OnMusicActionListener listener;


    /**
     * A row matches if its id equals the selected id, or if it has the same non-empty url, or the
     * same non-empty songId. For example, selected songId "1_a" highlights a row with another id
     * but songId "1_a". Because NO_MUSIC has id -1, any row whose id is -1 also matches while
     * nothing is chosen.
     */
    private boolean isSelected(MusicCategory.Music music) {
        if (music != null && selectedMusic != null && (selectedMusic.getId() == music.getId() ||
                (!TextUtils.isEmpty(selectedMusic.getUrl()) && selectedMusic.getUrl().equals(music.getUrl())) ||
                (!TextUtils.isEmpty(selectedMusic.getSongId()) && selectedMusic.getSongId().equals(music.getSongId()))
        )) {
            return true;
        }
        return false;
    }

    /**
     * 收藏按钮 点击
     */
    private void dispatchFavoriteClick(MusicViewHolder viewHolder, MusicCategory.Music music, View view) {
        if (listener != null) {
            listener.onFavoriteClick(viewHolder, music);
        }
    }

    /**
     * 音乐item 点击
     */
    private void dispatchItemClick(MusicViewHolder viewHolder, MusicCategory.Music music, View view) {
        if (listener != null) {
            listener.onItemClick(viewHolder, music);
        }
    }

    /**
     * 查找更多
     */
    private void dispatchSearchMoreClick(MusicCategory.Music music, View view) {
        if (listener != null) {
            listener.onSearchMoreClick(music);
        }
    }

    public MusicCategory.Music getSelectedMusic() {
        return selectedMusic;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type();
    }

    /**
     * Only stores the value. The current-music block is built from it in setCategories, and rows
     * are highlighted from it when they are next bound.
     */
    public void setSelectedMusic(MusicCategory.Music music) {
        selectedMusic = music;
        if (music == null) {
            // 显示到 “无背景音乐”
            selectedMusic = NO_MUSIC;
        }
    }

    /**
     * 设置 音乐分类及列表
     */
    public void setCategories(List<MusicCategory> categories, boolean forArtCard) {
        // Example: selected id 42, forArtCard false, one category with two songs. The result is
        // the current header, the id-42 search-more row, the default header, the no-music row, the
        // category header and two song rows, seven items in all.
        this.categories = categories;

        items.clear();

        MusicCategory.Music selected = selectedMusic;
        // An id of -1 means no background music, so no current-music block is added.
        if (selected != null && selected.getId() != -1) {
            items.add(new CategoryItem(CURRENT_CATEGORY));
            // The copy keeps only id, title, url and songId; kg ids, cover and the other fields
            // are left unset.
            items.add(new SearchMoreItem(new MusicCategory.Music(selectedMusic.getId(), selectedMusic.getTitle(), selectedMusic.getUrl(), selectedMusic.getSongId())));
        }
        if (!forArtCard) {
            items.add(new CategoryItem(DEFAULT_CATEGORY));
            items.add(new MusicItem(NO_MUSIC));
        }

        if (this.categories != null) {
            for (MusicCategory category : categories) {
                // Categories with a null or empty song list add no header at all.
                if (category.getMusicList() != null && !category.getMusicList().isEmpty()) {
                    items.add(new CategoryItem(category));

                    for (MusicCategory.Music music : category.getMusicList()) {
                        items.add(new MusicItem(music));
                    }
                }
            }
        }
    }

    public void setListener(OnMusicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Guards against a position outside the current list.
        if(position >= items.size())  {
            return;
        }
        ListItem item = items.get(position);
        if (viewHolder instanceof MusicViewHolder) {
            MusicCategory.Music music = item.getMusic();
            MusicViewHolder holder = (MusicViewHolder)viewHolder;

            // A null title shows as empty text, so the view does not keep text from a recycled
            // row.
            MusicViewHolder.getTitleView(holder).setText(music.getTitle() != null ? music.getTitle() : "");

            // The favourite icon's selected state comes from the favourite manager, looked up by
            // songId and kgAudioId.
            MusicViewHolder.getFavoriteView(holder).setSelected(TemplateFavoriteManager.getInstance().containsMusicFavorite(music.getSongId(), music.getKgAudioId()));

            if (isSelected(music)) {
                MusicViewHolder.getSelectTipView(holder).setVisibility(View.VISIBLE);
                // A song with neither songId nor kgAudioId is treated like local music and gets no
                // favourite button, and so does the no-music entry.
                if (music.isNoMusic() || (TextUtils.isEmpty(music.getSongId()) && TextUtils.isEmpty(music.getKgAudioId()))) {
                    // 无背景音乐时 ，或 本地音乐
                    MusicViewHolder.getFavoriteView(holder).setVisibility(View.INVISIBLE);
                } else {
                    MusicViewHolder.getFavoriteView(holder).setVisibility(View.VISIBLE);
                }
            } else {
                MusicViewHolder.getSelectTipView(holder).setVisibility(View.INVISIBLE);
                MusicViewHolder.getFavoriteView(holder).setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on every bind because holders are recycled. Each lambda
            // captures the song at this position.
            MusicViewHolder.getFavoriteView(holder).setOnClickListener(v -> MusicAdapter.this.dispatchFavoriteClick(holder, music, v));
            MusicViewHolder.getItemMainView(holder).setOnClickListener(v -> MusicAdapter.this.dispatchItemClick(holder, music, v));

        } else if (viewHolder instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder)viewHolder;
            // A null category shows an empty title instead of failing.
            if (item.getCategory() == null)
                CategoryViewHolder.getTitleView(holder).setText("");
            else
                CategoryViewHolder.getTitleView(holder).setText(item.getCategory().getTitle() != null ? item.getCategory().getTitle() : "");
        } else if (viewHolder instanceof SearchMoreViewHolder) {
            SearchMoreViewHolder holder = (SearchMoreViewHolder)viewHolder;
            MusicCategory.Music music = item.getMusic();
            SearchMoreViewHolder.getTitleView(holder).setText(music.getTitle() != null ? music.getTitle() : "");
            // The tap passes the copied song built in setCategories, not the live selectedMusic.
            SearchMoreViewHolder.getSearchMoreView(holder).setOnClickListener(v -> MusicAdapter.this.dispatchSearchMoreClick(music, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Type 1 inflates the song row and type 0 the category header. Every other type falls
        // through to the current-music layout below.
        if (type == TYPE_MUSIC) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music, viewGroup, false);
            MusicViewHolder viewHolder = new MusicViewHolder(view);
            return viewHolder;
        }

        if (type == TYPE_CATEGORY) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_category, viewGroup, false);
            CategoryViewHolder viewHolder = new CategoryViewHolder(view);
            return viewHolder;
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_current, viewGroup, false);
        SearchMoreViewHolder viewHolder = new SearchMoreViewHolder(view);
        return viewHolder;
    }

    /**
     * 音乐分类标题
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the constructor and reused on every bind.
         */
        private TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.item_title);
        }

        /**
         * A static accessor, used by the adapter's onBindViewHolder.
         */
        static TextView getTitleView(CategoryViewHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * 音乐item
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        /**
         * All four views are looked up once by id in the constructor, and bind reads them through
         * the static getters below.
         */
        private View itemMainView;
        private TextView titleView;
        private View selectTipView;
        private View favoriteView;

        public MusicViewHolder(View view) {
            super(view);
            this.itemMainView = view.findViewById(R.id.item_main);
            this.titleView = view.findViewById(R.id.item_title);
            this.selectTipView = view.findViewById(R.id.select_tip);
            this.favoriteView = view.findViewById(R.id.img_favorite);
        }

        static View getFavoriteView(MusicViewHolder holder) {
            return holder.favoriteView;
        }

        static View getItemMainView(MusicViewHolder holder) {
            return holder.itemMainView;
        }

        static TextView getTitleView(MusicViewHolder holder) {
            return holder.titleView;
        }

        static View getSelectTipView(MusicViewHolder holder) {
            return holder.selectTipView;
        }

    }


    /**
     * 当前音乐item
     */
    static class SearchMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * The tap target for searching more of the current song. Its click listener is reset on
         * every bind.
         */
        private View searchMoreView;
        private TextView titleView;

        public SearchMoreViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.item_title);
            this.searchMoreView = view.findViewById(R.id.txt_search_more);
        }

        static View getSearchMoreView(SearchMoreViewHolder holder) {
            return holder.searchMoreView;
        }

        static TextView getTitleView(SearchMoreViewHolder holder) {
            return holder.titleView;
        }

    }

}
