/*
 * Gson maps the JSON keys "exist" and "notice" onto these two package-private fields.
 */
package com.pririto.custom.account;

import com.google.gson.annotations.SerializedName;

public class AccountStatus {
    @SerializedName("exist")
    int exists;
    @SerializedName("notice")
    String notice;
}
