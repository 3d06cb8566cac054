package com.pririto.custom.picker;

/**
 * Empty final class with no fields, methods or behaviour.
 */
public final class PickerStub {
}
