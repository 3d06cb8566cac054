package com.pririto.custom.mv;

/**
 * @className EmptyHolderOne
 **/
public final class EmptyHolderOne {
}
