/*
 * Two choices, width or height, passed as the mode to setRatio.
 */
package com.pririto.custom.view;

public enum  RatioDatumMode {
	DATUM_WIDTH,DATUM_HEIGHT
}
