package com.pririto.custom.edit.model;

import com.pririto.custom.define.AppConstants2;

/**
 * Builds album templates entirely in code. Each page is a list of background images, gradients,
 * text and PhotoSlots. Every element's bounds are given as (x, y, width, height) in page pixels.
 */
public class AlbumTemplateFactory {
    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();

    public static final int MODE_DOUBLE = 1;

    public static final int TEMPLATE_CODE = 3366;

    /**
     * Builds the 20-page "美丽日记" template. Pages 0 and 19 are the front and back covers with
     * gradient backgrounds. Inner pages use images named after their heading number ("1" to "18").
     * Photos total 37.
     */
    private static TemplateModel buildFirstTemplate() {
        TemplateModel templateModel = createTemplate("9ch37vbk", "美丽日记");

        // This starts at zero and is only filled in by the check after all pages are built.
        int photoCount = 0;
        //第0页 封面
        {
            // The same constructor pattern is used on every page. The id suffix and the last
            // argument are one more than the page number in the heading comment: heading 0 gives
            // "_1" and 1. The argument before the index equals the number of PhotoSlots added to
            // that page. Keep it in step when a slot is added or removed, or the photo total check
            // at the end will disagree.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_1", 0, templateModel.width, templateModel.height, 1, 1);
            TemplateModel.TemplatePage.GradientElement backElement = new TemplateModel.TemplatePage.GradientElement(0, 0, page.width, page.height);
            // The gradient runs from x -2480 to 2480, while the back cover's runs from 0 to 4960.
            // That is the same 4960-wide gradient shifted by 2480. On a 2480-wide page (176 + 2128
            // + 176 in the second template), the front cover shows its right half and the back
            // cover its left half. Change both offsets together, or the two covers stop matching
            // where they meet.
            backElement.setGradient(-2480f, 0, 2480f, 3366f, "#ffc5d7ae", "#fff6f9f2");
            page.elements.add(backElement);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(483, 378, 1516, 2024);
            page.elements.add(photoSlot1);

            // The frame is added after the slot, and its bounds enclose it: x 449..2033 and y
            // 313..2467, around the slot's 483..1999 and 378..2402. Moving or resizing the slot
            // without the frame can push the photo outside the frame's edges.
            TemplateModel.TemplatePage.ImageElement bizParam11 = new TemplateModel.TemplatePage.ImageElement(449, 313, 1584, 2154, "cover_front");
            page.elements.add(bizParam11);

            //封面字
            TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(449, 2702, 1584, 200, 0x01, 0.0f);
            // The text box uses the frame's x and width (449, 1584), so it stays centred under it.
            // Its top, 2702, is below the frame's bottom at 2467.
            textElement.style = new TemplateModel.TextStyle("美丽日记", 1, null, 1, "#FF5ABA47", "#00000000", 188f);
            page.elements.add(textElement);

            templateModel.pages.add(page.build());
        }

        //第1页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_2", 0, templateModel.width, templateModel.height, 2, 2);
            TemplateModel.TemplatePage.ImageElement bizParam12 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "1");
            page.elements.add(bizParam12);

            // Slots built with a fifth argument take it as a float, which can be fractional, as in
            // -18.8f further on. Slots built with four arguments have no such value.
            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(540, 467, 1579, 1043, -5);
            page.elements.add(photoSlot);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(361, 1858, 1579, 1042, 5);
            page.elements.add(photoSlot2);
            templateModel.pages.add(page.build());
        }

        //第2页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_3", 0, templateModel.width, templateModel.height, 3, 3);
            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "2");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(666, 191, 664, 684);
            //椭圆
            PathModel path1 = new PathModel();
            // The oval repeats the slot's own rectangle in page coordinates: 666, 191, 664, 684.
            // If the slot moves or is resized, this path has to change with it.
            path1.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 666, 191, 664, 684, 0.0f, 0.0f, 0));
            photoSlot3.path = path1;
            page.elements.add(photoSlot3);

            //椭圆
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1331, 571, 512, 526);

            PathModel path2 = new PathModel();
            // The same rule applies here: the oval's bounds are copied from the slot (1331, 571,
            // 512, 526), not made relative to it.
            path2.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 1331, 571, 512, 526, 0.0f, 0.0f, 0));
            photoSlot2.path = path2;
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(468, 1343, 1564, 1660);
            page.elements.add(photoSlot1);
            templateModel.pages.add(page.build());
        }

        //第3页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_4", 0, templateModel.width, templateModel.height, 3, 4);

            TemplateModel.TemplatePage.ImageElement bizParam14 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "3");
            page.elements.add(bizParam14);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(253, 307, 1976, 1102);
            page.elements.add(photoSlot1);

            // The two lower slots are 960 wide, with a 94-pixel gap between them (234 + 960 =
            // 1194, and the next starts at 1288).
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(234, 1865, 960, 1158);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(1288, 1865, 960, 1158);
            page.elements.add(photoSlot3);

            templateModel.pages.add(page.build());
        }

        //第4页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_5", 0, templateModel.width, templateModel.height, 2, 5);
            TemplateModel.TemplatePage.ImageElement bizParam5 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "4");
            page.elements.add(bizParam5);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(192, 244, 1562, 1088);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(497, 1546, 1370, 1478);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.build());
        }

        //第5页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_6", 0, templateModel.width, templateModel.height, 1, 6);
            TemplateModel.TemplatePage.ImageElement bizParam16 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "5");
            page.elements.add(bizParam16);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(297, 549, 1888, 2268);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第6页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_7", 0, templateModel.width, templateModel.height, 1, 7);
            TemplateModel.TemplatePage.ImageElement bizParam17 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "6");
            page.elements.add(bizParam17);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(465, 678, 1552, 1600);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第7页
        {

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_8", 0, templateModel.width, templateModel.height, 1, 8);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(328, 1408, 1778, 1576);
            page.elements.add(photoSlot1);


            // On this page the full-page image is added after the slot. Every other inner page
            // adds the background first, so this element order differs from theirs.
            TemplateModel.TemplatePage.ImageElement bizParam18 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "7");
            page.elements.add(bizParam18);
            templateModel.pages.add(page.build());
        }

        //第8页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_9", 0, templateModel.width, templateModel.height, 1, 9);
            TemplateModel.TemplatePage.ImageElement bizParam18 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8");
            page.elements.add(bizParam18);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(305, 835, 1870, 1296);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第9页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_10", 0, templateModel.width, templateModel.height, 3, 10);
            TemplateModel.TemplatePage.ImageElement bizParam19 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "9");
            page.elements.add(bizParam19);


            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(244, 172, 935, 665);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(431, 1048, 1645, 1174, -10);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(1149, 2458, 1014, 722);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第10页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_11", 0, templateModel.width, templateModel.height, 3, 11);
            TemplateModel.TemplatePage.ImageElement bizParam20 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "10");
            page.elements.add(bizParam20);


            TemplateModel.TemplatePage.PhotoSlot photoSlot4 = new TemplateModel.TemplatePage.PhotoSlot(189, 155, 1191, 1540);
            page.elements.add(photoSlot4);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(189, 1796, 1013, 1314);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1456, 1140, 836, 1086);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.build());
        }

        //第11页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_12", 0, templateModel.width, templateModel.height, 3, 12);

            TemplateModel.TemplatePage.ImageElement bizParam21 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "11");
            page.elements.add(bizParam21);


            TemplateModel.TemplatePage.PhotoSlot photoSlot4 = new TemplateModel.TemplatePage.PhotoSlot(1283, 344, 783, 850, -18.8f);
            page.elements.add(photoSlot4);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(335, 1027, 816, 888, 17.74f);
            page.elements.add(photoSlot3);


            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1182, 2106, 882, 948, -11.5f);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.build());
        }

        //第12页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_13", 0, templateModel.width, templateModel.height, 2, 13);

            TemplateModel.TemplatePage.ImageElement bizParam22 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "12");
            page.elements.add(bizParam22);


            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(360, 478, 1270, 1441);
            PathModel path3 = new PathModel();
            // The rounded-rectangle bounds repeat the slot's page coordinates, with corner radii
            // of 32 in both directions. Edit the slot and the path together.
            path3.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 360, 478, 1270, 1441, 32, 32, 0));
            photoSlot3.path = path3;
            page.elements.add(photoSlot3);

            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot4 = new TemplateModel.TemplatePage.PhotoSlot(360, 2076, 1790, 1140);
            PathModel path4 = new PathModel();
            // The bounds are copied from the slot (360, 2076, 1790, 1140). The 32 radii match the
            // other slot on this page.
            path4.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 360, 2076, 1790, 1140, 32, 32, 0));
            photoSlot4.path = path4;
            page.elements.add(photoSlot4);

            templateModel.pages.add(page.build());
        }

        //第13页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_14", 0, templateModel.width, templateModel.height, 2, 14);

            TemplateModel.TemplatePage.ImageElement bizParam23 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13");
            page.elements.add(bizParam23);


            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot6 = new TemplateModel.TemplatePage.PhotoSlot(713, 455, 1344, 874, -11);
            // The path repeats the slot's unrotated rectangle, even though the slot is built with
            // the extra value -11. The pages that follow use radii of 24 rather than 32.
            PathModel path6 = new PathModel();
            path6.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 713, 455, 1344, 874, 24, 24, 0));
            photoSlot6.path = path6;
            page.elements.add(photoSlot6);


            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(473, 1913, 1430, 930, 6);
            PathModel path5 = new PathModel();
            // The bounds match the slot (473, 1913, 1430, 930). Only the slot carries the value 6;
            // the path action's last argument stays 0.
            path5.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 473, 1913, 1430, 930, 24, 24, 0));
            photoSlot5.path = path5;
            page.elements.add(photoSlot5);

            templateModel.pages.add(page.build());
        }

        //第14页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_15", 0, templateModel.width, templateModel.height, 2, 15);

            TemplateModel.TemplatePage.ImageElement bizParam24 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14");
            page.elements.add(bizParam24);


            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot7 = new TemplateModel.TemplatePage.PhotoSlot(321, 658, 1051, 684, 6);
            PathModel path7 = new PathModel();
            // This copies the slot rectangle 321, 658, 1051, 684 with radii of 24.
            path7.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 321, 658, 1051, 684, 24, 24, 0));
            photoSlot7.path = path7;
            page.elements.add(photoSlot7);

            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot6 = new TemplateModel.TemplatePage.PhotoSlot(484, 1893, 1496, 974, -12);
            PathModel path6 = new PathModel();
            // This copies the slot rectangle 484, 1893, 1496, 974 with radii of 24.
            path6.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 484, 1893, 1496, 974, 24, 24, 0));
            photoSlot6.path = path6;
            page.elements.add(photoSlot6);

            templateModel.pages.add(page.build());
        }

        //第15页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_16", 0, templateModel.width, templateModel.height, 1, 16);

            TemplateModel.TemplatePage.ImageElement bizParam25 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "15");
            page.elements.add(bizParam25);


            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(339, 1040, 1803, 1287);
            page.elements.add(photoSlot5);

            templateModel.pages.add(page.build());
        }

        //第16页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_17", 0, templateModel.width, templateModel.height, 1, 17);
            TemplateModel.TemplatePage.ImageElement bizParam26 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "16");
            page.elements.add(bizParam26);


            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(204, 1356, 2098, 1362);
            page.elements.add(photoSlot5);

            templateModel.pages.add(page.build());
        }

        //第17页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_18", 0, templateModel.width, templateModel.height, 2, 18);

            TemplateModel.TemplatePage.ImageElement bizParam26 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17");
            page.elements.add(bizParam26);


            TemplateModel.TemplatePage.PhotoSlot photoSlot6 = new TemplateModel.TemplatePage.PhotoSlot(1469, 292, 722, 888);
            page.elements.add(photoSlot6);

            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(210, 1520, 1360, 1656);
            page.elements.add(photoSlot5);
            templateModel.pages.add(page.build());
        }

        //第18页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_19", 0, templateModel.width, templateModel.height, 2, 19);

            TemplateModel.TemplatePage.ImageElement bizParam27 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18");
            page.elements.add(bizParam27);


            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(195, 186, 2092, 1452);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(195, 1791, 1156, 1422);
            page.elements.add(photoSlot2);
            templateModel.pages.add(page.build());
        }

        //第19页 封底
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_20", 0, templateModel.width, templateModel.height, 1, 20);

            TemplateModel.TemplatePage.GradientElement backElement = new TemplateModel.TemplatePage.GradientElement(0, 0, page.width, page.height);
            // This is the other half of the front cover's gradient, which runs from -2480 to 2480.
            // Keep both the 4960 span and the 3366 height the same as there.
            backElement.setGradient(0f, 0, 4960f, 3366f, "#ffc5d7ae", "#fff6f9f2");
            page.elements.add(backElement);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(902, 1158, 678, 1051);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.ImageElement bizParam28 = new TemplateModel.TemplatePage.ImageElement(178, 1131, 1420, 2158, "cover_back");
            page.elements.add(bizParam28);

            templateModel.pages.add(page.build());
        }



        // These two counts come from the list size, so they must be set after the last page is
        // added. For this template both are 20.
        templateModel.pageCount = templateModel.pages.size();
        templateModel.totalPages = templateModel.pages.size();
        //校验照片总数
        for(TemplateModel.TemplatePage page : templateModel.pages) {
            photoCount += page.photoCount;
        }
        // A mismatch is only logged. The template is still returned and used as built.
        if(photoCount != templateModel.photoCount) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }
        return templateModel;
    }

    /**
     * Builds the 20-page "珍惜时光" template. The covers use the "cover_front" and "cover_back"
     * images, and photos total 33. Pages 6, 7, 10, 12 and 15 have no background image, only one
     * large slot.
     */
    private static TemplateModel buildSecondTemplate() {
        TemplateModel templateModel = createTemplate("m90qcj5h", "珍惜时光");

        // This starts at zero and is only filled in by the check after all pages are built.
        int photoCount = 0;
        //第0页 封面
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_1", 0, templateModel.width, templateModel.height, 1, 1);

            // The image is sized from the template rather than from the page. These are the same
            // width and height the page was built with just above.
            TemplateModel.TemplatePage.ImageElement bizParam12 = new TemplateModel.TemplatePage.ImageElement(0, 0, templateModel.width, templateModel.height, "cover_front");
            page.elements.add(bizParam12);


            // Side margins are 176 on both sides (176 + 2128 + 176 = 2480). The inner pages 1 and
            // 3 reuse the same x and width.
            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(176, 632, 2128, 2322);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第1页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_2", 0, templateModel.width, templateModel.height, 1, 2);
            TemplateModel.TemplatePage.ImageElement bizParam12 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "1");
            page.elements.add(bizParam12);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(176, 377, 2128, 1520);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }

        //第2页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_3", 0, templateModel.width, templateModel.height, 2, 3);

            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "2");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(514, 176, 1452, 924);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(514, 1174, 1452, 924);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }

        //第3页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_4", 0, templateModel.width, templateModel.height, 2, 4);

            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "3");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(176, 419, 2128, 1504);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(176, 2225, 2128, 834);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }

        //第4页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_5", 0, templateModel.width, templateModel.height, 1, 5);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "4");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(535, 290, 1410, 2100);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }


        //第5页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_6", 0, templateModel.width, templateModel.height, 2, 6);
            TemplateModel.TemplatePage.ImageElement bizParam16 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "5");
            page.elements.add(bizParam16);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(281, 648, 600, 924);
            page.elements.add(photoSlot2);
            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(995, 648, 1088, 1420);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第6页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_7", 0, templateModel.width, templateModel.height, 1, 7);

            // There is no background image on this page. The slot has margins of 216 top and
            // bottom (216 + 2934 + 216 = 3366). Pages 10, 12 and 15 use nearly the same rectangle.
            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(218, 216, 2044, 2934);
            page.elements.add(photoSlot);
            templateModel.pages.add(page.build());
        }

        //第7页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_8", 0, templateModel.width, templateModel.height, 1, 8);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(337, 292, 1806, 2788);
            page.elements.add(photoSlot1);


            templateModel.pages.add(page.build());
        }

        //第8页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_9", 0, templateModel.width, templateModel.height, 2, 9);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(307, 306, 930, 754);
            page.elements.add(photoSlot1);

            // The two slots share top and height. A 5-pixel gap separates them: the first ends at
            // 307 + 930 = 1237 and the second starts at 1242.
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1242, 306, 546, 754);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.build());
        }

        //第9页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_10", 0, templateModel.width, templateModel.height, 3, 10);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "9");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(296, 366, 1150, 854);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1493, 1352, 722, 1070);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(884, 1511, 572, 948);
            page.elements.add(photoSlot3);

            templateModel.pages.add(page.build());
        }

        //第10页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_11", 0, templateModel.width, templateModel.height, 1, 11);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(229, 216, 2022, 2934);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第11页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_12", 0, templateModel.width, templateModel.height, 3, 12);

            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "11");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(230, 713, 992, 968);
            page.elements.add(photoSlot1);

            // Two slots of equal size, 862 by 1244, sit side by side at x 230 and 1220 on the same
            // row.
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1220, 1844, 862, 1244);
            page.elements.add(photoSlot2);
            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(230, 1844, 862, 1244);
            page.elements.add(photoSlot3);

            templateModel.pages.add(page.build());
        }

        //第12页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_13", 0, templateModel.width, templateModel.height, 1, 13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(219, 216, 2042, 2934);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第13页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_14", 0, templateModel.width, templateModel.height, 2, 14);
            TemplateModel.TemplatePage.ImageElement bizParam14 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13");
            page.elements.add(bizParam14);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(219, 666, 2042, 1758);
            page.elements.add(photoSlot2);
            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(1768, 2605, 432, 432);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第14页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_15", 0, templateModel.width, templateModel.height, 1, 15);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(306, 275, 1868, 2576);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }

        //第15页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_16", 0, templateModel.width, templateModel.height, 1, 16);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(218, 216, 2044, 2934);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }

        //第16页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_17", 0, templateModel.width, templateModel.height, 2, 17);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "16");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(1256, 327, 854, 554);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(230, 1473, 1300, 1030);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.build());
        }

        //第17页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_18", 0, templateModel.width, templateModel.height, 1, 18);
            TemplateModel.TemplatePage.ImageElement bizParam16 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17");
            page.elements.add(bizParam16);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(189, 878, 2102, 2228);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.build());
        }

        //第18页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_19", 0, templateModel.width, templateModel.height, 2, 19);

            TemplateModel.TemplatePage.ImageElement bizParam9 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18");
            page.elements.add(bizParam9);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(1191, 251, 906, 598);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(983, 887, 1320, 2218);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }

        //第19页 封底
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.code, templateModel.code + "_20", 0, templateModel.width, templateModel.height, 3, 20);

            TemplateModel.TemplatePage.ImageElement bizParam18 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "cover_back");
            page.elements.add(bizParam18);

            // The three slots share size 912 by 708. They are centred horizontally: (2480 - 912) /
            // 2 = 784. The cover image is added before them.
            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(784, 491, 912, 708);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(784, 1282, 912, 708);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(784, 2093, 912, 708);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.build());
        }


        // These are set only after the back cover is added, so both are 20.
        templateModel.pageCount = templateModel.pages.size();
        templateModel.totalPages = templateModel.pages.size();

        //校验照片总数
        for(TemplateModel.TemplatePage page : templateModel.pages) {
            photoCount += page.photoCount;
        }
        // A mismatch is only logged. The template is returned regardless.
        if(photoCount != templateModel.photoCount) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }

        return templateModel;
    }


}
