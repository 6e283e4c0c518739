/*
 * Lazily wraps a select node's subject, cases, otherwise branch and case-insensitive flag, caching
 * each after the first read. Markers tell an unread field from a read one: null for the subject
 * and cases, EMPTY_OTHERWISE for the otherwise branch and UNSET for the flag.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Select statement. The node holds the subject expression, then one "case" element per case and
 * an optional "otherwise" element.
 */
class SrlSelect extends AbstractPromContentNode implements NdPromSrlSelect {

    /**
     * Any value other than 0 or 1 would do; once read, the flag is stored as 1 for true and 0 for
     * false.
     */
    private static final int UNSET = -100;

    private NdPromSrlExpression expression = null;
    private NdPromSrlCase[] cases = null;
    private NdPromSrlOtherwise otherwise = Otherwise.EMPTY_OTHERWISE;
    private int caseInsensitive = UNSET;

    SrlSelect(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public NdPromSrlExpression getSrlExpression() {
        if (expression == null) {
            expression = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(0), this);
        }
        return expression;
    }

    public NdPromSrlCase[] getSrlCases() {
        if (cases == null) {
            // Cases are found by element name, so their order follows the node's children.
            NdNamedContent[] caseContents = SrlNodeFactory.getChildrenByName(node(), "case");
            NdPromSrlCase[] result = new NdPromSrlCase[caseContents.length];
            for (int i = 0; i < caseContents.length; i++) {
                result[i] = new CaseRule(caseContents[i], this);
            }
            cases = result;
        }
        // The cached array itself is returned, so every caller shares it.
        return cases;
    }

    /**
     * Null when the statement has no otherwise branch.
     */
    public NdPromSrlOtherwise getSrlOtherwise() {
        if (otherwise == Otherwise.EMPTY_OTHERWISE) {
            NdNamedContent otherwiseContent = node().getChildByName("otherwise");
            // Null replaces the marker when there is no otherwise element, so the lookup is not
            // repeated.
            otherwise = (otherwiseContent != null) ? new Otherwise(otherwiseContent, this) : null;
        }
        return otherwise;
    }

    public boolean getCaseInsensitive() {
        if (caseInsensitive == UNSET) {
            // A missing attribute counts as false and is stored as 0.
            caseInsensitive = getBooleanAttribute("case-insensitive", false) ? 1 : 0;
        }
        return caseInsensitive == 1;
    }

    /**
     * The subject, the cases in order, then the otherwise branch when there is one.
     */
    public NdPromEntityNode[] getChildren() {
        return SrlNodeFactory.collectEntityNodes(new Object[] { getSrlExpression(), getSrlCases(), getSrlOtherwise() });
    }

    public int getStatementType() {
        return 12;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
