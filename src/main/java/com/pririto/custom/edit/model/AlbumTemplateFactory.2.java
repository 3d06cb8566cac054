package com.pririto.custom.edit.model;

import com.pririto.custom.edit.model.TemplateModel.TemplatePage;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ColorBlockElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ImageElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.PhotoSlot;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.RoundRectElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.TextElement;

/**
 * Builds the fixed "16lover" layouts in code. Each longer edition keeps every interior page of the
 * shorter ones in the same order and only appends more, so the 26-page book opens with the same 19
 * interior pages as the 20-page one.
 */
public class AlbumTemplateFactory {

    public final static int TEMPLATE_CODE = 3366;
    public final static String BLANK_PAGE_ID = "TEMPLATE_PAGE_ID_BLANK";

    /**
     * 根据页码生成模板内容，20P、26P、32P 或 40P
     * 
     * @return 模板
     */
    private static TemplateModel buildTemplate(int numPages) throws Exception {
        TemplateModel template;
        String id;
        String name = "16号爱人";
        // Only 20, 26, 32 and 40 are accepted, and all four share one name with a different id.
        // Any other count throws before anything is built.
        switch (numPages) {
            case 20:
                id = "16lover";
                break;
            case 26:
                id = "16lover_26";
                break;
            case 32:
                id = "16lover_32";
                break;
            case 40:
                id = "16lover_40";
                break;
            default:
                throw new Exception("页数不正确!");
        }
        template = createTemplate(id, name);

        TemplatePage p;
        TextElement textElement;
        // Each page is created with ++pi inside the id argument. Java evaluates arguments left to
        // right, so the trailing pi already holds the new value and the id suffix always matches
        // the page index: the third page gets "<template id>_3" and index 3.
        int pi = 0;

        // 封底页，按页数在最后加入
        TemplatePage backCover = new TemplatePage(template.id, template.id + "_back_cover", template.width, template.height, -1);
        // The back cover's index depends on the chosen size, so it starts at -1. Each exit sets
        // pageIndex and calls build() again before appending it. Its slot is a 2730 square
        // starting 455 left of x 0, and the oval clip with identical bounds turns it into a circle
        // running past the left edge.
        PhotoSlot photoSlot1 = new PhotoSlot(-455, 320, 2730, 2730);
        PathModel cp = new PathModel();
        cp.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, -455, 320, 2730, 2730, 0, 0, 0));
        photoSlot1.clipPath = cp;
        backCover.elements.add(photoSlot1);
        backCover.build();

        // First interior page. Interior indexes run from 1 upward with no gaps, and the back cover
        // always takes the last index.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(158, 242, 1158, 795, "5"));
        p.elements.add(new PhotoSlot(363, 1485, 1852, 1572));
        p.elements.add(textElement = new TextElement(990, 985, 1300, 50, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 44);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(177, 1104, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(600, 177, 1280, 820));
        // 一行文字
        p.elements.add(textElement = new TextElement(255, 1590, 1850, 71, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 68);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // This full-page slot is sized from the page itself. p.width and p.height equal
        // template.width and template.height because the page is created with them.
        p.elements.add(new PhotoSlot(0, 0, p.width, p.height));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(216, 156, 2100, 3000, "#FFFFFF")
                .withShadow(50,0,0, "#33000000"));
        p.elements.add(new PhotoSlot(326, 253, 1880, 2810));
        p.elements.add(textElement = new TextElement(2830, 355, 1788, 65, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 64);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(216, 156, 2100, 3000, "#FFFFFF")
                .withShadow(50,0,0,"#33000000"));
        p.elements.add(new ImageElement(270, 339, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(340, 1379, 1792, 1194));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(95, 158, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(0, 1546, 742, 1106));
        p.elements.add(new PhotoSlot(754, 1546, 1548, 1106));
        // 两行文字
        p.elements.add(textElement = new TextElement(177, 750, 2088, 162, 2, 0));
        textElement.setText("", 0, null, 0, "#282828", 74);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 0, p.width, p.height));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(190, 176, 2100, 1490));
        p.elements.add(new PhotoSlot(190, 1672, 2100, 1518));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(245, 158, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(326, 1267, 1908, 1522));
        p.elements.add(textElement = new TextElement(326, 690, 1939, 67, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 55);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(178, 178, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(160, 1326, 2160, 1500));
        p.elements.add(textElement = new TextElement(260, 720, 1870, 67, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 52);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(124, 1326, 2230, 1500));
        p.elements.add(textElement = new TextElement(2670, 630, 2052, 103, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 100);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 0, p.width, p.height));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(370, 2196, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(235, 0, 1462, 2102));
        p.elements.add(textElement = new TextElement(2920, 2740, 1893, 74, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 68);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(410, 88, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(477, 1037, 1570, 2240));
        p.elements.add(textElement = new TextElement(480, 550, 1564, 60, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 58);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(377, 253, 1732, 2556));
        p.elements.add(textElement = new TextElement(370, 2890, 1755, 63, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 60);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(1172, 178, 1129, 993, "1"));
        p.elements.add(new PhotoSlot(0, 1205, 2300, 2160));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(602, 358, 1700, 2160));
        p.elements.add(textElement = new TextElement(230, 2700, 2080, 71, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 66);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(0, 470, 2480, 2430, "#EEF1F0"));
        p.elements.add(new PhotoSlot(100, 993, 2282, 1520));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(0, 470, 2480, 2430, "#EEF1F0"));
        p.elements.add(new ImageElement(178, 538, 1055, 734, "2"));
        p.elements.add(new PhotoSlot(547, 1554, 1756, 1280));
        p.elements.add(textElement = new TextElement(950, 1230, 1177, 47, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 41);
        template.pages.add(p.build());

        // 达到所需页数：加上封底，汇总页数与权重后返回
        if (numPages == 20) {
            // After 19 interior pages, the back cover as the 20th makes pages.size() equal the
            // requested 20, so pageCount and numPages match the argument. Adding or removing a
            // page above any exit breaks that match for this size and every larger one, and shifts
            // the ids of all later pages.
            backCover.pageIndex = 20;
            template.pages.add(backCover.build());
            template.pageCount = template.numPages = template.pages.size();
            // The sum includes the back cover's weight. totalWeight and weightSum always receive
            // the same value.
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.weight;
            }
            template.totalWeight = weight;
            template.weightSum = weight;
            return template;
        }

        // Pages for 26 and more. Ids and indexes continue from 20.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // Four 20-wide blocks form a frame from x 178 to 2302 and y 178 to 3188 around the photo
        // slot below.
        p.elements.add(new ColorBlockElement(178, 178, 20, 3010, "#609A8C"));
        p.elements.add(new ColorBlockElement(178, 178, 2124, 20, "#609A8C"));
        p.elements.add(new ColorBlockElement(2282, 178, 20, 3010, "#609A8C"));
        p.elements.add(new ColorBlockElement(178, 3168, 2124, 20, "#609A8C"));
        p.elements.add(new PhotoSlot(662, 820, 1186, 1702));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(356, 100, 1800, 564, "4"));
        // The oval clip uses the slot's own bounds, so the photo shows as an ellipse inscribed in
        // the 1808 x 2140 slot.
        p.elements.add(new PhotoSlot(340, 710, 1808, 2140).setClipPath(new PathModel().oval(340, 710, 1808, 2140)));
        // 两行文字
        p.elements.add(textElement = new TextElement(344, 3016, 1792, 180, 2, 0));
        textElement.setText("", 1, null, 0, "#282828", 68);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(176, 100, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(178, 702, 1758, 2664));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 2124, 2158));
        p.elements.add(textElement = new TextElement(275, 2374, 2125, 45, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 42);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 268, 2304, 2056));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(178, 242, 1158, 795, "5"));
        p.elements.add(new PhotoSlot(463, 1485, 1852, 1570));
        p.elements.add(textElement = new TextElement(1094, 980, 1338, 50, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 44);
        template.pages.add(p.build());

        // 25 interior pages plus the back cover give 26.
        if (numPages == 26) {
            backCover.pageIndex = 26;
            template.pages.add(backCover.build());
            template.pageCount = template.numPages = template.pages.size();
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.weight;
            }
            template.totalWeight = weight;
            template.weightSum = weight;
            return template;
        }

        // Pages for 32 and more.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 1880, 3010));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 1462, 2100));
        p.elements.add(new PhotoSlot(1544, 1600, 758, 882));
        p.elements.add(textElement = new TextElement(170, 2730, 1885, 70, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 66);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(178, 178, 2124, 3010, "#D8D8D8"));
        p.elements.add(new ImageElement(178, 200, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(178, 1464, 2124, 1722));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(178, 178, 2124, 3010, "#D8D8D8"));
        p.elements.add(new PhotoSlot(178, 178, 2124, 1670));
        p.elements.add(textElement = new TextElement(293, 2357, 1992, 103, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 100);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // Same full-page slot as elsewhere, written with the template's size, which equals the
        // page's size.
        p.elements.add(new PhotoSlot(0, 0, template.width, template.height));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(178, 178, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(178, 803, 1000, 1700));
        p.elements.add(new PhotoSlot(1290, 957, 1186, 1700));
        // 两行文字
        p.elements.add(textElement = new TextElement(170, 2950, 2140, 154, 2, 0));
        textElement.setText("", 2, null, 0, "#282828", 68);
        template.pages.add(p.build());

        // 31 interior pages plus the back cover give 32.
        if (numPages == 32) {
            backCover.pageIndex = 32;
            template.pages.add(backCover.build());
            template.pageCount = template.numPages = template.pages.size();
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.weight;
            }
            template.totalWeight = weight;
            template.weightSum = weight;
            return template;
        }

        // Pages for 40 only.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(170, 170, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(170, 700, 1758, 2486));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 2480, 3010));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // Four 4-wide rules outline a box from x 198 to 1920 and y 902 to 1816, 40 to 44 units
        // outside the slot that follows. The next four do the same, 44 out, around the lower slot.
        p.elements.add(new ColorBlockElement(198, 902, 4, 914, "#dddddd"));
        p.elements.add(new ColorBlockElement(198, 902, 1722, 4, "#dddddd"));
        p.elements.add(new ColorBlockElement(1916, 902, 4, 914, "#dddddd"));
        p.elements.add(new ColorBlockElement(198, 1812, 1722, 4, "#dddddd"));
        p.elements.add(new PhotoSlot(238, 942, 1634, 826));
        p.elements.add(new ColorBlockElement(362, 1920, 4, 1178, "#dddddd"));
        p.elements.add(new ColorBlockElement(362, 1920, 1880, 4, "#dddddd"));
        p.elements.add(new ColorBlockElement(2238, 1920, 4, 1178, "#dddddd"));
        p.elements.add(new ColorBlockElement(362, 3094, 1880, 4, "#dddddd"));
        p.elements.add(new PhotoSlot(406, 1964, 1792, 1090));
        p.elements.add(textElement = new TextElement(200, 400, 1703, 47, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 68);
        template.pages.add(p.build());

        // A char '_' appended to a String concatenates as "_", so this id has the same form as the
        // others.
        p = new TemplatePage(template.id, template.id + '_' + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 60, 2420, 3246));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // Outline box from x 200 to 2080 and y 154 to 3164: 36 units outside the slot on the left
        // and top, 44 on the right and bottom.
        p.elements.add(new ColorBlockElement(200, 154, 4, 3010, "#dddddd"));
        p.elements.add(new ColorBlockElement(200, 154, 1880, 4, "#dddddd"));
        p.elements.add(new ColorBlockElement(2076, 154, 4, 3010, "#dddddd"));
        p.elements.add(new ColorBlockElement(200, 3160, 1880, 4, "#dddddd"));
        p.elements.add(new PhotoSlot(236, 190, 1800, 2930));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(436, 178, 1800, 564, "4"));
        p.elements.add(new ColorBlockElement(446, 580, 4, 2404, "#dddddd"));
        p.elements.add(new ColorBlockElement(446, 580, 1504, 4, "#dddddd"));
        p.elements.add(new ColorBlockElement(1946, 580, 4, 2404, "#dddddd"));
        p.elements.add(new ColorBlockElement(446, 2980, 1504, 4, "#dddddd"));
        p.elements.add(new PhotoSlot(486, 620, 1424, 2324));
        p.elements.add(textElement = new TextElement(228, 3060, 1910, 80, 1, 0));
        textElement.setText("", 1, null, 0, "#282828", 68);
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // This 4600-wide rounded rectangle is repeated on the next page at x -2302, a shift of
        // 2480. The two pages together show one outline running across both.
        p.elements.add(new RoundRectElement(178, 384, 4600, 2600, "#dddddd", 64, 64, 4));
        // The white strip spans y 380 to 396, across the rectangle's top edge at 384, starting
        // where image "3" begins.
        p.elements.add(new ColorBlockElement(767, 380, 800, 16, "#ffffff"));
        p.elements.add(new ImageElement(767, 122, 1102, 520, "3"));
        p.elements.add(new PhotoSlot(277, 820, 2124, 1722));
        template.pages.add(p.build());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new RoundRectElement(-2302, 384, 4600, 2600, "#dddddd", 64, 64, 4));
        // This strip likewise crosses the bottom edge at 384 + 2600 = 2984, near image "6" and the
        // two text lines.
        p.elements.add(new ColorBlockElement(500, 2980, 1500, 16, "#ffffff"));
        p.elements.add(new PhotoSlot(77, 820, 2130, 1722));
        p.elements.add(new ImageElement(526, 2698, 1313, 182, "6"));
        p.elements.add(textElement = new TextElement(678, 2922, 1028, 100, 1, 0));
        textElement.setText("", 1, null, 0, "#282828", 88);
        p.elements.add(textElement = new TextElement(457, 3053, 1460, 80, 1, 0));
        textElement.setText("", 1, null, 0, "#282828", 72);
        template.pages.add(p.build());

        // Only 40 can reach here, since the switch rejects other sizes and the smaller ones
        // returned above. 39 interior pages plus the back cover give 40.
        if (numPages == 40) {
            backCover.pageIndex = 40;
            template.pages.add(backCover.build());
            template.pageCount = template.numPages = template.pages.size();
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.weight;
            }
            template.totalWeight = weight;
            template.weightSum = weight;
        }

        return template;
    }

}
