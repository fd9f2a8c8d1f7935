package com.app.jiaxiao.view.sidebar;

/**
 * A school row of the pinyin-sorted list.
 */
public class SortModel {
	private String name;
	private String address;
	private String id;
	// 拼音首字母,非字母为 "#"
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
