/*
 * Gson-mapped beans for the template categories returned by the server, one ArticleTemplates per
 * category, each holding its Template list; Template is also Parcelable so a chosen template can
 * travel in an Intent or Bundle, and its parcel write and read orders must stay identical.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of article (tuwen) page templates, as listed by gettemplates: the category's id,
 * name ("default" marks the default group), title shown on its tab, and its templates.
 */
public class ArticleTemplates implements ApiBean {

	@SerializedName("id")
	private long id;

	@SerializedName("name")
	private String name;

	@SerializedName("title")
	private String title;

	/**
	 * Mutable: the works page puts the default template first in every category.
	 */
	@SerializedName("tpl_list")
	private ArrayList<Template> templates;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the live list, not a copy, so reordering it changes this object; it is null when the
	 * JSON has no tpl_list, since Gson leaves absent fields at their defaults.
	 */
	public List<Template> getTemplates() {
		return templates;
	}

	/**
	 * One page template: id (sent as ?tpl= to the work page), its thumbnail, the VIP badge flag
	 * and the VIP level needed to use it (0 = free).
	 */
	public static class Template implements ApiBean, Parcelable {
		@SerializedName("id")
		private int id;

		@SerializedName("name")
		private String name;

		@SerializedName("thumbpic")
		private String imageUrl;

		@SerializedName("vipflag")
		private int vipFlag;

		@SerializedName("memberlevel")
		private int vipLevel;

		/**
		 * The empty constructor lets Gson create instances and fill the fields by reflection.
		 */
		public Template() {
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public int getVipFlag() {
			return vipFlag;
		}

		public int getVipLevel() {
			return vipLevel;
		}

		@Override
		public int describeContents() {
			// Always 0 because no file descriptors are written to the parcel.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order is id, name, imageUrl, vipFlag, vipLevel and must match the reads in the
			// Parcel constructor exactly; a new field has to go in at the same position in both.
			dest.writeInt(id);
			dest.writeString(name);
			dest.writeString(imageUrl);
			dest.writeInt(vipFlag);
			dest.writeInt(vipLevel);
		}

		protected Template(Parcel in) {
			id = in.readInt();
			name = in.readString();
			imageUrl = in.readString();
			vipFlag = in.readInt();
			vipLevel = in.readInt();
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild Templates and arrays of them from a
		 * Parcel.
		 */
		public static final Creator<Template> CREATOR = new Creator<Template>() {
			@Override
			public Template createFromParcel(Parcel source) {
				return new Template(source);
			}

			@Override
			public Template[] newArray(int size) {
				return new Template[size];
			}
		};
	}
}
