package com.pririto.custom.edit.model;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.AddressSpec;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.DateElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ImageElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.PhotoSlot;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.TextElement;

import java.util.Random;

/**
 * Builds album templates in code. Every page's element positions and sizes are fixed numbers in
 * the template's coordinate space. Each page is built against the template's own width and height.
 */
public class AlbumTemplateFactory {
    public static final int TEMPLATE_CODE = 3366;
    private static final Random RANDOM = new Random();

    /**
     * Builds the fashion album template with 20, 26, 32 or 40 pages; the back cover is added last.
     */
    private static TemplateModel buildFashionTemplate(int pageCount) throws Exception {
        // The page count picks the name prefix handed to createTemplate. Any count other than 20,
        // 26, 32 or 40 throws here, before any page is created.
        String prefix = "";
        switch (pageCount) {
            case 20:
                prefix = "fashion";
                break;
            case 26:
                prefix = "fashion_26";
                break;
            case 32:
                prefix = "fashion_32";
                break;
            case 40:
                prefix = "fashion_40";
                break;
            default:
                throw new Exception("页数不正确!");

        }
        TemplateModel template = createTemplate(prefix, "时尚简约");
        TemplatePage pge;
        // The back cover is created once, up front, with type -1. It is not added to the list yet.
        // Whichever exit the page count reaches later sets its type and appends it, so the same
        // object serves all four lengths.
        TemplatePage backCover = new TemplatePage(template.name, template.name + "_back_cover", template.width, template.height
                , -1);
        backCover.elements.add(new PhotoSlot(254, 1664, 864, 1042));
        backCover.elements.add(new ImageElement(369, 2724, 258, 132, "cover_back"));
        TextElement t = new TextElement(369, 2891, 730, 246, 3, 0);
        t.setText("生活\n就像一段旅程\n在乎的是沿途的风景", 0, null, 0, "#142928", 64f);
        backCover.elements.add(t);
        // This build runs while the type is still -1. Each exit changes the type and calls build
        // again before adding the page, so the list always holds the page built with its final
        // type.
        backCover.build();
        pge = new TemplatePage(template.name, template.name + "_1", template.width, template.height, 1);
        pge.elements.add(new PhotoSlot(440, 761, 1604, 2082));
        pge.elements.add(new ImageElement(0, 0, template.width, template.height, "cover_front"));
        t = new TextElement(716, 378, 1038, 78, 1, 0);
        t.setText("MY FASHION WEATHERVANE", 1, null, 0, "#142928", 64f);
        pge.elements.add(t);
        t = new TextElement(478, 467, 1492, 266, 1, 0);
        t.setText("FASHION", 1, null, 1, "#8d7420", 250f);
        t.effect.lineSpacing = 0.05f;
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_2", template.width, template.height, 2);
        pge.elements.add(new ImageElement(598, 116, 1282, 449, "1"));
        t = new TextElement(407, 609, 1690, 142, 2, 0);
        t.setText("岁月的河流缓缓流过，成长的足迹深深留下，蓦然回首，长大的路上留下一串串或深或浅的脚印，记载着欢乐与忧伤。", 1, null, 0, "#8d7420", 80f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(290, 842, 1900, 2402));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_3", template.width, template.height, 3);
        pge.elements.add(new ImageElement(175, 176, 2100, 2934, "2"));
        t = new TextElement(785, 1170, 908, 86, 1, 0);
        t.setText("在路上遇见最美的自己", 1, null, 0, "#8d7420", 80f);
        pge.elements.add(t);
        PhotoSlot ps = new PhotoSlot(534, 1374, 1412, 1412);
        PathModel pe = new PathModel();
        // The rounded-rectangle shape uses exactly the slot's own rectangle (534, 1374, 1412 x
        // 1412) with 100-unit corner radii. If the slot is moved or resized, this action must
        // change with it.
        pe.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 534, 1374, 1412, 1412, 100, 100, 0));
        ps.shape = pe;
        pge.elements.add(ps);
        TextElement rt = new AddressSpec(324, 3044, 486, 80);
        rt.setText("", 0, null, 0, "#8d7420", 72f);
        pge.elements.add(rt);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_4", template.width, template.height, 4);
        pge.elements.add(new PhotoSlot(401, 772, 1680, 1710));
        pge.elements.add(new ImageElement(0, 0, pge.width, pge.height, "3"));
        t = new TextElement(166, 2536, 720, 264, 3, 0);
        t.setText("生活\n就像一段旅程\n在乎的是沿途的风景", 0, null, 0, "#142928", 80f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_5", template.width, template.height, 5);
        pge.elements.add(new ImageElement(262, 480, 1794, 2614, "4"));
        pge.elements.add(new PhotoSlot(612, 866, 1256, 1908));
        t = new TextElement(710, 3114, 1062, 78, 1, 0);
        t.setText("宁静，是开在心间的一株夏花。", 1, null, 0, "#142928", 72f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_6", template.width, template.height, 6);
        pge.elements.add(new ImageElement(1525, 238, 642, 788, "5"));
        pge.elements.add(new PhotoSlot(176, 475, 1578, 1216));
        pge.elements.add(new PhotoSlot(176, 1722, 1578, 1212));
        t = new TextElement(1124, 2983, 628, 150, 2, 0);
        t.setText("去不同的地方\n去看看不同的风景", 2, null, 0, "#858585", 72f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_7", template.width, template.height, 7);
        pge.elements.add(new ImageElement(769, 203, 1476, 392, "6"));
        t = new TextElement(519, 643, 1408, 70, 1, 0);
        t.setText("让我们难忘的瞬间，都珍藏在彼此心中", 1, null, 0, "#858585", 64f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(292, 840, 1896, 1126));
        pge.elements.add(new PhotoSlot(292, 2064, 1896, 1126));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_8", template.width, template.height, 8);
        pge.elements.add(new PhotoSlot(660, 176, 1500, 860));
        // The path traces the slot's box, from x 662 to 2160 and y 1448 to 3146, with its top-left
        // corner cut off. The cut runs diagonally from (662, 1670) to (880, 1448), which is 222
        // units down and 218 across.
        pge.elements.add(new PhotoSlot(662, 1448, 1498, 1698).withPath(new PathModel().moveTo(662, 1670).lineTo(880, 1448).lineTo(2160, 1448).lineTo(2160, 3146).lineTo(662, 3146)));
        pge.elements.add(new ImageElement(538, 1157, 1190, 552, "7"));
        t = new TextElement(1730, 1053, 194, 194, 1, 0);
        t.setText("瞬", 1, null, 0, "#142928", 180f);
        pge.elements.add(t);
        t = new TextElement(1846, 1230, 168, 168, 1, 0);
        t.setText("间", 1, null, 0, "#142928", 160f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_9", template.width, template.height, 9);
        pge.elements.add(new ImageElement(346, 420, 1792, 2824, "8"));
        pge.elements.add(new PhotoSlot(292, 562, 1896, 1802));
        t = new TextElement(602, 327, 1208, 90, 1, 0);
        t.setText("心底间，只为触摸那久违的温馨。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_10", template.width, template.height, 10);
        pge.elements.add(new ImageElement(181, 732, 1653, 2433, "9"));
        pge.elements.add(new PhotoSlot(470, 745, 1354, 902));
        pge.elements.add(new PhotoSlot(662, 1758, 1162, 1396));
        t = new TextElement(458, 503, 1400, 178, 2, 0);
        t.setText("静静地守候一份爱，\n回忆旧时光，安放在心里。", 0, null, 0, "#142928", 80f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_11", template.width, template.height, 11);
        pge.elements.add(new ImageElement(459, 427, 1556, 2473, "10"));
        pge.elements.add(new PhotoSlot(474, 745, 1532, 1030));
        pge.elements.add(new PhotoSlot(474, 1856, 1532, 1030));
        t = new TextElement(1298, 3000, 859, 98, 1, 0);
        t.setText("阳光温热，岁月匆匆。", 2, null, 0, "#142928", 92f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_12", template.width, template.height, 12);
        pge.elements.add(new ImageElement(415, 256, 1282, 90, "11"));
        pge.elements.add(new PhotoSlot(414, 398, 1674, 974));
        pge.elements.add(new PhotoSlot(414, 1444, 1262, 1504));
        t = new TextElement(1722, 2558, 500, 387, 4, 0);
        t.setText("我们\n来去匆匆\n风景\n四季变换", 0, null, 0, "#125080", 92f);
        t.effect.letterSpacing = 0.03f;
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_13", template.width, template.height, 13);
        pge.elements.add(new ImageElement(229, 723, 2010, 2128, "12"));
        pge.elements.add(new PhotoSlot(874, 176, 1430, 1854));
        pge.elements.add(new PhotoSlot(176, 2186, 1438, 1004));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_14", template.width, template.height, 14);
        pge.elements.add(new ImageElement(330, 407, 910, 2726, "13"));
        pge.elements.add(new PhotoSlot(374, 833, 1160, 1150));
        pge.elements.add(new PhotoSlot(1284, 2174, 1020, 1016));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_15", template.width, template.height, 15);
        pge.elements.add(new ImageElement(1654, 231, 522, 304, "14"));
        pge.elements.add(new PhotoSlot(440, 666, 1601, 2524));
        t = new TextElement(1214, 537, 870, 94, 1, 0);
        t.setText("在路途中遇见更好的自己", 2, null, 0, "#142928", 92f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_16", template.width, template.height, 16);
        pge.elements.add(new ImageElement(277, 186, 2006, 2931, "15"));
        pge.elements.add(new PhotoSlot(660, 211, 1594, 1590));
        pge.elements.add(new PhotoSlot(310, 2142, 940, 940));
        t = new TextElement(1353, 2599, 956, 90, 1, 0);
        t.setText("一路幸福，每天都保持微笑。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_17", template.width, template.height, 17);
        pge.elements.add(new ImageElement(738, 438, 1488, 2519, "16"));
        t = new TextElement(758, 298, 985, 90, 1, 0);
        t.setText("幸福快乐，每天都保持微笑。", 0, null, 0, "#8d7420", 90f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(770, 473, 940, 1350));
        pge.elements.add(new PhotoSlot(772, 1998, 1420, 926));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_18", template.width, template.height, 18);
        pge.elements.add(new ImageElement(654, 247, 1626, 2791, "17"));
        pge.elements.add(new PhotoSlot(176, 472, 1722, 2718));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_19", template.width, template.height, 19);
        pge.elements.add(new ImageElement(1521, 1159, 420, 237, "18"));
        pge.elements.add(new PhotoSlot(258, 472, 1092, 1056));
        t = new TextElement(260, 1595, 1200, 116, 1, 0);
        t.setText("美好的旅途，带着一颗好心情。", 0, null, 0, "#142928", 110f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(258, 1753, 1646, 1298));
        template.pages.add(pge.build());

        // Pages 1 to 19 are already in the list. Adding the back cover as type 20 makes 20 pages,
        // matching the requested count. The other exits follow the same rule: 25 + 1 = 26, 31 + 1
        // = 32, 39 + 1 = 40.
        if (pageCount == 20) {
            backCover.type = 20;
            template.pages.add(backCover.build());

            // The page count and page total come from the real list size, so they include the back
            // cover. With 20 requested, both become 20.
            template.pageCount = template.pageTotal = template.pages.size();
            // The total weight is the sum of every page's weight, including the back cover. Both
            // weight fields get the same value. This block is repeated at each exit, and the
            // copies must stay identical.
            int weight = 0;
            for (TemplatePage tp : template.pages) {
                weight += tp.weight;
            }
            template.totalWeight = weight;
            template.weight = weight;

            return template;
        }

        // The pages from here on exist only in the 26-, 32- and 40-page versions. Each later stage
        // appends to the pages built before it, so a longer album always starts with the full
        // shorter one.
        pge = new TemplatePage(template.name, template.name + "_20", template.width, template.height, 20);
        pge.elements.add(new ImageElement(185, 395, 1022, 226, "19"));
        pge.elements.add(new PhotoSlot(404, 764, 1656, 1656));
        t = new TextElement(400, 2524, 1680, 100, 1, 0);
        t.setText("生活，就像一段旅程，在乎的是沿途的风景。", 1, null, 0, "#222222", 100f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_21", template.width, template.height, 21);
        pge.elements.add(new ImageElement(1740, 261, 333, 193, "20"));
        // The outline follows the slot's box, x 367 to 2019 and y 491 to 1731. It trims the
        // top-left corner along a diagonal from (367, 653) to (530, 491).
        pge.elements.add(new PhotoSlot(367, 491, 1652, 1240).withPath(new PathModel().moveTo(530, 491).lineTo(2019, 491).lineTo(2019, 1731).lineTo(367, 1731).lineTo(367, 653)));
        // This slot's box is x 367 to 2019 and y 1919 to 3159. Here the bottom-right corner is
        // trimmed instead, from (2019, 2963) to (1824, 3159).
        pge.elements.add(new PhotoSlot(367, 1919, 1652, 1240).withPath(new PathModel().moveTo(367, 1919).lineTo(2019, 1919).lineTo(2019, 2963).lineTo(1824, 3159).lineTo(367, 3159)));
        t = new TextElement(377, 1785, 1272, 80, 1, 0);
        t.setText("在心底间，只为触摸那久违的温馨。", 1, null, 0, "#222222", 80f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_22", template.width, template.height, 22);
        pge.elements.add(new ImageElement(256, 2337, 655, 352, "21"));
        pge.elements.add(new PhotoSlot(243, 729, 968, 1538));
        pge.elements.add(new PhotoSlot(1287, 1036, 952, 1538));
        t = new TextElement(1287, 850, 952, 150, 2, 0);
        t.setText("岁月匆匆，\n留下的回忆，像一颗一颗珍珠。", 0, null, 0, "#222222", 68f);
        t.effect.letterSpacing = 0.02f;
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_23", template.width, template.height, 23);
        pge.elements.add(new ImageElement(750, 173, 1524, 982, "22"));
        t = new TextElement(685, 1170, 1108, 86, 1, 0);
        t.setText("总有一些瞬间，让我们快乐又感动", 1, null, 0, "#222222", 80f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(534, 1374, 1412, 1412));
        template.pages.add(pge.build());

        // Page 24 repeats page 9's layout, asset and text. Only its name and type differ. Pages 30
        // to 39 likewise repeat earlier pages: 7, 22, 14, 19, 4, 5, 16, 17, 18 and 29, in that
        // order.
        pge = new TemplatePage(template.name, template.name + "_24", template.width, template.height, 24);
        pge.elements.add(new ImageElement(346, 420, 1792, 2824, "8"));
        pge.elements.add(new PhotoSlot(292, 562, 1896, 1802));
        t = new TextElement(602, 327, 1208, 90, 1, 0);
        t.setText("心底间，只为触摸那久违的温馨。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_25", template.width, template.height, 25);
        pge.elements.add(new ImageElement(420, 1344, 1626, 536, "24"));
        pge.elements.add(new PhotoSlot(420, 202, 1640, 1066));
        t = new TextElement(412, 1593, 900, 289, 3, 0);
        t.setText("人生就像一场旅行，\n不必在乎目的地，\n在乎的是沿途的风景。", 0, null, 0, "#b2a167", 90f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(420, 1922, 1640, 1230));
        template.pages.add(pge.build());

        // For 26 pages, the back cover becomes the 26th page after pages 1 to 25.
        if (pageCount == 26) {
            backCover.type = 26;
            template.pages.add(backCover.build());

            template.pageCount = template.pageTotal = template.pages.size();
            int weight = 0;
            for (TemplatePage tp : template.pages) {
                weight += tp.weight;
            }
            template.totalWeight = weight;
            template.weight = weight;

            return template;
        }

        pge = new TemplatePage(template.name, template.name + "_26", template.width, template.height, 26);
        pge.elements.add(new PhotoSlot(0, 122, 1600, 2900));
        pge.elements.add(new ImageElement(1355, 373, 861, 2815, "25"));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_27", template.width, template.height, 27);
        pge.elements.add(new PhotoSlot(266, 603, 1220, 1178));
        pge.elements.add(new PhotoSlot(266, 1845, 1936, 1178));
        pge.elements.add(new ImageElement(2006, 743, 56, 473, "26"));
        t = new TextElement(521, 435, 966, 105, 1, 0);
        t.setText("在旅途中遇见更好的自己", 2, null, 0, "#142928", 98f);
        pge.elements.add(t);
        // The date element gets a fixed style and a two-line format before its text styling is
        // set. The newline in the format matches the text box being taller than the single-line
        // boxes on this page.
        DateElement date = new DateElement(1530, 1613, 620, 173);
        date.style = 2;
        date.format = "%MM%\n%yy%/%mm%/%dd%";
        date.setText("", 0, null, 0, "#404040", 80f);
        pge.elements.add(date);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_28", template.width, template.height, 28);
        pge.elements.add(new PhotoSlot(171, 239, 1340, 936));
        pge.elements.add(new PhotoSlot(171, 1219, 1340, 936));
        pge.elements.add(new PhotoSlot(171, 2199, 1340, 936));
        pge.elements.add(new ImageElement(1558, 235, 551, 299, "27"));
        t = new TextElement(1550, 617, 600, 360, 4, 0);
        t.setText("快乐很简单，\n无求。\n幸福很简单，\n知足。", 0, null, 0, "#0a1e3d", 86f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_29", template.width, template.height, 29);
        // The outline is an L-shape inside the slot's box, x 286 to 1820 and y 184 to 2412. It
        // leaves out the lower-right block from x 1312 and y 1920. The second slot, starting at
        // (1340, 1948), sits in that space.
        pge.elements.add(new PhotoSlot(286, 184, 1534, 2228).withPath(new PathModel().moveTo(286, 184).lineTo(1820, 184).lineTo(1820, 1920).lineTo(1312, 1920).lineTo(1312, 2412).lineTo(286, 2412)));
        pge.elements.add(new PhotoSlot(1340, 1948, 830, 1230));
        pge.elements.add(new ImageElement(1947, 1518, 226, 215, "28"));
        t = new TextElement(671, 3023, 608, 154, 2, 0);
        t.setText("去不同的地方\n去看看不同的风景", 2, null, 0, "#858585", 72f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_30", template.width, template.height, 30);
        pge.elements.add(new ImageElement(769, 203, 1476, 392, "6"));
        t = new TextElement(519, 643, 1408, 70, 1, 0);
        t.setText("让我们难忘的瞬间，都珍藏在彼此心中", 1, null, 0, "#858585", 64f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(292, 840, 1896, 1126));
        pge.elements.add(new PhotoSlot(292, 2064, 1896, 1126));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_31", template.width, template.height, 31);
        pge.elements.add(new ImageElement(256, 2337, 655, 352, "21"));
        pge.elements.add(new PhotoSlot(243, 729, 968, 1538));
        pge.elements.add(new PhotoSlot(1287, 1036, 952, 1538));
        t = new TextElement(1287, 850, 952, 150, 2, 0);
        t.setText("岁月匆匆，\n留下的回忆，像一颗一颗珍珠。", 0, null, 0, "#222222", 68f);
        t.effect.letterSpacing = 0.02f;
        pge.elements.add(t);
        template.pages.add(pge.build());

        // For 32 pages, the back cover follows pages 1 to 31.
        if (pageCount == 32) {
            backCover.type = 32;
            template.pages.add(backCover.build());

            template.pageCount = template.pageTotal = template.pages.size();
            int weight = 0;
            for (TemplatePage tp : template.pages) {
                weight += tp.weight;
            }
            template.totalWeight = weight;
            template.weight = weight;

            return template;
        }

        // Pages 32 to 39 are built only for the 40-page version. Any count that reaches this point
        // has already been checked to be 40.
        pge = new TemplatePage(template.name, template.name + "_32", template.width, template.height, 32);
        pge.elements.add(new ImageElement(330, 407, 910, 2726, "13"));
        pge.elements.add(new PhotoSlot(374, 833, 1160, 1150));
        pge.elements.add(new PhotoSlot(1284, 2174, 1020, 1016));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_33", template.width, template.height, 33);
        pge.elements.add(new ImageElement(1521, 1159, 420, 237, "18"));
        pge.elements.add(new PhotoSlot(258, 472, 1092, 1056));
        t = new TextElement(260, 1595, 1200, 116, 1, 0);
        t.setText("美好的旅途，带着一颗好心情。", 0, null, 0, "#142928", 110f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(258, 1753, 1646, 1298));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_34", template.width, template.height, 34);
        pge.elements.add(new PhotoSlot(401, 772, 1680, 1710));
        pge.elements.add(new ImageElement(0, 0, pge.width, pge.height, "3"));
        t = new TextElement(166, 2536, 720, 264, 3, 0);
        t.setText("生活\n就像一段旅程\n在乎的是沿途的风景", 0, null, 0, "#142928", 80f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_35", template.width, template.height, 35);
        pge.elements.add(new ImageElement(262, 480, 1794, 2614, "4"));
        pge.elements.add(new PhotoSlot(612, 866, 1256, 1908));
        t = new TextElement(710, 3114, 1062, 78, 1, 0);
        t.setText("宁静，是开在心间的一株夏花。", 1, null, 0, "#142928", 72f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_36", template.width, template.height, 36);
        pge.elements.add(new ImageElement(277, 186, 2006, 2931, "15"));
        pge.elements.add(new PhotoSlot(660, 211, 1594, 1590));
        pge.elements.add(new PhotoSlot(310, 2142, 940, 940));
        t = new TextElement(1353, 2599, 956, 90, 1, 0);
        t.setText("一路幸福，每天都保持微笑。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_37", template.width, template.height, 37);
        pge.elements.add(new ImageElement(738, 438, 1488, 2519, "16"));
        t = new TextElement(758, 298, 985, 90, 1, 0);
        t.setText("幸福快乐，每天都保持微笑。", 0, null, 0, "#8d7420", 90f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(770, 473, 940, 1350));
        pge.elements.add(new PhotoSlot(772, 1998, 1420, 926));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_38", template.width, template.height, 38);
        pge.elements.add(new ImageElement(654, 247, 1626, 2791, "17"));
        pge.elements.add(new PhotoSlot(176, 472, 1722, 2718));
        template.pages.add(pge.build());

        pge = new TemplatePage(template.name, template.name + "_39", template.width, template.height, 39);
        pge.elements.add(new PhotoSlot(286, 184, 1534, 2228).withPath(new PathModel().moveTo(286, 184).lineTo(1820, 184).lineTo(1820, 1920).lineTo(1312, 1920).lineTo(1312, 2412).lineTo(286, 2412)));
        pge.elements.add(new PhotoSlot(1340, 1948, 830, 1230));
        pge.elements.add(new ImageElement(1947, 1518, 226, 215, "28"));
        t = new TextElement(671, 3023, 608, 154, 2, 0);
        t.setText("去不同的地方\n去看看不同的风景", 2, null, 0, "#858585", 72f);
        pge.elements.add(t);
        template.pages.add(pge.build());

        // Only a 40-page request reaches this point, so the type is set to 40 with no check. The
        // cover lands after pages 1 to 39.
        backCover.type = 40;
        template.pages.add(backCover.build());

        // This is the same count and weight summary as the early exits. With 40 requested, the
        // count and total both become 40.
        template.pageCount = template.pageTotal = template.pages.size();
        int weight = 0;
        for (TemplatePage tp : template.pages) {
            weight += tp.weight;
        }
        template.totalWeight = weight;
        template.weight = weight;

        return template;
    }

}
