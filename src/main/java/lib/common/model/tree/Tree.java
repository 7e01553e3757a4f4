package lib.common.model.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * A tree built from (id, parent id) pairs, such as the rows of a table with a parent column. Rows
 * may come in any order: a node is created the first time its id is named, as a row or as a
 * parent. The root is the node every other node descends from, usually the parent id of the top
 * level rows, which has no row of its own.
 */
public class Tree<T> {

    private Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
    private Node<T> first;

    /**
     * Returns the node with the id. When there is none, create true makes it (through createNode)
     * and create false returns null.
     */
    public Node<T> getNode(T id, boolean create) {
        Node<T> node = nodes.get(id);
        if (node == null && create) {
            node = createNode(id);
            nodes.put(id, node);
            if (first == null) {
                first = node;
            }
        }
        return node;
    }

    /**
     * Puts the node with the id under the node with the parent id, creating either when missing.
     */
    public void build(T id, T parentId) {
        getNode(id, true).setParent(getNode(parentId, true));
    }

    /**
     * The topmost ancestor of the nodes, or null for an empty tree.
     */
    public Node<T> getRoot() {
        Node<T> root = first;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Makes the node for a new id; subclasses return their own node type.
     */
    protected Node<T> createNode(T nodeId) {
        return new Node<T>(nodeId);
    }
}
