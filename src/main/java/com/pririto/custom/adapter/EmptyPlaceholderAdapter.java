/*
 * Declares an empty final class without any members or logic.
 */
package com.pririto.custom.adapter;

public final class EmptyPlaceholderAdapter {
}
