/*
 * Represents one node of a decision tree whose data lives in a template instantiation element,
 * read and written through the inherited binding-template helpers. Child edges are TreeNode links
 * kept in order in a Vector, and each link is told which node owns it. The node name, label and
 * parent name are read from string slots on first use and then cached, and the setters write the
 * slot before updating the cache. The first container of the "srl" section yields the condition
 * expression and the second yields the rendered result. Otherwise nodes build their condition by
 * negating their siblings' conditions.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdDecTreeConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.util.NdItem;

import java.util.Vector;

public class DecisionTreeNode extends BindingTemplateNode implements NdDecTreePathNode, NdDAGNode, NdItem {

    /**
     * Ordered TreeNode links to the child nodes; a link's index here is the position used by
     * insertLink, getChildLink and getChildNodeAt.
     */
    private Vector children = new Vector();
    /**
     * Link from the parent that points at this node; null marks a root, which isRootNode,
     * getParentNode and getIndexInParentNode all rely on.
     */
    private TreeNode parentLink;
    private java.lang.String name;
    private java.lang.String label;
    private java.lang.String parentNodeName;

    public DecisionTreeNode(MetaphorElementHelper store) {
        super(store);
    }

    /**
     * Copies name, label and a clone of the element, then clones each child link and points it at
     * the new node. The parentLink and parentNodeName fields are not copied, so the clone reads as
     * a root and re-reads its parent name from the store.
     */
    public Object clone() {
        DecisionTreeNode theClone = new DecisionTreeNode(getStore());
        theClone.name = name;
        theClone.label = label;
        theClone.setElement((NdInstantiationElement) (getElement().clone()));
        for (int i = 0; i < children.size(); i++) {
            TreeNode l = (TreeNode) ((TreeNode) children.elementAt(i)).clone();
            l.setParentGroup(theClone);
            theClone.children.addElement(l);
        }
        return theClone;
    }

    /**
     * Calls the operator on this node first, then walks the subtree through traverseChildren.
     */
    public void traverse(DecisionTreeNode.NodeOperator oper) {
        oper.operateOnNode(this);
        traverseChildren(this, oper);
    }

    /**
     * For each node, visits all of its links, then all of its child nodes, and only then recurses
     * into each child. For a root with children A and B, each with one child, the order is link A,
     * link B, A, B, A's link, A1, B's link, B1. Recursion depth equals tree depth.
     */
    private void traverseChildren(DecisionTreeNode node,
            DecisionTreeNode.NodeOperator oper) {
        TreeNode[] links = node.getChildLinks();
        DecisionTreeNode[] children = new DecisionTreeNode[links.length];
        for (int i = 0; i < links.length; i++) {
            oper.operateOnLink(links[i]);
            children[i] = links[i].getChildGroup();
        }
        for (int i = 0; i < children.length; i++) {
            oper.operateOnNode(children[i]);
        }
        for (int i = 0; i < children.length; i++) {
            traverseChildren(children[i], oper);
        }
    }

    public java.lang.String getItemName() {
        return getName();
    }

    /**
     * Return the name of the node in the Decision tree model.
     *
     * @return The name of the node.
     */

    public java.lang.String getName() throws NdMetaphorModelException {
        // The slot is read only while the cache is null, and setName keeps the cache in step
        // afterwards.
        if (name == null) {
            name = getString("__ND_NodeNameVH", "");
        }
        return name;
    }

    /**
     * Return the condition label of the node in the Decision tree model.
     *
     * @return The name of the node.
     */

    public java.lang.String getConditionLabel() {
        // Returns the node name, not the label.
        return getName();
    }

    /**
     * True when the first binding of the "condition cells" group has the otherwise binding display
     * name.
     */
    public boolean isOtherwise() {
        return getFirstBindingDisplayName("condition cells")
                .equals(NdDecTreeConstants.DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME);
    }

    /**
     * Returns the node's condition as text, with exceptions from resolving or rendering the
     * template wrapped in TemplateRenderException.
     */
    public String buildConditionExpression(TemplateRenderer renderer)
            throws TemplateRenderException {
        NdInstantiationElement groupInst = getElement();
        StringBuffer expressionBuf = new StringBuffer();
        // An only child that is an otherwise node is always "true". Otherwise the siblings'
        // expressions are joined by " or " and negated: with siblings giving "(x > 1)" and "(y)",
        // the result is "not ((x > 1) or (y))".
        if (isOtherwise()) {
            // An otherwise node holds when none of its siblings' conditions hold.
            DecisionTreeNode parentGroup = getParentNode();
            TreeNode[] siblingLinks = parentGroup.getChildLinks();
            if (siblingLinks.length == 1) {
                expressionBuf.append("true");
            } else {
                expressionBuf.append("not (");
                int condIndex = 0;
                for (int idx = 0; idx < siblingLinks.length; idx++) {
                    DecisionTreeNode sibling = siblingLinks[idx]
                            .getChildGroup();
                    // Identity comparison skips this node so it does not recurse into itself.
                    if (sibling != this) {
                        if (condIndex > 0) {
                            expressionBuf.append(" or ");
                        }
                        expressionBuf.append(sibling
                                .buildConditionExpression(renderer));
                        condIndex++;
                    }
                }
                expressionBuf.append(")");
            }
        } else {
            try {
                // Takes the first element of the "srl" section, and the last child of that element
                // holds the condition lines.
                NdContentContainer ndVhSection = (NdContentContainer) groupInst
                        .resolveContentSection("srl", false, true, null)
                        .getElements()[0];
                NdContentElement[] sections = ndVhSection.getElements();
                NdContentContainer listSection = (NdContentContainer) sections[sections.length - 1];
                NdContentElement[] lines = listSection.getElements();
                int lineIdx = 0;
                // Skips forward to the first text line starting with "if (". That line is not
                // copied; the '(' appended next stands in for it.
                while ((lineIdx < lines.length)
                        && (!lines[lineIdx].isText() || !((NdText) lines[lineIdx])
                                .getText().startsWith("if ("))) {
                    lineIdx++;
                }
                // If no "if (" line exists, lineIdx runs past the end, the copy loop does nothing,
                // and the result is just "(".
                expressionBuf.append('(');
                lineIdx++;
                // Copies lines up to the first text line starting with "then {}". Text is appended
                // as is, whitespace becomes a single space, and nested containers are rendered
                // through the renderer. For example, "if (", "x", space, ">", space, a container
                // rendering "1", ")", "then {}" gives "(x > 1)".
                while ((lineIdx < lines.length)
                        && (!lines[lineIdx].isText() || !((NdText) lines[lineIdx])
                                .getText().startsWith("then {}"))) {
                    if (lines[lineIdx].isText()) {
                        expressionBuf.append(((NdText) lines[lineIdx]).getText());
                    } else if (lines[lineIdx].isWhitespace()) {
                        expressionBuf.append(" ");
                    } else if (lines[lineIdx].isContentContainer()) {
                        String exprStr = renderer
                                .generate((NdContentContainer) lines[lineIdx]);
                        expressionBuf.append(exprStr);
                    }
                    lineIdx++;
                }
            } catch (NdTemplateResolveException etre) {
                throw new TemplateRenderException(etre);
            } catch (NdTemplateException ete) {
                throw new TemplateRenderException(ete);
            }
        }
        return expressionBuf.toString();
    }
    
    /**
     * Renders this node's result from the last child of the second element of the "srl" section,
     * wrapping template failures in TemplateRenderException.
     */
    public TextWriter resolveResult(TemplateRenderer renderer)
            throws TemplateRenderException {
        try {
            NdInstantiationElement groupInst = getElement();
            NdContentContainer ndSlotVhSlot = (NdContentContainer) groupInst
                    .resolveContentSection("srl", false, true, null)
                    .getElements()[1];
            NdContentElement[] ndElements = ndSlotVhSlot.getElements();
            NdContentContainer ndVhSection = (NdContentContainer) ndElements[ndElements.length - 1];
            TextWriter result = convertContainer(renderer, ndVhSection);
            return result;
        } catch (NdTemplateResolveException etre) {
            throw new TemplateRenderException(etre);
        } catch (NdTemplateException ete) {
            throw new TemplateRenderException(ete);
        }
    }

    /**
     * Renders one container through the renderer and rethrows template errors as
     * TemplateRenderException.
     */
    public TextWriter convertContainer(TemplateRenderer renderer,
            NdContentContainer container) throws TemplateRenderException {
        try {
            TextWriter result = renderer.processContainer(container);
            return result;
        } catch (NdTemplateException ete) {
            throw new TemplateRenderException(ete);
        }
    }

    /**
     * The store is written before the cache, so if setString throws, the cached name is left
     * unchanged.
     */
    void setName(java.lang.String newName) throws NdMetaphorModelException {
        setString("__ND_NodeNameVH", newName);
        name = newName;
    }

    /**
     * Return the label of the node in the Decision tree model.
     *
     * @return The label of the node.
     */

    public java.lang.String getLabel() throws NdMetaphorModelException {
        // Unlike the name, the label is re-read from the store whenever the cache is null or
        // empty.
        if (label == null || label.length() == 0) {
            label = getString("__ND_NodeLabelVH", "");
        }
        return label;
    }

    void setLabel(java.lang.String newLabel) throws NdMetaphorModelException {
        setString("__ND_NodeLabelVH", newLabel);
        label = newLabel;
    }

    /**
     * Returns null for a root node.
     */
    public DecisionTreeNode getParentNode() {
        TreeNode parentLink = getParentLink();
        if (parentLink == null) {
            return null;
        }
        return parentLink.getParentGroup();
    }

    public NdDecTreePathNode getParentTreePathNode() {
        return getParentNode();
    }

    /**
     * Returns -1 for a root node; otherwise it takes the position from the parent link.
     */
    public int getIndexInParentNode() {
        TreeNode parentLink = getParentLink();
        if (parentLink == null) {
            return -1;
        }
        return parentLink.getIndexInParent();
    }

    /**
     * Returns null when pos is at or past the end. A negative pos still reaches elementAt, which
     * throws.
     */
    public NdDecTreePathNode getChildNodeAt(int pos) {
        if (pos >= children.size()) {
            return null;
        }
        return ((TreeNode) children.elementAt(pos)).getChildGroup();
    }

    public boolean isRootNode() {
        return (getParentLink() == null);
    }

    java.lang.String getParentNodeName() throws NdMetaphorModelException {
        if (parentNodeName == null) {
            parentNodeName = getString("__ND_ParentNodeNameVH", "");
        }
        return parentNodeName;
    }

    void setParentNodeName(java.lang.String newParent)
            throws NdMetaphorModelException {
        setString("__ND_ParentNodeNameVH", newParent);
        parentNodeName = newParent;
    }

    public TreeNode getParentLink() {
        return parentLink;
    }

    void setParentLink(TreeNode newLink) {
        parentLink = newLink;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Turns the Vector's out-of-range error into an NdMetaphorModelException. When that error has
     * no message, one such as "5 >= 3" is built from pos and the child count.
     */
    public TreeNode getChildLink(int pos) throws NdMetaphorModelException {
        try {
            return (TreeNode) children.elementAt(pos);
        } catch (ArrayIndexOutOfBoundsException aio) {
            String str = aio.getMessage();
            if (str == null) {
                str = new StringBuffer().append("").append(pos)
                    .append(" >= ").append(children.size()).toString();
            }
            throw new NdMetaphorModelException(str);
        }
    }

    /**
     * Returns a fresh array copy, so callers may change it without touching the child list; a leaf
     * gives an empty array.
     */
    public TreeNode[] getChildLinks() {
        int size = children.size();
        TreeNode[] ret = new TreeNode[size];
        if (size > 0) {
            children.copyInto(ret);
        }
        return ret;
    }
    
    /**
     * Returns the first child link that reports itself as otherwise, or null if none does.
     */
    public TreeNode findSelectedLink() {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            TreeNode link = (TreeNode) children.elementAt(i);
            if (link.isOtherwise()) {
                return link;
            }
        }
        return null;
    }

    /**
     * A link without a child node goes to reportMissingLinkTarget before the Vector is changed.
     * The new link's parent group is set only after it has been inserted.
     */
    void insertLink(TreeNode newLink, int position)
            throws NdMetaphorModelException {
        if (newLink.getChildGroup() == null) {
            reportMissingLinkTarget(position);
        }
        children.insertElementAt(newLink, position);
        newLink.setParentGroup(this);
    }

    /**
     * Appends by inserting at the current child count.
     */
    void addLink(TreeNode newLink) throws NdMetaphorModelException {
        insertLink(newLink, children.size());
    }

    /**
     * Removes the first occurrence of the link and always clears its parent group, even if the
     * link was not a child of this node.
     */
    void removeLink(TreeNode link) {
        children.removeElement(link);
        link.setParentGroup(null);
    }

    public boolean isLeaf() {
        int count = getChildCount();
        return (count == 0);
    }

    /**
     * Same test as isAction: true when the "action cells" group has at least one element.
     */
    boolean hasActions() throws NdMetaphorModelException {
        int count = getActionCount();
        return (count > 0);
    }

    public boolean isAction() {
        int count = getActionCount();
        return count > 0;
    }

    public int getActionCount() throws NdMetaphorModelException {
        return countElements("action cells");
    }

    /**
     * Creates an action cell at pos, then gives it the action group name and binds it to the
     * null-action template, in that order, so the new cell starts empty.
     */
    public void addActionCell(int pos) throws NdMetaphorModelException {
        createElement("action cells", pos);
        setCellGroupNameAt("action cells", pos,
                "__ND_ActionGroupName");
        setBindingAt("action cells", pos,
                NdDecTreeConstants.DECTREE_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME);
    }

    /**
     * Only the empty-group key and the action group name can be bound to formats.
     */
    protected boolean isFormatBindable(String formatKey) {
        return ("__ND_EmptyGroupKey".equals(formatKey) || "__ND_ActionGroupName"
                .equals(formatKey));
    }

    /**
     * Adds an element to "action cells", then sets the group name and null-action binding on the
     * cell at index 0.
     */
    public void resetActionCells() throws NdMetaphorModelException {
        addElement("action cells");
        setCellGroupNameAt("action cells", 0,
                "__ND_ActionGroupName");
        setBindingAt("action cells", 0,
                NdDecTreeConstants.DECTREE_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME);
    }

    public void removeActionCell(int pos) throws NdMetaphorModelException {
        removeElement("action cells", pos);
    }

    public void moveActionCell(int fromPos, int toPos)
            throws NdMetaphorModelException {
        moveElement("action cells", fromPos, toPos);
    }

    public java.lang.String[] getActionValues(int pos)
            throws NdMetaphorModelException {
        return getOtherBindingDisplayNamesAt(
                "action cells", pos);
    }

    public java.lang.String getActionName(int pos)
            throws NdMetaphorModelException {
        return getBindingDisplayNameAt(
                "action cells", pos);
    }

    public void setActionName(int pos, String newName)
            throws NdMetaphorModelException {
        setBindingAt("action cells", pos, newName);
    }

    /**
     * The cell type is the number of values bound at that position.
     */
    public int getActionCellType(int pos) throws NdMetaphorModelException {
        return countValuesAt("action cells", pos);
    }

    protected NdInstantiationElement[] getActionElements(int pos)
            throws NdMetaphorModelException {
        return getValueElementsAt("action cells", pos);
    }

    public java.lang.String[] getActionValueRange(int pos, int typePos)
            throws NdMetaphorModelException {
        return getAllowedValuesAt("action cells", pos,
                typePos);
    }

    public java.lang.String getActionValue(int pos, int typePos)
            throws NdMetaphorModelException {
        return getDisplayValueAt("action cells", pos,
                typePos);
    }

    public void setActionValue(int pos, int typePos, String newValue)
            throws NdMetaphorModelException {
        setValueAt("action cells", pos, typePos,
                newValue);
    }

    public java.lang.String[] getActionTexts(int pos)
            throws NdMetaphorModelException {
        return getDisplayValuesAt("action cells", pos);
    }

    public NdInstantiationInstance getActionInstance(int pos)
            throws NdMetaphorModelException {
        return getBindingAt("action cells", pos);
    }

    /**
     * The element this node resolves to is two parents above its own element.
     */
    protected NdInstantiationElement resolveElement() {
        return getElement().getParent().getParent();
    }

    /**
     * Passes the instantiation path and a message built from the position and node name to the
     * store's throwMetaphorException.
     */
    private void reportMissingLinkTarget(int position)
            throws NdMetaphorModelException {
        MetaphorElementHelper store = getStore();
        NdInstantiation instance = getElement()
                .getInstantiation();
        store
                .throwMetaphorException(instance.getPath(),
                        NdStrings.formatWithTwo("NoExtremityNodeInLinkToInsert",
                                new Integer(position).toString(), getName()));
    }

    public boolean isSynthetic() {
        return false;
    }

    /**
     * Formats as "(name:[label])", for example "(N1:[Start])". This may read both slots from the
     * store.
     */
    public String toString() {
        return new StringBuffer().append("(").append(getName()).append(":[").append(getLabel()).append("])").toString();
    }
    
    /**
     * Callbacks for traverse: operateOnNode runs once per node and operateOnLink once per
     * parent-to-child link.
     */
    public interface NodeOperator {

        void operateOnNode(DecisionTreeNode aNode);

        void operateOnLink(TreeNode aNode);
    }
}
