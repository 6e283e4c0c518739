/*
 * Carries reaching-definitions state for a flow analysis as a lattice of named entries, built with
 * the ternary bottom value. Dataflow code merges tokens with join and meet (meet also serves loop
 * joins) and copies them at splits, joins and segments; a split clone shares its lattice, while
 * the other copies are separate. Definitions are updated through gen, copy, move and kill on the
 * lattice. getAnomaly reads an entry's level to build a definite or possible use-before-definition
 * message. The token also holds model variables and a traversal error for its callers.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.util.NdLattice;
import com.quarilix.verifier.util.NdLatticeElement;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdTernaryLatticeElement;

import java.util.Iterator;

/**
 * An NdToken implementation that maintains an NdNDimLattice that is used
 * to support reaching definitions analysis.
 */

public class NdReachingDefinitionsToken implements NdToken {
  // Token class name
  public static final String NAME = ((NdReachingDefinitionsToken.tokenClassCache == null) ?
    (tokenClassCache = classForName("com.quarilix.verifier.dfa.NdReachingDefinitionsToken")) :
      NdReachingDefinitionsToken.tokenClassCache).getName();
  private static final String LABEL = "Reaching Definitions Token";

  public static final NdAnomalyType PROPERTY_USE_BEFORE_DEF = new NdAnomalyTypeImpl(
    "PropertyUseBeforeDefinitionAnomaly", "PropertyUseBeforeDefinitionInfo", 
    "PropertyUseBeforeDefinitionMessage", 2, true);
  
  public static final NdAnomalyType PROPERTY_POSSIBLE_USE_BEFORE_DEF = new NdAnomalyTypeImpl(
    "PropertyPossibleUseBeforeDefinitionAnomaly", "PropertyPossibleUseBeforeDefinitionInfo", 
    "PropertyPossibleUseBeforeDefinitionMessage", 2, true);

  public static final NdAnomalyType VARIABLE_POSSIBLE_USE_BEFORE_DEF = new NdAnomalyTypeImpl(
    "VariablePossibleUseBeforeDefinitionAnomaly", "VariablePossibleUseBeforeDefinitionInfo", 
    "VariablePossibleUseBeforeDefinitionMessage", 2, true);

  /**
   * The array refers to the three constants above, so they must be declared first or static
   * initialisation would store nulls. This type's enabled flag gates the definite case for
   * properties as well, and VARIABLE_POSSIBLE_USE_BEFORE_DEF's flag gates the possible case for
   * both.
   */
  public static final NdAnomalyType VARIABLE_USE_BEFORE_DEF = new NdAnomalyTypeImpl(
    "VariableUseBeforeDefinitionAnomaly", "VariableUseBeforeDefinitionInfo", 
    "VariableUseBeforeDefinitionMessage", 2, true,
    new NdAnomalyType[] {
      VARIABLE_POSSIBLE_USE_BEFORE_DEF,
      PROPERTY_POSSIBLE_USE_BEFORE_DEF,
      PROPERTY_USE_BEFORE_DEF,
    });
   
  // A sub-lattice-structure for each variable in the lattice.
  private NdLattice lattice;

  // Model variables this token is currently used for.
  private NdModelVariable[] modelVariables;

  // Error raised while traversing, if any.
  private NdVerificationException traversingError;

  NdReachingDefinitionsToken() {
    lattice = new NdNDimLattice(NdTernaryLatticeElement.BOTTOM_VALUE);
  }

  /**
   * Passing false leaves lattice null, so every clone path below assigns it before the token is
   * used.
   */
  NdReachingDefinitionsToken(boolean create) {
    if (create) {
      lattice = new NdNDimLattice(NdTernaryLatticeElement.BOTTOM_VALUE);
    }
  }

  public void reset() {
    clean();
  }

  public boolean equals(Object object) {
    // Only the lattice is compared; model variables and the traversal error do not affect
    // equality.
    return (object != null) && (object instanceof NdReachingDefinitionsToken) && lattice.equals(((NdReachingDefinitionsToken)object).lattice);
  }

  // Constant hash code; equality depends on the mutable lattice.
  public int hashCode() {
    return 0;
  }

  public void meet(NdToken token) {
    lattice.meet(((NdReachingDefinitionsToken)token).lattice);
  }

  public void join(NdToken token) {
    lattice.join(((NdReachingDefinitionsToken)token).lattice);
  }

  /**
   * Loop joins combine with meet rather than join.
   */
  public void loopJoin(NdToken token) {
    meet(token);
  }

  /**
   * A deep copy clones the lattice; a shallow copy shares it, so later gen, kill, copy or move
   * calls through either token show in both.
   */
  private NdToken cloneToken(boolean deep) {
    NdReachingDefinitionsToken newToken = new NdReachingDefinitionsToken(false);
    if (deep) {
      newToken.lattice = (NdNDimLattice)lattice.clone();
    } else {
      // Shallow clone, just copy the pointer.
      newToken.lattice = lattice;
    }
    return newToken;
  }

  public NdToken cloneOnJoin() {
    return cloneToken(true);
  }

  public NdToken cloneOnLoopJoin() {
    return cloneToken(true);
  }

  public NdToken cloneOnLoopSplit() {
    return cloneToken(true);
  }

  public NdToken cloneOnSplit() {
    // Split clones share the lattice with this token.
    return cloneToken(false);
  }

  NdToken cloneDeep() {
    NdReachingDefinitionsToken newToken = new NdReachingDefinitionsToken(false);
    newToken.lattice = (NdNDimLattice)lattice.clone();
    return newToken;
  }

  public NdToken cloneOnSegment(String filter) {
    NdReachingDefinitionsToken newToken = new NdReachingDefinitionsToken(false);
    // The new lattice comes from clonePath with the given filter instead of a full clone.
    newToken.lattice = ((NdNDimLattice)lattice).clonePath(filter);
    return newToken;
  }

  /**
   * Passing false shares the lattice, as a split clone does; true gives an independent copy.
   */
  public NdReachingDefinitionsToken duplicateForFlowSegment(boolean copyLattice) {
    NdReachingDefinitionsToken newToken = new NdReachingDefinitionsToken(false);
    if (copyLattice) {
      newToken.lattice = (NdNDimLattice)lattice.clone();
    } else {
      newToken.lattice = lattice;
    }
    return newToken;
  }

  public NdToken duplicate() {
    NdReachingDefinitionsToken newToken = new NdReachingDefinitionsToken(false);
    newToken.lattice = (NdLattice)lattice.clone();
    return newToken;
  }

  public void clean() {
    // Every entry drops to bottom; model variables and any traversal error are kept.
    lattice.setAllToBottom();
  }

  public String toString() {
    return LABEL + ":" + lattice.toString();
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Lattice specific methods
  ///////////////////////////////////////////////////////////////////////////////
  public void copyVar(String from, String to) {
    // An empty source name leaves the lattice unchanged.
    if (from.length() > 0) {
      lattice.copy(from, to);
    }
  }

  public void moveVar(String from, String to) {
    if (from.length() > 0) {
      lattice.move(from, to);
    }
  }

  public void assignVar(String destinationVar) {
    if (destinationVar.length() > 0) {
      // An empty destination name is skipped, so no entry is generated for it.
      lattice.gen(destinationVar);
    }
  }

  public NdLattice getAssignedTree(String property) {
    return ((NdNDimLattice)lattice).getSubTree(property);
  }

  public boolean isValid(String property) {
    // Top is the level that getAnomaly accepts without any message.
    return lattice.isTop(property);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Other methods
  ///////////////////////////////////////////////////////////////////////////////
  /**
   * @param isProperty true if property usage, false if variable usage
   */
  public NdVerificationMessage getAnomaly(String name, NdExternalAstNode pAstNode, boolean isProperty) {
    NdLatticeElement element = lattice.getElement(name);
    NdVerificationMessageImpl pMessage = null;
    // Bottom gives the definite message. If the definite type is disabled, a bottom entry falls to
    // the next branch and, being not top, yields the possible message when that type is enabled.
    if (element.isBottom() && VARIABLE_USE_BEFORE_DEF.isEnabled()) {
      // isProperty chooses only which of the two types is reported, not which flag is checked.
      NdAnomalyType type = isProperty ? PROPERTY_USE_BEFORE_DEF : VARIABLE_USE_BEFORE_DEF;
      pMessage = new NdVerificationMessageImpl(
        "ReachingDefinitionsStrategy", type, 
        NdStrings.getString(type.getMessageId()), 
        new NdVerificationMessageArgImpl(name, pAstNode));
      
    } else if (!element.isTop() && VARIABLE_POSSIBLE_USE_BEFORE_DEF.isEnabled()) {
      NdAnomalyType type = isProperty ? PROPERTY_POSSIBLE_USE_BEFORE_DEF : VARIABLE_POSSIBLE_USE_BEFORE_DEF;
      pMessage = new NdVerificationMessageImpl(
        "ReachingDefinitionsStrategy", type, 
        NdStrings.getString(type.getMessageId()), 
        new NdVerificationMessageArgImpl(name, pAstNode));
    }
    // Null when the entry is top or the matching types are disabled.
    return pMessage;
  }

  void killScopedNames(NdNamingScope scope) {
    Iterator it = scope.nameIterator();
    while (it.hasNext()) {
      // Each name in the scope is passed to kill.
      lattice.kill((String)it.next());
    }
  }

  void setModelVariable(NdModelVariable modelVariable) {
    // An existing array of length one is reused and written in place, including one handed in
    // through setModelVariables.
    if ((modelVariables == null) || (modelVariables.length != 1)) {
      modelVariables = new NdModelVariable[1];
    }
    modelVariables[0] = modelVariable;
  }

  void setModelVariablePair(NdModelVariable modelVariable1, NdModelVariable modelVariable2) {
    // Same reuse rule as setModelVariable, for arrays of length two.
    if ((modelVariables == null) || (modelVariables.length != 2)) {
      modelVariables = new NdModelVariable[2];
    }
    modelVariables[0] = modelVariable1;
    modelVariables[1] = modelVariable2;
  }

  void setModelVariables(NdModelVariable[] modelVariables) {
    // The caller's array is stored as is, without a copy.
    this.modelVariables = modelVariables;
  }

  NdModelVariable getModelVariable(int i) {
    // Requires model variables to be set and i below their count; a negative i passes this check
    // and fails at the array access.
    NdBaseObject.advAssert((modelVariables != null) && (i < modelVariables.length));

    return modelVariables[i];
  }

  boolean hasModelVariables() {
    return (modelVariables != null);
  }

  public boolean hasTraversingError() {
    return (traversingError != null);
  }
  
  public NdVerificationException getTraversingError() {
    return traversingError;
  }

  public void setTraversingError(NdVerificationException ndVerificationException) {
     traversingError = ndVerificationException;
  }


  /**
   * Filled while NAME is initialised; having no initializer, its declaration here does not
   * overwrite that value.
   */
  static Class tokenClassCache;
  static Class classForName(String className) {
    Class clazz = null;
    try {
      clazz = Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // A missing class becomes an Error, so it fails static initialisation of this class.
      throw new NoClassDefFoundError(e.getMessage());
    }
    return clazz;
  }
}
