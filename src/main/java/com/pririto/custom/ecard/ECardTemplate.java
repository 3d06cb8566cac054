/*
 * Describes which contact fields an e-card form has: each field's label, length limit and required
 * flag sit in a TemplateAttr. The server also supplies demo page links and a default QR image
 * link. parse builds a template from JSON, and a built-in default is parsed once from a fixed JSON
 * string when the class is loaded. findAttr then looks up a field's settings by its flag string.
 */
package com.pririto.custom.ecard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ECardTemplate {
    @SerializedName("ecard_demo_page")
    private String ecardDemoPage;  // 电子贺卡的demo预览页面

    @SerializedName("website_demo_page")
    private String websiteDemoPage; // 官网版贺卡的demo预览页面

    @SerializedName("full_demo_page")
    private String fullDemoPage; // 完整版贺卡的demo预览页面

    @SerializedName("default_wxqrcode")
    private String defaultWxQrCode; // 默认的微信二维码图片链接
    /**
     * Field definitions in the order the JSON lists them. findAttr returns the first entry whose
     * flag matches.
     */
    @SerializedName("attrlist")
    private List<TemplateAttr> attrList;

    public static ECardTemplate parse(String strJson) {
        return new Gson().fromJson(strJson, ECardTemplate.class);
    }

    /**
     * Built during class initialization. If parsing fails, the exception is printed and this stays
     * null, so code reading it must allow for null.
     */
    static final ECardTemplate defaultTemplate = createDefaultTemplate();
    private static ECardTemplate createDefaultTemplate(){
        try{
            // Twenty-one fields, of which only name, phone, company and jobtitle have ismust 1.
            // The demo pages and the default QR code are absent here, so they stay null in the
            // default template.
            String template = "{\"attrlist\":[" +
                    "{\"flag\":\"name\",\"flagstr\":\"姓名\",\"ismust\":1,\"maxlen\":100}," +
                    "{\"flag\":\"phone\",\"flagstr\":\"手机\",\"ismust\":1,\"maxlen\":64}," +
                    "{\"flag\":\"fax\",\"flagstr\":\"传真\",\"ismust\":0,\"maxlen\":64}," +
                    "{\"flag\":\"addr\",\"flagstr\":\"地址\",\"ismust\":0,\"maxlen\":256}," +
                    "{\"flag\":\"postcode\",\"flagstr\":\"邮编\",\"ismust\":0,\"maxlen\":6}," +
                    "{\"flag\":\"email\",\"flagstr\":\"邮箱\",\"ismust\":0,\"maxlen\":64}," +
                    "{\"flag\":\"company\",\"flagstr\":\"公司\",\"ismust\":1,\"maxlen\":100}," +
                    "{\"flag\":\"department\",\"flagstr\":\"部门\",\"ismust\":0,\"maxlen\":30}," +
                    "{\"flag\":\"jobtitle\",\"flagstr\":\"职位\",\"ismust\":1,\"maxlen\":30}," +
                    "{\"flag\":\"weixin\",\"flagstr\":\"微信\",\"ismust\":0,\"maxlen\":64}," +
                    "{\"flag\":\"qq\",\"flagstr\":\"QQ\",\"ismust\":0,\"maxlen\":20}," +
                    "{\"flag\":\"weibo\",\"flagstr\":\"微博\",\"ismust\":0,\"maxlen\":64}," +
                    "{\"flag\":\"web\",\"flagstr\":\"网址\",\"ismust\":0,\"maxlen\":512}," +
                    "{\"flag\":\"tel\",\"flagstr\":\"座机\",\"ismust\":0,\"maxlen\":64}," +
                    "{\"flag\":\"personalintro\",\"flagstr\":\"个人简介\",\"ismust\":0,\"maxlen\":1024}," +
                    "{\"flag\":\"companyintro\",\"flagstr\":\"公司介绍\",\"ismust\":0,\"maxlen\":1024}," +
                    "{\"flag\":\"prodintro\",\"flagstr\":\"产品介绍\",\"ismust\":0,\"maxlen\":1024}," +
                    "{\"flag\":\"ecardphoto\",\"flagstr\":\"我的照片\",\"ismust\":0,\"maxlen\":9}," +
                    "{\"flag\":\"websitephoto\",\"flagstr\":\"官网图片\",\"ismust\":0,\"maxlen\":9}," +
                    "{\"flag\":\"companytel\",\"flagstr\":\"公司电话\",\"ismust\":0,\"maxlen\":64}," +
                    "{\"flag\":\"companyaddr\",\"flagstr\":\"公司地址\",\"ismust\":0,\"maxlen\":256}" +
                    "]}";
            return parse(template);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or empty flag, for a null attrList and when no entry matches. With
     * the default template, findAttr("phone") returns the entry with maxLen 64 and isRequired
     * true.
     */
    public TemplateAttr findAttr(String flag){
        if(!TextUtils.isEmpty(flag) && attrList!=null){
            for(TemplateAttr attr: attrList){
                if(flag.equals(TemplateAttr.flagOf(attr))){
                    return attr;
                }
            }
        }
        return null;
    }

    public List<TemplateAttr> getAttrList() {
        return attrList;
    }

    public String getDefaultWxQrCode() {
        return defaultWxQrCode;
    }

    public String getEcardDemoPage() {
        return ecardDemoPage;
    }

    public String getFullDemoPage() {
        return fullDemoPage;
    }

    public String getWebsiteDemoPage() {
        return websiteDemoPage;
    }

    public void setAttrList(List<TemplateAttr> attrList) {
        this.attrList = attrList;
    }

    public void setDefaultWxQrCode(String defaultWxQrCode) {
        this.defaultWxQrCode = defaultWxQrCode;
    }

    public void setEcardDemoPage(String ecardDemoPage) {
        this.ecardDemoPage = ecardDemoPage;
    }

    public void setFullDemoPage(String fullDemoPage) {
        this.fullDemoPage = fullDemoPage;
    }

    public void setWebsiteDemoPage(String websiteDemoPage) {
        this.websiteDemoPage = websiteDemoPage;
    }

    /**
     * One form field: flag is the key findAttr matches, flagStr is the display label, maxLen is
     * the limit the JSON gives and isMust is the required marker.
     */
    public static class TemplateAttr {
        @SerializedName("flag")
        private String flag;

        @SerializedName("flagstr")
        private String flagStr;

        @SerializedName("maxlen")
        private int maxLen;

        @SerializedName("ismust")
        private int isMust; // 0-可选 1-必填

        /**
         * Package-level static accessor that findAttr uses to read the flag of each list entry.
         */
        static String flagOf(TemplateAttr attr){
            return attr.flag;
        }
        /**
         *Example" {"flag":"name","flagstr":"姓名","maxlen":100,"ismust":1}
         */
        public static TemplateAttr parse(String strJson) {
            return new Gson().fromJson(strJson, TemplateAttr.class);
        }

        public String getFlag() {
            return flag;
        }

        public int getMaxLen() {
            return maxLen;
        }

        public String getFlagStr() {
            return flagStr;
        }

        public int getIsMust() {
            return isMust;
        }

        /**
         * Any non-zero isMust counts as required, so 1 gives true and 0 gives false.
         */
        public boolean isRequired(){
            return isMust!=0;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setMaxLen(int maxLen) {
            this.maxLen = maxLen;
        }

        public void setFlagStr(String flagStr) {
            this.flagStr = flagStr;
        }

        public void setIsMust(int isMust) {
            this.isMust = isMust;
        }
    }
}
