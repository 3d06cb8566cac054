/*
 * Holds an article's id, title and list of works, with Gson mapping the JSON keys id, title and
 * work_list onto the fields.
 */
package com.pririto.custom.article;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.define.WorksItem;

import java.util.List;

public class ArticleInfo{

	@SerializedName("id")
	private int id;

	@SerializedName("title")
	private String title;
	
	/**
	 * The field name differs from its JSON key work_list, so this annotation is what lets Gson
	 * fill it.
	 */
	@SerializedName("work_list")
	private List<WorksItem> worksList;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<WorksItem> getWorksList() {
		return worksList;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWorksList(List<WorksItem> worksList) {
		this.worksList = worksList;
	}

}
