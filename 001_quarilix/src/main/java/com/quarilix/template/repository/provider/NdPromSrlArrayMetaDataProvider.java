/*
 * Gives template text derived from the name of an array or collection. Depending on the return
 * type argument, that text is the instance part of a display name, the contained element type, or
 * "true"/"false" for whether the name is a collection. setArgs records the arguments and flags a
 * change of array name. Both value getters go through resolveValue, which caches the result and
 * computes it again only after such a change. reset clears the cache and both arguments, so a
 * reused provider starts empty.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;
import com.quarilix.template.engine.provider.NdStringProvider;

public class NdPromSrlArrayMetaDataProvider extends NdStringProvider implements NdTemplateLogicalValueProvider {
    public static final String ARG_ARRAY_NAME = "array-name";
    public static final String ARG_RETURN_TYPE = "return-type";
    public static final String ARG_RETURN_TYPE_VALUE_INSTANCE = "return-value-instance";
    public static final String ARG_RETURN_TYPE_VALUE_ENTITY = "return-value-entity";
    public static final String ARG_RETURN_TYPE_IS_ARRAY = "return-value-isarray";
    /**
     * The separator text comes from the message table, so matching depends on that table's
     * content.
     */
    private static final String SEPARATOR = MessageTable.getString(42);
    private String arrayName;
    private String returnType;
    private String cachedValue;
    /**
     * Set only when a new, different array name arrives. Cleared once the value has been computed
     * again.
     */
    private boolean arrayNameChanged;

    @Override
    public void reset(NdProviderContext context) throws NdTemplateException {
        super.reset(context);
        this.arrayName = null;
        this.cachedValue = null;
        this.returnType = null;
        this.arrayNameChanged = false;
    }

    @Override
    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("ArrayMetaDataDescription");
    }

    @Override
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "CustomProvider";
    }

    @Override
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("ArrayMetaDataDisplayName");
    }

    @Override
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderTypedArg arrayNameArg = new NdDesignProviderTypedArg(ARG_ARRAY_NAME);
        arrayNameArg.setDisplayName(NdStrings.getString("ArrayMetaDataArrayNameArgDisplayName"));
        arrayNameArg.setDescription(NdStrings.getString("ArrayMetaDataArrayNameArgDescription"));
        arrayNameArg.setType(5);
        arrayNameArg.setMandatory(true);
        NdDesignProviderSelectableArg returnTypeArg = new NdDesignProviderSelectableArg(ARG_RETURN_TYPE);
        returnTypeArg.setDisplayName(NdStrings.getString("ArrayMetaDataReturnTypeArgDisplayName"));
        returnTypeArg.setDescription(NdStrings.getString("ArrayMetaDataReturnTypeArgDescription"));
        returnTypeArg.setChoices(new String[]{ARG_RETURN_TYPE_VALUE_ENTITY, ARG_RETURN_TYPE_VALUE_INSTANCE, ARG_RETURN_TYPE_IS_ARRAY});
        returnTypeArg.setDisplayChoices(new String[]{NdStrings.getString("ArrayMetaDataEntity"), NdStrings.getString("ArrayMetaDataInstance"), NdStrings.getString("ArrayMetaDataIsArray")});
        returnTypeArg.setDefaultValue(ARG_RETURN_TYPE_VALUE_ENTITY);
        returnTypeArg.setMandatory(true);
        return new NdDesignProviderArg[]{arrayNameArg, returnTypeArg};
    }

    @Override
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] staticArgs) throws NdTemplateException {
        // Null or empty values are skipped, so an earlier value stays in place.
        if (staticArgs != null && staticArgs.length > 0) {
            for (int i = 0; i < staticArgs.length; i++) {
                String name = staticArgs[i].getName();
                String value = staticArgs[i].getValue();
                if (ARG_ARRAY_NAME.equals(name)) {
                    if (value != null && value.length() > 0) {
                        // Sending the same name again does not flag a change, so the cached value
                        // is kept.
                        if (!value.equals(this.arrayName)) {
                            this.arrayName = value;
                            this.arrayNameChanged = true;
                        }
                    }
                } else if (ARG_RETURN_TYPE.equals(name) && value != null && value.length() > 0 && !value.equals(this.arrayName)) {
                    // A change of return type alone does not clear the cache. The new type takes
                    // effect only after reset or a change of array name.
                    this.returnType = value;
                }
            }
        }
    }

    @Override
    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
        return resolveValue();
    }

    @Override
    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
        return resolveValue();
    }

    /**
     * Computes the value when an array name is set and either nothing is cached or the name
     * changed; otherwise it returns the cached text. Without an array name it returns the empty
     * string. An exception is printed, and the previous cache, possibly null, is returned.
     */
    private String resolveValue() {
        try {
            if (this.arrayName != null && (this.cachedValue == null || this.arrayNameChanged)) {
                String typeDesc = resolveMetaData(this.arrayName);
                if (typeDesc != null) {
                    this.cachedValue = typeDesc.trim();
                }
                this.arrayNameChanged = false;
            }
            if (this.cachedValue == null) {
                this.cachedValue = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.cachedValue;
    }

    /**
     * For the instance type with a separator present, it returns the part before the separator.
     * Otherwise it drops everything up to the separator, maps the display name to a collection
     * name (falling back to the text itself), and returns either "true"/"false" or the contained
     * type name. If nothing resolves, the display text comes back unchanged.
     */
    private String resolveMetaData(String collectionName) {
        String typeDesc = null;
        String dispName = collectionName;
        if (collectionName != null && collectionName.length() > 0) {
            int index = dispName.indexOf(SEPARATOR);
            if (ARG_RETURN_TYPE_VALUE_INSTANCE.equals(this.returnType) && index > -1) {
                typeDesc = dispName.substring(0, index);
            } else {
                if (index > -1) {
                    dispName = dispName.substring(index + 1);
                }
                String collName = NdCollection.getCollectionNameFromDisplayName(dispName);
                if (collName == null) {
                    collName = dispName;
                }
                if (ARG_RETURN_TYPE_IS_ARRAY.equals(this.returnType)) {
                    if (NdCollection.isCollectionName(collName)) {
                        typeDesc = Boolean.TRUE.toString();
                    } else {
                        typeDesc = Boolean.FALSE.toString();
                    }
                } else {
                    typeDesc = NdCollection.getContainedTypeNameFromCollectionClassSignature(collName);
                }
            }
        } else if (ARG_RETURN_TYPE_IS_ARRAY.equals(this.returnType)) {
            typeDesc = Boolean.FALSE.toString();
        }
        if (typeDesc == null) {
            typeDesc = dispName;
        }
        return typeDesc;
    }
}
