/*
 * Holds one language code constant; the private constructor prevents instances.
 */
package com.pririto.custom.util;

/**
 * Languages of the date parts of templates.
 */
public final class DateTimeTemplate {
    public static final String CHINESE = "zh";

    private DateTimeTemplate() {
    }
}
