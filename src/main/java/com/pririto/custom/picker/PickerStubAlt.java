/*
 * Declares an empty final class with no fields or methods.
 */
package com.pririto.custom.picker;

public final class PickerStubAlt {
}
