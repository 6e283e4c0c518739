/*
 * Maps report resource-type names such as "ruleset" or "class" to fixed schema element descriptors
 * and gives subclasses their type, sub type and content type, while subclasses supply the content
 * itself through getContentByResType. The constructor fills a per-instance table once, and the
 * three lookup methods read it, falling back to defaults for unknown names. getSchemaSupport
 * builds a schema helper from the report's connection context.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Hashtable;

public abstract class NdContentExtractionStrategy implements NdStaticReportConstants {
  private Hashtable elementInfos = new Hashtable();
  /**
   * Package-private, so only classes in this package can subclass it. Arguments are in the order
   * contentType, type, subType; for example "dectable" gives content type 1, type 16 and sub type
   * 11.
   */
  NdContentExtractionStrategy() {
    elementInfos.put("instance", new ElementInfo(3, -1, 0));
    elementInfos.put("template", new ElementInfo(2, -1, 0));
    elementInfos.put("ruleflow", new ElementInfo(1, 32, 0));
    elementInfos.put("ruleset", new ElementInfo(1, 16, 0));
    elementInfos.put("dectable", new ElementInfo(1, 16, 11));
    elementInfos.put("dectree", new ElementInfo(1, 16, 12));
    elementInfos.put("decgraph", new ElementInfo(1, 16, 14));
    elementInfos.put("scoremodel", new ElementInfo(1, 16, 13));

    elementInfos.put("class", new ElementInfo(1, 18, 0));
    elementInfos.put("pattern", new ElementInfo(1, 14, 0));
    elementInfos.put("variable", new ElementInfo(1, 17, 0));
    elementInfos.put("namedobject", new ElementInfo(1, 13, 0));
    elementInfos.put("rule", new ElementInfo(1, 15, 0));
    elementInfos.put("enumeration", new ElementInfo(1, 19, 0));
    elementInfos.put("eventrule", new ElementInfo(1, 11, 0));
    elementInfos.put("function", new ElementInfo(1, 12, 0));
    elementInfos.put("reasoncodelist", new ElementInfo(1, 34, 0));
  }
    
  
  /**
   * Builds a new helper on every call instead of caching one.
   */
  protected static NdRomSchemaSupport getSchemaSupport(NdStaticReportDetails rd) {
    return new NdRomSchemaSupport(
      rd.getPromProject().getRomConnectionContext().getSchemaManager());
  }
  
  public abstract Object[] getContentByResType(NdStaticReportDetails rd, String resType) ;
  
  /**
   * An unknown name such as "foo" gives -1 here, while getSubType and getContentType return 0 for
   * it.
   */
  protected int getType(String type) {
    NdRomSchemaElementInfo se = (NdRomSchemaElementInfo)elementInfos.get(type);
    return se != null ? se.getType() : -1;
  }
  
  protected int getSubType(String type) {
    NdRomSchemaElementInfo se = (NdRomSchemaElementInfo)elementInfos.get(type);
    return se != null ? se.getSubType() : 0;
  }
  
  protected int getContentType(String type) {
    NdRomSchemaElementInfo se = (NdRomSchemaElementInfo)elementInfos.get(type);
    return se != null ? se.getContentType() : 0;
  }
  
  /**
   * Fields are set only in the constructor; getTarget returns 2 for every entry whatever the other
   * values are.
   */
  private static class ElementInfo implements NdRomSchemaElementInfo { 
    private int contentType;
    private int type;
    private int subType;
    
    public ElementInfo(int contentType, int type, int subType) {
      this.contentType = contentType;
      this.type = type;
      this.subType = subType;
    }
    
    public int getTarget() {
      return 2;
    }
    
    public int getType() {
      return type;
    }
    public int getSubType() {
      return subType;
    }
    public int getContentType() {
      return contentType;
    }
  };
}
