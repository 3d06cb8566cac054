/*
 * Lists the signed-in user's fun-video works in a two-column grid, opens a work in the works web
 * page on tap, and moves it to the server recycle bin after a long press and the delete dialog.
 * loadWorks and deleteWork make Retrofit calls whose callbacks post messages to presenter.
 * onMessage applies those messages to the works list that the adapter reads. A static weak
 * reference to the page on screen lets close finish it from elsewhere, and MessageEvent broadcasts
 * from other pages trigger either a full reload or a local removal.
 */
package com.pririto.custom.qw;

import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 我的趣味视频作品：列表、打开作品页、长按删除（移入回收站），“制作”打开趣味视频模板
 */
public class QwVideoWorksActivity extends BaseActivity {
    /**
     * Sent as prodtype in the list request and passed as the type to both the template page and
     * the works web page.
     */
    private static final String PRODUCT_TYPE = "qwvideo";
    private static final String EXTRA_GOTO_TEMPLATE = "EXTRA_GOTO_TEMPLATE";
    private static final int MSG_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_DELETED = 3;
    private static final int MSG_DELETE_FAILED = 4;

    /**
     * The page on screen, for close.
     */
    private static WeakReference<QwVideoWorksActivity> current;

    /**
     * Network callbacks post their results through this, and onMessage handles them, so list and
     * view changes happen there rather than inside the callbacks.
     */
    private final ActivityPresenter presenter = new ActivityPresenter(this);
    /**
     * Rows shown by the adapter: replaced whole on each load and shrunk by one row on each delete.
     */
    private final ArrayList<WorksItem> works = new ArrayList<>();
    private WorksListAdapter adapter;
    private TextView noWorksTip;
    /**
     * Stops a second list request while one is in flight; both callbacks clear it.
     */
    private boolean loading;

    /**
     * Opens the works; gotoTemplate opens the video templates over them at once.
     */
    public static void start(Context context, boolean gotoTemplate) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, QwVideoWorksActivity.class);
        // NEW_TASK lets a non-activity context start the page. CLEAR_TOP removes any pages stacked
        // above an existing works page so that page comes back to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_GOTO_TEMPLATE, gotoTemplate);
        context.startActivity(intent);
    }

    /**
     * Closes the works page if it is open; animated false closes it without a transition.
     */
    public static void close(Context caller, boolean animated) {
        // Does nothing when no page is registered, the page has been collected, or it is already
        // finishing.
        QwVideoWorksActivity page = current != null ? current.get() : null;
        if (page == null || page.isFinishing()) {
            return;
        }
        page.finish();
        if (!animated) {
            page.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qw_video_works);
        // Registered first, so close can reach this page from now on; a newer instance replaces an
        // older one here.
        current = new WeakReference<>(this);

        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("我的趣味视频");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        TextView createButton = findViewById(R.id.btn_titlebar_next);
        createButton.setText("制作");
        createButton.setOnClickListener(v -> openTemplatePage());
        noWorksTip = findViewById(R.id.txt_no_works_tip);

        RecyclerView listView = findViewById(R.id.data_list_layout);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new WorksListAdapter();
        listView.setAdapter(adapter);

        // Runs only on first creation, so a page rebuilt from saved state does not open the
        // templates again. The list still loads underneath and is ready when the user comes back.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_GOTO_TEMPLATE, false)) {
            openTemplatePage();
        }
        loadWorks();
    }

    private void openTemplatePage() {
        // showWorksAfterCreate: the created video opens from the works page
        AlbumTemplatesActivity.launchWithType(this, PRODUCT_TYPE, true);
    }

    private MainApiService createApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService.class);
    }

    /**
     * The checks run in order: no signed-in user shows the empty tip, no network shows a toast,
     * and a load already running is left alone. Otherwise one request asks for up to 100 works of
     * this type.
     */
    private void loadWorks() {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            noWorksTip.setVisibility(View.VISIBLE);
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (loading) return;
        loading = true;
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", PRODUCT_TYPE);
        // count 100 with key 0 makes a single request; no further pages are fetched here.
        params.put("count", 100);
        params.put("key", 0);
        createApi().getWorks(params).enqueue(new Callback<ResultList<WorksItem>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                // Cleared before the result is posted, so a reload that follows is not turned
                // away.
                loading = false;
                ResultList<WorksItem> result = response.body();
                if (result != null && result.isSuccess()) {
                    Message.obtain(presenter, MSG_LOADED, result.list).sendToTarget();
                } else {
                    // The server's description is shown when present; a null body or description
                    // falls back to the default toast text in onMessage.
                    Message.obtain(presenter, MSG_LOAD_FAILED, result != null ? result.getResultdesc() : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                loading = false;
                AppLog.printError(t);
                Message.obtain(presenter, MSG_LOAD_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Asks the server to move the work to the recycle bin. The local list changes only when the
     * success message arrives, and that message carries the work number.
     */
    private void deleteWork(String workNo) {
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("workno", workNo);
        createApi().addToRecycleBin(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                BaseResult result = response.body();
                if (result != null && result.isSuccess()) {
                    Message.obtain(presenter, MSG_DELETED, workNo).sendToTarget();
                } else {
                    Message.obtain(presenter, MSG_DELETE_FAILED, result != null ? result.getResultdesc() : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                AppLog.printError(t);
                Message.obtain(presenter, MSG_DELETE_FAILED).sendToTarget();
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOADED: {
                // The list is replaced, not merged, so a null list from the server empties the
                // page and shows the tip.
                works.clear();
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked") List<WorksItem> list = (List<WorksItem>) msg.obj;
                    works.addAll(list);
                }
                adapter.notifyDataSetChanged();
                noWorksTip.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
            }
            break;
            case MSG_LOAD_FAILED:
                showShortToast(msg.obj != null ? msg.obj.toString() : "加载失败!");
                break;
            case MSG_DELETED:
                // Removes the row here, then broadcasts the work number so other pages can drop it
                // too. If this page also receives that event, removeWork finds no match and only
                // resets the tip.
                removeWork((String) msg.obj);
                MessageEvent.postEvent(new MessageEvent("QwVideoDeleted").setExtra((String) msg.obj));
                break;
            case MSG_DELETE_FAILED:
                showShortToast(msg.obj != null ? "删除失败:" + msg.obj : "删除失败");
                break;
        }
    }

    /**
     * Removes only the first row whose work number matches by TextUtils.equals, so a null number
     * matches a row whose number is null. notifyItemRemoved at that index animates just that row;
     * with no match, only the tip is updated.
     */
    private void removeWork(String workNo) {
        for (int i = 0; i < works.size(); i++) {
            if (TextUtils.equals(workNo, works.get(i).getWorkNo())) {
                works.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        noWorksTip.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        String action = event.getAction();
        // Creating, updating, reload requests and restores from the recycle bin all refetch the
        // whole list, still subject to the loading guard.
        if ("QwVideoCreated".equals(action) || "QwVideoUpdated".equals(action)
                || "QwVideoReload".equals(action) || "RecycleBinRestore".equals(action)) {
            loadWorks();
        } else if ("QwVideoDeleted".equals(action)) {
            removeWork(event.getExtra());
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if a newer instance has not already replaced it.
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void onItemClick(WorksItem work) {
        // Taps that isRapidRepeat reports as repeats are dropped, so one tap opens one page.
        if (work == null || isRapidRepeat()) return;
        WebViewWorksActivity.launchWithType(this, PRODUCT_TYPE, work.getWorkNo());
    }

    private void onItemLongClick(WorksItem work) {
        if (work == null || TextUtils.isEmpty(work.getWorkNo())) return;
        // Works without a number are skipped, since there would be nothing to send to the server.
        // The dialog is given deleteWork to run with this number.
        showDeleteDialog(work.getWorkNo(), this::deleteWork);
    }

    private class WorksListAdapter extends RecyclerView.Adapter<WorkHolder> {
        @NonNull
        @Override
        public WorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qw_video_work, parent, false);
            return new WorkHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WorkHolder holder, int position) {
            // Listeners are set on every bind, so a recycled holder always acts on the work now at
            // its position.
            final WorksItem work = works.get(position);
            holder.titleView.setText(work.getTitle());
            holder.timeView.setText(work.getCreateTime());
            Glide.with(QwVideoWorksActivity.this)
                    .load(work.getCoverPic())
                    .placeholder(R.drawable.default_img_bg_v)
                    .centerCrop()
                    .into(holder.coverView);
            holder.itemView.setOnClickListener(v -> onItemClick(work));
            holder.itemView.setOnLongClickListener(v -> {
                onItemLongClick(work);
                // Returning true consumes the long press, so the click listener does not also open
                // the work.
                return true;
            });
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
            coverView = itemView.findViewById(R.id.img_src);
            titleView = itemView.findViewById(R.id.txt_title);
            timeView = itemView.findViewById(R.id.txt_time);
        }
    }
}
