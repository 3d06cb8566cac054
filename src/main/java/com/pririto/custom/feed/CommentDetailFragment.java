/*
 * Shows one feed comment with its paginated replies in a pull-to-refresh list. The adapter draws
 * the comment at position 0 and the replies after it. Setup state travels in a Bundle that
 * newInstance builds and onSaveInstanceState rewrites; onCreate restores it, and onActivityCreated
 * then renders the comment and fetches the first page. requestReplies runs one Retrofit call at a
 * time, guarded by loading, and tags its result messages with requestSeq so that onMessage drops
 * answers to superseded requests. The host pushes changes through updateComment, addReply,
 * removeReply and updateReplyCounts, and receives events through the listener taken from the
 * attached context.
 */
package com.pririto.custom.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.MessageReceiver;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommentDetailFragment extends BaseFragment implements MessageReceiver {

	private static final String KEY_FEED_COMMENT = "ARG_FEED_COMMENT";
	private static final String KEY_FEED_COMMENT_ID = "ARG_FEED_COMMENT_ID";
	private static final String KEY_WORKS_NO = "ARG_WORKS_NO";
	private static final String KEY_WORKS_TITLE = "ARG_WORKS_TITLE";
	private static final String KEY_WORKS_SHOW = "ARG_WORKS_SHOW";
	private static final String KEY_USER_ID = "ARG_USER_ID";
	private static final String KEY_REPLY = "ARG_REPLY";
	private static final String KEY_REPLY_ID = "ARG_REPLY_ID";
	private static final String KEY_WORKS_AUTHOR = "ARG_WORKS_AUTHOR";
	private static final String TAG = "h";

	/**
	 * Number of replies asked for per request. A returned page shorter than this is treated as the
	 * end of the list and turns load-more off.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Message codes sent from the network callback to onMessage; arg1 of each message carries the
	 * request sequence it belongs to.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_LOAD_MORE = 2;
	private static final int MSG_LOAD_FAILED = 3;

	private FeedComment comment;
	private String worksNo;
	private String worksTitle;
	private String worksAuthor;
	private boolean showWorks = true;
	private long commentId;
	private FeedComment.Reply reply;
	private long replyId;
	/**
	 * True while a request is in flight. requestReplies returns at once while it is set, so at
	 * most one fetch runs at a time.
	 */
	private boolean loading;
	/**
	 * Generation counter: each request captures it, and updateComment raises it so answers to
	 * older requests fail the arg1 check in onMessage. Example: a request is sent at 3,
	 * updateComment raises the counter to 4, and the late answer carrying arg1 3 is ignored.
	 */
	private int requestSeq;
	private String userId;

	private PullLoadMoreRecyclerView recyclerView;
	/**
	 * Created with the fragment, so onAttach can hand it a listener before any view exists.
	 */
	private final CommentDetailAdapter adapter = new CommentDetailAdapter();
	private CommentDetailAdapter.CommentDetailListener listener;

	private View worksLayout;
	private TextView titleView;

	private View bottomBar;
	private TextView replyTipView;

	/**
	 * Packs every argument through updateBundle, the same writer onSaveInstanceState uses, so
	 * restoreArguments reads one key set in both cases.
	 */
	public static CommentDetailFragment newInstance(FeedComment comment,
													long commentId, @NonNull String worksNo,
													String worksTitle, String worksAuthor,
													boolean showWorks, @NonNull String userId, FeedComment.Reply reply, long replyId) {
		final CommentDetailFragment fragment = new CommentDetailFragment();
		final Bundle args = new Bundle(10);
		updateBundle(args, comment, commentId, worksNo, worksTitle, worksAuthor, showWorks, userId, reply, replyId);
		fragment.setArguments(args);
		return fragment;
	}

	private static void updateBundle(@NonNull Bundle args,
			FeedComment comment, long commentId, @NonNull String worksNo, String worksTitle, String worksAuthor,
			boolean showWorks, @NonNull String userId,
			FeedComment.Reply reply, long replyId) {
		args.putParcelable(KEY_FEED_COMMENT, comment);
		args.putLong(KEY_FEED_COMMENT_ID, commentId);
		args.putString(KEY_WORKS_NO, worksNo);
		args.putString(KEY_WORKS_TITLE, worksTitle);
		args.putString(KEY_WORKS_AUTHOR, worksAuthor);
		args.putBoolean(KEY_WORKS_SHOW, showWorks);
		args.putString(KEY_USER_ID, userId);
		args.putParcelable(KEY_REPLY, reply);
		args.putLong(KEY_REPLY_ID, replyId);
	}

	/**
	 * Prefers the saved-state Bundle when one exists, because it holds the latest values written
	 * by onSaveInstanceState, and otherwise falls back to the creation arguments. With neither,
	 * the fields keep their defaults.
	 */
	private void restoreArguments(Bundle args) {
		final Bundle bundle = (args != null) ? args : getArguments();
		if (bundle == null) return;
		this.comment = bundle.getParcelable(KEY_FEED_COMMENT);
		this.commentId = bundle.getLong(KEY_FEED_COMMENT_ID);
		this.worksNo = bundle.getString(KEY_WORKS_NO);
		this.worksTitle = bundle.getString(KEY_WORKS_TITLE);
		this.worksAuthor = bundle.getString(KEY_WORKS_AUTHOR);
		this.showWorks = bundle.getBoolean(KEY_WORKS_SHOW);
		this.userId = bundle.getString(KEY_USER_ID);

		this.reply = bundle.getParcelable(KEY_REPLY);
		this.replyId = bundle.getLong(KEY_REPLY_ID);
	}

	@Override
	public boolean isImmersionEnabled() {
		return true;
	}

	@Override
	public void initImmersion() {
		ImmersionBar.with(this)
				.statusBarColor(R.color.white)
				.statusBarDarkFont(true)       //状态栏字体是深色
				.fitsSystemWindows(true)
				.keyboardEnable(true)
				.init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the fields before onCreateView and onActivityCreated read them.
		restoreArguments(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_comment_detail, container, false);

		bindTitleBar(view);
		bindViews(view);
		return view;
	}

	private void bindTitleBar(@NonNull View view) {
        /*title bar*/
		final View btnBack = view.findViewById(R.id.btn_titlebar_back);
		final View btnNext = view.findViewById(R.id.btn_titlebar_next);
		btnBack.setOnClickListener(v -> CommentDetailFragment.this.onBackClicked(v));
		btnNext.setOnClickListener(v -> CommentDetailFragment.this.onNextClicked(v));
	}

	private void bindViews(@NonNull View view) {
		/*works layout*/
		worksLayout = view.findViewById(R.id.works_layout);
		titleView = view.findViewById(R.id.txt_works_title);
		worksLayout.setOnClickListener(v -> {
			CommentDetailFragment.this.onWorksClicked(v);
		});


		/*recycler view*/
		recyclerView = view.findViewById(R.id.replies_layout);
		recyclerView.setPullRefreshEnable(true);
		recyclerView.setPushRefreshEnable(true);
		recyclerView.setLinearLayout();
		recyclerView.addItemDecoration(new SpaceItemDecoration(2, true, false, true, true));
		recyclerView.setOnPullLoadMoreListener(new PullToLoadListener());
		BaseActivity.disableChangeAnimations(recyclerView.getRecyclerView());
		recyclerView.setAdapter(adapter);

		/*bottom bar*/
		bottomBar = view.findViewById(R.id.bottom_bar);
		bottomBar.setOnClickListener(v -> {
			CommentDetailFragment.this.onBottomBarClicked(v);
		});
		replyTipView = view.findViewById(R.id.txt_reply_tip);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a host that implements the adapter's listener interface receives events. Otherwise
		// both references are cleared, and every click handler below does nothing.
		if (context instanceof CommentDetailAdapter.CommentDetailListener) {
			listener = (CommentDetailAdapter.CommentDetailListener) context;
			adapter.setListener(listener);
		} else {
			listener = null;
			adapter.setListener(null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so that neither the adapter nor the click handlers call into the old
		// host.
		listener = null;
		adapter.setListener(null);
	}

	private void onBackClicked(View view) {
		if (listener != null) {
			listener.onCommentClicked(comment);
		}
	}

	private void onNextClicked(View view) {
		if (listener != null) {
			listener.onLongClicked(comment, null);
		}
	}

	private void onWorksClicked(View view) {
		if (listener != null) {
			listener.onLinkClicked(worksNo, worksTitle, worksAuthor);
		}
	}

	private void onBottomBarClicked(View view) {
		if (listener != null) {
			listener.onItemClicked(comment, null);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after the views are bound, because showComment writes to titleView, worksLayout
		// and recyclerView.
		showComment(comment);
		refreshReplies();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {

		// Keeps the saved state bounded: a list of more than 100 replies is cut to its first 80,
		// and the adapter is rebound so the screen matches. Example: 150 loaded replies become 80,
		// and a later load-more continues from the id of reply 80.
		if (comment != null && comment.getReplyList() != null &&  comment.getReplyList().size() > 100) {
			comment.setReplyList(new ArrayList<>(comment.getReplyList().subList(0, 80)));
			adapter.setComment(comment);
			adapter.notifyDataSetChanged();
		}
		updateBundle(outState, comment, commentId, worksNo, worksTitle, worksAuthor, showWorks, userId,reply, replyId);
		super.onSaveInstanceState(outState);
	}


	/**
	 * Uses the id of the last loaded reply as the paging key. With no comment or no replies it
	 * sends 0, which is handled as a refresh.
	 */
	private void loadNextPage()
	{
		if (comment == null || comment.getReplyList() == null || comment.getReplyList().isEmpty()) {
			requestReplies(commentId, 0, worksNo, userId);
		} else {
			FeedComment.Reply reply = comment.getReplyList().get(comment.getReplyList().size() - 1);
			requestReplies(commentId, reply.getReplyId(), worksNo, userId);
		}
	}

	private class PullToLoadListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

		@Override
		public void onRefresh() {
			CommentDetailFragment.this.refreshReplies();
		}

		@Override
		public void onLoadMore() {
			CommentDetailFragment.this.loadNextPage();
		}
	}

	public void refreshReplies()
	{
		// replyKey 0 asks for the first page, and the answer is routed to MSG_REFRESH.
		requestReplies(commentId, 0, worksNo, userId);
	}

	/**
	 * Replaces all state in place, so a host can reuse this fragment for another comment.
	 */
	public void updateComment(FeedComment comment, long commentId, @NonNull String worksNo, String worksTitle,  String worksAuthor ,
							  boolean showWorks, @NonNull String userId, FeedComment.Reply reply, long replyId) {
		this.comment = comment;
		this.commentId = commentId;
		this.worksNo = worksNo;
		this.worksTitle = worksTitle;
		this.worksAuthor = worksAuthor;
		this.showWorks = showWorks;
		this.userId = userId;

		this.reply = reply;
		this.replyId = replyId;
		this.showComment(comment);
		// Invalidates any request still in flight. Clearing loading also lets the refresh below
		// start instead of being blocked by the old request.
		requestSeq++;
		if (loading) {
			loading = false;
			recyclerView.setPullLoadMoreCompleted();
		}
		// showComment may already have replaced commentId with the comment's own id. With no valid
		// id, no fetch is made.
		if(this.commentId > 0) {
			refreshReplies();
		}
	}

	/**
	 * Makes the given comment the current model and re-renders from it. The work's title and
	 * author override the stored ones, and commentId follows the comment. Load-more is allowed
	 * only when the comment reports more than 20 replies: replyCount 21 enables it, 20 disables
	 * it.
	 */
	private void showComment(FeedComment comment) {
		this.comment = comment;
		if(this.comment != null && this.comment.getWork() != null) {
			this.worksTitle = this.comment.getWork().getTitle();
			this.worksAuthor = this.comment.getWork().getAuthorId();
		}
		// The works row needs both the showWorks flag and a comment; a null title is shown as
		// empty text.
		if (showWorks && this.comment!= null) {
			titleView.setText(worksTitle != null ? worksTitle : "");
			worksLayout.setVisibility(View.VISIBLE);
		} else {
			worksLayout.setVisibility(View.GONE);
		}
		if(this.comment != null) {
			this.commentId = this.comment.getCommentId();
			if(this.comment.getReplyCount() <= 20) {
				this.recyclerView.setPushRefreshEnable(false);
			} else {
				this.recyclerView.setPushRefreshEnable(true);
			}
			if (!TextUtils.isEmpty(this.comment.getFromUserId())) {
				replyTipView.setText("@" + this.comment.getFromUserId());
			} else {
				replyTipView.setText("\u56de\u590d");
			}
		} else {
			this.recyclerView.setPushRefreshEnable(false);
			replyTipView.setText("\u56de\u590d");
		}

		recyclerView.scrollToTop();
		if(this.comment == null) {
			adapter.setComment(this.comment);
		} else {
			// An empty list replaces null so that later appends in onMessage and addReply have a
			// list to add to.
			if (comment.getReplyList() == null) {
                comment.setReplyList(new ArrayList<>());
            }
			adapter.setComment(this.comment);
		}
		adapter.notifyDataSetChanged();
	}

	private void requestReplies(final long commentId, final long replyKey, @NonNull String worksNo, final String userId)
	{
		// Returns while a fetch is running, which keeps pull-refresh and load-more from
		// overlapping.
		if (loading) return;

		// An invalid id shows an error toast and stops the spinner without setting loading.
		if (0 >= commentId) {
			recyclerView.setRefreshing(false);
			showToast("数据错误!");
			return;
		}

		if (!BApp.isNetworkAvailable()) {
			showToast("无法连接到网络!");
			recyclerView.setRefreshing(false);
			recyclerView.setPullLoadMoreCompleted();
			return;
		}

		loading = true;
		// Captured now so the callback reports the generation it started in, even if requestSeq
		// changes before the answer arrives.
		final int seq = requestSeq;

		// Only a first-page request shows the refresh spinner; load-more uses the list's footer
		// indicator.
		if(0 == replyKey && recyclerView != null) {
			if (!recyclerView.isRefresh()) {
				recyclerView.setRefreshing(true);
			}

		}

		final Map<String, Object> paramsMap = DataHelper.createParams(userId);
		//评论ID
		paramsMap.put("commentid", commentId);
		//做参考的回复ID、列表展示回复消息之前的ID,
		// 0表示从头开始分页拉取
		paramsMap.put("replykey", replyKey);
		//作品ID，没有可传空，
		paramsMap.put("workno", DataHelper.nullToEmpty(worksNo));
		//页数大小
		paramsMap.put("replycount", PAGE_SIZE);

		final WeakHandler handler = new WeakHandler(this);

		// A new Retrofit instance is built for each request on top of the shared OkHttp client.
		final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://feed-api.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build();
		final FeedApiService service = retrofit.create(FeedApiService.class);
		// The callback does not touch views; it only posts a message with seq in arg1. A usable
		// body goes to MSG_LOAD_MORE when replyKey is positive and to MSG_REFRESH otherwise. A
		// null body, a failed result or null data goes to MSG_LOAD_FAILED, carrying the server's
		// description when there is one.
		service.getCommentInfo(paramsMap).enqueue(new Callback<ResultData<FeedComment>>() {
			@Override
			public void onResponse(@NonNull Call<ResultData<FeedComment>> call, @NonNull Response<ResultData<FeedComment>> response) {
				try {
					final ResultData<FeedComment> resultData = response.body();
					if (resultData != null && resultData.isSuccess() && resultData.data != null) {
						if (replyKey > 0) {
							handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE, seq, 0, resultData.data));
						} else {
							handler.sendMessage(handler.obtainMessage(MSG_REFRESH, seq, 0, resultData.data));
						}
					} else {
						String msg = (resultData != null) ? resultData.getResultdesc() : null;
						handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, seq, 0, msg));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, seq, 0, null));
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResultData<FeedComment>> call, @NonNull Throwable t) {
				t.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, seq, 0, null));
			}
		});
	}

	@Override
	public void onMessage(Message msg) {
		// Drops messages that arrive after the fragment has left its activity, and any message
		// from an older request generation.
		if (msg == null) return;
		if (isDetached()) return;
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) return;
		if (msg.arg1 != requestSeq) return;

		switch (msg.what) {
			case MSG_REFRESH: {
				loading = false;
				recyclerView.setRefreshing(false);
				final FeedComment result = (FeedComment) msg.obj;
				// The fresh result replaces the current comment as a whole, so pages loaded
				// earlier are discarded, and the host receives the new model.
				showComment(result);
				if (this.listener != null) {
					listener.onReportClicked(result);
				}
				// A first page with fewer than 20 replies means there is nothing more to load.
				if(this.comment == null || this.comment.getReplyList() == null || this.comment.getReplyList().size() < 20) {
					recyclerView.setPushRefreshEnable(false);
				} else {
					recyclerView.setPushRefreshEnable(true);
				}
				recyclerView.scrollToTop();
			}
			break;
			case MSG_LOAD_MORE: {
				loading = false;
				recyclerView.setPullLoadMoreCompleted();

				final FeedComment result = (FeedComment) msg.obj;
				// With no comment yet, the page itself is shown as the comment. Otherwise its
				// replies are appended and the host receives the merged model. A full page of 20
				// keeps load-more on; a shorter or empty page turns it off.
				if (comment == null ) {
					showComment(result);
				} else {
					if(result != null && result.getReplyList() != null && !result.getReplyList().isEmpty()) {
						if(result.getReplyList().size() < 20) {
							recyclerView.setPushRefreshEnable(false);
						} else {
							recyclerView.setPushRefreshEnable(true);
						}

						// Relies on showComment having replaced a null reply list with an empty
						// one.
						comment.getReplyList().addAll(result.getReplyList());
						if (this.listener != null) {
							listener.onReportClicked(comment);
						}
						adapter.notifyDataSetChanged();
					} else {
						recyclerView.setPushRefreshEnable(false);
					}
				}
			}
			break;
			case MSG_LOAD_FAILED: {
				loading = false;
				recyclerView.setPullLoadMoreCompleted();
				// A failure only clears the indicator and shows a toast, using the server text or
				// a generic message; data already loaded is kept.
				showToast(msg.obj == null ? "出错了" : msg.obj.toString());
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Applies a like change only when it targets the comment on screen. A replyId of 0 or less
	 * means the comment itself, at adapter position 0. Otherwise the matching reply at list index
	 * i is updated and position i + 1 is refreshed. An unknown reply id changes nothing.
	 */
	public void updateReplyCounts(long commentId, long replyId, int likeStatus, int likeCount) {
		if(0 >= commentId) {
			return;
		}

		FeedComment comment = this.comment;
		if(null == comment) {
			return;
		}

		if(commentId != comment.getCommentId()) {
			return;
		}

		if(0 >= replyId) {
			comment.setLikeStatus(likeStatus);
			comment.setLikeCount(likeCount);
			this.adapter.notifyItemChanged(0);
			return;
		}

		if(comment.getReplyList() == null) {
			return;
		}
		int index = 0;
		for(FeedComment.Reply reply : comment.getReplyList()) {
			if(replyId == reply.getReplyId()) {
				reply.setLikeCount(likeCount);
				reply.setLikeStatus(likeStatus);
				this.adapter.notifyItemChanged(index + 1);
				return;
			}
			index ++;
		};
	}

	/**
	 * Removes the first reply with the given id and lowers replyCount by one. Returning right
	 * after the removal stops the for-each loop from continuing over the changed list. The adapter
	 * position is index + 1 because the comment occupies position 0.
	 */
	public void removeReply(long commentId, long replyId) {
		if(0 >= commentId) {
			return;
		}

		FeedComment comment = this.comment;
		if(null == comment) {
			return;
		}

		if(commentId != comment.getCommentId()) {
			return;
		}

		if(0 >= replyId) {
			return;
		}

		if(comment.getReplyList() == null) {
			return;
		}
		int index = 0;
		for(FeedComment.Reply reply : comment.getReplyList()) {
			if(replyId == reply.getReplyId()) {
				comment.getReplyList().remove(index);
				comment.setReplyCount(comment.getReplyCount()-1);
				this.adapter.notifyItemRemoved(index + 1);
				return;
			}
			index ++;
		};
	}

	/**
	 * Ignores null replies, replies that belong to another comment, and ids already in the list.
	 */
	public void addReply(FeedComment.Reply reply) {
		if(null == reply) {
			return;
		}

		FeedComment comment = this.comment;
		if(null == comment) {
			return;
		}

		if(reply.getCommentId() != comment.getCommentId()) {
			return;
		}


		if(comment.getReplyList() == null) {
			comment.setReplyList(new ArrayList<>());
		}

		for(FeedComment.Reply replyRemote: comment.getReplyList()){
			if(reply.getReplyId() == replyRemote.getReplyId()) {
				return;
			}
		};

		// Appends only when every reply is already loaded. Otherwise the new reply lies beyond the
		// loaded pages, so only the count grows and later paging fetches it. Example: replyCount
		// 45 with 20 loaded becomes 46, and the list stays at 20. After an append, the new reply
		// at index size - 1 sits at adapter position size.
		if(comment.getReplyList().size() >= comment.getReplyCount()) {
			comment.getReplyList().add(reply);
			comment.setReplyCount(comment.getReplyCount()+1);
			this.adapter.notifyItemInserted(comment.getReplyList().size());
		} else {
			comment.setReplyCount(comment.getReplyCount()+1);
		}
	}

	public FeedComment getComment() {return comment;}

	public long getCommentId() {
		return commentId;
	}
}
