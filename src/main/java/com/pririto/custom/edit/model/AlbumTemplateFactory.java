package com.pririto.custom.edit.model;

import android.text.TextUtils;

import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppConstants;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.AddressSpec;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ColorBlockElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.DateElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.ImageElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.PhotoSlot;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.RoundRectElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage.TextElement;
import com.pririto.custom.edit.model.TemplateModel.TemplatePage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Random;

/**
 * 模板工厂 相册
 * 相册模板提供类
 */
public class AlbumTemplateFactory {
    public static final String CLIP_PAGE_ID = "TEMPLATE_PAGE_ID_CLIP";//剪贴页
    public static final String BLANK_PAGE_ID = "TEMPLATE_PAGE_ID_BLANK";//空白页
    public static final String LOMO_PAGE_ID = "TEMPLATE_PAGE_ID_LOMO";//LOMO页
    public static final String LOMO_2_PAGE_ID = "TEMPLATE_PAGE_ID_LOMO_2";//LOMO页

    public static final int BASE_WIDTH = 2480;
    public static final int TEMPLATE_CODE = 3366;
    public static final int COVER_WIDTH = 1112;
    public static final int COVER_HEIGHT = 688;
    public static final int SAMPLE_WIDTH = 120;
    public static final int SAMPLE_HEIGHT = 80;
    public static final int DEFAULT_INDEX = 0;
    public static final int MODE_DOUBLE = 1;
    public static final App.PrintSizeType DEFAULT_PRINT_SIZE = App.PrintSizeType.FIVE_INCH;
    public static final App.PrintSizeType SIX_INCH_D_PRINT_SIZE = App.PrintSizeType.SIX_INCH_D;
    /** 日志 TAG */
    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();

    private static final Random RANDOM = new Random();
    private static final String SIX_INCH_ID= App.PrintSizeType.SIX_INCH.getID();
    private static final String TWELVE_INCH_ID = App.PrintSizeType.TWELVE_INCH.getID();
    public static final App.PrintSizeType FIVE_INCH_PRINT_SIZE = App.PrintSizeType.FIVE_INCH;
    public static final int MARGIN_LARGE = 120;
    public static final int MARGIN_SMALL = 80;
    public static final int DEFAULT_VALUE = 0;

    // 随机选取指定模式的页面
    private static TemplateModel.TemplatePage pickRandomPage(ArrayList<TemplateModel.TemplatePage> list,int mode){
        ArrayList<TemplateModel.TemplatePage> pages=new ArrayList<>();
        for (TemplateModel.TemplatePage page:list){
            if (page.getImageNum()==mode){
                pages.add(page);
            }
        }
        // No page of the given mode gives null, so callers must check.
        if (pages.isEmpty()){
            return null;
        }
        // A single match is returned without drawing from RANDOM.
        if (1==pages.size()){
            return pages.get(0);
        }
        return pages.get(RANDOM.nextInt(pages.size()));
    }


    public static boolean isFiveInchSize(int bestShortSide,int bestLongSide){
        App.PrintSizeType size1=AlbumTemplateFactory.DEFAULT_PRINT_SIZE;// 5寸
        // Both sides must match exactly in this order; swapped sides do not count.
        return  (size1.getBestShortSide()==bestShortSide
                &&size1.getBestLongSide()==bestLongSide) ;
    }

    public static boolean isSixInchDSize(int bestShortSide,int bestLongSide){
        App.PrintSizeType size1= SIX_INCH_D_PRINT_SIZE;
        return  (size1.getBestShortSide()==bestShortSide
                &&size1.getBestLongSide()==bestLongSide) ;
    }
    public static String getTemplateJson(ProductEditItem item){
        // Null when the item or its template is missing.
        return (item!=null&&item.getTemplate()!=null)?item.getTemplate().toJson():null;
    }

    /**
     * 返回JSON，测试模板数据及JSON序列化
     */
    private static String checkJsonRoundTrip(String tid){
        if (null==tid){
            return null;
        }
        try {
            TemplateModel model= AlbumTemplateFactory.findTemplate(tid);

            // A tid with no template gives an empty string, while null is kept for a null tid or
            // an exception, so callers can tell the cases apart.
            if (null==model){
                return "";
            }

            String json=model.toJson();
            // A failure while re-parsing is only printed, and the first JSON is still returned.
            try {
                TemplateModel model2=TemplateModel.parse(json,tid);

                if (null!=model2) {
                    String json2 = model2.toJson();
                    // Parsing the JSON back and serialising it again must give the identical
                    // string; a mismatch only logs a warning.
                    if (json.equals(json2)) {
                        AppConstants2.logInfo(TAG, "json序列化、反序列化正常");
                    } else {
                        AppConstants2.logWarn(TAG, "json序列化、反序列化不一致:" + tid);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存模板配置：file 为模板目录，写入其中 tid 文件夹下的 config
     */
    public static boolean saveToFile(String tid, File file, String json){
        if (TextUtils.isEmpty(tid) || null == file || null == json) {
            return false;
        }
        File dir = new File(file, tid);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "config")), "UTF-8")) {
            writer.write(json);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从模板生成页面
     */
    public static ArrayList<PaperModel> buildPages(ProductEditItem item,int index){
        // Returns null when there is no template, the minimum page count is not positive, the index is
        // below the minimum image count, or there are no pages.
        if (item==null||item.getTemplate()==null||item.getMinPages()<=0||index<item.getMinImages()
                ||item.getPages()==null||item.getPages().isEmpty()){
            return null;
        }


        ArrayList<PaperModel> list=new ArrayList<>();

        // Mode 0 picks pages by index and needs the index not above the maximum image count; 1
        // converts the item's pages directly; any other value returns an empty list.
        if (0==item.getMode()){
            if (index>item.getMaxImages()){
                return null;
            }
            list=getSelectedPages(item,index,new RandomCountDistributor());

        }else if (1==item.getMode()) {
            list = toPaperModels(item);
        }
        return list;
    }

    /**
     * Returns null for a null or empty code and for any code not listed. A suffix of _26, _32 or
     * _40 selects that page count; no suffix means 20 pages.
     */
    public static TemplateModel findTemplate(String code) throws Exception {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        switch (code) {
            case "pjnc6c9s":
                return createDefaultTemplate();

            case "babybirthday":
                return buildBabyBirthdayModel(20);
            case "babybirthday_26":
                return buildBabyBirthdayModel(26);
            case "babybirthday_32":
                return buildBabyBirthdayModel(32);
            case "babybirthday_40":
                return buildBabyBirthdayModel(40);

            case "16lover":
                return buildTemplate(20);
            case "16lover_26":
                return buildTemplate(26);
            case "happybeat":
                return buildTemplate2(20);
            case "happybeat_26":
                return buildTemplate2(26);
            case "16lover_32":
                return buildTemplate(32);
            case "happybeat_32":
                return buildTemplate2(32);
            case "16lover_40":
                return buildTemplate(40);
            case "happybeat_40":
                return buildTemplate2(40);

            case "happybaby":
                return createTemplate(20);
            case "happybaby_26":
                return createTemplate(26);
            case "happybaby_32":
                return createTemplate(32);
            case "happybaby_40":
                return createTemplate(40);

            case "toyouth":
                return buildTemplate3(20);
            case "toyouth_26":
                return buildTemplate3(26);
            case "toyouth_32":
                return buildTemplate3(32);
            case "toyouth_40":
                return buildTemplate3(40);

            case "childhood":
                return createChildhoodTemplate(20);
            case "childhood_26":
                return createChildhoodTemplate(26);
            case "childhood_32":
                return createChildhoodTemplate(32);
            case "childhood_40":
                return createChildhoodTemplate(40);

            case "fashion":
                return buildFashionTemplate(20);
            case "fashion_26":
                return buildFashionTemplate(26);
            case "fashion_32":
                return buildFashionTemplate(32);
            case "fashion_40":
                return buildFashionTemplate(40);

            case "YOUNG_GIRL":
                return createYoungGirlTemplate();


            case "a8nk2gtc":
                return createAlbumTemplate();
            case "9ch37vbk":
                return buildFirstTemplate();
            case "m90qcj5h":
                return buildSecondTemplate();
            case "aw15lv1h":
                return buildPhotoAlbumTemplate();
            case "cd8r9thp":
                return buildSimpleTemplate();

            case "kq7wj8ch":
                return createSimpleTimeTemplate();

            default:
                return null;
        }
    }


    private static TemplateModel createTemplate(String tplCode, String tplName) {

        TemplateModel model = new TemplateModel();
        model.id = tplCode;
        model.mode = MODE_DOUBLE;
        model.templateVersion = 0;
        // Every page of the book gets this size, 2480 by 3366, read from BASE_WIDTH and
        // TEMPLATE_CODE.
        model.width = BASE_WIDTH;
        model.height = TEMPLATE_CODE;
        // Image counts start at 0; a builder sets them once its pages are known.
        model.minImages = 0;
        model.maxImages = 0;

        model.version = 1;
        model.image = "cover_s";
        model.name = tplName;
        // The normal size is six inch and the large size twelve inch, both read once when the
        // class loads.
        model.size = SIX_INCH_ID;
        model.chooseSize = TWELVE_INCH_ID;

        // Starts empty; the caller adds the pages in display order.
        model.pages = new ArrayList<>();
        model.setProductType("photobook");

        return model;
    }


    /**
     * Returns null when the product is null or has no page with the given name.
     */
    public static PaperModel getPaperModel(ProductEditItem product, String pageId){
        if(product==null){
            return null;
        }

        TemplateModel.TemplatePage page=product.findPage(pageId);
        return toPaperModel(page);
    }

    /**
     * A null page gives null, so a failed page lookup reaches the caller as null rather than an
     * exception.
     */
    public static PaperModel toPaperModel(TemplateModel.TemplatePage page){
        if(page==null){
            return null;
        }
        return page.toPaperModel();
    }

    /**
     * 加载模板配置
     */
    public static PaperModel loadPaperModel(String templateCode,String pageId){
        // When the manager has no template for this code, the null flows on through getPaperModel
        // and the result is null.
        ProductEditItem item= TemplateManager.getInstance().findTemplate(templateCode);
        return getPaperModel(item,pageId);
    }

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
        TemplatePage page1 = new TemplatePage(template.id, template.id + "_1",
                0,
                template.width, template.height,
                1, 1);
        page1.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
        page1.elements.add(new TemplatePage.ImageElement(240, 2440, 2000, 793, "cover_front"));
        template.pages.add(page1.updateCounts());

        // 内页 1
        TemplatePage page2 = new TemplatePage(template.id, template.id + "_2",
                0,
                template.width, template.height,
                1, 2);
        page2.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));

        page2.elements.add(new TemplatePage.ImageElement(176, 1843, 2129, 335, "1_1"));
        template.pages.add(page2.updateCounts());

        // 内页 2
        TemplatePage page3 = new TemplatePage(template.id, template.id + "_3",
                0,
                template.width, template.height,
                1, 3);
        page3.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));

        page3.elements.add(new TemplatePage.ImageElement(604, 2939, 1273, 207, "2_1"));
        template.pages.add(page3.updateCounts());

        // 内页 3
        TemplatePage page4 = new TemplatePage(template.id, template.id + "_4",
                0,
                template.width, template.height,
                1, 4);
        page4.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
        page4.elements.add(new TemplatePage.ImageElement(1612, 128, 626, 48, "3_top"));
        page4.elements.add(new TemplatePage.ImageElement(152, 2812, 2179, 354, "3_bottom"));
        template.pages.add(page4.updateCounts());

        // 内页 4
        TemplatePage page5 = new TemplatePage(template.id, template.id + "_5",
                0,
                template.width, template.height,
                2, 5);
        // This page passes 2 as the second-to-last constructor argument and adds two PhotoSlots.
        // Every page that passes 1 adds exactly one PhotoSlot.
        page5.elements.add(new TemplatePage.ImageElement(0, 0, page5.width, page5.height, "4"));

        page5.elements.add(new TemplatePage.PhotoSlot(178, 0, 1161, 1707));
        page5.elements.add(new TemplatePage.PhotoSlot(1140, 1725, 1162, 1641));

        page5.elements.add(new TemplatePage.ImageElement(1844, 3188, 458, 97, "4_1"));
        template.pages.add(page5.updateCounts());

        // 内页 5
        TemplatePage page6 = new TemplatePage(template.id, template.id + "_6",
                0,
                template.width, template.height,
                1, 6);
        page6.elements.add(new TemplatePage.PhotoSlot(152, 119, 2176, 3248));
        page6.elements.add(new TemplatePage.ImageElement(1712, 168, 616, 189, "5_top"));
        page6.elements.add(new TemplatePage.ImageElement(0, 2776, 2480, 441, "5_bottom"));
        template.pages.add(page6.updateCounts());

        // 内页 6
        TemplatePage page7 = new TemplatePage(template.id, template.id + "_7",
                0,
                template.width, template.height,
                1, 7);
        // 背景-无
        page7.elements.add(new TemplatePage.PhotoSlot(0, 0, page7.width, page7.height));
        page7.elements.add(new TemplatePage.ImageElement(1580, 3184, 779, 59, "w"));
        template.pages.add(page7.updateCounts());

        // 内页 7
        TemplatePage page8 = new TemplatePage(template.id, template.id + "_8",
                0,
                template.width, template.height,
                1, 8);
        page8.elements.add(new TemplatePage.ImageElement(0, 0, page8.width, page8.height, "7"));
        page8.elements.add(new TemplatePage.PhotoSlot(0, 200, 2480, 1950));
        page8.elements.add(new TemplatePage.ImageElement(62, 1930, 527, 139, "7_1"));
        template.pages.add(page8.updateCounts());

        // 内页 8
        TemplatePage page9 = new TemplatePage(template.id, template.id + "_9",
                0,
                template.width, template.height,
                2,9);
        // Like inner page 4, this page passes 2 and adds two PhotoSlots side by side.
        page9.elements.add(new TemplatePage.ImageElement(0, 0, page9.width, page9.height, "8"));
        page9.elements.add(new TemplatePage.PhotoSlot(0, 202, 1430, 1946));
        page9.elements.add(new TemplatePage.PhotoSlot(1442, 202, 1038, 1946));
        page9.elements.add(new TemplatePage.ImageElement(1701, 2036, 779, 59, "w"));
        template.pages.add(page9.updateCounts());

        // 内页 9
        TemplatePage page10 = new TemplatePage(template.id, template.id + "_10",
                0,
                template.width, template.height,
                1, 10);
        page10.elements.add(new TemplatePage.PhotoSlot(0, 0, 2022, 3093));
        page10.elements.add(new TemplatePage.ImageElement(1243, 2964, 779, 59, "w"));
        template.pages.add(page10.updateCounts());

        // 内页 10
        TemplatePage page11 = new TemplatePage(template.id, template.id + "_11",
                0,
                template.width, template.height,
                1, 11);
        page11.elements.add(new TemplatePage.PhotoSlot(0, 0, 2480, 3366));
        page11.elements.add(new TemplatePage.ImageElement(1984, 176, 433, 91, "10_top"));
        template.pages.add(page11.updateCounts());

        // 内页 11
        TemplatePage page12 = new TemplatePage(template.id, template.id + "_12",
                0,
                template.width, template.height,
                1, 12);
        // 背景-无
        page12.elements.add(new TemplatePage.PhotoSlot(139, 0, 2341, 3157));
        template.pages.add(page12.updateCounts());

        // 内页 12
        TemplatePage page13 = new TemplatePage(template.id, template.id + "_13",
                0,
                template.width, template.height,
                1, 13);
        page13.elements.add(new TemplatePage.PhotoSlot(0, 0, 2480, 3158));
        page13.elements.add(new TemplatePage.ImageElement(1574, 3236, 779, 59, "w"));

        template.pages.add(page13.updateCounts());

        // 内页 13
        TemplatePage page14 = new TemplatePage(template.id, template.id + "_14",
                0,
                template.width , template.height,
                1, 14);
        page14.elements.add(new TemplatePage.ImageElement(0, 0, page14.width, page14.height, "13"));
        page14.elements.add(new TemplatePage.PhotoSlot(85, 834, 2395, 2532));
        template.pages.add(page14.updateCounts());

        // 内页 14
        TemplatePage page15 = new TemplatePage(template.id, template.id + "_15",
                0,
                template.width , template.height,
                1, 15);
        page15.elements.add(new TemplatePage.ImageElement(0, 0, page15.width, page15.height, "14"));
        page15.elements.add(new TemplatePage.PhotoSlot(0, 834, 2416, 2532));
        template.pages.add(page15.updateCounts());

        // 内页 15
        TemplatePage page16 = new TemplatePage(template.id, template.id + "_16",
                0,
                template.width, template.height,
                1, 16);
        // 背景-无
        page16.elements.add(new TemplatePage.PhotoSlot(0, 0, page16.width, page16.height));
        page16.elements.add(new TemplatePage.ImageElement(1840, 134, 560, 43, "15_top"));
        page16.elements.add(new TemplatePage.ImageElement(116, 2946, 506, 133, "15_bottom"));
        template.pages.add(page16.updateCounts());

        // 内页 16
        TemplatePage page17 = new TemplatePage(template.id, template.id + "_17",
                0,
                template.width, template.height,
                1, 17);
        page17.elements.add(new TemplatePage.ImageElement(0, 0, page17.width, page17.height, "16"));
        page17.elements.add(new TemplatePage.PhotoSlot(813, 1699, 728, 1092));
        template.pages.add(page17.updateCounts());

        // 内页 17
        TemplatePage page18 = new TemplatePage(template.id, template.id + "_18",
                0,
                template.width, template.height,
                1, 18);
        page18.elements.add(new TemplatePage.ImageElement(0, 0, page18.width, page18.height, "17"));
        page18.elements.add(new TemplatePage.PhotoSlot(360, 1031, 1437, 2157));
        template.pages.add(page18.updateCounts());

        // 内页 18
        TemplatePage page19 = new TemplatePage(template.id, template.id + "_19",
                0,
                template.width, template.height,
                1, 19);
        page19.elements.add(new TemplatePage.PhotoSlot(0, 0, page19.width, page19.height));
        page19.elements.add(new TemplatePage.ImageElement(1701, 132, 779, 59, "w"));
        template.pages.add(page19.updateCounts());

        // 底页背面
        TemplatePage page20 = new TemplatePage(template.id, template.id + "_20",
                0,
                template.width, template.height,
                1, 20);
        page20.elements.add(new TemplatePage.ImageElement(0, 0, page20.width, page20.height, "cover_back"));
        page20.elements.add(new TemplatePage.PhotoSlot(876, 1535, 728, 1092));
        template.pages.add(page20.updateCounts());


        // Both counts come from the built list, so they stay right when pages are added or removed
        // above. For this layout both are 20.
        template.maxPages = template.pages.size();
        template.minPages = template.pages.size();

        // check
        int total = 0;
        for (TemplatePage page : template.pages) {
            total += page.imageNum;
        }
        // A mismatch is only logged at verbose level. The template is still returned unchanged, so
        // a wrong per-page count is not caught here.
        if (total != template.maxImages) {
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
                AppConstants2.logWarn(TAG, "page is null, template=" + productItem.getCode() + ", page=" + page.getPageId());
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
            int pageId = productItem.getPages().get(i).getImageNum();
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

        // The selector sees only the distinct ids plus the minimum and maximum page counts. Each value it
        // returns is handed to pickRandomPage as given, not used as a position in pageIds.
        ArrayList<Integer> indexes = pager.selectIndexes(pageIds, productItem.getMinPages(),
                productItem.getMaxPages(), count);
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
                AppConstants2.logWarn(TAG, "page is null, template=" + page.getPageId());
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
         * @param pageCountMin 最少页数
         * @param pageCountMax 最多页数
         * @param targetCount  期望返回的页码数量
         * @return 返回选择的页面id集合
         */
        ArrayList<Integer> selectIndexes(ArrayList<Integer> pageIds, int pageCountMin, int pageCountMax, int targetCount);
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

    /**
     * Builds the fixed "16lover" layouts in code. Each longer edition keeps every interior page of the
     * shorter ones in the same order and only appends more, so the 26-page book opens with the same 19
     * interior pages as the 20-page one.
     */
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
        photoSlot1.path = cp;
        backCover.elements.add(photoSlot1);
        backCover.updateCounts();

        // First interior page. Interior indexes run from 1 upward with no gaps, and the back cover
        // always takes the last index.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(158, 242, 1158, 795, "5"));
        p.elements.add(new PhotoSlot(363, 1485, 1852, 1572));
        p.elements.add(textElement = new TextElement(990, 985, 1300, 50, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 44);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(177, 1104, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(600, 177, 1280, 820));
        // 一行文字
        p.elements.add(textElement = new TextElement(255, 1590, 1850, 71, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 68);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // This full-page slot is sized from the page itself. p.width and p.height equal
        // template.width and template.height because the page is created with them.
        p.elements.add(new PhotoSlot(0, 0, p.width, p.height));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(216, 156, 2100, 3000, "#FFFFFF")
                .setShadow(50,0,0, "#33000000"));
        p.elements.add(new PhotoSlot(326, 253, 1880, 2810));
        p.elements.add(textElement = new TextElement(2830, 355, 1788, 65, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 64);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(216, 156, 2100, 3000, "#FFFFFF")
                .setShadow(50,0,0,"#33000000"));
        p.elements.add(new ImageElement(270, 339, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(340, 1379, 1792, 1194));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(95, 158, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(0, 1546, 742, 1106));
        p.elements.add(new PhotoSlot(754, 1546, 1548, 1106));
        // 两行文字
        p.elements.add(textElement = new TextElement(177, 750, 2088, 162, 2, 0));
        textElement.setText("", 0, null, 0, "#282828", 74);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 0, p.width, p.height));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(190, 176, 2100, 1490));
        p.elements.add(new PhotoSlot(190, 1672, 2100, 1518));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(245, 158, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(326, 1267, 1908, 1522));
        p.elements.add(textElement = new TextElement(326, 690, 1939, 67, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 55);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(178, 178, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(160, 1326, 2160, 1500));
        p.elements.add(textElement = new TextElement(260, 720, 1870, 67, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 52);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(124, 1326, 2230, 1500));
        p.elements.add(textElement = new TextElement(2670, 630, 2052, 103, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 100);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 0, p.width, p.height));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(370, 2196, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(235, 0, 1462, 2102));
        p.elements.add(textElement = new TextElement(2920, 2740, 1893, 74, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 68);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(410, 88, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(477, 1037, 1570, 2240));
        p.elements.add(textElement = new TextElement(480, 550, 1564, 60, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 58);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(377, 253, 1732, 2556));
        p.elements.add(textElement = new TextElement(370, 2890, 1755, 63, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 60);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(1172, 178, 1129, 993, "1"));
        p.elements.add(new PhotoSlot(0, 1205, 2300, 2160));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(602, 358, 1700, 2160));
        p.elements.add(textElement = new TextElement(230, 2700, 2080, 71, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 66);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(0, 470, 2480, 2430, "#EEF1F0"));
        p.elements.add(new PhotoSlot(100, 993, 2282, 1520));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(0, 470, 2480, 2430, "#EEF1F0"));
        p.elements.add(new ImageElement(178, 538, 1055, 734, "2"));
        p.elements.add(new PhotoSlot(547, 1554, 1756, 1280));
        p.elements.add(textElement = new TextElement(950, 1230, 1177, 47, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 41);
        template.pages.add(p.updateCounts());

        // 达到所需页数：加上封底，汇总页数与权重后返回
        if (numPages == 20) {
            // After 19 interior pages, the back cover as the 20th makes pages.size() equal the
            // requested 20, so pageCount and numPages match the argument. Adding or removing a
            // page above any exit breaks that match for this size and every larger one, and shifts
            // the ids of all later pages.
            backCover.index = 20;
            template.pages.add(backCover.updateCounts());
            template.minPages = template.maxPages = template.pages.size();
            // The sum includes the back cover's weight. totalWeight and weightSum always receive
            // the same value.
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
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
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(356, 100, 1800, 564, "4"));
        // The oval clip uses the slot's own bounds, so the photo shows as an ellipse inscribed in
        // the 1808 x 2140 slot.
        p.elements.add(new PhotoSlot(340, 710, 1808, 2140).setPath(new PathModel().oval(340, 710, 1808, 2140)));
        // 两行文字
        p.elements.add(textElement = new TextElement(344, 3016, 1792, 180, 2, 0));
        textElement.setText("", 1, null, 0, "#282828", 68);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(176, 100, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(178, 702, 1758, 2664));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 2124, 2158));
        p.elements.add(textElement = new TextElement(275, 2374, 2125, 45, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 42);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 268, 2304, 2056));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(178, 242, 1158, 795, "5"));
        p.elements.add(new PhotoSlot(463, 1485, 1852, 1570));
        p.elements.add(textElement = new TextElement(1094, 980, 1338, 50, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 44);
        template.pages.add(p.updateCounts());

        // 25 interior pages plus the back cover give 26.
        if (numPages == 26) {
            backCover.index = 26;
            template.pages.add(backCover.updateCounts());
            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
            return template;
        }

        // Pages for 32 and more.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 1880, 3010));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 1462, 2100));
        p.elements.add(new PhotoSlot(1544, 1600, 758, 882));
        p.elements.add(textElement = new TextElement(170, 2730, 1885, 70, 1, 0));
        textElement.setText("", 0, null, 0, "#282828", 66);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(178, 178, 2124, 3010, "#D8D8D8"));
        p.elements.add(new ImageElement(178, 200, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(178, 1464, 2124, 1722));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ColorBlockElement(178, 178, 2124, 3010, "#D8D8D8"));
        p.elements.add(new PhotoSlot(178, 178, 2124, 1670));
        p.elements.add(textElement = new TextElement(293, 2357, 1992, 103, 1, 0));
        textElement.setText("", 2, null, 0, "#282828", 100);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // Same full-page slot as elsewhere, written with the template's size, which equals the
        // page's size.
        p.elements.add(new PhotoSlot(0, 0, template.width, template.height));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(178, 178, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(178, 803, 1000, 1700));
        p.elements.add(new PhotoSlot(1290, 957, 1186, 1700));
        // 两行文字
        p.elements.add(textElement = new TextElement(170, 2950, 2140, 154, 2, 0));
        textElement.setText("", 2, null, 0, "#282828", 68);
        template.pages.add(p.updateCounts());

        // 31 interior pages plus the back cover give 32.
        if (numPages == 32) {
            backCover.index = 32;
            template.pages.add(backCover.updateCounts());
            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
            return template;
        }

        // Pages for 40 only.
        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(170, 170, 1800, 564, "4"));
        p.elements.add(new PhotoSlot(170, 700, 1758, 2486));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(178, 178, 2480, 3010));
        template.pages.add(p.updateCounts());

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
        template.pages.add(p.updateCounts());

        // A char '_' appended to a String concatenates as "_", so this id has the same form as the
        // others.
        p = new TemplatePage(template.id, template.id + '_' + ++pi, template.width, template.height, pi);
        p.elements.add(new PhotoSlot(0, 60, 2420, 3246));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // Outline box from x 200 to 2080 and y 154 to 3164: 36 units outside the slot on the left
        // and top, 44 on the right and bottom.
        p.elements.add(new ColorBlockElement(200, 154, 4, 3010, "#dddddd"));
        p.elements.add(new ColorBlockElement(200, 154, 1880, 4, "#dddddd"));
        p.elements.add(new ColorBlockElement(2076, 154, 4, 3010, "#dddddd"));
        p.elements.add(new ColorBlockElement(200, 3160, 1880, 4, "#dddddd"));
        p.elements.add(new PhotoSlot(236, 190, 1800, 2930));
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        p.elements.add(new ImageElement(436, 178, 1800, 564, "4"));
        p.elements.add(new ColorBlockElement(446, 580, 4, 2404, "#dddddd"));
        p.elements.add(new ColorBlockElement(446, 580, 1504, 4, "#dddddd"));
        p.elements.add(new ColorBlockElement(1946, 580, 4, 2404, "#dddddd"));
        p.elements.add(new ColorBlockElement(446, 2980, 1504, 4, "#dddddd"));
        p.elements.add(new PhotoSlot(486, 620, 1424, 2324));
        p.elements.add(textElement = new TextElement(228, 3060, 1910, 80, 1, 0));
        textElement.setText("", 1, null, 0, "#282828", 68);
        template.pages.add(p.updateCounts());

        p = new TemplatePage(template.id, template.id + "_" + ++pi, template.width, template.height, pi);
        // This 4600-wide rounded rectangle is repeated on the next page at x -2302, a shift of
        // 2480. The two pages together show one outline running across both.
        p.elements.add(new RoundRectElement(178, 384, 4600, 2600, "#dddddd", 64, 64, 4));
        // The white strip spans y 380 to 396, across the rectangle's top edge at 384, starting
        // where image "3" begins.
        p.elements.add(new ColorBlockElement(767, 380, 800, 16, "#ffffff"));
        p.elements.add(new ImageElement(767, 122, 1102, 520, "3"));
        p.elements.add(new PhotoSlot(277, 820, 2124, 1722));
        template.pages.add(p.updateCounts());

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
        template.pages.add(p.updateCounts());

        // Only 40 can reach here, since the switch rejects other sizes and the smaller ones
        // returned above. 39 interior pages plus the back cover give 40.
        if (numPages == 40) {
            backCover.index = 40;
            template.pages.add(backCover.updateCounts());
            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
        }

        return template;
    }

    /**
     * 相册模板工厂类
     * 用于动态创建标准相册的模板模型数据
     */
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
        pageB.updateCounts();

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
        model.pages.add(page0.updateCounts());

        TemplateModel.TemplatePage page1 = new TemplateModel.TemplatePage(model.id, model.id + "_2", model.width, model.height,2);
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(178,952,884,1204));
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1098,952,1204,1204));
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(178,2192,1284,804));
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1498,2192,804,804));
        page1.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"1"));
        TemplateModel.TemplatePage.TextElement page1Text = new TemplateModel.TemplatePage.TextElement(178, 3070, 1000, 100, 1, 0.0F);
        page1Text.setText("happy family",0, null, 0, "#ff7bac", 100.0F);
        page1.elements.add(page1Text);
        model.pages.add(page1.updateCounts());

        TemplateModel.TemplatePage page2 = new TemplateModel.TemplatePage(model.id, model.id + "_3", model.width, model.height,3);
        page2.elements.add(new TemplateModel.TemplatePage.PhotoSlot(286, 418, 1904, 1904));
        page2.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"2"));
        model.pages.add(page2.updateCounts());

        TemplateModel.TemplatePage page3 = new TemplateModel.TemplatePage(model.id, model.id + "_4", model.width, model.height,4);
        page3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(288, 1030, 1904, 1304));
        page3.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"3"));
        TemplateModel.TemplatePage.TextElement page3Text = new TemplateModel.TemplatePage.TextElement(1593, 2718, 800, 358, 4, 0.0F);
        page3Text.setText("Baby one\n one full year\n of life, love \nyou mua.",0, null, 0, "#d9962e", 100.0F);
        page3.elements.add(page3Text);
        model.pages.add(page3.updateCounts());

        TemplateModel.TemplatePage page4 = new TemplateModel.TemplatePage(model.id, model.id + "_5", model.width, model.height,5);
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(368, 236, 1904, 1578, 15.0F));
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(280, 1824, 904, 1304));
        page4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1400, 2224, 704, 904));
        page4.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0,  model.width, model.height,"4"));
        model.pages.add(page4.updateCounts());

        TemplateModel.TemplatePage page5 = new TemplateModel.TemplatePage(model.id, model.id + "_6", model.width, model.height,6);
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(838, 376, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(228, 1288, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1448, 1288, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(838, 2190, 804, 804));
        page5.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"5"));
        model.pages.add(page5.updateCounts());

        TemplateModel.TemplatePage page6 = new TemplateModel.TemplatePage(model.id, model.id + "_7", model.width, model.height,7);
        page6.elements.add(new TemplateModel.TemplatePage.PhotoSlot(348, 1778, 1904, 1364));
        page6.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"6"));
        page6.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1278, 178, 1104, 1504));
        model.pages.add(page6.updateCounts());

        TemplateModel.TemplatePage page7 = new TemplateModel.TemplatePage(model.id, model.id + "_8", model.width, model.height,8);
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 478, 2004, 1464));
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 1988, 884, 1204));
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1168, 2448, 1012, 744));
        page7.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"7"));
        model.pages.add(page7.updateCounts());

        TemplateModel.TemplatePage page8 = new TemplateModel.TemplatePage(model.id, model.id + "_9", model.width, model.height,9);
        // The top slot spans the full width 2480 from y 0 to y 1940. The image element here starts
        // at y 1940 with height 1426, ending at 3366. So on this page the artwork covers only the
        // area below the photo, not the whole page.
        page8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 1940));
        page8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1288, 1988, 1012, 744));
        page8.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 1940, 2480, 1426,"8"));
        model.pages.add(page8.updateCounts());

        TemplateModel.TemplatePage page9 = new TemplateModel.TemplatePage(model.id, model.id + "_10", model.width, model.height,10);
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(288, 882, 1904, 1364));
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1228, 2342, 1012, 744));
        page9.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"9"));
        TemplateModel.TemplatePage.TextElement page9Text = new TemplateModel.TemplatePage.TextElement(240, 422, 1904, 340, 3, 0.0F);
        page9Text.setText("may your birthday be\n filled with smiles \nsunshine、love、and laughter",0, null, 0, "#F6B3BC", 100.0F);
        page9.elements.add(page9Text);
        model.pages.add(page9.updateCounts());

        TemplateModel.TemplatePage page10 = new TemplateModel.TemplatePage(model.id, model.id + "_11", model.width, model.height,11);
        page10.elements.add(new TemplateModel.TemplatePage.PhotoSlot(438, 882, 1604, 2154));
        page10.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"10"));
        model.pages.add(page10.updateCounts());

        TemplateModel.TemplatePage page11 = new TemplateModel.TemplatePage(model.id, model.id + "_12", model.width, model.height,12);
        page11.elements.add(new TemplateModel.TemplatePage.PhotoSlot(288, 1180, 1904, 1304));
        page11.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"11"));
        model.pages.add(page11.updateCounts());

        TemplateModel.TemplatePage page12 = new TemplateModel.TemplatePage(model.id, model.id + "_13", model.width, model.height,13);
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(480, 378, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1400, 878, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(380, 1778, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1300, 2278, 904, 904));
        page12.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"12"));
        model.pages.add(page12.updateCounts());

        TemplateModel.TemplatePage page13 = new TemplateModel.TemplatePage(model.id, model.id + "_14", model.width, model.height,14);
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(228, 730, 904, 1404));
        page13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1278, 730, 904, 1404));
        page13.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"13"));
        TemplateModel.TemplatePage.TextElement page13Text = new TemplateModel.TemplatePage.TextElement(290, 400, 1900, 92, 1, 0.0F);
        page13Text.setText("Today is your day",0, null, 0, "#d9962e", 100.0F);
        page13.elements.add(page13Text);
        model.pages.add(page13.updateCounts());

        TemplateModel.TemplatePage page14 = new TemplateModel.TemplatePage(model.id, model.id + "_15", model.width, model.height,15);
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(262, 706, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1312, 706, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(262, 1756, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1312, 1756, 904, 904));
        page14.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"14"));
        TemplateModel.TemplatePage.TextElement page14Text = new TemplateModel.TemplatePage.TextElement(380, 2820, 1800, 235, 2, 0.0F);
        page14Text.setText("My Angel Baby \nToday is your day",0, null, 0, "#d9962e", 100.0F);
        page14.elements.add(page14Text);
        model.pages.add(page14.updateCounts());

        TemplateModel.TemplatePage page15 = new TemplateModel.TemplatePage(model.id, model.id + "_16", model.width, model.height,16);
        page15.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 730, 2480, 2204));
        page15.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"15"));
        model.pages.add(page15.updateCounts());

        TemplateModel.TemplatePage page16 = new TemplateModel.TemplatePage(model.id, model.id + "_17", model.width, model.height,17);
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(178, 730, 744, 1012));
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(968, 730, 744, 1012));
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(768, 1790, 1534, 1144));
        page16.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"16"));
        TemplateModel.TemplatePage.TextElement page16Text = new TemplateModel.TemplatePage.TextElement(190, 375, 1500, 193, 2, 0.0F);
        page16Text.setText("may you live \nall the days of your life",0, null, 0, "#88BDCD", 100.0F);
        page16.elements.add(page16Text);
        model.pages.add(page16.updateCounts());

        TemplateModel.TemplatePage page17 = new TemplateModel.TemplatePage(model.id, model.id + "_18", model.width, model.height,18);
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 196, 2004, 1328));
        page17.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 1706, 2004, 1464));
        page17.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"17"));
        TemplateModel.TemplatePage.TextElement page17Text = new TemplateModel.TemplatePage.TextElement(480, 1568, 1500, 100, 1, 0.0F);
        page17Text.setText("A good start, a nice day",1, null, 0, "#ff7bac", 100.0F);
        page17.elements.add(page17Text);
        model.pages.add(page17.updateCounts());

        TemplateModel.TemplatePage page18 = new TemplateModel.TemplatePage(model.id, model.id + "_19", model.width, model.height,19);
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 474, 884, 1204));
        page18.elements.add(new TemplateModel.TemplatePage.PhotoSlot(238, 1724, 2004, 1464));
        page18.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"18"));
        model.pages.add(page18.updateCounts());

        // 20-page exit: 19 inner pages plus the back cover give pages.size() = 20. The back cover
        // must be appended before the size is read and before the slots are summed. Otherwise
        // pageCount would be 19 and its slots would be missing from the totals.
        if(pageCount == 20){
            pageB.index = 20;
            model.pages.add(pageB.updateCounts()); // 添加封底
            // pageCount and lastIndex both come from the list size, so lastIndex equals the back
            // cover's index set just above.
            model.minPages = model.maxPages = model.pages.size();
            // The sum runs over every page in the list, including the front page and the back
            // cover. printSlots is set to the same total as totalSlots.
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.imageNum;
            }

            model.minImages = totalSlots;
            model.maxImages = totalSlots;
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
        model.pages.add(page100.updateCounts());

        TemplateModel.TemplatePage page101 = new TemplateModel.TemplatePage(model.id, model.id + "_21", model.width, model.height,21);
        page101.elements.add(new TemplateModel.TemplatePage.PhotoSlot(394, 1330, 1704, 1604));
        page101.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"20"));
        model.pages.add(page101.updateCounts());

        TemplateModel.TemplatePage page102 = new TemplateModel.TemplatePage(model.id, model.id + "_22", model.width, model.height,22);
        page102.elements.add(new TemplateModel.TemplatePage.PhotoSlot(292, 292, 1888, 1356, -5.0F));
        page102.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1184, 1874, 958, 1264, 9.0F));
        page102.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"21"));
        TemplateModel.TemplatePage.TextElement page102Text = new TemplateModel.TemplatePage.TextElement(300, 2100, 760, 645, 6, 0.0F);
        page102Text.setText("Childhood\nlike a boat,\nfilled\nwith candy,\nbut also\nfilled with",1, null, 0, "#f34d72", 96.0F);
        page102.elements.add(page102Text);
        model.pages.add(page102.updateCounts());

        TemplateModel.TemplatePage page103 = new TemplateModel.TemplatePage(model.id, model.id + "_23", model.width, model.height,23);
        page103.elements.add(new TemplateModel.TemplatePage.PhotoSlot(266, 328, 1086, 1512, -5.0F));
        page103.elements.add(new TemplateModel.TemplatePage.PhotoSlot(810, 2102, 1264, 960, 9.0F));
        page103.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"22"));
        model.pages.add(page103.updateCounts());

        TemplateModel.TemplatePage page104 = new TemplateModel.TemplatePage(model.id, model.id + "_24", model.width, model.height,24);
        page104.elements.add(new TemplateModel.TemplatePage.PhotoSlot(388, 766, 1254, 834));
        page104.elements.add(new TemplateModel.TemplatePage.PhotoSlot(550, 1770, 1704, 1144));
        page104.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"23"));
        TemplateModel.TemplatePage.TextElement page104Text = new TemplateModel.TemplatePage.TextElement(380, 340, 1400, 200, 2, 0.0F);
        page104Text.setText("Baby one one full year of life,\nlove you mua.",0, null, 0, "#73c09c", 96.0F);
        page104.elements.add(page104Text);
        model.pages.add(page104.updateCounts());

        TemplateModel.TemplatePage page105 = new TemplateModel.TemplatePage(model.id, model.id + "_25", model.width, model.height,25);
        page105.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 730, 1558, 2304));
        page105.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"24"));
        model.pages.add(page105.updateCounts());

        // 26-page exit: 25 pages built so far plus the back cover give a list size of 26.
        if(pageCount == 26){
            pageB.index = 26;
            model.pages.add(pageB.updateCounts()); // 添加封底
            model.minPages = model.maxPages = model.pages.size();
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.imageNum;
            }

            model.minImages = totalSlots;
            model.maxImages = totalSlots;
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
        model.pages.add(page106.updateCounts());

        TemplateModel.TemplatePage page107 = new TemplateModel.TemplatePage(model.id, model.id + "_27", model.width, model.height,27);
        page107.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1300, 430, 890, 1150, -6.0F));
        page107.elements.add(new TemplateModel.TemplatePage.PhotoSlot(630, 2000, 1600, 1100, 5.0F));
        page107.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"26"));
        model.pages.add(page107.updateCounts());

        TemplateModel.TemplatePage page108 = new TemplateModel.TemplatePage(model.id, model.id + "_28", model.width, model.height,28);
        page108.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 530, 1558, 2304));
        page108.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"27"));
        model.pages.add(page108.updateCounts());

        TemplateModel.TemplatePage page109 = new TemplateModel.TemplatePage(model.id, model.id + "_29", model.width, model.height,29);
        page109.elements.add(new TemplateModel.TemplatePage.PhotoSlot(588, 730, 1304, 1304));
        page109.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"28"));
        TemplateModel.TemplatePage.TextElement page109Text = new TemplateModel.TemplatePage.TextElement(480, 2770, 1800, 357, 3, 0.0F);
        page109Text.setText("Golden childhood is happy,\nmemories of the golden\nchildhood is exciting.",1, null, 0, "#f98b9b", 100.0F);
        page109.elements.add(page109Text);
        model.pages.add(page109.updateCounts());

        TemplateModel.TemplatePage page110 = new TemplateModel.TemplatePage(model.id, model.id + "_30", model.width, model.height,30);
        page110.elements.add(new TemplateModel.TemplatePage.PhotoSlot(426, 530, 714, 1080));
        page110.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1296, 530, 714, 1080));
        page110.elements.add(new TemplateModel.TemplatePage.PhotoSlot(426, 1772, 1584, 1064));
        page110.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"29"));
        TemplateModel.TemplatePage.TextElement page110Text = new TemplateModel.TemplatePage.TextElement(490, 3000, 1700, 129, 2, 0.0F);
        page110Text.setText("Golden childhood is happy,\nmemories of the golden\nchildhood is exciting.",0, null, 0, "#f98b9b", 60.0F);
        page110.elements.add(page110Text);
        model.pages.add(page110.updateCounts());

        TemplateModel.TemplatePage page111 = new TemplateModel.TemplatePage(model.id, model.id + "_31", model.width, model.height,31);
        page111.elements.add(new TemplateModel.TemplatePage.PhotoSlot(424, 530, 1558, 2304));
        page111.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"30"));
        model.pages.add(page111.updateCounts());

        // 32-page exit: 31 pages built so far plus the back cover give a list size of 32.
        if(pageCount == 32){
            pageB.index = 32;
            model.pages.add(pageB.updateCounts()); // 添加封底
            model.minPages = model.maxPages = model.pages.size();
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.imageNum;
            }

            model.minImages = totalSlots;
            model.maxImages = totalSlots;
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
        model.pages.add(page112.updateCounts());

        TemplateModel.TemplatePage page113 = new TemplateModel.TemplatePage(model.id, model.id + "_33", model.width, model.height,33);
        page113.elements.add(new TemplateModel.TemplatePage.PhotoSlot(130, 720, 2260, 1798, 15.0F));
        page113.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"32"));
        model.pages.add(page113.updateCounts());

        TemplateModel.TemplatePage page114 = new TemplateModel.TemplatePage(model.id, model.id + "_34", model.width, model.height,34);
        page114.elements.add(new TemplateModel.TemplatePage.PhotoSlot(252, 1372, 1968, 1322));
        page114.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"33"));
        TemplateModel.TemplatePage.TextElement page114Text = new TemplateModel.TemplatePage.TextElement(200, 2878, 2062, 195, 2, 0.0F);
        page114Text.setText("Baby one one full year of life,\nlove you mua.",0, null, 0, "#f29e3a", 96.0F);
        page114.elements.add(page114Text);
        model.pages.add(page114.updateCounts());

        TemplateModel.TemplatePage page115 = new TemplateModel.TemplatePage(model.id, model.id + "_35", model.width, model.height,35);
        page115.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1048, 668, 1084, 1314));
        page115.elements.add(new TemplateModel.TemplatePage.PhotoSlot(476, 2302, 1352, 846));
        page115.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"34"));
        TemplateModel.TemplatePage.TextElement page115Text = new TemplateModel.TemplatePage.TextElement(196, 2110, 2100, 72, 1, 0.0F);
        page115Text.setText("memories of the golden childhood is exciting",0, null, 0, "#dca760", 72.0F);
        page115.elements.add(page115Text);
        model.pages.add(page115.updateCounts());

        TemplateModel.TemplatePage page116 = new TemplateModel.TemplatePage(model.id, model.id + "_36", model.width, model.height,36);
        page116.elements.add(new TemplateModel.TemplatePage.PhotoSlot(514, 758, 1544, 1236));
        page116.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"35"));
        model.pages.add(page116.updateCounts());

        TemplateModel.TemplatePage page117 = new TemplateModel.TemplatePage(model.id, model.id + "_37", model.width, model.height,37);
        page117.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1268, 268, 950, 1114, 5.0F));
        page117.elements.add(new TemplateModel.TemplatePage.PhotoSlot(590, 1682, 936, 1138));
        page117.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"36"));
        TemplateModel.TemplatePage.TextElement page117Text = new TemplateModel.TemplatePage.TextElement(600, 3066, 1700, 202, 2, 0.0F);
        page117Text.setText("Baby one one full year of life,\nlove you mua.",0, null, 0, "#f29e3a", 96.0F);
        page117.elements.add(page117Text);
        model.pages.add(page117.updateCounts());

        TemplateModel.TemplatePage page118 = new TemplateModel.TemplatePage(model.id, model.id + "_38", model.width, model.height,38);
        page118.elements.add(new TemplateModel.TemplatePage.PhotoSlot(440, 830, 1540, 1950));
        page118.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"37"));
        model.pages.add(page118.updateCounts());

        TemplateModel.TemplatePage page119 = new TemplateModel.TemplatePage(model.id, model.id + "_39", model.width, model.height,39);
        page119.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1280, 390, 920, 1200, -6.3f));
        page119.elements.add(new TemplateModel.TemplatePage.PhotoSlot(636, 1786, 1508, 1018));
        page119.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.width, model.height,"38"));
        TemplateModel.TemplatePage.TextElement page119Text = new TemplateModel.TemplatePage.TextElement(190, 1475, 1080, 150, 2, 0.0F);
        page119Text.setText("memories of the golden\nchildhood is exciting",0, null, 0, "#f29e3a", 72.0F);
        page119.elements.add(page119Text);
        model.pages.add(page119.updateCounts());

        // Every other count either threw in the switch or returned at an earlier exit, so
        // pageCount is always 40 here. 39 pages plus the back cover give a list size of 40.
        if(pageCount == 40){
            pageB.index = 40;
            model.pages.add(pageB.updateCounts()); // 添加封底
            model.minPages = model.maxPages = model.pages.size();
            int totalSlots = 0;
            for(TemplateModel.TemplatePage page: model.pages){
                totalSlots += page.imageNum;
            }

            model.minImages = totalSlots;
            model.maxImages = totalSlots;
        }

        // Reached only through the 40-page branch, with the back cover appended and the slot
        // totals set.
        return  model;

    }

    /**
     * Builds the "happybaby" album templates.
     */
    /**
     * Builds the template for the given page count (20, 26, 32 or 40); the back cover is appended last.
     */
    private static TemplateModel createTemplate(int bookPages) throws Exception {
        // Pages are appended in order 1, 2, 3 and so on, and each supported count ends at its own
        // early return. Every result therefore holds exactly bookPages pages: pages 1 to
        // bookPages-1, then the back cover as the last entry. For 26 that is pages 1–25 plus the
        // back cover, 26 in all.
        String templateName;
        // templateCode is the same for all four counts; only templateName differs between them.
        String templateCode = "xxx";
        int coverFront = 0;

        switch (bookPages) {
            case 20:
                templateName = "happybaby";
                coverFront = 1;
                break;
            case 26:
                templateName = "happybaby_26";
                break;
            case 32:
                templateName = "happybaby_32";
                break;
            case 40:
                templateName = "happybaby_40";
                break;
            default:
                // Any count other than 20, 26, 32 or 40 fails here, before any template or page is
                // created.
                throw new Exception("页数不正确!");
        }

        TemplateModel template = createTemplate(templateName, templateCode);
        // coverFlag is 1 only for the 20-page book; the other three counts leave it at 0.
        template.isDefault = coverFront;


        // The back cover is created once, with page index -1, before any numbered page. It only
        // enters template.pages in the branch that returns, so it always ends up last in the list.
        TemplateModel.TemplatePage bcpage = new TemplateModel.TemplatePage(template.id, template.id + "_back_cover", template.width, template.height, -1);

        {
            //背面

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(475, 840, 1529, 1650);
            bcpage.elements.add(slot);
            // Building here does not put the back cover into the list. The returning branch sets
            // bookPages and builds it again before adding it.
            bcpage.updateCounts();
        }

        {
            //前面

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_1", template.width, template.height, 1);

            // Only the front page uses the "cover_front" artwork. Through page 33, each numbered
            // page's artwork id is its page number minus one, e.g. page 2 uses "1" and page 21
            // uses "20".
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, template.width, template.height, "cover_front"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(400, 1448, 597, 601);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1037, 813, 597, 601);
            page.elements.add(slot2);

            TemplateModel.TemplatePage.PhotoSlot slot3 = new TemplateModel.TemplatePage.PhotoSlot(1687, 1448, 597, 601);
            page.elements.add(slot3);

            // The page returned by build(), not page itself, is what goes into template.pages.
            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //2
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_2", template.width, template.height, 2);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "1"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(224, 285, 2031, 2668);
            page.elements.add(slot);
            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);


        }

        {
            //3
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_3", template.width, template.height, 3);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "2"));

            // The photo slot and the text share the -12 degree rotation so the caption lines up
            // with the tilted photo; change both together.
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(498, 320, 1435, 1664, -12f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1004, 2040, 936, 180, 2, -12f);
            text.setText("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }

        {
            //4
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_4", template.width, template.height, 4);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "3"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(335, 687, 1094, 1137, 14.6f);
            page.elements.add(slot);


            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(955, 2183, 829, 862, -22f);
            page.elements.add(slot2);


            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(191, 2828, 720, 170, 2, 0f);
            text.setText("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }


        {
            //5

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_5", template.width, template.height, 5);


            // Pages 5, 12, 26 and 31 are a single full-page slot with no artwork or text.
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, page.width, page.height);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //6
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_6", template.width, template.height, 6);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "5"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(251, 811, 1367, 1707, 6f);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }


        {
            //7
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_7", template.width, template.height, 7);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "6"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(449, 721, 1367, 1724, -10f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(699, 2733, 1507, 104, 1, 11f);
            text.setText("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }


        {
            //8
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_8", template.width, template.height, 8);


            // Here the two slots are added before the full-page artwork, so they come earlier in
            // elements than the image. Pages 18–20, 24, 25, 27, 32–35 and 38 use the same order,
            // while most other pages add the image first; keep each page's order when editing.
            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(114, 326, 1140, 1140);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1238, 375, 1140, 1140);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "7"));

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(188, 2826, 1514, 170, 2, 0f);
            text.setText("", 0, null, 0, "#222222", 66f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }


        {
            //9
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_9", template.width, template.height, 9);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(464, 311, 2015, 3054);
            page.elements.add(slot1);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }


        {
            //10
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_10", template.width, template.height, 10);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "9"));

            // x is -182, so the slot starts left of the page edge and ends at x 2139 (−182 +
            // 2321).
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(-182, 328, 2321, 2704,-7.5f);
            page.elements.add(slot);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }

        {
            //11

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_11", template.width, template.height, 11);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "10"));

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(250, 820, 1102, 1100, -8.3f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1464, 1607, 841, 841, 4.5f);
            page.elements.add(slot2);


            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(376, 551, 1616, 170, 2, 0f);
            text.setText("", 0, null, 0, "#000000", 58f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }

        {
            //第12页
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_12", template.width, template.height, 12);
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, template.width, template.height);
            page.elements.add(slot);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //13
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_13", template.width, template.height, 13);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "12"));


            // tilted slots are clipped by a polygon path
           {
                // The clip polygon uses page coordinates and lies inside the slot rectangle, x
                // 364..1009 (364 + 645) and y 906..1855 (906 + 949). This polygon has five points;
                // the next slot's has four.
                TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(364, 906, 645, 949, -19f);
                PathModel templatePagePath = new PathModel();
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 373, 911, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 976, 938, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 983, 952, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1000, 1851, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 370, 1818, 0, 0, 0, 0, 0));
                photoSlot.path = templatePagePath;
                page.elements.add(photoSlot);
            }

            {
                // Same 645x949 size and -19 degree tilt as the first slot. Its polygon stays
                // within x 1286..1931 and y 863..1812, again in page coordinates.
                TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(1286, 863, 645, 949, -19f);
                PathModel templatePagePath = new PathModel();
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1296, 868, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1900, 895, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1923, 1808, 0, 0, 0, 0, 0));
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1293, 1775, 0, 0, 0, 0, 0));
                photoSlot.path = templatePagePath;
                page.elements.add(photoSlot);
            }


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(862, 2004, 1347, 1015, 10.5f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1108, 728, 1190, 90, 1, 0f);
            text.setText("", 2, null, 0, "#000000", 58f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //14
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_14", template.width, template.height, 14);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(255, 357, 1051, 953,-23f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1226, 1415, 1026, 938,20.5f);
            page.elements.add(slot2);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(425, 3020, 1492, 88, 1, 0f);
            text.setText("", 1, null, 0, "#000000", 58f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }

        {
            //15

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_15", template.width, template.height, 15);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(368, 1204, 1823, 1648,12f);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //16
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_16", template.width, template.height, 16);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "15"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 105, 2221, 3157);
            page.elements.add(slot);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //17

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_17", template.width, template.height, 17);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "16"));


            {
                TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(198, 190, 1163, 1163);
                PathModel templatePagePath = new PathModel();
                // The rounded clip repeats the slot's own rectangle (198, 190, 1163, 1163) with
                // corner radius 67. If the slot moves or resizes, the path must change with it.
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 198, 190, 1163, 1163, 67, 67, 0));

                slot.path = templatePagePath;
                page.elements.add(slot);
            }



            {
                TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(1160, 2040, 1163, 1163);
                PathModel templatePagePath = new PathModel();
                // Same rule as the first slot: the rectangle matches the slot at 1160, 2040, and
                // the radius is 67.
                templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1160, 2040, 1163, 1163, 67,67, 0));

                slot.path = templatePagePath;
                page.elements.add(slot);
            }


            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1160, 1680, 1158, 258, 3, 0f  );
            text.setText("", 0, null, 0, "#000000", 60f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //18
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_18", template.width, template.height, 18);

            // With x at -166, the slot's left edge starts outside the page; it is tilted -6
            // degrees.
            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(-166, 112, 1588, 2515,-6f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1535, 2442, 667, 661,-18.5f);
            page.elements.add(slot2);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17"));

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1560, 1164, 616, 580, 6, 2f);
            text.setText("", 0, null, 0, "#000000", 60f);
            text.textStyle.lineSpacing = 0.04f;
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //19
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_19", template.width, template.height, 19);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(666, 546, 1980, 2392, 7.3f);
            page.elements.add(slot1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18"));

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        //20
        if (20 == bookPages) {
            //增加封底
            {

                // bookPages is set on the shared back cover before it is built and appended, so it
                // carries the count of the book being returned.
                bcpage.index = 20;
                template.pages.add(bcpage.updateCounts());
            }


            // Both counts are taken from the list after the back cover is added. For 20 pages,
            // pages 1–19 plus the back cover give 20.
            template.minPages = template.maxPages = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                // totalWeight and totalUnits both end up as the sum of every built page's weight,
                // back cover included.
                total += puzzle.imageNum;//重算总单位数
            }
            template.minImages = template.maxImages = total;


            return template;
        }


        {
            //20
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_20", template.width, template.height, 20);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(260, 396, 1158, 1158);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1222, 1810, 1158, 1158);
            page.elements.add(slot2);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "19"));


            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1558, 1080, 756, 490, 4, 0f);
            text.setText("", 8, null, 0, "#000000", 60f);
            text.textStyle.lineSpacing = 0.6f;
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //21

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_21", template.width, template.height, 21);
            // The block runs from x 1784 to 2480 (1784 + 696) over the full 3366 height.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1784, 0, 696, 3366, "#d9e4dc"));

            // This rounded rectangle has the same rectangle and radius as the slot and its clip
            // path below (450, 450, 1686, 1686, radius 66). It is added before the slot and
            // carries the shadow. Keep all three in step; the photo ends at 2136 (450 + 1686).
            page.elements.add(new TemplateModel.TemplatePage.RoundRectElement(450, 450, 1686, 1686, "#ffffff", 66, 66, 0f).setShadow(111,10,10, "#BFE59978"));


            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(450, 450, 1686, 1686);

            PathModel templatePagePath = new PathModel();
            templatePagePath.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 450, 450, 1686, 1686, 66, 66, 0));
            page.elements.add(slot.setPath(templatePagePath));



            page.elements.add(new TemplateModel.TemplatePage.ImageElement(174, 2259, 1606, 766, "20"));



            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //22

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_22", template.width, template.height, 22);



            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 338, 2480, 1560, "#D9E4DD"));



            // Each white block is 22 px larger than its slot on every side: 178 + 22 = 200 and
            // 1044 − 1000 = 44. Resize the slot and the block together. Pages 23, 28 and 29 use
            // the same 22 px margin.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(178, 464, 1044, 1344, "#FFFFFF").setShadow(18,0,9, "#4c000000"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1258, 464, 1044, 1344, "#FFFFFF").setShadow(18,0,9, "#4c000000"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(200, 486, 1000, 1300);
            page.elements.add(slot1);
            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1280, 486, 1000, 1300);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(816, 2068, 1288, 1172, "21"));

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //23

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_23", template.width, template.height, 23);


            // Same 22 px margin as page 22: 245 + 22 = 267 and 1992 − 1948 = 44.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(245, 1441, 1992, 1638, "#FFFFFF").setShadow(18,0,9, "#4c000000"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(267, 1463, 1948, 1594);
            page.elements.add(slot1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1244, 702, 984, 232, "22"));
            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1471, 956, 772, 168, 2, 0f);
            text.setText("", 2, null, 0, "#222222", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //24
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_24", template.width, template.height, 24);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(360, 308, 804, 944);
            page.elements.add(slot1);
            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1240, 908, 1054, 1234);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "23"));


            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1094, 2561, 1200, 98, 1, 0f);
            text.setText("", 0, null, 0, "#222222", 66f);
            page.elements.add(text);


 
            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //25

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_25", template.width, template.height, 25);



            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(490, 600, 1100, 1288, 13.8f);
            page.elements.add(slot1);


            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1094, 2168, 804, 944, -23.31f);
            page.elements.add(slot2);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "24"));


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        if (26 == bookPages) {
            //增加封底
            {

                bcpage.index = 26;
                template.pages.add(bcpage.updateCounts());
            }


            // Same finish as the 20-page branch: pages 1–25 plus the back cover give 26, and the
            // weights are summed again over all of them.
            template.minPages = template.maxPages = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                total += puzzle.imageNum;//重算总单位数
            }
            template.minImages = template.maxImages = total;


            return template;
        }


        {
            //26

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_26", template.width, template.height, 26);

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, page.width,page.height);
            page.elements.add(slot);



            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //27

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_27", template.width, template.height, 27);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(324, 836, 884, 884);
            page.elements.add(slot1);
            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1284, 836, 884, 884);
            page.elements.add(slot2);



            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "26"));




            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(934, 2215, 942, 80, 1, 0f);
            text.setText("", 1, null, 0, "#000000", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //28

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_28", template.width, template.height, 28);

            // This artwork does not cover the whole page. It spans x 0..1684 and y 394..3366 (394
            // + 2972), and it is added before the white block and slot.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 394, 1684, 2972, "27"));


            // Same 22 px margin: 196 + 22 = 218 and 2084 − 2040 = 44.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(196, 906, 2084, 1898, "#FFFFFF").setShadow(18,0,9, "#4c000000"));


            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(218, 928, 2040, 1854);
            page.elements.add(slot1);



            // The text rectangle is identical to page 27's, at 934, 2215, 942x80.
            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(934, 2215, 942, 80, 1, 0f);
            text.setText("", 1, null, 0, "#000000", 66f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //29

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_29", template.width, template.height, 29);


            page.elements.add(new TemplateModel.TemplatePage.ImageElement(301, 754, 1797, 2053, "28"));

            // Both white blocks keep the 22 px margin around their slots: 234 → 256 with 1142 −
            // 1098 = 44, and 1441 → 1463 with 884 − 840 = 44.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(234, 714, 1142, 1142, "#FFFFFF").setShadow(18,0,9, "#4c000000"));

            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1441, 1516, 884, 884, "#FFFFFF").setShadow(18,0,9, "#4c000000"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(256, 736, 1098, 1098);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1463, 1538, 840, 840);
            page.elements.add(slot2);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(394, 2809, 1608, 99, 1, 0);
            text.setText("", 1, null, 0, "#000000", 58f);
            page.elements.add(text);

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }



        {
            //30
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_30", template.width, template.height, 30);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "29"));

            // Page 30 repeats page 3's slot and text layout, including the shared -12 degree
            // rotation, but uses artwork "29".
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(498, 320, 1435, 1664, -12f);
            page.elements.add(slot);

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(1004, 2040, 936, 180, 2, -12f);
            text.setText("", 1, null, 0, "#222222", 66f);
            page.elements.add(text);



            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //31
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_31", template.width, template.height, 31);

            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(0, 0, page.width,page.height);
            page.elements.add(slot);



            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        if (32 == bookPages) {
            //增加封底
            {

                bcpage.index = 32;
                template.pages.add(bcpage.updateCounts());
            }


            // Pages 1–31 plus the back cover give 32.
            template.minPages = template.maxPages = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                total += puzzle.imageNum;//重算总单位数
            }
            template.minImages = template.maxImages = total;


            return template;
        }

        {
            //32

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_32", template.width, template.height, 32);

            // Both slots share the same -4.68 degree tilt and the same 1200x1200 size.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(230, 300, 1200, 1200, -4.68f));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1000, 1940, 1200, 1200, -4.68f));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "31"));


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //33

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_33", template.width, template.height, 33);



            // Counterpart of page 10 with the tilt reversed (7.5 against −7.5). The slot ends at x
            // 2661 (341 + 2320).
            TemplateModel.TemplatePage.PhotoSlot slot = new TemplateModel.TemplatePage.PhotoSlot(341, 328, 2320, 2704,7.5f);
            page.elements.add(slot);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "32"));


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //34
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_34", template.width, template.height, 34);
            // Pages 34–39 copy earlier pages, artwork ids included: 34 = page 18 ("17"), 35 = page
            // 19 ("18"), 36 = page 14 ("13"), 37 = page 15 ("14"), 38 = page 8 ("7"), 39 = page 9
            // ("8"). An edit to either twin does not carry over to the other.
            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(-166, 112, 1588, 2515,-6f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1535, 2442, 667, 661,-18.5f);
            page.elements.add(slot2);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17"));

            TemplateModel.TemplatePage.TextElement text;
            text = new TemplateModel.TemplatePage.TextElement(1560, 1164, 616, 580, 6, 2f);
            text.setText("", 0, null, 0, "#000000", 60f);
            text.textStyle.lineSpacing = 0.04f;
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //35
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_35", template.width, template.height, 35);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(666, 546, 1980, 2392, 7.3f));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18"));

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }

        {
            //36
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_36", template.width, template.height, 36);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13"));

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(255, 357, 1051, 953,-23f);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1226, 1415, 1026, 938,20.5f);
            page.elements.add(slot2);


            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(425, 3020, 1492, 88, 1, 0f);
            text.setText("", 1, null, 0, "#000000", 58f);
            page.elements.add(text);


            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //37
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_37", template.width, template.height, 37);

            // As on page 15, the artwork is added before the slot.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14"));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(368, 1204, 1823, 1648,12f));
            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);
        }


        {
            //38
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_38", template.width, template.height, 38);

            TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(114, 326, 1140, 1140);
            page.elements.add(slot1);

            TemplateModel.TemplatePage.PhotoSlot slot2 = new TemplateModel.TemplatePage.PhotoSlot(1238, 375, 1140, 1140);
            page.elements.add(slot2);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "7"));

            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(188, 2826, 1514, 170, 2, 0f);
            text.setText("", 0, null, 0, "#222222", 66f);
            page.elements.add(text);




            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }

        {
            //39
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(template.id, template.id + "_39", template.width, template.height, 39);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8"));
            {
                TemplateModel.TemplatePage.PhotoSlot slot1 = new TemplateModel.TemplatePage.PhotoSlot(464, 311, 2015, 3054);
                page.elements.add(slot1);
            }

            TemplateModel.TemplatePage puzzles = page.updateCounts();
            template.pages.add(puzzles);

        }

        if (40 == bookPages) {
            //增加封底
            {

                bcpage.index = 40;
                template.pages.add(bcpage.updateCounts());
            }


            // Pages 1–39 plus the back cover give 40.
            template.minPages = template.maxPages = template.pages.size();//重算总页数!

            int total = 0;
            for (TemplateModel.TemplatePage puzzle : template.pages) {
                total += puzzle.imageNum;//重算总单位数
            }
            template.minImages = template.maxImages = total;

            return template;
        }


        return template;
    }

    /**
     * Builds album templates entirely in code. Every page, background image, text box, photo slot and
     * clip shape is fixed by literal coordinates, so the page layouts live only in this class.
     */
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
        // id below is tpl.id plus "_" and the page index, for example tpl.id + "_5"
        // for index 5. The back cover uses "_back_cover" whatever its index.
        TemplateModel tpl = createTemplate(typeName, "欢乐的节拍");
        // Only the 20-page variant sets 1 here; the other three keep 0.
        tpl.isDefault=b;

        // 封底，在各页数版本的最后才加入
        TemplateModel.TemplatePage pg3 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_back_cover", tpl.width, tpl.height, -1);
        // The back cover is defined once, up front, and shared by all four endings. Its index is
        // -1 here. Only the branch for the requested count adds it to pageList, after setting its
        // index.
        pg3.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg3.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg3.width, pg3.height, "cover_back"));
        pg3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(562, 290,1526,1700,17.5f));

        pg3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(346, 2296,1218,740,-24.5f));
        // The result of this build is discarded. build() is called again when the cover is
        // actually added, after its index has changed.
        pg3.updateCounts();


        // Index 1 is the front cover: the bg image, the cover_front image, a two-line title and
        // one photo slot. Its title is the only text element built with 18 as the last constructor
        // argument and 1 as the second setText argument; every inner page uses 0 for both.
        TemplateModel.TemplatePage pg4 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_1", tpl.width, tpl.height, 1);
        pg4.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg4.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "cover_front"));

        TemplateModel.TemplatePage.TextElement pgtitle = new TemplateModel.TemplatePage.TextElement(1098, 585, 870, 176, 2,18);
        pgtitle.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",1,null,0,"#8F676F",60);
        pg4.elements.add(pgtitle);

        // This slot and the two on the back cover are the only photo slots given a fifth argument.
        pg4.elements.add(new TemplateModel.TemplatePage.PhotoSlot(395,1032,1980,1717,18));
        tpl.pages.add(pg4.updateCounts());

        TemplateModel.TemplatePage pg5 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_2", tpl.width, tpl.height, 2);
        pg5.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        // On pages 2 to 19 every page stacks the shared "bg" image first and then the numbered
        // image whose name is the page index minus one. For example, page 2 uses "1" and page 19
        // uses "18".
        pg5.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg5.width, pg5.height, "1"));
        pg5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,245,2303,2540));


        tpl.pages.add(pg5.updateCounts());

        TemplateModel.TemplatePage pg6 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_3", tpl.width, tpl.height, 3);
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
        slot61.path = path61;
        pg6.elements.add(slot61);

        TemplateModel.TemplatePage.PhotoSlot slot62 = new TemplateModel.TemplatePage.PhotoSlot(1150, 1726, 1145, 756);
        PathModel path62 = new PathModel();
        path62.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1150, 1726, 1145, 756, 90, 90,0));
        slot62.path = path62;
        pg6.elements.add(slot62);
        tpl.pages.add(pg6.updateCounts());

        //4
        TemplateModel.TemplatePage pg7 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_4", tpl.width, tpl.height, 4);
        pg7.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg7.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg7.width, pg7.height, "3"));

        TemplateModel.TemplatePage.TextElement pgtitle3 = new TemplateModel.TemplatePage.TextElement(532, 1124, 750, 156, 2,0);
        pgtitle3.setText("欢乐是那么简单\n简单得就是一副笑脸",0,null,0,"#8F676F",60);
        pg7.elements.add(pgtitle3);

        pg7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 1366, 1465, 1795));

        tpl.pages.add(pg7.updateCounts());

        //5
        TemplateModel.TemplatePage pg8 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_5", tpl.width, tpl.height, 5);
        pg8.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg8.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg8.width, pg8.height, "4"));

        pg8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(179, 250, 2302, 1908));


        tpl.pages.add(pg8.updateCounts());

        //6
        TemplateModel.TemplatePage pg9 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_6", tpl.width, tpl.height, 6);
        pg9.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg9.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg9.width, pg9.height, "5"));

        TemplateModel.TemplatePage.TextElement pgtitle4 = new TemplateModel.TemplatePage.TextElement(1186, 1788, 750, 168, 2,0);
        pgtitle4.setText("幸福很简单，\n欢乐是知足的平凡！",0,null,0,"#8F676F",60);
        pg9.elements.add(pgtitle4);

        pg9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1069, 2033, 1235, 1059));

        tpl.pages.add(pg9.updateCounts());

        //7
        TemplateModel.TemplatePage pg10 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_7", tpl.width, tpl.height, 7);
        pg10.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg10.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg10.width, pg10.height, "6"));

        pg10.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 312, 2186, 2540));

        tpl.pages.add(pg10.updateCounts());


        //8
        TemplateModel.TemplatePage pg11 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_8", tpl.width, tpl.height, 8);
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

        tpl.pages.add(pg11.updateCounts());

        //9
        TemplateModel.TemplatePage pg12 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_9", tpl.width, tpl.height, 9);
        pg12.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg12.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg12.width, pg12.height, "8"));

        pg12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(110, 335, 2370,2541));


        tpl.pages.add(pg12.updateCounts());

        //10
        TemplateModel.TemplatePage pg13 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_10", tpl.width, tpl.height, 10);
        pg13.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg13.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg13.width, pg13.height, "9"));


        // Two slots of different sizes. The first starts at the left edge, x 0, and spans y 698 to
        // 2496.
        pg13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 698, 1192, 1798));
        pg13.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1279, 1108, 1082, 1352));

        tpl.pages.add(pg13.updateCounts());


        //11
        TemplateModel.TemplatePage pg20 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_11", tpl.width, tpl.height, 11);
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
        pslot112.path = path112;
        pg20.elements.add(pslot112);

        tpl.pages.add(pg20.updateCounts());

        //12
        TemplateModel.TemplatePage pg21 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_12", tpl.width, tpl.height, 12);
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


        pslot211.path = path211;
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


        pslot212.path = path212;
        pg21.elements.add(pslot212);


        tpl.pages.add(pg21.updateCounts());

        //13
        TemplateModel.TemplatePage pg22 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_13", tpl.width, tpl.height, 13);
        pg22.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg22.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg22.width, pg22.height, "12"));


        pg22.elements.add(new TemplateModel.TemplatePage.PhotoSlot(380,388,1720,2590));

        tpl.pages.add(pg22.updateCounts());

        //14
        TemplateModel.TemplatePage pg23 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_14", tpl.width, tpl.height, 14);
        pg23.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg23.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg23.width, pg23.height, "13"));

        pg23.elements.add(new TemplateModel.TemplatePage.PhotoSlot(621,572,1506,2260));

        tpl.pages.add(pg23.updateCounts());

        //15
        TemplateModel.TemplatePage pg24 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_15", tpl.width, tpl.height, 15);
        pg24.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg24.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg24.width, pg24.height, "14"));

        TemplateModel.TemplatePage.TextElement pgtitle24 = new TemplateModel.TemplatePage.TextElement(1286, 590, 827, 170, 2,0);
        pgtitle24.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg24.elements.add(pgtitle24);


        pg24.elements.add(new TemplateModel.TemplatePage.PhotoSlot(181, 902, 2300, 1900));

        tpl.pages.add(pg24.updateCounts());

        //16
        TemplateModel.TemplatePage pg25 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_16", tpl.width, tpl.height, 16);
        pg25.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg25.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg25.width, pg25.height, "15"));

        TemplateModel.TemplatePage.TextElement pgtitle25 = new TemplateModel.TemplatePage.TextElement(1293, 606, 800, 170, 2,0);
        pgtitle25.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg25.elements.add(pgtitle25);

        pg25.elements.add(new TemplateModel.TemplatePage.PhotoSlot(98, 835, 1684, 1610));

        tpl.pages.add(pg25.updateCounts());

        //17
        TemplateModel.TemplatePage pg26 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_17", tpl.width, tpl.height, 17);
        pg26.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg26.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg26.width, pg26.height, "16"));

        pg26.elements.add(new TemplateModel.TemplatePage.PhotoSlot(107, 881, 2260, 1584));

        tpl.pages.add(pg26.updateCounts());

        //18
        TemplateModel.TemplatePage pg27 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_18", tpl.width, tpl.height, 18);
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

        pslot271.path = path271;
        pg27.elements.add(pslot271);


        TemplateModel.TemplatePage.PhotoSlot pslot272 = new TemplateModel.TemplatePage.PhotoSlot(1240, 900, 1044, 1560);
        PathModel path272 = new PathModel();
        // The second slot's clip spans x 1241 to 2274 inside the slot's 1240 to 2284. Its bottom
        // runs from 2250 on the right to 2360 on the left, a 110 difference.
        path272.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1241, 900, 0, 0, 0, 0,0));
        path272.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 900, 0, 0, 0, 0,0));
        path272.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 2250, 0, 0, 0, 0,0));
        path272.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1241, 2360, 0, 0, 0, 0,0));

        pslot272.path = path272;
        pg27.elements.add(pslot272);


        tpl.pages.add(pg27.updateCounts());

        //19
        TemplateModel.TemplatePage pg28 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_19", tpl.width, tpl.height, 19);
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

        pslot281.path = path281;
        pg28.elements.add(pslot281);

        tpl.pages.add(pg28.updateCounts());

        // 到此为20页版本：加入封底并汇总
        if(pages == 20){
            // The back cover takes index pages, so it follows the last content page. For 20, the
            // content pages are indices 1 to 19 and the cover is 20. Nineteen content pages plus
            // the cover make pageList.size() equal to pages when the list starts empty.
            pg3.index = pages;
            tpl.pages.add(pg3.updateCounts());

            // Both counts come from the list size, so they include the front cover page (index 1)
            // and the back cover. Nothing here subtracts cover pages.
            tpl.maxPages = tpl.pages.size();
            tpl.minPages = tpl.maxPages;
            // The price is the plain int sum of each page's price. totalPrice is set equal to
            // totalPriceNet, so no markup or discount is applied in this method.
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pages) {
                totalPriceNet += tp.imageNum;
            }
            tpl.minImages = totalPriceNet;
            tpl.maxImages = totalPriceNet;
            return tpl;
        }

        //20
        TemplateModel.TemplatePage pg29 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_20", tpl.width, tpl.height, 20);
        pg29.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg29.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg29.width, pg29.height, "1"));
        pg29.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,245,2303,2540));


        tpl.pages.add(pg29.updateCounts());

        //21
        TemplateModel.TemplatePage pg30 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_21", tpl.width, tpl.height, 21);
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
        slot301.path = path301;
        pg30.elements.add(slot301);

        TemplateModel.TemplatePage.PhotoSlot slot302 = new TemplateModel.TemplatePage.PhotoSlot(1150, 1726, 1145, 756);
        PathModel path302 = new PathModel();
        path302.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1150, 1726, 1145, 756, 90, 90,0));
        slot302.path = path302;
        pg30.elements.add(slot302);
        tpl.pages.add(pg30.updateCounts());

        //22
        TemplateModel.TemplatePage pg31 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_22", tpl.width, tpl.height, 22);
        pg31.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg31.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg31.width, pg31.height, "3"));

        TemplateModel.TemplatePage.TextElement pgtitle31 = new TemplateModel.TemplatePage.TextElement(532, 1124, 750, 156, 2,0);
        pgtitle31.setText("欢乐是那么简单\n简单得就是一副笑脸",0,null,0,"#8F676F",60);
        pg31.elements.add(pgtitle31);

        pg31.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 1366, 1465, 1795));

        tpl.pages.add(pg31.updateCounts());

        //23
        TemplateModel.TemplatePage pg32 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_23", tpl.width, tpl.height, 23);
        pg32.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg32.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg32.width, pg32.height, "4"));

        pg32.elements.add(new TemplateModel.TemplatePage.PhotoSlot(179, 250, 2302, 1908));


        tpl.pages.add(pg32.updateCounts());

        //24
        TemplateModel.TemplatePage pg33 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_24", tpl.width, tpl.height, 24);
        pg33.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg33.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg33.width, pg33.height, "5"));

        TemplateModel.TemplatePage.TextElement pgtitle33 = new TemplateModel.TemplatePage.TextElement(1186, 1788, 750, 168, 2,0);
        pgtitle33.setText("幸福很简单，\n欢乐是知足的平凡！",0,null,0,"#8F676F",60);
        pg33.elements.add(pgtitle33);

        pg33.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1069, 2033, 1235, 1059));

        tpl.pages.add(pg33.updateCounts());

        //25
        TemplateModel.TemplatePage pg34 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_25", tpl.width, tpl.height, 25);
        pg34.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg34.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg34.width, pg34.height, "6"));

        pg34.elements.add(new TemplateModel.TemplatePage.PhotoSlot(176, 312, 2186, 2540));

        tpl.pages.add(pg34.updateCounts());


        // 26-page ending: the 19 pages of the base run plus pages 20 to 25 give 25 content pages,
        // and the back cover becomes index 26.
        if(pages == 26){
            pg3.index = pages;
            tpl.pages.add(pg3.updateCounts());

            tpl.maxPages = tpl.pages.size();
            tpl.minPages = tpl.maxPages;
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pages) {
                totalPriceNet += tp.imageNum;
            }
            tpl.minImages = totalPriceNet;
            tpl.maxImages = totalPriceNet;
            return tpl;
        }

        //26
        TemplateModel.TemplatePage pg42 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_26", tpl.width, tpl.height, 26);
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

        tpl.pages.add(pg42.updateCounts());

        //27
        TemplateModel.TemplatePage pg43 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_27", tpl.width, tpl.height, 27);
        pg43.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg43.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg43.width, pg43.height, "8"));

        pg43.elements.add(new TemplateModel.TemplatePage.PhotoSlot(110, 335, 2370,2541));


        tpl.pages.add(pg43.updateCounts());

        //28
        TemplateModel.TemplatePage pg44 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_28", tpl.width, tpl.height, 28);
        pg44.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg44.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg44.width, pg44.height, "9"));


        pg44.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 698, 1192, 1798));
        pg44.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1279, 1108, 1082, 1352));

        tpl.pages.add(pg44.updateCounts());


        //29
        TemplateModel.TemplatePage pg45 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_29", tpl.width, tpl.height, 29);
        pg45.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg45.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg45.width, pg45.height, "10"));

        TemplateModel.TemplatePage.TextElement pgtitle45 = new TemplateModel.TemplatePage.TextElement(640, 700, 800, 158, 2,0);
        pgtitle45.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg45.elements.add(pgtitle45);


        TemplateModel.TemplatePage.PhotoSlot pslot451 = new TemplateModel.TemplatePage.PhotoSlot(697, 860, 1632, 1632);
        PathModel path451 = new PathModel();
        path451.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 697, 860, 1632, 1632, 0, 0,0));
        pslot451.path = path451;
        pg45.elements.add(pslot451);

        tpl.pages.add(pg45.updateCounts());

        //30
        TemplateModel.TemplatePage pg46 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_30", tpl.width, tpl.height, 30);
        pg46.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg46.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg46.width, pg46.height, "13"));


        pg46.elements.add(new TemplateModel.TemplatePage.PhotoSlot(621, 572, 1506, 2260));

        tpl.pages.add(pg46.updateCounts());

        //31
        TemplateModel.TemplatePage pg47 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_31", tpl.width, tpl.height, 31);
        pg47.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg47.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg47.width, pg47.height, "14"));

        TemplateModel.TemplatePage.TextElement pgtitle47 = new TemplateModel.TemplatePage.TextElement(1286, 590, 827, 170, 2,0);
        pgtitle47.setText("是否能明白我有多可爱\n美妙的歌声好似牛奶",0,null,0,"#8F676F",60);
        pg47.elements.add(pgtitle47);


        pg47.elements.add(new TemplateModel.TemplatePage.PhotoSlot(181, 902, 2300, 1900));

        tpl.pages.add(pg47.updateCounts());
        // 32-page ending: content pages 1 to 31 are in the list, so the back cover becomes index
        // 32.
        if(pages == 32){
            pg3.index = pages;
            tpl.pages.add(pg3.updateCounts());

            tpl.maxPages = tpl.pages.size();
            tpl.minPages = tpl.maxPages;
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pages) {
                totalPriceNet += tp.imageNum;
            }
            tpl.minImages = totalPriceNet;
            tpl.maxImages = totalPriceNet;
            return tpl;
        }

        //32
        TemplateModel.TemplatePage pg48 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_32", tpl.width, tpl.height, 32);
        pg48.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg48.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg48.width, pg48.height, "15"));

        TemplateModel.TemplatePage.TextElement pgtitle48 = new TemplateModel.TemplatePage.TextElement(1293, 606, 800, 170, 2,0);
        pgtitle48.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg48.elements.add(pgtitle48);

        pg48.elements.add(new TemplateModel.TemplatePage.PhotoSlot(98, 835, 1684, 1610));

        tpl.pages.add(pg48.updateCounts());

        //33
        TemplateModel.TemplatePage pg49 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_33", tpl.width, tpl.height, 33);
        pg49.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg49.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg49.width, pg49.height, "16"));

        pg49.elements.add(new TemplateModel.TemplatePage.PhotoSlot(107, 881, 2260, 1584));

        tpl.pages.add(pg49.updateCounts());

        //34
        TemplateModel.TemplatePage pg50 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_34", tpl.width, tpl.height, 34);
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
        pslot501.path = path501;
        pg50.elements.add(pslot501);

        TemplateModel.TemplatePage.PhotoSlot pslot502 = new TemplateModel.TemplatePage.PhotoSlot(1241, 1545, 856, 816);
        PathModel path502 = new PathModel();
        path502.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1463, 1567, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1873, 1567, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2077, 1951, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1873, 2334, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1463, 2334, 0, 0, 0, 0,0));
        path502.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1259, 1951, 0, 0, 0, 0,0));

        pslot502.path = path502;
        pg50.elements.add(pslot502);

        tpl.pages.add(pg50.updateCounts());

        //35
        TemplateModel.TemplatePage pg51 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_35", tpl.width, tpl.height, 35);
        pg51.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg51.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg51.width, pg51.height, "12"));


        pg51.elements.add(new TemplateModel.TemplatePage.PhotoSlot(380,388,1720,2590));

        tpl.pages.add(pg51.updateCounts());

        //36
        TemplateModel.TemplatePage pg52 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_36", tpl.width, tpl.height, 36);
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

        pslot521.path = path521;
        pg52.elements.add(pslot521);


        TemplateModel.TemplatePage.PhotoSlot pslot522 = new TemplateModel.TemplatePage.PhotoSlot(1240, 900, 1044, 1560);
        PathModel path522 = new PathModel();
        path522.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 1241, 900, 0, 0, 0, 0,0));
        path522.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 900, 0, 0, 0, 0,0));
        path522.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2274, 2250, 0, 0, 0, 0,0));
        path522.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 1241, 2360, 0, 0, 0, 0,0));

        pslot522.path = path522;
        pg52.elements.add(pslot522);


        tpl.pages.add(pg52.updateCounts());

        //37
        TemplateModel.TemplatePage pg53 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_37", tpl.width, tpl.height, 37);
        pg53.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg53.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg53.width, pg53.height, "18"));


        TemplateModel.TemplatePage.PhotoSlot pslot531 = new TemplateModel.TemplatePage.PhotoSlot(125, 730, 2256, 1500);
        PathModel path531 = new PathModel();
        // This is a copy of page 19's slanted clip.
        path531.addAction(new PathModel.Action(PathModel.ActionType.MOVE_TO, 125, 730, 0, 0, 0, 0,0));
        path531.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2356, 730, 0, 0, 0, 0,0));
        path531.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 2356, 1987, 0, 0, 0, 0,0));
        path531.addAction(new PathModel.Action(PathModel.ActionType.LINE_TO, 125, 2220, 0, 0, 0, 0,0));

        pslot531.path = path531;
        pg53.elements.add(pslot531);

        tpl.pages.add(pg53.updateCounts());

        //38
        TemplateModel.TemplatePage pg54 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_38", tpl.width, tpl.height, 38);
        // Pages 38 and 39 repeat pages 2 and 3 (images "1" and "2"), so the 40-page variant uses
        // the page-2 layout three times.
        pg54.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg54.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg54.width, pg54.height, "1"));
        pg54.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0,245,2303,2540));


        tpl.pages.add(pg54.updateCounts());

        //39
        TemplateModel.TemplatePage pg55 = new TemplateModel.TemplatePage(tpl.id, tpl.id + "_39", tpl.width, tpl.height, 39);
        pg55.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, tpl.width, tpl.height, "bg"));
        pg55.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, pg55.width, pg55.height, "2"));


        TemplateModel.TemplatePage.TextElement pgtitle55 = new TemplateModel.TemplatePage.TextElement(1400, 660, 750, 182, 2,0);
        pgtitle55.setText("要跟上我的节拍\n快乐就是大家一起开怀",0,null,0,"#8F676F",60);
        pg55.elements.add(pgtitle55);


        TemplateModel.TemplatePage.PhotoSlot slot551 = new TemplateModel.TemplatePage.PhotoSlot(456, 870, 1190, 787);
        PathModel path551 = new PathModel();
        path551.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 455, 870, 1190, 787, 90, 90,0));
        slot551.path = path551;
        pg55.elements.add(slot551);

        TemplateModel.TemplatePage.PhotoSlot slot552 = new TemplateModel.TemplatePage.PhotoSlot(1150, 1726, 1145, 756);
        PathModel path552 = new PathModel();
        path552.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 1150, 1726, 1145, 756, 90, 90,0));
        slot552.path = path552;
        pg55.elements.add(slot552);
        tpl.pages.add(pg55.updateCounts());

        // By this point pages can only be 40: the switch throws for any other count, and 20, 26
        // and 32 have already returned. So this block always runs, and the return below is reached
        // only through it.
        if(pages == 40){
            pg3.index = pages;
            tpl.pages.add(pg3.updateCounts());

            tpl.maxPages = tpl.pages.size();
            tpl.minPages = tpl.maxPages;
            int totalPriceNet = 0;
            for (TemplateModel.TemplatePage tp : tpl.pages) {
                totalPriceNet += tp.imageNum;
            }
            tpl.minImages = totalPriceNet;
            tpl.maxImages = totalPriceNet;
        }
        // This return is reached only after the 40-page ending has added the back cover and set
        // the totals.
        return tpl;
    }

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
        template.isDefault = pageCt;
        int idx = 0;

        //封底
        TemplatePage egde = new TemplatePage(
            template.id,
            template.id + "_back_cover",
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
            egde.updateCounts();
        }

        {
            // The front cover takes index 1 and the name baseName_1. Every later page
            // pre-increments idx, so names and indices run 1, 2, 3... without gaps, while the back
            // cover keeps -1.
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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

            page.updateCounts();
            template.pages.add(page);
        }

        {
            // This layout (image "1", one slot) is copied verbatim in the 26- and 40-page runs. An
            // edit here has to be repeated in those copies, or the repeated pages will differ from
            // the first one.
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#ffffff", 68);
                page.elements.add(text);
            }

            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                page.elements.add(photoSlot.setPath(new PathModel().oval(1510, 1092, 566, 736)));
            }
            {
                // This text box, together with its style, matches the one on the image "10" page
                // exactly.
                TextElement text = new TextElement(589, 2480, 1320, 122, 1, 0);
                // setStyle's second argument is 1 on pages "9" and "10", 2 on page "18" and 0
                // everywhere else.
                text.setText("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#4e9f20", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);

        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#c2ece0", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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

            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#435518", 56);
                text.textStyle.lineSpacing =0.06f;
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            TemplatePage page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 2, null, 0, "#435518", 68);
                page.elements.add(text);
            }
            page.updateCounts();

            template.pages.add(page);
        }
        // Once the requested page count is reached, the back cover closes the book
        if(temPageCount==20){
            {
                // totalPages is set before the second build() so that call sees the final count.
                // The back cover becomes page 20 of the list.
                egde.index=20;
                egde.updateCounts();
                template.pages.add(egde);
            }
            // Both counts come from pages.size(). Here that is 20: the front cover, pages "1" to
            // "18" and the back cover.
            template.minPages = template.maxPages = template.pages.size();
            // The sum covers every page, back cover included. weight and totalWeight receive the
            // same value.
            int weight = 0;
            for (TemplatePage page : template.pages) {
                weight += page.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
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
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#ffffff", 68);
                page.elements.add(text);
            }

            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        // 26 = 19 numbered pages from the first run + 6 repeated pages + the back cover.
        if(temPageCount==26){
            {
                // Same closing step as the 20-page branch, with the count set to 26.
                egde.index=26;
                egde.updateCounts();
                template.pages.add(egde);
            }
            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage pagex : template.pages) {
                weight += pagex.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
            return template;
        }

        {
            // This run repeats pages "7" to "12" with idx 26 to 31, for the 32- and 40-page books.
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                page.elements.add(photoSlot.setPath(new PathModel().oval(1510, 1092, 566, 736)));
            }
            {
                TextElement text = new TextElement(589, 2480, 1320, 122, 1, 0);
                text.setText("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 1, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#4e9f20", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);

        }

        // 32 = 25 pages + 6 more + the back cover.
        if(temPageCount==32){
            {
                // Same closing step, with the count set to 32.
                egde.index=32;
                egde.updateCounts();
                template.pages.add(egde);
            }
            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage pagex : template.pages) {
                weight += pagex.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
            return template;
        }

        {
            // The 40-page extension repeats "15" to "18", then "5", "6", "1" and "2", with idx 32
            // to 39. Pages "13" and "14" appear only in the first run.
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#c2ece0", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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

            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#435518", 56);
                text.textStyle.lineSpacing =0.06f;
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 2, null, 0, "#435518", 68);
                page.elements.add(text);
            }
            page.updateCounts();

            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
                text.setText("", 0, null, 0, "#478a42", 68);
                page.elements.add(text);
            }
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }

        {
            page = new TemplatePage(
                template.id,
                template.id + "_" + ++idx,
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
            page.updateCounts();
            template.pages.add(page);
        }
        // 40 = 31 pages + 8 more + the back cover.
        if(temPageCount==40){
            {
                // Same closing step, with the count set to 40.
                egde.index=40;
                egde.updateCounts();
                template.pages.add(egde);
            }
            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage pagex : template.pages) {
                weight += pagex.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;
            return template;
        }
        return template;
    }

    /**
     * Holds the one album template. Every position and size below is a literal number, not scaled from
     * template.width or height.
     */
    /**
     * Builds the twenty pages in reading order and appends each to template.pages, then fills in
     * the page counts and checks the photo total.
     */
    private static TemplateModel createAlbumTemplate() {
        // Every page below reads template.id, width and height, so the template must exist
        // before any page is built.
        TemplateModel template = createTemplate("a8nk2gtc", "\u5b9d\u5b9d\u76f8\u518c");
        
        // ==================== 第1页 ====================
        {
            // 页面背景：直接使用图片（封面）
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_1", 0, template.width, template.height, 1, 1
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, template.width, template.height, "cover_front"
            ));
            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    446, 309, 1536, 1914, 354.8f
            ));

            // 文字
            TemplateModel.TemplatePage.TextElement text = new TemplateModel.TemplatePage.TextElement(
                    559, 2386, 1530, 300,
                    1, -5.2f
            );
            // The text is the same escaped string passed as the template's name in createTemplate.
            text.textStyle = new TemplateModel.TextStyle(
                    "\u5b9d\u5b9d\u76f8\u518c",
                    1,
                    null,
                    1,
                    "#FF009ACB",
                    "#00000000",
                    282.0f
            );
            page.elements.add(text);
            // Pages are appended in order, so each page's position in the list matches the page
            // number passed to its constructor.
            template.pages.add(page.updateCounts());
        }
        
        // ==================== 第2页 ====================
        {
            // On every page the second-last constructor argument equals the number of PhotoSlot
            // elements added to it (3 here), and the last equals the page number also used in the
            // code suffix. Update both when a slot or page is added or removed.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_2", 0, template.width, template.height, 3, 2
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "1"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    370, 388, 1132, 760, -24.2f
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    420, 1400, 1100, 826, 3f
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    840, 2322, 1180, 886, -10f
            ));
            
            template.pages.add(page.updateCounts());
        }
        
        // ==================== 第3页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_3", 0, template.width, template.height, 2, 3
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "2"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    256, 468, 1722, 1234
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    626, 2092, 1226, 918, 8f
            ));
            
            template.pages.add(page.updateCounts());
        }
        
        // ==================== 第4页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_4", 0, template.width, template.height, 3, 4
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "3"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    517, 302, 1138, 1218, 11.2f
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1119, 1722, 940, 732, -4.2f
            ));
            // Kept in a variable instead of being added inline so its clipPath can be set before
            // it goes into the page.
            TemplateModel.TemplatePage.PageElement photoSlot = new TemplateModel.TemplatePage.PhotoSlot(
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
            photoSlot.path = polygonPath;
            page.elements.add(photoSlot);

            template.pages.add(page.updateCounts());
        }

        // ==================== 第5页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_5", 0, template.width, template.height, 2, 5
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "4"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    364, 867, 858, 1320
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1258, 867, 858, 1320
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第6页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_6", 0, template.width, template.height, 1, 6
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "5"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    582, 791, 1316, 1784
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第7页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_7", 0, template.width, template.height, 2, 7
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "6"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    860, 776, 1342, 840
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    591, 1857, 1342, 840
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第8页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_8", 0, template.width, template.height, 3, 8
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "7"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1156, 356, 846, 706
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    227, 1323, 690, 690
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1124, 1856, 910, 1306
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第9页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_9", 0, template.width, template.height, 2, 9
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "8"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 722, 1566, 1070
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    426, 1862, 1876, 1206
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第10页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_10", 0, template.width, template.height, 2, 10
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "9"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1250, 300, 1024, 1178
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    552, 1810, 1482, 1052
            ));

            template.pages.add(page.updateCounts());
        }
        // ==================== 第11页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_11", 0, template.width, template.height, 2, 11
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "10"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    666, 483, 1336, 1536
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    385, 2167, 1042, 740
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第12页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_12", 0, template.width, template.height, 1, 12
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "11"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 157, 1860, 3052
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第13页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_13", 0, template.width, template.height, 2, 13
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "12"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 564, 944, 1388
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1376, 564, 944, 1388
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第14页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_14", 0, template.width, template.height, 1, 14
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "13"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    178, 796, 2124, 1310
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第15页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_15", 0, template.width, template.height, 3, 15
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "14"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    180, 793, 836, 1316
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1178, 748, 794, 664
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1178, 1478, 794, 664
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第16页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_16", 0, template.width, template.height, 1, 16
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
            page.elements.add(gradient);

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    219, 0, 2042, 3366
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第17页 ====================
        {
            // Page 16 has a gradient instead of an image, and this page continues with "16", so no
            // element uses the image name "15".
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_17", 0, template.width, template.height, 2, 17
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "16"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    315, 318, 798, 1206
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1283, 1590, 806, 1252
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第18页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_18", 0, template.width, template.height, 2, 18
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "17"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    337, 220, 1396, 1780
            ));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    1247, 2396, 896, 652
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第19页 ====================
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_19", 0, template.width, template.height, 1, 19
            );

            // 图片
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "18"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    510, 506, 1460, 1700
            ));

            template.pages.add(page.updateCounts());
        }

        // ==================== 第20页 ====================
        {
            // Like page 1, this page uses a named cover image. The numbered images run from "1" on
            // page 2 to "18" on page 19.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(
                    template.id, template.id + "_20", 0, template.width, template.height, 1, 20
            );

            // 图片（封底）
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(
                    0, 0, page.width, page.height, "cover_back"
            ));

            // 照片
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(
                    852, 2236, 1062, 796, 20.5f
            ));

            template.pages.add(page.updateCounts());
        }

        // Both counts come from the same list. They can only be set after the last page has been
        // added, and they are 20 here.
        template.minPages = template.pages.size();
        // 设置页数
        template.maxPages = template.pages.size();
        // Sums each built page's photoCount so the total can be checked against the count the
        // template expects.
        int photoCount = 0;
        for (TemplateModel.TemplatePage page : template.pages) {
            // Uses the count stored on each built page, not the constructor argument directly.
            photoCount += page.imageNum;
        }

        // A mismatch is only logged; the template is still returned with every page built above.
        // The second-last constructor arguments of the twenty pages add up to 37, the same as the
        // number of PhotoSlot elements added.
        if (photoCount != template.maxImages) {
            AppConstants2.logVerbose(TAG, "\u7167\u7247\u6570\u91cf\u9519\u8bef");
        }

        // The same object passed to every page constructor is returned, now holding all twenty
        // pages.
        return template;
    }

    /**
     * Builds album templates entirely in code. Each page is a list of background images, gradients,
     * text and PhotoSlots. Every element's bounds are given as (x, y, width, height) in page pixels.
     */
    /**
     * Builds the 20-page "美丽日记" template. Pages 0 and 19 are the front and back covers with
     * gradient backgrounds. Inner pages use images named after their heading number ("1" to "18").
     * Photos total 37.
     */
    private static TemplateModel buildFirstTemplate() {
        TemplateModel templateModel = createTemplate("9ch37vbk", "美丽日记");

        // This starts at zero and is only filled in by the check after all pages are built.
        int photoCount = 0;
        //第0页 封面
        {
            // The same constructor pattern is used on every page. The id suffix and the last
            // argument are one more than the page number in the heading comment: heading 0 gives
            // "_1" and 1. The argument before the index equals the number of PhotoSlots added to
            // that page. Keep it in step when a slot is added or removed, or the photo total check
            // at the end will disagree.
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_1", 0, templateModel.width, templateModel.height, 1, 1);
            TemplateModel.TemplatePage.GradientElement backElement = new TemplateModel.TemplatePage.GradientElement(0, 0, page.width, page.height);
            // The gradient runs from x -2480 to 2480, while the back cover's runs from 0 to 4960.
            // That is the same 4960-wide gradient shifted by 2480. On a 2480-wide page (176 + 2128
            // + 176 in the second template), the front cover shows its right half and the back
            // cover its left half. Change both offsets together, or the two covers stop matching
            // where they meet.
            backElement.setGradient(-2480f, 0, 2480f, 3366f, "#ffc5d7ae", "#fff6f9f2");
            page.elements.add(backElement);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(483, 378, 1516, 2024);
            page.elements.add(photoSlot1);

            // The frame is added after the slot, and its bounds enclose it: x 449..2033 and y
            // 313..2467, around the slot's 483..1999 and 378..2402. Moving or resizing the slot
            // without the frame can push the photo outside the frame's edges.
            TemplateModel.TemplatePage.ImageElement bizParam11 = new TemplateModel.TemplatePage.ImageElement(449, 313, 1584, 2154, "cover_front");
            page.elements.add(bizParam11);

            //封面字
            TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(449, 2702, 1584, 200, 0x01, 0.0f);
            // The text box uses the frame's x and width (449, 1584), so it stays centred under it.
            // Its top, 2702, is below the frame's bottom at 2467.
            textElement.textStyle = new TemplateModel.TextStyle("美丽日记", 1, null, 1, "#FF5ABA47", "#00000000", 188f);
            page.elements.add(textElement);

            templateModel.pages.add(page.updateCounts());
        }

        //第1页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_2", 0, templateModel.width, templateModel.height, 2, 2);
            TemplateModel.TemplatePage.ImageElement bizParam12 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "1");
            page.elements.add(bizParam12);

            // Slots built with a fifth argument take it as a float, which can be fractional, as in
            // -18.8f further on. Slots built with four arguments have no such value.
            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(540, 467, 1579, 1043, -5);
            page.elements.add(photoSlot);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(361, 1858, 1579, 1042, 5);
            page.elements.add(photoSlot2);
            templateModel.pages.add(page.updateCounts());
        }

        //第2页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_3", 0, templateModel.width, templateModel.height, 3, 3);
            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "2");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(666, 191, 664, 684);
            //椭圆
            PathModel path1 = new PathModel();
            // The oval repeats the slot's own rectangle in page coordinates: 666, 191, 664, 684.
            // If the slot moves or is resized, this path has to change with it.
            path1.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 666, 191, 664, 684, 0.0f, 0.0f, 0));
            photoSlot3.path = path1;
            page.elements.add(photoSlot3);

            //椭圆
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1331, 571, 512, 526);

            PathModel path2 = new PathModel();
            // The same rule applies here: the oval's bounds are copied from the slot (1331, 571,
            // 512, 526), not made relative to it.
            path2.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 1331, 571, 512, 526, 0.0f, 0.0f, 0));
            photoSlot2.path = path2;
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(468, 1343, 1564, 1660);
            page.elements.add(photoSlot1);
            templateModel.pages.add(page.updateCounts());
        }

        //第3页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_4", 0, templateModel.width, templateModel.height, 3, 4);

            TemplateModel.TemplatePage.ImageElement bizParam14 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "3");
            page.elements.add(bizParam14);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(253, 307, 1976, 1102);
            page.elements.add(photoSlot1);

            // The two lower slots are 960 wide, with a 94-pixel gap between them (234 + 960 =
            // 1194, and the next starts at 1288).
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(234, 1865, 960, 1158);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(1288, 1865, 960, 1158);
            page.elements.add(photoSlot3);

            templateModel.pages.add(page.updateCounts());
        }

        //第4页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_5", 0, templateModel.width, templateModel.height, 2, 5);
            TemplateModel.TemplatePage.ImageElement bizParam5 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "4");
            page.elements.add(bizParam5);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(192, 244, 1562, 1088);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(497, 1546, 1370, 1478);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.updateCounts());
        }

        //第5页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_6", 0, templateModel.width, templateModel.height, 1, 6);
            TemplateModel.TemplatePage.ImageElement bizParam16 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "5");
            page.elements.add(bizParam16);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(297, 549, 1888, 2268);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第6页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_7", 0, templateModel.width, templateModel.height, 1, 7);
            TemplateModel.TemplatePage.ImageElement bizParam17 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "6");
            page.elements.add(bizParam17);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(465, 678, 1552, 1600);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第7页
        {

            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_8", 0, templateModel.width, templateModel.height, 1, 8);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(328, 1408, 1778, 1576);
            page.elements.add(photoSlot1);


            // On this page the full-page image is added after the slot. Every other inner page
            // adds the background first, so this element order differs from theirs.
            TemplateModel.TemplatePage.ImageElement bizParam18 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "7");
            page.elements.add(bizParam18);
            templateModel.pages.add(page.updateCounts());
        }

        //第8页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_9", 0, templateModel.width, templateModel.height, 1, 9);
            TemplateModel.TemplatePage.ImageElement bizParam18 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8");
            page.elements.add(bizParam18);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(305, 835, 1870, 1296);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第9页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_10", 0, templateModel.width, templateModel.height, 3, 10);
            TemplateModel.TemplatePage.ImageElement bizParam19 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "9");
            page.elements.add(bizParam19);


            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(244, 172, 935, 665);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(431, 1048, 1645, 1174, -10);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(1149, 2458, 1014, 722);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第10页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_11", 0, templateModel.width, templateModel.height, 3, 11);
            TemplateModel.TemplatePage.ImageElement bizParam20 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "10");
            page.elements.add(bizParam20);


            TemplateModel.TemplatePage.PhotoSlot photoSlot4 = new TemplateModel.TemplatePage.PhotoSlot(189, 155, 1191, 1540);
            page.elements.add(photoSlot4);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(189, 1796, 1013, 1314);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1456, 1140, 836, 1086);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.updateCounts());
        }

        //第11页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_12", 0, templateModel.width, templateModel.height, 3, 12);

            TemplateModel.TemplatePage.ImageElement bizParam21 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "11");
            page.elements.add(bizParam21);


            TemplateModel.TemplatePage.PhotoSlot photoSlot4 = new TemplateModel.TemplatePage.PhotoSlot(1283, 344, 783, 850, -18.8f);
            page.elements.add(photoSlot4);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(335, 1027, 816, 888, 17.74f);
            page.elements.add(photoSlot3);


            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1182, 2106, 882, 948, -11.5f);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.updateCounts());
        }

        //第12页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_13", 0, templateModel.width, templateModel.height, 2, 13);

            TemplateModel.TemplatePage.ImageElement bizParam22 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "12");
            page.elements.add(bizParam22);


            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(360, 478, 1270, 1441);
            PathModel path3 = new PathModel();
            // The rounded-rectangle bounds repeat the slot's page coordinates, with corner radii
            // of 32 in both directions. Edit the slot and the path together.
            path3.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 360, 478, 1270, 1441, 32, 32, 0));
            photoSlot3.path = path3;
            page.elements.add(photoSlot3);

            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot4 = new TemplateModel.TemplatePage.PhotoSlot(360, 2076, 1790, 1140);
            PathModel path4 = new PathModel();
            // The bounds are copied from the slot (360, 2076, 1790, 1140). The 32 radii match the
            // other slot on this page.
            path4.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 360, 2076, 1790, 1140, 32, 32, 0));
            photoSlot4.path = path4;
            page.elements.add(photoSlot4);

            templateModel.pages.add(page.updateCounts());
        }

        //第13页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_14", 0, templateModel.width, templateModel.height, 2, 14);

            TemplateModel.TemplatePage.ImageElement bizParam23 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13");
            page.elements.add(bizParam23);


            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot6 = new TemplateModel.TemplatePage.PhotoSlot(713, 455, 1344, 874, -11);
            // The path repeats the slot's unrotated rectangle, even though the slot is built with
            // the extra value -11. The pages that follow use radii of 24 rather than 32.
            PathModel path6 = new PathModel();
            path6.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 713, 455, 1344, 874, 24, 24, 0));
            photoSlot6.path = path6;
            page.elements.add(photoSlot6);


            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(473, 1913, 1430, 930, 6);
            PathModel path5 = new PathModel();
            // The bounds match the slot (473, 1913, 1430, 930). Only the slot carries the value 6;
            // the path action's last argument stays 0.
            path5.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 473, 1913, 1430, 930, 24, 24, 0));
            photoSlot5.path = path5;
            page.elements.add(photoSlot5);

            templateModel.pages.add(page.updateCounts());
        }

        //第14页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_15", 0, templateModel.width, templateModel.height, 2, 15);

            TemplateModel.TemplatePage.ImageElement bizParam24 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14");
            page.elements.add(bizParam24);


            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot7 = new TemplateModel.TemplatePage.PhotoSlot(321, 658, 1051, 684, 6);
            PathModel path7 = new PathModel();
            // This copies the slot rectangle 321, 658, 1051, 684 with radii of 24.
            path7.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 321, 658, 1051, 684, 24, 24, 0));
            photoSlot7.path = path7;
            page.elements.add(photoSlot7);

            //圆角矩形
            TemplateModel.TemplatePage.PhotoSlot photoSlot6 = new TemplateModel.TemplatePage.PhotoSlot(484, 1893, 1496, 974, -12);
            PathModel path6 = new PathModel();
            // This copies the slot rectangle 484, 1893, 1496, 974 with radii of 24.
            path6.addAction(new PathModel.Action(PathModel.ActionType.ADD_ROUNDRECT, 484, 1893, 1496, 974, 24, 24, 0));
            photoSlot6.path = path6;
            page.elements.add(photoSlot6);

            templateModel.pages.add(page.updateCounts());
        }

        //第15页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_16", 0, templateModel.width, templateModel.height, 1, 16);

            TemplateModel.TemplatePage.ImageElement bizParam25 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "15");
            page.elements.add(bizParam25);


            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(339, 1040, 1803, 1287);
            page.elements.add(photoSlot5);

            templateModel.pages.add(page.updateCounts());
        }

        //第16页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_17", 0, templateModel.width, templateModel.height, 1, 17);
            TemplateModel.TemplatePage.ImageElement bizParam26 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "16");
            page.elements.add(bizParam26);


            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(204, 1356, 2098, 1362);
            page.elements.add(photoSlot5);

            templateModel.pages.add(page.updateCounts());
        }

        //第17页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_18", 0, templateModel.width, templateModel.height, 2, 18);

            TemplateModel.TemplatePage.ImageElement bizParam26 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17");
            page.elements.add(bizParam26);


            TemplateModel.TemplatePage.PhotoSlot photoSlot6 = new TemplateModel.TemplatePage.PhotoSlot(1469, 292, 722, 888);
            page.elements.add(photoSlot6);

            TemplateModel.TemplatePage.PhotoSlot photoSlot5 = new TemplateModel.TemplatePage.PhotoSlot(210, 1520, 1360, 1656);
            page.elements.add(photoSlot5);
            templateModel.pages.add(page.updateCounts());
        }

        //第18页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_19", 0, templateModel.width, templateModel.height, 2, 19);

            TemplateModel.TemplatePage.ImageElement bizParam27 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18");
            page.elements.add(bizParam27);


            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(195, 186, 2092, 1452);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(195, 1791, 1156, 1422);
            page.elements.add(photoSlot2);
            templateModel.pages.add(page.updateCounts());
        }

        //第19页 封底
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_20", 0, templateModel.width, templateModel.height, 1, 20);

            TemplateModel.TemplatePage.GradientElement backElement = new TemplateModel.TemplatePage.GradientElement(0, 0, page.width, page.height);
            // This is the other half of the front cover's gradient, which runs from -2480 to 2480.
            // Keep both the 4960 span and the 3366 height the same as there.
            backElement.setGradient(0f, 0, 4960f, 3366f, "#ffc5d7ae", "#fff6f9f2");
            page.elements.add(backElement);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(902, 1158, 678, 1051);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.ImageElement bizParam28 = new TemplateModel.TemplatePage.ImageElement(178, 1131, 1420, 2158, "cover_back");
            page.elements.add(bizParam28);

            templateModel.pages.add(page.updateCounts());
        }



        // These two counts come from the list size, so they must be set after the last page is
        // added. For this template both are 20.
        templateModel.minPages = templateModel.pages.size();
        templateModel.maxPages = templateModel.pages.size();
        //校验照片总数
        for(TemplateModel.TemplatePage page : templateModel.pages) {
            photoCount += page.imageNum;
        }
        // A mismatch is only logged. The template is still returned and used as built.
        if(photoCount != templateModel.maxImages) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }
        return templateModel;
    }

    /**
     * Builds the 20-page "珍惜时光" template. The covers use the "cover_front" and "cover_back"
     * images, and photos total 33. Pages 6, 7, 10, 12 and 15 have no background image, only one
     * large slot.
     */
    private static TemplateModel buildSecondTemplate() {
        TemplateModel templateModel = createTemplate("m90qcj5h", "珍惜时光");

        // This starts at zero and is only filled in by the check after all pages are built.
        int photoCount = 0;
        //第0页 封面
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_1", 0, templateModel.width, templateModel.height, 1, 1);

            // The image is sized from the template rather than from the page. These are the same
            // width and height the page was built with just above.
            TemplateModel.TemplatePage.ImageElement bizParam12 = new TemplateModel.TemplatePage.ImageElement(0, 0, templateModel.width, templateModel.height, "cover_front");
            page.elements.add(bizParam12);


            // Side margins are 176 on both sides (176 + 2128 + 176 = 2480). The inner pages 1 and
            // 3 reuse the same x and width.
            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(176, 632, 2128, 2322);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第1页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_2", 0, templateModel.width, templateModel.height, 1, 2);
            TemplateModel.TemplatePage.ImageElement bizParam12 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "1");
            page.elements.add(bizParam12);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(176, 377, 2128, 1520);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }

        //第2页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_3", 0, templateModel.width, templateModel.height, 2, 3);

            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "2");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(514, 176, 1452, 924);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(514, 1174, 1452, 924);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }

        //第3页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_4", 0, templateModel.width, templateModel.height, 2, 4);

            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "3");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(176, 419, 2128, 1504);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(176, 2225, 2128, 834);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }

        //第4页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_5", 0, templateModel.width, templateModel.height, 1, 5);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "4");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(535, 290, 1410, 2100);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }


        //第5页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_6", 0, templateModel.width, templateModel.height, 2, 6);
            TemplateModel.TemplatePage.ImageElement bizParam16 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "5");
            page.elements.add(bizParam16);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(281, 648, 600, 924);
            page.elements.add(photoSlot2);
            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(995, 648, 1088, 1420);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第6页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_7", 0, templateModel.width, templateModel.height, 1, 7);

            // There is no background image on this page. The slot has margins of 216 top and
            // bottom (216 + 2934 + 216 = 3366). Pages 10, 12 and 15 use nearly the same rectangle.
            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(218, 216, 2044, 2934);
            page.elements.add(photoSlot);
            templateModel.pages.add(page.updateCounts());
        }

        //第7页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_8", 0, templateModel.width, templateModel.height, 1, 8);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(337, 292, 1806, 2788);
            page.elements.add(photoSlot1);


            templateModel.pages.add(page.updateCounts());
        }

        //第8页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_9", 0, templateModel.width, templateModel.height, 2, 9);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "8");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(307, 306, 930, 754);
            page.elements.add(photoSlot1);

            // The two slots share top and height. A 5-pixel gap separates them: the first ends at
            // 307 + 930 = 1237 and the second starts at 1242.
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1242, 306, 546, 754);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.updateCounts());
        }

        //第9页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_10", 0, templateModel.width, templateModel.height, 3, 10);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "9");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(296, 366, 1150, 854);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1493, 1352, 722, 1070);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(884, 1511, 572, 948);
            page.elements.add(photoSlot3);

            templateModel.pages.add(page.updateCounts());
        }

        //第10页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_11", 0, templateModel.width, templateModel.height, 1, 11);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(229, 216, 2022, 2934);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第11页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_12", 0, templateModel.width, templateModel.height, 3, 12);

            TemplateModel.TemplatePage.ImageElement bizParam13 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "11");
            page.elements.add(bizParam13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(230, 713, 992, 968);
            page.elements.add(photoSlot1);

            // Two slots of equal size, 862 by 1244, sit side by side at x 230 and 1220 on the same
            // row.
            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(1220, 1844, 862, 1244);
            page.elements.add(photoSlot2);
            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(230, 1844, 862, 1244);
            page.elements.add(photoSlot3);

            templateModel.pages.add(page.updateCounts());
        }

        //第12页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_13", 0, templateModel.width, templateModel.height, 1, 13);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(219, 216, 2042, 2934);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第13页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_14", 0, templateModel.width, templateModel.height, 2, 14);
            TemplateModel.TemplatePage.ImageElement bizParam14 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "13");
            page.elements.add(bizParam14);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(219, 666, 2042, 1758);
            page.elements.add(photoSlot2);
            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(1768, 2605, 432, 432);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第14页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_15", 0, templateModel.width, templateModel.height, 1, 15);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "14");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(306, 275, 1868, 2576);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }

        //第15页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_16", 0, templateModel.width, templateModel.height, 1, 16);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(218, 216, 2044, 2934);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }

        //第16页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_17", 0, templateModel.width, templateModel.height, 2, 17);

            TemplateModel.TemplatePage.ImageElement bizParam15 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "16");
            page.elements.add(bizParam15);

            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(1256, 327, 854, 554);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(230, 1473, 1300, 1030);
            page.elements.add(photoSlot2);

            templateModel.pages.add(page.updateCounts());
        }

        //第17页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_18", 0, templateModel.width, templateModel.height, 1, 18);
            TemplateModel.TemplatePage.ImageElement bizParam16 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "17");
            page.elements.add(bizParam16);


            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(189, 878, 2102, 2228);
            page.elements.add(photoSlot1);

            templateModel.pages.add(page.updateCounts());
        }

        //第18页
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_19", 0, templateModel.width, templateModel.height, 2, 19);

            TemplateModel.TemplatePage.ImageElement bizParam9 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "18");
            page.elements.add(bizParam9);

            TemplateModel.TemplatePage.PhotoSlot photoSlot1 = new TemplateModel.TemplatePage.PhotoSlot(1191, 251, 906, 598);
            page.elements.add(photoSlot1);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(983, 887, 1320, 2218);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }

        //第19页 封底
        {
            TemplateModel.TemplatePage page = new TemplateModel.TemplatePage(templateModel.id, templateModel.id + "_20", 0, templateModel.width, templateModel.height, 3, 20);

            TemplateModel.TemplatePage.ImageElement bizParam18 = new TemplateModel.TemplatePage.ImageElement(0, 0, page.width, page.height, "cover_back");
            page.elements.add(bizParam18);

            // The three slots share size 912 by 708. They are centred horizontally: (2480 - 912) /
            // 2 = 784. The cover image is added before them.
            TemplateModel.TemplatePage.PhotoSlot photoSlot3 = new TemplateModel.TemplatePage.PhotoSlot(784, 491, 912, 708);
            page.elements.add(photoSlot3);

            TemplateModel.TemplatePage.PhotoSlot photoSlot2 = new TemplateModel.TemplatePage.PhotoSlot(784, 1282, 912, 708);
            page.elements.add(photoSlot2);

            TemplateModel.TemplatePage.PhotoSlot photoSlot = new TemplateModel.TemplatePage.PhotoSlot(784, 2093, 912, 708);
            page.elements.add(photoSlot);

            templateModel.pages.add(page.updateCounts());
        }


        // These are set only after the back cover is added, so both are 20.
        templateModel.minPages = templateModel.pages.size();
        templateModel.maxPages = templateModel.pages.size();

        //校验照片总数
        for(TemplateModel.TemplatePage page : templateModel.pages) {
            photoCount += page.imageNum;
        }
        // A mismatch is only logged. The template is returned regardless.
        if(photoCount != templateModel.maxImages) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }

        return templateModel;
    }

    /**
     * Builds album templates in code. Every page's element positions and sizes are fixed numbers in
     * the template's coordinate space. Each page is built against the template's own width and height.
     */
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
        // The back cover is created once, up front, with index -1. It is not added to the list yet.
        // Whichever exit the page count reaches later sets its index and appends it, so the same
        // object serves all four lengths.
        TemplatePage backCover = new TemplatePage(template.id, template.id + "_back_cover", template.width, template.height
                , -1);
        backCover.elements.add(new PhotoSlot(254, 1664, 864, 1042));
        backCover.elements.add(new ImageElement(369, 2724, 258, 132, "cover_back"));
        TextElement t = new TextElement(369, 2891, 730, 246, 3, 0);
        t.setText("生活\n就像一段旅程\n在乎的是沿途的风景", 0, null, 0, "#142928", 64f);
        backCover.elements.add(t);
        // This build runs while the index is still -1. Each exit changes the index and calls build
        // again before adding the page, so the list always holds the page built with its final
        // index.
        backCover.updateCounts();
        pge = new TemplatePage(template.id, template.id + "_1", template.width, template.height, 1);
        pge.elements.add(new PhotoSlot(440, 761, 1604, 2082));
        pge.elements.add(new ImageElement(0, 0, template.width, template.height, "cover_front"));
        t = new TextElement(716, 378, 1038, 78, 1, 0);
        t.setText("MY FASHION WEATHERVANE", 1, null, 0, "#142928", 64f);
        pge.elements.add(t);
        t = new TextElement(478, 467, 1492, 266, 1, 0);
        t.setText("FASHION", 1, null, 1, "#8d7420", 250f);
        t.textStyle.lineSpacing = 0.05f;
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_2", template.width, template.height, 2);
        pge.elements.add(new ImageElement(598, 116, 1282, 449, "1"));
        t = new TextElement(407, 609, 1690, 142, 2, 0);
        t.setText("岁月的河流缓缓流过，成长的足迹深深留下，蓦然回首，长大的路上留下一串串或深或浅的脚印，记载着欢乐与忧伤。", 1, null, 0, "#8d7420", 80f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(290, 842, 1900, 2402));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_3", template.width, template.height, 3);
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
        ps.path = pe;
        pge.elements.add(ps);
        TextElement rt = new AddressSpec(324, 3044, 486, 80);
        rt.setText("", 0, null, 0, "#8d7420", 72f);
        pge.elements.add(rt);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_4", template.width, template.height, 4);
        pge.elements.add(new PhotoSlot(401, 772, 1680, 1710));
        pge.elements.add(new ImageElement(0, 0, pge.width, pge.height, "3"));
        t = new TextElement(166, 2536, 720, 264, 3, 0);
        t.setText("生活\n就像一段旅程\n在乎的是沿途的风景", 0, null, 0, "#142928", 80f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_5", template.width, template.height, 5);
        pge.elements.add(new ImageElement(262, 480, 1794, 2614, "4"));
        pge.elements.add(new PhotoSlot(612, 866, 1256, 1908));
        t = new TextElement(710, 3114, 1062, 78, 1, 0);
        t.setText("宁静，是开在心间的一株夏花。", 1, null, 0, "#142928", 72f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_6", template.width, template.height, 6);
        pge.elements.add(new ImageElement(1525, 238, 642, 788, "5"));
        pge.elements.add(new PhotoSlot(176, 475, 1578, 1216));
        pge.elements.add(new PhotoSlot(176, 1722, 1578, 1212));
        t = new TextElement(1124, 2983, 628, 150, 2, 0);
        t.setText("去不同的地方\n去看看不同的风景", 2, null, 0, "#858585", 72f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_7", template.width, template.height, 7);
        pge.elements.add(new ImageElement(769, 203, 1476, 392, "6"));
        t = new TextElement(519, 643, 1408, 70, 1, 0);
        t.setText("让我们难忘的瞬间，都珍藏在彼此心中", 1, null, 0, "#858585", 64f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(292, 840, 1896, 1126));
        pge.elements.add(new PhotoSlot(292, 2064, 1896, 1126));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_8", template.width, template.height, 8);
        pge.elements.add(new PhotoSlot(660, 176, 1500, 860));
        // The path traces the slot's box, from x 662 to 2160 and y 1448 to 3146, with its top-left
        // corner cut off. The cut runs diagonally from (662, 1670) to (880, 1448), which is 222
        // units down and 218 across.
        pge.elements.add(new PhotoSlot(662, 1448, 1498, 1698).setPath(new PathModel().moveTo(662, 1670).lineTo(880, 1448).lineTo(2160, 1448).lineTo(2160, 3146).lineTo(662, 3146)));
        pge.elements.add(new ImageElement(538, 1157, 1190, 552, "7"));
        t = new TextElement(1730, 1053, 194, 194, 1, 0);
        t.setText("瞬", 1, null, 0, "#142928", 180f);
        pge.elements.add(t);
        t = new TextElement(1846, 1230, 168, 168, 1, 0);
        t.setText("间", 1, null, 0, "#142928", 160f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_9", template.width, template.height, 9);
        pge.elements.add(new ImageElement(346, 420, 1792, 2824, "8"));
        pge.elements.add(new PhotoSlot(292, 562, 1896, 1802));
        t = new TextElement(602, 327, 1208, 90, 1, 0);
        t.setText("心底间，只为触摸那久违的温馨。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_10", template.width, template.height, 10);
        pge.elements.add(new ImageElement(181, 732, 1653, 2433, "9"));
        pge.elements.add(new PhotoSlot(470, 745, 1354, 902));
        pge.elements.add(new PhotoSlot(662, 1758, 1162, 1396));
        t = new TextElement(458, 503, 1400, 178, 2, 0);
        t.setText("静静地守候一份爱，\n回忆旧时光，安放在心里。", 0, null, 0, "#142928", 80f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_11", template.width, template.height, 11);
        pge.elements.add(new ImageElement(459, 427, 1556, 2473, "10"));
        pge.elements.add(new PhotoSlot(474, 745, 1532, 1030));
        pge.elements.add(new PhotoSlot(474, 1856, 1532, 1030));
        t = new TextElement(1298, 3000, 859, 98, 1, 0);
        t.setText("阳光温热，岁月匆匆。", 2, null, 0, "#142928", 92f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_12", template.width, template.height, 12);
        pge.elements.add(new ImageElement(415, 256, 1282, 90, "11"));
        pge.elements.add(new PhotoSlot(414, 398, 1674, 974));
        pge.elements.add(new PhotoSlot(414, 1444, 1262, 1504));
        t = new TextElement(1722, 2558, 500, 387, 4, 0);
        t.setText("我们\n来去匆匆\n风景\n四季变换", 0, null, 0, "#125080", 92f);
        t.textStyle.letterSpace = 0.03f;
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_13", template.width, template.height, 13);
        pge.elements.add(new ImageElement(229, 723, 2010, 2128, "12"));
        pge.elements.add(new PhotoSlot(874, 176, 1430, 1854));
        pge.elements.add(new PhotoSlot(176, 2186, 1438, 1004));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_14", template.width, template.height, 14);
        pge.elements.add(new ImageElement(330, 407, 910, 2726, "13"));
        pge.elements.add(new PhotoSlot(374, 833, 1160, 1150));
        pge.elements.add(new PhotoSlot(1284, 2174, 1020, 1016));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_15", template.width, template.height, 15);
        pge.elements.add(new ImageElement(1654, 231, 522, 304, "14"));
        pge.elements.add(new PhotoSlot(440, 666, 1601, 2524));
        t = new TextElement(1214, 537, 870, 94, 1, 0);
        t.setText("在路途中遇见更好的自己", 2, null, 0, "#142928", 92f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_16", template.width, template.height, 16);
        pge.elements.add(new ImageElement(277, 186, 2006, 2931, "15"));
        pge.elements.add(new PhotoSlot(660, 211, 1594, 1590));
        pge.elements.add(new PhotoSlot(310, 2142, 940, 940));
        t = new TextElement(1353, 2599, 956, 90, 1, 0);
        t.setText("一路幸福，每天都保持微笑。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_17", template.width, template.height, 17);
        pge.elements.add(new ImageElement(738, 438, 1488, 2519, "16"));
        t = new TextElement(758, 298, 985, 90, 1, 0);
        t.setText("幸福快乐，每天都保持微笑。", 0, null, 0, "#8d7420", 90f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(770, 473, 940, 1350));
        pge.elements.add(new PhotoSlot(772, 1998, 1420, 926));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_18", template.width, template.height, 18);
        pge.elements.add(new ImageElement(654, 247, 1626, 2791, "17"));
        pge.elements.add(new PhotoSlot(176, 472, 1722, 2718));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_19", template.width, template.height, 19);
        pge.elements.add(new ImageElement(1521, 1159, 420, 237, "18"));
        pge.elements.add(new PhotoSlot(258, 472, 1092, 1056));
        t = new TextElement(260, 1595, 1200, 116, 1, 0);
        t.setText("美好的旅途，带着一颗好心情。", 0, null, 0, "#142928", 110f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(258, 1753, 1646, 1298));
        template.pages.add(pge.updateCounts());

        // Pages 1 to 19 are already in the list. Adding the back cover as index 20 makes 20 pages,
        // matching the requested count. The other exits follow the same rule: 25 + 1 = 26, 31 + 1
        // = 32, 39 + 1 = 40.
        if (pageCount == 20) {
            backCover.index = 20;
            template.pages.add(backCover.updateCounts());

            // The page count and page total come from the real list size, so they include the back
            // cover. With 20 requested, both become 20.
            template.minPages = template.maxPages = template.pages.size();
            // The total weight is the sum of every page's weight, including the back cover. Both
            // weight fields get the same value. This block is repeated at each exit, and the
            // copies must stay identical.
            int weight = 0;
            for (TemplatePage tp : template.pages) {
                weight += tp.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;

            return template;
        }

        // The pages from here on exist only in the 26-, 32- and 40-page versions. Each later stage
        // appends to the pages built before it, so a longer album always starts with the full
        // shorter one.
        pge = new TemplatePage(template.id, template.id + "_20", template.width, template.height, 20);
        pge.elements.add(new ImageElement(185, 395, 1022, 226, "19"));
        pge.elements.add(new PhotoSlot(404, 764, 1656, 1656));
        t = new TextElement(400, 2524, 1680, 100, 1, 0);
        t.setText("生活，就像一段旅程，在乎的是沿途的风景。", 1, null, 0, "#222222", 100f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_21", template.width, template.height, 21);
        pge.elements.add(new ImageElement(1740, 261, 333, 193, "20"));
        // The outline follows the slot's box, x 367 to 2019 and y 491 to 1731. It trims the
        // top-left corner along a diagonal from (367, 653) to (530, 491).
        pge.elements.add(new PhotoSlot(367, 491, 1652, 1240).setPath(new PathModel().moveTo(530, 491).lineTo(2019, 491).lineTo(2019, 1731).lineTo(367, 1731).lineTo(367, 653)));
        // This slot's box is x 367 to 2019 and y 1919 to 3159. Here the bottom-right corner is
        // trimmed instead, from (2019, 2963) to (1824, 3159).
        pge.elements.add(new PhotoSlot(367, 1919, 1652, 1240).setPath(new PathModel().moveTo(367, 1919).lineTo(2019, 1919).lineTo(2019, 2963).lineTo(1824, 3159).lineTo(367, 3159)));
        t = new TextElement(377, 1785, 1272, 80, 1, 0);
        t.setText("在心底间，只为触摸那久违的温馨。", 1, null, 0, "#222222", 80f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_22", template.width, template.height, 22);
        pge.elements.add(new ImageElement(256, 2337, 655, 352, "21"));
        pge.elements.add(new PhotoSlot(243, 729, 968, 1538));
        pge.elements.add(new PhotoSlot(1287, 1036, 952, 1538));
        t = new TextElement(1287, 850, 952, 150, 2, 0);
        t.setText("岁月匆匆，\n留下的回忆，像一颗一颗珍珠。", 0, null, 0, "#222222", 68f);
        t.textStyle.letterSpace = 0.02f;
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_23", template.width, template.height, 23);
        pge.elements.add(new ImageElement(750, 173, 1524, 982, "22"));
        t = new TextElement(685, 1170, 1108, 86, 1, 0);
        t.setText("总有一些瞬间，让我们快乐又感动", 1, null, 0, "#222222", 80f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(534, 1374, 1412, 1412));
        template.pages.add(pge.updateCounts());

        // Page 24 repeats page 9's layout, asset and text. Only its name and index differ. Pages 30
        // to 39 likewise repeat earlier pages: 7, 22, 14, 19, 4, 5, 16, 17, 18 and 29, in that
        // order.
        pge = new TemplatePage(template.id, template.id + "_24", template.width, template.height, 24);
        pge.elements.add(new ImageElement(346, 420, 1792, 2824, "8"));
        pge.elements.add(new PhotoSlot(292, 562, 1896, 1802));
        t = new TextElement(602, 327, 1208, 90, 1, 0);
        t.setText("心底间，只为触摸那久违的温馨。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_25", template.width, template.height, 25);
        pge.elements.add(new ImageElement(420, 1344, 1626, 536, "24"));
        pge.elements.add(new PhotoSlot(420, 202, 1640, 1066));
        t = new TextElement(412, 1593, 900, 289, 3, 0);
        t.setText("人生就像一场旅行，\n不必在乎目的地，\n在乎的是沿途的风景。", 0, null, 0, "#b2a167", 90f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(420, 1922, 1640, 1230));
        template.pages.add(pge.updateCounts());

        // For 26 pages, the back cover becomes the 26th page after pages 1 to 25.
        if (pageCount == 26) {
            backCover.index = 26;
            template.pages.add(backCover.updateCounts());

            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage tp : template.pages) {
                weight += tp.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;

            return template;
        }

        pge = new TemplatePage(template.id, template.id + "_26", template.width, template.height, 26);
        pge.elements.add(new PhotoSlot(0, 122, 1600, 2900));
        pge.elements.add(new ImageElement(1355, 373, 861, 2815, "25"));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_27", template.width, template.height, 27);
        pge.elements.add(new PhotoSlot(266, 603, 1220, 1178));
        pge.elements.add(new PhotoSlot(266, 1845, 1936, 1178));
        pge.elements.add(new ImageElement(2006, 743, 56, 473, "26"));
        t = new TextElement(521, 435, 966, 105, 1, 0);
        t.setText("在旅途中遇见更好的自己", 2, null, 0, "#142928", 98f);
        pge.elements.add(t);
        // The date element gets two lines and a two-line format before its text styling is
        // set. The newline in the format matches the text box being taller than the single-line
        // boxes on this page.
        DateElement date = new DateElement(1530, 1613, 620, 173);
        date.lines = 2;
        date.format = "%MM%\n%yy%/%mm%/%dd%";
        date.setText("", 0, null, 0, "#404040", 80f);
        pge.elements.add(date);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_28", template.width, template.height, 28);
        pge.elements.add(new PhotoSlot(171, 239, 1340, 936));
        pge.elements.add(new PhotoSlot(171, 1219, 1340, 936));
        pge.elements.add(new PhotoSlot(171, 2199, 1340, 936));
        pge.elements.add(new ImageElement(1558, 235, 551, 299, "27"));
        t = new TextElement(1550, 617, 600, 360, 4, 0);
        t.setText("快乐很简单，\n无求。\n幸福很简单，\n知足。", 0, null, 0, "#0a1e3d", 86f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_29", template.width, template.height, 29);
        // The outline is an L-shape inside the slot's box, x 286 to 1820 and y 184 to 2412. It
        // leaves out the lower-right block from x 1312 and y 1920. The second slot, starting at
        // (1340, 1948), sits in that space.
        pge.elements.add(new PhotoSlot(286, 184, 1534, 2228).setPath(new PathModel().moveTo(286, 184).lineTo(1820, 184).lineTo(1820, 1920).lineTo(1312, 1920).lineTo(1312, 2412).lineTo(286, 2412)));
        pge.elements.add(new PhotoSlot(1340, 1948, 830, 1230));
        pge.elements.add(new ImageElement(1947, 1518, 226, 215, "28"));
        t = new TextElement(671, 3023, 608, 154, 2, 0);
        t.setText("去不同的地方\n去看看不同的风景", 2, null, 0, "#858585", 72f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_30", template.width, template.height, 30);
        pge.elements.add(new ImageElement(769, 203, 1476, 392, "6"));
        t = new TextElement(519, 643, 1408, 70, 1, 0);
        t.setText("让我们难忘的瞬间，都珍藏在彼此心中", 1, null, 0, "#858585", 64f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(292, 840, 1896, 1126));
        pge.elements.add(new PhotoSlot(292, 2064, 1896, 1126));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_31", template.width, template.height, 31);
        pge.elements.add(new ImageElement(256, 2337, 655, 352, "21"));
        pge.elements.add(new PhotoSlot(243, 729, 968, 1538));
        pge.elements.add(new PhotoSlot(1287, 1036, 952, 1538));
        t = new TextElement(1287, 850, 952, 150, 2, 0);
        t.setText("岁月匆匆，\n留下的回忆，像一颗一颗珍珠。", 0, null, 0, "#222222", 68f);
        t.textStyle.letterSpace = 0.02f;
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        // For 32 pages, the back cover follows pages 1 to 31.
        if (pageCount == 32) {
            backCover.index = 32;
            template.pages.add(backCover.updateCounts());

            template.minPages = template.maxPages = template.pages.size();
            int weight = 0;
            for (TemplatePage tp : template.pages) {
                weight += tp.imageNum;
            }
            template.minImages = weight;
            template.maxImages = weight;

            return template;
        }

        // Pages 32 to 39 are built only for the 40-page version. Any count that reaches this point
        // has already been checked to be 40.
        pge = new TemplatePage(template.id, template.id + "_32", template.width, template.height, 32);
        pge.elements.add(new ImageElement(330, 407, 910, 2726, "13"));
        pge.elements.add(new PhotoSlot(374, 833, 1160, 1150));
        pge.elements.add(new PhotoSlot(1284, 2174, 1020, 1016));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_33", template.width, template.height, 33);
        pge.elements.add(new ImageElement(1521, 1159, 420, 237, "18"));
        pge.elements.add(new PhotoSlot(258, 472, 1092, 1056));
        t = new TextElement(260, 1595, 1200, 116, 1, 0);
        t.setText("美好的旅途，带着一颗好心情。", 0, null, 0, "#142928", 110f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(258, 1753, 1646, 1298));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_34", template.width, template.height, 34);
        pge.elements.add(new PhotoSlot(401, 772, 1680, 1710));
        pge.elements.add(new ImageElement(0, 0, pge.width, pge.height, "3"));
        t = new TextElement(166, 2536, 720, 264, 3, 0);
        t.setText("生活\n就像一段旅程\n在乎的是沿途的风景", 0, null, 0, "#142928", 80f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_35", template.width, template.height, 35);
        pge.elements.add(new ImageElement(262, 480, 1794, 2614, "4"));
        pge.elements.add(new PhotoSlot(612, 866, 1256, 1908));
        t = new TextElement(710, 3114, 1062, 78, 1, 0);
        t.setText("宁静，是开在心间的一株夏花。", 1, null, 0, "#142928", 72f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_36", template.width, template.height, 36);
        pge.elements.add(new ImageElement(277, 186, 2006, 2931, "15"));
        pge.elements.add(new PhotoSlot(660, 211, 1594, 1590));
        pge.elements.add(new PhotoSlot(310, 2142, 940, 940));
        t = new TextElement(1353, 2599, 956, 90, 1, 0);
        t.setText("一路幸福，每天都保持微笑。", 1, null, 0, "#8d7420", 88f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_37", template.width, template.height, 37);
        pge.elements.add(new ImageElement(738, 438, 1488, 2519, "16"));
        t = new TextElement(758, 298, 985, 90, 1, 0);
        t.setText("幸福快乐，每天都保持微笑。", 0, null, 0, "#8d7420", 90f);
        pge.elements.add(t);
        pge.elements.add(new PhotoSlot(770, 473, 940, 1350));
        pge.elements.add(new PhotoSlot(772, 1998, 1420, 926));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_38", template.width, template.height, 38);
        pge.elements.add(new ImageElement(654, 247, 1626, 2791, "17"));
        pge.elements.add(new PhotoSlot(176, 472, 1722, 2718));
        template.pages.add(pge.updateCounts());

        pge = new TemplatePage(template.id, template.id + "_39", template.width, template.height, 39);
        pge.elements.add(new PhotoSlot(286, 184, 1534, 2228).setPath(new PathModel().moveTo(286, 184).lineTo(1820, 184).lineTo(1820, 1920).lineTo(1312, 1920).lineTo(1312, 2412).lineTo(286, 2412)));
        pge.elements.add(new PhotoSlot(1340, 1948, 830, 1230));
        pge.elements.add(new ImageElement(1947, 1518, 226, 215, "28"));
        t = new TextElement(671, 3023, 608, 154, 2, 0);
        t.setText("去不同的地方\n去看看不同的风景", 2, null, 0, "#858585", 72f);
        pge.elements.add(t);
        template.pages.add(pge.updateCounts());

        // Only a 40-page request reaches this point, so the index is set to 40 with no check. The
        // cover lands after pages 1 to 39.
        backCover.index = 40;
        template.pages.add(backCover.updateCounts());

        // This is the same count and weight summary as the early exits. With 40 requested, the
        // count and total both become 40.
        template.minPages = template.maxPages = template.pages.size();
        int weight = 0;
        for (TemplatePage tp : template.pages) {
            weight += tp.imageNum;
        }
        template.minImages = weight;
        template.maxImages = weight;

        return template;
    }

    /**
     * Builds the fixed 20-page "快乐童年" template in code, one page per block, from front cover ("_1") to
     * back cover ("_20").
     */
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
        thick_page = new TemplatePage(model.id, model.id + "_1", 0, model.width, model.height, 1, 1);
        // Coordinates are left, top, width, height in the model's page units. The first element on
        // each page is a full-page background, so 0, 0, width, height covers the page.
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0 ,model.width, model.height, "cover_front"));
        // This slot spans x 440–2040 and y 734–2031, which leaves room for the title starting at y
        // 2438.
        thick_page.elements.add(new TemplatePage.PhotoSlot(440, 734, 1600, 1297));

        TemplatePage.TextElement titleTemplateElement = new TemplatePage.TextElement(438, 2438, 836, 240, 1, 0f);
        // The second colour, "#00000000", has zero alpha in #AARRGGBB form and is therefore fully
        // transparent. Every text style in this template uses it.
        titleTemplateElement.textStyle = new TemplateModel.TextStyle(albumName, 0, null, 1, "#33B4CD", "#00000000", 240f);
        thick_page.elements.add(titleTemplateElement);

        TemplatePage.TextElement text = new TemplatePage.TextElement(438, 2736, 1600, 66, 1, 0f);
        text.textStyle = new TemplateModel.TextStyle("听，那是孩子们欢快的笑声，他们在追赶同伴，互相打闹，享受着快乐的童年~", 0, null, 0, "#33B4CD", "#00000000", 50f);
        thick_page.elements.add(text);

        // The page added to the model is the result of build(). thick_page is then reassigned to a
        // new page, so later edits never touch pages already added.
        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_2", 0, model.width, model.height, 1, 2);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,model.width, model.height,"1"));
        thick_page.elements.add(new TemplatePage.PhotoSlot(389, 431, 1700, 2500));
        // Reassigning text only rebinds the variable. The element already added to page 1 stays in
        // that page's list.
        text = new TemplatePage.TextElement(344, 2980, 1230, 326,3,0f);
        text.textStyle = new TemplateModel.TextStyle("Baby one one full year of life,\nlove you mua.", 0, null, 0, "#73C09C", "#00000000", 75f);
        thick_page.elements.add(text);

        thick_page.elements.add(new TemplatePage.ImageElement(454, 542, 257, 282, "1left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1463, 2325, 830, 979, "1right"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_3", 0, model.width, model.height, 1, 3);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,model.width, model.height,"2"));
        text = new TemplatePage.TextElement(340, 1056, 1800, 190,2,0f);
        text.textStyle = new TemplateModel.TextStyle("Golden childhood is happy,memories of the golden childhood is exciting.", 0, null, 0, "#73C09C", "#00000000", 75f);
        thick_page.elements.add(text);
        thick_page.elements.add(new TemplatePage.PhotoSlot(397, 1333, 1700, 1600));

        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_4", 0, model.width, model.height, 2, 4);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,model.width, model.height,"3"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(344, 370, 1786, 1200, -5.01f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(1281, 1935, 768, 1144, 10f));

        text = new TemplatePage.TextElement(610, 1705, 1230, 212,2,0f);
        text.textStyle = new TemplateModel.TextStyle("Baby one one full year of life, love you mua.", 0, null, 0, "#BDD832", "#00000000", 75f);
        thick_page.elements.add(text);

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_5", 0, model.width, model.height, 2, 5);
        thick_page.elements.add(new TemplatePage.ImageElement(0,0,thick_page.width, thick_page.height, "4"));
        thick_page.elements.add(new TemplatePage.PhotoSlot(329, 369, 962, 1430, -5f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(872, 2198, 1144, 768, 10f));

        text = new TemplatePage.TextElement(1367, 432, 880, 450,4,0f);
        text.textStyle = new TemplateModel.TextStyle("Childhood like a boat,filled with candy,bue also filled with happiness...", 0, null, 0, "#f4c340", "#00000000", 96f);
        thick_page.elements.add(text);
        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_6", 0, model.width, model.height, 2, 6);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "5"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(670, 458, 740, 1108, -5f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(487, 1860, 1508, 1016, 5f));
        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_7", 0, model.width, model.height, 1, 7);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "6"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 532, 1554, 2301));
        thick_page.elements.add(new TemplatePage.ImageElement(243, 2692, 435, 379, "6left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1818, 2439, 480, 745, "6right"));
        thick_page.elements.add(new TemplatePage.ImageElement(679, 340, 1108, 297, "6top"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_8", 0, model.width, model.height, 2, 8);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "7"));
        thick_page.elements.add(new TemplatePage.PhotoSlot(390, 769, 1250, 830));
        thick_page.elements.add(new TemplatePage.PhotoSlot(390, 1772, 1700, 1140));

        text = new TemplatePage.TextElement(340, 450, 1350, 212,2,0f);
        text.textStyle = new TemplateModel.TextStyle("Baby one one full year of life,love yiu mua.", 0, null, 0, "#f4c340", "#00000000", 75f);
        thick_page.elements.add(text);

        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_9", 0, model.width, model.height, 1, 9);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "8"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 733, 1554, 2300));
        thick_page.elements.add(new TemplatePage.ImageElement(336, 2913, 258, 274, "8left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1867, 2586, 435, 600, "8right"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_10", 0, model.width, model.height, 3, 10);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "9"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(427, 533, 712, 1076));
        thick_page.elements.add(new TemplatePage.PhotoSlot(1298, 535, 712, 1076));

        thick_page.elements.add(new TemplatePage.PhotoSlot(428, 1775, 1580, 1058));
        thick_page.elements.add(new TemplatePage.ImageElement(179, 2214, 316, 669, "9-1"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_11", 0, model.width, model.height, 1, 11);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "10"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(426, 533, 1556, 2300));
        // The "6left" asset is shared with pages 7 and 12. Image names are looked up by string, so
        // renaming the asset affects every page that uses it.
        thick_page.elements.add(new TemplatePage.ImageElement(275, 342, 435, 379, "6left"));
        thick_page.elements.add(new TemplatePage.ImageElement(1663, 2545, 636, 642, "10b"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_12", 0, model.width, model.height, 2, 12);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "11"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(450, 528, 1580, 1058));
        thick_page.elements.add(new TemplatePage.PhotoSlot(450, 1780, 1580, 1058));
        thick_page.elements.add(new TemplatePage.ImageElement(179, 1354, 435, 379, "6left"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_13", 0, model.width, model.height, 2, 13);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "12"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(450, 528, 1580, 1058));
        thick_page.elements.add(new TemplatePage.PhotoSlot(1317, 1759, 716, 1080));
        thick_page.elements.add(new TemplatePage.ImageElement(1901, 293, 306, 301, "12-1"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_14", 0, model.width, model.height, 2, 14);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "13"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(422, 512, 1610, 1090));
        thick_page.elements.add(new TemplatePage.PhotoSlot(421, 1764, 1612, 1090));

        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_15", 0, model.width, model.height, 1, 15);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "14"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(522, 533, 1554, 2300));
        thick_page.elements.add(new TemplatePage.ImageElement(191, 2432, 480, 745, "6right"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_16", 0, model.width, model.height, 1, 16);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "15"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 533, 1554, 2300));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_17", 0, model.width, model.height, 2, 17);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "16"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(1393, 456, 740, 1112, -5f));
        thick_page.elements.add(new TemplatePage.PhotoSlot(627, 1755, 1508, 1018, 5f));
        thick_page.elements.add(new TemplatePage.ImageElement(2110, 902, 270, 294, "16-1"));
        thick_page.elements.add(new TemplatePage.ImageElement(297, 2201, 316, 669, "9-1"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_18", 0, model.width, model.height, 1, 18);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "17"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(463, 533, 1554, 2300));
        thick_page.elements.add(new TemplatePage.ImageElement(261, 2670, 301, 261, "17b"));
        thick_page.elements.add(new TemplatePage.ImageElement(1680, 309, 338, 212, "17a"));

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        thick_page = new TemplatePage(model.id, model.id + "_19", 0, model.width, model.height, 1, 19);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "18"));

        // 圆形照片框
        TemplatePage.PageElement pe = new TemplatePage.PhotoSlot(592, 735, 1304, 1304);
        PathModel path = new PathModel();
        path.addAction(new PathModel.Action(PathModel.ActionType.ADD_OVAL, 590f, 733f, 1299f, 1300f, 0f, 0f, 0));
        pe.path = path;
        thick_page.elements.add(pe);

        text = new TemplatePage.TextElement(590, 2530, 1295, 484,8,0f);
        text.textStyle = new TemplateModel.TextStyle("Golden childhood is happy,memories of the golden childhood is exciting.filled with toys,filled with laughter,but also filled with happiness.", 1, null, 0, "#f98b9b", "#00000000", 44f);
        thick_page.elements.add(text);

        builder = thick_page.updateCounts();
        model.pages.add(builder);


        thick_page = new TemplatePage(model.id, model.id + "_20", 0, model.width, model.height, 1, 20);
        thick_page.elements.add(new TemplatePage.ImageElement(0, 0, thick_page.width, thick_page.height, "cover_back"));

        thick_page.elements.add(new TemplatePage.PhotoSlot(840, 1059, 800, 650));

        // The title variable is reused for the back-cover title. It is a new element with its own
        // position and style, so the front-cover title is unchanged.
        titleTemplateElement = new TemplatePage.TextElement(661, 1837, 1154, 280,2,0f);
        titleTemplateElement.textStyle = new TemplateModel.TextStyle(albumName, 1, null, 0, "#FFFFFF", "#00000000", 210f);
        thick_page.elements.add(titleTemplateElement);

        builder = thick_page.updateCounts();
        model.pages.add(builder);

        // Both counts are taken from the list only after the back cover is added, so any page
        // added below this line would not be counted.
        model.minPages = model.pages.size();
        model.maxPages = model.pages.size();

        // The per-page photo counts are summed and checked against the model's own photoCount. A
        // mismatch is only logged: the model is still returned, so a wrong count surfaces later,
        // not here.
        int photoCount = 0;
        for (TemplatePage tp : model.pages) {
            photoCount += tp.imageNum;
        }

        if (photoCount != model.maxImages) {
            AppConstants2.logVerbose(TAG, "照片数量错误");
        }

        return model;

    }

    /**
     * Builds fixed 20-page photo album templates in code. Each page id is the template code plus "_"
     * and its 1-based page number. Page images are referenced by name: the covers by "cover_front" and
     * "cover_back", inner backgrounds by numbers equal to the page number minus one.
     */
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
        TemplatePage templatePage = new TemplatePage(templateModel.id, templateModel.id + "_1", 0, templateModel.width, templateModel.height, 1, 1);
        //封面的内容
        templatePage.elements.add(new ImageElement(0, 0, templateModel.width, templateModel.height, photoAlbumCoverLeft));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(260, 97, 1960, 2334));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第2页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_2", 0, templateModel.width, templateModel.height, 1, 2);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "1"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(958, 752, 1298, 1862));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第3页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_3", 0, templateModel.width, templateModel.height, 1, 3);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "2"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 322, 2126, 2210));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());


        //做第4页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_4", 0, templateModel.width, templateModel.height, 1, 4);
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
        templateModel.pages.add(templatePage.updateCounts());

        //做第5页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_5", 0, templateModel.width, templateModel.height, 1, 5);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "4"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(118, 646, 2244, 1798));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第6页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_6", 0, templateModel.width, templateModel.height, 1, 6);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "5"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(784, 445, 1394, 1904));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第7页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_7", 0, templateModel.width, templateModel.height, 1, 7);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "6"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 447, 1962, 1876));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第8页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_8", 0, templateModel.width, templateModel.height, 1, 8);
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
        templateModel.pages.add(templatePage.updateCounts());

        //做第9页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_9", 0, templateModel.width, templateModel.height, 2, 9);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "8"));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(178, 591, 1636, 1222));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(178, 1939, 1956, 1248));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第10页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_10", 0, templateModel.width, templateModel.height, 1, 10);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "9"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(0, 746, 2054, 2278));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第11页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_11", 0, templateModel.width, templateModel.height, 1, 11);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "10"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(181, 382, 2300, 2228));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第12页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_12", 0, templateModel.width, templateModel.height, 1, 12);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "11"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(371, 495, 1932, 2694));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第13页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_13", 0, templateModel.width, templateModel.height, 1, 13);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "12"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 586, 1492, 1982));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第14页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_14", 0, templateModel.width, templateModel.height, 1, 14);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "13"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(0, 746, 2054, 2278));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第15页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_15", 0, templateModel.width, templateModel.height, 1, 15);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "14"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(181, 382, 2300, 2228));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第16页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_16", 0, templateModel.width, templateModel.height, 1, 16);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "15"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 0, 1732, 2678));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第17页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_17", 0, templateModel.width, templateModel.height, 2, 17);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "16"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 243, 1190, 1266));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 1872, 1190, 1384));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第18页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_18", 0, templateModel.width, templateModel.height, 1, 18);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "17"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(187, 102, 2106, 3162));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第19页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_19", 0, templateModel.width, templateModel.height, 1, 19);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "18"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(498, 512, 1290, 1912));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第20页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_20", 0, templateModel.width, templateModel.height, 2, 20);
        //封底的内容
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, photoAlbumCoverRight));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(520, 414, 1440, 892));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(520, 1404, 1440, 914));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        // Both totals come from the list size, 20 here, so adding or removing a page block updates
        // them without other edits.
        templateModel.minPages = templateModel.pages.size();
        templateModel.maxPages = templateModel.pages.size();

        // Sums the photo counts of the built pages and compares them with the template's
        // photoCount. Here 17 pages hold 1 photo and pages 9, 17 and 20 hold 2, so the total is 17
        // + 6 = 23.
        int photoTotal = 0;
        for (TemplatePage page : templateModel.pages) {
            photoTotal += page.imageNum;
        }
        // A mismatch is only logged at verbose level; the template is still returned, so a wrong
        // per-page count does not stop the build.
        if (photoTotal != templateModel.maxImages) {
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
        TemplatePage templatePage = new TemplatePage(templateModel.id, templateModel.id + "_1", 0, templateModel.width, templateModel.height, 1, 1);
        //封面的内容
        templatePage.elements.add(new ImageElement(0, 0, templateModel.width, templateModel.height, photoAlbumCoverLeft));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(134, 1201, 2212, 1550));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第2页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_2", 0, templateModel.width, templateModel.height, 1, 2);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "1"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(304, 1265, 1854, 1242));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第3页：无背景
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_3", 0, templateModel.width, templateModel.height, 1, 3);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(343, 344, 1796, 2678));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());


        //做第4页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_4", 0, templateModel.width, templateModel.height, 1, 4);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "3"));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 1097, 2126, 1840));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第5页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_5", 0, templateModel.width, templateModel.height, 2, 5);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "4"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(793, 513, 894, 1328));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(793, 1862, 894, 1328));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第6页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_6", 0, templateModel.width, templateModel.height, 2, 6);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "5"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(476, 748, 876, 1336));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(1383, 748, 898, 1336));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第7页：无背景
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_7", 0, templateModel.width, templateModel.height, 1, 7);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(181, 113, 2118, 3140));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第8页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_8", 0, templateModel.width, templateModel.height, 1, 8);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "7"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(688, 1221, 1236, 1856));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第9页：无背景
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_9", 0, templateModel.width, templateModel.height, 1, 9);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(147, 49, 2186, 3268));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第10页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_10", 0, templateModel.width, templateModel.height, 1, 10);
        //背景图层
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "9"));

        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(234, 1866, 2006, 1154));

        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第11页：无背景
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_11", 0, templateModel.width, templateModel.height, 1, 11);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(295, 370, 1890, 2818));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第12页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_12", 0, templateModel.width, templateModel.height, 1, 12);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "11"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 263, 2124, 1554));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第13页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_13", 0, templateModel.width, templateModel.height, 1, 13);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "12"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 1842, 1826, 1156));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第14页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_14", 0, templateModel.width, templateModel.height, 1, 14);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "13"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(392, 930, 1910, 1284));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第15页：无背景
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_15", 0, templateModel.width, templateModel.height, 1, 15);
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 288, 1848, 2748));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第16页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_16", 0, templateModel.width, templateModel.height, 1, 16);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "15"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(390, 772, 1912, 1850));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第17页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_17", 0, templateModel.width, templateModel.height, 1, 17);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "16"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(177, 787, 1584, 1848));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第18页：无背景
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_18", 0, templateModel.width, templateModel.height, 1, 18);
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
        templateModel.pages.add(templatePage.updateCounts());

        //做第19页：
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_19", 0, templateModel.width, templateModel.height, 2, 19);
        //背景色块
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, "18"));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(194, 283, 1042, 1550));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(1246, 283, 1042, 1550));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        //做第20页
        templatePage = new TemplatePage(templateModel.id, templateModel.id + "_20", 0, templateModel.width, templateModel.height, 1, 20);
        //封底的内容
        templatePage.elements.add(new ImageElement(0, 0, templatePage.width, templatePage.height, photoAlbumCoverRight));
        //照片裁切位置大小
        templatePage.elements.add(new PhotoSlot(528, 1012, 1146, 1928));
        //build到模板数据
        templateModel.pages.add(templatePage.updateCounts());

        // Both totals follow the list size, 20 pages.
        templateModel.minPages = templateModel.pages.size();
        templateModel.maxPages = templateModel.pages.size();

        // Here pages 5, 6 and 19 hold 2 photos and the other 17 hold 1, so the total is again 17 +
        // 6 = 23.
        int photoTotal = 0;
        for (TemplatePage page : templateModel.pages) {
            photoTotal += page.imageNum;
        }
        // As in the first template, a mismatch is only logged and the model is still returned.
        if (photoTotal != templateModel.maxImages) {
            AppConstants.logVerbose(TAG, "照片数量错误");
        }
        return templateModel;
    }

    /**
     * 相册模板工厂
     */
    /**
     * Builds all 20 pages in a fixed order. Every position is an absolute literal on a 2480 × 3366
     * canvas: the full-page slots on pages 2, 12 and 19 are 2480 × 3366, and corner blocks such as
     * y 3046 + 320 end exactly at 3366. Nothing is scaled from the template width or height, so a
     * different paper size leaves every element where it is.
     */
    private static TemplateModel createSimpleTimeTemplate() {
        // Each page reads template.id, width and height, so these must be set by this
        // call before the first page is built. Page names are the template id plus "_" and the
        // page number, e.g. "X_3" for page 3. The same number is the last constructor argument.
        TemplateModel template = createTemplate("kq7wj8ch", "简约时光");

        // ====== 第1页 ======
        TemplateModel.TemplatePage page1 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 1, 0, template.width, template.height, 1, 1);

        // 照片位，x=0, y=0, width=2480, height=2000
        page1.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 2000));

        // 文本位
        TemplateModel.TemplatePage.TextElement text1 = new TemplateModel.TemplatePage.TextElement(
                860, 2129, 1500, 260, 1, 0.0f);
        // All colors are literals. The accent #A4BFD2 recurs in blocks and text on nearly every
        // page, so changing it means editing each occurrence.
        text1.textStyle = new TemplateModel.TextStyle("简约·时光", 2, null, 1, "#333333", "#00000000", 264.0f);
        page1.elements.add(text1);

        // 文本位
        TemplateModel.TemplatePage.TextElement text2 = new TemplateModel.TemplatePage.TextElement(
                1295, 2486, 1066, 310, 4, 0.0f);
        text2.textStyle = new TemplateModel.TextStyle("每天过得开心多一点点，幸福多一点点,\n就是对自己最好的回报.", 2, null, 0, "#333333", "#00000000", 54.0f);
        page1.elements.add(text2);

        // 色块
        page1.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 2866, 500, 500, "#A4BFD2"));

        // 色块
        page1.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(500, 2686, 180, 180, "#A4BFD2"));

        // The small block's corner (500 + 180, 2866) meets the large block's top-right corner
        // (500, 2866). The pages that follow pair their blocks the same way, so moving or resizing
        // one block means moving the other.
        template.pages.add(page1.updateCounts());

        // ====== 第2页 ======
        TemplateModel.TemplatePage page2 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 2, 0, template.width, template.height, 1, 2);

        // 照片位
        page2.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 3366));

        // 色块
        page2.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3046, 320, 320, "#A4BFD2"));

        template.pages.add(page2.updateCounts());

        // ====== 第3页 ======
        TemplateModel.TemplatePage page3 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 3, 0, template.width, template.height, 2, 3);

        // 文本位
        TemplateModel.TemplatePage.TextElement text3 = new TemplateModel.TemplatePage.TextElement(
                440, 435, 1600, 100, 1, 0.0f);
        text3.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 0, null, 0, "#333333", "#00000000", 90.0f);
        page3.elements.add(text3);

        // 照片位
        page3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(440, 582, 1600, 1080));

        // 照片位
        page3.elements.add(new TemplateModel.TemplatePage.PhotoSlot(440, 1703, 1600, 1080));

        // 文本位
        TemplateModel.TemplatePage.TextElement text4 = new TemplateModel.TemplatePage.TextElement(
                1050, 2844, 990, 240, 2, 0.0f);
        text4.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME,\nA BEAUTIFUL TIME.", 2, null, 0, "#333333", "#00000000", 90.0f);
        page3.elements.add(text4);

        // 色块
        page3.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2160, 0, 320, 320, "#A4BFD2"));

        // Both slots and text3 start at x 440 with width 1600 and end at 2040. text4 also ends
        // there (1050 + 990), giving the page one right edge.
        template.pages.add(page3.updateCounts());

        // ====== 第4页 ======
        TemplateModel.TemplatePage page4 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 4, 0, template.width, template.height, 4, 4);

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
        text5.textStyle = new TemplateModel.TextStyle("PEOPLE WHO LOVE LAUGH\nWILL HAVE NOT BAD FORTUNE.", 0, null, 0, "#333333", "#00000000", 77.0f);
        page4.elements.add(text5);

        // 文本位
        TemplateModel.TemplatePage.TextElement text6 = new TemplateModel.TemplatePage.TextElement(
                1360, 2756, 1016, 300, 4, 0.0f);
        text6.textStyle = new TemplateModel.TextStyle("A GIRL SHOULD BE TWO THINGS:\nCLASSY AND FABULOUS.\n-COCO CHANNEL", 0, null, 0, "#A4BFD2", "#00000000", 56.0f);
        page4.elements.add(text6);

        // 色块
        page4.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3046, 320, 320, "#A4BFD2"));

        // The left slots end at x 1320 (120 + 1200 and 520 + 800). The right slots and text6 start
        // at 1360, leaving a 40-wide gutter.
        template.pages.add(page4.updateCounts());

        // ====== 第5页 ======
        TemplateModel.TemplatePage page5 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 5, 0, template.width, template.height, 2, 5);

        // 照片位
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 613, 2100, 1612));

        // 照片位
        page5.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 2264, 800, 800));

        // 文本位
        TemplateModel.TemplatePage.TextElement text7 = new TemplateModel.TemplatePage.TextElement(
                1055, 2407, 1220, 640, 8, 0.0f);
        text7.textStyle = new TemplateModel.TextStyle("A MAN WHO TRULY LOVES YOU\nWILL NEVER LET YOU GO,\nNO MATTER HOW HARD THE SITUATION IS.", 0, null, 0, "#A4BFD2", "#00000000", 48.0f);
        page5.elements.add(text7);

        // 色块
        page5.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2160, 0, 320, 320, "#A4BFD2"));

        template.pages.add(page5.updateCounts());

        // ====== 第6页 ======
        TemplateModel.TemplatePage page6 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 6, 0, template.width, template.height, 1, 6);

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
        text8.textStyle = new TemplateModel.TextStyle("简约\n时光", 1, null, 1, "#ffffff", "#00000000", 200.0f);
        page6.elements.add(text8);

        // 文本位
        TemplateModel.TemplatePage.TextElement text9 = new TemplateModel.TemplatePage.TextElement(
                180, 2170, 2120, 120, 1, 0.0f);
        text9.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 76.0f);
        page6.elements.add(text9);

        // 文本位
        TemplateModel.TemplatePage.TextElement text10 = new TemplateModel.TemplatePage.TextElement(
                180, 2298, 2120, 530, 6, 0.0f);
        text10.textStyle = new TemplateModel.TextStyle("A BOY WILL MAKE YOU THINK HE LOVES YOU,\nBUT HE REALLY DOESN'T.\nA GIRL WILL MAKE YOU THINK SHE DOESN'T LOVE YOU.\n WHEN SHE REALLY DOES.", 1, null, 0, "#A4BFD2", "#00000000", 57.0f);
        page6.elements.add(text10);

        // 色块 (左下角)
        page6.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3056, 310, 310, "#A4BFD2"));

        // 色块 (左下角)
        page6.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(310, 2934, 112, 112, "#A4BFD2"));

        template.pages.add(page6.updateCounts());

        // ====== 第7页 ======
        TemplateModel.TemplatePage page7 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 7, 0, template.width, template.height, 2, 7);

        // 照片位 (左上角)
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1300, 2000));

        // 照片位
        page7.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1300, 2000, 1180, 1366));

        // 文本位 (右侧)
        TemplateModel.TemplatePage.TextElement text11 = new TemplateModel.TemplatePage.TextElement(
                1372, 1640, 1034, 326, 3, 0.0f);
        text11.textStyle = new TemplateModel.TextStyle("PEOPLE WHO LOVE\nLAUGH WILL HAVE \nNOT BAD FORTUNE.", 0, null, 0, "#333333", "#00000000", 73.0f);
        page7.elements.add(text11);

        // 色块 (右上角)
        page7.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2170, 0, 310, 310, "#A4BFD2"));

        // 色块 (右上角)
        page7.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2058, 310, 112, 112, "#A4BFD2"));

        // The second slot starts exactly where the first one ends, at (1300, 2000). It ends at
        // (2480, 3366), so the two photos fill opposite corners and touch at one point.
        template.pages.add(page7.updateCounts());

        // ====== 第8页 ======
        TemplateModel.TemplatePage page8 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 8, 0, template.width, template.height, 1, 8);

        // 照片位
        page8.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 433, 2480, 2300));

        // 图片
        page8.elements.add(new TemplateModel.TemplatePage.ImageElement(180, 433, 422, 563, "5_1"));

        // 文本位
        TemplateModel.TemplatePage.TextElement text12 = new TemplateModel.TemplatePage.TextElement(
                192, 444, 398, 400, 2, 0.0f);
        // The image top (433) is level with the photo slot's top, so this pair overlays the
        // photo's upper-left area.
        text12.textStyle = new TemplateModel.TextStyle("简约\n时光", 1, null, 1, "#ffffff", "#00000000", 200.0f);
        page8.elements.add(text12);

        // 文本位
        TemplateModel.TemplatePage.TextElement text13 = new TemplateModel.TemplatePage.TextElement(
                340, 2802, 1800, 120, 1, 0.0f);
        text13.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#A4BFD2", "#00000000", 80.0f);
        page8.elements.add(text13);

        // 色块 (左下角)
        page8.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3056, 310, 310, "#A4BFD2"));

        // 色块 (左下角)
        page8.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(310, 2944, 112, 112, "#A4BFD2"));

        template.pages.add(page8.updateCounts());

        // ====== 第9页 ======
        TemplateModel.TemplatePage page9 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 9, 0, template.width, template.height, 2, 9);

        // 照片位
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 433, 1450, 2300));

        // 照片位
        page9.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1490, 1533, 800, 1200));

        // 文本位
        TemplateModel.TemplatePage.TextElement text14 = new TemplateModel.TemplatePage.TextElement(
                1526, 1090, 776, 370, 5, 0.0f);
        text14.textStyle = new TemplateModel.TextStyle("A GOOD LAUGH AND A LONG SLEEP ARE THE BEST CURES IN THE DOCTOR'S BOOK.", 0, null, 0, "#A4BFD2", "#00000000", 48.0f);
        page9.elements.add(text14);

        // 色块 (右上角)
        page9.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2170, 0, 310, 310, "#A4BFD2"));

        // 色块 (右上角)
        page9.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2058, 310, 112, 112, "#A4BFD2"));

        template.pages.add(page9.updateCounts());

        // ====== 第10页 ======
        TemplateModel.TemplatePage page10 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 10, 0, template.width, template.height, 1, 10);

        // 文本位
        TemplateModel.TemplatePage.TextElement text15 = new TemplateModel.TemplatePage.TextElement(
                550, 153, 1822, 120, 1, 0.0f);
        text15.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 0, null, 0, "#333333", "#00000000", 48.0f);
        page10.elements.add(text15);

        // 照片位
        page10.elements.add(new TemplateModel.TemplatePage.PhotoSlot(550, 310, 1930, 2746));

        // 色块 (左上角)
        page10.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 310, 310, "#A4BFD2"));

        // 色块 (左上角)
        page10.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(310, 310, 100, 100, "#A4BFD2"));

        // The slot ends at the right edge (550 + 1930 = 2480). Page 11 mirrors it at x 0 with the
        // same 310 to 3056 span, so a change to one usually needs the same change to the other.
        template.pages.add(page10.updateCounts());

        // ====== 第11页 ======
        TemplateModel.TemplatePage page11 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 11, 0, template.width, template.height, 1, 11);

        // 照片位
        page11.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 310, 1930, 2746));

        // 文本位 (下方)
        TemplateModel.TemplatePage.TextElement text16 = new TemplateModel.TemplatePage.TextElement(
                75, 3088, 1854, 120, 1, 0.0f);
        text16.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 2, null, 0, "#333333", "#00000000", 72.0f);
        page11.elements.add(text16);

        // 色块 (右下角)
        page11.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2170, 3056, 310, 310, "#A4BFD2"));

        // 色块 (右下角)
        page11.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2070, 2956, 100, 100, "#A4BFD2"));

        template.pages.add(page11.updateCounts());

        // ====== 第12页 ======
        TemplateModel.TemplatePage page12 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 12, 0, template.width, template.height, 1, 12);

        // 照片位
        page12.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 3366));

        // 色块
        page12.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 3046, 320, 320, "#A4BFD2"));

        template.pages.add(page12.updateCounts());

        // ====== 第13页 ======
        TemplateModel.TemplatePage page13 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 13, 0, template.width, template.height, 3, 13);

        // 文本位
        TemplateModel.TemplatePage.TextElement text17 = new TemplateModel.TemplatePage.TextElement(
                200, 475, 2100, 120, 1, 0.0f);
        text17.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 72.0f);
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
        template.pages.add(page13.updateCounts());

        // ====== 第14页 ======
        TemplateModel.TemplatePage page14 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 14, 0, template.width, template.height, 1, 14);

        // 文本位
        TemplateModel.TemplatePage.TextElement text18 = new TemplateModel.TemplatePage.TextElement(
                413, 475, 1654, 100, 1, 0.0f);
        text18.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 72.0f);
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
        template.pages.add(page14.updateCounts());

        // ====== 第15页 ======
        TemplateModel.TemplatePage page15 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 15, 0, template.width, template.height, 1, 15);

        // 文本位
        TemplateModel.TemplatePage.TextElement text19 = new TemplateModel.TemplatePage.TextElement(
                413, 462, 1654, 100, 1, 0.0f);
        text19.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 72.0f);
        page15.elements.add(text19);

        // 照片位
        page15.elements.add(new TemplateModel.TemplatePage.PhotoSlot(413, 633, 1654, 2200));

        // 色块 (右上角)
        page15.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2180, 0, 300, 300, "#A4BFD2"));

        // 色块 (右上角)
        page15.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2080, 300, 100, 100, "#A4BFD2"));

        // 色块 (右下角)
        page15.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2080, 2966, 400, 400, "#A4BFD2"));

        template.pages.add(page15.updateCounts());

        // ====== 第16页 ======
        TemplateModel.TemplatePage page16 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 16, 0, template.width, template.height, 2, 16);

        // 照片位
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(180, 551, 2100, 1612));

        // 照片位
        page16.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1480, 2202, 800, 800));

        // 文本位
        TemplateModel.TemplatePage.TextElement text20 = new TemplateModel.TemplatePage.TextElement(
                175, 2550, 1230, 450, 6, 0.0f);
        text20.textStyle = new TemplateModel.TextStyle("A TRUE FRIEND IS SOMEONE\nWHO ACCEPTS YOUR PAST,\nSUPPORTS YOUR PRE\nSENT AND ENCOURAGES YOURS FUTURE.", 2, null, 0, "#A4BFD2", "#00000000", 40.0f);
        page16.elements.add(text20);

        // 色块 (左上角)
        page16.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 300, 300, "#A4BFD2"));

        template.pages.add(page16.updateCounts());

        // ====== 第17页 ======
        TemplateModel.TemplatePage page17 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 17, 0, template.width, template.height, 5, 17);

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
        text21.textStyle = new TemplateModel.TextStyle("PEOPLE WHO LOVE\nLAUGH WILL HAVE\nNOT BAD FORTUNE.", 0, null, 0, "#333333", "#00000000", 59.0f);
        page17.elements.add(text21);

        // 色块 (右下角)
        page17.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2180, 3066, 300, 300, "#A4BFD2"));

        // Slots are separated by 40 both ways. Horizontally 180 + 1200 = 1380, then 1420.
        // Vertically 350 + 800 = 1150, then 1190, and 1190 + 800 = 1990, then 2030.
        template.pages.add(page17.updateCounts());

        // ====== 第18页 ======
        TemplateModel.TemplatePage page18 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 18, 0, template.width, template.height, 4, 18);

        // 文本位 (顶部)
        TemplateModel.TemplatePage.TextElement text22 = new TemplateModel.TemplatePage.TextElement(
                180, 596, 2040, 120, 1, 0.0f);
        text22.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME, A BEAUTIFUL TIME.", 1, null, 0, "#333333", "#00000000", 60.0f);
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
        text23.textStyle = new TemplateModel.TextStyle("IT WAS A SIMPLE TIME,\nA BEAUTIFUL TIME.", 2, null, 0, "#333333", "#00000000", 60.0f);
        page18.elements.add(text23);

        // 色块 (左上角)
        page18.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, 300, 300, "#A4BFD2"));

        // 色块 (左上角)
        page18.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(300, 300, 80, 80, "#A4BFD2"));

        // The four squares form a 2 × 2 grid with 40 gaps: 1000 + 40 + 1000 = 2040, the width of
        // text22 above. Rows run 763 to 1763 and 1803 to 2803. text23 ends at x 2220, level with
        // the right column.
        template.pages.add(page18.updateCounts());

        // ====== 第19页 ======
        TemplateModel.TemplatePage page19 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 19, 0, template.width, template.height, 1, 19);

        // 照片位
        page19.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 2480, 3366));

        // 色块 (右下角)
        page19.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2180, 3066, 300, 300, "#A4BFD2"));

        // 色块 (右下角)
        page19.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(2100, 2986, 80, 80, "#A4BFD2"));

        template.pages.add(page19.updateCounts());

        // ====== 第20页 ======
        TemplateModel.TemplatePage page20 = new TemplateModel.TemplatePage(template.id,
                template.id + "_" + 20, 0, template.width, template.height, 1, 20);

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

        template.pages.add(page20.updateCounts());

        // 更新总页数
        template.minPages = template.pages.size();
        // Both counts are taken after the last page is added. A page added after this point would
        // not be counted. With 20 pages, both values are 20, matching the 1-based numbers in the
        // page names.
        template.maxPages = template.pages.size();

        // 计算totalUnits
        int totalUnits = 0;
        // The units of each built page are summed. With no pages the total stays 0.
        for (TemplateModel.TemplatePage page : template.pages) {
            totalUnits += page.imageNum;
        }
        template.minImages = totalUnits;
        // pageUnitCount always receives the same sum as totalUnits here.
        template.maxImages = totalUnits;

        return template;
    }

    /**
     * 模板工厂
     */
      /**
       * Builds the "致青春" photo-book template for one of four page counts: 20, 26, 32 or 40. Pages
       * are appended in reading order, and the build stops early at the matching size. Any other
       * size throws before anything is created.
       */
      private static TemplateModel buildTemplate3(int size) throws Exception {
          // Every case that does not throw overwrites this value, so it is never used as the name
          // on its own.
          String templateName = "toyouth";

          switch (size) {
              case 40:
                  templateName = "toyouth_40";
                  break;
              case 32:
                  templateName = "toyouth_32";
                  break;
              case 26:
                  templateName = "toyouth_26";
                  break;
              case 20:
                  templateName = "toyouth";
                  break;
              default:
                  // Sizes between the listed ones (such as 24) are rejected too. Callers must pass
                  // one of the four exact values.
                  throw new Exception("页数不正确!");
          }

          // Every page below takes its width and height from this template, so all pages share one
          // canvas size.
          TemplateModel template = createTemplate(templateName, "致青春");
          // 封底页最后才加入，页序号在确定页数后设置
          TemplatePage backCoverPage = new TemplatePage(template.id, template.id + "_back_cover", 0, template.width, template.height, 0, -1);
          backCoverPage.elements.add(new TemplatePage.ImageElement(0, 0, backCoverPage.width, backCoverPage.height, "cover_back"));
          // This back cover is built now but appended only at the end. It is built a second time
          // there, after pageIndex has been set to the final size.
          backCoverPage.updateCounts();
          TemplatePage tempPage;

          // 第1页封面正面
          tempPage = new TemplatePage(template.id, template.id + "_1", template.width, template.height, 1);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, template.width, template.height, "cover_front"));
          template.pages.add(tempPage.updateCounts());

          //第2页
          tempPage = new TemplatePage(template.id, template.id + "_2", template.width, template.height, 2);
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
          // A small image "1" sits over the lower right of the full-page slot. Page 31 repeats
          // this pair exactly.
          tempPage.elements.add(new TemplatePage.ImageElement(988, 2051, 1319, 788, "1"));
          template.pages.add(tempPage.updateCounts());
          //第3页
          tempPage = new TemplatePage(template.id, template.id + "_3", template.width, template.height, 3);
          TemplatePage.GradientElement gn = new TemplatePage.GradientElement(0, 0, tempPage.width, tempPage.height);
          // The gradient's start and end points reach beyond the element's own rectangle, which
          // begins at 0,0.
          gn.setGradient(-444.0f,0, 2924.0f, 3366.0f, "#cccccc", "#ffffff");
          tempPage.elements.add(gn);

          // Each oval clip repeats its slot's rectangle, so the photo shows as a circle inside a
          // 798 by 798 square. If a slot is moved or resized, change its oval to match.
          TemplatePage.PhotoSlot slot = new TemplatePage.PhotoSlot(312, 870, 798, 798);
          slot.path = new PathModel().oval(312, 870, 798, 798);
          tempPage.elements.add(slot);
          slot = new TemplatePage.PhotoSlot(1373, 1261, 798, 798);
          slot.path = new PathModel().oval(1373, 1261, 798, 798);
          tempPage.elements.add(slot);
          slot = new TemplatePage.PhotoSlot(309, 1852, 798, 798);
          slot.path = new PathModel().oval(309, 1852, 798, 798);
          tempPage.elements.add(slot);
          slot = new TemplatePage.PhotoSlot(1372, 2245, 798, 798);
          slot.path = new PathModel().oval(1372, 2245, 798, 798);
          tempPage.elements.add(slot);

          // On this page the full-page image "2" comes after the four round slots, and the text
          // comes after the image. Keep this order when adding elements.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, template.width, template.height, "2"));
            TemplatePage.TextElement textElement0 = new TemplatePage.TextElement(508, 563, 1536, 178,2,0);
            String text0 = "我们的友谊如花，越开就越芬芳；我们的友谊如光，越远就越辉煌。";
            textElement0.setText(text0, 0, null, 0, "#603811", 80f);
            tempPage.elements.add(textElement0);
          template.pages.add(tempPage.updateCounts());
          //第4页
          tempPage = new TemplatePage(template.id, template.id + "_4", template.width, template.height, 4);
          // The light blue band covers y 700 to 2438. The narrow block ends at x 352, just left of
          // the slot at 375. The slot spans y 1198 to 2200, so the caption at y 2248 sits just
          // below it.
          tempPage.elements.add(new TemplatePage.ColorBlockElement(0,700,template.width,1738,"#b1e1f5"));
          tempPage.elements.add(new TemplatePage.ColorBlockElement(242,1198,110,1001,"#ceb889"));
          tempPage.elements.add(new TemplatePage.ImageElement(720,880,1472, 140, "3_1"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(375,1198,1847, 1002));
            TemplatePage.TextElement textElement1 = new TemplatePage.TextElement(375, 2248, 1846, 100,1,0);
            String text1 = "在我们相聚的日子里，有着最珍贵的情谊";
            textElement1.setText(text1, 1, null, 0, "#0b8591", 80f);
            tempPage.elements.add(textElement1);


          template.pages.add(tempPage.updateCounts());
          //第5页
          tempPage = new TemplatePage(template.id, template.id + "_5", template.width, template.height, 5);
          // Background image names mostly run one behind the page number (page 5 uses "4").
          // Repeated layouts reuse older names, so look each name up rather than working it out.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "4"));
          // This slot uses the same rectangle as the blue band on page 4, at y 700 with height
          // 1738.
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 700, 2480, 1738));
          template.pages.add(tempPage.updateCounts());
          //第6页
          tempPage = new TemplatePage(template.id, template.id + "_6", template.width, template.height, 6);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "5"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(842,1582,1335, 1586));
          template.pages.add(tempPage.updateCounts());
          //第7页
            tempPage = new TemplatePage(template.id, template.id + "_7", template.width, template.height, 7);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "6"));
            TemplatePage.TextElement textElement7 = new TemplatePage.TextElement(500, 780, 1710, 188,2,0);
            String text7 = "在浩瀚的书中我们悄悄长大，走过了懵懂的似水年华，青春仿佛那风中飞舞的落花。";
            textElement7.setText(text7, 0, null, 0, "#ffffff", 80f);
            tempPage.elements.add(textElement7);
            tempPage.elements.add(new TemplatePage.PhotoSlot(263, 1218,856, 588));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1219,856, 588));
            tempPage.elements.add(new TemplatePage.PhotoSlot(262,2124,856, 588));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,2123,856, 588));

            template.pages.add(tempPage.updateCounts());
          //第8页
            tempPage = new TemplatePage(template.id, template.id + "_8", template.width, template.height, 8);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "7"));
            // The slot and the text below share the angle -15.4. Change them together so they stay
            // parallel. Page 38 repeats this page.
            tempPage.elements.add(new TemplatePage.PhotoSlot(559,742,1334, 1706, -15.4f));
            TemplatePage.TextElement textElement8 = new TemplatePage.TextElement(1192, 2446, 980, 244,3,-15.4f);
            String text8 = "岁月把思念的影子，拖成修长而又曲折的色块，";
            String text8_1 = "但一句温馨的祝福，却牵系着彼此的心情。";
            textElement8.setText(text8+text8_1, 0, null, 0, "#a47c2f", 76f);
            tempPage.elements.add(textElement8);
            template.pages.add(tempPage.updateCounts());

          //第9页
            tempPage = new TemplatePage(template.id, template.id + "_9", template.width, template.height, 9);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "8"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(177, 1398, 1243, 1722));
            template.pages.add(tempPage.updateCounts());
          //第10页
            tempPage = new TemplatePage(template.id, template.id + "_10", template.width, template.height, 10);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "9"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(864,343,946, 1321));
            tempPage.elements.add(new TemplatePage.PhotoSlot(939,2244,1343, 864));
            template.pages.add(tempPage.updateCounts());
          //第11页
            tempPage = new TemplatePage(template.id, template.id + "_11", template.width, template.height, 11);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "10"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(412,665,846, 576));
            tempPage.elements.add(new TemplatePage.PhotoSlot(413,1555,846, 576));
            tempPage.elements.add(new TemplatePage.PhotoSlot(412,2439,846, 576));
            template.pages.add(tempPage.updateCounts());
          //第12页
            tempPage = new TemplatePage(template.id, template.id + "_12", template.width, template.height, 12);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "11"));
            // Page 26 repeats this page's image, text and slots exactly. An edit here does not
            // carry over there.
            TemplatePage.TextElement textElement = new TemplatePage.TextElement(181, 517, 1734, 90,1,0);
            String text = "朋友是身边那份充实，是深夜长坐的那杯清茶。";
            textElement.setText(text, 0, null, 0, "#6d9760", 76f);
            tempPage.elements.add(textElement);
            tempPage.elements.add(new TemplatePage.PhotoSlot(312,719,791, 537));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1369,719,788, 535));
            tempPage.elements.add(new TemplatePage.PhotoSlot(313,1535,788, 538));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1368,1535,788, 537));

            template.pages.add(tempPage.updateCounts());
          //第13页
            tempPage = new TemplatePage(template.id, template.id + "_13", template.width, template.height, 13);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "12"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(211,1328,609, 416));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1689,452,609, 416));
            template.pages.add(tempPage.updateCounts());
          //第14页
            tempPage = new TemplatePage(template.id, template.id + "_14", template.width, template.height, 14);
            // These tilted slots are added before the full-page image "13", unlike most pages. The
            // text is added after the image.
            tempPage.elements.add(new TemplatePage.PhotoSlot(54,1015,812, 532,-1.62f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(918,816,568, 674,-8.9f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1563,651,584, 692,-36.46f));

            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "13"));

            TemplatePage.TextElement textElement14 = new TemplatePage.TextElement(159, 2059, 1862, 138,1,0);
            String text14 = "岁月如海，友情如歌";
            textElement14.setText(text14, 0, "rzqpj", 0, "#17140f", 120f);
            tempPage.elements.add(textElement14);

            TemplatePage.TextElement textElement15 = new TemplatePage.TextElement(159, 2218, 1862, 225,2,0);
            String text15 = "友情是人最宝贵的财富，无论你走到哪，身处何方，都会有一段温馨的回忆伴随着你。";
            textElement15.setText(text15, 0, "rzqpj", 0, "#17140f", 100f);
            // Letter spacing is set on the style after setText, and setText is not given it.
            textElement15.textStyle.letterSpace = 0.04f;
            tempPage.elements.add(textElement15);

            template.pages.add(tempPage.updateCounts());
          //第15页
            tempPage = new TemplatePage(template.id, template.id + "_15", template.width, template.height, 15);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "14"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(352,156,584, 694,-14.76f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1410,1375,772, 528));
            // This small image at the top edge is added after the slots, so it comes last in the
            // list.
            tempPage.elements.add(new TemplatePage.ImageElement(441, 0, 121, 239, "14_1"));

            template.pages.add(tempPage.updateCounts());
          //第16页
            tempPage = new TemplatePage(template.id, template.id + "_16", template.width, template.height, 16);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "15"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(622,903,649, 744));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1578,901,649, 744));

            tempPage.elements.add(new TemplatePage.PhotoSlot(1293,2033,904, 1037));
            template.pages.add(tempPage.updateCounts());
          //第17页
            tempPage = new TemplatePage(template.id, template.id + "_17", template.width, template.height, 17);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "16"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(541,372,812, 664));

            TemplatePage.TextElement textElement17 = new TemplatePage.TextElement(651, 1406, 795, 154,1,0);
            String text17 = "青春的思念";
            textElement17.setText(text17, 1, "rzqpj", 0, "#030000", 146f);
            tempPage.elements.add(textElement17);

            TemplatePage.TextElement textElement16 = new TemplatePage.TextElement(651, 1611, 794, 294,3,0);
            String text16 = "青春是一场运动，回不去了，但青春却留给我们最宝贵的友情。";
            textElement16.setText(text16, 0, "rzqpj", 0, "#030000", 80f);
            textElement16.textStyle.letterSpace = 0.04f;
            tempPage.elements.add(textElement16);

            tempPage.elements.add(new TemplatePage.PhotoSlot(438,2359,810, 663));

            template.pages.add(tempPage.updateCounts());
          //第18页
            tempPage = new TemplatePage(template.id, template.id + "_18",0, template.width, template.height, 1, 18);
            tempPage.elements.add(new TemplatePage.PhotoSlot(0,0,tempPage.width, tempPage.height));

            template.pages.add(tempPage.updateCounts());
          //第19页
            tempPage = new TemplatePage(template.id, template.id + "_19",0, template.width, template.height, 4, 19);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "18"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(263,621,854, 586));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,621,854, 586));
            tempPage.elements.add(new TemplatePage.PhotoSlot(263,1526,854, 586));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1526,854, 586));
            template.pages.add(tempPage.updateCounts());
            // A 20-page book ends here: 19 content pages plus the back cover. The four closing
            // blocks share the same steps and must stay in step with each other.
            if (size == 20){
                // The back cover's page number equals the size, because exactly size - 1 pages
                // come before it. For example, 19 + 1 = 20.
                backCoverPage.index = 20;
                template.pages.add(backCoverPage.updateCounts());
                // Item count is the number of entries in the list, back cover included. For size
                // 20 it is 20.
                template.minPages = template.pages.size();
                template.maxPages = template.pages.size();
                // The total is the sum of each page's own pageCount, so it need not equal the item
                // count.
                int totalPageNumber = 0;
                for (TemplatePage page: template.pages){
                    totalPageNumber += page.imageNum;
                }
                template.minImages = totalPageNumber;
                // The original counts are copies taken at build time. Later edits can change the
                // current counts while these stay as they were.
                template.maxImages = template.minImages;
                return template;
            }

          //第20页
            tempPage = new TemplatePage(template.id, template.id + "_20",0, template.width, template.height, 1, 20);
            TemplatePage.TextElement textElement20 = new TemplatePage.TextElement(156, 304, 2102, 136,1,0);
            String text20 = "曾经的教师，像朋友一样帮助过我们";
            textElement20.setText(text20, 0, "rzqpj", 0, "#8ea56a", 120f);
            tempPage.elements.add(textElement20);

            tempPage.elements.add(new TemplatePage.PhotoSlot(0,569,2480, 2069));

            template.pages.add(tempPage.updateCounts());
          //第21页
            tempPage = new TemplatePage(template.id, template.id + "_21", template.width, template.height, 21);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "20"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(259,976,765, 524));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1244,976,765, 524));
            tempPage.elements.add(new TemplatePage.PhotoSlot(259,1786,765, 524));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1244,1786,765, 524));

            TemplatePage.TextElement textElement21 = new TemplatePage.TextElement(312, 2772, 1964, 124,1,0);
            String text21 = "Once the teachers, like a friend to help us";
            // The English line uses alignment value 2, where the Chinese pages use 0 or 1.
            textElement21.setText(text21, 2, "rzqpj", 0, "#8ea56a", 100f);
            tempPage.elements.add(textElement21);

            template.pages.add(tempPage.updateCounts());
          //第22页
            tempPage = new TemplatePage(template.id, template.id + "_22", template.width, template.height, 22);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "21"));

            tempPage.elements.add(new TemplatePage.PhotoSlot(278,1655,668, 826,8f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1296,1590,774, 548,-4f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1119,2406,765, 524,6f));

            template.pages.add(tempPage.updateCounts());
          //第23页
            tempPage = new TemplatePage(template.id, template.id + "_23", template.width, template.height, 23);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "22"));

            TemplatePage.TextElement textElement22 = new TemplatePage.TextElement(416, 642, 1259, 272,3,-3.1f);
            String text22 = "青春的我们，总会充满奔放的热情，如夏日牡丹怒放，";
            String text22_1 = "总会充满爱的怜惜，如秋日菊花的高雅，总会充满一切生的希望。";
            textElement22.setText(text22+text22_1, 0, null, 0, "#ffffff", 80f);
            textElement22.textStyle.letterSpace = 0.04f;
            tempPage.elements.add(textElement22);

            tempPage.elements.add(new TemplatePage.PhotoSlot(396,1449,1304, 1558,7.84f));

            template.pages.add(tempPage.updateCounts());
          //第24页
            tempPage = new TemplatePage(template.id, template.id + "_24", template.width, template.height, 24);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "23"));

            TemplatePage.TextElement textElement23 = new TemplatePage.TextElement(280, 860, 1514, 176,2,0);
            String text23 = "几年的同窗，我们结下了深厚的友谊，愿心灵间的交流，直到永远。";
            textElement23.setText(text23, 0, null, 0, "#000000", 70f);
            tempPage.elements.add(textElement23);

            tempPage.elements.add(new TemplatePage.PhotoSlot(348,1193,728, 528));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1425,1304,744, 536));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1024,2154,728, 526));

            template.pages.add(tempPage.updateCounts());
          //第25页
            tempPage = new TemplatePage(template.id, template.id + "_25", template.width, template.height, 25);
            tempPage.elements.add(new TemplatePage.PhotoSlot(0,0,tempPage.width, tempPage.height));

            template.pages.add(tempPage.updateCounts());
            // A 26-page book ends here: pages 1 to 25 plus the back cover at page 26.
            if (size == 26){
                backCoverPage.index = 26;
                template.pages.add(backCoverPage.updateCounts());
                template.minPages = template.pages.size();
                template.maxPages = template.pages.size();
                int totalPageNumber = 0;
                for (TemplatePage page: template.pages){
                    totalPageNumber += page.imageNum;
                }
                template.minImages = totalPageNumber;
                template.maxImages = template.minImages;
                return template;
            }
          //第26页
          tempPage = new TemplatePage(template.id, template.id + "_26", template.width, template.height, 26);
          // This is the same as page 12, including image "11" and the text. Only the id and page
          // number differ.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "11"));
          TemplatePage.TextElement textElement5 = new TemplatePage.TextElement(181, 517, 1734, 90,1,0);
          String text5 = "朋友是身边那份充实，是深夜长坐的那杯清茶。";
          textElement5.setText(text5, 0, null, 0, "#6d9760", 76f);
          tempPage.elements.add(textElement5);
          tempPage.elements.add(new TemplatePage.PhotoSlot(312,719,791, 537));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1369,719,788, 535));
          tempPage.elements.add(new TemplatePage.PhotoSlot(313,1535,788, 538));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1368,1535,788, 537));

          template.pages.add(tempPage.updateCounts());
          //第27页
          tempPage = new TemplatePage(template.id, template.id + "_27", template.width, template.height, 27);
          // This is the same layout as page 13, reusing image "12".
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "12"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(211,1328,609, 416));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1689,452,609, 416));
          template.pages.add(tempPage.updateCounts());
          //第28页
          tempPage = new TemplatePage(template.id, template.id + "_28", template.width, template.height, 28);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "27"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(233,344,1100, 1652));
          tempPage.elements.add(new TemplatePage.PhotoSlot(808,2207,1052, 694));

          template.pages.add(tempPage.updateCounts());
          //第29页
          tempPage = new TemplatePage(template.id, template.id + "_29", template.width, template.height, 29);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "28"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(252,260,1554, 1034));
          tempPage.elements.add(new TemplatePage.PhotoSlot(306,1585,1014, 1208));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1508,1546,696, 1050));
          TemplatePage.TextElement textElement29 = new TemplatePage.TextElement(400, 2875, 1780, 208,2,0);
          // The explicit "\n" forces the line break, separate from any wrapping the element does.
          String text29 = "我们怀着满腔的热忱，带着久别重逢的渴望，\n在这个让人无比期盼的日子，欢聚一堂！";
          textElement29.setText(text29, 1, null, 0, "#523011", 88f);

          tempPage.elements.add(textElement29);

          template.pages.add(tempPage.updateCounts());
          //第30页
          tempPage = new TemplatePage(template.id, template.id + "_30", template.width, template.height, 30);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "29"));
          TemplatePage.TextElement textElement30 = new TemplatePage.TextElement(330, 886, 1526, 182,2,0);
          String text30 = "因为青春，我们用力深呼吸，用力做梦；因为青春，我们约定制造共同的回忆";
          textElement30.setText(text30, 0, null, 0, "#603811", 88f);

          tempPage.elements.add(textElement30);
          tempPage.elements.add(new TemplatePage.PhotoSlot(310,1424,874, 486,5.2f));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1322,1884,866, 606,4.9f));
          tempPage.elements.add(new TemplatePage.PhotoSlot(398,2310,780, 550,-5f));

          template.pages.add(tempPage.updateCounts());
          //第31页
          tempPage = new TemplatePage(template.id, template.id + "_31", template.width, template.height, 31);
          // This is a repeat of page 2: a full-page slot with image "1" over it.
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
          tempPage.elements.add(new TemplatePage.ImageElement(988, 2051, 1319, 788, "1"));
          template.pages.add(tempPage.updateCounts());
          // A 32-page book ends here: pages 1 to 31 plus the back cover at page 32.
          if (size == 32){
            backCoverPage.index = 32;
            template.pages.add(backCoverPage.updateCounts());
            template.minPages = template.pages.size();
            template.maxPages = template.pages.size();
            int totalPageNumber = 0;
            for (TemplatePage page: template.pages){
              totalPageNumber += page.imageNum;
            }
            template.minImages = totalPageNumber;
            template.maxImages = template.minImages;
            return template;
          }
          //第32页
          tempPage = new TemplatePage(template.id, template.id + "_32", template.width, template.height, 32);
          // This uses the same four-slot grid as page 19, with a different background image, "31".
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "31"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,621,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,621,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,1526,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1526,854, 586));
          template.pages.add(tempPage.updateCounts());
          //第33页
          tempPage = new TemplatePage(template.id, template.id + "_33", template.width, template.height, 33);
          // This image covers only the upper right area, x 1436 to 2458 and y 0 to 1664, not the
          // whole page.
          tempPage.elements.add(new TemplatePage.ImageElement(1436,0,1022, 1664, "32"));
          TemplatePage.TextElement textElement33 = new TemplatePage.TextElement(217, 1236, 1228, 252,3,0);
          String text33 = "走过的光阴中，我们燃烧着激情，风华正茂，";
          String text33_1 = "每个人都有一颗诗意的心，浪漫的情怀，婉转而飘逸，轻盈着过往。";
          textElement33.setText(text33+text33_1, 0, null, 0, "#302921", 76f);
          tempPage.elements.add(textElement33);

          tempPage.elements.add(new TemplatePage.PhotoSlot(217,1522,2020, 1720));

          template.pages.add(tempPage.updateCounts());
          //第34页
          tempPage = new TemplatePage(template.id, template.id + "_34", template.width, template.height, 34);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "33"));
          TemplatePage.TextElement textElement34 = new TemplatePage.TextElement(540, 1196, 1744, 176,2,0);
          String text34 = "青春校园，我们相遇相知。那青春的岁月让人怀念，我们情同兄弟姐妹，一起笑，一起哭。";
          textElement34.setText(text34, 0, null, 0, "#000000", 76f);
          tempPage.elements.add(textElement34);
          tempPage.elements.add(new TemplatePage.PhotoSlot(931,1502,1334, 1588));

          template.pages.add(tempPage.updateCounts());
          //第35页
          tempPage = new TemplatePage(template.id, template.id + "_35", 0, template.width, template.height, 4, 35);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "34"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,695,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,695,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,1600,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1600,854, 586));

          template.pages.add(tempPage.updateCounts());
          //第36页
          tempPage = new TemplatePage(template.id, template.id + "_36", template.width, template.height, 36);
          // This is the same as page 4, including the colour blocks, image "3_1" and caption.
          tempPage.elements.add(new TemplatePage.ColorBlockElement(0,700,template.width,1738,"#b1e1f5"));
          tempPage.elements.add(new TemplatePage.ColorBlockElement(242,1198,110,1001,"#ceb889"));
          tempPage.elements.add(new TemplatePage.ImageElement(720,880,1472, 140, "3_1"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(375,1198,1847, 1002));
          TemplatePage.TextElement textElement21_1 = new TemplatePage.TextElement(375, 2248, 1846, 100,1,0);
          String text21_1 = "在我们相聚的日子里，有着最珍贵的情谊";
          textElement21_1.setText(text21_1, 1, null, 0, "#0b8591", 80f);
          tempPage.elements.add(textElement21_1);


          template.pages.add(tempPage.updateCounts());
          //第37页
          tempPage = new TemplatePage(template.id, template.id + "_37", template.width, template.height, 37);
          // This is the same as page 5: image "4" with the slot matching the band.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "4"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 700, 2480, 1738));
          template.pages.add(tempPage.updateCounts());

          //第38页
          tempPage = new TemplatePage(template.id, template.id + "_38", template.width, template.height, 38);
          // This is the same as page 8, keeping the shared -15.4 angle for the slot and text.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "7"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(559,742,1334, 1706, -15.4f));
          TemplatePage.TextElement textElement38 = new TemplatePage.TextElement(1192, 2446, 980, 244,3,-15.4f);
          String text38 = "岁月把思念的影子，拖成修长而又曲折的色块，";
          String text38_1 = "但一句温馨的祝福，却牵系着彼此的心情。";
          textElement38.setText(text38+text38_1, 0, null, 0, "#a47c2f", 76f);
          tempPage.elements.add(textElement38);

          template.pages.add(tempPage.updateCounts());
          //第39页
          tempPage = new TemplatePage(template.id, template.id + "_39", template.width, template.height, 39);
          // The slots come before the full-page image "38", and the text is added after it. The
          // large slot covers y 0 to 2184, so the text at y 1956 overlaps its lower edge.
          tempPage.elements.add(new TemplatePage.PhotoSlot(0,0,2480, 2184));
          tempPage.elements.add(new TemplatePage.PhotoSlot(653,2508,766, 500));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1494,2508,767, 504));
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "38"));

          TemplatePage.TextElement textElement39 = new TemplatePage.TextElement(244, 1956, 1516, 288,3,0);
          String text39 = "在浩瀚书海中的我们长大啦，走过了懵懂的似水年华，青春仿佛那飞舞的落花，既美丽又短暂。";
          textElement39.setText(text39, 0, null, 0, "#2b2b2b", 76f);
          tempPage.elements.add(textElement39);

          template.pages.add(tempPage.updateCounts());
          // Only 40 can reach this point, because the switch admits four sizes and the other three
          // have already returned. This block closes the book with 39 pages plus the back cover.
          if (size == 40){
            backCoverPage.index = 40;
            template.pages.add(backCoverPage.updateCounts());
            template.minPages = template.pages.size();
            template.maxPages = template.pages.size();
            int totalPageNumber = 0;
            for (TemplatePage page: template.pages){
              totalPageNumber += page.imageNum;
            }
            template.minImages = totalPageNumber;
            template.maxImages = template.minImages;
          }

          // The template returned here is the 40-page one.
          return template;
      }
}
