/*
 * Pairs an NdLatticeElement with an NdNDimLattice built from it. Copies share the element but get
 * their own lattice, cloned whole or rebuilt with clonePathParts for a namespace. Equality
 * compares elements by compareTo and lattices by equals.
 */
package com.quarilix.verifier.util;

class NdLatticeColumn implements Cloneable
{
  // ----- fields

  NdLatticeElement element;
  NdLattice lattice;

  // ----- constructors and initializers

  NdLatticeColumn(NdLatticeElement element)
  {
    this.element = element;
    // Each value gets its own NdNDimLattice built from element.
    lattice = new NdNDimLattice(element);
  }

  /**
   * Used by the copies to wrap an existing lattice without building a new one from the element.
   */
  private NdLatticeColumn(NdLatticeElement element, NdNDimLattice lattice)
  {
    this.element = element;
    this.lattice = lattice;
  }

  // ----- Object implementation

  public Object clone()
  {
    // The element is shared, and only the lattice is cloned.
    return new NdLatticeColumn(element, (NdNDimLattice)lattice.clone());
  }

  /**
   * Gives a new column whose lattice is produced by clonePathParts from the namespace parts and
   * index; the element is still shared.
   */
  Object copyWithNames(String [] compoundNamespace, int partialNamespaceIndex)
  {
    // The cast holds because both constructors store an NdNDimLattice.
    return
      new NdLatticeColumn(element, ((NdNDimLattice)lattice).clonePathParts
                       (compoundNamespace, partialNamespaceIndex));
  }

  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj != null && obj instanceof NdLatticeColumn)
    {
      NdLatticeColumn val = (NdLatticeColumn)obj;
      // Elements are compared with compareTo rather than equals.
      result = element.compareTo(val.element) == 0
        && lattice.equals(val.lattice);
    }
    return result;
  }
}
