/*
 * A single-value enum whose constant carries its own name as its title.
 */
package ru.obriro.plugin.logUtil.dto;

public enum SubNet {

	NOT_DEFINED("NOT_DEFINED");

	private final String title;

	SubNet(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
