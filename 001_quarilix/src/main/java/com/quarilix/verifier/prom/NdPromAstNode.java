/*
 * Represents one node of a tree built over template entities, holding a token id, the source
 * object, naming text, and slots for an expression type, a flow-graph vertex and a naming scope
 * that setters fill in. Identity is structural. The entity constructor folds the token id and the
 * entity's non-note names and texts into a hash, and setElements, the only way to attach children,
 * folds in each child's hash. equals checks that hash before walking the children and the entity
 * content.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.er.NdExternalCodeLocation;
import com.quarilix.verifier.type.NdModelType;

public class NdPromAstNode implements NdStateTraverserPromSymbolTable, NdExternalAstNode {
    /**
     * Shared zero-length arrays serve as defaults, so a new node never has null children or names.
     */
    private static final NdPromAstNode[] EMPTY_NODES = new NdPromAstNode[0];
    private static final String[] EMPTY_NAMES = new String[0];
    /**
     * Sentinel node with id -1, whose label "<d>" is both its name and its display name.
     * NdStateTraverser skips any state whose token has id -1.
     */
    public static final NdPromAstNode DUMMY_TOKEN = new NdPromAstNode(-1, new Object(), "<d>");
    private NdPromAstNode[] children;
    private String[] names;
    /**
     * Cached structural hash, returned by hashCode and checked first in equals. It starts as the
     * token id and is changed by the entity constructor and by setElements.
     */
    private int hash;
    private final int tokenId;
    private final Object sourceAstNode;
    private final String name;
    private final String displayName;
    private final String label;
    private NdModelType expressionType;
    private NdStateVertex flowGraphVertex;
    private NdNamingScope namingScope;

    public NdPromAstNode(int tokenId, AbstractPromEntity entity, String name) {
        this(tokenId, entity, name, null);
    }

    /**
     * Passes name on as the label, so with a null text both name and display name equal it. The
     * names array gathers, in content order, each non-note element that is named content (its
     * name) or text (its text). The first loop only counts these elements to size the array.
     */
    public NdPromAstNode(int tokenId, AbstractPromEntity entity, String name, String text) {
        this(tokenId, (Object) entity, name, text);
        this.children = EMPTY_NODES;
        this.hash = tokenId;
        if (tokenId == 2) {
            this.hash = tokenId;
        }
        if (entity != null) {
            NdContentElement[] ndContentElements = entity.getContentContainer().getElements();
            int size = 0;
            for (int i = 0; i < ndContentElements.length; i++) {
                if ((ndContentElements[i].isNamedContent() || ndContentElements[i].isText()) && !ndContentElements[i].isNote()) {
                    size++;
                }
            }
            this.names = new String[size];
            int size2 = 0;
            for (int j = 0; j < ndContentElements.length; j++) {
                if (ndContentElements[j].isNamedContent() && !ndContentElements[j].isNote()) {
                    String text2 = ((NdNamedContent) ndContentElements[j]).getName();
                    this.names[size2++] = text2;
                    // Example: tokenId 5 and one named element "ab" give 5 * (31 * 2) + 3105 =
                    // 3415, since "ab".hashCode() is 3105. A zero-length name makes the factor 0,
                    // so the running hash is replaced by that name's hashCode.
                    this.hash = (this.hash * (31 * text2.length())) + text2.hashCode();
                } else if (ndContentElements[j].isText() && !ndContentElements[j].isNote()) {
                    String text3 = ndContentElements[j].getText();
                    this.names[size2++] = text3;
                    // Texts longer than ten characters are mixed in by XOR instead of the
                    // length-scaled multiply used for names and shorter texts.
                    if (text3.length() > 10) {
                        this.hash ^= text3.hashCode();
                    } else {
                        this.hash = (this.hash * (31 * text3.length())) + text3.hashCode();
                    }
                }
            }
        } else {
            this.names = EMPTY_NAMES;
        }
    }

    public NdPromAstNode(int tokenId, Object sourceAstNode, String label) {
        this(tokenId, sourceAstNode, label, null);
    }

    /**
     * Derives name and displayName from label and text. With no text, both are the label; with no
     * label, both are the text. With both, name is the text and displayName quotes it: label
     * "Rule" with text "x" gives "Rule 'x'".
     */
    public NdPromAstNode(int tokenId, Object sourceAstNode, String label, String text) {
        NdBaseObject.advAssertNonNull(sourceAstNode);
        this.tokenId = tokenId;
        this.sourceAstNode = sourceAstNode;
        this.label = label;
        if (text == null) {
            NdBaseObject.advAssertNonNull(label);
            this.name = label;
            this.displayName = label;
        } else if (label == null) {
            NdBaseObject.advAssertNonNull(text);
            this.name = text;
            this.displayName = text;
        } else {
            this.name = text;
            this.displayName = label + " '" + text + "'";
        }
        this.children = EMPTY_NODES;
        this.names = EMPTY_NAMES;
        // The hash starts from the token id alone; the entity constructor and setElements build on
        // it.
        this.hash = tokenId;
    }

    public void setNamingScope(NdNamingScope namingScope) {
        this.namingScope = namingScope;
    }

    public NdNamingScope getNamingScope() {
        return this.namingScope;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    void setExpressionType(NdModelType ndModelType) {
        this.expressionType = ndModelType;
    }

    public NdStateVertex getFlowGraphVertex() {
        return this.flowGraphVertex;
    }

    public void setFlowGraphVertex(NdStateVertex ndDataFlowVertex) {
        this.flowGraphVertex = ndDataFlowVertex;
    }

    @Override
    public NdModelType getExpressionType() {
        return this.expressionType;
    }

    @Override
    public int getId() {
        return this.tokenId;
    }

    @Override
    public Object getSourceAstNode() {
        return this.sourceAstNode;
    }

    public boolean isFunctional() {
        return this.tokenId == 16 || this.tokenId == 17;
    }

    public boolean isMetaphorInstance() {
        return this.tokenId == 96 || this.tokenId == 98 || this.tokenId == 100 || this.tokenId == 101;
    }

    public boolean isAssociativeMatcher() {
        return this.tokenId == 20 || this.tokenId == 70 || this.tokenId == 18 || this.tokenId == 84 || this.tokenId == 76 || this.tokenId == 45;
    }

    @Override
    public NdExternalAstNode[] getElements() {
        return this.children;
    }

    /**
     * Replaces the children and folds each child's hash into this node's as h = 31 * h +
     * child.hash, in array order. Example: from 3415 with children hashed 7 and 9, 3415 * 31 + 7 =
     * 105872, then 105872 * 31 + 9 = 3282041. A second call folds on top of the already folded
     * value, and because hashCode returns this field, the node's hash changes with every call.
     */
    void setElements(NdPromAstNode[] ndPromAstNodeArr) {
        this.children = ndPromAstNodeArr;
        int i = this.hash;
        for (int i2 = 0; i2 < ndPromAstNodeArr.length; i2++) {
            i = (31 * i) + ndPromAstNodeArr[i2].hash;
        }
        this.hash = i;
    }

    /**
     * Two nodes are equal only if their hash, token id and display name match, they have the same
     * numbers of children and names, and their children are equal position by position,
     * recursively. When both have names, their entities' content must also match to depth 2. The
     * casts hold because only the entity constructor leaves names non-empty.
     */
    public boolean equals(Object obj) {
        boolean z = false;
        if (obj instanceof NdPromAstNode) {
            NdPromAstNode ndPromAstNode = (NdPromAstNode) obj;
            if (this.hash == ndPromAstNode.hash && this.tokenId == ndPromAstNode.tokenId && this.displayName.equals(ndPromAstNode.displayName)) {
                // The & operators make z false as soon as either length differs. This also stops
                // the child loop before it could index past the shorter array.
                z = true & (this.children.length == ndPromAstNode.children.length) & (this.names.length == ndPromAstNode.names.length);
                if (this.children.length > 0) {
                    for (int i = 0; z && i < this.children.length; i++) {
                        z &= this.children[i].equals(ndPromAstNode.children[i]);
                    }
                    if (z && this.names.length > 0 && ndPromAstNode.names.length > 0) {
                        z &= compareContent(2, ((AbstractPromEntity)this.sourceAstNode).getContentContainer(), ((AbstractPromEntity)ndPromAstNode.sourceAstNode).getContentContainer());
                    }
                } else if (z && this.names.length > 0 && ndPromAstNode.names.length > 0) {
                    z &= compareContent(2, ((AbstractPromEntity)this.sourceAstNode).getContentContainer(), ((AbstractPromEntity)ndPromAstNode.sourceAstNode).getContentContainer());
                }
            }
        }
        return z;
    }

    /**
     * Compares two containers element by element, with i as the remaining depth. Arrays of
     * different lengths are unequal, and two empty arrays are equal. Named elements need equal
     * names. When both are containers, the comparison descends only while i - 1 > 0, so from depth
     * 2 one nested level is checked and deeper containers count as equal. A container paired with
     * a non-container is unequal.
     */
    private boolean compareContent(int i, NdContentContainer ndContentContainer, NdContentContainer ndContentContainer2) {
        NdContentElement[] ndContentElements = ndContentContainer.getElements();
        NdContentElement[] ndContentElements2 = ndContentContainer2.getElements();
        boolean z = false;
        if (ndContentElements.length == ndContentElements2.length) {
            boolean z2 = true;
            for (int i2 = 0; i2 < ndContentElements.length; i2++) {
                if (ndContentElements[i2].isNamedContent() && ndContentElements2[i2].isNamedContent()) {
                    z2 = ((NdNamedContent) ndContentElements[i2]).getName().equals(((NdNamedContent) ndContentElements2[i2]).getName());
                    if (z2 && ndContentElements[i2].isContentContainer()) {
                        if (ndContentElements2[i2].isContentContainer()) {
                            if (i - 1 > 0) {
                                z2 = compareContent(i - 1, (NdContentContainer) ndContentElements[i2], (NdContentContainer) ndContentElements2[i2]);
                            } else {
                                z2 = true;
                            }
                        } else {
                            z2 = false;
                        }
                    } else if (ndContentElements2[i2].isContentContainer()) {
                        z2 = false;
                    }
                } else if (ndContentElements[i2].isText() && ndContentElements2[i2].isText()) {
                    z2 = ndContentElements[i2].getText().equals(ndContentElements2[i2].getText());
                }
                if (!z2) {
                    break;
                }
            }
            z = z2;
        }
        return z;
    }

    /**
     * Any token other than 57, 67 and 87 counts as having statements. For those three, the result
     * is true only if some child, searched depth first, has statements, so such a node with no
     * children returns false.
     */
    public boolean hasContentStatements() {
        if (this.tokenId != 57 && this.tokenId != 67 && this.tokenId != 87) {
            return true;
        }
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i].hasContentStatements()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call returns a new location whose line and column accessors all give -1 and whose text
     * is empty, so these nodes carry no source position.
     */
    @Override
    public NdExternalCodeLocation getLocation() {
        return new NdExternalCodeLocation() {
            public int getFirstLine() {
                return -1;
            }

            @Override
            public int getFirstColumn() {
                return -1;
            }

            @Override
            public int getLastLine() {
                return -1;
            }

            @Override
            public int getLastColumn() {
                return -1;
            }

            @Override
            public String getText() {
                return "";
            }
        };
    }

    @Override
    public boolean hasElements() {
        return this.children.length > 0;
    }

    /**
     * Agrees with equals, because equal nodes must already have equal hash fields.
     */
    public int hashCode() {
        return this.hash;
    }

    public String toString() {
        return getDisplayName();
    }
}
