/*
 * Serializable holder for one event: id, name and description as Strings, and its start and end as
 * java.util.Date. EventAdapter formats both dates with "dd MMM".
 */
package model;

import java.io.Serializable;
import java.util.Date;

/**
 * A mall event with the dates it runs from and to.
 */
public class EventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/**
	 * The getters hand back these same Date objects, so a caller that changes one changes the
	 * event.
	 */
	private Date eventFrom;
	private Date eventTo;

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

	public Date getEventFrom() {
		return eventFrom;
	}

	public void setEventFrom(Date eventFrom) {
		this.eventFrom = eventFrom;
	}

	public Date getEventTo() {
		return eventTo;
	}

	public void setEventTo(Date eventTo) {
		this.eventTo = eventTo;
	}
}
