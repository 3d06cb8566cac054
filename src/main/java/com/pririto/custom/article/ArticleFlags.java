/*
 * Final class holding one private static int constant, set to 1.
 */
package com.pririto.custom.article;

public final class ArticleFlags {
    private static final int value = 1;
}
