/*
 * Empty final class that declares no members at all.
 */
package com.pririto.custom.record;

public final class PlaceholderRecordB {
}
