/*
 * Describes a decision-table or decision-tree applet for display. The constructor reads the
 * structured template's family to pick the metaphor type and records the element's path. Width,
 * height and attributes start at defaults, and package-level setters replace them after
 * construction; NdDisplayIntrospector calls these setters with values read from the applet markup.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

public class NdAppletNode implements NdTemplateDefItemTypes {

	/**
	 * Creates an applet node for the given element.
	 */
	NdAppletNode(NdInstantiationElement element) throws NdTemplateException {
		super();
		
		String q = ((NdStructuredTemplate) element.getTemplate()).getFamily();
		
		// A family matching neither string leaves metaphorType at its default 0, which equals
		// neither constant.
		if (q.equals("Decision Table Template"))
			metaphorType = TYPE_DECTABLE;
		else if (q.equals("Decision Tree Template"))
			metaphorType = TYPE_DECTREE;
		// The instantiation itself gets an empty path, while any nested element reports its own
		// path.
		if (element.isInstantiation())
			path = "";
		else
			path = element.getPath();
		
		// The table stays empty until setAttributes replaces it, so before then getAttribute
		// returns null for every name.
		this.attributes = new Hashtable();
	}

	/**
	 * The constants for metaphor type
	 */
	public static final int TYPE_DECTABLE = 1;
	public static final int TYPE_DECTREE = 2;

	private static final String DEFAULT_WIDTH = "400";
	private static final String DEFAULT_HEIGHT = "300";

	private String path;
	private int metaphorType;
	private String width = DEFAULT_WIDTH;
	private String height = DEFAULT_HEIGHT;
	private Hashtable attributes;
	
	/**
	 * Returns the path property value.
	 * 
	 * @return java.lang.String
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Returns the metaphor type.
	 * 
	 * @return int
	 */
	public int getMetaphorType() {
		return this.metaphorType;
	}

	/**
	 * setWidth.
	 */
	void setWidth(String width) {
		this.width = width;
	}

	/**
	 * getWidth.
	 */
	public String getWidth() {
		return this.width;
	}

	/**
	 * setHeight.
	 */
	void setHeight(String height) {
		this.height = height;
	}

	/**
	 * getHeight.
	 */
	public String getHeight() {
		return this.height;
	}
	
	void setAttributes(Hashtable attrs) {
		
		this.attributes = attrs;
	}

	public String getAttribute(String name) {
		
		return (String) this.attributes.get(name);
	}
}
