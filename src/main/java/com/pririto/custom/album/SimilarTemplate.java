/*
 * Holds one template read by Gson from JSON: cover images, music, member level and a list of
 * content items. Each content item carries an image, a location, text lines, an optional video and
 * an optional background. getImageUrls walks all of these and collects each distinct remote URL
 * that needs downloading. While doing so, it writes the md5-based local file name into the two
 * cover fields, each item and each background. Those local name fields therefore hold values only
 * after getImageUrls has run.
 */
package com.pririto.custom.album;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.article.ReqSyncWork;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.textalbum.TextAlbumWork;
import com.pririto.custom.util.Md5Utils;

import java.util.ArrayList;

import java.util.List;

/**
 * 类似模板参数的实体
 */
public class SimilarTemplate implements ApiBean {

	@SerializedName("templateno")
    private String templateno;//模板编号

	@SerializedName("title")
    private String title;//模板标题

	@SerializedName("coverpic")
    private String coverpic;//封面图片地址

	@SerializedName("coverpicOrig")
    private String coverpicOrig;//封面原始图片地址

	@SerializedName("coverpicid")
    private int coverpicid;//封面图片id

	@SerializedName("music")
    private MusicCategory.Music music; // json

	@SerializedName("content")
    private List<TemplateContentItem> content; // json

	@SerializedName("memberlevel")
    private int memberLevel;

	@SerializedName("tname")
    private String tname; //模板类型标题

	@Expose(deserialize = false, serialize = false)
	private String coverPicOrigFileName;//封面原始图片本地路径

	@Expose(deserialize = false, serialize = false)
	private String coverPicFileName;//临时保存

	/**
	 * Uses a default Gson instance; a null json string gives null.
	 */
	public static SimilarTemplate parse(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, SimilarTemplate.class);
	}

	public List<TemplateContentItem> getContent() {
		return content;
	}

	public String getCoverPicFileName() {
		return coverPicFileName;
	}

	public String getCoverPicOrigFileName() {
		return coverPicOrigFileName;
	}

	public String getCoverpic() {
		return coverpic;
	}

	public String getCoverpicOrig() {
		return coverpicOrig;
	}

	public int getCoverpicid() {
		return coverpicid;
	}

	public int getMemberLevel() {
		return memberLevel;
	}

	public MusicCategory.Music getMusic() {
		return music;
	}

	public String getTemplateno() {
		return templateno;
	}

	public String getTitle() {
		return title;
	}

	public String getTname() {
		return tname;
	}

	public void setContent(List<TemplateContentItem> content) {
		this.content = content;
	}

	public void setCoverPicFileName(String coverPicFileName) {
		this.coverPicFileName = coverPicFileName;
	}

	public void setCoverPicOrigFileName(String coverPicOrigFileName) {
		this.coverPicOrigFileName = coverPicOrigFileName;
	}

	public void setCoverpic(String coverpic) {
		this.coverpic = coverpic;
	}

	public void setCoverpicOrig(String coverpicOrig) {
		this.coverpicOrig = coverpicOrig;
	}

	public void setCoverpicid(int coverpicid) {
		this.coverpicid = coverpicid;
	}

	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}

	public void setMusic(MusicCategory.Music music) {
		this.music = music;
	}

	public void setTemplateno(String templateno) {
		this.templateno = templateno;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	/**
	 * URLs of every file the copy needs (cover, original cover, each item's original image,
	 * cached video and background). Each file is downloaded under the md5 of its URL, so the local
	 * file names are set here at the same time.
	 */
	public List<String> getImageUrls() {
		ArrayList<String> urls = new ArrayList<>();
		// Cover first, then original cover. If both hold the same URL, it is listed once and both
		// file names get the same hash.
		coverPicFileName = addUrl(urls, coverpic);
		coverPicOrigFileName = addUrl(urls, coverpicOrig);
		if (content != null) {
			for (TemplateContentItem item : content) {
				// origImgUrl is used when it is non-null and non-empty, otherwise imgUrl. If both
				// are empty, localPath becomes null and no URL is added.
				item.localPath = addUrl(urls, item.origImgUrl != null && !item.origImgUrl.isEmpty() ? item.origImgUrl : item.imgUrl);
				// Only a video whose thirdtype is 1 gets a cached copy; for other videos
				// localCachePath is left as it was.
				if (item.video != null && item.video.thirdtype == 1) {
					item.localCachePath = addUrl(urls, item.video.url);
				}
				if (item.background != null) {
					TemplateBackground bg = item.background;
					// Same rule as for the item image: the original URL wins when it is non-empty,
					// otherwise the plain one is used.
					bg.localPath = addUrl(urls, bg.origImgUrl != null && !bg.origImgUrl.isEmpty() ? bg.origImgUrl : bg.imgUrl);
				}
			}
		}
		return urls;
	}

	/**
	 * Adds the URL only if it is not already listed, keeping first-seen order. It returns the md5
	 * even for a repeat, so repeated URLs share one local name. A null or empty URL returns null
	 * and adds nothing. The contains check makes each call linear in the list size.
	 */
	private static String addUrl(List<String> urls, String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		if (!urls.contains(url)) {
			urls.add(url);
		}
		return Md5Utils.stringMd5(url);
	}

	/**
	 * One content slot of the template. localPath and localCachePath are set by
	 * SimilarTemplate.getImageUrls from this slot's URLs.
	 */
	public static class TemplateContentItem{

		@SerializedName("img_id")
        private int imgId;

		@SerializedName("img_url")
        private String imgUrl;

		@SerializedName("orig_img_url")
        private String origImgUrl;

		@SerializedName("loc")
        private ReqSyncWork.Location location;

		@SerializedName("lines")
        private List<TextAlbumWork.TextLine> lines;

		@SerializedName("video")
        private ReqSyncWork.Video video;

		@SerializedName("background")
        private TemplateBackground background;

		@Expose(deserialize = false, serialize = false)
		private String localPath;//本地原始图片路径

		@Expose(deserialize = false, serialize = false)
		private String localCachePath;//缓存到本地的来源路径

		@SerializedName("text")
        private String text;//文字内容

		/**
		 * Default Gson parse of a single item; a null json string gives null.
		 */
		public static TemplateContentItem parse(String json) {
			Gson gson = new Gson();
			return gson.fromJson(json, TemplateContentItem.class);
		}

		public TemplateBackground getBackground() {
			return background;
		}

		public String getLocalPath() {
			return localPath;
		}

		public int getImgId() {
			return imgId;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public List<TextAlbumWork.TextLine> getLines() {
			return lines;
		}

		public ReqSyncWork.Location getLocation() {
			return location;
		}

		public String getOrigImgUrl() {
			return origImgUrl;
		}

		public String getText() {
			return text;
		}

		public ReqSyncWork.Video getVideo() {
			return video;
		}

		public String getLocalCachePath() {
			return localCachePath;
		}

		public void setBackground(TemplateBackground background) {
			this.background = background;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setImgId(int imgId) {
			this.imgId = imgId;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setLines(List<TextAlbumWork.TextLine> lines) {
			this.lines = lines;
		}

		public void setLocation(ReqSyncWork.Location location) {
			this.location = location;
		}

		public void setOrigImgUrl(String origImgUrl) {
			this.origImgUrl = origImgUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setVideo(ReqSyncWork.Video video) {
			this.video = video;
		}

		public void setLocalCachePath(String localCachePath) {
			this.localCachePath = localCachePath;
		}
	}

	/**
	 * Background image of a content item. getImageUrls sets its localPath, preferring origImgUrl
	 * over imgUrl.
	 */
	public static class TemplateBackground{

		@SerializedName("img_id")
        private int imgId;

		@SerializedName("orig_img_url")
        private String origImgUrl;

		@SerializedName("img_url")
        private String imgUrl;

		@Expose(deserialize = false, serialize = false)
		private String localPath;//本地缓存

		public String getLocalPath() {
			return localPath;
		}

		public int getImgId() {
			return imgId;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getOrigImgUrl() {
			return origImgUrl;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setImgId(int imgId) {
			this.imgId = imgId;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setOrigImgUrl(String origImgUrl) {
			this.origImgUrl = origImgUrl;
		}
	}
}
