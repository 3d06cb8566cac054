/*
 * Holds one product's editing state: fixed identifiers, print and bleed settings, status flags
 * shared across threads, an optional template and a font list. Getters derived from the template
 * (width, height, image and page limits, mode, paper size) read the template and fall back to 0 or
 * FIVE_INCH while none is set. The print size getters prefer a stored print size over the
 * template's. renderPreview draws the photo slots of the first template page as grey shapes on a
 * white bitmap. getTotalFileSize and hasMissingFonts combine status with the fonts that
 * FontManager filters out of the font list. The constructors fill the fields from raw values, from
 * a TemplateNetModel or from a TemplateModel.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;

import com.pririto.custom.define.App;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.product.ProductDetail;

import java.util.ArrayList;
import java.util.List;

public class ProductEditItem {
	public final static int ALIGN_LEFT = 0;
	public final static int ALIGN_CENTER = 1;
	public final static int ALIGN_RIGHT = 2;
	/**
	 * 空图片的填充
	 */
	public final static int FILL_NONE = 0;
	/**
	 * 空图片用纯色填充
	 */
	public final static int FILL_SOLID = 1;
	/**
	 * 空图片拉伸填充
	 */
	public final static int FILL_STRETCH = 2;
	private final String key;
	private final String code;
	private final String sku;
	private final String size;
	public String color;
	public String material;
	public String orientation;
	public String text;
	public long updateTime;
	public long fileSize;
	public int quantity;
	/**
	 * 产品名称
	 */
	private final String name;
	/**
	 * 产品小图
	 */
	private final String thumbnail;
	/**
	 * 相册封面
	 */
	private final String cover;
	/**
	 * 模板
	 */
	private TemplateModel template;
	/**
	 * 商品的ID
	 */
	public final int id;

	/**
	 * Positive values override the template size in getPrintWidth and getPrintHeight. Zero or a
	 * negative value means the template's own width or height is used instead.
	 */
	private int printWidth;
	private int printHeight;

	public String title = "";
	/**
	 * Volatile, so a write from one thread is seen by the next read on another thread. Value 1 is
	 * the only case the size and font checks tell apart. With 1, getTotalFileSize leaves out
	 * fileSize and hasMissingFonts can return true. Any other value adds fileSize and makes
	 * hasMissingFonts return false.
	 */
	public volatile int status = 0;
	public volatile boolean ready = false;
	/**
	 * 下载进度
	 */
	public volatile int progress = 0;

	/**
	 * 图片数量
	 */
	public int count;

	/**
	 * 编辑模式
	 */
	public final static int MODE_NORMAL = 0;
	public final static int MODE_CUSTOM = 1;

	public int getSelectedPage() {
		return selectedPage;
	}

	public ProductEditItem setSelectedPage(int selectedPage) {
		this.selectedPage = selectedPage;
		return this;
	}

	/**
	 * 当前选中页
	 */
	private int selectedPage;

	/**
	 * Stored and returned only. Each TemplateNetModel constructor sets just one of these,
	 * bleedLeft or bleedTop, leaving the others at 0.
	 */
	private int bleedLeft;
	private int bleedTop;
	private int bleedRight;

	/**
	 * 自定义属性
	 */
	private List<ProductDetail.CustomProp> customProps;

	/**
	 * May be null. getTotalFileSize and hasMissingFonts treat null the same as an empty list.
	 */
	private ArrayList<FontManager.FontAsset> fonts;

	/**
	 * Returns null, not an empty list, while no template is set.
	 */
	public ArrayList<TemplateModel.TemplatePage> getPages() {
		if (template == null) {
			return null;
		}
		return template.getPages();
	}

	/**
	 * Scales the element box by ratio and truncates each edge toward zero, e.g. left 10 and width
	 * 55 at ratio 0.5 give left 5 and right 32.
	 */
	private Rect toRect(TemplateModel.TemplatePage.PageElement f, float ratio) {
		return new Rect((int) (f.left * ratio), (int) (f.top * ratio), (int) ((f.left + f.width) * ratio),
				(int) ((f.top + f.height) * ratio));
	}

	private TemplateModel createTemplate() {
		return null;
	}

	/**
	 * Returns null unless widthPx is positive, the template has a positive size and its first page
	 * has a positive width and height. The bitmap height keeps that page's aspect with integer
	 * division, e.g. a 1000x1500 page at widthPx 200 gives 200x300.
	 */
	public Bitmap renderPreview(int widthPx) {
		if (widthPx > 0 && getTemplateWidth() > 0 && getTemplateHeight() > 0 && template != null
				&& template.getPages() != null && !template.getPages().isEmpty()) {
			TemplateModel.TemplatePage t = template.getPages().get(0);
			if (t != null && t.width > 0 && t.height > 0) {
				Bitmap bitmap = Bitmap.createBitmap(widthPx, widthPx * t.height / t.width, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.WHITE);
				// Maps page units to pixels; with the example above, 200 / 1000 gives 0.2.
				float ratio = widthPx / (float) t.width; // 比率

				Paint getPaint = new Paint();
				getPaint.setColor(Color.argb(0xff, 0xde, 0xde, 0xde));
				getPaint.setStyle(Paint.Style.FILL);

				// Only PhotoSlot elements are drawn; any other element type on the page is
				// ignored.
				for (TemplateModel.TemplatePage.PageElement f :t.elements) {
					if (f instanceof TemplateModel.TemplatePage.PhotoSlot) {
						// The save/restore pair keeps one slot's rotation and clip from carrying
						// over to the next slot.
						canvas.save();
						TemplateModel.TemplatePage.PhotoSlot model = (TemplateModel.TemplatePage.PhotoSlot) f;
						Rect rect = toRect(model, ratio);

						float rotation = model.angle;
						if (rotation != 0) {
							// Canvas.rotate takes degrees and turns about the centre of the scaled
							// slot rectangle.
							canvas.rotate(rotation, rect.centerX(), rect.centerY());
						}
						if (model.path != null) {
							Path path = model.path.toPath(ratio);
							if (path != null) {
								// The path is scaled by the same ratio, so the grey fill takes the
								// slot's shape. Without a path the whole rectangle is filled.
								canvas.clipPath(path);
							}
						}

						canvas.drawRect(rect, getPaint);
						canvas.restore();
					}
				}

				return bitmap;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getKey() {
		return key;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * 纸张尺寸
	 */
	public App.PrintSizeType getPaperSize() {
		// Uses the template's getSize, while getTemplatePaperSize uses getChooseSize; both give
		// FIVE_INCH without a template.
		if (template != null) {
			return App.PrintSizeType.fromID(template.getSize());
		}
		return App.PrintSizeType.FIVE_INCH;
	}

	public List<ProductDetail.CustomProp> getCustomProps() {
		return customProps;
	}

	public ProductDetail.CustomProp findCustomProp(final String key) {
		return ProductDetail.findCustomProp(customProps, key);
	}

	public ArrayList<FontManager.FontAsset> getFonts() {
		return fonts;
	}

	/**
	 * 模板的宽度
	 */
	public int getTemplateWidth() {
		if (template == null) {
			return 0;
		}
		return template.getWidth();
	}

	public boolean hasMissingFonts() {
		// Returns true only when status is 1, the font list is non-empty and FontManager's filter
		// leaves at least one font.
		if (1 != status) {
			return false;
		}
		if (fonts == null || fonts.isEmpty()) {
			return false;
		}
		List<FontManager.FontAsset> missing = FontManager.getInstance().filterDownloadable(fonts);
		if (missing == null || missing.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * 模板包含的高度
	 */
	public int getTemplateHeight() {
		if (template == null) {
			return 0;
		}
		return template.getHeight();
	}

	public String getCode() {
		return code;
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * 输出的高度
	 */
	public int getPrintHeight() {
		// With printHeight 0 and a template height of 1800, this returns 1800. With neither set,
		// it returns 0.
		if (printHeight > 0) {
			return printHeight;
		}
		return getTemplateHeight();
	}

	/**
	 * 输出的宽度
	 */
	public int getPrintWidth() {
		if (printWidth > 0) {
			return printWidth;
		}
		return getTemplateWidth();
	}

	/**
	 * 模板要求的最多照片数
	 */
	public int getMaxImages() {
		if (template == null) {
			return 0;
		}
		return template.getMaxImages();
	}

	/**
	 * 纸张尺寸
	 */
	public App.PrintSizeType getTemplatePaperSize() {
		if (template == null) {
			return App.PrintSizeType.FIVE_INCH;
		}
		return App.PrintSizeType.fromID( template.getChooseSize());
	}

	/**
	 * 模板要求的最少照片数
	 */
	public int getMinImages() {
		if (template == null) {
			return 0;
		}
		return template.getMinImages();
	}

	/**
	 * 模板的模式（0 按张数选页，1 按模板页）
	 */
	public int getMode() {
		if (template == null) {
			return 0;
		}
		return template.getMode();
	}

	public TemplateModel getTemplate() {
		return template;
	}

	public int getMinPages() {
		if (template == null) {
			return 0;
		}
		return template.getMinPages();
	}

	public TemplateModel.TemplatePage findPage(String pageId) {
		// A null or empty id returns null without searching. Otherwise the first page whose id
		// equals pageId wins, and each page must have a non-null id because equals is called on
		// it.
		if (TextUtils.isEmpty(pageId)) {
			return null;
		}
		if (template != null && template.getPages() != null) {
			for (TemplateModel.TemplatePage page : template.getPages()) {
				if (page.getPageId().equals(pageId)) {
					return page;
				}
			}
		}
		return null;
	}

	public ProductEditItem setOrientation(String orientation) {
		this.orientation = orientation;
		return this;
	}

	/**
	 * 模板包含的最多页数
	 */
	public int getMaxPages() {
		if (template == null) {
			return 0;
		}
		return template.getMaxPages();
	}

	public String getSku() {
		return sku;
	}

	public long getTotalFileSize() {
		// Example: status 0, fileSize 1000 and two filtered fonts of 200 and 300 give 1500. With
		// status 1 the same data gives 500.
		long size = 0;
		if (1 !=status) {
			size +=fileSize;
		}
		if (fonts == null || fonts.isEmpty()) {
			return size;
		}
		List<FontManager.FontAsset> missing = FontManager.getInstance().filterDownloadable(fonts);
		if (missing == null || missing.isEmpty()) {
			return size;
		}
		for (FontManager.FontAsset font : missing) {
			size +=font.zipfilesize;
		}
		return size;
	}

	public void setFonts(ArrayList<FontManager.FontAsset> fonts) {
		this.fonts = fonts;
	}

	public void setTemplate(TemplateModel template) {
		this.template = template;
	}

	public void setPrintHeight(int printHeight) {
		this.printHeight = printHeight;
	}

	public void setPrintWidth(int printWidth) {
		this.printWidth = printWidth;
	}

	public void setBleedRight(int bleedRight) {
		this.bleedRight = bleedRight;
	}

	public void setBleedTop(int bleedTop) {
		this.bleedTop = bleedTop;
	}

	public void setBleedLeft(int bleedLeft) {
		this.bleedLeft = bleedLeft;
	}

	public int getBleedRight() {
		return bleedRight;
	}

	public int getBleedTop() {
		return bleedTop;
	}

	public int getBleedLeft() {
		return bleedLeft;
	}

	public String getText() {
		return text;
	}

	public ProductEditItem setText(String text) {
		this.text = text;
		return this;
	}

	public ProductEditItem setCustomProps(List<ProductDetail.CustomProp> customProps) {
		this.customProps = customProps;
		return this;
	}

	/**
	 * Stores the given font list itself, not a copy, unlike the TemplateNetModel constructors.
	 */
	public ProductEditItem(
			int id,
			String code,
			String sku,
			String size,
			String name,
			String thumbnail,
			String cover,
			String key,
			int status,
			int count,
			boolean ready,
			String title,
			String color,
			String material,
			String orientation,
			String text,
			long updateTime,
			long fileSize,
			int quantity,
			int printWidth,
			int printHeight,
			int bleedLeftPx,
			int bleedTopPx,
			int bleedRightPx,
			ArrayList<FontManager.FontAsset> fonts
	) {
		this.key = key;
		this.name = name;
		this.thumbnail = thumbnail;
		this.code = code;
		this.sku = sku;
		this.size = size;
		this.cover = cover;
		this.id = id;
		this.title = title;
		this.status = status;
		this.count = count;
		this.ready = ready;
		this.color = color;
		this.material = material;
		this.orientation = orientation;
		this.text = text;
		this.updateTime = updateTime;
		this.fileSize = fileSize;
		this.quantity = quantity;
		this.printWidth = printWidth;
		this.printHeight = printHeight;
		this.bleedLeft = bleedLeftPx;
		this.bleedTop = bleedTopPx;
		this.bleedRight = bleedRightPx;
		this.fonts = fonts;
	}

	/**
	 * Leaves template, cover and fonts null, the numeric fields at 0 and title empty, so the
	 * template getters return their fallbacks.
	 */
	public ProductEditItem(String key, String name, String thumbnail, String code, String sku, String size, int id) {
		this.key = key;
		this.name = name;
		this.thumbnail = thumbnail;
		this.cover = null;
		this.code = code;
		this.sku = sku;
		this.size = size;
		this.id = id;
		this.fonts = null;
	}

	/**
	 * Without a template, the print size taken from tpl is what getPrintWidth and getPrintHeight
	 * return.
	 */
	public ProductEditItem(String key, String productName, String productCover, String productCover2, TemplateNetModel tpl, int id,int bleedLeft,List<FontManager.FontAsset> fonts, int quantity) {
		this.key = key;
		this.name = productName;
		this.thumbnail =productCover;
		this.cover = productCover2;
		this.id = id;
		this.bleedLeft = bleedLeft;
		// Falls back to the template's numeric id as text when its code is null or empty, e.g. id
		// 42 gives "42".
		this.code=TextUtils.isEmpty(tpl.getCode()) ? String.valueOf(tpl.getId()):tpl.getCode();
		this.sku = tpl.getSku();
		this.size = tpl.getSize();
		this.color = tpl.getColor();
		this.material=tpl.getMaterial();
		this.orientation = tpl.getOrientation();
		setPrintWidth(tpl.getWidth());
		setPrintHeight(tpl.getHeight());
		this.text = tpl.getText();
		this.updateTime = tpl.getUpdateTime();
		this.fileSize = tpl.getFileSize();
		if (fonts ==null){
			this.fonts = null;
		}else {
			// Copies the fonts into a new list, so later changes to the caller's list do not reach
			// this item.
			this.fonts = new ArrayList<>();
			this.fonts.addAll(fonts);
		}
		this.quantity = quantity;
	}

	public ProductEditItem(String key, String productName, String productCover, TemplateNetModel tpl, int id,int bleedTop,List<FontManager.FontAsset> fonts, int quantity) {
		this.key = key;
		this.name = productName;
		this.thumbnail = productCover;
		this.cover = null;
		this.id = id;
		// Same as the constructor above, except that it sets bleedTop instead of bleedLeft and
		// leaves cover null.
		this.bleedTop = bleedTop;
		this.code=TextUtils.isEmpty(tpl.getCode()) ? String.valueOf(tpl.getId()):tpl.getCode();
		this.sku = tpl.getSku();
		this.size = tpl.getSize();
		this.color = tpl.getColor();
		this.material=tpl.getMaterial();
		this.orientation = tpl.getOrientation();
		setPrintWidth(tpl.getWidth());
		setPrintHeight(tpl.getHeight());
		this.text = tpl.getText();
		this.updateTime = tpl.getUpdateTime();
		this.fileSize = tpl.getFileSize();
		if (fonts ==null){
			this.fonts = null;
		}else {
			this.fonts = new ArrayList<>();
			this.fonts.addAll(fonts);
		}
		this.quantity = quantity;
	}

	public ProductEditItem(String key, String name, String thumbnail, int id, TemplateModel template, int bleedLeft, int quantity, String cover) {
		this.key = key;
		this.name = name;
		this.thumbnail = thumbnail;
		// The print size stays 0 here, so getPrintWidth and getPrintHeight fall back to the
		// template set below.
		this.code = template.getId();
		this.sku = template.getSize();
		this.size = template.getSize();
		this.id = id;
		this.bleedLeft = bleedLeft;
		this.fonts = null;
		this.quantity = quantity;
		this.cover = cover;
		setTemplate(template);
	}
}
