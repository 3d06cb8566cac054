/*
 * Holds one product review as Gson reads it from JSON: text, date, product name, id, star score,
 * and the reviewer's name and avatar. It also holds a list of attached images, each with a full
 * and a small picture address and a size. Gson fills the private fields by matching field names to
 * JSON keys, so renaming a field changes which key it reads. CommentsActivity shows these values
 * in its list and uses the id as its paging cursor.
 */
package com.pririto.custom.activity;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;

import java.util.ArrayList;
import java.util.List;

public class CommentModel implements ApiBean {
	/**
	 * Creates a new Gson on every call; malformed JSON makes Gson throw JsonSyntaxException.
	 */
	public static CommentModel parse(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, CommentModel.class);
	}

	/**
	 * 评价内容
	 */
	private String content;

	/**
	 * 评价日期
	 */
	private String created;

	/**
	 * 评价商品
	 */
	private String goodsname;

	/**
	 * 评价id
	 */
	private long id;

	/**
	 * 满意度
	 */
	private int star;

	/**
	 * 用户头像
	 */
	private String userface;

	/**
	 * 用户名
	 */
	private String username;


	/**
	 * 配图
	 */
	private final List<Image> images = new ArrayList<>();
	
	public static class Image implements ApiBean{
		/**
		 * Parses a single image object the same way, again with a new Gson per call.
		 */
		public static Image parse(String json) {
			Gson gson = new Gson();
			return gson.fromJson(json, Image.class);
		}

		private int height;
		private long id;
		/**
		 * The full-screen viewer receives pic, while the thumbnail row loads smallpic.
		 */
		private String pic;
		private String smallpic;

		private int width;


		public int getHeight() {
			return height;
		}

		public long getId() {
			return id;
		}

		public String getPic() {
			return pic;
		}

		public String getSmallpic() {
			return smallpic;
		}

		public int getWidth() {
			return width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setSmallpic(String smallpic) {
			this.smallpic = smallpic;
		}

		public void setWidth(int width) {
			this.width = width;
		}
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns the live list, not a copy, so a caller that modifies it changes this model.
	 */
	public List<Image> getImages() {
		return images;
	}

	public int getStar() {
		return star;
	}

	public String getUserface() {
		return userface;
	}

	public String getUsername() {
		return username;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setCreated(String created) {
		this.created = created;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public void setUsername(String username) {
		this.username = username;
	}


}
