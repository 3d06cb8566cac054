package com.pririto.custom.edit.model;

/**
 * 相册模板工厂类
 * 用于动态创建标准相册的模板模型数据
 */
public class AlbumTemplateFactory {
    
    public static final int TEMPLATE_CODE = 3366;
    /**
     * LOMO专用页固定 ID。
     */
    public static final String LOMO_PAGE_ID = "TEMPLATE_PAGE_ID_LOMO";
    
    /**
     * 创建宝贝生日的模板模型，页数只支持 20、26、32、40
     */
    private static TemplateModel buildBabyBirthdayModel(int pageCount) throws Exception{
        String fileName;
        // Only 20, 26, 32 and 40 are accepted. Any other value, including 0 or a negative count,
        // throws before createTemplate is called. Nothing is rounded to the nearest supported
        // size.
        switch (pageCount){
            case 20:
                fileName = "babybirthday";
                break;
            case 26:
                fileName = "babybirthday_26";
                break;
            case 32:
                fileName = "babybirthday_32";
                break;
            case 40:
                fileName = "babybirthday_40";
                break;
            default:
                throw new Exception("页数不正确!");
        }

        // The id, width and height from this model are passed to every page below. Page ids are
        // formed from model.id plus a suffix, so they are distinct within one template.
        TemplateModel model = createTemplate(fileName, "宝贝生日");

        // The back cover is built before the inner pages with a placeholder index of -1, because
        // its final position depends on pageCount. At each of the four exits it gets its real
        // index (20, 26, 32 or 40) just before it is appended, so it always ends up as the last
        // page. Its id suffix "_back_cover" stays the same whatever index it gets.
        TemplateModel.TemplatePage pageB = new TemplateModel.TemplatePage(model.id, model.id + "_back_cover", model.width, model.height, -1);
        pageB.elements.add(new TemplateModel.TemplatePage.PhotoSlot(610, 1127, 1266, 990));
        // The back cover's artwork is sized from pageB's own width and height, which were taken
        // from the model when pageB was created.
        pageB.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pageB.width, pageB.height,"cover_back"));
        TemplateModel.TemplatePage.TextElement pageBText = new TemplateModel.TemplatePage.TextElement(1090, 2420, 800, 72, 1, 0.0F);
        pageBText.setText("HAPPY BIRTHDAY",0, null, 0, "#4c565f", 72.0F);
        pageB.elements.add(pageBText);
        pageB.build();

        // Page variables are numbered one below their position. pageN gets index N+1 and id suffix
        // "_N+1", so page0 has index 1 and id model.id + "_1". Background images follow the
        // variable number ("1" for page1 through "18" for page18). From page100 on the numbering
        // continues at index 20 with image "19". When inserting or removing a page, keep the
        // index, the id suffix and the image name in step, and shift every page after it.
        TemplateModel.TemplatePage page0 = new TemplateModel.TemplatePage(model.id, model.id + "_1", model.width, model.height,1);
        page0.elements.add(new TemplateModel.TemplatePage.PhotoSlot(336, 1354, 1806, 1416));
        page0.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"cover_front"));
        TemplateModel.TemplatePage.TextElement page0Text = new TemplateModel.TemplatePage.TextElement(820, 2990, 800, 170, 1, 0.0F);
        page0Text.setText("MY BABY",1, null, 0, "#4c565f", 170.0F);
        page0.elements.add(page0Text);
        model.pages.add(page0.build());

        TemplateModel.TemplatePage page1 = new TemplateModel.TemplatePage(model.id, model.id + "_2", model.width, model.height,2);
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(178,952,884,1204));
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1098,952,1204,1204));
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(178,2192,1284,804));
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1498,2192,804,804));
        page1.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1"));
        TemplateModel.TemplatePage.TextElement page1Text = new TemplateModel.TemplatePage.TextElement(178, 3070, 1000, 100, 1, 0.0F);
        page1Text.setText("happy family",0, null, 0, "#ff7bac", 100.0F);
        page1.elements.add(page1Text);
        model.pages.add(page1.build());

        TemplateModel.TemplatePage page2 = new TemplateModel.TemplatePage(model.id, model.id + "_3", model.width, model.height,3);
        page2.elements.add(new TemplateModel.TemplatePage.PhotoSlot(286, 418, 1904, 1904));
        page2.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"2"));
        model.pages.add(page2.build());

        TemplateModel.TemplatePage page3 = new TemplateModel.TemplatePage(model.id, model.id + "_4", model.width, model.height,4);
        page3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(288, 1030, 1904, 1304));
        page3.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"3"));
        TemplateModel.TemplatePage.TextElement page3Text = new TemplateModel.TemplatePage.TextElement(1593, 2718, 800, 358, 4, 0.0F);
        page3Text.setText("Baby one\n one full year\n of life, love \nyou mua.",0, null, 0, "#d9962e", 100.0F);
        page3.elements.add(page3Text);
        model.pages.add(page3.build());

        TemplateModel.TemplatePage page4 = new TemplateModel.TemplatePage(model.id, model.id + "_5", model.width, model.height,5);
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(368, 236, 1904, 1578, 15.0F));
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(280, 1824, 904, 1304));
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1400, 2224, 704, 904));
        page4.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0,  model.width, model.height,"4"));
        model.pages.add(page4.build());

        TemplateModel.TemplatePage page5 = new TemplateModel.TemplatePage(model.id, model.id + "_6", model.width, model.height,6);
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(838, 376, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(228, 1288, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1448, 1288, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(838, 2190, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"5"));
        model.pages.add(page5.build());

        TemplateModel.TemplatePage page6 = new TemplateModel.TemplatePage(model.id, model.id + "_7", model.width, model.height,7);
        page6.elements.add(new TemplateModel.TemplatePage.PhotoSlot(348, 1778, 1904, 1364));
        page6.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"6"));
        page6.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1278, 178, 1104, 1504));
        model.pages.add(page6.build());

        TemplateModel.TemplatePage page7 = new TemplateModel.TemplatePage(model.id, model.id + "_8", model.width, model.height,8);
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 478, 2004, 1464));
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 1988, 884, 1204));
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1168, 2448, 1012, 744));
        page7.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"7"));
        model.pages.add(page7.build());

        TemplateModel.TemplatePage page8 = new TemplateModel.TemplatePage(model.id, model.id + "_9", model.width, model.height,9);
        // The top slot spans the full width 2480 from y 0 to y 1940. The image element here starts
        // at y 1940 with height 1426, ending at 3366. So on this page the artwork covers only the
        // area below the photo, not the whole page.
        page8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 1940));
        page8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1288, 1988, 1012, 744));
        page8.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 1940, 2480, 1426,"8"));
        model.pages.add(page8.build());

        TemplateModel.TemplatePage page9 = new TemplateModel.TemplatePage(model.id, model.id + "_10", model.width, model.height,10);
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(288, 882, 1904, 1364));
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1228, 2342, 1012, 744));
        page9.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"9"));
        TemplateModel.TemplatePage.TextElement page9Text = new TemplateModel.TemplatePage.TextElement(240, 422, 1904, 340, 3, 0.0F);
        page9Text.setText("may your birthday be\n filled with smiles \nsunshine、love、and laughter",0, null, 0, "#F6B3BC", 100.0F);
        page9.elements.add(page9Text);
        model.pages.add(page9.build());

        TemplateModel.TemplatePage page10 = new TemplateModel.TemplatePage(model.id, model.id + "_11", model.width, model.height,11);
        page10.elements.add(new TemplateModel.TemplatePage.PhotoSlot(438, 882, 1604, 2154));
        page10.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"10"));
        model.pages.add(page10.build());

        TemplateModel.TemplatePage page11 = new TemplateModel.TemplatePage(model.id, model.id + "_12", model.width, model.height,12);
        page11.elements.add(new TemplateModel.TemplatePage.PhotoSlot(288, 1180, 1904, 1304));
        page11.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"11"));
        model.pages.add(page11.build());

        TemplateModel.TemplatePage page12 = new TemplateModel.TemplatePage(model.id, model.id + "_13", model.width, model.height,13);
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(480, 378, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1400, 878, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(380, 1778, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1300, 2278, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"12"));
        model.pages.add(page12.build());

        TemplateModel.TemplatePage page13 = new TemplateModel.TemplatePage(model.id, model.id + "_14", model.width, model.height,14);
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(228, 730, 904, 1404));
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1278, 730, 904, 1404));
        page13.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"13"));
        TemplateModel.TemplatePage.TextElement page13Text = new TemplateModel.TemplatePage.TextElement(290, 400, 1900, 92, 1, 0.0F);
        page13Text.setText("Today is your day",0, null, 0, "#d9962e", 100.0F);
        page13.elements.add(page13Text);
        model.pages.add(page13.build());

        TemplateModel.TemplatePage page14 = new TemplateModel.TemplatePage(model.id, model.id + "_15", model.width, model.height,15);
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(262, 706, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1312, 706, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(262, 1756, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1312, 1756, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"14"));
        TemplateModel.TemplatePage.TextElement page14Text = new TemplateModel.TemplatePage.TextElement(380, 2820, 1800, 235, 2, 0.0F);
        page14Text.setText("My Angel Baby \nToday is your day",0, null, 0, "#d9962e", 100.0F);
        page14.elements.add(page14Text);
        model.pages.add(page14.build());

        TemplateModel.TemplatePage page15 = new TemplateModel.TemplatePage(model.id, model.id + "_16", model.width, model.height,16);
        page15.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 730, 2480, 2204));
        page15.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"15"));
        model.pages.add(page15.build());

        TemplateModel.TemplatePage page16 = new TemplateModel.TemplatePage(model.id, model.id + "_17", model.width, model.height,17);
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(178, 730, 744, 1012));
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(968, 730, 744, 1012));
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(768, 1790, 1534, 1144));
        page16.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"16"));
        TemplateModel.TemplatePage.TextElement page16Text = new TemplateModel.TemplatePage.TextElement(190, 375, 1500, 193, 2, 0.0F);
        page16Text.setText("may you live \nall the days of your life",0, null, 0, "#88BDCD", 100.0F);
        page16.elements.add(page16Text);
        model.pages.add(page16.build());

        TemplateModel.TemplatePage page17 = new TemplateModel.TemplatePage(model.id, model.id + "_18", model.width, model.height,18);
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 196, 2004, 1328));
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 1706, 2004, 1464));
        page17.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"17"));
        TemplateModel.TemplatePage.TextElement page17Text = new TemplateModel.TemplatePage.TextElement(480, 1568, 1500, 100, 1, 0.0F);
        page17Text.setText("A good start, a nice day",1, null, 0, "#ff7bac", 100.0F);
        page17.elements.add(page17Text);
        model.pages.add(page17.build());

        TemplateModel.TemplatePage page18 = new TemplateModel.TemplatePage(model.id, model.id + "_19", model.width, model.height,19);
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 474, 884, 1204));
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 1724, 2004, 1464));
        page18.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"18"));
        model.pages.add(page18.build());

        // 20-page exit: 19 inner pages plus the back cover give pages.size() = 20. The back cover
        // must be appended before the size is read and before the slots are summed. Otherwise
        // pageCount would be 19 and its slots would be missing from the totals.
        if(pageCount == 20){
            pageB.index = 20;
            model.pages.add(pageB.build()); // 添加封底
            // pageCount and lastIndex both come from the list size, so lastIndex equals the back
            // cover's index set just above.
            model.pageCount = model.lastIndex = model.pages.size();
            // The sum runs over every page in the list, including the front page and the back
            // cover. printSlots is set to the same total as totalSlots.
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.slotCount;
            }

            model.totalSlots = totalSlots;
            model.printSlots = totalSlots;
            return model;
        }

        // Only 26, 32 and 40 reach this point. page100 takes index 20, the position the back cover
        // holds in the 20-page album.
        TemplateModel.TemplatePage page100 = new TemplateModel.TemplatePage(model.id, model.id + "_20", model.width, model.height,20);
        page100.elements.add(new TemplateModel.TemplatePage.PhotoSlot(388, 422, 1704, 2152));
        page100.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"19"));
        TemplateModel.TemplatePage.TextElement page100Text = new TemplateModel.TemplatePage.TextElement(740, 2920, 1200, 160, 2, 0.0F);
        page100Text.setText("Baby one one full year \nof life, love you mua.",0, null, 0, "#73C09C", 78.0F);
        page100.elements.add(page100Text);
        model.pages.add(page100.build());

        TemplateModel.TemplatePage page101 = new TemplateModel.TemplatePage(model.id, model.id + "_21", model.width, model.height,21);
        page101.elements.add(new TemplateModel.TemplatePage.PhotoSlot(394, 1330, 1704, 1604));
        page101.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"20"));
        model.pages.add(page101.build());

        TemplateModel.TemplatePage page102 = new TemplateModel.TemplatePage(model.id, model.id + "_22", model.width, model.height,22);
        page102.elements.add(new TemplateModel.TemplatePage.PhotoSlot(292, 292, 1888, 1356, -5.0F));
        page102.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1184, 1874, 958, 1264, 9.0F));
        page102.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"21"));
        TemplateModel.TemplatePage.TextElement page102Text = new TemplateModel.TemplatePage.TextElement(300, 2100, 760, 645, 6, 0.0F);
        page102Text.setText("Childhood\nlike a boat,\nfilled\nwith candy,\nbut also\nfilled with",1, null, 0, "#f34d72", 96.0F);
        page102.elements.add(page102Text);
        model.pages.add(page102.build());

        TemplateModel.TemplatePage page103 = new TemplateModel.TemplatePage(model.id, model.id + "_23", model.width, model.height,23);
        page103.elements.add(new TemplateModel.TemplatePage.PhotoSlot(266, 328, 1086, 1512, -5.0F));
        page103.elements.add(new TemplateModel.TemplatePage.PhotoSlot(810, 2102, 1264, 960, 9.0F));
        page103.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"22"));
        model.pages.add(page103.build());

        TemplateModel.TemplatePage page104 = new TemplateModel.TemplatePage(model.id, model.id + "_24", model.width, model.height,24);
        page104.elements.add(new TemplateModel.TemplatePage.PhotoSlot(388, 766, 1254, 834));
        page104.elements.add(new TemplateModel.TemplatePage.PhotoSlot(550, 1770, 1704, 1144));
        page104.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"23"));
        TemplateModel.TemplatePage.TextElement page104Text = new TemplateModel.TemplatePage.TextElement(380, 340, 1400, 200, 2, 0.0F);
        page104Text.setText("Baby one one full year of life,\nlove you mua.",0, null, 0, "#73c09c", 96.0F);
        page104.elements.add(page104Text);
        model.pages.add(page104.build());

        TemplateModel.TemplatePage page105 = new TemplateModel.TemplatePage(model.id, model.id + "_25", model.width, model.height,25);
        page105.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 730, 1558, 2304));
        page105.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"24"));
        model.pages.add(page105.build());

        // 26-page exit: 25 pages built so far plus the back cover give a list size of 26.
        if(pageCount == 26){
            pageB.index = 26;
            model.pages.add(pageB.build()); // 添加封底
            model.pageCount = model.lastIndex = model.pages.size();
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.slotCount;
            }

            model.totalSlots = totalSlots;
            model.printSlots = totalSlots;
            return model;
        }

        // Only 32 and 40 reach this point. page106 continues at index 26, where the 26-page album
        // placed its back cover.
        TemplateModel.TemplatePage page106 = new TemplateModel.TemplatePage(model.id, model.id + "_26", model.width, model.height,26);
        page106.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 850, 1540, 1920));
        page106.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"25"));
        TemplateModel.TemplatePage.TextElement page106Text = new TemplateModel.TemplatePage.TextElement(425, 2877, 1800, 315, 3, 0.0F);
        page106Text.setText("Childhood like a boat,\nfilled with candy,\nbut also filled with happiness..",0, null, 0, "#92d4af", 96.0F);
        page106.elements.add(page106Text);
        model.pages.add(page106.build());

        TemplateModel.TemplatePage page107 = new TemplateModel.TemplatePage(model.id, model.id + "_27", model.width, model.height,27);
        page107.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1300, 430, 890, 1150, -6.0F));
        page107.elements.add(new TemplateModel.TemplatePage.PhotoSlot(630, 2000, 1600, 1100, 5.0F));
        page107.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"26"));
        model.pages.add(page107.build());

        TemplateModel.TemplatePage page108 = new TemplateModel.TemplatePage(model.id, model.id + "_28", model.width, model.height,28);
        page108.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 530, 1558, 2304));
        page108.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"27"));
        model.pages.add(page108.build());

        TemplateModel.TemplatePage page109 = new TemplateModel.TemplatePage(model.id, model.id + "_29", model.width, model.height,29);
        page109.elements.add(new TemplateModel.TemplatePage.PhotoSlot(588, 730, 1304, 1304));
        page109.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"28"));
        TemplateModel.TemplatePage.TextElement page109Text = new TemplateModel.TemplatePage.TextElement(480, 2770, 1800, 357, 3, 0.0F);
        page109Text.setText("Golden childhood is happy,\nmemories of the golden\nchildhood is exciting.",1, null, 0, "#f98b9b", 100.0F);
        page109.elements.add(page109Text);
        model.pages.add(page109.build());

        TemplateModel.TemplatePage page110 = new TemplateModel.TemplatePage(model.id, model.id + "_30", model.width, model.height,30);
        page110.elements.add(new TemplateModel.TemplatePage.PhotoSlot(426, 530, 714, 1080));
        page110.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1296, 530, 714, 1080));
        page110.elements.add(new TemplateModel.TemplatePage.PhotoSlot(426, 1772, 1584, 1064));
        page110.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"29"));
        TemplateModel.TemplatePage.TextElement page110Text = new TemplateModel.TemplatePage.TextElement(490, 3000, 1700, 129, 2, 0.0F);
        page110Text.setText("Golden childhood is happy,\nmemories of the golden\nchildhood is exciting.",0, null, 0, "#f98b9b", 60.0F);
        page110.elements.add(page110Text);
        model.pages.add(page110.build());

        TemplateModel.TemplatePage page111 = new TemplateModel.TemplatePage(model.id, model.id + "_31", model.width, model.height,31);
        page111.elements.add(new TemplateModel.TemplatePage.PhotoSlot(424, 530, 1558, 2304));
        page111.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"30"));
        model.pages.add(page111.build());

        // 32-page exit: 31 pages built so far plus the back cover give a list size of 32.
        if(pageCount == 32){
            pageB.index = 32;
            model.pages.add(pageB.build()); // 添加封底
            model.pageCount = model.lastIndex = model.pages.size();
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.slotCount;
            }

            model.totalSlots = totalSlots;
            model.printSlots = totalSlots;
            return model;
        }

        // Only 40 reaches this point. page112 continues at index 32, where the 32-page album
        // placed its back cover.
        TemplateModel.TemplatePage page112 = new TemplateModel.TemplatePage(model.id, model.id + "_32", model.width, model.height,32);
        page112.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1112, 314, 1020, 1542));
        page112.elements.add(new TemplateModel.TemplatePage.PhotoSlot(542, 1722, 714, 1080));
        page112.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"31"));
        TemplateModel.TemplatePage.TextElement page112Text = new TemplateModel.TemplatePage.TextElement(200, 700, 800, 643, 6, 0.0F);
        page112Text.setText("Baby\none one\nfull\nyear of life,\nlove\nyou mua.",1, null, 0, "#f29e3a", 60.0F);
        page112.elements.add(page112Text);
        model.pages.add(page112.build());

        TemplateModel.TemplatePage page113 = new TemplateModel.TemplatePage(model.id, model.id + "_33", model.width, model.height,33);
        page113.elements.add(new TemplateModel.TemplatePage.PhotoSlot(130, 720, 2260, 1798, 15.0F));
        page113.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"32"));
        model.pages.add(page113.build());

        TemplateModel.TemplatePage page114 = new TemplateModel.TemplatePage(model.id, model.id + "_34", model.width, model.height,34);
        page114.elements.add(new TemplateModel.TemplatePage.PhotoSlot(252, 1372, 1968, 1322));
        page114.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"33"));
        TemplateModel.TemplatePage.TextElement page114Text = new TemplateModel.TemplatePage.TextElement(200, 2878, 2062, 195, 2, 0.0F);
        page114Text.setText("Baby one one full year of life,\nlove you mua.",0, null, 0, "#f29e3a", 96.0F);
        page114.elements.add(page114Text);
        model.pages.add(page114.build());

        TemplateModel.TemplatePage page115 = new TemplateModel.TemplatePage(model.id, model.id + "_35", model.width, model.height,35);
        page115.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1048, 668, 1084, 1314));
        page115.elements.add(new TemplateModel.TemplatePage.PhotoSlot(476, 2302, 1352, 846));
        page115.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"34"));
        TemplateModel.TemplatePage.TextElement page115Text = new TemplateModel.TemplatePage.TextElement(196, 2110, 2100, 72, 1, 0.0F);
        page115Text.setText("memories of the golden childhood is exciting",0, null, 0, "#dca760", 72.0F);
        page115.elements.add(page115Text);
        model.pages.add(page115.build());

        TemplateModel.TemplatePage page116 = new TemplateModel.TemplatePage(model.id, model.id + "_36", model.width, model.height,36);
        page116.elements.add(new TemplateModel.TemplatePage.PhotoSlot(514, 758, 1544, 1236));
        page116.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"35"));
        model.pages.add(page116.build());

        TemplateModel.TemplatePage page117 = new TemplateModel.TemplatePage(model.id, model.id + "_37", model.width, model.height,37);
        page117.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1268, 268, 950, 1114, 5.0F));
        page117.elements.add(new TemplateModel.TemplatePage.PhotoSlot(590, 1682, 936, 1138));
        page117.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"36"));
        TemplateModel.TemplatePage.TextElement page117Text = new TemplateModel.TemplatePage.TextElement(600, 3066, 1700, 202, 2, 0.0F);
        page117Text.setText("Baby one one full year of life,\nlove you mua.",0, null, 0, "#f29e3a", 96.0F);
        page117.elements.add(page117Text);
        model.pages.add(page117.build());

        TemplateModel.TemplatePage page118 = new TemplateModel.TemplatePage(model.id, model.id + "_38", model.width, model.height,38);
        page118.elements.add(new TemplateModel.TemplatePage.PhotoSlot(440, 830, 1540, 1950));
        page118.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"37"));
        model.pages.add(page118.build());

        TemplateModel.TemplatePage page119 = new TemplateModel.TemplatePage(model.id, model.id + "_39", model.width, model.height,39);
        page119.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1280, 390, 920, 1200, -6.3f));
        page119.elements.add(new TemplateModel.TemplatePage.PhotoSlot(636, 1786, 1508, 1018));
        page119.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"38"));
        TemplateModel.TemplatePage.TextElement page119Text = new TemplateModel.TemplatePage.TextElement(190, 1475, 1080, 150, 2, 0.0F);
        page119Text.setText("memories of the golden\nchildhood is exciting",0, null, 0, "#f29e3a", 72.0F);
        page119.elements.add(page119Text);
        model.pages.add(page119.build());

        // Every other count either threw in the switch or returned at an earlier exit, so
        // pageCount is always 40 here. 39 pages plus the back cover give a list size of 40.
        if(pageCount == 40){
            pageB.index = 40;
            model.pages.add(pageB.build()); // 添加封底
            model.pageCount = model.lastIndex = model.pages.size();
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.slotCount;
            }

            model.totalSlots = totalSlots;
            model.printSlots = totalSlots;
        }

        // Reached only through the 40-page branch, with the back cover appended and the slot
        // totals set.
        return  model;

    }

}
