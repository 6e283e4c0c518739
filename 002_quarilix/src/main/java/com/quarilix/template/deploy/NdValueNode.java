package com.quarilix.template.deploy;

/**
 * Base deployment template value instance node.
 */
public abstract class NdValueNode extends NdInstanceNode {

	/**
	 * Gets the type of objects contained in this value node.
	 * By default this is <CODE>String</CODE>.
	 */
	protected Class getDisplayValueClass() {
		// The String class is cached in a static field shared by all value nodes, so later calls
		// skip the class lookup.
		if (stringClass != null) {
			return stringClass;
		}
		stringClass = loadClass("java.lang.String");
		return stringClass;
	}


	/**
	 * Gets the name of the parameter which can use this node to set a new display value.
	 */
	public String getPARAM_SetDisplayValue() {
		
		StringBuffer result = new StringBuffer();
		// Only a display class equal to String gets the plain displayValue operation; any other
		// class gets objectDisplayValue. For a node name N the result is
		// "blaze_op_set_displayValue$N".
		if (getDisplayValueClass().equals(stringClass != null ? 
					stringClass :
					(stringClass = loadClass("java.lang.String")))
				) {
			result.append("blaze_op_set_displayValue");
		}
		else {
			result.append("blaze_op_set_objectDisplayValue");
		}
		// The '$' separates the operation from the node name, and InnovatorRequestParser splits
		// parameter names on '_' and '$'.
		result.append("$");
		result.append(this.getBLAZE_NodeName());
		return result.toString();
	}
	
	/**
	 * Gets the name of the parameter which can use this node to set a new value.
	 */
	public String getPARAM_SetValue() {
		
		StringBuffer result = new StringBuffer("blaze_op_set_value");
		result.append("$");
		result.append(this.getBLAZE_NodeName());
		return result.toString();
	}
	
	/**
	 * Gets the name of the parameter which we can place this node on an object
	 * to send so it does nothing.
	 */
	public String getPARAM_NoAction() {

		return super.getPARAM_NoAction();
	}


	/**
	 * Loads the named class, turning a missing class into a NoClassDefFoundError.
	 */
	static Class loadClass(String aClassname) {
		try {
			return Class.forName(aClassname);
		}
		catch(ClassNotFoundException x) {
			// Rethrown as an Error so that callers need not handle a checked exception.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}


	/**
	 * For quickly discovering if the display class of the node is of type String.
	 */
	static Class stringClass;
}
