package unnamed;

import java.util.ArrayList;

/**
 * Node that owns an ordered list of children; draw and layout visit them in list order.
 */
public class GroupNode extends Node {
    protected ArrayList<Node> children;

    public GroupNode() {
        super();
        children = new ArrayList<>();
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    /**
     * The node is appended before being detached from its old parent. If that parent is this same
     * group, removeChild drops the first match, which is the earlier copy, so the node ends up at
     * the end of the list.
     */
    public void addChild(Node node) {
        children.add(node);

        if (node.getParent() != null) {
            ((GroupNode) node.getParent()).removeChild(node);
        }

        node.setParent(this);
    }

    public void removeChild(Node node) {
        children.remove(node);
        node.setParent(null);
    }

    /**
     * Walks up to the top of the tree and returns the highest RootNode found, which may be this
     * node; returns null when there is none.
     */
    public RootNode findRoot() {
        RootNode result = null;
        Node parent = getParent();

        if (this instanceof RootNode) {
            result = (RootNode) this;
        }

        while (parent != null) {
            Node temp = parent.getParent();

            if (parent instanceof RootNode) {
                result = (RootNode) parent;
            }

            parent = temp;
        }

        return result;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        // Children receive the inner size, but layout() below sizes them to the full width and
        // height.
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Node child = children.get(i);
            child.setSize(getInnerWidth(), getInnerHeight());
        }
    }

    @Override
    public void layout() {
        super.layout();

        if (children == null) {
            return;
        }

        int count = children.size();
        for (int i = 0; i < count; i++) {
            Node child = children.get(i);
            child.setSize(getWidth(), getHeight());

            // Nested RootNodes are sized here but do not lay themselves out.
            if (!(child instanceof RootNode)) {
                child.layout();
            }
        }
    }

    /**
     * layout() already lays out direct non-root children; this also descends into nested groups,
     * so those groups run layout twice.
     */
    public void layoutAll() {
        layout();

        if (children == null) {
            return;
        }

        int count = children.size();
        for (int i = 0; i < count; i++) {
            Node child = children.get(i);

            if (child instanceof GroupNode) {
                ((GroupNode) child).layoutAll();
            }
        }
    }

    @Override
    public void draw(DrawTarget target) {
        super.draw(target);

        int count = children.size();
        for (int i = 0; i < count; i++) {
            Node child = children.get(i);
            child.draw(target);
        }
    }

    public void clearChildren() {
        children.clear();
    }
}
