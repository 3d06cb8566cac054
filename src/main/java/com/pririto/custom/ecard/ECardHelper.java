/*
 * An empty final helper class: it declares no fields or methods.
 */
package com.pririto.custom.ecard;

public final class ECardHelper {
}
