/*
 * Serializable holder for a Top 10 list of Top10ItemModel entries plus three independent boolean
 * flags. All three flags are false on a new instance.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's Top 10 list and which of the competition steps are done.
 */
public class Top10Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getItems can be looped over before setItems is called. The
	 * getter returns this same list, so edits made through it change the model.
	 */
	private ArrayList<Top10ItemModel> items = new ArrayList<Top10ItemModel>();
	private boolean facebook;
	private boolean wishlist;
	private boolean entered;

	public ArrayList<Top10ItemModel> getItems() {
		return items;
	}

	public void setItems(ArrayList<Top10ItemModel> items) {
		this.items = items;
	}

	public boolean isFacebook() {
		return facebook;
	}

	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}

	public boolean isWishlist() {
		return wishlist;
	}

	public void setWishlist(boolean wishlist) {
		this.wishlist = wishlist;
	}

	public boolean isEntered() {
		return entered;
	}

	public void setEntered(boolean entered) {
		this.entered = entered;
	}
}
