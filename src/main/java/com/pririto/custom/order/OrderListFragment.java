/*
 * Shows one tab's order list. It reads the order type from its arguments, loads pages of the
 * current user's orders through a Retrofit call, and flattens each returned order into its
 * suborders for the RecyclerView. The network callbacks never touch the list directly: they post a
 * message through handler, and onMessage clears or appends the page, updates hasMore and toggles
 * the empty text. Loading starts in onCreateView, and again on pull-to-refresh, when the hosting
 * OrdersActivity calls refresh, and when the user scrolls down to the last row. The loading flag
 * blocks overlapping requests until the result message has been handled.
 */
package com.pririto.custom.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 订单列表的一页(OrdersActivity的一个tab)，按订单类型分页加载，点击进入订单详情
 */
public class OrderListFragment extends BaseFragment implements OrdersActivity.RefreshListener {

    private static final String ARG_ORDER_TYPE = "ARG_ORDER_TYPE";

    /**
     * Result message codes. A success carries the page in obj, with arg1 set to 1 when the page
     * replaces the list. A failure carries the server's description in obj, or null if there is
     * none.
     */
    private static final int MSG_LOAD_OK = 1;
    private static final int MSG_LOAD_FAIL = 2;

    private final WeakHandler handler = new WeakHandler(this);

    private int orderType = OrdersActivity.TYPE_ALL;
    /**
     * True from the start of a request until onMessage handles its result, so repeated scroll
     * events near the bottom start only one request.
     */
    private boolean loading;
    /**
     * Cleared when a page returns fewer than PAGE_SIZE suborders. Only the scroll trigger checks
     * it; a reload ignores it.
     */
    private boolean hasMore = true;

    /**
     * Suborders of all loaded orders, in display order. The last one's order id is the cursor for
     * the next page.
     */
    private final List<OrderDetail.Suborder> orders = new ArrayList<>();
    private final OrderAdapter adapter = new OrderAdapter();

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private MainApiService apiService;
    private ImageOptions imageOptions;

    public static OrderListFragment newInstance(@OrdersActivity.OrderType int orderType) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_ORDER_TYPE, orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registering here and removing in onDetach stops the activity from calling refresh on a
        // detached fragment. Any other host simply never triggers refresh.
        if (context instanceof OrdersActivity) {
            ((OrdersActivity) context).addRefreshListener(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof OrdersActivity) {
            ((OrdersActivity) getActivity()).removeRefreshListener(this);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderType = getArguments().getInt(ARG_ORDER_TYPE);
        }
        imageOptions = new ImageOptions.Builder()
                .setFallbackResId(R.drawable.default_img_bg)
                .setErrorResId(R.drawable.default_img_bg)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .build();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyText = view.findViewById(R.id.txt_empty);
        RecyclerView listView = view.findViewById(R.id.order_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // 滑到底部时加载下一页
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits paging to downward scrolls, so layout passes and upward scrolls
                // near the end don't fire requests.
                if (dy > 0 && hasMore && layoutManager.findLastVisibleItemPosition() >= orders.size() - 1) {
                    loadOrders(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this::refresh);
        // The first load starts once the view exists, because refreshLayout is assigned above and
        // the guard in loadOrders checks it.
        loadOrders(true);
        return view;
    }

    @Override
    public void refresh() {
        loadOrders(true);
    }

    /**
     * 以最后一条的订单id作为下一页的起点，0 表示第一页
     */
    private void loadOrders(final boolean reload) {
        // refreshLayout is null before the view is created, so a refresh requested at that point
        // is dropped, not queued.
        if (loading || refreshLayout == null) {
            return;
        }
        String userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            showNetworkError();
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        // For example, if the last loaded suborder has order id 5012, a scroll load sends 5012 as
        // the starting key. A reload or an empty list sends 0 and starts over.
        long orderKey = (reload || orders.isEmpty()) ? 0 : orders.get(orders.size() - 1).getOrderid();
        RequestOrders request = new RequestOrders(userId, orderType, orderKey, DataHelper.PAGE_SIZE);
        getApiService().getUserOrders(request).enqueue(new Callback<ResultList<OrderDetail>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<OrderDetail>> call, @NonNull Response<ResultList<OrderDetail>> response) {
                ResultList<OrderDetail> body = response.body();
                if (body != null && body.isSuccess()) {
                    // One order can hold several suborders, so a page's size counts suborders.
                    // That count is what onMessage later compares with PAGE_SIZE.
                    ArrayList<OrderDetail.Suborder> page = new ArrayList<>();
                    if (body.list != null) {
                        for (OrderDetail detail : body.list) {
                            page.addAll(detail.getSuborders());
                        }
                    }
                    // arg1 records whether this was a reload, because the decision to clear the
                    // list is made later, in onMessage.
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_OK, reload ? 1 : 0, 0, page));
                } else {
                    // A null body, as Retrofit returns for a non-2xx response, leaves obj null, so
                    // onMessage shows its fallback text.
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAIL, body == null ? null : body.getResultdesc()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<OrderDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_LOAD_FAIL);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(Message msg) {
        // loading is reset before the view check, so a result that arrives after the view is gone
        // doesn't leave the fragment unable to load again.
        loading = false;
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        if (msg.what == MSG_LOAD_OK) {
            List<OrderDetail.Suborder> page = (List<OrderDetail.Suborder>) msg.obj;
            if (msg.arg1 == 1) {
                orders.clear();
            }
            orders.addAll(page);
            // For example, if PAGE_SIZE were 20, a page of 20 suborders keeps paging on and a page
            // of 7 turns it off.
            hasMore = page.size() >= DataHelper.PAGE_SIZE;
            adapter.notifyDataSetChanged();
        } else if (msg.what == MSG_LOAD_FAIL) {
            showToast(msg.obj == null ? "获取订单失败" : (String) msg.obj);
        }
        // This runs after both outcomes. A failed first load still shows the empty text, and a
        // failed later page keeps the rows already shown.
        emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private MainApiService getApiService() {
        // Built lazily on first use and reused for every page request this fragment makes.
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(MainApiService.class);
        }
        return apiService;
    }

    private void openDetail(OrderDetail.Suborder order) {
        // Both the row click and the preview's product click land here, so every tap in a row
        // opens the same order detail.
        DetailOrderActivity.start(getContext(), order.getOrderid(), DetailOrderActivity.TODO_NONE, 0, false);
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {

        @NonNull
        @Override
        public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
            return new OrderHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
            final OrderDetail.Suborder order = orders.get(position);
            BaseActivity.setTextOrEmpty(holder.orderNo, order.getOrderno());
            BaseActivity.setTextOrEmpty(holder.state, order.getStatusInfo());
            // Rows are recycled, so the previous order's preview views are removed before
            // OrderPreviewHolder fills the container for this order.
            holder.content.removeAllViews();
            new OrderPreviewHolder(holder.content, order, imageOptions, false, product -> openDetail(order));
            holder.itemView.setOnClickListener(v -> openDetail(order));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * Looks up the row's views once per holder, so binding doesn't search the layout every time.
     */
    private static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView orderNo;
        final TextView state;
        final LinearLayout content;

        OrderHolder(View view) {
            super(view);
            orderNo = view.findViewById(R.id.txt_order_no);
            state = view.findViewById(R.id.txt_order_state);
            content = view.findViewById(R.id.layout_order_content);
        }
    }
}
