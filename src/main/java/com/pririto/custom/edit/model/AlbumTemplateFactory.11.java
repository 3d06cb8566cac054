package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;

/**
 * Builds the fixed 20-page "快乐童年" template in code, one page per block, from front cover ("_1") to
 * back cover ("_20").
 */
public class AlbumTemplateFactory {
    public static final int TEMPLATE_CODE = 3366;
    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();
    private static final String SIX_INCH_ID = App.PrintSizeType.SIX_INCH.getID();

    /**
     *  快乐童年模板，直接代码创建，共20页
     */
    private static TemplateModel createDefaultTemplate() {
        String albumName = "快乐童年";
        // The same name is the title text on the front cover and again on the back cover, so
        // renaming it changes all three places at once.
        TemplateModel model = createTemplate("pjnc6c9s", albumName);

        TemplatePage thick_page;
        TemplatePage builder;

        // The last argument is the page number and matches the "_N" id suffix. The sixth argument
        // equals the number of PhotoSlots added to the page on every page here, so keep it in step
        // when adding or removing a slot.
        thick_page = new TemplatePage(model.code, model.code + "_1", 0, model.width, model.height, 1, 1);
        // Coordinates are left, top, width, height in the model's page units. The first element on
        // each page is a full-page background, so 0, 0, width, height covers the page.
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0 ,model.width, model.height, "cover_front"));
        // This slot spans x 440–2040 and y 734–2031, which leaves room for the title starting at y
        // 2438.
        thick_page.elements.add(new TemplatePage.PhotoSlot(440, 734, 1600, 1297));

        TemplatePage.TextElement titleTemplateElement = new TemplatePage.TextElement(438, 2438, 836, 240, 1, 0f);
        // The second colour, "#00000000", has zero alpha in #AARRGGBB form and is therefore fully
        // transparent. Every text style in this template uses it.
        titleTemplateElement.style = new TemplateModel.TextStyle(albumName, 0, null, 1, "#33B4CD", "#00000000", 240f);
        thick_page.elements.add(titleTemplateElement);

        TemplatePage.TextElement text = new TemplatePage.TextElement(438, 2736, 1600, 66, 1, 0f);
        text.style = new TemplateModel.TextStyle("听，那是孩子们欢快的笑声，他们在追赶同伴，互相打闹，享受着快乐的童年~", 0, null, 0, "#33B4CD", "#00000000", 50f);
        thick_page.elements.add(text);

        // The page added to the model is the result of build(). thick_page is then reassigned to a
        // new page, so later edits never touch pages already added.
        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_2", 0, model.width, model.height, 1, 2);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,model.width, model.height,"1"));
        thick_page.elements.add(new TemplatePage.PhotoSlot(389, 431, 1700, 2500));
        // Reassigning text only rebinds the variable. The element already added to page 1 stays in
        // that page's list.
        text = new TemplatePage.TextElement(344, 2980, 1230, 326,3,0f);
        text.style = new TemplateModel.TextStyle("Baby one one full year of life,\nlove you mua.", 0, null, 0, "#73C09C", "#00000000", 75f);
        thick_page.elements.add(text);

        thick_page.elements.add(new TemplatePage.ImageElement(454, 542, 257, 282, "1left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1463, 2325, 830, 979, "1right"));

        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_3", 0, model.width, model.height, 1, 3);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,model.width, model.height,"2"));
        text = new TemplatePage.TextElement(340, 1056, 1800, 190,2,0f);
        text.style = new TemplateModel.TextStyle("Golden childhood is happy,memories of the golden childhood is exciting.", 0, null, 0, "#73C09C", "#00000000", 75f);
        thick_page.elements.add(text);
        thick_page.elements.add(new TemplatePage.PhotoSlot(397, 1333, 1700, 1600));

        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_4", 0, model.width, model.height, 2, 4);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,model.width, model.height,"3"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(344, 370, 1786, 1200, -5.01f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(1281, 1935, 768, 1144, 10f));

        text = new TemplatePage.TextElement(610, 1705, 1230, 212,2,0f);
        text.style = new TemplateModel.TextStyle("Baby one one full year of life, love you mua.", 0, null, 0, "#BDD832", "#00000000", 75f);
        thick_page.elements.add(text);

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_5", 0, model.width, model.height, 2, 5);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,thick_page.width, thick_page.height, "4"));
        thick_page.elements.add(new TemplatePage.PhotoSlot(329, 369, 962, 1430, -5f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(872, 2198, 1144, 768, 10f));

        text = new TemplatePage.TextElement(1367, 432, 880, 450,4,0f);
        text.style = new TemplateModel.TextStyle("Childhood like a boat,filled with candy,bue also filled with happiness...", 0, null, 0, "#f4c340", "#00000000", 96f);
        thick_page.elements.add(text);
        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_6", 0, model.width, model.height, 2, 6);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "5"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(670, 458, 740, 1108, -5f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(487, 1860, 1508, 1016, 5f));
        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_7", 0, model.width, model.height, 1, 7);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "6"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 532, 1554, 2301));
        thick_page.elements.add(new TemplatePage.ImageElement(243, 2692, 435, 379, "6left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1818, 2439, 480, 745, "6right"));
        thick_page.elements.add(new TemplatePage.ImageElement(679, 340, 1108, 297, "6top"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_8", 0, model.width, model.height, 2, 8);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "7"));
        thick_page.elements.add(new TemplatePage.PhotoSlot(390, 769, 1250, 830));
        thick_page.elements.add(new TemplatePage.PhotoSlot(390, 1772, 1700, 1140));

        text = new TemplatePage.TextElement(340, 450, 1350, 212,2,0f);
        text.style = new TemplateModel.TextStyle("Baby one one full year of life,love yiu mua.", 0, null, 0, "#f4c340", "#00000000", 75f);
        thick_page.elements.add(text);

        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_9", 0, model.width, model.height, 1, 9);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "8"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 733, 1554, 2300));
        thick_page.elements.add(new TemplatePage.ImageElement(336, 2913, 258, 274, "8left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1867, 2586, 435, 600, "8right"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_10", 0, model.width, model.height, 3, 10);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "9"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(427, 533, 712, 1076));
        thick_page.elements.add(new TemplatePage.PhotoSlot(1298, 535, 712, 1076));

        thick_page.elements.add(new TemplatePage.PhotoSlot(428, 1775, 1580, 1058));
        thick_page.elements.add(new TemplatePage.ImageElement(179, 2214, 316, 669, "9-1"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_11", 0, model.width, model.height, 1, 11);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "10"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(426, 533, 1556, 2300));
        // The "6left" asset is shared with pages 7 and 12. Image names are looked up by string, so
        // renaming the asset affects every page that uses it.
        thick_page.elements.add(new TemplatePage.ImageElement(275, 342, 435, 379, "6left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1663, 2545, 636, 642, "10b"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_12", 0, model.width, model.height, 2, 12);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "11"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(450, 528, 1580, 1058));
        thick_page.elements.add(new TemplatePage.PhotoSlot(450, 1780, 1580, 1058));
        thick_page.elements.add(new TemplatePage.ImageElement(179, 1354, 435, 379, "6left"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_13", 0, model.width, model.height, 2, 13);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "12"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(450, 528, 1580, 1058));
        thick_page.elements.add(new TemplatePage.PhotoSlot(1317, 1759, 716, 1080));
        thick_page.elements.add(new TemplatePage.ImageElement(1901, 293, 306, 301, "12-1"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_14", 0, model.width, model.height, 2, 14);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "13"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(422, 512, 1610, 1090));
        thick_page.elements.add(new TemplatePage.PhotoSlot(421, 1764, 1612, 1090));

        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_15", 0, model.width, model.height, 1, 15);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "14"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(522, 533, 1554, 2300));
        thick_page.elements.add(new TemplatePage.ImageElement(191, 2432, 480, 745, "6right"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_16", 0, model.width, model.height, 1, 16);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "15"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 533, 1554, 2300));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_17", 0, model.width, model.height, 2, 17);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "16"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(1393, 456, 740, 1112, -5f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(627, 1755, 1508, 1018, 5f));
        thick_page.elements.add(new TemplatePage.ImageElement(2110, 902, 270, 294, "16-1"));
        thick_page.elements.add(new TemplatePage.ImageElement(297, 2201, 316, 669, "9-1"));

        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_18", 0, model.width, model.height, 1, 18);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "17"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 533, 1554, 2300));
        thick_page.elements.add(new TemplatePage.ImageElement(261, 2670, 301, 261, "17b"));
        thick_page.elements.add(new TemplatePage.ImageElement(1680, 309, 338, 212, "17a"));

        builder = thick_page.build();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.code, model.code + "_19", 0, model.width, model.height, 1, 19);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "18"));

        // 圆形照片框
        TemplatePage.PageElement pe = new TemplatePage.PhotoSlot(592, 735, 1304, 1304);
        PathModel path = new PathModel();
        path.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 590f, 733f, 1299f, 1300f, 0f, 0f, 0));
        pe.path = path;
        thick_page.elements.add(pe);

        text = new TemplatePage.TextElement(590, 2530, 1295, 484,8,0f);
        text.style = new TemplateModel.TextStyle("Golden childhood is happy,memories of the golden childhood is exciting.filled with toys,filled with laughter,but also filled with happiness.", 1, null, 0, "#f98b9b", "#00000000", 44f);
        thick_page.elements.add(text);

        builder = thick_page.build();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.code, model.code + "_20", 0, model.width, model.height, 1, 20);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "cover_back"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(840, 1059, 800, 650));

        // The title variable is reused for the back-cover title. It is a new element with its own
        // position and style, so the front-cover title is unchanged.
        titleTemplateElement = new TemplatePage.TextElement(661, 1837, 1154, 280,2,0f);
        titleTemplateElement.style = new TemplateModel.TextStyle(albumName, 1, null, 0, "#FFFFFF", "#00000000", 210f);
        thick_page.elements.add(titleTemplateElement);

        builder = thick_page.build();
        model.pages.add(builder);

        // Both counts are taken from the list only after the back cover is added, so any page
        // added below this line would not be counted.
        model.pageCount = model.pages.size();
        model.pageTotal = model.pages.size();

        // The per-page photo counts are summed and checked against the model's own photoCount. A
        // mismatch is only logged: the model is still returned, so a wrong count surfaces later,
        // not here.
        int photoCount = 0;
        for (TemplatePage tp : model.pages) {
            photoCount += tp.photoCount;
        }

        if (photoCount != model.photoCount) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }

        return model;

    }


}
