/*
 * Holds one editable album page: its size, background colour, place in the album, and an ordered
 * list of components built from a template page. Each component subclass refreshes from a template
 * element through update and copies itself through cloneNew. update calls the superclass first,
 * then copies its own fields only when the element has the matching spec type. cloneNew starts
 * from the no-argument constructor and cloneBase. The page filters its list to serve typed
 * getters, walks text components to build label slots and check required fields, and forwards the
 * draw flag to every component.
 */
package com.pririto.custom.edit.model;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.define.Asset;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import static com.pririto.custom.define.LogUtils.LOGE;
import static com.pririto.custom.define.LogUtils.LOGW;

/**
 * 当前单个输入页属性结构
 */
public class PaperModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String templateID;
	private String templatePageID;
	/**
	 * Page size in template units. It starts at 256 by 256 until setWidth, setHeight or updateData
	 * changes it, and scaleToWidth divides by width, so width must be nonzero there.
	 */
	int width = 256, height = 256;
	private String uuid;
	/**
	 * Starts at 1 in the constructor; cloneNew and updateData copy it from the source page, and
	 * nothing in this class increments it.
	 */
	public int version;
	public long updateTime;
	private int bgColor = Color.WHITE;
	private int type;
	private long date;
	/**
	 * Compared with 1 by isFrontCover, so the page at index 1 is treated as the cover.
	 */
	private int index;//在相册中的序号
	private int image_num;//相册总页数
	private int imageMax;//相册允许最大页数
	/**
	 * Components in insertion order, which every typed getter keeps. The list is final and
	 * getItems returns it directly, so callers that add or remove through it change this page.
	 */
	final ArrayList<Comp> items = new ArrayList<Comp>();
	/**
	 * One of the DRAW_FLAG_* values; setDrawFlag stores it and also pushes it to each component.
	 */
	private int drawFlag = DRAW_FLAG_NONE;

	/**
	 * Sets version to 1 and a fresh uuid from MoneyFormatter.newUuid; every other field keeps its
	 * default, such as a white background and a 256 by 256 size.
	 */
	PaperModel(String templateID, String templatePageID) {
		this.templateID = templateID;
		this.templatePageID = templatePageID;
		this.version = 1;
		this.uuid = MoneyFormatter.newUuid();
	}

	/**
	 * Returns the largest rectangle with the image's aspect ratio, centred in a w by h box. The
	 * image sides are swapped first when the snapped rotation is a quarter turn. h and both image
	 * sides must be nonzero for the ratios to be finite.
	 */
	public static RectF calcuCropRectF(float w, float h,
			float imageWidth, float imageHeight, float degree) {
		int ad = getStandAngle(degree);

		// 旋转90或270度时高宽互换
		if(ad == 90 || ad == 270) {
			float k = imageHeight;
			imageHeight = imageWidth;
			imageWidth = k;
		}
		// The box is relatively wider than the image, so the image fills the full height and is
		// centred horizontally. Example: box 400x300, image 100x100 gives realWidth 300 and rect
		// (50,0,350,300). Otherwise it fills the full width and is centred vertically.
		if (w / h > imageWidth / imageHeight) {
			float realWidth = imageWidth * h / imageHeight;
			return new RectF((w - realWidth) * 0.5f, 0, (w + realWidth) * 0.5f, h);
		}
		float realHeight = imageHeight * w / imageWidth;
		return new RectF(0, (h - realHeight) * 0.5f, w, (h + realHeight) * 0.5f);
	}

	/**
	 * Returns the EXIF DateTime value as parsed by FormatUtils.parseExifDateTime, or the file's
	 * last-modified time when that is missing or not positive. Returns 0 if both fail or any
	 * exception is thrown; the exception is printed, not rethrown.
	 */
	public static long getDate(String path) {
		long date = 0L;
		try {
			ExifInterface exif = new ExifInterface(path);
			String tag = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (!TextUtils.isEmpty(tag)) {
				date = FormatUtils.parseExifDateTime(tag);
			}
			// 如果不可用，则采用文件修改时间
			if (0L >= date) {
				File file = new File(path);
				// File.lastModified is milliseconds since the epoch, and a missing file leaves the
				// result at 0.
				if (file.exists()) {
					date = file.lastModified();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Same as the path-only overload but reuses an ExifInterface the caller already opened, so the
	 * file's metadata is not read twice; path is used only for the modified-time fallback. A null
	 * exif throws inside the try, so the result is then 0.
	 */
	public static long getDate(String path, ExifInterface exif) {
		long date = 0L;
		try {
			String tag = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (!TextUtils.isEmpty(tag)) {
				date = FormatUtils.parseExifDateTime(tag);
			}
			// 如果不可用，则采用文件修改时间
			if (0L >= date) {
				File file = new File(path);
				if (file.exists()) {
					date = file.lastModified();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将任意角度归整为0、90、180、270之一
	 */
	public static int getStandAngle(float degree) {
		// Java's % keeps the dividend's sign, so angle lies strictly between -360 and 360. The
		// first four tests snap non-negative angles and the next three snap negative ones. Each
		// window is inclusive, so an exact 45 or -45 snaps to 0 and 135 snaps to 90.
		float angle = degree % 360.0f;
		if (angle >= -45.0f && angle <= 45.0f) {
			return 0;
		}
		if (angle - 90.0f >= -45.0f && angle - 90.0f <= 45.0f) {
			return 90;
		}
		if (angle - 180.0f >= -45.0f && angle - 180.0f <= 45.0f) {
			return 180;
		}
		if (angle - 270.0f >= -45.0f && angle - 270.0f <= 45.0f) {
			return 270;
		}
		// Negative angles map to their positive equivalent. Example: -100 gives 90 + (-100) = -10,
		// inside the window, so the result is 270; -190 gives 180 - 190 = -10 and snaps to 180.
		if (90.0f + angle >= -45.0f && 90.0f + angle <= 45.0f) {
			return 270;
		}
		if (180.0f + angle >= -45.0f && 180.0f + angle <= 45.0f) {
			return 180;
		}
		if (angle + 270.0f >= -45.0f && angle + 270.0f <= 45.0f) {
			return 90;
		}
		// Reached for angles within 45 degrees of a full turn, such as 350 (350-270 = 80, outside
		// every window) or -350, which both snap back to 0. NaN also lands here, because every
		// comparison with it is false.
		return 0;
	}

	/**
	 * A null argument is ignored, so nothing added through this method puts a null into items.
	 */
	void addComp(Comp item) {
		if (item == null) {
			return;
		}
		items.add(item);
	}
	
	/**
	 * Builds a separate page: scalar fields are copied, and each component is copied through its
	 * own cloneNew instead of being shared. The uuid is copied as well, overwriting the one the
	 * constructor generated, so the copy carries this page's uuid.
	 */
	public PaperModel cloneNew() {
		PaperModel model = new PaperModel(getTemplateID(),getTemplatePageID());
		model.version = version;
		model.height = height;
		model.width = width;
		model.uuid = uuid;
		model.templateID = templateID;
		model.templatePageID = templatePageID;
		model.type = type;
		model.bgColor = bgColor;
		model.date = date;
		model.index = index;
		model.image_num = image_num;
		model.imageMax = imageMax;
		model.drawFlag = drawFlag;
		model.updateTime = updateTime;
		for(Comp comp:items) {
			Comp tmp = comp.cloneNew();
			model.items.add(tmp);
		}
		return model;
	}
	
	/**
	 * Selects components by type id rather than instanceof and casts them. The cast relies on
	 * every component carrying the EDIT_ADDRESS id being an AddressComp, which the AddressComp
	 * constructors ensure. Each call returns a new list in page order.
	 */
	public ArrayList<AddressComp> getAddressComps() {
		ArrayList<AddressComp> lst = new ArrayList<AddressComp>();
		for(Comp comp: items) {
			if((comp.type ==  Comp.CompType.EDIT_ADDRESS.id)) {
				lst.add((AddressComp) comp);
			}
		}
		return lst;
	}

	public int getBgColor() {
		return bgColor;
	}
	
    /**
     * Same id-based filter as getAddressComps, for the EDIT_DATE id that DateComp's constructors
     * set.
     */
    public ArrayList<DateComp> getDateComps() {
    	ArrayList<DateComp> lst = new ArrayList<DateComp>();
    	for(Comp comp: items) {
    		if((comp.type ==  Comp.CompType.EDIT_DATE.id)) {
    			lst.add((DateComp) comp);
    		}
    	}
    	return lst;
    }
    
	public int getDrawFlag() {
		return drawFlag;
	}

    /**
     * Matches only the exact EDIT_TEXT id, so label, date, address and image-text components,
     * which pass other ids to the TextComp constructor, are skipped. Returns null when the page
     * has no plain text component.
     */
    public TextComp getFirstRealTextComp() {
		for(Comp comp: items) {
			if(Comp.CompType.EDIT_TEXT.id == comp.type ) {
				return (TextComp) comp;
			}
		}
    	return null;
    }
    
	public int getHeight() {
		return height;
	}

	public int getImageMax() {
		return imageMax;
	}
	
	public int getImageNum() {
		return image_num;
	}
    
	@NonNull
    public ArrayList<ImageTextComp> getImageTexts() {
    	ArrayList<ImageTextComp> lst = new ArrayList<ImageTextComp>();
    	for(Comp comp: items) {
    		if(Comp.CompType.EDIT_IMAGE_TEXT.id == comp.type ) {
    			lst.add((ImageTextComp) comp);
    		}
    	}    	
    	return lst;
    }
    
    @NonNull
    public ArrayList<ImageComp> getImages() {
    	ArrayList<ImageComp> lst = new ArrayList<ImageComp>();
    	for(Comp comp: items) {
    		if(Comp.CompType.EDIT_IMAGE.id ==  comp.type) {
    			lst.add((ImageComp) comp);
    		}
    	}    	
    	return lst;
    }

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the live list, not a copy; updateData in another page adds these same component
	 * objects to that page's list.
	 */
	public ArrayList<Comp> getItems() {
		return items;
	}

    /**
     * 可选标签文本元素
     */
    public static class LabelComp extends TextComp implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 归属语义组名称
         */
        public String groupName;
        /**
         * 预留标签位置及宽高
         */
        public int labelLeft, labelTop, labelWidth, labelHeight;
        /**
         * Position in labels; negative or past the end means there is no current label, and
         * getCurrentLabel then returns null.
         */
        public int labelIndex;
        /**
         * Stored by reference: setLabel, and so update and cloneNew, keep the list they are given
         * rather than copying it.
         */
        public ArrayList<TemplateModel.Label> labels;
        /**
         * 预留标签推荐位置
         */
        public int labelAlign;

        /**
         * Creates the component with the EDIT_LABEL type id and its rotated rect; the label list,
         * index and group arrive later through setLabel or update.
         */
        public LabelComp(int l, int t, int w, int h, int lines, float degree,
                TextInfo textInfo) {
            super(CompType.EDIT_LABEL);
            setRectAngle(l, t, w, h, degree);
            this.lines = lines;
            this.textInfo = textInfo;
        }

        /**
         * Requires at least two labels; a single label leaves nothing to choose between.
         */
        public boolean canSelectLabel() {
            return labels != null && labels.size() > 1;
        }

        @Override
        public TemplateModel.Label getCurrentLabel() {
            // Guards null labels and both ends of the range, so a stale index after the list
            // shrinks yields null instead of an exception.
            if (labels == null || labelIndex < 0 || labelIndex >= labels.size()) {
                return null;
            }
            return labels.get(labelIndex);
        }

        /**
         * Null when there is no current label; otherwise the key of the selected label, which may
         * itself be null.
         */
        public String getCurrentLabelKey() {
            TemplateModel.Label label = getCurrentLabel();
            return label == null ? null : label.key;
        }

        public TemplateModel.Label getLabel(int index) {
            // Same bounds check as getCurrentLabel, but for an index the caller supplies.
            if (index < 0 || labels == null || index >= labels.size()) {
                return null;
            }
            return labels.get(index);
        }

        public boolean isBesideAlign() {
            // True when bit 0x02 or bit 0x04 of labelAlign is set. Example: labelAlign 6 is true,
            // 1 is false.
            return (labelAlign & 0x02) != 0 || (labelAlign & 0x04) != 0;
        }

        public boolean labelHoldLeft() {
            // Holds only when no align bits are set at all, no label width is reserved (zero or
            // less), and the text spans more than one line.
            return labelAlign == 0 && labelWidth <= 0 && lines > 1;
        }

        /**
         * Chainable; the labels list is kept by reference and labelIndex is not range-checked
         * here, since getCurrentLabel checks it on read.
         */
        public LabelComp setLabel(@NonNull ArrayList<TemplateModel.Label> labels, int labelIndex, String groupName,
                int labelLeft, int labelTop, int labelWidth, int labelHeight) {
            this.labels = labels;
            this.labelIndex = labelIndex;
            this.groupName = groupName;
            this.labelLeft = labelLeft;
            this.labelTop = labelTop;
            this.labelWidth = labelWidth;
            this.labelHeight = labelHeight;
            return this;
        }

        public LabelComp setLabelAlign(int labelAlign) {
            this.labelAlign = labelAlign;
            return this;
        }

        @Override
        public void update(TemplateModel.TemplatePage.PageElement e) {
            if (e == null) {
                return;
            }
            super.update(e);
            if (e instanceof TemplateModel.TemplatePage.LabelSpec) {
                TemplateModel.TemplatePage.LabelSpec spec = (TemplateModel.TemplatePage.LabelSpec) e;
                setLabel(spec.labels, spec.labelIndex, spec.groupName, spec.labelLeft, spec.labelTop, spec.labelWidth, spec.labelHeight);
                setLabelAlign(spec.labelAlign);
            }
        }

        @Override
        public LabelComp cloneNew() {
            LabelComp comp = new LabelComp();
            comp.cloneBase(this);
            comp.setLabel(labels, labelIndex, groupName, labelLeft, labelTop, labelWidth, labelHeight);
            comp.setLabelAlign(labelAlign);
            return comp;
        }

        public LabelComp() {
            super(CompType.EDIT_LABEL);
        }
    }

	/**
	 * A text component with a reserved picture and an optional second text (subText) that has its
	 * own label. When bit 0x02 of subTextLayout is set, the two texts can be laid out side by side
	 * using the textShow and subTextShow positions.
	 */
	public static class ImageTextComp extends TextComp implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
		 * 预留图片最大宽度，最大高度
		 */
		public int imageMaxWidth, imageMaxHeight;
        /**
         * 预留图片位置及宽高（相对于主元素）
         */
        public int imageLeft, imageTop, imageWidth, imageHeight;
		/**
		 * imageScaleMax and imageScaleMin are percentages; getMaxScale and getMinScale divide them
		 * by 100 and use defaults when they are not positive.
		 */
		public int imageRadius;
		public int imageScaleMax, imageScaleMin;
		/**
		 * Bit set read with the IMAGE_FLAG_* constants, such as IMAGE_FLAG_CAN_DELETE and
		 * IMAGE_FLAG_HOLDER_SHOW_ALL_TIME.
		 */
		public int imageFlag;
		public String placeholder;
		public int margin;
		public TemplateModel.Label label;
		/**
		 * Written only by setFile and cloneNew, so every new picture also resets the scale and
		 * show bound.
		 */
		private String file;
		public float imageScale = 1.0f;
		/**
		 * Left, top, width and height of the picture's shown area. setFile zeroes them, and
		 * getImageShowBound turns them into a RectF.
		 */
		public float imageShowBoundLeft;
		public float imageShowBoundTop;
		public float imageShowBoundWidth;
		public float imageShowBoundHeight;

        /**
         * 文字显示起始位置（相对于主元素左起位置）
         */
        public float textShowLeft, textShowWidth;

        /**
         * 如果副文本超过布局设定，向右扩展，显示起始位置（相对于主元素左起位置）
         */
        public float subTextShowLeft, subTextShowWidth;

        /**
         * Created from the template by update when absent, updated in place when present, and
         * deep-copied by cloneNew.
         */
        public TextComp subText;
        public TemplateModel.Label subLabel;
        /**
         * 副文本布局，2：扩展到右侧
         */
        public int subTextLayout;

        /**
         * Creates the component with the EDIT_IMAGE_TEXT type id; the image, label and sub-text
         * settings arrive through update.
         */
        public ImageTextComp(int l, int t, int w, int h, int lines,
                float degree, TextInfo textInfo) {
            super(CompType.EDIT_IMAGE_TEXT);
            setRectAngle(l, t, w, h, degree);
            this.lines = lines;
            this.textInfo = textInfo;
        }

		public boolean canImageDelete() {
			// Tests the IMAGE_FLAG_CAN_DELETE bit (value 2) of imageFlag.
			return (imageFlag & IMAGE_FLAG_CAN_DELETE) != 0;
		}

		/**
		 * 设定是否在显示占位符的同时显示图片
		 */
		public boolean isImageHolderShowAllTime() {
			return (imageFlag & IMAGE_FLAG_HOLDER_SHOW_ALL_TIME) != 0;
		}

		public String file() {
			return file;
		}

        @Override
        public TemplateModel.Label getCurrentLabel() {
            return label;
        }

        @NonNull
		public RectF getImageShowBound() {
			return new RectF(imageShowBoundLeft, imageShowBoundTop,
					imageShowBoundLeft + imageShowBoundWidth,
					imageShowBoundTop + imageShowBoundHeight);
		}

		@NonNull
		public RectF getImageShowRectF(float displayRatio) {
			RectF rect = getImageShowBound();
			return Comp.updateToScaleRectF(rect,displayRatio);
		}

		/**
		 * 获取主字段显示标签
		 */
		public String getMainHint() {
			// The label's hint wins when the label has one; otherwise the component's own hint is
			// used.
			return (label != null && label.hasHint()) ? label.hint : hint;
		}

		/**
		 * 获取主字段显示标签颜色
		 */
		public int getMainHintColor() {
			// Colour order: the label's hint colour, then hintColor if nonzero, then the text
			// colour, then 0. A hintColor of 0 therefore counts as unset.
			return (label != null && label.hasHint()) ? label.hintColorInt : hintColor != 0 ? hintColor : textInfo != null ? textInfo.getColor() : 0;
		}
		
		/**
		 * Example: imageScaleMax 200 gives 2.0; 0 or a negative value falls back to 1.5.
		 */
		public float getMaxScale() {
			if(imageScaleMax > 0) {
				return imageScaleMax / 100f;
			}
			return 1.5f;
		}

		/**
		 * Example: imageScaleMin 50 gives 0.5, and 0 or a negative value falls back to the same
		 * 0.5.
		 */
		public float getMinScale() {
			if(imageScaleMin > 0) {
				return imageScaleMin / 100f;
			}
			return 0.5f;
		}

		/**
		 * 获取备字段显示标签
		 */
		public String getSubHint() {
			// Falls back to an empty string, not null, when there is no sub text.
			return (subLabel != null && subLabel.hasHint()) ? subLabel.hint : subText == null ? "" : subText.hint;
		}

		/**
		 * 获取备字段显示标签颜色
		 */
		public int getSubHintColor() {
			// Same order as getMainHintColor, applied to subLabel and subText, and 0 when there is
			// no sub text.
			return (subLabel != null && subLabel.hasHint()) ? subLabel.hintColorInt : subText == null ? 0 : subText.hintColor != 0 ? subText.hintColor : subText.textInfo != null ? subText.textInfo.getColor() : 0;
		}

        @Override
        public TemplateModel.Label getSubLabel() {
            return subLabel;
        }

        @Override
        public TextComp getSubText() {
			return subText;
		}

        @NonNull
		public RectF getSubTextShowRectF(float displayRatio) {
			if(subText == null){
				return new RectF();
			}
			if(isSubTextLayoutRight() && subTextShowLeft > textShowLeft) {
				float realLeft = subTextShowLeft;
				float realTop = subText.top;
				float realRight = subTextShowLeft + subTextShowWidth;
				float realBottom = subText.top + subText.height;
				RectF rect = new RectF(realLeft, realTop, realRight, realBottom);
				return Comp.updateToScaleRectF(rect,displayRatio);
			}
			return subText.getScaleBoundsF(displayRatio);
		}

		@NonNull
		public RectF getTextShowRectF(float displayRatio) {
			if(subText == null){
				return getScaleBoundsF(displayRatio);
			}
			if(isSubTextLayoutRight() && textShowWidth > 0) {
				float realLeft = textShowLeft;
				float realTop = top;
				float realRight = textShowLeft + textShowWidth;
				float realBottom = top + height;
				RectF rect = new RectF(realLeft, realTop, realRight,
						realBottom);
				return Comp.updateToScaleRectF(rect,displayRatio);
			}
			return getScaleBoundsF(displayRatio);
		}
        
        /**
         * 是否有主文本提示信息
         */
        public boolean hasMainHint() {
        		if(TextUtils.isEmpty(hint)) {
        			// 主字段如果有提示
                return label != null && label.hasHint();
            	}
    		return true;
    	}

    	/**
    	 * 是否有子文本提示信息
    	 */
    	public boolean hasSubHint() {
        	if ((subLabel != null && subLabel.hasHint()) || (subText != null && !TextUtils.isEmpty(subText.hint))) {
        		// 子字段如果有提示
        		return true;
        	}
        	return false;
        }
        
		/**
		 * True only when main text, sub text, placeholder and image file are all absent or empty;
		 * any one of them makes the component non-empty.
		 */
		public boolean isEmpty() {
            boolean b0 = textInfo == null || TextUtils.isEmpty(textInfo.getText());
            boolean b1 = subText == null || subText.textInfo == null || TextUtils.isEmpty(subText.textInfo.getText());
            boolean b2 = TextUtils.isEmpty(placeholder);
            boolean b3 = TextUtils.isEmpty(file);
			return (b2 && b3) && b0 && b1;
		}

		public boolean isSubTextLayoutRight() {
			return (subTextLayout & 0x02) != 0;
		}

        /**
         * Sets the measured size to 0 on the main and sub text, but only where a minimum size is
         * configured (sizeMin > 0); text without a minimum keeps its measured size.
         */
        public void resetCompMeasureTextSize() {
            if(textInfo != null && textInfo.getSizeMin() > 0.0f) {
                textInfo.setMeasureSize(0);
            }
            if(subText != null && subText.textInfo != null && subText.textInfo.getSizeMin() > 0.0f) {
               subText.textInfo.setMeasureSize(0);
            }
        }

		@Override
		public void setDrawFlag(int drawFlag) {
			super.setDrawFlag(drawFlag);
            resetCompMeasureTextSize();
		}

		/**
		 * Stores the picture path and writes width and height into imageWidth and imageHeight. It
		 * puts the scale back to 1, zeroes the show bound and clears measured text sizes.
		 * Chainable.
		 */
		public ImageTextComp setFile(String file, int width, int height) {
			this.file = file;
			this.imageWidth = width;
			this.imageHeight = height;
			this.imageScale = 1.0f;
			this.imageShowBoundLeft = 0.0f;
			this.imageShowBoundTop = 0.0f;
			this.imageShowBoundWidth = 0.0f;
			this.imageShowBoundHeight = 0.0f;
            resetCompMeasureTextSize();
			return this;
		}
        
        @Override
        public void update(TemplateModel.TemplatePage.PageElement e) {
        	if(e == null){
        		return;
        	}
            super.update(e);
            if (e instanceof TemplateModel.TemplatePage.ImageTextElement) {
                TemplateModel.TemplatePage.ImageTextElement spec = (TemplateModel.TemplatePage.ImageTextElement) e;
                imageMaxWidth = spec.imageMaxWidth;
                imageMaxHeight = spec.imageMaxHeight;
                imageRadius = spec.imageRadius;
                imageScaleMax = spec.imageScaleMax;
                imageScaleMin = spec.imageScaleMin;
                imageFlag = spec.imageFlag;
                placeholder = spec.placeholder;
                margin = spec.margin;
                label = spec.label;
                imageLeft = spec.imageLeft;
                imageTop = spec.imageTop;
                subLabel = spec.subLabel;
                subTextLayout = spec.subTextLayout;
				if(spec.subText == null) {
					subText = null;
				} else {
					if(subText == null) {
						subText = spec.subText.toComp();
					} else {
						subText.update(spec.subText);
					}
				}
        	}
        }
        
        @Override
        public ImageTextComp cloneNew() {
        	ImageTextComp comp = new ImageTextComp();
        	comp.cloneBase(this);
        	comp.imageMaxWidth = imageMaxWidth;
        	comp.imageMaxHeight = imageMaxHeight;
        	comp.imageRadius = imageRadius;
        	comp.imageScaleMax = imageScaleMax;
        	comp.imageScaleMin = imageScaleMin;
        	comp.imageFlag = imageFlag;
        	comp.placeholder = placeholder;
        	comp.margin = margin;
        	comp.file = file;
        	comp.imageWidth = imageWidth;
        	comp.imageHeight = imageHeight;
        	comp.imageScale = imageScale;
        	comp.label = label;
        	comp.imageShowBoundLeft = imageShowBoundLeft;
        	comp.imageShowBoundTop = imageShowBoundTop;
        	comp.imageShowBoundWidth = imageShowBoundWidth;
        	comp.imageShowBoundHeight = imageShowBoundHeight;
        	comp.textShowLeft = textShowLeft;
        	comp.textShowWidth = textShowWidth;
        	comp.imageLeft = imageLeft;
        	comp.imageTop = imageTop;
        	comp.subLabel = subLabel;
        	comp.subTextLayout = subTextLayout;
        	comp.subTextShowLeft = subTextShowLeft;
        	comp.subTextShowWidth = subTextShowWidth;
        	if(subText != null) {
        		comp.subText = subText.cloneNew();
        	}
        	return comp;
        }

        public ImageTextComp() {
            super(CompType.EDIT_IMAGE_TEXT);
        }
    }
	
    /**
     * Editable text: a TextInfo for content and style, plus hint, hint colour, flag bits and line
     * count. The bit 0x01 of flag marks it as required.
     */
    public static class TextComp extends Comp implements Serializable {
		private static final long serialVersionUID = 1L;
		public TextInfo textInfo;
		public String hint = "";
		public int hintColor;
		public int flag;
		public int lines;

		/**
		 * 是否需要在显示编辑窗口时显示提示
		 */
		public boolean showHint;

		/**
		 * Used by subclasses to pass their own type id; like the other constructors it turns
		 * showHint on.
		 */
		public TextComp(CompType type) {
			super(type);
			this.showHint = true;
		}

		public TextComp(int l, int t, int w, int h, int lines,
				float degree, TextInfo textInfo) {
			super(CompType.EDIT_TEXT);
			setRectAngle(l, t, w, h, degree);
			this.lines = lines;
			this.textInfo = textInfo;
			this.showHint = true;
		}

		/**
		 * The Comp part is copied first, then the text fields. textInfo is copied with cloneNew so
		 * the two components do not share it; a null textInfo leaves the copy's textInfo unset.
		 */
		protected void cloneBase(TextComp comp) {
			super.cloneBase(comp);
			this.hint = comp.hint;
			this.hintColor = comp.hintColor;
			this.flag = comp.flag;
			this.lines = comp.lines;
			this.showHint = comp.showHint;
			if (comp.textInfo != null) {
				this.textInfo = comp.textInfo.cloneNew();
			}
		}

		/**
		 * Plain text has no label. LabelComp and ImageTextComp override this, and the label-slot
		 * methods of the page rely on the null here to skip plain text.
		 */
		public TemplateModel.Label getCurrentLabel() {
			return null;
		}

		/**
		 * Creates a default TextInfo on first use, so reading the text can change the component
		 * from having no TextInfo to having one.
		 */
		public String getText() {
			if (textInfo == null) {
				textInfo = TextInfo.cloneDefault();
			}
			return textInfo.getText();
		}

        /**
         * Only ImageTextComp returns a sub text; the page's slot methods test this for null before
         * using it.
         */
        public TextComp getSubText() {
    		return null;
    	}

		public TemplateModel.Label getSubLabel() {
			return null;
		}

		/**
		 * Example: flag 3 has bit 0x01 set, so the text is required; flag 2 does not.
		 */
		public boolean needFilled() {
			return (flag & 0x01) != 0;
		}

		@Override
		public void setDrawFlag(int drawFlag) {
			super.setDrawFlag(drawFlag);
			if(textInfo != null && textInfo.getSizeMin() > 0.0f) {
				textInfo.setMeasureSize(0);
			}
		}

		/**
		 * Creates a default TextInfo first when none exists, so setting text never fails for lack
		 * of one.
		 */
		public void setText(String text) {
			if (textInfo == null) {
				textInfo = TextInfo.cloneDefault();
			}
			textInfo.setText(text);
		}

		@Override
		public @NonNull String toString() {
			return "TextComp [textInfo=" + textInfo + "]";
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e == null){
				return;
			}
			super.update(e);
			if (e instanceof TemplateModel.TemplatePage.TextElement) {
				TemplateModel.TemplatePage.TextElement spec = (TemplateModel.TemplatePage.TextElement) e;
				hint = spec.hint;
				hintColor = TemplateModel.parseColor(spec.hintColor);
				flag = spec.flag;
				lines = spec.lines;
				if(spec.textStyle != null && textInfo != null) {
					textInfo.update(textInfo.getText(), spec.textStyle.font,
							spec.textStyle.style, TemplateModel.parseColor(spec.textStyle.color),
							TemplateModel.parseColor(spec.textStyle.bgColor), spec.textStyle.size);
                    textInfo.setSizeMin(spec.textStyle.sizeMin);
                    textInfo.setAlign(spec.textStyle.align);
                    textInfo.setLineSpacing(spec.textStyle.lineSpacing);
                    textInfo.setShadow(spec.textStyle.shadowRadius, spec.textStyle.shadowDx, spec.textStyle.shadowDy, TemplateModel.parseColor(spec.textStyle.shadowColor));
                    textInfo.setLetterSpace(spec.textStyle.letterSpace);
					textInfo.setMeasureSize(0.0f);
				}
			}
		}
		
		@Override
		public TextComp cloneNew() {
			TextComp comp = new TextComp();
			comp.cloneBase(this);
			return comp;
		}

		public TextComp() {
			super(CompType.EDIT_TEXT);
			this.showHint = true;
		}
		
		@Override
		public boolean canEdit() {
			return true;
		}
	}

    /**
     * A text component with the EDIT_DATE id that also keeps a format, a language and a picture
     * index taken from a DateElement.
     */
    public static class DateComp extends TextComp implements Serializable {
		private static final long serialVersionUID = 1L;
		public String format;
		public String language;
		public int picIndex;

		public DateComp(int l, int t, int w, int h, int lines,
						float degree, TextInfo textInfo) {
			super(CompType.EDIT_DATE);
			setRectAngle(l, t, w, h, degree);
			this.lines = lines;
			this.textInfo = textInfo;
			this.showHint = true;
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if (e == null) {
				return;
			}
			super.update(e);
			if (e instanceof TemplateModel.TemplatePage.DateElement) {
				TemplateModel.TemplatePage.DateElement spec = (TemplateModel.TemplatePage.DateElement) e;
				picIndex = spec.picIndex;
				format = spec.format;
				language = spec.language;
			}
		}

		@Override
		public DateComp cloneNew() {
			DateComp comp = new DateComp();
			comp.cloneBase(this);
			comp.picIndex = picIndex;
			comp.format = format;
			comp.language = language;
			return comp;
		}

		public DateComp() {
			super(CompType.EDIT_DATE);
		}
	}

    /**
     * A text component with the EDIT_ADDRESS id and a picture index taken from an AddressSpec.
     */
    public static class AddressComp extends TextComp implements Serializable {
		private static final long serialVersionUID = 1L;
		public int picIndex;

		public AddressComp(int l, int t, int w, int h, int lines,
						   float degree, TextInfo textInfo) {
			super(CompType.EDIT_ADDRESS);
			setRectAngle(l, t, w, h, degree);
			this.lines = lines;
			this.textInfo = textInfo;
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if (e == null) {
				return;
			}
			super.update(e);
			if (e instanceof TemplateModel.TemplatePage.AddressSpec) {
				TemplateModel.TemplatePage.AddressSpec spec = (TemplateModel.TemplatePage.AddressSpec) e;
				picIndex = spec.picIndex;
			}
		}

		@Override
		public AddressComp cloneNew() {
			AddressComp comp = new AddressComp();
			comp.cloneBase(this);
			comp.picIndex = picIndex;
			return comp;
		}

		public AddressComp() {
			super(CompType.EDIT_ADDRESS);
		}
	}
    
    /**
     * A photo slot holding the file path, its transform (tranX, tranY, degree, scale, baseScale),
     * the source bitmap size, the EXIF time and flag bits read with the IMAGE_FLAG_* constants.
     */
    public static class ImageComp extends Comp implements Serializable { 
		private static final long serialVersionUID = 1L;
		public String file;
		public Asset.Filter filter;
		public float tranX = 0.0f, tranY = 0.0f;
		public float degree = 0.0f;
		public float scale = 1.0f;
		public float baseScale = 1.0f;
		public int bitmapWidth, bitmapHeight;
		public long dataTaken;
		public int flag;
		public String placeholder;
		public Blend blend;

		public ImageComp() {
			super(CompType.EDIT_IMAGE);
		}
		
		public ImageComp(int left, int top, int width, int height) {
			this(left, top, width, height, 0);
		}

		public ImageComp(int left, int top, int width, int height,
				float degree) {
			super(CompType.EDIT_IMAGE);
			setRectAngle(left, top, width, height, degree);
		}

        /**
         * Replaces degree with the EXIF orientation turned into degrees, and dataTaken with
         * getDate using the same ExifInterface. If opening the file or reading the orientation
         * throws, degree becomes 0 and dataTaken keeps its previous value.
         */
        private void updateImageMeta() {
			int ad = 0;
    		try {
    			LOGE("ImageFile", "file:"+file);
        		ExifInterface exif = new ExifInterface(file);
        		int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    			ad = BitmapUtils.exifOrientationToDegrees(result);
        		dataTaken = PaperModel.getDate(file,exif);
        	} catch (Exception e) {
        		e.printStackTrace();
    			LOGW("ImageFile", "file:"+file);
    		}
    		degree = ad;
        }

		/**
		 * 图片是否支持“×”按钮直接删除
		 * @return 默认为false
		 */
		public boolean canDelete(){
			return (flag & IMAGE_FLAG_CAN_DELETE) != 0;
		}

		/**
		 * 判断核算图片最大放大比例
		 */
        public float getMaxScale() {
			// 最大允许 n 倍, 超出不合算
			float k = 1.0f;
			if(width > 0 && bitmapWidth > 0 && height > 0 && bitmapHeight > 0) {
				float fBaseScale = CompBitmaps.computeBaseScale(this);
				if(fBaseScale > 1) { // 需要图片放大才能铺满
					k = 1;
				} else if(fBaseScale <= 0){
					k = 1;
				} else {
					k = 1.0f / fBaseScale;
				}
			}
			return k;
        }

		public boolean isBlendValid() {
			// Requires a blend object with positive width and height and a non-empty file.
			return blend != null  && blend.width > 0
					&& blend.height > 0
					&& !TextUtils.isEmpty(blend.file);
		}

		/**
		 * 设定是否在显示占位符的同时显示图片
		 */
		public boolean isImageHolderShowAllTime() {
			return (flag & IMAGE_FLAG_HOLDER_SHOW_ALL_TIME) != 0;
		}

		/**
		 * 图片是否支持中心缩放
		 * @return 默认为false，不支持中心缩放，而是按对角线缩放及平移
		 */
		public boolean scaleCenter(){
			// Tests the IMAGE_FLAG_SCALE_CENTER bit (value 4) of flag.
			return (flag & IMAGE_FLAG_SCALE_CENTER) != 0;
		}

		/**
		 * Accepts only a path that exists. It then reads the pixel size with
		 * BitmapUtils.getImageSize, resets translation and scale, and loads EXIF rotation and
		 * date. Any other input clears file, size, transform and date. filter and baseScale are
		 * left as they are in both branches.
		 */
		public void setImageCompFile(String file) {
			if(file != null && new File(file).exists()) {
				this.scale = 1;
				this.file = file;
				Point point = BitmapUtils.getImageSize(file);
				this.bitmapWidth = point.x;
				this.bitmapHeight = point.y;
				this.tranX = 0.0f;
				this.tranY = 0.0f;
				updateImageMeta();
			} else {
				this.file = null;
				this.bitmapWidth = 0;
				this.bitmapHeight = 0;
				this.tranX = 0.0f;
				this.tranY = 0.0f;
				this.scale = 1.0f;
				this.dataTaken = 0;
				this.degree = 0.0f;
			}
		}
		
		/**
		 * Takes the source size from the asset instead of reading the file and checks only that
		 * the path is non-empty; updateImageMeta still opens the path for EXIF data.
		 */
		public void setImageCompFile(Asset asset) {
			if(asset != null && !TextUtils.isEmpty(asset.file())) {
				this.file = asset.file();
				this.bitmapWidth =  asset.getSrcWidth();
				this.bitmapHeight = asset.getSrcHeight();
				this.tranX = 0.0f;
				this.tranY = 0.0f;
				this.scale = 1.0f;
				updateImageMeta();
			} else {
				this.file = null;
				this.bitmapWidth = 0;
				this.bitmapHeight = 0;
				this.tranX = 0.0f;
				this.tranY = 0.0f;
				this.scale = 1.0f;
				this.dataTaken = 0;
				this.degree = 0.0f;
			}
		}

        public float getMinScale() {
			return 1.0f;
        }

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e ==null){
				return;
			}
			super.update(e);
			if(e instanceof TemplateModel.TemplatePage.PhotoSlot) {
				TemplateModel.TemplatePage.PhotoSlot param = (TemplateModel.TemplatePage.PhotoSlot)e;
				flag = param.flag;
				placeholder = param.placeholder;
                if(param.blend == null) {
                    blend = null;
                } else {
                    blend = new Blend(param.blend.left, param.blend.top, param.blend.width, param.blend.height, param.blend.file);
                }
			}
		}

		@Override
		public ImageComp cloneNew(){
			ImageComp comp = new ImageComp();
			comp.cloneBase(this);
			comp.tranX = tranX; comp.tranY = tranY;
			comp.degree = degree;
			comp.scale = scale;
			comp.file = file;
			comp.filter = filter;
			comp.bitmapWidth = bitmapWidth;
			comp.bitmapHeight = bitmapHeight;
			comp.dataTaken = dataTaken;
			comp.baseScale = baseScale;
			comp.flag = flag;
			comp.placeholder = placeholder;
            if(blend == null) {
                comp.blend = null;
            } else {
                comp.blend = new Blend(blend.left, blend.top, blend.width, blend.height, blend.file);
            }
			return comp;
		}
		
		@Override
		public boolean canEdit() {
			return true;
		}
	}

	/**
	 * An image file drawn in its rect with tile counts, a shadow and an optional blend overlay,
	 * refreshed from an ImageElement.
	 */
	public static class FrameComp extends Comp implements Serializable {
		private static final long serialVersionUID = 1L;
		public String file;
		public float radius, dx, dy;
		public int shadowColor;
		public int tileX, tileY;
		public Blend blend;

		public FrameComp(int l, int t, int r, int b, String file, int x, int y) {
			super(CompType.FRAME);
			setRect(l, t, r, b);
			this.file = file;
			this.tileX = x;
			this.tileY = y;
		}

        public boolean isBlendValid() {
            return blend != null  && blend.width > 0
                    && blend.height > 0
                    && !TextUtils.isEmpty(blend.file);
        }

		public FrameComp setShadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.shadowColor = color;
			return this;
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e ==null){
				return;
			}
			super.update(e);
			// Besides file and tiling, the element's angle is written to canvasAngle, and the
			// shadow colour goes through TemplateModel.parseColor.
			if (e instanceof TemplateModel.TemplatePage.ImageElement) {
				TemplateModel.TemplatePage.ImageElement spec = (TemplateModel.TemplatePage.ImageElement) e;
				tileY = spec.tileY;
				tileX = spec.tileX;
				file = spec.file;
				canvasAngle = spec.angle;
				setShadow(spec.shadowRadius, spec.shadowDx, spec.shadowDy,
						TemplateModel.parseColor(spec.shadowColor));
                if(spec.blend == null) {
                    blend = null;
                } else {
                    blend = new Blend(spec.blend.left, spec.blend.top, spec.blend.width, spec.blend.height, spec.blend.file);
                }
			}
		}
		
		@Override
		public FrameComp cloneNew() {
			// Copies file, tiling and shadow, and builds a separate Blend; canvasAngle travels
			// with the cloneBase step.
			FrameComp item = new FrameComp();
			item.cloneBase(this);
			item.file = file;
			item.tileX = tileX;
			item.tileY = tileY;
			item.radius = radius;
			item.dx = dx;
			item.dy = dy;
			item.shadowColor = shadowColor;
			if(blend == null) {
				item.blend = null;
			} else {
				item.blend = new Blend(blend.left, blend.top, blend.width, blend.height, blend.file);
			}
			return item;
		}
		
		public FrameComp() {
			super(CompType.FRAME);
		}
	}

	public static class Blend implements Serializable {
		public int left, top, width, height;
		public String file;

		public Blend(int left, int top, int width, int height, String file) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			this.file = file;
		}

        /**
         * 获取相对于父元素缩放后的显示的坐标位置
         */
        public RectF getScaleBoundsF(float cr) {
            RectF rect = new RectF(left * cr, top * cr, (left + width) * cr, (top + height) * cr);
            return rect;
        }
    }

	/**
	 * 线性渐变色元素
	 */
	public static class LinearGradientComp extends Comp implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 超出渐变范围的颜色填充方式
		 *   <!-- Clamp means it replicates the edge color -->
         *   <enum name="clamp" value="0" />
         *   <!-- MIRROR means that the gradient should be mirrored, repeated and
         *        repeated every time it exceeds the boundary -->
         *   <enum name="mirror" value="1" />
         *   <!-- REPEAT means that the gradient should be repeated every time it  -->
         *   <enum name="repeat" value="2" />
		 */
		public static final int TILE_CLAMP = 0, TILE_MIRROR = 1, TILE_REPEAT = 2;

		public float x0, y0, x1, y1;
		public int color0, color1;
		/**
		 * 超出渐变范围的颜色填充方式
		 */
		public int tile = TILE_REPEAT;

		public LinearGradientComp(float x0, float y0, float x1, float y1, int color0, int color1) {
			super(CompType.LINEAR_GRADIENT);
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.color0 = color0;
			this.color1 = color1;
		}

        /**
         * Maps tile to a TileMode; any value other than 0, 1 or 2 keeps the initial CLAMP. Both
         * end points are scaled, for example x1 100 at scale 1.5 becomes 150, and each call builds
         * a new shader.
         */
        public LinearGradient createShader(float scale) {
			Shader.TileMode tm = Shader.TileMode.CLAMP;
			switch (tile) {
				case TILE_CLAMP:
					tm = Shader.TileMode.CLAMP;
					break;
				case TILE_MIRROR:
					tm = Shader.TileMode.MIRROR;
					break;
				case TILE_REPEAT:
					tm = Shader.TileMode.REPEAT;
					break;
			}
			return new LinearGradient(x0 * scale, y0 * scale, x1 * scale, y1 * scale, color0, color1,
					tm);
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e ==null){
				return;
			}
			super.update(e);
			if (e instanceof TemplateModel.TemplatePage.GradientElement) {
				TemplateModel.TemplatePage.GradientElement spec = (TemplateModel.TemplatePage.GradientElement) e;
				color0 = TemplateModel.parseColor(spec.color0);
				color1 = TemplateModel.parseColor(spec.color1);
				tile = spec.tile;
				x0 = spec.x0;
				y0 = spec.y0;
				x1 = spec.x1;
				y1 = spec.y1;
			}
		}

		@Override
		public LinearGradientComp cloneNew() {
			LinearGradientComp item = new LinearGradientComp();
			item.cloneBase(this);
			item.x0 = x0;
			item.y0 = y0;
			item.x1 = x1;
			item.y1 = y1;
			item.color0 = color0;
			item.color1 = color1;
			item.tile = tile;
			return item;
		}

		public LinearGradientComp() {
			super(CompType.LINEAR_GRADIENT);
		}
	}

    /**
     * A filled colour block with a shadow, refreshed from a ColorBlockElement.
     */
    public static class ColorComp extends Comp implements Serializable {
		private static final long serialVersionUID = 1L;
		public int color;
		public float radius, dx, dy;
		public int shadowColor;

		public ColorComp(int left, int top, int width, int height, int color) {
			super(CompType.COLOR);
			setRect(left, top, width, height);
			this.color = color;
		}

		public ColorComp setShadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.shadowColor = color;
			return this;
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e ==null){
				return;
			}
			super.update(e);
			if (e instanceof TemplateModel.TemplatePage.ColorBlockElement) {
				TemplateModel.TemplatePage.ColorBlockElement spec = (TemplateModel.TemplatePage.ColorBlockElement) e;
				color = TemplateModel.parseColor(spec.color);
				setShadow(spec.shadowRadius, spec.shadowDx, spec.shadowDy,
						TemplateModel.parseColor(spec.shadowColor));
			}
		}

		@Override
		public ColorComp cloneNew() {
			ColorComp item = new ColorComp();
			item.cloneBase(this);
			item.color = color;
			item.radius = radius;
			item.dx = dx;
			item.dy = dy;
			item.shadowColor = shadowColor;
			return item;
		}

		public ColorComp() {
			super(CompType.COLOR);
		}
	}
	
	/**
	 * An oval with a colour, a stroke width and a shadow; update changes colour and shadow only.
	 */
	public static class OvalComp extends Comp implements Serializable {
		private static final long serialVersionUID = 1L;
		public int color;
		public float radius, dx, dy;
		public int shadowColor;
		float strokeWidth;

		public OvalComp(int left, int top, int width, int height, int color, float strokeWidth) {
			super(CompType.OVAL);
			setRect(left, top, width, height);
			this.color = color;
			this.strokeWidth = strokeWidth;
		}

		public OvalComp setShadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.shadowColor = color;
			return this;
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e ==null){
				return;
			}
			super.update(e);
			if (e instanceof TemplateModel.TemplatePage.OvalElement) {
				TemplateModel.TemplatePage.OvalElement spec = (TemplateModel.TemplatePage.OvalElement) e;
				color = TemplateModel.parseColor(spec.color);
				setShadow(spec.shadowRadius, spec.shadowDx, spec.shadowDy,
						TemplateModel.parseColor(spec.shadowColor));
			}
		}

		@Override
		public OvalComp cloneNew() {
			OvalComp item = new OvalComp();
			item.cloneBase(this);
			item.color = color;
			item.radius = radius;
			item.dx = dx;
			item.dy = dy;
			item.shadowColor = shadowColor;
			item.strokeWidth = strokeWidth;
			return item;
		}

		public OvalComp() {
			super(CompType.OVAL);
		}
	}
	
	/**
	 * A rounded rectangle; rx and ry are corner radii in template units, and the getScaled methods
	 * multiply them by the display factor.
	 */
	public static class RoundRectComp extends Comp implements Serializable {
		private static final long serialVersionUID = 1L;
		public float rx, ry;// 圆角半径
		public int color;
		public float radius, dx, dy;
		public int shadowColor;
		float strokeWidth;

		public RoundRectComp(int left, int top, int width, int height,
				int color, float rx, float ry, float strokeWidth) {
			super(CompType.ROUND_RECT);
			setRect(left, top, width, height);
			this.rx = rx;
			this.ry = ry;
			this.color = color;
			this.strokeWidth = strokeWidth;
		}

		public float getScaledRx(float f) {
			return rx * f;
		}

		public float getScaledRy(float f) {
			return ry * f;
		}

		public RoundRectComp setShadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.shadowColor = color;
			return this;
		}

		@Override
		public void update(TemplateModel.TemplatePage.PageElement e) {
			if(e ==null){
				return;
			}
			super.update(e);
			// For a RoundRectElement, corner radii, stroke width, colour and shadow are all
			// replaced.
			if (e instanceof TemplateModel.TemplatePage.RoundRectElement) {
				TemplateModel.TemplatePage.RoundRectElement spec = (TemplateModel.TemplatePage.RoundRectElement) e;
				rx = spec.rx;
				ry = spec.ry;
				strokeWidth = spec.strokeWidth;
				color = TemplateModel.parseColor(spec.color);
				setShadow(spec.shadowRadius, spec.shadowDx, spec.shadowDy,
						TemplateModel.parseColor(spec.shadowColor));
			}
		}
		
		@Override
		public RoundRectComp cloneNew() {
			RoundRectComp item = new RoundRectComp();
			item.cloneBase(this);
			item.rx = rx;
			item.ry = ry;
			item.color = color;
			item.radius = radius;
			item.dx = dx;
			item.dy = dy;
			item.shadowColor = shadowColor;
			item.strokeWidth = strokeWidth;
			return item;
		}
		
		public RoundRectComp() {
			super(CompType.ROUND_RECT);
		}
	}

	/**
	 * Uses instanceof, so label, date, address and image-text components are included along with
	 * plain text, unlike the id-based getters. Null entries are skipped and page order is kept.
	 */
	@NonNull
	public ArrayList<TextComp> getTexts() {
		ArrayList<TextComp> lst = new ArrayList<TextComp>();
		for(Comp comp: items) {
			if (comp != null) {
				if (comp instanceof TextComp) {
					lst.add((TextComp) comp);
				}
			}
		}
		return lst;
	}

    /**
     * 获取可选标签的文本
     */
	@NonNull
    public ArrayList<LabelComp> getLabelComps() {
        ArrayList<LabelComp> lst = new ArrayList<>();
        for (Comp comp : items) {
            if (Comp.CompType.EDIT_LABEL.id == comp.type) {
                lst.add((LabelComp) comp);
            }
        }
        return lst;
    }

    /**
     * Result of getLabelSetSelect: ordinary label slots, the grouped label components and the
     * merged label choices of those groups.
     */
    public static class LabelSetSelection {
		public final ArrayList<LabelSlot> slots = new ArrayList<>();
		public final ArrayList<LabelComp> labelComps = new ArrayList<>();
		/**
		 * 各语义组标签按key去重后的集合
		 */
		public final ArrayList<TemplateModel.Label> labels = new ArrayList<>();

		public int labelCompCount() {
			return labelComps.size();
		}
	}

	@NonNull
	public LabelSetSelection getLabelSetSelect() {
		LabelSetSelection results = new LabelSetSelection();
		for(TextComp comp: getTexts()) {
			if(comp instanceof LabelComp) {
                LabelComp lc = (LabelComp) comp;
                if (!TextUtils.isEmpty(lc.groupName)) {
                    results.labelComps.add(lc);
                    continue;
                }
			}
            if (comp.getCurrentLabel() != null) {
                results.slots.add(new LabelSlot(comp.getCurrentLabel(), comp, false));
            }

            if (comp.getSubLabel() != null && comp.getSubText() != null) {
                results.slots.add(new LabelSlot(comp.getSubLabel(), comp.getSubText(), true));
            }
		}

        ArrayList<TemplateModel.Label> labelsAll = new ArrayList<>();
		// Merges the labels of all grouped components, skipping empty keys and any label that
		// isSameKeyName reports as already taken. The first occurrence wins and order is kept; for
		// example keys a,b then b,c give a,b,c.
		for (LabelComp lc : results.labelComps) {
		    if (lc.labels == null) continue;
		    outer: for (TemplateModel.Label i : lc.labels) {
		        if (TextUtils.isEmpty(i.key)) continue;
                for (TemplateModel.Label j : labelsAll) {
                    if (i.isSameKeyName(j)) {
                        continue outer;
                    }
                }
                labelsAll.add(i);
            }
        }
        results.labels.addAll(labelsAll);

		return results;
	}

	@NonNull
	public ArrayList<LabelSlot> getLabelTexts() {
		ArrayList<LabelSlot> lst = new ArrayList<>();
		for(TextComp comp: getTexts()) {
            if (comp.getCurrentLabel() != null) {
                lst.add(new LabelSlot(comp.getCurrentLabel(), comp, false));
            }

            if (comp.getSubLabel() != null && comp.getSubText() != null) {
                lst.add(new LabelSlot(comp.getSubLabel(), comp.getSubText(), true));
            }
		}
		return lst;
	}

    /**
     * 获取空值且必须填写的TextComp，待填写提示使用
     * 当前函数确保list中出现顺序不会随内存地址变换，便于页面布局正确
     */
    @NonNull
    public ArrayList<LabelSlot> getUnFilledTextComps() {
        return getUnFilledTextComps(false);
    }

    /**
     * 获取空值且必须填写的TextComp，待填写提示使用
     * 当前函数确保list中出现顺序不会随内存地址变换，便于页面布局正确
     *
     * @param labelOnly 是否仅仅只返回待选标签，主要用于封面中标签必须选择情况
     */
    @NonNull
    public ArrayList<LabelSlot> getUnFilledTextComps(boolean labelOnly) {
        ArrayList<TextComp> textComps = getTexts();
        ArrayList<LabelSlot> lst = new ArrayList<LabelSlot>();
        for (TextComp comp : textComps) {
            if (comp.getCurrentLabel() != null && (comp.getCurrentLabel().needFilled() || (!labelOnly && comp.needFilled()))) {
                if (comp.textInfo == null || TextUtils.isEmpty(comp.textInfo.getText())) {
                    lst.add(new LabelSlot(comp.getCurrentLabel(), comp, false));
                }
            }

            if (comp.getSubText() != null && comp.getSubLabel() != null) {
                final TextComp subTextComp = comp.getSubText();
                if ((comp.getSubLabel().needFilled() || (!labelOnly && subTextComp.needFilled()))
                        && (subTextComp.textInfo == null || TextUtils.isEmpty(subTextComp.textInfo.getText()))) {
                    lst.add(new LabelSlot(comp.getSubLabel(), subTextComp, true));
                }
            }
        }

        return lst;
    }

    /**
     * Pairs a label with the text it fills; fromSubText is true when the text is an image-text
     * component's sub text.
     */
    public static class LabelSlot {
		public final TemplateModel.Label label;
		public final TextComp text;
		public final boolean fromSubText;

		public LabelSlot(@NonNull TemplateModel.Label label, @NonNull TextComp text, boolean fromSubText) {
			this.label = label;
			this.text = text;
			this.fromSubText = fromSubText;
		}

		public boolean isLabelNeedFilled() {
			return label.needFilled();
		}

		public boolean isTextNeedFilled() {
			return text.needFilled();
		}
	}
	
	/**
     * 是否所有文本框都填写
     */
    public boolean isNeedCompAllFilled() {
        ArrayList<TextComp> textComps = getTexts();
        for (TextComp comp : textComps) {
            if (comp.getCurrentLabel() != null && (comp.getCurrentLabel().needFilled() || comp.needFilled())) {
                if (comp.textInfo == null || TextUtils.isEmpty(comp.textInfo.getText())) {
                    return false;
                }
            }

            if (comp.getSubText() != null && comp.getSubLabel() != null) {
                final TextComp subTextComp = comp.getSubText();
                if (comp.getSubLabel().needFilled() || subTextComp.needFilled()) {
                    if (subTextComp.textInfo == null || TextUtils.isEmpty(subTextComp.textInfo.getText())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

	public int getType() {
		return type;
	}

    /**
     * 根据指定的宽度，返回对应的矩形
     */
    public RectF scaleToWidth(int width) {
        float f = (float) width / (float) this.width;
        return new RectF(0, 0, this.width * f, this.height * f);
    }
	
	public String getUuid() {
		return uuid;
	}

	public int getWidth() {
		return width;
	}
	
	/**
	 * 是否为封面
	 */
	public boolean isFrontCover() {
		return 1 == index;
	}
	
	public String getTemplateID() {
		return templateID;
	}
	
	public String getTemplatePageID() {
		return templatePageID;
	}

	public void setBgColor(int color) {
		this.bgColor = color;
	}

	public void setDate(long mTakenDate) {
		this.date = mTakenDate;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Forwarding reaches every component, so text components also clear their measured sizes when
	 * the mode changes.
	 */
	public void setDrawFlag(int drawFlag) {
		this.drawFlag = drawFlag;
		
		for(Comp comp : items) {
			comp.setDrawFlag(drawFlag);
		}
	}

	public void setHeight(int height) {
		this.height= height;
	}

    public void setImageMax(int imageMax) {
        this.imageMax = imageMax;
    }
	
	public void setImageNum(int imageNum) {
		this.image_num = imageNum;
    }

	public void setIndex(int index) {
		this.index = index;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
    /**
     * Returning on the same instance matters, because items.clear() would otherwise empty the
     * source list before addAll. uuid, type, index, page counts and drawFlag are kept. The copied
     * page's component objects are added directly, so both pages then hold the same instances.
     */
    public void updateData(PaperModel copied) {
    	if(copied == null || copied == this) {
    		return;
    	}
    	this.version = copied.version;
    	this.height = copied.height;
    	this.width = copied.width;
    	this.bgColor = copied.bgColor;
    	this.date = copied.date;
		this.updateTime = copied.updateTime;
    	this.templateID = copied.getTemplateID();
    	this.templatePageID = copied.getTemplatePageID();

    	items.clear();
    	items.addAll(copied.getItems());
    }
    
    /**
     * Draw modes stored by setDrawFlag; apart from NONE, each is a distinct power of two.
     */
    public static final int DRAW_FLAG_NONE = 0;
    public static final int DRAW_FLAG_HINT = 1;
    public static final int DRAW_FLAG_EXPORT = 2;
    public static final int DRAW_FLAG_TEXT_BORDER = 4;
	public static final int DRAW_FLAG_PLACE_HOLDER = 8;

	/**
	 * 图片是否支持“×”按钮直接删除
	 */
	public static final int IMAGE_FLAG_CAN_DELETE = 0x1 << 1;

	/**
	 * 图片是否支持放大后按中心缩放，而不是对角线缩放及平移
	 */
	public static final int IMAGE_FLAG_SCALE_CENTER = 0x1 << 2;

	/**
	 * 是否在显示占位符的同时显示图片
	 */
	public static final int IMAGE_FLAG_HOLDER_SHOW_ALL_TIME = 0x1 << 3;

}
