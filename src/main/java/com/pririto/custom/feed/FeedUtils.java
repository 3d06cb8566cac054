/*
 * Declares an empty final class with no members, so it cannot be subclassed and adds no behavior.
 */
package com.pririto.custom.feed;

public final class FeedUtils {
}
