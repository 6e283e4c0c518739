/*
 * Supplies item references that are plain strings. The two createRepositoryItemReference methods
 * wrap text, or a location's string form, in an inner StringReference, and every other factory
 * operation throws a runtime exception. StringReference reads its text as dot-separated tokens,
 * splits them once on first need and caches them. The first token names the global item and the
 * remaining tokens form the internal location. Equality and hashing use the string form alone.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A reference factory that only creates string based repository item references.
 * All other operations are unsupported.
 */
class TemplateReferenceFactory implements NdReferenceFactory {

  public NdParameterReference createParameterReference(String definition) {
    throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
  }

  public NdRepositoryItemReference createReferenceForTemplate(NdTemplate template) {
    throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
  }

  public NdRepositoryItemReference createReferenceForInstantiation(NdInstantiation instance) {
    throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
  }

  public NdRepositoryItemReference createRepositoryItemReference(String fullReference) {
    return new StringReference(fullReference);
  }

  public NdReferenceResolver getReferenceResolver() {
    throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
  }
  
  /**
   * The reference keeps only the location's string form, so it is later split on '.' like any
   * other text.
   */
  public NdRepositoryItemReference createRepositoryItemReference(NdLocation location, NdRepository localRep) {
    return new StringReference(location.toString());
  }

  private class StringReference implements NdRepositoryItemReference {
    private String reference;
    
    private String[] tokens;
    
    StringReference(String reference) {
      this.reference = reference;
    }
    
    /**
     * Splits the text at each '.' on first use and keeps the tokens, so later calls reuse them;
     * StringTokenizer yields no empty tokens, so "a..b" gives ["a","b"].
     */
    private void splitTokens() {
      if(tokens == null) {
        StringTokenizer t = new StringTokenizer(reference, ".", false);

        Vector refVector = new Vector();
        while(t.hasMoreTokens())
          refVector.addElement(t.nextToken());

        tokens = new String[refVector.size()];
        refVector.copyInto(tokens);
      }
    }

    public NdRepositoryItemReference determineTemplateReference(NdTemplate rootTemplate, NdTemplate template) {
      throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
    }

    public NdTemplate lookupTemplate(NdTemplateManager manager)
      throws NdInvalidTemplateException, NdTemplateException {
      throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
    }

    public NdTemplate lookupTemplate(NdTemplate rootTemplate)
      throws NdInvalidTemplateException, NdTemplateException {
      throw new NdTemplateRuntimeException(NdStrings.getString("OperationNotSupported"));
    }

    public NdRepositoryItemReference getGlobalItemReference() {

      // For "a.b.c" this returns a new reference to "a"; for "a" it returns this reference itself.
      splitTokens();
      
      // If the length is 1, then there can't be an internal reference.

      return tokens.length == 1 ? this : new StringReference(tokens[0]);
    }
    
    /**
     * For "a.b.c" the internal location is built from ["b","c"]; a single token has no internal
     * part, so null is returned.
     */
    public NdLocation getInternalLocation() {
      splitTokens();
      
      if(tokens.length == 1)
        return null;
        
      String[] locationTokens = new String[tokens.length - 1];
      
      System.arraycopy(tokens, 1, locationTokens, 0, locationTokens.length);
      
      return NdLocationFactory.createInternalLocation(locationTokens);
    }

    public boolean isInternal() {
      return false;
    }

    public boolean isParameterReference() {
      return false;
    }
    
    public String toString() {
      return reference;
    }
    
    /**
     * Accepts any repository item reference or a String and compares string forms, so a
     * StringReference of "a.b" equals the String "a.b".
     */
    public boolean equals(Object o) {
      if(!(o instanceof NdRepositoryItemReference) && !(o instanceof String))
        return false;
      return toString().equals(o.toString());
    }

    /**
     * Hashes the same string that equals compares, so equal references get equal hash codes.
     */
    public int hashCode() {
      return toString().hashCode();
    }
  }
}
