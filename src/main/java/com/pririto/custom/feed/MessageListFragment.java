/*
 * Loads a message list page by page into items, which MessageAdapter shows. Whether it asks for
 * the messages of one type or for the likes of one work depends only on workNo. userId, types,
 * workNo and the last count come from the arguments or the saved state and are saved again. Each
 * request is tagged with the current generation and its result goes through the handler to
 * onMessage, which drops replies for an earlier list, replaces or appends items and tells the
 * host. setMessageType and setWorksFilter switch the list in place by resetting it and loading the
 * first page.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.AuthorBean;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One paged message list, drawn by MessageAdapter. Used in two ways:
 * the message centre (newInstance(userId, type, rt): the messages of one type, msglist) and the
 * likes of one work (newInstance(userId, workNo): worklikes, shown as like rows).
 * Row clicks go to the host Activity through FeedCallback.
 */
public class MessageListFragment extends BaseFragment {

	private static final String KEY_USER_ID = "ARG_USER_ID";
	private static final String KEY_MESSAGE_TYPE = "ARG_MESSAGE_TYPE";
	private static final String KEY_REQUEST_TYPE = "ARG_REQUEST_TYPE";
	private static final String KEY_WORK_NO = "ARG_WORK_NO";
	private static final String KEY_MESSAGES_COUNT = "ARG_MESSAGES_COUNT";

	/**
	 * Message type of the likes of one work: like rows, every item read as a work like.
	 */
	private static final int TYPE_WORK_LIKES = -1;

	/**
	 * Page size asked of the server; a shorter page turns off loading more.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Message codes for onMessage; arg1 carries the generation of the request.
	 */
	private static final int MSG_REFRESH_DONE = 1;
	private static final int MSG_LOAD_MORE_DONE = 2;
	private static final int MSG_LOAD_FAILED = 3;

	public interface FeedCallback {
		void onItemClick(FeedCard item);

		void onItemLongClick(FeedCard item);

		void onReply(FeedCard item);

		void onLike(FeedCard item);

		void onWorkAction(String workNo, String workTitle, String userId);

		void onAuthorClick(AuthorBean author);

		void onDataLoaded();

		void onBack();
	}

	private String userId;
	private int messageType;
	private int requestType;
	private String workNo;
	/**
	 * -1 until the first page arrives, unless the caller passes a known count.
	 */
	private int messagesCount = -1;

	/**
	 * True while a request is in flight; further requests are ignored until the reply is handled
	 * or the list is reset.
	 */
	private boolean loading;
	/**
	 * Bumped whenever the type or the work changes, so a reply for the list shown before is dropped.
	 */
	private int generation;

	private PullLoadMoreRecyclerView listView;
	private View emptyView;
	private final MessageAdapter adapter = new MessageAdapter();
	private final ArrayList<FeedCard> items = new ArrayList<>();
	private FeedCallback listener;

	private final WeakHandler handler = new WeakHandler(this);

	public static MessageListFragment newInstance(String userId, int type, int rt) {
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle(4);
		args.putString(KEY_USER_ID, userId);
		args.putInt(KEY_MESSAGE_TYPE, type);
		args.putInt(KEY_REQUEST_TYPE, rt);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 作品的点赞列表
	 */
	public static MessageListFragment newInstance(String userId, String workNo) {
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle(4);
		args.putString(KEY_USER_ID, userId);
		// Both types are set, but requests are routed by the non-empty workNo.
		args.putInt(KEY_MESSAGE_TYPE, TYPE_WORK_LIKES);
		args.putInt(KEY_REQUEST_TYPE, TYPE_WORK_LIKES);
		args.putString(KEY_WORK_NO, workNo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only the host Activity is used as listener.
		if (context instanceof FeedCallback) {
			listener = (FeedCallback) context;
		}
		// The adapter gets the same listener, possibly null, so row actions reach the host
		// directly.
		adapter.setListener(listener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		// Cleared on detach so rows never call into a host that has gone.
		adapter.setListener(null);
	}

	@Override
	public boolean isImmersionEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments because setMessageType and setWorksFilter change
		// these fields after creation.
		final Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
		if (bundle != null) {
			userId = bundle.getString(KEY_USER_ID);
			messageType = bundle.getInt(KEY_MESSAGE_TYPE);
			requestType = bundle.getInt(KEY_REQUEST_TYPE);
			workNo = bundle.getString(KEY_WORK_NO);
			messagesCount = bundle.getInt(KEY_MESSAGES_COUNT, -1);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		emptyView = view.findViewById(R.id.txt_tip_view);
		listView = view.findViewById(R.id.data_list_layout);
		// Load more starts off and is turned on only after a full page arrives.
		listView.setPullRefreshEnable(true);
		listView.setPushRefreshEnable(false);
		listView.setLinearLayout();
		BaseActivity.disableChangeAnimations(listView.getRecyclerView());
		listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() {
				MessageListFragment.this.onRetry();
			}

			@Override
			public void onLoadMore() {
				MessageListFragment.this.loadNextPage();
			}
		});
		adapter.setData(items, messageType, messageType);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load waits until here because requestMessages does nothing while listView is
		// null.
		onRetry();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putString(KEY_USER_ID, userId);
		outState.putInt(KEY_MESSAGE_TYPE, messageType);
		outState.putInt(KEY_REQUEST_TYPE, requestType);
		outState.putString(KEY_WORK_NO, workNo);
		outState.putInt(KEY_MESSAGES_COUNT, messagesCount);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the messages of another type in this list and loads them from the start.
	 */
	public void setMessageType(int type, int rt) {
		this.messageType = type;
		this.requestType = rt;
		// Clearing workNo sends later requests back to the message list.
		this.workNo = null;
		resetList();
		onRetry();
	}

	/**
	 * Shows the likes of one work; count is the number the caller already knows (-1 unknown).
	 */
	public void setWorksFilter(int type, String workNo, int count) {
		this.messageType = type;
		this.requestType = type;
		this.workNo = workNo;
		// Replaced by the real count once the first page arrives.
		this.messagesCount = count;
		resetList();
		onRetry();
	}

	/**
	 * Number of messages in the list after the last load, -1 before anything is loaded.
	 */
	public int getMessagesCount() {
		return messagesCount;
	}

	/**
	 * 重新加载第一页
	 */
	@Override
	public void onRetry() {
		requestMessages(0);
	}

	@Override
	public void onBack() {
		if (listener != null) {
			listener.onBack();
		}
	}

	private void resetList() {
		// A new generation makes replies to earlier requests be dropped, and clearing loading lets
		// the new first page start even while an old request is still running.
		generation++;
		loading = false;
		items.clear();
		// Before the view exists only the items are cleared; onCreateView binds them later.
		if (listView != null) {
			// Holders are chosen by view type when created, so the list is rebuilt for the new type.
			adapter.setData(items, messageType, messageType);
			listView.setAdapter(adapter);
		}
	}

	private void loadNextPage() {
		// With an empty list, load more acts as a refresh.
		if (items.isEmpty()) {
			requestMessages(0);
		} else {
			// The last message's id is the paging cursor.
			requestMessages(items.get(items.size() - 1).getMsgId());
		}
	}

	private boolean isWorkLikes() {
		return !TextUtils.isEmpty(workNo);
	}

	private void requestMessages(final long key) {
		if (loading || listView == null) {
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			// The pull indicator is stopped on each early exit so it does not keep spinning.
			listView.setPullLoadMoreCompleted();
			showToast("请先登录");
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			listView.setPullLoadMoreCompleted();
			showNetworkError();
			return;
		}
		loading = true;
		// key 0 is the first page: the refresh indicator is shown unless a pull already shows it.
		if (0 == key && !listView.isRefresh()) {
			listView.setRefreshing(true);
		}

		final Map<String, Object> params = DataHelper.createParams(userId);
		// key 0 asks for the newest page; otherwise it is the id of the last item shown.
		params.put("key", key);
		params.put("count", PAGE_SIZE);

		// Built per request, sharing the default OkHttp client.
		final FeedApiService service = new Retrofit.Builder()
				.baseUrl("https://api.service.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build()
				.create(FeedApiService.class);

		final Call<ResultList<FeedCard>> call;
		if (isWorkLikes()) {
			params.put("workno", workNo);
			call = service.getWorkLikes(params);
		} else {
			// The request type names what the server lists; without one the shown type is asked.
			params.put("msgtype", requestType > 0 ? requestType : messageType);
			// Example: type 3 with request type 0 asks for msgtype 3.
			call = service.getMessageList(params);
		}

		// Captured now, so a later resetList makes this reply recognisably stale.
		final int requestGeneration = generation;
		call.enqueue(new Callback<ResultList<FeedCard>>() {
			@Override
			public void onResponse(@NonNull Call<ResultList<FeedCard>> call, @NonNull Response<ResultList<FeedCard>> response) {
				ResultList<FeedCard> body = response.body();
				if (body != null && body.isSuccess() && body.list != null) {
					// Results go through the handler so items and views are only changed in
					// onMessage.
					handler.sendMessage(handler.obtainMessage(0 == key ? MSG_REFRESH_DONE : MSG_LOAD_MORE_DONE,
							requestGeneration, 0, body.list));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, requestGeneration, 0,
							body != null ? body.getResultdesc() : null));
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResultList<FeedCard>> call, @NonNull Throwable t) {
				t.printStackTrace();
				// A null obj makes onMessage show the generic error text.
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, requestGeneration, 0, null));
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onMessage(Message msg) {
		// With no view or a finishing activity the reply is dropped.
		if (msg == null || listView == null) {
			return;
		}
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A reply for a list that has been replaced meanwhile.
		if (msg.arg1 != generation) {
			return;
		}
		// Only a current reply clears loading; a stale one must not end the request of the new
		// list.
		loading = false;
		listView.setPullLoadMoreCompleted();

		switch (msg.what) {
			case MSG_REFRESH_DONE:
			case MSG_LOAD_MORE_DONE: {
				final List<FeedCard> list = (List<FeedCard>) msg.obj;
				if (MSG_REFRESH_DONE == msg.what) {
					// The first page replaces the list; later pages are appended.
					items.clear();
				}
				items.addAll(list);
				// A full page means there may be more.
				listView.setPushRefreshEnable(list.size() >= PAGE_SIZE);
				adapter.notifyDataSetChanged();
				// The count follows the items shown, so two full pages give 40.
				messagesCount = items.size();
				// The empty view changes only after a successful load; a failure keeps what was
				// shown.
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				if (listener != null) {
					listener.onDataLoaded();
				}
			}
			break;
			case MSG_LOAD_FAILED:
				// A failure keeps the items and the load-more state, so the same page can simply
				// be asked for again.
				showToast(msg.obj == null ? "出错了!" : msg.obj.toString());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onEventMessage(@NonNull MessageEvent event) {
		// A follow changed elsewhere: rows of that author show the new state.
		if ("AuthorInfo".equals(event.getAction()) && event.getData() instanceof AuthorBean) {
			adapter.updateAuthor((AuthorBean) event.getData());
		}
	}
}
