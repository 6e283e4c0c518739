/*
 * Item proxy whose content accessors go through the filtering factory. Item content is always
 * proxied. Storage content is proxied only when it is an instance or a template, and any other
 * storage content is returned as is. reset acts on the underlying repository entry, and accept
 * hands the visitor this proxy, so visitors walk the filtered view.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;

public class NdFilteredPromItemProxy extends NdBasePromItemProxy {

  public NdFilteredPromItemProxy(Object wrapped, NdFilteredProjectContentProxyFactory factory) 
  {
    super(wrapped, factory);
  }

  public void reset() throws NdRomException 
  { 
    getRomEntry().reset();
  }

  public NdPromItemContent getItemContent() throws NdRomException 
  { 
    return getFilteredContentFactory().getItemContentProxy(getTargetItem().getItemContent());
  }

  public NdPromItemStorageContent getItemStorageContent() throws NdRomException 
  { 
    NdPromItemStorageContent cnt = getTargetItem().getItemStorageContent();
    
    // Each branch picks the factory overload matching the content's type, and the result is cast
    // back to storage content.
    if (cnt instanceof NdPromInstance) 
       return (NdPromItemStorageContent)getFilteredContentFactory().getItemContentProxy((NdPromInstance)cnt);
    else if (cnt instanceof NdPromTemplate) 
       return (NdPromItemStorageContent)getFilteredContentFactory().getItemContentProxy((NdPromTemplate)cnt);
    else  
       return cnt;
  }
  
  public void accept(NdPromProjectVisitor visitor) throws NdRomException { visitor.visit(this); }

}
