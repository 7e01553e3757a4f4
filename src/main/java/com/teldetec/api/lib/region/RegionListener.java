/*
 * Receives the finally chosen region and names the id whose path the lists mark.
 */
package com.teldetec.api.lib.region;

public interface RegionListener {
	void onSelected(RegionNode node);
	String getSelectedId();
}
