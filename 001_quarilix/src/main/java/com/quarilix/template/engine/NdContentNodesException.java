/*
 * Collects the content elements that failed while a content section was processed, together with
 * the exceptions raised for them, into one checked exception. The constructor copies both vectors
 * into arrays, and the getters hand out fresh copies, so callers cannot change the stored arrays.
 * The section and the nodes are transient; custom serialization hands writing and reading to
 * NdDotNETLib helpers, and reading then replaces the nodes with an empty array.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdCompoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class NdContentNodesException extends Exception implements NdCompoundException {
  
  private transient NdContentSection contentSection;
  private transient NdContentElement []problemNodes;
  /**
   * Not transient, so unlike the nodes this array goes through serialization; getProblemCount
   * counts this array.
   */
  private Exception []exceptions;
  
  NdContentNodesException(NdContentSection contentSection, Vector nodes, Vector exceptions) {
    this.contentSection = contentSection;
    
    //populate the problem nodes
    problemNodes = new NdContentElement[nodes.size()];
    nodes.copyInto(problemNodes);
    
    //and the exceptions
    this.exceptions = new Exception[exceptions.size()];
    exceptions.copyInto(this.exceptions);
  }
  
  public NdContentSection getContentSection() {
    
    return contentSection;
  }
  
  public NdContentElement []getProblemNodes() {
    
    NdContentElement []copy = new NdContentElement[problemNodes.length];
    System.arraycopy(problemNodes, 0, copy, 0, problemNodes.length);
    
    return copy;
  }
  
  public Exception [] getExceptions() {
    
    Exception []copy = new Exception[exceptions.length];
    System.arraycopy(exceptions, 0, copy, 0, exceptions.length);
    
    return copy;
  }
  
  public int getProblemCount() {
    
    // After deserialization this can be nonzero while getProblemNodes returns an empty array.
    return exceptions.length;
  }
  
  public String getMessage() {
    
    return "";
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException {
    
    NdDotNETLib.defaultWriteObjectHelper(out, this);
  }

  private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {

    NdDotNETLib.defaultReadObjectHelper(in, this);
    
    resetProblemNodes();
  }
  
  //problem nodes are not serialized, so they are reset to an empty
  //array after deserialization
  private void resetProblemNodes() {
    
    problemNodes = new NdContentElement[0];
  }
  
  public String getFullMessage() {
    
    return getMessage();
  }
}
