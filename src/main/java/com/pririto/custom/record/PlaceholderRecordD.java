/*
 * Empty final class with nothing declared in its body.
 */
package com.pririto.custom.record;

public final class PlaceholderRecordD {
}
