/*
 * Renders a list of FeedCard notifications in a RecyclerView, using one holder layout for the
 * whole list, picked by the adapter-wide viewType. setData supplies the list, viewType and mode,
 * and the bind methods fill each holder from its card. For message and interact rows, a
 * DisplayState is rebuilt on every bind from the card's action and the mode; its flags and texts
 * decide which sub-layouts, labels and buttons appear. Holders keep the card they were last bound
 * to, so click handlers read the current card and forward it to the optional
 * MessageListFragment.FeedCallback listener. Padding sizes are read from resources on the first
 * message or interact bind and then reused.
 */
package com.pririto.custom.feed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TimeUtils;
import com.pririto.custom.view.FollowStateView;
import com.pririto.liuying.R;

import java.util.List;

import feature.FeatureGate;

/**
 * Every position reports the same view type, so one adapter instance shows one kind of row at a
 * time. setData and setViewType do not notify, so the caller must refresh the list after changing
 * either.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Row holder for general messages, with a user header, an optional comment/works box, a time
	 * line and an action button.
	 */
	static class MessageViewHolder extends RecyclerView.ViewHolder {
		View userLayout;
		ImageView avatarView;
		ImageView avatarTipView;
		TextView nicknameView;
		TextView jobTitleView;
		TextView companyView;
		TextView actionView;
		TextView contentView;
		TextView commentView;
		ImageView worksIconView;
		TextView worksTitleView;
		LinearLayout worksLayout;
		LinearLayout commentLayout;
		TextView timeView;

		/**
		 * Overwritten on each bind and read later by onMessageItemClick and onMessageLikeClick;
		 * stays null until the first bind with a non-null card.
		 */
		FeedCard item;

		MessageViewHolder(View v) {
			super(v);
			bindViews(v);
		}
		
		/**
		 * Looks each child up once so binding does not repeat findViewById; an id absent from the
		 * inflated layout leaves its field null.
		 */
		private void bindViews(View v) {
			userLayout = v.findViewById(R.id.userLayout);
			avatarView = v.findViewById(R.id.avatarView);
			avatarTipView = v.findViewById(R.id.avatarTipView);
			nicknameView = v.findViewById(R.id.nicknameView);
			
			jobTitleView = v.findViewById(R.id.jobTitleView);
			companyView = v.findViewById(R.id.companyView);
			actionView = v.findViewById(R.id.actionView);
			contentView = v.findViewById(R.id.contentView);
			commentView = v.findViewById(R.id.commentView);
			worksIconView = v.findViewById(R.id.worksIconView);
			worksTitleView = v.findViewById(R.id.worksTitleView);
			worksLayout = v.findViewById(R.id.worksLayout);
			commentLayout = v.findViewById(R.id.commentLayout);
			timeView = v.findViewById(R.id.timeView);
		}
	}
	
	/**
	 * Row holder for interact items, which have a user header, a content line, a time line and one
	 * action button.
	 */
	static class InteractViewHolder extends RecyclerView.ViewHolder {
		View userLayout;
		ImageView avatarView;
		TextView nicknameView;
		TextView jobTitleView;
		TextView companyView;
		TextView actionView;
		TextView contentView;
		TextView timeView;
		
		/**
		 * Set by bindInteractHolder and read by onInteractClick when the action button is tapped.
		 */
		FeedCard item;

		InteractViewHolder(View v) {
			super(v);
			bindViews(v);
		}
		
		private void bindViews(View v) {
			userLayout = v.findViewById(R.id.userLayout);
			avatarView = v.findViewById(R.id.avatarView);
			nicknameView = v.findViewById(R.id.nicknameView);
			
			jobTitleView = v.findViewById(R.id.jobTitleView);
			companyView = v.findViewById(R.id.companyView);
			actionView = v.findViewById(R.id.actionView);
			contentView = v.findViewById(R.id.contentView);
			timeView = v.findViewById(R.id.timeView);
		}
	}
	
	/**
	 * Row holder for comment items; the bound card is private and reached only through the static
	 * getItem and setItem helpers.
	 */
	static class CommentViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarView;
		View wechatTipView;
		TextView nicknameView;
		TextView timeView;
		TextView tipView;
		TextView commentContentView;
		View worksLayout;
		ImageView worksIconView;
		TextView worksTitleView;
		View replyButton;

		/**
		 * Holds the card from the latest bindCommentHolder call, so every click handler sees the
		 * card now shown rather than one captured earlier.
		 */
		private FeedCard item;

		static FeedCard getItem(CommentViewHolder holder) {
			return holder.item;
		}

		static void setItem(CommentViewHolder holder, FeedCard item) {
			holder.item = item;
		}

		CommentViewHolder(View v) {
			super(v);
			bindViews(v);
		}

		private void bindViews(View v) {
			avatarView = v.findViewById(R.id.img_avatar);
			wechatTipView = v.findViewById(R.id.img_wechat_tip);
			nicknameView = v.findViewById(R.id.txt_nickname_view);
			timeView = v.findViewById(R.id.txt_time_view);
			tipView = v.findViewById(R.id.txt_tip_view);
			commentContentView = v.findViewById(R.id.txt_comment_content);
			worksLayout = v.findViewById(R.id.works_layout);
			worksIconView = v.findViewById(R.id.img_works_icon);
			worksTitleView = v.findViewById(R.id.txt_works_title);
			replyButton = v.findViewById(R.id.btn_reply);
		}
	}
	
	/**
	 * Row holder for like items; same access pattern as CommentViewHolder but without a comment
	 * body view.
	 */
	static class LikeViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarView;
		View wechatTipView;
		TextView nicknameView;
		TextView timeView;
		TextView tipView;
		View worksLayout;
		ImageView worksIconView;
		TextView worksTitleView;
		View replyButton;

		private FeedCard item;

		static FeedCard getItem(LikeViewHolder holder) {
			return holder.item;
		}

		static void setItem(LikeViewHolder holder, FeedCard item) {
			holder.item = item;
		}

		LikeViewHolder(View v) {
			super(v);
			bindViews(v);
		}

		private void bindViews(View v) {
			avatarView = v.findViewById(R.id.img_avatar);
			wechatTipView = v.findViewById(R.id.img_wechat_tip);
			nicknameView = v.findViewById(R.id.txt_nickname_view);
			timeView = v.findViewById(R.id.txt_time_view);
			tipView = v.findViewById(R.id.txt_tip_view);
			worksLayout = v.findViewById(R.id.works_layout);
			worksIconView = v.findViewById(R.id.img_works_icon);
			worksTitleView = v.findViewById(R.id.txt_works_title);
			replyButton = v.findViewById(R.id.btn_reply);
		}
	}
	
	/**
	 * Row holder for fan items; it keeps no card field, because its click lambdas capture the card
	 * and author directly at bind time.
	 */
	static class FansViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarView;
		TextView nicknameView;
		TextView descView;
		FollowStateView followStateView;
		FrameLayout followLayout;
		TextView timeView;

		FansViewHolder(View v) {
			super(v);
			bindViews(v);
		}

		private void bindViews(View v) {
			avatarView = v.findViewById(R.id.img_avatar);
			nicknameView = v.findViewById(R.id.txt_nickname);
			descView = v.findViewById(R.id.txt_desc);
			followStateView = v.findViewById(R.id.txt_follow);
			followLayout = v.findViewById(R.id.follow_layout);
			timeView = v.findViewById(R.id.timeView);
		}
	}
	
	/**
	 * Held by reference, not copied; setData replaces it without notifying, and updateAuthor
	 * changes its entries in place.
	 */
	private List<FeedCard> items;
	/**
	 * One value for the whole list: it picks the holder in onCreateViewHolder and drives the like
	 * and follower branches in the bind methods.
	 */
	private int viewType;
	/**
	 * Passed unchanged into each DisplayState; the values -1 and 3 make applyState return before
	 * it looks at the card's action.
	 */
	private int mode;

	/**
	 * May be null; each click handler copies it into a local and checks that copy before calling
	 * it.
	 */
	private MessageListFragment.FeedCallback listener;

	private final ImageOptions avatarOptions;

	private final ImageOptions coverOptions;
	
	private static final String commentPrefix = "我的评论:";
	private static final int commentColor = Color.rgb(0x5d,0x89,0xb6);

	/**
	 * Builds the prefix followed by the content and colours only the prefix. With a prefix of N
	 * characters the span covers [0, N), and SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at its
	 * start take the colour while text added at its end does not. A null content goes through
	 * nullToEmpty, so the view then shows only the prefix.
	 */
	private void setCommentText(TextView commentView, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(commentPrefix);
		builder.append(FormatUtils.nullToEmpty(content));
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(commentColor);
		builder.setSpan(foregroundColorSpan, 0, commentPrefix.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		commentView.setText(builder);
	}

	/**
	 * Uses paddingXXLarge > 0 as the "already loaded" mark. If that dimension resolved to 0, the
	 * five lookups would run again on every bind.
	 */
	private void initDimensions(@NonNull View itemView) {
		if (paddingXXLarge > 0) {
			return;
		}
		paddingSmall = itemView.getResources().getDimensionPixelSize(R.dimen.space_2);
		paddingMedium = itemView.getResources().getDimensionPixelSize(R.dimen.space_6);
		paddingLarge = itemView.getResources().getDimensionPixelSize(R.dimen.space_8);
		paddingXLarge = itemView.getResources().getDimensionPixelSize(R.dimen.space_10);
		paddingXXLarge = itemView.getResources().getDimensionPixelSize(R.dimen.space_12);
	}

	/**
	 * Pixel sizes from space_2 through space_12; they stay 0 until a message or interact row is
	 * first bound.
	 */
	private int paddingSmall;
	private int paddingMedium;
	private int paddingLarge;
	private int paddingXLarge;
	private int paddingXXLarge;

	/**
	 * Flags and texts derived from one message item, used when binding its views.
	 */
	public static class DisplayState {
		static final int TYPE_NONE = 0;
		static final int TYPE_ARTICLE_LIKE = 1;
		static final int TYPE_COMMENT_LIKE = 2;
		static final int TYPE_ARTICLE_COMMENT = 3;

		static final int TYPE_WISH_SHORT = 10;
		static final int TYPE_COLLECT_SHORT = 11;

		/**
		 * The two switches in applyState compare item.action against this group, from
		 * TYPE_LIKE_ARTICLE to TYPE_PLAIN. Its values repeat numbers used by the other groups, so
		 * a single switch can hold labels from only one group for any given number.
		 */
		static final int TYPE_LIKE_ARTICLE = 1;
		static final int TYPE_LIKE_COMMENT = 2;
		static final int TYPE_COMMENT_ARTICLE = 3;
		static final int TYPE_REPLY_COMMENT = 4;
		static final int TYPE_LIKE_WORK = 5;
		static final int TYPE_WORK_COMMENT_NOTICE = 6;
		static final int TYPE_CARD_LIKE_NOTICE = 7;
		static final int TYPE_CARD_COMMENT_NOTICE = 8;
		static final int TYPE_COLLECT_CARD = 9;
		static final int TYPE_CARD_WISH_NOTICE = 10;
		static final int TYPE_COLLECT_NOTICE_PLAIN = 11;
		static final int TYPE_SHARE_NOTICE = 12;
		static final int TYPE_COLLECT_WORK_NOTICE = 13;
		static final int TYPE_PLAIN = 1000;

		static final int TYPE_LIKE_ARTICLE_MODE = 1;
		static final int TYPE_LIKE_COMMENT_MODE = 2;
		static final int TYPE_COMMENT_ARTICLE_MODE = 3;
		static final int TYPE_REPLY_MODE = 4;
		static final int TYPE_LIKE_WORK_MODE = 5;

		static final int TYPE_COMMENT_WORK = 6;
		static final int TYPE_LIKE_CARD = 7;
		static final int TYPE_COMMENT_CARD = 8;
		static final int TYPE_WISH_COLLECT_CARD = 10;
		static final int TYPE_COLLECT_PLAIN = 11;
		static final int TYPE_SHARE_WORK = 12;
		static final int TYPE_COLLECT_WORK = 13;
		static final int TYPE_RESERVED_14 = 14;
		static final int TYPE_RESERVED_15 = 15;

		/**
		 * Compared with the mode argument, not with item.action; a match selects the early like
		 * branch in applyState.
		 */
		static final int TYPE_LIKE_MODE = -1;

		public boolean showSource;
		public boolean showReply;
		public boolean showComment;
		public boolean showAction;
		public boolean highlightTitle;
		public String actionText;
		public String timeText;
		public String contentText;
		public String buttonText;
		/**
		 * buttonType starts at 3 and becomes 1 only for not-yet-collected collect actions. A
		 * buttonState of 0 leaves actionView enabled and 1 disables it.
		 */
		public int buttonType;
		public int buttonState;
		public boolean canOpenItem;
		public boolean canReply;
		public boolean showCommentBody;
		
		/**
		 * Resets every field to its default and then applies the card. A null card keeps those
		 * defaults: all flags false, empty strings, buttonType 3 and buttonState 0.
		 */
		DisplayState(FeedCard item, int viewType, int mode) {
			this.showSource = false;
			this.showReply = false;
			this.showComment = false;
			this.showAction = false;
			this.highlightTitle = false;
			this.actionText = "";
			this.timeText = "";
			this.contentText = "";
			this.buttonText = "";
			this.buttonType = 3;
			this.buttonState = 0;
			this.canOpenItem = false;
			this.canReply = false;
			this.showCommentBody = false;
			
			applyState(item, viewType, mode);
		}

		private void applyState(FeedCard item, int viewType, int mode) {
			if (item == null) return;
			
			// Time and content are filled before the mode checks, so the early-return branches
			// still carry them. A missing content or description gives an empty string.
			this.timeText = TimeUtils.formatDisplayTime(item.getCreateTime());
			this.contentText = (item.getContent() != null && item.getContent().getDescription() != null) ? item.getContent().getDescription() : "";
			
			// This branch returns before canOpenItem, canReply and showCommentBody are computed,
			// so all three stay false for like-mode lists.
			if (TYPE_LIKE_MODE == mode) {
				this.showSource = false;
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.highlightTitle = true;
				this.actionText = "赞了你的作品";
				return;
			}
			
			// Mode 3 ignores the action and leaves actionText empty. showSource needs a quote with
			// a work. canOpenItem is true when the quote or its work is missing, or when the work
			// reports isDeleted. For example, a quote whose work is present and not deleted gives
			// showSource true and canOpenItem false. canReply and showCommentBody stay false
			// because of the return.
			if (3 == mode) {
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.showSource = (item.getQuote() != null && item.getQuote().getWork() != null);
				this.canOpenItem = (item.getQuote() == null || item.getQuote().getWork() == null || item.getQuote().getWork().isDeleted());
				return;
			}
			
			switch (item.action) {
			case TYPE_LIKE_ARTICLE:
				this.showSource = true;
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.highlightTitle = true;
				// FeatureGate.isArticleMode picks the article wording over the work wording; the
				// rest of this case is the same in either mode.
				this.actionText = FeatureGate.isArticleMode() ? "赞了你的文章" : "赞了你的作品";
				this.buttonText = "";
				break;
			case TYPE_LIKE_COMMENT:
				this.showSource = true;
				this.showReply = true;
				// A like on a comment shows the comment box only when the quote carries a comment;
				// otherwise only the source work part can appear.
				this.showComment = (item.getQuote() != null && item.getQuote().getComment() != null);
				this.buttonText = "";
				this.showAction = true;
				this.highlightTitle = true;
				this.actionText = "赞了你的评论";
				break;
			// Comment-type actions hide the action line and set a reply button of type 3 in state
			// 0, so bindMessageHolder can show it enabled.
			case TYPE_COMMENT_ARTICLE:
				this.showSource = true;
				this.showReply = true;
				this.showComment = false;
				this.showAction = false;
				this.actionText = FeatureGate.isArticleMode() ? "评论了你的文章" : "评论了你的作品";
				this.buttonText = "回复";
				this.buttonType = 3;
				this.buttonState = 0;
				break;
			case TYPE_REPLY_COMMENT:
				this.showSource = true;
				this.showReply = true;
				this.showComment = true;
				this.showAction = false;
				this.actionText = "回复了你的评论";
				this.buttonText = "回复";
				this.buttonType = 3;
				this.buttonState = 0;
				break;
			case TYPE_LIKE_WORK:
				this.showSource = true;
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.highlightTitle = true;
				this.actionText = "赞了你的作品";
				this.buttonText = "";
				break;
			case TYPE_WORK_COMMENT_NOTICE:
				this.showSource = true;
				this.showReply = true;
				this.showComment = false;
				this.showAction = false;
				this.actionText = "评论了你的作品";
				this.buttonText = "回复";
				this.buttonType = 3;
				this.buttonState = 0;
				break;
			case TYPE_CARD_LIKE_NOTICE:
				this.showSource = false;
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.highlightTitle = true;
				this.actionText = "赞了你的名片";
				this.buttonText = "";
				break;
			case TYPE_CARD_COMMENT_NOTICE:
				this.showSource = false;
				this.showReply = true;
				this.showComment = false;
				this.showAction = false;
				this.actionText = "评论了你的名片";
				this.buttonText = "回复";
				this.buttonType = 3;
				this.buttonState = 0;
				break;
			// When the interact record is stowed, buttonState 1 disables the button and buttonType
			// keeps its default 3. Otherwise it becomes an enabled button of type 1. The next two
			// cases repeat this rule.
			case TYPE_COLLECT_CARD:
				this.showSource = false;
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.actionText = "收藏了你的名片";
				if (item.getInteract() != null && item.getInteract().isStowed()) {
					this.buttonText = "已收藏";
					this.buttonState = 1;
				}else {
					this.buttonText = "收藏";
					this.buttonType = 1;
					this.buttonState = 0;
				}
				break;
			case TYPE_CARD_WISH_NOTICE:
				this.showSource = false;
				this.showReply = false;
				this.showComment = false;
				this.showAction = true;
				this.actionText = "希望你收藏TA的名片";
				if (item.getInteract() != null && item.getInteract().isStowed()) {
					this.buttonText = "已收藏";
					this.buttonState = 1;
				}else {
					this.buttonText = "收藏";
					this.buttonType = 1;
					this.buttonState = 0;
				}
				break;
			// Only the button fields are set here; every visibility flag stays false and
			// actionText stays empty.
			case TYPE_COLLECT_NOTICE_PLAIN:
				if (item.getInteract() != null && item.getInteract().isStowed()) {
					this.buttonText = "已收藏";
					this.buttonState = 1;
				}else {
					this.buttonText = "收藏";
					this.buttonType = 1;
					this.buttonState = 0;
				}
				break;
			// buttonState is 1 but buttonText is empty, so bindMessageHolder hides the action view
			// regardless of state; the collect-work case below does the same.
			case TYPE_SHARE_NOTICE:
				this.showSource = true;
				this.showReply = false;
				this.showComment = false;
				this.showAction = false;
				this.actionText = "分享了你的作品";
				this.buttonText = "";
				this.buttonType = 3;
				this.buttonState = 1;
				break;
			case TYPE_COLLECT_WORK_NOTICE:
				this.showSource = true;
				this.showReply = false;
				this.showComment = false;
				this.showAction = false;
				this.actionText = "收藏了你的作品";
				this.buttonText = "";
				this.buttonType = 3;
				this.buttonState = 1;
				break;
			// Plain notices show the source box only when the quote carries a work, and they get
			// no button.
			case TYPE_PLAIN:
				this.buttonText = "";
				this.showAction = true;
				this.showSource = (item.getQuote() != null && item.getQuote().getWork() != null);
				break;
			// Unknown actions keep the defaults but still go through the canOpenItem, canReply and
			// showCommentBody steps below.
			default:
				break;
			}

			// Same rule as in the mode-3 branch: true when the quote or its work is missing, or
			// when the work reports isDeleted.
			this.canOpenItem = (item.getQuote() == null || item.getQuote().getWork() == null || item.getQuote().getWork().isDeleted());

			switch (item.action) {
			case TYPE_LIKE_COMMENT:
				// For a like on a comment, canReply mirrors the quoted comment's deleted flag when
				// that comment exists. If the quoted comment is not deleted, canReply is false and
				// bindMessageHolder shows the quoted comment text instead of the placeholder.
				// Without a quoted comment it falls back to the content-reply rule used for
				// comment actions.
				if (item.getQuote() != null && item.getQuote().getComment() != null) {
					this.canReply = item.getQuote().getComment().isDeleted();
				}else {
					this.canReply = item.getContent() == null || item.getContent().getReply() == null || item.getContent().getReply().isDeleted();
				}
				break;
			case TYPE_COMMENT_ARTICLE:
			case TYPE_REPLY_COMMENT:
			case TYPE_WORK_COMMENT_NOTICE:
			case TYPE_CARD_COMMENT_NOTICE:
				// True when the content or its reply is missing, or when the reply reports
				// isDeleted.
				this.canReply = item.getContent() == null || item.getContent().getReply() == null || item.getContent().getReply().isDeleted();
				break;
			default:
				// Actions not listed above, including the like, collect and share kinds, always
				// get true here.
				this.canReply = true;
				break;
			}
			
			// Computed for every action with the same content-reply rule; bindMessageHolder
			// combines it with showComment to hide the action button.
			this.showCommentBody = (item.getContent() == null || item.getContent().getReply() == null || item.getContent().getReply().isDeleted());
		}
		
	}

	/**
	 * Builds the two image option sets once per adapter. Avatars use the default-avatar drawable
	 * for placeholder, fallback and error, and cap their width at ImageOptions.defaultSampleSize;
	 * covers use the default image background and keep their size. Both use memory and disk
	 * caching, no cross-fade, and RGB_565, which stores 2 bytes per pixel against 4 for ARGB_8888
	 * and has no alpha.
	 */
	public MessageAdapter() {
		avatarOptions = new ImageOptions.Builder().setPlaceholderResId(R.drawable.default_avator_nologin)
				.setFallbackResId(R.drawable.default_avator_nologin)
				.setErrorResId(R.drawable.default_avator_nologin)
				.setUseMemoryCache(true)
				.setUseDiskCache(true)
				.setOverrideWidth(ImageOptions.defaultSampleSize)
				.setCrossFade(false)
				.setBitmapConfig(Bitmap.Config.RGB_565).build();
		coverOptions = new ImageOptions.Builder().setPlaceholderResId(R.drawable.default_img_bg)
				.setFallbackResId(R.drawable.default_img_bg)
				.setErrorResId(R.drawable.default_img_bg)
				.setUseMemoryCache(true)
				.setUseDiskCache(true)
				.setCrossFade(false)
				.setBitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Stores all three values without notifying, so the caller must refresh the list afterwards.
	 */
	public void setData(List<FeedCard> items, int viewType, int mode) {
		this.items = items;
		this.viewType = viewType;
		this.mode = mode;
	}

	public void setListener(MessageListFragment.FeedCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Changes the type reported for every position, again without notifying.
	 */
	public void setViewType(int type) {
		this.viewType = type;
	}
	
	/**
	 * Copies the updated author into each card whose sender shares its openUid, then refreshes as
	 * narrowly as it can. Matches at positions 2 and 7 give count 2 and a full
	 * notifyDataSetChanged. A single match at 5 gives notifyItemChanged(5). No match refreshes
	 * nothing. A null author, a null list or an empty openUid returns at once.
	 */
	public void updateAuthor(AuthorBean author) {
		if (author == null || items == null || TextUtils.isEmpty(author.getOpenUid())) {
			return;
		}
		
		int count = 0;
		int index = 0;
		for (int i = 0; i < items.size(); ++i) {
			AuthorBean fromUser = items.get(i).getFromUser();
			if (fromUser == null || !author.getOpenUid().equals(fromUser.getOpenUid())) {
				continue;
			}
			// Skips copyFrom when the card already holds this same instance, since there is
			// nothing to copy.
			if (fromUser != author) {
				fromUser.copyFrom(author);
			}
			++count;
			// Only the last matching position is kept; it is used only when exactly one card
			// matched.
			index = i;
		}
		
		if (count > 1) {
			notifyDataSetChanged();
		} else if (1 == count) {
			notifyItemChanged(index);
		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	/**
	 * Dispatches on the holder's class, not on the view type. A null entry in the list makes the
	 * matching bind method return before it touches any view.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MessageViewHolder) {
			bindMessageHolder((MessageViewHolder)holder, items.get(position));
		}else if (holder instanceof InteractViewHolder) {
			bindInteractHolder((InteractViewHolder)holder, items.get(position));
		}else if (holder instanceof CommentViewHolder) {
			bindCommentHolder((CommentViewHolder)holder, items.get(position));
		}else if (holder instanceof LikeViewHolder) {
			bindLikeHolder((LikeViewHolder)holder, items.get(position));
		}else if (holder instanceof FansViewHolder) {
			bindFansHolder((FansViewHolder)holder, items.get(position));
		}
	}

	/**
	 * Type -1 inflates the like row, 10 the interact row, 4 the fans row, and every other value
	 * the general message row.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (-1 == viewType) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_received_like, parent, false);
			return new LikeViewHolder(view);
		}else if (10 == viewType) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_received_interact, parent, false);
			return new InteractViewHolder(view);
		}else if (4 == viewType) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_received_fans, parent, false);
			return new FansViewHolder(view);
		}else {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_received_message, parent, false);
			return new MessageViewHolder(view);
		}
	}

	private boolean isFansMode() {
		return 2 == viewType;
	}

	private boolean isInteractMode() {
		return 10 == viewType;
	}

	/**
	 * Both 1 and -1 count as like mode, so the like and comment binders switch to their like
	 * labels for either value.
	 */
	private boolean isLikeMode() {
		return 1 == viewType || -1 == viewType;
	}

	private boolean isFollowerMode() {
		return 3 == viewType;
	}
	
	/**
	 * Binds a fan row. The description falls back to a fixed label when the card has no content.
	 * The follow area becomes INVISIBLE, keeping its space, when the card has no author. Otherwise
	 * the follow state is hidden only when the author is the signed-in account. The click lambdas
	 * capture this card and author at bind time.
	 */
	private void bindFansHolder(FansViewHolder holder, FeedCard item) {
		if (item == null) return;
		
		ImageLoader.getInstance().displayWithOptions(item.getFromUserId(), holder.avatarView, avatarOptions);
		BaseActivity.setTextOrEmpty(holder.nicknameView, item.getFromUserBio());
		if (item.getContent() != null) {
			BaseActivity.setTextOrEmpty(holder.descView, item.getContent().getDescription());
		} else {
			BaseActivity.setTextOrEmpty(holder.descView, "关注了你");
		}
		BaseActivity.setTextOrEmpty(holder.timeView, TimeUtils.formatDisplayTime(item.getCreateTime()));
		
		final AuthorBean author = item.getFromUser();
		if (author != null) {
			final String openid = Account.getCurrentOpenid();
			holder.followLayout.setVisibility(View.VISIBLE);
			// Compares the signed-in account's openid with the author's openUid; a null openid
			// always shows the follow state.
			if (openid != null && openid.equals(author.getOpenUid())) {
				holder.followStateView.setVisibility(View.INVISIBLE);
			} else {
				holder.followStateView.setVisibility(View.VISIBLE);
				holder.followStateView.setFollowState(author.getFollowStatus());
			}
		} else {
			holder.followLayout.setVisibility(View.INVISIBLE);
		}
		
		holder.followLayout.setOnClickListener((v) -> {
			onAuthorClick(author, v);
		});
		holder.itemView.setOnClickListener((V) -> {
			onItemClick(item, V);
		});
	}

	/**
	 * Binds a comment row. Like mode hides the reply button and picks its label from
	 * hasQuoteComment. Other modes show the card's own description, or a fixed placeholder when
	 * isContentHidden is true. The quoted comment gets the coloured prefix unless
	 * isQuoteCommentDeleted is true.
	 */
	private void bindCommentHolder(CommentViewHolder holder, FeedCard item) {
		if (item == null) return;

		CommentViewHolder.setItem(holder, item);

		ImageLoader.getInstance().displayWithOptions(item.getFromUserId(), holder.avatarView, avatarOptions);
		holder.wechatTipView.setVisibility(item.isFromTopAuthor() ? View.VISIBLE : View.GONE);
		holder.nicknameView.setText(item.getFromUserBio());
		holder.timeView.setText(TimeUtils.formatDisplayTime(item.getCreateTime()));
		if (isLikeMode()) {
			holder.replyButton.setVisibility(View.GONE);
			if (item.hasQuoteComment()) {
				holder.tipView.setText("赞了你的评论");
			}else {
				holder.tipView.setText("赞了你的作品");
			}
		} else {
			if (item.isContentHidden()) {
				holder.tipView.setText("此评论已删除");
			}else {
				holder.tipView.setText(item.getContentDesc());
			}
			holder.replyButton.setVisibility(View.VISIBLE);
		}

		if (item.isQuoteCommentDeleted()) {
			holder.commentContentView.setText("此评论已删除");
		}else {
			setCommentText(holder.commentContentView, item.getQuoteCommentDesc());
		}
		
		holder.avatarView.setOnClickListener((v) -> {
			onCommentAvatarClick(holder, v);
		});

		holder.nicknameView.setOnClickListener((v) -> {
			onCommentNicknameClick(holder, v);
		});

		// Three cases for the works box: a work message with no quote hides it; isQuoteWorkVisible
		// true shows the placeholder title and image and clears the click listener, so a recycled
		// holder cannot keep the previous card's action; otherwise it loads the cover and title
		// and opens the work on tap.
		if (item.isWorkMessage() && item.getQuote() == null) {
			holder.worksLayout.setVisibility(View.GONE);
		}else if (item.isQuoteWorkVisible()) {
			holder.worksLayout.setVisibility(View.VISIBLE);
			holder.worksIconView.setImageResource(R.drawable.default_img_bg);
			holder.worksTitleView.setText("此作品已删除");
			holder.worksLayout.setOnClickListener(null);
		}else {
			holder.worksLayout.setVisibility(View.VISIBLE);
			holder.worksLayout.setOnClickListener((v) -> {
				onWorksClick(holder, v);
			});

			ImageLoader.getInstance().displayWithOptions(item.getQuoteWorkCover(), holder.worksIconView,
					coverOptions);
			holder.worksTitleView.setText(item.getQuoteWorkTitle());
		}
		
		holder.itemView.setOnClickListener((V) -> {
			onCommentItemClick(holder, V);
		});
		holder.replyButton.setOnClickListener((V) -> {
			onCommentLikeClick(holder, V);
		});
	}

	/**
	 * Binds an interact row from a fresh DisplayState. The avatar is loaded with coverOptions, so
	 * its placeholder is the image background rather than the default avatar. The action view
	 * shows buttonText and is enabled only for buttonState 0.
	 */
	private void bindInteractHolder(InteractViewHolder holder, FeedCard item) {
		if (item == null) return;
		
		holder.item = item;

		this.initDimensions(holder.itemView);

		DisplayState ds = new DisplayState(item, viewType, mode);
		
		ImageLoader.getInstance().displayWithOptions(item.getFromUserId(), holder.avatarView, coverOptions);
		
		BaseActivity.setTextOrEmpty(holder.nicknameView, item.getFromUserBio());
		BaseActivity.setTextOrEmpty(holder.jobTitleView, item.getFromUserPhoto());
		BaseActivity.setTextOrEmpty(holder.companyView, item.getFromUserName());
		BaseActivity.setTextOrEmpty(holder.contentView, ds.contentText);
		BaseActivity.setTextOrEmpty(holder.timeView, ds.timeText);
		BaseActivity.setTextOrEmpty(holder.actionView, ds.buttonText);
		
		holder.actionView.setEnabled(ds.buttonState == 0);
		// The right padding of userLayout follows the button state. An enabled button (state 0)
		// gives paddingXXLarge; a disabled one (state 1, for example an already-collected card)
		// gives paddingSmall.
		if (ds.buttonState == 0) {
			holder.userLayout.setPadding(holder.userLayout.getPaddingLeft(),
					holder.userLayout.getPaddingTop(),
					paddingXXLarge,
					holder.userLayout.getPaddingBottom());
		}else{
			holder.userLayout.setPadding(holder.userLayout.getPaddingLeft(),
					holder.userLayout.getPaddingTop(),
					paddingSmall,
					holder.userLayout.getPaddingBottom());
		}

		holder.actionView.setOnClickListener((v) -> {
			onInteractClick(holder, v);
		});
		holder.userLayout.setOnClickListener((v) -> {
			onInteractItemClick(item, v);
		});
	}
	
	/**
	 * Binds a general message row from a fresh DisplayState. The comment box appears when
	 * showReply or showSource is set; inside it the comment line and the works line are each
	 * optional, and backgrounds and paddings alternate so that stacked parts contrast. The time
	 * line and the action button then adapt to what is shown above them.
	 */
	private void bindMessageHolder(MessageViewHolder holder, FeedCard item) {
		if (item == null) return;

		holder.item = item;

		this.initDimensions(holder.itemView);
		
		DisplayState ds = new DisplayState(item, viewType, mode);

		ImageLoader.getInstance().displayWithOptions(item.getFromUserId(), holder.avatarView, avatarOptions);
		
		BaseActivity.setTextOrEmpty(holder.nicknameView, item.getFromUserBio());
		BaseActivity.setTextOrEmpty(holder.jobTitleView, item.getFromUserPhoto());
		BaseActivity.setTextOrEmpty(holder.companyView, item.getFromUserName());
		BaseActivity.setTextOrEmpty(holder.contentView, ds.contentText);

		if (ds.showReply || ds.showSource) {
			if (ds.showReply) {
				// A reply gets the light background for the whole box; a source-only box stays
				// white.
				holder.commentLayout.setBackgroundResource(R.color.message_light_bg);
			} else {
				holder.commentLayout.setBackgroundResource(R.color.white);
			}
			holder.commentLayout.setVisibility(View.VISIBLE);
			
			if (ds.showComment) {
				holder.commentLayout.setPadding(paddingXXLarge, paddingXLarge, paddingXXLarge, paddingMedium);

				holder.commentView.setVisibility(View.VISIBLE);
				// With canReply true the fixed deleted-comment placeholder is shown; otherwise the
				// quoted comment's description is shown.
				BaseActivity.setTextOrEmpty(holder.commentView,
						ds.canReply ? "此评论已删除" : item.getQuoteCommentDesc());
			} else {
				holder.commentView.setVisibility(View.GONE);
				holder.commentLayout.setPadding(paddingXXLarge, 0, paddingXXLarge, 0);
			}

			if (ds.showSource) {
				// The works line takes the opposite background to the comment line: white under a
				// shown comment, light otherwise.
				if (ds.showComment) {
					holder.worksLayout.setBackgroundResource(R.color.white);
				} else {
					holder.worksLayout.setBackgroundResource(R.color.message_light_bg);
				}

				holder.worksLayout.setVisibility(View.VISIBLE);

				// canOpenItem true means the quote or its work is missing or reports isDeleted, so
				// the placeholder title and image are shown instead of loading a cover.
				if (ds.canOpenItem) {
					BaseActivity.setTextOrEmpty(holder.worksTitleView, "此作品已删除");
					holder.worksIconView.setImageResource(R.drawable.default_img_bg);
				}else {
					BaseActivity.setTextOrEmpty(holder.worksTitleView, item.getQuoteWorkTitle());
					ImageLoader.getInstance().displayWithOptions(item.getQuoteWorkCover(), holder.worksIconView,
							coverOptions);
				}
			}else {
				holder.worksLayout.setVisibility(View.GONE);
			}

		} else {
			holder.commentLayout.setVisibility(View.GONE);
		}
		
		// Three time-line layouts: under a comment it uses the light background with no top
		// padding; under a source-only box it is white with paddingLarge on top; with no box it is
		// white with no top padding. Every layout has paddingXLarge at the bottom.
		if (ds.showComment) {
			holder.timeView.setBackgroundResource(R.color.message_light_bg);
			holder.timeView.setPadding(paddingXXLarge,0,paddingXXLarge,paddingXLarge);
		}else {
			holder.timeView.setBackgroundResource(R.color.white);
			if (ds.showReply || ds.showSource) {
				holder.timeView.setPadding(paddingXXLarge,paddingLarge,paddingXXLarge,paddingXLarge);
			}else {
				holder.timeView.setPadding(paddingXXLarge,0,paddingXXLarge,paddingXLarge);
			}
		}
		BaseActivity.setTextOrEmpty(holder.timeView, TimeUtils.formatDisplayTime(item.getCreateTime()));

		// Hides the button when it has no text, when a shown comment has showCommentBody set, or
		// when a shown source has canOpenItem set. For example, a comment on an existing work with
		// a present reply has buttonText set, showComment false, showSource true and canOpenItem
		// false, so the button is visible and enabled. onMessageLikeClick repeats these three
		// checks.
		if (TextUtils.isEmpty(ds.buttonText) ||
				(ds.showComment && ds.showCommentBody) ||
				(ds.showSource && ds.canOpenItem)) {
			holder.actionView.setVisibility(View.GONE);
		} else {
			BaseActivity.setTextOrEmpty(holder.actionView, ds.buttonText);
			holder.actionView.setEnabled(ds.buttonState == 0);
			holder.actionView.setVisibility(View.VISIBLE);
		}

		// The lambdas capture this bind's DisplayState, so each click is judged by the same flags
		// that set up the views.
		holder.userLayout.setOnClickListener((v) -> {
			onContentClick(item, v);
		});
		holder.worksLayout.setOnClickListener((v) -> {
			onMessageWorksClick(ds, holder, v);
		});
		holder.itemView.setOnClickListener((v) -> {
			onMessageItemClick(holder, v);
		});
		holder.actionView.setOnClickListener((v) -> {
			onMessageLikeClick(holder, ds, v);
		});
	}
	
	/**
	 * Binds a like row the same way as a comment row, without a comment body. Follower mode
	 * (viewType 3) shows the description but hides the reply button; other non-like modes show
	 * both.
	 */
	private void bindLikeHolder(LikeViewHolder holder, FeedCard item) {
		if (item == null) return;

		LikeViewHolder.setItem(holder, item);

		ImageLoader.getInstance().displayWithOptions(item.getFromUserId(), holder.avatarView, avatarOptions);
		holder.wechatTipView.setVisibility(item.isFromTopAuthor() ? View.VISIBLE : View.GONE);
		holder.nicknameView.setText(item.getFromUserBio());
		holder.timeView.setText(TimeUtils.formatDisplayTime(item.getCreateTime()));
		if (isLikeMode()) {
			holder.replyButton.setVisibility(View.GONE);
			if (item.hasQuoteComment()) {
				holder.tipView.setText("赞了你的评论");
			}else {
				holder.tipView.setText("赞了你的作品");
			}
		}else if (isFollowerMode()) {
			holder.tipView.setText(item.getContentDesc());
			holder.replyButton.setVisibility(View.GONE);
		} else {
			holder.tipView.setText(item.getContentDesc());
			holder.replyButton.setVisibility(View.VISIBLE);
		}

		if (item.isWorkMessage() && item.getQuote() == null) {
			holder.worksLayout.setVisibility(View.GONE);
		}else if (item.isQuoteWorkVisible()) {
			holder.worksLayout.setVisibility(View.VISIBLE);
			holder.worksIconView.setImageResource(R.drawable.default_img_bg);
			holder.worksTitleView.setText("此作品已删除");
			holder.worksLayout.setOnClickListener(null);
		}else {
			holder.worksLayout.setVisibility(View.VISIBLE);
			holder.worksLayout.setOnClickListener((v) -> {
				onLikeWorksClick(holder, v);
			});

			ImageLoader.getInstance().displayWithOptions(item.getQuoteWorkCover(), holder.worksIconView,
					coverOptions);
			holder.worksTitleView.setText(item.getQuoteWorkTitle());
		}

		holder.avatarView.setOnClickListener((v) -> {
			onLikeAvatarClick(holder, v);
		});

		holder.itemView.setOnClickListener((V) -> {
			onLikeItemClick(holder,V);
		});
		holder.replyButton.setOnClickListener((V) -> {
			onLikeActionClick(holder,V);
		});
	}

	/**
	 * Ignored when the holder has no card or when isQuoteWorkVisible is true; otherwise it
	 * forwards the card to onItemClick.
	 */
	private void onLikeActionClick(LikeViewHolder holder,View v) {
		if (LikeViewHolder.getItem(holder) == null || LikeViewHolder.getItem(holder).isQuoteWorkVisible()) return;

		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onItemClick(LikeViewHolder.getItem(holder));
		}
	}

	/**
	 * Ignored only when isQuoteWorkVisible is true and the card has no cmd; in every other case
	 * the card goes to onReply.
	 */
	private void onLikeItemClick(LikeViewHolder holder,View v) {
		if (LikeViewHolder.getItem(holder) == null || (LikeViewHolder.getItem(holder).isQuoteWorkVisible() && LikeViewHolder.getItem(holder).getCmd() == null)) return;

		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onReply(LikeViewHolder.getItem(holder));
		}
	}

	private void onLikeAvatarClick(LikeViewHolder holder,View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onLike(LikeViewHolder.getItem(holder));
		}
	}

	/**
	 * Registered only in the branch that shows a real work, so the quoted work's url, author and
	 * number are forwarded from the card now bound.
	 */
	private void onLikeWorksClick(LikeViewHolder holder,View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onWorkAction(LikeViewHolder.getItem(holder).getQuoteWorkUrl(), LikeViewHolder.getItem(holder).getQuoteWorkAuthor(),
					LikeViewHolder.getItem(holder).getQuoteWorkNo());
		}
	}

	private void onInteractItemClick(FeedCard item, View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l == null) return;
		
		l.onLike(item);
	}

	/**
	 * The interact action button forwards the holder's current card to onItemLongClick, while a
	 * tap on the user header goes to onLike.
	 */
	private void onInteractClick(InteractViewHolder holder, View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l == null) return;
		
		l.onItemLongClick(holder.item);
	}

	/**
	 * Checks the same conditions that hide the button in bindMessageHolder, so a tap arriving
	 * while those conditions hold does nothing.
	 */
	private void onMessageLikeClick(MessageViewHolder holder, DisplayState ds, View v) {
		if (holder.item == null || TextUtils.isEmpty(ds.buttonText) ||
				(ds.showComment && ds.showCommentBody) ||
				(ds.showSource && ds.canOpenItem)) return;
		
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onItemClick(holder.item);
		}
	}

	private void onMessageItemClick(MessageViewHolder holder, View v) {
		if (holder.item == null || (holder.item.isQuoteWorkVisible() && holder.item.getCmd() == null)) return;
		
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onReply(holder.item);
		}
	}

	/**
	 * The listener is set on every bind, but it forwards only when the source line is shown and
	 * canOpenItem is false, which means a present work that is not deleted.
	 */
	private void onMessageWorksClick(DisplayState ds, MessageViewHolder holder, View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			if (ds.showSource && !ds.canOpenItem) {
				l.onWorkAction(holder.item.getQuoteWorkUrl(), holder.item.getQuoteWorkAuthor(),
						holder.item.getQuoteWorkNo());
			}
		}
	}

	private void onContentClick(FeedCard item, View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l == null) return;
		
		l.onLike(item);
	}

	/**
	 * Besides the missing-card and isQuoteWorkVisible checks, a card whose content is hidden does
	 * not reach onItemClick.
	 */
	private void onCommentLikeClick(CommentViewHolder holder,View v) {
		if (CommentViewHolder.getItem(holder) == null || CommentViewHolder.getItem(holder).isQuoteWorkVisible() || CommentViewHolder.getItem(holder).isContentHidden()) return;

		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onItemClick(CommentViewHolder.getItem(holder));
		}
	}

	/**
	 * Uses the same gate as the like and message item clicks: it is blocked only when
	 * isQuoteWorkVisible is true and cmd is null.
	 */
	private void onCommentItemClick(CommentViewHolder holder,View v) {
		if (CommentViewHolder.getItem(holder) == null || (CommentViewHolder.getItem(holder).isQuoteWorkVisible() && CommentViewHolder.getItem(holder).getCmd() == null)) return;

		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onReply(CommentViewHolder.getItem(holder));
		}
	}

	private void onWorksClick(CommentViewHolder holder,View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onWorkAction(CommentViewHolder.getItem(holder).getQuoteWorkUrl(), CommentViewHolder.getItem(holder).getQuoteWorkAuthor(),
					CommentViewHolder.getItem(holder).getQuoteWorkNo());
		}
	}

	/**
	 * Nickname and avatar taps both forward the whole card to onLike, not just the author.
	 */
	private void onCommentNicknameClick(CommentViewHolder holder,View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onLike(CommentViewHolder.getItem(holder));
		}
	}

	private void onCommentAvatarClick(CommentViewHolder holder,View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l != null) {
			l.onLike(CommentViewHolder.getItem(holder));
		}
	}
	
	/**
	 * A tap on a fan row forwards the card captured at bind time to onLike.
	 */
	private void onItemClick(FeedCard item, View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l == null) return;
		
		l.onLike(item);
	}

	/**
	 * Receives the author captured when the fan row was bound and hands it to onAuthorClick
	 * unchanged.
	 */
	private void onAuthorClick(AuthorBean author, View v) {
		final MessageListFragment.FeedCallback l = listener;
		if (l == null) return;
		
		l.onAuthorClick(author);
		
	}

}
