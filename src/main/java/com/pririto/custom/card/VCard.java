/*
 * Models a business card as a list of flag-keyed properties, together with helpers for input
 * filtering and Gson/Parcelable transfer. The constructor adds one property per
 * PropertyNames.ALL_KEYS entry, each with a default label from labelFor, an input type from
 * inputTypeFor, and a required flag set only for name and phone. getValueOfType and setValueOfType
 * find entries by flag through findProperties and may narrow the choice by label. setValueOfType
 * appends a new text property when a flag has no entry. createFilters turns an input type into
 * InputFilters that drop disallowed characters. VCardBean is the flag/value pair that
 * ReqCreateCard carries.
 */
package com.pririto.custom.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class VCard {
    @SerializedName("properties")
    public final ArrayList<VCardProperty> properties;
    public VCard() {
        // Sized to ALL_KEYS, which holds 15 entries.
        properties = new ArrayList<>(PropertyNames.ALL_KEYS.length);

        for (String s : PropertyNames.ALL_KEYS) {
            // For example, "phone" gets its label from labelFor, input type phone, needFilled true
            // and a null value. "email" gets input type email and needFilled false.
            properties.add(new VCardProperty(s, labelFor(s), inputTypeFor(s), PropertyNames.isNameOrPhone(s), null));
        }
    }

    @NonNull
    public static InputFilter[] createFilters(String s) {
        if (TextUtils.isEmpty(s)) {
            return new InputFilter[0];
        }

        ArrayList<InputFilter> list = new ArrayList<>();

        switch (s) {
            case InputTypes.PHONE:
                list.add(new InputFilter() {
                    private boolean isSymbol(char c) {
                        return (c == '#' || c == '*' || c == '+' || c == ',' || c == '-' || c == ';');
                    }
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (null == source) {
                            // A null source is replaced with nothing, so no characters are
                            // inserted.
                            return "";
                        }
                        final StringBuilder builder = new StringBuilder();
                        char c;
                        for (int i = 0, n = source.length(); i < n; i++) {
                            c = source.charAt(i);
                            if (c >= '0' && c <= '9') {
                                builder.append(c);
                            } else if (isSymbol(c)) {
                                builder.append(c);
                            }
                        }

                        return builder;
                    }
                });
                break;
            case InputTypes.DATETIME:
                list.add((source, start, end, dest, dstart, dend) -> filterDateTime(source, start, end, dest, dstart, dend));
                break;
            case InputTypes.NUMBER:
                list.add((source, start, end, dest, dstart, dend) -> filterDigits(source, start, end, dest, dstart, dend));
                break;
            // These types add no filter and return an empty array.
            case InputTypes.TEXT:
                break;
            case InputTypes.EMAIL:
                break;
            case InputTypes.ADDRESS:
                break;
            case InputTypes.URL:
                break;
        }

        return list.toArray(new InputFilter[list.size()]);
    }

    @NonNull
    private static String inputTypeFor(String s) {
        if (TextUtils.isEmpty(s)) {
            return InputTypes.TEXT;
        }

        switch (s) {
            case PropertyNames.NAME:
                return InputTypes.TEXT;
            case PropertyNames.PHONE:
            case PropertyNames.TEL:
            case PropertyNames.FAX:
                return InputTypes.PHONE;
            case PropertyNames.COMPANY:
                return InputTypes.TEXT;
            case PropertyNames.DEPARTMENT:
                return InputTypes.TEXT;
            case PropertyNames.JOB_TITLE:
                return InputTypes.TEXT;
            case PropertyNames.EMAIL:
                return InputTypes.EMAIL;
            case PropertyNames.ADDR:
                return InputTypes.ADDRESS;
            case PropertyNames.POSTCODE:
                return InputTypes.NUMBER;
            case PropertyNames.WEB:
                return InputTypes.URL;
            case PropertyNames.QQ:
                return InputTypes.TEXT;
            case PropertyNames.WEIXIN:
                return InputTypes.TEXT;
            case PropertyNames.WEIBO:
                return InputTypes.TEXT;
            case PropertyNames.ALIPAY:
                return InputTypes.TEXT;
            default:
                return InputTypes.TEXT;
        }
    }

    /**
     * Source-retained only, so it guides lint on the input-type strings and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {InputTypes.DATETIME, InputTypes.PHONE, InputTypes.NUMBER, InputTypes.TEXT,
            InputTypes.EMAIL, InputTypes.ADDRESS, InputTypes.URL})
    public @interface CardMarkerTwo {
    }
    public static class InputTypes {
        public static final String TEXT = "text";
        public static final String URL = "url";
        public static final String NUMBER = "number";
        public static final String DECIMAL = "decimal";
        public static final String PHONE = "phone";
        public static final String DATE = "date";
        public static final String TIME = "time";
        public static final String DATETIME = "datetime";
        public static final String EMAIL = "email";
        public static final String ADDRESS = "address";
    }

    /**
     * Source-retained only; it marks parameters that take property-key strings so lint can check
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {PropertyNames.NAME, PropertyNames.PHONE, PropertyNames.COMPANY, PropertyNames.TEL,
            PropertyNames.JOB_TITLE, PropertyNames.FAX, PropertyNames.EMAIL,
            PropertyNames.ADDR, PropertyNames.POSTCODE, PropertyNames.WEB, PropertyNames.QQ,
            PropertyNames.WEIXIN, PropertyNames.WEIBO, PropertyNames.ALIPAY})
    public @interface CardMarkerOne {
    }
    public static class PropertyNames {
        public static final String NAME = "name";
        public static final String PHONE = "phone";
        public static final String COMPANY = "company";
        public static final String TEL = "tel";
        public static final String DEPARTMENT = "department";
        public static final String JOB_TITLE = "jobtitle";
        public static final String FAX = "fax";
        public static final String EMAIL = "email";
        public static final String ADDR = "addr";
        public static final String POSTCODE = "postcode";
        public static final String WEB = "web";
        public static final String QQ = "qq";
        public static final String WEIXIN = "weixin";
        public static final String WEIBO = "weibo";
        public static final String ALIPAY = "alipay";
        /**
         * This order fixes the initial order of VCard.properties.
         */
        public static final String[] ALL_KEYS = new String[] {
                NAME, PHONE, COMPANY, DEPARTMENT, JOB_TITLE,
                TEL, FAX, EMAIL, ADDR, POSTCODE,
                WEB, QQ, WEIXIN, WEIBO, ALIPAY
        };

        /**
         * Supplies the default needFilled value, so only name and phone start as required.
         */
        public static boolean isNameOrPhone(String property) {
            return NAME.equals(property) || PHONE.equals(property);
        }

        /**
         * A linear scan over ALL_KEYS. Null or empty input returns false.
         */
        public static boolean isKnownProperty(String property) {
            if (TextUtils.isEmpty(property)) {
                return false;
            }

            for (String s : ALL_KEYS) {
                if (property.equals(s)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Flag strings outside ALL_KEYS, so isKnownProperty returns false for each of them.
     */
    public static class IntroKeys {
        public static final String PERSONAL_INTRO = "personalintro";
        public static final String COMPANY_INTRO = "companyintro";
        public static final String PROD_INTRO = "prodintro";
        public static final String COMPANY_TEL = "companytel";
        public static final String COMPANY_ADDR = "companyaddr";
    }

    /**
     * 获取指定字段的默认名称
     * @param property 字段，见 {@link PropertyNames} 中的各个常量
     */
    @NonNull
    public static String labelFor(@CardMarkerOne String property) {
        // Null or empty gives an empty string, and any key not listed below also gives an empty
        // string; for example, "qq" returns "QQ".
        if (TextUtils.isEmpty(property)) {
            return "";
        }

        switch (property) {
            case PropertyNames.NAME:
                return "姓名";
            case PropertyNames.PHONE:
                return "手机";
            case PropertyNames.COMPANY:
                return "公司";
            case PropertyNames.TEL:
                return "座机";
            case PropertyNames.DEPARTMENT:
                return "部门";
            case PropertyNames.JOB_TITLE:
                return "职位";
            case PropertyNames.FAX:
                return "传真";
            case PropertyNames.EMAIL:
                return "邮箱";
            case PropertyNames.ADDR:
                return "地址";
            case PropertyNames.POSTCODE:
                return "邮编";
            case PropertyNames.WEB:
                return "网址";
            case PropertyNames.QQ:
                return "QQ";
            case PropertyNames.WEIXIN:
                return "微信";
            case PropertyNames.WEIBO:
                return "微博";
            case PropertyNames.ALIPAY:
                return "支付宝";
            default:
                return "";
        }
    }

    /**
     * Returns null only for an empty name. Otherwise it returns a new list, possibly empty, of
     * every property whose flag equals name, in list order. Callers check for both null and empty.
     */
    private ArrayList<VCardProperty> findProperties(@CardMarkerOne String name) {
        ArrayList<VCardProperty> propList = null;
        if (TextUtils.isEmpty(name)) {
            return propList;
        }

        ArrayList<VCardProperty> filteredList = new ArrayList<>();
        for (VCardProperty prop : properties) {
            if (name.equals(prop.flag)) {
                filteredList.add(prop);
            }
        }

        return filteredList;
    }

    /**
     * Returns the value of the first bean whose flag equals property, with a null value turned
     * into an empty string. Null arguments, an empty list or no match also give an empty string.
     * For example, if the list holds [phone=null, phone="123"], the result is "" because the
     * search stops at the first match.
     */
    public static String findValue(List<VCardBean> cardInfos, @CardMarkerOne String property) {
        String value = "";
        if (property == null || cardInfos == null || cardInfos.isEmpty()) {
            return value;
        }

        for (VCardBean bean : cardInfos) {
            if (property.equals(bean.flag)) {
                value = (bean.value == null ? "" : bean.value);
                break;
            }
        }

        return value;
    }

    /**
     * Keeps only ASCII digits from the whole source, ignoring the range arguments. For example,
     * "12a-3" becomes "123".
     */
    private static CharSequence filterDigits(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        char s = 0;
        for (int i = 0, n = source.length(); i < n; i++) {
            s = source.charAt(i);
            if (s >= '0' && s <= '9') {
                builder.append(s);
            }
        }

        return builder;
    }

    /**
     * Keeps ASCII digits, '-', ' ', ':' and '.'. For example, "12/3 4:5a" becomes "123 4:5".
     */
    private static CharSequence filterDateTime(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        char c;
        for (int i = 0, n = source.length(); i < n; i++) {
            c = source.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            } else if (c == '-') {
                builder.append(c);
            } else if (c == ' ') {
                builder.append(c);
            } else if (c == ':') {
                builder.append(c);
            } else if (c == '.') {
                builder.append(c);
            }
        }

        return builder;
    }

    /**
     * A flag/value pair that Gson serializes and Android parcels. The constructor leaves
     * flagString null, so it is set only by Gson or a Parcel.
     */
    public static class VCardBean implements Parcelable {
        @SerializedName("flagstr")
        public String flagString;
        @SerializedName("flag")
        public String flag;
        @SerializedName("value")
        public String value;

        public VCardBean(@CardMarkerOne String key, String value) {
            this.flag = key;
            this.value = value;
        }

        public static VCardBean fromJson(String json) {
            // Builds a fresh Gson instance on every call.
            return new Gson().fromJson(json, VCardBean.class);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor: flagString,
            // flag, value.
            dest.writeString(flagString);
            dest.writeString(flag);
            dest.writeString(value);
        }

        protected VCardBean(Parcel inn) {
            this.flagString = inn.readString();
            this.flag = inn.readString();
            this.value = inn.readString();
        }

        /**
         * Rebuilds beans through the Parcel constructor.
         */
        public static final Parcelable.Creator<VCardBean> CREATOR = new Parcelable.Creator<VCardBean>() {
            @Override
            public VCardBean createFromParcel(Parcel source) {
                return new VCardBean(source);
            }

            @Override
            public VCardBean[] newArray(int size) {
                return new VCardBean[size];
            }
        };
    }

    /**
     * A card property that adds a display label, an input type and a required flag. It inherits
     * writeToParcel and CREATOR, so parceling keeps only flagString, flag and value and reads them
     * back as a plain VCardBean.
     */
    public static class VCardProperty extends VCardBean {
        public VCardProperty(@CardMarkerOne String key, String label, @CardMarkerTwo String inputType, boolean isNameOrPhone, String value) {
            super(key, value);
            this.label = label;
            this.inputType = inputType;
            this.needFilled = isNameOrPhone;
        }

        /**
         * Serialized under the JSON key "name", which is unrelated to the "name" property flag.
         */
        @SerializedName("name")
        public String label;
        @SerializedName("inputType")
        public String inputType;
        // 是否必填
        @SerializedName("needFilled")
        public boolean needFilled;
    }

    @NonNull
    public String getValue(@CardMarkerOne String property) {
        // Same as getValueOfType with no label, so it returns the first non-null value for the
        // flag.
        return getValueOfType(property, null);
    }

    @NonNull
    public String getValueOfType(@CardMarkerOne String property, String label) {
        if (TextUtils.isEmpty(property)) {
            return "";
        }

        ArrayList<VCardProperty> list = findProperties(property);
        if (list == null || list.isEmpty()) {
            return "";
        }

        String result = "";
        if (!TextUtils.isEmpty(label)) { // 优先查label
            for (VCardProperty v : list) {
                if (label.equals(v.label)) {
                    result = v.value;
                    return (result == null ? "" : result);
                }
            }
        }

        // 并无该label，或者没有label，就返回该property第一个非null的属性值
        for (VCardProperty p : list) {
            result = p.value;
            if (result != null) {
                break;
            }
        }

        return (result == null ? "" : result);
    }

    public VCard setValue(@CardMarkerOne String property, String value) {
        // Same as setValueOfType with no label, so it updates the flag's first entry.
        return setValueOfType(property, value, null);
    }

    public VCard setValueOfType(@CardMarkerOne String property, String value, String label) {
        // An empty property is ignored and the card is returned unchanged, so calls can still be
        // chained.
        if (TextUtils.isEmpty(property)) {
            return this;
        }

        String v = (value == null ? "" : value);
        ArrayList<VCardProperty> list = findProperties(property);
        if (list == null || list.isEmpty()) {
            // A flag with no entry gets a new text property that is not required, with the given
            // label and the raw value, which may be null.
            properties.add(new VCardProperty(property, label, InputTypes.TEXT, false, value));
            return this;
        }

        // Defaults to the first entry; a matching label selects a later one instead. For example,
        // setValueOfType("email", "x", "home") updates the "home" entry if one exists, and
        // otherwise updates the first email entry.
        VCardProperty p = list.get(0);
        if (!TextUtils.isEmpty(label)) {
            for (VCardProperty vcard : list) {
                if (label.equals(vcard.label)) {
                    p = vcard;
                    break;
                }
            }
        }

        // 强制更新property本身的值
        p.value = v;
        return this;
    }
}
