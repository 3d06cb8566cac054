/*
 * Holds one local photo's print-order state: its file path and source dimensions, upload status,
 * print options (copies, layout, date stamp, brightness, contrast) and the crop and transform
 * applied to it. setCropSize drives the geometry. It reads missing image dimensions from the file,
 * takes long and short target sides from a CustomSize, derives a centred crop with calcuCropRect
 * and caches the size classification in mPhotoSize. getTranPointFOri and getTranPointFExif then
 * turn the stored crop into a centre offset, rotated by the EXIF orientation. The object travels
 * as a Parcelable, whose constructor and writeToParcel must keep the same field order, and as
 * Serializable, where smallUri is dropped.
 */
package com.pririto.custom.define;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TimeUtils;

public class Asset implements java.io.Serializable, Parcelable {

    /**
     * Integer codes stored in the status field; getStatusStr maps the same codes, given as
     * strings, plus 5 to display labels.
     */
    public static class UploadStatus {
        //-1失败
        public static final int FAILED = -1;
        //0待上传
        public static final int WAITING = 0;
        //1上传中
        public static final int UPLOADING = 1;
        //2上传成功
        public static final int SUCCESS = 2;
        //3已删除
        public static final int DELETED = 3;
        //4处理中
        public static final int PROCESSING = 4;
    }

    /**
     * Pairs an integer setting with a float; the no-argument form starts them at 50 and 0f.
     */
    public static class Filter implements java.io.Serializable{

        private static final long serialVersionUID = 1L;
        public int value;
        public float valueF;

        public Filter(){
            this(50,0f);
        }

        public Filter(int value,float valueF){
            this.value = value;
            this.valueF = valueF;
        }
    }

    private static final long serialVersionUID = 1L;

    public boolean isSeleted = false;
    public int status = 0;//0待上传 1上传中 2上传成功 3.已删除

    private String appuuid;
    private String assetuuid;
    private String date;
    private String height;
    private String index;
    private String photoid;
    private String pic;
    /**
     * Local file path; it is final, so a constructor sets it once and file() reads it.
     */
    private final String sdcardPath;
    private String smallpic;
    private String type;
    private String video;
    private String width;
    private String mime;

    /**
     * Transform values set together by setCompMatrix; scale starts at 1, so an untouched asset is
     * unscaled.
     */
    public float tranX = 0f;
    public float tranY = 0f;
    public float scale = 1f;
    public float rotate = 0f;

    private float contrast;
    private float brightness;
    /**
     * Older brightness slot: getBrightness moves a non-zero value from here into brightness while
     * brightness is still 0, and setBrightness keeps both in step.
     */
    private float contrastValue = 0f;
    private int printNum = 1;
    private int plasticPackage = 0;
    private int printLayout = 0;
    private int dateFlag;
    private String dateStr;
    private int tryNum = 0;
    private int section = 1;
    private long takeTime;

    public static final int MAX_TRY_NUM = 2;



    /**
     * Thumbnail URI; transient, so Java serialization drops it, while writeToParcel still carries
     * it.
     */
    public transient Uri smallUri;

    public long getDetailModifyTime() {
        return detailModifyTime;
    }

    public void setDetailModifyTime(long detailModifyTime) {
        this.detailModifyTime = detailModifyTime;
    }

    private long detailModifyTime = 0;

    public int isPlasticPackage() {
        return plasticPackage;
    }

    public void setPlasticPackage(int plasticPackage) {
        this.plasticPackage = plasticPackage;
    }

    public int getPrintLayout() {
        return printLayout;
        }

    public void setPrintLayout(int printLayout) {
        this.printLayout = printLayout;
    }

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    //长边 短边
    public Asset(String sdcardPath,int srcWidth,int srcHeight){
        super();
        this.sdcardPath = sdcardPath;

        // Stores the larger input as the long side (minWidth) and the smaller as the short side
        // (minHeight), so 3000 and 4000 give 4000 and 3000. srcWidth and srcHeight stay 0 here, so
        // setCropSize later reads them from the file.
        this.minWidth = srcWidth <srcHeight?srcHeight:srcWidth;
        this.minHeight = srcWidth <srcHeight?srcWidth:srcHeight;
    }

    public Asset(String sdcardPath,String timeString,int width,int height,int orientation){
        super();
        this.sdcardPath = sdcardPath;
        this.srcWidth = width;
        this.srcHeight  =height;
        this.date  =  timeString;
        this.orientation = orientation;

        // Unlike the size-only constructor, this one assigns a fresh assetuuid.
        this.setAssetuuid(MoneyFormatter.newUuid());

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other misaligns every later read.
     */
    protected Asset(Parcel in) {
        isSeleted = in.readByte() != 0;
        status = in.readInt();
        appuuid = in.readString();
        assetuuid = in.readString();
        date = in.readString();
        height = in.readString();
        index = in.readString();
        photoid = in.readString();
        pic = in.readString();
        sdcardPath = in.readString();
        smallpic = in.readString();
        type = in.readString();
        video = in.readString();
        width = in.readString();
        contrastValue = in.readFloat();
        printNum = in.readInt();
        plasticPackage = in.readInt();
        printLayout = in.readInt();
        dateFlag = in.readInt();
        dateStr = in.readString();
        takeTime = in.readLong();
        brightness = in.readFloat();
        contrast = in.readFloat();
        rotate = in.readFloat();
        tryNum = in.readInt();
        section = in.readInt();
        detailModifyTime = in.readLong();
        orientation = in.readInt();
        srcWidth = in.readInt();
        srcHeight = in.readInt();
        minWidth = in.readInt();
        minHeight = in.readInt();
        cropRectLeft = in.readInt();
        cropRectTop = in.readInt();
        cropRectRight = in.readInt();
        cropRectBottom = in.readInt();
        mCustomSize = in.readParcelable(CustomSize.class.getClassLoader());
        mPhotoSize = in.readInt();
        tranX = in.readFloat();
        tranY = in.readFloat();
        scale = in.readFloat();
        isAnimate = (in.readByte() != 0);
        mime = in.readString();
        smallUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    /**
     * Accepts only the six listed image MIME strings; null or anything else, such as a GIF type,
     * returns false.
     */
    public boolean isSupportPrint(){
        if(mime==null) return false;

        switch (mime){
            case "image/heic":
            case "image/heif":
            case "image/jpeg":
            case "image/webp":
            case "image/jpg":
            case "image/png":
            return true;
            default:
                return false;
        }
    }

    public boolean isHeicOrWebp(){
        return isHeicOrWebp(mime);
    }

    /**
     * A null or empty MIME returns false; webp, heic and heif match, while jpeg and png do not.
     */
    public static boolean isHeicOrWebp(String mime){
        if (TextUtils.isEmpty(mime)) return false;
        return "image/webp".equals(mime) ||
                "image/heic".equals(mime) ||
                "image/heif".equals(mime);
    }

    public String file(){
        return sdcardPath;
    }
    
    public String getAppuuid() {
        return appuuid;
    }



    public String getAssetuuid() {
        return assetuuid;
    }



    /**
     * Migrates a value held only in contrastValue. When brightness is 0 and contrastValue is 0.3,
     * this call sets brightness to 0.3 and clears contrastValue, so reading the value changes
     * state and the next writeToParcel sends the moved value.
     */
    public float getBrightness() {
        if(0==brightness&&0!=this.contrastValue){
            brightness = contrastValue;
            contrastValue = 0f;
        }
        return brightness;
    }



    public float getContrast() {
        return contrast;
    }

    /**
     * Builds a new Rect on each call from the four stored edges, so changing the result does not
     * alter the asset; all-zero edges give an empty rect.
     */
    public Rect getCropRect() {
        return new Rect(cropRectLeft,cropRectTop,cropRectRight,cropRectBottom);
    }

    public int getCropRectBottom() {
        return cropRectBottom;
    }

    public int getCropRectLeft() {
        return cropRectLeft;
    }

    public int getCropRectRight() {
        return cropRectRight;
    }

    public int getCropRectTop() {
        return cropRectTop;
    }

    public CustomSize getCropSize() { return mCustomSize; }

    public String getDate() {
        return date;
    }

    public int getDateFlag() {
        return dateFlag;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getHeight() {
        return height;
    }

    public String getIndex() {
        return index;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPhotoid() {
        return photoid;
    }


    public String getPic() {
        return pic;
    }



    public float getRotate() {
        return rotate;
    }

    public int getSection() {
        return section;
    }


    /**
     * Computed lazily and cached. When takeTime is 0 or less, the date string is parsed with
     * PhotoLoader.dateFormat (0 if date is empty), and that estimate plus the file path go to
     * FileUtils.resolveTakenTime. A result still 0 or less is recomputed on the next call.
     */
    public long getTakenTime(){
        if(takeTime<=0){
            long time = 0;
            if(!TextUtils.isEmpty(date)) {
                time =  TimeUtils.parseToMillis(date, PhotoLoader.dateFormat);
            }
            takeTime =  FileUtils.resolveTakenTime(file(),time);
        }
        return takeTime;
    }

    public String getSmallpic() {
        return smallpic;
    }

    /**
     * Holds the long side read by getLongSide; minHeight holds the short side read by
     * getShortSide.
     */
    private int minWidth;

    /**
     * Returns how far the source centre lies from the crop centre, or null when the source
     * dimensions are unknown or the crop is empty. With a 4000x3000 source cropped to
     * (0,166,4000,2833), x is 2000 - 2000 = 0 and y is 1500 - 1499.5 = 0.5.
     */
    public PointF getTranPointFOri(){
        PointF pointF = null;
        if(getSrcWidth()>0&&getSrcHeight()>0){

            Rect rect = getCropRect();

            if(rect.isEmpty()) return null;
            float x = getSrcWidth()*0.5f - rect.exactCenterX()  ;
            float y = getSrcHeight()*0.5f - rect.exactCenterY();

            pointF = new PointF(x,y);
        }
        return pointF;
    }


    /**
     * Rotates the offset from getTranPointFOri to match the EXIF orientation. An input of (10,20)
     * becomes (-20,10) at 90, (-10,-20) at 180 and (20,-10) at 270; any other orientation,
     * including 0, passes it through unchanged.
     */
    public PointF getTranPointFExif(){
        PointF in = getTranPointFOri();
        PointF pointF = null;
        if(in==null) return null;

        if(90==getOrientation()){
            pointF = new PointF(-in.y,in.x);
        }else if(180==getOrientation()){
            pointF = new PointF(-in.x,-in.y);
        }else if(270==getOrientation()){
            pointF = new PointF(in.y,-in.x);
        }else{
            pointF = new PointF(in.x,in.y);
        }
        return pointF;
    }

    private void setLongSide(int side) {
        this.minWidth = side;
    }

    private void setShortSide(int side) {
        this.minHeight = side;
    }

    public int getLongSide() {
        return minWidth;
    }

    public int getShortSide() {
        return minHeight;
    }

    public int getTryNum() {
        return tryNum;
    }

    public String getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }

    public String getWidth() {
        return width;
    }

    private int orientation;

    private CustomSize mCustomSize;
    /**
     * -1 marks the size classification as not yet computed, which forces setCropSize to recompute
     * even for an equal CustomSize.
     */
    private int mPhotoSize = -1;

    private boolean isAnimate;
    private int srcWidth;
    private int srcHeight;
    private int minHeight;

    private int cropRectLeft;

    private int cropRectTop;

    private int cropRectRight;

    private int cropRectBottom;

    public boolean isAnimate() {
        return isAnimate;
    }

    /**
     * Each layout check compares printLayout with a fixed code: 1 for isBlankMode, 0 (the default)
     * for isClipMode and 4 for isClipScaleRotateMode, while needProcess is false only for 2.
     */
    public boolean isBlankMode(){
        return 1 == printLayout;
    }

    public boolean isClipMode(){
        return printLayout ==0;
    }

    public boolean isClipScaleRotateMode(){
        return 4 ==printLayout;
    }

    public boolean needProcess(){
        return 2 !=printLayout;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public void setAppuuid(String appuuid) {
        this.appuuid = appuuid;
    }

    public void setAssetuuid(String assetuuid) {
        this.assetuuid = assetuuid;
    }

    /**
     * Writes both brightness and contrastValue, so the migration in getBrightness finds nothing
     * left to move.
     */
    public void setBrightness(float brightness) {
        this.contrastValue = brightness;
        this.brightness = brightness;
    }

    public void setCompMatrix(float tranX,float tranY,float s,float rotate){
        this.tranX = tranX;
        this.tranY = tranY;
        this.scale = s;
        this.rotate = rotate;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    /**
     * A null rect zeroes all four edges, which makes getCropRect empty and makes getTranPointFOri
     * return null.
     */
    public void setCropRect(Rect rect){

        if(rect==null){
            this.cropRectLeft = 0;
            this.cropRectTop = 0;
            this.cropRectRight = 0;
            this.cropRectBottom = 0;
        }else{
            this.cropRectLeft = rect.left;
            this.cropRectTop = rect.top;
            this.cropRectRight = rect.right;
            this.cropRectBottom = rect.bottom;
        }
    }

    /**
     * Looks up the CustomSize for a print size type and applies it through the overload below.
     */
    public int setCropSize(App.PrintSizeType printSizeType) {
        return setCropSize(CustomSize.get(printSizeType));
    }

    /**
     * Returns the size classification from CustomSize.calculateSizeType and recomputes only when
     * the size changed or was never classified. A null size returns 0 and changes nothing. An
     * empty path stores the size, sets mPhotoSize to 0 and returns 0, so later calls with the same
     * size return the cached 0.
     */
    public int setCropSize(CustomSize customSize){
        int photoType = 0;

        if(customSize==null) return photoType;

        CustomSize size = customSize;
        if (mCustomSize==null || !mCustomSize.equals(size) || -1==mPhotoSize) {
            mCustomSize = size;

            String path = file();
            if(TextUtils.isEmpty(path)) {
                mPhotoSize = 0;
                return photoType;
            }

            // Dimensions must be known before calcuCropRect runs, because it returns null for
            // non-positive sizes; they are read from the file only when missing.
            if(getSrcWidth()<=0||getSrcHeight()<=0) {
                Point point = BitmapUtils.getImageSize(path);
                setSrcWidth(point.x);
                setSrcHeight(point.y);
            }
            this.setLongSide(mCustomSize.getBestLongSide());
            this.setShortSide(mCustomSize.getBestShortSide());
            // A null result from calcuCropRect zeroes the stored crop through setCropRect(Rect).
            setCropRect(calcuCropRect());
            mPhotoSize = Asset.isImageSizeFit(getSrcWidth(), getSrcHeight(), mCustomSize);
            photoType =  mPhotoSize;
        } else {
            photoType = mPhotoSize;
        }

        return photoType;
    }

    //按长短边比例计算源图的裁剪区域，尺寸无效时返回null
    public Rect calcuCropRect(){
        Rect rect = null;
        if(srcWidth>0&&srcHeight>0&&minWidth>0&&minHeight>0) {
            rect = calcuCropRect(srcWidth, srcHeight, minWidth, minHeight);
        }
        return rect;
    }

    /**
     * Delegates to customSize.calculateSizeType, so customSize must be non-null.
     */
    public static int isImageSizeFit(int width, int height,CustomSize customSize) {
        return customSize.calculateSizeType(width,height);
    }

    /**
     * Returns 1 or 0. For orientation 0 or 180 it is 1 when the source is wider than tall; for any
     * other orientation the test is inverted, so a 4000x3000 source at 90 gives 0.
     */
    public int isH(){
        if(orientation==0||orientation==180){
            //相当于竖着的资源
            return getSrcHeight()<getSrcWidth()?1:0;
        }else{
            //相当于横的资源
            return getSrcHeight()<getSrcWidth()?0:1;
        }
    }

    /**
     * Centres the largest crop with the target aspect ratio inside the source; for positive sides
     * the ratio is long over short, at least 1. A 4000x3000 source with sides 6 and 4 (ratio 1.5)
     * is less elongated than 1.5, so its height becomes 4000/1.5 = 2666.67 and the rect is
     * (0,166,4000,2833). A 3000x4000 source keeps its full height and gets width 2666.67, giving
     * (166,0,2833,4000); a square source also gets a portrait crop.
     */
    public static Rect calcuCropRect(int srcWidth,int srcHeight,int minWidth,int minHeight){
        float srcLong = srcWidth;
        float srcShort = srcHeight;
        float longSide = minWidth;
        float shortSide = minHeight;

        float ratio= 1f;
        if(longSide < shortSide) {
            ratio = shortSide / longSide;
        }else{
            ratio = longSide / shortSide;
        }

        Rect rect = null;
        if(srcLong > srcShort){
            //先把长边截短
            if (srcLong / srcShort > ratio) {
                float width = srcShort *ratio;
                rect = new Rect((int)((srcLong-width)/2f),0,(int)((srcLong+width)/2),(int)(srcShort));

            } else {
                float height = srcLong/ratio;
                rect = new Rect(0,(int)((srcHeight-height)/2f),(int)srcLong,(int)((srcShort+height)/2));
            }
        }else{
            //先把短边截短
            if (srcShort / srcLong > ratio) {
                float height = srcLong*ratio;
                rect = new Rect(0,(int)((srcShort-height)/2f),(int)srcLong,(int)((srcShort+height)/2));
            } else {
                float width = srcShort/ratio;
                rect = new Rect((int)((srcLong-width)/2f),0,(int)((srcLong+width)/2),(int)(srcShort));
            }
        }

        return rect;
    }




    /**
     * Returns the smallest origin-anchored rect with the target ratio that contains the source, by
     * growing its shorter dimension. At ratio 1.5, 4000x3000 gives 4500x3000 and 4000x1000 gives
     * 4000x2666.67. A square or taller source gets a portrait rect, such as 3000x4500 for
     * 3000x4000.
     */
    public static RectF calculateShowRectF(float srcLong,float srcShort,float longSide,float shortSide){
        float ratio;
        if(longSide >= shortSide) {
            ratio = longSide / shortSide;
        }else{
            ratio = shortSide / longSide;
        }
        if(srcLong > srcShort){
            if (srcLong / srcShort > ratio) {
                return new RectF(0,0,srcLong,srcLong / ratio);
            } else {
                return new RectF(0,0,srcShort * ratio,srcShort);
            }
        }else{
            if (srcShort / srcLong > ratio) {
                return new RectF(0,0,srcShort / ratio,srcShort);
            } else {
                return new RectF(0,0,srcLong,srcLong * ratio);
            }
        }
    }

    /**
     * Performs the same computation as calculateShowRectF and returns an equal rect for equal
     * inputs.
     */
    public static RectF calculateRoundRect(float srcLong,float srcShort,float longSide,float shortSide){
        float ratio;
        if(longSide >= shortSide) {
            ratio = longSide / shortSide;
        }else{
            ratio = shortSide / longSide;
        }
        if(srcLong > srcShort){
            if (srcLong / srcShort > ratio) {
                return new RectF(0,0,srcLong,srcLong / ratio);
            } else {
                return new RectF(0,0,srcShort * ratio,srcShort);
            }
        }else{
            if (srcShort / srcLong > ratio) {
                return new RectF(0,0,srcShort / ratio,srcShort);
            } else {
                return new RectF(0,0,srcLong,srcLong * ratio);
            }
        }
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public int getSrcWidth() {
        return srcWidth;
    }

    public boolean isDrawDate(){
        return dateFlag>0;
    }


    public void setCropRect(int left,int top,int right,int bottom){
    cropRectLeft = left;
    cropRectTop = top;
    cropRectRight = right;
    cropRectBottom = bottom;
}
    public void setDate(String date){
        this.date = date;
    }

    public void setDateFlag(int dateFlag) {
        this.dateFlag = dateFlag;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setOrientation(int orientation){
        this.orientation = orientation;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setSection(int section) {
        this.section = section;
    }


    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public void setTryNum(int tryNum) { this.tryNum = tryNum; }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setWidth(String width) {
        this.width = width;
    }


    /**
     * Maps a status code given as a string, -1 through 5, to its Chinese display label; null,
     * empty or any other text yields an empty string.
     */
    public static String getStatusStr(String status) {
        String rstr = "";
        if (android.text.TextUtils.isEmpty(status))
            return rstr;
        if (status.equals(String.valueOf(-1))) {
            rstr = "失败";
        } else if (status.equals(String.valueOf(0))) {
            rstr = "待上传";
        } else if (status.equals(String.valueOf(1))) {
            rstr = "上传中";
        } else if (status.equals(String.valueOf(2))) {
            rstr = "上传成功";
        } else if (status.equals(String.valueOf(3))) {
            rstr = "已删除";
        } else if (status.equals(String.valueOf(4))) {
            rstr = "处理中";
        } else if (status.equals(String.valueOf(5))) {
            rstr = "处理完毕";
        }
        return rstr;
    }


    /**
     * Lists only the two uuids, the status and the path, leaving out crop and print settings.
     */
    @Override
    public
    @NonNull
    String toString() {
        return "Asset [ouuid=" + this.appuuid
                + ", uuid=" + this.assetuuid + ", state=" + this.status + ", path="
                + this.sdcardPath
                +"]";
    }

    /**
     * Fills dateStr only when it is empty, formatting the taken time with the default pattern;
     * this may trigger the lazy file lookup in getTakenTime.
     */
    public void updateDefaultDateStr() {
        if(!TextUtils.isEmpty(getDateStr())){
            return;
        }
        setDateStr(com.pririto.custom.util.TimeUtils.formatTime(getTakenTime(), util.DatePattern.DEFAULT));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. contrastValue goes before
     * brightness, so both survive and the migration in getBrightness still works after a round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSeleted ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(appuuid);
        dest.writeString(assetuuid);
        dest.writeString(date);
        dest.writeString(height);
        dest.writeString(index);
        dest.writeString(photoid);
        dest.writeString(pic);
        dest.writeString(sdcardPath);
        dest.writeString(smallpic);
        dest.writeString(type);
        dest.writeString(video);
        dest.writeString(width);
        dest.writeFloat(contrastValue);
        dest.writeInt(printNum);
        dest.writeInt(plasticPackage);
        dest.writeInt(printLayout);
        dest.writeInt(dateFlag);
        dest.writeString(dateStr);
        dest.writeLong(takeTime);
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(rotate);
        dest.writeInt(tryNum);
        dest.writeInt(section);
        dest.writeLong(detailModifyTime);
        dest.writeInt(orientation);
        dest.writeInt(srcWidth);
        dest.writeInt(srcHeight);
        dest.writeInt(minWidth);
        dest.writeInt(minHeight);
        dest.writeInt(cropRectLeft);
        dest.writeInt(cropRectTop);
        dest.writeInt(cropRectRight);
        dest.writeInt(cropRectBottom);
        dest.writeParcelable(mCustomSize, flags);
        dest.writeInt(mPhotoSize);
        dest.writeFloat(tranX);
        dest.writeFloat(tranY);
        dest.writeFloat(scale);
        dest.writeByte((byte) (isAnimate ? 1 : 0));
        dest.writeString(mime);
        dest.writeParcelable(smallUri, flags);
    }
}
