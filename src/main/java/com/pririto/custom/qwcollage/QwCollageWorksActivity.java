/*
 * Lists the user's collage works in a two-column grid through CollageWorksAdapter, which reports
 * taps and long presses back to this page as its listener. A tap opens the work's page, and a long
 * press leads through the delete dialog to moving the work to the server recycle bin. Network
 * callbacks post messages to presenter, and onMessage updates the works list and the empty tip.
 * The template page needs FeatureConfig.currentUserId while the list needs
 * Account.getCurrentUserId, and a static weak reference lets close finish the page from elsewhere.
 */
package com.pririto.custom.qwcollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 我的拼图作品：列表、查看、长按删除，“制作”打开拼图模板页
 */
public class QwCollageWorksActivity extends BaseActivity implements CollageWorksAdapter.OnItemClickListener2 {
    private static final String EXTRA_GOTO_TEMPLATE = "EXTRA_GOTO_TEMPLATE";
    private static final int MSG_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_DELETED = 3;
    private static final int MSG_DELETE_FAILED = 4;

    /**
     * The page on screen, for close.
     */
    private static WeakReference<QwCollageWorksActivity> current;

    /**
     * Network callbacks post results through this; onMessage handles them.
     */
    private final ActivityPresenter presenter = new ActivityPresenter(this);
    private CollageWorksAdapter adapter;
    /**
     * Final, and refilled in place with clear and addAll rather than reassigned.
     */
    private final ArrayList<QwCollageWork> works = new ArrayList<>();
    private TextView noWorksTip;
    /**
     * Blocks a second list request while one is in flight; both callbacks reset it.
     */
    private boolean loading;

    /**
     * Opens the works; gotoTemplate opens the collage template page over them at once.
     */
    public static void start(Context context, boolean gotoTemplate) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, QwCollageWorksActivity.class);
        // NEW_TASK allows a non-activity context; CLEAR_TOP brings an existing works page back to
        // the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_GOTO_TEMPLATE, gotoTemplate);
        context.startActivity(intent);
    }

    /**
     * Closes the works page if it is open; animated false closes it without a transition.
     */
    public static void close(Activity caller, boolean animated) {
        // No-op when no page is registered, the page was collected, or it is already finishing.
        QwCollageWorksActivity page = current != null ? current.get() : null;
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
        setContentView(R.layout.activity_qw_collage_works);
        // Registered here so close can find this page; a newer instance replaces an older one.
        current = new WeakReference<>(this);

        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("我的拼图");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        TextView createButton = findViewById(R.id.btn_titlebar_next);
        createButton.setText("制作");
        createButton.setOnClickListener(v -> openTemplatePage());
        noWorksTip = findViewById(R.id.txt_no_works_tip);

        RecyclerView listView = findViewById(R.id.data_list_layout);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CollageWorksAdapter(this);
        adapter.setWorks(works);
        // This page is the listener, so onItemClick and onItemLongClick receive the adapter's
        // events.
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Only on first creation, so a rebuilt page does not reopen the template page.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_GOTO_TEMPLATE, false)) {
            openTemplatePage();
        }
        loadWorks();
    }

    private void openTemplatePage() {
        // The template page is keyed by FeatureConfig.currentUserId; while that is still empty,
        // the user is told data is loading and nothing opens.
        if (TextUtils.isEmpty(FeatureConfig.currentUserId)) {
            showShortToast("数据获取中!");
            return;
        }
        WebViewMouldActivity.launchQwCollage(this, FeatureConfig.currentUserId);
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
     * Checks run in order: no user shows the empty tip, no network shows a toast, and a running
     * load is left alone.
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
        // Requests up to 100 collage works at key 0 in one call, and getCollageWorks parses them
        // into QwCollageWork.
        params.put("prodtype", "qwcollage");
        params.put("count", 100);
        params.put("key", 0);
        createApi().getCollageWorks(params).enqueue(new Callback<ResultList<QwCollageWork>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<QwCollageWork>> call, @NonNull Response<ResultList<QwCollageWork>> response) {
                // Cleared before posting, so a later reload is not blocked.
                loading = false;
                ResultList<QwCollageWork> result = response.body();
                if (result != null && result.isSuccess()) {
                    Message.obtain(presenter, MSG_LOADED, result.list).sendToTarget();
                } else {
                    Message.obtain(presenter, MSG_LOAD_FAILED, result != null ? result.getResultdesc() : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<QwCollageWork>> call, @NonNull Throwable t) {
                loading = false;
                AppLog.printError(t);
                Message.obtain(presenter, MSG_LOAD_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Moves the work to the server recycle bin; the grid changes only after the success message
     * returns the work number.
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
                // The list is replaced; a null list empties it and shows the tip.
                works.clear();
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked") java.util.List<QwCollageWork> list = (java.util.List<QwCollageWork>) msg.obj;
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
                // The adapter removes the row by work number. The tip is then set from works, and
                // the number is broadcast as QwCollageDeleted for other pages.
                adapter.removeWork((String) msg.obj);
                noWorksTip.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
                MessageEvent.postActionWithData("QwCollageDeleted", msg.obj);
                break;
            case MSG_DELETE_FAILED:
                showShortToast(msg.obj != null ? "删除失败:" + msg.obj : "删除失败");
                break;
        }
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        // Only a newly created collage triggers a reload here, under the same loading guard.
        if ("QwCollageCreated".equals(event.getAction())) {
            loadWorks();
        }
    }

    @Override
    public void onItemClick(View v, QwCollageWork work) {
        if (work == null || isRapidRepeat()) return;
        // When createIntent returns null, the tap does nothing.
        Intent intent = WebViewWorksActivity.createIntent(this, work.getWorkNo(), "qwcollage", 0);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View v, QwCollageWork work) {
        // Works without a number are skipped; the dialog is given deleteWork to run on confirm.
        if (work == null || TextUtils.isEmpty(work.getWorkNo())) return;
        showDeleteDialog(work.getWorkNo(), this::deleteWork);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer instance has taken the reference.
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }
}
