/*
 * Immutable, serializable id/name pair that CacheManager builds from each row of a lookup table.
 */
package com.teldetec.api.lib.model;

import java.io.Serializable;

public class IdName implements Serializable {

	private static final long serialVersionUID = -5026691222747033990L;

	private int id;
	private String name;

	public IdName(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
