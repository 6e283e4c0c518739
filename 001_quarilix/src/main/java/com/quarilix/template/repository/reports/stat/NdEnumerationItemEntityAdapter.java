package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.reports.NdReportUtility;

public class NdEnumerationItemEntityAdapter extends NdNamedItemEntityAdapter {

    public NdEnumerationItemEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    /**
     * The link targets the page of the declaring enumeration, found by its name. The item name is
     * only the visible text. The declaring class must be an NdPromEnumeration or the cast fails.
     */
    protected String wrapWithLink(String entityName) {
        String result = entityName;
        NdPromEnumerationItem enumerationItem = (NdPromEnumerationItem)getEntity();
        NdPromEnumeration enumeration = (NdPromEnumeration) enumerationItem.getDeclaringClass();
        result = NdReportUtility.createSimpleEntityPageInnerLink(getReportDetails(), entityName, "enumeration", enumeration.getName());
        return result;
    }

    public String getDisplayName(boolean forLink) {
        String result = getName();
        String typeName = getType();
        // No link is made when the type is "class".
        boolean linkTypeOK = !typeName.equals("class");
        if (forLink && linkTypeOK)
            result = wrapWithLink(result);
        return result;
    }

    public String getFullDisplayName(boolean forLink) {
        return getDisplayName(forLink);
    }

    /**
     * Qualified by the declaring enumeration, for example "Color" and "RED" give "Color.RED".
     */
    public String getName() {
        NdPromEnumerationItem enumerationItem = (NdPromEnumerationItem)getEntity();
        NdPromEnumeration enumeration = (NdPromEnumeration) enumerationItem.getDeclaringClass();
        return enumeration.getName() + "." + enumerationItem.getName();
    }

}
