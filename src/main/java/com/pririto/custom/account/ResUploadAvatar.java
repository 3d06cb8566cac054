package com.pririto.custom.account;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;

/**
 * (上传用户头像)响应参数实体
 */

public class ResUploadAvatar implements ApiBean {

    //地址
    @SerializedName("facepic")
    String facepic;
    //bigfacepic
    @SerializedName("bigfacepic")
    String bigfacepic;
}
