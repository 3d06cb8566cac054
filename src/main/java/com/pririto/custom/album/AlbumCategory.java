/*
 * Builds the categories of a template catalog and exposes them through the TemplateCategory
 * interface. fromMouldCatalog joins the catalog's flat template list with its category list by
 * template number, so each category gets its own ordered list of MouldItem entries. createFavorite
 * makes an empty category with a fixed id, key and title. Instances carry MouldItem lists only, so
 * getNetModels returns null.
 */
package com.pririto.custom.album;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.model.TemplateNetModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板目录
 */
public class AlbumCategory implements AlbumTemplatesActivity.TemplateCategory {

    /**
     * Fixed keys, titles and ids for the built-in favorite and local categories; NetAlbumCategory
     * reuses the favorite ones.
     */
    public interface CategoryIds{
        String ALL = "all";
        String MY_FAVORITE = "_my_favorite";
        String FAVORITE_TITLE = "收藏";
        String DEFAULT_CATEGORY_TITLE = "热门";
        long FAVORITE_ID = -2;//不要改

        String LOCAL_CATEGORY_TITLE = "本地音乐";
        long LOCAL_CATEGORY_ID = -3;//不要改
    }

    @SerializedName("id")
	private long categoryId;
	// 目录id

	@SerializedName("catno")
	private String catNo;
	// 目录编号

	@SerializedName("title")
	private String title;
	// 目录标题

	@SerializedName("tpl_list")
	private List<MouldItem> mouldItems;

	/**
	 * Returns null when the catalog or either of its lists is null or empty. Otherwise it returns
	 * one entry for each category that has a non-empty template number list, in catalog order.
	 */
	public static ArrayList<AlbumCategory> fromMouldCatalog(MouldList catalog){
	    if (catalog == null) {
	        return null;
        }

	    List<MouldItem> list1 = catalog.getTemplates();
	    List<MouldList.MouldCategory> list2 = catalog.getCategories();
	    if (list1 == null || list2 == null || list1.isEmpty() || list2.isEmpty()) {
	        return null;
        }

	    ArrayList<AlbumCategory> results = new ArrayList<>();

	    // Index of templates by template number; when two templates share a number, the later one
	    // wins.
	    Map<String,MouldItem> map = new HashMap<>();
	    for (MouldItem m : list1) {
	        map.put(m.getTemplateNo(), m);
        }

	    for(MouldList.MouldCategory c : list2) {
	        List<String> template_ids = c.getTplNoList();
	        if (template_ids != null && !template_ids.isEmpty()) {
                AlbumCategory category = new AlbumCategory();
                category.categoryId = c.getCategoryId();
                category.catNo =  c.getCatNo();
                category.title =  c.getTitle();
                category.mouldItems = new ArrayList<>();

                for(String id : template_ids) {
                    MouldItem mouldItem = map.get(id);
                    // The category's own order of numbers is kept, and numbers with no matching
                    // template are skipped. A category whose numbers all miss is still added, with
                    // an empty list.
                    if (mouldItem == null) {
                        continue;
                    }

                    category.mouldItems.add(mouldItem);
                }

                results.add(category);
            }
        }

	    return results;
    }

    /**
     * The favorite list starts as an empty ArrayList, so items can be added to it later.
     */
    @NonNull
    public static AlbumCategory createFavorite() {
        AlbumCategory album = new AlbumCategory();
        album.categoryId = CategoryIds.FAVORITE_ID;
        album.catNo = CategoryIds.MY_FAVORITE;
        album.title = CategoryIds.FAVORITE_TITLE;
        album.mouldItems = new ArrayList<>();
        return album;
    }

    @Override
    public String getKey() {
        return catNo;
    }

    @Override
    public List<MouldItem> getMouldItems() {
        return mouldItems;
    }

    @Override
    public List<TemplateNetModel> getNetModels() {
        return null;
    }

    @Override
    public long getId() {
        return categoryId;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
