/*
 * Renders a PaperModel page onto an Android Canvas and builds ARGB_8888 bitmaps from it. The
 * bitmap factories size a bitmap, wrap it in a Canvas and call drawPage. drawPage fills the
 * background, then walks the model's items in list order and picks a drawing path from each
 * component's runtime type: text painters, shapes drawn with shared static paints, or the image,
 * blend-image and frame routines. Each component is drawn between a canvas save and restore, after
 * applyCompTransformInBounds has rotated and optionally clipped it. Bitmaps come from the passed
 * BitmapCache instances or are decoded through TemplateManager, and are recycled or evicted after
 * drawing according to which side owns them.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.pririto.custom.define.LogUtils;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.util.BitmapUtils;

/**
 * 模板渲染
 */
public class PageRenderer {
    public static final boolean DEBUG = false;

    public static final float FRAME_SIZE = 10f;

    private static final String TAG = "f";

    /**
     * Set on the canvas in drawPage so every draw gets anti-aliasing and bitmap filtering added,
     * even through paints created without those flags (nothing is cleared, only the two flags are
     * set).
     */
    private static final DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by the image, blend-image and frame routines; each sets its xfermode, shader or
     * shadow layer for a single draw and resets it straight after, so the next component starts
     * from a plain paint.
     */
    private static final Paint BITMAP_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // 白底画笔
    private static final Paint WHITE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final Paint OUTLINE_PAINT = new Paint();
    // 边框画笔
    private static final Paint BORDER_PAINT = new Paint();

    /**
     * Shared by the gradient, color, oval and round-rect branches of drawPage; each branch sets
     * shader and color afresh and clears the shadow layer after drawing, because anything left on
     * this static paint would carry into the next shape.
     */
    private static final Paint SHAPE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // 绘制失败的图片（调试用途）
    public static String failedImageFile = null;
    // 虚线
    public static float dashPhase = 1.0f;
    /**
     * A dash pattern of 10 px drawn and 10 px skipped, built once at class load from the value
     * dashPhase holds then; later assignments to dashPhase do not reach this effect.
     */
    private static final PathEffect DASH_EFFECT = new DashPathEffect(new float[]{10, 10}, dashPhase);

    static {

        WHITE_PAINT.setColor(Color.WHITE);

        // Gray 2 px dashed stroke that drawText draws around a text component's bounds when bit
        // 0x4 of its draw flag is set.
        BORDER_PAINT.setStyle(Paint.Style.STROKE);
        BORDER_PAINT.setColor(Color.GRAY);
        BORDER_PAINT.setStrokeWidth(2);
        BORDER_PAINT.setPathEffect(DASH_EFFECT);
    }

    /**
     * 渲染画布
     *
     * @param canvas
     * @param pageModel
     * @param targetWidth
     * @param cache
     * @param placeholderCache
     */
    public synchronized static void drawPage(final Canvas canvas, final PaperModel pageModel, final int targetWidth,
                                             final BitmapCache cache,
                                             final BitmapCache placeholderCache
    ) {
        // Returns before drawing anything, background included, when the model or main cache is
        // missing or the width is not positive; placeholderCache alone may be null.
        if (null == pageModel || targetWidth <= 0 || null == cache) {
            return;
        }
        // Restoring to this count at the end undoes the draw filter and any save a component
        // branch left open.
        final int saveCount = canvas.save();

        canvas.setDrawFilter(DRAW_FILTER);
        // Example: a model 750 wide with targetWidth 375 gives scale 0.5, and every bound, stroke,
        // shadow and offset below is multiplied by it.
        final float scale = getScale(pageModel, targetWidth);
        canvas.drawColor(pageModel.getBgColor());

        // With bit 0x2 of the page draw flag set, each image component is first tried through
        // drawBlendImage, and frames keep their bitmaps unscaled when tiling.
        final boolean hasBlendMode = ((pageModel.getDrawFlag() & 0x2) != 0);

        // Items are painted in list order, so later items cover earlier ones; an item matching
        // none of the branches is skipped.
        for (Comp comp : pageModel.items) {
            if (comp instanceof PaperModel.ImageComp) {
                final PaperModel.ImageComp imageComp = (PaperModel.ImageComp) comp;

                if (hasBlendMode) {
                    // 存在组合模式，优先绘制混合模式
                    final boolean bDraw = drawBlendImage(imageComp, canvas, scale, placeholderCache, pageModel.getTemplateID());
                    // True means the blended image was drawn; false (the cropped source could not
                    // be obtained) falls through to the regular drawImage path.
                    if (bDraw) {
                        continue;
                    }
                }

                drawImage(imageComp, pageModel.getTemplateID(), canvas, scale, cache, placeholderCache, pageModel.getDrawFlag());

            } else if (comp instanceof PaperModel.DateComp) {
                final PaperModel.DateComp dateComp = (PaperModel.DateComp) comp;
                final RectF bounds = dateComp.getScaleBoundsF(scale);
                // Date text is drawn only when there is non-empty text; unlike drawText there is
                // no hint fallback here.
                if (null != dateComp.textInfo && !TextUtils.isEmpty(dateComp.textInfo.getText())) {
                    final TextPainter textPainter = new TextPainter(dateComp.textInfo, dateComp.width, dateComp.height, dateComp.lines);
                    canvas.save();
                    applyCompTransformInBounds(canvas, dateComp, bounds, scale, false);
                    textPainter.draw2(canvas, scale, bounds.left, bounds.top);
                    canvas.restore();
                }
            } else if (comp instanceof PaperModel.AddressComp) {
                final PaperModel.AddressComp addressComp = (PaperModel.AddressComp) comp;
                final RectF bounds = addressComp.getScaleBoundsF(scale);
                if (null != addressComp.textInfo && !TextUtils.isEmpty(addressComp.textInfo.getText())) {
                    final TextPainter textPainter = new TextPainter(addressComp.textInfo, addressComp.width, addressComp.height, addressComp.lines);

                    // restoreToCount drops every save made after this point, so the rotation and
                    // clip from applyCompTransformInBounds never reach the next component.
                    final int addressSaved = canvas.save();
                    applyCompTransformInBounds(canvas, addressComp, bounds, scale, false);
                    textPainter.draw2(canvas, scale, bounds.left, bounds.top);
                    canvas.restoreToCount(addressSaved);
                }
            } else if (comp instanceof PaperModel.LabelComp) {
                final PaperModel.LabelComp labelComp = (PaperModel.LabelComp) comp;
                final RectF bounds = labelComp.getScaleBoundsF(scale);
                // Unlike the date and address branches, no text check is made; every label is
                // handed to LabelPainter together with the placeholder cache, template id and
                // flags.
                final LabelPainter labelPainter = new LabelPainter(labelComp, labelComp.width, labelComp.height, labelComp.lines,
                        placeholderCache, pageModel.getTemplateID(), pageModel.getDrawFlag());

                final int labelSaved = canvas.save();
                applyCompTransformInBounds(canvas, labelComp, bounds, scale, false);
                labelPainter.draw(canvas, scale, bounds.left, bounds.top);
                canvas.restoreToCount(labelSaved);
            } else if (comp instanceof PaperModel.ImageTextComp) {
                final PaperModel.ImageTextComp imageText = (PaperModel.ImageTextComp) comp;
                final RectF bounds = imageText.getScaleBoundsF(scale);

                // This renderer is given only the scale in draw, not the bounds' left and top that
                // the text painters receive.
                final ImageTextRenderer imageTextPainter = new ImageTextRenderer(imageText, placeholderCache,
                        pageModel.getTemplateID(), cache,
                        pageModel.getDrawFlag());

                final int svae = canvas.save();
                applyCompTransformInBounds(canvas, imageText, bounds, scale, false);
                imageTextPainter.draw(canvas, scale);
                canvas.restoreToCount(svae);

            } else if (comp instanceof PaperModel.TextComp) {
                final PaperModel.TextComp textComp = (PaperModel.TextComp) comp;
                drawText(textComp, canvas, scale);
            } else if (comp instanceof PaperModel.LinearGradientComp) {
                final PaperModel.LinearGradientComp linearGradient = (PaperModel.LinearGradientComp) comp;
                final int saved = canvas.save();

                // With clipRect false the gradient rectangle is clipped only by the component's
                // path, if it has one.
                applyCompTransform(canvas, linearGradient, scale, false);
                // The shader is built at the current scale for this draw only and removed from the
                // shared paint right after.
                final LinearGradient shader = linearGradient.createShader(scale);
                SHAPE_PAINT.setShader(shader);
                canvas.drawRect(comp.getScaleBoundsF(scale), SHAPE_PAINT);
                SHAPE_PAINT.setShader(null);

                canvas.restoreToCount(saved);

            } else if (comp instanceof PaperModel.FrameComp) {
                // Frames are loaded from placeholderCache, passed in as drawFrame's cache
                // parameter, not from the main cache.
                drawFrame((PaperModel.FrameComp) comp, canvas, scale, placeholderCache, pageModel.getTemplateID(), hasBlendMode);
            } else if (comp instanceof PaperModel.ColorComp) {
                final PaperModel.ColorComp rectColor = (PaperModel.ColorComp) comp;

                final int saved = canvas.save();

                applyCompTransform(canvas, rectColor, scale, false);
                // Clears any shader left on the shared paint so the solid color below is what gets
                // drawn.
                SHAPE_PAINT.setShader(null);
                SHAPE_PAINT.setColor(rectColor.color);

                // The shadow is set only when blur radius or either offset is non-zero; e.g.
                // radius 4, dx 2, dy 0 at scale 0.5 gives a 2 px blur shifted 1 px right. It is
                // cleared after the draw.
                if (0f != rectColor.radius || 0f != rectColor.dx || 0f != rectColor.dy) {
                    SHAPE_PAINT.setShadowLayer(rectColor.radius * scale, rectColor.dx * scale, rectColor.dy * scale, rectColor.shadowColor);
                }
                canvas.drawRect(comp.getScaleBoundsF(scale), SHAPE_PAINT);
                SHAPE_PAINT.clearShadowLayer();
                canvas.restoreToCount(saved);
            } else if (comp instanceof PaperModel.OvalComp) {
                final PaperModel.OvalComp shapeComp = (PaperModel.OvalComp) comp;

                final int saved = canvas.save();

                applyCompTransform(canvas, shapeComp, scale, false);
                SHAPE_PAINT.setShader(null);
                SHAPE_PAINT.setColor(shapeComp.color);

                if (0f != shapeComp.radius || 0f != shapeComp.dx || 0f != shapeComp.dy) {
                    SHAPE_PAINT.setShadowLayer(shapeComp.radius * scale, shapeComp.dx * scale, shapeComp.dy * scale, shapeComp.shadowColor);
                }

                // The shared paint's stroke width and style are saved so they can be put back
                // after a stroked oval; strokeWidth 0 or below leaves the paint as is and draws a
                // filled oval.
                float strokeWidth = SHAPE_PAINT.getStrokeWidth();
                Paint.Style style = SHAPE_PAINT.getStyle();
                if (shapeComp.strokeWidth > 0) {
                    // Example: strokeWidth 4 at scale 0.5 draws a 2 px outline.
                    SHAPE_PAINT.setStrokeWidth(shapeComp.strokeWidth * scale);
                    SHAPE_PAINT.setStyle(Paint.Style.STROKE);
                }
                canvas.drawOval(comp.getScaleBoundsF(scale), SHAPE_PAINT);
                if (shapeComp.strokeWidth > 0) {
                    SHAPE_PAINT.setStrokeWidth(strokeWidth);
                    SHAPE_PAINT.setStyle(style);
                }

                SHAPE_PAINT.clearShadowLayer();
                canvas.restoreToCount(saved);
            } else if (comp instanceof PaperModel.RoundRectComp) {
                final PaperModel.RoundRectComp roundRectComp = (PaperModel.RoundRectComp) comp;

                final int saved = canvas.save();

                applyCompTransform(canvas, roundRectComp, scale, false);
                SHAPE_PAINT.setShader(null);
                SHAPE_PAINT.setColor(roundRectComp.color);

                if (0f != roundRectComp.radius || 0f != roundRectComp.dx || 0f != roundRectComp.dy) {
                    SHAPE_PAINT.setShadowLayer(roundRectComp.radius * scale, roundRectComp.dx * scale, roundRectComp.dy * scale, roundRectComp.shadowColor);
                }

                // Same save-and-restore of stroke settings as the oval branch, so a stroked
                // rectangle does not turn later shapes into outlines.
                float strokeWidth = SHAPE_PAINT.getStrokeWidth();
                Paint.Style style = SHAPE_PAINT.getStyle();
                if (roundRectComp.strokeWidth > 0) {
                    SHAPE_PAINT.setStrokeWidth(roundRectComp.strokeWidth * scale);
                    SHAPE_PAINT.setStyle(Paint.Style.STROKE);
                }
                // The corner radii are taken scaled from the component so they match the scaled
                // bounds.
                canvas.drawRoundRect(roundRectComp.getScaleBoundsF(scale), roundRectComp.getScaledRx(scale), roundRectComp.getScaledRy(scale), SHAPE_PAINT);
                if (roundRectComp.strokeWidth > 0) {
                    SHAPE_PAINT.setStrokeWidth(strokeWidth);
                    SHAPE_PAINT.setStyle(style);
                }

                SHAPE_PAINT.clearShadowLayer();
                canvas.restoreToCount(saved);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * 从模板创建图片
     *
     * @param pageModel
     * @param cache
     * @return
     */
    public static Bitmap createBitmap(PaperModel pageModel, BitmapCache cache) {
        // Renders at the model's own size with no placeholder cache, so frames, placeholders and
        // blend masks are decoded through TemplateManager and recycled after use.
        return createBitmapWithHolders(pageModel, cache, null);
    }


    /**
     * Returns null for a missing model, non-positive width or a model with non-positive size.
     * Example: a 750x1334 model at targetWidth 375 gives scale 0.5 and a 375x667 bitmap, the
     * height truncated by the int cast. A null cache makes drawPage return early, leaving the
     * bitmap transparent.
     */
    public static Bitmap createBitmapForWidth(PaperModel pageModel, BitmapCache cache, final int targetWidth) {
        if (null == pageModel || targetWidth <= 0) {
            return null;
        }
        if (pageModel.getWidth() <= 0 || pageModel.getHeight() <= 0) {
            return null;
        }
        final float scale = targetWidth / ((float) pageModel.getWidth());

        final Bitmap bitmap = Bitmap.createBitmap(targetWidth, (int) (pageModel.getHeight() * scale), Bitmap.Config.ARGB_8888);

        drawPage(new Canvas(bitmap), pageModel, targetWidth, cache, null);
        return bitmap;
    }

    /**
     * Same sizing and null rules as createBitmapForWidth, but the placeholder cache is passed
     * through so frames, placeholders and blend masks are taken from it instead of being decoded.
     */
    public static Bitmap createBitmapForWidthWithHolders(PaperModel pageModel, BitmapCache cache,
                                                         final int targetWidth,
                                                         final BitmapCache placeholderCache) {
        if (null == pageModel || targetWidth <= 0) {
            return null;
        }
        if (pageModel.getWidth() <= 0 || pageModel.getHeight() <= 0) {
            return null;
        }
        final float scale = targetWidth / ((float) pageModel.getWidth());

        final Bitmap bitmap = Bitmap.createBitmap(targetWidth, (int) (pageModel.getHeight() * scale), Bitmap.Config.ARGB_8888);

        drawPage(new Canvas(bitmap), pageModel, targetWidth, cache, placeholderCache);
        return bitmap;
    }

    /**
     * 渲染模板生成图片
     *
     * @param pageModel
     * @param cache
     * @param placeholderCache
     * @return
     */
    public static Bitmap createBitmapWithHolders(PaperModel pageModel, BitmapCache cache, BitmapCache placeholderCache) {
        // A zero or negative width or height would make Bitmap.createBitmap throw, so such models
        // return null first.
        if (null == pageModel || pageModel.getWidth() <= 0 || pageModel.getHeight() <= 0) {
            return null;
        }

        final Bitmap bitmap = Bitmap.createBitmap(pageModel.getWidth(), pageModel.getHeight(), Bitmap.Config.ARGB_8888);

        if (null == bitmap) {
            return null;
        }
        // Passing the model width as target makes getScale return 1, so components are drawn at
        // their model coordinates.
        drawPage(new Canvas(bitmap), pageModel, pageModel.getWidth(), cache, placeholderCache);

        return bitmap;
    }

    /**
     * The bounds are derived from the component itself; the parameter named targetWidth carries
     * the scale factor drawPage computed, as in every private method below.
     */
    private static void applyCompTransform(final Canvas canvas, final Comp comp, final float targetWidth, final boolean clipRect) {
        applyCompTransformInBounds(canvas, comp, comp.getScaleBoundsF(targetWidth), targetWidth, clipRect);
    }

    /**
     * Callers must save before and restore after, since the rotation and clip stay on the canvas.
     * Empty bounds skip both rotation and clipping, yet callers still draw the component.
     */
    private static void applyCompTransformInBounds(final Canvas canvas, final Comp comp, final RectF bounds, final float targetWidth, final boolean clipRect) {
        if (bounds.isEmpty()) {
            return;
        }
        // Rotation comes before clipping, so the clip path or rectangle is rotated with the
        // content; e.g. canvasAngle 90 with scaled center (100, 50) turns everything a quarter
        // turn about that point.
        if (comp.canvasAngle != 0) {
            final PointF point = comp.getScaleCenterPoint(targetWidth);
            canvas.rotate((float) comp.canvasAngle, point.x, point.y);
        }
        final PathModel path = comp.path;

        if (null != path) {
            final Path clipPath = path.toPath(targetWidth);
            if (null != clipPath) {
                // A usable path clip is applied even when clipRect is true, and the rectangular
                // clip is then skipped.
                canvas.clipPath(clipPath);
            } else if (clipRect) {
                canvas.clipRect(bounds);
            }
        } else {
            if (clipRect) {
                canvas.clipRect(bounds);
            }
        }
    }

    /**
     * 根据模板渲染画布
     *
     * @param comp
     * @param canvas
     * @param targetWidth
     * @param placeholderCache
     * @param templateID
     * @return
     */
    private static boolean drawBlendImage(final PaperModel.ImageComp comp,
                                          final Canvas canvas,
                                          final float targetWidth,
                                          final BitmapCache placeholderCache,
                                          final String templateID) {
        final RectF bounds = comp.getScaleBoundsF(targetWidth);

        // The source comes from CompBitmaps.decodeCroppedBitmap, not from a cache; a null,
        // recycled or zero-width result returns false so drawPage falls back to drawImage.
        final Bitmap srcBitmap = CompBitmaps.decodeCroppedBitmap(comp);
        if (null == srcBitmap || srcBitmap.isRecycled() || srcBitmap.getWidth() <= 0) {
            return false;
        }

        final boolean bBlendValid = comp.isBlendValid();
        Bitmap blendBitmap = null;
        boolean blendRecycleEnable = false;
        // The blend mask is taken from the placeholder cache when one is given, and is later
        // recycled only if that cache reports itself recyclable; without the cache it is decoded
        // at bounds size and always recycled.
        if (bBlendValid) {
            if (null != placeholderCache) {
                blendBitmap = placeholderCache.get(comp.blend.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                blendRecycleEnable = placeholderCache.isRecyclable();
            } else {
                blendBitmap = TemplateManager.getInstance().decodeBitmapById(templateID, comp.blend.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                blendRecycleEnable = true;
            }
        }
        final Matrix matrix = new Matrix();
        // The computed base scale is stored on the component, so drawing changes comp.baseScale as
        // a side effect.
        comp.baseScale = CompBitmaps.computeBaseScale(comp, srcBitmap.getWidth(), srcBitmap.getHeight(), bounds);

        final int saved = canvas.save();
        // clipRect true keeps the image inside its bounds, or inside its path when the path yields
        // one.
        applyCompTransformInBounds(canvas, comp, bounds, targetWidth, true);

        final boolean bHasBlendBmp = (null != blendBitmap && !blendBitmap.isRecycled());
        if (bHasBlendBmp) {
            // An offscreen layer over the whole canvas makes SRC_IN below composite against the
            // blend bitmap alone, not against content already drawn; restoreToCount(saved) later
            // merges and pops it.
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), BITMAP_PAINT, Canvas.ALL_SAVE_FLAG);
            final Rect src = new Rect(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());

            canvas.drawBitmap(blendBitmap, src, comp.blend.getScaleBoundsF(targetWidth), BITMAP_PAINT);
        } else {
            // 无模式，使用白底
            canvas.drawRect(bounds, WHITE_PAINT);
        }
        // The matrix rotates by degree and scales by baseScale, both about the bitmap's center,
        // then translates that center onto the bounds center. Example: bounds left 10 and width
        // 200 with a 100 px wide bitmap give x shift 10 + (200 - 100) / 2 = 60, putting center 50
        // at 110. Unlike drawImage, comp.scale and tranX/tranY are not applied.
        matrix.reset();
        matrix.postRotate(comp.degree, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);
        matrix.postScale(comp.baseScale, comp.baseScale, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);

        matrix.postTranslate(bounds.left + (bounds.width() - srcBitmap.getWidth()) / 2f,
                bounds.top + (bounds.height() - srcBitmap.getHeight()) / 2f);

        if (bHasBlendBmp) {
            // SRC_IN keeps the source only where the layer holds alpha from the blend bitmap, so
            // the blend bitmap acts as the shape mask.
            BITMAP_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(srcBitmap, matrix, BITMAP_PAINT);
        if (bHasBlendBmp) {
            BITMAP_PAINT.setXfermode(null);
        }
        canvas.restoreToCount(saved);
        // The bitmap from decodeCroppedBitmap is always recycled here, after the canvas is
        // restored.
        BitmapUtils.recycleBitmap(srcBitmap);
        // Evicting the key after recycling keeps the placeholder cache from handing out a recycled
        // bitmap on a later draw.
        if (blendRecycleEnable && null != blendBitmap && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
            if (null != placeholderCache) placeholderCache.remove(comp.blend.file);
        }
        // True even when no blend bitmap was found; the image was then drawn over a white
        // rectangle.
        return true;
    }

    /**
     * Draws a frame bitmap either as a tiled fill or stretched into its bounds with optional
     * shadow and blend mask. A null cache means both bitmaps are decoded through TemplateManager
     * and are always recycled here.
     */
    private static void drawFrame(PaperModel.FrameComp comp, Canvas canvas, float targetWidth, BitmapCache cache, String templateID, boolean canBlend) {
        final RectF bounds = comp.getScaleBoundsF(targetWidth);

        final boolean bBlendValid = comp.isBlendValid();
        boolean blendRecycleEnable = false;
        boolean recycleEnable = false;
        Bitmap srcBitmap, blendBitmap = null;
        if (null != cache) {
            srcBitmap = cache.get(comp.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            recycleEnable = cache.isRecyclable();
        } else {
            srcBitmap = TemplateManager.getInstance().decodeBitmapById(templateID, comp.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            recycleEnable = true;
        }
        if (bBlendValid) {
            if (null != cache) {
                blendBitmap = cache.get(comp.blend.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                blendRecycleEnable = cache.isRecyclable();
            } else {
                blendBitmap = TemplateManager.getInstance().decodeBitmapById(templateID, comp.blend.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                blendRecycleEnable = true;
            }
        }

        if (null != srcBitmap && !srcBitmap.isRecycled()) {
            final int saved = canvas.save();
            applyCompTransformInBounds(canvas, comp, bounds, targetWidth, false);
            // Tiling is used only when both tileX and tileY are 1 or 2 (1 repeats, 2 mirrors); any
            // other value on either axis draws the stretched bitmap instead.
            if ((1 == comp.tileX || 2 == comp.tileX) && (1 == comp.tileY || 2 == comp.tileY)) {
                final Shader.TileMode shaderTileX = (1 == comp.tileX) ? Shader.TileMode.REPEAT : Shader.TileMode.MIRROR;
                final Shader.TileMode shaderTileY = (1 == comp.tileY) ? Shader.TileMode.REPEAT : Shader.TileMode.MIRROR;

                final Bitmap tileBitmap;
                // Without blend mode the tile is rescaled by the scale factor, e.g. 64x64 at scale
                // 0.5 becomes 32x32; with blend mode the bitmap tiles at its own pixel size. Only
                // the rescaled copy is recycled after the draw.
                if (!canBlend) {
                    // 使用缩放后的位图
                    final int width = (int) (srcBitmap.getWidth() * targetWidth);
                    final int height = (int) (srcBitmap.getHeight() * targetWidth);

                    tileBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
                } else {
                    tileBitmap = srcBitmap;
                }

                final BitmapShader shader = new BitmapShader(tileBitmap, shaderTileX, shaderTileY);
                BITMAP_PAINT.setShader(shader);
                // Moving the origin to the bounds' top-left makes the shader's first tile start at
                // that corner; the restore below undoes the translation.
                canvas.translate(bounds.left, bounds.top);
                canvas.drawRect(0, 0, bounds.width(), bounds.height(), BITMAP_PAINT);
                BITMAP_PAINT.setShader(null);

                if (tileBitmap != srcBitmap) {
                    BitmapUtils.recycleBitmap(tileBitmap);
                }
            } else {
                final boolean bHasBlendBmp = comp.isBlendValid() && null != blendBitmap && !blendBitmap.isRecycled();
                final int blendSaved;
                if (bHasBlendBmp) {
                    // 图层缓存，否则Porterduff效果无效
                    blendSaved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                } else {
                    // blendSaved is read only when bHasBlendBmp is true, so this 0 is never passed
                    // to restoreToCount.
                    blendSaved = 0;
                }
                // Shadow values are multiplied by the scale, and the shadow is cleared right after
                // the frame draw so the blend pass gets none.
                if (0f != comp.radius || 0f != comp.dx || 0f != comp.dy) {
                    BITMAP_PAINT.setShadowLayer(comp.radius * targetWidth, comp.dx * targetWidth, comp.dy * targetWidth, comp.shadowColor);
                }

                final Rect src = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
                // The whole bitmap is stretched to the bounds, so its aspect ratio is not kept.
                canvas.drawBitmap(srcBitmap, src, bounds, BITMAP_PAINT);
                BITMAP_PAINT.clearShadowLayer();

                if (bHasBlendBmp) {
                    // 以原图轮廓应用blend文件
                    BITMAP_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

                    final Rect blendSrc = new Rect(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());
                    canvas.drawBitmap(blendBitmap, blendSrc, comp.blend.getScaleBoundsF(targetWidth), BITMAP_PAINT);

                    BITMAP_PAINT.setXfermode(null);
                    canvas.restoreToCount(blendSaved);
                }
            }
            canvas.restoreToCount(saved);

            // Reached only when a usable source was drawn; the source is recycled and its cache
            // key evicted when decoded here or when the cache reports itself recyclable.
            if (recycleEnable) {
                BitmapUtils.recycleBitmap(srcBitmap);
                if (null != cache) {
                    cache.remove(comp.file);
                }
            }
        }

        // The blend bitmap is released even when the source was missing and nothing was drawn.
        if (blendRecycleEnable && null != blendBitmap && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
            if (null != cache) cache.remove(comp.blend.file);
        }

    }

    private static void drawImage(final PaperModel.ImageComp comp,
                                  final String templateID,
                                  final Canvas canvas,
                                  final float targetWidth,
                                  final BitmapCache cache,
                                  final BitmapCache placeholderCache,
                                  final int flags) {
        // Holder-only mode is on with flag bit 0x8 or when the component asks for its placeholder
        // at all times; the placeholder is used only if the component also has no file and has a
        // placeholder name. Otherwise the main cache is asked for comp.file.
        final boolean onlyHolder = (0x8 == (0x8 & flags)) || comp.isImageHolderShowAllTime();

        final Matrix matrix = new Matrix();
        final RectF bounds = comp.getScaleBoundsF(targetWidth);

        boolean recycleEnable = false;
        boolean holderRecycleEnable = false;
        boolean blendRecycleEnable = false;

        Bitmap srcBitmap = null;
        if (onlyHolder && TextUtils.isEmpty(comp.file) && !TextUtils.isEmpty(comp.placeholder)) {
            if (null != placeholderCache) {
                srcBitmap = placeholderCache.get(comp.placeholder, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                // holderRecycleEnable is set whenever the placeholder cache supplied the bitmap;
                // release below also needs that cache to report itself recyclable.
                holderRecycleEnable = true;
            } else {
                srcBitmap = TemplateManager.getInstance().decodeBitmapById(templateID, comp.placeholder, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                recycleEnable = true;
            }
        } else {
            srcBitmap = cache.get(comp.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        }

        // On failure the file name is kept in failedImageFile, the cause is logged, and the method
        // returns before any save, leaving the canvas untouched.
        if (null == srcBitmap || srcBitmap.isRecycled() || srcBitmap.getWidth() <= 0) {
            // 记录绘制失败的图片
            if (!TextUtils.isEmpty(comp.file)) {
                failedImageFile = comp.file;
            }

            // 异常排查用途
            if (null != srcBitmap && srcBitmap.isRecycled()) {
                LogUtils.log(TAG, "draw bitmap is recycled");
            } else {
                LogUtils.log(TAG, "draw bitmap is NULL !");
            }

            return;
        }

        final boolean bBlendValid = comp.isBlendValid();
        Bitmap blendBitmap = null;
        if (bBlendValid) {
            if (null != placeholderCache) {
                blendBitmap = placeholderCache.get(comp.blend.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                blendRecycleEnable = placeholderCache.isRecyclable();
            } else {
                blendBitmap = TemplateManager.getInstance().decodeBitmapById(templateID, comp.blend.file, (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                blendRecycleEnable = true;
            }
        }
        // As in drawBlendImage, the computed base scale is written back onto the component.
        comp.baseScale = CompBitmaps.computeBaseScale(comp, srcBitmap.getWidth(), srcBitmap.getHeight(), bounds);
        final int saved = canvas.save();
        applyCompTransformInBounds(canvas, comp, bounds, targetWidth, true);
        final boolean bHasBlendBmp = (null != blendBitmap && !blendBitmap.isRecycled());

        if (bHasBlendBmp) {
            // The layer lets the source be masked by the blend bitmap alone through SRC_IN; it is
            // merged when restoreToCount(saved) pops it.
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), BITMAP_PAINT, Canvas.ALL_SAVE_FLAG);
            final Rect src = new Rect(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());
            canvas.drawBitmap(blendBitmap, src, comp.blend.getScaleBoundsF(targetWidth), BITMAP_PAINT);

        } else {
            // 无模式，使用白底
            canvas.drawRect(bounds, WHITE_PAINT);
        }
        matrix.reset();
        matrix.postRotate(comp.degree, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);
        // Unlike drawBlendImage, the user scale comp.scale multiplies baseScale, and tranX/tranY
        // shift the result by model units times the scale, e.g. tranX 20 at scale 0.5 moves it 10
        // px right.
        matrix.postScale(comp.baseScale * comp.scale, comp.baseScale * comp.scale
                , srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);

        final float baseX = bounds.left + (bounds.width() - srcBitmap.getWidth()) / 2f;
        final float baseY = bounds.top + (bounds.height() - srcBitmap.getHeight()) / 2f;

        matrix.postTranslate(baseX + comp.tranX * targetWidth, baseY + comp.tranY * targetWidth);

        if (!srcBitmap.isRecycled()) {
            if (bHasBlendBmp) {
                BITMAP_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            canvas.drawBitmap(srcBitmap, matrix, BITMAP_PAINT);
            if (bHasBlendBmp) {
                BITMAP_PAINT.setXfermode(null);
            }
        }

        canvas.restoreToCount(saved);

        if (blendRecycleEnable && null != blendBitmap && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
            // The blend key is evicted after recycling so the placeholder cache never returns the
            // recycled bitmap.
            if (null != placeholderCache) placeholderCache.remove(comp.blend.file);
        }

        // A placeholder from the placeholder cache is evicted and recycled only when that cache
        // reports itself recyclable and the placeholder name is non-empty.
        if (holderRecycleEnable) {
            // 占位图来自缓存
            if (null != placeholderCache && placeholderCache.isRecyclable() && !TextUtils.isEmpty(comp.placeholder)) {
                placeholderCache.remove(comp.placeholder);
                if (!srcBitmap.isRecycled())  BitmapUtils.recycleBitmap(srcBitmap);
            }
        } else {
            // When the main cache is recyclable and comp.file is non-null, that key is evicted and
            // srcBitmap recycled; otherwise only a placeholder decoded here through
            // TemplateManager is recycled.
            if (cache.isRecyclable() && null != comp.file) {
                cache.remove(comp.file);
                if (!srcBitmap.isRecycled())
                    BitmapUtils.recycleBitmap(srcBitmap);
            } else if (recycleEnable && !srcBitmap.isRecycled()) {
                BitmapUtils.recycleBitmap(srcBitmap);
            }
        }
    }


    /**
     * Draws the text, or, when the text is missing or empty and flag bit 0x1 is set, the hint
     * instead; with neither, nothing is drawn.
     */
    private static void drawText(final PaperModel.TextComp comp, final Canvas canvas, final float scale) {
        RectF bounds = comp.getScaleBoundsF(scale);

        if (null != comp.textInfo && !TextUtils.isEmpty(comp.textInfo.getText())) {
            final TextPainter textPainter = new TextPainter(comp.textInfo, comp.width, comp.height, comp.lines);

            final int saved = canvas.save();
            applyCompTransformInBounds(canvas, comp, bounds, scale, false);
            textPainter.draw2(canvas, scale, bounds.left, bounds.top);
            // The dashed border goes around real text only, never the hint, and is drawn inside
            // the saved state so it rotates and clips with the text.
            if ((0x4 & comp.getDrawFlag()) != 0) {
                canvas.drawRect(bounds, BORDER_PAINT);
            }
            canvas.restoreToCount(saved);
        } else if ((0x1 & comp.getDrawFlag()) != 0) {
            TextInfo info;
            // A hintColor of 0 counts as unset: the hint falls back to gray without textInfo, or
            // to the text's own color when textInfo exists.
            if (null == comp.textInfo) {
                info = TextInfo.cloneDefault();
                info.setColor(comp.hintColor == 0 ? Color.GRAY : comp.hintColor);
                info.setText(comp.hint);
            } else {
                info = comp.textInfo.cloneNew();
                info.setColor(comp.hintColor == 0 ? comp.textInfo.getColor() : comp.hintColor);
                info.setText(comp.hint);
            }

            final TextPainter textPainter = new TextPainter(info, comp.width, comp.height, comp.lines);

            final int saved = canvas.save();
            applyCompTransformInBounds(canvas, comp, bounds, scale, false);
            textPainter.draw2(canvas, scale, bounds.left, bounds.top);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * Returns 1 for a null model, a non-positive target or a model width of 0 or less, so callers
     * never divide by zero; e.g. targetWidth 1080 on a 720-wide model gives 1.5.
     */
    public static float getScale(final PaperModel pageModel, final float targetWidth) {
        return (null == pageModel || targetWidth <= 0f || pageModel.getWidth() <= 0) ? 1f
                : targetWidth / ((float) pageModel.getWidth());
    }
}
