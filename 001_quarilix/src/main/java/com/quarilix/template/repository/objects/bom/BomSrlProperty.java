/*
 * Ties an external-property view to the state of its SRL content. The initialized flag records
 * whether BOM access is allowed. It is computed lazily from a DelegatingBomClass or SRL
 * named-object parent, set from the item's content type in initFromClassContent, or forced true by
 * getDelegate. Each external query calls ensureBomSupported, which throws when access is denied
 * and otherwise guarantees a delegate, then forwards the call. Changing the name or generic type
 * content drops the delegate, so the next query builds a new one.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalMemberWrapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContentImpl;
import com.quarilix.template.repository.objects.rules.PropertyItem;
import com.quarilix.template.repository.util.NdPromProjectUtil;

/**
 * Property declared in SRL content. Its external-property queries are answered by an
 * BomProperty2, which is created on demand and only when the parent supports a BOM.
 */
public class BomSrlProperty
  extends PropertyItem
  implements NdPromProperty, NdExternalMemberWrapper
{
  /**
   * Null until a query or initFromClassContent creates it; reset to null by name or type changes
   * and in clone.
   */
  private BomProperty2 delegate = null;
  /**
   * Doubles as the cached permission. While false, isFixedOrInstance asks the parent again on
   * every call. Once true, only initFromClassContent can set it back to false; releaseDelegate
   * leaves it untouched.
   */
  private boolean initialized;
  
  BomSrlProperty(NdNamedContent content, NdPromEntityNode parent)
  {
    super(content, parent);
  }
  
  /**
   * The default content is a property element with an empty name child and a type child holding
   * the text "object". With no parent, queries throw until the flag is set some other way.
   */
  BomSrlProperty()
  {
    this(createDefaultContent(), null);
  }
  
  private static NdNamedContent createDefaultContent()
  {
    NdNamedContent content = new NdNamedContent("property");
    content.addElement(new NdNamedContent("name"));
    NdNamedContent typeContent = new NdNamedContent("type");
    typeContent.addElement(new NdText("object"));
    content.addElement(typeContent);
    return content;
  }
  
  /**
   * For any other parent, including null, the flag keeps its value; while it is false, the result
   * is false.
   */
  private boolean isFixedOrInstance()
  {
    if (!this.initialized)
    {
      NdPromEntityNode parent = getParent();
      if ((parent instanceof DelegatingBomClass)) {
        this.initialized = ((DelegatingBomClass)parent).isFixedOrInstance();
      } else if ((parent instanceof NdPromSrlNamedObjectContentImpl)) {
        this.initialized = ((NdPromSrlNamedObjectContentImpl)parent).isBomSupported();
      }
    }
    return this.initialized;
  }
  
  /**
   * When this returns normally, delegate is non-null: createDelegate re-checks the same flag,
   * which is now true. Every forwarding method below relies on that.
   */
  void ensureBomSupported()
  {
    if (!isFixedOrInstance()) {
      throw new NdRomRuntimeException(NdStrings.getString("OperationOnlySupportedOnFixedOrInstance"));
    }
    createDelegate();
  }
  
  private void createDelegate()
  {
    if ((this.delegate == null) && (isFixedOrInstance())) {
      this.delegate = new BomProperty2(this);
    }
  }
  
  /**
   * Also resets the declaring class wrapper. The cast requires that declaring class to be an
   * BomClass2.
   */
  private void releaseDelegate()
  {
    if (this.delegate != null)
    {
      BomClass2 declClass = (BomClass2)this.delegate.getDeclaringClass();
      if (declClass != null) {
        declClass.reset();
      }
    }
    this.delegate = null;
  }
  
  /**
   * Setting the flag first bypasses the parent check, so this always returns a delegate, even
   * where ensureBomSupported would throw.
   */
  BomProperty2 getDelegate()
  {
    this.initialized = true;
    createDelegate();
    return this.delegate;
  }
  
  public NdExternalMember getWrappedMember()
  {
    return getDelegate();
  }
  
  /**
   * Example: a content type of 1 or 3 on the container's item sets the flag true and builds the
   * delegate at once. Any other type, or no item at all, sets the flag false.
   */
  void initFromClassContent(NdPromSrlClassContentImpl classContent)
  {
    NdPromItem item = PromContentUtils.findItem(classContent.getContentContainer());
    if (item != null)
    {
      int type = NdPromProjectUtil.getContentType(item);
      this.initialized = ((type == 1) || (type == 3));
    }
    else
    {
      this.initialized = false;
    }
    if (this.initialized) {
      createDelegate();
    }
  }
  
  /**
   * The delegate is dropped before the name changes, so no delegate created under the old name
   * stays in use. Its declaring class is reset as well.
   */
  public void setNameContent(NdPromTextContent nameElement)
  {
    releaseDelegate();
    super.setNameContent(nameElement);
  }
  
  public void setSrlGenericTypeContent(NdPromSrlGenericTypeContent srlGenericTypeContent)
  {
    releaseDelegate();
    super.setSrlGenericTypeContent(srlGenericTypeContent);
  }
  
  /**
   * This and the following queries share one pattern: guard, then forward to the delegate that the
   * guard has ensured exists.
   */
  public boolean isBound()
  {
    ensureBomSupported();
    return this.delegate.isBound();
  }
  
  public boolean isFinal()
  {
    ensureBomSupported();
    return this.delegate.isFinal();
  }
  
  public NdExternalTypeDescriptor getPropertyType()
  {
    ensureBomSupported();
    return this.delegate.getPropertyType();
  }
  
  public NdExternalMethod getReadMethod()
  {
    ensureBomSupported();
    return this.delegate.getReadMethod();
  }
  
  public NdExternalMethod getWriteMethod()
  {
    ensureBomSupported();
    return this.delegate.getWriteMethod();
  }
  
  public boolean isCacheable()
  {
    ensureBomSupported();
    return this.delegate.isCacheable();
  }
  
  public boolean isObjectAssignmentByValue(Object value)
  {
    ensureBomSupported();
    return this.delegate.isObjectAssignmentByValue(value);
  }
  
  public boolean isSetOperationProperty()
  {
    ensureBomSupported();
    return this.delegate.isSetOperationProperty();
  }
  
  public NdExternalClass getDeclaringClass()
  {
    ensureBomSupported();
    return this.delegate.getDeclaringClass();
  }
  
  public String getShortDescription()
  {
    ensureBomSupported();
    return this.delegate.getShortDescription();
  }
  
  public boolean isExpert()
  {
    ensureBomSupported();
    return this.delegate.isExpert();
  }
  
  public boolean isStatic()
  {
    ensureBomSupported();
    return this.delegate.isStatic();
  }
  
  public boolean isHidden()
  {
    ensureBomSupported();
    return this.delegate.isHidden();
  }
  
  public String getWarningMessage()
  {
    ensureBomSupported();
    return this.delegate.getWarningMessage();
  }
  
  /**
   * Acts as its own associated content.
   */
  public AbstractPromEntity getAssociatedContent()
  {
    return this;
  }
  
  public boolean isSrlProperty()
  {
    return true;
  }
  
  /**
   * The copy gets no shared delegate and builds its own on first use. It inherits the original's
   * initialized flag through the superclass clone.
   */
  public Object clone()
  {
    BomSrlProperty copy = (BomSrlProperty)super.clone();
    copy.delegate = null;
    return copy;
  }
  
  public NdExternalPropertyConstraint[] getPropertyConstraints()
  {
    ensureBomSupported();
    return this.delegate.getPropertyConstraints();
  }
}
