/*
 * Binds FolderECard records into RecyclerView rows using one of three layouts, fixed for the whole
 * adapter by the constructor's viewType, since getItemViewType returns that same value for every
 * position. onCreateViewHolder inflates the layout, and onBindViewHolder fills avatar, name, job,
 * company and row state from the card at that position, then stores the card on the holder. Click
 * lambdas read the card back from the holder at click time and forward it to the optional
 * FolderECardListener. setItems only swaps the list reference, so the caller must notify the
 * adapter afterwards.
 */
package com.pririto.custom.ecard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TimeUtils;
import com.pririto.liuying.R;

import java.util.List;

public class FolderECardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static final int VIEW_TYPE_FOLDER=0;
	public static final int VIEW_TYPE_USER=1;
	/*搜索列表项目*/
	public static final int VIEW_TYPE_SEARCH_USER=2;

	/**
	 * Single view type reported for every row, so one adapter instance cannot mix folder, user and
	 * search rows.
	 */
	private final int viewType;
	/**
	 * Appended to the formatted last visit time to build the tip text; the no-argument constructor
	 * uses " 看了你" with the folder layout.
	 */
	private final String suffix;

	/**
	 * Null until setItems is called; getItemCount then reports 0, so no bind runs against the null
	 * list.
	 */
	private List<FolderECard> items;

	public FolderECardAdapter() {
		this(VIEW_TYPE_FOLDER, " 看了你");
	}

	public FolderECardAdapter(int viewType, String suffix) {
		this.viewType=viewType;
		this.suffix=suffix;

		// The same default avatar drawable covers placeholder, empty URI and load failure, so
		// every missing or failed avatar shows one image; RGB_565 stores 2 bytes per pixel instead
		// of the 4 used by ARGB_8888 and has no alpha.
		imageOptions=new ImageOptions.Builder()
				.setPlaceholderResId(R.drawable.default_avator_nologin) //占位符
				.setFallbackResId(R.drawable.default_avator_nologin) //空URI时显示图
				.setErrorResId(R.drawable.default_avator_nologin) //失败时显示图
				.setUseMemoryCache(true) //启用内存缓存
				.setUseDiskCache(true) //启用磁盘缓存
				.setCrossFade(false) //不使用淡入动画
				.setBitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getItemCount() {
		if (items==null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	/**
	 * 设置项目
	 * @param items 项目列表
	 */
	public void setItems(List<FolderECard> items){
		this.items=items;
	}

	private FolderECardListener listener;

	/**
	 * 监听器
	 * @param listener 监听器
	 */
	public void setListener(FolderECardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// UserViewHolder extends SearchUserViewHolder, so rows of both VIEW_TYPE_USER and
		// VIEW_TYPE_SEARCH_USER take this branch; only folder rows reach the else branch.
		if (holder instanceof SearchUserViewHolder) {
			SearchUserViewHolder searchHolder = (SearchUserViewHolder) holder;
			final FolderECard item = items.get(position);

			// The card is kept on the holder so the click lambdas below report the card from this
			// holder's latest bind, not from an earlier position it showed before recycling.
			SearchUserViewHolder.setCard(searchHolder, item);
			ImageView avatarView = searchHolder.avatarView;
			ImageLoader.getInstance().displayWithOptions(item.getCoverPic(), avatarView, imageOptions);
			BaseActivity.setTextOrEmpty(searchHolder.nicknameView, item.getDisplayName());
			BaseActivity.setTextOrEmpty(searchHolder.jobTitleView, item.getJobTitle());
			BaseActivity.setTextOrEmpty(searchHolder.companyView, item.getCompany());

			// The tip stays empty when the card has no last visit time; otherwise it is the
			// formatted time followed by the suffix.
			String tipText="";
			if (!TextUtils.isEmpty(item.getLastVisitTime())) {
				tipText=TimeUtils.formatDisplayTime(item.getLastVisitTime()) +suffix;
			}
			// Only the user layout has a tip view, so search rows skip the tip.
			if (holder instanceof UserViewHolder) {
				BaseActivity.setTextOrEmpty(((UserViewHolder) holder).tipView, tipText);
			}

			// Pixel sizes are read from resources on the first bind and reused afterwards.
			loadPaddings(searchHolder.itemView);
			// Every bind sets the action text, enabled state and right padding in both cases,
			// because a recycled row still carries whatever the previous card set: stowed cards
			// get a disabled "已收藏" and small padding, others an enabled "收藏" and large padding.
			if (item.isStowed()) {
				searchHolder.actionView.setText("已收藏");
				searchHolder.actionView.setEnabled(false);
				searchHolder.itemView.setPadding(searchHolder.itemView.getPaddingLeft(), searchHolder.itemView.getPaddingTop(), smallPadding, searchHolder.itemView.getPaddingBottom());
			}
			else {
				searchHolder.actionView.setText("收藏");
				searchHolder.actionView.setEnabled(true);
				searchHolder.itemView.setPadding(searchHolder.itemView.getPaddingLeft(), searchHolder.itemView.getPaddingTop(), largePadding, searchHolder.itemView.getPaddingBottom());
			}

			// Listeners are replaced on each bind; they capture the holder, not the item, so a
			// click resolves the card through getCard.
			searchHolder.actionView.setOnClickListener(view-> onFavoriteClicked(searchHolder, view));
			searchHolder.itemView.setOnClickListener(view-> onSearchItemClicked(searchHolder, view));
		}
		else {
			FolderViewHolder userHolder=(FolderViewHolder) holder;
			final FolderECard item = items.get(position);

			FolderViewHolder.setCard(userHolder, item);
			ImageView avatarView = userHolder.avatarView;
			ImageLoader.getInstance().displayWithOptions(item.getCoverPic(), avatarView, imageOptions);
			BaseActivity.setTextOrEmpty(userHolder.nicknameView, item.getDisplayName());
			BaseActivity.setTextOrEmpty(userHolder.jobTitleView, item.getJobTitle());
			BaseActivity.setTextOrEmpty(userHolder.companyView, item.getCompany());

			String tipText="";
			if (!TextUtils.isEmpty(item.getLastVisitTime())) {
				tipText=TimeUtils.formatDisplayTime(item.getLastVisitTime()) +suffix;
			}
			// Set even when empty so a recycled row does not keep a previous card's tip.
			BaseActivity.setTextOrEmpty(userHolder.tipView, tipText);

			// The call icon is selected only when a phone exists and is not hidden; a non-empty
			// phone with isPhoneHidden true leaves it unselected. The call click is still
			// forwarded to the listener either way.
			boolean enabledOfCall=!TextUtils.isEmpty(item.getPhone()) && !item.isPhoneHidden();
			userHolder.callView.setSelected(enabledOfCall);

			userHolder.messageView.setOnClickListener(view-> onMessageClicked(userHolder, view));
			userHolder.callView.setOnClickListener(view-> onCallClicked(userHolder, view));
			userHolder.itemView.setOnClickListener(view-> onItemClicked(userHolder, view));
		}
	}

	/**
	 * Each of the click handlers below drops the click when no listener has been set.
	 */
	private void onFavoriteClicked(SearchUserViewHolder holder, View view){
		if (listener!=null) {
			listener.onFavoriteClick(SearchUserViewHolder.getCard(holder));
		}
	}

	private void onSearchItemClicked(SearchUserViewHolder holder, View view){
		if (listener!=null) {
			listener.onItemClick(SearchUserViewHolder.getCard(holder));
		}
	}

	private void onMessageClicked(FolderViewHolder holder, View view){
		if (listener!=null) {
			listener.onMessageClick(FolderViewHolder.getCard(holder));
		}
	}

	private void onCallClicked(FolderViewHolder holder, View view){
		if (listener!=null) {
			listener.onCallClick(FolderViewHolder.getCard(holder));
		}
	}

	private void onItemClicked(FolderViewHolder holder, View view){
		if (listener!=null) {
			listener.onItemClick(FolderViewHolder.getCard(holder));
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Any viewType other than folder or search falls through to the user layout,
		// VIEW_TYPE_USER included.
		if (viewType==VIEW_TYPE_FOLDER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecard_folder, parent, false);
			return new FolderViewHolder(view);
		}
		else if (VIEW_TYPE_SEARCH_USER==viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecard_search_user, parent, false);
			return new SearchUserViewHolder(view);
		}
		else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecard_user, parent, false);
			return new UserViewHolder(view);
		}
	}

	static class FolderViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarView;
		TextView nicknameView;
		TextView jobTitleView;
		TextView companyView;
		TextView tipView;
		ImageView messageView;
		ImageView callView;
		private FolderECard card;

		FolderViewHolder(View view) {
			super(view);
			bindViews(view);
		}

		static FolderECard getCard(FolderViewHolder holder){
			return holder.card;
		}

		static void setCard(FolderViewHolder holder, FolderECard card){
			holder.card=card;
		}

		private void bindViews(View view) {
			this.avatarView = view.findViewById(R.id.avatarView);
			this.nicknameView = view.findViewById(R.id.nicknameView);
			this.jobTitleView = view.findViewById(R.id.jobTitleView);
			this.companyView = view.findViewById(R.id.companyView);
			this.tipView = view.findViewById(R.id.tipView);
			this.messageView = view.findViewById(R.id.messageView);
			this.callView = view.findViewById(R.id.callView);
		}
	}

	static class SearchUserViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarView;
		TextView nicknameView;
		TextView jobTitleView;
		TextView companyView;
		TextView actionView;
		private FolderECard card;

		SearchUserViewHolder(View view) {
			super(view);
			bindViews(view);
		}

		static FolderECard getCard(SearchUserViewHolder holder){
			return holder.card;
		}

		static void setCard(SearchUserViewHolder holder, FolderECard card){
			holder.card=card;
		}

		private void bindViews(View view) {
			this.avatarView = view.findViewById(R.id.avatarView);
			this.nicknameView = view.findViewById(R.id.nicknameView);
			this.jobTitleView = view.findViewById(R.id.jobTitleView);
			this.companyView = view.findViewById(R.id.companyView);
			this.actionView = view.findViewById(R.id.actionView);
		}
	}

	/**
	 * Reuses every view lookup of the search holder and adds the tip view, so item_ecard_user is
	 * expected to carry all of those ids plus tipView.
	 */
	static class UserViewHolder extends SearchUserViewHolder {
		TextView tipView;

		UserViewHolder(View view) {
			super(view);
			this.tipView = view.findViewById(R.id.tipView);
		}
	}

	/**
	 * Each callback receives the card stored on the clicked row's holder at its latest bind.
	 */
	public interface FolderECardListener{
		/**
		 * 电话被点击
		 * @param user 名片
		 */
		void onCallClick(FolderECard user);

		/**
		 * 消息被点击
		 * @param user 名片
		 */
		void onMessageClick(FolderECard user);

		/**
		 * Item被点击
		 * @param user 名片
		 */
		void onItemClick(FolderECard user);

		/**
		 * 收藏名片
		 * @param user 名片
		 */
		void onFavoriteClick(FolderECard user);
	}

	private int smallPadding;
	private int largePadding;
	/**
	 * largePadding doubles as the loaded flag: once it is positive later calls return at once.
	 */
	private void loadPaddings(@NonNull View itemView){
		if (largePadding > 0) {
			return;
		}

		Resources res = itemView.getResources();

		this.smallPadding = res.getDimensionPixelOffset(R.dimen.space_2);
		this.largePadding = res.getDimensionPixelOffset(R.dimen.space_12);
	}

	/**
	 * Built once in the constructor and shared by every row's avatar load.
	 */
	private final ImageOptions imageOptions;

}
