/*
 * A lightweight internal location made of exactly one component string, held directly rather than
 * in an array. It is internal and never absolute, and it refuses every external operation with
 * NdRepositoryException. Appending internal components turns it into an InternalLocation. Its
 * equals and hashCode follow the same component rules as InternalLocation, so a one-component
 * location of either class compares equal with matching hashes.
 */
package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepositoryException;

class SingleComponentLocation implements NdLocation {
    private String component;

    SingleComponentLocation(String component) {
        this.component = component;
    }

    /**
     * Builds a new one-element array on each call, so callers cannot change the stored component
     * through it.
     */
    public String[] getComponents() {
        return new String[] { component };
    }

    public int getComponentLength() {
        return 1;
    }

    public String getComponent(int index) {
        // Only index 0 is valid; any other index, including a negative one, throws
        // IllegalArgumentException.
        if (index != 0) {
            throw new IllegalArgumentException(
            		NdStrings.formatOneArg("OnlyOneComponent", component));
        }
        return component;
    }

    public boolean isAbsolute() {
        return false;
    }

    public boolean isInternal() {
        return true;
    }

    public NdLocation getInternalLocation() {
        return this;
    }

    @Override
	public String toString() {
        return component;
    }

    public String getSerializedLocation() {
        String location = component;
        // Same escape as InternalLocation: "/a" serializes as "\/a", and any other text is
        // returned as given.
        if (location.length() > 0 && location.charAt(0) == '/') {
            location = "\\" + location;
        }
        return location;
    }

    public NdLocation appendExternalComponent(String component)
            throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotAppendExternalToInternal", toString()));
    }

    public NdLocation appendExternalComponents(String[] components)
            throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotAppendExternalToInternal", toString()));
    }

    public NdLocation removeLastExternalComponent() throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotRemoveExternalComponent", toString()));
    }

    public NdLocation appendInternalComponent(String component) {
        if (component == null) {
            throw new IllegalArgumentException(NdStrings.getString("NullComponent"));
        }

        // Appending one component yields a two-component InternalLocation, so "a" plus "b" gives
        // a.b.
        String[] comps = new String[2];
        comps[0] = this.component;
        comps[1] = component;

        return new InternalLocation(comps);
    }
    
    public NdLocation appendInternalComponents(String[] components) {
        // The stored component goes first, then the given ones, so "a" plus {"b","c"} gives a.b.c.
        String[] comps = new String[components.length + 1];
        comps[0] = this.component;
        System.arraycopy(components, 0, comps, 1, components.length);

        return new InternalLocation(comps);
    }

    public NdLocation removeLastInternalComponent() {
        // Removing the only component leaves an empty InternalLocation rather than raising an
        // error.
        return new InternalLocation(new String[0]);
    }

    public String lastExternalComponent() throws NdRepositoryException {
        throw new NdRepositoryException(
        		NdStrings.formatOneArg("CannotReturnExternalComponent", this));
    }

    @Override
	public int hashCode() {
        // Matches the base hashCode of a one-component InternalLocation, which keeps hashes
        // consistent with the cross-type equals below; a null component throws
        // NullPointerException here.
        return this.component.hashCode();
    }

    @Override
	public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        boolean result = false;

        if (object instanceof SingleComponentLocation) {
            SingleComponentLocation that = (SingleComponentLocation) object;
            result = component.equals(that.component);
        } else if (object instanceof NdLocation) {
            NdLocation that = (NdLocation) object;
            // Matches any non-absolute NdLocation with exactly one component equal to this one,
            // such as InternalLocation {"a"} for "a".
            if (!that.isAbsolute() && that.getComponentLength() == 1 &&
                    component.equals(that.getComponent(0))) {
                result = true;
            }
        } else if (object instanceof String) {
            String that = (String) object;
            result = component.equals(that);
        }

        return result;
    }

	public boolean isItemLocation() {
		return false;
	}
	
	public NdRepositoryItemReference getItemReference() {
		return null;
	}
	
	@Override
	public boolean contains(NdLocation location) {
		// Always false, whatever location is passed.
		return false;
	}
}
