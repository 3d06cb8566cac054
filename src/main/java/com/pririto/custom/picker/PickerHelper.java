/*
 * Declares a final class in the picker package that has no members.
 */
package com.pririto.custom.picker;

public final class PickerHelper {
}
