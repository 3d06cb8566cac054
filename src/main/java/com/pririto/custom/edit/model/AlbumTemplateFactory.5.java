package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;

/**
 * Builds album templates entirely in code. Every page, background image, text box, photo slot and
 * clip shape is fixed by literal coordinates, so the page layouts live only in this class.
 */
public class AlbumTemplateFactory {

    public static final int TEMPLATE_CODE = 3366;

    public static final App.PrintSizeType DEFAULT_PRINT_SIZE= App.PrintSizeType.FIVE_INCH;

    /**
     * 欢乐的节拍模版，页数只能是20、26、32或40
     * @return TemplateModel
     * @throws Exception 页数不正确
     */
    private static TemplateModel buildTemplate2(int pages) throws Exception {
        String typeName;
        int b;
        // Only 20, 26, 32 and 40 are accepted. Each count gets its own typeName, and only the
        // 20-page variant is flagged as default. Any other value, including 0 or a negative
        // number, throws before a template is created.
        switch (pages){
            case 20:
                typeName="happybeat";
                b=1;
                break;
            case 26:
                typeName="happybeat_26";
                b=0;
                break;
            case 32:
                typeName="happybeat_32";
                b=0;
                break;
            case 40:
                typeName="happybeat_40";
                b=0;
                break;
            default:
                // Failing here means createTemplate is never called, and the caller gets an
                // Exception instead of a partial template.
                throw new Exception("页数不正确!");
        }

        // All four variants pass the same second argument and differ only in typeName. Every page
        // id below is tpl.typeName plus "_" and the page index, for example tpl.typeName + "_5"
        // for index 5. The back cover uses "_back_cover" whatever its index.
        TemplateModel tpl = createTemplate(typeName, "欢乐的节拍");
        // Only the 20-page variant sets 1 here; the other three keep 0.
        tpl.isDefault=b;

        // 封底，在各页数版本的最后才加入
        TemplateModel.TemplatePage pg3 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_back_cover", tpl.width, tpl.height, -1);
        // The back cover is defined once, up front, and shared by all four endings. Its index is
        // -1 here. Only the branch for the requested count adds it to pageList, after setting its
        // index.
        pg3.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg3.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg3.width, pg3.height, "cover_back"));
        pg3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(562, 290,1526,1700,17.5f));

        pg3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(346, 2296,1218,740,-24.5f));
        // The result of this build is discarded. build() is called again when the cover is
        // actually added, after its index has changed.
        pg3.build();


        // Index 1 is the front cover: the bg image, the cover_front image, a two-line title and
        // one photo slot. Its title is the only text element built with 18 as the last constructor
        // argument and 1 as the second setText argument; every inner page uses 0 for both.
        TemplateModel.TemplatePage pg4 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_1", tpl.width, tpl.height, 1);
        pg4.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg4.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "cover_front"));

        TemplateModel.TemplatePage.TextElement pgtitle = new TemplateModel.TemplatePage.TextElement(1098, 585, 870, 176, 2,18);
        pgtitle.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",1,null,0,"#8F676F",60);
        pg4.elements.add(pgtitle);

        // This slot and the two on the back cover are the only photo slots given a fifth argument.
        pg4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(395,1032,1980,1717,18));
        tpl.pageList.add(pg4.build());

        TemplateModel.TemplatePage pg5 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_2", tpl.width, tpl.height, 2);
        pg5.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        // On pages 2 to 19 every page stacks the shared "bg" image first and then the numbered
        // image whose name is the page index minus one. For example, page 2 uses "1" and page 19
        // uses "18".
        pg5.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg5.width, pg5.height, "1"));
        pg5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,245,2303,2540));


        tpl.pageList.add(pg5.build());

        TemplateModel.TemplatePage pg6 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_3", tpl.width, tpl.height, 3);
        pg6.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg6.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg6.width, pg6.height, "2"));


        TemplateModel.TemplatePage.TextElement pgtitle2 = new TemplateModel.TemplatePage.TextElement(1400, 660, 750, 182, 2,0);
        // "\n" splits each title into two lines. All inner-page titles share the same color string
        // and the trailing 60.
        pgtitle2.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg6.elements.add(pgtitle2);


        TemplateModel.TemplatePage.PhotoSlot slot61 = new TemplateModel.TemplatePage.PhotoSlot(456, 870, 1190, 787);
        PathModel path61 = new PathModel();
        // The clip path is given in page coordinates, the same space as the slot, not relative to
        // the slot. It outlines the slot's box, and the two 90 values follow the rectangle.
        path61.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 455, 870, 1190, 787, 90, 90,0));
        slot61.clipPath = path61;
        pg6.elements.add(slot61);

        TemplateModel.TemplatePage.PhotoSlot slot62 = new TemplateModel.TemplatePage.PhotoSlot(1150, 1726, 1145, 756);
        PathModel path62 = new PathModel();
        path62.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1150, 1726, 1145, 756, 90, 90,0));
        slot62.clipPath = path62;
        pg6.elements.add(slot62);
        tpl.pageList.add(pg6.build());

        //4
        TemplateModel.TemplatePage pg7 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_4", tpl.width, tpl.height, 4);
        pg7.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg7.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg7.width, pg7.height, "3"));

        TemplateModel.TemplatePage.TextElement pgtitle3 = new TemplateModel.TemplatePage.TextElement(532, 1124, 750, 156, 2,0);
        pgtitle3.setText("欢乐是那么简单\n简单得就是一副笑脸",0,null,0,"#8F676F",60);
        pg7.elements.add(pgtitle3);

        pg7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 1366, 1465, 1795));

        tpl.pageList.add(pg7.build());

        //5
        TemplateModel.TemplatePage pg8 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_5", tpl.width, tpl.height, 5);
        pg8.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg8.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg8.width, pg8.height, "4"));

        pg8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(179, 250, 2302, 1908));


        tpl.pageList.add(pg8.build());

        //6
        TemplateModel.TemplatePage pg9 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_6", tpl.width, tpl.height, 6);
        pg9.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg9.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg9.width, pg9.height, "5"));

        TemplateModel.TemplatePage.TextElement pgtitle4 = new TemplateModel.TemplatePage.TextElement(1186, 1788, 750, 168, 2,0);
        pgtitle4.setText("幸福很简单，\n欢乐是知足的平凡！",0,null,0,"#8F676F",60);
        pg9.elements.add(pgtitle4);

        pg9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1069, 2033, 1235, 1059));

        tpl.pageList.add(pg9.build());

        //7
        TemplateModel.TemplatePage pg10 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_7", tpl.width, tpl.height, 7);
        pg10.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg10.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg10.width, pg10.height, "6"));

        pg10.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 312, 2186, 2540));

        tpl.pageList.add(pg10.build());


        //8
        TemplateModel.TemplatePage pg11 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_8", tpl.width, tpl.height, 8);
        pg11.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg11.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg11.width, pg11.height, "7"));

        TemplateModel.TemplatePage.TextElement pgtitle5 = new TemplateModel.TemplatePage.TextElement(589, 1086, 750, 170, 2,0);
        pgtitle5.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg11.elements.add(pgtitle5);


        // Two equal 810 x 1121 slots sit side by side at y 1469. The left one spans x 538 to 1348
        // and the right one starts at 1478, leaving a 130 gap.
        TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(538, 1469, 810, 1121);
        pg11.elements.add(slot1);

        TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1478, 1469, 810, 1121);
        pg11.elements.add(slot2);

        tpl.pageList.add(pg11.build());

        //9
        TemplateModel.TemplatePage pg12 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_9", tpl.width, tpl.height, 9);
        pg12.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg12.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg12.width, pg12.height, "8"));

        pg12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(110, 335, 2370,2541));


        tpl.pageList.add(pg12.build());

        //10
        TemplateModel.TemplatePage pg13 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_10", tpl.width, tpl.height, 10);
        pg13.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg13.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg13.width, pg13.height, "9"));


        // Two slots of different sizes. The first starts at the left edge, x 0, and spans y 698 to
        // 2496.
        pg13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 698, 1192, 1798));
        pg13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1279, 1108, 1082, 1352));

        tpl.pageList.add(pg13.build());


        //11
        TemplateModel.TemplatePage pg20 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_11", tpl.width, tpl.height, 11);
        pg20.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg20.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg20.width, pg20.height, "10"));

        TemplateModel.TemplatePage.TextElement pgtitle14 = new TemplateModel.TemplatePage.TextElement(640, 700, 800, 158, 2,0);
        pgtitle14.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg20.elements.add(pgtitle14);


        // The slot is a 1632 x 1632 square, so ADD_OVAL over the same box clips the photo to a
        // circle.
        TemplateModel.TemplatePage.PhotoSlot pslot112 = new TemplateModel.TemplatePage.PhotoSlot(697, 860, 1632, 1632);
        PathModel path112 = new PathModel();
        path112.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 697, 860, 1632, 1632, 0, 0,0));
        pslot112.clipPath = path112;
        pg20.elements.add(pslot112);

        tpl.pageList.add(pg20.build());

        //12
        TemplateModel.TemplatePage pg21 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_12", tpl.width, tpl.height, 12);
        pg21.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg21.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg21.width, pg21.height, "11"));

        TemplateModel.TemplatePage.TextElement pgtitle15 = new TemplateModel.TemplatePage.TextElement(1248, 1299, 850, 158, 2,0);
        pgtitle15.setText("美妙的歌声好似牛奶\n笑容一直甜甜我也很无奈",0,null,0,"#8F676F",60);
        pg21.elements.add(pgtitle15);


        TemplateModel.TemplatePage.PhotoSlot pslot211 = new TemplateModel.TemplatePage.PhotoSlot(340, 1545, 856, 816);
        PathModel path211 = new PathModel();
        // The clip is a hexagon in page coordinates that lies inside the slot box (x 340 to 1196,
        // y 1545 to 2361). The left and right points sit at y 1951, about halfway between 1567 and
        // 2334.
        path211.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 562, 1567, 0, 0, 0, 0,0));
        path211.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 972, 1567, 0, 0, 0, 0,0));
        path211.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1176, 1951, 0, 0, 0, 0,0));
        path211.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 972, 2334, 0, 0, 0, 0,0));
        path211.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 562, 2334, 0, 0, 0, 0,0));
        path211.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 358, 1951, 0, 0, 0, 0,0));


        pslot211.clipPath = path211;
        pg21.elements.add(pslot211);

        TemplateModel.TemplatePage.PhotoSlot pslot212 = new TemplateModel.TemplatePage.PhotoSlot(1241, 1545, 856, 816);
        PathModel path212 = new PathModel();
        // This is the same hexagon shifted right by 901 (1463 - 562), the same shift as the slot's
        // x (1241 - 340).
        path212.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1463, 1567, 0, 0, 0, 0,0));
        path212.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1873, 1567, 0, 0, 0, 0,0));
        path212.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2077, 1951, 0, 0, 0, 0,0));
        path212.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1873, 2334, 0, 0, 0, 0,0));
        path212.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1463, 2334, 0, 0, 0, 0,0));
        path212.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1259, 1951, 0, 0, 0, 0,0));


        pslot212.clipPath = path212;
        pg21.elements.add(pslot212);


        tpl.pageList.add(pg21.build());

        //13
        TemplateModel.TemplatePage pg22 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_13", tpl.width, tpl.height, 13);
        pg22.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg22.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg22.width, pg22.height, "12"));


        pg22.elements.add(new TemplateModel.TemplatePage.PhotoSlot(380,388,1720,2590));

        tpl.pageList.add(pg22.build());

        //14
        TemplateModel.TemplatePage pg23 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_14", tpl.width, tpl.height, 14);
        pg23.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg23.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg23.width, pg23.height, "13"));

        pg23.elements.add(new TemplateModel.TemplatePage.PhotoSlot(621,572,1506,2260));

        tpl.pageList.add(pg23.build());

        //15
        TemplateModel.TemplatePage pg24 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_15", tpl.width, tpl.height, 15);
        pg24.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg24.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg24.width, pg24.height, "14"));

        TemplateModel.TemplatePage.TextElement pgtitle24 = new TemplateModel.TemplatePage.TextElement(1286, 590, 827, 170, 2,0);
        pgtitle24.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg24.elements.add(pgtitle24);


        pg24.elements.add(new TemplateModel.TemplatePage.PhotoSlot(181, 902, 2300, 1900));

        tpl.pageList.add(pg24.build());

        //16
        TemplateModel.TemplatePage pg25 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_16", tpl.width, tpl.height, 16);
        pg25.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg25.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg25.width, pg25.height, "15"));

        TemplateModel.TemplatePage.TextElement pgtitle25 = new TemplateModel.TemplatePage.TextElement(1293, 606, 800, 170, 2,0);
        pgtitle25.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg25.elements.add(pgtitle25);

        pg25.elements.add(new TemplateModel.TemplatePage.PhotoSlot(98, 835, 1684, 1610));

        tpl.pageList.add(pg25.build());

        //17
        TemplateModel.TemplatePage pg26 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_17", tpl.width, tpl.height, 17);
        pg26.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg26.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg26.width, pg26.height, "16"));

        pg26.elements.add(new TemplateModel.TemplatePage.PhotoSlot(107, 881, 2260, 1584));

        tpl.pageList.add(pg26.build());

        //18
        TemplateModel.TemplatePage pg27 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_18", tpl.width, tpl.height, 18);
        pg27.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg27.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg27.width, pg27.height, "17"));

        TemplateModel.TemplatePage.TextElement pgtitle27 = new TemplateModel.TemplatePage.TextElement(680, 458, 800, 160, 2,0);
        pgtitle27.setText("美妙的歌声好似牛奶\n笑容一直甜甜我也很无奈",0,null,0,"#8F676F",60);
        pg27.elements.add(pgtitle27);

        TemplateModel.TemplatePage.PhotoSlot pslot271 = new TemplateModel.TemplatePage.PhotoSlot(200, 900, 980, 1570);
        PathModel path271 = new PathModel();
        // The quadrilateral starts at the slot's top-left corner. The slot bottom is 900 + 1570 =
        // 2470. The right edge stops at 2370 and the left at 2470, so the bottom edge rises 100
        // toward the right.
        path271.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 200, 900, 0, 0, 0, 0,0));
        path271.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1180, 900, 0, 0, 0, 0,0));
        path271.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1180, 2370, 0, 0, 0, 0,0));
        path271.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 200, 2470, 0, 0, 0, 0,0));

        pslot271.clipPath = path271;
        pg27.elements.add(pslot271);


        TemplateModel.TemplatePage.PhotoSlot pslot272 = new TemplateModel.TemplatePage.PhotoSlot(1240, 900, 1044, 1560);
        PathModel path272 = new PathModel();
        // The second slot's clip spans x 1241 to 2274 inside the slot's 1240 to 2284. Its bottom
        // runs from 2250 on the right to 2360 on the left, a 110 difference.
        path272.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1241, 900, 0, 0, 0, 0,0));
        path272.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 900, 0, 0, 0, 0,0));
        path272.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 2250, 0, 0, 0, 0,0));
        path272.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1241, 2360, 0, 0, 0, 0,0));

        pslot272.clipPath = path272;
        pg27.elements.add(pslot272);


        tpl.pageList.add(pg27.build());

        //19
        TemplateModel.TemplatePage pg28 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_19", tpl.width, tpl.height, 19);
        pg28.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg28.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg28.width, pg28.height, "18"));


        TemplateModel.TemplatePage.PhotoSlot pslot281 = new TemplateModel.TemplatePage.PhotoSlot(125, 730, 2256, 1500);
        PathModel path281 = new PathModel();
        // The clip covers the slot's top edge and both sides. The bottom edge runs from 2220 at
        // the left (the slot bottom is 730 + 1500 = 2230) up to 1987 at the right.
        path281.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 125, 730, 0, 0, 0, 0,0));
        path281.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2356, 730, 0, 0, 0, 0,0));
        path281.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2356, 1987, 0, 0, 0, 0,0));
        path281.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 125, 2220, 0, 0, 0, 0,0));

        pslot281.clipPath = path281;
        pg28.elements.add(pslot281);

        tpl.pageList.add(pg28.build());

        // 到此为20页版本：加入封底并汇总
        if(pages == 20){
            // The back cover takes index pages, so it follows the last content page. For 20, the
            // content pages are indices 1 to 19 and the cover is 20. Nineteen content pages plus
            // the cover make pageList.size() equal to pages when the list starts empty.
            pg3.index = pages;
            tpl.pageList.add(pg3.build());

            // Both counts come from the list size, so they include the front cover page (index 1)
            // and the back cover. Nothing here subtracts cover pages.
            tpl.totalPageCount = tpl.pageList.size();
            tpl.pageCount = tpl.totalPageCount;
            // The price is the plain int sum of each page's price. totalPrice is set equal to
            // totalPriceNet, so no markup or discount is applied in this method.
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pageList) {
                totalPriceNet += tp.price;
            }
            tpl.totalPriceNet = totalPriceNet;
            tpl.totalPrice = totalPriceNet;
            return tpl;
        }

        //20
        TemplateModel.TemplatePage pg29 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_20", tpl.width, tpl.height, 20);
        pg29.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg29.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg29.width, pg29.height, "1"));
        pg29.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,245,2303,2540));


        tpl.pageList.add(pg29.build());

        //21
        TemplateModel.TemplatePage pg30 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_21", tpl.width, tpl.height, 21);
        pg30.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg30.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg30.width, pg30.height, "2"));


        TemplateModel.TemplatePage.TextElement pgtitle30 = new TemplateModel.TemplatePage.TextElement(1400, 660, 750, 182, 2,0);
        pgtitle30.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg30.elements.add(pgtitle30);


        TemplateModel.TemplatePage.PhotoSlot slot301 = new TemplateModel.TemplatePage.PhotoSlot(456, 870, 1190, 787);
        PathModel path301 = new PathModel();
        // These coordinates are a copy of the page-3 rounded clips; both copies have to stay in
        // step with the slot boxes.
        path301.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 455, 870, 1190, 787, 90, 90,0));
        slot301.clipPath = path301;
        pg30.elements.add(slot301);

        TemplateModel.TemplatePage.PhotoSlot slot302 = new TemplateModel.TemplatePage.PhotoSlot(1150, 1726, 1145, 756);
        PathModel path302 = new PathModel();
        path302.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1150, 1726, 1145, 756, 90, 90,0));
        slot302.clipPath = path302;
        pg30.elements.add(slot302);
        tpl.pageList.add(pg30.build());

        //22
        TemplateModel.TemplatePage pg31 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_22", tpl.width, tpl.height, 22);
        pg31.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg31.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg31.width, pg31.height, "3"));

        TemplateModel.TemplatePage.TextElement pgtitle31 = new TemplateModel.TemplatePage.TextElement(532, 1124, 750, 156, 2,0);
        pgtitle31.setText("欢乐是那么简单\n简单得就是一副笑脸",0,null,0,"#8F676F",60);
        pg31.elements.add(pgtitle31);

        pg31.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 1366, 1465, 1795));

        tpl.pageList.add(pg31.build());

        //23
        TemplateModel.TemplatePage pg32 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_23", tpl.width, tpl.height, 23);
        pg32.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg32.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg32.width, pg32.height, "4"));

        pg32.elements.add(new TemplateModel.TemplatePage.PhotoSlot(179, 250, 2302, 1908));


        tpl.pageList.add(pg32.build());

        //24
        TemplateModel.TemplatePage pg33 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_24", tpl.width, tpl.height, 24);
        pg33.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg33.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg33.width, pg33.height, "5"));

        TemplateModel.TemplatePage.TextElement pgtitle33 = new TemplateModel.TemplatePage.TextElement(1186, 1788, 750, 168, 2,0);
        pgtitle33.setText("幸福很简单，\n欢乐是知足的平凡！",0,null,0,"#8F676F",60);
        pg33.elements.add(pgtitle33);

        pg33.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1069, 2033, 1235, 1059));

        tpl.pageList.add(pg33.build());

        //25
        TemplateModel.TemplatePage pg34 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_25", tpl.width, tpl.height, 25);
        pg34.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg34.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg34.width, pg34.height, "6"));

        pg34.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 312, 2186, 2540));

        tpl.pageList.add(pg34.build());


        // 26-page ending: the 19 pages of the base run plus pages 20 to 25 give 25 content pages,
        // and the back cover becomes index 26.
        if(pages == 26){
            pg3.index = pages;
            tpl.pageList.add(pg3.build());

            tpl.totalPageCount = tpl.pageList.size();
            tpl.pageCount = tpl.totalPageCount;
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pageList) {
                totalPriceNet += tp.price;
            }
            tpl.totalPriceNet = totalPriceNet;
            tpl.totalPrice = totalPriceNet;
            return tpl;
        }

        //26
        TemplateModel.TemplatePage pg42 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_26", tpl.width, tpl.height, 26);
        // Pages 26 to 31 repeat pages 8 to 11 (images "7" to "10") and then pages 14 and 15
        // (images "13" and "14"). Pages 12 and 13 are skipped in this run and come back at 34 and
        // 35.
        pg42.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg42.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg42.width, pg42.height, "7"));

        TemplateModel.TemplatePage.TextElement pgtitle40 = new TemplateModel.TemplatePage.TextElement(589, 1086, 750, 170, 2,0);
        pgtitle40.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg42.elements.add(pgtitle40);


        TemplateModel.TemplatePage.PhotoSlot slot401 = new TemplateModel.TemplatePage.PhotoSlot(538, 1469, 810, 1121);
        pg42.elements.add(slot401);

        TemplateModel.TemplatePage.PhotoSlot slot402 = new TemplateModel.TemplatePage.PhotoSlot(1478, 1469, 810, 1121);
        pg42.elements.add(slot402);

        tpl.pageList.add(pg42.build());

        //27
        TemplateModel.TemplatePage pg43 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_27", tpl.width, tpl.height, 27);
        pg43.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg43.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg43.width, pg43.height, "8"));

        pg43.elements.add(new TemplateModel.TemplatePage.PhotoSlot(110, 335, 2370,2541));


        tpl.pageList.add(pg43.build());

        //28
        TemplateModel.TemplatePage pg44 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_28", tpl.width, tpl.height, 28);
        pg44.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg44.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg44.width, pg44.height, "9"));


        pg44.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 698, 1192, 1798));
        pg44.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1279, 1108, 1082, 1352));

        tpl.pageList.add(pg44.build());


        //29
        TemplateModel.TemplatePage pg45 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_29", tpl.width, tpl.height, 29);
        pg45.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg45.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg45.width, pg45.height, "10"));

        TemplateModel.TemplatePage.TextElement pgtitle45 = new TemplateModel.TemplatePage.TextElement(640, 700, 800, 158, 2,0);
        pgtitle45.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg45.elements.add(pgtitle45);


        TemplateModel.TemplatePage.PhotoSlot pslot451 = new TemplateModel.TemplatePage.PhotoSlot(697, 860, 1632, 1632);
        PathModel path451 = new PathModel();
        path451.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 697, 860, 1632, 1632, 0, 0,0));
        pslot451.clipPath = path451;
        pg45.elements.add(pslot451);

        tpl.pageList.add(pg45.build());

        //30
        TemplateModel.TemplatePage pg46 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_30", tpl.width, tpl.height, 30);
        pg46.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg46.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg46.width, pg46.height, "13"));


        pg46.elements.add(new TemplateModel.TemplatePage.PhotoSlot(621, 572, 1506, 2260));

        tpl.pageList.add(pg46.build());

        //31
        TemplateModel.TemplatePage pg47 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_31", tpl.width, tpl.height, 31);
        pg47.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg47.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg47.width, pg47.height, "14"));

        TemplateModel.TemplatePage.TextElement pgtitle47 = new TemplateModel.TemplatePage.TextElement(1286, 590, 827, 170, 2,0);
        pgtitle47.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg47.elements.add(pgtitle47);


        pg47.elements.add(new TemplateModel.TemplatePage.PhotoSlot(181, 902, 2300, 1900));

        tpl.pageList.add(pg47.build());
        // 32-page ending: content pages 1 to 31 are in the list, so the back cover becomes index
        // 32.
        if(pages == 32){
            pg3.index = pages;
            tpl.pageList.add(pg3.build());

            tpl.totalPageCount = tpl.pageList.size();
            tpl.pageCount = tpl.totalPageCount;
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pageList) {
                totalPriceNet += tp.price;
            }
            tpl.totalPriceNet = totalPriceNet;
            tpl.totalPrice = totalPriceNet;
            return tpl;
        }

        //32
        TemplateModel.TemplatePage pg48 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_32", tpl.width, tpl.height, 32);
        pg48.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg48.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg48.width, pg48.height, "15"));

        TemplateModel.TemplatePage.TextElement pgtitle48 = new TemplateModel.TemplatePage.TextElement(1293, 606, 800, 170, 2,0);
        pgtitle48.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg48.elements.add(pgtitle48);

        pg48.elements.add(new TemplateModel.TemplatePage.PhotoSlot(98, 835, 1684, 1610));

        tpl.pageList.add(pg48.build());

        //33
        TemplateModel.TemplatePage pg49 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_33", tpl.width, tpl.height, 33);
        pg49.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg49.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg49.width, pg49.height, "16"));

        pg49.elements.add(new TemplateModel.TemplatePage.PhotoSlot(107, 881, 2260, 1584));

        tpl.pageList.add(pg49.build());

        //34
        TemplateModel.TemplatePage pg50 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_34", tpl.width, tpl.height, 34);
        pg50.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg50.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg50.width, pg50.height, "11"));

        TemplateModel.TemplatePage.TextElement pgtitle50 = new TemplateModel.TemplatePage.TextElement(1248, 1299, 850, 158, 2,0);
        pgtitle50.setText("美妙的歌声好似牛奶\n笑容一直甜甜我也很无奈",0,null,0,"#8F676F",60);
        pg50.elements.add(pgtitle50);


        TemplateModel.TemplatePage.PhotoSlot pslot501 = new TemplateModel.TemplatePage.PhotoSlot(340, 1545, 856, 816);
        PathModel path501 = new PathModel();
        // This hexagon pair is a copy of page 12's. Any change to one must be repeated in the
        // other and in the slot boxes.
        path501.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 562, 1567, 0, 0, 0, 0,0));
        path501.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 972, 1567, 0, 0, 0, 0,0));
        path501.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1176, 1951, 0, 0, 0, 0,0));
        path501.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 972, 2334, 0, 0, 0, 0,0));
        path501.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 562, 2334, 0, 0, 0, 0,0));
        path501.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 358, 1951, 0, 0, 0, 0,0));
        pslot501.clipPath = path501;
        pg50.elements.add(pslot501);

        TemplateModel.TemplatePage.PhotoSlot pslot502 = new TemplateModel.TemplatePage.PhotoSlot(1241, 1545, 856, 816);
        PathModel path502 = new PathModel();
        path502.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1463, 1567, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1873, 1567, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2077, 1951, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1873, 2334, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1463, 2334, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1259, 1951, 0, 0, 0, 0,0));

        pslot502.clipPath = path502;
        pg50.elements.add(pslot502);

        tpl.pageList.add(pg50.build());

        //35
        TemplateModel.TemplatePage pg51 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_35", tpl.width, tpl.height, 35);
        pg51.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg51.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg51.width, pg51.height, "12"));


        pg51.elements.add(new TemplateModel.TemplatePage.PhotoSlot(380,388,1720,2590));

        tpl.pageList.add(pg51.build());

        //36
        TemplateModel.TemplatePage pg52 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_36", tpl.width, tpl.height, 36);
        pg52.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg52.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg52.width, pg52.height, "17"));

        TemplateModel.TemplatePage.TextElement pgtitle52 = new TemplateModel.TemplatePage.TextElement(680, 458, 800, 160, 2,0);
        pgtitle52.setText("美妙的歌声好似牛奶\n笑容一直甜甜我也很无奈",0,null,0,"#8F676F",60);
        pg52.elements.add(pgtitle52);

        TemplateModel.TemplatePage.PhotoSlot pslot521 = new TemplateModel.TemplatePage.PhotoSlot(200, 900, 980, 1570);
        PathModel path521 = new PathModel();
        // This pair of slanted clips is a copy of page 18's, with the same numbers.
        path521.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 200, 900, 0, 0, 0, 0,0));
        path521.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1180, 900, 0, 0, 0, 0,0));
        path521.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1180, 2370, 0, 0, 0, 0,0));
        path521.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 200, 2470, 0, 0, 0, 0,0));

        pslot521.clipPath = path521;
        pg52.elements.add(pslot521);


        TemplateModel.TemplatePage.PhotoSlot pslot522 = new TemplateModel.TemplatePage.PhotoSlot(1240, 900, 1044, 1560);
        PathModel path522 = new PathModel();
        path522.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1241, 900, 0, 0, 0, 0,0));
        path522.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 900, 0, 0, 0, 0,0));
        path522.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 2250, 0, 0, 0, 0,0));
        path522.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1241, 2360, 0, 0, 0, 0,0));

        pslot522.clipPath = path522;
        pg52.elements.add(pslot522);


        tpl.pageList.add(pg52.build());

        //37
        TemplateModel.TemplatePage pg53 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_37", tpl.width, tpl.height, 37);
        pg53.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg53.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg53.width, pg53.height, "18"));


        TemplateModel.TemplatePage.PhotoSlot pslot531 = new TemplateModel.TemplatePage.PhotoSlot(125, 730, 2256, 1500);
        PathModel path531 = new PathModel();
        // This is a copy of page 19's slanted clip.
        path531.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 125, 730, 0, 0, 0, 0,0));
        path531.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2356, 730, 0, 0, 0, 0,0));
        path531.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2356, 1987, 0, 0, 0, 0,0));
        path531.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 125, 2220, 0, 0, 0, 0,0));

        pslot531.clipPath = path531;
        pg53.elements.add(pslot531);

        tpl.pageList.add(pg53.build());

        //38
        TemplateModel.TemplatePage pg54 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_38", tpl.width, tpl.height, 38);
        // Pages 38 and 39 repeat pages 2 and 3 (images "1" and "2"), so the 40-page variant uses
        // the page-2 layout three times.
        pg54.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg54.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg54.width, pg54.height, "1"));
        pg54.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,245,2303,2540));


        tpl.pageList.add(pg54.build());

        //39
        TemplateModel.TemplatePage pg55 = new TemplateModel.TemplatePage(tpl.typeName, tpl.typeName + "_39", tpl.width, tpl.height, 39);
        pg55.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg55.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg55.width, pg55.height, "2"));


        TemplateModel.TemplatePage.TextElement pgtitle55 = new TemplateModel.TemplatePage.TextElement(1400, 660, 750, 182, 2,0);
        pgtitle55.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg55.elements.add(pgtitle55);


        TemplateModel.TemplatePage.PhotoSlot slot551 = new TemplateModel.TemplatePage.PhotoSlot(456, 870, 1190, 787);
        PathModel path551 = new PathModel();
        path551.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 455, 870, 1190, 787, 90, 90,0));
        slot551.clipPath = path551;
        pg55.elements.add(slot551);

        TemplateModel.TemplatePage.PhotoSlot slot552 = new TemplateModel.TemplatePage.PhotoSlot(1150, 1726, 1145, 756);
        PathModel path552 = new PathModel();
        path552.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1150, 1726, 1145, 756, 90, 90,0));
        slot552.clipPath = path552;
        pg55.elements.add(slot552);
        tpl.pageList.add(pg55.build());

        // By this point pages can only be 40: the switch throws for any other count, and 20, 26
        // and 32 have already returned. So this block always runs, and the return below is reached
        // only through it.
        if(pages == 40){
            pg3.index = pages;
            tpl.pageList.add(pg3.build());

            tpl.totalPageCount = tpl.pageList.size();
            tpl.pageCount = tpl.totalPageCount;
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pageList) {
                totalPriceNet += tp.price;
            }
            tpl.totalPriceNet = totalPriceNet;
            tpl.totalPrice = totalPriceNet;
        }
        // This return is reached only after the 40-page ending has added the back cover and set
        // the totals.
        return tpl;
    }

}
