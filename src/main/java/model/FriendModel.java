/*
 * Serializable holder for a friend's id, name and cell number, all Strings. ShareWishAdapter shows
 * the name on the first line and the cell on the second.
 */
package model;

import java.io.Serializable;

/**
 * A friend the user shares wishes with.
 */
public class FriendModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String cell;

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

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}
}
