package com.quarilix.template.repository.query.objects;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

/**
 * The content of a repository query.
 */
public interface NdPromQueryContent extends NdPromEntityContent, NdPromEntityManagementPropertiesHolder {

    /**
     * Returns the content of this query's execute function.
     */
    NdPromSrlFunctionContent getExecuteFunctionContent();

    /**
     * Sets the content of this query's execute function, which getExecuteFunctionContent returns
     * afterwards.
     */
    void setExecuteFunctionContent(NdPromSrlFunctionContent content);
}
