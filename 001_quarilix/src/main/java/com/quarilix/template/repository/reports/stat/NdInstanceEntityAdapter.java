/*
 * Describes an instance entity in the static report by the type it is declared with. The entity's
 * generic type is resolved through the report's element lookup, and the lookup's type name is used
 * when no element is found. That type is turned into display text by building an entity adapter
 * for it. getAdditionalInformation puts that text into the "InstanceHtmlText" message, with a link
 * only when formatting is requested and the type object may be linked.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdInstanceEntityAdapter extends NdNamedItemEntityAdapter {
    public NdInstanceEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    /**
     * Enumerations are always linkable; any other object is linkable only when the extractor
     * allows its class under the current report details.
     */
    private boolean isLinkableObject(Object obj) {
        boolean linkIt = false;

        if (obj instanceof NdPromEnumeration) {
            linkIt = true;
        } else {
            linkIt = NdEntityExtractor.isAllowableClass(getReportDetails(), obj);
        }

        return linkIt;
    }

    /**
     * Returns an empty string for null, or when no adapter can be built for obj; strings, such as
     * the type-name fallback, pass through unchanged.
     */
    private String getObjectDisplayName(Object obj, boolean forHyperlink) {
        String text = "";

        if (obj != null) {
            // A link is requested from the adapter only if the caller asked for one and the object
            // passes isLinkableObject.
            boolean linkIt = forHyperlink;

            if (linkIt) {
                linkIt = isLinkableObject(obj);
            }

            if (obj instanceof String) {
                text = (String) obj;
            } else {
                NdEntityAdapter adapt = NdEntityExtractor.createEntityAdapter(obj, getReportDetails());

                if (adapt != null) {
                    text = adapt.getDisplayName(linkIt);
                }
            }
        }

        return text;
    }

    /**
     * Returns null when the entity is not typed or has no generic type. Query failures are
     * recorded in the report details instead of being thrown.
     */
    protected Object getTypeFromEntity(NdPromEntity entity) {
        Object retVal = null;
        NdPromSrlGenericType type = null;

        if (entity instanceof NdPromSrlTypedEntity) {
            type = ((NdPromSrlTypedEntity) entity).getSrlGenericType();
        }

        if (type != null) {
            NdPromQueryElementLookup lookup = getReportDetails().getLookup();

            if (type instanceof NdPromSrlArray) {
                retVal = buildCollectionName((NdPromSrlArray) type);
            } else if (type instanceof NdPromSrlAssociation) {
                retVal = buildCollectionName((NdPromSrlAssociation) type);
            }

            try {
                retVal = lookup.lookupElement(type, getReportDetails().getPromProject());
            } catch (NdRomQueryException e) {
                getReportDetails().addException(e);
            }

            if (retVal == null) {
                retVal = lookup.getTypeName(type);
            }
        }

        return retVal;
    }

    /**
     * Relies on the entity being an NdPromEntity; includeFormattingInfo also serves as the request
     * for a hyperlink on the type name.
     */
    public String getAdditionalInformation(boolean includeFormattingInfo) {
        return NdStrings.formatMessage1("InstanceHtmlText", getObjectDisplayName(getTypeFromEntity((NdPromEntity) getEntity()),
                                            includeFormattingInfo));
    }
}
