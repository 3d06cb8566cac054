/*
 * Stand-in for Umeng share's WeChat mini program (com.umeng.socialize.media.UMMin; no registry
 * serves it). Outside WeChat a mini program cannot be sent, so it is shared as its web page,
 * which every mini program share carries for this case.
 */
package com.umeng.socialize.media;

public class UMMin extends UMWeb {
    String path;
    String userName;

    public UMMin(String webpageUrl) {
        super(webpageUrl);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
