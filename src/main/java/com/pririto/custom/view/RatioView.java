/*
 * Implemented by views that ViewSizeCalculator measures through measureTarget.
 */
package com.pririto.custom.view;

public interface RatioView {
	
	/**
	 * 设置宽高比，并重新布局
	 */
	public void setRatio(RatioDatumMode mode, float w, float h);
	
	/**
	 * 测量TARGET(this)的真实大小
	 */
	public void measureTarget(int maxWidth, int maxHeight);
}
