package com.quarilix.verifier.util;

import java.util.List;
import java.util.NoSuchElementException;

/** Interface for the lattices implementation.
 */
public interface NdLattice extends Cloneable {
    /** Creates lattice entry for the specified variable with 'top' value */
    void gen(String variableName) throws NoSuchElementException;
    /** Creates lattice hierarchy entry for the specified variable with 'top' value */
    void genPath(String variableName) throws NoSuchElementException;
    /** Creates lattice entries for the specified variable */
    void copy(String srcVariableName, String destVariableName) throws NoSuchElementException;
    /** Creates lattice entries for the specified variable */
    void move(String srcVariableName, String destVariableName) throws NoSuchElementException;
    /**
     * Marks the specified variable as unused, so corresponding element doesn't participate
     * in lattice meet() operation
     */
    void kill(String variableName) throws NoSuchElementException;

    /** Returns true if the specified variable's value is bottom element */
    boolean isBottom(String variableName);
    /** Returns true if the specified variable's value is top element */
    boolean isTop(String variableName);

    /** Sets all lattice elements to bottom */
    void setAllToBottom();
    /** Apply meet() operation to each pair of elements.
     * @return this for convenience
     */
    NdLattice meet(NdLattice lattice);
    /** Apply join() operation to each pair of elements.
     * @return this for convenience
     */
    NdLattice join(NdLattice lattice);
    /** Returns list of all variables corresponding bottom elements */
    List getBottomElements();
    /** Returns list of all variables corresponding top elements */
    List getTopElements();

    /** Returns element for the specified variable */
    NdLatticeElement getElement(String variableName) throws NoSuchElementException;
    /** Sets elements for the specified variable */
    void setElement (String variableName, NdLatticeElement element);
    /** Makes deep clone of this object using clone() for each element */
    Object clone();
    /** Returns lattice containing only paths rooted at given name */
    NdLattice clonePath(String name);
    /**
     * Returns true if this lattice has no entries.
     */
    boolean isEmpty ();

    /**
     * Clears the lattice
     */
    void clear ();

    /**
     * Removes temporary entries. In NdNDimLattice these are top-level names whose first character
     * is '0'. meet, join and equals skip the same names, so removing them does not change those
     * results.
     */
    void removeTemporaryElements();
}
