package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateParameter;

/**
 * This class represents a property declared by an {@link NdInstanceNodeType}. Each property corresponds to an
 * instantiable parameter of the declaring template.
 *
 */
public class NdInstanceNodeProperty {
    private NdInstanceNodeType declaringNodeType;
    private NdInstanceNodeType propertyNodeType;
    private String propertyName;
    private String templateParameterName;

    /**
     * Created by NdInstanceNodeType.getDeclaredProperties. PropertyName is the mapped name, and
     * TemplateParameterName is the parameter reference's own name.
     */
    NdInstanceNodeProperty(NdInstanceNodeType DeclaringType, NdInstanceNodeType PropertyType, String PropertyName, String TemplateParameterName) {
        declaringNodeType = DeclaringType;
        propertyNodeType = PropertyType;
        propertyName = PropertyName;
        templateParameterName = TemplateParameterName;
    }

    /**
     * Resolved again on every call, not cached. The declaring type's element is cast to
     * NdTemplate, so this only works when that element is a template. The stored parameter name is
     * turned into a parameter reference and looked up among the template's instantiable
     * parameters.
     */
    NdTemplateParameter getTemplateParameter() {
        NdTemplate owner = (NdTemplate)declaringNodeType.getNodeElement();
        return  owner.lookupInstantiableParameter(owner.getManager().getReferenceFactory().createParameterReference(templateParameterName));
    }

    /**
     * Returns the {@link NdInstanceNodeType} of the object that declares this property.
     * @return the {@link NdInstanceNodeType} representing the template that declares this property
     */
    public NdInstanceNodeType getDeclaringNodeType() {
        return declaringNodeType;
    }

    /**
     * Returns the {@link NdInstanceNodeType} of the object that represents this property.
     * @return the {@link NdInstanceNodeType} representing the template element that represents this property
     */
    public NdInstanceNodeType getPropertyNodeType() {
        return propertyNodeType;
    }

    /**
     * Returns the name of this property.
     * @return the name of this property
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the name of the template parameter that corresponds to this property
     * @return the name of the corresponding template parameter
     */
    public String getTemplateParameterName() {
        return templateParameterName;
    }

    /**
     * Comment and description come from the template parameter, not from the property's node type.
     */
    public String getComment() {
        return getTemplateParameter().getComment();
    }

    public String getDescription() {
        return getTemplateParameter().getDescription();
    }
}
