/*
 * Defines App, a serializable record for one photo order or work, plus its print option enums and
 * status codes. The status field holds either an order code ("0" to "8", or "-1") or a work code
 * ("3000" to "3012"), and getStatusStr maps both to display text. parseAlbum builds an App from a
 * server create reply. setApp and setAppWithoutImages copy another App's fields into this one in
 * place, keeping the same object and the same final image list. FeatureConfig decides the
 * product-kind checks (isMv, isBook and the others) from appType, which setProductType normalises
 * from several aliases.
 */
package com.pririto.custom.define;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.util.MoneyFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类App.java
 *
 * APP中任务定义
 */
public class App implements Serializable
{
	/**
	 * Java serialization checks this value when reading a stored App, so changing it makes earlier
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = -947548850277218029L;
	
	public final static String TAG = "App";
	
	public final static int STATUS_INIT = 0;
	/**
	 * Order codes run in steps of one from STATUS_INIT, so STATUS_PAY is 0 + 3 = 3 and
	 * STATUS_CLOSED is 8.
	 */
	public final static int STATUS_NEEDSUBMIT = STATUS_INIT + 1;
	public final static int STATUS_SUBMITOVER = STATUS_INIT + 2;
	public final static int STATUS_PAY = STATUS_INIT + 3;
	public final static int STATUS_CANCEL = STATUS_INIT + 4;
	public final static int STATUS_PRODUCE = STATUS_INIT + 5;
	public final static int STATUS_SEND = STATUS_INIT + 6;
	public final static int STATUS_SUCCESS = STATUS_INIT + 7;
	public final static int STATUS_CLOSED = STATUS_INIT + 8;

	/**
	 * Each string code is the int code joined to an empty string, for example "" + STATUS_PAY
	 * gives "3", so string and int forms always match.
	 */
	public final static String ORDER_STATUS_INIT = "" + STATUS_INIT;				// 未完成
	public final static String ORDER_STATUS_NEEDSUBMIT = "" + STATUS_NEEDSUBMIT;	// 上传中断
	public final static String ORDER_STATUS_SUBMITOVER = "" + STATUS_SUBMITOVER;	// 待付款（上传成功）
	public final static String ORDER_STATUS_PAY = "" + STATUS_PAY;					// 已付款，待生产
	public final static String ORDER_STATUS_CANCEL = "" + STATUS_CANCEL;			// 已取消
	public final static String ORDER_STATUS_PRODUCE = "" + STATUS_PRODUCE;			// 生产中
	public final static String ORDER_STATUS_SEND = "" + STATUS_SEND;				// 已发货
	public final static String ORDER_STATUS_SUCCESS = "" + STATUS_SUCCESS;			// 完成
	public final static String ORDER_STATUS_CLOSED = "" + STATUS_CLOSED;			// 交易关闭
	/**
	 * "-1" sits outside the 0 to 8 run and has no entry in getStatusStr, so it shows as an empty
	 * string.
	 */
	public final static String ORDER_STATUS_FAILED = "-1";							// 交易失败

	/**
	 * Work codes use the 3000 range, so no value equals an order code and one status field can
	 * hold either kind.
	 */
	public final static String APP_STATUS_UNKNOW 			= "3000";	// 未知

	public final static String APP_STATUS_LOCAL_QUEUE 		= "3001";	// 等待上传
	public final static String APP_STATUS_CREATING 			= "3002";	// 服务器创建中...
	public final static String APP_STATUS_CREATE_FAILED 	= "3003";	// 创建失败
	public final static String APP_STATUS_CREATE_SUCCESS 	= "3004";	// 创建成功
	public final static String APP_STATUS_UPLOAD_FAILED 	= "3005";	// 上传失败(中断)
	public final static String APP_STATUS_UPLOADING_ASSET 	= "3006";	// 正在上传...
	public final static String APP_STATUS_UPLOAD_ASSET_FAILED = "3007";	// 上传部分失败
	public final static String APP_STATUS_CANCEL 			= "3008";	// 暂停
	public final static String APP_STATUS_SUBMIT 			= "3009";	// 单子已确认
	public final static String APP_STATUS_DELETEING 		= "3010";	// 正在取消
	public final static String APP_STATUS_UPLOAD_COMPLETE 	= "3011";	// 上传完毕
	public final static String APP_STATUS_DELETED 			= "3012";	// 已删除

	// 未知
	private final static String APP_STATUS_STR_UNKNOW = "未知";

	// 照片上传成功，待结算
	private final static String APP_STATUS_STR_SUBMIT = "照片上传成功，请尽快结算"; //本地判断(status==APP_STATUS_SUBMIT)
	// 上传中
	private final static String APP_STATUS_STR_UPLOADING_ASSET = "正在上传照片...";
	// 上传中断，应进上传页
	private final static String APP_STATUS_STR_UPLOAD_FAILED = "照片上传中断,点击继续";
	/**
	 * Shares the same text as APP_STATUS_STR_UPLOAD_FAILED, so both failure codes look alike to
	 * the user.
	 */
	private final static String APP_STATUS_STR_UPLOAD_ASSET_FAILED = "照片上传中断,点击继续";
	// 已暂停
	private final static String APP_STATUS_STR_CANCEL = "已暂停";
	// APP_STATUS_LOCAL_QUEUE 等待上传
	private final static String APP_STATUS_STR_LOCAL_QUEUE = "等待上传";
	private final static String APP_STATUS_STR_CREATING = "正在创建订单";
	private final static String APP_STATUS_STR_CREATE_FAILED = "创建订单失败";
	private final static String APP_STATUS_STR_CREATE_SUCCESS = "创建订单成功";
	private final static String APP_STATUS_STR_FAILED = "失败";
	private final static String APP_STATUS_STR_OK = "已完成";
	private final static String APP_STATUS_STR_CONFIRM = "已确认";
	private final static String APP_STATUS_STR_DELETEING = "正在取消";

	// 上传完毕
	private final static String APP_STATUS_STR_UPLOAD_COMPLETE = "上传完毕";
	private final static String APP_STATUS_STR_DELETED = "已删除";


	// 未上传完毕，需要进上传页
	private final static String ORDER_STATUS_STR_INIT = "未上传完毕";
	private final static String ORDER_STATUS_STR_NEEDSUBMIT = "上传中断";
	// 上传完成，待付款
	private final static String ORDER_STATUS_STR_SUBMITOVER = "上传成功,待付款";
	// 已付款，待生产
	private final static String ORDER_STATUS_STR_PAY = "已付款，待生产";
	// 已取消
	private final static String ORDER_STATUS_STR_CANCEL = "已取消";
	// 只可查看
	private final static String ORDER_STATUS_STR_PRODUCE = "生产中";
	private final static String ORDER_STATUS_STR_SEND = "已发货";
	private final static String ORDER_STATUS_STR_SUCCESS = "交易成功";
	private final static String ORDER_STATUS_STR_CLOSED = "交易关闭";


	public final static String UPLOAD_MODE_NORMAL = "upload.mode.normal";
	public final static String UPLOAD_MODE_CHANGE = "upload.mode.change";
	public final static String UPLOAD_MODE_ADD    = "upload.mode.add";


	/**
	 * Each print size has an id string plus three long/short side pairs: minimum, normal and best.
	 * Ids do not follow declaration order; FIVE_INCH is "1" and THREE_INCH is "4".
	 */
	public enum PrintSizeType {
		/**
		 * Argument order is id, min long, min short, normal long, normal short, best long, best
		 * short, desc. For THREE_INCH that gives min 360x257, normal 600x428 and best 900x642.
		 */
		THREE_INCH("4", 360, 257, 600, 428, 900, 642, "3寸"),
		FOUR_INCH("5", 480, 358, 800, 596, 1200, 894, "4寸"),
		FIVE_INCH("1", 600, 360, 1000, 700, 1500, 1050, "5寸"),
		SIX_INCH("2", 720, 480, 1200, 800, 1800, 1200, "6寸"),
		SIX_INCH_D("3", 720, 540, 1200, 900, 1800, 1350, "大6寸"),
		SEVEN_INCH("6", 840, 600, 1400, 1000, 2100, 1500, "7寸"),
		EIGHT_INCH("7", 960, 720, 1600, 1200, 2400, 1800, "8寸"),
		TEN_INCH("10", 2000, 1600, 2400, 1920, 3000, 2400, "10寸"),
		TWELVE_INCH("12", 2244, 1650, 2690, 1980, 3366, 2480, "12寸");

		private int minLongSide;
		private int minShortSide;
		private int bestLongSide;
		private int bestShortSide;
		private int normalLongSide;
		private int normalShortSide;
		private String id;
		private String desc;

		/**
		 * Parameters come in the order min, normal, best, which differs from the field declaration
		 * order. Match new constants to this signature, not to the fields.
		 */
		PrintSizeType(String id, int minLongSide, int minShortSide, int normalLongSide, int normalShortSide,
					  int bestLongSide, int bestShortSide, String desc) {
			this.id = id;
			this.minLongSide = minLongSide;
			this.minShortSide = minShortSide;
			this.normalLongSide = normalLongSide;
			this.normalShortSide = normalShortSide;
			this.bestLongSide = bestLongSide;
			this.bestShortSide = bestShortSide;
			this.desc = desc;
		}

		public int getMinLongSide() {
			return minLongSide;
		}
		public int getMinShortSide() {
			return minShortSide;
		}

		public int getBestLongSide() {
			return bestLongSide;
		}
		public int getBestShortSide() {
			return bestShortSide;
		}

		public int getNormalLongSide() {
			return normalLongSide;
		}

		public int getNormalShortSide() {
			return normalShortSide;
		}

		public String getDesc() {
			return desc;
		}

		public String getID() {
			return id;
		}

		/**
		 * Parses the id string as an int and returns 0 if parsing fails. Every shown id is
		 * numeric, so today it returns 4, 5, 1, 2, 3, 6, 7, 10 or 12.
		 */
		public int getId() {
			try {
				return Integer.parseInt(id);
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 * Scans the values with a linear equals check. An unknown id, or null, matches nothing and
		 * gives SIX_INCH instead of null, so callers never receive null.
		 */
		public static PrintSizeType fromID(String id) {
			for (PrintSizeType size : PrintSizeType.values()) {
				if (size.getID().equals(id)) {
					return size;
				}
			}
			return PrintSizeType.SIX_INCH;
		}

	}

	public enum PrintMaterialType {
		Gloss("1", "光面"),
		Matt("2", "绒面"),
		Sufeng("3", "塑封");

		private final String id;
		private final String desc;

		private PrintMaterialType(final String id, final String desc) {
			this.id = id;
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}

		public String getID() {
			return id;
		}

		/**
		 * An unmatched or null id falls back to Gloss.
		 */
		public static PrintMaterialType fromID(String id) {
			for (PrintMaterialType m : PrintMaterialType.values()) {
				if (m.getID().equals(id)) {
					return m;
				}
			}
			return PrintMaterialType.Gloss;
		}

	}

	public enum PrintPaperType {
		Kodak("1", "柯达金尊"),
		Fuji("2", "富士晶彩"),
		ArtPaper("3", "铜版纸");

		private final String id;
		private final String desc;

		private PrintPaperType(final String id, final String desc) {
			this.id = id;
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}

		public String getID() {
			return id;
		}

		/**
		 * An unmatched or null id falls back to Kodak.
		 */
		public static PrintPaperType fromID(String id) {
			for (PrintPaperType m : PrintPaperType.values()) {
				if (m.getID().equals(id)) {
					return m;
				}
			}
			return PrintPaperType.Kodak;
		}

	}

	/**
	 * 服务器地址
	 */
	private String appAddr;
	
	/**
	 * appid(服务器)
	 */
	private String appid;

	/**
	 * 订单编号
	 * */
	private String orderno;
	
	/**
	 * Holds a PrintSizeType id string; PrintSizeType.fromID turns it back into the enum.
	 */
	private String sizetype;
	
	private String papertype;
	
	private String materialtype;

	/**
	 * Read and written only through getOrderProductType and setOrderProductType.
	 */
	private String stype;

	/**
	 * 上传页当前显示的模式
	 */
	private String appname;
	/**
	 * appdesc
	 */
	private String orderdesc;
	/**
	 * producttype(客户端)
	 */
	private String appType = "chongyin";
	
	/**
	 * 照片列表json格式数据
	 */
	private String data;
	
	/**
	 * 创建时间
	 */
	private String date;
	/**
	 * 苹果地址
	 */
	private String iphoneurl;
	
	/**
	 * Returned by getPhotocount. The setter's Javadoc calls it a shot count, which is separate
	 * from number.
	 */
	private String photocount;

	// 实际照片数量
	private String number;
	
	/**
	 * 是否直接创建成功
	 */
	private boolean quickCreate = false;
	
	/**
	 * 服务器创建结果
	 */
	private String result;

	/**
	 * 服务器创建结果说明
	 */
	private String resultDesc;
	
	/**
	 * 状态
	 */
	private String status;
	
	/**
	 * 链接地址
	 */
	private String url;

	/**
	 * Delivery number and name, read and written only through the WayNo and WayName accessors.
	 */
	private String wayno;
	private String wayname;

	private String templateno;

	private String totalprice;

	private String uploadcount;

	private String photoprice;

	private String postprice; // 邮费

	private String couponmoney; // 优惠券金额

	private String yuantotalprice; // 原价

	/**
	 * The price after discount, exposed as getPayPrice and setPayPrice.
	 */
	private String yyhtotalprice; // 优惠后价格

	private String iscommented; // 是否进行评论
	
	/**
	 * 用户userid
	 */
    private String userid;

    /**
     * Coupon id, exposed through getCouponID and setCouponID.
     */
    private String yid;

    private String uuid;

	private String ynum;

	private String ytype;
    
    // 保留用户的选择的操作状态，是否暂停
    private String userOperation;

	/**
	 * Starts at 0 in the constructor. setAppWithoutImages copies it from the source.
	 */
	private long cartId;

	private boolean ischecked;

	/**
	 * The two values userOperation takes. The constructor starts every App at NONE, and "1" marks
	 * a user pause.
	 */
	public final static String USER_OPERATION_NONE = "0";
	public final static String USER_OPERATION_PAUSE = "1";


	private final static String CARD_STATUS_UPLOAD_COMPLETE   = "名片制作完毕，快来看看吧";
	private final static String ALBUM_STATUS_UPLOAD_COMPLETE = "音乐相册制作完毕，快来看看吧";
	private final static String MV_ALBUM_STATUS_UPLOAD_COMPLETE = "音乐相册制作完毕，快来看看吧";
	private final static String ALBUM_BOOK_STATUS_UPLOAD_COMPLETE = "照片书制作完毕，快来看看吧";

    /**
     * Final, so the list object is fixed for the App's lifetime. setApp replaces its contents
     * rather than the reference.
     */
    public final ArrayList<Asset> appImages;
	
    public App()
    {
    	appImages = new ArrayList<Asset>();
    	// A new App starts as order status "0", which getStatusStr shows as ORDER_STATUS_STR_INIT.
    	this.status = ORDER_STATUS_INIT;// 本地默认为未完成
		this.cartId = 0;
		// Every new instance gets its own uuid, built from a fresh random UUID string passed
		// through MoneyFormatter.encode. setAppWithoutImages later overwrites it with the source's
		// uuid.
		this.uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
    	// Repeats the field initializer, so appType is "chongyin" even if the initializer is
    	// edited.
    	this.appType = "chongyin";
		setUserOperation(USER_OPERATION_NONE);
    }

	/**
	 * 解析服务器返回的作品创建结果
	 * @param s  服务器返回的json
	 * @return App，s为空时返回null
	 */
	public static App parseAlbum(String s) throws JSONException {
		// Null or empty input returns null before any parsing. Malformed JSON makes JSONObject
		// throw JSONException to the caller.
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		App app = new App();
		JSONObject object = new JSONObject(s);
		// optString returns "" for a missing key, so a reply without "result" is treated as a
		// failure by the "0" check below.
		app.setResult(object.optString("result"));
		app.setResultDesc(object.optString("resultdesc"));
		// Any result other than "0" returns an App carrying only result, resultDesc and the
		// constructor defaults.
		if (!"0".equals(app.getResult())) {
			return app;
		}
		JSONObject dataObject = object.optJSONObject("data");
		if (dataObject != null) {
			// The same workno goes into both orderNo and appid. A non-empty workno therefore makes
			// isAlbumCreateOK and isToCreateOK true. A missing one stores "", which
			// TextUtils.isEmpty treats as not created.
			app.setOrderNo(dataObject.optString("workno"));
			app.setAppid(dataObject.optString("workno"));
		}
		return app;
	}
    

	/**
	 * @return {@link #stype}
	 */
	public String getOrderProductType() {
		return stype;
	}


	/**
	 * @param stype {@link #stype}
	 */
	public void setOrderProductType(String stype) {
		this.stype = stype;
	}

	/**
	 * @return {@link #appAddr}
	 */
	public String getAppAddr() {
		return appAddr;
	}

	/**
	 * @param appAddr {@link #appAddr}
	 */
	public void setAppAddr(String appAddr) {
		this.appAddr = appAddr;
	}

	/**
	 * @return {@link #appid}
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * @param appid {@link #appid}
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @return the SizeType
	 */
	public String getSizeType() {
		return sizetype;
	}

	/**
	 * @param sizetype {@link #sizetype}
	 */
	public void setSizeType(String sizetype) {
		this.sizetype = sizetype;
	}

	/**
	 * @return the PaperType
	 */
	public String getPaperType() {
		return papertype;
	}

	/**
	 * @param papertype {@link #papertype}
	 */
	public void setPaperType(String papertype) {
		this.papertype = papertype;
	}

	public String getMaterialType() {
		return materialtype;
	}

	public void setMaterialType(String materialtype) {
		this.materialtype = materialtype;
	}

	/**
	 * The upload mode is kept in the appname field. Its expected values are the UPLOAD_MODE_*
	 * constants.
	 */
	public String getUploadMode() {
		return appname;
	}

	public void setUploadMode(String appname) {
		this.appname = appname;
	}

	/**
	 * @return {@link #orderno}
	 */
	public String getOrderNo() {
		return orderno;
	}

	/**
	 * @param orderno {@link #orderno}
	 */
	public void setOrderNo(String orderno) {
		this.orderno = orderno;
	}

	/**
	 * @return {@link #orderdesc}
	 */
	public String getOrderDesc() {
		return this.orderdesc;
	}

	/**
	 * @param  orderdesc the {@link #orderdesc} to set
	 */
	public void setOrderDesc(String orderdesc) {
		this.orderdesc = orderdesc;
	}
	/**
	 * @return the appType
	 */
	public String getProductType() {
		return appType;
	}

	/**
	 * @param appType {@link #appType}
	 */
	public void setProductType(String appType) {
		// Null is stored as null with no default, so later isMv-style checks receive null.
		if (null == appType) {
			this.appType = null;
			return ;
		}

		// Maps legacy names to current ones: "default" becomes "chongyin", "albumbook" becomes
		// "photobook" and "album" becomes "musicalbum". Any other value is kept as given, for
		// example "photobook" stays "photobook".
		switch (appType) {
			case "default":
				this.appType = "chongyin";
				break;
			case "albumbook":
				this.appType = "photobook";
				break;
			case "album":
				this.appType = "musicalbum";
				break;
			default:
				this.appType = appType;
				break;
		}
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param data {@link #data}
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @return {@link #date}
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date {@link #date}
	 */
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getIphoneurl() {
		return iphoneurl;
	}
	public void setIphoneurl(String iphoneurl) {
		this.iphoneurl = iphoneurl;
	}
	public String getPhotocount() {
		return photocount;
	}
	/**
	 *
	 * @param photocount 拍片数
	 */
	public void setPhotocount(String photocount) {
		this.photocount = photocount;
	}

	/**
	 * @return {@link #number}
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number {@link #number}
	 */
	public void setNumber(String number) {
		this.number = number;
	}


	/**
	 * @return {@link #quickCreate}
	 */
	public boolean isQuickCreate() {
		return quickCreate;
	}

	/**
	 * @param quickCreate {@link #quickCreate}
	 */
	public void setQuickCreate(boolean quickCreate) {
		this.quickCreate = quickCreate;
	}

	/**
	 * @return {@link #result}
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result {@link #result}
	 */
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * @return {@link #resultDesc}
	 */
	public String getResultDesc() {
		return resultDesc;
	}

	/**
	 * @param resultDesc  {@link #resultDesc}
	 */
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * @return {@link #status}
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * @param status {@link #status}
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * 服务器返回的创建结果是否成功
	 * @return boolean
	 */
	public boolean isParseOK()
	{
		// Uses the same "0" success rule as parseAlbum.
		return "0".equals(this.getResult());
	}
	/**
	 * 是否创建服务器成功
	 * @return boolean
	 */
	public boolean isAlbumCreateOK() {
		// Either field being non-empty counts as created, so a userid alone is enough here.
		return (!TextUtils.isEmpty(this.userid)) || (!TextUtils.isEmpty(this.appid));
	}
	
	/**
	 * 是否创建服务器成功，是否到上传图片步骤了
	 * @return boolean
	 */
	public boolean isToCreateOK() {
		// Stricter than isAlbumCreateOK: a userid counts only together with a non-empty appAddr. A
		// non-empty appid is enough on its own.
		return (!TextUtils.isEmpty(this.userid) && !TextUtils.isEmpty(this.appAddr)) 
				|| (!TextUtils.isEmpty(this.appid));
	}
	
	/**
	 * @return {@link #url}
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * @param url {@link #url}
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setTemplateno(String templateno) {
		this.templateno = templateno;
	}

	public String getTemplateno() {
		return this.templateno;
	}

	public void setWayNo(String wayno)
	{
		this.wayno = wayno;
	}

	public String getWayNo() {
		return wayno;
	}

	public void setWayName(String wayName) {
		this.wayname = wayName;
	}

	public String getWayName() {
		return wayname;
	}

	/**
	 * @return {@link #totalprice}
	 */
	public String getTotalprice() {
		return totalprice;
	}

	/**
	 * @param  totalprice {@link #totalprice}
	 */
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	/**
	 * @return {@link #uploadcount}
	 */
	public String getUploadcount() {
		return uploadcount;
	}

	/**
	 * @param uploadcount {@link #uploadcount}
	 */
	public void setUploadcount(String uploadcount) {
		this.uploadcount = uploadcount;
	}

	/**
	 * @return {@link #photoprice}
	 */
	public String getPhotoPrice() {
		return photoprice;
	}

	/**
	 * @param photoprice {@link #photoprice}
	 */
	public void setPhotoPrice(String photoprice) {
		this.photoprice = photoprice;
	}

	/**
	 * @return {@link #postprice}
	 */
	public String getPostprice() {
		return postprice;
	}

	/**
	 * @param postprice  {@link #postprice}
	 */
	public void setPostprice(String postprice) {
		this.postprice = postprice;
	}

	/**
	 * @return {@link #couponmoney}
	 */
	public String getCouponMoney() {
		return couponmoney;
	}

	/**
	 * @param couponmoney {@link #couponmoney}
	 */
	public void setCouponMoney(String couponmoney) {
		this.couponmoney = couponmoney;
	}

	/**
	 * @param yuantotalprice  {@link #yuantotalprice}
	 */
	public void setYuanTotalPrice(String yuantotalprice) {
		this.yuantotalprice = yuantotalprice;
	}

	public void setPayPrice(String num) {
		this.yyhtotalprice = num;
	}

	public String getPayPrice() {
		return yyhtotalprice;
	}

	/**
	 * 优惠券id
	 * @param yid
	 *            String
	 */
	public void setCouponID(String yid) {
		this.yid = yid;
	}

	/**
	 * 优惠券id
	 *
	 * @return String
	 */
	public String getCouponID() {
		return this.yid;
	}

	public void setIsCommented(String iscommented) {
		this.iscommented = iscommented;
	}

	public boolean getIsChecked() {
		return this.ischecked;
	}

	public void setIsChecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getIsCommented() {
		return this.iscommented;
	}
	/**
	 * @return 选中的照片数量
	 */
	public int getSelectedNum() {
		// Counts images whose isSeleted flag is set. An empty list gives 0.
		int count=0;

		for(Asset asset : this.appImages){
			if(asset.isSeleted)
				count++;
		}
		return count;
	}
	
	/**
	 * @return {@link #userid}
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid  {@link #userid}
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid  {@link #uuid}
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * 保留用户的选择的操作状态
	 * @return String
	 */
	public String getUserOperation() {
		return userOperation;
	}


	/**
	 * 保留用户的选择的操作状态
	 * @param userOperation  {@link #userOperation}
	 */
	public void setUserOperation(String userOperation) {
		this.userOperation = userOperation;
	}


	@Override
	@NonNull
	public String toString() {
		// Prints only identity and state fields, leaving prices and image data out of logs.
		return "App [appid=" + appid + ", producttype=" + appType
				+ ", orderno=" + orderno + ", status=" + status
				+ ", userid=" + userid + ", uuid=" + uuid + ", cartId=" + cartId
				+ "]";
	}
	
	/**
	 * @return the String status
	 */
	public final String getStatusStr() 
	{
		// Delegates to the static overload with this App's current status.
		return getStatusStr(this.status);
	}
	
	/**
	 * 获取总状态说明
	 * @param status  text
	 * @return String
	 */
	public static String getStatusStr(String status)
	{
		// Null or empty status returns "" before any equals call.
		String str = "";
		
		if(TextUtils.isEmpty(status))
			return str;

		// Order codes are tested first and then work codes. The two ranges never overlap, so the
		// order does not change the result. An unmatched value such as "-1" or "3013" leaves str
		// as "".
		if(status.equals(ORDER_STATUS_INIT)) {
			str = ORDER_STATUS_STR_INIT;
		}else if(status.equals(ORDER_STATUS_NEEDSUBMIT)) {
			str = ORDER_STATUS_STR_NEEDSUBMIT;
		}else if(status.equals(ORDER_STATUS_SUBMITOVER)) {
			str = ORDER_STATUS_STR_SUBMITOVER;
		}else if(status.equals(ORDER_STATUS_PAY)) { // STATUS_PAY
			str = ORDER_STATUS_STR_PAY;
		}else if(status.equals(ORDER_STATUS_CANCEL)) { // STATUS_CANCEL = 4;
			str = ORDER_STATUS_STR_CANCEL;
		}else if(status.equals(ORDER_STATUS_PRODUCE)) {
			str = ORDER_STATUS_STR_PRODUCE;
		}else if(status.equals(ORDER_STATUS_SEND)) {
			str = ORDER_STATUS_STR_SEND;
		}else if(status.equals(ORDER_STATUS_SUCCESS)) {
			str = ORDER_STATUS_STR_SUCCESS;
		}else if (status.equals(ORDER_STATUS_CLOSED)) {
			str = ORDER_STATUS_STR_CLOSED;
		}else if(status.equals(APP_STATUS_UNKNOW)) {
			// 未知
			str = APP_STATUS_STR_UNKNOW;
		} else if(status.equals(APP_STATUS_LOCAL_QUEUE)) {
			// 队列等待上传
			str = APP_STATUS_STR_LOCAL_QUEUE;
		} else if(status.equals(APP_STATUS_CREATING)) {
			// 服务器创建中
			str = APP_STATUS_STR_CREATING;
		} else if(status.equals(APP_STATUS_CREATE_FAILED)) {
			// 创建订单失败
			str = APP_STATUS_STR_CREATE_FAILED;
		} else if(status.equals(APP_STATUS_CREATE_SUCCESS)) {
			// 创建订单成功
			str = APP_STATUS_STR_CREATE_SUCCESS;
		} else if(status.equals(APP_STATUS_UPLOAD_FAILED)) {
			// 上传失败
			str = APP_STATUS_STR_UPLOAD_FAILED;
		} else if(status.equals(APP_STATUS_UPLOADING_ASSET)) { // 上传图片中...
			str = APP_STATUS_STR_UPLOADING_ASSET;
		} else if(status.equals(APP_STATUS_UPLOAD_ASSET_FAILED)) { // 上传部分失败
			str = APP_STATUS_STR_UPLOAD_ASSET_FAILED;
		} else if(status.equals(APP_STATUS_CANCEL)) { // 暂停
			str = APP_STATUS_STR_CANCEL;
		} else if(status.equals(APP_STATUS_SUBMIT)) { // 单子已确认
			str = APP_STATUS_STR_SUBMIT;
		} else if(status.equals(APP_STATUS_DELETEING)) { // 正在取消
			str = APP_STATUS_STR_DELETEING;
		} else if(status.equals(APP_STATUS_UPLOAD_COMPLETE)) { // 上传完毕
			str = APP_STATUS_STR_UPLOAD_COMPLETE;
		} else if(status.equals(APP_STATUS_DELETED)) { // 已删除
			str = APP_STATUS_STR_DELETED;
		}
		return str;
	}


	/**
	 * getAlbumFinishStr and getMvAlbumFinishStr return constants holding the same text.
	 */
	public static String getAlbumFinishStr() {
		return ALBUM_STATUS_UPLOAD_COMPLETE;
	}

	public static String getCardFinishStr() {
		return CARD_STATUS_UPLOAD_COMPLETE;
	}

	public static String getMvAlbumFinishStr() {
		return MV_ALBUM_STATUS_UPLOAD_COMPLETE;
	}

	public static String getAlbumBookFinishStr() {
		return ALBUM_BOOK_STATUS_UPLOAD_COMPLETE;
	}


	public boolean isMv() {
		// Each kind check passes the stored appType, already normalised by setProductType, to
		// FeatureConfig.
		return FeatureConfig.isMvAlbum(appType);
	}

	public boolean isAlbum() {
		return FeatureConfig.isMusicAlbum(appType);
	}

	public boolean isBook() {
		return FeatureConfig.isPhotoBook(appType);
	}

	public boolean isCard() {
		return FeatureConfig.isNameCard(appType);
	}

	public boolean isArticle() {
		return FeatureConfig.isTuwen(appType);
	}

	public void setApp(App app) {
		// A null source is ignored, and this App keeps its own images and fields.
		if (null == app) return;

		setAppWithoutImages(app);
    	// Clearing then adding is needed because appImages is final and cannot be reassigned. The
    	// list now holds the same Asset objects as the source's list.
    	this.appImages.clear();
    	this.appImages.addAll(app.appImages);
    }


	public boolean setAppWithoutImages(App app)
	{
		// Returns false for a null source with nothing changed, and true after copying.
		if (null == app) return false;
	
		// Field assignments only, with no normalisation, so appType is taken exactly as the source
		// holds it. stype, templateno, yuantotalprice and yid are not copied and keep this App's
		// values.
		this.userOperation = app.userOperation;
		    	
		this.appAddr = app.appAddr;		//服务器地址
		this.appid = app.appid;			//appid
		this.orderno = app.orderno;
		this.sizetype = app.sizetype;
		this.papertype = app.papertype;		
		this.materialtype = app.materialtype;
		this.appname = app.appname;	//appname
		this.orderdesc = app.orderdesc; // orderdesc
		this.appType = app.appType;//producttype
		this.data = app.data;			 	
		this.date = app.date;
		this.iphoneurl = app.iphoneurl;
		this.photocount = app.photocount;
		this.number = app.number;
		
		this.quickCreate = app.quickCreate;
    	this.result = app.result;		//创建返回结果(0正确获取)
    	this.resultDesc = app.resultDesc;  //服务器返回的结果说明
    	
		this.status = app.status;		//状态
		this.url = app.url;	//链接地址
    	this.userid = app.userid;		//用户Id
    	// Overwrites the uuid made in this App's constructor, so both objects then share one uuid.
    	this.uuid = app.uuid;

   		this.photoprice = app.photoprice;
		this.couponmoney = app.couponmoney;
		this.totalprice = app.totalprice;
		this.yyhtotalprice = app.yyhtotalprice;
    	this.uploadcount = app.uploadcount;
    	this.postprice = app.postprice;
    	this.wayno = app.wayno;
    	this.wayname = app.wayname;
    	this.iscommented = app.iscommented;
		// ischecked and cartId are copied as well, so a copied App keeps its selection and cart
		// id.
		this.ischecked = app.ischecked;
    	this.cartId = app.cartId;

    	return true;
	}

	public void setCartId(long cartId) {
		this.cartId = cartId;
	}

	public long getCartId() {
		return this.cartId;
	}

}
