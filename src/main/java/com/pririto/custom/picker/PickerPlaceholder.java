package com.pririto.custom.picker;

/**
 * Has no fields or methods, and being final it cannot be subclassed.
 */
public final class PickerPlaceholder {
}
