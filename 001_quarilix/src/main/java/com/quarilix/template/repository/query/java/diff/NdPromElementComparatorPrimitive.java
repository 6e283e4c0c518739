/*
 * Base class for comparing two elements of one kind. A subclass supplies getDifferences, and
 * compareElements appends the management-property differences from the factory's parent
 * comparator. It then wraps them all in one structured difference, labelled and typed from the
 * first target. The factory given to the constructor is the shared state: it provides the parent
 * comparator and the diff query context whose config the management comparison uses. Static
 * helpers map an element to an integer type code and to a display name; a decision branch is named
 * by its position within its decision.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestion;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainer;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

public abstract class NdPromElementComparatorPrimitive {

    /**
     * Must be non-null, since compareElements asks it for the query context on every comparison.
     */
    protected NdPromElementComparatorPrimitiveFactory compPrimFactory;

    public NdPromElementComparatorPrimitive(
                        NdPromElementComparatorPrimitiveFactory compPrimFactory) {
        this.compPrimFactory = compPrimFactory;
    }

    /* since compare methods are called for rom objects, as well 
     * as for flow objects,
     * return negative values for flow objects
     */
    public static int getType(Object obj) {
        int type;

        // The checks run in this order and the first match wins, so an NdPromEntity reports its
        // own getType even if it also matches a later check. A property is split by isSrlProperty,
        // and an SRL property gets the same code as an NdPromSrlProperty.
        if (obj instanceof NdPromEntity) {
            type = ((NdPromEntity) obj).getType();
        } else if (obj instanceof NdPromProject) {
            type = 51;
        } else if (obj instanceof NdPromEnumeration) {
            type = 124;
        } else if (obj instanceof NdPromClass) {
            type = 122;
        } else if (obj instanceof NdPromAaiQuestion) {
            type = -203;
        } else if (obj instanceof NdPromEnumerationItem) {
            type = -201;
        } else if (obj instanceof NdPromSrlReasonCode) {
            type = -202;       
        } else if (obj instanceof NdPromSrlParameter) {
            type = -204;       
        } else if (obj instanceof NdExternalParameter) {
            type = -205;       
        } else if (obj instanceof NdExternalMethod) {
            type = -206;       
        } else if (obj instanceof NdPromProperty) {
            if (((NdPromProperty) obj).isSrlProperty()) {
                type = 201;
            } else {
                type = 123;
            }
        } else if (obj instanceof NdPromSrlProperty) {
            type = 201;
        } else if (obj instanceof NdPromFlowAssignment) {
            type = -207;
        } else if (obj instanceof NdPromFlowAssignmentsContainer) {
            type = -208;
        } else if (obj instanceof NdPromFlowDecision) {
            type = -209;       
        } else if (obj instanceof NdPromFlowDecisionBranch) {
            type = -210;              
        } else if (obj instanceof NdPromFlowEvent) {
            type = -211;              
        } else if (obj instanceof NdPromFlowEventset) {
            type = -212;              
        } else if (obj instanceof NdPromFlowFlow) {
            type = -213;              
        } else if (obj instanceof NdPromFlowLoop) {
            type = -214;              
        } else if (obj instanceof NdPromFlowOutput) {
            type = -215;              
        } else if (obj instanceof NdPromFlowSubprocess) {
            type = -216;              
        } else if (obj instanceof NdPromFlowTask) {
            type = -217;              
        } else if (obj instanceof NdPromFlowVariable) {
            type = -218;              
        } else {
            // Unmatched objects get -1, and in debug mode their class name is printed to standard
            // error.
            type = -1;
            if (NdSystemProperties.isDebugModeEnabled()) {
                System.err.println("DBG UNTYPABLE ENTITY: " + obj.getClass().getName());
            }
        }
        return type;
    }

    private static String getBranchLabel(NdPromFlowDecisionBranch obj) {
        // Appends the branch's 1-based position among its decision's branches, found by identity:
        // the second branch gives Branch2. A branch missing from the list keeps the plain label
        // Branch. The parent must be an NdPromFlowDecision, or the cast fails.
        String retStr = "Branch";
        NdPromFlowDecision dec = (NdPromFlowDecision) obj.getParent();
        NdPromFlowDecisionBranch[] branches = dec.getFlowDecisionBranches();

        for (int i=0; i<branches.length; i++) {
            if (obj == branches[i]) {
                retStr = retStr + (i+1);
                break;
            }
        }
        return retStr;
    }

    static String getObjectName(Object obj) {
        // Returns null for an object that matches no case. NdPromNamed is checked first, so any
        // type implementing it takes that path.
        String retStr = null;
        if (obj instanceof NdPromNamed) {
            retStr = ((NdPromNamed) obj).getName();
        } else if (obj instanceof NdPromSrlReasonCode) {
            retStr = ((NdPromSrlReasonCode) obj).getName();
        } else if (obj instanceof NdExternalParameter) {
            retStr = ((NdExternalParameter) obj).getName();
        } else if (obj instanceof NdExternalMethod) {
            retStr = ((NdExternalMethod) obj).getName();
        } else if (obj instanceof NdPromFlowDecision) {
            retStr = ((NdPromFlowDecision) obj).getName();
        } else if (obj instanceof NdPromFlowEvent) {
            retStr = ((NdPromFlowEvent) obj).getName();
        } else if (obj instanceof NdPromFlowEventset) {
            retStr = ((NdPromFlowEventset) obj).getName();
        } else if (obj instanceof NdPromFlowLoop) {
            retStr = ((NdPromFlowLoop) obj).getName();
        } else if (obj instanceof NdPromFlowSubprocess) {
            retStr = ((NdPromFlowSubprocess) obj).getName();
        } else if (obj instanceof NdPromFlowTask) {
            retStr = ((NdPromFlowTask) obj).getName();
        } else if (obj instanceof NdPromFlowVariable) {
            retStr = ((NdPromFlowVariable) obj).getName();
        } else if (obj instanceof NdPromFlowDecisionBranch) {
            retStr = getBranchLabel((NdPromFlowDecisionBranch) obj);
        }
        return retStr;
    }

    private boolean isInSrlRuleset(Object target) {
        return target instanceof NdPromSrlRulesetItem &&
               ((NdPromSrlRulesetItem)target).getContainingSrlRuleset() != null;
    }

    private String getObjectLabel(Object target) {
        String retStr = "";
        if (target instanceof NdPromItemContent) {
            // Content inside an SRL ruleset is labelled by its name and must then be NdPromNamed.
            // Other item content is labelled by its item's location. Objects of neither kind get
            // the empty string rather than null.
            if (isInSrlRuleset(target)) {
                retStr = ((NdPromNamed) target).getName();
            } else {
                retStr = ((NdPromItemContent) target).getItem().getLocation().toString();
            }
        } else if (target instanceof NdPromNamed) {
            retStr = ((NdPromNamed) target).getName();
        }
        return retStr;
    }

    private NdPromDiffQueryDifference[] getManagementDifferences(Object target1,
                                                  Object target2,
                                                  NdPromDiffQueryConfig diffQueryConfig)
                                                  throws NdRomQueryException {
        // Starts as an empty array, so compareElements can loop over the result even when the
        // factory has no parent comparator.
        NdPromDiffQueryDifference[] ds = new NdPromDiffQueryDifference[0];
        NdPromQueryPromElementComparator comp = compPrimFactory.getParentComparator();
        if (comp != null) {
            ds = comp.getManagementPropertyDifferences(target1, target2, diffQueryConfig);
        }
        return ds;
    }

    protected abstract Vector getDifferences(Object target1, Object target2)
        throws NdRomQueryException;

    protected boolean areStringsEqual(String s1, String s2) {
        boolean b = NdBaseObject.areEqual(s1, s2);
        // Null and empty count as the same value: areStringsEqual(null, "") is true, while
        // areStringsEqual("a", null) stays false.
        if (!b && (s1 == null || s1.length() == 0) && (s2 == null || s2.length() == 0)) {
            b = true;
        }
        return b;
    }

    public NdPromDiffQueryDifference compareElements(Object target1,
                                                   Object target2)
        throws NdRomQueryException {
        NdPromDiffQueryStructuredDifference diff = null;

        // getDifferences must return a non-null, mutable Vector, because the management
        // differences are appended to it in place after the element's own differences.
        Vector diffs = getDifferences(target1, target2);
        NdPromDiffQueryDifference[] mgmtDiffs =
            getManagementDifferences(target1, target2,
            compPrimFactory.getDiffQueryContext().getDiffQueryConfig());
        for (int i=0; i<mgmtDiffs.length; i++) {
            diffs.addElement(mgmtDiffs[i]);
        }
        // With no differences at all, the method returns null rather than an empty structured
        // difference. For example, two differences of the element's own plus one management
        // difference give a three-element array.
        if (diffs.size() > 0) {
            NdPromDiffQueryDifference[] diffsArr = new NdPromDiffQueryDifference[diffs.size()];
            diffs.copyInto(diffsArr);

            // The label and type come only from target1; for item content outside a ruleset, the
            // label is its item's location.
            diff = new NdPromDiffQueryStructuredDifference(target1, target2,
                                                getObjectLabel(target1), getType(target1), diffsArr);
        }
        return diff;
    }

}
