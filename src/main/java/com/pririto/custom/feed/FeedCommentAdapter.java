/*
 * Shows a list of comments, one row each, with up to five reply previews under each comment.
 * setComments supplies the list and setListener the callbacks. onBindViewHolder fills each
 * FeedCommentHolder, builds the coloured preview lines and wires clicks to private handlers, which
 * forward to FeedCommentListener when one is set. Tapping a comment opens its detail when it has
 * replies and otherwise asks to reply to it. A "more" line appears only when the reply count
 * exceeds the preview limit.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TimeUtils;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.FeedCommentHolder> {
	private static final String TAG = "q";

	/**
	 * Holds the views for one comment row. replyViews lists the five preview TextViews in order,
	 * so binding can index them by reply position.
	 */
	static class FeedCommentHolder extends RecyclerView.ViewHolder {

		ImageView avatarView;
		View wechatTipView;
		TextView nicknameView;
		TextView timeView;
		View deleteView;
		TextView likeView;
		ImageView replyIconView;
		TextView contentView;
		TextView replyView1, replyView2, replyView3, replyView4, replyView5;
		TextView moreView;
		LinearLayout replyLayout;

		/**
		 * The constructor adds exactly five views, matching MAX_PREVIEW_REPLIES, so get(i) is
		 * valid for every i below that limit.
		 */
		ArrayList<TextView> replyViews = new ArrayList<>(MAX_PREVIEW_REPLIES);

		FeedCommentHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
			replyViews.add(replyView1);
			replyViews.add(replyView2);
			replyViews.add(replyView3);
			replyViews.add(replyView4);
			replyViews.add(replyView5);
		}

		private void bindViews(View view) {
			avatarView = view.findViewById(R.id.img_avatar);
			wechatTipView = view.findViewById(R.id.img_wechat_tip);
			nicknameView = view.findViewById(R.id.txt_nickname_view);
			timeView = view.findViewById(R.id.txt_time_view);
			deleteView = view.findViewById(R.id.img_delete);
			likeView = view.findViewById(R.id.txt_like_view);
			replyIconView = view.findViewById(R.id.img_reply);
			contentView = view.findViewById(R.id.txt_comment_content);
			replyView1 = view.findViewById(R.id.txt_user_reply1);
			replyView2 = view.findViewById(R.id.txt_user_reply2);
			replyView3 = view.findViewById(R.id.txt_user_reply3);
			replyView4 = view.findViewById(R.id.txt_user_reply4);
			replyView5 = view.findViewById(R.id.txt_user_reply5);
			moreView = view.findViewById(R.id.txt_user_reply_more);
			replyLayout = view.findViewById(R.id.reply_layout);
		}

		/**
		 * Used when the list holds null at a position: it empties the texts and hides the reply
		 * area. Click listeners from earlier binds are left in place.
		 */
		void clear() {
			avatarView.setImageDrawable(null);
			nicknameView.setText("");
			timeView.setText("");
			likeView.setText("");
			likeView.setSelected(false);
			contentView.setText("");

			replyLayout.setVisibility(View.GONE);
			replyView1.setText("");
			replyView2.setText("");
			replyView3.setText("");
			replyView4.setText("");
			replyView5.setText("");
			moreView.setText("");
		}
	}

	public FeedCommentAdapter() {
	}

	/**
	 * onLikeRequested also receives the holder, which gives the callback the row's views.
	 * onReplyRequested gets a null Reply when the reply targets the comment itself.
	 */
	public interface FeedCommentListener {
		void onLikeRequested(FeedCommentHolder holder, FeedComment c);
		void onAuthorClicked(AuthorBean authorBean);
		void onOpenDetail(FeedComment comment);

		void onDeleteRequested(FeedComment c);

		void onReplyRequested(FeedComment c, FeedComment.Reply sub);
	}

	private List<FeedComment> comments;

	private final ImageOptions avatarOptions = new ImageOptions.Builder()
			.setPlaceholderResId(R.drawable.default_avator_nologin)
			.setFallbackResId(R.drawable.default_avator_nologin)
			.setErrorResId(R.drawable.default_avator_nologin)
			.setUseMemoryCache(true)
			.setUseDiskCache(true)
			.setOverrideWidth(ImageOptions.defaultSampleSize)
			.setCrossFade(false)
			.setBitmapConfig(Bitmap.Config.RGB_565)
			.build();

	private final static int REPLY_NAME_COLOR = Color.rgb(93, 137, 182);


	// 点击整条评论
	private void onCommentItemClick(FeedComment c, View v) {
		// The choice uses getReplyCount rather than the preview list size. Any reply opens the
		// detail screen, and zero replies starts a direct reply.
		if (listener != null) {
			if (c.getReplyCount() > 0) {
				listener.onOpenDetail(c);
			} else {
				listener.onReplyRequested(c, null);
			}
		}
	}

	private void onAvatarClick(FeedComment c, View v) {
		if (listener != null)
			listener.onAuthorClicked(c.getFromUser());
	}

	private void onDeleteClick(FeedComment c, View v) {
		if (listener != null)
			listener.onDeleteRequested(c);
	}

	// 点赞
	private void onLikeClick(FeedCommentHolder holder, FeedComment c, View v) {
		if (listener != null)
			listener.onLikeRequested(holder, c);
	}

	private void onReplyClick(FeedComment c, View v) {
		if (listener != null)
			listener.onReplyRequested(c, null);
	}

	private void onSubReplyClick(FeedComment c, FeedComment.Reply reply, View v) {
		if (listener != null)
			listener.onReplyRequested(c, reply);
	}

	private void onMoreClick(FeedComment c, View v) {
		if (listener != null)
			listener.onOpenDetail(c);
	}

	/**
	 * Number of preview TextViews in each row, and also the count above which the "more" line is
	 * shown.
	 */
	private final static int MAX_PREVIEW_REPLIES = 5;

	@Override
	public int getItemCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public void onBindViewHolder(@NonNull FeedCommentHolder holder, int position) {
		// The do/while(false) lets break skip the rest of binding on an out-of-range position or a
		// null comment.
		do {
			if (comments == null || position >= comments.size()) break;
			final FeedComment c = comments.get(position);
			if (c == null) {
				holder.clear();
				break;
			}
			// 点击整条评论
			holder.itemView.setOnClickListener(v -> onCommentItemClick(c, v));
			if (c.canDelete())
				holder.deleteView.setVisibility(View.VISIBLE);
			else
				holder.deleteView.setVisibility(View.INVISIBLE);
			holder.avatarView.setOnClickListener(v -> onAvatarClick(c, v));
			holder.deleteView.setOnClickListener(v -> onDeleteClick(c, v));
			holder.likeView.setOnClickListener(v -> onLikeClick(holder, c, v));
			holder.replyIconView.setOnClickListener(v -> onReplyClick(c, v));

			ImageLoader.getInstance().displayWithOptions(c.getFromUserAvatar(), holder.avatarView, avatarOptions);
			holder.nicknameView.setText(c.getFromUserId());
			holder.likeView.setText(FormatUtils.formatCount(c.getLikeCount()));
			holder.likeView.setSelected(c.getLikeStatus() > 0);
			holder.timeView.setText(TimeUtils.formatDotDate(c.getCreateTime()));
			holder.contentView.setText(c.getContent());
			holder.wechatTipView.setVisibility(c.isFromUserVip()?View.VISIBLE:View.GONE);

			List<FeedComment.Reply> replyList = c.getReplyList();
			if (replyList == null || replyList.isEmpty()) {
				holder.replyLayout.setVisibility(View.GONE);
			} else {
				int total = replyList.size();
				// Walks all five preview views. With 2 replies, views 0 and 1 are filled and shown
				// and views 2 to 4 are hidden, so recycled rows never keep old previews.
				for (int i = 0; i < MAX_PREVIEW_REPLIES; i++) {
					TextView tv = holder.replyViews.get(i);
					if (i < total) {
						FeedComment.Reply sub = replyList.get(i);
						// 子评论
						tv.setOnClickListener(v -> onSubReplyClick(c, sub, v));
						// The text is the author id, then optionally a four-character reply prefix
						// and the target name, then ": " and the content. For author "Bob", target
						// "Ann" and content "hi", subLen is 7, the author span covers 0 to 3 and
						// the target span covers 7 to 10.
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						ssb.append(FormatUtils.nullToEmpty(sub.getFromUserId()));
						int subLen = 0;
						if (!TextUtils.isEmpty(sub.getToUserName())) {
							ssb.append(" 回复 ");
							subLen = ssb.length();
							ssb.append(FormatUtils.nullToEmpty(sub.getToUserName()));
						}
						ssb.append(": ");
						ssb.append(FormatUtils.nullToEmpty(sub.getContent()));

						ssb.setSpan(new ForegroundColorSpan(REPLY_NAME_COLOR), 0, FormatUtils.nullToEmpty(sub.getFromUserId()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						if (subLen > 0) {
							ssb.setSpan(new ForegroundColorSpan(REPLY_NAME_COLOR), subLen, subLen + FormatUtils.nullToEmpty(sub.getToUserName()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						tv.setText(ssb);
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
					}
				}
				// For example, a reply count of 8 shows the total line, and tapping it opens the
				// detail. A count of 5 or less hides the line.
				if (c.getReplyCount() > MAX_PREVIEW_REPLIES) {
					holder.moreView.setText("共" + c.getReplyCount() + "条评论>");
					holder.moreView.setVisibility(View.VISIBLE);
					holder.moreView.setOnClickListener(v -> onMoreClick(c, v));
				} else {
					holder.moreView.setVisibility(View.GONE);
				}
				holder.replyLayout.setVisibility(View.VISIBLE);
			}
		} while (false);
	}

	@NonNull
	@Override
	public FeedCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_feed_comment, parent, false);
		return new FeedCommentHolder(view);
	}

	/**
	 * Only stores the list reference. The caller must notify the adapter for new or changed rows
	 * to appear.
	 */
	public void setComments(List<FeedComment> comments) {
		this.comments = comments;
	}

	private FeedCommentListener listener;

	public void setListener(FeedCommentListener listener) {
		this.listener = listener;
	}

}
