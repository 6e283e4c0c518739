/*
 * Base for a diff result between two compared elements: the constructor fixes both elements, a
 * location, an element type code and a difference type code, and the getters return them
 * unchanged. Only the parent link can change after construction.
 */
package com.quarilix.template.repository.query.java.diff;

public abstract class NdPromAbstractDiffQueryDifference implements NdPromDiffQueryDifference{

    private Object firstElement;
    private Object secondElement;
    private String name;
    private int elementType;
    private int differenceType;
    private NdPromDiffQueryDifference parent;

    /**
     * The location becomes the value of getName and may be null, as when neither compared side is
     * a template.
     */
    public NdPromAbstractDiffQueryDifference(Object component1, Object component2, String location, int element, int difference) {
        firstElement = component1;
        secondElement = component2;
        name = location;
        elementType = element;
        differenceType = difference;
    }

    /**
     * Null until setParent is called.
     */
    public NdPromDiffQueryDifference getParent() {
        return parent;
    }

    public void setParent(NdPromDiffQueryDifference theParent) {
        parent = theParent;
    }

    public Object getTargetElement1() {
        return firstElement;
    }

    public Object getTargetElement2() {
        return secondElement;
    }

    public String getName() {
        return name;
    }

    public int getElementType() {
        return elementType;
    }

    public int getDifferenceType() {
        return differenceType;
    }

}
