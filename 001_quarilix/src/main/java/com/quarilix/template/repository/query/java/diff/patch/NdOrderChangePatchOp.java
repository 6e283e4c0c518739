/*
 * Patch operation of op type 4 for differences of type 4. It moves an element to a different
 * position within its parent instantiation list. getSpecializedCommandKey always returns
 * TYPE_ORDER_CHANGE, and the command table has only that entry, so the inherited patchDifference
 * always runs OrderChangeCommand.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryRuntimeException;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementOrderChanged;

import java.util.Hashtable;

public class NdOrderChangePatchOp extends NdAbstractPatchOp {

    NdOrderChangePatchOp(NdPromPatchContext context,
                         NdPromDiffQueryDifference diff) {

        super(context, diff, 4);

        Hashtable commandTable = new Hashtable();

        commandTable.put(TYPE_ORDER_CHANGE,
                         new OrderChangeCommand(context, diff));

        setCommandTable(commandTable);
    }

    protected boolean isDifferenceValid(NdPromDiffQueryDifference diff) {
        return diff.getDifferenceType() == 4;
    }

    protected Integer getSpecializedCommandKey(Object elementObject,
                                               int elementType,
                                               Integer defaultKey) {
        return TYPE_ORDER_CHANGE;
    }

    /**
     * Applies the move described by an element-order-changed difference.
     */
    private static class OrderChangeCommand extends NdPromPatchOpCommand {

        public OrderChangeCommand(NdPromPatchContext context,
                                  NdPromDiffQueryDifference diff) {
            super(context, diff);
        }

        public void execute() {
            NdPromDiffQueryElementOrderChanged orderDiff =
                    (NdPromDiffQueryElementOrderChanged) getDifference();
            orderDiff.getTargetElement2();
            try {
                Object parentElement = getTargetParent(orderDiff);

                // A parent that is null or is not an instantiation list is left unchanged, but
                // saveTargetIfAutosave is still called for it.
                if (parentElement != null
                        && parentElement instanceof NdInstantiationList) {
                    NdInstantiationList list = (NdInstantiationList) parentElement;

                    int oldIndex =
                            orderDiff.getElement1Position();
                    int newIndex =
                            orderDiff.getElement2Position();

                    // Limits a stale old position to the list's range. For example, with 3
                    // elements and an old position of 5, it becomes 2; with an empty list it
                    // becomes 0.
                    if (oldIndex >= list.getElementCount()) {
                        if (list.getElementCount() == 0) {
                            oldIndex = 0;
                        } else {
                            oldIndex = list.getElementCount() - 1;
                        }
                    }

                    list.moveChild(newIndex, oldIndex);
                }

                saveTargetIfAutosave(parentElement, orderDiff);
            } catch (NdRomException rome) {
                handleRecoverableException(rome);

            }
        }

        /**
         * Only instantiation elements have a known parent. Any other target throws a runtime
         * exception rather than a NdRomException.
         */
        protected Object calculateParent(Object target)
                throws NdRomException {
            if (target instanceof NdInstantiationElement) {
                return ((NdInstantiationElement) target).getParent();
            }
            throw new NdRomQueryRuntimeException("NOT IMPLEMENTED");
        }
    }
}
