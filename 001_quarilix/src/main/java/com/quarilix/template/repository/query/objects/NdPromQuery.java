package com.quarilix.template.repository.query.objects;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;

/**
 * A named query entity in the repository, executed through its execute function.
 */
public interface NdPromQuery extends NdPromEntity, NdPromNamed {

    /**
     * Returns the function that is run to execute this query.
     */
    NdPromSrlFunction getExecuteFunction();
}
