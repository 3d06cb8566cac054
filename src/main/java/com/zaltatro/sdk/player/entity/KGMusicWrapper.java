/*
 * Holds a response payload as a tree of plain mutable objects: a top-level record with two integer
 * codes and one nested data record, which points to album, climax, audio-information and author
 * records, the audio record owning one more nested record. Each class only stores values: every
 * getter returns the field as last set, and every setter overwrites it with no checks, conversion
 * or copying. Nothing is computed or shared between instances, and no call order is required.
 * Until a setter runs, each object field reads as null, each int as 0 and the boolean as false.
 */
package com.zaltatro.sdk.player.entity;

import com.zaltatro.sdk.common.PtcBaseEntity;

import java.util.List;

/**
 * The top-level holder. status and error_code are separate ints that this class never relates to
 * each other or to data, so callers decide from both how to treat a response. data stays null
 * unless set, so chains such as getData().getUrl() need a null check on getData() first or they
 * throw NullPointerException.
 */
public class KGMusicWrapper implements PtcBaseEntity {

    /**
     * Defaults to 0 when never set, so an unset status cannot be told apart from one explicitly
     * set to 0.
     */
    private int status;
    /**
     * An int stored exactly as given, negatives included; no list of allowed codes or range is
     * enforced here, and like status it reads 0 until assigned.
     */
    private int error_code;
    /**
     * The only link from the wrapper into the rest of the tree; setData replaces the whole subtree
     * reference, so two wrappers given the same DataBean share it and see each other's changes.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The main record. Many of its scalar fields are Strings even where the name reads like a
     * number or flag (bpm, is_publish, is_search, is_original), so callers convert them
     * themselves. Its object fields and the authors list start null and are never created here, so
     * each child must be set before it is read.
     */
    public static class DataBean implements PtcBaseEntity {

        /**
         * audio_id and album_audio_id are kept as text and are separate fields; nothing here
         * checks either against the audio_id fields held in climax or audio_info.
         */
        private String audio_id;
        private String album_audio_id;
        private String songname;
        private String author_name;
        private ClassificationBean classification;
        private String ori_audio_name;
        private String language;
        /**
         * privilegeType, songFeeType and songFeeStatus are the only int fields of this record;
         * each reads 0 when never set, and no range or set of codes is checked when they are
         * assigned.
         */
        private int privilegeType;
        private int songFeeType;
        private int songFeeStatus;
        private String remark;
        /**
         * A flag held as a String rather than a boolean, as are is_search and is_original;
         * comparing with a known constant on the left of equals returns false for null instead of
         * throwing NullPointerException.
         */
        private String is_publish;
        /**
         * Kept as raw text with no parsing, so its format is whatever was stored; turning it into
         * a date type is left to the caller, who must handle null and text that does not parse.
         */
        private String publish_date;
        private String version;
        private String is_search;
        private String suffix_audio_name;
        /**
         * bpm, bpm_type and bpm_desc are three independent Strings. A numeric tempo needs
         * Integer.parseInt or similar: "120" gives 120, while a null value throws
         * NumberFormatException, so parse only after a null check.
         */
        private String bpm;
        private String official_songname;
        private String bpm_type;
        private String bpm_desc;
        private String mixsong_type;
        /**
         * This extname and the extname in AudioInfoBean are distinct fields of different objects;
         * setting one does not update the other.
         */
        private String extname;
        private String is_original;
        /**
         * Stored exactly as set, with no parsing or encoding, and null when never assigned; a
         * caller that opens it must check it first.
         */
        private String url;
        private AlbumInfoBean album_info;
        private ClimaxBean climax;
        private AudioInfoBean audio_info;
        /**
         * The list reference itself is stored and returned, not a copy, so adding to the list
         * returned by getAuthors changes this record. It is null until setAuthors runs, so iterate
         * only after a null check.
         */
        private List<AuthorsBean> authors;

        public String getAudio_id() {
            return audio_id;
        }

        public void setAudio_id(String audio_id) {
            this.audio_id = audio_id;
        }

        public String getAlbum_audio_id() {
            return album_audio_id;
        }

        public void setAlbum_audio_id(String album_audio_id) {
            this.album_audio_id = album_audio_id;
        }

        public String getSongname() {
            return songname;
        }

        public void setSongname(String songname) {
            this.songname = songname;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }

        public ClassificationBean getClassification() {
            return classification;
        }

        public void setClassification(ClassificationBean classification) {
            this.classification = classification;
        }

        public String getOri_audio_name() {
            return ori_audio_name;
        }

        public void setOri_audio_name(String ori_audio_name) {
            this.ori_audio_name = ori_audio_name;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public int getPrivilegeType() {
            return privilegeType;
        }

        public void setPrivilegeType(int privilegeType) {
            this.privilegeType = privilegeType;
        }

        public int getSongFeeType() {
            return songFeeType;
        }

        public void setSongFeeType(int songFeeType) {
            this.songFeeType = songFeeType;
        }

        public int getSongFeeStatus() {
            return songFeeStatus;
        }

        public void setSongFeeStatus(int songFeeStatus) {
            this.songFeeStatus = songFeeStatus;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getIs_publish() {
            return is_publish;
        }

        public void setIs_publish(String is_publish) {
            this.is_publish = is_publish;
        }

        public String getPublish_date() {
            return publish_date;
        }

        public void setPublish_date(String publish_date) {
            this.publish_date = publish_date;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getIs_search() {
            return is_search;
        }

        public void setIs_search(String is_search) {
            this.is_search = is_search;
        }

        public String getSuffix_audio_name() {
            return suffix_audio_name;
        }

        public void setSuffix_audio_name(String suffix_audio_name) {
            this.suffix_audio_name = suffix_audio_name;
        }

        public String getBpm() {
            return bpm;
        }

        public void setBpm(String bpm) {
            this.bpm = bpm;
        }

        public String getOfficial_songname() {
            return official_songname;
        }

        public void setOfficial_songname(String official_songname) {
            this.official_songname = official_songname;
        }

        public String getBpm_type() {
            return bpm_type;
        }

        public void setBpm_type(String bpm_type) {
            this.bpm_type = bpm_type;
        }

        public String getBpm_desc() {
            return bpm_desc;
        }

        public void setBpm_desc(String bpm_desc) {
            this.bpm_desc = bpm_desc;
        }

        public String getMixsong_type() {
            return mixsong_type;
        }

        public void setMixsong_type(String mixsong_type) {
            this.mixsong_type = mixsong_type;
        }

        public String getExtname() {
            return extname;
        }

        public void setExtname(String extname) {
            this.extname = extname;
        }

        public String getIs_original() {
            return is_original;
        }

        public void setIs_original(String is_original) {
            this.is_original = is_original;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public AlbumInfoBean getAlbum_info() {
            return album_info;
        }

        public void setAlbum_info(AlbumInfoBean album_info) {
            this.album_info = album_info;
        }

        public ClimaxBean getClimax() {
            return climax;
        }

        public void setClimax(ClimaxBean climax) {
            this.climax = climax;
        }

        public AudioInfoBean getAudio_info() {
            return audio_info;
        }

        public void setAudio_info(AudioInfoBean audio_info) {
            this.audio_info = audio_info;
        }

        public List<AuthorsBean> getAuthors() {
            return authors;
        }

        /**
         * Passing null clears the authors; passing a list that the caller keeps modifying ties
         * this record to those later changes.
         */
        public void setAuthors(List<AuthorsBean> authors) {
            this.authors = authors;
        }

        public static class ClassificationBean implements PtcBaseEntity {
        }

        /**
         * Album details held as five Strings. is_publish and publish_date repeat the names of
         * DataBean fields but are stored separately, so the album and the song can carry different
         * values.
         */
        public static class AlbumInfoBean implements PtcBaseEntity {

            private String album_id;
            private String album_name;
            private String is_publish;
            /**
             * Kept as set; this class builds or rewrites nothing from it, so any sizing a caller
             * needs is done on the returned text.
             */
            private String sizable_cover;
            private String publish_date;

            public String getAlbum_id() {
                return album_id;
            }

            public void setAlbum_id(String album_id) {
                this.album_id = album_id;
            }

            public String getAlbum_name() {
                return album_name;
            }

            public void setAlbum_name(String album_name) {
                this.album_name = album_name;
            }

            public String getIs_publish() {
                return is_publish;
            }

            public void setIs_publish(String is_publish) {
                this.is_publish = is_publish;
            }

            public String getSizable_cover() {
                return sizable_cover;
            }

            public void setSizable_cover(String sizable_cover) {
                this.sizable_cover = sizable_cover;
            }

            public String getPublish_date() {
                return publish_date;
            }

            public void setPublish_date(String publish_date) {
                this.publish_date = publish_date;
            }
        }

        /**
         * A second audio descriptor with its own audio_id, audio_name, author_name and hash, none
         * of which is cross-checked with the enclosing DataBean. Every field, including the three
         * timing ones, is a String.
         */
        public static class ClimaxBean implements PtcBaseEntity{

            private String audio_id;
            private String audio_name;
            private String author_name;
            private String hash;
            /**
             * timelength, start_time and end_time are text, so arithmetic needs parsing; with
             * start "60000" and end "90000", parsing both and subtracting gives 30000. Nothing
             * here checks that end is not before start.
             */
            private String timelength;
            private String start_time;
            private String end_time;

            public String getAudio_id() {
                return audio_id;
            }

            public void setAudio_id(String audio_id) {
                this.audio_id = audio_id;
            }

            public String getAudio_name() {
                return audio_name;
            }

            public void setAudio_name(String audio_name) {
                this.audio_name = audio_name;
            }

            public String getAuthor_name() {
                return author_name;
            }

            public void setAuthor_name(String author_name) {
                this.author_name = author_name;
            }

            public String getHash() {
                return hash;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            public String getTimelength() {
                return timelength;
            }

            public void setTimelength(String timelength) {
                this.timelength = timelength;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }
        }

        /**
         * The largest record: a base hash, filesize, timelength and bitrate, followed by groups
         * that repeat some of those kinds of values under the suffixes _128, _high, _320, _flac
         * and _super, plus one privilege String per suffix. Each group is independent: filling one
         * leaves the others null, and nothing here picks a group for the caller.
         */
        public static class AudioInfoBean implements PtcBaseEntity{

            private String audio_id;
            private String audio_group_id;
            /**
             * The one nested object in this record; null until set, so reading
             * getTrans_param().getCid() without a check throws NullPointerException.
             */
            private TransParamBean trans_param;
            private String type;
            private String hash;
            /**
             * filesize and bitrate are Strings; a size above Integer.MAX_VALUE, such as
             * "3000000000", makes Integer.parseInt throw NumberFormatException, while
             * Long.parseLong returns 3000000000.
             */
            private String filesize;
            private String timelength;
            private String bitrate;
            /**
             * is_file_head and is_file_head_320 are text flags for the base and _320 groups only;
             * the other suffix groups have no such field.
             */
            private String is_file_head;
            private String hash_128;
            private String filesize_128;
            private String timelength_128;
            /**
             * The _high group is the only suffix group stored between _128 and _320 here; its
             * bitrate, hash, filesize and timelength are set independently of the base values.
             */
            private String bitrate_high;
            private String hash_high;
            private String filesize_high;
            private String timelength_high;
            private String is_file_head_320;
            private String hash_320;
            private String filesize_320;
            private String timelength_320;
            private String bitrate_flac;
            private String hash_flac;
            private String filesize_flac;
            private String timelength_flac;
            private String bitrate_super;
            private String hash_super;
            private String filesize_super;
            private String timelength_super;
            private String extname;
            /**
             * extname and extname_super are two separate Strings; the _super value does not fall
             * back to extname when unset, it simply reads null.
             */
            private String extname_super;
            /**
             * old_cpy, fail_process and pay_type are the int fields of this record, each 0 until
             * set, with no range checks.
             */
            private int old_cpy;
            /**
             * Six privilege Strings, one unsuffixed and one per suffix group, stored
             * independently; a caller that chooses a group reads the matching privilege_ field
             * itself.
             */
            private String privilege;
            private String privilege_128;
            private String privilege_320;
            private String privilege_flac;
            private String privilege_high;
            private String privilege_super;
            private int fail_process;
            private int pay_type;

            public String getAudio_id() {
                return audio_id;
            }

            public void setAudio_id(String audio_id) {
                this.audio_id = audio_id;
            }

            public String getAudio_group_id() {
                return audio_group_id;
            }

            public void setAudio_group_id(String audio_group_id) {
                this.audio_group_id = audio_group_id;
            }

            public TransParamBean getTrans_param() {
                return trans_param;
            }

            public void setTrans_param(TransParamBean trans_param) {
                this.trans_param = trans_param;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getHash() {
                return hash;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            public String getFilesize() {
                return filesize;
            }

            public void setFilesize(String filesize) {
                this.filesize = filesize;
            }

            public String getTimelength() {
                return timelength;
            }

            public void setTimelength(String timelength) {
                this.timelength = timelength;
            }

            public String getBitrate() {
                return bitrate;
            }

            public void setBitrate(String bitrate) {
                this.bitrate = bitrate;
            }

            public String getIs_file_head() {
                return is_file_head;
            }

            public void setIs_file_head(String is_file_head) {
                this.is_file_head = is_file_head;
            }

            public String getHash_128() {
                return hash_128;
            }

            public void setHash_128(String hash_128) {
                this.hash_128 = hash_128;
            }

            public String getFilesize_128() {
                return filesize_128;
            }

            public void setFilesize_128(String filesize_128) {
                this.filesize_128 = filesize_128;
            }

            public String getTimelength_128() {
                return timelength_128;
            }

            public void setTimelength_128(String timelength_128) {
                this.timelength_128 = timelength_128;
            }

            public String getBitrate_high() {
                return bitrate_high;
            }

            public void setBitrate_high(String bitrate_high) {
                this.bitrate_high = bitrate_high;
            }

            public void setHash_high(String hash_high) {
                this.hash_high = hash_high;
            }

            public void setFilesize_high(String filesize_high) {
                this.filesize_high = filesize_high;
            }

            public void setTimelength_high(String timelength_high) {
                this.timelength_high = timelength_high;
            }

            public String getIs_file_head_320() {
                return is_file_head_320;
            }

            public void setIs_file_head_320(String is_file_head_320) {
                this.is_file_head_320 = is_file_head_320;
            }

            public String getHash_320() {
                return hash_320;
            }

            public void setHash_320(String hash_320) {
                this.hash_320 = hash_320;
            }

            public String getFilesize_320() {
                return filesize_320;
            }

            public void setFilesize_320(String filesize_320) {
                this.filesize_320 = filesize_320;
            }

            public String getTimelength_320() {
                return timelength_320;
            }

            public void setTimelength_320(String timelength_320) {
                this.timelength_320 = timelength_320;
            }

            public String getBitrate_flac() {
                return bitrate_flac;
            }

            public void setBitrate_flac(String bitrate_flac) {
                this.bitrate_flac = bitrate_flac;
            }

            public String getHash_flac() {
                return hash_flac;
            }

            public void setHash_flac(String hash_flac) {
                this.hash_flac = hash_flac;
            }

            public String getFilesize_flac() {
                return filesize_flac;
            }

            public void setFilesize_flac(String filesize_flac) {
                this.filesize_flac = filesize_flac;
            }

            public String getTimelength_flac() {
                return timelength_flac;
            }

            public void setTimelength_flac(String timelength_flac) {
                this.timelength_flac = timelength_flac;
            }

            public String getBitrate_super() {
                return bitrate_super;
            }

            public void setBitrate_super(String bitrate_super) {
                this.bitrate_super = bitrate_super;
            }

            public String getHash_super() {
                return hash_super;
            }

            public void setHash_super(String hash_super) {
                this.hash_super = hash_super;
            }

            public String getFilesize_super() {
                return filesize_super;
            }

            public void setFilesize_super(String filesize_super) {
                this.filesize_super = filesize_super;
            }

            public String getTimelength_super() {
                return timelength_super;
            }

            public void setTimelength_super(String timelength_super) {
                this.timelength_super = timelength_super;
            }

            public String getExtname() {
                return extname;
            }

            public void setExtname(String extname) {
                this.extname = extname;
            }

            public String getExtname_super() {
                return extname_super;
            }

            public void setExtname_super(String extname_super) {
                this.extname_super = extname_super;
            }

            public int getOld_cpy() {
                return old_cpy;
            }

            public void setOld_cpy(int old_cpy) {
                this.old_cpy = old_cpy;
            }

            public String getPrivilege() {
                return privilege;
            }

            public void setPrivilege(String privilege) {
                this.privilege = privilege;
            }

            public String getPrivilege_128() {
                return privilege_128;
            }

            public void setPrivilege_128(String privilege_128) {
                this.privilege_128 = privilege_128;
            }

            public String getPrivilege_320() {
                return privilege_320;
            }

            public void setPrivilege_320(String privilege_320) {
                this.privilege_320 = privilege_320;
            }

            public String getPrivilege_flac() {
                return privilege_flac;
            }

            public void setPrivilege_flac(String privilege_flac) {
                this.privilege_flac = privilege_flac;
            }

            public String getPrivilege_high() {
                return privilege_high;
            }

            public void setPrivilege_high(String privilege_high) {
                this.privilege_high = privilege_high;
            }

            public String getPrivilege_super() {
                return privilege_super;
            }

            public void setPrivilege_super(String privilege_super) {
                this.privilege_super = privilege_super;
            }

            public int getFail_process() {
                return fail_process;
            }

            public void setFail_process(int fail_process) {
                this.fail_process = fail_process;
            }

            public int getPay_type() {
                return pay_type;
            }

            public void setPay_type(int pay_type) {
                this.pay_type = pay_type;
            }

            /**
             * Holds six int settings, one String and one boolean. The ints default to 0 and the
             * boolean to false, so a freshly created instance cannot be told apart from one whose
             * values were all set to those defaults.
             */
            public static class TransParamBean implements PtcBaseEntity{

                private int cid;
                /**
                 * The only String field in this class, and so the only one that can read null;
                 * every other field always yields a primitive value.
                 */
                private String appid_block;
                private int musicpack_advance;
                private int display;
                private int pay_block_tpl;
                /**
                 * display and display_rate are separate ints; nothing here derives one from the
                 * other or keeps them consistent.
                 */
                private int display_rate;
                private int exclusive;
                /**
                 * Its getter is named isExistListenPart, following the usual boolean accessor
                 * pattern, while every other field in this class uses a get prefix.
                 */
                private boolean existListenPart;

                public int getCid() {
                    return cid;
                }

                public void setCid(int cid) {
                    this.cid = cid;
                }

                public String getAppid_block() {
                    return appid_block;
                }

                public void setAppid_block(String appid_block) {
                    this.appid_block = appid_block;
                }

                public int getMusicpack_advance() {
                    return musicpack_advance;
                }

                public void setMusicpack_advance(int musicpack_advance) {
                    this.musicpack_advance = musicpack_advance;
                }

                public int getDisplay() {
                    return display;
                }

                public void setDisplay(int display) {
                    this.display = display;
                }

                public int getPay_block_tpl() {
                    return pay_block_tpl;
                }

                public void setPay_block_tpl(int pay_block_tpl) {
                    this.pay_block_tpl = pay_block_tpl;
                }

                public int getDisplay_rate() {
                    return display_rate;
                }

                public void setDisplay_rate(int display_rate) {
                    this.display_rate = display_rate;
                }

                public int getExclusive() {
                    return exclusive;
                }

                public void setExclusive(int exclusive) {
                    this.exclusive = exclusive;
                }

                public boolean isExistListenPart() {
                    return existListenPart;
                }

                public void setExistListenPart(boolean existListenPart) {
                    this.existListenPart = existListenPart;
                }
            }
        }

        /**
         * One entry of DataBean.authors, holding four Strings. author_name here is separate from
         * DataBean.author_name, and neither is updated from the other.
         */
        public static class AuthorsBean implements PtcBaseEntity{

            private String author_id;
            private String author_name;
            private String is_publish;
            /**
             * Kept as given; like sizable_cover on the album, this class does not transform it,
             * and it reads null until set.
             */
            private String sizable_avatar;

            public String getAuthor_id() {
                return author_id;
            }

            public void setAuthor_id(String author_id) {
                this.author_id = author_id;
            }

            public String getAuthor_name() {
                return author_name;
            }

            public void setAuthor_name(String author_name) {
                this.author_name = author_name;
            }

            public String getIs_publish() {
                return is_publish;
            }

            public void setIs_publish(String is_publish) {
                this.is_publish = is_publish;
            }

            public String getSizable_avatar() {
                return sizable_avatar;
            }

            public void setSizable_avatar(String sizable_avatar) {
                this.sizable_avatar = sizable_avatar;
            }
        }
    }
}
