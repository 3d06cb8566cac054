/*
 * Shows picked images followed by add tiles, and lets the user reorder images with a long-press
 * drag. The item count is the image count plus extraCount, capped at maxCount, and positions past
 * the images are add tiles. onBindViewHolder loads each image through ImageLoader and sends add,
 * click and remove taps to an ItemActionListener using the current adapter position.
 * ImageTouchCallback reorders the same list the adapter reads, so the drag order and the bound
 * positions agree.
 */
package com.pririto.custom.adapter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.Collections;

public class ImagesAdapter<T extends ImagesAdapter.ImagePathProvider> extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {
	private static final String TAG = "ImagesAdapter";
	private static final int TYPE_ADD = 1;
	private static final int TYPE_IMAGE = 2;


	private boolean useAltLayout;//使用另一套布局
	private ArrayList<T> images;
	private ItemActionListener itemListener;
	private ImageBoundListener boundListener;
	/**
	 * Number of non-image tiles shown after the images, before the cap is applied.
	 */
	private final int extraCount;
	private final int maxCount;


	private ImageOptions displayOptions ;

	/**
	 * Each handler asks the holder for its position at tap time, so taps stay correct after drags.
	 * With no listener set, the handlers do nothing.
	 */
	private void onAddClick(ImageViewHolder holder, View v){
		if(this.itemListener!=null){
			this.itemListener.onAdd(holder.getAdapterPosition());
		}
	}
	private void onImageClick(ImageViewHolder holder, View v){
		if(this.itemListener!=null){
			this.itemListener.onItemClick(holder.getAdapterPosition());
		}
	}
	private void onRemoveClick(ImageViewHolder holder, View v){
		if(this.itemListener!=null){
			this.itemListener.onRemove(holder.getAdapterPosition());
		}
	}
	/**
	 * @param extraCount 除图片外的占位数量
	 * @param maxCount 最多显示的条目数量
	 */
	public ImagesAdapter(int extraCount,int maxCount,boolean useAltLayout){
		this.extraCount=extraCount;
		this.maxCount=maxCount;
		this.useAltLayout=useAltLayout;
		// Shared by every image bind: memory cache on, disk cache off, no cross-fade, RGB_565
		// bitmaps at 2 bytes per pixel instead of 4, and the default background for placeholder,
		// fallback and error.
		this.displayOptions=new ImageOptions.Builder()
			.setPlaceholderResId(R.drawable.default_img_bg)
			.setFallbackResId(R.drawable.default_img_bg)
			.setErrorResId(R.drawable.default_img_bg)
			.setUseMemoryCache(true)
			.setUseDiskCache(false)
			.setCrossFade(false)
			.setBitmapConfig(Bitmap.Config.RGB_565)
			.build();

	}
	/**
	 * Returns the live list, which ImageTouchCallback reorders in place.
	 */
	public ArrayList<T> getImages(){
		return this.images;
	}

	@Override
	public int getItemCount() {
		//控制显示 '追加图片'
		final int imageCount=this.images==null?0:this.images.size();
		// Example with extraCount 1 and maxCount 9: three images give 4 items including one add
		// tile, nine images give 9 items and no add tile, and ten images still give 9.
		if(imageCount+this.extraCount>this.maxCount){
			return this.maxCount;
		}else{
			return this.extraCount + imageCount;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Any position at or past the image count is an add tile, so when no images are set every
		// item is an add tile.
		if(position>=(this.images==null?0:this.images.size())){
			return TYPE_ADD;
		}else{
			return TYPE_IMAGE;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
		final int type=getItemViewType(position);
		final ImagesAdapter adapter=this;

		if (TYPE_ADD == type) {
			if(this.useAltLayout) {
				ImageViewHolder.getIconView(holder).setImageResource(R.drawable.ic_comment_add_image);
			}else{
				ImageViewHolder.getIconView(holder).setImageResource(R.drawable.comment_add_image);
			}
			ImageViewHolder.getRemoveView(holder).setVisibility(View.INVISIBLE);
			ImageViewHolder.getMainView(holder).setOnClickListener(v -> adapter.onAddClick(holder, v));
		} else {
			ImageViewHolder.getRemoveView(holder).setVisibility(View.VISIBLE);
			T image=this.images.get(position);
			String path=image.getPath();
			ImageViewHolder.getMainView(holder).setOnClickListener(v -> adapter.onImageClick(holder, v));
			ImageViewHolder.getRemoveView(holder).setOnClickListener(v -> adapter.onRemoveClick(holder, v));

			if(!TextUtils.isEmpty(path)) {
				final String pathLower=path.toLowerCase();
				// 本地路径转换为 file:// 形式
				final String pathUri= (!pathLower.startsWith("http") && !pathLower.startsWith("file://")) ?
						ImageLoader.ImageDownloader.Scheme.FILE.wrap(path) : path;
				final ImageView iconView= ImageViewHolder.getIconView(holder);
				ImageLoader.getInstance()
						.displayWithOptions(pathUri, iconView, this.displayOptions);
			}
			// Only the item at position 1 is reported to boundListener, and only when that item is
			// an image.
			if(position==1){
				if(this.boundListener!=null){
					this.boundListener.onImageBound(holder);
				}
			}
		}

	}

	@NonNull
	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Both view types use the same layout; they differ only in how onBindViewHolder fills it.
		int layoutId=this.useAltLayout ? R.layout.item_comment_image2:R.layout.item_comment_image;
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false);
		return new ImageViewHolder(view);
	}
	public void setBoundListener(ImageBoundListener boundListener) {
		this.boundListener = boundListener;
	}

	public void setImages(ArrayList<T> images) {
		this.images = images;
	}
	public void setItemListener(ItemActionListener itemListener) {
		this.itemListener = itemListener;
	}

	public interface ImagePathProvider {
		String getPath();
	}
	public static class ImageViewHolder extends RecyclerView.ViewHolder {
		private View mainView;
		private ImageView iconView;
		private View removeView;

		public ImageViewHolder(View itemView) {
			super(itemView);
			mainView = itemView.findViewById(R.id.item_main);
			iconView = itemView.findViewById(R.id.icon);
			removeView = itemView.findViewById(R.id.img_remove);
		}

		static View getMainView(ImageViewHolder holder) {
			return holder.mainView;
		}
		static ImageView getIconView(ImageViewHolder holder) {
			return holder.iconView;
		}
		static View getRemoveView(ImageViewHolder holder) {
			return holder.removeView;
		}
	}
	public interface ItemActionListener {
		void onRemove(int position);
		void onAdd(int position);
		void onItemClick(int position);
	}
	public interface ImageBoundListener {
		void onImageBound(ImageViewHolder holder);
	}

	/**
	 * Carries only a path. writeToParcel and the Parcel constructor must write and read the same
	 * fields in the same order.
	 */
	public static class ImageInfo implements ImagePathProvider,Parcelable {
		public String path;

		public ImageInfo(String path){
			this.path=path;
		}

		@Override
		public String getPath(){
			return this.path;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.path);
		}

		protected ImageInfo(Parcel in) {
			this.path = in.readString();
		}

		public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
			@Override
			public ImageInfo createFromParcel(Parcel in) {
				return new ImageInfo(in);
			}

			@Override
			public ImageInfo[] newArray(int size) {
				return new ImageInfo[size];
			}
		};
	}
	/**
	 * RecyclerView item 拖拽，支持长按拖拽
	 */
	public static class ImageTouchCallback extends ItemTouchHelper.Callback {
		private static final String TAG = "ImagesAdapter$a";
		/**
		 * Must wrap the same adapter that is attached to the RecyclerView, since onMove edits this
		 * adapter's list but notifies recyclerView.getAdapter().
		 */
		private ImagesAdapter<ImageInfo> adapter;

		public ImageTouchCallback(ImagesAdapter<ImageInfo> adapter){
			this.adapter=adapter;
		}
		//控制拖拽和侧滑效果
		@Override
		public boolean isItemViewSwipeEnabled() {//是否可侧滑
			return false;
		}
		//长按拖拽启用
		@Override
		public boolean isLongPressDragEnabled() {//是否可拖拽
			return true;
		}
		//侧滑已禁用，这里不处理
		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

		}

		private static final int dragLimit=11;
		/**
		 * 拖拽越界时的滚动速度，限制在 11 到 40 之间
		 */
		@Override
		public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView,
												int viewSize,
												int viewSizeOutOfBounds,
												int totalSize,
												long msSinceStartScroll) {
			// The base amount is doubled and clamped between 11 and 40 in size, keeping its sign:
			// a base of 3 gives 11, 10 gives 20, 30 gives 40, and -4 gives -11.
			final int result=super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
			if(result>0) {
				return Math.min(Math.max(dragLimit, result * 2), 40);
			}else{
				return Math.max(Math.min(-dragLimit, result * 2), -40);
			}
		}
		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// The add tile cannot be dragged; images move in all four directions, and swiping is
			// off.
			if(TYPE_ADD ==viewHolder.getItemViewType()){
				return 0;
			}
			int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN|ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;//拖拽
			int swipeFlags = 0;//侧滑
			return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
		}

		/**
		 * 拖拽结束，恢复背景
		 */
		@Override
		public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			// Replaces the gray background set by onSelectedChanged when the drag began.
			super.clearView(recyclerView,viewHolder);
			viewHolder.itemView.setBackgroundResource(R.color.transparent);
		}
		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if(actionState==ItemTouchHelper.ACTION_STATE_DRAG){//长按拖拽
				// 拖拽时给予背景提示
				viewHolder.itemView.setBackgroundResource(R.color.main_gray);
			}
		}

		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder srcHolder, @NonNull RecyclerView.ViewHolder targetHolder) {
			int from = srcHolder.getAdapterPosition();
			int to =  targetHolder.getAdapterPosition();
			final int targetType=targetHolder.getItemViewType();
			// Dropping onto an add tile is refused, so add tiles always stay after the images.
			if (TYPE_ADD ==targetType) {
				return false;
			}
			ArrayList<ImageInfo> list = this.adapter.getImages();
			if(list==null){
				return false;
			}
			// Adjacent swaps shift the item step by step. Moving from 0 to 2 turns [A,B,C] into
			// [B,A,C] and then [B,C,A], the same as removing at from and inserting at to.
			if (from < to) {
				for (int i = from; i < to; i++) {
					Collections.swap(list, i, i + 1);
				}
			} else {
				for (int i = from; i > to; i--) {
					Collections.swap(list, i, i - 1);
				}
			}

			// The list changes first and the move is announced afterwards, so the views and the
			// data agree.
			if(recyclerView.getAdapter()!=null) {
				recyclerView.getAdapter().notifyItemMoved(from, to);
			}
			return true;
		}
	}
}
