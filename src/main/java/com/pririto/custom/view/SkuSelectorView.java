/*
 * A product option panel: it inflates a fixed layout into itself, builds one row of radio buttons
 * per product property, and records the shopper's chosen value for each property in a SkuSelect
 * map keyed by property id. bindProduct is the entry point and has to run before any tap is
 * handled, because it sets the product, builds the rows and wires the buttons. Each value tap
 * updates the map and recomputes which values still form a listed combination. It then refreshes
 * the stock, price, image and summary text, re-clamps the quantity and reports to the
 * SkuSelectListener. Selections travel as ppath strings such as "1:11;2:22", and the confirm
 * button checks the selection and the stock before handing the result to the listener.
 */
package com.pririto.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageLoader.ImageDownloader.Scheme;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sku选择面板
 */
public class SkuSelectorView extends ViewGroup {

    private static final String TAG = "SkuSelectorView";
    
    private int panelWidth;
    private ProductDetail product;
    private SkuSelect skuSelect;

    /**
     * Set by bindProduct from the product type; when true the local info layout is shown, the
     * price, notice and image setters write to the local views, and the stock text is never
     * written.
     */
    private boolean isLocal;//是否是写真印品

    /**
     * Last path passed to setImage, stored even when no image view was found; a tap on the image
     * sends it to onImagePreview.
     */
    private String imagePath;

    /**
     * Optional; every callback site checks it for null, and onConfirmClick does nothing at all
     * without it.
     */
    private SkuSelectListener listener;
    /**
     * Built once on the first bindProduct and reused for every network image load after that.
     */
    private ImageOptions imageOptions;
    /**
     * The toast currently shown, kept so the next showToast can cancel it first rather than queue
     * behind it.
     */
    private Toast toast;

    private View rootView;
    private View productInfoLayout, productInfoLocalLayout;
    private ImageView localImage;
    private TextView localPriceText;
    private TextView localNoticeText;
    private View numbersLayout;
    private TextView selectNoticeText;
    private ImageView addCountButton;
    private ImageView reduceCountButton;
    private LinearLayout dynamicPropsLayout;
    /**
     * Holds the purchase quantity as its text; several methods parse it back with
     * Integer.parseInt, so it must always hold a plain integer.
     */
    private TextView countText;
    private TextView quantityText;//库存
    private ImageView smImage;
    private TextView priceText;
    private View bottomLayout;
    private View confirmButton;

    /**
     * Reports the current selection to the listener. ppath and the name path are null when no
     * SkuSelect exists yet, and the matching SKU entry is looked up only once every property has a
     * value; otherwise it is sent as null.
     */
    private void notifySkuChanged() {
        if (listener != null) {
            int quantity = Integer.parseInt(countText.getText().toString());//数量
            String ppath = null;
            String pathTxt = null;
            ProductDetail.PvMapSku pvMapSku = null;
            if (skuSelect != null) {
                ppath = skuSelect.getPpath();
                pathTxt = skuSelect.getFullNamePath();

                if (skuSelect.isSelectedAllSkus()) {
                    // already all selected
                    pvMapSku = product.findPvMapSku(ppath);
                }
            }

            listener.onSkuChanged(ppath, quantity, pathTxt, pvMapSku);
        }
    }

    /**
     * Clears the selected flag on every child of the container, then sets it on the given child,
     * so at most one button per property row looks selected; a null child just clears the row.
     */
    private void setSingleSelected(ViewGroup container, View child) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View btn = container.getChildAt(i);
                btn.setSelected(false);
            }
        }
        if (child != null) {
            child.setSelected(true);
        }
    }

    /**
     * Returns the image view of the regular layout, even when the panel is in local mode.
     */
    public ImageView getImageView() {
        return smImage;
    }

    /**
     * 赋值显示
     */
    private void refreshPriceAndImage(String imagePath) {
        // Recomputes which values can still be chosen before pushing those flags to the radio
        // buttons, then rebuilds the summary line; updateRadioStates only copies the flags that
        // refreshValueFormats has just set, so this order is needed.
        refreshValueFormats();
        updateRadioStates();
        updateSelectedText();

        //已选择所有规格
        if (!skuSelect.isEmpty() && skuSelect.isSelectedAllSkus()) {
            String ppath = skuSelect.getPpath();
            ProductDetail.PvMapSku skuItem = product.findPvMapSku(ppath);

            // A full selection with no listed SKU, or with no item data, shows zero stock and
            // price and sets the count to 0, returning before the image update; callers that run
            // updateQuantity afterwards raise that 0 back to 1.
            if (skuItem == null || skuItem.getSkuItem() == null) {
                setQuantityView("库存0件");
                setPriceView("0");
                countText.setText("0");
                return;
            } else {
                ProductDetail.PvMapSku.SkuItemProp skuItemProp = skuItem.getSkuItem();

                int quantity = skuItemProp.getQuantity();

                // A negative stock means unlimited and is shown as 9999, which matches
                // unlimitedIfNegative.
                if (quantity < 0) {
                    setQuantityView("库存9999件");
                } else {
                    setQuantityView("库存" + quantity + "件");
                }

                setPriceView("¥" + MoneyFormatter.format(skuItemProp.getPrice()));
            }
        }

        // The image changes only for a non-empty path, so a value without its own picture leaves
        // the current image in place.
        if (!TextUtils.isEmpty(imagePath)) {
            setImage(imagePath);
        }
    }

    //enable or disable
    private void setRadioEnabled(RadioButton rd, boolean enable) {
        // Disabling also drops the selected look of the button, but leaves the SkuSelect entry for
        // that property as it was.
        if (rd == null) return;

        rd.setEnabled(enable);

        if (!enable) {
            rd.setSelected(false);
        }
    }

    /**
     * Clamps the requested count to between 1 and the current stock and sets the plus and minus
     * icons to match. The upper bound is applied first and the lower bound last, so with stock 0
     * the count still ends at 1. Example: stock 5 and a request of 7 give 5, with plus disabled
     * and minus enabled; a request of 0 gives 1, with minus disabled.
     */
    private void updateQuantity(int newQuantity) {
        int quantity = getCurrentQuantity();

        if (newQuantity >= quantity) {
            newQuantity = quantity;
            addCountButton.setImageResource(R.drawable.item_count_plus_disable);
        } else {
            addCountButton.setImageResource(R.drawable.item_count_plus_enable);
        }

        if (newQuantity > 1) {
            reduceCountButton.setImageResource(R.drawable.item_count_reduce_enable);
        } else {
            reduceCountButton.setImageResource(R.drawable.item_count_reduce_disable);
            newQuantity = 1;
        }

        countText.setText(String.valueOf(newQuantity));
    }

    /**
     * When every property has a value the line lists the chosen names; otherwise it prompts with
     * all property names, not just the missing ones. An empty map counts as fully chosen, so it
     * shows the chosen prefix with nothing after it, and a null SkuSelect gives an empty line. The
     * text goes to the visible notice view and to the listener.
     */
    private void updateSelectedText() {
        String selectedText = "";
        if (skuSelect != null) {
            boolean all_selected = skuSelect.isSelectedAllSkus();
            if (all_selected) {
                selectedText = "已选 " + skuSelect.getUserSelectSkuNameString();
            } else {
                selectedText = "请选择 " + skuSelect.getPropNameString();
            }
        }
        setSelectSkuView(selectedText);
        if (listener != null) {
            listener.onSelectTextChanged(selectedText);
        }
    }

    /**
     * One parsed ppath pair: a property id and the value id chosen for it.
     */
    public static class SkuIdPair {
        public long propId;
        public long valueId;

        public SkuIdPair(long propId, long valueId) {
            this.propId = propId;
            this.valueId = valueId;
        }
    }

    /**
     * The shopper's choices, one entry per property, keyed by the property id as a string. An
     * entry keeps its last value id and name after being unselected, so every reader also checks
     * the selected flag. Iteration follows HashMap order, so the strings built here need not
     * follow the order in which properties were added.
     */
    private static class SkuSelect implements Serializable {
        private final HashMap<String, SkuPropertySelect> skuSelectMap;

        public SkuSelect() {
            skuSelectMap = new HashMap<>();
        }

        /**
         * Joins the chosen property and value names as "name:value" pairs separated by semicolons
         * and drops the trailing separator; unselected properties are left out, and an empty map
         * gives an empty string.
         */
        public String getFullNamePath() {
            StringBuilder path = new StringBuilder();
            for (SkuPropertySelect sp : skuSelectMap.values()) {
                if (sp.isSelected() && sp.getSkuId() != null) {
                    path.append(sp.getPropName());
                    path.append(":");
                    path.append(sp.getSkuName());
                    path.append(";");
                }
            }
            String ret = path.toString();
            if (ret.endsWith(";")) {
                ret = ret.substring(0, ret.length() - 1);
            }
            return ret;
        }

        /**
         * 1:11;2:22
         */
        public String getPpath() {
            // Same walk as getFullNamePath but with ids, giving the ppath used to look up a SKU.
            // Example: property 1 on value 11 with property 2 unselected gives "1:11".
            StringBuilder path = new StringBuilder();
            for (SkuPropertySelect sp : skuSelectMap.values()) {
                if (sp.isSelected() && sp.getSkuId() != null) {
                    path.append(sp.getPropId());
                    path.append(":");
                    path.append(sp.getSkuId());
                    path.append(";");
                }
            }
            String ret = path.toString();
            if (ret.endsWith(";")) {
                ret = ret.substring(0, ret.length() - 1);
            }
            return ret;
        }

        /**
         * Every property name, chosen or not, separated by spaces.
         */
        public String getPropNameString() {
            String name = "";
            for (Map.Entry<String, SkuPropertySelect> entry : skuSelectMap.entrySet()) {
                name += " " + entry.getValue().getPropName();
            }
            return name.trim();
        }

        /**
         * Names of the properties that still have no value, used in the confirm prompt.
         */
        public String getUnSelectPropNameString() {
            String name = "";
            for (Map.Entry<String, SkuPropertySelect> entry : skuSelectMap.entrySet()) {
                SkuPropertySelect p = entry.getValue();
                if (!p.isSelected()) {
                    name += " " + p.getPropName();
                }
            }
            return name.trim();
        }

        /**
         * Chosen value names, each in double quotes and followed by a space, with the last space
         * trimmed off.
         */
        public String getUserSelectSkuNameString() {
            String name = "";
            for (Map.Entry<String, SkuPropertySelect> entry : skuSelectMap.entrySet()) {
                SkuPropertySelect p = entry.getValue();
                if (p.isSelected()) {
                    name += "\"" + p.getSkuName() + "\" ";
                }
            }
            return name.trim();
        }

        public boolean isEmpty() {
            return skuSelectMap.isEmpty();
        }

        /**
         * True only when no entry is unselected, which makes an empty map count as fully selected;
         * callers that need real choices also test isEmpty.
         */
        public boolean isSelectedAllSkus() {
            boolean all_selected = true;
            for (Map.Entry<String, SkuPropertySelect> entry : skuSelectMap.entrySet()) {
                SkuPropertySelect p = entry.getValue();
                if (!p.isSelected()) {
                    all_selected = false;
                    break;
                }
            }
            return all_selected;
        }

        /**
         * Registers a property as unselected; a repeated property id replaces the old entry and
         * discards any choice it held.
         */
        public void put(String propId, String propName) {
            SkuPropertySelect skuSelect = new SkuPropertySelect();
            skuSelect.setPropId(propId);
            skuSelect.setPropName(propName);
            skuSelect.setSelected(false);

            skuSelectMap.put(propId, skuSelect);
        }

        /**
         * Expects a non-null id, since it calls toString on it.
         */
        public void remove(Long propId) {
            skuSelectMap.remove(propId.toString());
        }

        /**
         * Ignores property ids that were never registered through put.
         */
        public void setSelectedSkuId(String propId, String skuId, String skuName) {
            SkuPropertySelect skuSelect = skuSelectMap.get(propId);
            if (skuSelect == null) {
                return;
            }
            skuSelect.setSkuId(skuId);
            skuSelect.setSkuName(skuName);
            skuSelect.setSelected(true);
        }

        /**
         * Clears the flag only when the stored value id matches and returns false otherwise, so
         * the click handler leaves the button as it was.
         */
        public boolean unSelectSku(String propId, String skuId) {
            SkuPropertySelect skuSelect = skuSelectMap.get(propId);
            if (skuSelect == null) {
                return false;
            }
            if (skuId.equals(skuSelect.getSkuId())) {
                skuSelect.setSelected(false);
                return true;
            }
            return false;

        }

        /**
         * State for one property. compareTo orders entries by property id as strings, so "10"
         * sorts before "9".
         */
        public static class SkuPropertySelect implements Comparable<SkuPropertySelect>, Serializable {
            private String propId;
            private String propName;
            private boolean isSelected;
            private String skuId;
            private String skuName;

            public String getPropId() {
                return propId;
            }

            public String getPropName() {
                return propName;
            }

            public String getSkuId() {
                return skuId;
            }

            public String getSkuName() {
                return skuName;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setPropId(String propId) {
                this.propId = propId;
            }

            public void setPropName(String propName) {
                this.propName = propName;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            public void setSkuId(String skuId) {
                this.skuId = skuId;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            @Override
            public int compareTo(@NonNull SkuSelect.SkuPropertySelect skuPropertySelect) {
                return this.getPropId().compareTo(skuPropertySelect.getPropId());
            }

        }

    }

    /**
     * 已选规格的索引
     *
     * @param skuProps
     * @param ppath
     * @return
     */
    private static SkuSelect buildSkuSelect(List<ProductDetail.SkuProp> skuProps, String ppath) {
        // Builds a selection map without any views. Every property is registered, and a property
        // is marked chosen only if the ppath names its id with a value id found in its value list.
        // Example: properties 1 and 2 with ppath "1:11;9:5" mark property 1 on value 11 only if 11
        // is listed, and leave property 2 unchosen. A null property list gives null.
        SkuSelect skuSelect = new SkuSelect();

        if (skuProps == null) return null;

        List<SkuIdPair> selectedSkuIdPairs = null;
        if (!TextUtils.isEmpty(ppath)) {
            selectedSkuIdPairs = new ArrayList<>();
            String[] pairStrings = ppath.split(";");
            if (pairStrings.length > 0) {
                for (String pairString : pairStrings) {
                    if (!TextUtils.isEmpty(pairString)) {
                        String[] ids = pairString.split(":");
                        if (ids.length == 2) {
                            // Pairs that do not split into exactly two numeric parts are dropped;
                            // parse failures are printed and skipped.
                            try {
                                long propId = Long.parseLong(ids[0]);
                                long valueId = Long.parseLong(ids[1]);
                                selectedSkuIdPairs.add(new SkuIdPair(propId, valueId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        for (ProductDetail.SkuProp skuPropertie : skuProps) {
            //规格添加
            skuSelect.put(String.valueOf(skuPropertie.getPropId()), skuPropertie.getPropName());

            List<ProductDetail.SkuProp.SkuValue> skuValues = skuPropertie.getValues();
            // A property without values stays registered but can never be marked chosen.
            if (skuValues == null || skuValues.isEmpty()) continue;

            //默认未选
            SkuIdPair skuIdPair = null;

            if (selectedSkuIdPairs != null) {
                for (SkuIdPair pair : selectedSkuIdPairs) {
                    // If the ppath names this property more than once, the first pair wins.
                    if (skuPropertie.getPropId() == pair.propId) {
                        skuIdPair = pair;
                        break;
                    }
                }
            }

            if (skuIdPair == null) continue;

            //add valueId
            for (ProductDetail.SkuProp.SkuValue skuValue : skuValues) {
                String valueId = String.valueOf(skuValue.getValueId());
                String valueName = skuValue.getName();

                if (skuIdPair.valueId == skuValue.getValueId()) {
                    //已选规格
                    skuSelect.setSelectedSkuId(String.valueOf(skuPropertie.getPropId()), valueId, valueName);
                    break;
                }

            }

        }
        return skuSelect;
    }

    /**
     * For products whose type string equals "pailide", swaps the three size drawables for the lomo
     * drawables; any other id, and any other product, passes through unchanged.
     */
    private int mapSizeResource(int srcResId) {
        if (product == null || !"pailide".equals(product.getProdtype())) {
            return srcResId;
        }

        int dstResId = srcResId;
        //拍立得
        if (R.drawable.size_three == srcResId) {
            dstResId = R.drawable.size_lomo_3;
        } else if (R.drawable.size_four == srcResId) {
            dstResId = R.drawable.size_lomo_4;
        } else if (R.drawable.size_five == srcResId) {
            dstResId = R.drawable.size_lomo_5;
        }

        return dstResId;
    }

    /**
     * HTTP and HTTPS paths go to the image loader with the shared options. Any other path is
     * turned into a size drawable id by AppConstants2, which is applied only when it is positive,
     * so an unknown path leaves the image as it was.
     */
    public void setImage(String imagePath) {
        this.imagePath = imagePath;

        ImageView imageView = isLocal ? localImage : smImage;

        if (imageView == null) {
            return;
        }

        if (!TextUtils.isEmpty(imagePath)) {

            Scheme scheme = Scheme.ofUri(imagePath);

            if (scheme == Scheme.HTTP || scheme == Scheme.HTTPS) {
                ImageLoader.getInstance().displayWithOptions(imagePath, imageView, imageOptions);
            } else {
                //本地资源文件
                int resId = AppConstants2.getSizeDrawableRes(imagePath);
                resId = mapSizeResource(resId);

                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
            }

        }
    }

    /**
     * Every constructor inflates the panel layout into this view through initViews; attrs and
     * defStyle are passed along but not read.
     */
    public SkuSelectorView(Context context) {
        super(context);
        initViews(null, 0);
    }

    public SkuSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public SkuSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    /**
     * Callbacks out of the panel: onSkuChanged after each value tap, each count change and the end
     * of bindProduct; onSelectTextChanged whenever the summary line is rebuilt; onImagePreview
     * when the small image is tapped; onConfirm3 only after the confirm checks pass.
     */
    public interface SkuSelectListener {
        void onConfirm3(ProductDetail detail, int quantity, ProductDetail.PvMapSku selectedSku, String selection);

        void onSelectTextChanged(String selectedText);

        void onSkuChanged(String ppath, int quantity, String skuTxt, ProductDetail.PvMapSku pvMapSku);

        void onImagePreview(String imagePath);
    }

    /**
     * Replaces any earlier listener; the notifications sent during bindProduct reach it only if it
     * was set first.
     */
    public void setOnConfirmClickListener(SkuSelectListener listener) {
        this.listener = listener;
    }

    /**
     * One per radio button, holding the property, the value and the row it was created for, so a
     * tap can update the map and clear its sibling buttons.
     */
    private class SkuValueClickListener implements OnClickListener {

        private final ProductDetail.SkuProp mSkuProperty;
        private final ProductDetail.SkuProp.SkuValue value;
        private final ViewGroup container;

        public SkuValueClickListener(ProductDetail.SkuProp skuProperty, ProductDetail.SkuProp.SkuValue value, ViewGroup container) {
            this.mSkuProperty = skuProperty;
            this.value = value;
            this.container = container;
        }

        @Override
        public void onClick(View view) {
            if (view == null || !(view instanceof RadioButton)) {
                return;
            }

            RadioButton radio = (RadioButton) view;
            if (!radio.isEnabled()) return;

            // Does nothing until bindProduct has set the product and the map.
            if (mSkuProperty == null || value == null || skuSelect == null || product == null ||
                    rootView == null) {
                return;
            }

            // The view's selected flag, not its checked state, decides whether this tap selects or
            // clears.
            boolean isSelected = radio.isSelected();

            String skuId = String.valueOf(value.getValueId());
            String skuName = value.getName();
            if (isSelected) {

                //取消选择
                boolean cancel = skuSelect.unSelectSku(String.valueOf(mSkuProperty.getPropId()), String.valueOf(value.getValueId()));
                if (!cancel) {
                    //没有选择此项目
                    return;
                }

                radio.setSelected(false);
                radio.setChecked(false);
            } else {
                //选择
                skuSelect.setSelectedSkuId(String.valueOf(mSkuProperty.getPropId()), skuId, skuName);

                // Clears every button in this row first, so switching values within one property
                // leaves only the new one highlighted.
                setSingleSelected(container, radio);

                radio.setSelected(true);
                radio.setChecked(true);
            }

            //执行图片变化
            String imagePathChange = mSkuProperty.isRelationImage ? mSkuProperty.findValue(value.getValueId()).getImgUrl() : null;


            // Only properties flagged as image-related pass a picture on; otherwise null keeps the
            // current image.
            refreshPriceAndImage(imagePathChange);

            // Re-clamps the current count, since the new combination may have less stock.
            int count = Integer.parseInt(countText.getText().toString());
            updateQuantity(count);

            //回调
            notifySkuChanged();
        }
    }

    /**
     * 获取当前选中规格的库存数量
     */
    private int getCurrentQuantity() {

        // Uses the product's overall stock until every property has a value. After that it uses
        // the matched SKU's stock, falling back to the product stock if no SKU matches. A negative
        // stock becomes Integer.MAX_VALUE, so it never caps the count.
        if (product == null) {
            return 0;
        }

        int quantity;

        //无规格
        if (skuSelect == null || skuSelect.isEmpty() || !skuSelect.isSelectedAllSkus()) {
            //无规格商品库存
            quantity = product.getQuantity();
        } else {
            //有规格商品
            //已选择所有规格
            String ppath = skuSelect.getPpath();

            ProductDetail.PvMapSku skuItem = product.findPvMapSku(ppath);

            quantity = skuItem == null || skuItem.getSkuItem() == null ? product.getQuantity() : skuItem.getSkuItem().getQuantity();
        }

        return unlimitedIfNegative(quantity);
    }

    /**
     * 规格数量检查,是否有库存
     */
    private void updateStockState() {
        // Used for products without properties; shows the product stock, with a negative stock
        // shown as 9999.
        if (product.getQuantity() < 0) {
            //无限库存
            setQuantityView("库存9999件");
        } else {
            setQuantityView("库存" + String.valueOf(product.getQuantity()) + "件");
        }

        // A stock of 0 or 1 shows a notice and returns before updateQuantity, leaving the count
        // unchanged; a larger or unlimited stock resets the count to 1.
        if (product.getQuantity() <= 1 && product.getQuantity() >= 0) {
            showToast("商品数量不足");
            return;
        }

        updateQuantity(1);
    }

    /**
     * Cancels the previous toast and ignores empty messages. It also shows nothing when the host
     * activity is finishing or, on versions that have Activity.isDestroyed, has been destroyed.
     */
    private void showToast(String msg) {
        if (getContext() == null || TextUtils.isEmpty(msg)) {
            return;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        Context ctx = getContext();
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;

            if (activity.isFinishing()) {
                return;
            }
            if (MoneyFormatter.hasJellyBeanMr1()) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }

        this.toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        this.toast.show();
    }

    /**
     * 最大值就是无限库存
     */
    private int unlimitedIfNegative(int inventory) {
        // Example: -1 becomes 2147483647, while 0 stays 0.
        return inventory < 0 ? Integer.MAX_VALUE : inventory;
    }

    /**
     * 设置radio的调用
     */
    private void updateRadioStates() {
        // For each property it finds the row tagged with that property id among the dynamic
        // layout's children, then copies each value's enable flag onto the radio whose value tag
        // matches. Any cast or lookup failure is printed, and the rows not yet reached keep their
        // old state.
        if (product == null || skuSelect == null) {
            return;
        }

        List<ProductDetail.SkuProp> skuProps = product.getSkuProps();

        if (skuProps == null || skuProps.isEmpty()) {
            return;
        }

        try {
            for (ProductDetail.SkuProp skuProp : skuProps) {
                //property container
                ViewGroup valueContainer = null;
                for (int i = 0; i < dynamicPropsLayout.getChildCount(); i++) {
                    View child = dynamicPropsLayout.getChildAt(i);
                    // Title text views and divider lines carry no property tag and are not
                    // RadioGroups, so only value rows match here.
                    if (child != null && child.getTag(R.id.sku_prop_tag) != null && child instanceof RadioGroup && skuProp.getPropId() == (Long) child.getTag(R.id.sku_prop_tag)) {
                        //找到
                        valueContainer = (RadioGroup) child;
                        break;
                    }
                }

                if (valueContainer == null) {
                    continue;
                }

                List<ProductDetail.SkuProp.SkuValue> values = skuProp.getValues();

                if (values == null || values.isEmpty()) {
                    continue;
                }

                //更新是否可用
                for (int j = 0; j < valueContainer.getChildCount(); j++) {
                    RadioButton radio = (RadioButton) valueContainer.getChildAt(j);
                    Long valueId = (Long) radio.getTag(R.id.sku_prop_value_tag);
                    for (ProductDetail.SkuProp.SkuValue value : values) {
                        if (value.getValueId() == valueId) {
                            setRadioEnabled(radio, value.isEnable());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ppath需要填入完整的未选择的属性,选择后，置换sku进行检查
     */
    private void refreshValueFormats() {
        // Decides, for every value of every property, whether choosing it while keeping the other
        // current choices still gives a listed combination, and stores the answer on the value.
        // Products without a SKU list are left untouched.
        if (product == null || skuSelect == null) {
            return;
        }

        List<ProductDetail.SkuProp> skuProps = product.getSkuProps();
        if (skuProps == null) {
            return;
        }

        if (product.getPvMapSkuList() == null || product.getPvMapSkuList().isEmpty()) {
            return;
        }

        //已选规格
        String ppath = skuSelect.getPpath();
        // With nothing chosen the ppath is empty and splits into one empty part, which the empty
        // check below skips.
        String[] pairStrings = ppath.split(";");

        ArrayList<SkuIdPair> selectedPairs = new ArrayList<>(pairStrings.length);
        if (pairStrings.length > 0) {
            for (String pairString : pairStrings) {
                if (!TextUtils.isEmpty(pairString)) {
                    String[] ids = pairString.split(":");
                    if (ids.length == 2) {
                        try {
                            long propId = Long.parseLong(ids[0]);
                            long valueId = Long.parseLong(ids[1]);
                            selectedPairs.add(new SkuIdPair(propId, valueId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        for (ProductDetail.SkuProp skuProp : skuProps) {
            if (skuProp.getValues() == null) continue;

            //line format
            StringBuilder formatBuilder = new StringBuilder();

            //find selected pv skuValue
            boolean find = false;

            // Builds a template from the current choices with this property's slot replaced by a
            // %d placeholder. Example: with choices 1:11 and 2:22, property 1 gives "1:%d;2:22",
            // and an unchosen property 3 gives "1:11;2:22;3:%d".
            for (SkuIdPair pair : selectedPairs) {
                //相同规格的属性替换为占位符
                if (pair.propId == skuProp.getPropId()) {
                    formatBuilder.append(skuProp.getPropId()).append(":").append("%d").append(";");
                    find = true;
                } else {
                    formatBuilder.append(pair.propId).append(":").append(pair.valueId).append(";");
                }
            }

            if (!find) {
                //无相同规格需要填入
                formatBuilder.append(skuProp.getPropId()).append(":").append("%d").append(";");
            }

            //all format
            String format = formatBuilder.toString();
            //去除最后的分隔符
            if (format.endsWith(";")) {
                format = format.substring(0, format.length() - 1);
            }

            //检查组合
            for (ProductDetail.SkuProp.SkuValue value : skuProp.getValues()) {
                // Fills the placeholder with each value id; for property 1 above, value 12 gives
                // "1:12;2:22", and hasPvMatch sets that value's enable flag.
                String path = String.format(format, value.getValueId());

                boolean matched = product.hasPvMatch(path);

                value.setEnable(matched);
            }
        }

    }

    /**
     * 所有选项均可用
     */
    private void enableAllValues() {
        // Marks every value of every property as choosable; applyInitialSelection uses it when the
        // initial pv yields no pairs.
        if(product != null){
            if (product.getSkuProps() != null && !product.getSkuProps().isEmpty()) {
                for (ProductDetail.SkuProp skuProp : product.getSkuProps()) {
                    if (skuProp.getValues() == null) continue;
                    for (ProductDetail.SkuProp.SkuValue value : skuProp.getValues()) {
                        value.setEnable(true);
                    }
                }
            }
        }
    }

    /**
     * Shows the value's picture, or the main picture when no value is given; a value without a
     * picture leaves the image as it is. The price shown is the product's range when there is one,
     * otherwise its single price, whatever the value.
     */
    private void applyValueDisplay(ProductDetail.SkuProp.SkuValue select) {
        String valueIMage = select == null ? product.getMainpic() : select.getImgUrl();

        if (!TextUtils.isEmpty(valueIMage)) {
            setImage(valueIMage);
        }

        if (TextUtils.isEmpty(product.getPriceRange())) {
            setPriceView("¥" + product.getPrice());
        } else {
            setPriceView("¥" + product.getPriceRange());
        }

    }

    /**
     * @param ppath [1:11;2:22] or null
     */
    private void buildSkuPanel(String ppath) {
        // Starts a fresh map on every call, so a rebind discards earlier choices; products without
        // properties only get their stock shown and no rows.
        skuSelect = new SkuSelect();

        if (!product.isSkuItem() || product.getSkuProps().isEmpty()) {
            //无规格
            updateStockState();
            return;
        }

        //已选规格
        List<SkuIdPair> selectedSkuIdPairs = null;

        // Parses the ppath the same way buildSkuSelect does; unparsable pairs are dropped.
        if (!TextUtils.isEmpty(ppath)) {
            selectedSkuIdPairs = new ArrayList<>();
            String[] pairStrings = ppath.split(";");
            if (pairStrings.length > 0) {
                for (String pairString : pairStrings) {
                    if (!TextUtils.isEmpty(pairString)) {
                        String[] ids = pairString.split(":");
                        if (ids.length == 2) {
                            try {
                                long propId = Long.parseLong(ids[0]);
                                long valueId = Long.parseLong(ids[1]);
                                selectedSkuIdPairs.add(new SkuIdPair(propId, valueId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        int skuTitleMarginTop = getResources().getDimensionPixelSize(R.dimen.detail_sku_title_margin_top);
        int skuLineMarginTop = getResources().getDimensionPixelSize(R.dimen.detail_sku_line_margin_top);
        int skuLineHeight = getResources().getDimensionPixelSize(R.dimen.detail_sku_line_height);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, skuTitleMarginTop, 0, 0);

        // Removes the rows from any earlier bind before adding the new ones.
        dynamicPropsLayout.removeAllViews();

        int textBlackColor = getResources().getColor(R.color.normal_text_black);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Each property adds a title, then a radio row only if it has values, then a divider line;
        // the property is registered in the map even when it has no values.
        for (ProductDetail.SkuProp skuProperty : product.getSkuProps()) {
            TextView propertyTitle = new TextView(getContext());
            propertyTitle.setText(skuProperty.getPropName());
            propertyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.detail_sku_title_size));
            propertyTitle.setTextColor(textBlackColor);
            propertyTitle.setLayoutParams(titleParams);
            dynamicPropsLayout.addView(propertyTitle);
            skuSelect.put(String.valueOf(skuProperty.getPropId()), skuProperty.getPropName());

            List<ProductDetail.SkuProp.SkuValue> skuValues = skuProperty.getValues();
            if (skuValues != null && skuValues.size() > 0) {

                // The row is tagged with the property id so updateRadioStates can find it later.
                final ColumnRadioGroup contentLayout = new ColumnRadioGroup(getContext());
                contentLayout.setTag(R.id.sku_prop_tag, skuProperty.getPropId());

                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                contentLayout.setLayoutParams(contentParams);

                //默认未选
                SkuIdPair mSkuIdPair = null;

                if (selectedSkuIdPairs != null) {
                    for (SkuIdPair pair : selectedSkuIdPairs) {
                        if (skuProperty.getPropId() == pair.propId) {
                            mSkuIdPair = pair;
                            break;
                        }
                    }
                }

                //add radio
                for (ProductDetail.SkuProp.SkuValue skuValue : skuValues) {
                    String valueId = String.valueOf(skuValue.getValueId());
                    String valueName = skuValue.getName();

                    boolean useDesc = !TextUtils.isEmpty(skuValue.getDesc());

                    // The radio label uses the value's description when it has one, else its name.
                    String centerTxt = useDesc ? skuValue.getDesc() : valueName;

                    boolean radioChecked = false;

                    final RadioButton radio = (RadioButton) inflater.inflate(R.layout.select_sku_radio_item, contentLayout, false);

                    // A radio starts checked only when the ppath names this property with this
                    // value id, and the map is updated to match.
                    if (mSkuIdPair != null) {
                        if (mSkuIdPair.valueId == skuValue.getValueId()) {
                            //已选规格
                            radioChecked = true;
                            skuSelect.setSelectedSkuId(String.valueOf(skuProperty.getPropId()), valueId, valueName);
                        }

                    }

                    radio.setText(FormatUtils.nullToEmpty(centerTxt));
                    // The value id tag lets updateRadioStates match the button back to its value.
                    radio.setTag(R.id.sku_prop_value_tag, skuValue.getValueId());
                    contentLayout.addView(radio);
                    radio.setChecked(radioChecked);
                    radio.setSelected(radioChecked);

                    radio.setOnClickListener(new SkuValueClickListener(skuProperty, skuValue, contentLayout));
                }

                dynamicPropsLayout.addView(contentLayout);
            }

            //加入线分割
            View line = new View(getContext());
            line.setBackgroundColor(getResources().getColor(R.color.main_gray));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, skuLineHeight);
            lineParams.setMargins(0, skuLineMarginTop, 0, 0);
            line.setLayoutParams(lineParams);
            dynamicPropsLayout.addView(line);
        }

        // Sets the summary line once the map holds every property.
        updateSelectedText();

    }

    /**
     * 赋值
     */
    public void bindProduct(ProductDetail productDetail, Activity activity, String ppath, int quantity) {
        // Needs a non-null product and an inflated layout, and otherwise returns unchanged. It
        // picks the layout mode and the initial ppath, builds the rows, wires the buttons, applies
        // the initial choice, clamps the quantity, and finally reports the result through
        // onSkuChanged.
        if (productDetail == null) {
            return;
        }

        if (rootView == null) {
            return;
        }

        if (panelWidth <= 0) {
            DisplayMetrics dm = MoneyFormatter.getDisplayMetrics(activity);
            panelWidth = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.detail_sku_panel_dynamic_fill_margin_left_right) * 2;
        }

        this.product = productDetail;

        // Photo print types switch to the local info layout; the flag steers every later text and
        // image setter.
        if (BApp.isPhotoPrintType(productDetail.getProdtype())) {
            isLocal = true;
            productInfoLayout.setVisibility(View.GONE);
            productInfoLocalLayout.setVisibility(View.VISIBLE);
        } else {
            isLocal = false;
            productInfoLocalLayout.setVisibility(View.GONE);
            productInfoLayout.setVisibility(View.VISIBLE);
        }

        if (imageOptions == null) {
            // RGB_565 uses two bytes per pixel, and failed loads show the loading drawable.
            imageOptions = new ImageOptions.Builder()
                    .setErrorResId(R.drawable.ic_loading)
                    .setUseMemoryCache(true)
                    .setUseDiskCache(true)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // An empty ppath falls back to the product's default pv.
        if (TextUtils.isEmpty(ppath)) {
            ppath = product.getPvDefault();
        }

        ProductDetail.PvMapSku skuItem = product.findPvMapSku(ppath);

        ProductDetail.SkuProp.SkuValue selectValue;
        // The first picture comes from the SKU matched by the ppath, else from the default pv,
        // else from the main picture.
        if(skuItem != null){
            selectValue = product.findSkuValue(skuItem.getPv());
        }else if(!TextUtils.isEmpty(product.getPvDefault())){
            selectValue = product.findSkuValue(product.getPvDefault());
        }else{
            //无规格商品
            selectValue = null;
        }

        applyValueDisplay(selectValue);

        // A negative requested count is raised to 0; the updateQuantity call further down then
        // raises it to at least 1.
        if (quantity < 0) {
            quantity = 0;
        }

        buildSkuPanel(ppath);

        // Custom products hide the count controls, but the count is still kept and reported.
        if(product.isCustom()){
            numbersLayout.setVisibility(View.GONE);
        }

        bottomLayout.setVisibility(View.VISIBLE);

        bindImageClick();
        bindCountClicks();
        bindConfirmClick();

        applyInitialSelection(skuItem, quantity);

        // Reads back the count that applyInitialSelection wrote and clamps it against the stock of
        // the selected combination.
        int count = Integer.parseInt(countText.getText().toString());
        updateQuantity(count);

        //回调，更新数量或者选中等信息
        notifySkuChanged();
    }

    /**
     * 设置已选规格
     * @param pvMapSku
     * @param quantity
     */
    private void applyInitialSelection(ProductDetail.PvMapSku pvMapSku, int quantity) {
        // Marks the values named by the matched SKU's pv as chosen, writes the requested count and
        // refreshes the display. Without a matched SKU or pv it writes the count and refreshes
        // without a new image.
        if (product == null || skuSelect == null) {
            return;
        }

        //商品无规格
        if(pvMapSku == null || TextUtils.isEmpty(pvMapSku.getPv())){
            countText.setText(String.valueOf(quantity));
            refreshPriceAndImage(null);
            return;
        }

        String imagePath = null;
        String[] pairStrings = pvMapSku.getPv().split(";");
        // A pv made only of semicolons splits into no parts; every value is then made choosable
        // and the display is not refreshed.
        if (pairStrings.length <= 0) {
            enableAllValues();
            countText.setText(String.valueOf(quantity));
            return;
        }
        for (String pairString : pairStrings) {
            if (!TextUtils.isEmpty(pairString)) {
                String[] ids = pairString.split(":");
                if (ids.length == 2) {
                    try {
                        // Ids are parsed as int here, so a pair whose ids do not fit an int fails
                        // to parse and is skipped.
                        int propId = Integer.parseInt(ids[0]);
                        int valueId = Integer.parseInt(ids[1]);
                        ProductDetail.SkuProp.SkuValue skuValue = product.findSkuValueById(propId, valueId);
                        if (skuValue != null) {
                            // The last value that has a picture wins; if none has one, the main
                            // picture is used.
                            if (!TextUtils.isEmpty(skuValue.getImgUrl())) {
                                imagePath = skuValue.getImgUrl();
                            }
                            String skuName = (skuValue.getName() == null ? "" : skuValue.getName());
                            // The raw id strings from the pv are used as map keys, so they only
                            // take effect when they equal String.valueOf of the property id
                            // registered in buildSkuPanel.
                            skuSelect.setSelectedSkuId(ids[0], ids[1], skuName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = product.getMainpic();
        }

        countText.setText(String.valueOf(quantity));


        refreshPriceAndImage(imagePath);
    }

    private void setQuantityView(String text) {
        // The local layout has no stock text, so nothing is written in local mode.
        if (isLocal) {
            return;
        }

        TextView view = quantityText;

        if (view == null) {
            return;
        }
        view.setText(text);
    }

    private void setPriceView(String text) {
        TextView priceTxt;
        // Writes to the local or the regular price view, depending on the mode.
        if (isLocal) {
            priceTxt = localPriceText;
        } else {
            priceTxt = priceText;
        }

        if (priceTxt == null) return;
        priceTxt.setText(text);
    }


    private void setSelectSkuView(String text) {
        TextView selectNotice;
        if (isLocal) {
            selectNotice = localNoticeText;
        } else {
            selectNotice = selectNoticeText;
        }
        if (selectNotice == null) return;

        // A null text is shown as empty.
        if (text == null) {
            text = "";
        }

        selectNotice.setText(text);
    }

    /**
     * 确认按钮事件
     *
     * @param v
     */
    private void onConfirmClick(View v) {

        // Checks, in order, that every property is chosen, that the combination is listed, and
        // that the count is within stock; each failure shows a notice and stops. Products without
        // properties skip the first two checks and pass a null SKU.
        if (product == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        int quantity = Integer.parseInt(countText.getText().toString());

        ProductDetail.PvMapSku pvMapSku = null;

        if (product.isSkuItem() && skuSelect != null) {
            //check all selected
            if (!skuSelect.isSelectedAllSkus()) {
                showToast("请先选择" + skuSelect.getUnSelectPropNameString());
                return;
            }

            String ppath = skuSelect.getPpath();
            pvMapSku = product.findPvMapSku(ppath);
            if(pvMapSku == null){
                showToast("此商品属性组合下已无库存"+skuSelect.getPropNameString());
                return;
            }
        }

        //check quantity
        if (quantity > getCurrentQuantity()) {
            // Unlimited stock maps to Integer.MAX_VALUE, so this notice appears only when a finite
            // stock is below the count.
            showToast("此商品库存不足!");
            return;
        }

        AppConstants2.logError(TAG, "已选 " + (skuSelect == null?"null":skuSelect.getUserSelectSkuNameString()));
        // The full name path of the chosen values goes out as the selection text, or an empty
        // string when no map exists.
        listener.onConfirm3(product, quantity, pvMapSku, skuSelect == null ? "" : skuSelect.getFullNamePath());
    }

    private void onImageClick(View v) {
        // Previews the last path given to setImage, which is null if no image was ever set.
        if (listener != null) {
            listener.onImagePreview(imagePath);
        }
    }

    private void bindConfirmClick() {
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void bindImageClick() {
        // Only the regular image view is tappable; the local image has no preview handler.
        smImage.setOnClickListener(this::onImageClick);
    }

    private void onIncreaseClick(View v) {
        // The request may go above the stock; updateQuantity clamps it before the listener is
        // told.
        int count = Integer.parseInt(countText.getText().toString());
        updateQuantity(count + 1);
        //callback
        notifySkuChanged();
    }

    private void onDecreaseClick(View v) {
        // A request below 1 is clamped back to 1 by updateQuantity.
        int count = Integer.parseInt(countText.getText().toString());
        updateQuantity(count - 1);
        //callback
        notifySkuChanged();
    }

    /**
     * Binds click listeners to increase and decrease buttons for adjusting purchase quantity.
     */
    private void bindCountClicks() {
        addCountButton.setOnClickListener(this::onIncreaseClick);
        reduceCountButton.setOnClickListener(this::onDecreaseClick);
    }

    private void initViews(AttributeSet attrs, int defStyle) {

        // Without a context nothing is inflated and rootView stays null, which makes bindProduct
        // return early.
        if (getContext() == null) {
            return;
        }

        // Inflates the layout with this view as its parent, so the inflated content becomes
        // children that onMeasure and onLayout handle.
        rootView = inflate(getContext(), R.layout.detail_sku_select_panel, this);

        productInfoLayout = rootView.findViewById(R.id.ll_product_info);
        productInfoLocalLayout = rootView.findViewById(R.id.ll_product_info_local);

        //导入本地商品界面
        localImage = rootView.findViewById(R.id.item_detail_sku_local_img);
        localPriceText = rootView.findViewById(R.id.item_detail_sku_price_txt_local);
        localNoticeText = rootView.findViewById(R.id.item_detail_sku_select_notice_local);

        numbersLayout = rootView.findViewById(R.id.rl_numbers);

        //普通商品
        selectNoticeText = rootView.findViewById(R.id.item_detail_sku_select_notice);
        addCountButton = rootView.findViewById(R.id.item_buy_count_add_btn);// - +
        reduceCountButton = rootView.findViewById(R.id.item_buy_count_reduce_btn);
        dynamicPropsLayout = rootView.findViewById(R.id.item_detail_dynamic_sku_properties);
        countText = rootView.findViewById(R.id.item_buy_count);
        quantityText = rootView.findViewById(R.id.item_detail_sku_quantity_txt);
        smImage = rootView.findViewById(R.id.item_detail_sku_sm_img);
        priceText = rootView.findViewById(R.id.item_detail_sku_price_txt);
        bottomLayout = rootView.findViewById(R.id.item_detail_buy_bottom_layout);
        confirmButton = rootView.findViewById(R.id.item_detail_buy_confirm_btn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child is laid out over this view's whole area, from its top-left corner.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures each child with this view's own specs and takes the last child's measured size
        // as this view's size.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * 生成“[已选] 规格属性/属性值”已选Text
     *
     * @param skuProps
     * @param path
     * @return
     */
    public static String getSelectionText(List<ProductDetail.SkuProp> skuProps, String path) {
        // Builds the summary text without any views, using the same wording as updateSelectedText;
        // a null property list gives an empty string. Example: properties 1 and 2 with ppath
        // "1:11" give the prompt listing both property names, since property 2 has no value.
        String selection;
        SkuSelect skuSelect = buildSkuSelect(skuProps, path);
        if (skuSelect == null) {
            selection = "";
        } else {
            boolean all_selected = skuSelect.isSelectedAllSkus();
            if (all_selected) {
                selection = "已选 " + skuSelect.getUserSelectSkuNameString();
            } else {
                selection = "请选择 " + skuSelect.getPropNameString();
            }
        }
        return selection;
    }


}
