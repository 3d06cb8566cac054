/*
 * Feeds a list widget with the font assets that FontManager reports as product assets, one row per
 * font, with a single selected row highlighted. The constructor takes that list and works out item
 * sizes and image options once. getView then reuses rows through a holder, switches the icon
 * between a fixed-size and a wrap-content layout depending on whether the font has an icon, and
 * dims every unselected icon with a shared colour filter. Callers move the highlight with
 * setSelectedPosition, which redraws the list, and can map a font id back to a row with
 * indexOfFont.
 */
package com.pririto.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririto.custom.define.FontManager;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.List;

public class FontListAdapter extends BaseAdapter {
	private final static String TAG = "q";

	private final static ColorMatrix DIM_MATRIX;
	private final static ColorMatrixColorFilter DIM_FILTER;
	static {
		// Row-major 4x5 colour matrix that leaves red, green and blue unchanged and halves alpha,
		// so an opaque pixel with alpha 255 is drawn at about 128; used to grey out unselected
		// icons.
		DIM_MATRIX = new ColorMatrix(new float[]{
				1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0,
				.5f, 0});

		DIM_FILTER = new ColorMatrixColorFilter(DIM_MATRIX);
	}

	private Context context;
	private List<FontManager.FontAsset> fonts;
	private int selectedPosition;

	private int itemWidth;
	private int itemHeight;

	private ImageOptions imageOptions;
	private RelativeLayout.LayoutParams itemLayoutParams;
	private RelativeLayout.LayoutParams wrapLayoutParams;

	/**
	 * Linear scan by id; a null id maps to row 0, while an id not in the list returns -1, which
	 * setSelectedPosition ignores.
	 */
	public int indexOfFont(String vId){
		if(vId==null){
			return 0;
		}

		int index=0;
		for(FontManager.FontAsset f:fonts){
			if(vId.equals(f.id)){
				return index;
			}

			index++;
		}

		return -1;
	}

	@Override
	public FontManager.FontAsset getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (position >= fonts.size()){
			return null;
		}
		return fonts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int selectedPosition){
		// An out-of-range position leaves the current highlight unchanged and skips the redraw.
		if(selectedPosition<0 || selectedPosition>=fonts.size()){
			return;
		}

		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	public FontListAdapter( Context context){
		this.context=context;

		fonts = FontManager.getInstance().getProductAssets();

		imageOptions = new ImageOptions.Builder()
				.setPlaceholderResId(R.drawable.ic_loading)
				.setFallbackResId(R.drawable.ic_loading)
				.setErrorResId(R.drawable.ic_loading)
				.setUseMemoryCache(true)
				.setUseDiskCache(true)
				.setCrossFade(false)
				.setBitmapConfig(Bitmap.Config.RGB_565)
				.build();

		itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.font_list_item_width);
		itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.font_list_item_height);

		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		wrapLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FontItemHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.edit_font_list_item, null);
			holder=new FontItemHolder();
			holder.name=(TextView)convertView.findViewById(R.id.edit_font_list_item_text);
			holder.icon=(ImageView)convertView.findViewById(R.id.edit_font_list_item_image);
			// Every inflated icon starts with the fixed item size; the binding below may switch it
			// to wrap-content.
			holder.icon.setLayoutParams(itemLayoutParams);

			holder.downArrow = (ImageView)convertView.findViewById(R.id.edit_font_list_item_down);
			convertView.setTag(holder);
		}
		else{
			holder=(FontItemHolder)convertView.getTag();
		}

		if(position==selectedPosition){
			convertView.setSelected(true);
			holder.name.setTextColor(Color.BLACK);

			holder.icon.clearColorFilter();
		}else{
			convertView.setSelected(false);
			holder.name.setTextColor(Color.GRAY);

			holder.icon.setColorFilter(DIM_FILTER);
		}
		
		final FontManager.FontAsset cfont=fonts.get(position);

		if(TextUtils.isEmpty(cfont.icon)){
			holder.icon.setImageDrawable(null);
			holder.name.setText(cfont.name);

			// Without an icon the row shows the font name as text and the image shrinks to its
			// content size; comparing widths first avoids resetting layout params, and a relayout,
			// on every bind.
			if(holder.icon.getLayoutParams().width!=wrapLayoutParams.width){
				holder.icon.setLayoutParams(wrapLayoutParams);
			}
		}else{
			// With an icon the fixed size is restored and the name text is cleared, so only the
			// image identifies the font.
			if(holder.icon.getLayoutParams().width!=itemLayoutParams.width) {
				holder.icon.setLayoutParams(itemLayoutParams);
			}
			ImageLoader.getInstance().displayWithOptions(cfont.icon, holder.icon, imageOptions);
			holder.name.setText("");
		}

		// The download marker is only shown for fonts in state 0
		int states = cfont.state;
		if (states == 0) {
			holder.downArrow.setVisibility(View.VISIBLE);
		}
		else if(2 == states) {
			holder.downArrow.setVisibility(View.INVISIBLE);
		}
		else {
			holder.downArrow.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	private static class FontItemHolder{
		TextView name;
		ImageView icon;
		ImageView downArrow;
	}
}
