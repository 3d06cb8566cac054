/*
 * Builds catalog categories whose entries are TemplateNetModel objects rather than MouldItem.
 * fromNetCatalog joins a TemplateListResponse's flat template list with its category list by
 * template number. createFavorite builds an empty favorite category using the ids and titles from
 * AlbumCategory.CategoryIds. Because only the net model list is filled, getMouldItems returns
 * null.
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
public class NetAlbumCategory implements AlbumTemplatesActivity.TemplateCategory {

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
    private List<TemplateNetModel> templates;

	/**
	 * Returns null when the response or either of its lists is null or empty. Otherwise it returns
	 * one entry for each category that has template numbers, in response order.
	 */
	public static ArrayList<NetAlbumCategory> fromNetCatalog(TemplateListResponse response){
	    if (response == null) {
	        return null;
        }

	    List<TemplateNetModel> list1 = response.getTemplates(); //所有模板
	    List<MouldList.MouldCategory> list2 = response.getCategories(); //所有列表
	    if (list1 == null || list2 == null || list1.isEmpty() || list2.isEmpty()) {
	        return null;
        }

	    ArrayList<NetAlbumCategory> results = new ArrayList<>();
	    // Lookup by template number; a duplicate number keeps the last template read.
	    Map<String,TemplateNetModel> map = new HashMap<>();
	    for(TemplateNetModel m : list1) {
	        map.put(m.getTemplateNo(), m);
        }

	    for(MouldList.MouldCategory c : list2) {
	        List<String> template_ids = c.getTplNoList();
	        if (template_ids != null && !template_ids.isEmpty()) {
                NetAlbumCategory category = new NetAlbumCategory();
                category.categoryId = c.getCategoryId();
                category.catNo =  c.getCatNo();
                category.title =  c.getTitle();
                category.templates = new ArrayList<>();

                // Unknown numbers are skipped, so a category may end up holding fewer templates
                // than it lists, or none at all; it is still added either way.
                for(String id : template_ids) {
                    TemplateNetModel mouldItem = map.get(id);
                    if (mouldItem == null) {
                        continue;
                    }

                    category.templates.add(mouldItem);
                }

                results.add(category);
            }
        }

	    return results;
    }

    /**
     * Uses the same id, key and title as AlbumCategory.createFavorite, so both kinds of favorite
     * category match on getKey and getId.
     */
    @NonNull
    public static NetAlbumCategory createFavorite() {
        NetAlbumCategory album = new NetAlbumCategory();
        album.categoryId = AlbumCategory.CategoryIds.FAVORITE_ID;
        album.catNo = AlbumCategory.CategoryIds.MY_FAVORITE;
        album.title = AlbumCategory.CategoryIds.FAVORITE_TITLE;
        album.templates = new ArrayList<>();
        return album;
    }

    @Override
    public String getKey() {
        return catNo;
    }

    @Override
    public List<MouldItem> getMouldItems() {
        return null;
    }

    @Override
    public List<TemplateNetModel> getNetModels() {
        return templates;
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
