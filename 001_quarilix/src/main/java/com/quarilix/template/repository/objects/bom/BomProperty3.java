/*
 * Base for SRL properties. It fixes the descriptive flags to constant defaults (visible, not
 * expert, not bound, not final, cacheable) and supplies a synthetic getter. getReadMethod creates
 * one ReadMethod for the property on first use and returns that same object afterwards. That
 * method derives its name and return type from the property and has no parameters and no runtime
 * binding.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdBoundExternalMethod;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdObjectModelNotBoundException;

abstract 
class BomProperty3
implements NdPromProperty {
    private String name;
    private ReadMethod readMethod;
    
    /* package */
    BomProperty3(String name) {
        this.name = name;
    }

    public boolean isSrlProperty() {
        return true;
    }


    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return null;
    }

    public String getComment() {
        return getShortDescription();
    }

    public String getWarningMessage() {
        return "";
    }

    public boolean isExpert() {
        return false;
    }


    public boolean isHidden() {
        return false;
    }

    public boolean isBound() {
        return false;
    }

    public boolean isFinal() {
        return false;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isObjectAssignmentByValue(Object object) {
        return false;
    }

    public boolean isSetOperationProperty() {
        return false;
    }

    public NdExternalMethod getReadMethod() {
        // Created lazily and cached, so repeated calls return the same method object.
        if (readMethod == null) {
            readMethod = new ReadMethod(this);
        }
        return readMethod;
    }

    /**
     * Shared base for synthetic accessor methods: they are instance methods with plain defaults,
     * and they report the declaring class of their property.
     */
    abstract
    /* package */
    static class PropertyMethodBase implements NdExternalMethod {
        /* package */ NdExternalProperty property;

        /* package */
        PropertyMethodBase(NdExternalProperty property) {
            this.property = property;
        }

        /* package */
        NdExternalProperty getProperty() {
            return property;
        }

        public NdBoundExternalMethod getRuntimeBinding() throws NdObjectModelNotBoundException {
            // Always throws, since these methods exist only in the object model and have no bound
            // implementation.
            throw new NdObjectModelNotBoundException();
        }

        public NdExternalClass getDeclaringClass() {
            return property.getDeclaringClass();
        }

        public String getShortDescription() {
            return null;
        }

        public boolean isExpert() {
            return false;
        }

        public boolean isStatic() {
            return false;
        }

        public boolean isHidden() {
            return false;
        }

        public String getWarningMessage() {
            return "";
        }
    }

    /* package */ static class ReadMethod
    extends PropertyMethodBase {
        private String methodName;

        /* package */ ReadMethod(NdExternalProperty property) {
            super(property);
        }

        public String getName() {
            // The name is built on the first call and kept: the property "amount" gives
            // "getAmount". An empty property name makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            if (methodName == null) {
                String propertyName = getProperty().getName();
                methodName = new StringBuffer()
                .append("get")
                .append(Character.toUpperCase(propertyName.charAt(0)))
                .append(propertyName.substring(1))
                .toString();
            }
            return methodName;
        }

        public NdExternalTypeDescriptor getReturnType() {
            // The getter returns the property's own type, so a change in the property type shows
            // up here without rebuilding the method.
            return getProperty().getPropertyType();
        }

        public NdExternalParameter[] getParameters() {
            // A getter takes no arguments, so this returns an empty array, a new one on each call.
            return new NdExternalParameter[0];
        }
    }
}
