/*
 * Adapts a query slot, which pairs an item with one of its properties. Display text is
 * "item.property", and links and documentation come from the item. getType classifies the item and
 * getSubType the property, each computed once and cached.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.reports.NdReportUtility;

public class NdQuerySlotEntityAdapter extends NdEntityAdapter {
    private String type;
    private String subType;

    public NdQuerySlotEntityAdapter(Object obj, NdStaticReportDetails reportDetails) {
        super(obj, reportDetails);
    }

    /**
     * Falls back to the Java class name when the object is not named, not a variable declaration
     * and not a local named object.
     */
    private String getObjectName(Object obj) {
        String name = obj.getClass().getName();

        if (obj instanceof NdPromNamed) {
            name = ((NdPromNamed) obj).getName();
        } else if (obj instanceof NdPromSrlVariableDeclaration) {
            name = ((NdPromSrlVariableDeclaration) obj).getVariableName();
        } else if (obj instanceof NdPromSrlLocalNamedObject) {
            name = ((NdPromSrlLocalNamedObject) obj).getObjectName();
        }

        return name;
    }

    /**
     * The link points at the slot's item, not at the slot itself.
     */
    protected String wrapWithLink(String text) {
        return wrapItemWithLink(text, ((NdPromQuerySlot) getEntity()).getItem());
    }

    /**
     * Get the documentation comment for this Template Studio object.
     *
     * @return the documentation comment
     */
    @Override
    protected NdDocComment getDocCommentFromEntity() {
        return getDocComment(((NdPromQuerySlot) getEntity()).getItem());
    }

    /**
     * For example, item "Customer" with property "age" gives "Customer.age". There is no exception
     * for parameters here: only a class item may go unlinked, when the extractor does not allow
     * it.
     */
    public String getDisplayName(boolean wrap) {
        String text = getObjectName(((NdPromQuerySlot) getEntity()).getItem()) + "." +
            ((NdPromQuerySlot) getEntity()).getProperty().getName();

        if (wrap) {
            if (!getType().equals("class")) {
                text = wrapWithLink(text);
            } else {
                if (NdEntityExtractor.isAllowableClass(getReportDetails(),
                            ((NdPromQuerySlot) getEntity()).getItem())) {
                    text = wrapWithLink(text);
                }
            }
        }

        return text;
    }

    public String getFullDisplayName(boolean wrap) {
        return getDisplayName(wrap);
    }

    /**
     * Names only the item, without the property; functional items use their cleaned signature.
     */
    public String getName() {
        Object obj = ((NdPromQuerySlot) getEntity()).getItem();
        String text = getObjectName(obj);

        if (obj instanceof NdPromSrlFunctional) {
            text = NdReportUtility.getCleanSignature((NdPromSrlFunctional) obj);
        }

        return text;
    }

    public String getType() {
        if (type == null) {
            type = getTypeFromEntity(((NdPromQuerySlot) getEntity()).getItem());
        }

        return type;
    }

    /**
     * As with type, a null result is not cached and is computed again on the next call.
     */
    public String getSubType() {
        if (subType == null) {
            subType = getTypeFromEntity(((NdPromQuerySlot) getEntity()).getProperty());
        }

        return subType;
    }
}
