/*
 * Saves each image count's collage template list as comma-separated text lines under a cache
 * directory, and rebuilds grouped template models from those lines. saveTemplates flattens
 * Category and ProductEditItem entries through toLine, writes them to a temporary file and then
 * renames it over config_<imgCount>. getTemplateGroups reads the file through loadRecords and
 * parseRecord and regroups the records by catno. setCacheDir must run before any save or load,
 * because every path is built from the static cacheDir. Save and load are synchronized on the
 * class, so within the process a read never overlaps a file replacement.
 */
package com.pririto.custom.collage;

import android.text.TextUtils;

import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.model.TemplateNetModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼图模板缓存（按 imgCount 只缓存在一个聚合文件中）：
 * 1. 缓存目录：根路径 + /collage_templates
 * 2. 配置文件：collage_templates/config_<imgCount>，内容为多行记录（每行一个模板）：
 *    id,title,catno,templateId,name,thumbUrl,ratio_x,ratio_y
 * 3. 写入策略：每组独立文件，先写 .tmp 再覆盖正式文件
 * 4. 加载策略：读取时在内存中标记该组已加载
 */
public class CollageTemplateCache {
    private static final String TAG = "l";
    /** 缓存目录名称 */
    private static final String DIR_NAME = "collage_templates";
    /** 文件名前缀 */
    private static final String FILE_PREFIX = "config_";
    /** 临时文件后缀 */
    private static final String TEMP_SUFFIX = ".tmp";
    /** CSV 字段分隔符 */
    private static final String FIELD_SEPARATOR = ",";

    /** 缓存目录绝对路径 */
    private static String cacheDir;

    /** 每个尺寸组的加载标记 */
    private static boolean loaded1;
    private static boolean loaded2;
    private static boolean loaded3;
    private static boolean loaded4;
    private static boolean loaded5;
    private static boolean loaded6;
    private static boolean loaded7;
    private static boolean loaded8;
    private static boolean loaded9;

    /** 缓存行中的单条模板记录 */
    static class CachedTemplateRecord {
        /** 分组 id */
        long id;
        /** 分类标题 */
        String title;
        /** 分类编号 */
        String catno;
        /**
         * Written from the item's code, which saveTemplates only accepts when it is non-empty.
         */
        String templateId;
        /** 模板名称 */
        String templateName;
        /** 缩略图 URL */
        String thumbUrl;
        /**
         * Parsed from the seventh column and left at 0 when that column is not an integer.
         */
        int ratioX;
        /**
         * Parsed from the eighth column and left at 0 when that column is not an integer.
         */
        int ratioY;
    }

    /**
     * 保存指定 imgCount 的模板列表到缓存（同步写入）
     *
     * @param imgCount 模板所含图片张数（1-9）
     * @param groups   模板分组
     */
    public synchronized static void saveTemplates(int imgCount, List<TemplateCategoryAdapter.Category> groups) {
        // A null or empty group list deletes the cached file instead of writing an empty one, so a
        // later load returns null.
        if (groups == null || groups.isEmpty()) {
            deleteConfig(imgCount);
            return;
        }

        ArrayList<String> lines = new ArrayList<>();
        for (TemplateCategoryAdapter.Category group : groups) {
            if (group.getTemplates() == null) {
                continue;
            }
            for (final ProductEditItem tpl : group.getTemplates()) {
                if (TextUtils.isEmpty(tpl.getCode())) {
                    continue;
                }
                // Only items with status 1 and an id other than 0 or 1 are cached. The group's
                // name goes into the title column and the group's title into the catno column.
                // Sku, orientation, quantity and getBleedLeft fill the name, thumbUrl, ratioX and
                // ratioY columns.
                if (tpl.status == 1 && tpl.id != 0 && tpl.id != 1) {
                    String line = toLine(group.getId(), group.getName(), group.getTitle(),
                            tpl.getCode(), tpl.getSku(), tpl.orientation, tpl.quantity, tpl.getBleedLeft());
                    lines.add(line);
                }
            }
        }

        // When every item was filtered out, the old file is also removed, matching the empty-input
        // case.
        if (lines.isEmpty()) {
            deleteConfig(imgCount);
            return;
        }

        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String filePath = getConfigPath(imgCount);
        String tmpPath = getTempPath(imgCount);
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        BufferedWriter bw = null;
        // True only once the temp file is fully written and flushed. The rename in finally depends
        // on it, so a failed write leaves the previous config file in place.
        boolean renamed = false;
        try {
            bw = new BufferedWriter(new FileWriter(tmpFile));
            for (String line : lines) {
                bw.write(line);
                bw.newLine();
            }
            bw.flush();
            renamed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                // The writer is closed before the rename so the temp file is complete on disk, and
                // any existing target is deleted first.
                if (renamed) {
                    File target = new File(filePath);
                    if (target.exists()) {
                        target.delete();
                    }
                    tmpFile.renameTo(target);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 删除指定尺寸组的缓存文件
     *
     * @param imgCount 模板所含图片张数（1-9）
     */
    private static void deleteConfig(int imgCount) {
        // Builds the same path as getConfigPath through the parent-child File constructor; a
        // leftover .tmp file is not touched.
        File file = new File(cacheDir, FILE_PREFIX + imgCount);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 将一条模板记录序列化为 CSV 行文本
     *
     * <p>字段顺序：id,title,catno,templateId,templateName,thumbUrl,ratio_x,ratio_y
     *
     * @param id         分组 id
     * @param title      分组标题
     * @param catno      分组编号
     * @param templateId 模板 code
     * @param name       模板名称
     * @param thumbUrl   缩略图 URL
     * @param ratioX     宽比例
     * @param ratioY     高比例
     * @return CSV 行文本
     */
    private static String toLine(long id, String title, String catno,
                                 String templateId, String name, String thumbUrl, int ratioX, int ratioY) {
        // Fields are joined in column order without quoting, so a comma inside any text field
        // would shift the columns that parseRecord reads. Null text fields become empty strings.
        // For example id 7, title A, catno B, code c1, name n, url u and ratios 3 and 4 give
        // 7,A,B,c1,n,u,3,4.
        return String.valueOf(id)
                .concat(FIELD_SEPARATOR).concat(title == null ? "" : title)
                .concat(FIELD_SEPARATOR).concat(catno == null ? "" : catno)
                .concat(FIELD_SEPARATOR).concat(templateId)
                .concat(FIELD_SEPARATOR).concat(name == null ? "" : name)
                .concat(FIELD_SEPARATOR).concat(thumbUrl == null ? "" : thumbUrl)
                .concat(FIELD_SEPARATOR).concat(String.valueOf(ratioX))
                .concat(FIELD_SEPARATOR).concat(String.valueOf(ratioY));
    }

    /**
     * 读取指定 imgCount 的缓存文件并解析为模板记录列表
     *
     * @param imgCount 模板所含图片张数（1-9）
     * @return 模板记录列表，文件不存在、为空或读取失败返回 null
     */
    private static synchronized List<CachedTemplateRecord> loadRecords(int imgCount) {
        // A missing file means nothing has been cached for this image count.
        File file = new File(getConfigPath(imgCount));
        if (!file.exists()) {
            return null;
        }

        ArrayList<String> lines = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
            // A file with no non-blank lines is treated the same as a missing one.
            if (lines.isEmpty()) {
                return null;
            }

            ArrayList<CachedTemplateRecord> records = new ArrayList<>(lines.size());
            for (String record : lines) {
                CachedTemplateRecord tpl = parseRecord(record);
                // Lines that parseRecord rejects are skipped, so the list can end up empty when
                // every line is malformed; getTemplateGroups treats that case like null.
                if (tpl == null) {
                    continue;
                }
                records.add(tpl);
            }
            // The finally block still closes the reader after this return.
            return records;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only when reading threw; the exception has already been printed.
        return null;
    }

    /**
     * 从缓存加载指定 imgCount 的模板列表
     * <p>
     * 调用时标记该组已加载，然后读取缓存文件
     *
     * @param imgCount 模板所含图片张数（1-9）
     * @return 模板分组列表，失败返回 null
     */
    public synchronized static List<CollageTemplateGroup> getTemplateGroups(int imgCount) {
        // The flag is set before loading, so isLoaded reports true even when this call returns
        // null.
        markLoaded(imgCount);
        List<CachedTemplateRecord> records = loadRecords(imgCount);
        if (records == null || records.isEmpty()) {
            return null;
        }

        ArrayList<CollageTemplateGroup> groups = new ArrayList<>();
        for (CachedTemplateRecord record : records) {
            CollageTemplateGroup group = null;
            // A linear search by catno keeps groups in the order their catno first appears, and
            // each group takes its id and title from its first record.
            for (CollageTemplateGroup item : groups) {
                if (record.catno.equals(item.getCatno())) {
                    group = item;
                    break;
                }
            }
            if (group == null) {
                group = new CollageTemplateGroup();
                group.setId(record.id);
                group.setCatno(record.catno);
                group.setTitle(record.title);
                group.setTemplates(new ArrayList<TemplateNetModel>());
                groups.add(group);
            }

            group.getTemplates().add(new TemplateNetModel(
                    record.templateId,
                    record.templateName,
                    record.thumbUrl,
                    record.ratioY,
                    record.ratioX
            ));
        }
        return groups;
    }

    /**
     * 获取指定 imgCount 对应的配置文件路径
     *
     * @param imgCount 模板所含图片张数（1-9）
     * @return 配置文件的绝对路径
     */
    private static String getConfigPath(int imgCount) {
        // With cacheDir /data/app/collage_templates and imgCount 3, this gives
        // /data/app/collage_templates/config_3.
        return cacheDir + File.separator + FILE_PREFIX + imgCount;
    }

    /**
     * 获取指定 imgCount 对应的临时文件路径
     *
     * @param imgCount 模板所含图片张数（1-9）
     * @return 临时文件的绝对路径
     */
    private static String getTempPath(int imgCount) {
        return getConfigPath(imgCount) + TEMP_SUFFIX;
    }

    /**
     * 设置缓存根路径
     *
     * @param rootPath 根路径
     */
    public static void setCacheDir(String rootPath) {
        // Must be called before any save or load. A root of /data/app gives
        // /data/app/collage_templates, and a null root throws NullPointerException from concat.
        cacheDir = rootPath.concat(File.separator).concat(DIR_NAME);
    }

    /**
     * 指定尺寸组数据是否已从缓存加载到内存
     *
     * @param imgCount 模板所含图片张数（1-9）
     * @return true 表示 {@link #getTemplateGroups(int)} 已调用过
     */
    public static boolean isLoaded(int imgCount) {
        // Any count outside 1 to 9 returns false, because markLoaded keeps no flag for it.
        switch (imgCount) {
            case 1:
                return loaded1;
            case 2:
                return loaded2;
            case 3:
                return loaded3;
            case 4:
                return loaded4;
            case 5:
                return loaded5;
            case 6:
                return loaded6;
            case 7:
                return loaded7;
            case 8:
                return loaded8;
            case 9:
                return loaded9;
            default:
                return false;
        }
    }

    /**
     * 解析单条 CSV 行为模板记录
     */
    private static CachedTemplateRecord parseRecord(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }

        // split drops trailing empty strings, but a line from toLine always ends with two numbers,
        // so a well-formed line yields exactly eight parts. Lines with more parts are still
        // accepted and read by position.
        String[] parts = line.split(FIELD_SEPARATOR);
        if (parts.length < 8) {
            return null;
        }

        CachedTemplateRecord tpl = new CachedTemplateRecord();
        // A non-numeric id is swallowed and left at 0 rather than rejecting the line.
        try {
            tpl.id = Long.parseLong(parts[0]);
        } catch (Exception ex) {}
        tpl.title = parts[1];
        tpl.catno = parts[2];
        tpl.templateId = parts[3];//模板id
        tpl.templateName = parts[4];//模板名
        tpl.thumbUrl = parts[5];//缩略图
        // Unparsable ratios likewise stay 0.
        try {
            tpl.ratioX = Integer.parseInt(parts[6]);
        } catch (Exception ex) {}
        try {
            tpl.ratioY = Integer.parseInt(parts[7]);
        } catch (Exception ex) {}
        return tpl;
    }

    /** 记录指定尺寸组已加载 */
    private static void markLoaded(int imgCount) {
        // Counts outside 1 to 9 match no case and are not recorded.
        switch (imgCount) {
            case 1:
                loaded1 = true;
                break;
            case 2:
                loaded2 = true;
                break;
            case 3:
                loaded3 = true;
                break;
            case 4:
                loaded4 = true;
                break;
            case 5:
                loaded5 = true;
                break;
            case 6:
                loaded6 = true;
                break;
            case 7:
                loaded7 = true;
                break;
            case 8:
                loaded8 = true;
                break;
            case 9:
                loaded9 = true;
                break;
        }
    }
}
