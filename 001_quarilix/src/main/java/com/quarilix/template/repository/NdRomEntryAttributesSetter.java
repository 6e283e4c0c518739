package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

/** Interface for setting an entry's attributes.
 */

public interface NdRomEntryAttributesSetter
{
/** Set an entry's attributes.
 *
 * @param attributes attributes to set
 *
 * @throws NdRomException ROM error.
 *
 */
    public void setEntryAttributes(NdRepositoryEntryAttribute[] attributes)
            throws NdRomException;
}
