/*
 * Binds a list of ProductEditItem entries to RecyclerView rows, each with a thumbnail and a
 * download indicator. For each row, onBindViewHolder loads the thumbnail from item.orientation and
 * then calls bindDownloadState with item.status and item.count. If orientation has a scheme
 * ImageLoader recognizes, it is loaded directly with disk caching. Otherwise it is resolved to a
 * template file through TemplateManager and loaded as a file URI without disk caching. Row clicks
 * go to the single listener given to setListener. setTemplates stores the caller's list by
 * reference and does not notify the adapter, so callers must do that themselves.
 */
package com.pririto.custom.lomo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;

public class LomoSimpleTemplateAdapter extends
		RecyclerView.Adapter<LomoSimpleTemplateAdapter.TemplateViewHolder> {
	@SuppressWarnings("unused")
	private static final String TAG = "q";

	public interface OnTemplateClickListener {
		void onItemClicked(TemplateViewHolder holder, ProductEditItem item);
	}
	

	private ArrayList<ProductEditItem> templates;

	private OnTemplateClickListener listener;

	
    /**
     * Used for thumbnails whose orientation carries a recognized scheme. It caches in memory and
     * on disk, turns cross-fade off, decodes as RGB_565 and uses one drawable for the placeholder,
     * fallback and error images.
     */
    private ImageOptions displayOptions = new ImageOptions.Builder()
    .setPlaceholderResId(R.drawable.default_img_bg).setFallbackResId(R.drawable.default_img_bg).setErrorResId(R.drawable.default_img_bg)
    .setUseMemoryCache(true).setUseDiskCache(true).setCrossFade(false).setBitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * This is the same as displayOptions except that disk caching is off. It is used for
     * thumbnails loaded from local template files.
     */
    private ImageOptions fallbackOptions = new ImageOptions.Builder()
    .copyFrom(displayOptions).setUseDiskCache(false).build();
    
	/**
	 * Forwards a row click with its holder and item. The click is dropped while no listener has
	 * been set.
	 */
	private void onItemClick(TemplateViewHolder holder, ProductEditItem item,
			View view) {
		if (null != listener) {
			listener.onItemClicked(holder, item);
		}
	}

	public ArrayList<ProductEditItem> getTemplates() {
		return templates;
	}

	@Override
	public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
		// getItemCount returns 0 for a null list, so this is only reached with a list present. A
		// null entry returns early, so the recycled row keeps its previous image, click handler
		// and download state.
		ProductEditItem item = templates.get(position);
		if (null == item) {
			return;
		}

		// The handler is reset on every bind because holders are recycled. The lambda captures
		// this position's item, so a click reports the item last bound to the row.
		holder.itemView.setOnClickListener(v -> LomoSimpleTemplateAdapter.this.onItemClick(holder, item, v));


		if (ImageLoader.ImageDownloader.Scheme.ofUri(item.orientation) != ImageLoader.ImageDownloader.Scheme.UNKNOWN) {
			ImageLoader.getInstance().displayWithOptions(item.orientation, TemplateViewHolder.getIconView(holder), displayOptions);
		}else{
			String localPath = item.orientation;
			// An empty path is wrapped as-is. A non-empty value is treated as a file name and
			// resolved against the item's code.
			if (!TextUtils.isEmpty(localPath)) {
				localPath = TemplateManager.getTemplateFilePath(item.getCode(), item.orientation);
			}
			ImageLoader.getInstance().displayWithOptions(
					ImageLoader.ImageDownloader.Scheme.FILE.wrap(localPath),
					TemplateViewHolder.getIconView(holder),
					fallbackOptions);

		}

		bindDownloadState(holder, item.status, item.count);
	}

	@NonNull
	@Override
	public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_lomo_template, parent, false);
		return new TemplateViewHolder(view);
	}

	public void setTemplates(ArrayList<ProductEditItem> templates) {
		this.templates = templates;
	}

	public void setListener(OnTemplateClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return null == templates ? 0 : templates.size();
	}

	/**
	 * 更新下载状态
	 */
	public void bindDownloadState(TemplateViewHolder holder, int status, int count) {

		// All three must be present. If a layout lacks either download view, the row is left
		// unchanged.
		if (holder == null || TemplateViewHolder.getDownloadIcon(holder) == null || TemplateViewHolder.getProgressBar(holder) == null) {
			return;
		}

		// Each branch changes visibility only when it differs from the target. INVISIBLE hides a
		// view but keeps its space in the layout.
		if (1 == status) {
			if (TemplateViewHolder.getDownloadIcon(holder).getVisibility() == View.VISIBLE) {
				TemplateViewHolder.getDownloadIcon(holder).setVisibility(View.INVISIBLE);                
			}

			if (TemplateViewHolder.getProgressBar(holder).getVisibility() == View.VISIBLE) {
				TemplateViewHolder.getProgressBar(holder).setVisibility(View.INVISIBLE);
			}

		} else if(2 == status){
			if (TemplateViewHolder.getDownloadIcon(holder).getVisibility() == View.VISIBLE) {
				TemplateViewHolder.getDownloadIcon(holder).setVisibility(View.INVISIBLE);
			}

			if (TemplateViewHolder.getProgressBar(holder).getVisibility() != View.VISIBLE) {
				TemplateViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
			}
			// Progress is clamped to [0, max]. For example, with max 100, a count of 150 shows 100
			// and a count of -5 shows 0.
			TemplateViewHolder.getProgressBar(holder).setProgress(Math.max(0, Math.min(count, TemplateViewHolder.getProgressBar(holder).getMax())));

		} else {

			if (TemplateViewHolder.getDownloadIcon(holder).getVisibility() != View.VISIBLE) {
				TemplateViewHolder.getDownloadIcon(holder).setVisibility(View.VISIBLE);
			}

			if (TemplateViewHolder.getProgressBar(holder).getVisibility() == View.VISIBLE) {
				TemplateViewHolder.getProgressBar(holder).setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Looks up the icon, download icon and progress bar once per inflated row. The adapter reads
	 * them through the static accessors. Any of them is null if the layout lacks its id.
	 */
	public static class TemplateViewHolder extends
			RecyclerView.ViewHolder {

		private View downloadIcon;
		private ProgressBar progressBar;
		private ImageView iconView;

		public TemplateViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.img_icon);
			downloadIcon = view.findViewById(R.id.img_download);
			progressBar = (ProgressBar) view
					.findViewById(R.id.progress_download);
		}


		static ImageView getIconView(TemplateViewHolder holder) {
			return holder.iconView;
		}

		static ProgressBar getProgressBar(TemplateViewHolder holder) {
			return holder.progressBar;
		}

		static View getDownloadIcon(TemplateViewHolder holder) {
			return holder.downloadIcon;
		}
	}

}
