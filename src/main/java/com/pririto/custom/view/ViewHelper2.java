/*
 * Declares an empty final class with no fields or methods.
 */
package com.pririto.custom.view;

public final class ViewHelper2
{
}
