/*
 * A tree node keyed by a string id that also holds a display name and a sort value, both set
 * together by update.
 */
package com.teldetec.api.lib.region;

import lib.common.model.tree.Node;

public class RegionNode extends Node<String> {
	public RegionNode(String id) {
		super(id);
	}

	private String name;
	private int sort;

	public void update(String name, int sort) {
		this.name = name;
		this.sort = sort;
	}

	public String getName() {
		return name;
	}

	public int getSort() {
		return sort;
	}
}
