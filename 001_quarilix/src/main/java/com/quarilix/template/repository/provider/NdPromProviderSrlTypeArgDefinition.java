/*
 * Describes a provider argument whose value names a rule-language type, and turns rule-language
 * generic types into the same text form so they can be compared by name. The static helpers need
 * no instance: genericTypeToTypeName walks a type tree recursively, and isAssignableFrom checks
 * one type name against another through the BOM support. An instance keeps the type flags and an
 * optional default. When the design-time argument is built, it copies them onto an
 * NdDesignProviderSrlTypeArg. setArg stores the static argument's value, or marks the argument
 * unavailable.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;

public class NdPromProviderSrlTypeArgDefinition extends NdDefaultProviderArgDefinition {
    /**
     * Argument name under which this definition is looked up.
     */
    public static final String ARG_SRL_TYPE = "srl-type";
    private static final String voidTypeName = "void";
    private static final String fixedPrefix = "fixed ";
    private static final String arrayPrefix = "array of ";
    private static final String associationPrefix = "association from ";
    private static final String associationSeparator = " to ";
    /**
     * Copied unchanged onto each design argument; this class never reads its bits.
     */
    private final int typeFlags;
    /**
     * Stays null unless setDefaultValue is called; a null default is not passed to the design
     * argument.
     */
    private String defaultValue;

    /**
     * A null superName means no constraint, so any type fits. Equal names fit without a BOM
     * lookup. Otherwise both names must resolve to BOM classes, and if either is unknown the
     * answer is false rather than an error.
     */
    public static boolean isAssignableFrom(String superName, String typeName, NdPromBomSupport bomSupport) {
        boolean assignable = false;
        if (superName == null || superName.equals(typeName)) {
            assignable = true;
        } else {
            NdExternalClass superClass = bomSupport.getBomClass(superName);
            if (superClass != null) {
                NdPromClass typeClass = bomSupport.getBomClass(typeName);
                if (typeClass != null) {
                    assignable = superClass.isAssignableFrom(typeClass);
                }
            }
        }
        return assignable;
    }

    /**
     * Same check for a generic type, made on its text form, so two types with equal text are
     * always assignable.
     */
    public static boolean isAssignableFrom(String superName, NdPromSrlGenericType type, NdPromBomSupport bomSupport) {
        return isAssignableFrom(superName, genericTypeToTypeName(type), bomSupport);
    }

    /**
     * Builds text such as "fixed array of 2 Foo" for a fixed two-dimensional array of Foo, or
     * "association from A to B". A void or null simple type gives no text, and so does any other
     * subtype. For example, an array of void becomes just "array of ".
     */
    public static String genericTypeToTypeName(NdPromSrlGenericType type) {
        StringBuffer typeNameBfr = new StringBuffer();
        if (type instanceof NdPromSrlType) {
            String name = ((NdPromSrlType) type).getName();
            if (name != null && !name.equals(voidTypeName)) {
                typeNameBfr.append(name);
            }
        } else if (type instanceof NdPromSrlArray) {
            NdPromSrlArray array = (NdPromSrlArray) type;
            if (array.getFixed()) {
                typeNameBfr.append(fixedPrefix);
            }
            typeNameBfr.append(arrayPrefix);
            int dimension = array.getDimension();
            // A dimension of zero or less writes no count, giving "array of Foo".
            if (dimension > 0) {
                typeNameBfr.append(Integer.toString(dimension));
                typeNameBfr.append(' ');
            }
            // Recursion handles nested element types, such as an array of arrays.
            typeNameBfr.append(genericTypeToTypeName(array.getSrlGenericType()));
        } else if (type instanceof NdPromSrlAssociation) {
            NdPromSrlAssociation srlAssociation = (NdPromSrlAssociation) type;
            typeNameBfr.append(associationPrefix);
            // Both ends are expected to be present; the code has no null check on
            // getSrlAssociationFrom or getSrlAssociationTo.
            typeNameBfr.append(genericTypeToTypeName(srlAssociation.getSrlAssociationFrom().getSrlGenericType()));
            typeNameBfr.append(associationSeparator);
            typeNameBfr.append(genericTypeToTypeName(srlAssociation.getSrlAssociationTo().getSrlGenericType()));
        }
        return typeNameBfr.toString();
    }

    public NdPromProviderSrlTypeArgDefinition(String name, String displayName, String description, int typeFlags) {
        super(name, displayName, description);
        this.typeFlags = typeFlags;
        // An empty value is accepted, which matches the empty name produced for void.
        setCanBeEmpty(true);
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Only delegates; it adds no state of its own to clear.
     */
    public void resetArg() {
        super.resetArg();
    }

    public void setArg(NdProviderContext context, NdProviderStaticArg staticArg) {
        // An unavailable argument keeps its marker instead of a value, so a later read can tell
        // the two apart.
        if (staticArg.isNotAvailable()) {
            setArgUnavailable(staticArg);
        } else {
            setArgValue(staticArg.getValue());
        }
    }

    protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context) {
        NdDesignProviderSrlTypeArg srlTypeArg = new NdDesignProviderSrlTypeArg(getArgName());
        srlTypeArg.setTypeFlags(this.typeFlags);
        if (this.defaultValue != null) {
            srlTypeArg.setDefaultValue(this.defaultValue);
        }
        return srlTypeArg;
    }
}
