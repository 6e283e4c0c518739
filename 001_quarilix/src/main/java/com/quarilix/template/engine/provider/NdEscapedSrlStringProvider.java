/*
 * Takes one raw string argument and turns it into text that can sit inside an SRL string literal.
 * createArgManager registers the single argument definition and keeps a reference to it.
 * getInstantiationValue then reads that definition once the manager has confirmed every argument
 * has a value, and the display value is that same raw string. convertToContentValue escapes the
 * instantiation value it is given through four ordered literal replacements.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;

/**
 * Custom provider for constructing strings which can be used in SRL code:
 * Escape backslash, ", newline, and carriage return characters.
 */
public class NdEscapedSrlStringProvider extends NdDefaultManagedTemplateValueProvider
  implements NdTemplateLogicalValueProvider {
  public static final String ARG_RAW_STRING = "arg-string";
  
  /**
   * Assigned only in createArgManager; getInstantiationValue reads it, so it stays null until that
   * method has run.
   */
  private NdProviderArgDefinition argDefinition;
  
  protected NdProviderArgManager createArgManager(){
    NdProviderArgManager manager = new NdProviderArgManager(this);

    argDefinition = new NdDefaultProviderArgDefinition(ARG_RAW_STRING,
      NdStrings.getString("EscapedSrlStringArg"),
      NdStrings.getString("EscapedSrlStringArgDescription"));
    manager.addArgDefinition(argDefinition);

    return manager;
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException{
    return NdStrings.getString("EscapedSrlStringProviderDescription");
  }
  
  public String getDisplayKey(NdProviderContext context) throws NdTemplateException{
    return "CustomProvider"; // reuse
  }
  
  public String getDisplayName( NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("EscapedSrlStringProvider");
  }
  
  public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
    return getInstantiationValue(context);
  }
  
  public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
    getArgManager().checkArgumentsHaveValues(context);
    return argDefinition.getArgValue();
  }
  
  public String convertToContentValue(NdProviderContext context, String instantiationValue) throws NdTemplateException{
    getArgManager().checkArgumentsHaveValues(context);
    return escapeString(instantiationValue);
  }
  
  private static String escapeString( String s){
    // A null input yields an empty string rather than an exception.
    if(s == null){
      return "";
    }
    // Backslashes must be doubled first; otherwise the backslashes inserted by the later
    // replacements would be doubled as well. For example, a"b becomes a\"b and a\b becomes a\\b.
    s = replaceAll(s,"\\","\\\\");
    s = replaceAll(s,"\"","\\\"");
    s = replaceAll(s,"\n","\\n");
    s = replaceAll(s,"\r","\\r");
    return s;
  }

  /**
   * Literal, non-regex replacement. indexOf scans left to right and resumes just past each match,
   * so inserted text is never scanned again. Example: replacing a backslash in a\b matches at 1,
   * appends "a" and two backslashes, sets start to 2, then appends "b".
   */
  private static String replaceAll( String text, String oldString, String newString){
    StringBuffer buffer = new StringBuffer();
    int start = 0;
    int pos;
    int length = oldString.length(); 
    while( (pos = text.indexOf( oldString, start)) >= 0){
      buffer.append( text.substring(start,pos));
      buffer.append( newString);
      start = pos + length;
    }
    buffer.append( text.substring(start));
    return buffer.toString();
  }
}
