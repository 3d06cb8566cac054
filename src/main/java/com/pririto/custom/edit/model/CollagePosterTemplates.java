/*
 * Builds the fixed catalogue of one-page collage poster templates as in-memory TemplateModel
 * objects, with one static factory for each photo count from one to nine. Each factory calls
 * createTemplate for the shared defaults: an 1800 by 2400 canvas, the cover key, the print size
 * and the product type. It then overrides templateVersion on a few entries, constructs a single
 * TemplatePage, and appends its PhotoSlot, image, colour-block, text, date and address elements.
 * The page goes through updateCounts, and whatever that returns is stored on the model. minPages
 * and maxPages are read from pages.size() only after that add, so each template ends with exactly
 * one page. Nothing is cached: the only shared state is two static final values read by
 * createTemplate, and every call returns a fresh list of new objects.
 */
package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;
import com.pririto.custom.util.DateTimeTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Never instantiated by any shown code. The nine createCollagePostersN factories differ only in
 * the templates they list and in the slot count each passes to its pages.
 */
public class CollagePosterTemplates {
    /**
     * Cover image key that createTemplate copies into the image field of every template, so
     * changing it changes the cover reference of all the templates here at once.
     */
    private static final String coverKey = "cover_s";

    /**
     * Resolved once, when the class is initialised, from the FIVE_INCH entry of App.PrintSizeType.
     * createTemplate writes it into both size and chooseSize, so every poster in this class starts
     * on that one print size.
     */
    private static final String printSizeId = App.PrintSizeType.FIVE_INCH.getID();

    /**
     * Returns a new list of eleven one-photo templates, COLLAGE_POSTER_1_6 through
     * COLLAGE_POSTER_1_16, in the order of the blocks below. Each call builds fresh TemplateModel,
     * page and element objects, so a caller may edit what it receives without affecting later
     * calls.
     */
    public static List<TemplateModel> createCollagePosters1() {
        // Filled strictly in block order, and that order is the order callers see; ids inside one
        // factory are unique and numbered upward from 6.
        List<TemplateModel> list = new ArrayList<>();
        {
            // createTemplate sets templateVersion to 0 among its defaults, so the override on the
            // next line must stay after this call or it would be reset.
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_6", "1张拼图.6");
            // COLLAGE_POSTER_1_6 is the only template in this factory raised to templateVersion 1;
            // the other ten keep the 0 from createTemplate.
            model.templateVersion = 1;
            {
                // Every page in this class is built as page key "1" with 0 and the model's 1800 by
                // 2400 canvas, followed by two integers. The first of those two equals the number
                // of PhotoSlots added to the page, 1 here; that holds for every template in the
                // class, so keep the two in step when adding or removing a slot.
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // A 1366-unit square: 215 + 1366 = 1581, leaving 219 on the right of the
                    // 1800-wide canvas, so it sits within 4 units of horizontal centre. It spans y
                    // 448 to 1814.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(215, 448, 1366, 1366);
                    page.elements.add(slot);
                }

                {
                    // Full-canvas image keyed "1", added after the slot, so it follows the slot in
                    // page.elements.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Date box at the bottom of the canvas, running from x 479 to 1319 and from y
                    // 2036 to 2094.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(479, 2036,840, 58);
                    // Every DateElement and AddressSpec in this class passes an empty string as
                    // the text argument of setText. Dates set their pattern separately through
                    // format; this one also names the font key bauh, which COLLAGE_POSTER_3_9
                    // reuses.
                    element.setText("", 1,"bauh",0,"#d7ab83",54);
                    // Tokens are delimited by percent signs; the spaces and the comma between them
                    // are plain characters in the same pattern string.
                    element.format = "%DDD% %MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                {
                    // The text box starts at y 2113, 19 units below where the date box ends (2036
                    // + 58 = 2094), and is 596 wide against the date's 840.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(605, 2113, 596, 54,1, 0.0f);
                    // Uses the same colour string as the date above but a null font argument,
                    // while the date names bauh.
                    element.setText("笑靥依旧如春风", 1, null, 0, "#d7ab83", 48);
                    page.elements.add(element);
                }
                // Runs once the last element is in page.elements. Its return value, not page
                // itself, is what model.pages receives.
                model.pages.add(page.updateCounts());
            }

            // Read after the page has been added, so both limits become 1. Moving these two
            // assignments above the add would give 0.
            model.maxPages = model.pages.size();
            // Equal to maxPages, so the page count of this template is pinned to one, as in every
            // template of the class.
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            // No templateVersion override, so this template keeps the 0 written by createTemplate.
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_7", "1张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Slot spans the whole canvas, with its size taken from the model fields that
                    // createTemplate sets to 1800 and 2400.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, model.width, model.height);
                    page.elements.add(slot);
                }

                {
                    // Banner image keyed "1", 1592 by 405 at (100, 30), ending at x 1692, so it
                    // leaves 108 units on the right against 100 on the left.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(100, 30, 1592, 405,"1");
                    page.elements.add(element);
                }

                {
                    // Second image key on this page. Within one page the image keys in this class
                    // mostly count upward from "1" in the order the images are added.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1643, 2027, 102, 311,"2");
                    page.elements.add(element);
                }

                {
                    // The text box starts at x 49 like the two blocks below, so all three share
                    // one left edge.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(49, 1728, 430, 146,2, 0.0f);
                    element.setText("Modern\nDissidents", 0, null, 0, "#ffffff", 66);
                    // The shadow is set on textStyle after setText. The same 3, 3, 3 and black
                    // shadow is repeated unchanged on the next two blocks.
                    element.textStyle.setShadow(3, 3, 3, "#000000");
                    page.elements.add(element);
                }

                {
                    // At y 1920, 46 units below the previous text box, which ends at 1728 + 146 =
                    // 1874; the box is 207 tall.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(49, 1920, 724, 207,3, 0.0f);
                    element.setText("Rachel Weisz\nAung Sa\\n Suu Kyi\nJulian Assange", 0, null, 0, "#ffffff", 66);
                    element.textStyle.setShadow(3, 3, 3, "#000000");
                    page.elements.add(element);
                }

                {
                    // Stacked under the text above: 1920 + 207 = 2127, and this date starts at
                    // 2209.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(49, 2209, 558, 150);
                    element.setText("", 0, null, 0, "#ffffff", 64);
                    // Each date format in this class that contains a \n is paired with lines = 2;
                    // the format two lines down has exactly one \n.
                    element.lines = 2;
                    element.textStyle.setShadow(3, 3, 3, "#000000");
                    // Two-line pattern: the \n separates the first token and its comma from the
                    // remaining tokens, and a leading space starts the second line.
                    element.format = "%DDD%,\n %MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Called only after all six elements are added; the page it returns becomes the
                // template's single page.
                model.pages.add(page.updateCounts());
            }

            // Taken after the add on the previous statement, giving 1 for both limits.
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_8", "1张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Another full-canvas slot, sized from the model's width and height rather
                    // than literal numbers.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, model.width, model.height);
                    page.elements.add(slot);
                }

                {
                    // The image covers exactly the same rectangle as the slot before it; only
                    // their order in page.elements separates them.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Single-line text placed from x 92, which the date below reuses.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(92, 1689, 1274, 68,1, 0.0f);
                    element.setText("牵着我的手，闭着眼睛走你也不会迷路。", 0, null, 0, "#ffffff", 64);
                    page.elements.add(element);
                }

                {
                    // Starts at y 1772, 15 units under the text box, which ends at 1689 + 68 =
                    // 1757.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(92, 1772, 656, 64);
                    // Names the font key bdbt; COLLAGE_POSTER_2_7 passes the same key to its date.
                    element.setText("", 0, "bdbt", 0, "#ffffff", 58);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Four elements in total here: one slot, one image, one text and one date.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            // Keeps templateVersion 0 from createTemplate.
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_9", "1张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Runs from x 51 to 1683 and from y 85 to 1873, leaving 117 units to the right
                    // and 527 below.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(51, 85, 1632, 1788);
                    page.elements.add(slot);
                }

                {
                    // Placed at y 1904, 31 units below the slot's bottom edge at 1873.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(70, 1904, 1026, 191,"1");
                    page.elements.add(element);
                }

                {
                    // Image "2" covers x 1308 to 1677 and y 2178 to 2315. The two dates below both
                    // start at x 1308 and fall inside that vertical range.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1308, 2178, 369, 137,"2");
                    page.elements.add(element);
                }

                {
                    // The text box starts at x 150, 80 units inside image "1", which starts at x
                    // 70, and overlaps its 1904 to 2095 band.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(150, 1946, 880, 152,2, 0.0f);
                    element.setText("My journey to a beautiful land.\nI wish to host a balls as a princess.", 0, null, 0, "#333333", 68);
                    // letterSpace takes a float fraction; 0.04 here, and other blocks in this
                    // class use 0.02 to 0.2.
                    element.textStyle.letterSpace = 0.04f;
                    page.elements.add(element);
                }

                {
                    // The first date spans y 2193 to 2243, inside image "2"'s band of 2178 to
                    // 2315.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1308, 2193, 370, 50);
                    element.setText("", 2, null, 0, "#333333", 48);
                    // This pattern holds a single token, so the date shows only that field.
                    element.format = "%DDD%";
                    page.elements.add(element);
                }

                {
                    // The second date spans y 2249 to 2299, just 6 units below the first date's
                    // end at 2243, and is still within image "2".
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1308, 2249, 370, 50);
                    element.setText("", 2, null, 0, "#333333", 48);
                    // Same pattern string as several other dates in this class; it differs from
                    // the date above only in this format.
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Six elements on this page, with only one of them a PhotoSlot, matching the 1
                // passed to the page.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_10", "1张拼图.10");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // A 1502-unit square: 148 + 1502 = 1650, leaving 150 on the right against 148
                    // on the left, so it is centred to within 2 units.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(148, 349, 1502, 1502);
                    page.elements.add(slot);
                }

                {
                    // Full-canvas image added after the slot.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // The date box spans x 98 to 482 and y 434 to 482. It overlaps the slot's
                    // top-left corner region, which starts at (148, 349).
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(98, 434, 384, 48);
                    // Uses #5D4431, the same colour string as the text block below.
                    element.setText("", 0, null, 0, "#5D4431", 40);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                {
                    // Starts at y 1932, 81 units below the slot's bottom at 349 + 1502 = 1851.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(513, 1932, 790, 156,2, 0.0f);
                    // Passes the font key fzktjt; COLLAGE_POSTER_2_6, 8_6 and 9_6 pass the same
                    // key.
                    element.setText("人面不知何处去\n桃花依旧笑春风", 1, "fzktjt", 0, "#5D4431", 68);
                    element.textStyle.letterSpace = 0.04f;
                    page.elements.add(element);
                }

                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            // Two-element template: one image and one slot, with no text or date.
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_11", "1张拼图.11");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Here the full-canvas image comes before the slot in page.elements, the
                    // reverse of COLLAGE_POSTER_1_6 and 1_10. The order in which elements are
                    // added is the only structural difference between them.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height, "1");
                    page.elements.add(element);
                }

                {
                    // Slot from x 450 to 1758 and y 141 to 1989, set against the right side of the
                    // canvas with 42 units to spare.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(450, 141, 1308, 1848);
                    page.elements.add(slot);
                }

                // updateCounts sees just two elements here.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_12", "1张拼图.12");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Header image from x 422 to 1386; the right margin is 1800 - 1386 = 414,
                    // nearly equal to the 422 on the left.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(422, 100, 964, 161,"1");
                    page.elements.add(element);
                }

                {
                    // Starts at y 403, 142 units below the header image, which ends at 100 + 161 =
                    // 261.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(146, 403, 1508, 1716);
                    page.elements.add(slot);
                }

                {
                    // Small footer image, 361 by 34, at (720, 2190).
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(720, 2190, 361, 34,"2");
                    page.elements.add(element);
                }

                {
                    // Sits at y 293 to 357, in the gap between the header image ending at 261 and
                    // the slot starting at 403.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(381, 293, 1044, 64,1, 0.0f);
                    element.setText("保持一份平和，一份清醒，远离尘嚣", 1, null, 0, "#f0907b", 56);
                    page.elements.add(element);
                }

                {
                    // Created as a DateElement but held in a TextElement variable, so only
                    // TextElement members are used. No format is assigned, so it keeps whatever a
                    // new DateElement starts with.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.DateElement(729, 2247, 346, 54);
                    // Grey #858585, unlike the text above. The box sits at y 2247, just under the
                    // footer image, which ends at 2224.
                    element.setText("", 1, null, 0, "#858585", 50);
                    page.elements.add(element);
                }

                // Five elements, one of them a PhotoSlot.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_13", "1张拼图.13");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Full-canvas slot, the first element on the page.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, model.width, model.height);
                    page.elements.add(slot);
                }

                {
                    // Image from x 200 to 1614; the right margin of 186 is close to the left
                    // margin of 200.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(200, 166, 1414, 309,"1");
                    page.elements.add(element);
                }

                {
                    // Date directly under the image: 166 + 309 = 475, and the date starts at 496.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(550, 496, 688, 96);
                    element.setText("", 1, null, 0, "#ffffff", 88);
                    // The shadow colour string here has eight hex digits, where the other shadows
                    // in this class use six-digit #000000.
                    element.textStyle.setShadow(3, 3, 3, "#aa000000");
                    // Mixes percent tokens with literal CJK characters. Unlike the CJK patterns in
                    // COLLAGE_POSTER_2_9 and 3_9, this element sets no language.
                    element.format = "%m%月%d%日, %yy%";
                    page.elements.add(element);
                }

                // Three elements: slot, image and date.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_14", "1张拼图.14");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Black block covering the whole canvas, placed first in page.elements.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.width, model.height,"#000000");
                    page.elements.add(element);
                }

                {
                    // A 34-unit-tall image from x 238 to 1560, so the right margin of 240 nearly
                    // matches the left margin of 238.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(238, 34, 1322, 34,"1");
                    page.elements.add(element);
                }

                {
                    // Image "2" at the bottom-right, spanning x 1520 to 1752 and y 2340 to 2379.
                    // The same 232 by 39 size appears in COLLAGE_POSTER_2_13 and 3_7.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1520, 2340, 232, 39,"2");
                    page.elements.add(element);
                }

                {
                    // Full-width slot from y 95 to 2303, leaving 95 units above and 97 below on
                    // the 2400-tall canvas.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 95, model.width, 2208);
                    page.elements.add(slot);
                }

                {
                    // Its colour string has eight hex digits rather than six. The box spans x 86
                    // to 542 and y 226 to 744, and the two text blocks below sit inside it.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(86, 226, 456,518,"#b2ffffff");
                    page.elements.add(element);
                }

                {
                    // Text from x 119 to 509, inset 33 units from each side of the block above (86
                    // and 542).
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(119, 289, 390, 106, 1, 0.0f);
                    element.setText("JOURNEY", 1, null, 0, "#333333", 100);
                    page.elements.add(element);
                }

                {
                    // Body text from y 448 to 692, still inside the block, which ends at 744.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(119, 448, 390, 244, 4, 0.0f);
                    // The string begins with two spaces, which are kept as part of the text.
                    element.setText("  旅行之人，常喜生活于别处，千万里江山走遍，风景这边独好。", 0, null, 0, "#333333", 40);
                    page.elements.add(element);
                }


                {
                    // White date at the bottom-left, on the same band as image "2" on the right.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(58, 2336, 460, 42);
                    element.setText("", 0, null, 0, "#ffffff", 40);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Eight elements, only one of which is a PhotoSlot.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_15", "1张拼图.15");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Image anchored to the top edge, spanning x 416 to 1728 and y 0 to 575.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(416, 0, 1312, 575,"1");
                    page.elements.add(element);
                }

                {
                    // Slot from x 29 to 1769 and y 768 to 2368, with margins of 29, 31 and 32 on
                    // the left, right and bottom.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(29, 768, 1740, 1600);
                    page.elements.add(slot);
                }

                {
                    // Date placed over the image's area, spanning x 1362 to 1762, which runs 34
                    // units past the image's right edge at 1728.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1362, 328, 400, 108);
                    element.setText("", 1, null, 0, "#333333", 96);
                    // Uses %MM% rather than the %MMM% used by most English-style dates in this
                    // class.
                    element.format = "%MM% %dd%";
                    page.elements.add(element);
                }

                {
                    // Text ending at y 739, 29 units above the slot, which starts at 768.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(29, 669, 1200, 70,1, 0.0f);
                    element.setText("独特的味道，恬美的微笑，一切都明了。", 0, null, 0, "#333333", 64);
                    page.elements.add(element);
                }

                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_1_16", "1张拼图.16");

            {
                // Page with one slot, matching the 1 passed here.
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 1, 1);

                {
                    // Full-canvas image placed before the slot, as in COLLAGE_POSTER_1_11.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Slot from x 258 to 1542, leaving 258 on each side, so it is exactly centred
                    // horizontally.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(258, 384, 1284, 1652);
                    page.elements.add(slot);
                }

                // Only two elements; there is no text or date.
                model.pages.add(page.updateCounts());
            }

            // The single add above leaves pages.size() at 1.
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Eleven models have been appended, COLLAGE_POSTER_1_6 to 1_16.
        return list;
    }

    /**
     * Returns eleven two-photo templates, COLLAGE_POSTER_2_6 to 2_16. Every page here passes 2 in
     * the slot-count position and adds exactly two PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters2() {
        List<TemplateModel> list = new ArrayList<>();
        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_6", "2张拼图.6");

            {
                // 2 here matches the two PhotoSlots added below.
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Rectangular slot from x 74 to 1334 and y 124 to 1154.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(74, 124, 1260, 1030);
                    page.elements.add(slot);
                }

                {
                    // Declared as PageElement because path is assigned through that type.
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(684, 1212, 1002, 1002);
                    // The oval receives exactly the four numbers the slot was built with. Since
                    // width and height are both 1002, the outline is a circle filling the slot's
                    // box.
                    slot.path = new PathModel().oval(684, 1212, 1002, 1002);
                    page.elements.add(slot);
                }

                {
                    // Thin 31-unit image to the right of the first slot's top half; it starts at x
                    // 1228, inside the slot, which ends at 1334.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1228, 646, 493, 31,"1");
                    page.elements.add(element);
                }

                {
                    // Another 31-unit rule under the text block below: the text ends at 1660 + 172
                    // = 1832, and this image starts at 1854.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(67, 1854, 675, 31,"2");
                    page.elements.add(element);
                }

                {

                    // Date box from y 611 to 661, sitting just above and over the start of image
                    // "1" at y 646.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1350, 611, 370, 50);
                    element.setText("", 0, null, 0, "#000000", 40);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                {

                    // Two-line text next to the circular slot: it ends at x 679, and the slot
                    // begins at 684.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(63, 1660, 616, 172,2, 0.0f);
                    // The second setText argument is 8 here, while most text blocks in this class
                    // pass 0, 1 or 2.
                    element.setText("阳光明媚的日子里\n我的心情格外舒畅", 8, "fzktjt", 0, "#000000", 40);
                    // Wider letter spacing of 0.1.
                    element.textStyle.letterSpace = 0.1f;
                    page.elements.add(element);
                }

                // Six elements with two PhotoSlots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_7", "2张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Slot inset 16 units on every side: 16 + 1768 = 1784 and 16 + 2368 = 2384.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(16, 16, 1768, 2368);
                    page.elements.add(slot);
                }

                {
                    // One of only three PhotoSlots in this class built with a fifth constructor
                    // argument: 11 here, -5 in COLLAGE_POSTER_3_13 and 6 in COLLAGE_POSTER_5_7.
                    // Its box (1077 to 1643, 1332 to 2020) lies wholly inside the first slot.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1077, 1332, 566, 688, 11);
                    page.elements.add(slot);
                }

                {
                    // Full-canvas image sized through getWidth and getHeight rather than the
                    // fields that other templates read.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(),model.getHeight(),"1");
                    page.elements.add(element);
                }

                {

                    // Text and date share the left edge 102 and the width 670.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(102, 1724, 670, 82,1, 0.0f);
                    // Passes the font key baul, which no other element in this class uses.
                    element.setText("青春是道明媚的忧伤。", 0, "baul", 0, "#333333", 60);
                    page.elements.add(element);
                }

                {

                    // Starts at y 1810, 4 units under the text box, which ends at 1724 + 82 =
                    // 1806.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(102, 1810, 670, 70);
                    element.setText("", 0, "bdbt", 0, "#333333", 40);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Five elements, two of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_8", "2张拼图.8");
            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // A 980-unit square slot from (41, 131) to (1021, 1111).
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(41, 131, 980, 980);
                    page.elements.add(slot);
                }

                {
                    // Second slot from y 1200 to 2360, starting 89 units below the first.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(122, 1200, 1558, 1160);
                    page.elements.add(slot);
                }

                {
                    // Full-canvas image after both slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(),model.getHeight(), "1");
                    page.elements.add(element);
                }

                {
                    // Text to the right of the square slot, starting at x 1062, 41 units past the
                    // slot's right edge at 1021.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1062, 490, 640, 120,2, 0.0f);
                    element.setText("去了不同的地方，看了不同的风景，感悟了不同的人生", 0, null, 0, "#000000", 40);
                    // Widest letter spacing among the two-photo templates, at 0.15.
                    element.textStyle.letterSpace = 0.15f;
                    page.elements.add(element);
                }

                {
                    // No format is set, so this date keeps the DateElement starting format.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1460, 814, 234, 54);
                    element.setText("", 2, null, 0, "#333333", 40);
                    // picIndex on this page takes the values 0 and 1, one per slot. Throughout
                    // this class picIndex stays below the slot count passed to its page.
                    element.picIndex = 0;
                    page.elements.add(element);
                }

                {

                    // Date box at the top-left of the second slot, at (136, 1228), 28 units inside
                    // the slot's corner (122, 1200).
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(136, 1228, 298, 128);
                    element.setText("", 0, null, 0, "#333333", 40);
                    // The two-line pattern below is paired with lines = 2.
                    element.lines = 2;
                    // The \n splits the pattern after the year token, so the weekday-style token
                    // %DDD% takes the second line.
                    element.format = "%MM% %mm%, %yy%\n%DDD%";
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                // Six elements, two of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_9", "2张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Full-width slot from y 0 to 1484.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1800, 1484);
                    page.elements.add(slot);
                }

                {
                    // A 682-unit square slot starting at y 1439, so it overlaps the first slot's
                    // bottom edge by 1484 - 1439 = 45 units.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(138, 1439, 682, 682);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // White text over the first slot, in the box x 1310 to 1770, y 898 to 966.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1310, 898, 460, 68,1, 0.0f);
                    element.setText("周游世界的梦想", 0, null, 0, "#ffffff", 64);
                    page.elements.add(element);
                }

                {
                    // Date from y 1413 to 1475, inside the first slot, which ends at 1484.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1433, 1413, 360, 62);
                    element.setText("", 2, null, 0, "#ffffff", 60);
                    // The pattern puts CJK characters between the tokens; the next statement sets
                    // the Chinese language for this element.
                    element.format = "%yy%年%mm%月%dd%日";
                    // One of three elements in this class that set language, all to
                    // DateTimeTemplate.CHINESE. The others are the second date here and the second
                    // date in COLLAGE_POSTER_3_9.
                    element.language = DateTimeTemplate.CHINESE;
                    page.elements.add(element);
                }

                {
                    // Address box to the right of the square slot: the slot ends at x 820, and the
                    // box starts at 888.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(888, 2000, 340, 72);
                    element.setText("", 0, null, 0, "#000000", 60);
                    // picIndex 1, the same index the date below uses.
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                {

                    // Sits under the address: 2000 + 72 = 2072, and this box starts at 2095.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(888, 2095, 340, 54);
                    element.setText("", 0, null, 0, "#000000", 40);
                    element.format = "%yy%年%mm%月%dd%日";
                    element.language = DateTimeTemplate.CHINESE;
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                // Seven elements with two PhotoSlots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_10", "2张拼图.10");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Top half of the canvas, with y running from 0 to 1200.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1800, 1200);
                    page.elements.add(slot);
                }

                {
                    // Bottom half: 1200 + 1200 = 2400, so the two slots tile the canvas exactly.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1200, 1800, 1200);
                    page.elements.add(slot);
                }

                {
                    //w=1065
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(350, 20, 1065, 88,"1");
                    // Centring check: x 350 plus the width ends at 1415, leaving 385 on the right
                    // against 350 on the left.
                    page.elements.add(element);
                }

                {
                    // Full-width band from y 880 to 1485, straddling the seam at y 1200 between
                    // the two slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 880, 1800, 605,"2");
                    page.elements.add(element);
                }

                {
                    //w=1399
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(200, 2290, 1399, 88,"3");
                    // Bottom strip ending at x 1599, with 201 on the right against 200 on the
                    // left.
                    page.elements.add(element);
                }

                {
                    // Title text inside the band, spanning y 1034 to 1106.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(760, 1034, 278, 72,1, 0.0f);
                    element.setText("我的梦想", 1, null, 0, "#003333", 60);
                    page.elements.add(element);
                }
                {
                    // Second line from y 1117 to 1165; it starts 11 units below the title box.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(569, 1117, 677, 48,1, 0.0f);
                    element.setText("与你一同走遍世界的每一个角落", 1, null, 0, "#003333", 40);
                    page.elements.add(element);
                }
                {
                    // Third line from y 1273 to 1321, still inside the band, which ends at 1485.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(674, 1273, 466, 48,1, 0.0f);
                    element.setText("陪你欢呼，陪你笑", 1, null, 0, "#003333", 40);
                    page.elements.add(element);
                }

                // Eight elements, two of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_11", "2张拼图.11");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Upper slot from x 82 to 1722 and y 84 to 1078.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(82, 84, 1640, 994);
                    page.elements.add(slot);
                }

                {
                    // Lower slot starting at y 1627, centred: 335 + 1130 = 1465, leaving 335 on
                    // the right.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(335, 1627, 1130, 698);
                    page.elements.add(slot);
                }

                {
                    // Image between the slots, from y 1273 to 1449.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(78, 1273, 491, 176,"1");
                    page.elements.add(element);
                }

                {
                    // A 258-unit square image from x 1462 to 1720 and y 1120 to 1378. The two
                    // dates below sit inside it.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1462, 1120, 258, 258,"2");
                    page.elements.add(element);
                }

                {
                    // Day date spanning x 1519 to 1659, 57 units inside the image's left edge and
                    // 61 inside its right edge.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1519, 1157, 140, 100);
                    // The font size of 100 equals the 100-unit box height here.
                    element.setText("", 1, null, 0, "#ffffff", 100);
                    element.format = "%dd%";
                    page.elements.add(element);
                }

                {
                    // Month date from y 1268 to 1344, still inside the image, which ends at 1378.
                    // It is given the same size 100 but only a 76-unit box.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1519, 1268, 140, 76);
                    element.setText("", 1, null, 0, "#ffffff", 100);
                    // Pairs a single month token with a literal CJK suffix.
                    element.format = "%m%月";
                    page.elements.add(element);
                }

                {
                    // Text under the square image, from y 1407 to 1517.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1290, 1407, 432, 110,2, 0.0f);
                    element.setText("当风停住脚步时候\n已经轮回了几个春秋", 2, null, 0, "#606060", 40);
                    page.elements.add(element);
                }

                // Seven elements with two slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_12", "2张拼图.12");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // First slot from y 230 to 1440.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(30, 230, 974, 1210);
                    page.elements.add(slot);
                }

                {
                    // Second slot from x 1036 to 1774 and y 688 to 1898, lower than the first.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1036, 688, 738, 1210);
                    page.elements.add(slot);
                }

                {
                    // A 20-unit rule ending at y 210, 20 units above the first slot.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(48, 190, 737, 20,"1");
                    page.elements.add(element);
                }

                {
                    // The same 20-unit gap again: this rule ends at 668, and the second slot
                    // starts at 688.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1038, 648, 588, 20,"2");
                    page.elements.add(element);
                }

                {
                    // Placed 20 units under the second slot: 688 + 1210 = 1898, and this image
                    // starts at 1918.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1038, 1918, 256, 60,"3");
                    page.elements.add(element);
                }

                {
                    // Right-aligned to the first slot: 810 + 194 = 1004, the slot's right edge. It
                    // starts 7 units below the slot's bottom at 1440.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(810, 1447, 194, 38);
                    element.setText("", 2, null, 0, "#858585", 36);
                    element.picIndex = 0;
                    page.elements.add(element);
                }

                {
                    // Right-aligned to the second slot: 1580 + 194 = 1774, and it starts 16 units
                    // under that slot's bottom at 1898.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1580, 1914, 194, 38);
                    element.setText("", 2, null, 0, "#858585", 36);
                    // picIndex 1 for the date beside the second slot added, while the first date
                    // uses 0.
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                {
                    // Heading text in the empty lower-left area, from y 1654 to 1754.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(144, 1654, 360, 100,1, 0.0f);
                    element.setText("在路上", 0, null, 0, "#EFA570", 40);
                    page.elements.add(element);
                }

                {
                    // Second line starting at y 1776, 22 units under the heading.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(143, 1776, 456, 50,1, 0.0f);
                    element.setText("Let's go on a road trip.", 0, null, 0, "#EFA570", 48);
                    page.elements.add(element);
                }

                // Nine elements with two PhotoSlots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_13", "2张拼图.13");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Large slot from x 43 to 1363 and y 427 to 2251.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(43, 427, 1320, 1824);
                    page.elements.add(slot);
                }

                {
                    // Small black bar, 400 by 20, at the top edge of the canvas.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(136, 0, 400, 20,"#000000");
                    page.elements.add(element);
                }

                {
                    // Black block spanning x 1002 to 1744 and y 770 to 1853. The second slot and
                    // the text below sit inside it.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(1002, 770, 742, 1083,"#000000");
                    page.elements.add(element);
                }

                {
                    // Inset 25 units from the block's left edge and 26 from its top; it ends at x
                    // 1721, 23 units inside the block's right edge.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1027, 796, 694, 730);
                    page.elements.add(slot);
                }

                {
                    // Header image from y 212 to 367, ending 60 units above the large slot.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(40, 212, 994, 155,"1");
                    page.elements.add(element);
                }

                {
                    // Image sized 232 by 39, the same as the footer images in COLLAGE_POSTER_1_14
                    // and 3_7.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(48, 2260, 232, 39,"2");
                    page.elements.add(element);
                }

                {
                    // Text from y 1557 to 1797, inside the black block, which ends at 1853.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1028, 1557, 692, 240,4, 0.0f);
                    // Two lines split by one \n, one line in each script.
                    element.setText("生活的全部艺术在于好好把握每一次的放手与坚持。\nAll the art of living lies in a fine mingling of letting go an holding on.", 0, null, 0, "#ffffff", 36);
                    element.textStyle.letterSpace = 0.1f;
                    page.elements.add(element);
                }

                // Eight elements, two of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_14", "2张拼图.14");
            // Raised to templateVersion 1 after createTemplate, so the default 0 does not survive.
            model.templateVersion = 1;

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // First slot from y 337 to 1381.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(34, 337, 1234, 1044);
                    page.elements.add(slot);
                }

                {
                    // Second slot from x 678 to 1766 and y 1454 to 2238.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(678, 1454, 1088, 784);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(34, 240, 280, 160,"1");
                    // The only elements in this class that set tileX and tileY. Both of them reuse
                    // image key "1" rather than numbering upward.
                    element.tileX = 1;
                    element.tileY = 1;
                    page.elements.add(element);
                }

                {
                    // A second element with key "1", placed at the bottom-right with a 90-unit
                    // height.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1495, 2212, 280, 90,"1");
                    element.tileX = 1;
                    element.tileY = 1;
                    page.elements.add(element);
                }

                {
                    // Black block; the white block after it is inset 8 units on each side: 1376 +
                    // 8 = 1384 and 352 - 16 = 336.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(1376, 197, 352, 430,"#000000");
                    page.elements.add(element);
                }

                {
                    // Same inset vertically: 197 + 8 = 205 and 430 - 16 = 414.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(1384, 205, 336, 414,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Another black and white pair with the same 8-unit inset: 284 + 8 = 292 and
                    // 462 - 16 = 446.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(284, 1890, 462, 208,"#000000");
                    page.elements.add(element);
                }

                {
                    // Vertical check: 1890 + 8 = 1898 and 208 - 16 = 192.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(292, 1898, 446,192,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Address box at the top of the right-hand frame, spanning x 1600 to 1780. It
                    // reaches 60 units beyond the white block, which ends at x 1720.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(1600, 280, 180, 56);
                    element.setText("", 0, null, 0, "#000000", 52);
                    // One of three elements in this class given an angle, each time 90.
                    element.angle = 90;
                    page.elements.add(element);
                }

                {
                    // Date inside the same white block, from y 479 to 571.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1392, 479, 320, 92);
                    element.setText("", 1, null, 0, "#000000", 84);
                    // lineSpacing is set on textStyle as an integer; the values in this class are
                    // 50 or 74.
                    element.textStyle.lineSpacing = 50;
                    // A dot separates two numeric-style tokens.
                    element.format = "%mm%.%dd%";
                    page.elements.add(element);
                }

                {
                    // Text inside the lower white block, from x 323 to 693, which lies within 292
                    // to 738.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(323, 1931, 370, 140,2, 0.0f);
                    element.setText("Every day is my dream holiday!", 0, null, 0, "#000000", 40);
                    page.elements.add(element);
                }

                // Eleven elements, of which only the two slots count toward the 2 passed to the
                // page.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_15", "2张拼图.15");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Uses literal 1800 and 2400 rather than the model's size. These equal
                    // createTemplate's values only while createTemplate keeps them.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 1800, 2400,"#000000");
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 34, 1500,1290);
                    // A slanted quadrilateral in page coordinates. The left edge runs from y 256
                    // to 1324 and the right edge from y 34 to 1102, both 1068 units tall.
                    slot.path = new PathModel().moveTo(0, 256).lineTo(1498, 34).lineTo(1498, 1102).lineTo(0, 1324);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(302, 1088, 1500,1290);
                    // The second outline leans the same way, from (302, 1310) up to (1800, 1088).
                    // Its bottom-right corner reaches y 2380 at x 302.
                    slot.path = new PathModel().moveTo(302, 1310).lineTo(1800, 1088).lineTo(1800, 2058).lineTo(302, 2380);
                    page.elements.add(slot);
                }

                {
                    // Tall narrow image, 149 by 1002, down the left side under the first slot.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(116, 1370, 149, 1002,"1");
                    page.elements.add(element);
                }

                {
                    // Date box at x 1300 to 1750, near the top-right.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1300, 230, 450, 50);
                    element.setText("", 0, null, 0, "#ffffff", 40);
                    // Rotated by 90 like the address in COLLAGE_POSTER_2_14.
                    element.angle = 90;
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Five elements, two of them slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_2_16", "2张拼图.16");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 2, 1);
                {
                    // Slot from x 658 to 1802 and y 332 to 1200.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(658, 332, 1144, 868);
                    page.elements.add(slot);
                }

                {
                    // Slot from x 0 to 1178 and y 1236 to 2202.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1236, 1178, 966);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image follows both slots in page.elements.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {

                    // Date under the second slot: 1236 + 966 = 2202, and this box starts at 2208.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(740, 2208, 450, 54);
                    element.setText("", 2, null, 0, "#000000", 40);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1222, 1877, 545, 126,2, 0.0f);
                    element.setText("\u6708\u67d3\u6e49\u6e49\u8272\uff0c\u98ce\u6294\u6de1\u6de1\u9999\u3002\n\u4e34\u5e7d\u60c5\u6f2b\u6f36\uff0c\u5165\u8c27\u610f\u5f77\u5fa8\u3002", 0, null, 0, "#333333", 40);
                    // letterSpace 0.06, a value also used in COLLAGE_POSTER_4_8.
                    element.textStyle.letterSpace = 0.06f;
                    page.elements.add(element);
                }

                // Five elements, two of them slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        // Eleven two-photo models, COLLAGE_POSTER_2_6 to 2_16.
        return list;
    }



    /**
     * Returns eleven three-photo templates, COLLAGE_POSTER_3_6 to 3_16, each page passing 3 and
     * adding three PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters3() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_6", "3张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Tall slot from x 44 to 1440 and y 252 to 2312.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(44, 252, 1396, 2060);
                    page.elements.add(slot);
                }

                {
                    // A 630-unit square slot overlapping the first slot's right side, starting at
                    // x 1055, which is left of 1440.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1055, 716, 630, 630);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1121, 1467, 632, 632);
                    // Tilted four-sided outline whose corners lie within a unit of each edge of
                    // the 632-unit box: x 1120 to 1752 against the box's 1121 to 1753, and y 1466
                    // to 2098 against 1467 to 2099.
                    slot.path = new PathModel().moveTo(1120, 1958).lineTo(1613, 2098).lineTo(1752, 1606).lineTo(1260, 1466);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image is the last element, after all three slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1");
                    page.elements.add(element);
                }

                // Four elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_7", "3张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Two 736-wide slots side by side: the first ends at x 736 and the second
                    // starts at 755, a 19-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 250, 736, 484);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(755, 250, 736, 484);
                    page.elements.add(slot);
                }

                {
                    // Large slot from x 440 to 1720, starting at y 755, 21 units under the pair,
                    // which ends at 734.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(440, 755, 1280, 1486);
                    page.elements.add(slot);
                }

                {
                    // Footer image at x 1486 to 1718, right-aligned within 2 units of the large
                    // slot's edge at 1720.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1486, 2272, 232, 39,"1");
                    page.elements.add(element);
                }

                {
                    // Title at the left of the large slot, sharing x 53 and width 332 with the
                    // date below.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(53, 1429, 332, 64,1, 0.0f);
                    element.setText("Beautiful Trees", 1, null, 0, "#000000", 60);
                    page.elements.add(element);
                }

                {
                    // Starts at y 1492, one unit above the title box's end at 1429 + 64 = 1493.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(53, 1492, 332, 58);
                    element.setText("", 1, null, 0, "#000000", 40);
                    // Pattern separated by slashes.
                    element.format = "%yy%/%mm%/%dd%";
                    page.elements.add(element);
                }

                // Six elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_8", "3张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Pale background block covering the whole canvas, placed first.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(), model.getHeight(),"#e5f0f2");
                    page.elements.add(element);
                }

                {
                    // First slot, spanning x 60 to 1054 and y 156 to 846.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(60, 156, 994, 690);
                    page.elements.add(slot);
                }

                {
                    // Tall slot under the first one, starting at y 886, 40 units below it.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(60, 886, 956, 1320);
                    page.elements.add(slot);
                }

                {
                    // Its top-left corner (1055, 846) sits one unit right of the first slot's
                    // bottom-right corner (1054, 846).
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1055, 846, 704, 690);
                    page.elements.add(slot);
                }

                {
                    // Image in the top-right area, from y 216 to 769.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1120, 216, 594, 553,"1");
                    page.elements.add(element);
                }

                {
                    // Small image below the third slot: 846 + 690 = 1536, and this image starts at
                    // 1540.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1530, 1540, 178, 259,"2");
                    page.elements.add(element);
                }

                {
                    // Title from y 1774 to 1840; the English line below starts exactly where this
                    // box ends.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1050, 1774, 700, 66,1, 0.0f);
                    element.setText("我们去旅行吧!", 0, null, 0, "#657574", 60);
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1050, 1840, 700, 58,1, 0.0f);
                    element.setText("I'd travel the world with you.", 0, null, 0, "#657574", 50);
                    page.elements.add(element);
                }

                {
                    // Address and date stack on the right at y 2112 and 2164, each 52 tall, so the
                    // date starts where the address box ends.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(1434, 2112, 326, 52);
                    element.setText("", 2, null, 0, "#657574", 46);
                    // Both the address and the date use picIndex 1.
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1434, 2164, 326, 52);
                    element.setText("", 2, null, 0, "#657574", 46);
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                // Ten elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_9", "3张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Full-canvas image added before the slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1");
                    page.elements.add(element);
                }

                {
                    // Left slot from y 643 to 2013, 954 wide.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 643, 954, 1370);
                    page.elements.add(slot);
                }

                {
                    // The right-hand slots both start at x 970 and are 830 wide, so they end at
                    // the canvas edge at 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(970, 261, 830, 558);
                    page.elements.add(slot);
                }

                {
                    // Starts at y 834, 15 units under the slot above, which ends at 261 + 558 =
                    // 819.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(970, 834, 830, 808);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(418, 421, 506, 74);
                    // Font key bauh, as on the date in COLLAGE_POSTER_1_6.
                    element.setText("", 2, "bauh", 0, "#000000", 40);
                    // Literal English text precedes the single token in the pattern.
                    element.format = "Hello %MMM%";
                    page.elements.add(element);
                }

                {
                    // Second greeting date at y 504, 9 units under the first box's end at 421 + 74
                    // = 495.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(418, 504, 506, 74);
                    element.setText("", 2, null, 0, "#000000", 40);
                    element.format = "你好 %MMM%";
                    // Chinese language set for the pattern with a CJK literal prefix, matching the
                    // two dates in COLLAGE_POSTER_2_9.
                    element.language = DateTimeTemplate.CHINESE;
                    page.elements.add(element);
                }

                // Six elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_10", "3张拼图.10");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Three 708-tall slots staggered down the page.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(47, 75, 1060, 708);
                    page.elements.add(slot);
                }
                {
                    // Starts at y 847: 75 + 708 = 783, leaving a 64-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(641, 847, 1060, 708);
                    page.elements.add(slot);
                }
                {
                    // The same 64-unit gap: 847 + 708 = 1555, and this slot starts at 1619.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(111, 1619, 1036, 708);
                    page.elements.add(slot);
                }

                {
                    // Small image on the left, beside the middle slot.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(260, 1120, 165, 240,"1");
                    page.elements.add(element);
                }

                {
                    // Image in the top-right corner, from x 1166 to 1719 and y 78 to 535.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1166, 78, 553, 457,"2");
                    page.elements.add(element);
                }

                {
                    // Text under that image, from y 642 to 780, just right of the first slot's end
                    // at x 1107.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1160, 642, 550, 138,2, 0.0f);
                    // Second setText argument 10, the largest value passed there in this class.
                    element.setText("慢慢咀嚼，唇齿间渗透\n出丝丝甘甜和油脂醇香", 10, null, 0, "#333333", 56);
                    page.elements.add(element);
                }

                {
                    // Bottom-right date, right of the third slot, which ends at x 1147.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1200, 2275, 550, 52);
                    element.setText("", 2, null, 0, "#333333", 48);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Seven elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_11", "3张拼图.11");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Slot inset 25 units on the top, left and right: 25 + 1750 = 1775.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(25, 25, 1750, 1692);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(867, 1556, 677, 565);
                    // Six-point outline given in page coordinates, not relative to the slot's box.
                    slot.path = new PathModel().moveTo(1417, 1547).lineTo(1468, 1820).lineTo(1550, 2015).lineTo(962, 2123).lineTo(885, 1881).lineTo(854, 1660);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(286, 1487, 597, 522);
                    // Another six-point outline, to the left of the previous one, in page
                    // coordinates.
                    slot.path = new PathModel().moveTo(373, 1481).lineTo(352, 1686).lineTo(283, 1890).lineTo(795, 2010).lineTo(858, 1769).lineTo(886, 1601);
                    page.elements.add(slot);
                }

                {
                    // Sized from the page's width and height; the page was built from model.width
                    // and model.height.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height,"1");
                    page.elements.add(element);
                }

                {
                    // Text box at the bottom from x 74 to 1474 and y 2242 to 2358.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(74, 2242, 1400, 116,2, 0.0f);
                    element.setText("\u8eb2\u5728\u67d0\u4e00\u65f6\u95f4\uff0c\u60f3\u5ff5\u4e00\u6bb5\u65f6\u5149\u7684\u638c\u7eb9\uff0c\u8eb2\u5728\u67d0\u4e00\n\u5730\u70b9\uff0c\u60f3\u5ff5\u4e00\u4e2a\u7ad9\u5728\u6765\u8def\u4e5f\u7ad9\u5728\u53bb\u8def\u7684\uff0c\u8ba9\u6211\u7275\u6302\u7684\u4eba\u3002", 0, null, 0, "#333333", 40);
                    page.elements.add(element);
                }

                // Five elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_12", "3张拼图.12");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // An 864-unit square slot starting at y 385 on the left edge.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 385, 864, 864);
                    page.elements.add(slot);
                }

                {
                    // Tall slot from x 884 to 1804 and y 0 to 1260.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(884, 0, 920, 1260);
                    page.elements.add(slot);
                }

                {
                    // An 834-unit square slot under the first, starting at y 1280: 385 + 864 =
                    // 1249, so the gap is 31.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(28, 1280, 834, 834);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image comes after all three slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Text box from x 930 to 1750 and y 1550 to 1793, in the area under the tall
                    // slot.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(930, 1550, 820, 243,3, 0.0f);
                    // Two \n separators give three lines.
                    element.setText("这是我的一个秘密，再简单不\n过的秘密：一个人只有用心去\n看，才能看到真实。", 0, null, 0, "#333333", 50);
                    element.textStyle.letterSpace = 0.02f;
                    page.elements.add(element);
                }

                // Five elements, three of them slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_13", "3张拼图.13");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Named slot but it is a ColorBlockElement, so it is not one of the three
                    // PhotoSlots that the 3 passed to the page matches.
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(), model.getHeight(),"#e9fbef");
                    page.elements.add(slot);
                }

                {
                    // Two slots share y 95 and height 874: the first ends at x 746 and the second
                    // starts at 777, a 31-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(60, 95, 686, 874);
                    page.elements.add(slot);
                }

                {
                    // Ends at 777 + 976 = 1753, leaving 47 units on the right.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(777, 95, 976, 874);
                    page.elements.add(slot);
                }

                {
                    // Built with a fifth constructor argument of -5, the only negative value among
                    // the three slots in this class that pass one.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(56, 1050, 1020, 980,-5);
                    page.elements.add(slot);
                }

                {
                    // Image to the right of the third slot, from x 1216 to 1634.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1216, 1050, 418, 308,"1");
                    page.elements.add(element);
                }

                {
                    // Full-width image from y 1999 to the canvas bottom at 2400.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 1999, 1800, 401,"2");
                    page.elements.add(element);
                }

                {
                    // Text under the image above: 1050 + 308 = 1358, and this box starts at 1419.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1170, 1419, 600, 142,2, 0.0f);
                    // Two lines split by one \n; the first ends with a comma.
                    element.setText("真正的友情,\n是一株成长缓慢的植物。", 1, null, 0, "#50a35d", 40);
                    element.textStyle.letterSpace = 0.02f;
                    page.elements.add(element);
                }

                // Eight elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_14", "3张拼图.14");

            {
                // Set inside the page block but still after createTemplate, so the value 1 sticks.
                model.templateVersion = 1;

                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Wide top slot from x 77 to 1395 and y 88 to 1202.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(77, 88, 1318, 1114);
                    page.elements.add(slot);
                }

                {
                    // Lower-left slot, starting at y 1242, 40 units under the top slot.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(77, 1242, 883, 608);
                    page.elements.add(slot);
                }

                {
                    // Lower-right slot starting at x 1007: 77 + 883 = 960, a 47-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1007, 1242, 722, 784);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image follows the three slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Date box right of the top slot, starting at x 1200 before any rotation.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1200, 914, 500, 70);
                    element.setText("", 2, null, 0, "#000000", 40);
                    // Angle 90, as on the date in COLLAGE_POSTER_2_15.
                    element.angle = 90;
                    // Mixes a leading %DDD% token with dot-separated tokens.
                    element.format = "%DDD% %yy%.%mm%.%dd%";
                    page.elements.add(element);
                }

                // Five elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_15", "3张拼图.15");
            // Raised to templateVersion 1 right after createTemplate.
            model.templateVersion = 1;

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // Three stacked 922 by 710 slots at x 56.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(56, 110, 922, 710);
                    page.elements.add(slot);
                }

                {
                    // Starts at y 840, 20 units under the first slot, which ends at 820.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(56, 840, 922, 710);
                    page.elements.add(slot);
                }

                {
                    // Starts at y 1576, 26 units under the second slot, which ends at 1550.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(56, 1576, 922, 710);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image comes after the three slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Text box to the right of the slots, from x 1040 to 1720.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1040, 778, 680, 490,5, 0.0f);
                    // Three \n separators give four lines.
                    element.setText("THE SHOW\nIS OVER\nWHAT'S FOR\nDINNER?", 0, null, 0, "#c7b550", 90);
                    page.elements.add(element);
                }

                {
                    // Created as an AddressSpec but held in a TextElement variable, so only
                    // TextElement members are touched; its box ends at x 1480.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.AddressSpec(1190, 2228, 290, 56);
                    element.setText("", 2, null, 0, "#c7b550", 48);
                    page.elements.add(element);
                }

                {
                    // A DateElement held as TextElement, with no format assigned. It starts 10
                    // units right of the address box, on the same row at y 2228.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.DateElement(1490, 2228, 250, 56);
                    element.setText("", 2, null, 0, "#c7b550", 48);
                    page.elements.add(element);
                }

                // Seven elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_3_16", "3张拼图.16");

            {
                // Assigned after createTemplate, inside the page block, as in COLLAGE_POSTER_3_14.
                model.templateVersion = 1;

                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 3, 1);

                {
                    // The two upper slots differ by two units: 676 by 776 here against 678 by 778
                    // in the next.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(235, 267, 676, 776);
                    page.elements.add(slot);
                }

                {
                    // Starts at x 1031, 120 units right of the first slot's end at 235 + 676 =
                    // 911.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1031, 267, 678, 778);
                    page.elements.add(slot);
                }

                {
                    // Lower slot from x 765 to 1709, which aligns with the second slot's right
                    // edge at 1031 + 678 = 1709.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(765, 1123, 944, 1084);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image follows the slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Text box at the left, beside the lower slot, from x 134 to 708.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(134, 1290, 574, 263,4, 0.0f);
                    // Three \n separators give four lines.
                    element.setText("梦里，凤凰花开，\n花落，值多少，\n你用画笔为我在树梢点缀，\n一抹深红。", 0, null, 0, "#333333", 40);
                    // letterSpace 0.15, as in COLLAGE_POSTER_2_8.
                    element.textStyle.letterSpace = 0.15f;
                    page.elements.add(element);
                }

                // Five elements, three of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Eleven three-photo models, COLLAGE_POSTER_3_6 to 3_16.
        return list;
    }


    /**
     * Returns eleven four-photo templates, COLLAGE_POSTER_4_6 to 4_16, each page passing 4 and
     * adding four PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters4() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_6", "4张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // Two 806 by 600 slots stacked on the left edge.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 652, 806, 600);
                    page.elements.add(slot);
                }

                {
                    // Starts at y 1278: 652 + 600 = 1252, leaving a 26-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1278, 806, 600);
                    page.elements.add(slot);
                }

                {
                    // Top-right slot starting at x 806, where the left slots end, and reaching the
                    // canvas edge at 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(806, 51, 994, 600);
                    page.elements.add(slot);
                }

                {
                    // Bottom-right slot from x 828 to 1800 and y 1278 to 2348.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(828, 1278, 972, 1070);
                    page.elements.add(slot);
                }

                {
                    // Small rule in the empty top-left area.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(266, 336, 272, 31,"1");
                    page.elements.add(element);
                }

                {
                    // Image from y 850 to 1157, between the top-right slot (ending at 651) and the
                    // bottom-right slot (starting at 1278).
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(990, 850, 640, 307,"2");
                    page.elements.add(element);
                }

                {
                    // Date under the lower-left slot, which ends at 1878; the box ends at x 807,
                    // one unit past that slot's right edge.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(373, 1916, 434, 50);
                    element.setText("", 2, null, 0, "#000000", 40);
                    // CJK literals between the tokens; this element sets no language.
                    element.format = "%m%月%d%日, %yy%";
                    page.elements.add(element);
                }

                // Seven elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_7", "4张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // Named slot but it is a full-canvas ColorBlockElement, so the four PhotoSlots
                    // below are still the only ones counted.
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(), model.getHeight(),"#000000");
                    page.elements.add(slot);
                }

                {
                    // Full-width top slot from y 0 to 1060.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1800, 1060);
                    page.elements.add(slot);
                }

                {
                    // A 662-unit square from (128, 1097) to (790, 1759).
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(128, 1097, 662, 662);
                    page.elements.add(slot);
                }
                {
                    // Under the square: 1097 + 662 = 1759, and this slot starts at 1793.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(128, 1793, 526, 508);
                    page.elements.add(slot);
                }
                {
                    // Right-hand slot from x 820 to 1800 and y 1097 to 1937.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(820, 1097, 980, 840);
                    page.elements.add(slot);
                }

                {
                    // Image in the lower middle, from x 500 to 1302.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(500, 2040, 802, 338,"1");
                    page.elements.add(element);
                }

                {
                    // An AddressSpec in a TextElement variable, starting at x 1314, 12 units right
                    // of the image's end.
                    TemplateModel.TemplatePage.TextElement element2 = new TemplateModel.TemplatePage.AddressSpec(1314, 2032, 400, 74);
                    element2.setText("", 0, null, 0, "#bfa43a", 68);
                    page.elements.add(element2);
                }


                {
                    // Date from x 820, aligned with the right slot's left edge.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(820, 2145, 600, 52);
                    element.setText("", 0, null, 0, "#bfa43a", 48);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Eight elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_8", "4张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // Top-left slot, 707 by 1059.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 707, 1059);
                    page.elements.add(slot);
                }

                {
                    // Large slot from x 617 to 1800 and y 870 to 2400, reaching both the right and
                    // bottom edges.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(617, 870, 1183, 1530);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(22, 818, 571, 688);
                    // Tilted quadrilateral in page coordinates over the region where the first two
                    // slots meet.
                    slot.path = new PathModel().moveTo(17, 874).lineTo(522, 816).lineTo(596, 1450).lineTo(92, 1508);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1230, 386, 547, 668);
                    // Tilted quadrilateral near the top-right, with corners between x 1227 and
                    // 1779.
                    slot.path = new PathModel().moveTo(1273, 382).lineTo(1779, 421).lineTo(1731, 1058).lineTo(1227, 1021);
                    page.elements.add(slot);
                }

                {
                    // Sized from the page rather than the model, as in COLLAGE_POSTER_3_11.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height,"1");
                    page.elements.add(element);
                }

                {
                    // Text box 466 by 306 between the two upper tilted slots.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(750, 377, 466, 306,5, 0.0f);
                    // A single string with no \n; any wrapping into the box is left to the text
                    // element.
                    element.setText("FOR OUR EVER-LASTING FRIENDSHIP,SEND SINCERE BLESSINGS AND WARM GREETINGS TO MY FRIENDS WHOM I MISS SO MUCH.", 0, null, 0, "#e3a473", 40);
                    element.textStyle.letterSpace = 0.06f;
                    page.elements.add(element);
                }


                {
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(241, 1853, 220, 66);
                    // lines and picIndex are assigned before setText here. Everywhere else in this
                    // class lines is set after setText.
                    element.lines = 1;
                    element.picIndex = 1;
                    element.setText("", 0, null, 0, "#333333", 56);
                    page.elements.add(element);
                }

                // Seven elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_9", "4张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // The full-canvas image comes before the four slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Slot from x 227 to 863 and y 229 to 1017.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(227, 229, 636, 788);
                    page.elements.add(slot);
                }

                {
                    // Top-right slot from x 961 to 1685 and y 62 to 850.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(961, 62, 724, 788);
                    page.elements.add(slot);
                }

                {
                    // Lower-left slot starting at y 1174, under the white block that follows.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(86, 1174, 814, 1004);
                    page.elements.add(slot);
                }

                {
                    // Starts at x 960, one unit left of the slot above, and at y 945, 95 units
                    // under it.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(960, 945, 724, 788);
                    page.elements.add(slot);
                }

                {
                    // Named slot but a ColorBlockElement with an eight-digit colour string,
                    // spanning x 175 to 811 and y 1094 to 1288.
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(175, 1094, 636, 194,"#ccffffff");
                    page.elements.add(slot);
                }

                {
                    // Address box inside the block, from x 250 to 752 and y 1131 to 1191.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(250, 1131, 502, 60);
                    element.setText("", 1, null, 0, "#333333", 40);
                    page.elements.add(element);
                }
                {
                    // Date at y 1200 to 1260, still inside the block, which ends at 1288.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(250, 1200, 502, 60);
                    element.setText("", 1, null, 0, "#333333", 40);
                    element.format = "%DDD%, %yy%.%mm%.%dd%";
                    page.elements.add(element);
                }

                // Eight elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_10", "4张拼图.10");
            // Raised to templateVersion 1 after createTemplate.
            model.templateVersion = 1;

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // A 2 by 2 grid of 634 by 738 slots starting at (100, 175).
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(100, 175, 634, 738);
                    page.elements.add(slot);
                }

                {
                    // Second column: 100 + 634 = 734, and this slot starts at 751, a 17-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(751, 175, 634, 738);
                    page.elements.add(slot);
                }

                {
                    // Second row: 175 + 738 = 913, and this row starts at 931, an 18-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(100, 931, 634, 738);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(751, 931, 634, 738);
                    page.elements.add(slot);
                }

                {
                    // Starts at x 1396, 11 units right of the second slot added, which ends at 751
                    // + 634 = 1385.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1396, 175, 326, 54);
                    element.setText("", 0, null, 0, "#c39851", 40);
                    // picIndex 1, the index of the slot this date sits beside when counted in the
                    // order the slots are added.
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                {
                    // Large date below the grid, which ends at 931 + 738 = 1669.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(69, 1980, 508, 102);
                    // Fourth setText argument 1, while most elements pass 0.
                    element.setText("", 0, null, 1, "#cd838b", 100);
                    element.textStyle.lineSpacing = 50;
                    element.format = "%mm%/%dd%";
                    // picIndex 2. COLLAGE_POSTER_5_15 repeats this whole date element unchanged.
                    element.picIndex = 2;
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(69, 2100, 1200, 143,2, 0.0f);
                    // Escaped two-line text, the same string and box that COLLAGE_POSTER_5_15
                    // uses.
                    element.setText("\u7ea4\u7ea4\u51fa\u6c34\u5c18\u4e0d\u67d3\uff0c\u81ea\u6491\u6e05\u767d\u4e00\u7247\u5929\u3002\n\u50b2\u5411\u659c\u98ce\u627f\u96e8\u9732\uff0c\u83e1\u840f\u6e05\u9999\u7f15\u7f15\u9b42\u3002", 0, null, 0, "#564838", 40);
                    page.elements.add(element);
                }

                // Eight elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_11", "4张拼图.11");
            // Raised to templateVersion 1 after createTemplate.
            model.templateVersion = 1;

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Top slot from x 755 to 1669.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(755, 72, 914, 736);
                    page.elements.add(slot);
                }

                {
                    // Middle-left slot; the middle-right slot starts at x 910, 20 units after this
                    // one ends at 890.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(132, 832, 758, 736);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(910, 832, 758, 736);
                    page.elements.add(slot);
                }

                {
                    // Bottom-left slot from x 132 to 1044 and y 1592 to 2330.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(132, 1592, 912, 738);
                    page.elements.add(slot);
                }

                {
                    // Large date, size 180 in a 194-tall box. It starts at x 1076, 32 units right
                    // of the bottom-left slot.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1076, 1610, 622, 194);
                    element.setText("", 0, null, 1, "#939976", 180);
                    element.textStyle.lineSpacing = 74;
                    element.format = "%mm%/%dd%";
                    // picIndex 3, the fourth slot added, which is the one this date sits beside.
                    element.picIndex = 3;
                    page.elements.add(element);
                }

                {
                    // Text at y 1798. The date box above ends at 1610 + 194 = 1804, so the two
                    // boxes overlap by 6 units.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1076, 1798, 562, 46,1, 0.0f);
                    element.setText("时间如流水，来不及回头望", 0, null, 0, "#939976", 40);
                    page.elements.add(element);
                }

                // Seven elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_12", "4张拼图.12");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // Near-white full-canvas block placed first.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(), model.getHeight(),"#fdfdfd");
                    page.elements.add(element);
                }

                {
                    // Upper-right slot from x 665 to 1801 and y 379 to 1093.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(665, 379, 1136, 714);
                    page.elements.add(slot);
                }
                {
                    // Wide lower slot from y 1118 to 2338.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1118, 1734, 1220);
                    page.elements.add(slot);
                }

                {
                    // Named slot but a white ColorBlockElement. The slot at (40, 60) sits inside
                    // it with margins of 22 left, 29 top, 24 right (892 - 868) and 26 bottom (558
                    // - 532).
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(18, 31, 874,527,"#ffffff");
                    page.elements.add(slot);
                }

                {
                    // White block around the slot at (82, 558): 20 left, 0 top, 21 right (653 -
                    // 632) and 21 bottom (1211 - 1190).
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(62, 558, 591,653,"#ffffff");
                    page.elements.add(slot);
                }

                {
                    // Third PhotoSlot added, inside the first white block.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(40, 60, 828, 472);
                    page.elements.add(slot);
                }
                {
                    // Fourth PhotoSlot added, inside the second white block.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(82, 558, 550, 632);
                    page.elements.add(slot);
                }

                {
                    // Small corner image, 188 by 137; COLLAGE_POSTER_5_12 uses the same size.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1559, 45, 188, 137,"1");
                    page.elements.add(element);
                }

                {
                    // Date at x 896, 28 units right of the third slot added, which ends at 868.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(896,205, 336, 52);
                    element.setText("", 0, null, 1, "#000000", 48);
                    element.format = "%m%月%d%, %yy%";
                    // picIndex 2, the third slot added; the date below uses the same index.
                    element.picIndex = 2;
                    page.elements.add(element);
                }
                {
                    // Second date at y 283, 26 units under the first box's end at 257.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(896,283, 336, 56);
                    element.setText("", 0, null, 1, "#000000", 48);
                    element.format = "%DDD%";
                    element.picIndex = 2;
                    page.elements.add(element);
                }

                // Ten elements, four of them PhotoSlots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_13", "4张拼图.13");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // Header image at the top-left, from y 124 to 254.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 124, 548, 130,"1");
                    page.elements.add(element);
                }
                {
                    // Named slot but a ColorBlockElement, from x 0 to 766 and y 298 to 1030.
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(0, 298, 766, 732,"#cfdae0");
                    page.elements.add(slot);
                }

                {
                   // Offset 33 right and 30 down from the block, so it extends to x 795, past the
                   // block's 766.
                   TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(33, 328, 762, 732);
                   page.elements.add(slot);
                }

                {
                    // Top-right slot reaching the canvas edge, since 806 + 994 = 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(806, 0, 994, 1060);
                    page.elements.add(slot);
                }
                {
                    // Bottom-left slot from y 1358 to 2400.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1358, 994, 1042);
                    page.elements.add(slot);
                }
                {
                    // Starts at x 1004, 10 units after the previous slot ends at 994, and runs to
                    // 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1004, 1358, 796, 1042);
                    page.elements.add(slot);
                }

                {
                    // Centred title: 376 + 1056 = 1432, leaving 368 on the right against 376 on
                    // the left.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(376, 1140, 1056, 100,1, 0.0f);
                    element.setText("LISTEN TO THE SEA", 1, null, 1, "#727272", 96);
                    page.elements.add(element);
                }

                {
                    // Date under the title: 1140 + 100 = 1240, and this box starts at 1254.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(647, 1254, 508, 62);
                    element.setText("", 1, null, 0, "#727272", 56);
                    element.format = "%MM% %mm%, %yy%";
                    // picIndex 1 here; COLLAGE_POSTER_6_8 reuses this element with 0.
                    element.picIndex = 1;
                    page.elements.add(element);
                }

                // Eight elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_14", "4张拼图.14");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Top-left slot from y 368 to 1004.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(52, 368, 912, 636);
                    page.elements.add(slot);
                }

                {
                    // Top-right slot from x 982 to 1758 and y 368 to 1108.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(982, 368, 776, 740);
                    page.elements.add(slot);
                }

                {
                    // Lower-left slot starting at y 1024, 20 units under the first.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(52, 1024, 912, 1240);
                    page.elements.add(slot);
                }

                {
                    // Lower-right slot from y 1322 to 2110.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(982, 1322, 776, 788);
                    page.elements.add(slot);
                }

                {
                    // Text between the right-hand slots: 368 + 740 = 1108, and this box spans 1132
                    // to 1182.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(980, 1132, 780, 50,1, 0.0f);
                    element.setText("世间最好的感受，就是发现自己的心在微笑。", 0, null, 0, "#333333", 46);
                    page.elements.add(element);
                }

                {
                    // Text under the lower-right slot, starting at 2131, 21 units below its end at
                    // 2110.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(980, 2131, 780, 52,1, 0.0f);
                    element.setText("任何值得去的地方，都没有捷径。", 0, null, 0, "#333333", 46);
                    page.elements.add(element);
                }

                // Seven elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_15", "4张拼图.15");
            // Raised to templateVersion 1 after createTemplate.
            model.templateVersion = 1;

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);
                {
                    // Top slot from x 757 to 1751, anchored at y 0.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(757, 0, 994, 660);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 608, 808, 660);
                    // Five-point outline given in page coordinates, running along x 0 on its left.
                    slot.path = new PathModel().moveTo(0,608).lineTo(726,608).lineTo(830,1020).lineTo(790,1268).lineTo(0,1268);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(765, 805, 982, 660);
                    // Four-point outline whose left edge slants from x 900 at the top to 750 at
                    // the bottom.
                    slot.path = new PathModel().moveTo(900,805).lineTo(1754, 805).lineTo(1754, 1470).lineTo(750, 1470);
                    page.elements.add(slot);
                }

                {
                    // Bottom slot from x 110 to 1442 and y 1612 to 2400.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(110, 1612, 1332, 788);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image follows all four slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Text at the top-left, from y 222 to 312.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(50, 222, 630, 90,2, 0.0f);
                    element.setText("打开心灵，你会发现身边的\n一切都是那么的美好。", 0, null, 0, "#494949", 40);
                    page.elements.add(element);
                }

                {
                    // Short label beside the third slot, spanning x 850 to 1170.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(850, 710, 320, 50,1, 0.0f);
                    element.setText("美丽的风景", 0, null, 0, "#494949", 46);
                    page.elements.add(element);
                }

                {
                    // Text in the bottom-right corner, right of the bottom slot's end at x 1442.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1469, 2137, 290, 154,3, 0.0f);
                    element.setText("想和你做一辈子的朋友。", 0, null, 0, "#494949", 40);
                    page.elements.add(element);
                }

                {
                    // No format set; picIndex 0 is the first slot added.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(326, 443, 310, 50);
                    element.setText("", 2, null, 0, "#494949", 40);
                    element.picIndex = 0;
                    page.elements.add(element);
                }

                {
                    // Also without a format; picIndex 2 is the third slot added.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(757, 1514, 310, 50);
                    element.setText("", 0, null, 0, "#494949", 40);
                    element.picIndex = 2;
                    page.elements.add(element);
                }

                // Ten elements, four of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_4_16", "4张拼图.16");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 4, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // A 2 by 2 grid of 662 by 456 slots. The columns at x 143 and 990 leave 143 on
                    // the left and 1800 - 1652 = 148 on the right.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(143, 670, 662, 456);
                    page.elements.add(slot);
                }
                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(990, 670, 662, 456);
                    page.elements.add(slot);
                }
                {
                    // Second row at y 1366: 670 + 456 = 1126, a 240-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(143, 1366, 662, 456);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(990, 1366, 662, 456);
                    page.elements.add(slot);
                }

                // Five elements only; there is no text or date.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Eleven four-photo models, COLLAGE_POSTER_4_6 to 4_16.
        return list;
    }

    /**
     * Returns ten five-photo templates, COLLAGE_POSTER_5_6 to 5_15, each page passing 5 and adding
     * five PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters5() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_6", "5张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Slot inset 20 units: 20 + 1760 = 1780.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(20, 20, 1760, 1268);
                    page.elements.add(slot);
                }

                {
                    // Image starting at y 1254, overlapping the slot's bottom edge at 1288 by 34
                    // units.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(42, 1254, 1114, 387,"1");
                    page.elements.add(element);
                }

                {
                    // First of four 430 by 542 slots in a row at y 1835.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(20, 1835, 430, 542);
                    page.elements.add(slot);
                }
                {
                    // Starts at x 463: 20 + 430 = 450, a 13-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(463, 1835, 430, 542);
                    page.elements.add(slot);
                }
                {
                    // Starts at x 907: 463 + 430 = 893, a 14-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(907, 1835, 430, 542);
                    page.elements.add(slot);
                }

                {
                    // Ends at 1350 + 430 = 1780, matching the right edge of the top slot.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1350, 1835, 430, 542);
                    page.elements.add(slot);
                }

                {
                    // Right-aligned to 1780 (1230 + 550). It ends at y 1824, 11 units above the
                    // row of slots.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1230, 1770, 550, 54);
                    element.setText("", 2, null, 0, "#545454", 48);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Seven elements, five of them slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_7", "5张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Upper-left slot from y 438 to 1096.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(59, 438, 780, 658);
                    page.elements.add(slot);
                }

                {
                    // Upper-right slot from x 966 to 1746.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(966, 517, 780, 658);
                    page.elements.add(slot);
                }

                {
                    // Middle-left slot starting at y 1056, overlapping the first slot's bottom at
                    // 1096.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(285, 1056, 614, 536);
                    page.elements.add(slot);
                }

                {
                    // Built with a fifth constructor argument of 6, one of only three slots in
                    // this class that pass one.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(148, 1578, 710, 568,6);
                    page.elements.add(slot);
                }

                {
                    // Lower-right slot from x 910 to 1735 and y 1216 to 2116.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(910, 1216, 825, 900);
                    page.elements.add(slot);
                }
                {
                    // The full-canvas image follows the five slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(),"1");
                    page.elements.add(element);
                }

                {
                    // Two-line date, size 98, in a 264 by 206 box.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(348, 87, 264, 206);
                    element.setText("", 0, null, 0, "#545454", 98);
                    // The pattern below has one \n, paired with lines = 2 as elsewhere.
                    element.lines = 2;
                    element.format = "%MM%\n%dd%";
                    page.elements.add(element);
                }
                {
                    // Second date to the right of the first, from x 679.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(679, 117, 350, 78);
                    element.setText("", 0, null, 0, "#545454", 74);
                    element.format = "%DDD%";
                    page.elements.add(element);
                }
                {
                    // Text under that date, sharing the left edge x 679.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(679, 213, 450, 58,1, 0.0f);
                    element.setText("Happy everyday", 0, null, 0, "#545454", 54);
                    page.elements.add(element);
                }

                {
                    // Text box in the lower right, under the lower-right slot.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1136, 2157, 590, 130,2, 0.0f);
                    element.setText("怀想正在面朝大海，\n已是春暖花开的时候。", 2, null, 0, "#9f4545", 40);
                    page.elements.add(element);
                }

                // Nine elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_8", "5张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Pale full-canvas block placed first.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(),model.getHeight(), "#fcf7e3");
                    page.elements.add(element);
                }

                {
                    // White block; the first slot below sits 8 units inside it on every side: 0 +
                    // 8 = 8 and 848 - 16 = 832.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 42, 848,1056,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // White block framing the slot at (938, 154): 8 units on the left and top, 710
                    // - 694 - 8 = 8 on the right, and 788 - 768 - 8 = 12 at the bottom.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(930, 146, 710, 788,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Same frame size as the previous block, around the slot at (145, 1230).
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(137, 1222, 710, 788,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Frames the slot at (908, 1308) with 8 units on every side: 792 - 776 = 16
                    // and 500 - 484 = 16.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(900, 1300, 792, 500,"#ffffff");
                    page.elements.add(element);
                }


                {
                    // Frames the slot at (908, 1814) with the same 8-unit margins.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(900,1806, 792, 498,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // First PhotoSlot added, 8 units inside its white block.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(8,50, 832, 1040);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(938, 154, 694, 768);
                    page.elements.add(slot);
                }
                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(145, 1230, 694, 768);
                    page.elements.add(slot);
                }
                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(908, 1308, 776, 484);
                    page.elements.add(slot);
                }
                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(908, 1814, 776, 482);
                    page.elements.add(slot);
                }

                {
                    // Image from y 1020 to 1084, between the upper-right frame (ending at 934) and
                    // the text below.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(880, 1020, 387, 64,"1");
                    page.elements.add(element);
                }

                {
                    // Small footer image under the lower-left frame.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(478, 2260, 370, 34,"2");
                    page.elements.add(element);
                }

                {
                    // Title from x 1071 to 1753, above the lower-right frames.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1071, 1100, 682, 52,1, 0.0f);
                    element.setText("ALL AROUND THE WORLD", 0, null, 0, "#fb542d", 46);
                    page.elements.add(element);
                }

                {
                    // Date above the address, from y 2093 to 2173.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(433, 2093, 420, 80);
                    element.setText("", 2, null, 0, "#fb542d", 76);
                    element.format = "%yy%/%mm%/%dd%";
                    // picIndex 4, the fifth slot added; the address below uses the same index.
                    element.picIndex = 4;
                    page.elements.add(element);
                }

                {
                    // Starts exactly where the date box ends: 2093 + 80 = 2173.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(433, 2173, 420, 70);
                    element.setText("", 2, null, 0, "#fb542d", 68);
                    element.picIndex = 4;
                    page.elements.add(element);
                }

                // Fifteen elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_9", "5张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Pale full-canvas block placed first.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(),model.getHeight(), "#d4f0f3");
                    page.elements.add(element);
                }

                {
                    // Image over the top-right quarter, from x 900 to 1800 and y 0 to 707.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(900, 0, 900, 707,"1");
                    page.elements.add(element);
                }

                {
                    // Four 808 by 564 slots stacked at x 28.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(28, 26, 808, 564);
                    page.elements.add(slot);
                }
                {
                    // Starts at y 619: 26 + 564 = 590, a 29-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(28, 619, 808, 564);
                    page.elements.add(slot);
                }
                {
                    // Starts at y 1214: 619 + 564 = 1183, a 31-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(28, 1214, 808, 564);
                    page.elements.add(slot);
                }
                {
                    // Starts at y 1804: 1214 + 564 = 1778, a 26-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(28, 1804, 808, 564);
                    page.elements.add(slot);
                }
                {
                    // Tall right-hand slot from y 819 to 2369, starting 112 units under the image.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(862, 819, 908, 1550);
                    page.elements.add(slot);
                }

                // Seven elements, five of them slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_10", "5张拼图.10");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Wide top slot from x 27 to 1773 and y 149 to 1123.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(27, 149, 1746, 974);
                    page.elements.add(slot);
                }
                {
                    // Slot under it starting at y 1149, 26 units lower.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(27, 1149, 866, 576);
                    page.elements.add(slot);
                }

                {
                    // Two 424 by 628 slots side by side starting at y 1746; the second starts at x
                    // 478, 27 units after this one ends at 451.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(27, 1746, 424, 628);
                    page.elements.add(slot);
                }
                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(478, 1746, 424, 628);
                    page.elements.add(slot);
                }
                {
                    // Right-hand slot from x 916 to 1774 and y 1149 to 2373.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(916, 1149, 858, 1224);
                    page.elements.add(slot);
                }

                {
                    // Thin image above the top slot, from y 102 to 135.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(35, 102, 425, 33,"1");
                    page.elements.add(element);
                }

                {
                    // Image over the top slot, from x 544 to 1256.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(544, 452, 712, 367,"2");
                    page.elements.add(element);
                }

                {
                    // A DateElement held as TextElement with no format, placed in the top-right
                    // corner above the top slot.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.DateElement(1429, 87, 346, 58);
                    element.setText("", 2, null, 0, "#000000", 54);
                    page.elements.add(element);
                }

                {
                    // Its colour string has eight hex digits. The block covers x 1560 to 1773 and
                    // y 1149 to 1371, at the top-right corner of the right-hand slot.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(1560, 1149, 213, 222,"#66000000");
                    page.elements.add(element);
                }

                {
                    // Inside that block: x 1600 to 1760 and y 1190 to 1330.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1600, 1190, 160, 140);
                    element.setText("", 1, null, 0, "#ffffff", 70);
                    // The two-line pattern below is paired with lines = 2.
                    element.lines = 2;
                    element.format = "%MM%\n%dd%";
                    page.elements.add(element);
                }

                // Ten elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_11", "5张拼图.11");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Large top-left slot from x 34 to 1060 and y 32 to 1222.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(34, 32, 1026, 1190);
                    page.elements.add(slot);
                }

                {
                    // Three 684 by 656 slots share x 1085. This one spans y 32 to 688.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1085, 32, 684, 656);
                    page.elements.add(slot);
                }

                {
                    // Starts at y 719, 31 units under the slot above.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1085, 719, 684, 656);
                    page.elements.add(slot);
                }

                {
                    // Lower-left slot from y 1599 to 2369.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(35, 1599, 1024, 770);
                    page.elements.add(slot);
                }

                {
                    // Lower-right slot from y 1712 to 2368.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1085, 1712, 684, 656);
                    page.elements.add(slot);
                }

                {
                    // Image between the left slots, from y 1244 to 1577.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(34, 1244, 1026, 333,"1");
                    page.elements.add(element);
                }

                {
                    // Title in the right column, from y 1459 to 1549, between the slots that end
                    // at 1375 and start at 1712.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1090, 1459, 694, 90,1, 0.0f);
                    element.setText("SUMMER HOLIDAY", 1, null, 0, "#989898", 86);
                    page.elements.add(element);
                }

                {
                    // Date under the title, from y 1557 to 1615.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1124, 1557, 632, 58);
                    element.setText("", 1, null, 0, "#989898", 48);
                    element.format = "%yy%.%mm%.%dd% %DDD%";
                    page.elements.add(element);
                }

                // Eight elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_12", "5张拼图.12");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Near-white full-canvas block, as in COLLAGE_POSTER_4_12.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(), model.getHeight(),"#fdfdfd");
                    page.elements.add(element);
                }

                {
                    // Image of the same 188 by 137 size as in COLLAGE_POSTER_4_12, placed at
                    // (1550, 60).
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1550, 60, 188, 137,"1");
                    page.elements.add(element);
                }

                {
                    // Same upper-right slot as in COLLAGE_POSTER_4_12.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(665, 379, 1136, 714);
                    page.elements.add(slot);
                }
                {
                    // Here the wide lower slot of COLLAGE_POSTER_4_12 is split in two: this one
                    // runs from x 0 to 900.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1118, 900, 1220);
                    page.elements.add(slot);
                }

                {
                    // White frames with the same boxes as in COLLAGE_POSTER_4_12, each named slot
                    // but ColorBlockElement.
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(18, 31, 874, 527,"#ffffff");
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(62, 558, 591, 653,"#ffffff");
                    page.elements.add(slot);
                }

                {
                    // Slot inside the first white frame.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(40, 60, 828, 472);
                    page.elements.add(slot);
                }
                {
                    // Slot inside the second white frame.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(82, 558, 550, 632);
                    page.elements.add(slot);
                }

                {
                    // Second half of the split: it starts at x 920, 20 units after the first half
                    // ends at 900, and ends at 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(920, 1118, 880, 1220);
                    page.elements.add(slot);
                }

                {
                    // Same box and pattern as the first date in COLLAGE_POSTER_4_12, but with no
                    // picIndex assigned.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(896,205, 336, 52);
                    element.setText("", 0, null, 0, "#000000", 48);
                    element.format = "%m%月%d%, %yy%";
                    page.elements.add(element);
                }

                {
                    // Text at the spot the second date occupies in COLLAGE_POSTER_4_12, widened to
                    // 400.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(896,283, 400, 56,1, 0.0f);
                    element.setText("SUNNY DAY", 0, null, 0, "#000000", 50);
                    page.elements.add(element);
                }

                // Eleven elements, five of them PhotoSlots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_13", "5张拼图.13");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // The top row holds two slots spanning x 47 to 1108, with a 23-unit gap
                    // between them (537 to 560).
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(47, 75, 490, 708);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(560, 75, 548, 708);
                    page.elements.add(slot);
                }

                {
                    // Middle slot with the same box as the middle slot of COLLAGE_POSTER_3_10.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(641, 847, 1060, 708);
                    page.elements.add(slot);
                }

                {
                    // The bottom row is split in two, from x 111 to 619 and from 646 to 1262.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(111, 1619, 508, 708);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(646, 1619, 616, 708);
                    page.elements.add(slot);
                }

                {
                    // Images of the same sizes as in COLLAGE_POSTER_3_10, but with the keys
                    // swapped: "1" is the 553 by 457 image here.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1168, 75, 553, 457,"1");
                    page.elements.add(element);
                }

                {
                    // Key "2" is the 165 by 240 image, at (264, 1120).
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(264, 1120, 165, 240,"2");
                    page.elements.add(element);
                }

                {
                    // Same two-line string as in COLLAGE_POSTER_3_10, with second argument 2 and
                    // size 60.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1120, 642, 582, 138,2, 0.0f);
                    element.setText("慢慢咀嚼，唇齿间渗透\n出丝丝甘甜和油脂醇香", 2, null, 0, "#333333", 60);
                    page.elements.add(element);
                }

                {
                    // Starts at x 1300, 38 units right of the fifth slot's end at 646 + 616 =
                    // 1262.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1300, 2275, 460, 52);
                    element.setText("", 0, null, 0, "#333333", 40);
                    // picIndex 4, the fifth slot added.
                    element.picIndex = 4;
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Nine elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_14", "5张拼图.14");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // Left column of three 814 by 552 slots at x 72, at y 108, 690 and 1272, with
                    // 30-unit gaps.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(72, 108, 814, 552);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(72, 690, 814, 552);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(72, 1272, 814, 552);
                    page.elements.add(slot);
                }

                {
                    // Top-right slot from x 915 to 1729.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(915, 107, 814, 552);
                    page.elements.add(slot);
                }

                {
                    // Lower-right slot from y 1272 to 2240.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(913, 1272, 814, 968);
                    page.elements.add(slot);
                }

                {
                    // Image between the right-hand slots, from y 846 to 1153. It has the same 640
                    // by 307 size as image "2" in COLLAGE_POSTER_4_6.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(992, 846, 640, 307,"1");
                    page.elements.add(element);
                }

                {
                    // Ends at x 887, about aligned with the left column's right edge at 886. It
                    // starts at y 1843, 19 units under the third slot.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(447, 1843, 440, 68);
                    element.setText("", 2, null, 0, "#292a2a", 58);
                    element.format = "%m%月%d%日, %yy%";
                    page.elements.add(element);
                }

                // Eight elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_5_15", "5张拼图.15");
            // Raised to templateVersion 1 after createTemplate.
            model.templateVersion = 1;

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 5, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Frame box around the slot at (119, 189), with 8 units on every side: 111 + 8
                    // = 119 and 534 - 16 = 518.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(111, 181, 534, 720,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Frame around the slot at (662, 189), with the same 8-unit margins.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(654, 181, 534, 720,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Frame around the slot at (178, 924): 170 + 8 = 178 and 1018 - 16 = 1002.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(170, 916, 1018, 750,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Frame around the slot at (1206, 495): 722 - 16 = 706.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1198, 487, 534, 722,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // Frame around the slot at (1206, 1230).
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1198, 1222, 534, 722,"#ffffff");
                    page.elements.add(element);
                }

                {
                    // First of the five slots, each sitting 8 units inside one of the frames
                    // above.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(119, 189, 518, 704);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(662, 189, 518, 704);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(178, 924, 1002, 734);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1206, 495, 518, 706);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1206, 1230, 518, 706);
                    page.elements.add(slot);
                }

                {
                    // An exact copy of the large date in COLLAGE_POSTER_4_10: the same box,
                    // setText values, lineSpacing, pattern and picIndex 2.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(69, 1980, 508, 102);
                    element.setText("", 0, null, 1, "#cd838b", 100);
                    element.textStyle.lineSpacing = 50;
                    element.format = "%mm%/%dd%";
                    element.picIndex = 2;
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(69, 2100, 1200, 143,2, 0.0f);
                    // The same escaped string and box as in COLLAGE_POSTER_4_10.
                    element.setText("\u7ea4\u7ea4\u51fa\u6c34\u5c18\u4e0d\u67d3\uff0c\u81ea\u6491\u6e05\u767d\u4e00\u7247\u5929\u3002\n\u50b2\u5411\u659c\u98ce\u627f\u96e8\u9732\uff0c\u83e1\u840f\u6e05\u9999\u7f15\u7f15\u9b42\u3002", 0, null, 0, "#564838", 40);
                    page.elements.add(element);
                }

                // Thirteen elements, five of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Ten five-photo models, COLLAGE_POSTER_5_6 to 5_15.
        return list;
    }

    /**
     * Returns five six-photo templates, COLLAGE_POSTER_6_6 to 6_10, each page passing 6 and adding
     * six PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters6() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_6_6", "6张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 6, 1);

                {
                    // Tall left slot from y 92 to 1054.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(147, 92, 771, 962);
                    page.elements.add(slot);
                }

                {
                    // Top-right slot from x 938 to 1731 and y 92 to 563.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(938, 92, 793, 471);
                    page.elements.add(slot);
                }

                {
                    //x=938
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(938,582, 793, 471);
                    // The bottom edge of this outline runs along y 1053, apart from a small notch
                    // rising to y 1035 between x 951 and 1072. Its other corners follow the slot's
                    // box.
                    slot.path = new PathModel().moveTo(938, 1053).lineTo(951, 1053).lineTo(954, 1035).lineTo(1072, 1053).lineTo(1731, 1053).lineTo(1731, 582).lineTo(938, 582);
                    page.elements.add(slot);
                }

                {
                    //x=147
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(147, 1074, 770, 486);
                    // The right side runs straight down x 917 to y 1278, then slants in to x 877
                    // at the bottom, y 1560.
                    slot.path = new PathModel().moveTo(147, 1074).lineTo(917, 1074).lineTo(917, 1278).lineTo(877, 1560).lineTo(147, 1560);
                    page.elements.add(slot);
                }

                {
                    //x=147
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(147, 1582, 771, 486);
                    // The right side slants from x 874 at the top, y 1582, to 804 at the bottom, y
                    // 2068.
                    slot.path = new PathModel().moveTo(804, 2068).lineTo(874, 1582).lineTo(147, 1582).lineTo(147, 2068);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(814, 1052, 918, 1156);
                    // Tilted quadrilateral inside the box x 814 to 1732 and y 1052 to 2208.
                    slot.path = new PathModel().moveTo(814, 2095).lineTo(1581, 2208).lineTo(1732, 1163).lineTo(964, 1053);
                    page.elements.add(slot);
                }

                {
                    // A 3 by 36 bar at x 1498, which is 35 units after the address box ends (1163
                    // + 300 = 1463) and 44 before the date starts at 1542.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(1498, 2275, 3, 36,"#333333");
                    page.elements.add(element);
                }

                {
                    // Text under the left slots, from y 2092 to 2274.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(147, 2092, 560, 182,3, 0.0f);
                    // Two \n separators give three lines.
                    element.setText("if you can imagine it,you can \nachieve it.if you can deram it,\nyou can become it.", 0, null, 0, "#333333", 40);
                    page.elements.add(element);
                }

                {
                    // An AddressSpec held as TextElement.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.AddressSpec(1163, 2261, 300, 64);
                    element.setText("", 2, null, 0, "#333333", 48);
                    page.elements.add(element);
                }

                {
                    // A DateElement held as TextElement with no format, ending at the canvas edge:
                    // 1542 + 238 = 1780, 20 units short of 1800.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.DateElement(1542, 2261, 238, 64);
                    element.setText("", 0, null, 0, "#333333", 48);
                    page.elements.add(element);
                }

                // Ten elements, six of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_6_7", "6张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 6, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Three 600-wide slots at x 0, 600 and 1200 tile the full 1800 width.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 277, 600, 768);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(600, 277, 600, 768);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1200, 277, 600, 768);
                    page.elements.add(slot);
                }

                {
                    // Lower-left slot from y 1178 to 1964.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(141, 1178, 810, 786);
                    page.elements.add(slot);
                }

                {
                    // Two 810 by 462 slots at x 990; the second ends at 1938 + 462 = 2400, the
                    // canvas bottom.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(990, 1477, 810, 462);
                    page.elements.add(slot);
                }
                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(990, 1938, 810, 462);
                    page.elements.add(slot);
                }

                {
                    // Uses the four-argument TextElement constructor, like the title blocks in
                    // COLLAGE_POSTER_7_6, 7_7, 8_6, 8_9 and 9_6.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(450, 104, 864, 104);
                    // Fourth setText argument 1, as in the matching title of COLLAGE_POSTER_4_13
                    // and 6_8.
                    element.setText("GOURMET STORY", 1, null, 1, "#333333", 96);
                    page.elements.add(element);
                }

                {
                    // Address under the lower-left slot, from y 2103 to 2177.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(443, 2103, 380, 74);
                    element.setText("", 0, null, 0, "#333333", 68);
                    // picIndex 5, the sixth slot added; the date below shares it.
                    element.picIndex = 5;
                    page.elements.add(element);
                }

                {
                    // Date starting at y 2194, 17 units under the address box.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(332, 2194, 428, 57);
                    element.setText("", 0, null, 0, "#333333", 54);
                    element.format = "%MMM% %dd%, %yy%";
                    element.picIndex = 5;
                    page.elements.add(element);
                }

                // Nine elements, six of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_6_8", "6张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 6, 1);

                {
                    // Built like COLLAGE_POSTER_4_13: the same header image, tinted block and
                    // offset slot.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 124, 548, 130,"1");
                    page.elements.add(element);
                }
                {
                    TemplateModel.TemplatePage.ColorBlockElement slot = new TemplateModel.TemplatePage.ColorBlockElement(0, 298, 766, 732,"#cfdae0");
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(33, 328, 762, 732);
                    page.elements.add(slot);
                }

                {
                    // The top-right slot of COLLAGE_POSTER_4_13 is split here: this part spans y 0
                    // to 558.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(806, 0, 994, 558);
                    page.elements.add(slot);
                }
                {
                    // Starts at y 569, 11 units under the upper part, and ends at 1060 like the
                    // unsplit slot.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(806, 569, 994, 491);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1358, 994, 1042);
                    page.elements.add(slot);
                }

                {
                    // The bottom-right slot is also split: this part runs from y 1358 to 1884.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1004, 1358, 796, 526);
                    page.elements.add(slot);
                }

                {
                    // Starts at 1892, 8 units lower, and ends at the canvas bottom: 1892 + 508 =
                    // 2400.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1004, 1892, 796, 508);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(376, 1140, 1056, 100,1, 0.0f);
                    element.setText("LISTEN TO THE SEA", 1, null, 1, "#727272", 96);
                    page.elements.add(element);
                }

                {
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(647, 1254, 508, 62);
                    element.setText("", 1, null, 0, "#727272", 56);
                    element.format = "%MM% %mm%, %yy%";
                    // picIndex 0, where the matching date in COLLAGE_POSTER_4_13 uses 1.
                    element.picIndex = 0;
                    page.elements.add(element);
                }

                // Ten elements, six of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_6_9", "6张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 6, 1);
                {
                    // Pale full-canvas block with the same colour string as in COLLAGE_POSTER_3_8.
                    TemplateModel.TemplatePage.ColorBlockElement element = new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(),model.getHeight(), "#e5f0f2");
                    page.elements.add(element);
                }

                {
                    // Image of the same 594 by 553 size as image "1" in COLLAGE_POSTER_3_8, moved
                    // up to y 40.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1120, 40, 594, 553,"1");
                    page.elements.add(element);
                }

                {
                    // Top-left slot from x 72 to 1068 and y 41 to 731.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(72, 41, 996, 690);
                    page.elements.add(slot);
                }

                {
                    // Middle row of three 587 by 690 slots: 0 + 587 + 19 = 606.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 752, 587, 690);
                    page.elements.add(slot);
                }

                {
                    // Ends at 1193; the next slot starts at 1213, a 20-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(606, 752, 587, 690);
                    page.elements.add(slot);
                }

                {
                    // Ends at 1213 + 587 = 1800, the canvas edge.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1213, 752, 587, 690);
                    page.elements.add(slot);
                }

                {
                    // Bottom-left slot from y 1464 to 2266.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(72, 1464, 750, 802);
                    page.elements.add(slot);
                }

                {
                    // Bottom-right slot from x 844 to 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(844, 1464, 956, 802);
                    page.elements.add(slot);
                }


                {
                    // Same strings as the two texts in COLLAGE_POSTER_3_8, placed under the image
                    // here.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1136, 600, 662, 64,1, 0.0f);
                    element.setText("我们去旅行吧!", 0, null, 0, "#657574", 60);
                    page.elements.add(element);
                }

                {
                    // Second text line starting at y 667, 3 units below the first box's end at
                    // 664.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(1136, 667, 662, 52,1, 0.0f);
                    element.setText("I'd travel the world with you.", 0, null, 0, "#657574", 50);
                    page.elements.add(element);
                }

                // Eleven elements, six of them slots.
                model.pages.add(page.updateCounts());
            }
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_6_10", "6张拼图.10");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 6, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Two columns of three 714 by 568 slots, at x 172 and 913: 172 + 714 = 886, a
                    // 27-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(172, 389, 714, 568);
                    page.elements.add(slot);
                }

                {
                    // Rows at y 389, 991 and 1593: 389 + 568 = 957, a 34-unit gap.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(172, 991, 714, 568);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(172, 1593, 714, 568);
                    page.elements.add(slot);
                }

                {
                    // Second column: it ends at 913 + 714 = 1627, leaving 173 on the right against
                    // 172 on the left.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(913, 389, 714, 568);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(913, 991, 714, 568);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(913, 1593, 714, 568);
                    page.elements.add(slot);
                }

                // Seven elements with no text or date; six are slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


        // Five six-photo models, COLLAGE_POSTER_6_6 to 6_10.
        return list;
    }

    /**
     * Returns three seven-photo templates, COLLAGE_POSTER_7_6 to 7_8, each page passing 7 and
     * adding seven PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters7() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_7_6", "7张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 7, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Left column of 604-wide slots at y 380, 814 and 1247, with gaps of 18, 17
                    // and 18.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(50, 380, 604, 416);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(50, 814, 604, 416);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(50, 1247, 604, 416);
                    page.elements.add(slot);
                }

                {
                    // Taller bottom-left slot from y 1681 to 2373.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(50, 1681, 604, 692);
                    page.elements.add(slot);
                }

                {
                    // Large top-right slot from x 671 to 1751 and y 72 to 1230.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(671, 72, 1080, 1158);
                    page.elements.add(slot);
                }

                {
                    // Wide slot from y 1247 to 1731, 17 units under the one above.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(671, 1247, 1080, 484);
                    page.elements.add(slot);
                }

                {
                    // Bottom slot from x 671 to 1275 and y 1747 to 2373.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(671, 1747, 604, 626);
                    page.elements.add(slot);
                }

                {
                    // Title above the left column, using the four-argument constructor.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(50, 189, 600, 88);
                    element.setText("GOURMET STORY", 1, null, 0, "#000000", 80);
                    page.elements.add(element);
                }

                {
                    // Address right of the seventh slot added, which ends at x 1275.
                    TemplateModel.TemplatePage.AddressSpec element = new TemplateModel.TemplatePage.AddressSpec(1444, 2005, 300, 82);
                    element.setText("", 0, null, 0, "#000000", 76);
                    // picIndex 6, the seventh and last slot added.
                    element.picIndex = 6;
                    page.elements.add(element);
                }

                {
                    // Date under the address, starting at y 2106, 19 units below the address's end
                    // at 2087. No picIndex is set.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1316, 2106, 428, 54);
                    element.setText("", 0, null, 0, "#000000", 48);
                    element.format = "%MMM% %dd%, %yy%";
                    page.elements.add(element);
                }

                // Ten elements, seven of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_7_7", "7张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 7, 1);

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1045, 0, 757, 958);
                    // Five-point outline that meets the right canvas edge at x 1800 between y 435
                    // and 510.
                    slot.path = new PathModel().moveTo(1045, 472).lineTo(1438, 955).lineTo(1800, 510).lineTo(1800, 435).lineTo(1438, -10);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(803, 599, 748, 609);
                    // Diamond-shaped outline with its left and right corners at x 802 and 1412 on
                    // y 973, and its top and bottom corners at y 598 and 1346 on x 1106.
                    slot.path = new PathModel().moveTo(802, 973).lineTo(1106, 1346).lineTo(1412, 973).lineTo(1106, 598);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(298, 895, 788, 964);
                    // Diamond centred on x 690, with its left and right corners at y 1378 and
                    // 1377.
                    slot.path = new PathModel().moveTo(298, 1378).lineTo(690, 1857).lineTo(1085, 1377).lineTo(690, 895);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1125, 893, 678, 964);
                    // Five-point outline against the right edge, between y 1237 and 1512.
                    slot.path = new PathModel().moveTo(1125, 1376).lineTo(1518, 1866).lineTo(1800, 1512).lineTo(1800, 1237).lineTo(1516, 894);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1529, 756, 882);
                    // Corner piece touching the left edge (x 0) and the bottom edge (y 2400).
                    slot.path = new PathModel().moveTo(0, 1963).lineTo(0, 2038).lineTo(294, 2400).lineTo(430, 2400).lineTo(754, 2002).lineTo(361, 1520);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(713, 1406, 786, 966);
                    // Diamond centred on x 1106, the same x as the earlier diamond, with its side
                    // corners 915 units lower at y 1888.
                    slot.path = new PathModel().moveTo(713, 1888).lineTo(1106, 2370).lineTo(1500, 1888).lineTo(1106, 1405);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1204, 1886, 598, 514);
                    // Bottom-right corner piece running along y 2400 from x 1280 to 1800.
                    slot.path = new PathModel().moveTo(1204, 2303).lineTo(1280, 2400).lineTo(1800, 2400).lineTo(1800, 2200).lineTo(1543, 1885);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image comes after all seven outlined slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Four-argument TextElement in the upper-left area.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(103, 517, 468, 100);
                    element.setText("AUTUMN", 0, null, 0, "#212121", 96);
                    page.elements.add(element);
                }

                {
                    // Text box under the title, from y 756 to 910.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(100, 756, 522, 154,2, 0.0f);
                    element.setText("时光在悄悄流逝，\n岁月在偷偷奔跑。", 0, null, 0, "#212121", 60);
                    // letterSpace 0.2, the largest value set in this class.
                    element.textStyle.letterSpace = 0.2f;
                    page.elements.add(element);
                }

                // Ten elements, seven of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_7_8", "7张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 7, 1);

                {
                    // The full-canvas image comes first.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Left column of three 792 by 490 slots at y 547, 1097 and 1647, each 60 units
                    // apart.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(171, 547, 792, 490);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(171, 1097, 792, 490);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(171, 1647, 792, 490);
                    page.elements.add(slot);
                }



                {
                    // Right column of four 698 by 492 slots at x 1036, at y 217, 763, 1309 and
                    // 1855, each 54 units apart.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1036, 217, 698, 492);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1036, 763, 698, 492);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1036, 1309, 698, 492);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1036, 1855, 698, 492);
                    page.elements.add(slot);
                }

                // Eight elements with no text or date; seven are slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Three seven-photo models, COLLAGE_POSTER_7_6 to 7_8.
        return list;
    }

    /**
     * Returns four eight-photo templates, COLLAGE_POSTER_8_6 to 8_9, each page passing 8 and
     * adding eight PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters8() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_8_6", "8张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 8, 1);

                {
                    // A 3 by 3 grid of 520 by 560 cells with one cell left out. The columns at x
                    // 92, 640 and 1188 are 28 apart; the rows at y 419, 1011 and 1611 are 32 and
                    // 40 apart.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(92, 419, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(92, 1011, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(92, 1611, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(640, 419, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(640, 1011, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(640, 1611, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1188, 419, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1188, 1011, 520, 560);
                    page.elements.add(slot);
                }

                {
                    // Image in the lower-right corner, from x 1305 to 1678 and y 1584 to 2171.
                    // COLLAGE_POSTER_9_6 puts its ninth slot near this spot instead.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(1305, 1584, 373, 587,"1");
                    page.elements.add(element);
                }

                {
                    // Title using the four-argument constructor and font key fzktjt.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(93, 187, 500, 96);
                    element.setText("闲暇时光", 0, "fzktjt", 0, "#202526", 90);
                    page.elements.add(element);
                }

                {
                    // Second line under the title: 187 + 96 = 283, and this box starts at 291.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(93, 291, 1300, 62);
                    element.setText("随心的一杯茶，随意的一卷书，不言不语，不温不火。", 0, "fzktjt", 0, "#202526", 48);
                    page.elements.add(element);
                }

                {
                    // Date inside the image area, from x 1348 to 1578 and y 1823 to 1881.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1348, 1823, 230, 58);
                    element.setText("", 1, null, 0, "#000000", 54);
                    element.format = "%DDD%";
                    page.elements.add(element);
                }

                {
                    // Second date starting at y 1884, 3 units below the first, still inside the
                    // image, which ends at 2171.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1348, 1884, 230, 88);
                    element.setText("", 1, null, 0, "#000000", 76);
                    element.format = "%m%月%d%日";
                    page.elements.add(element);
                }

                // Thirteen elements, eight of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_8_7", "8张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 8, 1);

                {
                    // Two 482 by 560 slots on the top edge, at x 93 and 594.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(93,0, 482, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(594, 0, 482, 560);
                    page.elements.add(slot);
                }

                {
                    // Two 636 by 480 slots at x 1094, spanning y 40 to 520 and 540 to 1020.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1094, 40, 636, 480);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1094, 540, 636, 480);
                    page.elements.add(slot);
                }

                {
                    // Bottom-left block of four 592 by 480 slots: columns at x 93 and 705, rows at
                    // y 1312 and 1813.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(93, 1312, 592, 480);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(93, 1813, 592, 480);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(705, 1312, 592, 480);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(705, 1813, 592, 480);
                    page.elements.add(slot);
                }

                {
                    // Image under the top slots, from y 675 to 746.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(160, 675, 278, 71,"1");
                    page.elements.add(element);
                }
                {
                    // Date under the image, starting at y 760.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(173, 760, 380, 52);
                    element.setText("", 0, null, 0, "#33afc8", 50);
                    // Dot-separated tokens.
                    element.format = "%MM%.%mm%.%yy%";
                    page.elements.add(element);
                }
                {
                    // Text box 800 by 407 under the date.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(156, 861, 800, 407,5, 0.0f);
                    // Four \n separators give five lines.
                    element.setText("You can happy\nDon't sweat the small stuff\nLet my smile\nThe sun shining on your mind\nYou can happy", 0, null, 0, "#202526", 40);
                    element.textStyle.letterSpace = 0.1f;
                    page.elements.add(element);
                }

                // Twelve elements, eight of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_8_8", "8张拼图.8");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 8, 1);
                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 652, 566);
                    // Corner piece in the top-left area, in page coordinates.
                    slot.path = new PathModel().moveTo(0, 313).lineTo(249, 562).lineTo(651, 162).lineTo(490, 0).lineTo(-2, -2);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(337, 240, 804, 804);
                    // Diamond inside an 804-unit box: its centre at x 738 and y 642 is about half
                    // the box from its edges (337 + 402 = 739, 240 + 402 = 642).
                    slot.path = new PathModel().moveTo(337, 642).lineTo(738, 1042).lineTo(1139, 642).lineTo(738, 243);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1290, 253, 512, 804);
                    // Five-point outline against the right edge, from y 365 to 941 at x 1800.
                    slot.path = new PathModel().moveTo(1290, 655).lineTo(1689, 1055).lineTo(1800, 941).lineTo(1800, 365).lineTo(1689, 253);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 716, 666, 804);
                    // Outline against the left edge, running along x 0 from y 977 to 1259.
                    slot.path = new PathModel().moveTo(0, 977).lineTo(0, 1259).lineTo(261, 1521).lineTo(663, 1119).lineTo(261, 721);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(806, 731, 804, 804);
                    // Diamond with corners at x 810 and 1611 and at y 728 and 1534.
                    slot.path = new PathModel().moveTo(810, 1135).lineTo(1210, 1534).lineTo(1611, 1132).lineTo(1209, 728);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(343, 1206, 804, 804);
                    // Diamond centred on x 745 and y 1608.
                    slot.path = new PathModel().moveTo(343, 1608).lineTo(745, 2009).lineTo(1146, 1608).lineTo(745, 1206);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1694, 666, 706);
                    // Corner piece touching the left edge and the canvas bottom at y 2400.
                    slot.path = new PathModel().moveTo(0, 1951).lineTo(0, 2242).lineTo(157, 2400).lineTo(354, 2400).lineTo(656, 2096).lineTo(256, 1694);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(830, 1696, 804, 704);
                    // Piece whose flat bottom runs along y 2400 from x 1130 to 1327.
                    slot.path = new PathModel().moveTo(827, 2096).lineTo(1130, 2400).lineTo(1327, 2400).lineTo(1631, 2096).lineTo(1229, 1695);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image comes after the eight outlined slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                {
                    // Two-line date in the top-right area, size 100 in a 212-tall box.
                    TemplateModel.TemplatePage.DateElement element = new TemplateModel.TemplatePage.DateElement(1000, 85, 440, 212);
                    element.setText("", 1, null, 0, "#000000", 100);
                    element.lines = 2;
                    // One \n, paired with lines = 2 on the previous statement.
                    element.format = "%mm%/%dd%\n%DDD%";
                    page.elements.add(element);
                }

                // Ten elements, eight of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_8_9", "8张拼图.9");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 8, 1);
                {
                    // Top row of three 580 by 420 slots at x 24, 622 and 1220, 18 units apart; the
                    // last ends at 1800.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(24, 107, 580, 420);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(622, 107, 580, 420);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1220, 107, 580, 420);
                    page.elements.add(slot);
                }

                {
                    // Large slot from x 164 to 1138 and y 830 to 1960.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(164, 830, 974, 1130);
                    page.elements.add(slot);
                }

                {
                    // Right-hand pair at x 1160, spanning y 830 to 1264 and 1283 to 1961.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1160, 830, 640, 434);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1160, 1283, 640, 678);
                    page.elements.add(slot);
                }

                {
                    // Bottom row of two slots that repeat the top row's x 622 and 1220, at y 1980.
                    // They end at 2400.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(622, 1980, 580, 420);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1220, 1980, 580, 420);
                    page.elements.add(slot);
                }

                {
                    // Four-argument text between the top row and the large slot.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(55, 592, 1145, 65);
                    element.setText("You are THE BEST at being yourself.", 0, null, 0, "#000000", 56);
                    page.elements.add(element);
                }

                {
                    // Second text starting at x 946, overlapping the first box, which runs to
                    // 1200.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(946, 671, 646, 70);
                    element.setText("做自己的时候最棒", 0, null, 0, "#000000", 64);
                    page.elements.add(element);
                }

                // Ten elements, eight of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Four eight-photo models, COLLAGE_POSTER_8_6 to 8_9.
        return list;
    }

    /**
     * Returns two nine-photo templates, COLLAGE_POSTER_9_6 and 9_7, each page passing 9 and adding
     * nine PhotoSlots.
     */
    public static List<TemplateModel> createCollagePosters9() {
        List<TemplateModel> list = new ArrayList<>();

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_9_6", "9张拼图.6");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 9, 1);

                {
                    // The same grid of cells as COLLAGE_POSTER_8_6, with all nine cells filled.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(92, 419, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(92, 1011, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(92, 1611, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(640, 419, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(640, 1011, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(640, 1611, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1188, 419, 520, 560);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1188, 1011, 520, 560);
                    page.elements.add(slot);
                }

                {
                    // The ninth cell, at (1188, 1611), lies where COLLAGE_POSTER_8_6 places its
                    // image and dates.
                    TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1188, 1611, 520, 560);
                    page.elements.add(slot);
                }

                {

                    // The same title and font key fzktjt as in COLLAGE_POSTER_8_6.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(93, 187, 500, 96);
                    element.setText("闲暇时光", 0, "fzktjt", 0, "#202526", 90);
                    page.elements.add(element);
                }

                {
                    // The same second line as in COLLAGE_POSTER_8_6.
                    TemplateModel.TemplatePage.TextElement element = new TemplateModel.TemplatePage.TextElement(93, 291, 1300, 62);
                    element.setText("随心的一杯茶，随意的一卷书，不言不语，不温不火。", 0, "fzktjt", 0, "#202526", 48);
                    page.elements.add(element);
                }

                // Eleven elements, nine of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            TemplateModel model = createTemplate("COLLAGE_POSTER_9_7", "9张拼图.7");

            {
                TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0,
                        model.width, model.height, 9, 1);
                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 652, 566);
                    // The same corner piece as in COLLAGE_POSTER_8_8, except that its last point
                    // is (0, 0).
                    slot.path = new PathModel().moveTo(0, 313).lineTo(249, 562).lineTo(651, 162).lineTo(490, 0).lineTo(0, 0);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(817, 0, 802, 564);
                    // Top-centre piece with a flat top along y 0 from x 979 to 1458.
                    slot.path = new PathModel().moveTo(817, 162).lineTo(1217, 564).lineTo(1619, 162).lineTo(1458, 0).lineTo(979, 0);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(337, 240, 804, 804);
                    // From here on the outlines repeat the remaining seven slots of
                    // COLLAGE_POSTER_8_8 point for point.
                    slot.path = new PathModel().moveTo(337, 642).lineTo(738, 1042).lineTo(1139, 642).lineTo(738, 243);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(1290, 253, 512, 804);
                    slot.path = new PathModel().moveTo(1290, 655).lineTo(1689, 1055).lineTo(1800, 941).lineTo(1800, 365).lineTo(1689, 253);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 716, 666, 804);
                    slot.path = new PathModel().moveTo(0, 977).lineTo(0, 1259).lineTo(261, 1521).lineTo(663, 1119).lineTo(261, 721);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(806, 731, 804, 804);
                    slot.path = new PathModel().moveTo(810, 1135).lineTo(1210, 1534).lineTo(1611, 1132).lineTo(1209, 728);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(343, 1206, 804, 804);
                    slot.path = new PathModel().moveTo(343, 1608).lineTo(745, 2009).lineTo(1146, 1608).lineTo(745, 1206);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(0, 1694, 666, 706);
                    slot.path = new PathModel().moveTo(0, 1951).lineTo(0, 2242).lineTo(157, 2400).lineTo(354, 2400).lineTo(656, 2096).lineTo(256, 1694);
                    page.elements.add(slot);
                }

                {
                    TemplateModel.TemplatePage.PageElement slot = new TemplateModel.TemplatePage.PhotoSlot(830, 1696, 804, 704);
                    slot.path = new PathModel().moveTo(827, 2096).lineTo(1130, 2400).lineTo(1327, 2400).lineTo(1631, 2096).lineTo(1229, 1695);
                    page.elements.add(slot);
                }

                {
                    // The full-canvas image follows all nine outlined slots.
                    TemplateModel.TemplatePage.ImageElement element = new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1");
                    page.elements.add(element);
                }

                // Ten elements, nine of them slots.
                model.pages.add(page.updateCounts());
            }

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        // Two nine-photo models, COLLAGE_POSTER_9_6 and 9_7.
        return list;
    }



    /**
     * Creates a model with the defaults every template in this class shares and no pages yet.
     * Callers must add their page afterwards and then set minPages and maxPages, and any field
     * they want to change, such as templateVersion, must be assigned after this returns.
     */
    private static TemplateModel createTemplate(String id, String name) {
        TemplateModel templateModel = new TemplateModel();
        templateModel.id = id;
        // mode is always 1 here; no factory in this class changes it.
        templateModel.mode = 1;
        // Default that COLLAGE_POSTER_1_6, 2_14, 3_14, 3_15, 3_16, 4_10, 4_11, 4_15 and 5_15
        // overwrite with 1.
        templateModel.templateVersion = 0;

        // Every element coordinate in this class is written for this 1800 by 2400 canvas, so
        // changing it here would leave the literal positions in the factories unscaled.
        templateModel.width = 1800;
        templateModel.height = 2400;
        // Both image limits stay 0; no factory in this class reassigns them.
        templateModel.minImages = 0;
        templateModel.maxImages = 0;

        // A separate field from templateVersion, fixed at 1 for all templates here.
        templateModel.version = 1;
        templateModel.image = coverKey;
        templateModel.name = name;

        // Chained assignment: size receives printSizeId and chooseSize gets the same value.
        templateModel.chooseSize = templateModel.size = printSizeId;
        // Starts empty; each factory adds exactly one page before reading pages.size().
        templateModel.pages = new ArrayList<>();

        // The same product-type string is set on every template built by this class.
        templateModel.setProductType("pintu");

        return templateModel;
    }

}
