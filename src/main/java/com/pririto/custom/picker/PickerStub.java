package com.pririto.custom.picker;

/**
 * Empty final class with no fields, methods or behaviour.
 * Empty final class with no members.
 */
public final class PickerStub {
}
