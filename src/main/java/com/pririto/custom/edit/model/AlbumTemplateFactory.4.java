package com.pririto.custom.edit.model;

/**
 * Builds the "happybaby" album templates.
 */
public class AlbumTemplateFactory {


    public static final String LOMO_2_PAGE_ID = "TEMPLATE_PAGE_ID_LOMO_2";


    public static final int TEMPLATE_CODE = 3366;

    /**
     * Builds the template for the given page count (20, 26, 32 or 40); the back cover is appended last.
     */
    private static TemplateModel createTemplate(int bookPages) throws Exception {
        // Pages are appended in order 1, 2, 3 and so on, and each supported count ends at its own
        // early return. Every result therefore holds exactly bookPages pages: pages 1 to
        // bookPages-1, then the back cover as the last entry. For 26 that is pages 1–25 plus the
        // back cover, 26 in all.
        String templateName;
        // templateCode is the same for all four counts; only templateName differs between them.
        String templateCode = "xxx";
        int coverFront = 0;

        switch (bookPages) {
            case 20:
                templateName = "happybaby";
                coverFront = 1;
                break;
            case 26:
                templateName = "happybaby_26";
                break;
            case 32:
                templateName = "happybaby_32";
                break;
            case 40:
                templateName = "happybaby_40";
                break;
            default:
                // Any count other than 20, 26, 32 or 40 fails here, before any template or page is
                // created.
                throw new Exception("页数不正确!");
        }

        TemplateModel template = createBaseTemplate(templateName, templateCode);
        // coverFlag is 1 only for the 20-page book; the other three counts leave it at 0.
        template.coverFlag = coverFront;


        // The back cover is created once, with page index -1, before any numbered page. It only
        // enters template.pages in the branch that returns, so it always ends up last in the list.
        TemplateModel.TemplatePage bcpage = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_back_cover", template.width, template.height, -1);

        {
            //背面

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(475, 840, 1529, 1650);
            bcpage.elements.add(slot);
            // Building here does not put the back cover into the list. The returning branch sets
            // bookPages and builds it again before adding it.
            bcpage.build();
        }

        {
            //前面

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_1", template.width, template.height, 1);

            // Only the front page uses the "cover_front" artwork. Through page 33, each numbered
            // page's artwork id is its page number minus one, e.g. page 2 uses "1" and page 21
            // uses "20".
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.width, template.height, "cover_front"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(400, 1448, 597, 601);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1037, 813, 597, 601);
            page.elements.add(slot2);

            TemplateModel.TemplatePage.PhotoSlot slot3 = new TemplateModel.TemplatePage.PhotoSlot(1687, 1448, 597, 601);
            page.elements.add(slot3);

            // The page returned by build(), not page itself, is what goes into template.pages.
            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //2
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_2", template.width, template.height, 2);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "1"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(224, 285, 2031, 2668);
            page.elements.add(slot);
            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);


        }

        {
            //3
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_3", template.width, template.height, 3);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "2"));

            // The photo slot and the text share the -12 degree rotation so the caption lines up
            // with the tilted photo; change both together.
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(498, 320, 1435, 1664, -12f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1004, 2040, 936, 180, 2, -12f);
            text.configure("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }

        {
            //4
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_4", template.width, template.height, 4);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "3"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(335, 687, 1094, 1137, 14.6f);
            page.elements.add(slot);


            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(955, 2183, 829, 862, -22f);
            page.elements.add(slot2);


            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(191, 2828, 720, 170, 2, 0f);
            text.configure("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }


        {
            //5

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_5", template.width, template.height, 5);


            // Pages 5, 12, 26 and 31 are a single full-page slot with no artwork or text.
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, page.width, page.height);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //6
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_6", template.width, template.height, 6);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "5"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(251, 811, 1367, 1707, 6f);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }


        {
            //7
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_7", template.width, template.height, 7);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "6"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(449, 721, 1367, 1724, -10f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(699, 2733, 1507, 104, 1, 11f);
            text.configure("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }


        {
            //8
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_8", template.width, template.height, 8);


            // Here the two slots are added before the full-page artwork, so they come earlier in
            // elements than the image. Pages 18–20, 24, 25, 27, 32–35 and 38 use the same order,
            // while most other pages add the image first; keep each page's order when editing.
            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(114, 326, 1140, 1140);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1238, 375, 1140, 1140);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "7"));

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(188, 2826, 1514, 170, 2, 0f);
            text.configure("", 0, null, 0, "#222222", 66f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }


        {
            //9
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_9", template.width, template.height, 9);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(464, 311, 2015, 3054);
            page.elements.add(slot1);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }


        {
            //10
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_10", template.width, template.height, 10);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "9"));

            // x is -182, so the slot starts left of the page edge and ends at x 2139 (−182 +
            // 2321).
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(-182, 328, 2321, 2704,-7.5f);
            page.elements.add(slot);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }

        {
            //11

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_11", template.width, template.height, 11);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "10"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(250, 820, 1102, 1100, -8.3f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1464, 1607, 841, 841, 4.5f);
            page.elements.add(slot2);


            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(376, 551, 1616, 170, 2, 0f);
            text.configure("", 0, null, 0, "#000000", 58f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }

        {
            //第12页
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_12", template.width, template.height, 12);
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, template.width, template.height);
            page.elements.add(slot);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //13
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_13", template.width, template.height, 13);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "12"));


            // tilted slots are clipped by a polygon path
           {
                // The clip polygon uses page coordinates and lies inside the slot rectangle, x
                // 364..1009 (364 + 645) and y 906..1855 (906 + 949). This polygon has five points;
                // the next slot's has four.
                TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(364, 906, 645, 949, -19f);
                PathModel templatePagePath = new PathModel();
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 373, 911, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 976, 938, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 983, 952, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1000, 1851, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 370, 1818, 0, 0, 0, 0, 0));
                photoSlot.path = templatePagePath;
                page.elements.add(photoSlot);
            }

            {
                // Same 645x949 size and -19 degree tilt as the first slot. Its polygon stays
                // within x 1286..1931 and y 863..1812, again in page coordinates.
                TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(1286, 863, 645, 949, -19f);
                PathModel templatePagePath = new PathModel();
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1296, 868, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1900, 895, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1923, 1808, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1293, 1775, 0, 0, 0, 0, 0));
                photoSlot.path = templatePagePath;
                page.elements.add(photoSlot);
            }


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(862, 2004, 1347, 1015, 10.5f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1108, 728, 1190, 90, 1, 0f);
            text.configure("", 2, null, 0, "#000000", 58f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //14
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_14", template.width, template.height, 14);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(255, 357, 1051, 953,-23f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1226, 1415, 1026, 938,20.5f);
            page.elements.add(slot2);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(425, 3020, 1492, 88, 1, 0f);
            text.configure("", 1, null, 0, "#000000", 58f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }

        {
            //15

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_15", template.width, template.height, 15);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(368, 1204, 1823, 1648,12f);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //16
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_16", template.width, template.height, 16);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "15"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 105, 2221, 3157);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //17

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_17", template.width, template.height, 17);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "16"));


            {
                TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(198, 190, 1163, 1163);
                PathModel templatePagePath = new PathModel();
                // The rounded clip repeats the slot's own rectangle (198, 190, 1163, 1163) with
                // corner radius 67. If the slot moves or resizes, the path must change with it.
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 198, 190, 1163, 1163, 67, 67, 0));

                slot.path = templatePagePath;
                page.elements.add(slot);
            }



            {
                TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1160, 2040, 1163, 1163);
                PathModel templatePagePath = new PathModel();
                // Same rule as the first slot: the rectangle matches the slot at 1160, 2040, and
                // the radius is 67.
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1160, 2040, 1163, 1163, 67,67, 0));

                slot.path = templatePagePath;
                page.elements.add(slot);
            }


            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1160, 1680, 1158, 258, 3, 0f  );
            text.configure("", 0, null, 0, "#000000", 60f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //18
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_18", template.width, template.height, 18);

            // With x at -166, the slot's left edge starts outside the page; it is tilted -6
            // degrees.
            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(-166, 112, 1588, 2515,-6f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1535, 2442, 667, 661,-18.5f);
            page.elements.add(slot2);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17"));

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1560, 1164, 616, 580, 6, 2f);
            text.configure("", 0, null, 0, "#000000", 60f);
            text.effect.strength = 0.04f;
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //19
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_19", template.width, template.height, 19);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(666, 546, 1980, 2392, 7.3f);
            page.elements.add(slot1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18"));

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        //20
        if (20 == bookPages) {
            //增加封底
            {

                // bookPages is set on the shared back cover before it is built and appended, so it
                // carries the count of the book being returned.
                bcpage.bookPages = 20;
                template.pages.add(bcpage.build());
            }


            // Both counts are taken from the list after the back cover is added. For 20 pages,
            // pages 1–19 plus the back cover give 20.
            template.pageCount = template.totalPageCount = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                // totalWeight and totalUnits both end up as the sum of every built page's weight,
                // back cover included.
                total += puzzle.weight;//重算总单位数
            }
            template.totalWeight = template.totalUnits = total;


            return template;
        }


        {
            //20
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_20", template.width, template.height, 20);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(260, 396, 1158, 1158);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1222, 1810, 1158, 1158);
            page.elements.add(slot2);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "19"));


            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1558, 1080, 756, 490, 4, 0f);
            text.configure("", 8, null, 0, "#000000", 60f);
            text.effect.strength = 0.6f;
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //21

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_21", template.width, template.height, 21);
            // The block runs from x 1784 to 2480 (1784 + 696) over the full 3366 height.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1784, 0, 696, 3366, "#d9e4dc"));

            // This rounded rectangle has the same rectangle and radius as the slot and its clip
            // path below (450, 450, 1686, 1686, radius 66). It is added before the slot and
            // carries the shadow. Keep all three in step; the photo ends at 2136 (450 + 1686).
            page.elements.add(new TemplateModel.TemplatePage.RoundRectElement(450, 450, 1686, 1686, "#ffffff", 66, 66, 0f).withShadow(111,10,10, "#BFE59978"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(450, 450, 1686, 1686);

            PathModel templatePagePath = new PathModel();
            templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 450, 450, 1686, 1686, 66, 66, 0));
            page.elements.add(slot.withPath(templatePagePath));



            page.elements.add(new TemplateModel.TemplatePage.ImageElement(174, 2259, 1606, 766, "20"));



            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //22

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_22", template.width, template.height, 22);



            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 338, 2480, 1560, "#D9E4DD"));



            // Each white block is 22 px larger than its slot on every side: 178 + 22 = 200 and
            // 1044 − 1000 = 44. Resize the slot and the block together. Pages 23, 28 and 29 use
            // the same 22 px margin.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(178, 464, 1044, 1344, "#FFFFFF").withShadow(18,0,9, "#4c000000"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1258, 464, 1044, 1344, "#FFFFFF").withShadow(18,0,9, "#4c000000"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(200, 486, 1000, 1300);
            page.elements.add(slot1);
            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1280, 486, 1000, 1300);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(816, 2068, 1288, 1172, "21"));

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //23

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_23", template.width, template.height, 23);


            // Same 22 px margin as page 22: 245 + 22 = 267 and 1992 − 1948 = 44.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(245, 1441, 1992, 1638, "#FFFFFF").withShadow(18,0,9, "#4c000000"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(267, 1463, 1948, 1594);
            page.elements.add(slot1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1244, 702, 984, 232, "22"));
            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1471, 956, 772, 168, 2, 0f);
            text.configure("", 2, null, 0, "#222222", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //24
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_24", template.width, template.height, 24);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(360, 308, 804, 944);
            page.elements.add(slot1);
            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1240, 908, 1054, 1234);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "23"));


            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1094, 2561, 1200, 98, 1, 0f);
            text.configure("", 0, null, 0, "#222222", 66f);
            page.elements.add(text);


 
            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //25

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_25", template.width, template.height, 25);



            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(490, 600, 1100, 1288, 13.8f);
            page.elements.add(slot1);


            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1094, 2168, 804, 944, -23.31f);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "24"));


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        if (26 == bookPages) {
            //增加封底
            {

                bcpage.bookPages = 26;
                template.pages.add(bcpage.build());
            }


            // Same finish as the 20-page branch: pages 1–25 plus the back cover give 26, and the
            // weights are summed again over all of them.
            template.pageCount = template.totalPageCount = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                total += puzzle.weight;//重算总单位数
            }
            template.totalWeight = template.totalUnits = total;


            return template;
        }


        {
            //26

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_26", template.width, template.height, 26);

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, page.width,page.height);
            page.elements.add(slot);



            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //27

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_27", template.width, template.height, 27);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(324, 836, 884, 884);
            page.elements.add(slot1);
            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1284, 836, 884, 884);
            page.elements.add(slot2);



            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "26"));




            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(934, 2215, 942, 80, 1, 0f);
            text.configure("", 1, null, 0, "#000000", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //28

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_28", template.width, template.height, 28);

            // This artwork does not cover the whole page. It spans x 0..1684 and y 394..3366 (394
            // + 2972), and it is added before the white block and slot.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 394, 1684, 2972, "27"));


            // Same 22 px margin: 196 + 22 = 218 and 2084 − 2040 = 44.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(196, 906, 2084, 1898, "#FFFFFF").withShadow(18,0,9, "#4c000000"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(218, 928, 2040, 1854);
            page.elements.add(slot1);



            // The text rectangle is identical to page 27's, at 934, 2215, 942x80.
            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(934, 2215, 942, 80, 1, 0f);
            text.configure("", 1, null, 0, "#000000", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //29

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_29", template.width, template.height, 29);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(301, 754, 1797, 2053, "28"));

            // Both white blocks keep the 22 px margin around their slots: 234 → 256 with 1142 −
            // 1098 = 44, and 1441 → 1463 with 884 − 840 = 44.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(234, 714, 1142, 1142, "#FFFFFF").withShadow(18,0,9, "#4c000000"));

            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1441, 1516, 884, 884, "#FFFFFF").withShadow(18,0,9, "#4c000000"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(256, 736, 1098, 1098);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1463, 1538, 840, 840);
            page.elements.add(slot2);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(394, 2809, 1608, 99, 1, 0);
            text.configure("", 1, null, 0, "#000000", 58f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }



        {
            //30
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_30", template.width, template.height, 30);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "29"));

            // Page 30 repeats page 3's slot and text layout, including the shared -12 degree
            // rotation, but uses artwork "29".
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(498, 320, 1435, 1664, -12f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1004, 2040, 936, 180, 2, -12f);
            text.configure("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);



            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //31
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_31", template.width, template.height, 31);

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, page.width,page.height);
            page.elements.add(slot);



            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        if (32 == bookPages) {
            //增加封底
            {

                bcpage.bookPages = 32;
                template.pages.add(bcpage.build());
            }


            // Pages 1–31 plus the back cover give 32.
            template.pageCount = template.totalPageCount = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                total += puzzle.weight;//重算总单位数
            }
            template.totalWeight = template.totalUnits = total;


            return template;
        }

        {
            //32

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_32", template.width, template.height, 32);

            // Both slots share the same -4.68 degree tilt and the same 1200x1200 size.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(230, 300, 1200, 1200, -4.68f));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1000, 1940, 1200, 1200, -4.68f));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "31"));


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //33

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_33", template.width, template.height, 33);



            // Counterpart of page 10 with the tilt reversed (7.5 against −7.5). The slot ends at x
            // 2661 (341 + 2320).
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(341, 328, 2320, 2704,7.5f);
            page.elements.add(slot);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "32"));


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //34
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_34", template.width, template.height, 34);
            // Pages 34–39 copy earlier pages, artwork ids included: 34 = page 18 ("17"), 35 = page
            // 19 ("18"), 36 = page 14 ("13"), 37 = page 15 ("14"), 38 = page 8 ("7"), 39 = page 9
            // ("8"). An edit to either twin does not carry over to the other.
            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(-166, 112, 1588, 2515,-6f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1535, 2442, 667, 661,-18.5f);
            page.elements.add(slot2);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17"));

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1560, 1164, 616, 580, 6, 2f);
            text.configure("", 0, null, 0, "#000000", 60f);
            text.effect.strength = 0.04f;
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //35
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_35", template.width, template.height, 35);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(666, 546, 1980, 2392, 7.3f));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18"));

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }

        {
            //36
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_36", template.width, template.height, 36);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(255, 357, 1051, 953,-23f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1226, 1415, 1026, 938,20.5f);
            page.elements.add(slot2);


            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(425, 3020, 1492, 88, 1, 0f);
            text.configure("", 1, null, 0, "#000000", 58f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //37
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_37", template.width, template.height, 37);

            // As on page 15, the artwork is added before the slot.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14"));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(368, 1204, 1823, 1648,12f));
            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);
        }


        {
            //38
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_38", template.width, template.height, 38);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(114, 326, 1140, 1140);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1238, 375, 1140, 1140);
            page.elements.add(slot2);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "7"));

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(188, 2826, 1514, 170, 2, 0f);
            text.configure("", 0, null, 0, "#222222", 66f);
            page.elements.add(text);




            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }

        {
            //39
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.baseName, template.baseName + "_39", template.width, template.height, 39);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8"));
            {
                TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(464, 311, 2015, 3054);
                page.elements.add(slot1);
            }

            TemplateModel.TemplatePage puzzles = page.build();
            template.pages.add(puzzles);

        }

        if (40 == bookPages) {
            //增加封底
            {

                bcpage.bookPages = 40;
                template.pages.add(bcpage.build());
            }


            // Pages 1–39 plus the back cover give 40.
            template.pageCount = template.totalPageCount = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                total += puzzle.weight;//重算总单位数
            }
            template.totalWeight = template.totalUnits = total;

            return template;
        }


        return template;
    }


}
