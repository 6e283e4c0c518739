/*
 * Narrows an object model provider to external classes that are enumerations, filed under the
 * section and dynamic entity name "enumeration". A class is visible only if it is an enumeration
 * and the inherited check also passes.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.util.DeterminatorKey;

final class EnumerationProvider extends AbstractObjectModelProvider {

    protected String getSectionName() {
        return "enumeration";
    }

    protected boolean isUserVisibleClass(final NdDesignExternalClassProvider ecp, final NdExternalClass nec) {
        return (nec instanceof NdExternalEnumeration) && super.isUserVisibleClass(ecp, nec);
    }

    public Object getDeterminatorType() {
        return determinatorType;
    }

    public String[] getDynamicEntityNames() {
        return dynamicEntityNames;
    }

    /**
     * One key built with a null argument and shared by every instance; getDynamicEntityNames
     * likewise hands the same array to each caller.
     */
    private static final DeterminatorKey determinatorType = new DeterminatorKey(null);
    private static String[] dynamicEntityNames = {
        "enumeration"
    };
}
