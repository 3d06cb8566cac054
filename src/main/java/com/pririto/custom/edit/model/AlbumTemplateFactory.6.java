package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ImageElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.PhotoSlot;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.TextElement;

public class AlbumTemplateFactory {

    public static final int TEMPLATE_CODE = 3366;

    public static final App.PrintSizeType SIX_INCH_D_PRINT_SIZE = App.PrintSizeType.SIX_INCH_D;

    /**
     * Builds the "趣味童年" album for exactly 20, 26, 32 or 40 pages. Pages are appended in book
     * order, and the method returns once the list reaches the requested size. The back cover is
     * added last each time, so it always ends the list.
     */
    private static TemplateModel createChildhoodTemplate(int temPageCount) throws Exception {
        int pageCt;
        String dir;
        if(temPageCount==20){
            pageCt = 1;
            dir = "childhood";
        }else if(temPageCount==26){
            pageCt = 0;
            dir = "childhood_26";
        }else if(temPageCount==32){
            pageCt = 0;
            dir = "childhood_32";
        }else if(temPageCount==40){
            pageCt = 0;
            dir = "childhood_40";
        }else {
            // Any other page count fails here, before createTemplate is called or any page exists.
            throw new Exception("页数不正确!");
        }
        // The asset folder follows the page count: "childhood" for 20, then "childhood_26",
        // "childhood_32" or "childhood_40".
        TemplateModel template = createTemplate(dir, "趣味童年");
        // variant is 1 only for the 20-page book and 0 for the three longer ones.
        template.variant = pageCt;
        int idx = 0;

        //封底
        TemplatePage egde = new TemplatePage(
            template.baseName,
            template.baseName + "_back_cover",
            template.width,
            template.height,
            -1);
        {
            // The back cover is made first, with index -1. It is kept out of template.pages until
            // one of the closing checks below adds it, so no interior page can follow it.
            ImageElement element = new ImageElement(0, 0, egde.width, egde.height, "cover_back");
            egde.elements.add(element);
            {
                // y works out to 1097-10+3 = 1090. The oval starts at 365,1100 against the slot's
                // 358,1090, so moving the slot means moving the oval by the same amount.
                PhotoSlot photoSlot = new PhotoSlot(
                    358,
                    1097-10+3,
                    1032, 1034
                );
                PathModel path = new PathModel();
                // This slot uses a raw ADD_OVAL action, while interior pages use the oval()
                // helper. The three trailing zeros match the second back-cover slot.
                photoSlot.path = path
                    .addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL,
                        365, 1100, 1014, 1014, 0, 0, 0));
                egde.elements.add(photoSlot);
            }
            {
                // The second back-cover slot sits at 1044,2077 with size 746x748. Its oval starts
                // at 1049,2084 with size 732x732, so keep the two numbers in step.
                PhotoSlot photoSlot = new PhotoSlot(
                    1044,
                    2077,
                    746, 748
                );
                PathModel path = new PathModel();
                photoSlot.path = path
                    .addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL,
                        1049, 2084, 732, 732, 0, 0, 0));
                egde.elements.add(photoSlot);
            }
            // This first build runs before totalPages is set. Each closing branch sets totalPages
            // and calls build() again before adding the page.
            egde.build();
        }

        {
            // The front cover takes index 1 and the name baseName_1. Every later page
            // pre-increments idx, so names and indices run 1, 2, 3... without gaps, while the back
            // cover keeps -1.
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, template.width, template.height, "cover_front");
                page.elements.add(element);
                // The slot works out to x 182+6 = 188, y 756-6 = 750, width 2128 and height 1904+6
                // = 1910.
                PhotoSlot photoSlot = new PhotoSlot(
                    182+6,
                    756-6,
                    2128, 1904+6
                );
                page.elements.add(photoSlot);
            }

            page.build();
            template.pages.add(page);
        }

        {
            // This layout (image "1", one slot) is copied verbatim in the 26- and 40-page runs. An
            // edit here has to be repeated in those copies, or the repeated pages will differ from
            // the first one.
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                // y is 764+9 = 773. The trailing -11 is the same value given to both slots on the
                // image "2" page.
                PhotoSlot photoSlot = new PhotoSlot(
                    436,
                    764+9,
                    1538,1466, -11);
                page.elements.add(photoSlot);

            }
            {
                // On this page the full-page image goes into elements after the slot. On the front
                // cover and pages "3", "4" and "7" it goes first. The order varies from page to
                // page, so keep each one as written.
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "1");
                page.elements.add(element);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                // This slot is at x 289+7 = 296, y 770+8 = 778. The second slot is at 1511+9 =
                // 1520, 1416+8 = 1424 with size 836-2 by 794-2 = 834x792.
                PhotoSlot photoSlot = new PhotoSlot(
                    289+7,
                    770+8,
                    984, 940, -11);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1511+9,
                    1416+8,
                    836-2, 794-2,
                    -11);
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "2");
                page.elements.add(element);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "3");
                page.elements.add(element);
            }
            {
                // Each oval on this page starts a few units past its slot's corner (173,574
                // against 162,564) and uses smaller numbers (893x931 against 926x948). Move each
                // slot and its oval together.
                PhotoSlot photoSlot = new PhotoSlot(
                    162,
                    564,
                    926, 948);
                PathModel path = new PathModel();
                photoSlot.path = path
                    .oval(173, 574,
                        893, 931);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    840,
                    1402,
                    778, 796);
                PathModel path = new PathModel();
                photoSlot.path = path.oval(850, 1411,
                    750, 780);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1615,
                    1059,
                    692, 712);
                PathModel path = new PathModel();
                photoSlot.path = path.oval(1624, 1067,
                    668, 698);
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "4");
                page.elements.add(element);
            }

            {
                // The +0 and -0 leave the values 815, 621 and 1482.
                PhotoSlot photoSlot = new PhotoSlot(
                    815 + 0,
                    621 + 0,
                    1482 - 0,
                    2076
                );
                page.elements.add(photoSlot);
            }

            {
                // y is 2776-2 = 2774. This is the only text box set to #ffffff.
                TextElement text = new TextElement(800, 2776 - 2, 1300, 98, 1, 0);
                text.setStyle("", 0, null, 0, "#ffffff", 68);
                page.elements.add(text);
            }

            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    174,
                    910,
                    1344, 1740,
                    -9
                );
                page.elements.add(photoSlot);
            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "5");
                page.elements.add(element);
            }
            {
                // x is 355+19-19 = 355.
                TextElement text = new TextElement(355 + 19 - 19, 2886, 1400, 104, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                // The trailing value here is fractional (-7.4f), where most slots pass whole
                // numbers. 775+0 is 775.
                PhotoSlot photoSlot = new PhotoSlot(
                    72,
                    775 + 0,
                    2330, 1830, -7.4f
                );
                page.elements.add(photoSlot);
            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "6");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(814, 462, 1300, 110, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "7");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    184,
                    1170,
                    744, 954
                );
                page.elements.add(photoSlot);
            }
            {
                // x is 973+3 = 976, which leaves a 48-unit gap after the first slot's right edge
                // at 184+744 = 928. Both slots are 744x954 at y 1170.
                PhotoSlot photoSlot = new PhotoSlot(
                    973 + 3,
                    1170,
                    744, 954
                );
                page.elements.add(photoSlot);
            }
            {
                // Width is 1260-60 = 1200.
                TextElement text = new TextElement(370, 2220, 1260-60, 90, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "8");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    846,
                    667,
                    1382, 1990
                );
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "9");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                        312,
                        1168,
                        876, 1108
                );
                PathModel path = new PathModel();
                // The oval's third value is 823+3 = 826.
                photoSlot.path = path.oval(339, 1185, 823+3, 1078);
                page.elements.add(photoSlot);
            }
            {
                // x is 1483+3+5 = 1491 and width is 589+3+8 = 600. The oval given through withPath
                // starts at 1510,1092 with size 566x736.
                PhotoSlot photoSlot = new PhotoSlot(
                        1483+3+5,
                        1080,
                        589+3+8, 758
                );
                page.elements.add(photoSlot.withPath(new PathModel().oval(1510, 1092, 566, 736)));
            }
            {
                // This text box, together with its style, matches the one on the image "10" page
                // exactly.
                TextElement text = new TextElement(589, 2480, 1320, 122, 1, 0);
                // setStyle's second argument is 1 on pages "9" and "10", 2 on page "18" and 0
                // everywhere else.
                text.setStyle("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "10");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    67,
                    976,
                    2130, 1438
                );

                PathModel path = new PathModel();
                // The four points outline a quadrilateral. The top edge runs from x 601 to 2172 at
                // y 995, the right edge drops to y 2402, and the bottom edge returns to x 108
                // (70+4+34). The left side therefore slants from x 601 down to x 108. All points
                // lie within the slot's span of 67..2197 by 976..2414.
                photoSlot.path = path
                    .moveTo(601, 995)
                    .lineTo(2172, 995)
                    .lineTo(2172, 2402)
                    .lineTo(70 + 4 + 34, 2402);
                page.elements.add(photoSlot);
            }
            {
                TextElement text = new TextElement(589, 2480, 1320, 122, 1, 0);
                text.setStyle("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height,idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "11");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    519,
                    424,
                    1680, 2412,
                    -5.5f
                );
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "12");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    987,
                    983,
                    896, 1288,
                    5
                );
                page.elements.add(photoSlot);
            }
            {
                TextElement text = new TextElement(872, 2717, 1122, 96, 1, 0);
                text.setStyle("", 0, null, 0, "#4e9f20", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);

        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "13");
                page.elements.add(element);
            }
            {
                // x is 0 with width 2234, and y is 644-2 = 642.
                PhotoSlot photoSlot = new PhotoSlot(
                    0,
                    644-2,
                    2234, 1528
                );
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "14");
                page.elements.add(element);
            }
            {
                // x is 152+3 = 155 with width 2172, so the right edge is 2327, against 2234 on the
                // previous page. y is 644-2 = 642, as on the previous page.
                PhotoSlot photoSlot = new PhotoSlot(
                    152+3,
                    644-2,
                    2172, 1528
                );
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "15");
                page.elements.add(element);
            }
            {
                // The size works out to 1062-4 = 1058 by 1560+4-4 = 1560. Both slots on this page,
                // and the slot on page "16", are therefore 1058x1560. The gap from 130+1058 = 1188
                // to the next slot at 1235 is 47.
                PhotoSlot photoSlot = new PhotoSlot(
                    130,
                    1096,
                    1062-4, 1560+4-4
                );
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1235,
                    1096,
                    1058, 1560
                );
                page.elements.add(photoSlot);
            }

            {
                TextElement text = new TextElement(136, 882, 1500, 86, 1, 0);
                text.setStyle("", 0, null, 0, "#c2ece0", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "16");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    180,
                    1096,
                    1058, 1560
                );
                page.elements.add(photoSlot);
            }

            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                // The two slots share the size 800x734 but sit at slightly different heights: y
                // 1317 here and 1314 for the next one.
                PhotoSlot photoSlot = new PhotoSlot(
                    188,
                    1317,
                    800, 734
                );
                page.elements.add(photoSlot);
            }

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1075,
                    1314,
                    800, 734
                );
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "17");
                page.elements.add(element);
            }
            {
                // This text box differs from the others in three ways. It passes 3 where the
                // others pass 1, ends setStyle with 56 instead of 68, and sets a border width of
                // 0.06f. Its height is 222+30 = 252.
                TextElement text = new TextElement(1064, 2118, 700, 222+30, 3, 0);
                text.setStyle("", 0, null, 0, "#435518", 56);
                text.border.width =0.06f;
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    166,
                    852,
                    2150, 1564
                );
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "18");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(1220, 2485, 1086, 108, 1, 0);
                // setStyle's second argument is 2 only on this page.
                text.setStyle("", 2, null, 0, "#435518", 68);
                page.elements.add(text);
            }
            page.build();

            template.pages.add(page);
        }
        // Once the requested page count is reached, the back cover closes the book
        if(temPageCount==20){
            {
                // totalPages is set before the second build() so that call sees the final count.
                // The back cover becomes page 20 of the list.
                egde.totalPages=20;
                egde.build();
                template.pages.add(egde);
            }
            // Both counts come from pages.size(). Here that is 20: the front cover, pages "1" to
            // "18" and the back cover.
            template.pageCount = template.totalPageCount = template.pages.size();
            // The sum covers every page, back cover included. weight and totalWeight receive the
            // same value.
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.weight;
            }
            template.weight = weight;
            template.totalWeight = weight;
            return template;
        }



        // From here on, page is declared at method level. The later closing loops therefore name
        // their variable pagex, because Java rejects a second local named page while this one is
        // in scope.
        TemplatePage page = null;
        {
            // The extension for 26 pages and more starts here, and idx continues from 19 to 20.
            // This run repeats the layouts of pages "1" to "6", which brings the list to 25 pages
            // before the back cover.
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    436,
                    764+9,
                    1538,1466, -11);
                page.elements.add(photoSlot);

            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "1");
                page.elements.add(element);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    289+7,
                    770+8,
                    984, 940, -11);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1511+9,
                    1416+8,
                    836-2, 794-2,
                    -11);
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "2");
                page.elements.add(element);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "3");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    162,
                    564,
                    926, 948);
                PathModel path = new PathModel();
                photoSlot.path = path
                    .oval(173, 574,
                        893, 931);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    840,
                    1402,
                    778, 796);
                PathModel path = new PathModel();
                photoSlot.path = path.oval(850, 1411,
                    750, 780);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1615,
                    1059,
                    692, 712);
                PathModel path = new PathModel();
                photoSlot.path = path.oval(1624, 1067,
                    668, 698);
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "4");
                page.elements.add(element);
            }

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    815 + 0,
                    621 + 0,
                    1482 - 0,
                    2076
                );
                page.elements.add(photoSlot);
            }

            {
                TextElement text = new TextElement(800, 2776 - 2, 1300, 98, 1, 0);
                text.setStyle("", 0, null, 0, "#ffffff", 68);
                page.elements.add(text);
            }

            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    174,
                    910,
                    1344, 1740,
                    -9
                );
                page.elements.add(photoSlot);
            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "5");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(355 + 19 - 19, 2886, 1400, 104, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    72,
                    775 + 0,
                    2330, 1830, -7.4f
                );
                page.elements.add(photoSlot);
            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "6");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(814, 462, 1300, 110, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        // 26 = 19 numbered pages from the first run + 6 repeated pages + the back cover.
        if(temPageCount==26){
            {
                // Same closing step as the 20-page branch, with the count set to 26.
                egde.totalPages=26;
                egde.build();
                template.pages.add(egde);
            }
            template.pageCount = template.totalPageCount = template.pages.size();
            int weight = 0;
            for (TemplatePage pagex : template.pages) {
                weight += pagex.weight;
            }
            template.weight = weight;
            template.totalWeight = weight;
            return template;
        }

        {
            // This run repeats pages "7" to "12" with idx 26 to 31, for the 32- and 40-page books.
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "7");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    184,
                    1170,
                    744, 954
                );
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    973 + 3,
                    1170,
                    744, 954
                );
                page.elements.add(photoSlot);
            }
            {
                TextElement text = new TextElement(370, 2220, 1260-60, 90, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "8");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    846,
                    667,
                    1382, 1990
                );
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "9");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                        312,
                        1168,
                        876, 1108
                );
                PathModel path = new PathModel();
                photoSlot.path = path.oval(339, 1185, 823+3, 1078);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                        1483+3+5,
                        1080,
                        589+3+8, 758
                );
                page.elements.add(photoSlot.withPath(new PathModel().oval(1510, 1092, 566, 736)));
            }
            {
                TextElement text = new TextElement(589, 2480, 1320, 122, 1, 0);
                text.setStyle("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "10");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    67,
                    976,
                    2130, 1438
                );

                PathModel path = new PathModel();
                photoSlot.path = path
                    .moveTo(601, 995)
                    .lineTo(2172, 995)
                    .lineTo(2172, 2402)
                    .lineTo(70 + 4 + 34, 2402);
                page.elements.add(photoSlot);
            }
            {
                TextElement text = new TextElement(589, 2480, 1320, 122, 1, 0);
                text.setStyle("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height,idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "11");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    519,
                    424,
                    1680, 2412,
                    -5.5f
                );
                page.elements.add(photoSlot);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "12");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    987,
                    983,
                    896, 1288,
                    5
                );
                page.elements.add(photoSlot);
            }
            {
                TextElement text = new TextElement(872, 2717, 1122, 96, 1, 0);
                text.setStyle("", 0, null, 0, "#4e9f20", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);

        }

        // 32 = 25 pages + 6 more + the back cover.
        if(temPageCount==32){
            {
                // Same closing step, with the count set to 32.
                egde.totalPages=32;
                egde.build();
                template.pages.add(egde);
            }
            template.pageCount = template.totalPageCount = template.pages.size();
            int weight = 0;
            for (TemplatePage pagex : template.pages) {
                weight += pagex.weight;
            }
            template.weight = weight;
            template.totalWeight = weight;
            return template;
        }

        {
            // The 40-page extension repeats "15" to "18", then "5", "6", "1" and "2", with idx 32
            // to 39. Pages "13" and "14" appear only in the first run.
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "15");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    130,
                    1096,
                    1062-4, 1560+4-4
                );
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1235,
                    1096,
                    1058, 1560
                );
                page.elements.add(photoSlot);
            }

            {
                TextElement text = new TextElement(136, 882, 1500, 86, 1, 0);
                text.setStyle("", 0, null, 0, "#c2ece0", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "16");
                page.elements.add(element);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    180,
                    1096,
                    1058, 1560
                );
                page.elements.add(photoSlot);
            }

            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    188,
                    1317,
                    800, 734
                );
                page.elements.add(photoSlot);
            }

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1075,
                    1314,
                    800, 734
                );
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "17");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(1064, 2118, 700, 222+30, 3, 0);
                text.setStyle("", 0, null, 0, "#435518", 56);
                text.border.width =0.06f;
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    166,
                    852,
                    2150, 1564
                );
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "18");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(1220, 2485, 1086, 108, 1, 0);
                text.setStyle("", 2, null, 0, "#435518", 68);
                page.elements.add(text);
            }
            page.build();

            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    174,
                    910,
                    1344, 1740,
                    -9
                );
                page.elements.add(photoSlot);
            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "5");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(355 + 19 - 19, 2886, 1400, 104, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    72,
                    775 + 0,
                    2330, 1830, -7.4f
                );
                page.elements.add(photoSlot);
            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "6");
                page.elements.add(element);
            }
            {
                TextElement text = new TextElement(814, 462, 1300, 110, 1, 0);
                text.setStyle("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    436,
                    764+9,
                    1538,1466, -11);
                page.elements.add(photoSlot);

            }
            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "1");
                page.elements.add(element);
            }
            page.build();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.baseName,
                template.baseName + "_" + ++idx,
                template.width,
                template.height, idx);

            {
                PhotoSlot photoSlot = new PhotoSlot(
                    289+7,
                    770+8,
                    984, 940, -11);
                page.elements.add(photoSlot);
            }
            {
                PhotoSlot photoSlot = new PhotoSlot(
                    1511+9,
                    1416+8,
                    836-2, 794-2,
                    -11);
                page.elements.add(photoSlot);
            }

            {
                ImageElement element = new ImageElement(0, 0, page.width, page.height, "2");
                page.elements.add(element);
            }
            page.build();
            template.pages.add(page);
        }
        // 40 = 31 pages + 8 more + the back cover.
        if(temPageCount==40){
            {
                // Same closing step, with the count set to 40.
                egde.totalPages=40;
                egde.build();
                template.pages.add(egde);
            }
            template.pageCount = template.totalPageCount = template.pages.size();
            int weight = 0;
            for (TemplatePage pagex : template.pages) {
                weight += pagex.weight;
            }
            template.weight = weight;
            template.totalWeight = weight;
            return template;
        }
        return template;
    }

}
