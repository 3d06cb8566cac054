/*
 * Describes three size tiers for an output image (minimum, middle and best), each as a
 * width/height pair, plus an orientation flag, and grades a given image against them. Preset
 * instances are held as constants. A static table, built when the class loads, maps each print
 * size type id to an instance, and get looks entries up in it. calculateSizeType reads only the
 * minimum and middle tiers; the best tier is exposed only through getters. Instances have only
 * final int fields and can be passed through a Parcel or Java serialization.
 */
package com.pririto.custom.picker;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * 输出尺寸
 */
public class CustomSize implements Parcelable, java.io.Serializable{
    public static final int MIN_IMAGE_SIZE = 128;
    /**
     * 768 * 1024 * 1024 = 805,306,368; calculateSizeType compares three times an image's pixel
     * count against it.
     */
    public static final int MAX_MEMORY = 768 * 1024 * 1024;

    // 默认尺寸 最小尺寸、中等尺寸、最佳尺寸 720*480,1200*800,1800*1200
    public static final CustomSize DefaultSize = new CustomSize(720, 480, 1200, 800, 1800, 1200,0);

    // 文章配图
    public static final CustomSize ArticleSize = new CustomSize(MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, 1200, 2200,0);

    // 相册尺寸
    public static final CustomSize AlbumSize = new CustomSize(MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, 640, 640,0);

    // 拼图尺寸
    public static final CustomSize CollageSize = new CustomSize(MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE,0);

    // 微缩尺寸
    public static final CustomSize LomoSize = new CustomSize(MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE, MIN_IMAGE_SIZE,0);

    // 贺卡尺寸
    public static final CustomSize CardSize = new CustomSize(256, 256, 256, 256, 1024, 1024,0);

    // 图书尺寸
    public static final CustomSize BookSize = new CustomSize(480, 480, 1200, 1200, 1800, 1800,0);


    //尺寸对象
    private static final SparseArray<CustomSize> sizes;
    static {
        // Filled once at class load, with one entry per PrintSizeType value keyed by its id.
        // SparseArray.append replaces an existing key, so if an id repeats, the last item wins.
        // Every table entry has orientation 0.
        sizes = new SparseArray<>();
        com.pririto.custom.define.App.PrintSizeType[] items = com.pririto.custom.define.App.PrintSizeType.values();
        for(com.pririto.custom.define.App.PrintSizeType item : items){
            sizes.append(item.getId(), new CustomSize(
                    item.getMinShortSide(),
                    item.getMinLongSide(),
                    item.getNormalShortSide(),
                    item.getNormalLongSide(),
                    item.getBestShortSide(),
                    item.getBestLongSide(),0
            ));
        }
    }

    /**
     * 获取尺寸对象
     * @param item 尺寸定义对象
     * @return 尺寸
     */
    public static CustomSize get(com.pririto.custom.define.App.PrintSizeType item){
        // Both null input and an id absent from the table give null, because SparseArray.get
        // returns null for a missing key.
        if(item != null){
            return sizes.get(item.getId());
        }
        return null;
    }

    // 最小尺寸
    private final int minW, minH;
    // 中等尺寸
    private final int midW, midH;
    // 最佳尺寸
    private final int targetW, targetH;

    // 方向：大于0时不区分长短边，按宽高直接比较
    private final int orientation;

    /**
     * Values are stored as given, with no check that a tier's width is its longer side; the
     * long/short getters sort each pair when it is read.
     */
    public CustomSize(int minW, int minH, int midW, int midH, int targetW, int targetH, int orientation) {
        this.minW = minW;
        this.minH = minH;
        this.midW = midW;
        this.midH = midH;
        this.targetW = targetW;
        this.targetH = targetH;
        this.orientation = orientation;
    }

    /**
     * 计算图片的分辨率等级：低于最小值，达到最小值，达到中间值，超出内存限制
     * @param longSide 图片长边
     * @param shortSide 图片短边
     * @return 0 低于最小值，1 达到最小值，2 达到中间值，4 超出内存限制
     */
    public int calculateSizeType(int longSide,int shortSide){
        // A zero side grades as below minimum before any limit is read.
        if(longSide ==0 || shortSide ==0){
            return 0;
        }
        int limitLong = getMinLongSide();
        int limitShort = getMinShortSide();

        final int midLong = getMidLongSide();
        final int midShort = getMidShortSide();

        // By default the image sides are sorted, so the argument order does not matter, and they
        // are compared with the sorted minimum and middle tiers.
        int InputLong = Math.max(longSide,shortSide);
        int InputShort = Math.min(longSide,shortSide);

        // Only the minimum check switches to the raw minW/minH and the arguments as passed; the
        // middle check below still uses the sorted tier. For example, with a minimum of 720x480,
        // arguments (500, 900) give 0 here, while orientation 0 would sort them to 900x500 and
        // pass.
        if(orientation > 0){
            // 有方向时按宽高直接比较
            limitLong = minW;
            limitShort = minH;
            InputLong = longSide;
            InputShort = shortSide;
        }

        // Worked with DefaultSize: a 1000x700 image passes here because 1000 ≥ 720 and 700 ≥ 480.
        if(InputShort < limitShort || InputLong < limitLong){
            // 窄边或者长边太小
            return 0;
        }
        // 图片最大显示面积
        if(InputLong * InputShort * 3 > (float) CustomSize.MAX_MEMORY){
            // The memory test runs before the middle test, so a very large image gets 4 even when
            // it meets the middle tier. For example, 20000x15000 gives 900,000,000 > 805,306,368.
            return 4;
        }
        // Continuing DefaultSize: 1000x700 returns 1 because 700 < 800, while 1500x900 reaches 2.
        // No path returns 3.
        if(InputShort < midShort || InputLong < midLong){
            // 长边 或 窄边不达标
            return 1;
        }

        return 2;
    }

    @Override
    public boolean equals(Object o) {
        // All seven fields are compared, the same ones hashCode combines, so instances built from
        // the same numbers are equal and hash alike.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomSize that = (CustomSize) o;

        if (minW != that.minW) return false;
        if (minH != that.minH) return false;
        if (midW != that.midW) return false;
        if (midH != that.midH) return false;
        if (targetW != that.targetW) return false;
        if (targetH != that.targetH) return false;
        return orientation == that.orientation;

    }

    /**
     * Returns the larger of targetW and targetH; the short-side getters below return the smaller,
     * and a tie gives the same value either way.
     */
    public int getBestLongSide(){
        return targetW>targetH?targetW:targetH;
    }
    public int getBestShortSide(){
        return targetW<targetH?targetW:targetH;
    }


    public int getMidH() {
        return midH;
    }

    public int getMidLongSide(){
        return midW>midH?midW:midH;
    }
    public int getMidShortSide(){
        return midW<midH?midW:midH;
    }
    public int getMidW() {
        return midW;
    }

    public int getMinH() {
        return minH;
    }
    public int getMinLongSide(){
        return minW>minH?minW:minH;
    }
    public int getMinShortSide(){
        return minW<minH?minW:minH;
    }
    public int getMinW() {
        return minW;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getTargetH() {
        return targetH;
    }

    public int getTargetW() {
        return targetW;
    }

    @Override
    public int hashCode() {
        int result = minW;
        result = 31 * result + minH;
        result = 31 * result + midW;
        result = 31 * result + midH;
        result = 31 * result + targetW;
        result = 31 * result + targetH;
        result = 31 * result + orientation;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, because the ints are read
        // back by position alone.
        dest.writeInt(this.minW);
        dest.writeInt(this.minH);
        dest.writeInt(this.midW);
        dest.writeInt(this.midH);
        dest.writeInt(this.targetW);
        dest.writeInt(this.targetH);
        dest.writeInt(this.orientation);
    }

    /**
     * Reached through CREATOR when a parcel is unpacked.
     */
    protected CustomSize(Parcel in) {
        this.minW = in.readInt();
        this.minH = in.readInt();
        this.midW = in.readInt();
        this.midH = in.readInt();
        this.targetW = in.readInt();
        this.targetH = in.readInt();
        this.orientation = in.readInt();
    }

    public static final Creator<CustomSize> CREATOR = new Creator<CustomSize>() {
        @Override
        public CustomSize createFromParcel(Parcel source) {
            return new CustomSize(source);
        }

        @Override
        public CustomSize[] newArray(int size) {
            return new CustomSize[size];
        }
    };
}
