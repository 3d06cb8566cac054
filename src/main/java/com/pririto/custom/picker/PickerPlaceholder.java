package com.pririto.custom.picker;

/**
 * Has no fields or methods, and being final it cannot be subclassed.
 * Empty final class with no fields, methods or behaviour.
 */
public final class PickerPlaceholder {
}
