/*
 * Shows the product font assets as a horizontal, selectable strip and reports taps to the hosting
 * context. The selected font id comes in through the arguments or setSelectedFontId, is kept in
 * the fragment and pushed to the adapter, which highlights the matching row and dims the rest. The
 * host receives selections only when it implements OnFontSelectedListener; onAttach hands that
 * listener to the adapter and onDetach clears it from both.
 */
package com.pririto.custom.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.List;

public class FontListFragment extends BaseFragment {

    private RecyclerView fontList;
    /**
     * Created with the fragment, so it reads the font list once and outlives view recreation; each
     * onCreateView attaches it to the new RecyclerView.
     */
    private FontListAdapter adapter = new FontListAdapter();

    public interface OnFontSelectedListener {
        void onFontSelected(FontManager.FontAsset item);
    }

    private OnFontSelectedListener listener;

    /**
     * Kept so onCreateView can pass the selection to the adapter; a null or empty value becomes
     * "DEFAULT" inside the adapter.
     */
    private String selectedFontId;
    private static final String SELECTED_FONT_ID_KEY = "EXTRA_SELECTED_FONT_ID";

    public FontListFragment() {}

    /**
     * Stores the initial id in the arguments bundle, which onCreate reads back, so the selection
     * comes back when the system recreates the fragment.
     */
    public static FontListFragment newInstance(String selectedFontId) {
        FontListFragment fragment = new FontListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(SELECTED_FONT_ID_KEY, selectedFontId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Updates the field, the arguments (so a recreated fragment starts from this id) and the
     * adapter, which redraws only when the id changes.
     */
    public void setSelectedFontId(String selectedFontId) {
        this.selectedFontId = selectedFontId;
        if (getArguments() != null) {
            getArguments().putString(SELECTED_FONT_ID_KEY, selectedFontId);
        }
        adapter.setSelectedFontId(selectedFontId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no listener, so taps on items are
        // ignored.
        if (context instanceof OnFontSelectedListener) {
            listener = (OnFontSelectedListener) context;
            adapter.setListener(listener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedFontId = getArguments().getString(SELECTED_FONT_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fonts, container, false);
        fontList = view.findViewById(R.id.layout_fonts);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space_4);
        fontList.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        fontList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        BaseActivity.disableChangeAnimations(fontList);
        // Set before setAdapter so the first bind already shows the right highlight.
        adapter.setSelectedFontId(selectedFontId);
        fontList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the adapter, which lives as long as the fragment, cannot call into a detached
        // host.
        adapter.setListener(null);
        listener = null;
    }

    private static class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final String TAG = "j$a";

        /**
         * Identity on red, green and blue with alpha scaled by 0.5: an opaque pixel at alpha 255
         * comes out at about 127, so unselected thumbnails look faded.
         */
        private static final ColorMatrix DIM_MATRIX = new ColorMatrix(new float[] {
                1F, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 0.5f, 0
        });

        private static final ColorMatrixColorFilter DIM_FILTER = new ColorMatrixColorFilter(DIM_MATRIX);

        private String selectedFontId = "";
        private OnFontSelectedListener listener;

        public void setSelectedFontId(String selectedFontId) {
            // Redraws when nothing is stored yet or the id differs; the field starts as "", so the
            // first call always redraws, and null or empty input is stored as "DEFAULT". With
            // "DEFAULT" stored and null passed, the equals check fails, the field is set to
            // "DEFAULT" again and the list still redraws.
            if (TextUtils.isEmpty(this.selectedFontId) || !this.selectedFontId.equals(selectedFontId)) {
                this.selectedFontId = selectedFontId;
                if (TextUtils.isEmpty(selectedFontId)) this.selectedFontId= "DEFAULT";
                notifyDataSetChanged();
            }
        }

        public void setListener(OnFontSelectedListener listener) {
            this.listener = listener;
        }

        private List<FontManager.FontAsset> fonts;

        private ImageOptions displayOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_item_font_bg)
                .setFallbackResId(R.drawable.default_item_font_bg)
                .setErrorResId(R.drawable.default_item_font_bg)
                .setUseMemoryCache(true).setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        public FontListAdapter() {
            // Fetched once here; the adapter never reloads it.
            this.fonts = FontManager.getInstance().getProductAssets();
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.item_font, parent, false);
            return new FontViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            final FontViewHolder holder = (FontViewHolder) viewHolder;
            final FontManager.FontAsset font = fonts.get(position);

            // Treats an unset selection as "DEFAULT", so the row whose id is "DEFAULT" is
            // highlighted when nothing was chosen.
            if (TextUtils.isEmpty(selectedFontId)) selectedFontId = "DEFAULT" ;

            if (selectedFontId.equals(font.id)) {
                holder.itemView.setSelected(true);
                holder.title.setTextColor(Color.BLACK);
                holder.thumbnail.clearColorFilter();
            } else {
                holder.itemView.setSelected(false);
                holder.title.setTextColor(Color.GRAY);
                holder.thumbnail.setColorFilter(DIM_FILTER);
            }

            // Fonts without an icon show their name as text; fonts with an icon show only the
            // loaded image, with the title blanked so a recycled holder keeps no old name.
            if (TextUtils.isEmpty(font.icon)) {
                holder.thumbnail.setImageDrawable(null);
                holder.thumbnail.setVisibility(View.GONE);
                holder.title.setText(font.name);
            } else {
                holder.thumbnail.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayWithOptions(font.icon, holder.thumbnail, displayOptions);
                holder.title.setText("");
            }

            // State 0 shows the download badge; any other state leaves it INVISIBLE, which still
            // reserves its space in the row.
            if (0 == font.state) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else if (2 == font.state) {
                holder.downloadIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.INVISIBLE);
            }

            // A new listener per bind captures this position's font, so a recycled holder reports
            // the font it now shows; the adapter's listener is read at click time, so one set or
            // cleared later still applies.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onFontSelected(font);
                    }
                }
            });
        }

        private OnFontSelectedListener getListener() {
            return listener;
        }

        /**
         * Caches the three child views looked up once per inflated item_font row.
         */
        static class FontViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView thumbnail;
            ImageView downloadIcon;

            public FontViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.edit_font_list_item_text);
                thumbnail = itemView.findViewById(R.id.edit_font_list_item_image);
                downloadIcon= itemView.findViewById(R.id.edit_font_list_item_down);
            }
        }
    }

}
