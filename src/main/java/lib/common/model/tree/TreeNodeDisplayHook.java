package lib.common.model.tree;

/**
 * Supplies the text of each node and the separator when Node.getFullName joins a path.
 */
public interface TreeNodeDisplayHook<T> {

    String getNodeText(Node<T> node);

    /**
     * The separator put between two node texts.
     */
    String getJoint();
}
