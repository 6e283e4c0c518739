/*
 * Holds the components inside an item, joined by '.' for display and serialization, and is never
 * absolute. Only internal operations work: each internal append or remove returns a new
 * InternalLocation, while every external operation throws NdRepositoryException. CompositeLocation
 * keeps one of these as its internal part and relies on its equalsComponents,
 * getSerializedLocation and contains. Equality is wider than the type, because any non-absolute
 * NdLocation, or a String for a single component, can compare equal.
 */
package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepositoryException;

class InternalLocation extends ComponentArrayLocation {
    InternalLocation(String[] components) {
        super(components);
    }

    public boolean isAbsolute() {
        return false;
    }

    public boolean isInternal() {
        return true;
    }

    /**
     * Returns itself, since the whole location is the internal part.
     */
    public NdLocation getInternalLocation() {
        return this;
    }

    @Override
	public String toString() {
        String[] comps = getComponentArray();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < comps.length; i++) {
            if (i != 0) {
                buffer.append('.');
            }
            buffer.append(comps[i]);
        }

        return buffer.toString();
    }

    public String getSerializedLocation() {
        // Only a leading '/' is escaped, by prepending one backslash, so "/x.y" becomes "\/x.y";
        // dots inside components and all other characters pass through unchanged.
        String location = toString();
        if (location.length() > 0 && location.charAt(0) == '/') {
            location = "\\" + location;
        }
        return location;
    }

    public NdLocation appendExternalComponent(String component) throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotAppendExternalToInternal", 
        		toString()));
    }

    public NdLocation appendExternalComponents(String[] components) 
    		throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotAppendExternalToInternal", 
        				toString()));
    }

    public NdLocation removeLastExternalComponent() throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotRemoveExternalComponent", toString()));
    }

    public NdLocation appendInternalComponent(String component) {
        if (component == null) {
            throw new IllegalArgumentException(NdStrings.getString("NullComponent"));
        }

        // The new instance starts on this array, and addComponent replaces it with a longer copy,
        // so this location is unchanged.
        InternalLocation result = new InternalLocation(getComponentArray());
        result.addComponent(component);

        return result;
    }

    public NdLocation appendInternalComponents(String[] components) {
        InternalLocation result = new InternalLocation(getComponentArray());
        result.addComponents(components);

        return result;
    }

    public NdLocation removeLastInternalComponent() {
        // One component yields an empty InternalLocation; on an empty location the length is -1
        // and array creation throws NegativeArraySizeException.
        String[] components = getLeadingComponents(getComponentLength() - 1);

        return new InternalLocation(components);
    }

    public String lastExternalComponent() throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotReturnExternalComponent", this));
    }

    @Override
	public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        boolean result = false;

        // Same-type locations are compared by absolute flag and components through
        // equalsComponents.
        if (object instanceof InternalLocation) {
            InternalLocation that = (InternalLocation) object;
            result = equalsComponents(that);
        } else if (object instanceof NdLocation) {
            // Any other non-absolute NdLocation matches component by component, so {"a"} equals
            // SingleComponentLocation "a"; the base hashCode for one component is that component's
            // hash, the same value SingleComponentLocation returns.
            NdLocation that = (NdLocation) object;
            if (!that.isAbsolute()) {
                int length = getComponentLength();
                if (length == that.getComponentLength()) {
                    result = true;
                    for (int i = 0; i < length; i++) {
                        if (!getComponent(i).equals(that.getComponent(i))) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        } else if (object instanceof String) {
            // A String matches only a one-component location holding exactly that text, so
            // {"a","b"} never equals "a.b".
            String that = (String) object;
            String[] comps = getComponentArray();
            result = (comps.length == 1) && comps[0].equals(that);
        }

        return result;
    }

	public boolean isReferenceLocation() {
		return false;
	}
	
	public NdRepositoryItemReference getReference() {
		return null;
	}
	
	@Override
	public boolean contains(NdLocation location) {
		boolean contains = false;
		
		// Strict-prefix test over internal components only: {"x"} contains {"x","y"} but not {"x"}
		// or {"y","x"}, and any other location type gives false.
		if (location instanceof InternalLocation) {
			String[] components = getComponentArray();
			String[] locComponents = ((InternalLocation) location).
					getComponentArray();
			if (locComponents.length > components.length) {
				contains = true;
				
				for (int i = 0 ; i < components.length ; i++) {
					if (!components[i].equals(locComponents[i])) {
						contains = false;
						break;
					}
				}
			}
		}
		
		return contains;
	}
}
