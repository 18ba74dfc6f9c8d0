package model;

import java.io.Serializable;

/**
 * One deal page: its caption, its image and the store that offers it.
 */
public class DealModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String caption;
	private String imageUrl;
	private StoreModel store;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public StoreModel getStore() {
		return store;
	}

	public void setStore(StoreModel store) {
		this.store = store;
	}
}
