/*
 * Builds a RegionTree from rows of id, name and parent id, fed in an order where a child comes
 * before its parent, then checks the structure. Parent id "0" becomes the root, getNode with false
 * returns null for unknown ids, and isDescendentOf is strict and one-way. getFullName joins the
 * names from the top-level region down, using the hook's text and joint.
 */
package lib.common.model.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teldetec.api.lib.region.RegionNode;
import com.teldetec.api.lib.region.RegionTree;

import org.junit.Test;

public class TreeTest {

    @Test
    public void regionTreeFromRowsInAnyOrder() {
        // Rows of region_id, region_name, parent_id, built as RegionSelector does; a district comes
        // before its city and province.
        String[][] rows = {
                {"440305", "南山区", "440300"},
                {"440000", "广东省", "0"},
                {"440300", "深圳市", "440000"},
                {"110000", "北京市", "0"},
        };
        RegionTree tree = new RegionTree();
        // Each row first creates or fetches its node with getNode(id, true) and names it, then
        // build links it under the parent id; the district row links to 440300 before that city's
        // own row is read.
        for (String[] row : rows) {
            ((RegionNode) tree.getNode(row[0], true)).update(row[1], 0);
            tree.build(row[0], row[2]);
        }
        assertEquals("0", tree.getRoot().getId());
        assertEquals(2, tree.getRoot().getChildren().size());
        assertNull(tree.getNode("999", false));

        RegionNode district = (RegionNode) tree.getNode("440305", false);
        assertTrue(district.isDescendentOf("440000"));
        // A node is not its own descendant, and an ancestor is not a descendant of its child.
        assertFalse(district.isDescendentOf("440305"));
        assertFalse(tree.getNode("440000", false).isDescendentOf("440300"));
        // The district node made on the first row is the same object later found as the city's
        // child, so build links the existing node instead of making a second one.
        assertSame(district, tree.getNode("440300", false).getChildren().get(0));

        TreeNodeDisplayHook<String> hook = new TreeNodeDisplayHook<String>() {
            @Override
            public String getNodeText(Node<String> node) {
                return ((RegionNode) node).getName();
            }

            @Override
            public String getJoint() {
                return " ";
            }
        };
        // The full name starts at the province, not at the root "0", and joins each level with the
        // hook's single space.
        assertEquals("广东省 深圳市 南山区", district.getFullName(hook));
        assertEquals("北京市", tree.getNode("110000", false).getFullName(hook));
    }
}
