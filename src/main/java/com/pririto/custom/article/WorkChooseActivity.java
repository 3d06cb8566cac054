/*
 * Shows a pull-to-refresh list of the signed-in account's works, fetched in pages of PAGE_SIZE,
 * and returns the tapped one to the caller. startForResult passes the number of the work being
 * edited, and onCreate reads it and starts the first load. The refresh layout's pull and load-more
 * gestures call loadWorks again. Each request answers through handler, so onMessage alone changes
 * works, the adapter and the refresh state. It also clears the loading flag that keeps requests
 * from overlapping. Tapping a row calls onWorkChosen, which sets the result and finishes.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Picks one of the signed-in user's works as a link target. The edited work itself is not
 * offered. The chosen work returns under "KEY_WORK_DETAIL".
 */
public class WorkChooseActivity extends BaseActivity {
    /**
     * Intent extra for the number of the work being edited, which is left out of the list.
     */
    private static final String KEY_WORK_NO = "KEY_WORK_NO";
    private static final int PAGE_SIZE = 20;
    private static final int MSG_LOADED = 1;
    private static final int MSG_FAILED = 2;

    /**
     * Network callbacks post messages here instead of touching views; onMessage receives them.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Rows of the adapter, in server order, without the edited work; emptied only when a first
     * page arrives.
     */
    private final ArrayList<WorksItem> works = new ArrayList<>();
    private final WorkAdapter adapter = new WorkAdapter();
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private String workNo;
    /**
     * True from sending a request until onMessage handles its answer; a refresh or load-more while
     * it is set sends nothing.
     */
    private boolean loading;

    /**
     * Does nothing for a null activity. A null or empty workNo excludes no work.
     */
    public static void startForResult(Activity activity, int requestCode, String workNo) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WorkChooseActivity.class);
        intent.putExtra(KEY_WORK_NO, workNo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_choose);
        workNo = getIntent().getStringExtra(KEY_WORK_NO);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("选择作品");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_titlebar_next).setVisibility(View.INVISIBLE);
        emptyView = findViewById(R.id.txt_empty_tip);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Paging continues after the sort key of the last kept row; with no rows yet it
                // asks for the first page, as a refresh does.
                loadWorks(works.isEmpty() ? 0L : works.get(works.size() - 1).getSortKey());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadWorks(0L);
            }
        });
        // First page at once, without waiting for a pull.
        loadWorks(0L);
    }

    /**
     * key 0 is the first page, otherwise the page after the work with that sort key.
     */
    private void loadWorks(final long key) {
        // Only one request at a time; a second call while one is in flight returns at once.
        if (loading) {
            return;
        }
        // Offline: both indicators are closed as failed so neither keeps spinning, and loading
        // stays false.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            return;
        }
        loading = true;
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("count", PAGE_SIZE);
        params.put("key", key);
        // A new Retrofit service is built for each request, over the shared OkHttp client and Gson
        // conversion.
        MainApiService service = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(MainApiService.class);
        service.getWorks(params).enqueue(new Callback<ResultList<WorksItem>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                ResultList<WorksItem> result = response.body();
                if (result != null && result.isSuccess()) {
                    // arg1 tells onMessage whether to append (key above 0) or replace. A null list
                    // from the server becomes an empty page, so onMessage can iterate without a
                    // check.
                    handler.sendMessage(handler.obtainMessage(MSG_LOADED, key > 0 ? 1 : 0, 0,
                            result.list == null ? new ArrayList<WorksItem>() : result.list));
                } else {
                    // The server's description, if any, becomes the toast text; with none
                    // onMessage falls back to its default message.
                    handler.sendMessage(handler.obtainMessage(MSG_FAILED, result != null ? result.getResultdesc() : null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_FAILED);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Message msg) {
        // Cleared for success and failure alike, so the next pull can send a request.
        loading = false;
        if (msg.what == MSG_LOADED) {
            List<WorksItem> page = (List<WorksItem>) msg.obj;
            // A first-page answer replaces all rows, so a refresh drops what was loaded before.
            if (msg.arg1 == 0) {
                works.clear();
            }
            for (WorksItem item : page) {
                // The edited work is filtered here, after fetching, not in the request.
                if (TextUtils.isEmpty(workNo) || !workNo.equals(item.getWorkNo())) {
                    works.add(item);
                }
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            // Uses the unfiltered page size. A full page of 20 that held the edited work still
            // keeps load-more open (19 kept rows), while a page of 19 returned rows marks the end.
            if (page.size() >= PAGE_SIZE) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // The empty tip follows the kept rows, so a list whose only work is the edited one
            // shows as empty.
            emptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (msg.what == MSG_FAILED) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            // On failure the rows already shown are kept.
            showShortToast(msg.obj != null ? msg.obj.toString() : "获取作品失败!");
        }
    }

    /**
     * WorksItem goes into the intent as an extra, so its class must be storable in one (Parcelable
     * or Serializable).
     */
    private void onWorkChosen(WorksItem item) {
        Intent data = new Intent();
        data.putExtra("KEY_WORK_DETAIL", item);
        setResult(RESULT_OK, data);
        finish();
    }

    private class WorkAdapter extends RecyclerView.Adapter<WorkHolder> {
        @NonNull
        @Override
        public WorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WorkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_choose, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WorkHolder holder, int position) {
            final WorksItem item = works.get(position);
            holder.titleView.setText(item.getTitle());
            holder.timeView.setText(item.getCreateTime());
            Glide.with(WorkChooseActivity.this).load(item.getCoverPic())
                    .placeholder(R.drawable.default_img_bg).error(R.drawable.default_img_bg)
                    .centerCrop().into(holder.coverView);
            // The click lambda captures this row's item, so a recycled holder returns the item
            // last bound to it.
            holder.itemView.setOnClickListener(v -> onWorkChosen(item));
        }

        @Override
        public int getItemCount() {
            return works.size();
        }
    }

    private static class WorkHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView timeView;

        WorkHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.txt_title);
            timeView = itemView.findViewById(R.id.txt_time);
        }
    }
}
