/*
 * Pairs an external path, held in the inherited component array, with an InternalLocation for the
 * components inside it. Each append or remove builds a fresh instance from the two arrays, so the
 * receiver is never changed, and removing the last internal component falls back to a plain
 * ExternalLocation. The display and serialized forms join the external text and the internal text
 * with '.', and both equality and containment check the two parts.
 */
package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepositoryException;

class CompositeLocation extends AbstractExternalLocation {
    /**
     * Created in the constructor and never replaced; the external components live in the
     * superclass array.
     */
    private InternalLocation internalPart;

    CompositeLocation(String[] externalComponents, 
    		String[] internalComponents, boolean isAbsolute) {
        super(externalComponents, isAbsolute);
        internalPart = new InternalLocation(internalComponents);
    }

    public NdLocation getInternalLocation() {
        return internalPart;
    }

    @Override
	public String toString() {
        // External part with '/' separators, then '.', then internal parts joined by '.': absolute
        // {"a","b"} with {"x","y"} prints "/a/b.x.y".
        StringBuffer buffer = new StringBuffer(super.toString());

        buffer.append('.');
        buffer.append(internalPart.toString());

        return buffer.toString();
    }

    public String getSerializedLocation() {
        StringBuffer buffer = new StringBuffer(super.getSerializedLocation());

        buffer.append('.');
        // The internal part applies its own escape, prepending a backslash when its text starts
        // with '/'.
        buffer.append(internalPart.getSerializedLocation());

        return buffer.toString();
    }

    public NdLocation appendExternalComponent(String component) {
        if (component == null) {
            throw new IllegalArgumentException(NdStrings.getString("NullComponent"));
        }

        // The copy starts on this instance's array, but addComponent allocates a longer array
        // before appending, so this location keeps its components.
        CompositeLocation result =
        	new CompositeLocation(getComponentArray(),
        			internalPart.getComponentArray(), isAbsolute());
        result.addComponent(component);

        return result;
    }

    public NdLocation appendExternalComponents(String[] components) 
    		throws NdRepositoryException {
        CompositeLocation result = new CompositeLocation(getComponentArray(),
                internalPart.getComponentArray(), isAbsolute());
        result.addComponents(components);

        return result;
    }

    public NdLocation removeLastExternalComponent() {
        // With no external components the requested length is -1, and creating the array throws
        // NegativeArraySizeException.
        String[] components = getLeadingComponents(getComponentLength() - 1);

        return new CompositeLocation(components,
                internalPart.getComponentArray(), isAbsolute());
    }

    public NdLocation appendInternalComponent(String component) {
        if (component == null) {
            throw new IllegalArgumentException(NdStrings.getString("NullComponent"));
        }

        // Builds the internal array here, one slot longer than the current internal part, with the
        // new component in the last slot.
        String[] components = new String[internalPart.getComponentLength() + 1];
        System.arraycopy(internalPart.getComponentArray(), 0, components, 0,
            components.length - 1);
        components[components.length - 1] = component;

        return new CompositeLocation(getComponentArray(), components, isAbsolute());
    }
    
    public NdLocation appendInternalComponents(String[] components) {
        String[] comps = new String[internalPart.getComponentLength() +
            components.length];

        System.arraycopy(internalPart.getComponentArray(), 0, comps, 0,
            internalPart.getComponentLength());
        System.arraycopy(components, 0, comps, internalPart.getComponentLength(),
            components.length);

        return new CompositeLocation(getComponentArray(), comps, isAbsolute());
    }

    public NdLocation removeLastInternalComponent() {
        // Needs at least one internal component. Removing the last one leaves the external
        // location alone.
        String[] components = 
        	internalPart.getLeadingComponents(internalPart.getComponentLength() - 1);

        // Reached when there was exactly one internal component, so /a.x becomes the external
        // location /a; with none, getLeadingComponents(-1) has already thrown
        // NegativeArraySizeException.
        if (components.length == 0) {
            return new ExternalLocation(getComponentArray(), isAbsolute());
        }
        return new CompositeLocation(getComponentArray(), components, isAbsolute());
    }

    @Override
	public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof CompositeLocation) {
            CompositeLocation that = (CompositeLocation) object;
            // The absolute flag and external components must match, then the internal components;
            // the base hashCode uses only external components, so composites that differ only
            // internally share a hash.
            return equalsComponents(that) &&
                this.internalPart.equalsComponents(that.internalPart);
        }
        return false;
    }

	public boolean isComposite() {
		return true;
	}
	
	@Override
	public boolean contains(NdLocation location) {
		boolean contains = false;
		
		if (location instanceof CompositeLocation) {
			// Both parts must be strictly extended: /a.x contains /a/b.x.y but not /a.x.y, because
			// there the external parts have equal length.
			contains = super.contains(location) &&
					getInternalLocation().contains(
							((CompositeLocation) location).getInternalLocation());
		}
		
		return contains;
	}
}
