/*
 * Rejects the one repository entry named exactly com_quarilix_rom_config.cfg and accepts every
 * other entry; the match is case-sensitive, and an entry whose name is null is accepted.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;

public class ConfigFileEntryFilter implements NdRepositoryEntryFilter
{
	public boolean accepts (NdRepositoryEntry rItem) throws NdRepositoryException
	{
		if ("com_quarilix_rom_config.cfg".equals (rItem.getName ()))
			return false;
		else
			return true;
	}
}
