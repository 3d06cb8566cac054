package com.pririto.custom.edit.model;

import com.pririto.custom.define.AppConstants2;

/**
 * Holds the one album template. Every position and size below is a literal number, not scaled from
 * template.width or height.
 */
public class AlbumTemplateFactory {
    
    /** 模板ID */
    public static final int TEMPLATE_CODE = 3366;

    public static final int DEFAULT_VALUE = 0;

    /** 日志标签 */
    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();
    
    /**
     * Builds the twenty pages in reading order and appends each to template.pages, then fills in
     * the page counts and checks the photo total.
     */
    private static TemplateModel createAlbumTemplate() {
        // Every page below reads template.code, width and height, so the template must exist
        // before any page is built.
        TemplateModel template = createTemplate("a8nk2gtc", "\u5b9d\u5b9d\u76f8\u518c");
        
        // ==================== 第1页 ====================
        {
            // 页面背景：直接使用图片（封面）
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_1", 0, template.width, template.height, 1, 1
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, template.width, template.height, "cover_front"
            ));
            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    446, 309, 1536, 1914, 354.8f
            ));

            // 文字
            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(
                    559, 2386, 1530, 300,
                    1, -5.2f
            );
            // The text is the same escaped string passed as the template's name in createTemplate.
            text.style = new TemplateModel.TextStyle(
                    "\u5b9d\u5b9d\u76f8\u518c",
                    1,
                    null,
                    1,
                    "#FF009ACB",
                    "#00000000",
                    282.0f
            );
            page.templateElements.add(text);
            // Pages are appended in order, so each page's position in the list matches the page
            // number passed to its constructor.
            template.pages.add(page.build());
        }
        
        // ==================== 第2页 ====================
        {
            // On every page the second-last constructor argument equals the number of PhotoSlot
            // elements added to it (3 here), and the last equals the page number also used in the
            // code suffix. Update both when a slot or page is added or removed.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_2", 0, template.width, template.height, 3, 2
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "1"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    370, 388, 1132, 760, -24.2f
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    420, 1400, 1100, 826, 3f
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    840, 2322, 1180, 886, -10f
            ));
            
            template.pages.add(page.build());
        }
        
        // ==================== 第3页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_3", 0, template.width, template.height, 2, 3
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "2"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    256, 468, 1722, 1234
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    626, 2092, 1226, 918, 8f
            ));
            
            template.pages.add(page.build());
        }
        
        // ==================== 第4页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_4", 0, template.width, template.height, 3, 4
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "3"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    517, 302, 1138, 1218, 11.2f
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1119, 1722, 940, 732, -4.2f
            ));
            // Kept in a variable instead of being added inline so its clipPath can be set before
            // it goes into the page.
            TemplateModel.TemplatePage.TemplateElement photoSlot = new TemplateModel.TemplatePage.PhotoSlot(
                    276, 2144, 928, 886, -16f
            );
            // 裁剪路径（多边形）
            PathModel polygonPath = new PathModel();
            // The points use the same numbers as the slot's rectangle. The path starts at its
            // top-left (276, 2144) and reaches x 1204 = 276 + 928. Its lowest point, 3011, is
            // above the rectangle's bottom at 2144 + 886 = 3030.
            polygonPath.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 276f, 2144f, 0f, 0f, 0f, 0f, 0));
            polygonPath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1147f, 2144f, 0f, 0f, 0f, 0f, 0));
            polygonPath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1012f, 2792f, 0f, 0f, 0f, 0f, 0));
            polygonPath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1204f, 2831f, 0f, 0f, 0f, 0f, 0));
            polygonPath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1204f, 3011f, 0f, 0f, 0f, 0f, 0));
            polygonPath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 276f, 3011f, 0f, 0f, 0f, 0f, 0));
            // The clip is attached before the slot is added, as on every other page where elements
            // are fully set up first.
            photoSlot.clipPath = polygonPath;
            page.templateElements.add(photoSlot);

            template.pages.add(page.build());
        }

        // ==================== 第5页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_5", 0, template.width, template.height, 2, 5
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "4"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    364, 867, 858, 1320
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1258, 867, 858, 1320
            ));

            template.pages.add(page.build());
        }

        // ==================== 第6页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_6", 0, template.width, template.height, 1, 6
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "5"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    582, 791, 1316, 1784
            ));

            template.pages.add(page.build());
        }

        // ==================== 第7页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_7", 0, template.width, template.height, 2, 7
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "6"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    860, 776, 1342, 840
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    591, 1857, 1342, 840
            ));

            template.pages.add(page.build());
        }

        // ==================== 第8页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_8", 0, template.width, template.height, 3, 8
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "7"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1156, 356, 846, 706
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    227, 1323, 690, 690
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1124, 1856, 910, 1306
            ));

            template.pages.add(page.build());
        }

        // ==================== 第9页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_9", 0, template.width, template.height, 2, 9
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "8"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 722, 1566, 1070
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    426, 1862, 1876, 1206
            ));

            template.pages.add(page.build());
        }

        // ==================== 第10页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_10", 0, template.width, template.height, 2, 10
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "9"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1250, 300, 1024, 1178
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    552, 1810, 1482, 1052
            ));

            template.pages.add(page.build());
        }
        // ==================== 第11页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_11", 0, template.width, template.height, 2, 11
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "10"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    666, 483, 1336, 1536
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    385, 2167, 1042, 740
            ));

            template.pages.add(page.build());
        }

        // ==================== 第12页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_12", 0, template.width, template.height, 1, 12
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "11"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 157, 1860, 3052
            ));

            template.pages.add(page.build());
        }

        // ==================== 第13页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_13", 0, template.width, template.height, 2, 13
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "12"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 564, 944, 1388
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1376, 564, 944, 1388
            ));

            template.pages.add(page.build());
        }

        // ==================== 第14页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_14", 0, template.width, template.height, 1, 14
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "13"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 796, 2124, 1310
            ));

            template.pages.add(page.build());
        }

        // ==================== 第15页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_15", 0, template.width, template.height, 3, 15
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "14"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    180, 793, 836, 1316
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1178, 748, 794, 664
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1178, 1478, 794, 664
            ));

            template.pages.add(page.build());
        }

        // ==================== 第16页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_16", 0, template.width, template.height, 1, 16
            );

            // 渐变背景（全屏填充）
            TemplateModel.TemplatePage.GradientElement gradient = new TemplateModel.TemplatePage.GradientElement(
                    0, 0, page.width, page.height
            );
            // The end points are literals, not page.width or page.height, so they stay fixed if
            // the page size changes. The slot below spans x 219 to 2261, which leaves 219 on each
            // side of x 2480.
            gradient.setGradient(2480f, 0f, 0f, 3366f, "#fffbfcf7", "#ffe7eee7");
            // The gradient is added before the slot, matching the other pages, which add their
            // full-page background first.
            page.templateElements.add(gradient);

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    219, 0, 2042, 3366
            ));

            template.pages.add(page.build());
        }

        // ==================== 第17页 ====================
        {
            // Page 16 has a gradient instead of an image, and this page continues with "16", so no
            // element uses the image name "15".
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_17", 0, template.width, template.height, 2, 17
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "16"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    315, 318, 798, 1206
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1283, 1590, 806, 1252
            ));

            template.pages.add(page.build());
        }

        // ==================== 第18页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_18", 0, template.width, template.height, 2, 18
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "17"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    337, 220, 1396, 1780
            ));
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1247, 2396, 896, 652
            ));

            template.pages.add(page.build());
        }

        // ==================== 第19页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_19", 0, template.width, template.height, 1, 19
            );

            // 图片
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "18"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    510, 506, 1460, 1700
            ));

            template.pages.add(page.build());
        }

        // ==================== 第20页 ====================
        {
            // Like page 1, this page uses a named cover image. The numbered images run from "1" on
            // page 2 to "18" on page 19.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.code, template.code + "_20", 0, template.width, template.height, 1, 20
            );

            // 图片（封底）
            page.templateElements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "cover_back"
            ));

            // 照片
            page.templateElements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    852, 2236, 1062, 796, 20.5f
            ));

            template.pages.add(page.build());
        }

        // Both counts come from the same list. They can only be set after the last page has been
        // added, and they are 20 here.
        template.pageCount = template.pages.size();
        // 设置页数
        template.totalPages = template.pages.size();
        // Sums each built page's photoCount so the total can be checked against the count the
        // template expects.
        int photoCount = 0;
        for (TemplateModel.TemplatePage page : template.pages) {
            // Uses the count stored on each built page, not the constructor argument directly.
            photoCount += page.photoCount;
        }

        // A mismatch is only logged; the template is still returned with every page built above.
        // The second-last constructor arguments of the twenty pages add up to 37, the same as the
        // number of PhotoSlot elements added.
        if (photoCount != template.expectedPhotoCount) {
            AppConstants2.logVerbose(TAG, "\u7167\u7247\u6570\u91cf\u9519\u8bef");
        }

        // The same object passed to every page constructor is returned, now holding all twenty
        // pages.
        return template;
    }
}
