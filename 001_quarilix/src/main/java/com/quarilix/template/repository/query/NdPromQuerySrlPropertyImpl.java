/*
 * Implements NdPromGenericProperty as a bare name: the comment and the generic type are always
 * null and the type name is a fixed label, so equality and hashing rest on the name alone.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;

/**
 * A query implementation of <code>NdPromGenericProperty</code>, identified by its name.
 *  
 */
public class NdPromQuerySrlPropertyImpl implements NdPromGenericProperty {

    private static final String PROPERTY_TYPE_NAME = "query property type";
	
	public static final String PROP_NAME_COUNT = "count"; //$NON-NLS-1$
	
	/** The name of the property. */
	private String name;

    public NdPromQuerySrlPropertyImpl(String name) {
    	super();
        this.name = name;
    }

    /**
     * Leaves the name null; equals needs a non-null name on its own side, so an instance built
     * here compares false in equals.
     */
    public NdPromQuerySrlPropertyImpl() {
        this(null);
    }
    
    public String getComment() {
        return null;
    }

    public String getName() {
    	return name ;
    }

    public NdPromSrlGenericType getSrlGenericType() {
    	return null; 
    }

	public String getPropertyTypeName() {
		return PROPERTY_TYPE_NAME;
	}

	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof NdPromQuerySrlPropertyImpl) {
			NdPromQuerySrlPropertyImpl prop = (NdPromQuerySrlPropertyImpl) obj;
			isEqual = (this.name != null && this.name.equals(prop.name));
		}
		return isEqual;
	}

	/**
	 * A null name hashes to 0, which fits equals, since equals only ever matches non-null names.
	 */
	public int hashCode() {
		return (this.name != null) ? this.name.hashCode() : 0;
	}
}
