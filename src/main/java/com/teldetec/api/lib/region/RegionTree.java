/*
 * A tree whose createNode hook produces RegionNode objects, so callers may cast the nodes it
 * creates to RegionNode.
 */
package com.teldetec.api.lib.region;

import lib.common.model.tree.Node;
import lib.common.model.tree.Tree;

public class RegionTree extends Tree<String>{
	@Override
	protected Node<String> createNode(String nodeId) {
		return newNode(nodeId);
	}

	protected RegionNode newNode(String nodeId) {
		return new RegionNode(nodeId);
	}
}
