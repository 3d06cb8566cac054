/*
 * Shows a screen listing which kinds of personal information the app collects. Four tappable
 * category rows share one RecyclerView and one adapter: a tap swaps in that category's prebuilt
 * InfoItem list and makes the list visible. Back, from the title bar or the system, first hides an
 * open list and only then closes the screen. The lists are built in onCreate from the current
 * account and the address count stored in GuideTipPrefs. When a session exists, the address list
 * is fetched in the background; a success saves the new count and sends a message that rebuilds
 * the personal items and redraws them if that category is open.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.Addr;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.server.AddressApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;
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
 * 个人信息收集清单页
 */
public class PersonalInfoActivity extends BaseActivity {

    private static final String TAG = "PersonalInfoActivity";

    private static final int MSG_REFRESH = 1;
    private static final int MSG_RETRY = 2;
    /**
     * Message codes sent from the address-list callback; onMessage only acts on
     * MSG_ADDRESSES_LOADED, so any other code reaches its default branch and changes nothing.
     */
    private static final int MSG_ADDRESSES_LOADED = 11;
    private static final int MSG_ADDRESSES_FAILED = 13;

    /**
     * Built on first use by getApiService and reused for any later request.
     */
    private AddressApi apiService;

    private TextView descText;
    private RecyclerView detailList;

    // 当前显示的明细分类，MODE_NONE 表示明细列表已隐藏
    private static final int MODE_NONE = 0;
    private static final int MODE_PRIVATE = 1;
    private static final int MODE_ACCOUNT = 2;
    private static final int MODE_LOCATION = 3;
    private static final int MODE_DEVICE = 4;

    /**
     * Each show method sets this, and it goes back to MODE_NONE whenever the list is hidden.
     * onViewClicked and onBackPressed read it to choose between hiding the list and finishing the
     * activity.
     */
    private int currentMode = MODE_NONE;

    /**
     * One adapter serves all four categories; setItems copies entries into its own list, so the
     * category lists below stay owned by the activity.
     */
    private final InfoAdapter adapter = new InfoAdapter();

    /**
     * 个人基本信息
     * - 手机号码：注册创建账号和登录，用户注册、登录时
     * - 基本资料（头像、昵称）：创建账号，用户首次注册、自行编辑资料时
     * - 收货信息（收货地址、联系方式）：购物发货，用户下单时
     */
    private final ArrayList<InfoItem> privateItems = new ArrayList<>();

    /**
     * 账号信息
     * - 第三方账号：使用第三方账号授权登录，用户使用第三方账号登录
     */
    private final ArrayList<InfoItem> accountItems = new ArrayList<>();

    /**
     * - 位置信息：发布作品时选择地图位置，使用App过程中
     */
    private final ArrayList<InfoItem> locationItems = new ArrayList<>();

    /**
     * 设备信息
     * - 设备标识(IMEI、IDFA、OPENUDID等)：用于识别设备和安全保障等功能，使用App过程中
     * - 设备型号和名称：用于兼容性判断和安全保障等功能， 使用App过程中
     * - 设备制造商型：用于兼容性判断和安全保障等功能，使用App过程中
     * - 操作系统版本：用于兼容性判断和安全保障等功能，使用App过程中
     */
    private final ArrayList<InfoItem> deviceItems = new ArrayList<>();

    /**
     * A null context is ignored; the screen is started with no extras.
     */
    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }
        ctx.startActivity(new Intent(ctx, PersonalInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // The item lists touch no views, so they can be built before setContentView's views are
        // looked up.
        loadAllItems();
        initTitleBar();
        // bindViews must run before setupViews, because setupViews uses descText and detailList.
        bindViews();
        setupViews();

        // Without a session no request is made, and the address row shows whatever count
        // GuideTipPrefs already holds.
        if (!TextUtils.isEmpty(Account.getCurrentSession())) {
            loadAddresses();
        }
    }

    private void loadAllItems() {
        loadPrivateItems();
        loadAccountItems();
        loadLocationItems();
        loadDeviceItems();
    }

    private void initTitleBar() {
        View backBtn = findViewById(R.id.btn_titlebar_back);
        TextView title = findViewById(R.id.tv_titlebar_title);
        backBtn.setOnClickListener(this::onViewClicked);
        title.setText("个人信息收集清单");
    }

    private void bindViews() {
        descText = findViewById(R.id.txt_desc);
        detailList = findViewById(R.id.layout_detail);
    }

    /**
     * Clears and rebuilds the three personal rows, so calling it again from onMessage replaces the
     * rows instead of adding duplicates. The address row reads its count from GuideTipPrefs at the
     * time of the call.
     */
    private void loadPrivateItems() {
        privateItems.clear();
        Account a = AccountManager.getInstance().getUser();
        //1.手机号码 注册创建账号和登录
        boolean hasPhone = !TextUtils.isEmpty(a.getTel());
        // The phone row counts 1 if a phone number is set, otherwise 0, which shows "未收集".
        privateItems.add(new InfoItem("手机号码", "注册创建账号和登录", "用户注册、登录时", describeCount(hasPhone ? 1 : 0)));

        //2.基本资料（头像、昵称）
        boolean hasAvatar = !(TextUtils.isEmpty(a.getAvatarUrl()) || a.getAvatarUrl().contains("defaultface"));
        // The avatar counts only when its URL is non-empty and does not contain "defaultface". The
        // nickname is always counted, so this row reads 2 with a custom avatar and 1 otherwise,
        // never "未收集".
        privateItems.add(new InfoItem("基本资料（头像、昵称）", "创建账号", "用户首次注册、自行编辑资料时", describeCount(hasAvatar ? 2 : 1)));

        //3.收货信息（收货地址、联系方式） 购物发货 用户下单时
        privateItems.add(new InfoItem("收货信息（收货地址、联系方式）", "购物发货", "用户下单时", describeCount(GuideTipPrefs.getInstance().getAddressCount())));
    }


    /**
     * Any positive count gives "已收集N条信息", e.g. 3 gives "已收集3条信息"; zero or a negative count gives
     * "未收集".
     */
    private static String describeCount(int dataCount) {
        return dataCount > 0 ? ("已收集" + dataCount + "条信息") : "未收集";
    }

    /**
     * Adds one for each bound platform among WeChat, Weibo and QQ. With WeChat and QQ bound the
     * row reads "已收集2条信息"; with none bound it reads "未收集".
     */
    private void loadAccountItems() {
        accountItems.clear();
        Account a = AccountManager.getInstance().getUser();

        int dataCount = 0;
        if (a.isWechatBound()) {
            ++dataCount;
        }
        if (a.isWeiboBound()) {
            ++dataCount;
        }
        if (a.isQQBound()) {
            ++dataCount;
        }
        // 1.第三方账号 使用第三方账号登录 
        accountItems.add(new InfoItem("第三方账号", "使用第三方账号授权登录", "用户使用第三方账号登录", describeCount(dataCount)));

    }


    /**
     * Built with a fixed count of 0, so this row always reads "未收集".
     */
    private void loadLocationItems() {
        locationItems.clear();
        // 位置信息 发布作品时选择地图位置 使用App过程中
        locationItems.add(new InfoItem("位置信息", "发布作品时选择地图位置", "使用App过程中", describeCount(0)));
    }

    /**
     * All four device rows use a fixed count of 0 and always read "未收集".
     */
    private void loadDeviceItems() {
        deviceItems.clear();
        //1.设备标识(IMEI、IDFA、OPENUDID等) 用于识别设备和安全保障等功能 使用App过程中
        deviceItems.add(new InfoItem("设备标识(IMEI、IDFA、OPENUDID等)", "用于识别设备和安全保障等功能", "使用App过程中", describeCount(0)));
        //2.设备型号和名称 用于兼容性判断和安全保障等功能 使用App过程中
        deviceItems.add(new InfoItem("设备型号和名称", "用于兼容性判断和安全保障等功能", "使用App过程中", describeCount(0)));
        //3.设备制造商型 用于兼容性判断和安全保障等功能 使用App过程中
        deviceItems.add(new InfoItem("设备制造商型", "用于兼容性判断和安全保障等功能", "使用App过程中", describeCount(0)));
        //4.操作系统版本 用于兼容性判断和安全保障等功能 使用App过程中
        deviceItems.add(new InfoItem("操作系统版本", "用于兼容性判断和安全保障等功能", "使用App过程中", describeCount(0)));
    }

    /**
     * Each show method records the mode, replaces the adapter's contents with a full refresh and
     * reveals the list. Calling it again with the same category redraws the current data.
     */
    private void showPrivateInfo() {
        currentMode = MODE_PRIVATE;
        adapter.setItems(privateItems);
        detailList.setVisibility(View.VISIBLE);
    }

    private void showAccountInfo() {
        currentMode = MODE_ACCOUNT;
        adapter.setItems(accountItems);
        detailList.setVisibility(View.VISIBLE);
    }

    private void showLocationInfo() {
        currentMode = MODE_LOCATION;
        adapter.setItems(locationItems);
        detailList.setVisibility(View.VISIBLE);
    }

    private void showDeviceInfo() {
        currentMode = MODE_DEVICE;
        adapter.setItems(deviceItems);
        detailList.setVisibility(View.VISIBLE);
    }

    /**
     * Shared handler for the title-bar back button and the four category rows. Taps that
     * isRapidRepeat flags are dropped. Back hides an open list before it ever finishes the
     * activity.
     */
    private void onViewClicked(View v) {
        if (isRapidRepeat()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            if (currentMode != MODE_NONE) {
                detailList.setVisibility(View.GONE);
                currentMode = MODE_NONE;
            } else {
                finish();
            }
        } else if (id == R.id.rl_private_info) {
            showPrivateInfo();
        } else if (id == R.id.rl_account_info) {
            showAccountInfo();
        } else if (id == R.id.rl_location_info) {
            showLocationInfo();
        } else if (id == R.id.rl_device_info) {
            showDeviceInfo();
        } else {
            // Any other id only logs a debug line.
            AppLog.debug(TAG, "未知点击控件！id=" + id);
        }
    }

    private void setupViews() {
        String appName = getString(R.string.app_name);
        // The app name is put into the description twice, once as a prefix and once mid-sentence.
        descText.setText(appName + "APP将尽全力保护您的个人安全，并保障您在个人信息处理过程中的相关权益。为了向您提供"
                + appName + "的基本功能及附加功能，我们需要收集您在使用服务时通过您主动授权/提供等方式产生的个人信息。以下我们将逐一说明收集情况，方便您快速查阅。");
        findViewById(R.id.rl_private_info).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_account_info).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_location_info).setOnClickListener(this::onViewClicked);
        findViewById(R.id.rl_device_info).setOnClickListener(this::onViewClicked);

        detailList.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize tells RecyclerView that changes to the adapter's contents do not change
        // the list's own size.
        detailList.setHasFixedSize(true);
        detailList.setAdapter(adapter);

    }


    /**
     * When the addresses load, the personal rows are rebuilt from the count the callback already
     * stored. They are only pushed to the adapter if the personal category is the one on screen;
     * otherwise they appear the next time it is opened.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_ADDRESSES_LOADED:
                // 刷新个人信息
                loadPrivateItems();
                if (MODE_PRIVATE == currentMode) {
                    showPrivateInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Same rule as the title-bar back button: an open detail list is hidden first, and only a
        // second back closes the screen.
        if (currentMode != MODE_NONE) {
            detailList.setVisibility(View.GONE);
            currentMode = MODE_NONE;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the account parameters from DataHelper and posts the result through a presenter for
     * this activity instead of touching views inside the Retrofit callback.
     */
    private void loadAddresses() {
        Map<String, Object> params = DataHelper.createAccountParams();

        BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);

        Call<ResultList<Addr>> call = getApiService().getAddressList(params);

        call.enqueue(new Callback<ResultList<Addr>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<Addr>> call, @NonNull Response<ResultList<Addr>> response) {
                try {
                    ResultList<Addr> result = response.body();

                    // Success needs a body, a success flag and a non-null list; an empty list
                    // still counts as success with a count of 0.
                    if (result != null && result.isSuccess() && result.list != null) {
                        // The count is saved before the message is sent, so loadPrivateItems in
                        // onMessage reads the new value.
                        GuideTipPrefs.getInstance().setAddressCount(result.list.size());
                        presenter.sendMessage(presenter.obtainMessage(MSG_ADDRESSES_LOADED, result.list));
                    } else {
                        // On failure the message carries the server's result description, or null
                        // when there was no body.
                        String resultDesc = result != null ? result.getResultdesc() : null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_ADDRESSES_FAILED, resultDesc));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_ADDRESSES_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<Addr>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_ADDRESSES_FAILED);
            }
        });
    }


    /**
     * Builds a Retrofit instance with a Gson converter and the client from OkHttpUtil the first
     * time it is needed. It then creates the AddressApi and keeps it in apiService.
     */
    private AddressApi getApiService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getClient())
                    .build();
            apiService = retrofit.create(AddressApi.class);
        }
        return apiService;
    }


    /**
     * One display row made of four strings; situation holds the text from describeCount.
     */
    static class InfoItem {
        public String title;
        public String purpose;
        public String scene;
        public String situation;

        public InfoItem(String t, String p, String s, String c) {
            title = t;
            purpose = p;
            scene = s;
            situation = c;
        }

    }

    static class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {
        private final ArrayList<InfoItem> items = new ArrayList<>();

        /**
         * Replaces the contents with a copy of the given list, or empties it on null, then redraws
         * everything.
         */
        public void setItems(List<InfoItem> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends items and notifies only the new range; a null or empty list does nothing. With 3
         * items and 2 added, positions 3 and 4 are reported as inserted.
         */
        public void addItems(List<InfoItem> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            int insertStart = getItemCount();
            items.addAll(list);
            notifyItemRangeInserted(insertStart, list.size());
        }

        @NonNull
        @Override
        public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_info, parent, false);
            return new InfoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
            // Skips binding for a position past the end or a null entry, leaving that row's
            // previous text unchanged.
            if (position >= items.size()) {
                return;
            }
            InfoItem item = items.get(position);
            if (item == null) {
                return;
            }
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class InfoViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final TextView purposeView;
            private final TextView sceneView;
            private final TextView situationView;

            public InfoViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.txt_name);
                purposeView = itemView.findViewById(R.id.txt_purpose_detail);
                sceneView = itemView.findViewById(R.id.txt_scene_detail);
                this.situationView = itemView.findViewById(R.id.txt_situation_detail);
            }

            /**
             * Each field goes through FormatUtils.nullToEmpty before it is shown.
             */
            public void bind(InfoItem item) {
                this.titleView.setText(FormatUtils.nullToEmpty(item.title));
                this.purposeView.setText(FormatUtils.nullToEmpty(item.purpose));
                this.sceneView.setText(FormatUtils.nullToEmpty(item.scene));
                this.situationView.setText(FormatUtils.nullToEmpty(item.situation));
            }
        }
    }


}
