/*
 * Exposes a property read from SRL content as an external property whose type, declaring class and
 * setter are found through its parent class node. getPropertyType goes from the property's parent
 * node to its BomClass2, then to that class's BOM support, which turns the stored type name into a
 * descriptor. The SetterParameter and SetterMethod pair lets callers see the property as writable
 * through a generated set method.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdAdvisorInternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromEntity;

/**
 * Property view over a BomSrlProperty. The declaring class, resolved type descriptor and setter are
 * each built on first use and then reused.
 */
class BomProperty2 extends BomProperty3 {
    private static final NdExternalPropertyConstraint[] NO_CONSTRAINTS = new NdExternalPropertyConstraint[0];
    private BomSrlProperty source;
    private String typeName; // cached type name string; resolved lazily into an NdExternalTypeDescriptor
    private NdExternalTypeDescriptor propertyType;          // cached NdExternalTypeDescriptor
    private BomClass2 declaringClass;
    private SetterMethod writeMethod;

    BomProperty2(BomSrlProperty source) {
        super(source.getName());
        this.source = source;
        // The type name is read once at construction, so getPropertyTypeName keeps returning this
        // value even if the source later reports a different one.
        typeName = source.getPropertyTypeName();
    }

    public String getShortDescription() {
        return source.getComment();
    }

    public String getPropertyTypeName() {
        return typeName;
    }

    public NdExternalClass getDeclaringClass() {
        if (declaringClass == null) {
            NdPromEntityNode parent = source.getParent();
            if (parent instanceof DelegatingBomClass) {
                // The parent's delegate is cast to BomClass2 because getPropertyType needs that
                // class's getBomSupport.
                declaringClass = (BomClass2) ((DelegatingBomClass) parent).getDelegate();
            }
        }
        return declaringClass;
    }

    public NdExternalTypeDescriptor getPropertyType() {
        NdExternalTypeDescriptor retval;
        // Only a descriptor obtained from BOM support is cached. The fallback below is not stored,
        // so later calls retry the lookup once a declaring class and support are available.
        if (propertyType == null) {
            try {
                NdPromBomSupport bomSupport = null;
                BomClass2 declarer = (BomClass2) getDeclaringClass();
                if (declarer != null) {
                    bomSupport = declarer.getBomSupport();
                }
                if (bomSupport != null) {
                    retval = declarer.getBomSupport().getTypeDescriptor(typeName);
                    propertyType = retval;
                }
                else {
                    retval = NdAdvisorInternalTypeDescriptor.DESC_LITTLE_OBJECT;
                }
            }
            catch (NdRomException rome) {
                // Checked lookup failures are rethrown unchecked, since this method declares no
                // checked exceptions.
                throw new NdRomRuntimeException(rome);
            }
        }
        else {
            retval = propertyType;
        }
        return retval;
    }

    public boolean isStatic() {
        return false;
    }

    public NdExternalMethod getWriteMethod() {
        if (writeMethod == null) {
            writeMethod = new SetterMethod(this);
        }
        return writeMethod;
    }

    public AbstractPromEntity getAssociatedContent() {
        return source;
    }

    public NdExternalPropertyConstraint[] getPropertyConstraints() {
        return NO_CONSTRAINTS;
    }

    /**
     * The setter's single parameter. Its name and type delegate to the property, so the type
     * follows whatever getPropertyType resolves at call time.
     */
    private static class SetterParameter implements NdExternalParameter {
        private NdExternalProperty property;

        SetterParameter(NdExternalProperty property) {
            this.property = property;
        }

        public String getName() {
            return property.getName();
        }

        public NdExternalTypeDescriptor getType() {
            return property.getPropertyType();
        }

        public int getAttribute() {
            return 0;
        }
    }

    private static class SetterMethod extends PropertyMethodBase {
        private String methodName;

        SetterMethod(NdExternalProperty property) {
            super(property);
        }

        public String getName() {
            // Builds the name once by upper-casing the first character, so a property named price
            // gives setPrice. An empty property name makes charAt(0) throw.
            if (methodName == null) {
                String propName = getProperty().getName();
                StringBuffer sbtmp = new StringBuffer();
                sbtmp.append("set");
                sbtmp.append(Character.toUpperCase(propName.charAt(0)));
                sbtmp.append(propName.substring(1));
                methodName = sbtmp.toString();
            }
            return methodName;
        }

        public NdExternalTypeDescriptor getReturnType() {
            return null;
        }

        public NdExternalParameter[] getParameters() {
            // A new array and parameter are created on each call, each wrapping the same property.
            return new NdExternalParameter[]{new SetterParameter(getProperty())};
        }
    }
}
