package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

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

    // 随机选取指定模式的页面
    private static TemplateModel.TemplatePage pickRandomPage(ArrayList<TemplateModel.TemplatePage> list,int mode){
        ArrayList<TemplateModel.TemplatePage> pages=new ArrayList<>();
        for (TemplateModel.TemplatePage page:list){
            if (page.getMode()==mode){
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
                TemplateModel model2=TemplateModel.fromJson(json,tid);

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

    public static boolean saveToFile(String tid, File file, String json){
        return false;
    }

    /**
     * 从模板生成页面
     */
    public static ArrayList<PaperModel> buildPages(ProductEditItem item,int index){
        // Returns null when there is no template, the template width is not positive, the index is
        // below the spine width, or there are no pages.
        if (item==null||item.getTemplate()==null||item.getTemplateWidth()<=0||index<item.getSpineWidth()
                ||item.getPages()==null||item.getPages().isEmpty()){
            return null;
        }


        ArrayList<PaperModel> list=new ArrayList<>();

        // Safe margin 0 picks pages by index and needs the index not above the template margin; 1
        // converts the item's pages directly; any other value returns an empty list.
        if (0==item.getSafeMargin()){
            if (index>item.getTemplateMargin()){
                return null;
            }
            list=getSelectedPages(item,index,new RandomCountDistributor());

        }else if (1==item.getSafeMargin()) {
            list = toPaperModels(item);
        }
        return list;
    }

}
