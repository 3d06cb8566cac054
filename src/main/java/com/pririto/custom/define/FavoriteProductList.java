/*
 * Parses a JSON response into a serializable list of favourite-product items. parse rejects a
 * non-zero "result" or a missing "list" by returning null, skips entries that are not objects, and
 * is the only place items are created and added. Readers then use size and getItem for
 * bounds-checked access, or getFavoriteProductList for the list itself.
 */
package com.pririto.custom.define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteProductList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled only by parse; the getter hands out this live list, so changes a caller makes show up
	 * here.
	 */
	private final List<FavoriteProductItem> items = new ArrayList<FavoriteProductItem>();

	/**
	 * A missing or non-integer "result" throws JSONException, as does an entry without an integer
	 * "key" or "itemid", which aborts the whole parse. The other fields fall back to "" or 0. An
	 * empty "list" yields an empty list, not null.
	 */
	static public FavoriteProductList parse(String data) throws JSONException  {
		FavoriteProductList ret = new FavoriteProductList();
		
		JSONObject root = new JSONObject(data);
		int re = root.getInt("result");
		if( 0!=re ) return null;
		JSONArray jarr = root.optJSONArray("list");
		if( null==jarr ) return null;
		for(int i=0; i<jarr.length(); i++) {
			JSONObject o = jarr.optJSONObject(i);
			if( null==o ) continue;
			ret.items.add(new FavoriteProductItem(
					o.getInt("key"), 
					o.getInt("itemid"), 
					o.optString("cattype"),
					o.optString("title"),
					o.optString("pic"),
					o.optString("price"),
					o.optString("url"),
					o.optInt("lovecount")));
		}
		
		return ret;
	}
	
	public List<FavoriteProductItem> getFavoriteProductList() {
		 return items;
	}
	
	/**
	 * An index outside 0..size()-1 returns null instead of throwing.
	 */
	public FavoriteProductItem getItem(int index) {
		if( index>=0&&index<items.size() )
			return this.items.get(index);
		return null;
	}
	
	public int size() {
		return items.size();
	}
	
	/**
	 * The constructor is package-private, so outside this package items come only from parse,
	 * though the public setters can still change them afterwards.
	 */
	static public class FavoriteProductItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int key;
		private int itemid;
		private String cattype;
		private String title;
		private String  pic;
		private String  price;
		private String  url;
		/**
		 * The default of 0 is always replaced by the constructor argument.
		 */
		private int lovecount = 0;
		
		FavoriteProductItem(final int key, final int itemid, final String cattype, final String title, final String pic, final String price, final String url, final int lovecount) {
			this.setKey(key);
			this.setItemId(itemid);
			this.setCatType(cattype);
			this.setTitle(title);
			this.setPic(pic);
			this.setPrice(price);
			this.setUrl(url);
			this.setLoveCount(lovecount);
		}

		public String getCatType() {
			return cattype;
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

		public String getPrice() {
			return price;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public void setCatType(String cattypes) {
			this.cattype = cattypes;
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

		public void setPrice(String price) {
			this.price = price;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
