package com.pririto.custom.util;

/**
 * FormatUtils under another name.
 */
public class TextUtil extends FormatUtils {
}
