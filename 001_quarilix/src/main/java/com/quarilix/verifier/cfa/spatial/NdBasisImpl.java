/*
 * Holds the variables (axes) a spatial shape is defined over, in the order they were added. It
 * also keeps a linear sub-view listing the axes marked as linear, and a string interval domain per
 * variable. Each name is added once, and its position in the list is the index that
 * getVariableIndex and getVariable use. The inner LinearBasis numbers only the linear axes and
 * also holds a capped precision multiplier and a rectangularity flag. union merges another basis
 * in a fixed order: variables first, then linear marks, precision, rectangularity and string
 * domains, because marking an axis looks its name up among variables already added.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringIntervalDomain;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

public class NdBasisImpl  implements NdBasis {

   /**
    * Sorted names used for membership tests and by dimensionNameIterator; their order is
    * alphabetical, unlike the insertion order of variables.
    */
   private Set dimensionNames;
   /**
    * Maps each name to its position in variables; addVariable keeps it in step with
    * dimensionNames.
    */
   private Map dimensionIndices;
   private List variables;
   private LinearBasis linearView;
   /**
    * Maps a variable term to its string interval domain, created lazily on first read or update.
    */
   private Map stringDomains;
   private NdDomain domain;


   public NdBasisImpl(NdDomain domain) {
      //- default maxiaml precison = 1
      this(domain, 1);
   }

   public NdBasisImpl(NdDomain domain, int maxPrecision) {

      this.domain = domain;
      dimensionNames = new TreeSet();
      dimensionIndices = new HashMap();
      variables = new ArrayList();
      linearView = new LinearBasis(this, maxPrecision);

      stringDomains = new HashMap();
   }

   /**
    * Merges each domain of another basis into this basis's domain for the same variable, creating
    * an empty one here first if needed.
    */
   private void unionStringDomains(Map m)  {

      for(Iterator itr = m.entrySet().iterator(); itr.hasNext(); ) {
         Map.Entry e = (Map.Entry) itr.next();
         NdNamedTerm var = (NdNamedTerm) e.getKey();
         NdStringIntervalDomain interval = getStringDomain(var);

         interval.union((NdStringIntervalDomain) e.getValue());
         // Stores the merged domain back into the entry of m, so both maps then hold the same
         // domain object for that variable.
         e.setValue(interval);
      }
   }

   public NdDomain getDomain() { return domain; }
   void setDomain(NdDomain domain) {this.domain = domain;}

   public boolean isRectangular() {
      return linearView.isRectangular();
   }

   public NdBasis getComboBasis() { return this;}

   public LinearBasis getLinearView() { return linearView; }

   /**
    * The variable must already have been added with addVariable, or getVariableIndex throws
    * NoSuchElementException; the term stored in this basis, not the argument, goes into the linear
    * view.
    */
   public void markAxisAsLinear(NdNamedTerm var) {

      int index = getVariableIndex(var.name);

      linearView.addLinearVariable((NdNamedTerm) variables.get(index));
   }

   public void updateStringDomain(NdNamedTerm var, NdConstantString value) {

      NdStringIntervalDomain domain = (NdStringIntervalDomain) stringDomains.get(var);
      if(domain == null) {
         domain = new NdStringIntervalDomain();
         stringDomains.put(var, domain);
      }
      domain.add(value.getStringValue());
   }

   /**
    * Reading also creates and stores an empty domain when none exists, so even toString can add
    * entries.
    */
   public NdStringIntervalDomain getStringDomain(NdNamedTerm var) {

      NdStringIntervalDomain domain = (NdStringIntervalDomain) stringDomains.get(var);

      if(domain == null) {
         domain = new NdStringIntervalDomain();
         stringDomains.put(var, domain);
      }
      return domain;
   }

   public void setStringDomain(NdNamedTerm var, NdStringIntervalDomain domain) {

      NdAssert.assertNotNull(var);
      NdAssert.assertNotNull(domain);

      stringDomains.put(var, domain);
   }

   /**
    * View over only the axes marked linear, indexed from zero in the order they were marked; only
    * the outer basis creates it, and it delegates domain and intersection questions to that basis.
    */
   public class LinearBasis implements NdBasis {

      private List variables;
      private Map/*<String, Integer>*/ variableIndices;
      private final int maxPrecision;
      private int precision;
      private boolean rectangular;
      private final NdBasis comboBasis;


      private LinearBasis(NdBasis combo, int maxPrecision) {

         variables = new ArrayList();
         variableIndices = new HashMap();
         this.maxPrecision = maxPrecision;
         this.precision = 1;
         this.comboBasis = combo;
         this.rectangular = true;
      }

      /**
       * Precision only rises and is capped at maxPrecision. With maxPrecision 4 and precision 1:
       * update(3) gives 3, update(7) gives 4, then update(2) leaves 4.
       */
      public void updatePrecision(int precision) {
         if(precision > this.precision) {
            this.precision = precision;
            if(this.precision > maxPrecision) this.precision = maxPrecision;
         }
      }

      /**
       * Once cleared, rectangularity stays false, since union only ANDs the flags.
       */
      public void clearRectangularity() { rectangular = false; }
      public boolean isRectangular() { return rectangular; }

      public NdBasis getComboBasis() { return comboBasis; }

      public NdDomain getDomain() { return comboBasis.getDomain(); }

      private void addLinearVariable(NdNamedTerm var) {

         if(!variableIndices.containsKey(var.name)) {
            variableIndices.put(var.name, new Integer(variables.size()));
            variables.add(var);
         }
      }

      public boolean contains(String varName) {
         return variableIndices.containsKey(varName);
      }


      public void union(NdBasis newBasis) {
         throw NdBaseObject.apiError("Not applicable to the basis view");
      }

      /**
       * The argument must be a LinearBasis; the test itself runs on the two outer bases.
       */
      public boolean intersects(NdBasis newBasis) {
         return comboBasis.intersects(((LinearBasis) newBasis).getComboBasis());
      }

      public int getDimension() { return variables.size();}

      public int getLinearPrecisionMultiplier() { return precision;}

      public NdNamedTerm getVariable(int index) {

         if((index < 0) || (index >= variables.size()))
            throw new NoSuchElementException("" + index);

         return (NdNamedTerm) variables.get(index);
      }

      public int getVariableIndex(String varName) {

         NdBaseObject.advAssertNonNull(varName);

         if(!variableIndices.containsKey(varName))
            throw new NoSuchElementException(varName);

         return ((Integer) variableIndices.get(varName)).intValue();
      }
   }

   public int getLinearPrecisionMultiplier() { return linearView.getLinearPrecisionMultiplier();}

   /**
    * A name already present is ignored, so the first term added under a name keeps its index and
    * type.
    */
   public void addVariable(NdNamedTerm var) {
      NdBaseObject.advAssertNonNull(var);

      if(!dimensionNames.contains(var.name)) {
         dimensionNames.add(var.name);
         dimensionIndices.put(var.name, new Integer(variables.size()));
         variables.add(var);
      }

   }

   public boolean contains(String varName) {
      return (varName != null) ? dimensionNames.contains(varName) : false;
   }

   /**
    * True once some variable of newBasis has a name found here with the same type, compared by
    * reference. A shared name with a different type does not stop the loop: if x differs in type
    * and y matches, the loop passes x and ends true at y.
    */
   public boolean intersects(NdBasis newBasis) {

      int dimension = newBasis.getDimension();
      boolean intersects = false;

      for(int i = 0; (!intersects) && (i < dimension); i++)
         if(contains(newBasis.getVariable(i).getName())) {

            NdNamedTerm var = newBasis.getVariable(i);
            NdNamedTerm myVar = getVariable(getVariableIndex(var.getName()));

            intersects = (myVar.getType() == var.getType());
         }
      return intersects;
   }


   /**
    * Equal when both hold the same non-empty variable sequence in the same order; linear axes,
    * precision and string domains are not compared.
    */
   public boolean equals(Object o) {

      boolean eq = (o == this);

      if((!eq) && (o != null) && (o instanceof NdBasisImpl)) {

         NdBasisImpl b = (NdBasisImpl) o;

         if(b.variables.size() == this.variables.size()) {

            int size = variables.size();
            // Two distinct empty bases are not considered equal
            eq = (size > 0);

            for(int i = 0; (i < size) && eq; i++)
               eq = variables.get(i).equals(b.variables.get(i));

         }
      }
      return eq;
   }


   /**
    * A constant hash stays consistent with equals whatever the variables are.
    */
   public int hashCode() {
      return 1;
   }

   public int getVariableIndex(String varName) {

      NdBaseObject.advAssertNonNull(varName);

      if(!dimensionNames.contains(varName))
         throw new NoSuchElementException(varName);

      return ((Integer) dimensionIndices.get(varName)).intValue();
   }

   public NdNamedTerm getVariable(int index) {

      if((index < 0) || (index >= variables.size()))
         throw new NoSuchElementException("" + index);

      return (NdNamedTerm) variables.get(index);
   }

   /**
    * newBasis must be an NdBasisImpl. Its variables are added in its order and existing names are
    * skipped, so a name already here keeps its index and type.
    */
   public void union(NdBasis newBasis) {

      NdBaseObject.advAssertNonNull(newBasis);

      NdBasisImpl b = (NdBasisImpl) newBasis;

      int size = b.variables.size();
      for(int i = 0; i < size; i++)
         addVariable((NdNamedTerm) b.variables.get(i));

      // Linear marks come after all variables are added, since marking looks each name up in this
      // basis.
      size = b.linearView.variables.size();
      for(int i = 0; i < size; i++)
         markAxisAsLinear((NdNamedTerm) b.linearView.variables.get(i));

      // The merged precision is the larger of the two, still capped by this view's maxPrecision;
      // rectangularity holds only if both bases were rectangular.
      linearView.updatePrecision(b.getLinearPrecisionMultiplier());
      linearView.rectangular &= b.linearView.rectangular;

      unionStringDomains(b.stringDomains);
   }

   /**
    * Matches the size of variables, because addVariable adds to both only for new names.
    */
   public int getDimension() { return dimensionNames.size();}

   public Iterator dimensionNameIterator() { return dimensionNames.iterator(); }

   public String toString() {

      StringBuffer buff = new StringBuffer();

      buff.append("Basis:\n");

      int size = variables.size();
      NdNamedTerm var = null;

      for(int i = 0; i < size; i++) {
         var = (NdNamedTerm) variables.get(i);
         buff.append("\t").append(i).append(" - ").append(var.name).append(": ").append(var.type);

         // String-typed variables also print their domain; getStringDomain creates an empty one if
         // it is missing.
         if(var.type == NdConstantString.stringType)
            buff.append(" of ").append(getStringDomain(var));

         buff.append("\n");
      }
      return buff.toString();
   }
}
