/*
 * Serializable holder for one competition, with a getter and setter per field and nothing checked
 * or derived. Every field is a String, including the start and end dates, and no field is given a
 * value here. Because it is Serializable, a whole competition can be put into an Intent extra or a
 * Bundle.
 */
package model;

import java.io.Serializable;

/**
 * A competition as competition/findAll returns it; answer holds what the user typed before entering.
 */
public class CompetitionModel implements Serializable {

	/**
	 * Pinned, so Java serialization does not compute its own id from the class shape; a field
	 * added later still deserializes and is left null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No field is given a value here, so every getter returns null on a new instance until its
	 * setter is called.
	 */
	private String id;
	private String name;
	private String description;
	private String image;
	private String type;
	/**
	 * Start and end dates are kept as text; nothing here parses or compares them, unlike the Date
	 * fields of EventModel.
	 */
	private String startDate;
	private String endDate;
	private String question;
	private String url;
	private String answer;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
