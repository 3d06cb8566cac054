/*
 * Declares a final class with no members.
 */
package com.pririto.custom.view;

public final class ViewHelper {
}
