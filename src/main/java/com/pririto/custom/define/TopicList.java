/*
 * Parses a JSON topic feed into a list of TopicModel items and keeps them in order. parse checks
 * the response code, walks the "list" array, builds one TopicModel per object entry and attaches
 * an optional "cmd" object decoded with Gson. TopicModel can travel as a Parcelable or through
 * Java serialization. The int constants at the end give a page size of 20 and three message codes.
 */
package com.pririto.custom.define;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pririto.custom.common.CmdHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TopicModel> mTopicList = new ArrayList<TopicModel>();

    /**
     * A null return means the result code was rejected or the "list" key is missing or not an
     * array. A valid but empty array gives an empty TopicList.
     */
    public static TopicList parse(String jsonString) throws JSONException {

        TopicList topic = new TopicList();

        JSONObject jsonobj = new JSONObject(jsonString);

        // getInt, unlike the opt methods below, throws JSONException when "result" is absent or
        // not numeric.
        int result = jsonobj.getInt("result");

        // The whole feed is discarded unless FeatureConfig.isNoneType accepts the code.
        if (!FeatureConfig.isNoneType(result))
            return null;

        JSONArray list = jsonobj.optJSONArray("list");

        if (list == null) {
            return null;
        }

        for (int i = 0; i < list.length(); i++) {

            JSONObject obj1 = list.optJSONObject(i);

            // Entries that are not JSON objects, such as a bare number or null, are skipped, so
            // the list can hold fewer items than the array length.
            if (obj1 == null) {
                continue;
            }

            // Absent numbers become 0 and absent strings become "". The "stowed" value feeds
            // islike, and sharecount is read as an int and widened to long.
            TopicModel item = new TopicModel(obj1.optInt("key"), // key
                    obj1.optInt("itemid"), // id
                    obj1.optString("type"), // type
                    obj1.optString("title"), // title

                    obj1.optString("pic"), // pic
                    obj1.optInt("width"), // width
                    obj1.optInt("height"), // height
                    obj1.optString("url"), // url
                    obj1.optString("shareurl"), // share url
                    obj1.optInt("sharecount"), // share count
                    obj1.optInt("lovecount"), // love count
                    obj1.optInt("stowed")); // is like

            // A malformed "cmd" string only leaves this item's cmd null; the error is printed and
            // the item is still added. An absent key gives "" and skips Gson.
            try {
                String cmdJson = obj1.optString("cmd");

                if (!TextUtils.isEmpty(cmdJson)) {
                    CmdHelper.CmdDetail cmd = CmdHelper.newGson().fromJson(cmdJson,
                            new TypeToken<CmdHelper.CmdDetail>() {
                            }.getType());
                    item.setCmd(cmd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            topic.getTopicList().add(item);

        }

        return topic;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
     */
    public TopicModel getItem(int index) {
        return mTopicList.get(index);
    }

    /**
     * Returns the live backing list, so callers that add or remove items change this TopicList;
     * parse itself fills the list this way.
     */
    public List<TopicModel> getTopicList() {
        return mTopicList;
    }

    public int size() {
        return mTopicList.size();
    }

    public static class TopicModel implements Serializable, Parcelable {
        private static final long serialVersionUID = 1L;

        /**
         * Static package-level way to set cmd directly, without the public setter.
         */
        static void assignCmd(TopicModel item, CmdHelper.CmdDetail cmd) {
            item.cmd = cmd;
        }

        private CmdHelper.CmdDetail cmd;
        private int key, itemid;
        /**
         * The "" defaults hold only until the constructor runs its setters; a null passed to a
         * setter or read from a Parcel replaces them.
         */
        private String type = "";
        private String title = "";
        private String pic = "";
        private int width, height;
        private String url = "";
        private String shareurl = "";

        private long sharecount;
        private int lovecount;
        private int islike;

        TopicModel(int key, int id, String type, String title, String pic, int w, int h, String url,
                String shareurl, long share, int love, int islike) {
            super();
            setKey(key);
            setItemId(id);
            setType(type);
            setTitle(title);

            setPic(pic);
            setWidth(w);
            setHeight(h);

            setUrl(url);
            setShareUrl(shareurl);

            setShareCount(share);
            setLoveCount(love);
            setIsLike(islike);
        }

        public CmdHelper.CmdDetail getCmd() {
            return cmd;
        }

        public int getHeight() {
            return height;
        }

        public int getIsLike() {
            return islike;
        }

        public int getItemId() {
            return itemid;
        }

        public int getKey() {
            return key;
        }

        public int getLoveCount() {
            return lovecount;
        }

        public String getPic() {
            return pic;
        }

        public long getShareCount() {
            return sharecount;
        }

        public String getShareUrl() {
            return shareurl;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public void setCmd(CmdHelper.CmdDetail cmd) {
            this.cmd = cmd;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setIsLike(int islike) {
            this.islike = islike;
        }

        public void setItemId(int itemid) {
            this.itemid = itemid;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public void setLoveCount(int lovecount) {
            this.lovecount = lovecount;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setShareCount(long sharecount) {
            this.sharecount = sharecount;
        }

        public void setShareUrl(String shareurl) {
            this.shareurl = shareurl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in TopicModel(Parcel) exactly: cmd
            // first, then the ints, strings and the long, ending with islike. Adding or reordering
            // a field in only one of the two methods shifts every later read.
            dest.writeParcelable(cmd, flags);

            dest.writeInt(key);
            dest.writeInt(itemid);
            dest.writeString(type);

            dest.writeString(title);
            dest.writeString(pic);
            dest.writeInt(width);

            dest.writeInt(height);
            dest.writeString(url);
            dest.writeString(shareurl);

            dest.writeLong(sharecount);

            dest.writeInt(lovecount);
            dest.writeInt(islike);

        }

        protected TopicModel(Parcel in) {
            // The cast and class loader assume cmd was written as a CmdDetail Parcelable, or as
            // null, by writeToParcel.
            cmd = (CmdHelper.CmdDetail) in.readParcelable(CmdHelper.CmdDetail.class.getClassLoader());

            key = in.readInt();
            itemid = in.readInt();
            type = in.readString();

            title = in.readString();
            pic = in.readString();
            width = in.readInt();

            height = in.readInt();
            url = in.readString();
            shareurl = in.readString();

            // Read with readLong to match writeLong, because sharecount is the one long field.
            sharecount = in.readLong();

            lovecount = in.readInt();
            islike = in.readInt();
        }

        /**
         * Android uses this field to rebuild TopicModel instances and arrays from a Parcel; it
         * delegates to the protected Parcel constructor.
         */
        public static final Parcelable.Creator<TopicModel> CREATOR = new Parcelable.Creator<TopicModel>() {
            @Override
            public TopicModel createFromParcel(Parcel in) {
                return new TopicModel(in);
            }

            @Override
            public TopicModel[] newArray(int size) {
                return new TopicModel[size];
            }
        };

    }

    /**
     * Page size of 20 items.
     */
    public final static int TOPIC_PAGE_COUNT = 20;

    /**
     * Codes 0, 1 and -1 are distinct values, so they can be told apart in a single switch.
     */
    public final static int MESSAGE_GET_DATA = 0;

    public final static int MESSAGE_GET_DATA_MORE = 1;

    public final static int MESSAGE_GET_DATA_ERR = -1;
}
