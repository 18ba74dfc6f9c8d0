/*
 * Serializable holder for one wish: the product, quantity, size and colour as text, and whether it
 * is granted. WishAdapter shows all of them.
 */
package model;

import java.io.Serializable;

/**
 * A wish on a wish list: the product with its quantity, size and colour.
 */
public class WishModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private ProductModel product;
	/**
	 * Quantity, size and colour are free text. WishAdapter joins them into one string, so an unset
	 * value prints as "null".
	 */
	private String quantity;
	private String size;
	private String color;
	/**
	 * False on a new instance. It is shown only when WishAdapter's showGranted is true.
	 */
	private boolean granted;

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

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isGranted() {
		return granted;
	}

	public void setGranted(boolean granted) {
		this.granted = granted;
	}
}
