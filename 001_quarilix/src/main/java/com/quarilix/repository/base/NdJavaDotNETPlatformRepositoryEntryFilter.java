/*
 * Inside the development tree only, this filter hides entries meant for the inactive platform:
 * names ending "_java" while .NET support is on, or "_dotNET" while it is off. Outside the
 * development tree every entry passes.
 */
package com.quarilix.repository.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdProductInfo;

public final class NdJavaDotNETPlatformRepositoryEntryFilter implements NdRepositoryEntryFilter {
	public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
		if (NdProductInfo.isInDevelopmentTree()) {
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				if (entry.getName().endsWith("_java")) {
					return false;
				}
			} else {
				if (entry.getName().endsWith("_dotNET")) {
					return false;
				}
			}
		}
		return true;
	}
}
