/*
 * Gson model of the server's stow reply for one template or song; TemplateFavoriteManager treats a
 * stowStatus above zero as stowed.
 */
package com.pririto.custom.album;

import com.google.gson.annotations.SerializedName;

public class TemplateStowInfo {

    @SerializedName("templateno")
    public String templateNo;
    @SerializedName("xmsongid")
    public String songId;
    @SerializedName("stowstatus")
    public int stowStatus;
    @SerializedName("stowcount")
    public long stowCount;
}
