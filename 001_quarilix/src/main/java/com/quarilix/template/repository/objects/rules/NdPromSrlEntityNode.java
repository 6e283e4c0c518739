/*
 * Lets a node be walked by NdPromSrlObjectModelVisitor; the event-rule content answers by calling
 * visitor.visit(this).
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public interface NdPromSrlEntityNode extends NdPromEntityNode {

  public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException;

}
