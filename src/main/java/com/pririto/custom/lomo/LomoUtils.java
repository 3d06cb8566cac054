package com.pririto.custom.lomo;

/**
 * Final and empty; it holds no members and cannot be subclassed.
 */
public final class LomoUtils {
}
