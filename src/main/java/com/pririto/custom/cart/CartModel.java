/*
 * Holds cart contents as parsed by Gson: per-seller assemblies of products plus a separate list of
 * invalid products. It answers selection questions, sums prices and postage with
 * MoneyFormatter.round, narrows itself to the selected products, and turns the selection into an
 * order request with one entry per seller. Selection state lives on the products, so
 * selectProducts, filterSelected and toOrder all read or change the same product objects.
 */
package com.pririto.custom.cart;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.model.Seller;
import com.pririto.custom.order.RequestCartToOrder;
import com.pririto.custom.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

public class CartModel implements ApiBean
{
    /**
     * The field names are the JSON keys. Because Gson builds the object through the no-argument
     * constructor, these empty lists remain when the JSON lacks them.
     */
    private final List<CartProductAssemble> cartlist = new ArrayList<>();
    private final List<CartProduct> invalidlist = new ArrayList<>();

    public static CartModel fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CartModel.class);
    }

    /**
     * Adds one seller entry for each assembly with a selected product, copying the assembly's
     * stored totals and description. The ids of all selected products across sellers join one
     * comma list; for example, selected ids 12 in one seller and 15 in another give "12,15" once
     * the trailing comma is cut. Returns null when nothing is selected.
     */
    public RequestCartToOrder toOrder(String addressId) {
        RequestCartToOrder request = new RequestCartToOrder(addressId);

        String idlist = "";

        // 可能不止一个商家，不同的商家要分开下单
        for (CartProductAssemble assemble : cartlist) {
            RequestCartToOrder.CartsBean cart = new RequestCartToOrder.CartsBean();

            // 不同的商家分开下单
            cart.setSellerid(assemble.getSeller().getSellerId());
            cart.setAmount(assemble.getTotalPrice());
            cart.setPostprice(assemble.getPostPrice());
            cart.setProdprice(assemble.getProdPrice());
            cart.setDesc(assemble.getDescription());
            boolean hasSelected = false;
            for (CartProduct p : assemble.getProducts()) {
                if (p.isSelected()) {
                    idlist += String.valueOf(p.getCartid()) + ",";
                    hasSelected = true;
                }
            }

            // The entry is built but dropped when its seller has no selected product.
            if (!hasSelected)
                continue;

            request.getSellerCarts().add(cart);
        }

        if (request.getSellerCarts().isEmpty()) {
            return null;
        }
        if (idlist.endsWith(","))
            idlist = idlist.substring(0, idlist.length() - 1);
        request.setCartidlist(idlist);
        return request;
    }

    /**
     * Builds a new model holding only the selected products, regrouped by seller. Each product's
     * price is recalculated in place, so the original objects change too. The new assembly's
     * product and total price are their rounded sum without postage; for example, 2 × 3.5 and 1 ×
     * 4.0 give 11.0. Returns null when nothing is selected.
     */
    public CartModel filterSelected() {
        CartModel cm = new CartModel();
        for (CartProductAssemble assemble : cartlist) {
            CartProductAssemble seller = new CartProductAssemble();
            double price = 0;
            for (CartProduct p : assemble.getProducts()) {
                if (!p.isSelected())
                    continue;
                p.recalcPrice();
                seller.getProducts().add(p);
                price += p.getPrice();
            }
            if (seller.getProducts().isEmpty())
                continue;
            price = MoneyFormatter.round(price);
            seller.setSeller(assemble.getSeller());
            seller.setProdPrice(price);
            seller.setPostPrice(assemble.getPostPrice());
            seller.setDescription(assemble.getDescription());
            seller.setTotalPrice(price);
            cm.getAssemblies().add(seller);
        }
        if (cm.getAssemblies().isEmpty())
            return null;
        else
            return cm;
    }

    /**
     * Ids come in assembly order, then product order.
     */
    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (CartProductAssemble assemble : cartlist) {
            for (CartProduct p : assemble.getProducts()) {
                if (!p.isSelected())
                    continue;
                ids.add(p.getCartid());
            }
        }
        return ids;

    }

    /**
     * Sums the postage of every assembly, selected or not, and rounds once at the end.
     */
    public double getShippingTotal() {
        double postPrice = 0;

        for (CartProductAssemble assemble : cartlist) {
            postPrice += assemble.getPostPrice();
        }

        return MoneyFormatter.round(postPrice);
    }

    /**
     * Adds product price plus postage for each assembly and rounds once after summing, not per
     * seller.
     */
    public double getGrandTotal() {
        double totalPrice = 0;

        for (CartProductAssemble assemble : cartlist) {
            totalPrice += assemble.computeProductPrice() + assemble.getPostPrice();
        }

        return MoneyFormatter.round(totalPrice);
    }

    public double getProductTotal() {
        double totalPrice = 0;

        for (CartProductAssemble assemble : cartlist) {
            totalPrice += assemble.computeProductPrice();
        }

        return MoneyFormatter.round(totalPrice);
    }

    public List<CartProductAssemble> getAssemblies() {
        return cartlist;
    }

    public int getTotalCount() {
        int count = 0;
        for (CartProductAssemble cart : cartlist) {
            count += cart.getProductCount();
        }
        return count;
    }

    public List<CartProduct> getInvalidProducts() {
        return invalidlist;
    }

    /**
     * Searches the valid products first, then the invalid ones; the first match wins, and null
     * means none.
     */
    public CartProduct findProduct(long cartid) {
        for (CartProductAssemble assemble : cartlist) {
            for (CartProduct p : assemble.getProducts()) {
                if (cartid == p.getCartid())
                    return p;
            }
        }

        for (CartProduct p : invalidlist) {
            if (cartid == p.getCartid())
                return p;
        }

        return null;
    }

    /**
     * Assemblies without a seller are skipped.
     */
    public Seller findSeller(int sellerid) {
        for (CartProductAssemble assemble : cartlist) {
            if (null == assemble.getSeller())
                continue;
            if (sellerid == assemble.getSeller().getSellerId())
                return assemble.getSeller();
        }
        return null;
    }

    public boolean hasInvalid() {
        return !invalidlist.isEmpty();
    }

    /**
     * True only when at least one product is ready to order and every ready product is selected;
     * products that are not ready are ignored. An empty cart gives false, while a ready selected
     * product next to an unready unselected one gives true.
     */
    public boolean isAllReadySelected() {
        boolean allReady = true;
        boolean hasReady = false;
        for (CartProductAssemble assemble : cartlist) {
            for (CartProduct p : assemble.getProducts()) {
                boolean ready = p.isReadyToOrder();
                if (ready) {
                    hasReady = true;
                    if (!p.isSelected()) {
                        allReady = false;
                        // The break leaves only the inner loop, but allReady stays false, so the
                        // result is false anyway.
                        break;
                    }
                }
            }
        }
        return allReady && hasReady;
    }

    public boolean hasSelected() {
        boolean hasSelected = false;
        for (CartProductAssemble assemble : cartlist) {
            for (CartProduct p : assemble.getProducts()) {
                if (!p.isSelected())
                    continue;
                hasSelected = true;
                break;
            }
            if (hasSelected)
                break;
        }
        return hasSelected;
    }

    /**
     * The results are discarded; only what computeProductPrice itself does on each assembly
     * matters here.
     */
    public void refreshState() {
        for (CartProductAssemble assemble : cartlist) {
            assemble.computeProductPrice();
        }
    }

    /**
     * Null clears every selection; otherwise a product is selected exactly when its cart id is in
     * the list, matched by Long equality.
     */
    public void selectProducts(List<Long> selected) {
        for (CartProductAssemble assemble : cartlist) {
            for (CartProduct p : assemble.getProducts()) {
                if (null == selected) {
                    p.setSelected(false);
                    continue;
                }
                if (selected.contains(p.getCartid())) {
                    p.setSelected(true);
                } else {
                    p.setSelected(false);
                }
            }
        }
    }
}
