/*
 * Builds the built-in photo-print templates in code: three public getters each return a freshly
 * allocated list of TemplateModel objects, so callers may change what they get without touching
 * later calls. Every template starts in createTemplate with the same 1350 by 1800 page, print
 * size, product type and one-page, one-image limits. Each gets a single TemplatePage whose element
 * list is filled in a fixed order: photo slot, then, for most, a full-page ImageElement, a
 * TextElement and a DateElement. Pages with text or date elements pass through updateCounts()
 * before being appended. Only the base set gets an asset cover URL, through createCoveredTemplate.
 */
package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;
import com.pririto.custom.util.DateTimeTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 模版基本图案数据
 */
public class TemplatePresets {
    public static final String DEFAULT_ID = "default";

    /**
     * Page size shared by every template, a 3:4 ratio. Element rectangles below are laid out
     * inside it; the full-page elements read it back through getWidth() and getHeight() rather
     * than repeating the numbers.
     */
    private static final int PAGE_WIDTH = 1350;
    private static final int PAGE_HEIGHT = 1800;

    /**
     * Resolved once when the class loads and copied into both size and chooseSize of every
     * template, so all presets target the same print size.
     */
    private static final String PRINT_SIZE_ID = App.PrintSizeType.THREE_INCH.getID();

    /**
     * Runs the shared setup in createTemplate, then replaces its placeholder image "cover_s" with
     * an asset URL built from the id. Because it reads templateModel.id back after createTemplate,
     * the URL always matches the id that was stored.
     */
    private static TemplateModel createCoveredTemplate(String id, String name) {
        TemplateModel templateModel = createTemplate(id, name);
        templateModel.image = buildCoverUrl(templateModel.id);
        return templateModel;
    }

    private static String buildCoverUrl(String id) {
        return "file:///android_asset/".concat("lomo_template").concat(File.separator).concat(id).concat(File.separator).concat("cover_s");
    }

    /**
     * Returns four templates, BASE_1 to BASE_4, in that order; they are the only templates given
     * an asset cover URL. Each has one photo slot, one TextElement and one DateElement and no
     * full-page ImageElement. A new list and new models are made on every call.
     */
    public static List<TemplateModel> getBaseTemplates() {
        List<TemplateModel> result = new ArrayList<>();
        // One variable reused by each block below; every block assigns a new TemplatePage before
        // using it, so no elements carry over between templates.
        TemplateModel.TemplatePage page;

        {
            // BASE_1 -- 拍立得1
            final String ID = "BASE_1";
            final String NAME = "拍立得1";
            TemplateModel template = createCoveredTemplate(ID, NAME);
            // Every page in this class is built with this same argument pattern: the owning
            // template id, the page id "1", and the template's own width and height between fixed
            // numeric arguments.
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // The four leading numbers read as left, top, width, height, which the full-page
                // ImageElement(0, 0, width, height) used elsewhere confirms. Here the photo spans
                // x 75 to 1275, leaving 75 on each side of 1350, and y 100 to 1460.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75, 100, 1200, 1360));

                {
                    // The text box starts at y 1510, 50 below the photo's bottom edge at 1460, and
                    // runs to 1725, inside the 1800 page height.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(80, 1510, 1188, 215, 3, 0);
                    // Every text and date element starts with an empty string and a hex colour;
                    // the text itself is left for the user to fill in.
                    element.setText("", 0, null, 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    // Centred box: 425 + 500 leaves 425 on the right of 1350. Its second setText
                    // argument is 1; across this class, 1 accompanies centred or full-width boxes,
                    // while 0 and 2 accompany boxes placed at the left and right margins.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 23, 500, 60);
                    element.setText("", 1, null, 0, "#000000", 38F);
                    page.elements.add(element);
                }
            }

            // updateCounts() returns the page itself, which lets it be appended in one step; it is
            // called only after all elements are in place.
            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // BASE_2 -- 拍立得2
            final String ID = "BASE_2";
            final String NAME = "拍立得2";
            TemplateModel template = createCoveredTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Same frame as BASE_1 but the photo is 10 shorter (y 100 to 1450), and the
                // caption moves up to start at 1474.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75, 100, 1200, 1350));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(72, 1474, 1204, 210, 3, 0);
                    element.setText("", 0, null, 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    // Left-placed date at x 72 below the caption (1707 to 1767), paired with 0 as
                    // the second setText argument.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(72, 1707, 400, 60);
                    element.setText("", 0, null, 0, "#000000", 38F);
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // BASE_3 -- 拍立得3
            final String ID = "BASE_3";
            final String NAME = "拍立得3";
            TemplateModel template = createCoveredTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Full-bleed photo: 0, 0, 1350 wide covers the whole page width with no margin,
                // down to y 1440; the caption below starts 34 lower at 1474.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,0,1350,1440));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(72, 1474, 1204, 210, 3, 0);
                    element.setText("", 0, null, 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    // Right-placed date: 875 + 400 ends at 1275, a 75 margin from the right edge,
                    // paired with 2 as the second setText argument.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(875, 1695, 400, 60);
                    element.setText("", 2, null, 0, "#000000", 38F);
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // BASE_4 -- 拍立得4
            final String ID = "BASE_4";
            final String NAME = "拍立得4";
            TemplateModel template = createCoveredTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo spans x 75 to 1275 and y 75 to 1295. Below it the text and date share one
                // band from y 1372 to 1742.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75,75,1200,1220));
                {
                    // The text box runs from x 75 to 1135 and leaves room to its right for the
                    // date column, which starts 40 further on at 1175.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1372, 1060, 370, 15, 0);
                    element.setText("", 0x20, null, 0, "#000000", 60f);
                    element.textStyle.letterSpace = 0.2f;
                    element.textStyle.lineSpacing = -0.1f;
                    page.elements.add(element);
                }
                {
                    // Narrow upright date box, 100 wide and 370 tall (x 1175 to 1275), beside the
                    // text and matching its top and height.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1175, 1372, 100, 370);
                    // Set to 2 before setText, and the format below contains "\n", so the date
                    // text splits into two lines to fill the tall box.
                    element.lines = 2;
                    element.setText("", 0x20, null, 0, "#b5b5b5", 56f);
                    element.textStyle.lineSpacing = -0.1f;
                    // A pattern with %…% tokens; the embedded "\n" places the break between the
                    // year part and the rest.
                    element.format = "%yy%\u5e74\n%MM%\u6708%D%\u65e5";
                    // Picks the Chinese rendering defined by DateTimeTemplate for this date,
                    // unlike the other base templates, which leave language unset.
                    element.language = DateTimeTemplate.CHINESE;
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        return result;
    }

    /**
     * Shared starting point for every template: it fixes the page size, print size, product type
     * "pailide" and the one-page, one-image limits, and gives an empty page list that callers
     * fill. The image "cover_s" is a placeholder that createCoveredTemplate overwrites; templates
     * made directly here keep it.
     */
    private static TemplateModel createTemplate(String id, String name) {
        TemplateModel template = new TemplateModel();
        template.id = id;
        template.mode = 1;
        template.templateVersion = 0;
        template.width = PAGE_WIDTH;
        template.height = PAGE_HEIGHT;
        template.version = 1;
        template.image = "cover_s";
        template.name = name;

        // Chained assignment: size gets PRINT_SIZE_ID first, then the same value goes to
        // chooseSize, so both start equal.
        template.chooseSize = template.size = PRINT_SIZE_ID;
        // A new list per template, so pages added to one template never show up in another.
        template.pages = new ArrayList<>();
        template.setProductType("pailide");
        // Minimum and maximum pages and images are all 1, matching the single page and single
        // photo slot that every preset in this class is built with.
        template.minPages = 1;
        template.maxPages = 1;
        template.minImages = 1;
        template.maxImages = 1;

        return template;
    }

    /**
     * Builds a one-page template with a photo slot at 75, 75, 1200, 1650 (x 75 to 1275, y 75 to
     * 1725) plus a page-sized ImageElement, and no text or date. The page is appended without
     * updateCounts(). Stickers with a different photo rectangle are built inline in
     * getStickerTemplates instead.
     */
    private static TemplateModel createStickerTemplate(String id, String name){
        TemplateModel template = createTemplate(id, name);
        TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
        {
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75,75,1200,1650));
            // Covers the page from 0, 0 to the template's own width and height and is listed after
            // the photo slot; the final "1" is passed the same way in every ImageElement in this
            // class.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));
        }
        template.pages.add(page);
        return template;
    }

    /**
     * Returns three templates, LOMO_ANCIENT_3, LOMO_NORMAL_4 and LOMO_NORMAL_14. They are made
     * with plain createTemplate, so their image stays "cover_s". Each has a photo slot, a
     * full-page ImageElement, a text element and a date element, and updateCounts() is run on each
     * page.
     */
    public static List<TemplateModel> getLomoTemplates() {
        List<TemplateModel> result = new ArrayList<>();
        TemplateModel.TemplatePage page;

        {
            // LOMO_ANCIENT_3 -- 古风3
            final String ID = "LOMO_ANCIENT_3";
            final String NAME = "古风3";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 48, 1204, 1278));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Text box from x 463 to 1141 and y 1360 to 1756, set to the right of centre;
                    // the date column sits 72 further right.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(463, 1360, 678, 396, 10, 0);
                    // The third setText argument "hwxk" is also given to the date element below,
                    // so text and date share the same value.
                    element.setText("", 0x20, "hwxk", 0, "#000000", 60f);
                    element.textStyle.letterSpace = 0.2f;
                    element.textStyle.lineSpacing = -0.1f;
                    page.elements.add(element);
                }
                {
                    // A 33 wide, 396 tall column (x 1213 to 1246) with the same top and height as
                    // the text box; the tighter -0.15 line spacing goes with its 30f last setText
                    // argument.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1213, 1360, 33, 396);
                    element.setText("", 0x20, "hwxk", 0, "#000000", 30F);
                    element.textStyle.lineSpacing = -0.15f;
                    element.format = "%yy%年%MM%月%D%日";
                    element.language = DateTimeTemplate.CHINESE;
                    page.elements.add(element);
                }
            }
            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_4 -- 拍立得4
            final String ID = "LOMO_NORMAL_4";
            final String NAME = "拍立得4";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Square photo, 1204 by 1204, from x 75 to 1279 and y 75 to 1279.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75, 75, 1204, 1204));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Text box from x 99 to 959 and y 1338 to 1702, leaving the lower right corner
                    // to the date. 0x60 is passed where the base templates pass 0, 1, 2 or 0x20.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(99, 1338, 860, 364, 14, 0);
                    element.setText("", 0x60, null, 0, "#ffffff", 60f);
                    element.textStyle.letterSpace = 0.2f;
                    element.textStyle.lineSpacing = -0.1f;
                    page.elements.add(element);
                }
                {
                    // Date box from x 1057 to 1237 and y 1515 to 1635. Unlike BASE_4 it sets lines
                    // to 2 without a "\n" in the format, and it is set after setText here.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1057, 1515, 180, 120);
                    element.setText("", 0, null, 0, "#ffffff", 38f);
                    element.lines = 2;
                    element.textStyle.lineSpacing = 0.05f;
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }
            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_14 -- 拍立得14
            final String ID = "LOMO_NORMAL_14";
            final String NAME = "拍立得14";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75, 75, 1204, 1204));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Same geometry and settings as LOMO_NORMAL_4; the only difference is the
                    // colour "#000000" in place of "#ffffff" for both text and date.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(99, 1338, 860, 364, 14, 0);
                    element.setText("", 0x60, null, 0, "#000000", 60f);
                    element.textStyle.letterSpace = 0.2f;
                    element.textStyle.lineSpacing = -0.1f;
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1057, 1515, 180, 120);
                    element.setText("", 0, null, 0, "#000000", 38f);
                    element.lines = 2;
                    element.textStyle.lineSpacing = 0.05f;
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }
            template.pages.add(page.updateCounts());
            result.add(template);
        }

        return result;
    }

    /**
     * Returns 30 templates in this order: LOMO_STICKER_1 to 12, then LOMO_ANCIENT_1, 2 and 4, then
     * LOMO_NORMAL_1 to 17 except 4 and 14, which getLomoTemplates returns. Sticker pages have only
     * a photo slot and a full-page ImageElement and skip updateCounts(). The later templates
     * follow the text and date pattern and do call it. None gets an asset cover URL.
     */
    public static List<TemplateModel> getStickerTemplates(){
        List<TemplateModel> result = new ArrayList<>();

        {
            // LOMO_STICKER_1 -- 大头贴1
            final String ID = "LOMO_STICKER_1";
            final String NAME = "大头贴1";
            // Uses the shared sticker helper; its photo slot is 75, 75, 1200, 1650. Stickers 1, 2,
            // 3, 4, 6, 9 and 10 all come out identical apart from id and name.
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_2 -- 大头贴2
            final String ID = "LOMO_STICKER_2";
            final String NAME = "大头贴2";
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_3 -- 大头贴3
            final String ID = "LOMO_STICKER_3";
            final String NAME = "大头贴3";
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_4 -- 大头贴4
            final String ID = "LOMO_STICKER_4";
            final String NAME = "大头贴4";
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_5 -- 大头贴5
            final String ID = "LOMO_STICKER_5";
            final String NAME = "大头贴5";
            // Built inline because its photo rectangle (75, 100, 1200, 1700, so y 100 to 1800)
            // differs from the helper's. The steps otherwise match createStickerTemplate,
            // including no updateCounts() call.
            TemplateModel template = createTemplate(ID, NAME);
            // Declared inside this block; that scoping is why the shared page variable can only be
            // declared after the last sticker block.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75,100,1200,1700));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));
            }
            template.pages.add(page);
            result.add(template);
        }

        {
            // LOMO_STICKER_6 -- 大头贴6
            final String ID = "LOMO_STICKER_6";
            final String NAME = "大头贴6";
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_7 -- 大头贴7
            final String ID = "LOMO_STICKER_7";
            final String NAME = "大头贴7";
            TemplateModel template = createTemplate(ID, NAME);
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Same as the helper except the photo starts higher, at y 40, and is 1700 tall,
                // ending at 1740.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75,40,1200,1700));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));
            }
            template.pages.add(page);
            result.add(template);
        }

        {
            // LOMO_STICKER_8 -- 大头贴8
            final String ID = "LOMO_STICKER_8";
            final String NAME = "大头贴8";
            TemplateModel template = createTemplate(ID, NAME);
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo slot as large as the page, 0, 0, 1350, 1800, the same rectangle as the
                // ImageElement added next.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,0,1350,1800));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));
            }
            template.pages.add(page);
            result.add(template);
        }

        {
            // LOMO_STICKER_9 -- 大头贴9
            final String ID = "LOMO_STICKER_9";
            final String NAME = "大头贴9";
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_10 -- 大头贴10
            final String ID = "LOMO_STICKER_10";
            final String NAME = "大头贴10";
            TemplateModel template = createStickerTemplate(ID, NAME);
            result.add(template);
        }

        {
            // LOMO_STICKER_11 -- 大头贴11
            final String ID = "LOMO_STICKER_11";
            final String NAME = "大头贴11";
            TemplateModel template = createTemplate(ID, NAME);
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from y 50 to 1750, between LOMO_STICKER_7 (top at 40) and LOMO_STICKER_5
                // (top at 100).
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75,50,1200,1700));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));
            }
            template.pages.add(page);
            result.add(template);
        }

        {
            // LOMO_STICKER_12 -- 大头贴12
            final String ID = "LOMO_STICKER_12";
            final String NAME = "大头贴12";
            TemplateModel template = createTemplate(ID, NAME);
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Smallest sticker photo: x 90 to 1250 and y 250 to 1550, leaving wider page
                // margins above and below.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(90,250,1160,1300));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));
            }
            template.pages.add(page);
            result.add(template);
        }

        // Declared only here because the sticker blocks above each declare their own local page;
        // Java forbids a block-local variable that shadows a local already in scope, so moving
        // this line earlier would not compile.
        TemplateModel.TemplatePage page;

        {
            // LOMO_ANCIENT_1 -- 古风1
            final String ID = "LOMO_ANCIENT_1";
            // From here on each template adds a text and a date element and runs updateCounts(),
            // unlike the sticker blocks above.
            final String NAME = "古风1";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from x 74 to 1276 and y 74 to 1424.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(74, 74, 1202, 1350));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Text from y 1520 to 1670, then the date below from 1700 to 1760; both start
                    // at x 75 with 0 as the second setText argument.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1520, 950, 150, 2, 0);
                    element.setText("", 0, "hwxk", 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(75, 1700, 400, 60);
                    element.setText("", 0, "hwxk", 0, "#000000", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_ANCIENT_2 -- 古风2
            final String ID = "LOMO_ANCIENT_2";
            final String NAME = "古风2";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // The photo is pushed down to y 188 (to 1460) to make room for the date placed
                // above it at y 67.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 188, 1204, 1272));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(98, 1520, 950, 150, 2, 0);
                    element.setText("", 0, "hwxk", 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    // Date at the top of the page, x 100 to 500 and y 67 to 127, above the photo.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(100, 67, 400, 60);
                    element.setText("", 0, "hwxk", 0, "#000000", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_ANCIENT_4 -- 古风4
            final String ID = "LOMO_ANCIENT_4";
            final String NAME = "古风4";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from x 73 to 1277 and y 48 to 1488, under a caption that spans the full
                // inner width, x 75 to 1275.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 48, 1204, 1440));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1520, 1200, 140, 2, 0);
                    element.setText("", 0, "hwxk", 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    // Date from x 468 to 868, near the middle of the page, with 1 as the second
                    // setText argument.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(468, 1700, 400, 60);
                    element.setText("", 1, "hwxk", 0, "#000000", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_1 -- 拍立得1
            final String ID = "LOMO_NORMAL_1";
            final String NAME = "拍立得1";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from y 166 to 1480, below a date placed at the top of the page.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 166, 1204, 1314));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1514, 1200, 209, 3, 0);
                    // Caption from y 1514 to 1723 with 1 as the second setText argument and white
                    // "#ffffff", like the date.
                    element.setText("", 1, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    // Centred date at the top, x 425 to 925 and y 55 to 115, above the photo's top
                    // at 166.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 55, 500, 60);
                    element.setText("", 1, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_2 -- 拍立得2
            final String ID = "LOMO_NORMAL_2";
            final String NAME = "拍立得2";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from y 73 to 1409; caption 1455 to 1664, then a centred date 1680 to 1740.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1336));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1455, 1200, 209, 3, 0);
                    element.setText("", 1, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 1680, 500, 60);
                    element.setText("", 1, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_3 -- 拍立得3
            final String ID = "LOMO_NORMAL_3";
            final String NAME = "拍立得3";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // The only ColorBlockElement in this class: a page-sized "#2d2e2f" block, placed
                // first in the element list, ahead of the photo slot and the full-page
                // ImageElement.
                page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, template.getWidth(), template.getHeight(), "#2d2e2f"));
                // Photo from x 75 to 1275 and y 365 to 1755, leaving the top band for the caption
                // and date.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75, 365, 1200, 1390));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Caption at the top, x 80 to 958 and y 71 to 283; the date sits to its right.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(80, 71, 878, 212, 3, 0);
                    element.setText("", 0, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    // Date box from x 1070 to 1250 and y 85 to 205, set to two lines with 0.05
                    // line spacing, as in LOMO_NORMAL_4.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1070, 85, 180, 120);
                    element.setText("", 0, null, 0, "#ffffff", 38F);
                    element.lines = 2;
                    element.textStyle.lineSpacing = 0.05f;
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_5 -- 拍立得5
            final String ID = "LOMO_NORMAL_5";
            final String NAME = "拍立得5";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from x 92 to 1256 and y 118 to 1568, with slightly wider side margins than
                // the 73 to 75 used by most templates.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(92, 118, 1164, 1450));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Caption from x 93 to 1255, aligned with the photo edges, at y 1600 to 1735.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(93, 1600, 1162, 135, 2, 0);
                    element.setText("", 0, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    // Centred date at the top, y 23 to 83, above the photo at 118.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 23, 500, 60);
                    element.setText("", 1, null, 0, "#ffffff", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_6 -- 拍立得6
            final String ID = "LOMO_NORMAL_6";
            final String NAME = "拍立得6";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from y 73 to 1465; caption 1527 to 1662 and date 1700 to 1760.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1392));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1527, 1200, 135, 2, 0);
                    element.setText("", 1, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    // Right-placed date, x 876 to 1276, paired with 2 as the second setText
                    // argument, while the caption above uses 1.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(876, 1700, 400, 60);
                    element.setText("", 2, null, 0, "#ffffff", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_7 -- 拍立得7
            final String ID = "LOMO_NORMAL_7";
            final String NAME = "拍立得7";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Same layout as BASE_1 shifted by two pixels (photo x 73, y 98), with a centred
                // date at the top.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 98, 1204, 1364));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1517, 1200, 210, 3, 0);
                    element.setText("", 0, null, 0, "#000000", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 23, 500, 60);
                    element.setText("", 1, null, 0, "#000000", 38F);
                    // Uses dots as separators, while the ANCIENT templates and several NORMAL ones
                    // use dashes.
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_8 -- 拍立得8
            final String ID = "LOMO_NORMAL_8";
            final String NAME = "拍立得8";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1390));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Caption from y 1500 to 1668 with 2 as the second setText argument, and 38f
                    // instead of the usual 60f as its last setText argument.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1500, 1200, 168, 3, 0);
                    element.setText("", 2, null, 0, "#ffffff", 38f);
                    page.elements.add(element);
                }
                {
                    // Right-placed date, x 875 to 1275 and y 1705 to 1765, also with 2, like the
                    // caption.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(875, 1705, 400, 60);
                    element.setText("", 2, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_9 -- 拍立得9
            final String ID = "LOMO_NORMAL_9";
            final String NAME = "拍立得9";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1390));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Single-row caption: 78 high, 1 as its fifth constructor argument and 76f as
                    // its last setText argument, the largest in this class.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1511, 1200, 78, 1, 0);
                    element.setText("", 1, null, 0, "#ffffff", 76f);
                    page.elements.add(element);
                }
                {
                    // Centred date from y 1635 to 1695, below the caption's bottom at 1589.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 1635, 500, 60);
                    element.setText("", 1, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_10 -- 拍立得10
            final String ID = "LOMO_NORMAL_10";
            final String NAME = "拍立得10";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from y 73 to 1425; caption 1456 to 1666.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1352));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1456, 1200, 210, 3, 0);
                    element.setText("", 1, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    // Left-placed date, x 76 to 576, with 0 as the second setText argument, while
                    // the caption above uses 1.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(76, 1705, 500, 60);
                    element.setText("", 0, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_11 -- 拍立得11
            final String ID = "LOMO_NORMAL_11";
            final String NAME = "拍立得11";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Same caption as LOMO_NORMAL_10 but a 20 shorter photo (ending at 1405) and a
                // centred date at y 1681.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1332));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1456, 1200, 210, 3, 0);
                    element.setText("", 1, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 1681, 500, 60);
                    element.setText("", 1, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_12 -- 拍立得12
            final String ID = "LOMO_NORMAL_12";
            final String NAME = "拍立得12";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo ending at 1397; caption and date both pass 2, and the date box runs from x
                // 775 to 1275, flush with the right margin.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1324));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1456, 1200, 210, 3, 0);
                    element.setText("", 2, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(775, 1681, 500, 60);
                    element.setText("", 2, null, 0, "#ffffff", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_13 -- 拍立得13
            final String ID = "LOMO_NORMAL_13";
            final String NAME = "拍立得13";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Same text and date layout as LOMO_NORMAL_3 and nearly the same photo (73, 363,
                // 1204 wide instead of 75, 365, 1200), but without the full-page colour block.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 363, 1204, 1390));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(80, 71, 878, 212, 3, 0);
                    element.setText("", 0, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1070, 85, 180, 120);
                    element.setText("", 0, null, 0, "#ffffff", 38F);
                    element.lines = 2;
                    element.textStyle.lineSpacing = 0.05f;
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_15 -- 拍立得15
            final String ID = "LOMO_NORMAL_15";
            final String NAME = "拍立得15";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Close to LOMO_NORMAL_5: the photo starts at x 95 instead of 92 and is 1448 tall
                // instead of 1450.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(95, 118, 1164, 1448));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    // Caption from x 99 to 1251 and y 1596 to 1736, 140 tall where LOMO_NORMAL_5
                    // uses 135.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(99, 1596, 1152, 140, 2, 0);
                    element.setText("", 0, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 23, 500, 60);
                    element.setText("", 1, null, 0, "#ffffff", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_16 -- 拍立得16
            final String ID = "LOMO_NORMAL_16";
            final String NAME = "拍立得16";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Square 1204 by 1204 photo, leaving a taller band below (from 1277) for caption
                // and date.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1204));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1418, 1200, 138, 2, 0);
                    // Pink "#f6b6ce" is used for both caption and date, the only colour here
                    // besides black and white.
                    element.setText("", 1, null, 0, "#f6b6ce", 60f);
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(425, 1627, 500, 60);
                    element.setText("", 1, null, 0, "#f6b6ce", 38F);
                    element.format = "%yy%-%mm%-%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        {
            // LOMO_NORMAL_17 -- 拍立得17
            final String ID = "LOMO_NORMAL_17";
            final String NAME = "拍立得17";
            TemplateModel template = createTemplate(ID, NAME);
            page = new TemplateModel.TemplatePage(template.id, "1", 0, template.width, template.height, 1, 1);
            {
                // Photo from y 73 to 1425; caption 1458 to 1668, then a left-placed date from 1705
                // to 1765.
                page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73, 73, 1204, 1352));
                page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.getWidth(), template.getHeight(),"1"));

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(75, 1458, 1200, 210, 3, 0);
                    element.setText("", 0, null, 0, "#ffffff", 60f);
                    page.elements.add(element);
                }
                {
                    // Date from x 75 to 575 with 0 as the second setText argument, the same as the
                    // caption.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(75, 1705, 500, 60);
                    element.setText("", 0, null, 0, "#ffffff", 38F);
                    element.format = "%yy%.%mm%.%dd%";
                    page.elements.add(element);
                }
            }

            template.pages.add(page.updateCounts());
            result.add(template);
        }

        // The list holds every template added above in block order, the stickers first; callers
        // get a new list each time.
        return result;
    }
}
