/*
 * Presents one entry of an enumeration, backed by a LazyEnumerationItem, as a read-only static
 * final property. Its type is the implementation class of the declaring enumeration, which is
 * found through the item's parent node on first request and then kept. The description and
 * associated content come straight from the backing item.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdAdvisorInternalTypeDescriptor;
import com.quarilix.objects.base.NdBoundExternalEnumerationItem;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromEntity;

class BomEnumItem extends BomProperty3 implements NdPromEnumerationItem {
    private LazyEnumerationItem enumContent;
    /**
     * Shared empty array, so every call to getPropertyConstraints returns the same zero-length
     * instance instead of allocating a new one.
     */
    private static final NdExternalPropertyConstraint[] NO_CONSTRAINTS = new NdExternalPropertyConstraint[0];
    private BomEnumeration2 declaringClass;

    BomEnumItem(LazyEnumerationItem sourceContent) {
        // The item's toString value becomes the property name passed to the base class.
        super(sourceContent.toString());
        this.enumContent = sourceContent;
    }

    public String getShortDescription() {
        return enumContent.getComment();
    }

    public NdExternalTypeDescriptor getPropertyType() {
        NdExternalTypeDescriptor retval;
        NdExternalClass declarer = getDeclaringClass();
        if (declarer != null) {
            retval = declarer.getImplementationClass();
        }
        else {
            // When no declaring enumeration can be resolved, the type falls back to the generic
            // object descriptor.
            retval = NdAdvisorInternalTypeDescriptor.DESC_LITTLE_OBJECT;
        }
        return retval;
    }

    public boolean isStatic() {
        return true;
    }

    public boolean isFinal() {
        return true;
    }

    public NdExternalClass getDeclaringClass() {
        // The lookup runs again on each call until the parent is a DelegatingBomClass; once found,
        // the enumeration is cached.
        if (declaringClass == null) {
            NdPromEntityNode parent = enumContent.getParent();
            if (parent instanceof DelegatingBomClass) {
                declaringClass = (BomEnumeration2) ((DelegatingBomClass) parent).getDelegate();
            }
        }
        return declaringClass;
    }

    public NdExternalMethod getWriteMethod() {
        return null;
    }

    public NdBoundExternalEnumerationItem getRuntimeBinding() throws NdObjectModelNotBoundException {
        // This method always throws, so an enumeration item from this class never yields a runtime
        // binding.
        throw new NdObjectModelNotBoundException();
    }

    public AbstractPromEntity getAssociatedContent() {
        return this.enumContent;
    }

    public String getPropertyTypeName() {
        return PropertyTypeNames.getTypeName(getPropertyType());
    }

    public NdExternalPropertyConstraint[] getPropertyConstraints() {
        return NO_CONSTRAINTS;
    }
}
