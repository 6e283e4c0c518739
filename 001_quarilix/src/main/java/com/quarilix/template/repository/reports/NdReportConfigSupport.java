/*
 * Applies a report configuration's filtering rules to repository items and entities. isLinkable
 * gets an item from either an item or an entity and passes it to isIncluded. isIncluded checks, in
 * order, the compound "entityDisplay" property, whether the item's parent location is in the
 * "excludedLocations" Vector, and, when "instanceOnly" is set, that the item's content type is 3.
 * postFilterEntityList applies only the excluded-locations check to an entity array.
 * getEntityPreFilter builds a type/subtype filter and, under the same "instanceOnly" flag, wraps
 * it with a content-type-3 filter, so the pre-filter and isIncluded keep the same rule.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromEntityTypeSubTypeFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.Vector;

public class NdReportConfigSupport {
	private NdReportConfig reportConfig;
	public NdReportConfigSupport(NdReportConfig reportConfig) {
		this.reportConfig = reportConfig;
	}
	
	/**
	 * The parent is the item's location with its last external component removed; repository
	 * failures are rethrown as NdReportException so callers handle one exception type.
	 */
	private NdLocation getParentLocation(NdPromItem item) throws NdReportException {
		try {
			return item.getLocation().removeLastExternalComponent();
		} catch (NdRepositoryException e) {
			throw new NdReportException(e);
		}
	}
	/**
	 * Each check runs only while include is still true, so the first failing check decides the
	 * result; a null entityDisplayProperty skips the display check entirely.
	 */
	private boolean isIncluded(NdPromItem item, String entityDisplayProperty) throws NdReportException {
		boolean include = true;
		if (entityDisplayProperty != null) {
			include = reportConfig.hasCompoundProperty("entityDisplay", entityDisplayProperty);
		}
		if (include) {
			// When set, the property must hold a Vector of locations; null or an empty Vector
			// means nothing is excluded.
			Object o = reportConfig.getProperty("excludedLocations");
			if (o == null || ((Vector)o).size() == 0) {
				include = true;
			} else {
				Vector excludedLocations = (Vector)o;
				NdLocation location = getParentLocation(item);					
				// A null parent location never causes exclusion here.
				if (location != null && excludedLocations.contains(location)) {
					include = false;
				}
			}
		}
		if (include) {
			if (reportConfig.getBooleanProperty("instanceOnly")) {
				// Only content type 3 passes, the same value InstanceContentFilter uses for the
				// pre-filter.
				include = (NdPromProjectUtil.getContentType(item) == 3);
			}
		}
		return include;
	}

	// removes entities whose parent location is in the list of excluded locations
	public NdPromEntity[] postFilterEntityList(NdPromEntity[] entityList) throws NdReportException {
		Object o = reportConfig.getProperty("excludedLocations");
		// With no exclusions, the caller's own array is returned rather than a copy.
		if (o == null || ((Vector)o).size() == 0) {		
			return entityList;
		} else {
			Vector excludedLocations = (Vector)o;
			Vector filteredList = new Vector();
			for(int i = 0; i < entityList.length; i++) {
				NdPromEntity entity = entityList[i];
				// Surviving entities keep their order; for [a, b, c] where only b's parent is
				// excluded, the result is a new two-element array [a, c].
				if (!excludedLocations.contains(getParentLocation(entity.getItem()))) {
					filteredList.addElement(entity);
				}
			}
			NdPromEntity[] newEntityList = new NdPromEntity[filteredList.size()];
			filteredList.copyInto(newEntityList);
			entityList = newEntityList;
		}
		return entityList;
	}

	/**
	 * Accepts an NdPromItem or an NdPromEntity; null, any other object, or an entity with a null
	 * item is reported as not linkable.
	 */
	public boolean isLinkable(Object link, String entityDisplayProperty) throws NdReportException {
		NdPromItem item = null;
		if (link instanceof NdPromItem) {
			item = (NdPromItem)link;
		} else if (link instanceof NdPromEntity) {
			item = ((NdPromEntity)link).getItem();
		}
		if (item == null) {
			return false;
		} else {
			return isIncluded(item, entityDisplayProperty);	
		}
	}
	
	public NdPromEntityFilter getEntityPreFilter(int entityType, int contentType) {
		NdPromEntityFilter entityFilter = new NdPromEntityTypeSubTypeFilter(entityType, contentType);
		if (reportConfig.getBooleanProperty("instanceOnly")) {
			entityFilter = new InstanceContentFilter(entityFilter);
		}
		return entityFilter;
	}

	// ////inner classes//////////////////////////////////////
	private static class InstanceContentFilter implements NdPromEntityFilter {
		private NdPromEntityFilter contentTypeFilter;
		private NdPromEntityFilter typeFilter;
		public InstanceContentFilter(NdPromEntityFilter typeFilter) {
			this.typeFilter = typeFilter;
			this.contentTypeFilter = new NdPromSchemaContentTypeFilter(3);
		}

		/**
		 * The content type is checked first, so the type/subtype filter only runs for entities
		 * whose content type is 3.
		 */
		public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
			return contentTypeFilter.isEntityIncluded(entity) && typeFilter.isEntityIncluded(entity);
		}
	}
}
