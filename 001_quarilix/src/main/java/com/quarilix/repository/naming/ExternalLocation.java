/*
 * A location with only external components. getInternalLocation returns null, and removing an
 * internal component throws NdRepositoryException. Appending external components copies into a new
 * ExternalLocation. Appending internal ones produces a CompositeLocation that keeps this external
 * path and absolute flag.
 */
package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepositoryException;

class ExternalLocation extends AbstractExternalLocation {
    ExternalLocation(String[] components, boolean isAbsolute) {
        super(components, isAbsolute);
    }

    public NdLocation getInternalLocation() {
        return null;
    }

    public NdLocation appendExternalComponent(String component) {
        if (component == null) {
            throw new IllegalArgumentException(NdStrings.getString("NullComponent"));
        }

        ExternalLocation result = 
        		new ExternalLocation(getComponentArray(), isAbsolute());
        result.addComponent(component);

        return result;
    }

    public NdLocation appendExternalComponents(String[] components)
            throws NdRepositoryException {
        ExternalLocation result = 
        		new ExternalLocation(getComponentArray(), isAbsolute());
        result.addComponents(components);

        return result;
    }

    /**
     * With zero components the requested length is -1 and NegativeArraySizeException follows.
     */
    public NdLocation removeLastExternalComponent() {
        String[] components = getLeadingComponents(getComponentLength() - 1);

        return new ExternalLocation(components, isAbsolute());
    }

    public NdLocation appendInternalComponent(String component) {
        if (component == null) {
            throw new IllegalArgumentException(NdStrings.getString("NullComponent"));
        }

        String[] components = new String[] { component };

        return new CompositeLocation(getComponentArray(), components,
            isAbsolute());
    }
    
    /**
     * The given array goes to the composite's internal part as it is, without a copy or a null
     * check.
     */
    public NdLocation appendInternalComponents(String[] components) {
        return new CompositeLocation(getComponentArray(), components,
            isAbsolute());
    }

    public NdLocation removeLastInternalComponent() throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotRemoveInternalComponent", toString()));
    }

    @Override
	public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Matches only ExternalLocation instances, so a CompositeLocation with the same external
        // path is never equal to this one.
        if (object instanceof ExternalLocation) {
            return equalsComponents((ExternalLocation) object);
        }
        return false;
    }

    public boolean isItemReference() {
    	return false;
	}
}
