/*
 * Inverts the inclusion decisions of the compound filter it extends, so each of the three
 * inclusion tests returns the opposite of the inherited result. It allows at most one anded
 * configuration. This is checked in the constructor and again after initialization, when a missing
 * configuration is also rejected.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;

public class NdNegatedFilter extends NdAbstractCompoundFilter
{
    public NdNegatedFilter(NdRomExtractorFilterConfig filterConfig,
                         NdRomExtractorFilterContext filterContext) throws NdRomException {
        super(filterConfig, filterContext, null, false);
    }

    public NdNegatedFilter(NdRomExtractorFilterConfig filterConfig,
                         NdRomExtractorFilterContext filterContext,
                         NdRomExtractorFilterConfig[] andedConfig) throws NdRomException {
        super(filterConfig, filterContext, andedConfig, false);
        // A null or single-element array passes this check, while two or more configurations are
        // refused with NegatedFilterError.
        if (andedConfig != null && andedConfig.length > 1) {
            throw new NdRomException(NdStrings.getString("NegatedFilterError"));
        }
    }

    public void finishInitialization() {
        super.finishInitialization();
        // The configuration is read after the inherited initialization has run. A failure is
        // thrown unchecked as NdRomRuntimeException, since this method declares no checked
        // exception.
        if (getRomExtractorFilterConfig() == null ||
            getRomExtractorFilterConfig().length > 1) {
            throw new NdRomRuntimeException(NdStrings.getString("NegatedFilterError"));
        }
    }

    public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
        return !super.isEntityIncluded(entity);
    }

    public boolean isEntityContentIncluded(NdPromEntityContent entityContent) throws NdRomException {
        return !super.isEntityContentIncluded(entityContent);
    }

    public boolean isPromItemIncluded(NdPromItem contentItem) throws NdRomException {
        return !super.isPromItemIncluded(contentItem);
    }
}
