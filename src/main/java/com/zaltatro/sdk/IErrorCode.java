/*
 * Integer error codes from 20001 to 20008 for registration, playback and authorization failures,
 * compared by value.
 */
package com.zaltatro.sdk;

public interface IErrorCode {
    //注册appid 或 secrect参数不对
    int UNREGISTER_APPID_OR_SECRECT = 20001;
    //unknow异常
    int MEDIA_ERROR_UNKNOWN = 20002;
    //服务错误
    int MEDIA_ERROR_SERVER_DIED = 20003;
    //数据读取失败
    int MEDIA_ERROR_IO = 20004;
    //播放格式出错
    int MEDIA_ERROR_MALFORMED = 20005;
    //不支持的播放格式
    int MEDIA_ERROR_UNSUPPORTED = 20006;
    //数据加载超时
    int MEDIA_ERROR_TIMED_OUT = 20007;
    //没有授权
    int MEDIA_ERROR_NO_AUTH = 20008;
}
