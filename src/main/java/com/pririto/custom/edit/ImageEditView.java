/*
 * Draws a template page scaled to fit the view and turns touches into edits on the page's image
 * and text parts. onDraw recomputes the page offset and scale in updatePageRect, renders the page
 * through PageRenderer, then overlays the flash, outlines, selection, drag frames and popup
 * buttons. onTouchEvent follows one gesture at a time. A down picks a comp, a posted long-press
 * Runnable switches to drag mode, moves pan or pinch the photo, and the up either swaps photos or
 * is handled as a tap in onTap. Touch points are mapped to page units with the values from the
 * last draw, so before the first draw the scale is 1 and the offset is 0.
 */
package com.pririto.custom.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pririto.custom.edit.model.BitmapCache;
import com.pririto.custom.edit.model.Comp;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;

import java.util.ArrayList;

/**
 * 模板页编辑画布
 * <br/>按视图宽度绘制整页（PageRenderer），并处理编辑手势：
 * 点图片位选中并弹出“更换/删除”按钮，空图片位直接请求图片；拖动、双指缩放调整图片在位内的位置；
 * 长按图片拖到另一图片位上交换两张图片；点文字（日期、地址、标签）或图文元素交给监听者编辑。
 */
public class ImageEditView extends View {
    private static final String TAG = "ImageEditView";

    /**
     * Example: startFlash sets the count to 6 and each 300 ms tick lowers it by one. Empty slots
     * are filled while the count is odd (5, 3, 1), which gives three 300 ms highlights ending
     * after about 1.8 s.
     */
    private static final int FLASH_TIMES = 6;
    private static final long FLASH_INTERVAL = 300;

    /**
     * 编辑回调，x、y 为视图内的触点坐标
     */
    public interface EditListener {
        /** 点了已有图片的图片位 */
        void onImageClick(PaperModel.ImageComp image, int x, int y);

        /** 图片位请求一张（新的）图片：空位被点中或点了“更换” */
        void onImageChange(PaperModel.ImageComp image, int x, int y);

        /** image1 的图片被拖到 image2 上，两张图片已交换 */
        void onImageSwap(PaperModel.ImageComp image1, PaperModel.ImageComp image2, int x, int y);

        /** 点了“删除”，图片位已清空 */
        void onImageClear(PaperModel.ImageComp image, String oldFile);

        /** 长按开始拖动 image1（image2 为手指下的图片位，可为 null） */
        void onDragStart(PaperModel.ImageComp image1, PaperModel.ImageComp image2, int x, int y);

        /** 拖动中，image2 为手指下的图片位（可为 null） */
        void onDragMove(PaperModel.ImageComp image1, PaperModel.ImageComp image2, int x, int y);

        /** 点了文字（含日期、地址、标签） */
        void onTextClick(PaperModel.TextComp text, int x, int y);

        /** 点了图文元素：subText 为点中其图片区域，showMeasure 为点中其文字区域 */
        void onTextEdit(PaperModel.ImageTextComp text, boolean subText, boolean showMeasure);
    }

    private PaperModel paperModel;
    private BitmapCache imageCache;
    private BitmapCache templateCache;
    private BitmapCache holderCache;
    private EditListener listener;

    private boolean edited;
    /**
     * All bits are set, so by default each slot's own flag decides.
     */
    private int imageFlagMask = ~0;
    private boolean imagePanelShowPosition;
    private boolean showPathOutline;
    private boolean showTextBound;

    /** 页面左上角在视图中的位置及缩放（视图像素/页面单位） */
    private float pageLeft, pageTop, viewScale = 1f;

    /**
     * Only deselect, a tap on another slot, or setPaperModel change this; it stays set when the
     * popup hides or the photo is cleared.
     */
    private PaperModel.ImageComp selectedImage;
    private boolean popupShown;
    private final RectF changeButton = new RectF();
    private final RectF deleteButton = new RectF();
    /**
     * The touch point the popup sits above when imagePanelShowPosition is false.
     */
    private float popupX, popupY;

    private final int touchSlop;
    private final float density;
    /**
     * downX and downY stay at the first touch for the slop test. lastX and lastY follow every
     * event and give the pan deltas and the long-press position.
     */
    private float downX, downY, lastX, lastY;
    /**
     * The editable comp under the first touch, or null when the touch began on a popup button;
     * drag and pan both act on it.
     */
    private Comp downComp;
    /**
     * Set once the finger passes touchSlop or a second finger lands; a gesture that has set it
     * never becomes a tap.
     */
    private boolean moved;
    private boolean dragging;
    private PaperModel.ImageComp dragTarget;
    /**
     * Finger distance at the previous pinch step. 0 means there is no baseline yet, so the next
     * pinch step only records one.
     */
    private float lastSpan;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int flashCount;
    /**
     * Posted from ACTION_DOWN and removed on a move, a second finger, up or cancel. If it still
     * runs, the down was on a slot with a photo, and it starts drag mode. It takes the slot under
     * the latest finger position as the first target, which may be the source itself.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (downComp instanceof PaperModel.ImageComp && !moved
                    && !TextUtils.isEmpty(((PaperModel.ImageComp) downComp).file)) {
                dragging = true;
                hidePopup();
                dragTarget = imageAt(lastX, lastY);
                if (listener != null) {
                    listener.onDragStart((PaperModel.ImageComp) downComp, dragTarget, (int) lastX, (int) lastY);
                }
                invalidate();
            }
        }
    };
    /**
     * Reposts itself every FLASH_INTERVAL and stops at the first run that finds the count at zero.
     */
    private final Runnable flash = new Runnable() {
        @Override
        public void run() {
            if (flashCount <= 0) {
                return;
            }
            flashCount--;
            invalidate();
            handler.postDelayed(this, FLASH_INTERVAL);
        }
    };

    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dragPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageEditView(Context context) {
        this(context, null);
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All on-screen sizes below are dp values multiplied by density.
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(2 * density);
        selectPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(density);
        outlinePaint.setColor(Color.GRAY);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        flashPaint.setColor(Color.argb(0x60, 0xFF, 0x8C, 0x00));
        buttonPaint.setColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        buttonTextPaint.setColor(Color.WHITE);
        buttonTextPaint.setTextSize(14 * density);
        buttonTextPaint.setTextAlign(Paint.Align.CENTER);
        dragPaint.setStyle(Paint.Style.STROKE);
        dragPaint.setStrokeWidth(3 * density);
        dragPaint.setColor(Color.rgb(0x33, 0xB4, 0xCD));
    }

    /**
     * imageCache 提供照片，templateCache 提供模板素材；holderCache 提供占位图，为 null 时占位图也从 templateCache 取
     */
    public void setPaperModel(PaperModel model, BitmapCache imageCache, BitmapCache templateCache, BitmapCache holderCache) {
        this.paperModel = model;
        this.imageCache = imageCache;
        this.templateCache = templateCache;
        this.holderCache = holderCache;
        // Selection, popup and drag pointed at comps of the old model, so they are dropped.
        selectedImage = null;
        popupShown = false;
        dragging = false;
        // The measured height depends on the page's aspect ratio, so a new model needs a new
        // layout pass.
        requestLayout();
        invalidate();
        startFlash();
    }

    public PaperModel getPaperModel() {
        return paperModel;
    }

    public void setOnEditListener(EditListener listener) {
        this.listener = listener;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Unlike markModified, this does not redraw.
     */
    public void markEdited() {
        edited = true;
    }

    /**
     * 内容（文字等）改动：记为已编辑并重绘
     */
    public void markModified() {
        edited = true;
        invalidate();
    }

    /**
     * 图片改动（更换、清除）：记为已编辑，收起按钮并重绘
     */
    public void markChanged() {
        edited = true;
        hidePopup();
        invalidate();
    }

    /**
     * 与图片位的 flag 相与后生效（0 关闭删除按钮等图片位选项）
     */
    public void setImageFlagMask(int mask) {
        this.imageFlagMask = mask;
    }

    /**
     * true：按钮显示在选中图片的上沿；false：显示在触点处
     */
    public void setImagePanelShowPosition(boolean atImage) {
        this.imagePanelShowPosition = atImage;
    }

    public void setShowPathOutline(boolean show) {
        this.showPathOutline = show;
    }

    public void setShowTextBound(boolean show) {
        this.showTextBound = show;
    }

    /**
     * 清除选中图片位的照片
     */
    public void clearSelectedFile() {
        if (selectedImage == null || TextUtils.isEmpty(selectedImage.file)) {
            return;
        }
        // The old file name is read before the slot is cleared so it can be handed to
        // onImageClear.
        String old = selectedImage.file;
        PaperModel.ImageComp image = selectedImage;
        image.setImageCompFile((String) null);
        edited = true;
        hidePopup();
        invalidate();
        if (listener != null) {
            listener.onImageClear(image, old);
        }
    }

    public void hidePopup() {
        if (popupShown) {
            popupShown = false;
            invalidate();
        }
    }

    /**
     * 空图片位闪烁提示
     */
    private void startFlash() {
        // Cancelling first keeps a restart from running two flash chains. The flash is scheduled
        // only when at least one slot has no file.
        handler.removeCallbacks(flash);
        flashCount = 0;
        if (paperModel == null) {
            return;
        }
        for (PaperModel.ImageComp image : paperModel.getImages()) {
            if (TextUtils.isEmpty(image.file)) {
                flashCount = FLASH_TIMES;
                handler.postDelayed(flash, FLASH_INTERVAL);
                return;
            }
        }
    }

    public void stopFlash() {
        handler.removeCallbacks(flash);
        if (flashCount != 0) {
            flashCount = 0;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler belongs to the main looper, not the view, so pending long-press and flash
        // runnables are removed here.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the spec size, and the height follows the page ratio unless it is
        // EXACTLY. Example: width 1080 and a 600×800 page want 1440; under AT_MOST 1200 the height
        // becomes 1200.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (paperModel != null && paperModel.getWidth() > 0 && paperModel.getHeight() > 0) {
            float ratio = paperModel.getHeight() / (float) paperModel.getWidth();
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int wanted = (int) (width * ratio);
                height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Fits the page inside the padded area, keeping its ratio, and centres it. Example: content
     * 1000×1200 and a 500×800 page give scales 2 and 1.5, so viewScale is 1.5, the page is
     * 750×1200 and pageLeft is the left padding plus 125. With an invalid page size the previous
     * values stay.
     */
    private void updatePageRect() {
        if (paperModel == null || paperModel.getWidth() <= 0 || paperModel.getHeight() <= 0) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        viewScale = Math.min(w / paperModel.getWidth(), h / paperModel.getHeight());
        // A view that has no size yet gives 0 here; falling back to 1 keeps pageX and pageY from
        // dividing by zero.
        if (viewScale <= 0) {
            viewScale = 1f;
        }
        pageLeft = getPaddingLeft() + (w - paperModel.getWidth() * viewScale) / 2f;
        pageTop = getPaddingTop() + (h - paperModel.getHeight() * viewScale) / 2f;
    }

    /** 视图坐标 → 页面坐标 */
    private float pageX(float x) {
        return (x - pageLeft) / viewScale;
    }

    private float pageY(float y) {
        return (y - pageTop) / viewScale;
    }

    /**
     * Returns unrotated bounds in view pixels; callers apply canvasAngle themselves.
     */
    private RectF viewBounds(Comp comp) {
        return new RectF(pageLeft + comp.left * viewScale, pageTop + comp.top * viewScale,
                pageLeft + (comp.left + comp.width) * viewScale, pageTop + (comp.top + comp.height) * viewScale);
    }

    private static boolean hit(Comp comp, float px, float py) {
        // The touch point is turned back by the comp's angle around its centre, so the unrotated
        // contains test matches the rotated drawing.
        if (comp.canvasAngle != 0) {
            float[] p = {px, py};
            Matrix m = new Matrix();
            m.setRotate(-comp.canvasAngle, comp.centerX, comp.centerY);
            m.mapPoints(p);
            px = p[0];
            py = p[1];
        }
        return comp.contains(px, py);
    }

    /**
     * 可编辑部件中位于最上层的那个
     */
    private Comp compAt(float x, float y) {
        if (paperModel == null) {
            return null;
        }
        float px = pageX(x);
        float py = pageY(y);
        ArrayList<Comp> items = paperModel.getItems();
        // Walks the list backwards, so the last matching item wins. Only image and text comps can
        // be picked.
        for (int i = items.size() - 1; i >= 0; i--) {
            Comp comp = items.get(i);
            if ((comp instanceof PaperModel.ImageComp || comp instanceof PaperModel.TextComp) && hit(comp, px, py)) {
                return comp;
            }
        }
        return null;
    }

    /**
     * Looks only at image slots, so a drop target is found even under a text placed over it.
     */
    private PaperModel.ImageComp imageAt(float x, float y) {
        if (paperModel == null) {
            return null;
        }
        float px = pageX(x);
        float py = pageY(y);
        ArrayList<PaperModel.ImageComp> images = paperModel.getImages();
        for (int i = images.size() - 1; i >= 0; i--) {
            if (hit(images.get(i), px, py)) {
                return images.get(i);
            }
        }
        return null;
    }

    private boolean canDelete(PaperModel.ImageComp image) {
        return (image.flag & imageFlagMask & PaperModel.IMAGE_FLAG_CAN_DELETE) != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paperModel == null) {
            return;
        }
        updatePageRect();
        // The page is rendered in a translated canvas at its pixel width. The overlays below are
        // drawn in view coordinates through viewBounds.
        int saved = canvas.save();
        canvas.translate(pageLeft, pageTop);
        PageRenderer.drawPage(canvas, paperModel, (int) (paperModel.getWidth() * viewScale), imageCache,
                holderCache != null ? holderCache : templateCache);
        canvas.restoreToCount(saved);

        for (PaperModel.ImageComp image : paperModel.getImages()) {
            // Empty slots are filled only on odd counts, which makes them blink.
            if (flashCount > 0 && flashCount % 2 == 1 && TextUtils.isEmpty(image.file)) {
                drawCompRect(canvas, image, flashPaint);
            }
            if (showPathOutline) {
                drawCompRect(canvas, image, outlinePaint);
            }
        }
        if (showTextBound) {
            for (PaperModel.TextComp text : paperModel.getTexts()) {
                drawCompRect(canvas, text, outlinePaint);
            }
        }
        // While dragging, the selection frame gives way to the source frame and, when the target
        // is another slot, the target frame.
        if (selectedImage != null && !dragging) {
            drawCompRect(canvas, selectedImage, selectPaint);
        }
        if (dragging && downComp != null) {
            drawCompRect(canvas, downComp, selectPaint);
            if (dragTarget != null && dragTarget != downComp) {
                drawCompRect(canvas, dragTarget, dragPaint);
            }
        }
        if (popupShown && selectedImage != null) {
            drawPopup(canvas);
        }
    }

    private void drawCompRect(Canvas canvas, Comp comp, Paint paint) {
        RectF rect = viewBounds(comp);
        int saved = canvas.save();
        // Rotation is about the view-space centre, matching how hit undoes it in page space.
        if (comp.canvasAngle != 0) {
            canvas.rotate(comp.canvasAngle, rect.centerX(), rect.centerY());
        }
        // Only stroke paints follow a slot's path. The fill used for flashing always covers the
        // bounding rect, and a null path falls back to the rect too.
        if (comp instanceof PaperModel.ImageComp && ((PaperModel.ImageComp) comp).path != null
                && paint.getStyle() == Paint.Style.STROKE) {
            Path path = ((PaperModel.ImageComp) comp).path.toPath(viewScale);
            if (path != null) {
                path.offset(pageLeft, pageTop);
                canvas.drawPath(path, paint);
                // Restoring before the return keeps the rotation from leaking into later drawing.
                canvas.restoreToCount(saved);
                return;
            }
        }
        canvas.drawRect(rect, paint);
        canvas.restoreToCount(saved);
    }

    private void layoutPopup() {
        // Example at density 2: each button is 112×64, the gap is 16, and the total is 240 with
        // delete. A touch at (500, 300) gives top 220 and left 380, so change spans 380–492 and
        // delete spans 508–620.
        float buttonWidth = 56 * density;
        float buttonHeight = 32 * density;
        float gap = 8 * density;
        boolean delete = canDelete(selectedImage);
        float total = delete ? buttonWidth * 2 + gap : buttonWidth;
        float cx;
        float top;
        if (imagePanelShowPosition) {
            RectF bounds = viewBounds(selectedImage);
            cx = bounds.centerX();
            top = bounds.top + gap;
        } else {
            cx = popupX;
            top = popupY - buttonHeight - gap;
        }
        // Clamping keeps the buttons inside the view when the touch or slot is near an edge.
        float left = Math.max(0, Math.min(cx - total / 2f, getWidth() - total));
        top = Math.max(0, Math.min(top, getHeight() - buttonHeight));
        changeButton.set(left, top, left + buttonWidth, top + buttonHeight);
        if (delete) {
            deleteButton.set(changeButton.right + gap, top, changeButton.right + gap + buttonWidth, top + buttonHeight);
        } else {
            deleteButton.setEmpty();
        }
    }

    private void drawPopup(Canvas canvas) {
        layoutPopup();
        float radius = 4 * density;
        // ascent is negative, so this is the offset from the baseline to the glyph centre;
        // subtracting it centres the text vertically.
        float textOffset = (buttonTextPaint.descent() + buttonTextPaint.ascent()) / 2f;
        canvas.drawRoundRect(changeButton, radius, radius, buttonPaint);
        canvas.drawText("更换", changeButton.centerX(), changeButton.centerY() - textOffset, buttonTextPaint);
        if (!deleteButton.isEmpty()) {
            canvas.drawRoundRect(deleteButton, radius, radius, buttonPaint);
            canvas.drawText("删除", deleteButton.centerX(), deleteButton.centerY() - textOffset, buttonTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent take the gesture.
        if (paperModel == null || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                dragging = false;
                dragTarget = null;
                lastSpan = 0;
                // A down on a popup button leaves downComp null, so the image below neither starts
                // a long press nor pans. The tap then reaches the buttons in onTap.
                downComp = popupShown && hitPopup(x, y) ? null : compAt(x, y);
                if (downComp instanceof PaperModel.ImageComp) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, so the pending drag is cancelled and the current
                // span becomes the baseline.
                handler.removeCallbacks(longPress);
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A second pointer counts as a move even inside the slop. Once dragging has
                // started, the long press has already run.
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop || event.getPointerCount() > 1)) {
                    moved = true;
                    if (!dragging) {
                        handler.removeCallbacks(longPress);
                    }
                }
                // In drag mode the view redraws only when the target changes, but the listener
                // hears every move.
                if (dragging) {
                    PaperModel.ImageComp target = imageAt(x, y);
                    if (target != dragTarget) {
                        dragTarget = target;
                        invalidate();
                    }
                    if (listener != null) {
                        listener.onDragMove((PaperModel.ImageComp) downComp, dragTarget, (int) x, (int) y);
                    }
                } else if (moved && downComp instanceof PaperModel.ImageComp) {
                    // lastX is updated on every move, including moves inside the slop, so each pan
                    // uses only the step since the previous event.
                    moveImage((PaperModel.ImageComp) downComp, event, x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // With lastSpan cleared, the next pinch step after a finger lifts only records a
                // new baseline.
                lastSpan = 0;
                // the remaining finger continues the move from its own position
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                return true;
            case MotionEvent.ACTION_UP:
                // An up ends a drag with a swap attempt, or counts as a tap only if the finger
                // never moved; a pan just ends.
                handler.removeCallbacks(longPress);
                if (dragging) {
                    finishDrag((int) x, (int) y);
                } else if (!moved) {
                    onTap(x, y);
                }
                downComp = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the drag without swapping.
                handler.removeCallbacks(longPress);
                dragging = false;
                downComp = null;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /**
     * Distance between the first two pointers; 0 for a single pointer, which moveImage treats as
     * no baseline.
     */
    private static float span(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private boolean hitPopup(float x, float y) {
        // The buttons are laid out again from the current selection and settings, so the hit areas
        // match what was drawn.
        layoutPopup();
        return changeButton.contains(x, y) || deleteButton.contains(x, y);
    }

    /**
     * 一指平移、两指缩放图片位内的照片；平移量换成页面单位并抵消图片位自身的旋转
     */
    private void moveImage(PaperModel.ImageComp image, MotionEvent event, float dx, float dy) {
        // A slot without a photo ignores pans and pinches and is not marked edited.
        if (TextUtils.isEmpty(image.file)) {
            return;
        }
        hidePopup();
        if (event.getPointerCount() > 1) {
            float span = span(event);
            if (lastSpan > 0 && span > 0) {
                // Example: lastSpan 200, span 250 and scale 1.2 give 1.5. The result never drops
                // below getMinScale.
                image.scale = Math.max(image.getMinScale(), image.scale * span / lastSpan);
            }
            lastSpan = span;
        } else {
            // Example: 30 px at viewScale 1.5 is 20 page units. With canvasAngle 90 the vector
            // (20, 0) becomes (0, −20), so the offset is kept along the slot's unrotated axes.
            float[] d = {dx / viewScale, dy / viewScale};
            if (image.canvasAngle != 0) {
                Matrix m = new Matrix();
                m.setRotate(-image.canvasAngle);
                m.mapVectors(d);
            }
            image.tranX += d[0];
            image.tranY += d[1];
        }
        // ImageCropView.clampComp runs after every step, on both pinch and pan results.
        ImageCropView.clampComp(image);
        edited = true;
        invalidate();
    }

    private void finishDrag(int x, int y) {
        dragging = false;
        PaperModel.ImageComp source = (PaperModel.ImageComp) downComp;
        // The target is looked up again at the lift point rather than taken from dragTarget. A
        // drop outside any slot or onto the source changes nothing and calls no listener.
        PaperModel.ImageComp target = imageAt(x, y);
        dragTarget = null;
        if (source != null && target != null && target != source) {
            swapImages(source, target);
            edited = true;
            if (listener != null) {
                listener.onImageSwap(source, target, x, y);
            }
        }
        invalidate();
    }

    /**
     * 交换两个图片位的照片（连同各自的拍摄信息），位置和缩放重新计算
     */
    private static void swapImages(PaperModel.ImageComp a, PaperModel.ImageComp b) {
        String file = a.file;
        int bitmapWidth = a.bitmapWidth;
        int bitmapHeight = a.bitmapHeight;
        float degree = a.degree;
        long dataTaken = a.dataTaken;
        a.file = b.file;
        a.bitmapWidth = b.bitmapWidth;
        a.bitmapHeight = b.bitmapHeight;
        a.degree = b.degree;
        a.dataTaken = b.dataTaken;
        b.file = file;
        b.bitmapWidth = bitmapWidth;
        b.bitmapHeight = bitmapHeight;
        b.degree = degree;
        b.dataTaken = dataTaken;
        // Offsets and scale were set for the other photo, so both slots restart at 0 and 1. Each
        // slot keeps its own flag, path and geometry.
        a.tranX = a.tranY = b.tranX = b.tranY = 0;
        a.scale = b.scale = 1.0f;
    }

    private void onTap(float x, float y) {
        // Popup buttons are checked first, so a tap on a button that covers another comp does not
        // select that comp.
        if (popupShown && selectedImage != null && hitPopup(x, y)) {
            PaperModel.ImageComp image = selectedImage;
            if (changeButton.contains(x, y)) {
                // Change hides the popup but keeps the selection; the listener supplies the new
                // photo.
                hidePopup();
                if (listener != null) {
                    listener.onImageChange(image, (int) x, (int) y);
                }
            } else if (deleteButton.contains(x, y)) {
                clearSelectedFile();
            }
            return;
        }
        Comp comp = compAt(x, y);
        if (comp instanceof PaperModel.ImageComp) {
            PaperModel.ImageComp image = (PaperModel.ImageComp) comp;
            selectedImage = image;
            // An empty slot is selected without a popup and asks for an image at once.
            if (TextUtils.isEmpty(image.file)) {
                popupShown = false;
                invalidate();
                if (listener != null) {
                    listener.onImageChange(image, (int) x, (int) y);
                }
            } else {
                popupShown = true;
                popupX = x;
                popupY = y;
                invalidate();
                if (listener != null) {
                    listener.onImageClick(image, (int) x, (int) y);
                }
            }
        } else if (comp instanceof PaperModel.ImageTextComp) {
            PaperModel.ImageTextComp imageText = (PaperModel.ImageTextComp) comp;
            deselect();
            // The image area is in the comp's own coordinates and is shifted by left and top into
            // page units before the test. A zero-width area makes every tap a text tap.
            RectF image = imageText.getImageShowBound();
            image.offset(imageText.left, imageText.top);
            boolean onImage = image.width() > 0 && image.contains(pageX(x), pageY(y));
            if (listener != null) {
                listener.onTextEdit(imageText, onImage, !onImage);
            }
        } else if (comp instanceof PaperModel.TextComp) {
            deselect();
            if (listener != null) {
                listener.onTextClick((PaperModel.TextComp) comp, (int) x, (int) y);
            }
        } else {
            // A tap on empty page clears the selection.
            deselect();
        }
    }

    private void deselect() {
        selectedImage = null;
        popupShown = false;
        invalidate();
    }
}
