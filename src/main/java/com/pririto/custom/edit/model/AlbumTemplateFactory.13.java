package com.pririto.custom.edit.model;

/**
 * 相册模板工厂
 */
public class AlbumTemplateFactory {

    /**
     * Nothing below reads this constant. The 3366 that ends the full-height slots is a separate
     * literal, so changing one does not change the other.
     */
    public static final int TEMPLATE_CODE = 3366;

    /**
     * Builds all 20 pages in a fixed order. Every position is an absolute literal on a 2480 × 3366
     * canvas: the full-page slots on pages 2, 12 and 19 are 2480 × 3366, and corner blocks such as
     * y 3046 + 320 end exactly at 3366. Nothing is scaled from paperWidth or paperHeight, so a
     * different paper size leaves every element where it is.
     */
    private static TemplateModel createSimpleTimeTemplate() {
        // Each page reads template.name, paperWidth and paperHeight, so these must be set by this
        // call before the first page is built. Page names are the template name plus "_" and the
        // page number, e.g. "X_3" for page 3. The same number is the last constructor argument.
        TemplateModel template = createTemplate("kq7wj8ch", "简约时光");

        // ====== 第1页 ======
        TemplateModel.TemplatePage page1 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 1, 0, template.paperWidth, template.paperHeight, 1, 1);

        // 照片位，x=0, y=0, width=2480, height=2000
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 2000));

        // 文本位
        TemplateModel.TemplatePage.TextElement text1 = new TemplateModel.TemplatePage.TextElement(
                860, 2129, 1500, 260, 1, 0.0f);
        // All colors are literals. The accent #A4BFD2 recurs in blocks and text on nearly every
        // page, so changing it means editing each occurrence.
        text1.style = new TemplateModel.TextStyle("简约·时光", 2, null, 1, "#333333", "#00000000", 264.0f);
        page1.elements.add(text1);

        // 文本位
        TemplateModel.TemplatePage.TextElement text2 = new TemplateModel.TemplatePage.TextElement(
                1295, 2486, 1066, 310, 4, 0.0f);
        text2.style = new TemplateModel.TextStyle("每天过得开心多一点点，幸福多一点点,\n就是对自己最好的回报.", 2, null, 0, "#333333", "#00000000", 54.0f);
        page1.elements.add(text2);

        // 色块
        page1.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 2866, 500, 500, "#A4BFD2"));

        // 色块
        page1.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(500, 2686, 180, 180, "#A4BFD2"));

        // The small block's corner (500 + 180, 2866) meets the large block's top-right corner
        // (500, 2866). The pages that follow pair their blocks the same way, so moving or resizing
        // one block means moving the other.
        template.pages.add(page1.build());

        // ====== 第2页 ======
        TemplateModel.TemplatePage page2 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 2, 0, template.paperWidth, template.paperHeight, 1, 2);

        // 照片位
        page2.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 3366));

        // 色块
        page2.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3046, 320, 320, "#A4BFD2"));

        template.pages.add(page2.build());

        // ====== 第3页 ======
        TemplateModel.TemplatePage page3 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 3, 0, template.paperWidth, template.paperHeight, 2, 3);

        // 文本位
        TemplateModel.TemplatePage.TextElement text3 = new TemplateModel.TemplatePage.TextElement(
                440, 435, 1600, 100, 1, 0.0f);
        text3.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 0, null, 0, "#333333", "#00000000", 90.0f);
        page3.elements.add(text3);

        // 照片位
        page3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(440, 582, 1600, 1080));

        // 照片位
        page3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(440, 1703, 1600, 1080));

        // 文本位
        TemplateModel.TemplatePage.TextElement text4 = new TemplateModel.TemplatePage.TextElement(
                1050, 2844, 990, 240, 2, 0.0f);
        text4.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME,\nA BEAUTIFUL TIME.", 2, null, 0, "#333333", "#00000000", 90.0f);
        page3.elements.add(text4);

        // 色块
        page3.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2160, 0, 320, 320, "#A4BFD2"));

        // Both slots and text3 start at x 440 with width 1600 and end at 2040. text4 also ends
        // there (1050 + 990), giving the page one right edge.
        template.pages.add(page3.build());

        // ====== 第4页 ======
        TemplateModel.TemplatePage page4 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 4, 0, template.paperWidth, template.paperHeight, 4, 4);

        // 照片位
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(120, 1024, 1200, 800));

        // 照片位
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1360, 320, 1000, 1000));

        // 照片位
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1360, 1343, 800, 800));

        // 照片位
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(520, 1864, 800, 1200));

        // 文本位
        TemplateModel.TemplatePage.TextElement text5 = new TemplateModel.TemplatePage.TextElement(
                120, 780, 1200, 200, 2, 0.0f);
        text5.style = new TemplateModel.TextStyle("PEOPLE WHO LOVE LAUGH\nWILL HAVE NOT BAD FORTUNE.", 0, null, 0, "#333333", "#00000000", 77.0f);
        page4.elements.add(text5);

        // 文本位
        TemplateModel.TemplatePage.TextElement text6 = new TemplateModel.TemplatePage.TextElement(
                1360, 2756, 1016, 300, 4, 0.0f);
        text6.style = new TemplateModel.TextStyle("A GIRL SHOULD BE TWO THINGS:\nCLASSY AND FABULOUS.\n-COCO CHANNEL", 0, null, 0, "#A4BFD2", "#00000000", 56.0f);
        page4.elements.add(text6);

        // 色块
        page4.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3046, 320, 320, "#A4BFD2"));

        // The left slots end at x 1320 (120 + 1200 and 520 + 800). The right slots and text6 start
        // at 1360, leaving a 40-wide gutter.
        template.pages.add(page4.build());

        // ====== 第5页 ======
        TemplateModel.TemplatePage page5 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 5, 0, template.paperWidth, template.paperHeight, 2, 5);

        // 照片位
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 613, 2100, 1612));

        // 照片位
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 2264, 800, 800));

        // 文本位
        TemplateModel.TemplatePage.TextElement text7 = new TemplateModel.TemplatePage.TextElement(
                1055, 2407, 1220, 640, 8, 0.0f);
        text7.style = new TemplateModel.TextStyle("A MAN WHO TRULY LOVES YOU\nWILL NEVER LET YOU GO,\nNO MATTER HOW HARD THE SITUATION IS.", 0, null, 0, "#A4BFD2", "#00000000", 48.0f);
        page5.elements.add(text7);

        // 色块
        page5.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2160, 0, 320, 320, "#A4BFD2"));

        template.pages.add(page5.build());

        // ====== 第6页 ======
        TemplateModel.TemplatePage page6 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 6, 0, template.paperWidth, template.paperHeight, 1, 6);

        // 照片位
        page6.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 2000));

        // 图片 (左上角)
        page6.elements.add(new TemplateModel.TemplatePage.ImageElement(80, 0, 422, 563, "5_1"));

        // 文本位 (左上角)
        TemplateModel.TemplatePage.TextElement text8 = new TemplateModel.TemplatePage.TextElement(
                92, 20, 398, 400, 2, 0.0f);
        // The text box sits inside the image, inset by 12 on the left and 20 on top (92 vs 80, 20
        // vs 0), so the two must move together. Page 8 repeats this pair with the image at (180,
        // 433) and the text at (192, 444).
        text8.style = new TemplateModel.TextStyle("简约\n时光", 1, null, 1, "#ffffff", "#00000000", 200.0f);
        page6.elements.add(text8);

        // 文本位
        TemplateModel.TemplatePage.TextElement text9 = new TemplateModel.TemplatePage.TextElement(
                180, 2170, 2120, 120, 1, 0.0f);
        text9.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 76.0f);
        page6.elements.add(text9);

        // 文本位
        TemplateModel.TemplatePage.TextElement text10 = new TemplateModel.TemplatePage.TextElement(
                180, 2298, 2120, 530, 6, 0.0f);
        text10.style = new TemplateModel.TextStyle("A BOY WILL MAKE YOU THINK HE LOVES YOU,\nBUT HE REALLY DOESN'T.\nA GIRL WILL MAKE YOU THINK SHE DOESN'T LOVE YOU.\n WHEN SHE REALLY DOES.", 1, null, 0, "#A4BFD2", "#00000000", 57.0f);
        page6.elements.add(text10);

        // 色块 (左下角)
        page6.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3056, 310, 310, "#A4BFD2"));

        // 色块 (左下角)
        page6.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(310, 2934, 112, 112, "#A4BFD2"));

        template.pages.add(page6.build());

        // ====== 第7页 ======
        TemplateModel.TemplatePage page7 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 7, 0, template.paperWidth, template.paperHeight, 2, 7);

        // 照片位 (左上角)
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1300, 2000));

        // 照片位
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1300, 2000, 1180, 1366));

        // 文本位 (右侧)
        TemplateModel.TemplatePage.TextElement text11 = new TemplateModel.TemplatePage.TextElement(
                1372, 1640, 1034, 326, 3, 0.0f);
        text11.style = new TemplateModel.TextStyle("PEOPLE WHO LOVE\nLAUGH WILL HAVE \nNOT BAD FORTUNE.", 0, null, 0, "#333333", "#00000000", 73.0f);
        page7.elements.add(text11);

        // 色块 (右上角)
        page7.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2170, 0, 310, 310, "#A4BFD2"));

        // 色块 (右上角)
        page7.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2058, 310, 112, 112, "#A4BFD2"));

        // The second slot starts exactly where the first one ends, at (1300, 2000). It ends at
        // (2480, 3366), so the two photos fill opposite corners and touch at one point.
        template.pages.add(page7.build());

        // ====== 第8页 ======
        TemplateModel.TemplatePage page8 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 8, 0, template.paperWidth, template.paperHeight, 1, 8);

        // 照片位
        page8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 433, 2480, 2300));

        // 图片
        page8.elements.add(new TemplateModel.TemplatePage.ImageElement(180, 433, 422, 563, "5_1"));

        // 文本位
        TemplateModel.TemplatePage.TextElement text12 = new TemplateModel.TemplatePage.TextElement(
                192, 444, 398, 400, 2, 0.0f);
        // The image top (433) is level with the photo slot's top, so this pair overlays the
        // photo's upper-left area.
        text12.style = new TemplateModel.TextStyle("简约\n时光", 1, null, 1, "#ffffff", "#00000000", 200.0f);
        page8.elements.add(text12);

        // 文本位
        TemplateModel.TemplatePage.TextElement text13 = new TemplateModel.TemplatePage.TextElement(
                340, 2802, 1800, 120, 1, 0.0f);
        text13.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#A4BFD2", "#00000000", 80.0f);
        page8.elements.add(text13);

        // 色块 (左下角)
        page8.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3056, 310, 310, "#A4BFD2"));

        // 色块 (左下角)
        page8.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(310, 2944, 112, 112, "#A4BFD2"));

        template.pages.add(page8.build());

        // ====== 第9页 ======
        TemplateModel.TemplatePage page9 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 9, 0, template.paperWidth, template.paperHeight, 2, 9);

        // 照片位
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 433, 1450, 2300));

        // 照片位
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1490, 1533, 800, 1200));

        // 文本位
        TemplateModel.TemplatePage.TextElement text14 = new TemplateModel.TemplatePage.TextElement(
                1526, 1090, 776, 370, 5, 0.0f);
        text14.style = new TemplateModel.TextStyle("A GOOD LAUGH AND A LONG SLEEP ARE THE BEST CURES IN THE DOCTOR'S BOOK.", 0, null, 0, "#A4BFD2", "#00000000", 48.0f);
        page9.elements.add(text14);

        // 色块 (右上角)
        page9.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2170, 0, 310, 310, "#A4BFD2"));

        // 色块 (右上角)
        page9.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2058, 310, 112, 112, "#A4BFD2"));

        template.pages.add(page9.build());

        // ====== 第10页 ======
        TemplateModel.TemplatePage page10 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 10, 0, template.paperWidth, template.paperHeight, 1, 10);

        // 文本位
        TemplateModel.TemplatePage.TextElement text15 = new TemplateModel.TemplatePage.TextElement(
                550, 153, 1822, 120, 1, 0.0f);
        text15.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 0, null, 0, "#333333", "#00000000", 48.0f);
        page10.elements.add(text15);

        // 照片位
        page10.elements.add(new TemplateModel.TemplatePage.PhotoSlot(550, 310, 1930, 2746));

        // 色块 (左上角)
        page10.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 310, 310, "#A4BFD2"));

        // 色块 (左上角)
        page10.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(310, 310, 100, 100, "#A4BFD2"));

        // The slot ends at the right edge (550 + 1930 = 2480). Page 11 mirrors it at x 0 with the
        // same 310 to 3056 span, so a change to one usually needs the same change to the other.
        template.pages.add(page10.build());

        // ====== 第11页 ======
        TemplateModel.TemplatePage page11 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 11, 0, template.paperWidth, template.paperHeight, 1, 11);

        // 照片位
        page11.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 310, 1930, 2746));

        // 文本位 (下方)
        TemplateModel.TemplatePage.TextElement text16 = new TemplateModel.TemplatePage.TextElement(
                75, 3088, 1854, 120, 1, 0.0f);
        text16.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 2, null, 0, "#333333", "#00000000", 72.0f);
        page11.elements.add(text16);

        // 色块 (右下角)
        page11.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2170, 3056, 310, 310, "#A4BFD2"));

        // 色块 (右下角)
        page11.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2070, 2956, 100, 100, "#A4BFD2"));

        template.pages.add(page11.build());

        // ====== 第12页 ======
        TemplateModel.TemplatePage page12 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 12, 0, template.paperWidth, template.paperHeight, 1, 12);

        // 照片位
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 3366));

        // 色块
        page12.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3046, 320, 320, "#A4BFD2"));

        template.pages.add(page12.build());

        // ====== 第13页 ======
        TemplateModel.TemplatePage page13 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 13, 0, template.paperWidth, template.paperHeight, 3, 13);

        // 文本位
        TemplateModel.TemplatePage.TextElement text17 = new TemplateModel.TemplatePage.TextElement(
                200, 475, 2100, 120, 1, 0.0f);
        text17.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 72.0f);
        page13.elements.add(text17);

        // 照片位
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 648, 2100, 1400));

        // 照片位
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 2088, 1030, 1030));

        // 照片位
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1270, 2088, 1030, 1030));

        // 色块
        page13.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2160, 0, 320, 320, "#A4BFD2"));

        // The two squares sit side by side under the wide slot: 1030 + 40 + 1030 = 2100, the same
        // width as the slot and text17. Vertically the gap is also 40 (648 + 1400 = 2048, then
        // 2088).
        template.pages.add(page13.build());

        // ====== 第14页 ======
        TemplateModel.TemplatePage page14 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 14, 0, template.paperWidth, template.paperHeight, 1, 14);

        // 文本位
        TemplateModel.TemplatePage.TextElement text18 = new TemplateModel.TemplatePage.TextElement(
                413, 475, 1654, 100, 1, 0.0f);
        text18.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 72.0f);
        page14.elements.add(text18);

        // 照片位
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(413, 633, 1654, 2200));

        // 色块 (左上角)
        page14.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 400, 400, "#A4BFD2"));

        // 色块 (左下角)
        page14.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3066, 300, 300, "#A4BFD2"));

        // 色块 (左下角)
        page14.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(300, 2966, 100, 100, "#A4BFD2"));

        // The slot is centered: 413 + 1654 + 413 = 2480. Page 15 uses the same slot and text
        // width, so the two pages line up.
        template.pages.add(page14.build());

        // ====== 第15页 ======
        TemplateModel.TemplatePage page15 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 15, 0, template.paperWidth, template.paperHeight, 1, 15);

        // 文本位
        TemplateModel.TemplatePage.TextElement text19 = new TemplateModel.TemplatePage.TextElement(
                413, 462, 1654, 100, 1, 0.0f);
        text19.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 72.0f);
        page15.elements.add(text19);

        // 照片位
        page15.elements.add(new TemplateModel.TemplatePage.PhotoSlot(413, 633, 1654, 2200));

        // 色块 (右上角)
        page15.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2180, 0, 300, 300, "#A4BFD2"));

        // 色块 (右上角)
        page15.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2080, 300, 100, 100, "#A4BFD2"));

        // 色块 (右下角)
        page15.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2080, 2966, 400, 400, "#A4BFD2"));

        template.pages.add(page15.build());

        // ====== 第16页 ======
        TemplateModel.TemplatePage page16 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 16, 0, template.paperWidth, template.paperHeight, 2, 16);

        // 照片位
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 551, 2100, 1612));

        // 照片位
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1480, 2202, 800, 800));

        // 文本位
        TemplateModel.TemplatePage.TextElement text20 = new TemplateModel.TemplatePage.TextElement(
                175, 2550, 1230, 450, 6, 0.0f);
        text20.style = new TemplateModel.TextStyle("A TRUE FRIEND IS SOMEONE\nWHO ACCEPTS YOUR PAST,\nSUPPORTS YOUR PRE\nSENT AND ENCOURAGES YOURS FUTURE.", 2, null, 0, "#A4BFD2", "#00000000", 40.0f);
        page16.elements.add(text20);

        // 色块 (左上角)
        page16.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 300, 300, "#A4BFD2"));

        template.pages.add(page16.build());

        // ====== 第17页 ======
        TemplateModel.TemplatePage page17 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 17, 0, template.paperWidth, template.paperHeight, 5, 17);

        // 照片位 (左侧第一张)
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 350, 1200, 800));

        // 照片位 (左侧第二张)
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 1190, 1200, 800));

        // 照片位 (下方)
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 2030, 1604, 1070));

        // 照片位 (右侧)
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1420, 350, 800, 1200));

        // 文本位
        TemplateModel.TemplatePage.TextElement text21 = new TemplateModel.TemplatePage.TextElement(
                1420, 1625, 808, 340, 3, 0.0f);
        text21.style = new TemplateModel.TextStyle("PEOPLE WHO LOVE\nLAUGH WILL HAVE\nNOT BAD FORTUNE.", 0, null, 0, "#333333", "#00000000", 59.0f);
        page17.elements.add(text21);

        // 色块 (右下角)
        page17.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2180, 3066, 300, 300, "#A4BFD2"));

        // Slots are separated by 40 both ways. Horizontally 180 + 1200 = 1380, then 1420.
        // Vertically 350 + 800 = 1150, then 1190, and 1190 + 800 = 1990, then 2030.
        template.pages.add(page17.build());

        // ====== 第18页 ======
        TemplateModel.TemplatePage page18 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 18, 0, template.paperWidth, template.paperHeight, 4, 18);

        // 文本位 (顶部)
        TemplateModel.TemplatePage.TextElement text22 = new TemplateModel.TemplatePage.TextElement(
                180, 596, 2040, 120, 1, 0.0f);
        text22.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 60.0f);
        page18.elements.add(text22);

        // 照片位 (左上方)
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 763, 1000, 1000));

        // 照片位 (左下方)
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 1803, 1000, 1000));

        // 照片位 (右上方)
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1220, 763, 1000, 1000));

        // 照片位 (右下方)
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1220, 1803, 1000, 1000));

        // 文本位 (底部)
        TemplateModel.TemplatePage.TextElement text23 = new TemplateModel.TemplatePage.TextElement(
                960, 2860, 1260, 172, 2, 0.0f);
        text23.style = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME,\nA BEAUTIFUL TIME.", 2, null, 0, "#333333", "#00000000", 60.0f);
        page18.elements.add(text23);

        // 色块 (左上角)
        page18.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 300, 300, "#A4BFD2"));

        // 色块 (左上角)
        page18.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(300, 300, 80, 80, "#A4BFD2"));

        // The four squares form a 2 × 2 grid with 40 gaps: 1000 + 40 + 1000 = 2040, the width of
        // text22 above. Rows run 763 to 1763 and 1803 to 2803. text23 ends at x 2220, level with
        // the right column.
        template.pages.add(page18.build());

        // ====== 第19页 ======
        TemplateModel.TemplatePage page19 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 19, 0, template.paperWidth, template.paperHeight, 1, 19);

        // 照片位
        page19.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 3366));

        // 色块 (右下角)
        page19.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2180, 3066, 300, 300, "#A4BFD2"));

        // 色块 (右下角)
        page19.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2100, 2986, 80, 80, "#A4BFD2"));

        template.pages.add(page19.build());

        // ====== 第20页 ======
        TemplateModel.TemplatePage page20 = new TemplateModel.TemplatePage(template.name,
                template.name + "_" + 20, 0, template.paperWidth, template.paperHeight, 1, 20);

        // 照片位 (圆形)
        TemplateModel.TemplatePage.PageElement photo11 = new TemplateModel.TemplatePage.PhotoSlot(840, 1283, 800, 800);

        // 创建圆形路径
        PathModel circlePath = new PathModel();
        // The oval uses the slot's own rectangle (840, 1283, 800 × 800), not slot-relative
        // coordinates. If the slot moves or resizes, these numbers must change with it, or the
        // circle will no longer match the photo.
        PathModel.Action circleAction = new PathModel.Action(
                PathModel.ActionType.ADD_OVAL
                , 840, 1283f, 800, 800, 0, 0, 0);
        circlePath.addAction(circleAction);
        // The path is set through the PageElement reference before the slot is added to the page.
        photo11.path = circlePath;
        page20.elements.add(photo11);

        // 图片元素
        page20.elements.add(new TemplateModel.TemplatePage.ImageElement(640, 1793, 490, 490, "cover_back_1"));

        // 色块 (左上角)
        page20.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 500, 500, "#A4BFD2"));

        // 色块 (左上角)
        page20.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(500, 500, 180, 180, "#A4BFD2"));

        template.pages.add(page20.build());

        // 更新总页数
        template.pageCount = template.pages.size();
        // Both counts are taken after the last page is added. A page added after this point would
        // not be counted. With 20 pages, both values are 20, matching the 1-based numbers in the
        // page names.
        template.lastPageIndex = template.pages.size();

        // 计算totalUnits
        int totalUnits = 0;
        // The units of each built page are summed. With no pages the total stays 0.
        for (TemplateModel.TemplatePage page : template.pages) {
            totalUnits += page.units;
        }
        template.totalUnits = totalUnits;
        // pageUnitCount always receives the same sum as totalUnits here.
        template.pageUnitCount = totalUnits;

        return template;
    }
}
