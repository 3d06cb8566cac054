/*
 * Base model for a page element: a typed, uniquely identified rectangle with a z-order index,
 * state and visibility flags, a clockwise rotation about its centre, a draw flag and an optional
 * clip path. Subclasses supply cloneNew, and cloneBase copies the shared fields, including a deep
 * copy of the path. Geometry is set through setRect, setRectAngle or update from a template
 * element. Each of these recomputes the centre from the rectangle, and the getters read the
 * geometry back either unscaled or multiplied by a display factor.
 */
package com.pririto.custom.edit.model;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.util.MoneyFormatter;

import java.io.Serializable;
import java.util.UUID;

public abstract class Comp implements Serializable {

	/**
	 * Element kinds. A Comp stores the id, not the ordinal, in its type field, so ids must stay
	 * unique and unchanged for stored data to map back.
	 */
	public enum CompType {
		// 颜色
		COLOR(0, "颜色"),
		// 渐变色
		LINEAR_GRADIENT(1, "渐变色"),
		// 素材
		FRAME(2, "素材"),
		// 可编辑图片
		EDIT_IMAGE(3, "可编辑图片"),
		// 可编辑文字
		EDIT_TEXT(4, "可编辑文字"),
		// 日期
		EDIT_DATE(5, "日期"),
		// 地址
		EDIT_ADDRESS(6, "地址"),

		OVAL(7, "椭圆"),

		ROUND_RECT(8, "圆角矩形"),
		// 可编辑标签
		EDIT_LABEL(9, "可编辑标签"),

		EDIT_IMAGE_TEXT(10, "图文");


		// 类型编号
		public final int id;
		// 类型名称
		public final String name;

		CompType(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Returns null for an id that matches no constant, so callers must handle null.
		 */
		public static CompType fromID(int id) {
			for(CompType ct : values()){
				if(id == ct.id){
					return ct;
				}
			}
			return null;
		}
	}


	/**
	 * Holds a CompType id rather than the enum.
	 */
	@SerializedName("type")
	public int type;

	/**
	 * Set in the constructor from a random UUID passed through MoneyFormatter.encode. cloneBase
	 * copies it, so a clone carries its source's uuid.
	 */
	public String uuid;

	// 页面的Z轴排列
	public int index;
	public int state;
	public int show;
	private static final long serialVersionUID = 1L;
	// 页面的矩形边界
	public int top;
	public int left;
	public int width;
	public int height;

	// 绕中心点旋转
	public int centerX;
	public int centerY;
	public float canvasAngle = 0; // 0 - 360的顺时针旋转角

	/**
	 * Only read and written through getDrawFlag and setDrawFlag, and copied by cloneBase.
	 */
	private int drawFlag = 0;


	/**
	 * A new element starts with z-index 0, state 0 and show 1, and keeps a zero rectangle until
	 * setRect or update runs.
	 */
	public Comp(CompType type) {

		this.type = type.id;
		this.uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
		this.index = 0;
		this.state = 0;
		this.show = 1;
	}

	/**
	 * Scales all four edges in place and returns the same rect, so (10,20,30,40) at scale 0.5
	 * becomes (5,10,15,20).
	 */
	public static RectF updateToScaleRectF(@NonNull RectF rt, float scale) {
		rt.set(rt.left * scale, rt.top * scale, rt.right * scale, rt.bottom * scale);
		return rt;
	}

	/**
	 * 拷贝基本数据
	 */
	public void cloneBase(Comp src) {
		// A null source is a no-op.
		if (null == src) {
			return;
		}
		this.type = src.type;
		this.uuid = src.uuid;
		this.index = src.index;
		this.state = src.state;
		this.show = src.show;
		this.drawFlag = src.drawFlag;
		this.left = src.left;
		this.top = src.top;
		this.width = src.width;
		this.height = src.height;
		this.centerX = src.centerX;
		this.centerY = src.centerY;
		this.canvasAngle = src.canvasAngle;

		// The path is deep-copied so that edits to the clone's path do not reach the source. If
		// the source has no path, this element keeps its current one.
		if (null != src.path) {
			this.path = src.path.cloneNew();
		}
	}

	public abstract Comp cloneNew();

	/**
	 * 是否选中状态
	 */
	public boolean isSelected() {
		return false;
	}

	public boolean canEdit() {
		return false;
	}

	/**
	 * The first two tests reject a zero or negative width or height. The range is half-open: with
	 * left 10 and width 20, x 10 is inside and x 30 is not.
	 */
	public boolean contains(float x, float y) {
		return left < left + width &&
				top < top + height &&
				x >= left &&
				x < left + width &&
				y >= top &&
				y < top + height;
	}

	public Rect getBounds() {
		return new Rect(left, top, left + width, top + height);
	}

	public int getDrawFlag() {
		return drawFlag;
	}

	public RectF getScaleBoundsF(float scale) {
		return new RectF(left * scale, top * scale, (left + width) * scale, (top + height) * scale);
	}

	public PointF getScaleCenterPoint(float scale) {
		return new PointF(centerX * scale, centerY * scale);
	}

	public void setDrawFlag(int flag) {
		this.drawFlag = flag;
	}

	public void setRect(int left, int top, int width, int height) {
		setRectAngle(left, top, width, height, 0);
	}

	public void setRectAngle(int left, int top, int width, int height, float angle) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;

		// Integer division floors the centre, so left 10 with width 5 gives centerX 12.
		this.centerX = left + width / 2;
		this.centerY = top + height / 2;
		// A negative angle is wrapped by adding 360, so -90 is stored as 270.
		if (angle >= 0) {
			this.canvasAngle = angle;
		} else {
			this.canvasAngle = 360f + angle;
		}
	}

	// path路径参数,基于宽高归一化的值( x/page宽度)
	public PathModel path;

	/**
	 * The element's PathModel is assigned by reference, not cloned, so later changes to it show up
	 * here.
	 */
	public void update(TemplateModel.TemplatePage.PageElement ele) {
		setRectAngle(ele.left, ele.top, ele.width, ele.height, ele.angle);
		this.path = ele.path;
	}
}
