/*
 * An empty final class with no fields or methods.
 */
package com.pririto.custom.record;

public final class RecordStubOne {}
