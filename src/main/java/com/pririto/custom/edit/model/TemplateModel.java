/*
 * Turns a JSON template description into a TemplateModel whose pages hold typed page elements, and
 * turns each page into a PaperModel of comps. The static parse method reads the template header
 * and calls parsePage for each page. parsePage sends each item through parseElement, which picks a
 * type-specific parser by the item's type id. Each parser builds a PageElement subclass that
 * carries shared bounds, angle and path. Colors stay as strings until toComp or toTextInfo
 * converts them through parseColor, so bad or missing colors fall back to transparent. toJson
 * writes the model back out with Gson, using the SerializedName keys.
 */
package com.pririto.custom.edit.model;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.define.LogUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the template-wide settings and its page list. parse fills these fields, the getters and
 * setters below read and update a few of them, and toJson writes them out.
 */
public class TemplateModel {
	static final private String TAG="TemplateModel";

    public static final int MODE_ZERO=0;
    public static final int MODE_ONE=1;
    public static final int MODE_TWO=2;
    public static final int MODE_FOUR=4;

	/**
	 * Highest template format version this parser accepts; parse rejects any larger "version"
	 * value by returning null.
	 */
	static final private int MAX_VERSION =4;

    @SerializedName("id")
    String id;

    @SerializedName("product_type")
    private String productType;

    @SerializedName("min_pages")
    int minPages;
    @SerializedName("max_pages")
    int maxPages;
    //模板格式版本
    @SerializedName("version")
    int version;

    //模板版本
    @SerializedName("template_version")
    int templateVersion;

    @SerializedName("min_images")
    int minImages;
    @SerializedName("max_images")
    int maxImages;

    @SerializedName("mode")
    int mode;

    @SerializedName("width")
    int width;
    @SerializedName("height")
    int height;
    @SerializedName("image")
    String image;
    @SerializedName("name")
    String name;
    @SerializedName("choosesize")
    String chooseSize;
    @SerializedName("size")
    String size;
    //内置模板的默认页数版本为1
    int isDefault;
    /**
     * Stays null until parse fills it. It then holds only the pages whose JSON entry was an
     * object, kept in their JSON order.
     */
    @SerializedName("pages")
    ArrayList<TemplatePage> pages;

    /**
     * One template page: its size, order index, background color, photo counts and the list of
     * elements drawn or edited on it.
     */
    public static class TemplatePage {

        /**
         * Created empty in the constructor, so it is never null. parsePage appends elements in the
         * order of the JSON "items" array, and toPaperModel adds comps in that same order.
         */
        @SerializedName("items")
        final ArrayList<PageElement> elements;

        /**
         * Base of every page element. It holds the Comp.CompType id, the pixel bounds, a rotation
         * angle and an optional vector path, and each subclass converts itself into a PaperModel
         * comp through toComp.
         */
        public static abstract class PageElement {
            public int type;
            public int left;
            public int top;
            public int width;
            public int height;

            //旋转角度
            public float angle;


            //矢量
            public PathModel path;

            /**
             * The angle starts at 0; the parsers and the setters overwrite it afterwards when the
             * JSON gives one.
             */
            public PageElement(int type, int left, int top, int width, int height) {
                this.type = type;
                this.left = left;
                this.top = top;
                this.width = width;
                this.height = height;
                this.angle=0;
            }
            public  PageElement setAngle(float angle){
                this.angle=angle;
                return this;
            }
            public  PageElement setPath(PathModel path){
                this.path=path;
                return this;
            }
            /**
             * Builds a new comp from this element's fields; TemplatePage.toPaperModel calls it
             * once per element.
             */
            abstract public Comp toComp();
        }

        /**
         * Text element whose comp is a PaperModel.AddressComp; it adds picIndex to the shared text
         * fields.
         */
        public static class AddressSpec extends TextElement {
            public int picIndex;

            public AddressSpec(int left, int top, int width, int height) {
                super(left, top, width, height);
                // The TextElement constructor first stores the EDIT_TEXT id, so this line must run
                // after super to give the element its own type id.
                type = Comp.CompType.EDIT_ADDRESS.id;
            }

            @Override
            public PaperModel.AddressComp toComp() {
                TextStyle ts = textStyle;
                // With no text style, a copy of the default TextInfo is used, so a missing "text"
                // object still gives a usable comp.
                TextInfo info = ts == null ? TextInfo.cloneDefault() : ts.toTextInfo();
                PaperModel.AddressComp comp = new PaperModel.AddressComp(left, top, width, height, lines, angle, info);
                comp.hint = hint;
                comp.hintColor = parseColor(hintColor);
                comp.picIndex = picIndex;
                comp.canvasAngle = angle;
                comp.path = path;
                comp.flag = flag;
                return comp;
            }
        }

        /**
         * Filled rectangle of a single color with an optional shadow. The JSON keys radius, dx and
         * dy map to the shadow fields.
         */
        public static class ColorBlockElement extends PageElement {
            String color;
            @SerializedName("radius")
            float shadowRadius;
            @SerializedName("dx")
            float shadowDx;
            @SerializedName("dy")
            float shadowDy;
            String shadowColor;
            public ColorBlockElement(int left, int top, int width, int height, String color) {
                super(Comp.CompType.COLOR.id, left, top, width, height);
                this.color = color;
            }
            //设置阴影
            public ColorBlockElement setShadow(float shadowRadius, float shadowDx, float shadowDy,String  shadowColor) {
                this.shadowRadius = shadowRadius;
                this.shadowDx = shadowDx;
                this.shadowDy = shadowDy;
                this.shadowColor = shadowColor;
                return this;
            }
            @Override
            public PaperModel.ColorComp toComp() {
                PaperModel.ColorComp comp = new PaperModel.ColorComp(left, top, width, height, parseColor(color));
                comp.canvasAngle = angle;
                comp.path=path;
                // A null or unparsable shadow color becomes Color.TRANSPARENT through parseColor.
                // The zero radius and offsets that the parsers use by default pair with a fully
                // transparent color.
                comp.setShadow(shadowRadius,shadowDx,shadowDy,parseColor(shadowColor ));
                return comp;
            }
        }

        /**
         * Position, size and file name of a blend image attached to a frame or a photo slot. The
         * parsers create one only when its width and height are positive and its file name is not
         * empty.
         */
        public static class BlendSpec {
            public int left;
            public int top;
            public int width;
            public int height;
            public String file;

            public BlendSpec(int left, int top, int width, int height, String file) {
                this.left = left;
                this.top = top;
                this.width = width;
                this.height = height;
                this.file = file;
            }

            /**
             * Returns a new BlendSpec with the same field values, so changes to the copy's bounds
             * do not reach this one.
             */
            public BlendSpec copy() {
                return new BlendSpec(left, top, width, height, file);
            }
        }

        /**
         * Fixed picture (FRAME type) drawn from a file. It can be tiled through tileX and tileY,
         * carry a shadow and carry a blend image.
         */
        public static class ImageElement extends PageElement {
            String file;
            BlendSpec blend;
            @SerializedName("radius")
            float shadowRadius;
            @SerializedName("dx")
            float shadowDx;
            @SerializedName("dy")
            float shadowDy;
            String shadowColor;
            public int tileX;
            public int tileY;

            public ImageElement(int left, int top, int width, int height) {
                super(Comp.CompType.FRAME.id, left, top, width, height);
            }

            public ImageElement(int left, int top, int width, int height, String file) {
                super(Comp.CompType.FRAME.id, left, top, width, height);
                this.file = file;
            }

            public ImageElement(int left, int top, int width, int height, String file, int tileX, int tileY) {
                super(Comp.CompType.FRAME.id, left, top, width, height);
                this.file = file;
                this.tileX = tileX;
                this.tileY = tileY;
            }

            @Override
            public PaperModel.FrameComp toComp() {
                PaperModel.FrameComp comp = new PaperModel.FrameComp(left, top, width, height, file, tileX, tileY);
                comp.canvasAngle = angle;
                comp.path=path;
                comp.setShadow(shadowRadius,shadowDx,shadowDy,parseColor(shadowColor ));

                // The blend is rebuilt as a PaperModel.Blend from the spec's fields. Without a
                // spec the comp's blend is left as the comp sets it.
                if (blend != null) {
                    comp.blend = new PaperModel.Blend(
                            blend.left,
                            blend.top,
                            blend.width,
                            blend.height,
                            blend.file
                    );
                }
                return comp;
            }
            public ImageElement setShadow(float shadowRadius, float shadowDx, float shadowDy,String  shadowColor) {
                this.shadowRadius = shadowRadius;
                this.shadowDx = shadowDx;
                this.shadowDy = shadowDy;
                this.shadowColor = shadowColor;
                return this;
            }

            public String getFile() {
                return file;
            }

            public String getBlendFile() {
                return blend == null ? null : blend.file;
            }
        }

        /**
         * Rectangle filled with a linear gradient between two color strings, running from (x0, y0)
         * to (x1, y1).
         */
        public static class GradientElement extends PageElement {
            float x0, y0, x1, y1;
            String color0, color1;
            int tile;


            public GradientElement(int left, int top, int width, int height) {
                super(Comp.CompType.LINEAR_GRADIENT.id, left, top, width, height);
            }

            public void setGradient(float x0, float y0, float x1, float y1, String color0, String color1) {
                this.x0 = x0;
                this.y0 = y0;
                this.x1 = x1;
                this.y1 = y1;
                this.color0 = color0;
                this.color1 = color1;
            }

            @Override
            public PaperModel.LinearGradientComp toComp() {
                // The gradient end points and colors go to the constructor, and the bounds are
                // applied afterwards through setRect.
                PaperModel.LinearGradientComp comp = new PaperModel.LinearGradientComp(x0, y0, x1, y1, parseColor(color0), parseColor(color1));
                comp.setRect(left, top, width, height);
                comp.canvasAngle = angle;
                comp.path=path;
                return comp;
            }
        }

        /**
         * Text element backed by a list of selectable labels. labelIndex picks the current label,
         * and the labelLeft/Top/Width/Height fields give a second rectangle that is passed on to
         * the comp.
         */
        public static class LabelSpec extends TextElement {
            public ArrayList<Label> labels;
            public int labelIndex;
            public int labelAlign;
            public String groupName;

            public int labelLeft;
            public int labelTop;
            public int labelWidth;
            public int labelHeight;

            public LabelSpec(int left, int top, int width, int height) {
                super(left, top, width, height);
                type = Comp.CompType.EDIT_LABEL.id;
            }

            @Override
            public PaperModel.LabelComp toComp() {
                TextStyle ts = textStyle;
                TextInfo info = ts == null ? TextInfo.cloneDefault() : ts.toTextInfo();
                PaperModel.LabelComp comp = new PaperModel.LabelComp(left, top, width, height, lines, angle, info);
                comp.hint = hint;
                comp.hintColor = parseColor(hintColor);
                comp.canvasAngle = angle;
                comp.path=path;
                comp.flag = flag;
                // Hands the label list, the selected index, the group name and the label rectangle
                // to the comp in one call; the alignment is set separately right after.
                comp.setLabel(labels, labelIndex, groupName, labelLeft, labelTop, labelWidth, labelHeight);
                comp.setLabelAlign(labelAlign);
                return comp;
            }

            /**
             * Replaces all label data except groupName and labelAlign, and returns this so calls
             * can be chained.
             */
            public LabelSpec setLabels(@NonNull ArrayList<Label> labels, int labelIndex, int labelLeft, int labelTop, int labelWidth, int labelHeight) {
                this.labels = labels;
                this.labelIndex = labelIndex;
                this.labelLeft = labelLeft;
                this.labelTop = labelTop;
                this.labelWidth = labelWidth;
                this.labelHeight = labelHeight;
                return this;
            }
        }

        /**
         * Text element whose comp is a DateComp; it carries picIndex plus format and language
         * strings that are copied to the comp unchanged.
         */
        public static class DateElement extends TextElement {
            public int picIndex;
            public String format;
            public String language;

            public DateElement(int left, int top, int width, int height) {
                super(left, top, width, height);
                type = Comp.CompType.EDIT_DATE.id;
            }

            @Override
            public PaperModel.DateComp toComp() {
                TextStyle ts = textStyle;
                TextInfo info = ts == null ? TextInfo.cloneDefault() : ts.toTextInfo();
                PaperModel.DateComp comp = new PaperModel.DateComp(left, top, width, height, lines, angle, info);
                comp.hint = hint;
                comp.hintColor = parseColor(hintColor);
                comp.picIndex = picIndex;
                comp.format = format;
                comp.language = language;
                comp.canvasAngle = angle;
                comp.path=path;
                comp.flag = flag;
                return comp;
            }

        }

        /**
         * Editable text box. It holds the line count, hint text, hint color string, a flag, and an
         * optional TextStyle stored under the JSON key "text". AddressSpec, DateElement, LabelSpec
         * and ImageTextElement extend it and reuse these fields.
         */
        public static class TextElement extends PageElement {
            public int lines;
            public String hint;
            public String hintColor;
            public int flag;
            @SerializedName("text")
            public TextStyle textStyle;

            public TextElement(int left, int top, int width, int height) {
                super(Comp.CompType.EDIT_TEXT.id, left, top, width, height);

            }

            public TextElement(int left, int top, int width, int height, int lines, float angle) {
                super(Comp.CompType.EDIT_TEXT.id, left, top, width, height);
                this.lines = lines;
                this.angle = angle;
            }

            @Override
            public PaperModel.TextComp toComp() {
                TextStyle ts = textStyle;
                // The style is read into a local once so the null check and the conversion use the
                // same object.
                TextInfo info = ts == null ? TextInfo.cloneDefault() : ts.toTextInfo();
                PaperModel.TextComp comp = new PaperModel.TextComp(
                        left, top, width, height, lines, angle, info
                );
                comp.hint = hint;
                comp.hintColor = parseColor(hintColor);
                comp.canvasAngle = angle;
                comp.path=path;
                comp.flag = flag;
                return comp;
            }

            //设置文字及样式，背景色与阴影重置为透明
            public TextElement setText(String text, int align, String font, int style, String color, float size) {
                // Sets the text and its main style, and resets the background and shadow to the
                // fully transparent "#00000000" with zero radius and offsets.
                TextStyle ts = textStyle;
                // When a style already exists it is changed in place, so sizeMin, lineSpacing and
                // letterSpace keep their parsed values.
                if (ts != null) {
                    ts.text = text;
                    ts.align = align;
                    ts.font = font;
                    ts.style = style;
                    ts.color = color;
                    ts.bgColor = "#00000000";
                    ts.size = size;
                    ts.shadowRadius = 0;
                    ts.shadowDx = 0;
                    ts.shadowDy = 0;
                    ts.shadowColor = "#00000000";
                } else {
                    // A new style gets a transparent background. Its shadow fields stay at their
                    // Java defaults of zero and null, and the null shadow color later converts to
                    // transparent.
                    textStyle = new TextStyle(text, align, font, style, color, "#00000000", size);
                }
                return this;
            }
        }

        /**
         * Photo box the user fills with a picture. Its flag decides whether it is locked, and it
         * may carry a placeholder and a blend image.
         */
        public static class PhotoSlot extends PageElement {
            public int flag;
            public String placeholder;

            BlendSpec blend;


            public PhotoSlot(int left, int top, int width, int height) {
                super(Comp.CompType.EDIT_IMAGE.id, left, top, width, height);
            }

            public PhotoSlot(int left, int top, int width, int height,float angle) {
                super(Comp.CompType.EDIT_IMAGE.id, left, top, width, height);
                this.angle=angle;
            }

            /**
             * Only the exact value 2 counts as locked; for example flag 3 is not locked.
             * updateCounts uses this to count usable slots.
             */
            public boolean isLocked() {
                return flag == 2;
            }

            @Override
            public PaperModel.ImageComp toComp() {
                PaperModel.ImageComp comp = new PaperModel.ImageComp(
                        left, top, width, height, angle
                );
                comp.flag = flag;
                comp.placeholder = placeholder;
                // Unlike the other elements, the path is passed on only when it exists and has at
                // least one action, so an empty path leaves the comp without one.
                if(path!=null&&!path.actions.isEmpty()){
                    comp.path =path;
                }
                if (blend != null) {
                    comp.blend = new PaperModel.Blend(
                            blend.left,
                            blend.top,
                            blend.width,
                            blend.height,
                            blend.file
                    );
                }
                return comp;
            }

            public String getBlendFile() {
                return blend == null ? null : blend.file;
            }
        }

        /**
         * Text element paired with an image area. It has image size limits, radius, scale range,
         * flags, margin, optional main and sub labels, and an optional nested sub-text element.
         */
        public static class ImageTextElement extends TextElement {
            public int imageLeft;    //建议始终与this.left保持一致
            public int imageTop;
            public int imageMaxWidth;
            public int imageMaxHeight;
            public int imageRadius;
            public int imageScaleMin;
            public int imageScaleMax;
            public int imageFlag;
            public String placeholder;
            public int margin;
            public Label label;
            public Label subLabel;
            public int subTextLayout;
            public TextElement subText;

            public ImageTextElement(int left, int top, int width, int height) {
                super(left, top, width, height);
                type = Comp.CompType.EDIT_IMAGE_TEXT.id;
            }

            @Override
            public PaperModel.ImageTextComp toComp() {
                TextStyle ts = textStyle;
                TextInfo info = ts == null ? TextInfo.cloneDefault() : ts.toTextInfo();
                PaperModel.ImageTextComp comp = new PaperModel.ImageTextComp(left, top, width, height, lines, angle, info);
                comp.canvasAngle = angle;
                comp.path=path;
                comp.flag = flag;
                comp.hint = hint;
                comp.hintColor = parseColor(hintColor);
                // The comp starts with no image file and zero image size; only the layout limits
                // below come from the template.
                comp.setFile(null, 0, 0);
                comp.imageMaxWidth = imageMaxWidth;
                comp.imageMaxHeight = imageMaxHeight;
                comp.imageRadius = imageRadius;
                comp.imageScaleMax = imageScaleMax;
                comp.imageScaleMin = imageScaleMin;
                comp.imageFlag = imageFlag;
                comp.placeholder = placeholder;
                comp.margin = margin;
                comp.label=label;
                comp.imageLeft = imageLeft;
                comp.imageTop = imageTop;
                comp.subLabel = subLabel;
                comp.subTextLayout = subTextLayout;

                // The nested sub-text is converted through its own toComp, which may be any
                // TextElement subclass's override.
                if (subText != null) {
                    comp.subText = subText.toComp();
                }
                // The comp's left edge and the sub-text's left edge are both set to imageLeft, and
                // the sub-text takes this element's full width. With imageLeft 40 and width 300,
                // both start at x 40 and the sub-text spans 300.
                comp.left = imageLeft;
                Comp sub = comp.subText;
                if (sub != null) {
                    sub.left = imageLeft;
                    sub.width = width;
                }
                return comp;
            }
        }

        /**
         * Oval outline or fill in one color, with a stroke width and an optional shadow whose keys
         * are radius, dx and dy.
         */
        public static class OvalElement extends PageElement {
            @SerializedName("radius")
            float shadowRadius;
            @SerializedName("dx")
            float shadowDx;
            @SerializedName("dy")
            float shadowDy;
            String shadowColor;

            String color;
            float strokeWidth;


            public OvalElement(int left, int top, int width, int height, String color,float strokeWidth) {
                super(Comp.CompType.OVAL.id, left, top, width, height);
                this.color = color;
                this.strokeWidth=strokeWidth;
            }
            @Override
            public PaperModel.OvalComp toComp() {
                PaperModel.OvalComp comp = new PaperModel.OvalComp(left, top, width, height, parseColor(color), strokeWidth);
                comp.canvasAngle = angle;
                comp.path=path;
                comp.setShadow(shadowRadius,shadowDx,shadowDy,parseColor(shadowColor ));
                return comp;
            }
            public OvalElement setShadow(float shadowRadius, float shadowDx, float shadowDy,String  shadowColor) {
                this.shadowRadius = shadowRadius;
                this.shadowDx = shadowDx;
                this.shadowDy = shadowDy;
                this.shadowColor = shadowColor;
                return this;
            }
        }

      /**
       * Rounded rectangle with corner radii rx and ry, a color, a stroke width and an optional
       * shadow.
       */
      public static class RoundRectElement extends PageElement {
          @SerializedName("radius")
          float shadowRadius;
          @SerializedName("dx")
          float shadowDx;
          @SerializedName("dy")
          float shadowDy;
          String shadowColor;
            float rx, ry;
            String color;
            float strokeWidth;


            public RoundRectElement(int left, int top, int width, int height, String color, float rx, float ry, float strokeWidth) {
                super(Comp.CompType.ROUND_RECT.id, left, top, width, height);
                this.rx = rx;
                this.ry = ry;
                this.color = color;
                this.strokeWidth=strokeWidth;
            }
            @Override
            public PaperModel.RoundRectComp toComp() {
                PaperModel.RoundRectComp comp = new PaperModel.RoundRectComp(left, top, width, height, parseColor(color), rx, ry, strokeWidth );
                comp.canvasAngle = angle;
                comp.path=path;
                comp.setShadow(shadowRadius,shadowDx,shadowDy,parseColor(shadowColor ));
                return comp;
            }

            public RoundRectElement setShadow(float shadowRadius, float shadowDx, float shadowDy,String  shadowColor) {
                this.shadowRadius = shadowRadius;
                this.shadowDx = shadowDx;
                this.shadowDy = shadowDy;
                this.shadowColor = shadowColor;
                return this;
            }
        }

        String templateId;
        String id;

        int type;//	模板页类型
        int width;   //	模板页的宽度
        int height;  //	模板页的高度
        int imageNum;   //	模板页可使用（未锁定）的图片数
        int imageMax;//	模板上的所有照片编辑框数量

        int index;        //模板页顺序号
        /**
         * Page background, "#FFFFFFFF" by default. parsePage overwrites it with the JSON "color"
         * value, which may be null. toPaperModel falls back to white for an empty or unparsable
         * value.
         */
        @SerializedName("color")
        String bgColor = "#FFFFFFFF";

        /**
         * Convenience constructor that uses page type 0 and an image count of 0.
         */
        public TemplatePage(String templateId,String id, int width, int height, int index) {
            this(templateId, id, 0, width, height, 0, index);
        }

        /**
         * imageMax starts equal to imageNum. parsePage passes 0 and then updateCounts recomputes
         * both from the photo slots.
         */
        public TemplatePage(String templateId, String id, int type, int width, int height, int imageNum, int index) {
            this.templateId=templateId;
            this.id = id;
            this.type = type;
            this.width = width;
            this.height = height;
            this.imageNum = imageNum;
            this.imageMax = imageNum;
            this.index = index;
            this.elements = new ArrayList<>();
        }

        /**
         * Builds a PaperModel with this page's ids, size, index and photo counts, then adds one
         * comp per element in list order.
         */
        public PaperModel toPaperModel() {
            PaperModel paper = new PaperModel(templateId,id);
            paper.setWidth(width);
            paper.setHeight(height);
            paper.setIndex(index);
            paper.setImageNum(imageNum);
            paper.setImageMax(imageMax);
            // A page with no elements returns right after the size and counts are set, so no
            // background color is applied to its paper.
            if (this.elements.isEmpty()) return paper;
            // An empty color string gives white. A string that Color.parseColor rejects, such as
            // "#12", is printed as a stack trace and also gives white.
            if (TextUtils.isEmpty(bgColor)) {
                paper.setBgColor(Color.WHITE);
            } else {
                try {
                    paper.setBgColor(Color.parseColor(this.bgColor));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    paper.setBgColor(Color.WHITE);
                }
            }
            // Null entries are skipped, and an exception from one element's toComp is caught, so a
            // single bad element is left out while the rest of the page is still built.
            for (PageElement element : this.elements) {
                if (element == null) continue;
                try {
                    paper.addComp(element.toComp());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return paper;
        }

        public ArrayList<PageElement> getElements() {
            return this.elements;
        }

        public String getPageId() {
            return id;
        }

        public int getImageNum() {
            return imageNum;
        }
        public int getImageMax() {
            return imageMax;
        }

        public int getIndex() {
            return index;
        }

        public void setImageMax(int imageMax) {
            this.imageMax = imageMax;
        }

        /**
         * Recounts the photo slots. imageMax counts every PhotoSlot and imageNum only the unlocked
         * ones. For example, slots with flags 0, 2 and 1 plus one text element give imageMax 3 and
         * imageNum 2. It returns this for chaining.
         */
        public TemplatePage updateCounts(){
            if (this.elements.isEmpty()){
                imageNum=0;
                imageMax=0;
                return this;
            }
            int max=0;
            int num=0;
            for (PageElement element : this.elements) {
                if (element instanceof  PhotoSlot){
                    PhotoSlot photoSlot=(PhotoSlot) element;
                    max++;
                    if (!photoSlot.isLocked()) {
                        num++;
                    }
                }
            }
            this.imageNum=num;
            this.imageMax=max;
            return this;
        }
    }

    /**
     * Text appearance as stored in the template: content, font, style, size, colors as strings,
     * minimum size, line spacing, letter spacing and shadow. The radius, dx and dy keys map to the
     * shadow.
     */
    public static class TextStyle {
        @SerializedName("size_min")
        float sizeMin;
        @SerializedName("line_spacing")
        float lineSpacing;
        @SerializedName("radius")
        float shadowRadius;
        @SerializedName("dx")
        float shadowDx;
        @SerializedName("dy")
        float shadowDy;
        String shadowColor;
        float letterSpace;
        String text;
        int align;
        String font;
        int style;
        String color;
        @SerializedName("bgcolor")
        String bgColor;
        float size;

        public TextStyle(String text, int align, String font, int style, String color, String bgColor, float size) {
            this.text = text;
            this.align = align;
            this.font = font;
            this.style = style;
            this.color = color;
            this.bgColor = bgColor;
            this.size = size;
        }

        /**
         * Converts the style into a TextInfo. Each color string goes through parseColor, so the
         * empty strings that parseTextStyle uses as defaults become transparent. For example, a
         * style without "bgcolor" gets a transparent background.
         */
        public TextInfo toTextInfo() {
            TextInfo info = new TextInfo(text, font, style, parseColor(color), parseColor(bgColor), size);
            info.setSizeMin(sizeMin);
            info.setAlign(align);
            info.setLineSpacing(lineSpacing);
            info.setShadow(shadowRadius, shadowDx, shadowDy, parseColor(shadowColor));
            info.setLetterSpace(letterSpace);
            return info;
        }

        public TextStyle setShadow(float shadowRadius, float shadowDx, float shadowDy, String shadowColor) {
            this.shadowRadius = shadowRadius;
            this.shadowDx = shadowDx;
            this.shadowDy = shadowDy;
            this.shadowColor = shadowColor;
            return this;
        }
    }


    public String getChooseSize() {
        return chooseSize;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public int getMaxImages() {
        return maxImages;
    }


    public int getMinPages() {
        return minPages;
    }

    public int getMinImages() {
        return minImages;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public ArrayList<TemplatePage> getPages() {
        return pages;
    }

    public String getProductType() {
        return productType;
    }

    public String getSize() {
        return size;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public int getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Immutable, Serializable label choice used by LabelSpec and ImageTextElement. A flag bit
     * marks required labels, and the hint color is kept both as its string and as a parsed int.
     */
    public static class Label implements Serializable {
        public final String key;
        public final String name;
        public final String text;
        public final String icon;
        public final int iconWidth;
        public final int iconHeight;
        public final String inputType;
        public final int flag;
        public final String hint;
        public final String hintColor;
        public final int hintColorInt;

        public Label(String key, String name, String text, String icon, int iconWidth, int iconHeight, String inputType, int flag, String hint, String hintColor) {
            this.key = key;
            this.name = name;
            this.text = text;
            this.icon = icon;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            this.inputType = inputType;
            this.flag = flag;
            this.hint = hint;
            this.hintColor = hintColor;
            // The int form is parsed once here, so an empty or bad hint color string becomes
            // Color.TRANSPARENT.
            this.hintColorInt = parseColor(hintColor);
        }

        /**
         * A hint counts only when the text is non-empty and its parsed color is not transparent. A
         * hint with a missing or invalid color is therefore treated as no hint.
         */
        public boolean hasHint() {
            return !TextUtils.isEmpty(hint) && hintColorInt != Color.TRANSPARENT;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(this.text) && TextUtils.isEmpty(this.icon);
        }

        /**
         * A null key never matches, not even another null key, so labels without keys are never
         * treated as the same.
         */
        public boolean isSameKey(Label l) {
            if (l == null) return false;
            return this.key != null && this.key.equals(l.key);
        }
        public boolean isSameKeyName(Label l) {
            return isSameKey(l)&&isSameName(l);
        }
        /**
         * Unlike the key check, two null names count as equal.
         */
        public boolean isSameName(Label l) {
            if (l == null) return false;
            if (this.name == null) return l.name == null;
            return this.name.equals(l.name);
        }
        /**
         * Tests bit 0 of flag; flag 5 gives true and flag 4 gives false, whatever the other bits
         * hold.
         */
        public boolean needFilled(){
            return (flag&0x1)!=0;
        }
    }


    /**
     * Builds a LabelSpec from its JSON. Only "lines" and each label's "key" are required. A
     * missing required key throws a JSONException that goes up through parseElement.
     */
    private static TemplatePage.LabelSpec parseLabelSpec(JSONObject json, Rect bounds, float angle,PathModel path) throws Exception {

                TemplatePage.LabelSpec ts = new TemplatePage.LabelSpec(bounds.left, bounds.top, bounds.width(), bounds.height());
        ts.angle=angle;
        ts.path=path;
                ts.hint = optStringOr("hint", json, "");
                ts.hintColor = optStringOrNull("hintColor", json);

                // Line counts below 1, such as 0 or -2, are raised to 1.
                ts.lines = Math.max(1, json.getInt("lines"));

                ts.flag = json.optInt("flag");
                ts.textStyle = parseTextStyle(json.optJSONObject("text"));

                ts.labelIndex = json.optInt("labelIndex");
                ts.labelAlign = json.optInt("labelAlign");
                ts.groupName = optStringOr("groupName", json, "");

                ts.labelLeft = json.optInt("labelLeft");
                ts.labelTop = json.optInt("labelTop");
                ts.labelWidth = json.optInt("labelWidth");
                ts.labelHeight = json.optInt("labelHeight");

                // Without a "labels" array the list stays null. With one, a list is created even
                // when the array is empty.
                JSONArray labels = json.optJSONArray("labels");
                if (labels != null) {
                    int count = labels.length();
                    ts.labels = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        JSONObject labelObject = labels.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so the list can be
                        // shorter than the array.
                        if (labelObject == null) continue;
                        ts.labels.add(new Label(
                                labelObject.getString("key"),
                                optStringOr("name", labelObject, ""),
                                optStringOrNull("text", labelObject),
                                optStringOrNull("icon", labelObject),
                                labelObject.optInt("iconWidth"),
                                labelObject.optInt("iconHeight"),
                                optStringOrNull("inputType", labelObject),
                                labelObject.optInt("flag"),
                                optStringOrNull("hint", labelObject),
                                optStringOrNull("hintColor", labelObject)
                        ));
                    }
                }

                return ts;
    }

    /**
     * Builds a plain text element. "lines" is required; the hint defaults to an empty string, the
     * hint color to null, the flag to 0, and the style to null when "text" is absent.
     */
    private static TemplatePage.TextElement parseTextElement(JSONObject json, Rect bounds, float angle,PathModel path) throws Exception {

                TemplatePage.TextElement element = new TemplatePage.TextElement(bounds.left, bounds.top, bounds.width(), bounds.height());
        element.angle=angle;
        element.path=path;
        element.hint = optStringOr("hint", json, "");
                element.hintColor = optStringOrNull("hintColor", json);
                element.lines = Math.max(1, json.getInt("lines"));
                element.flag = json.optInt("flag");

                element.textStyle = parseTextStyle(json.optJSONObject("text"));
                return element;

    }

    /**
     * Builds a FRAME element; "file" is required. Missing tile values become 0, and the shadow
     * defaults to zero radius and offsets with a transparent color.
     */
    private static TemplatePage.ImageElement parseFrame(JSONObject json, Rect bounds, float angle,PathModel path) throws Exception {
        TemplatePage.ImageElement comp = new TemplatePage.ImageElement(bounds.left, bounds.top, bounds.width(), bounds.height());
        comp.angle=angle;
        comp.path=path;
        comp.file = json.getString("file");
        comp.tileX = json.optInt("tileX");
        comp.tileY = json.optInt("tileY");
        comp.setShadow(
                (float) json.optDouble("radius",0),
                (float) json.optDouble("dx", 0),
                (float) json.optDouble("dy", 0),
                optStringOr("shadowColor", json, "#00000000")
        );
        // A blend object is kept only when its width and height are both positive and its file is
        // not empty. For example, width 0 or a missing file leaves blend null.
        JSONObject blendObj = json.optJSONObject("blend");
        if (blendObj != null) {
            int l = blendObj.optInt("left");
            int t = blendObj.optInt("top");
            int w = blendObj.optInt("width");
            int h = blendObj.optInt("height");
            String f = optStringOrNull("file", blendObj);
            if (w > 0 && h > 0 && !TextUtils.isEmpty(f)) {
                comp.blend = new TemplatePage.BlendSpec(l, t, w, h, f);
            }
        }
        return comp;
    }

    /**
     * All four coordinates and both colors are required, so any missing one throws. A missing
     * "tile" value becomes 0.
     */
    private static TemplatePage.GradientElement parseGradient(JSONObject json, Rect bounds, float angle,PathModel path) throws Exception {
                TemplatePage.GradientElement gradient = new TemplatePage.GradientElement(
                        bounds.left, bounds.top, bounds.width(), bounds.height()
                );
        gradient.angle=angle;
        gradient.path=path;
                gradient.setGradient(
                        (float) json.getDouble("x0"),
                        (float) json.getDouble("y0"),
                        (float) json.getDouble("x1"),
                        (float) json.getDouble("y1"),
                        json.getString("color0"),
                        json.getString("color1")
                );
                gradient.tile = json.optInt("tile");
                return gradient;

    }

    /**
     * "color" is required. A missing stroke width becomes 0, and the shadow uses the same zero and
     * transparent defaults as the other shapes.
     */
    private static TemplatePage.OvalElement parseOval(JSONObject json, Rect bounds, float angle,PathModel path) throws Exception {
        TemplatePage.OvalElement element = new TemplatePage.OvalElement(
                bounds.left, bounds.top, bounds.width(), bounds.height(),
                json.getString("color"),
                (float) json.optDouble("strokeWidth",0)
        );
        element.angle=angle;
        element.path=path;
        element.setShadow(
                (float) json.optDouble("radius",0),
                (float) json.optDouble("dx", 0),
                (float) json.optDouble("dy", 0),
                optStringOr("shadowColor", json, "#00000000")
        );
        return element;

    }

    /**
     * "color" is required. Missing rx, ry and stroke width each become 0, and the shadow defaults
     * are the same as for the oval.
     */
    private static TemplatePage.RoundRectElement parseRoundRect(JSONObject json, Rect bounds, float angle,PathModel path) throws Exception {
                TemplatePage.RoundRectElement element = new TemplatePage.RoundRectElement(
                        bounds.left, bounds.top, bounds.width(), bounds.height(),
                        json.getString("color"),
                        (float) json.optDouble("rx",0),
                        (float) json.optDouble("ry",0),
                        (float) json.optDouble("strokeWidth",0)
                );
        element.angle=angle;
        element.path=path;
        element.setShadow(
                (float) json.optDouble("radius",0),
                (float) json.optDouble("dx", 0),
                (float) json.optDouble("dy", 0),
                optStringOr("shadowColor", json, "#00000000")
        );
               return element;

    }
    /**
     * Parses a whole template from JSON text. It returns null when the format version is too new
     * or the pages array is empty. A missing required key throws, either in the header or in any
     * page or element, and the exception reaches the caller.
     */
    public static TemplateModel parse(String content,String id) throws Exception {
            JSONObject tpl = new JSONObject(content);
            int templateVersion = tpl.getInt("version");

            // With MAX_VERSION 4, a template of version 4 is parsed, while version 5 is logged and
            // returns null.
            if (MAX_VERSION < templateVersion) {
                LogUtils.e(TAG, "解析器版本过低，无法解析此版本模板");
                return null;
            }
            TemplateModel template = new TemplateModel();
            template.version = templateVersion;
            template.templateVersion = tpl.optInt("template_version");
            template.minImages = tpl.getInt("min_images");
            template.maxImages = tpl.getInt("max_images");
            template.mode = tpl.getInt("mode");
            template.width = tpl.getInt("width");
            template.height = tpl.getInt("height");
            template.image = tpl.getString("image");
            // A non-empty id argument takes priority over the JSON "id". When both are missing the
            // id is an empty string, and every page gets this same id as its templateId.
            template.id=(TextUtils.isEmpty(id))?optStringOr("id",tpl, ""):id;
            template.name = tpl.getString("name");
            template.chooseSize = tpl.getString("choosesize");
            template.size = optStringOr("size", tpl, "");
            template.minPages = tpl.getInt("min_pages");
            template.maxPages = tpl.getInt("max_pages");
            template.productType = optStringOr("product_type",tpl, "");

        JSONArray pages = tpl.getJSONArray("pages");
        int pageCount = pages.length();
        // Only an empty array returns null. An array whose entries are all non-objects still
        // returns a template with an empty page list.
        if (pageCount <= 0) {
            LogUtils.e(TAG, "没有模板页");
            return null;
        }
            template.pages = new ArrayList<>();
            for (int i = 0; i < pageCount; i++) {
                JSONObject page = pages.optJSONObject(i);
                if (page == null) continue;
                // Exceptions from parsePage are not caught here, so one malformed page aborts the
                // whole parse.
                TemplatePage templatePage = parsePage(page, template.id);
                if (templatePage != null) {
                    template.pages.add(templatePage);
                }
            }
        return template;
    }

    /**
     * Builds one Label from a JSON object, or returns null for a missing object. "key" is
     * required, the name defaults to an empty string, and the other strings default to null.
     */
    private static Label parseLabel(JSONObject obj) throws Exception {
        if (obj == null) return null;
        return new Label(
                obj.getString("key"),
                optStringOr("name", obj, ""),
                optStringOrNull("text", obj),
                optStringOrNull("icon", obj),
                obj.optInt("iconWidth"),
                obj.optInt("iconHeight"),
                optStringOrNull("inputType", obj),
                obj.optInt("flag"),
                optStringOrNull("hint", obj),
                optStringOrNull("hintColor", obj)
        );
    }

    /**
     * Reads the page header and its elements. "id", "width", "height", "index" and "items" are
     * required, and "type" defaults to 0.
     */
    private static TemplatePage parsePage(JSONObject json, String templateID) throws Exception {
        String pageId = json.getString("id");
        int type = json.optInt("type");
        int width = json.getInt("width");
        int height = json.getInt("height");
        int index = json.getInt("index");
        // This may be null and replaces the "#FFFFFFFF" field default; toPaperModel then turns it
        // into white.
        String bgColor = optStringOrNull("color", json);
        TemplatePage tp = new TemplatePage(templateID,pageId, type, width, height, 0, index);
        tp.bgColor = bgColor;
        JSONArray items = json.getJSONArray("items");
        int itemCount = items.length();
        // A page with an empty items array is returned without calling updateCounts, leaving both
        // photo counts at the 0 set by the constructor.
        if (itemCount <= 0) {
            LogUtils.e(TAG, "模板页没有部件");
            return tp;
        }

        TemplatePage.PageElement element;

        for (int i = 0; i < itemCount; i++) {
            // A non-object entry gives null from optJSONObject, and parseElement returns null for
            // it, so it is skipped. Other element errors throw and abort the parse.
            element = parseElement(items.optJSONObject(i));
            if (element != null) {
                tp.elements.add(element);
            }
        }
        // Must run after all elements are added so imageNum and imageMax reflect the final
        // PhotoSlot list.
        tp.updateCounts();
        return tp;
    }

    /**
     * Builds a PathModel from "pathtype" and an "actions" array. An empty array returns null, so
     * the element gets no path. Non-object entries and actions with an unknown action type are
     * skipped.
     */
    private static PathModel parsePath(JSONObject json) throws Exception {
        int pathType= json.getInt("pathtype");
        JSONArray actions = json.getJSONArray("actions");
        int count = actions.length();
        if (count <= 0) {
            LogUtils.e(TAG, "没有路径详情");
            return null;
        }
        PathModel path = new PathModel(pathType);
        for (int i = 0; i < count; i++) {
            JSONObject actionObj = actions.optJSONObject(i);
            if (actionObj == null) continue;
            PathModel.Action action =parseAction(actionObj);
            if (action != null) path.actions.add(action);

        }
        return path;
    }

    /**
     * Reads one path action. It returns null when formID gives no ActionType for "actiontype", and
     * otherwise reads only the keys that type needs.
     */
    private static PathModel.Action parseAction(JSONObject json) throws Exception {
        PathModel.ActionType at = PathModel.ActionType.formID(json.getInt("actiontype"));
        if(at==null) return null;
        // Values a type does not read stay 0, so MOVE_TO and LINE_TO actions carry zero width,
        // height, angles and direction.
        float x=0,y=0,width=0,height=0,startAngle=0,sweepAngle=0;
        int direction=0;
        switch (at){
            // Coordinates and sizes are read with getInt, so a fractional value such as 12.7
            // becomes 12.
            case MOVE_TO:  x = json.getInt("x");y = json.getInt("y");break;
            case LINE_TO:  x = json.getInt("x");y = json.getInt("y");break;
            case QUAD_TO:  x = json.getInt("x");y = json.getInt("y");
                width = json.getInt("width");height=json.getInt("height");
                break;
            case ARC_TO:  x = json.getInt("x");y = json.getInt("y");
                width = json.getInt("width");height=json.getInt("height");
                startAngle=(float) json.getDouble("startangle");sweepAngle=(float) json.getDouble("sweepangle");
                break;
            case ADD_OVAL: x = json.getInt("x");y = json.getInt("y");
                width = json.getInt("width");height=json.getInt("height");
                direction=json.getInt("direction");
                break;
            case ADD_ROUNDRECT: x = json.getInt("x");y = json.getInt("y");
                width = json.getInt("width");height=json.getInt("height");
                startAngle=(float) json.getDouble("startangle");sweepAngle=(float) json.getDouble("sweepangle");
                direction=json.getInt("direction");
                break;
            default:
                break;
        }
        return  new PathModel.Action(at,x,y,width,height,startAngle,sweepAngle,direction);
    }
    /**
     * Converts left, top, width and height into a Rect using right and bottom edges. For example,
     * left 20, top 30, width 100 and height 50 give Rect(20, 30, 120, 80), and width() returns 100
     * again. All four keys are required.
     */
    private static Rect parseRect(JSONObject json) throws JSONException {
        int l = json.getInt("left");
        int t = json.getInt("top");
        int w = json.getInt("width");
        int h = json.getInt("height");
        return new Rect(
               l,t,w+l,h+t
        );
    }

    /**
     * Returns null when the element has no "text" object. Otherwise text, color and bgcolor
     * default to empty strings, the font to null, and the numbers to 0, with a transparent shadow
     * color.
     */
    private static TextStyle parseTextStyle(JSONObject obj) {
        if (obj == null) return null;

        TextStyle ts = new TextStyle(
                optStringOr("text", obj, ""),
                obj.optInt("align"),
                optStringOrNull("font", obj),
                obj.optInt("style"),
                optStringOr("color", obj, ""),
                optStringOr("bgcolor", obj, ""),
                (float) obj.optDouble("size",0)
        );
        ts.lineSpacing = (float) obj.optDouble("line_spacing", 0);
        ts.sizeMin = (float) obj.optDouble("size_min", 0);
        ts.setShadow(
                (float) obj.optDouble("radius",0),
                (float) obj.optDouble("dx", 0),
                (float) obj.optDouble("dy", 0),
                optStringOr("shadowColor", obj, "#00000000")
        );
        ts.letterSpace=(float) obj.optDouble("letterSpace",0);
        return ts;


    }

    /**
     * Converts a color string to an int with Color.parseColor. An empty, null or rejected string
     * gives Color.TRANSPARENT instead of throwing. For example, "#FF0000" gives 0xFFFF0000.
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) return Color.TRANSPARENT;
        try {
            return Color.parseColor(color);
        } catch (Exception ex) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Returns null both for a missing key and for a JSON null. Any other value comes back as a
     * string, so a number 5 becomes "5".
     */
    private static String optStringOrNull(String name, JSONObject obj) {
        if (name == null || obj == null) return null;
        if (obj.isNull(name)) return null;
        return obj.optString(name);

    }

    /**
     * Same as optStringOrNull, but returns def instead of null for a missing key or a JSON null.
     */
    private static String optStringOr(String name, JSONObject obj, String def) {
        if (name == null || obj == null) return def;
        if (obj.isNull(name)) return def;
        return obj.optString(name, def);
    }

    /**
     * Public entry for a single element given as JSON text. Empty input returns null, and any
     * parse error is printed and also gives null, so callers never see an exception.
     */
    public static TemplatePage.PageElement parseElement(String xml) {
        try {
            if (TextUtils.isEmpty(xml)){
                return null;
            }
          return   parseElement(new JSONObject(xml));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the parts every element shares, namely type, bounds, angle and path, and then hands
     * them to the parser for that type. A null object returns null, and an unknown type id is
     * logged and returns null.
     */
    private static TemplatePage.PageElement parseElement(JSONObject obj) throws Exception {
        if (obj == null) return null;
        Comp.CompType type = Comp.CompType.fromID(obj.getInt("type"));
        if (type == null) {
            LogUtils.e(TAG, "无法解析的部件");
            return null;
        }
        TemplatePage.PageElement element = null;

        // parseRect runs before the type switch, so every element type needs left, top, width and
        // height.
        Rect bounds = parseRect(obj);
        double cd=obj.optDouble("angle",0);
        // A missing angle becomes 0, and so does a value that coerces to NaN, so no NaN rotation
        // reaches the comps.
        float angle=  Double.isNaN(cd)?0:(float)cd;
        JSONObject pathObj=obj.optJSONObject("path");
        // An exception from parsePath goes up like any other element error. A path with no actions
        // gives null here.
        PathModel pathModel=(pathObj!=null)?parsePath(pathObj):null;

        switch (type) {
            case COLOR:
                element = parseColorBlock(obj, bounds, angle, pathModel);break;
            case LINEAR_GRADIENT:
                element = parseGradient(obj, bounds, angle, pathModel);break;
            case FRAME:
                element = parseFrame(obj, bounds, angle, pathModel);break;
            case EDIT_IMAGE:
                element = parseImage(obj, bounds, angle, pathModel);break;
            case EDIT_TEXT:
                element = parseTextElement(obj, bounds, angle, pathModel);break;
            case EDIT_DATE:
                element = parseDate(obj, bounds, angle, pathModel);break;
            case EDIT_ADDRESS:
                element = parseAddress(obj, bounds, angle, pathModel);break;
            case EDIT_IMAGE_TEXT:
                element = parseImageText(obj, bounds, angle, pathModel);break;
            case OVAL:
                element = parseOval(obj, bounds, angle, pathModel);break;
            case ROUND_RECT:
                element = parseRoundRect(obj, bounds, angle, pathModel);break;
            case EDIT_LABEL:
                element = parseLabelSpec(obj, bounds, angle, pathModel);break;
            // A type id that fromID knows but this switch does not handle gives a null element,
            // which parsePage drops.
            default:
                break;
        }
        return element;
    }

    /**
     * "color" is required. The shadow defaults to zero radius and offsets with a transparent
     * color.
     */
    private static TemplatePage.ColorBlockElement parseColorBlock(JSONObject json, Rect bounds,float angle,PathModel path) throws Exception {
        TemplatePage.ColorBlockElement comp = new TemplatePage.ColorBlockElement(
                 bounds.left, bounds.top, bounds.width(), bounds.height(),json.getString("color")
        );
        comp.angle=angle;
        comp.path=path;

        comp.setShadow(
                (float) json.optDouble("radius",0),
                (float) json.optDouble("dx", 0),
                (float) json.optDouble("dy", 0),
                optStringOr("shadowColor", json, "#00000000")
        );
        return comp;

    }

    /**
     * Like parseTextElement, plus picIndex, which defaults to 0.
     */
    private static TemplatePage.AddressSpec parseAddress(JSONObject json, Rect bounds,float angle,PathModel path) throws Exception {
                TemplatePage.AddressSpec address = new TemplatePage.AddressSpec(bounds.left, bounds.top, bounds.width(), bounds.height());
        address.angle=angle;
        address.path=path;
                address.hint = optStringOr("hint", json, "");
                address.hintColor = optStringOrNull("hintColor", json);
                address.lines = Math.max(1, json.getInt("lines"));
                address.flag = json.optInt("flag");
                address.picIndex = json.optInt("picIndex");
                address.textStyle = parseTextStyle(json.optJSONObject("text"));
                return address;
    }

    /**
     * Like parseTextElement, plus picIndex, format and language; the last two default to empty
     * strings.
     */
    private static TemplatePage.DateElement parseDate(JSONObject json, Rect bounds,float angle,PathModel path) throws Exception {
                TemplatePage.DateElement date = new TemplatePage.DateElement(bounds.left, bounds.top, bounds.width(), bounds.height());
        date.angle=angle;
        date.path=path;
                date.hint = optStringOr("hint", json, "");
                date.hintColor = optStringOrNull("hintColor", json);
                date.lines = Math.max(1, json.getInt("lines"));
                date.flag = json.optInt("flag");
                date.picIndex = json.optInt("picIndex");
                date.format = optStringOr("format", json, "");
                date.language = optStringOr("language", json, "");
                date.textStyle = parseTextStyle(json.optJSONObject("text"));
                return date;
    }

    /**
     * Needs no extra keys beyond the shared bounds. The flag defaults to 0 (unlocked), and the
     * placeholder to null.
     */
    private static TemplatePage.PhotoSlot parseImage(JSONObject json, Rect bounds,float angle,PathModel path) {
        TemplatePage.PhotoSlot slot = new TemplatePage.PhotoSlot(bounds.left, bounds.top, bounds.width(), bounds.height());
        slot.flag = json.optInt("flag");
        slot.placeholder = optStringOrNull("placeholder", json);
        slot.angle=angle;
        slot.path=path;
        JSONObject blendObj = json.optJSONObject("blend");
        if (blendObj != null) {
            int l = blendObj.optInt("left");
            int t = blendObj.optInt("top");
            int w = blendObj.optInt("width");
            int h = blendObj.optInt("height");
            String f = optStringOrNull("file", blendObj);
            if (w > 0 && h > 0 && !TextUtils.isEmpty(f)) {
                slot.blend = new TemplatePage.BlendSpec(l, t, w, h, f);
            }
        }
        return slot;

    }

    /**
     * Builds an image-text element. lines, imageMaxWidth, imageMaxHeight, imageFlag, margin and
     * imageTop are required, and the radius, scale limits and subTextLayout default to 0.
     */
    private static TemplatePage.ImageTextElement parseImageText(JSONObject json, Rect bounds,float angle,PathModel path) throws Exception {
        TemplatePage.ImageTextElement comp = new TemplatePage.ImageTextElement(bounds.left, bounds.top, bounds.width(), bounds.height());
        comp.angle=angle;
        comp.path=path;
        comp.hint = optStringOr("hint", json, "");
        comp.hintColor = optStringOrNull("hintColor", json);
        comp.lines = Math.max(1, json.getInt("lines"));

        comp.flag = json.optInt("flag");
        comp.imageMaxWidth = json.getInt("imageMaxWidth");
        comp.imageMaxHeight = json.getInt("imageMaxHeight");
        comp.imageRadius = json.optInt("imageRadius");
        comp.imageScaleMin = json.optInt("imageScaleMin");
        comp.imageScaleMax = json.optInt("imageScaleMax");
        comp.imageFlag = json.getInt("imageFlag");
        comp.placeholder = optStringOrNull("placeholder", json);
        comp.margin = json.getInt("margin");
        comp.imageTop = json.getInt("imageTop");
        // A missing "label" or "subLabel" object gives null through parseLabel, but a present one
        // without "key" throws.
        comp.label = parseLabel(json.optJSONObject("label"));

        comp.textStyle = parseTextStyle(json.optJSONObject("text"));
        comp.subTextLayout = json.optInt("subTextLayout");
        comp.subLabel = parseLabel(json.optJSONObject("subLabel"));

        // The sub-text goes through the general parseElement, so it needs its own type and bounds.
        // Any TextElement subclass is accepted, and any other element type is dropped.
        TemplatePage.PageElement textElement = parseElement(json.optJSONObject("subText"));
        if (textElement instanceof TemplatePage.TextElement) {
            comp.subText = (TemplatePage.TextElement) textElement;
            comp.subText.left = comp.left;
        }
        // imageLeft always starts equal to the element's left edge, and toComp later writes it
        // back to the comp's left and to the sub-text's left.
        comp.imageLeft = comp.left;
        return comp;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }


    /**
     * Serializes this template with a new Gson each time. Fields with SerializedName use those
     * keys, for example TextStyle.shadowRadius is written as "radius", and the rest use their
     * field names.
     */
    public String toJson () {
        Gson g = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd hh:mm:ss")
                .create();
        return g.toJson(this);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}
}
