package com.quarilix.verifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation for an anomaly type.
 */
public class NdAnomalyTypeImpl implements NdAnomalyType {

	/**
	 * id keeps the unlocalized name even when name holds localized text.
	 */
	private final String id;
	private final String name;
	private final String description;
	private final String messageId;
	
	private boolean enabled;
	private int severity;
	/**
	 * Null until children are given or added; every use checks for null first.
	 */
	private List children;
	
	/**
	 * Constructs an anomaly type.
	 * @param name
	 * @param description
	 * @param messageId
	 * @param severity default severity
	 * @param inEnabled
	 */
	public NdAnomalyTypeImpl(String name, String description, String messageId, int severity, boolean inEnabled) {
		// The shorter constructors localize by default and start with no children.
		this(name, description, messageId, severity, inEnabled, true /* localize */);
	}//end constructor
	
	/**
	 * Constructs an anomaly type.
	 * @param name
	 * @param description
	 * @param messageId
	 * @param severity default severity
	 * @param inEnabled
	 * @param inChildren children
	 */
	public NdAnomalyTypeImpl(String name, String description, String messageId, int severity, boolean inEnabled, NdAnomalyType[] inChildren) {
		this(name, description, messageId, severity, inEnabled, true /* localize */, inChildren);
	}//end constructor

	/**
	 * Constructs an anomaly type.
	 * @param name
	 * @param description
	 * @param messageId
	 * @param severity default severity
	 * @param inEnabled
	 * @param doLocalize indicates if the name and description are globalized in a char bundle
	 */
	public NdAnomalyTypeImpl(String name, String description, String messageId, int severity, boolean inEnabled, boolean doLocalize) {
		this(name, description, messageId, severity, inEnabled, doLocalize, null);
	}//end constructor
	
	/**
	 * Constructs an anomaly type.
	 * @param name
	 * @param description
	 * @param messageId
	 * @param severity default severity
	 * @param inEnabled
	 * @param doLocalize indicates if the name and description are globalized in a char bundle
	 * @param inChildren children
	 */
	public NdAnomalyTypeImpl(String name, String description, String messageId, int severity, boolean inEnabled, boolean doLocalize, NdAnomalyType[] inChildren) {
		super();
		if (doLocalize) {
		  // Localized text is trimmed; unlocalized text is kept exactly as given.
		  this.name = NdStrings.formatMessage(name, new Object[0]).trim();
		  this.description = NdStrings.formatMessage(description, new Object[0]).trim();
		} else {
			this.name = name;
			this.description = description;
		}
		this.id = name;
		this.messageId = messageId;
		this.enabled = inEnabled;
		this.severity = severity;
		
		if (inChildren != null) {
			// The array is copied into a new list, so later changes to the array do not reach this
			// type.
			this.children = new ArrayList();
			for (int i = 0; i < inChildren.length; i++) {
				this.children.add(inChildren[i]);
			}//for all children
		}//if children is given
	}//end constructor
	
	/**
	 * @see com.quarilix.verifier.NdAnomalyType#getId() 
	 */
	public String getId() {
		return this.id;
	}//end getId
	
	/**
	 * @see com.quarilix.verifier.NdAnomalyType#getName()
	 */
	public String getName() {
		return this.name;
	}
	
  /**
   * @see com.quarilix.verifier.NdVerifierComponent#getComponentName() 
   */
  public String getComponentName() {
  	return this.id;
  }//end getComponentName
  
	public String getDescription() {
		return this.description;
	}

	public String getMessageId() {
		return this.messageId;
	}
	
	/**
	 * Enabling or disabling cascades to each direct child. The return value is this type's own
	 * previous state.
	 */
	public boolean setEnabled(boolean enabled) {
		boolean oldEnabled = this.enabled;
		this.enabled = enabled;
		if (this.children != null) {
			for (int i = 0, size = this.children.size(); i < size; i++) {
				((NdAnomalyType)this.children.get(i)).setEnabled(enabled);
			}//for all children
		}//if children
		return oldEnabled;
	}//end setEnabled
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public boolean isAnomalyOrChildEnabled() {
		boolean isOrChildEnabled = this.enabled;
		if (this.children != null) {
			// Stops at the first enabled child and checks only direct children's isEnabled, not
			// their children.
			for (int i = 0, size = this.children.size(); i < size && !isOrChildEnabled; i++) {
				isOrChildEnabled = ((NdAnomalyType)this.children.get(i)).isEnabled();
			}//for all children, while neither this nor the children is enabled
		}//if has children
		return isOrChildEnabled;
	}//end isAnomalyOrChildEnabled
	
	public int getSeverity() {
		return this.severity;
	}

  public void add(NdVerifierComponent component) throws NdIncompatibleComponentsException {
    // Only anomaly types can be children; anything else throws with both component names.
    if (!(component instanceof NdAnomalyType)) {
      throw new NdIncompatibleComponentsException(getComponentName(), component.getComponentName());
    }
    if (this.children == null) {
      this.children = new ArrayList();
    }
    this.children.add(component);
  }
  
	/**
	 * Equality and hash code depend only on messageId, so types with different names but the same
	 * message id are equal. The message ids must be non-null.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = this == obj;
		if (!isEqual && obj != null && obj instanceof NdAnomalyType) {
			NdAnomalyType anomalyType = (NdAnomalyType)obj;
			isEqual = anomalyType.getMessageId().equals(this.messageId);
		}//if not equal
		return isEqual;
	}//end equals
	
	public int hashCode() {
		return this.messageId.hashCode();
	}
	
  public String toString() {
  	return new StringBuffer().append(this.name).append(":").append(this.description).append(": severity=").append(this.severity).append(": enabled=").append(this.enabled).toString();
  }
}
