/*
 * Converts repository item content into the two forms stored for it: the text produced by the
 * template manager's writers, and an array of entry attributes describing it. Both methods work
 * through an NdPromItem for the content. serializeContent reuses the content's own item when it
 * has one and otherwise creates one through NdPromProjectUtil, while buildAttributes always
 * creates a new item. The attributes combine schema data from the project's schema manager, the
 * item's display name and GUID, the template reference of an instance, and the item's management
 * properties.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.util.NdPromManagementPropertyUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Has no state; both methods are static and depend only on their arguments.
 */
public class ItemContentSerializer {
  
public static String serializeContent(NdPromItemContent content, 
                                      NdPromProject project) throws NdRomException {
  NdPromItem item = content.getItem();
  // Content not yet attached to an item gets a new item, so its storage content can still be read.
  if (item == null) item = NdPromProjectUtil.newItem(content, project);
  NdPromItemStorageContent itemContent = item.getItemStorageContent();
  NdTemplateManager templateMgr = project.getTemplateManager();
  try {
    String data = null;
    // Templates and providers share the template writer, and instances use the instantiation
    // writer. Any other storage content raises NdRomException with the "ItemContentNotExpected"
    // message formatted with its class name.
    if (itemContent instanceof NdPromTemplate || 
        itemContent instanceof NdPromProvider) {
      data = templateMgr.getTemplateWriter().getText((NdTemplate)itemContent, false);
    } else if (itemContent instanceof NdPromInstance) {
      data = templateMgr.getInstantiationWriter().getText((NdInstantiation)itemContent, false);
    } else {
      throw new NdRomException(NdStrings.formatOne("ItemContentNotExpected", itemContent.getClass().getName()));
    }
    return data;
  } catch (NdTemplateException templateException) {
    // Writer failures reach the caller as NdRomException wrapping the template exception.
    throw new NdRomException(templateException);
  }
}

public static NdRepositoryEntryAttribute[] buildAttributes(NdPromItemContent content, 
                                                           NdPromProject project) throws NdRomException {
  // Attributes are collected in a fixed order that the returned array keeps: type, subType,
  // contentType and target, then the optional display name, guid and template reference, then the
  // management properties.
  Vector<NdRepositoryEntryAttribute> attrs = new Vector<NdRepositoryEntryAttribute>();
  // A new item is always created here, even when the content already has one, unlike in
  // serializeContent.
  NdPromItem item = NdPromProjectUtil.newItem(content, project);
  NdRomSchemaManager schemaMgr = project.getRomConnectionContext().getSchemaManager();
  // The schema element is looked up from the content, and its type, subType, contentType and
  // target are turned into strings by the schema manager's converter.
  NdRomSchemaElementInfo schemaElementInfo = new NdRomSchemaSupport(schemaMgr).lookupSchemaElement(content).getSchemaElementInfo();
  NdRomSchemaAttributeValueConverter valueConverter = schemaMgr.getSchemaAttributeValueConverter();
  NdRepositoryEntryAttribute typeAttr = new NdRepositoryEntryAttribute("type", 
                                                                       valueConverter.getTypeString(schemaElementInfo.getType()));
  attrs.addElement(typeAttr);
  NdRepositoryEntryAttribute subTypeAttr = new NdRepositoryEntryAttribute("subType", 
                                                                          valueConverter.getSubTypeString(schemaElementInfo.getSubType()));
  attrs.addElement(subTypeAttr);
  NdRepositoryEntryAttribute contentTypeAttr = new NdRepositoryEntryAttribute("contentType", 
                                                                       valueConverter.getContentTypeString(schemaElementInfo.getContentType()));
  attrs.addElement(contentTypeAttr);                                  
  NdRepositoryEntryAttribute targetAttr = new NdRepositoryEntryAttribute("target", 
                                                                         valueConverter.getTargetString(schemaElementInfo.getTarget()));
  attrs.addElement(targetAttr);                                                                            
  String displayName = item.getDisplayName();
  // The display-name attribute is added only when the item has a non-null display name.
  if (displayName != null) {
    NdRepositoryEntryAttribute displayNameAttr = new NdRepositoryEntryAttribute("innovatorDisplayName", 
                                                                                displayName);
    attrs.addElement(displayNameAttr);
  }
  NdPromItemStorageContent storageContent = item.getItemStorageContent();
  // The GUID comes from the item's storage content, not from the content argument. Each of the
  // three supported types formats it with REPOSITORY_FORMAT, and any other type gets no guid
  // attribute.
  if (storageContent instanceof NdPromTemplate) {
    NdPromTemplate template = (NdPromTemplate)storageContent;
    NdRepositoryEntryAttribute guidAttr = new NdRepositoryEntryAttribute("guid", 
                                                                         template.getRepositoryItemGUID().format(DeterminatorKey.REPOSITORY_FORMAT));
    attrs.addElement(guidAttr);
  } else if (storageContent instanceof NdPromProvider) {
    NdPromProvider provider = (NdPromProvider)storageContent;
    NdRepositoryEntryAttribute guidAttr = new NdRepositoryEntryAttribute("guid", 
                                                                         provider.getRepositoryItemGUID().format(DeterminatorKey.REPOSITORY_FORMAT));
    attrs.addElement(guidAttr);
  } else if (storageContent instanceof NdPromInstance) {
    NdPromInstance instance = (NdPromInstance)storageContent;
    NdRepositoryEntryAttribute guidAttr = new NdRepositoryEntryAttribute("guid", 
                                                                         instance.getRepositoryItemGUID().format(DeterminatorKey.REPOSITORY_FORMAT));
    attrs.addElement(guidAttr);
  }
  // The template reference is read from the content argument itself and is added only for
  // instances.
  if (content instanceof NdPromInstance) {
    NdPromInstance instance = (NdPromInstance)content;
    NdReference templateElementReference = instance.getTemplateElementReference();
    NdRepositoryEntryAttribute elemRefAttr = new NdRepositoryEntryAttribute("innovatorTemplateRef", 
                                                                            templateElementReference.toString());
    attrs.addElement(elemRefAttr);
  }
  // Each management property becomes one attribute prefixed with "managementProperty.", so a
  // property "owner" is stored as "managementProperty.owner". Hashtable enumeration order is
  // unspecified, so these trailing attributes may come out in any order.
  Hashtable ht = NdPromManagementPropertyUtil.collectManagementPropertyValues(item);
	Enumeration enum1 = ht.keys();
  while(enum1.hasMoreElements()) {
  	String name = (String)enum1.nextElement();
  	String val = (String)ht.get(name);
    attrs.addElement(new NdRepositoryEntryAttribute("managementProperty." + name, val));
  }
  // copyInto fills an array sized to the vector, giving the caller a plain array.
  NdRepositoryEntryAttribute[] retval = new NdRepositoryEntryAttribute[attrs.size()];
  attrs.copyInto(retval);
  return retval;
}
}
