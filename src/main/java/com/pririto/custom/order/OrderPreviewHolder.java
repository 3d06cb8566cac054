/*
 * Builds one seller's block of an order preview. It inflates item_preview_order into a parent,
 * adds it, and fills the shop name, one row per cart product, postage, item count, total price and
 * remark from a CartProductAssemble. The constructor sets editable and the listener before
 * bindViews and bind, because bindViews hides the controls in read-only mode and bind hands the
 * listener to each ProductRowHolder. A RemarkWatcher copies remark edits back into the assemble's
 * description. refresh() rewrites the counts and prices from the same assemble and rows, and
 * toCartsBean() copies the assemble's totals into a request bean.
 */
package com.pririto.custom.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.cart.CartProduct;
import com.pririto.custom.cart.CartProductAssemble;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.AddAndSubView;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewHolder {

    /**
     * Package-private view references, assigned once by bindViews from the inflated
     * item_preview_order layout.
     */
    LinearLayout previewLayout;
    ImageView shopImage;
    TextView shopName;
    LinearLayout productsLayout;
    AddAndSubView productNumber;
    LinearLayout copiesLayout;
    TextView postage;
    EditText remark;
    TextView productCount;
    TextView totalPrice;

    /**
     * Set by bind, which stores it even when it is null; refresh and toCartsBean dereference it,
     * so they need an earlier bind with a non-null assemble.
     */
    private CartProductAssemble assemble;
    /**
     * Defaults to true and is overwritten by the five-argument constructor before bindViews reads
     * it.
     */
    private boolean editable = true;
    /**
     * Filled by bind with every row it creates, and walked by refresh to update each row's
     * quantity and prices.
     */
    private List<ProductRowHolder> productViews = new ArrayList<>();
    /**
     * Copied into each ProductRowHolder when bind creates it.
     */
    private ProductClickListener listener;

    /**
     * Editable mode with no click listener, so product images get no click handler.
     */
    OrderPreviewHolder(ViewGroup parent, CartProductAssemble assemble, final ImageOptions options) {
        this(parent, assemble, options, true, null);
    }


    /**
     * 从layout文件中bind视图组件
     */
    private void bindViews(final View rootView) {
        shopImage = (ImageView) rootView.findViewById(R.id.img_order_shop);
        shopName = (TextView) rootView.findViewById(R.id.txt_order_shop_name);

        productsLayout = (LinearLayout) rootView.findViewById(R.id.ll_products);
        productNumber = (AddAndSubView) rootView.findViewById(R.id.btn_product_number);
        copiesLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_copies);
        postage = (TextView) rootView.findViewById(R.id.txt_order_postage);
        remark = (EditText) rootView.findViewById(R.id.edit_order_remark);
        productCount = (TextView) rootView.findViewById(R.id.txt_product_count);
        totalPrice = (TextView) rootView.findViewById(R.id.txt_sub_order_total_price);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.ll_preview_order_item);

        // Read-only mode hides the quantity stepper and turns the remark field into display text,
        // with no hint and no focus or editing.
        if (!editable) {
            productNumber.setVisibility(View.GONE);

            remark.setHint("");
            remark.setEnabled(false);
            remark.setFocusable(false);
        }
    }

    /**
     * 绑定数据
     */
    public void bind(CartProductAssemble assemble, final ImageOptions options) {
        this.assemble = assemble;
        if (assemble == null) return;
        // Only editable mode asks the assemble to recompute its product price; read-only mode
        // shows the stored values unchanged.
        if (editable) {
            assemble.computeProductPrice();
        }

        // Without a seller, the shop name keeps whatever text the layout gives it.
        if(assemble.getSeller() != null){
            BaseActivity.setTextOrEmpty(shopName,assemble.getSeller().getNickname());
        }

        // Removes the rows of any earlier bind so products are not shown twice.
        productsLayout.removeAllViews();
        int totalNum = 0;
        for (CartProduct value : assemble.getProducts()) {
            // Each row inflates and adds itself to productsLayout, so the rows appear in the order
            // that getProducts returns them.
            ProductRowHolder holder = new ProductRowHolder(productsLayout, value, options, listener);
            // Editable mode shows the row total and hides the unit price. Read-only mode shows the
            // unit price and makes the row total INVISIBLE, which keeps its space in the layout.
            if (editable) {
                holder.rowTotalPrice.setVisibility(View.VISIBLE);
                holder.unitPrice.setVisibility(View.GONE);
            } else {
                holder.rowTotalPrice.setVisibility(View.INVISIBLE);
                holder.unitPrice.setVisibility(View.VISIBLE);
            }

            productViews.add(holder);
            // Sums quantities, not rows: two products with numbers 2 and 3 give "共5件商品".
            totalNum += value.getNumber();
        }

        // The copies section is hidden whenever bind runs.
        copiesLayout.setVisibility(View.GONE);
        postage.setText("快递 ¥" + MoneyFormatter.format(assemble.getPostPrice()));
        productCount.setText("共" + totalNum + "件商品");
        totalPrice.setText("¥" + MoneyFormatter.format(assemble.getTotalPrice()));

        BaseActivity.setTextOrEmpty(remark,assemble.getDescription());
    }

    /**
     * Copies the seller id, total, product price, postage and description from the bound assemble,
     * which must have a seller.
     */
    public RequestCartToOrder.CartsBean toCartsBean() {

        RequestCartToOrder.CartsBean cartsBean = new RequestCartToOrder.CartsBean();
        cartsBean.setSellerid(assemble.getSeller().getSellerId());
        cartsBean.setAmount(assemble.getTotalPrice());
        cartsBean.setProdprice(assemble.getProdPrice());
        cartsBean.setPostprice(assemble.getPostPrice());
        cartsBean.setDesc(assemble.getDescription());

        return cartsBean;
    }

    /**
     * Takes effect only for rows created by a later bind, because each row keeps the listener it
     * was built with.
     */
    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads the assemble and updates the texts without recomputing prices or rebuilding rows;
     * row count and order stay as the last bind left them.
     */
    public void refresh() {
        int totalCount = 0;
        for (CartProduct product : assemble.getProducts()) {
            totalCount += product.getNumber();
        }

        postage.setText("快递 ¥" + MoneyFormatter.format(assemble.getPostPrice()));
        productCount.setText("共" + totalCount + "件商品");
        totalPrice.setText("¥" + MoneyFormatter.format(assemble.getTotalPrice()));

        for (ProductRowHolder rowHolder : productViews) {
            rowHolder.refresh();
        }

    }

    OrderPreviewHolder(ViewGroup parent, CartProductAssemble assemble, final ImageOptions options,
                       boolean editable, ProductClickListener listener) {
        this.listener = listener;
        this.editable = editable;

        // Inflates with attachToRoot false and then adds the view explicitly, so the root is added
        // once.
        Context c = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(c);
        View rootView = inflater.inflate(R.layout.item_preview_order, parent, false);
        bindViews(rootView);

        parent.addView(rootView);

        // The watcher is attached after bind, so the initial remark text that bind sets is not
        // written back into the assemble.
        bind(assemble, options);
        // The watcher keeps the constructor's assemble, not one passed to a later bind call.
        MoneyFormatter.setTextWatcher(remark,new RemarkWatcher(assemble));
    }

    /**
     * Only afterTextChanged acts: it stores the whole remark text as the assemble's description.
     */
    private static class RemarkWatcher implements TextWatcher {
        private final CartProductAssemble assemble;

        private RemarkWatcher(CartProductAssemble assemble) {
            this.assemble = assemble;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null assemble makes edits have no effect.
            if (assemble == null) {
                return;
            }
            assemble.setDescription(s.toString());
        }
    }

    /**
     * One product row inside productsLayout, showing image, title, SKU text, quantity and either
     * the row total or the unit price.
     */
    public static class ProductRowHolder {
        RelativeLayout rootLayout;
        ImageView productImage;
        TextView unitPrice;
        TextView productName;
        TextView skuName;
        TextView quantity;
        TextView rowTotalPrice;

        private CartProduct product;
        private ProductClickListener listener;

        /**
         * Same inflate, add and bind order as the outer holder. The listener is stored before bind
         * because bind checks it when deciding whether to attach the image click.
         */
        ProductRowHolder(ViewGroup parent, CartProduct product, final ImageOptions options,
                         ProductClickListener listener) {
            this.listener = listener;
            Context c = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(c);
            View rootView = inflater.inflate(R.layout.item_preview_order_product, parent, false);

            bindViews(rootView);

            parent.addView(rootView);
            bind(product, options);
        }

        /**
         * 从layout文件中bind视图组件
         */
        private void bindViews(final View rootView) {
            productImage = (ImageView) rootView.findViewById(R.id.img_product);
            unitPrice = (TextView) rootView.findViewById(R.id.txt_order_each_price);
            productName = (TextView) rootView.findViewById(R.id.txt_product_name);
            skuName = (TextView) rootView.findViewById(R.id.txt_product_sku_name);
            quantity = (TextView) rootView.findViewById(R.id.txt_product_number);
            rowTotalPrice = (TextView) rootView.findViewById(R.id.txt_product_total_price);
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_order_product);
        }

        /**
         * 商品图片点击回调
         */

        private void onItemClick(View v) {
            // Reached only when bind attached the click, which it does only for a non-null
            // listener.
            listener.onProductClick(product);
        }

        /**
         * 绑定数据
         */
        public void bind(CartProduct product, final ImageOptions options) {
            this.product = product;
            // Only the product image is clickable, and only when a listener exists.
            if (listener != null) {
                productImage.setOnClickListener(this::onItemClick);
            }

            ImageLoader.getInstance().displayWithOptions(this.product.getCoverpic(), productImage, options);
            BaseActivity.setTextOrEmpty(productName,this.product.getTitle());

            String skuname = this.product.getPvstrDisplay();
            BaseActivity.setTextOrEmpty(skuName,skuname);

            // Fills quantity and both price texts through the same code that later refreshes use.
            refresh();
        }

        public void refresh() {
            // The quantity reads "x " plus the number, for example "x 3". With eachprice 12.5, the
            // row total is 37.5 before formatting.
            quantity.setText("x ".concat(String.valueOf(product.getNumber())));
            // The row total is getEachprice times the quantity, the unit price is getEachprice.
            // Which one is visible depends on the outer holder's editable mode.
            rowTotalPrice.setText("¥".concat(MoneyFormatter.format(product.getEachprice() * product.getNumber())));
            unitPrice.setText("¥".concat(MoneyFormatter.format(product.getEachprice())));
        }
    }

    /**
     * Receives the CartProduct of the row whose image was tapped.
     */
    public interface ProductClickListener {
        void onProductClick(CartProduct product);
    }
}
