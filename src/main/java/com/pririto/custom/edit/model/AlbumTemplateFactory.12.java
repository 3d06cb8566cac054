package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ImageElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.PhotoSlot;

/**
 * Builds fixed 20-page photo album templates in code. Each page id is the template code plus "_"
 * and its 1-based page number. Page images are referenced by name: the covers by "cover_front" and
 * "cover_back", inner backgrounds by numbers equal to the page number minus one.
 */
public class AlbumTemplateFactory {

    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();
    public static final int TEMPLATE_CODE = 3366;
    private static final String TWELVE_INCH_ID = App.PrintSizeType.TWELVE_INCH.getID();

    /**
     * 创建相册模板，一共20页
     */
    private static TemplateModel buildPhotoAlbumTemplate() {
        //模板ID，也是PageId的前缀
        String templateCode = "aw15lv1h";
        // Only the code above, not this name, goes into the page ids.
        String templateName = "快乐时光";
        // Drawn full page on page 1; the back cover fills page 20 the same way.
        String photoAlbumCoverLeft = "cover_front";//相册封面的图像资源
        String photoAlbumCoverRight = "cover_back";//相册封底的图像资源
        //新建模板
        TemplateModel templateModel = createTemplate(templateCode, templateName);

        //做第1页：张数是1张
        TemplatePage templatePage = new TemplatePage(templateModel.code, templateModel.code + "_1", 0, templateModel.width, templateModel.height, 1, 1);
        //封面的内容
        templatePage.elements.add(new ImageElement(0, 0, templateModel.width, templateModel.height, photoAlbumCoverLeft));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(260, 97, 1960, 2334));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第2页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_2", 0, templateModel.width, templateModel.height, 1, 2);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "1"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(958, 752, 1298, 1862));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第3页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_3", 0, templateModel.width, templateModel.height, 1, 3);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "2"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 322, 2126, 2210));

        //build到模板数据
        templateModel.pages.add(templatePage.build());


        //做第4页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_4", 0, templateModel.width, templateModel.height, 1, 4);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "3"));
        //照片裁切位置大小
        PhotoSlot clipSlot = new PhotoSlot(258, 1294, 1608, 1608);
        //椭圆形裁切路径
        PathModel clipPath = new PathModel();
        // The oval takes the same x, y, width and height as the slot, and width equals height
        // (1608), so the clip is a circle filling the slot; change both together or the circle and
        // slot drift apart.
        clipPath.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 258, 1294, 1608, 1608, 0, 0, 0));
        clipSlot.path = clipPath;

        templatePage.elements.add(clipSlot);

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第5页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_5", 0, templateModel.width, templateModel.height, 1, 5);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "4"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(118, 646, 2244, 1798));

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第6页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_6", 0, templateModel.width, templateModel.height, 1, 6);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "5"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(784, 445, 1394, 1904));

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第7页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_7", 0, templateModel.width, templateModel.height, 1, 7);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "6"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 447, 1962, 1876));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第8页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_8", 0, templateModel.width, templateModel.height, 1, 8);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "7"));
        //照片裁切位置大小
        clipSlot = new PhotoSlot(770, 919, 1444, 1444);
        //椭圆形裁切路径
        clipPath = new PathModel();
        // Same rule as page 4: the oval repeats the slot's rectangle, a 1444 square at 770, 919,
        // giving a circle; a change to one must be mirrored in the other.
        clipPath.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 770, 919, 1444, 1444, 0, 0, 0));
        // New PhotoSlot and PathModel objects are made for this page instead of changing page 4's,
        // so page 4's slot keeps its own path.
        clipSlot.path = clipPath;

        templatePage.elements.add(clipSlot);

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第9页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_9", 0, templateModel.width, templateModel.height, 2, 9);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "8"));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(178, 591, 1636, 1222));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(178, 1939, 1956, 1248));

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第10页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_10", 0, templateModel.width, templateModel.height, 1, 10);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "9"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(0, 746, 2054, 2278));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第11页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_11", 0, templateModel.width, templateModel.height, 1, 11);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "10"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(181, 382, 2300, 2228));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第12页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_12", 0, templateModel.width, templateModel.height, 1, 12);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "11"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(371, 495, 1932, 2694));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第13页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_13", 0, templateModel.width, templateModel.height, 1, 13);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "12"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 586, 1492, 1982));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第14页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_14", 0, templateModel.width, templateModel.height, 1, 14);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "13"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(0, 746, 2054, 2278));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第15页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_15", 0, templateModel.width, templateModel.height, 1, 15);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "14"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(181, 382, 2300, 2228));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第16页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_16", 0, templateModel.width, templateModel.height, 1, 16);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "15"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 0, 1732, 2678));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第17页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_17", 0, templateModel.width, templateModel.height, 2, 17);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "16"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 243, 1190, 1266));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 1872, 1190, 1384));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第18页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_18", 0, templateModel.width, templateModel.height, 1, 18);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "17"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(187, 102, 2106, 3162));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第19页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_19", 0, templateModel.width, templateModel.height, 1, 19);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "18"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(498, 512, 1290, 1912));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第20页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_20", 0, templateModel.width, templateModel.height, 2, 20);
        //封底的内容
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, photoAlbumCoverRight));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(520, 414, 1440, 892));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(520, 1404, 1440, 914));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        // Both totals come from the list size, 20 here, so adding or removing a page block updates
        // them without other edits.
        templateModel.pageCount = templateModel.pages.size();
        templateModel.pageTotal = templateModel.pages.size();

        // Sums the photo counts of the built pages and compares them with the template's
        // photoCount. Here 17 pages hold 1 photo and pages 9, 17 and 20 hold 2, so the total is 17
        // + 6 = 23.
        int photoTotal = 0;
        for (TemplatePage page : templateModel.pages) {
            photoTotal += page.photoCount;
        }
        // A mismatch is only logged at verbose level; the template is still returned, so a wrong
        // per-page count does not stop the build.
        if (photoTotal != templateModel.photoCount) {
            AppConstants.logVerbose(TAG, "照片数量错误");
        }
        return templateModel;
    }

    /**
     * 创建相册模板，一共20页
     */
    private static TemplateModel buildSimpleTemplate() {
        //模板ID，也是PageId的前缀
        String templateCode = "cd8r9thp";
        // Only the code above, not this name, goes into the page ids.
        String templateName = "清新自然";
        // Pages 3, 7, 9, 11, 15 and 18 have no background image, so the background names 2, 6, 8,
        // 10, 14 and 17 are never used in this template.
        String photoAlbumCoverLeft = "cover_front";//相册封面的图像资源
        String photoAlbumCoverRight = "cover_back";//相册封底的图像资源
        //新建模板
        TemplateModel templateModel = createTemplate(templateCode, templateName);

        //做第1页：
        TemplatePage templatePage = new TemplatePage(templateModel.code, templateModel.code + "_1", 0, templateModel.width, templateModel.height, 1, 1);
        //封面的内容
        templatePage.elements.add(new ImageElement(0, 0, templateModel.width, templateModel.height, photoAlbumCoverLeft));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(134, 1201, 2212, 1550));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第2页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_2", 0, templateModel.width, templateModel.height, 1, 2);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "1"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(304, 1265, 1854, 1242));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第3页：无背景
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_3", 0, templateModel.width, templateModel.height, 1, 3);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(343, 344, 1796, 2678));
        //build到模板数据
        templateModel.pages.add(templatePage.build());


        //做第4页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_4", 0, templateModel.width, templateModel.height, 1, 4);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "3"));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 1097, 2126, 1840));

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第5页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_5", 0, templateModel.width, templateModel.height, 2, 5);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "4"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(793, 513, 894, 1328));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(793, 1862, 894, 1328));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第6页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_6", 0, templateModel.width, templateModel.height, 2, 6);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "5"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(476, 748, 876, 1336));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(1383, 748, 898, 1336));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第7页：无背景
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_7", 0, templateModel.width, templateModel.height, 1, 7);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(181, 113, 2118, 3140));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第8页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_8", 0, templateModel.width, templateModel.height, 1, 8);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "7"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(688, 1221, 1236, 1856));

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第9页：无背景
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_9", 0, templateModel.width, templateModel.height, 1, 9);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(147, 49, 2186, 3268));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第10页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_10", 0, templateModel.width, templateModel.height, 1, 10);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "9"));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(234, 1866, 2006, 1154));

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第11页：无背景
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_11", 0, templateModel.width, templateModel.height, 1, 11);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(295, 370, 1890, 2818));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第12页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_12", 0, templateModel.width, templateModel.height, 1, 12);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "11"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 263, 2124, 1554));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第13页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_13", 0, templateModel.width, templateModel.height, 1, 13);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "12"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 1842, 1826, 1156));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第14页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_14", 0, templateModel.width, templateModel.height, 1, 14);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "13"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(392, 930, 1910, 1284));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第15页：无背景
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_15", 0, templateModel.width, templateModel.height, 1, 15);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 288, 1848, 2748));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第16页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_16", 0, templateModel.width, templateModel.height, 1, 16);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "15"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(390, 772, 1912, 1850));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第17页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_17", 0, templateModel.width, templateModel.height, 1, 17);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "16"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 787, 1584, 1848));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第18页：无背景
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_18", 0, templateModel.width, templateModel.height, 1, 18);
        //照片裁切位置大小
        PhotoSlot clipSlot = new PhotoSlot(440, 290, 1860, 2776);
        //裁切路径：右侧直边，左侧两角为圆弧，坐标为绝对坐标
        PathModel clipPath = new PathModel();
        // Path starts at the slot's top-right corner: 440 + 1860 = 2300 across, 290 down. Points
        // are absolute page coordinates, so moving or resizing the PhotoSlot above means
        // recomputing every point here by hand.
        clipPath.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 2300, 290, 0, 0, 0, 0, 0));
        // Right edge runs down to the slot's bottom, 290 + 2776 = 3066.
        clipPath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2300, 3066, 0, 0, 0, 0, 0));
        // Arc box here is 166 x 166 at x 440..606, y 2900..3066 (2900 + 166 = 3066), which puts it
        // in the slot's bottom-left corner, ending the straight right edge with a rounded corner.
        clipPath.addAction(new PathModel.Action(PathModel.ActionType.ARC_TO, 440, 2900, 166, 166, 90, 90, 0));
        // Second arc box is 166 x 166 at x 440..606, y 290..456, the slot's top-left corner; its
        // top edge is y 290, the same y as the MOVE_TO start, so the outline comes back to the top
        // edge.
        clipPath.addAction(new PathModel.Action(PathModel.ActionType.ARC_TO, 440, 290, 166, 166, 180, 90, 0));
        clipSlot.path = clipPath;
        templatePage.elements.add(clipSlot);

        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第19页：
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_19", 0, templateModel.width, templateModel.height, 2, 19);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "18"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(194, 283, 1042, 1550));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(1246, 283, 1042, 1550));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        //做第20页
        templatePage = new TemplatePage(templateModel.code, templateModel.code + "_20", 0, templateModel.width, templateModel.height, 1, 20);
        //封底的内容
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, photoAlbumCoverRight));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(528, 1012, 1146, 1928));
        //build到模板数据
        templateModel.pages.add(templatePage.build());

        // Both totals follow the list size, 20 pages.
        templateModel.pageCount = templateModel.pages.size();
        templateModel.pageTotal = templateModel.pages.size();

        // Here pages 5, 6 and 19 hold 2 photos and the other 17 hold 1, so the total is again 17 +
        // 6 = 23.
        int photoTotal = 0;
        for (TemplatePage page : templateModel.pages) {
            photoTotal += page.photoCount;
        }
        // As in the first template, a mismatch is only logged and the model is still returned.
        if (photoTotal != templateModel.photoCount) {
            AppConstants.logVerbose(TAG, "照片数量错误");
        }
        return templateModel;
    }
}
