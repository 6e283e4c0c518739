package com.quarilix.repository.naming;

/**
 * Base for locations backed by a String array. The array may be shared between instances: the
 * constructor stores it as given, and addComponent and addComponents always allocate a new array
 * and swap it in instead of writing into the old one.
 */
abstract class ComponentArrayLocation implements NdLocation {
    private String[] components;

    ComponentArrayLocation(String[] componentArray) {
        components = componentArray;
    }

    /**
     * Returns an array of components of this location.
     *
     * @return the array of components that make up this location
     */
    public String[] getComponents() {
        // Returns a copy, so callers cannot change this location's components.
        String[] componentsToReturn = new String[components.length];

        System.arraycopy(components, 0, componentsToReturn, 0,
            componentsToReturn.length);

        return componentsToReturn;
    }

    /**
     * Returns the length of the component array of this location. A length
     * of 0 means that this location does not have any components.
     *
     * @return length of this component array
     */
    public int getComponentLength() {
        return components.length;
    }

    /**
     * Returns the component of this location at the index passed. The valid
     * index range is "0 to (getComponentLength() - 1)".
     *
     * @param index the index that specifies which component to return from the
     *         component array
     * @return the component of this location at the index specified
     */
    public String getComponent(int index) {
        return components[index];
    }

    String getLastComponent() {
        int length = getComponentLength();

        // Returns null, not an exception, when there are no components.
        return (length != 0) ? getComponent(length - 1) : null;
    }

    /**
     * Live array for package use; callers must not write into it, since other locations may hold
     * the same array.
     */
    String[] getComponentArray() {
        return components;
    }

    /**
     * length must be in 0..getComponentLength(); -1 throws NegativeArraySizeException from the
     * allocation.
     */
    String[] getLeadingComponents(int length) {
        String[] componentsToReturn = new String[length];

        System.arraycopy(components, 0, componentsToReturn, 0, length);

        return componentsToReturn;
    }
    
    void addComponent(String componentToAdd) {
        String[] newComponents = new String[components.length + 1];

        System.arraycopy(components, 0, newComponents, 0, components.length);

        newComponents[components.length] = componentToAdd;
        components = newComponents;
    }
    
    void addComponents(String[] componentsToAdd) {
        String[] newComponents = new String[
                components.length + componentsToAdd.length];

        System.arraycopy(components, 0, newComponents, 0, components.length);
        System.arraycopy(componentsToAdd, 0, newComponents,
            components.length, componentsToAdd.length);

        components = newComponents;
    }

    // hash code is the xor of the first and last components.
    public int hashCode() {
        // Example: ["x","y","x"] hashes to 0 because first and last cancel; one component hashes
        // as that String. The absolute flag is left out here, while equalsComponents still
        // compares it.
        int hashCode = 0;

        if (components.length != 0) {
            hashCode = components[0].hashCode();

            if (components.length > 1) {
                hashCode ^= components[components.length - 1].hashCode();
            }
        }

        return hashCode;
    }
    
    /**
     * The absolute flag, the length and every component in order must match.
     */
    boolean equalsComponents(ComponentArrayLocation that) {
        if (that.isAbsolute() != isAbsolute()) {
            return false;
        }

        String[] thatComponents = that.getComponentArray();
        String[] thisComponents = getComponentArray();

        if (thatComponents.length != thisComponents.length) {
            return false;
        }

        for (int i = 0; i < thisComponents.length; i++) {
            if (!thisComponents[i].equals(thatComponents[i])) {
                return false;
            }
        }

        return true;
    }
}
