package com.pririto.custom.mv;

/**
 * @className EmptyHolderTwo
 **/
public final class EmptyHolderTwo {
}
