package com.pririto.custom.edit.model;

import android.text.TextUtils;

import com.pririto.custom.define.App;
import com.pririto.custom.edit.TemplateManager;
import java.util.ArrayList;
import java.util.Random;

/**
 * 模板工厂 相册
 */
public class AlbumTemplateFactory {
    public static final String BLANK_PAGE_ID = "TEMPLATE_PAGE_ID_BLANK";
    public static final String LOMO_PAGE_ID = "TEMPLATE_PAGE_ID_LOMO";
    public static final String LOMO_2_PAGE_ID = "TEMPLATE_PAGE_ID_LOMO_2";

    public static final App.PrintSizeType FIVE_INCH_PRINT_SIZE = App.PrintSizeType.FIVE_INCH;
    public static final App.PrintSizeType SIX_INCH_D_PRINT_SIZE = App.PrintSizeType.SIX_INCH_D;
    private static final String TAG = AlbumTemplateFactory.class.getSimpleName();
    private static final Random RANDOM = new Random();
    private static final String SIX_INCH_ID=App.PrintSizeType.SIX_INCH.getID();
    private static final String TWELVE_INCH_ID=App.PrintSizeType.TWELVE_INCH.getID();


    public static final int BASE_WIDTH = 2480;
    public static final int TEMPLATE_CODE = 3366;
    public static final int COVER_WIDTH = 1112;
    public static final int COVER_HEIGHT = 688;
    public static final int MARGIN_LARGE = 120;
    public static final int MARGIN_SMALL = 80;

    public static final int DEFAULT_INDEX = 0;

    public static final int MODE_DOUBLE = 1;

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
                return buildDefaultTemplate();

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
                return buildHappyBeatTemplate(20);
            case "happybeat_26":
                return buildHappyBeatTemplate(26);
            case "16lover_32":
                return buildTemplate(32);
            case "happybeat_32":
                return buildHappyBeatTemplate(32);
            case "16lover_40":
                return buildTemplate(40);
            case "happybeat_40":
                return buildHappyBeatTemplate(40);

            case "happybaby":
                return buildHappyBabyTemplate(20);
            case "happybaby_26":
                return buildHappyBabyTemplate(26);
            case "happybaby_32":
                return buildHappyBabyTemplate(32);
            case "happybaby_40":
                return buildHappyBabyTemplate(40);

            case "toyouth":
                return buildYouthTemplate(20);
            case "toyouth_26":
                return buildYouthTemplate(26);
            case "toyouth_32":
                return buildYouthTemplate(32);
            case "toyouth_40":
                return buildYouthTemplate(40);

            case "childhood":
                return buildChildhoodTemplate(20);
            case "childhood_26":
                return buildChildhoodTemplate(26);
            case "childhood_32":
                return buildChildhoodTemplate(32);
            case "childhood_40":
                return buildChildhoodTemplate(40);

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
                return createSimpleTimeTemplate();
            case "9ch37vbk":
                return buildFirstTemplate();
            case "m90qcj5h":
                return buildSecondTemplate();
            case "aw15lv1h":
                return buildSimpleTemplate();
            case "cd8r9thp":
                return buildPhotoAlbumTemplate();

            case "kq7wj8ch":
                return createAlbumTemplate();

            default:
                return null;
        }
    }


    private static TemplateModel createTemplate(String tplCode, String tplName) {

        TemplateModel model = new TemplateModel();
        model.code = tplCode;
        model.mode = MODE_DOUBLE;
        model.type = 0;
        // Every page of the book gets this size, 2480 by 3366, read from BASE_WIDTH and
        // TEMPLATE_CODE.
        model.width = BASE_WIDTH;
        model.height = TEMPLATE_CODE;
        // Image counts start at 0; a builder sets them once its pages are known.
        model.minImageCount = 0;
        model.maxImageCount = 0;

        model.status = 1;
        model.coverName = "cover_s";
        model.name = tplName;
        // The normal size is six inch and the large size twelve inch, both read once when the
        // class loads.
        model.printSizeId = SIX_INCH_ID;
        model.bigPrintSizeId = TWELVE_INCH_ID;

        // Starts empty; the caller adds the pages in display order.
        model.pages = new ArrayList<>();
        model.setProductType("photobook");

        return model;
    }

    /**
     * Accepts only 20, 26, 32 or 40 and throws for any other count before building anything; the
     * count is the final page number, taken by the back cover.
     */
    private static TemplateModel buildBabyBirthdayTemplate(int pages) throws Exception {
        String tplCode;
        String tplName = "xxx";
        if (pages == 20) {
            tplCode = "babybirthday";
        } else if (pages == 26) {
            tplCode = "babybirthday_26";
        } else if (pages == 32) {
            tplCode = "babybirthday_32";
        } else if (pages == 40) {
            tplCode = "babybirthday_40";
        } else {
            throw new Exception("页数不正确!");
        }

        TemplateModel model = createTemplate(tplCode, tplName);
        model.type = 0;

        //back cover, added last once its page index is known
        TemplateModel.Page page = new TemplateModel.Page(model.code, model.code + "_back_cover", model.width, model.height, -1);
        page.items.add(new TemplateModel.Page.ImageItem(0, 0, page.width, page.height, "cover_back"));
        page.build();

        TemplateModel.Page pageCover = new TemplateModel.Page(model.code, model.code + "_1", model.width, model.height, 1);
        pageCover.items.add(new TemplateModel.Page.ImageItem(0, 0, model.width, model.height, "cover_front"));
        model.pages.add(pageCover.build());

        TemplateModel.Page pageTnc = new TemplateModel.Page(model.code, model.code + "_2", model.width, model.height, 2);
        // The zero-size placeholder is added before the full-page image, so it comes first in this
        // page's items.
        pageTnc.items.add(new TemplateModel.Page.PlaceholderItem(0, 0, 0, 0));
        pageTnc.items.add(new TemplateModel.Page.ImageItem(0, 0, model.width, model.height, "1"));
        model.pages.add(pageTnc.build());


        // Inner pages have no items; the page index always matches the numeric suffix of the page
        // name.
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_3", model.width, model.height, 3).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_4", model.width, model.height, 4).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_5", model.width, model.height, 5).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_6", model.width, model.height, 6).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_7", model.width, model.height, 7).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_8", model.width, model.height, 8).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_9", model.width, model.height, 9).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_10", model.width, model.height, 10).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_11", model.width, model.height, 11).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_12", model.width, model.height, 12).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_13", model.width, model.height, 13).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_14", model.width, model.height, 14).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_15", model.width, model.height, 15).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_16", model.width, model.height, 16).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_17", model.width, model.height, 17).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_18", model.width, model.height, 18).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_19", model.width, model.height, 19).build());

        if (pages == 20) {
            //backcover
            page.pageIndex = 20;
            // Built again here, after its index is changed from -1 to 20.
            model.pages.add(page.build());

            //total page
            model.pageCount = model.pages.size();
            //mode double page
            model.doublePageCount = model.pages.size();

            // Sums the image slots of every page; min and max both get this sum, so a book needs
            // exactly this many photos.
            int total = 0;
            for (TemplateModel.Page _page : model.pages) {
                total += _page.imageCount;
            }
            model.maxImageCount = total;
            model.minImageCount = total;
            return model;
        }

        // The counts build on each other: a 26-page book reuses pages _1 to _19 from above and
        // only adds _20 to _25 before its own back cover.
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_20", model.width, model.height, 20).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_21", model.width, model.height, 21).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_22", model.width, model.height, 22).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_23", model.width, model.height, 23).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_24", model.width, model.height, 24).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_25", model.width, model.height, 25).build());


        if (pages == 26) {
            //backcover
            page.pageIndex = 26;
            model.pages.add(page.build());

            //total page
            model.pageCount = model.pages.size();
            //mode double page
            model.doublePageCount = model.pages.size();

            int total = 0;
            for (TemplateModel.Page _page : model.pages) {
                total += _page.imageCount;
            }
            model.maxImageCount = total;
            model.minImageCount = total;
            return model;
        }

        model.pages.add(new TemplateModel.Page(model.code, model.code + "_26", model.width, model.height, 26).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_27", model.width, model.height, 27).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_28", model.width, model.height, 28).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_29", model.width, model.height, 29).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_30", model.width, model.height, 30).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_31", model.width, model.height, 31).build());

        if (pages == 32) {
            //backcover
            page.pageIndex = 32;
            model.pages.add(page.build());

            //total page
            model.pageCount = model.pages.size();
            //mode double page
            model.doublePageCount = model.pages.size();

            int total = 0;
            for (TemplateModel.Page _page : model.pages) {
                total += _page.imageCount;
            }
            model.maxImageCount = total;
            model.minImageCount = total;
            return model;
        }

        model.pages.add(new TemplateModel.Page(model.code, model.code + "_32", model.width, model.height, 32).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_33", model.width, model.height, 33).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_34", model.width, model.height, 34).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_35", model.width, model.height, 35).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_36", model.width, model.height, 36).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_37", model.width, model.height, 37).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_38", model.width, model.height, 38).build());
        model.pages.add(new TemplateModel.Page(model.code, model.code + "_39", model.width, model.height, 39).build());

        if (pages == 40) {
            //backcover
            page.pageIndex = 40;
            model.pages.add(page.build());

            //total page
            model.pageCount = model.pages.size();
            //mode double page
            model.doublePageCount = model.pages.size();

            int total = 0;
            for (TemplateModel.Page _page : model.pages) {
                total += _page.imageCount;
            }
            model.maxImageCount = total;
            model.minImageCount = total;
            return model;
        }
        return model;
    }

    /**
     * Returns null when the product is null or has no page with the given name.
     */
    public static PaperModel getPaperModel(ProductEditItem product, String pageId){
        if(product==null){
            return null;
        }

        TemplateModel.Page page=product.findPageByName(pageId);
        return toPaperModel(page);
    }

    /**
     * A null page gives null, so a failed page lookup reaches the caller as null rather than an
     * exception.
     */
    public static PaperModel toPaperModel(TemplateModel.Page page){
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



}
