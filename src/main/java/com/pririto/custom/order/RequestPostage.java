/*
 * Builds the request for a postage query, holding a delivery address id and a list of products,
 * each with product id, pvmap, number and photo count. The add methods skip null input and return
 * this, so calls can be chained. Both classes can be read from JSON through Gson, and Product can
 * also travel in a Parcel.
 */
package com.pririto.custom.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.model.RequestBase;

import java.util.ArrayList;
import java.util.List;

public class RequestPostage extends RequestBase {
	int addressid;// 收货地址id
	/**
	 * getProducts returns this list itself, so changes a caller makes show up in the request.
	 */
	private final List<Product> attrlist = new ArrayList<>();

	public static RequestPostage fromJson(String json) {
		return new Gson().fromJson(json, RequestPostage.class);
	}

	public RequestPostage(String actionstr) {
		super(actionstr);
	}

	/**
	 * A null product is ignored; the request is returned either way for chaining.
	 */
	public RequestPostage addProduct(Product product) {
		if (product != null) {
			attrlist.add(product);
		}
		return this;
	}

	/**
	 * A null list is ignored, but null elements inside a non-null list are added as they are.
	 */
	public RequestPostage addProducts(ArrayList<Product> products) {
		if (products != null) {
			attrlist.addAll(products);
		}
		return this;
	}

	public List<Product> getProducts() {
		return attrlist;
	}

	public void setAddressId(int addressid) {
		this.addressid = addressid;
	}

	/**
	 * One product entry of the request; it implements Parcelable so it can be passed between
	 * Android components.
	 */
	public static class Product implements Parcelable, ApiBean {
		private long productid;
		private String pvmap;
		private int number;
		private int photocount;

		public Product() {
		}

		public static Product fromJson(String json) {
			return new Gson().fromJson(json, Product.class);
		}

		public int getNumber() {
			return number;
		}

		public int getPhotoCount() {
			return photocount;
		}

		public long getProductId() {
			return productid;
		}

		public String getPvmap() {
			return pvmap;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public void setPhotoCount(int photocount) {
			this.photocount = photocount;
		}

		public void setProductId(long productid) {
			this.productid = productid;
		}

		public void setPvmap(String pvmap) {
			this.pvmap = pvmap;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order is productid, pvmap, number, photocount, and the Parcel constructor
			// below must read in exactly this order.
			dest.writeLong(this.productid);
			dest.writeString(this.pvmap);
			dest.writeInt(this.number);
			dest.writeInt(this.photocount);
		}

		/**
		 * Reads fields in the same order that writeToParcel writes them; changing one order
		 * without the other mixes up the values.
		 */
		protected Product(Parcel in) {
			this.productid = in.readLong();
			this.pvmap = in.readString();
			this.number = in.readInt();
			this.photocount = in.readInt();
		}

		public static final Creator<Product> CREATOR = new Creator<Product>() {
			@Override
			public Product createFromParcel(Parcel source) {
				return new Product(source);
			}

			@Override
			public Product[] newArray(int size) {
				return new Product[size];
			}
		};
	}

}
