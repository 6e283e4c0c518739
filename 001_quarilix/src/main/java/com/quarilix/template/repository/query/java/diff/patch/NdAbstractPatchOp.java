/*
 * Base class for patch operations that each apply one diff difference. The constructor stores the
 * context, the difference and an op type, then throws NdRomQueryRuntimeException if the subclass's
 * isDifferenceValid rejects the difference. patchDifference finds a command in the command table
 * under the key from getCommandKey and executes it, using NdMissingPatchOpCommand when nothing
 * matches. setCommandTable must be called before patchDifference, because the lookup reads the
 * table directly. The static helpers findTargetItem and findInstanceItem walk up a difference's
 * parent chain until they can resolve a repository item.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.flow.NdPromFlowInitialize;
import com.quarilix.template.repository.objects.flow.NdPromFlowModify;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryRuntimeException;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.Hashtable;

public abstract class NdAbstractPatchOp implements NdPromPatchOp {

    /**
     * Keys returned by getSpecializedCommandKey. Keys not listed here are the element type boxed
     * as an Integer, so both kinds of key share one table.
     */
    final static protected Integer TYPE_ENTRY = new Integer(1001);
    final static protected Integer TYPE_RULESET_ITEM = new Integer(1002);
    final static protected Integer TYPE_GROUP_ITEM = new Integer(1003);
    final static protected Integer TYPE_FLOW_INITIALIZE = new Integer(1004);
    final static protected Integer TYPE_FLOW_MODIFY = new Integer(1005);
    final static protected Integer TYPE_ORDER_CHANGE = new Integer(1006);

    private NdPromDiffQueryDifference difference;
    private NdPromPatchContext context;
    private int opType;
    private Hashtable commandTable;

    /**
     * Context and difference are assigned before the validity check, so an override of
     * isDifferenceValid may call getContext() or getDifference(). Fields declared in the subclass
     * are not yet initialised at that point.
     */
    NdAbstractPatchOp(NdPromPatchContext ctx,
                      NdPromDiffQueryDifference diff, int opType) {

        this.difference = diff;
        this.context = ctx;
        this.opType = opType;

        if (!isDifferenceValid(diff))
            throw new NdRomQueryRuntimeException(NdStrings.getString("DifferenceInvalidForOp"));
    }

    protected abstract boolean isDifferenceValid(NdPromDiffQueryDifference diff);

    /**
     * Returns the content of any item that is not a project. If getItemContent throws
     * NdRomException, the exception is swallowed and the original object is returned unchanged.
     */
    static Object unwrapContent(Object obj) {
        Object returnObj = obj;

        if (obj instanceof NdPromItem
                && !(obj instanceof NdPromProject)) {

            try {
                returnObj = ((NdPromItem) obj).getItemContent();
            } catch (NdRomException e) { }
        }
        return returnObj;
    }

    /**
     * Resolution order: an external sub-instance is mapped through NdPromInstanceUtil, an item is
     * returned as is, and item content gives its owning item. Any other element, content without
     * an item, or a NdRomException moves the search to the parent difference. The result is null
     * once the chain runs out of parents.
     */
    static NdPromItem findTargetItem(NdPromAbstractDiffQueryDifference difference) {

        if (difference == null) {
            return null;
        }

        Object latest = difference.getTargetElement2();

        try {
            if (latest instanceof NdStructuredInstance
                    && NdPromInstanceUtil.isSubInstanceExternal(
                        (NdStructuredInstance) latest)) {
                return NdPromInstanceUtil.lookupPromItemForSubInstance((NdStructuredInstance) latest);
            }

            if (latest instanceof NdPromItem) {
                return (NdPromItem) latest;
            }

            if (latest instanceof NdPromItemContent) {
                NdPromItem item = ((NdPromItemContent) latest).getItem();

                if (item != null) {
                    return item;
                }
            }
        } catch (NdRomException e) { }

        return findTargetItem((NdPromAbstractDiffQueryDifference) difference.getParent());
    }

    /**
     * Like findTargetItem, but any structured instance resolves to the item of its instantiation.
     * An unattached sub-instance raises an exception here, which is caught, so the search then
     * continues with the parent difference.
     */
    static NdPromItem findInstanceItem(NdPromAbstractDiffQueryDifference difference) {

        if (difference == null) {
            return null;
        }

        Object latest = difference.getTargetElement2();

        try {
            if (latest instanceof NdStructuredInstance) {

                NdPromInstance instance =
                        (NdPromInstance) ((NdStructuredInstance) latest).getInstantiation();

                if (instance == null) {
                    throw new NdRomException(
                            NdStrings.formatSingle("SubInstanceNotAttached",
                                                   ((NdStructuredInstance) latest).getDisplayPath()));
                }

                return instance.getItem();
            }

            if (latest instanceof NdPromItem) {
                return (NdPromItem) latest;
            }

            if (latest instanceof NdPromItemContent) {
                NdPromItem item = ((NdPromItemContent) latest).getItem();

                if (item != null) {
                    return item;
                }
            }
        } catch (NdRomException e) { }

        return findInstanceItem((NdPromAbstractDiffQueryDifference) difference.getParent());
    }

    protected Hashtable getCommandTable() {
        return commandTable;
    }

    protected void setCommandTable(Hashtable newCommandTable) {
        commandTable = newCommandTable;
    }

    /**
     * Prefers the second target element. The first is used only when the second is null and the
     * difference type is not 2, so a type-2 difference with no second element yields null.
     */
    protected Object getElementObject(NdPromDiffQueryDifference diff) {
        Object elementObject = null;

        elementObject = diff.getTargetElement2();

        if (elementObject == null
                && diff.getDifferenceType() != 2) {
            elementObject = diff.getTargetElement1();
        }

        return elementObject;
    }

    /**
     * The checks run in a fixed order and the first match wins: entries, ruleset items inside a
     * ruleset, group items inside a group, then element type -208. For example, an
     * NdPromFlowModify with element type -208 gives TYPE_FLOW_MODIFY (1005). A -208 element of
     * neither flow class gives the boxed -208. Anything else gives defaultKey.
     */
    protected Integer getSpecializedCommandKey(Object elementObject,
                                               int elementType, Integer defaultKey) {

        if (elementObject instanceof NdPromEntry) {
            return TYPE_ENTRY;
        }

        if (elementObject instanceof NdPromSrlRulesetItem
                && ((NdPromSrlRulesetItem) elementObject).getContainingSrlRuleset() != null) {
            return TYPE_RULESET_ITEM;
        }

        if (elementObject instanceof NdPromGroupItem
                && ((NdPromGroupItem) elementObject).getContainingGroup() != null) {
            return TYPE_GROUP_ITEM;
        }

        if (elementType == -208) {
            Integer specType = new Integer(elementType);

            if (elementObject instanceof NdPromFlowModify) {
                specType = TYPE_FLOW_MODIFY;
            } else if (elementObject instanceof NdPromFlowInitialize) {
                specType = TYPE_FLOW_INITIALIZE;
            }
            return specType;
        }

        return defaultKey;
    }

    /**
     * The default key is the boxed element type. Hashtable compares keys with Integer.equals, so a
     * fresh Integer still finds an entry stored under an equal value.
     */
    protected Object getCommandKey(NdPromDiffQueryDifference diff) {
        Object elementObject = getElementObject(diff);
        int elementType = diff.getElementType();

        return getSpecializedCommandKey(elementObject, elementType, new Integer(elementType));
    }

    public NdPromDiffQueryDifference getDifference() {
        return difference;
    }

    public NdPromPatchContext getContext() {
        return context;
    }

    public int getPatchOpType() {
        return opType;
    }

    public void patchDifference() {
        NdPromDiffQueryDifference diff = getDifference();
        NdPromPatchContext ctx = getContext();
        NdPromPatchOpCommand command =
                (NdPromPatchOpCommand) getCommandTable().get(getCommandKey(diff));

        // An unmatched key does not throw. The fallback command reports a recoverable error for
        // this difference instead.
        if (command == null) {
            command = new NdMissingPatchOpCommand(ctx, diff);
        }

        command.execute();
    }
}
