/*
 * Fills a list with one row per image folder, showing a square cover thumbnail loaded with Glide,
 * the folder path and a photo count. The caller supplies the RequestManager, sets the folders and
 * the thumbnail size, and then refreshes the list. getView reuses rows through a holder stored in
 * the view tag, and attaches each folder to its row under a separate tag key.
 */
package com.pririto.custom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pririto.custom.picker.ImageFolder;
import com.pririto.custom.picker.ImageItem2;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地相册/文件夹列表 适配器
 */
public class FolderAdapter extends BaseAdapter {
	public FolderAdapter(@NonNull RequestManager requestManager) {
		this.requestManager = requestManager;
	}

	private final RequestManager requestManager;
	private ArrayList<ImageFolder> folders;
	private int thumbnailSize;

	/**
	 * Keeps the caller's list by reference and does not notify the list view, so callers need
	 * notifyDataSetChanged after setting or changing it.
	 */
	public void setFolders(ArrayList<ImageFolder> folders) {
		this.folders = folders;
	}

	/**
	 * Edge length in pixels of the square that Glide requests for each cover; set it before any
	 * rows are bound.
	 */
	public void setThumbnailSize(int thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}

	@Override
	public int getCount() {
		return (this.folders == null) ? 0 : this.folders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		if (this.folders != null && position < this.folders.size()) {
			return this.folders.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FolderViewHolder holder;
		// Child views are looked up once per inflated row; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_asset_folder_item, parent, false);
			holder = new FolderViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_select_asset_folder_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_select_asset_folder_item_name);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_select_asset_folder_item_asset_num);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		ImageFolder item = this.folders.get(position);
		try {
			// The folder's first item is the cover. An empty or null item list throws here; the
			// exception is printed, and the name and count below are still set.
			ImageItem2 cover = item.items.get(0);
			// A Uri is used when present; otherwise the cover loads from its file path. In all
			// four branches the disk cache is skipped, the loading drawable shows during loading
			// and on error, and the image is cropped to the square thumbnail size.
			if (null != cover.getUri()) {
				// GIF covers add dontAnimate so the thumbnail does not play.
				if (cover.isGif()) {
					this.requestManager
							.load(cover.getUri())
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.placeholder(R.drawable.ic_loading)
							.error(R.drawable.ic_loading)
							.override(this.thumbnailSize, this.thumbnailSize)
							.centerCrop()
							.into(holder.cover);
				} else {
					this.requestManager
							.load(cover.getUri())
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.placeholder(R.drawable.ic_loading)
							.error(R.drawable.ic_loading)
							.override(this.thumbnailSize, this.thumbnailSize)
							.centerCrop()
							.into(holder.cover);
				}
			} else {

				if (cover.isGif()) {
					this.requestManager
							.load(new File(cover.getPath()))
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.placeholder(R.drawable.ic_loading)
							.error(R.drawable.ic_loading)
							.override(this.thumbnailSize, this.thumbnailSize)
							.centerCrop()
							.into(holder.cover);
				} else {
					this.requestManager
							.load(new File(cover.getPath()))
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.placeholder(R.drawable.ic_loading)
							.error(R.drawable.ic_loading)
							.override(this.thumbnailSize, this.thumbnailSize)
							.centerCrop()
							.into(holder.cover);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.nameView.setText(FormatUtils.nullToEmpty(item.getPath()));
		holder.countView.setText(item.items==null?"0":item.items.size()+"张照片");

		// Stored under its own key so it does not replace the holder tag; any code holding the row
		// view can read the folder from it.
		convertView.setTag(R.id.image_folder_data, item);
		return convertView;
	}

	private static class FolderViewHolder {
		ImageView cover;
		TextView nameView;
		TextView countView;
	}
}
