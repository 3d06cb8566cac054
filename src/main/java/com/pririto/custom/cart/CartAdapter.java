/*
 * Flattens a CartModel into one row list for a ListView and binds each row. Each shop assembly
 * gives a header row, one row per product and a spacer. When the model has invalid products, each
 * gets its own row plus a spacer, and a single "clear invalid" button comes last. getCount,
 * getItem and getItemViewType each walk this same layout separately, so a change to one must be
 * made to all three. Product rows send taps through ProductClickListener, which picks a
 * CartAdapterListener callback by view id; editMode switches rows between normal and edit controls
 * on the next bind.
 */
package com.pririto.custom.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：CartAdapter
 * 描述：购物车适配器
 */
public class CartAdapter extends BaseAdapter {
    private static final int TYPE_SHOP = 0;

    private static final int TYPE_PRODUCT = 1;

    /**
     * 共用一个空项目，隔开商家和商品！
     */
    private static final int TYPE_SPACE = 2;

    private static final int TYPE_INVALID_PRODUCT = 3;

    private static final int TYPE_CLEAR_INVALID = 4;

    /**
     * Must equal the number of distinct TYPE_ values (0 to 4): ListView needs every value returned
     * by getItemViewType to be below getViewTypeCount.
     */
    private static final int TYPE_COUNT = 5;

    private LayoutInflater inflater;
    private CartModel cartModel;
    /**
     * Read only when a row is bound, so a new value shows as rows are next drawn by getView.
     */
    private boolean editMode;
    /**
     * Built once and shared by every product row. The loading drawable serves as placeholder,
     * fallback and error image, and RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
     */
    private ImageOptions imageOptions;
    private CartAdapterListener listener;

    public CartAdapter(Context context, CartModel cartModel, CartAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.cartModel = cartModel;
        this.listener = listener;

        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Static so ProductListContainer can use it too; inflated with attachToRoot false, so the
     * caller returns or adds the view itself.
     */
    private static ProductViewHolder createProductViewHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_cart_product, parent, false);
        return new ProductViewHolder(view);
    }

    private static InvalidProductViewHolder createInvalidViewHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_cart_invalid_product, parent, false);
        return new InvalidProductViewHolder(view);
    }


    /**
     * Forwards the tap only when a listener is set; the clicked view is not passed on.
     */
    private void onShopClick(CartProductAssemble assemble, View view) {
        if (listener != null) {
            listener.onShopSelected(assemble);
        }
    }

    private void onClearInvalidClick(View view) {
        if (listener != null) {
            listener.onClearInvalid();
        }
    }

    /**
     * Replaces the listener given to the constructor; rows bound earlier keep the listener they
     * captured.
     */
    private void setListener(CartAdapterListener listener) {
        this.listener = listener;

    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        // With no model the list is empty, so ListView never calls getItem or getItemViewType,
        // which read the model without a null check.
        if (cartModel == null) {
            return 0;
        }
        // Example: shops with 2 and 1 products and 1 invalid product give 2 headers + 3 products +
        // 2 spacers = 7, then 1*2 + 1 = 10 rows.
        int count = 0;
        List<CartProductAssemble> assembles = cartModel.getAssemblies();
        //店铺头部
        count += assembles.size();
        for (CartProductAssemble assemble : assembles) {
            count += assemble.getProducts().size();
        }

        //每个店铺结束后空一行
        count += assembles.size();
        if (cartModel.hasInvalid()) {
            //失效商品+底部空行
            count += cartModel.getInvalidProducts().size() * 2;
            //清空失效商品按钮
            count += 1;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Checks the tail first: the last row is the clear button when invalid products exist, and
        // otherwise it is the last shop's spacer.
        int temp = getCount();

        if (cartModel.hasInvalid()) {
            //清空失效商品按钮！
            if (position >= temp - 1) {
                return null;
            }
        }

        //最后一项为空行
        temp--;
        if (position >= temp) {
            return null;
        }

        // count tracks the position of the row being visited. With the 10-row example, 0 is shop
        // A, 1–2 its products, 3 a spacer, 4 shop B, 5 its product, 6 a spacer, 7 the invalid
        // product and 8 its spacer.
        int count = 0;
        List<CartProductAssemble> assembles = cartModel.getAssemblies();
        for (CartProductAssemble assemble : assembles) {
            if (position == count) {
                //店铺信息
                return assemble;
            }
            count++;

            for (CartProduct product : assemble.getProducts()) {
                if (position == count) {
                    //商品信息
                    return product;
                }
                count++;
            }

            if (position == count) {
                //店铺结束后空行
                return null;
            }
            count++;
        }

        // Invalid products alternate with spacers, matching the *2 in getCount.
        for (CartProduct product : cartModel.getInvalidProducts()) {
            if (position == count) {
                //商品信息
                return product;
            }
            count++;
            if (position == count) {
                //商品底部空行
                return null;
            }
            count++;
        }

        //结束空行
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are added or removed above.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int count = 0;

        // Same order of checks as getItem; in the 10-row example position 9 gives
        // TYPE_CLEAR_INVALID and position 8 gives TYPE_SPACE.
        int temp = getCount();

        if (cartModel.hasInvalid()) {
            //清空失效商品！
            if (position >= temp - 1) {
                return TYPE_CLEAR_INVALID;
            }
        }

        //最后一项为空行
        temp--;
        if (position >= temp) {
            return TYPE_SPACE;
        }

        List<CartProductAssemble> assembles = cartModel.getAssemblies();
        for (CartProductAssemble assemble : assembles) {
            if (position == count) {
                //店铺信息
                return TYPE_SHOP;
            }
            count++;

            for (CartProduct product : assemble.getProducts()) {
                if (position == count) {
                    //商品信息
                    return TYPE_PRODUCT;
                }
                count++;
            }

            if (position == count) {
                //店铺结束后空行
                return TYPE_SPACE;
            }
            count++;

        }

        for (CartProduct product : cartModel.getInvalidProducts()) {
            if (position == count) {
                //商品信息
                return TYPE_INVALID_PRODUCT;
            }
            count++;
            if (position == count) {
                //商品底部空行
                return TYPE_SPACE;
            }
            count++;
        }

        //结束空行
        return TYPE_SPACE;
    }


    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only passes a convertView built for the same view type, so each case can cast
        // the tag to its own holder class.
        int itemType = getItemViewType(position);
        View view;
        switch (itemType) {
            case TYPE_SHOP:
                CartProductAssemble assemble = (CartProductAssemble) getItem(position);
                ShopViewHolder holder;
                // Shop rows keep their holder as the tag of the inflated root, so a recycled view
                // skips the findViewById lookups.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_cart_shop, parent, false);
                    holder = new ShopViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ShopViewHolder) convertView.getTag();
                }
                // The listener is set again on every bind so the lambda captures this row's
                // assembly, not the one the recycled view showed before.
                holder.assembleView.setOnClickListener(view1 -> onShopClick(assemble, view1));
                holder.shopNameView.setText(FormatUtils.nullToEmpty(assemble.getSeller().getName()));
                holder.stateView.setText(FormatUtils.nullToEmpty(assemble.getStatusInfo()));

                // Selected state drives the look of the select-all control; see isSelectAllChecked
                // for when it is true.
                holder.selectAllView.setSelected(assemble.isSelectAllChecked());

                view = convertView;
                break;
            case TYPE_PRODUCT:
                CartProduct product = (CartProduct) getItem(position);
                ProductViewHolder productViewHolder;
                if (convertView == null) {
                    productViewHolder = createProductViewHolder(parent);
                    // The tag goes on container, the view returned below, so the next convertView
                    // for this type carries it back.
                    productViewHolder.container.setTag(productViewHolder);
                } else {
                    productViewHolder = (ProductViewHolder) convertView.getTag();
                }

                // 将数据绑定到 ViewHolder 中
                productViewHolder.bind(product, listener, imageOptions, editMode);
                view = productViewHolder.container;
                break;
            case TYPE_INVALID_PRODUCT:
                CartProduct invalidProduct = (CartProduct) getItem(position);
                InvalidProductViewHolder invalidProductViewHolder;
                if (convertView == null) {
                    invalidProductViewHolder = createInvalidViewHolder(parent);
                    convertView = invalidProductViewHolder.container;
                    convertView.setTag(invalidProductViewHolder);

                } else {
                    invalidProductViewHolder = (InvalidProductViewHolder) convertView.getTag();
                }
                invalidProductViewHolder.bind(invalidProduct, listener, imageOptions, editMode);

                view = convertView;
                break;
            // Spacers never reuse convertView; a fresh blank view is made each time, with its
            // height from the space_15 dimension.
            case TYPE_SPACE:
                // 空行布局
                int height = parent.getResources().getDimensionPixelSize(R.dimen.space_15);
                View footerView = new View(parent.getContext());
                footerView.setMinimumHeight(height);
                view = footerView;
                break;
            case TYPE_CLEAR_INVALID:
                // Built in code on each call. The padding is 100 pixels, not dp, and the layout
                // params are MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
                TextView textView = new TextView(parent.getContext());
                textView.setText("清空失效商品");
                textView.setBackgroundColor(Color.WHITE);
                // 设置文本居中显示
                textView.setGravity(Gravity.CENTER);
                int padding = 100;
                textView.setPadding(padding, padding, padding, padding);
                textView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                view = textView;
                textView.setOnClickListener(v -> {
                    onClearInvalidClick(v);

                });
                break;
            // Unreachable while getItemViewType returns only the five types above.
            default:
                view = convertView;
                break;
        }

        return view;
    }


    /**
     * Only swaps the reference; the list shows the new data once it rebuilds its rows.
     */
    public void setCartModel(CartModel cartModel) {
        this.cartModel = cartModel;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Callbacks fired from the shop header, the clear button and ProductClickListener, which picks
     * among the product ones by view id.
     */
    public interface CartAdapterListener {

        //选择商家
        void onShopSelected(CartProductAssemble assemble);

        //点击商品
        void onProductClick(CartProduct product);

        //点击上传
        void onProductIconClick(CartProduct product);

        //点击商品删除
        void onProductDelete(CartProduct product);

        //点击清空失效商品
        void onClearInvalid();

        //改变数量
        void onQuantityChange(CartProduct product, boolean increase, ProductViewHolder holder);

        //点击单选框
        void onProductSelect(CartProduct product);

        //点击容器
        void onProductContainerClick(CartProduct product);
    }

    /**
     * Public because onQuantityChange hands it to the listener, which can then refresh the row
     * through updateState.
     */
    public static class ProductViewHolder {
        View container;                 // 商品项容器
        View selectView;                          // 商品选中状态
        ImageView iconView;               // 商品图标
        TextView titleView;               // 商品标题
        View normalStateView;
        View editStateView;
        TextView propertyView;            // 商品属性（正常状态下）
        TextView numberView;              // 商品数量
        TextView priceView;               // 商品价格
        View uploadView;
        View minusView;
        View addView;
        TextView editPropertyView;
        TextView editNumberView;
        View deleteView;

        /**
         * Kept from the last bind; product is what updateState reads, so bind must run before
         * updateState is called directly.
         */
        private ImageOptions imageOptions;
        private CartProduct product;

        public ProductViewHolder(View view) {
            container = view.findViewById(R.id.container);
            selectView = view.findViewById(R.id.item_select);
            iconView = view.findViewById(R.id.item_icon);
            titleView = view.findViewById(R.id.item_title);
            normalStateView = view.findViewById(R.id.rl_state_normal);
            editStateView = view.findViewById(R.id.rl_state_edit);
            propertyView = view.findViewById(R.id.item_property);
            numberView = view.findViewById(R.id.item_number);
            priceView = view.findViewById(R.id.item_price);
            uploadView = view.findViewById(R.id.item_upload);

            minusView = view.findViewById(R.id.img_edit_minus);
            editNumberView = view.findViewById(R.id.img_edit_number);
            addView = view.findViewById(R.id.img_edit_add);
            editPropertyView = view.findViewById(R.id.txt_edit_goods_property);
            deleteView = view.findViewById(R.id.btn_edit_delete);
        }

        /**
         * One ProductClickListener is shared by all seven views and tells them apart by view id in
         * onClick. With a null listener, no click listeners are set.
         */
        public void bind(CartProduct product, CartAdapterListener listener, ImageOptions imageOptions, boolean isEditMode) {
            this.product = product;
            this.imageOptions = imageOptions;

            // 设置点击事件
            if (listener != null) {
                // 为每个需要处理点击事件的视图设置 OnClickListener
                ProductListContainer.ProductClickListener clickListener = new ProductListContainer.ProductClickListener(product, listener, this);

                container.setOnClickListener(clickListener);
                selectView.setOnClickListener(clickListener);
                uploadView.setOnClickListener(clickListener);
                iconView.setOnClickListener(clickListener);

                addView.setOnClickListener(clickListener);
                minusView.setOnClickListener(clickListener);
                deleteView.setOnClickListener(clickListener);
            }

            updateState(isEditMode);

        }

        /**
         * Shows the select box only for products that are on sale and ready to order. An on-sale
         * product that is not ready shows the upload button if it is custom. INVISIBLE keeps the
         * box's space so rows stay aligned.
         */
        public void updateState(boolean isEditMode) {
            selectView.setSelected(product.isSelected());
            if (!product.isInSale()) {
                // 已下架
                // 不显示勾选框
                selectView.setVisibility(View.INVISIBLE);
                // 不显示上传按钮
                uploadView.setVisibility(View.GONE);
            } else {
                if (product.isReadyToOrder()) {
                    selectView.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);
                } else {
                    // 不显示勾选框
                    selectView.setVisibility(View.INVISIBLE);
                    if (product.isCustom()) {
                        // 显示上传按钮（如果需要）
                        uploadView.setVisibility(View.VISIBLE);
                    } else {
                        // 否则不显示
                        uploadView.setVisibility(View.GONE);
                    }
                }
            }


            titleView.setText(FormatUtils.nullToEmpty(product.getTitle()));

            // The normal and edit blocks both get filled on every bind, so switching mode needs no
            // new data.
            propertyView.setText(product.getPvstrDisplay());
            numberView.setText("x " + String.valueOf(product.getNumber()));
            // Unit price is shown with a ¥ prefix, formatted by MoneyFormatter.
            priceView.setText("¥" + MoneyFormatter.format(product.getEachprice()));



            editPropertyView.setText(product.getPvstrDisplay());
            editNumberView.setText(String.valueOf(product.getNumber()));

            // Loads the cover image into the icon with the shared options, which set the loading
            // drawable as placeholder.
            ImageLoader.getInstance().displayWithOptions(product.getCoverpic(), iconView, imageOptions);

            // Hidden blocks use INVISIBLE rather than GONE, so the row height stays the same in
            // both modes.
            if (isEditMode) {
                editStateView.setVisibility(View.VISIBLE);
                normalStateView.setVisibility(View.INVISIBLE);
            } else {
                editStateView.setVisibility(View.INVISIBLE);
                normalStateView.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Invalid rows only show an icon, a title and a delete button; there is no selection or
     * quantity editing.
     */
    private static class InvalidProductViewHolder {
        View container;
        ImageView iconView;               // 商品图标
        TextView titleView;               // 商品标题
        View deleteView;

        private ImageOptions imageOptions;
        private CartProduct product;

        InvalidProductViewHolder(View view) {
            container = view.findViewById(R.id.container);
            iconView = view.findViewById(R.id.item_icon);
            titleView = view.findViewById(R.id.item_title);
            deleteView = view.findViewById(R.id.btn_edit_delete);
        }

 
        /**
         * Uses the two-argument ProductClickListener, so holder is null, and only the icon and
         * delete views get it.
         */
        void bind(CartProduct product, CartAdapterListener listener, ImageOptions imageOptions, boolean isEditMode) {
            this.product = product;
            this.imageOptions = imageOptions;


            // 设置点击事件
            if (listener != null) {
                // 为每个需要处理点击事件的视图设置 OnClickListener
                ProductListContainer.ProductClickListener clickListener = new ProductListContainer.ProductClickListener(product, listener);

                iconView.setOnClickListener(clickListener);
                deleteView.setOnClickListener(clickListener);
            }


            titleView.setText(FormatUtils.nullToEmpty(product.getTitle()));

            ImageLoader.getInstance().displayWithOptions(product.getCoverpic(), iconView, this.imageOptions);

            updateState(isEditMode);


        }

        /**
         * The delete button shows only in edit mode and otherwise takes no space (GONE).
         */
        public void updateState(boolean isEditMode) {
            if (isEditMode) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Adds one ProductViewHolder row per product straight into a ViewGroup instead of going
     * through the list adapter.
     */
    private static class ProductListContainer {
        private static final String TAG = "d$c";

        /**
         * The constructor copies the caller's list into this one, so later changes to that list
         * are not seen here.
         */
        private final List<CartProduct> products = new ArrayList<>();

        private CartAdapterListener listener;
        private ViewGroup container;
        private ImageOptions imageOptions;

        private boolean editMode;


        // 构造函数，接收容器、产品列表和点击监听器
        public ProductListContainer(
                @NonNull ViewGroup container,
                @NonNull List<CartProduct> products,
                ImageOptions imageOptions,
                CartAdapterListener listener, boolean isEditMode) {

            this.container = container;
            this.products.addAll(products);
            this.imageOptions = imageOptions;
            this.listener = listener;
            this.editMode = isEditMode;

        }


        // 返回产品数量
        private int getCount2() {
            return products.size();
        }

        /**
         * Each call inflates and appends new rows; calling it twice adds every product twice.
         */
        public void renderProducts() {
            for (CartProduct product : products) {
                // 创建商品视图 ViewHolder
                ProductViewHolder holder = createProductViewHolder(container);
                holder.bind(product, listener, imageOptions, editMode);
                // 将创建的视图添加到容器中
                container.addView(holder.container);
            }
        }


        // 根据索引获取产品
        public CartProduct getProduct(int index) {
            // Returns null for any index outside 0 to size-1 instead of throwing.
            if (index >= 0 && index < products.size()) {
                return products.get(index);
            }
            return null;
        }

        public void setListener(CartAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Maps the clicked view's id to one CartAdapterListener callback; ids not matched below do
         * nothing.
         */
        static class ProductClickListener implements View.OnClickListener {
            private final CartProduct product;
            private final CartAdapterListener listener;

            /**
             * Null when built by the two-argument constructor, as for invalid rows, in which case
             * onQuantityChange receives null.
             */
            private final ProductViewHolder holder;

            // 构造函数，传入产品和监听器
            public ProductClickListener(CartProduct product, CartAdapterListener listener, ProductViewHolder holder) {
                this.product = product;
                this.listener = listener;
                this.holder = holder;
            }

            public ProductClickListener(CartProduct product, CartAdapterListener listener) {
                this.product = product;
                this.listener = listener;
                this.holder = null;

            }

            // 处理点击事件
            @Override
            public void onClick(View view) {
                // A null product or listener makes every tap a no-op.
                if (product != null && listener != null) {
                    int viewId = view.getId();
                    if (viewId == R.id.item_select) {
                        // 通知监听器商品被选中
                        listener.onProductSelect(product);
                    } else if (viewId == R.id.item_icon) {
                        listener.onProductClick(product);
                    } else if (viewId == R.id.item_upload) {
                        listener.onProductIconClick(product);
                    } else if (viewId == R.id.container) {
                        listener.onProductContainerClick(product);

                    } else if (viewId == R.id.img_edit_add) {
                        listener.onQuantityChange(product, true, holder);
                    } else if (viewId == R.id.img_edit_minus) {
                        listener.onQuantityChange(product, false, holder);
                    } else if (viewId == R.id.btn_edit_delete) {
                        listener.onProductDelete(product);
                    }

                }
            }
        }
    }

    /**
     * Found once per inflated shop view and kept in its tag by getView.
     */
    private static class ShopViewHolder {

        public View assembleView;
        View selectAllView;
        TextView shopNameView;
        TextView stateView;

        ShopViewHolder(View view) {
            assembleView = view.findViewById(R.id.assemble);
            selectAllView = view.findViewById(R.id.assemble_all_select);
            shopNameView = view.findViewById(R.id.assemble_shop_name);
            stateView = view.findViewById(R.id.assemble_state);
        }
    }

}
