/*
 * Adds operation id 11, for renaming an entry, to the inherited operation constants.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdRomOperationConstants;

public interface NdRmaAuthorizationConstants
    extends NdRomOperationConstants
{
    int RENAME_ENTRY = 11;
}
