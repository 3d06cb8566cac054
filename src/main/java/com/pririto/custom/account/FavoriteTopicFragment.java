/*
 * Shows the current account's topics in a pull-to-refresh list, loaded a page at a time, and opens
 * a tapped topic's URL in a web page. A load starts in loadFirstPage or TopicLoadMoreListener and
 * goes through requestTopics. requestTopics checks the loading flag and the network, then runs
 * fetchTopics on a shared pool, and fetchTopics sends one result message to the WeakHandler.
 * onMessage applies that result to the shared topics list, which the adapter holds by reference,
 * and then redraws. The sort key "0" marks a first-page request. A page with fewer than 20 topics
 * turns load-more off.
 */
package com.pririto.custom.account;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.TopicList;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTopicFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and null until then, which is why several onMessage branches test
     * it before use.
     */
    private PullLoadMoreRecyclerView listView;
    /**
     * Shows the topics list below by reference, so onMessage only has to change that list and call
     * notifyDataSetChanged.
     */
    private final TopicAdapter adapter = new TopicAdapter();
    /**
     * Changed only in onMessage; the key of its last element is the cursor onLoadMore sends for
     * the next page.
     */
    private final ArrayList<TopicList.TopicModel> topics = new ArrayList<>();
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * True from dispatch until a result message arrives, so a second refresh or load-more in that
     * window is dropped rather than queued.
     */
    private boolean loading = false;
    private SharedPreferences preferences;
    /**
     * Read from Account.getCurrentUserId in onActivityCreated and again in onResume before
     * reloading.
     */
    private String accountId = "";
    private String listType = "spec";

    /**
     * fetchTopics picks REFRESH or LOAD_MORE from the sort key it was given, and FAILED for a null
     * result or an exception.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_FAILED = 3;


    /**
     * Binds each topic's title and cover image and forwards row taps to an optional listener; a
     * null list counts as zero rows.
     */
    private static class TopicAdapter extends RecyclerView.Adapter {

        private List<TopicList.TopicModel> topics;

        interface OnTopicClickListener {
            void onItemClick(TopicList.TopicModel topic);
        }

        public List<TopicList.TopicModel> getTopics() {
            return topics;
        }

        public void setTopics(List<TopicList.TopicModel> topics) {
            this.topics = topics;
        }

        public OnTopicClickListener getListener() {
            return listener;
        }

        public void setListener(OnTopicClickListener listener) {
            this.listener = listener;
        }

        private OnTopicClickListener listener;
        private ImageOptions imageOptions;

        TopicAdapter() {
            super();
            // Caches covers in memory and on disk and decodes them as RGB_565, which takes 2 bytes
            // per pixel against 4 for ARGB_8888.
            imageOptions = new ImageOptions.Builder()
                    .setUseMemoryCache(true)
                    .setUseDiskCache(true)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getItemCount() {
            return topics == null ? 0 : topics.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not per-topic values, so an id follows the slot and not the
            // topic when the list changes.
            return position;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final TopicList.TopicModel model = topics.get(position);
            // A null entry returns before binding, so the holder keeps whatever it last showed.
            if (null == model) {
                return;
            }

            // The cast holds because onCreateViewHolder only ever creates TopicViewHolder.
            TopicViewHolder viewHolder = (TopicViewHolder) holder;

            viewHolder.titleView.setText(model.getTitle());

            // 显示封面
            ImageLoader.getInstance().displayWithOptions(model.getPic(), viewHolder.imageView, imageOptions);

            // The listener field is read at click time, so a listener set after binding still
            // receives taps.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(model);
                    }
                }
            });

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_favorite_topic, parent, false);
            return new TopicViewHolder(itemView);
        }

        static class TopicViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView titleView;

            TopicViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.ItemTitle);
                imageView = (ImageView) itemView.findViewById(R.id.ItemImage);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }
        // Every branch clears loading and ends the refresh indicator, so the next request can
        // start whatever the outcome.
        switch (msg.what) {
            case MSG_REFRESH: {
                loading = false;

                if (null != listView) {
                    listView.setPullLoadMoreCompleted();

                }

                // A refresh replaces the list instead of appending to it.
                topics.clear();

                TopicList list = (TopicList) msg.obj;
                if (null != list) {
                    topics.addAll(list.getTopicList());

                    // A short page means there is nothing further to fetch: 12 topics turn
                    // load-more off, while 20 leave it on.
                    if (list.getTopicList().size() < 20) {
                        listView.setPushRefreshEnable(false);
                    } else {
                        listView.setPushRefreshEnable(true);
                    }
                } else {
                    // With no list, topics stay emptied and load-more stays enabled.
                    listView.setPushRefreshEnable(true);
                }
                adapter.notifyDataSetChanged();
            }
            break;
            case MSG_LOAD_MORE: {
                loading = false;
                if (null != listView) {
                    listView.setPullLoadMoreCompleted();
                }
                TopicList list = (TopicList) msg.obj;
                if (null != list) {
                    // New topics go after the existing ones; a page under 20 also turns load-more
                    // off and shows an "all loaded" toast.
                    topics.addAll(list.getTopicList());
                    if (list.getTopicList().size() < 20) {
                        listView.setPushRefreshEnable(false);
                        showToast("全部加载完毕");
                    }
                }
                adapter.notifyDataSetChanged();
            }
            break;
            // A failure keeps the topics already shown and only shows a "load failed" toast.
            case MSG_FAILED: {
                loading = false;
                showToast("加载失败");
                if (listView != null) {
                    listView.setPullLoadMoreCompleted();
                }
            }
            break;
        }
    }

    /**
     * Runs on a pool thread and makes a blocking fetch, then always sends exactly one message
     * back. For example, key "0" with data gives MSG_REFRESH, key "1234" with data gives
     * MSG_LOAD_MORE, and null data or a thrown exception gives MSG_FAILED.
     */
    private static void fetchTopics(final String accountId, final String lastSortKey, final String listType, final Handler handler) {
        final Message msg = new Message();
        try {
            final TopicList data =
                    DataHelper.fetchTopicList(accountId,
                            lastSortKey,
                            listType);
            msg.what = "0".equals(lastSortKey) ? MSG_REFRESH : MSG_LOAD_MORE;
            if (null == data) {
                msg.what = MSG_FAILED;
            }
            // For a failure, obj holds null, or nothing at all when an exception was thrown.
            msg.obj = data;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = MSG_FAILED;
        }
        handler.sendMessage(msg);
    }

    /**
     * The sort key "0" asks for the first page, and fetchTopics labels its reply as a refresh.
     */
    private void loadFirstPage() {
        BApp.debugPush = false;
        requestTopics(accountId, "0", listType, handler, true);
    }

    private void requestTopics(final String accountId, final String lastSortKey, final String listType, final Handler handler, final boolean showSwipeRefreshLayout) {
        // The loading check comes before the network check, so a request already running is left
        // alone even when the network drops.
        if (loading) {
            return;
        }
        if (BApp.isNetworkAvailable() == false) {
            // No loading flag is set on this path; the FAILED message still ends any refresh
            // indicator.
            handler.sendEmptyMessage(MSG_FAILED);
            return;
        }

        // Set before the task is submitted, so a call arriving while the fetch runs returns at the
        // guard above.
        loading = true;

        // Turns the spinner on only if it isn't already showing, as it is during a user pull.
        if (null != listView && !listView.isRefresh()) {
            listView.setRefreshing(true);
        }

        try {
            TaskExecutors.getSharedPool().execute(() -> fetchTopics(accountId, lastSortKey, listType, handler));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_FAILED);
        }
    }

    private void openWebPage(String webPage) {
        // A null or empty URL is ignored instead of opening a blank page.
        if (TextUtils.isEmpty(webPage)) {
            return;
        }
        WebViewActivity.openDetail(this.getActivity(), webPage);
    }

    private class TopicLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            try {
                // n is the index of the last topic; with 20 topics the cursor is the key of
                // topics.get(19). An empty list falls back to "0", which reloads as a refresh.
                int n = topics.size() - 1;
                if (n >= 0) {
                    String lastSortKey = String.valueOf(topics.get(n).getKey());
                    requestTopics(accountId, lastSortKey, listType, handler, true);
                } else {
                    requestTopics(accountId, "0", listType, handler, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_FAILED);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accountId = Account.getCurrentUserId();
        loadFirstPage();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_favorite_topic, container, false);

        listView = rootView.findViewById(R.id.data_list_layout);
        // The list widget's size does not change with its content, so RecyclerView skips relayout
        // of the list itself on adapter updates.
        listView.getRecyclerView().setHasFixedSize(true);

        // Both gestures start enabled; onMessage later turns load-more off when a page comes back
        // short.
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(true);  // 加载更多
        listView.setLinearLayout();
        listView.setOnPullLoadMoreListener(new TopicLoadMoreListener());

        BaseActivity.disableChangeAnimations(listView.getRecyclerView());

        // The adapter gets the same list instance that onMessage changes.
        adapter.setTopics(topics);
        listView.setAdapter(adapter);

        adapter.setListener(new TopicAdapter.OnTopicClickListener() {
            @Override
            public void onItemClick(TopicList.TopicModel topic) {
                if (null == topic) {
                    return;
                }
                // Hands the URL to openWebPage, which skips null or empty ones.
                openWebPage(topic.getUrl());
            }
        });

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (BApp.isAlbumEditing) {
            accountId = Account.getCurrentUserId();
            loadFirstPage();
        }
    }

}
