package model;

import java.io.Serializable;

/**
 * One entry of the user's Top 10: the product and the id of the entry.
 */
public class Top10ItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private ProductModel product;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ProductModel getProduct() {
		return product;
	}

	public void setProduct(ProductModel product) {
		this.product = product;
	}
}
