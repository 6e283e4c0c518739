/*
 * Defines one visit overload per content element type, so a visitor handles each kind in its own
 * method. An element's accept method passes itself, as NdContentContainer does, and Java picks the
 * overload from that static type. Every overload may throw NdTemplateException.
 */
package com.quarilix.template.engine;

public interface NdContentVisitor {
  
  public void visit(NdContentSection section) throws NdTemplateException;
  
  public void visit(NdContentContainer container) throws NdTemplateException;
  
  public void visit(NdWhitespace whitespace) throws NdTemplateException;
  
  public void visit(NdNote note) throws NdTemplateException;
  
  public void visit(NdNamedContent namedContent) throws NdTemplateException;
  
  public void visit(NdText text) throws NdTemplateException;
  
  public void visit(NdPlaceholder placeholder) throws NdTemplateException;
  
  public void visit(NdStaticPlaceholder placeholder) throws NdTemplateException;
  
  public void visit(NdForeach foreach) throws NdTemplateException;
  
  public void visit(NdList list) throws NdTemplateException;
  
  public void visit(NdIf ifElement) throws NdTemplateException;
}
