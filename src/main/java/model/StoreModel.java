/*
 * Serializable holder for one store: its location, contact and social details, logo and two title
 * and URL pairs. The specials, gift ideas and Top 10 values are Strings, and the rating and rating
 * count are ints. Each field has only a plain getter and setter, and nothing is checked or
 * derived. TopVotedStoresActivity lists these, and opens one by passing the whole object as the
 * "store" Intent extra, which works only because the class is Serializable.
 */
package model;

import java.io.Serializable;

/**
 * A store of the mall. The counts come from store/info and the rating from store/findWithRatings.
 */
public class StoreModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String category;
	private String type;
	/**
	 * Floor and shop number are text, so values that are not numbers are kept as given.
	 */
	private String floor;
	private String shopNumber;
	private String telNumber;
	private String email;
	private String webSite;
	private String facebook;
	private String twitter;
	private String logo;
	private String action1Title;
	private String action1URL;
	private String action2Title;
	private String action2URL;
	private String specials;
	private String giftIdeas;
	private String top10;
	/**
	 * A whole number that TopVotedStoresActivity shows out of 5. Rating 4 with ratingCount 12
	 * reads "Rating: 4 / 5   (12 ratings)".
	 */
	private int rating;
	/**
	 * Both ints start at 0, so a store with neither set reads "Rating: 0 / 5   (0 ratings)".
	 */
	private int ratingCount;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getShopNumber() {
		return shopNumber;
	}

	public void setShopNumber(String shopNumber) {
		this.shopNumber = shopNumber;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAction1Title() {
		return action1Title;
	}

	public void setAction1Title(String action1Title) {
		this.action1Title = action1Title;
	}

	public String getAction1URL() {
		return action1URL;
	}

	public void setAction1URL(String action1URL) {
		this.action1URL = action1URL;
	}

	public String getAction2Title() {
		return action2Title;
	}

	public void setAction2Title(String action2Title) {
		this.action2Title = action2Title;
	}

	public String getAction2URL() {
		return action2URL;
	}

	public void setAction2URL(String action2URL) {
		this.action2URL = action2URL;
	}

	public String getSpecials() {
		return specials;
	}

	public void setSpecials(String specials) {
		this.specials = specials;
	}

	public String getGiftIdeas() {
		return giftIdeas;
	}

	public void setGiftIdeas(String giftIdeas) {
		this.giftIdeas = giftIdeas;
	}

	public String getTop10() {
		return top10;
	}

	public void setTop10(String top10) {
		this.top10 = top10;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}
}
