package com.pririto.custom.recyclebin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 回收站：已删除的作品，可恢复；点开作品可预览、恢复或彻底删除（WebViewActivity）
 */
public class RecycleBinActivity extends BaseActivity implements RecycleBinAdapter.WorkActionListener {
    private static final int MSG_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_RESTORED = 3;
    private static final int MSG_RESTORE_FAILED = 4;

    private final ActivityPresenter presenter = new ActivityPresenter(this);
    private final ArrayList<RecycleBinWork> works = new ArrayList<>();
    private RecycleBinAdapter adapter;
    private TextView emptyTip;
    private boolean loading;
    private boolean restoring;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RecycleBinActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);

        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("回收站");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        emptyTip = findViewById(R.id.txt_no_works_tip);

        RecyclerView listView = findViewById(R.id.data_list_layout);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecycleBinAdapter(this);
        adapter.setWorks(works);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        loadWorks();
    }

    private MainApiService createApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService.class);
    }

    private void loadWorks() {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            goToLogin();
            finish();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (loading) return;
        loading = true;
        showTransparentCover();
        Map<String, Object> params = DataHelper.createAccountParams();
        createApi().getRecycleBin(params).enqueue(new Callback<ResultList<RecycleBinWork>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<RecycleBinWork>> call, @NonNull Response<ResultList<RecycleBinWork>> response) {
                loading = false;
                ResultList<RecycleBinWork> result = response.body();
                if (result != null && result.isSuccess()) {
                    Message.obtain(presenter, MSG_LOADED, result.list).sendToTarget();
                } else {
                    Message.obtain(presenter, MSG_LOAD_FAILED, result != null ? result.getResultdesc() : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<RecycleBinWork>> call, @NonNull Throwable t) {
                loading = false;
                AppLog.printError(t);
                Message.obtain(presenter, MSG_LOAD_FAILED).sendToTarget();
            }
        });
    }

    private void restoreWork(final String workNo) {
        if (TextUtils.isEmpty(workNo) || restoring) return;
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        restoring = true;
        showTransparentCover();
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("workno", workNo);
        createApi().restoreRecycleBinWork(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                restoring = false;
                BaseResult result = response.body();
                if (result != null && result.isSuccess()) {
                    Message.obtain(presenter, MSG_RESTORED, workNo).sendToTarget();
                } else {
                    Message.obtain(presenter, MSG_RESTORE_FAILED, result != null ? result.getResultdesc() : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                restoring = false;
                AppLog.printError(t);
                Message.obtain(presenter, MSG_RESTORE_FAILED).sendToTarget();
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        removeCoverOnUi();
        switch (msg.what) {
            case MSG_LOADED: {
                works.clear();
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked") List<RecycleBinWork> list = (List<RecycleBinWork>) msg.obj;
                    works.addAll(list);
                }
                adapter.notifyDataSetChanged();
                updateEmptyTip();
            }
            break;
            case MSG_LOAD_FAILED:
                showShortToast(msg.obj != null ? msg.obj.toString() : "加载失败!");
                break;
            case MSG_RESTORED:
                showShortToast("作品已恢复");
                // the works lists reload on this event; this list drops the work through it too
                MessageEvent.postActionWithData("RecycleBinRestore", msg.obj);
                break;
            case MSG_RESTORE_FAILED:
                showShortToast(msg.obj != null ? "恢复失败:" + msg.obj : "恢复失败");
                break;
        }
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        if ("RecycleBinRestore".equals(event.getAction()) || "RecycleBinDelete".equals(event.getAction())) {
            Object workNo = event.getData();
            adapter.removeWork(workNo != null ? workNo.toString() : null);
            updateEmptyTip();
        }
    }

    private void updateEmptyTip() {
        emptyTip.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRestore(@NonNull RecycleBinWork item) {
        if (isRapidRepeat()) return;
        restoreWork(item.getWorkNo());
    }

    @Override
    public void onItemClick(@NonNull RecycleBinWork item) {
        if (isRapidRepeat()) return;
        WebViewActivity.openProductDetail(this, item.getWorkNo(), item.getWorkUrl());
    }
}
