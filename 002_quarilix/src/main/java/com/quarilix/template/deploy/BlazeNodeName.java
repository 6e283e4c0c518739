package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Encapsulates the format of a node name in the Blaze web pages.
 */
class BlazeNodeName {

	/**
	 * Gets the node name for an instantiation element.
	 */
	static String nodeNameFor(NdInstantiationElement anElem) {
		
		String uniqueID = anElem.getInstantiation().getUniqueID();
		String path = null;
		// A root element has no parent, so its name carries only the instantiation ID.
		if (anElem.getParent() != null) {
			path = anElem.getPath();
		}
    	return buildNodeName(uniqueID, path);	
	}
	
	/**
	 * Gets the node name for a path within an instantiation.
	 */
	static String nodeNameForPath(NdInstantiation anInst, String aPath) {
				
    	return buildNodeName(anInst.getUniqueID(), aPath);	
	}
	
	/**
	 * Builds a node name from an instantiation ID and an optional path.
	 */
	static String buildNodeName(String anID, String aPath) {

		StringBuffer result = new StringBuffer("blaze_node_");
		result.append(anID);
		// A null path leaves out the '_' separator. ID "12" with path "a.b" gives
		// "blaze_node_12_a.b"; without a path it gives "blaze_node_12".
		if (aPath != null) {
			result.append("_");
			result.append(aPath);
		}	
    	return result.toString();	
	}
	
	/**
	 * @param aName an instance node name like '<CODE>blaze_node_id_path</CODE>'.
	 */
	public BlazeNodeName(String aName) {
		
		if (aName.startsWith("blaze_node_")) {
			
			int i = "blaze_node_".length();
			// The ID ends at the first '_' after the prefix, so an ID cannot contain '_' but the
			// path can. "blaze_node_12_a_b" gives ID "12" and path "a_b".
			int j = aName.indexOf("_", i);
			// With no further '_', the rest of the name is the ID and the path is null.
			if (j == -1) {
				m_instantiationID = aName.substring(i);
				m_path = null;
			}
			else if (j - i < 1) {
				throw new IllegalArgumentException(
					NdStrings.formatWithTwo("InvalidNodeName", aName, "blaze_node_"));
			}
			else {
				m_instantiationID = aName.substring(i,j);
				m_path = aName.substring(j+1);
			}
			m_nodeName = aName;
		}
		else {
			throw new IllegalArgumentException(
				NdStrings.formatWithTwo("InvalidNodeName", aName, "blaze_node_"));
		}
	}
	
	/**
	 * Gets the instantiation unique ID component of the node name.
	 */
	public String getInstantiationID() {
		return m_instantiationID;
	}
	
	/**
	 * Gets the path component of the node name.
	 */
	public String getPath() {
		return m_path;
	}
	
	/**
	 * String representation of the full Blaze node name.
	 */
	public String toString() {
		return m_nodeName;
	}
	
	/**
	 * The ID component of this node name.
	 */ 
	private String m_instantiationID;
	
	/**
	 * The path component of this node name.
	 */
	private String m_path;
	
	/**
	 * The String representation of the entire node name.
	 */	
	private String m_nodeName;
	
}
