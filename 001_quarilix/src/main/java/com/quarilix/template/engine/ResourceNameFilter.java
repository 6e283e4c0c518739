/*
 * Pairs a project resource with a set of names kept as Hashtable keys, so containsName is a key
 * lookup and duplicate names collapse into one entry.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdProjectResource;

import java.util.Hashtable;

public class ResourceNameFilter {
	private NdProjectResource resource;
	private Hashtable nameSet;

	public ResourceNameFilter(NdProjectResource resource, String[] names) {
		this.resource = resource;
		// A null or empty names array leaves the set empty.
		if (names == null || names.length <= 0)
			nameSet = new Hashtable(1, 1f);
		else {
			nameSet = new Hashtable(names.length, 1f);
			for (int i = 0; i < names.length; i++) {
				nameSet.put(names[i], Boolean.TRUE);
			}
		}
	}

	NdProjectResource getResource() {
		return resource;
	}

	boolean containsName(String name) {
		return nameSet.get(name) != null;
	}
}
