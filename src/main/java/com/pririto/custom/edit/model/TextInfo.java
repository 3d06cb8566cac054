/*
 * Serializable text style for an editable text element: content, font, normal or bold style,
 * colours, shadow, size, spacing, alignment and a cached measured size. A measureSize of 0 marks
 * the cached measurement as stale. update always resets it, setFont and setLineSpacing reset it
 * only when their value changes, and setText resets it only when a minimum size is set.
 * isMeasureSizeValid treats any value of 4 or less as not measured.
 */
package com.pririto.custom.edit.model;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 文本信息
 */
public class TextInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String text;
	private String font;

	private int style;  // Typeface.NORMAL, Typeface.BOLD
	private int color;
	private int shadowColor;
	private int bgcolor; // 背景色

	private float radius;

	private float dx; // 文字阴影偏移x
	private float dy; // 文字阴影偏移y

	private float size; // 字号

	// 行间距
	private float line_spacing;
	// 字间距
	private float letterSpace; // 两汉字之间的距
	// 字号的最小尺寸
	private float size_min; // 字号允许的最小尺寸; 0表示不做自动缩处理
	/**
	 * Bit flags, where 0x10 or 0x20 marks vertical layout for isVertical.
	 */
	private int align;
	private float measureSize; // 测量后的字号

	/**
	 * Goes through update, so a new instance starts with measureSize 0.
	 */
	public TextInfo(String text, String font, int style, int color, int bgcolor, float size){
		this.update(text, font, style, color, bgcolor, size);
	}

	public static final int DEFAULT_SIZE = 48;

	/**
	 * Creates empty text with no font, normal style, dark grey 0x333333 text and background 0.
	 */
	public static TextInfo cloneDefault(){
		return new TextInfo("", null, Typeface.NORMAL, Color.rgb(0x33, 0x33, 0x33), 0, DEFAULT_SIZE);
	}

	/**
	 * The constructor resets measureSize, so it is copied back afterwards, along with the fields
	 * the constructor does not take.
	 */
	public TextInfo cloneNew(){
		TextInfo textinfo = new TextInfo(this.getText(), this.getFont(), this.getStyle(), this.getColor(),
				this.getBgcolor(), this.getSize());
		textinfo.align = this.align;
		textinfo.line_spacing = this.line_spacing;
		textinfo.size_min = this.size_min;
		textinfo.setShadow(radius, dx, dy, shadowColor);
		textinfo.letterSpace = letterSpace;
		textinfo.measureSize = measureSize;
		return textinfo;
	}

	public int getAlign() {
		return align;
	}

	public int getBgcolor() {
		return bgcolor;
	}

	public int getColor() {
		return color;
	}

	public float getDx() {
		return dx;
	}

	public float getDy() {
		return dy;
	}

	public String getFont() {
		return font;
	}

	public float getLetterSpace() {
		return letterSpace;
	}

	public float getLineSpacing() {
		return line_spacing;
	}

	public float getMeasureSize() {
		return measureSize;
	}

	public float getRadius() {
		return radius;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public float getSize() {
		return size;
	}

	public float getSizeMin() {
		return size_min;
	}

	public int getStyle() {
		return style;
	}

	public String getText() {
		return text;
	}

	public boolean isMeasureSizeValid() {
		return measureSize > 4;
	}

	public boolean isVertical() {
		return (this.align & 0x10) != 0 || (this.align & 0x20) != 0;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setBgColor(int color) {
		this.bgcolor = color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFont(String font) {
		// Nothing changes when the old and new fonts are both null or empty, or when they are
		// equal. Any other change resets measureSize.
		if (TextUtils.isEmpty(this.font) && TextUtils.isEmpty(font)) {
			return;
		}
		if (null != this.font && this.font.equals(font)) {
			return;
		}
		this.font = font;
		this.setMeasureSize(0);
	}

	public void setLetterSpace(float space) {
		this.letterSpace = space;
	}

	public void setLineSpacing(float space) {
		// Exact float equality; any different value resets the measurement.
		if (this.line_spacing == space) {
			return;
		}
		this.line_spacing = space;
		this.setMeasureSize(0);
	}

	public void setMeasureSize(float measureSize) {
		this.measureSize = measureSize;
	}

	public void setShadow(float radius, float dx, float dy, int shadowColor) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.shadowColor = shadowColor;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setSizeMin(float sizeMin) {
		this.size_min = sizeMin;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setText(String text) {
		// Equal text is ignored. With size_min at 0, the measured size is kept even when the text
		// changes.
		if (null != this.text && this.text.equals(text)) {
			return;
		}
		this.text = text;
		if (this.size_min > 0) {
			// 如果文字有变化,则重新测量字号,以便自动适应宽度
			this.setMeasureSize(0);
		}
	}

	public void update(String text, String font, int style, int color, int bgcolor, float size) {
		this.text = text;
		this.font = font;
		this.style = style;
		this.color = color;
		this.bgcolor = bgcolor;
		this.size = size;
		this.setMeasureSize(0);
	}
}
