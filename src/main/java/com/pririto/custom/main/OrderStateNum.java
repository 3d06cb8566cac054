/*
 * Holds counts of orders in four states, waitpay, waitsend, sent and waitcomment, each starting at
 * zero, and sums them into a total on request.
 */
package com.pririto.custom.main;

import com.pririto.custom.bean.ApiBean;

public class OrderStateNum implements ApiBean {
    private int waitpay = 0;
    private int waitsend = 0;
    private int sent = 0;
    private int waitcomment = 0;

    /**
     * Adds the four counts on each call; for example, 2 + 1 + 0 + 3 gives 6.
     */
    public int getTotal() {
        return waitpay + waitsend + sent + waitcomment;
    }

    public int getSent() {
        return sent;
    }

    public int getWaitComment() {
        return waitcomment;
    }

    public int getWaitPay() {
        return waitpay;
    }

    public int getWaitSend() {
        return waitsend;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public void setWaitComment(int waitcomment) {
        this.waitcomment = waitcomment;
    }

    public void setWaitPay(int waitpay) {
        this.waitpay = waitpay;
    }

    public void setWaitSend(int waitsend) {
        this.waitsend = waitsend;
    }
}
