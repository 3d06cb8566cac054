/*
 * Holds template identifiers as String constants, plus four int sizes, with no methods and no
 * state that changes. The families are interleaved row by row rather than grouped, so one family's
 * members are spread over the whole class: COLLAGE_POSTER_4_7 to 4_16 appear near the top, while
 * 4_1 to 4_6 appear near the end. Most values repeat their field name exactly. The lowercase theme
 * names come as a base id plus _26, _32 and _40 variants, and the THEME_SLOT values are opaque
 * codes. A nested source-retention annotation with no elements closes the class.
 */
package com.pririto.custom.edit.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every field initializer is a literal, so each field is a constant variable in the Java sense.
 * javac copies its value into any class that names it, and reading such a field does not trigger
 * initialization of this class. Changing a value here therefore leaves previously compiled callers
 * holding the old text until they are recompiled too.
 */
public class TemplateIds {
    /**
     * LOMO_NORMAL_1 through LOMO_NORMAL_17 form one unbroken run. LOMO_NORMAL_1 is declared near
     * the end of the class, and 2 to 17 follow one per row from here down, so before adding number
     * 18 search the whole class rather than only the nearby rows.
     */
    public static final String LOMO_NORMAL_2 = "LOMO_NORMAL_2";
    /**
     * COLLAGE_POSTER_a_b covers nine groups, a from 1 to 9, each running b from 1 to 16, for 144
     * constants in all. Each value spells its own field name, so COLLAGE_POSTER_1_3 holds exactly
     * "COLLAGE_POSTER_1_3", and a value met at runtime names its field directly.
     */
    public static final String COLLAGE_POSTER_1_3 = "COLLAGE_POSTER_1_3";
    public static final String COLLAGE_POSTER_4_7 = "COLLAGE_POSTER_4_7";
    public static final String COLLAGE_POSTER_7_11 = "COLLAGE_POSTER_7_11";
    /**
     * The lowercase theme ids come in families of four: a base value and three with the suffixes
     * _26, _32 and _40, here childhood, childhood_26, childhood_32 and childhood_40. The same
     * four-member pattern holds for 16lover, toyouth, babybirthday, fashion, happybaby and
     * happybeat. No value in any family ends in _20, although SIZE_20 is declared further down.
     */
    public static final String CHILDHOOD = "childhood";
    public static final String LOMO_NORMAL_3 = "LOMO_NORMAL_3";
    public static final String COLLAGE_POSTER_1_4 = "COLLAGE_POSTER_1_4";
    public static final String COLLAGE_POSTER_4_8 = "COLLAGE_POSTER_4_8";
    public static final String COLLAGE_POSTER_7_12 = "COLLAGE_POSTER_7_12";
    public static final String CHILDHOOD_26 = "childhood_26";
    public static final String LOMO_NORMAL_4 = "LOMO_NORMAL_4";
    public static final String COLLAGE_POSTER_1_5 = "COLLAGE_POSTER_1_5";
    public static final String COLLAGE_POSTER_4_9 = "COLLAGE_POSTER_4_9";
    public static final String COLLAGE_POSTER_7_13 = "COLLAGE_POSTER_7_13";
    public static final String CHILDHOOD_32 = "childhood_32";
    public static final String LOMO_NORMAL_5 = "LOMO_NORMAL_5";
    public static final String COLLAGE_POSTER_1_6 = "COLLAGE_POSTER_1_6";
    public static final String COLLAGE_POSTER_4_10 = "COLLAGE_POSTER_4_10";
    public static final String COLLAGE_POSTER_7_14 = "COLLAGE_POSTER_7_14";
    public static final String CHILDHOOD_40 = "childhood_40";
    public static final String LOMO_NORMAL_6 = "LOMO_NORMAL_6";
    public static final String COLLAGE_POSTER_1_7 = "COLLAGE_POSTER_1_7";
    public static final String COLLAGE_POSTER_4_11 = "COLLAGE_POSTER_4_11";
    public static final String COLLAGE_POSTER_7_15 = "COLLAGE_POSTER_7_15";
    /**
     * THEME_SLOT_1 to THEME_SLOT_7 each hold an eight-character code that, unlike the neighbouring
     * constants, does not repeat the field name. A value seen at runtime therefore cannot be
     * traced to its field by reading it; search for the literal instead. The slots are numbered in
     * declaration order, with 1 here and 7 near the bottom.
     */
    public static final String THEME_SLOT_1 = "m90qcj5h";
    public static final String LOMO_NORMAL_7 = "LOMO_NORMAL_7";
    public static final String COLLAGE_POSTER_1_8 = "COLLAGE_POSTER_1_8";
    public static final String COLLAGE_POSTER_4_12 = "COLLAGE_POSTER_4_12";
    public static final String COLLAGE_POSTER_7_16 = "COLLAGE_POSTER_7_16";
    public static final String THEME_SLOT_2 = "cd8r9thp";
    public static final String LOMO_NORMAL_8 = "LOMO_NORMAL_8";
    public static final String COLLAGE_POSTER_1_9 = "COLLAGE_POSTER_1_9";
    public static final String COLLAGE_POSTER_4_13 = "COLLAGE_POSTER_4_13";
    public static final String COLLAGE_POSTER_8_1 = "COLLAGE_POSTER_8_1";
    /**
     * A Java identifier cannot start with a digit, so the field names of this family carry a
     * THEME_ prefix, while the values keep the bare text starting with 16.
     */
    public static final String THEME_16LOVER = "16lover";
    public static final String LOMO_NORMAL_9 = "LOMO_NORMAL_9";
    public static final String COLLAGE_POSTER_1_10 = "COLLAGE_POSTER_1_10";
    public static final String COLLAGE_POSTER_4_14 = "COLLAGE_POSTER_4_14";
    public static final String COLLAGE_POSTER_8_2 = "COLLAGE_POSTER_8_2";
    public static final String THEME_16LOVER_26 = "16lover_26";
    public static final String LOMO_NORMAL_10 = "LOMO_NORMAL_10";
    public static final String COLLAGE_POSTER_1_11 = "COLLAGE_POSTER_1_11";
    public static final String COLLAGE_POSTER_4_15 = "COLLAGE_POSTER_4_15";
    public static final String COLLAGE_POSTER_8_3 = "COLLAGE_POSTER_8_3";
    public static final String THEME_16LOVER_32 = "16lover_32";
    public static final String LOMO_NORMAL_11 = "LOMO_NORMAL_11";
    public static final String COLLAGE_POSTER_1_12 = "COLLAGE_POSTER_1_12";
    public static final String COLLAGE_POSTER_4_16 = "COLLAGE_POSTER_4_16";
    public static final String COLLAGE_POSTER_8_4 = "COLLAGE_POSTER_8_4";
    public static final String THEME_16LOVER_40 = "16lover_40";
    public static final String LOMO_NORMAL_12 = "LOMO_NORMAL_12";
    public static final String COLLAGE_POSTER_1_13 = "COLLAGE_POSTER_1_13";
    public static final String COLLAGE_POSTER_5_1 = "COLLAGE_POSTER_5_1";
    public static final String COLLAGE_POSTER_8_5 = "COLLAGE_POSTER_8_5";
    public static final String THEME_SLOT_3 = "aw15lv1h";
    public static final String LOMO_NORMAL_13 = "LOMO_NORMAL_13";
    public static final String COLLAGE_POSTER_1_14 = "COLLAGE_POSTER_1_14";
    public static final String COLLAGE_POSTER_5_2 = "COLLAGE_POSTER_5_2";
    public static final String COLLAGE_POSTER_8_6 = "COLLAGE_POSTER_8_6";
    /**
     * YOUNG_GIRL stands alone, with no numbered siblings and no size variants, and its value
     * equals its name.
     */
    public static final String YOUNG_GIRL = "YOUNG_GIRL";
    public static final String LOMO_NORMAL_14 = "LOMO_NORMAL_14";
    public static final String COLLAGE_POSTER_1_15 = "COLLAGE_POSTER_1_15";
    public static final String COLLAGE_POSTER_5_3 = "COLLAGE_POSTER_5_3";
    public static final String COLLAGE_POSTER_8_7 = "COLLAGE_POSTER_8_7";
    public static final String TOYOUTH = "toyouth";
    public static final String LOMO_NORMAL_15 = "LOMO_NORMAL_15";
    public static final String COLLAGE_POSTER_1_16 = "COLLAGE_POSTER_1_16";
    public static final String COLLAGE_POSTER_5_4 = "COLLAGE_POSTER_5_4";
    public static final String COLLAGE_POSTER_8_8 = "COLLAGE_POSTER_8_8";
    public static final String TOYOUTH_26 = "toyouth_26";
    public static final String LOMO_NORMAL_16 = "LOMO_NORMAL_16";
    public static final String COLLAGE_POSTER_2_1 = "COLLAGE_POSTER_2_1";
    public static final String COLLAGE_POSTER_5_5 = "COLLAGE_POSTER_5_5";
    public static final String COLLAGE_POSTER_8_9 = "COLLAGE_POSTER_8_9";
    public static final String TOYOUTH_32 = "toyouth_32";
    public static final String LOMO_NORMAL_17 = "LOMO_NORMAL_17";
    public static final String COLLAGE_POSTER_2_2 = "COLLAGE_POSTER_2_2";
    public static final String COLLAGE_POSTER_5_6 = "COLLAGE_POSTER_5_6";
    public static final String COLLAGE_POSTER_8_10 = "COLLAGE_POSTER_8_10";
    public static final String TOYOUTH_40 = "toyouth_40";

    /**
     * The ids with the TEMPLATE_ID_ prefix keep that prefix inside the value as well, so every one
     * begins with the text TEMPLATE_ID_. These are this one, TEMPLATE_ID_ALBUM_BOOK_DEFAULT,
     * TEMPLATE_ID_DEFAULT and the TEMPLATE_ID_COLLAGE_DEFAULT_n_m series.
     */
    public static final String TEMPLATE_ID_MUSIC_ALBUM = "TEMPLATE_ID_MUSIC_ALBUM";

    public static final String COLLAGE_POSTER_2_3 = "COLLAGE_POSTER_2_3";
    public static final String COLLAGE_POSTER_5_7 = "COLLAGE_POSTER_5_7";
    public static final String COLLAGE_POSTER_8_11 = "COLLAGE_POSTER_8_11";
    public static final String THEME_SLOT_4 = "pjnc6c9s";

    public static final String TEMPLATE_ID_ALBUM_BOOK_DEFAULT = "TEMPLATE_ID_ALBUM_BOOK_DEFAULT";

    public static final String COLLAGE_POSTER_2_4 = "COLLAGE_POSTER_2_4";

    public static final String COLLAGE_POSTER_5_8 = "COLLAGE_POSTER_5_8";
    public static final String COLLAGE_POSTER_8_12 = "COLLAGE_POSTER_8_12";
    public static final String THEME_SLOT_5 = "kq7wj8ch";
    /**
     * TEMPLATE_ID_COLLAGE_DEFAULT_n_m numbers its second index unevenly for each first index. For
     * 1 it has _1 and _2, for 2 and 3 it runs to _5, for 4 and 5 to _4, and for 6 through 9 to _3,
     * which makes 32 ids. Building such a name from a fixed count per group would produce strings
     * that none of these constants hold.
     */
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_1_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_1_1";
    public static final String COLLAGE_POSTER_2_5 = "COLLAGE_POSTER_2_5";

    public static final String COLLAGE_POSTER_5_9 = "COLLAGE_POSTER_5_9";
    public static final String COLLAGE_POSTER_8_13 = "COLLAGE_POSTER_8_13";
    public static final String BABYBIRTHDAY = "babybirthday";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_1_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_1_2";
    public static final String COLLAGE_POSTER_2_6 = "COLLAGE_POSTER_2_6";

    public static final String COLLAGE_POSTER_5_10 = "COLLAGE_POSTER_5_10";
    public static final String COLLAGE_POSTER_8_14 = "COLLAGE_POSTER_8_14";
    public static final String BABYBIRTHDAY_26 = "babybirthday_26";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_2_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_2_1";
    public static final String COLLAGE_POSTER_2_7 = "COLLAGE_POSTER_2_7";

    public static final String COLLAGE_POSTER_5_11 = "COLLAGE_POSTER_5_11";
    public static final String COLLAGE_POSTER_8_15 = "COLLAGE_POSTER_8_15";
    public static final String BABYBIRTHDAY_32 = "babybirthday_32";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_2_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_2_2";
    public static final String COLLAGE_POSTER_2_8 = "COLLAGE_POSTER_2_8";

    public static final String COLLAGE_POSTER_5_12 = "COLLAGE_POSTER_5_12";
    public static final String COLLAGE_POSTER_8_16 = "COLLAGE_POSTER_8_16";
    public static final String BABYBIRTHDAY_40 = "babybirthday_40";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_2_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_2_3";
    public static final String COLLAGE_POSTER_2_9 = "COLLAGE_POSTER_2_9";
    public static final String COLLAGE_POSTER_5_13 = "COLLAGE_POSTER_5_13";
    public static final String COLLAGE_POSTER_9_1 = "COLLAGE_POSTER_9_1";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_2_4 = "TEMPLATE_ID_COLLAGE_DEFAULT_2_4";
    public static final String COLLAGE_POSTER_2_10 = "COLLAGE_POSTER_2_10";
    public static final String COLLAGE_POSTER_5_14 = "COLLAGE_POSTER_5_14";
    public static final String COLLAGE_POSTER_9_2 = "COLLAGE_POSTER_9_2";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_2_5 = "TEMPLATE_ID_COLLAGE_DEFAULT_2_5";
    public static final String COLLAGE_POSTER_2_11 = "COLLAGE_POSTER_2_11";
    public static final String COLLAGE_POSTER_5_15 = "COLLAGE_POSTER_5_15";
    public static final String COLLAGE_POSTER_9_3 = "COLLAGE_POSTER_9_3";
    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_3_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_3_1";
    public static final String COLLAGE_POSTER_2_12 = "COLLAGE_POSTER_2_12";
    public static final String COLLAGE_POSTER_5_16 = "COLLAGE_POSTER_5_16";
    public static final String COLLAGE_POSTER_9_4 = "COLLAGE_POSTER_9_4";

    /**
     * The four int constants SIZE_20, SIZE_26, SIZE_32 and SIZE_40 each hold the number in their
     * name. Because they are constant variables too, an expression such as CHILDHOOD + "_" +
     * SIZE_26 is itself a compile-time constant, which javac evaluates to "childhood_26", the
     * value of CHILDHOOD_26.
     */
    public static final int SIZE_20 = 20;

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_3_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_3_2";
    public static final String COLLAGE_POSTER_2_13 = "COLLAGE_POSTER_2_13";
    public static final String COLLAGE_POSTER_6_1 = "COLLAGE_POSTER_6_1";
    public static final String COLLAGE_POSTER_9_5 = "COLLAGE_POSTER_9_5";

    /**
     * Joined to a String, this int turns into its plain decimal digits, 26, with no padding or
     * sign.
     */
    public static final int SIZE_26 = 26;

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_3_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_3_3";
    public static final String COLLAGE_POSTER_2_14 = "COLLAGE_POSTER_2_14";
    public static final String COLLAGE_POSTER_6_2 = "COLLAGE_POSTER_6_2";
    public static final String COLLAGE_POSTER_9_6 = "COLLAGE_POSTER_9_6";

    public static final int SIZE_32 = 32;

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_3_4 = "TEMPLATE_ID_COLLAGE_DEFAULT_3_4";
    public static final String COLLAGE_POSTER_2_15 = "COLLAGE_POSTER_2_15";
    public static final String COLLAGE_POSTER_6_3 = "COLLAGE_POSTER_6_3";
    public static final String COLLAGE_POSTER_9_7 = "COLLAGE_POSTER_9_7";

    /**
     * SIZE_40 is the largest of the four sizes, and the theme suffixes also stop at _40.
     */
    public static final int SIZE_40 = 40;

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_3_5 = "TEMPLATE_ID_COLLAGE_DEFAULT_3_5";
    public static final String COLLAGE_POSTER_2_16 = "COLLAGE_POSTER_2_16";
    public static final String COLLAGE_POSTER_6_4 = "COLLAGE_POSTER_6_4";
    public static final String COLLAGE_POSTER_9_8 = "COLLAGE_POSTER_9_8";

    /**
     * TEMPLATE_ID_DEFAULT carries no family number. Like every other id here it is only text:
     * nothing in this class resolves, parses or validates any of these values.
     */
    public static final String TEMPLATE_ID_DEFAULT = "TEMPLATE_ID_DEFAULT";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_4_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_4_1";
    public static final String COLLAGE_POSTER_3_1 = "COLLAGE_POSTER_3_1";
    public static final String COLLAGE_POSTER_6_5 = "COLLAGE_POSTER_6_5";
    public static final String COLLAGE_POSTER_9_9 = "COLLAGE_POSTER_9_9";
    /**
     * BASE_1 to BASE_4 end four consecutive rows, and their values equal their names.
     */
    public static final String BASE_1 = "BASE_1";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_4_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_4_2";
    public static final String COLLAGE_POSTER_3_2 = "COLLAGE_POSTER_3_2";
    public static final String COLLAGE_POSTER_6_6 = "COLLAGE_POSTER_6_6";
    public static final String COLLAGE_POSTER_9_10 = "COLLAGE_POSTER_9_10";
    public static final String BASE_2 = "BASE_2";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_4_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_4_3";
    public static final String COLLAGE_POSTER_3_3 = "COLLAGE_POSTER_3_3";
    public static final String COLLAGE_POSTER_6_7 = "COLLAGE_POSTER_6_7";
    public static final String COLLAGE_POSTER_9_11 = "COLLAGE_POSTER_9_11";
    public static final String BASE_3 = "BASE_3";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_4_4 = "TEMPLATE_ID_COLLAGE_DEFAULT_4_4";
    public static final String COLLAGE_POSTER_3_4 = "COLLAGE_POSTER_3_4";
    public static final String COLLAGE_POSTER_6_8 = "COLLAGE_POSTER_6_8";
    public static final String COLLAGE_POSTER_9_12 = "COLLAGE_POSTER_9_12";
    public static final String BASE_4 = "BASE_4";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_5_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_5_1";
    public static final String COLLAGE_POSTER_3_5 = "COLLAGE_POSTER_3_5";
    public static final String COLLAGE_POSTER_6_9 = "COLLAGE_POSTER_6_9";
    public static final String COLLAGE_POSTER_9_13 = "COLLAGE_POSTER_9_13";
    /**
     * LOMO_STICKER_1 to LOMO_STICKER_12 continue in the last column after BASE_4, followed by
     * LOMO_ANCIENT_1 to 4 and then LOMO_NORMAL_1. From here down, the final entry of each row
     * walks through these families in that order.
     */
    public static final String LOMO_STICKER_1 = "LOMO_STICKER_1";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_5_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_5_2";
    public static final String COLLAGE_POSTER_3_6 = "COLLAGE_POSTER_3_6";
    public static final String COLLAGE_POSTER_6_10 = "COLLAGE_POSTER_6_10";
    public static final String COLLAGE_POSTER_9_14 = "COLLAGE_POSTER_9_14";
    public static final String LOMO_STICKER_2 = "LOMO_STICKER_2";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_5_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_5_3";
    public static final String COLLAGE_POSTER_3_7 = "COLLAGE_POSTER_3_7";
    public static final String COLLAGE_POSTER_6_11 = "COLLAGE_POSTER_6_11";
    public static final String COLLAGE_POSTER_9_15 = "COLLAGE_POSTER_9_15";
    public static final String LOMO_STICKER_3 = "LOMO_STICKER_3";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_5_4 = "TEMPLATE_ID_COLLAGE_DEFAULT_5_4";
    public static final String COLLAGE_POSTER_3_8 = "COLLAGE_POSTER_3_8";
    public static final String COLLAGE_POSTER_6_12 = "COLLAGE_POSTER_6_12";
    public static final String COLLAGE_POSTER_9_16 = "COLLAGE_POSTER_9_16";
    public static final String LOMO_STICKER_4 = "LOMO_STICKER_4";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_6_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_6_1";
    public static final String COLLAGE_POSTER_3_9 = "COLLAGE_POSTER_3_9";
    public static final String COLLAGE_POSTER_6_13 = "COLLAGE_POSTER_6_13";
    /**
     * THEME_SLOT_6 and THEME_SLOT_7 sit in the fourth column of their rows, the place the
     * lowercase theme ids such as fashion and happybaby take in the rows that follow.
     */
    public static final String THEME_SLOT_6 = "9ch37vbk";
    public static final String LOMO_STICKER_5 = "LOMO_STICKER_5";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_6_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_6_2";
    public static final String COLLAGE_POSTER_3_10 = "COLLAGE_POSTER_3_10";
    public static final String COLLAGE_POSTER_6_14 = "COLLAGE_POSTER_6_14";
    public static final String THEME_SLOT_7 = "a8nk2gtc";
    public static final String LOMO_STICKER_6 = "LOMO_STICKER_6";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_6_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_6_3";
    public static final String COLLAGE_POSTER_3_11 = "COLLAGE_POSTER_3_11";
    public static final String COLLAGE_POSTER_6_15 = "COLLAGE_POSTER_6_15";
    /**
     * The fashion family follows the four-member pattern: the base id and the _26, _32 and _40
     * variants, declared on four consecutive rows.
     */
    public static final String FASHION = "fashion";
    public static final String LOMO_STICKER_7 = "LOMO_STICKER_7";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_7_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_7_1";
    public static final String COLLAGE_POSTER_3_12 = "COLLAGE_POSTER_3_12";
    public static final String COLLAGE_POSTER_6_16 = "COLLAGE_POSTER_6_16";
    public static final String FASHION_26 = "fashion_26";
    public static final String LOMO_STICKER_8 = "LOMO_STICKER_8";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_7_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_7_2";
    public static final String COLLAGE_POSTER_3_13 = "COLLAGE_POSTER_3_13";
    public static final String COLLAGE_POSTER_7_1 = "COLLAGE_POSTER_7_1";
    public static final String FASHION_32 = "fashion_32";
    public static final String LOMO_STICKER_9 = "LOMO_STICKER_9";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_7_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_7_3";
    public static final String COLLAGE_POSTER_3_14 = "COLLAGE_POSTER_3_14";
    public static final String COLLAGE_POSTER_7_2 = "COLLAGE_POSTER_7_2";
    public static final String FASHION_40 = "fashion_40";
    public static final String LOMO_STICKER_10 = "LOMO_STICKER_10";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_8_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_8_1";
    public static final String COLLAGE_POSTER_3_15 = "COLLAGE_POSTER_3_15";
    public static final String COLLAGE_POSTER_7_3 = "COLLAGE_POSTER_7_3";
    public static final String HAPPYBABY = "happybaby";
    public static final String LOMO_STICKER_11 = "LOMO_STICKER_11";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_8_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_8_2";
    public static final String COLLAGE_POSTER_3_16 = "COLLAGE_POSTER_3_16";
    public static final String COLLAGE_POSTER_7_4 = "COLLAGE_POSTER_7_4";
    public static final String HAPPYBABY_26 = "happybaby_26";
    public static final String LOMO_STICKER_12 = "LOMO_STICKER_12";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_8_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_8_3";
    public static final String COLLAGE_POSTER_4_1 = "COLLAGE_POSTER_4_1";
    public static final String COLLAGE_POSTER_7_5 = "COLLAGE_POSTER_7_5";
    public static final String HAPPYBABY_32 = "happybaby_32";
    /**
     * LOMO_ANCIENT_1 to LOMO_ANCIENT_4 is the shortest numbered LOMO run, ending at 4, against 12
     * for LOMO_STICKER and 17 for LOMO_NORMAL. The missing space before the equals sign changes
     * nothing, since the value still equals the name.
     */
    public static final String LOMO_ANCIENT_1= "LOMO_ANCIENT_1";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_9_1 = "TEMPLATE_ID_COLLAGE_DEFAULT_9_1";
    public static final String COLLAGE_POSTER_4_2 = "COLLAGE_POSTER_4_2";
    public static final String COLLAGE_POSTER_7_6 = "COLLAGE_POSTER_7_6";
    public static final String HAPPYBABY_40 = "happybaby_40";
    public static final String LOMO_ANCIENT_2= "LOMO_ANCIENT_2";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_9_2 = "TEMPLATE_ID_COLLAGE_DEFAULT_9_2";
    public static final String COLLAGE_POSTER_4_3 = "COLLAGE_POSTER_4_3";
    public static final String COLLAGE_POSTER_7_7 = "COLLAGE_POSTER_7_7";
    public static final String HAPPYBEAT = "happybeat";
    public static final String LOMO_ANCIENT_3= "LOMO_ANCIENT_3";

    public static final String TEMPLATE_ID_COLLAGE_DEFAULT_9_3 = "TEMPLATE_ID_COLLAGE_DEFAULT_9_3";
    public static final String COLLAGE_POSTER_4_4 = "COLLAGE_POSTER_4_4";
    public static final String COLLAGE_POSTER_7_8 = "COLLAGE_POSTER_7_8";
    public static final String HAPPYBEAT_26 = "happybeat_26";
    public static final String LOMO_ANCIENT_4= "LOMO_ANCIENT_4";

    /**
     * COLLAGE_POSTER_1_1 and 1_2 open group 1 even though 1_3 onward are declared at the top of
     * the class. The same split holds for group 4, whose 4_5 and 4_6 sit here, and for group 7,
     * whose 7_9 and 7_10 sit here.
     */
    public static final String COLLAGE_POSTER_1_1 = "COLLAGE_POSTER_1_1";
    public static final String COLLAGE_POSTER_4_5 = "COLLAGE_POSTER_4_5";
    public static final String COLLAGE_POSTER_7_9 = "COLLAGE_POSTER_7_9";
    public static final String HAPPYBEAT_32 = "happybeat_32";
    /**
     * LOMO_NORMAL_1 is the first member of the run whose 2 to 17 open the rows at the top, and it
     * is the last entry of the final five-entry row.
     */
    public static final String LOMO_NORMAL_1 = "LOMO_NORMAL_1";

    public static final String COLLAGE_POSTER_1_2 = "COLLAGE_POSTER_1_2";
    public static final String COLLAGE_POSTER_4_6 = "COLLAGE_POSTER_4_6";
    public static final String COLLAGE_POSTER_7_10 = "COLLAGE_POSTER_7_10";
    /**
     * happybeat_40 is the last String constant. A new id may go anywhere in the class, because
     * each initializer is an independent literal and nothing here relies on declaration order or
     * enumerates the fields.
     */
    public static final String HAPPYBEAT_40 = "happybeat_40";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TemplateIdMarker {

    }
}
