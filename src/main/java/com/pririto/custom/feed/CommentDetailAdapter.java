/*
 * Renders one comment and its replies in a RecyclerView: position 0 is the main comment in a
 * header row, and each later position p shows reply p-1 from the comment's reply list. setComment
 * supplies the comment and setListener supplies the callbacks. getItemViewType picks the header or
 * reply layout, onCreateViewHolder inflates it into the matching holder, and onBindViewHolder
 * fills the views and wires the clicks. Each click handler forwards to CommentDetailListener with
 * the main comment, plus the tapped Reply for reply rows or null for the header. While no listener
 * is set, clicks report nothing.
 */
package com.pririto.custom.feed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TimeUtils;
import com.pririto.liuying.R;

public class CommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "n1";
	/**
	 * The single comment this adapter shows. When it is null there is still one header row, and
	 * binding clears that row.
	 */
	private FeedComment comment;
	private CommentDetailListener listener;

	private final static int VIEW_TYPE_HEADER = 0;
	private final static int VIEW_TYPE_REPLY = 1;

	/**
	 * Caches the header row's views from item_comment_detail so that binding does not repeat the
	 * lookups.
	 */
	static class DetailHeaderHolder extends RecyclerView.ViewHolder {

		ImageView avatarView;
        View wechatTipView;
		TextView nicknameView;
		TextView timeView;
		TextView likeView;
		ImageView replyIconView;
		TextView contentView;
		View deleteView;

		DetailHeaderHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View view) {
			avatarView = view.findViewById(R.id.img_avatar);
            wechatTipView = view.findViewById(R.id.img_wechat_tip);
			nicknameView = view.findViewById(R.id.txt_nickname_view);
			timeView = view.findViewById(R.id.txt_time_view);
			likeView = view.findViewById(R.id.txt_like_view);
			replyIconView = view.findViewById(R.id.img_reply);
			contentView = view.findViewById(R.id.txt_comment_content);
			deleteView = view.findViewById(R.id.img_delete);
		}

		/**
		 * Resets text, like selection, avatar and every listener, so a recycled header bound with
		 * no comment shows nothing and fires no stale callbacks. The delete button's visibility is
		 * left as it was.
		 */
		void clear() {
			avatarView.setImageDrawable(null);
			nicknameView.setText("");
			timeView.setText("");
			likeView.setText("");
			likeView.setSelected(false);
			contentView.setText("");
			avatarView.setOnClickListener(null);
			deleteView.setOnClickListener(null);
			likeView.setOnClickListener(null);
			itemView.setOnClickListener(null);
			itemView.setOnLongClickListener(null);
		}
	}

	static class DetailReplyHolder extends RecyclerView.ViewHolder {

		ImageView avatarView;
        View wechatTipView;
		TextView nicknameView;
		TextView timeView;
		TextView likeView;
		TextView replyContentView;
		View deleteView;

		DetailReplyHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View view) {
			avatarView = view.findViewById(R.id.img_avatar);
            wechatTipView = view.findViewById(R.id.img_wechat_tip);
			nicknameView = view.findViewById(R.id.txt_nickname_view);
			timeView = view.findViewById(R.id.txt_time_view);
			likeView = view.findViewById(R.id.txt_like_view);
			replyContentView = view.findViewById(R.id.txt_reply_content);
			deleteView = view.findViewById(R.id.img_delete);
		}

		/**
		 * Does the same reset as the header holder and also hides the delete button. It runs when
		 * a reply entry in the list is null.
		 */
		void clear() {
			avatarView.setImageDrawable(null);
			nicknameView.setText("");
			timeView.setText("");
			likeView.setText("");
			likeView.setSelected(false);
			replyContentView.setText("");
			deleteView.setVisibility(View.INVISIBLE);
			avatarView.setOnClickListener(null);
			deleteView.setOnClickListener(null);
			likeView.setOnClickListener(null);
			itemView.setOnClickListener(null);
			itemView.setOnLongClickListener(null);
		}
	}

	public CommentDetailAdapter() {
	}

	/**
	 * Callbacks for user actions. The sub argument is the tapped Reply, or null when the action is
	 * on the main comment.
	 */
	public interface CommentDetailListener {
		void onLikeClicked(FeedComment comment, FeedComment.Reply sub);

		void onAuthorClicked(AuthorBean author);

		void onDeleteClicked(FeedComment comment, FeedComment.Reply sub);

		void onCommentClicked(FeedComment comment);

		void onLongClicked(FeedComment comment, FeedComment.Reply sub);

		void onItemClicked(FeedComment comment, FeedComment.Reply sub);

		void onLinkClicked(String title, String url, String param);

		void onReportClicked(FeedComment comment);
	}

	/**
	 * Image settings shared by every avatar. One default drawable serves as placeholder, fallback
	 * and error image, and RGB_565 stores each pixel in two bytes without alpha.
	 */
	private ImageOptions avatarOptions = new ImageOptions.Builder()
			.setPlaceholderResId(R.drawable.default_avator_nologin)
			.setFallbackResId(R.drawable.default_avator_nologin)
			.setErrorResId(R.drawable.default_avator_nologin)
			.setUseMemoryCache(true)
			.setUseDiskCache(true)
			.setOverrideWidth(ImageOptions.defaultSampleSize)
			.setCrossFade(false)
			.setBitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Colour for the replied-to user's name inside a reply's text.
	 */
	private final static int REPLY_NAME_COLOR = Color.rgb(93, 137, 182);

	@Override
	public int getItemCount() {
		// The count is the replies plus the header, so a comment with 3 replies gives 4 rows. With
		// no comment or no reply list, only the header row remains.
		if (comment != null && comment.getReplyList() != null) {
			return comment.getReplyList().size() + 1;  // 主评论+子评论
		}
		return 1;  // 只有主评论
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The casts below rely on getItemViewType returning the header type only for position 0,
		// so the holder type always matches the position.
		if (position == 0) {
			// 主评论
			DetailHeaderHolder dh = (DetailHeaderHolder) holder;
			if (comment == null) {
				dh.clear();
				return;
			}
			ImageLoader.getInstance().displayWithOptions(comment.getFromUserAvatar(), dh.avatarView, avatarOptions);
			dh.wechatTipView.setVisibility(comment.isFromUserVip()?View.VISIBLE:View.GONE);
			dh.nicknameView.setText(comment.getFromUserId());
			dh.likeView.setText(FormatUtils.formatCount(comment.getLikeCount()));
			// Any positive like status marks the like button as selected.
			dh.likeView.setSelected((comment.getLikeStatus() > 0));
			dh.timeView.setText(TimeUtils.formatDotDate(comment.getCreateTime()));
			dh.contentView.setText(comment.getContent());
			// These handlers read the comment field at tap time, so they act on whatever comment
			// is current then.
			dh.itemView.setOnLongClickListener(this::onHeaderLongClick);
			if (comment.canDelete())
				dh.deleteView.setVisibility(View.VISIBLE);
			else
				dh.deleteView.setVisibility(View.INVISIBLE);
			dh.avatarView.setOnClickListener(this::onHeaderAvatarClick);
			dh.deleteView.setOnClickListener(this::onHeaderDeleteClick);
			dh.likeView.setOnClickListener(this::onHeaderLikeClick);
			dh.itemView.setOnClickListener(this::onHeaderItemClick);
		} else {
			// Guards against positions past the reply list, for example if the list shrank before
			// the adapter was notified. A holder at such a position keeps what it was last bound
			// with.
			if (comment != null && comment.getReplyList() != null && position <= comment.getReplyList().size()) {
				// 子评论
				DetailReplyHolder rh = (DetailReplyHolder) holder;
				// Row 1 holds reply 0, so position 3 reads index 2.
				int index = position - 1;
				final FeedComment.Reply reply = comment.getReplyList().get(index);
				if (reply == null) {
					rh.clear();
					return;
				}
				// The lambdas capture this reply, so each row reports the reply it was bound with.
				rh.itemView.setOnLongClickListener(v -> onReplyLongClick(reply, v));
				rh.itemView.setOnClickListener(v -> onReplyItemClick(reply, v));
				rh.likeView.setOnClickListener(v -> onReplyLikeClick(reply, v));
				if (reply.canDelete())
					rh.deleteView.setVisibility(View.VISIBLE);
				else
					rh.deleteView.setVisibility(View.INVISIBLE);
				rh.deleteView.setOnClickListener(v -> onReplyDeleteClick(reply, v));
				rh.avatarView.setOnClickListener(v -> onReplyAuthorClick(reply, v));
				ImageLoader.getInstance().displayWithOptions(reply.getFromUserAvatar(), rh.avatarView, avatarOptions);
				rh.wechatTipView.setVisibility(reply.isFromUserVip()?View.VISIBLE:View.GONE);
				rh.nicknameView.setText(FormatUtils.nullToEmpty(reply.getFromUserId()));
				rh.likeView.setText(FormatUtils.formatCount(reply.getLikeCount()));
				rh.likeView.setSelected((reply.getLikeStatus() > 0));
				rh.timeView.setText(TimeUtils.formatDotDate(reply.getCreateTime()));
				rh.replyContentView.setText(reply.getContent());

				// Builds the displayed text. When a target name exists, it is preceded by a
				// three-character prefix and followed by ": ", and subLen records where the name
				// starts. For target "Ann" and content "hi", subLen is 3 and the colour span
				// covers 3 to 6. Without a target, subLen stays 0, no span is set and only the
				// content shows.
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				int subLen = 0;
				if (!TextUtils.isEmpty(reply.getToUserName())) {
					ssb.append("回复 ");
					subLen = ssb.length();
					ssb.append(FormatUtils.nullToEmpty(reply.getToUserName()));
					ssb.append(": ");
				}
				ssb.append(FormatUtils.nullToEmpty(reply.getContent()));
				if (subLen > 0) {
					ssb.setSpan(new ForegroundColorSpan(REPLY_NAME_COLOR), subLen, subLen + FormatUtils.nullToEmpty(reply.getToUserName()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// Replaces the plain content set earlier with the styled text.
				rh.replyContentView.setText(ssb);
			}
		}
	}

	/**
	 * Returns true to consume the long press, so the click listener does not also fire.
	 */
	private boolean onHeaderLongClick(View v) {
		if (listener != null)
			listener.onLongClicked(comment, null);
		return true;
	}

	private void onHeaderAvatarClick(View v) {
		if (listener != null)
			listener.onAuthorClicked(comment.getFromUser());
	}

	private void onHeaderDeleteClick(View v) {
		if (listener != null)
			listener.onDeleteClicked(comment, null);
	}

	private void onHeaderLikeClick(View v) {
		if (listener != null)
			listener.onLikeClicked(comment, null);
	}

	private void onHeaderItemClick(View v) {
		if (listener != null)
			listener.onItemClicked(comment, null);
	}


	/**
	 * Also returns true so that a long press on a reply row does not trigger onReplyItemClick as
	 * well.
	 */
	private boolean onReplyLongClick(FeedComment.Reply reply, View v) {
		if (listener != null)
			listener.onLongClicked(comment, reply);
		return true;
	}

	private void onReplyItemClick(FeedComment.Reply reply, View v) {
		if (listener != null)
			listener.onItemClicked(comment, reply);
	}

	private void onReplyLikeClick(FeedComment.Reply reply, View v) {
		if (listener != null)
			listener.onLikeClicked(comment, reply);
	}

	private void onReplyDeleteClick(FeedComment.Reply reply, View v) {
		if (listener != null)
			listener.onDeleteClicked(comment, reply);
	}

	private void onReplyAuthorClick(FeedComment.Reply reply, View v) {
		if (listener != null)
			listener.onAuthorClicked(reply.getFromUser());
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Header rows use item_comment_detail, and every other type uses item_comment_reply.
		if (viewType == VIEW_TYPE_HEADER) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_comment_detail, parent, false);
			return new DetailHeaderHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_comment_reply, parent, false);
			return new DetailReplyHolder(view);
		}
	}

	/**
	 * Only stores the reference; no notify call happens here. The caller must refresh the adapter
	 * before the rows change.
	 */
	public void setComment(FeedComment comment) {
		this.comment = comment;
	}

	public void setListener(CommentDetailListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the only header, and every other position is a reply.
		if (position == 0)
			return VIEW_TYPE_HEADER;
		return VIEW_TYPE_REPLY;
	}

}
