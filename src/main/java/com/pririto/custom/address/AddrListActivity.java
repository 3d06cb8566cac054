/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list and lets the user set a
 * default, edit, add or delete entries; in select mode it also returns a chosen address to the
 * caller. Loading and deleting go through a lazily built Retrofit service whose callbacks post
 * result codes that onMessage handles, and the loading flag blocks a second request until that
 * message arrives. The nested adapter owns the displayed rows and reports row taps through one
 * listener callback. Editor results set flags and trigger a reload, and the back path reads those
 * flags to decide which address, if any, to return.
 */
package com.pririto.custom.address;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.Addr;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.server.AddressApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.view.ConfirmDialog;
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

public class AddrListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Modes read from the launching intent; only select mode lets row taps and back return an
     * address as the activity result.
     */
    public static final int SHOW_TYPE_NORMAL = 0;
    public static final int SHOW_TYPE_SELECT = 1;

    /**
     * Result codes posted by the network callbacks and dispatched in onMessage.
     */
    private static final int MSG_LIST_LOADED = 11;
    private static final int MSG_RESERVED_12 = 12;
    private static final int MSG_LIST_FAILED = 13;

    private static final int MSG_REFRESHING = 20;
    private static final int MSG_DELETE_SUCCESS = 21;
    private static final int MSG_DELETE_FAILED = 22;

    /**
     * Both request codes equal 1, so onActivityResult handles results from adding and from editing
     * in the same branch.
     */
    private static final int REQUEST_ADDR_ADD = 1;
    private static final int REQUEST_ADDR_EDIT = 1;
    protected static final String TAG21 = AddrListActivity.class.getSimpleName();
    /**
     * Extra keys written by start and createIntent and read back in readExtras.
     */
    private static final String EXTRA_CURRENT_ADDR_ID = "CURRENT_ADDRID_INT";
    private static final String EXTRA_SHOW_TYPE = "KEY_SHOW_TYPE";

    private TextView backButton;
    private TextView titleView;
    private PullLoadMoreRecyclerView recyclerView;
    private View emptyTips;
    private View addAddrButton;

    private AddrAdapter adapter;
    private SharedPreferences preferences;
    private AddressApi apiService;
    @SuppressWarnings("FieldCanBeLocal")
    private final ActivityPresenter uiHandler = new ActivityPresenter(this);

    /**
     * Current user id from Account; when it is empty no request is sent, and onCreate closes the
     * screen.
     */
    private String userToken = "";
    /**
     * True while a list or delete request is in flight; loadAddrList and deleteAddr return at once
     * while it is set, and each result case in onMessage clears it.
     */
    private boolean loading = false;

    /**
     * Default address id stored under addr_id_default_int; 0 means none, since only ids above 0
     * are ever written.
     */
    private int defaultAddrId;

    private int showType = SHOW_TYPE_NORMAL;

    /**
     * Id of the address the caller already chose, or 0 when none was passed; that address cannot
     * be deleted, and back returns its refreshed copy after it was edited.
     */
    private int currentAddrId;
    /**
     * Both flags are set in onActivityResult and read by handleBack to decide whether back returns
     * an address.
     */
    private boolean currentAddrChanged = false;
    /**
     * Set once returnSelectedAddr has set a result and finished, so handleBack does not finish a
     * second time.
     */
    private boolean resultSet = false;
    private boolean addedNewAddr = false;

    /**
     * Receives the adapter's row actions; every case except item click ignores a null address or
     * an id of 0 or below.
     */
    private final AddrAdapter.AddrActionListener actionListener = new AddrAdapter.AddrActionListener() {
        @Override
        public void onAction(Addr addr, int action) {
            switch (action) {
                case AddrAdapter.ACTION_ITEM_CLICK: {
                    FeatureConfig.logError(TAG21, "CLICK_TYPE_ITEM");
                    // Does nothing outside select mode; see returnSelectedAddr.
                    returnSelectedAddr(addr);
                } break;
                case AddrAdapter.ACTION_SET_DEFAULT: {
                    FeatureConfig.logError(TAG21, "CLICK_TYPE_SET_DEFAULT");
                    // The default is kept only in local preferences and in the adapter's
                    // highlight; no request goes to the server.
                    if (addr != null && addr.getAddrId() > 0) {
                        defaultAddrId = addr.getAddrId();
                        if (null != adapter) {
                            adapter.setSelectedAddrId(defaultAddrId);
                            // A full refresh is used because both the old and the new default rows
                            // need their highlight redrawn.
                            adapter.notifyDataSetChanged();
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("addr_id_default_int", defaultAddrId);
                        editor.apply();
                    }
                } break;
                case AddrAdapter.ACTION_EDIT: {
                    FeatureConfig.logError(TAG21, "CLICK_TYPE_EDIT");
                    if (addr != null && addr.getAddrId() > 0) {
                        startEditAddr(addr);
                    }
                } break;
                case AddrAdapter.ACTION_DELETE: {
                    FeatureConfig.logError(TAG21, "CLICK_TYPE_DELETE");
                    if (addr != null && addr.getAddrId() > 0) {
                        // The address chosen in the caller's order cannot be removed; a toast
                        // explains this and no dialog opens.
                        if (addr.getAddrId() == currentAddrId) {
                            showShortToast("当前地址已在订单中选中，无法删除");
                        } else {
                            confirmDelete(addr.getAddrId());
                        }
                    }
                } break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must exist before the default id is read below and before any set-default
        // action writes to them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        userToken = Account.getCurrentUserId();
        // Without a signed-in user the screen closes before any view is inflated, so the view
        // fields stay null.
        if (TextUtils.isEmpty(userToken)) {
            finish();
            return;
        }

        // The layout must be set before initTitleBar and the findViewById calls that depend on it.
        setContentView(R.layout.activity_addr_list);

        initTitleBar();

        defaultAddrId = preferences.getInt("addr_id_default_int", 0);

        Resources resources = getResources();

        final int decorationSpan = resources.getDimensionPixelSize(R.dimen.addr_item_divider_span);

        // Fills currentAddrId and showType; with no extras both stay 0, which means normal mode
        // with no chosen address.
        readExtras();

        recyclerView = findViewById(R.id.addr_list);

        emptyTips = findViewById(R.id.addr_add_tips);
        addAddrButton = findViewById(R.id.btn_add_addr);

        recyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(decorationSpan));

        // Only pull-down refresh is on; each load replaces the whole list rather than appending a
        // page.
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setFooterViewText("loading");
        recyclerView.setLinearLayout();

        recyclerView.setOnPullLoadMoreListener(new LoadMoreListener());

        // The adapter starts with the stored default, so that row is highlighted on the first
        // bind.
        adapter = new AddrAdapter(defaultAddrId);
        adapter.setListener(actionListener);

        recyclerView.setAdapter(adapter);

        addAddrButton.setOnClickListener(this);

        // First load; later loads come from a pull refresh and from onActivityResult.
        loadAddrList();
    }

    private String emptyIfNull(String str) {
        return (null == str ? "" : str);
    }

    private void readExtras() {
        // getInt returns 0 for a missing key, so an absent current id reads as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentAddrId = bundle.getInt(EXTRA_CURRENT_ADDR_ID);
            showType = bundle.getInt(EXTRA_SHOW_TYPE);
        }
    }

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.btn_titlebar_back);
        titleView = (TextView) findViewById(R.id.tv_titlebar_title);

        titleView.setText("收货地址");
        backButton.setOnClickListener(this);
    }

    /**
     * Fetches the full address list for userToken and posts MSG_LIST_LOADED with the list, or
     * MSG_LIST_FAILED with the server's description or no text. The early returns end the refresh
     * animation so a pull gesture does not keep spinning; an in-flight request makes it return
     * silently.
     */
    private void loadAddrList() {
        if (loading) {
            return;
        }

        if (TextUtils.isEmpty(userToken)) {
            recyclerView.setPullLoadMoreCompleted();
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            recyclerView.setPullLoadMoreCompleted();
            return;
        }
        loading = true;

        // Turns the spinner on only when isRefresh reports none running, as on the first load from
        // onCreate, since a user's pull already shows it.
        if (null != recyclerView && !recyclerView.isRefresh()) {
            recyclerView.setRefreshing(true);
        }

        Map<String, Object> params = DataHelper.createTypedParams("getaddress", userToken);

        // Results are handed over as messages for onMessage rather than touching views inside the
        // callback.
        final ActivityPresenter presenter = new ActivityPresenter(this);
        getApiService().getAddresses(params).enqueue(new Callback<ResultList<Addr>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<Addr>> call, @NonNull Throwable e) {
                e.printStackTrace();
                presenter.sendEmptyMessage(MSG_LIST_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<Addr>> call, @NonNull Response<ResultList<Addr>> response) {
                try {
                    ResultList<Addr> data = response.body();
                    // A missing body, a failure flag or a null list all count as failure; the
                    // server's description, if any, goes in msg.obj for the toast.
                    if (null == data || !data.isSuccess() || null == data.list) {
                        presenter.sendMessage(presenter.obtainMessage(MSG_LIST_FAILED, (data == null ? null : data.getResultdesc())));
                    } else {
                        // Records how many addresses exist before the list is handed to the UI.
                        GuideTipPrefs.getInstance().setAddressCount(data.list.size());
                        presenter.sendMessage(presenter.obtainMessage(MSG_LIST_LOADED, data.list));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LIST_FAILED);
                }
            }
        });
    }

    /**
     * 确认删除地址
     * @param addrId 地址Id
     */
    protected void confirmDelete(final int addrId) {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                deleteAddr(addrId);
            }

            @Override
            public void onCancel() {
            }
        };
        // Deletion starts only from onConfirm; cancelling leaves everything as it is.
        ConfirmDialog dialog = new ConfirmDialog(this, "确定删除此地址?", "取消", "删除", listener);
        dialog.show();
    }

    /**
     * 删除地址
     * @param addrId 地址Id
     */
    private void deleteAddr(final int addrId) {
        // Shares the loading guard with loadAddrList, so a delete confirmed during a refresh is
        // dropped without notice.
        if (loading) {
            return;
        }

        if (TextUtils.isEmpty(userToken)) {
            recyclerView.setPullLoadMoreCompleted();
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            recyclerView.setPullLoadMoreCompleted();
            return;
        }
        loading = true;

        if (null != recyclerView && !recyclerView.isRefresh()) {
            recyclerView.setRefreshing(true);
        }

        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("addressid", addrId);

        final ActivityPresenter presenter = new ActivityPresenter(this);
        getApiService().deleteAddress(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_DELETE_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                try {
                    BaseResult result = response.body();
                    if (null != result && result.isSuccess()) {
                        // The deleted id travels in arg1, so onMessage can remove the matching row
                        // without a reload.
                        presenter.sendMessage(presenter.obtainMessage(MSG_DELETE_SUCCESS, addrId, 0));
                    } else {
                        presenter.sendMessage(presenter.obtainMessage(MSG_DELETE_FAILED, (result == null ? null : result.getResultdesc())));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    presenter.sendEmptyMessage(MSG_DELETE_FAILED);
                }
            }
        });
    }

    private AddressApi getApiService() {
        // Built on first use and reused for every later list and delete request.
        if (null == apiService) {
            apiService = new Retrofit.Builder()
                    .baseUrl("https://api.addrservice.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(AddressApi.class);
        }
        return apiService;
    }

    /**
     * Both pull callbacks run the same full reload.
     */
    private class LoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            FeatureConfig.logInfo(TAG21, "onRefresh");
            loadAddrList();
        }

        @Override
        public void onLoadMore() {
            FeatureConfig.logInfo(TAG21, "onLoadMore");
            loadAddrList();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Every result case clears loading and stops the refresh spinner.
        if (null == msg) {
            return;
        }

        switch (msg.what) {
            case MSG_LIST_LOADED: {
                loading = false;
                recyclerView.setPullLoadMoreCompleted();
                // Unchecked cast; the list callback only ever puts the response's List<Addr> here.
                List<Addr> list = (List<Addr>) msg.obj;
                if (null != list) {
                    if (list.isEmpty()) {
                        emptyTips.setVisibility(View.VISIBLE);
                    } else {
                        emptyTips.setVisibility(View.GONE);
                    }
                    // Clears, then appends without per-item notifications, then does one full
                    // refresh, so the rows match the server's list exactly.
                    adapter.clearAddrs();
                    adapter.addAddrs(list, false);
                    adapter.notifyDataSetChanged();
                }
            } break;

            case MSG_LIST_FAILED: {
                loading = false;
                recyclerView.setPullLoadMoreCompleted();
                // With no server description the toast shows only the failure text; otherwise the
                // description is appended.
                if (null == msg.obj) {
                    showShortToast("刷新失败!");
                } else {
                    showShortToast("刷新失败!" + msg.obj);
                }
            } break;

            case MSG_DELETE_SUCCESS: {
                loading = false;
                if (null != recyclerView) {
                    recyclerView.setPullLoadMoreCompleted();
                }

                // arg1 carries the id set in deleteAddr; ids of 0 or below are ignored.
                int addrIdToDelete = msg.arg1;

                if (addrIdToDelete > 0 && null != adapter) {
                    // removeById animates the single row out, and the empty tips appear when the
                    // last row goes; the tips are not hidden here because a removal can't make the
                    // list non-empty.
                    adapter.removeById(addrIdToDelete);
                    if (adapter.getItemCount() == 0) {
                        emptyTips.setVisibility(View.VISIBLE);
                    }
                }
            } break;

            case MSG_DELETE_FAILED: {
                loading = false;
                if (null != recyclerView) {
                    recyclerView.setPullLoadMoreCompleted();
                }
                if (null == msg.obj) {
                    showShortToast("删除失败!");
                } else {
                    showShortToast("删除失败!" + msg.obj);
                }
            } break;

            // Enters the loading state without sending a request; the next result case clears it.
            case MSG_REFRESHING: {
                loading = true;
                if (null != recyclerView) {
                    recyclerView.setRefreshing(true);
                }
            } break;

            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from both add and edit land here because their request codes are equal.
        if (requestCode == REQUEST_ADDR_EDIT && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (null == extras) {
                return;
            }
            int addrId = extras.getInt("addrid");
            int operateType = extras.getInt("operate_type");
            // operate_type 1: a new address was added
            if (1 == operateType) {
                addedNewAddr = true;
            }
            // If the edited address is the one the caller chose, back will return its refreshed
            // copy.
            if (currentAddrId == addrId) {
                currentAddrChanged = true;
            }
            // Reloads so that edits and new entries appear; handleBack later reads the flags
            // against this refreshed list.
            loadAddrList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the editor with a null address; its result comes back through onActivityResult.
     */
    private void startAddAddr() {
        Intent intent = AddrEditActivity.newIntent(this, null);
        startActivityForResult(intent, REQUEST_ADDR_ADD);
    }

    private void startEditAddr(@NonNull Addr addr) {
        // The guard stays despite @NonNull, because the annotation is not enforced at runtime.
        if (null == addr) {
            return;
        }

        Intent intent = AddrEditActivity.newIntent(this, addr);
        startActivityForResult(intent, REQUEST_ADDR_EDIT);
    }

    /**
     * Holds the displayed addresses in order and forwards row taps as action codes to one
     * listener; selectedAddrId marks which row's default toggle shows as selected.
     */
    private static class AddrAdapter extends RecyclerView.Adapter<AddrAdapter.AddrViewHolder> {
        public static final int ACTION_ITEM_CLICK = 0;
        public static final int ACTION_SET_DEFAULT = 1;
        public static final int ACTION_EDIT = 2;
        public static final int ACTION_DELETE = 3;

        private final List<Addr> addrs = new ArrayList<>();

        private int selectedAddrId;

        public AddrAdapter(int selectedAddrId) {
            this.selectedAddrId = selectedAddrId;
        }

        private String emptyIfNull(String str) {
            return (null == str ? "" : str);
        }

        private void onItemClicked(Addr addr, View view) {
            if (null != listener) {
                listener.onAction(addr, ACTION_ITEM_CLICK);
            }
        }

        /**
         * Binds fresh listeners on every bind, so a recycled row always reports the address it
         * currently shows.
         */
        private void bindActions(final Addr addr, AddrViewHolder holder) {
            holder.container.setOnClickListener(view -> onItemClicked(addr, view));

            holder.setDefaultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onAction(addr, ACTION_SET_DEFAULT);
                    }
                }
            });
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onAction(addr, ACTION_EDIT);
                    }
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onAction(addr, ACTION_DELETE);
                    }
                }
            });
        }

        /**
         * Appends to the end; with notify true it reports the new range, e.g. 3 existing plus 2
         * new gives notifyItemRangeInserted(3, 2). Null or empty input changes nothing.
         */
        public void addAddrs(List<Addr> list, boolean notify) {
            if (null == list || list.isEmpty()) {
                return;
            }
            int count = list.size();
            int positionFrom = addrs.size();
            addrs.addAll(list);
            if (notify) {
                notifyItemRangeInserted(positionFrom, count);
            }
        }

        /**
         * Sends no notification; the caller must refresh the view afterwards.
         */
        public void clearAddrs() {
            addrs.clear();
        }

        /**
         * Linear search returning the first match, or null for an id of 0 or below or when no row
         * matches.
         */
        public Addr findById(int addrId) {
            if (addrId <= 0) {
                return null;
            }
            for (Addr addr : addrs) {
                if (addrId == addr.getAddrId()) {
                    return addr;
                }
            }
            return null;
        }

        /**
         * Returns null instead of throwing for a position out of range.
         */
        public Addr getAddrAt(int position) {
            if (position >= 0 && position < addrs.size()) {
                return addrs.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return addrs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AddrViewHolder holder, int position) {
            Addr addr = addrs.get(position);
            // Without a listener the row gets no click handlers bound here.
            if (null != listener) {
                bindActions(addr, holder);
            }
            holder.nameView.setText(emptyIfNull(addr.getName()));
            holder.phoneView.setText(emptyIfNull(addr.getPhone()));
            // The area loses its hyphens and is joined to the street part, e.g. area "A-B-C" and
            // addr "12 Road" give "ABC12 Road".
            String addrStr = emptyIfNull(addr.getArea()).replace("-", "")
                    + emptyIfNull(addr.getAddr());
            holder.detailView.setText(addrStr);
            // Only an id above 0 can match, so a stored 0 highlights no row.
            if (selectedAddrId > 0 && selectedAddrId == addr.getAddrId()) {
                holder.setDefaultView.setSelected(true);
            } else {
                holder.setDefaultView.setSelected(false);
            }
        }

        @NonNull
        @Override
        public AddrViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_addr_detail, parent, false);
            return new AddrViewHolder(view);
        }

        /**
         * Removes only the first row with this id and notifies that single position, so
         * RecyclerView animates just that row.
         */
        public void removeById(int addrId) {
            if (addrId <= 0) {
                return;
            }
            int positionToDelete = -1;
            for ( int i = 0; i < addrs.size(); i++) {
                if (addrId == addrs.get(i).getAddrId()) {
                    positionToDelete = i;
                    break;
                }
            }
            if (positionToDelete >= 0) {
                addrs.remove(positionToDelete);
                notifyItemRemoved(positionToDelete);
            }
        }

        /**
         * Does not redraw; the caller follows with notifyDataSetChanged.
         */
        public void setSelectedAddrId(int selectedAddrId) {
            this.selectedAddrId = selectedAddrId;
        }

        private AddrActionListener listener;

        public interface AddrActionListener {
            void onAction(Addr addr, int actionType);
        }

        public void setListener(AddrActionListener listener) {
            this.listener = listener;
        }

        public static class AddrViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView phoneView;
            TextView detailView;
            TextView setDefaultView;
            TextView editView;
            TextView deleteView;
            View container;
            public AddrViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                nameView = itemView.findViewById(R.id.addr_name);
                phoneView = itemView.findViewById(R.id.addr_phone);
                detailView = itemView.findViewById(R.id.addr_detail);
                setDefaultView = itemView.findViewById(R.id.addr_set_default);
                editView = itemView.findViewById(R.id.addr_edit);
                deleteView = itemView.findViewById(R.id.addr_delete);
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }
        // Taps for which isRapidRepeat reports true are ignored.
        if (isRapidRepeat()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_titlebar_back) {
            handleBack();
        } else if (id == R.id.btn_add_addr) {
            startAddAddr();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // backPressed, from BaseActivity, is read and reset on every key-up; the back key runs
        // handleBack only when the flag was set, and is consumed either way, so the default back
        // handling never runs here.
        boolean bakPressed = backPressed;
        backPressed = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(bakPressed) {
                handleBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * In select mode, back returns the edited current address, or the only address when a new one
     * was added and the list now holds exactly one; otherwise, or when no address fits, it just
     * finishes. Outside select mode returnSelectedAddr does nothing, so back simply finishes.
     */
    private void handleBack() {
        if (null != adapter) {
            if (currentAddrChanged) {
                // findById returns null if the address is no longer listed, and returnSelectedAddr
                // then does nothing.
                Addr addr = adapter.findById(currentAddrId);
                returnSelectedAddr(addr);
            } else if (addedNewAddr && adapter.getItemCount() == 1) {
                Addr addr = adapter.getAddrAt(0);
                returnSelectedAddr(addr);
            }
        }

        if (!resultSet) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the address into the result extras and finishes, but only in select mode and for a
     * non-null address. The area is sent with hyphens removed, matching the row text. If any step
     * throws, no result is set and the exception is only printed.
     */
    private void returnSelectedAddr(Addr addr) {
        if (null == addr) {
            return;
        }
        if (SHOW_TYPE_SELECT != showType) {
            return;
        }

        try {
            int addrId = addr.getAddrId();
            String area = addr.getArea().replace("-", "");
            String name = addr.getName();
            String detail = addr.getAddr();
            String phone = addr.getPhone();
            Bundle bundle = new Bundle(8);
            bundle.putInt("addrid", addrId);
            bundle.putString("name", name);
            bundle.putString("area", area);
            bundle.putString("addr", detail);
            bundle.putString("phone", phone);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            resultSet = true;
            finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * start and createIntent write the same extras; the current id is put only when above 0, so
     * readExtras then reads 0.
     */
    public static void start(@NonNull Context context, int showType, int selectedAddrId) {
        Intent intent = new Intent(context, AddrListActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putInt(EXTRA_SHOW_TYPE, showType);
        if (selectedAddrId > 0) {
            bundle.putInt(EXTRA_CURRENT_ADDR_ID, selectedAddrId);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static Intent createIntent(@NonNull  Context context, int showType, int selectedAddrId) {
        // Returns null for a null context instead of throwing.
        if (null == context) {
            return null;
        }
        Intent intent = new Intent(context, AddrListActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putInt(EXTRA_SHOW_TYPE, showType);
        if (selectedAddrId > 0) {
            bundle.putInt(EXTRA_CURRENT_ADDR_ID, selectedAddrId);
        }
        intent.putExtras(bundle);
        return intent;
    }}
