/*
 * Hides one configuration entry from repository listings by rejecting the entry whose name equals
 * a fixed file name.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;

public class NdScmRepositoryConfigurationEntryFilter implements NdRepositoryEntryFilter {

    private static final String CONFIG_FILE_NAME = "com_quarilix_repository_config.cfg";

    /**
     * The match is exact and case-sensitive on the entry name alone, so every other entry,
     * including one with a null name, is accepted.
     */
    public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
        return !CONFIG_FILE_NAME.equals(entry.getName());
    }

}
