/*
 * Serializable holder for a product: its texts and images as Strings, a float price, an int vote
 * count and the StoreModel it belongs to. ProductAdapter, Top10ItemModel and WishModel build on
 * it.
 */
package model;

import java.io.Serializable;

/**
 * A product offered by a store, with its price and, in Top 10 lists, its votes.
 */
public class ProductModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String barCode;
	private String image;
	private String largeImage;
	/**
	 * ProductAdapter prints this with "R %.2f", so 12.5 shows as "R 12.50".
	 */
	private float price;
	/**
	 * 0 until set. ProductAdapter shows it only when built with votes set to true.
	 */
	private int votes;
	/**
	 * ProductAdapter and Top10ItemsAdapter read the store's name with no null check, so this must
	 * be set before a product is listed.
	 */
	private StoreModel store;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public StoreModel getStore() {
		return store;
	}

	public void setStore(StoreModel store) {
		this.store = store;
	}
}
