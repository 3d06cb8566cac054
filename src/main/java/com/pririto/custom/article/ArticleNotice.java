/*
 * Maps a JSON object with a notice string and a keywords array onto Java objects through Gson,
 * matching JSON keys by SerializedName. parseArticle reads the whole object, and
 * KeywordItem.parseKeyword reads a single keyword entry. Any key missing from the JSON leaves its
 * field null.
 */
package com.pririto.custom.article;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提醒文字和关键词列表
 */
public class ArticleNotice {
    @SerializedName("notice")
    private String notice;

    /**
     * Gson builds one KeywordItem per element of the keywords array.
     */
    @SerializedName("keywords")
    private List<KeywordItem> keywords;

    public static ArticleNotice parseArticle(String json) {
        // Each call creates a new Gson instance. Malformed JSON makes fromJson throw
        // JsonSyntaxException.
        Gson gson = new Gson();
        return gson.fromJson(json, ArticleNotice.class);
    }

    public String getNotice() {
        return notice;
    }

    public List<KeywordItem> getKeywords() {
        return keywords;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setKeywords(List<KeywordItem> keywords) {
        this.keywords = keywords;
    }

    public static class KeywordItem {
        @SerializedName("word")
        private String word;

        public static KeywordItem parseKeyword(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, KeywordItem.class);
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }
}
