/*
 * Request body for changing a business card's content. The constructor passes the uid to
 * RequestBase and fixes the work number, while callers fill contentList with flag/value pairs and
 * photoIdList with photo ids, and can optionally set the cover and QR OSS keys. Both lists start
 * empty, so Gson writes them as empty arrays rather than leaving them out. Unset String keys stay
 * null, and Gson omits those by default.
 */
package com.pririto.custom.ecard;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.model.RequestBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：请求修改名片内容
 */
public class ReqModifyECard extends RequestBase {

    //名片内容
    @SerializedName("contentlist")
    public List<ContentItem> contentList = new ArrayList<>();

    //照片列表
    @SerializedName("photoidlist")
    public List<Long> photoIdList = new ArrayList<>();

    //作品编号
    @SerializedName("workno")
    private String ECardWorksNo;

    //名片封面OSS图片地址
    @SerializedName("cover_ossfile")
    private String coverOssKey;

    //微信二维码OSS图片地址
    @SerializedName("wxqrcode_ossfile")
    private String qrOssKey;

    public ReqModifyECard(String uid, String workNo) {
        super(uid);
        ECardWorksNo = workNo;
    }

    public String getCoverOssKey() {
        return coverOssKey;
    }

    public void setCoverOssKey(String coverOssKey) {
        this.coverOssKey = coverOssKey;
    }

    public void setQrOssKey(String qrOssKey) {
        this.qrOssKey = qrOssKey;
    }

    public static class ContentItem{
        @SerializedName("flag")
        final String flag;

        @SerializedName("value")
        final String value;


        public ContentItem(String flag, String value) {
            this.flag = flag;
            this.value = value;
        }
    }


}
