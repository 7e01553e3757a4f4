package lib.common.model.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node identified by an id. Its parent and children are set by Tree.build.
 */
public class Node<T> {

    private T id;
    private Node<T> parent;
    private List<Node<T>> children = new ArrayList<Node<T>>();

    public Node(T id) {
        this.id = id;
    }

    public T getId() {
        return id;
    }

    /**
     * The children in the order they were linked.
     */
    public List<Node<T>> getChildren() {
        return children;
    }

    /**
     * Whether a proper ancestor of this node has the id.
     */
    public boolean isDescendentOf(T ancestorId) {
        for (Node<T> n = parent; n != null; n = n.parent) {
            if (n.id == null ? ancestorId == null : n.id.equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the texts of the path from the top level down to this node, with the hook's joint
     * between them. The root (the node without a parent) is left out, so for a region tree this
     * reads e.g. "province city district".
     */
    public String getFullName(TreeNodeDisplayHook<T> hook) {
        StringBuilder name = new StringBuilder();
        for (Node<T> n = this; n.parent != null; n = n.parent) {
            if (n != this) {
                name.insert(0, hook.getJoint());
            }
            name.insert(0, hook.getNodeText(n));
        }
        return name.toString();
    }

    /**
     * Moves this node under the parent.
     */
    void setParent(Node<T> parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        parent.children.add(this);
    }

    Node<T> getParent() {
        return parent;
    }
}
