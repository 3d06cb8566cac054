package com.pririto.custom.edit.model;

import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;

import java.util.ArrayList;

/**
 * 相册模板提供类
 */

public class AlbumTemplateFactory {

    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();

    public static final int TEMPLATE_CODE = 3366;
    public static final String CLIP_PAGE_ID = "TEMPLATE_PAGE_ID_CLIP";

    // 特殊商品id
    public static class ProductIdConstants {
        // 普通Lomo
        public static final String LOMO_ID = "ID_LOMO";
        // 相册
        public static final String ALBUM_ID = "ID_ALBUM";
        // 相册书
        public static final String ALBUM_BOOK_ID = "ID_ALBUM_BOOK";
        // 卡片
        public static final String CARD_ID = "ID_CARD";

        public static final long NO_VALUE = -1;
        public static final long INVALID_VALUE = -2;
    }

    /**
     * Builds the fixed 20-page layout: front cover, inner pages 1 to 18, and back cover. Each page
     * name is the template code plus "_N", where N equals the constructor's last argument. Keep
     * both in step when inserting or removing a page.
     */
    private static TemplateModel createYoungGirlTemplate() {
        TemplateModel template = createTemplate("YOUNG_GIRL", "青春女孩");

        // 封面-正面
        TemplatePage page1 = new TemplatePage(template.code, template.code + "_1",
                0,
                template.width, template.height,
                1, 1);
        page1.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
        page1.elements.add(new TemplatePage.ImageElement(240, 2440, 2000, 793, "cover_front"));
        template.pages.add(page1.build());

        // 内页 1
        TemplatePage page2 = new TemplatePage(template.code, template.code + "_2",
                0,
                template.width, template.height,
                1, 2);
        page2.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));

        page2.elements.add(new TemplatePage.ImageElement(176, 1843, 2129, 335, "1_1"));
        template.pages.add(page2.build());

        // 内页 2
        TemplatePage page3 = new TemplatePage(template.code, template.code + "_3",
                0,
                template.width, template.height,
                1, 3);
        page3.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));

        page3.elements.add(new TemplatePage.ImageElement(604, 2939, 1273, 207, "2_1"));
        template.pages.add(page3.build());

        // 内页 3
        TemplatePage page4 = new TemplatePage(template.code, template.code + "_4",
                0,
                template.width, template.height,
                1, 4);
        page4.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
        page4.elements.add(new TemplatePage.ImageElement(1612, 128, 626, 48, "3_top"));
        page4.elements.add(new TemplatePage.ImageElement(152, 2812, 2179, 354, "3_bottom"));
        template.pages.add(page4.build());

        // 内页 4
        TemplatePage page5 = new TemplatePage(template.code, template.code + "_5",
                0,
                template.width, template.height,
                2, 5);
        // This page passes 2 as the second-to-last constructor argument and adds two PhotoSlots.
        // Every page that passes 1 adds exactly one PhotoSlot.
        page5.elements.add(new TemplatePage.ImageElement(0, 0, page5.width, page5.height, "4"));

        page5.elements.add(new TemplatePage.PhotoSlot(178, 0, 1161, 1707));
        page5.elements.add(new TemplatePage.PhotoSlot(1140, 1725, 1162, 1641));

        page5.elements.add(new TemplatePage.ImageElement(1844, 3188, 458, 97, "4_1"));
        template.pages.add(page5.build());

        // 内页 5
        TemplatePage page6 = new TemplatePage(template.code, template.code + "_6",
                0,
                template.width, template.height,
                1, 6);
        page6.elements.add(new TemplatePage.PhotoSlot(152, 119, 2176, 3248));
        page6.elements.add(new TemplatePage.ImageElement(1712, 168, 616, 189, "5_top"));
        page6.elements.add(new TemplatePage.ImageElement(0, 2776, 2480, 441, "5_bottom"));
        template.pages.add(page6.build());

        // 内页 6
        TemplatePage page7 = new TemplatePage(template.code, template.code + "_7",
                0,
                template.width, template.height,
                1, 7);
        // 背景-无
        page7.elements.add(new TemplatePage.PhotoSlot(0, 0, page7.width, page7.height));
        page7.elements.add(new TemplatePage.ImageElement(1580, 3184, 779, 59, "w"));
        template.pages.add(page7.build());

        // 内页 7
        TemplatePage page8 = new TemplatePage(template.code, template.code + "_8",
                0,
                template.width, template.height,
                1, 8);
        page8.elements.add(new TemplatePage.ImageElement(0, 0, page8.width, page8.height, "7"));
        page8.elements.add(new TemplatePage.PhotoSlot(0, 200, 2480, 1950));
        page8.elements.add(new TemplatePage.ImageElement(62, 1930, 527, 139, "7_1"));
        template.pages.add(page8.build());

        // 内页 8
        TemplatePage page9 = new TemplatePage(template.code, template.code + "_9",
                0,
                template.width, template.height,
                2,9);
        // Like inner page 4, this page passes 2 and adds two PhotoSlots side by side.
        page9.elements.add(new TemplatePage.ImageElement(0, 0, page9.width, page9.height, "8"));
        page9.elements.add(new TemplatePage.PhotoSlot(0, 202, 1430, 1946));
        page9.elements.add(new TemplatePage.PhotoSlot(1442, 202, 1038, 1946));
        page9.elements.add(new TemplatePage.ImageElement(1701, 2036, 779, 59, "w"));
        template.pages.add(page9.build());

        // 内页 9
        TemplatePage page10 = new TemplatePage(template.code, template.code + "_10",
                0,
                template.width, template.height,
                1, 10);
        page10.elements.add(new TemplatePage.PhotoSlot(0, 0, 2022, 3093));
        page10.elements.add(new TemplatePage.ImageElement(1243, 2964, 779, 59, "w"));
        template.pages.add(page10.build());

        // 内页 10
        TemplatePage page11 = new TemplatePage(template.code, template.code + "_11",
                0,
                template.width, template.height,
                1, 11);
        page11.elements.add(new TemplatePage.PhotoSlot(0, 0, 2480, 3366));
        page11.elements.add(new TemplatePage.ImageElement(1984, 176, 433, 91, "10_top"));
        template.pages.add(page11.build());

        // 内页 11
        TemplatePage page12 = new TemplatePage(template.code, template.code + "_12",
                0,
                template.width, template.height,
                1, 12);
        // 背景-无
        page12.elements.add(new TemplatePage.PhotoSlot(139, 0, 2341, 3157));
        template.pages.add(page12.build());

        // 内页 12
        TemplatePage page13 = new TemplatePage(template.code, template.code + "_13",
                0,
                template.width, template.height,
                1, 13);
        page13.elements.add(new TemplatePage.PhotoSlot(0, 0, 2480, 3158));
        page13.elements.add(new TemplatePage.ImageElement(1574, 3236, 779, 59, "w"));

        template.pages.add(page13.build());

        // 内页 13
        TemplatePage page14 = new TemplatePage(template.code, template.code + "_14",
                0,
                template.width , template.height,
                1, 14);
        page14.elements.add(new TemplatePage.ImageElement(0, 0, page14.width, page14.height, "13"));
        page14.elements.add(new TemplatePage.PhotoSlot(85, 834, 2395, 2532));
        template.pages.add(page14.build());

        // 内页 14
        TemplatePage page15 = new TemplatePage(template.code, template.code + "_15",
                0,
                template.width , template.height,
                1, 15);
        page15.elements.add(new TemplatePage.ImageElement(0, 0, page15.width, page15.height, "14"));
        page15.elements.add(new TemplatePage.PhotoSlot(0, 834, 2416, 2532));
        template.pages.add(page15.build());

        // 内页 15
        TemplatePage page16 = new TemplatePage(template.code, template.code + "_16",
                0,
                template.width, template.height,
                1, 16);
        // 背景-无
        page16.elements.add(new TemplatePage.PhotoSlot(0, 0, page16.width, page16.height));
        page16.elements.add(new TemplatePage.ImageElement(1840, 134, 560, 43, "15_top"));
        page16.elements.add(new TemplatePage.ImageElement(116, 2946, 506, 133, "15_bottom"));
        template.pages.add(page16.build());

        // 内页 16
        TemplatePage page17 = new TemplatePage(template.code, template.code + "_17",
                0,
                template.width, template.height,
                1, 17);
        page17.elements.add(new TemplatePage.ImageElement(0, 0, page17.width, page17.height, "16"));
        page17.elements.add(new TemplatePage.PhotoSlot(813, 1699, 728, 1092));
        template.pages.add(page17.build());

        // 内页 17
        TemplatePage page18 = new TemplatePage(template.code, template.code + "_18",
                0,
                template.width, template.height,
                1, 18);
        page18.elements.add(new TemplatePage.ImageElement(0, 0, page18.width, page18.height, "17"));
        page18.elements.add(new TemplatePage.PhotoSlot(360, 1031, 1437, 2157));
        template.pages.add(page18.build());

        // 内页 18
        TemplatePage page19 = new TemplatePage(template.code, template.code + "_19",
                0,
                template.width, template.height,
                1, 19);
        page19.elements.add(new TemplatePage.PhotoSlot(0, 0, page19.width, page19.height));
        page19.elements.add(new TemplatePage.ImageElement(1701, 132, 779, 59, "w"));
        template.pages.add(page19.build());

        // 底页背面
        TemplatePage page20 = new TemplatePage(template.code, template.code + "_20",
                0,
                template.width, template.height,
                1, 20);
        page20.elements.add(new TemplatePage.ImageElement(0, 0, page20.width, page20.height, "cover_back"));
        page20.elements.add(new TemplatePage.PhotoSlot(876, 1535, 728, 1092));
        template.pages.add(page20.build());


        // Both counts come from the built list, so they stay right when pages are added or removed
        // above. For this layout both are 20.
        template.totalPages = template.pages.size();
        template.pageCount = template.pages.size();

        // check
        int total = 0;
        for (TemplatePage page : template.pages) {
            total += page.photoCount;
        }
        // A mismatch is only logged at verbose level. The template is still returned unchanged, so
        // a wrong per-page count is not caught here.
        if (total != template.photoCount) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }

        return template;
    }

    /**
     * 转化模板页为页码模型集合
     *
     * @param productItem 商品item
     * @return 页码模型集合
     */
    private static ArrayList<PaperModel> toPaperModels(ProductEditItem productItem) {
        // A null page list gives null, while a list whose pages are all skipped gives an empty
        // list. Callers must handle both.
        if (productItem.getPages() == null) {
            return null;
        }

        // Null pages, and pages whose toPaperModel() gives null, are skipped with a warning. The
        // result can be shorter than getPages().
        ArrayList<PaperModel> models = new ArrayList<>();
        for (TemplatePage page : productItem.getPages()) {
            if (page == null) {
                AppConstants2.logWarn(TAG, "template page is null");
                continue;
            }
            PaperModel model = page.toPaperModel();
            if (model == null) {
                AppConstants2.logWarn(TAG, "page is null, template=" + productItem.getCode() + ", page=" + page.getName());
                continue;
            }
            models.add(model);
        }
        return models;
    }

    /**
     * 模板页码筛选并返回选中的页面
     *
     * @param productItem 商品模板
     * @param count       选页数量
     * @param pager       模板页码选择器
     * @return 页码模型集合
     */
    private static ArrayList<PaperModel> getSelectedPages(ProductEditItem productItem, int count, PageIndexSelector pager) {
        if (productItem.getPages() == null) {
            return null;
        }

        // 去重后的页码id
        ArrayList<Integer> pageIds = new ArrayList<>();
        // Keeps the first occurrence of each page id, in page order. For example, ids 1,2,2,3
        // become 1,2,3. The nested scan makes this quadratic in the page count.
        for (int i = 0; i < productItem.getPages().size(); i++) {
            int pageId = productItem.getPages().get(i).getPageId();
            boolean isExist = false;
            for (Integer id : pageIds) {
                // Comparing the int with an Integer unboxes it, so this compares values, not
                // references.
                if (pageId == id) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                pageIds.add(pageId);
        }

        // The selector sees only the distinct ids plus the template width and bleed. Each value it
        // returns is handed to pickRandomPage as given, not used as a position in pageIds.
        ArrayList<Integer> indexes = pager.selectIndexes(pageIds, productItem.getTemplateWidth(),
                productItem.getTemplateBleed(), count);
        // A null selection and an empty selection both end as null. Callers cannot tell these
        // apart from a missing page list.
        if (indexes == null || indexes.isEmpty()) {
            AppConstants2.logWarn(TAG, "数据错误!" + productItem.toString());
            return null;
        }

        ArrayList<PaperModel> models = new ArrayList<>();
        // Entries whose page or model comes back null are skipped with a warning. Fewer models
        // than indexes, and fewer than count, may be returned.
        for (Integer index : indexes) {
            TemplatePage page = pickRandomPage(productItem.getPages(), index);

            if (page == null) {
                AppConstants2.logWarn(TAG, "Template is null, count=" + index);
                continue;
            }

            PaperModel model = page.toPaperModel();
            if (model == null) {
                AppConstants2.logWarn(TAG, "page is null, template=" + page.getName());
                continue;
            }
            models.add(model);
        }

        return models;
    }

    /**
     * 模板页码的筛选选择器
     */
    public interface PageIndexSelector {
        /**
         * 筛选页面逻辑
         *
         * @param pageIds      页面id集合
         * @param pageWidth    页面宽度
         * @param pageBleed    页面出血
         * @param targetCount  期望返回的页码数量
         * @return 返回选择的页面id集合
         */
        ArrayList<Integer> selectIndexes(ArrayList<Integer> pageIds, int pageWidth, int pageBleed, int targetCount);
    }

    /**
     * 得到最后一页的模板页
     *
     * @param productItem 商品item
     * @return 最后一页的模板页
     */
    public static TemplatePage getLastPage(ProductEditItem productItem) {
        // A null template returns null even if a page list is present. getPageAt applies the same
        // rule.
        if (productItem == null || productItem.getTemplate() == null) {
            return null;
        }
        ArrayList<TemplatePage> pages = productItem.getPages();
        // A null or empty page list returns null, so pages.size() - 1 is never -1.
        if (pages == null || pages.isEmpty()) {
            return null;
        }
        return pages.get(pages.size() - 1);
    }

    /**
     * 得到指定位置的模板页
     *
     * @param productItem 商品item
     * @param index       页面位置
     * @return 指定位置的模板页
     */
    public static TemplatePage getPageAt(ProductEditItem productItem, int index) {
        if (productItem == null || productItem.getTemplate() == null) {
            return null;
        }
        ArrayList<TemplatePage> pages = productItem.getPages();
        // Negative or too-large indexes return null instead of throwing.
        if (pages == null || index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }
}
