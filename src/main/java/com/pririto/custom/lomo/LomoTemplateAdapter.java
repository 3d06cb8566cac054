package com.pririto.custom.lomo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Shows a fixed "more" entry at adapter position 0, followed by one row per template, so template
 * index = position - 1. Touching either kind of row reports onTemplateTouched. The touch handlers
 * return false so the event still reaches click handling. Clicking "more" reports onMoreSelected,
 * and clicking a template row reports onTemplateSelected. The selected template is tracked by its
 * code in selectedId and shown through the selected state of selectTip. Download UI is applied by
 * EditTemplateViewHolder.bindDownloadState, which can also reset the item's status.
 */
public class LomoTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	@SuppressWarnings("unused")
	private static final String TAG = "d";

	/**
	 * Only position 0 has the "more" type; every other position is a template row.
	 */
	private static final int VIEW_TYPE_MORE = 0;
	private static final int VIEW_TYPE_ITEM = 1;

	private List<ProductEditItem> templates;
	private OnTemplateActionListener listener;
	private String selectedId;

	private ImageOptions thumbOptions = new ImageOptions.Builder()
			.setPlaceholderResId(R.drawable.ic_loading).setFallbackResId(R.drawable.ic_loading).setErrorResId(R.drawable.ic_loading)
			.setUseMemoryCache(true).setUseDiskCache(true).setCrossFade(false).setBitmapConfig(Bitmap.Config.ARGB_8888).build();

	private ImageOptions fallbackOptions = new ImageOptions.Builder().copyFrom(thumbOptions).setUseDiskCache(false).build();

	private boolean onTemplateTouch(View v, MotionEvent event) {
		if (listener != null) {
			listener.onTemplateTouched();
		}
		return false;

	}

	private boolean onMoreTouch(View v, MotionEvent event) {
		if (listener != null) {
			listener.onTemplateTouched();
		}

		return false;
	}

	private void onMoreClick(View v) {
		if (listener != null) {
			listener.onMoreSelected();
		}
	}

	public List<ProductEditItem> getTemplates() {
		return templates;
	}

	public String getSelectedId() {
		return selectedId;
	}

	@Override
	public int getItemCount() {
		// The +1 is the "more" row, so a null or empty list still yields one row.
		return (templates == null ? 0 : templates.size()) + 1;
	}

	public void setTemplates(List<ProductEditItem> templates) {
		this.templates = templates;
	}

	public void setListener(OnTemplateActionListener listener) {
		this.listener = listener;
	}

	public void setSelectedId(String selectedId){
		this.selectedId = selectedId;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
								 int position) {
		// The "more" row has nothing to bind; its click and touch handlers are attached once at
		// creation.
		if (position == 0) {
			return;
		}

		// Valid template positions run from 1 to size. For example, with 3 templates, positions 1
		// to 3 map to indices 0 to 2, and position 4 returns here.
		if (null == templates || position > templates.size()) {
			return;
		}

		final ProductEditItem template = templates.get(position - 1);

		// The cast holds because getItemViewType returns VIEW_TYPE_ITEM for every non-zero
		// position.
		final EditTemplateViewHolder editHolder = (EditTemplateViewHolder) holder;

		// Same loading rule as the simple adapter: recognized schemes load directly with ARGB_8888
		// thumbOptions. Otherwise a non-empty value is resolved to the template's file, and both
		// cases load without disk cache.
		if (ImageLoader.ImageDownloader.Scheme.ofUri(template.orientation) != ImageLoader.ImageDownloader.Scheme.UNKNOWN) {
			ImageLoader.getInstance().displayWithOptions(template.orientation, editHolder.iconView, thumbOptions);
		} else {
			String localPath = template.orientation;
			if (!TextUtils.isEmpty(localPath)) {
				localPath = TemplateManager.getTemplateFilePath(template.getCode(), template.orientation);
			}

			ImageLoader.getInstance().displayWithOptions(
					ImageLoader.ImageDownloader.Scheme.FILE.wrap(localPath),
					editHolder.iconView, fallbackOptions);
		}

		// Both branches set the state explicitly because a recycled row may carry the previous
		// selection. A null selectedId leaves every row unselected.
		if (null != selectedId && selectedId.equals(template.getCode())){
			editHolder.selectTip.setSelected(true);
		} else {
			editHolder.selectTip.setSelected(false);
		}

		editHolder.mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onTemplateSelected(editHolder, template);
				}
			}
		});

		// The count passed here comes from the same template whose status is read inside.
		editHolder.bindDownloadState(template, template.count);

	}

	@Override
	public @NonNull
	RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
											   int viewType) {
		// Any viewType other than VIEW_TYPE_ITEM produces the "more" row.
		if (VIEW_TYPE_ITEM == viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_lomo_edit_template, parent, false);
			v.setOnTouchListener((view, event) -> LomoTemplateAdapter.this.onTemplateTouch(view, event));
			return new EditTemplateViewHolder(v);
		}

		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_lomo_template_more, parent, false);
		v.setOnTouchListener((view, event) -> LomoTemplateAdapter.this.onMoreTouch(view, event));
		v.setOnClickListener(v1 -> LomoTemplateAdapter.this.onMoreClick(v1));
		return new MoreViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPE_MORE;
		}
		return VIEW_TYPE_ITEM;
	}

	/**
	 * The host gets three callbacks: a touch on any row, a chosen template, and the "more" entry.
	 */
	public interface OnTemplateActionListener {

		void onTemplateTouched();

		void onTemplateSelected(EditTemplateViewHolder holder, ProductEditItem template);

		void onMoreSelected();
	}


	/**
	 * 编辑模板
	 */
	static class EditTemplateViewHolder extends RecyclerView.ViewHolder {
		public View mainView;
		public ImageView iconView;
		public View selectTip;
		private TextView  downIcon;
		private ProgressBar downProgress;

		private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

		/**
		 * Any of these views is null if the layout lacks its id. bindDownloadState checks only the
		 * two download views.
		 */
		public EditTemplateViewHolder(View itemView) {
			super(itemView);
			mainView = itemView.findViewById(R.id.item_main);
			iconView = (ImageView) itemView.findViewById(R.id.item_icon);

			selectTip = itemView.findViewById(R.id.select_tip);

			downIcon = (TextView) itemView.findViewById(R.id.down_icon);
			downProgress = (ProgressBar) itemView.findViewById(R.id.down_progress);
		}


		public void bindDownloadState(ProductEditItem item, int count) {

			int status = item.status;

			if (downIcon == null || downProgress == null) {
				return;
			}

			// The total file size is divided by 1024 and only tested for being positive. A result
			// of 0 or less counts as nothing left to download.
			float size = item.getTotalFileSize()/ 1024L;

			// Status 1 hides both views only when the size is not positive. For example, status 1
			// with a 2048 total gives a size of 2, so it falls to the else branch.
			if (1 == status && size <= 0) {
				downIcon.setVisibility(View.INVISIBLE);
				downProgress.setVisibility(View.INVISIBLE);
				return;
			}

			if(2 == status){
				// GONE removes the icon from the layout entirely, unlike INVISIBLE.
				downIcon.setVisibility(View.GONE);
				downProgress.setVisibility(View.VISIBLE);
				downProgress.setProgress(Math.max(0, Math.min(count, downProgress.getMax())));
			} else{
				// This writes to the model. Any status other than 2 that reaches here, including
				// status 1 with a positive size, is reset to 0, and the download icon is shown.
				item.status = 0;
				downIcon.setVisibility(View.VISIBLE);
				downProgress.setVisibility(View.INVISIBLE);
			}
		} 
	}
	
	/**
	 * 更多模板
	 */
	static class MoreViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Holds no views; its click and touch handlers are attached in onCreateViewHolder.
		 */
		public MoreViewHolder(View itemView) {
			super(itemView);
		}
	}
}
