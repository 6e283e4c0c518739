/*
 * Adapts simple named elements. The name is taken from NdPromNamed entities, optionally prefixed
 * with the parent name, and is then wrapped in a link according to the entity's type. The type is
 * computed once from the entity and cached.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.reports.NdReportUtility;

/**
 * Implementation of <code>NdEntityAdapter</code> for simple, named elements.  See
 * <code>NdEntityAdapter</code>.
 */
public class NdNamedItemEntityAdapter extends NdEntityAdapter {
    /**
     * Cached result of getTypeFromEntity; a null result is computed again on the next call.
     */
    private String type;

    public NdNamedItemEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public NdNamedItemEntityAdapter(Object entity) {
        this(entity, null);
    }

    /**
     * Entities that are not NdPromNamed get an empty name.
     */
    protected String getEntityName() {
        String objName = "";

        Object obj = getEntity();

        if (obj instanceof NdPromNamed) {
            objName = ((NdPromNamed) obj).getName();
        }

        return objName;
    }

    protected String wrapWithLink(String text) {
        return wrapItemWithLink(text, getEntity());
    }

    /**
     * Parameters are never linked, classes only when the extractor allows them in this report, and
     * every other type whenever wrap is set.
     */
    protected String getDisplayName(String text, boolean wrap) {
        if (wrap) {
            if (!getType().equals("parameter")) {
                if (!getType().equals("class")) {
                    text = wrapWithLink(text);
                } else {
                    if (NdEntityExtractor.isAllowableClass(getReportDetails(), getEntity())) {
                        text = wrapWithLink(text);
                    }
                }
            }
        }

        return text;
    }

    public String getDisplayName(boolean wrap) {
        return getDisplayName(getEntityName(), wrap);
    }

    /**
     * For example, parent "Order" and name "total" give "Order.total"; with no parent, the plain
     * name is used.
     */
    public String getFullDisplayName(boolean wrap) {
        String name = getEntityName();
        String parent = getParentName();

        if (parent != null) {
            name = parent + "." + name;
        }

        return getDisplayName(name, wrap);
    }

    /**
     * Functional entities are named by their cleaned signature instead of their plain name.
     */
    public String getName() {
        String name = getEntityName();
        Object obj = getEntity();

        if (obj instanceof NdPromSrlFunctional) {
            name = NdReportUtility.getCleanSignature((NdPromSrlFunctional) obj);
        }

        return name;
    }

    public String getType() {
        if (type == null) {
            type = getTypeFromEntity(getEntity());
        }

        return type;
    }
}
