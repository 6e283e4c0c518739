/*
 * Turns a structured template element into an ordered array of display items: text strings,
 * whitespace elements, instance and table nodes, applet nodes, and NdError entries for references
 * that resolve to nothing. The first constructor walks the first non-empty section named "display"
 * and maps each placeholder, table and dt-applet tag through the create methods. Without such a
 * section, it shows an applet for the decision families or one node per instantiable parameter.
 * The second constructor keeps only the table whose path matches. Both resolve references through
 * lookupElement, and tables and applets get their attributes from readAttributes.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdLocalName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdWhitespace;

import java.util.Hashtable;
import java.util.Vector;

public class NdDisplayIntrospector implements NdTemplateDefItemTypes {
	private NdInstantiationElement element;
	private NdStructuredTemplate template;
	private NdContentSection displaySection;
	private Object[] displayElements;
	
	/**
	 * Builds the display elements for the given element.
	 */
	public NdDisplayIntrospector(NdInstantiationElement template) throws NdTemplateException {
		super();
		
		this.element = template;
		this.template = (NdStructuredTemplate) this.element.getTemplate();
		// This is null when no display section has elements, which selects the fallback branch
		// below and makes hasDisplay false.
		this.displaySection = this.findDisplaySection();
		
		Vector displayItems = new Vector();
		if (this.displaySection != null) {
			NdContentElement[] contentElems = this.displaySection.getElements();
		
			for (int i = 0; i < contentElems.length; i++) {
				// Whitespace is kept as the element object itself, while other text is stored as
				// its string form.
				if (contentElems[i] instanceof NdWhitespace) {
					displayItems.addElement(contentElems[i]);
				}
				else if (contentElems[i].isText()) {
					displayItems.addElement(contentElems[i].toString());
				}
				else if (contentElems[i].isNamedContent()) {
					
					NdNamedContent contentNode = (NdNamedContent) contentElems[i];
					String elementName = contentNode.getName();
					
					// Named content with any other name is skipped and adds nothing to the
					// display.
					if ("placeholder".equals(elementName)) {
						Object displayItem = this.createPlaceholderNode(contentNode);
						displayItems.addElement(displayItem);
					}
					else if ("table".equals(elementName)) {
						Object tableNode = this.createTableNode(contentNode);
						displayItems.addElement(tableNode);
					}
					else if ("dt-applet".equals(elementName)) {
						NdAppletNode appletNode = this.createAppletNode(contentNode);
						displayItems.addElement(appletNode);
					}
				}
			}
		}
		else {
			
			String complName = this.template.getFamily();
			// The decision families show a single applet built from the element itself, with the
			// default size and empty attributes.
			if ("Decision Table Template".equals(complName) || "Decision Tree Template".equals(complName)) {
				NdAppletNode applet = new NdAppletNode(this.element);
				displayItems.addElement(applet);
			}
			else {
				NdTemplateParameter params[] = this.template.getInstantiableParameters();
				for (int i = 0; i < params.length; i++) {
					String name = params[i].getName().getName();
					// Each parameter is looked up by its local name relative to this element. A
					// missing instance becomes an error item in its place, so the parameter order
					// is kept.
					NdInstantiationElement targetNode = this.element.lookup(name);
					if (targetNode != null) {
						// createNode returns null for an empty single-item list, and that null is
						// added as it is.
						NdAbstractInstanceNode node = this.createNode(targetNode);
						displayItems.addElement(node);
					}
					else {
						displayItems.addElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", name)));
					}
				}
			}
		}
		this.displayElements = new Object[displayItems.size()];
		displayItems.copyInto(this.displayElements);
	}
	
	/**
	 * Builds a display holding only the table whose path is targetPath.
	 * 
	 * @param template
	 *            com.quarilix.template.engine.NdInstantiationElement
	 * @param targetPath
	 *            path of the table to display
	 */
	public NdDisplayIntrospector(NdInstantiationElement template, String targetPath)
							throws NdTemplateException {
		super();

		this.element = template;
		this.template = (NdStructuredTemplate) this.element.getTemplate();
		this.displaySection = this.findDisplaySection();

		NdContentElement[] contentElems = this.displaySection.getElements();

		NdTableNode nodeToDisplay = null;
		// Each table tag is built in full before its path is compared. The loop stops at the first
		// match, so later tables with the same path are never built.
		for (int i = 0; i < contentElems.length; i++) {
			if (contentElems[i].isNamedContent()) {
				
				NdNamedContent contentNode = (NdNamedContent) contentElems[i];
				String elementName = contentNode.getName();
				
				if ("table".equals(elementName)) {
					Object tableNode = this.createTableNode(contentNode);
					// createTableNode returns an NdError when the reference does not resolve, and
					// such entries are passed over.
					if (tableNode instanceof NdTableNode) {
						NdTableNode table = (NdTableNode) tableNode;
						if (table.getPath().equals(targetPath)) {
							nodeToDisplay = table;
							break;
						}
					}
				}
			}
		}
		// The result always has exactly one element: either the matched table or an error naming
		// the requested path.
		if (nodeToDisplay != null) {
			this.displayElements = new Object[1];
			this.displayElements[0] = nodeToDisplay;
		}
		else {
			this.displayElements = new Object[1];
			this.displayElements[0] = new NdError(
										NdStrings.formatOne("InstanceNodeNotExist", targetPath));
		}
	}
	
	public boolean hasDisplay() {
		
		if (this.displaySection == null)
			return false;
		else
			return true;
	}

	public Object[] getDisplayElements() {
		
		return this.displayElements;
	}

	private NdAbstractInstanceNode createNode(NdInstantiationElement entry)
								throws NdTemplateException {

    	// A list becomes a list node unless it is bounded to exactly one item; in that case its
    	// one item is shown as a plain node.
    	if (entry.isList()) {
			NdInstantiationList listElement = (NdInstantiationList) entry;
			if (isSingleItemList(listElement)) {
				// A single-item list that has no element yet yields null rather than a node.
				if (listElement.getElementCount() > 0)
					return new NdInstanceNode(listElement.getElement(0));
				else
					return null;
			}
			else {
				return new NdInstanceListNode(listElement);
			}
		}
		else {
			return new NdInstanceNode(entry);
		}
    }

	static boolean isSingleItemList(NdInstantiationList listElement) {
		
		// This is true only for minimum 1 with a bounded maximum of 1. For example, minimum 0 and
		// maximum 1 gives false, so that list is shown as a list node.
		if (listElement.getMinimum() == 1 && !listElement.hasUnlimitedMaximum()
																&& listElement.getMaximum() == 1)
			return true;
		else
			return false;
		
	}
	
	private NdContentSection findDisplaySection() {
		
		NdContentSection sections[] = this.template.getContentSections();
		for (int i = 0; i < sections.length; i++) {
			// Sections are checked in order, and a display section with no elements is passed
			// over, so a later one can still match.
			if ((sections[i].getSectionName().equals("display")) && (sections[i].getElementCount() > 0)) {
				return sections[i];
			}
		}
		return null;
	}

	private Object createPlaceholderNode(NdNamedContent contentNode) throws NdTemplateException {
		
		String refPath = contentNode.getAttributeValue("ref");
		String relativeFlag = contentNode.getAttributeValue("relative");
		NdInstantiationElement entry = this.lookupElement(refPath, relativeFlag);
		
		if (entry != null) {
			NdAbstractInstanceNode newNode = this.createNode(entry);
			// Attributes are set only on a real node; a null from createNode is returned
			// unchanged.
			if (newNode != null)
				newNode.setAttributes(this.readAttributes(contentNode));
			return newNode;
		}
		else {
			return new NdError(NdStrings.formatOne("InstanceNodeNotExist", refPath));
		}
	}
	
	private Object createTableNode(NdNamedContent contentNode) throws NdTemplateException {
		
		String refPath = contentNode.getAttributeValue("ref");
		String relativeFlag = contentNode.getAttributeValue("relative");
		String label = contentNode.getAttributeValue("name");
		NdInstantiationElement entry = this.lookupElement(refPath, relativeFlag);
		
		if (entry != null) {
			
			Vector colDefVector = new Vector();
			// Because i starts at -1, the first search begins at index 0. Each later search starts
			// one past the last hit, and the loop ends when locateChild returns -1, so each
			// table-column child is visited once, in order.
			for (int i = -1; (i = contentNode.locateChild("table-column", i + 1)) != -1;) {
				NdNamedContent colNamedContent = (NdNamedContent) contentNode.getElementAt(i);
				ColumnDefinition colDef = new ColumnDefinition();
				
				NdContentElement[] contentElements = colNamedContent.getElements();
				Object[] columnContent = new Object[contentElements.length];
				String headerLabel = "";
				
				for (int j = 0; j < contentElements.length; j++) {
					if (contentElements[j] instanceof NdWhitespace) {
						columnContent[j] = contentElements[j];
					}
					else if (contentElements[j].isText()) {
						columnContent[j] = contentElements[j].toString();
					}
					else if (contentElements[j].isNamedContent()) {
						
						NdNamedContent cellContentNode = (NdNamedContent) contentElements[j];
						String elementName = cellContentNode.getName();
						
						if (elementName.equals("placeholder")) {
							
							String colRefPath = cellContentNode.getAttributeValue("ref");
							// Only placeholders below the table's reference become column
							// references. With refPath "rows", "rows.amount" gives ref.name
							// "amount", while "rowsX.amount" fails because of the trailing dot.
							// Other placeholders and named content leave null in columnContent.
							if (colRefPath.startsWith(refPath + '.')) {
								
								ColumnDefinition.Reference ref = new ColumnDefinition.Reference();
								ref.name = colRefPath.substring(refPath.length() + 1);
								// The parameter is found by walking this template's parameter
								// definitions along the full path, not by looking up an instance.
								ref.parameter = this.findParameter(this.template, colRefPath);
								columnContent[j] = ref;
								
								// Only the first matching placeholder supplies the fallback
								// header, using its display name or else its local name.
								if (headerLabel.length() == 0) {
									
									headerLabel = ref.parameter.getDisplayName();
									if (headerLabel == null)
										headerLabel = ref.parameter.getName().getName();
								}
							}
						}
					}
				}
				String newLabel = colNamedContent.getAttributeValue("header");
				// If no header is defined for this column, use the label of its first placeholder parameter.
				if (newLabel == null || newLabel.trim().length() == 0)
					newLabel = headerLabel;

				String alignment = colNamedContent.getAttributeValue("alignment");
				if (alignment == null)
					alignment = "left";
				// A given width is read as a percentage, so "25" becomes "25%"; a missing width
				// becomes an empty string.
				String width = colNamedContent.getAttributeValue("width");
				if (width == null)
					width = "";
				else
					width += "%";
				
				colDef.header = newLabel;
				colDef.alignment = alignment;
				colDef.width = width;
				colDef.cells = columnContent;
				
				colDefVector.addElement(colDef);
			}
			ColumnDefinition columns[] = new ColumnDefinition[colDefVector.size()];
			colDefVector.copyInto(columns);
			
			// The referenced element is cast to NdInstantiationList, so a table's ref is expected
			// to name a list.
			NdTableNode table = new NdTableNode((NdInstantiationList) entry, columns);
			table.setAttributes(this.readAttributes(contentNode));
			// The label comes from the tag's name attribute and is null when that attribute is
			// absent.
			table.setLabel(label);
			
			return table;
		}
		else {
			return new NdError(NdStrings.formatOne("InstanceNodeNotExist", refPath));
		}
	}

	private NdAppletNode createAppletNode(NdNamedContent contentNode)
							throws NdTemplateException {

		// The applet is built from this introspector's element rather than from the tag, so its
		// metaphor type follows this template's family.
		NdAppletNode applet = new NdAppletNode(this.element);
		
		String width = contentNode.getAttributeValue("width");
		String height = contentNode.getAttributeValue("height");
		
		// Empty or missing sizes keep the applet's defaults of 400 by 300.
		if (width != null && width.length() > 0)
			applet.setWidth(width);
		if (height != null && height.length() > 0)
			applet.setHeight(height);
		
		applet.setAttributes(this.readAttributes(contentNode));
		return applet;
	}
	
	private NdInstantiationElement lookupElement(String refPath, String isRelative)
																throws NdTemplateException {

		// An absent relative flag or "true" resolves the path from this element. Any other value,
		// such as "false", resolves it from the root instance.
		if (isRelative == null || isRelative.equals("true"))
			return this.element.lookup(refPath);
		else
			return this.lookupInRootElement(refPath);
	}

	private NdInstantiationElement lookupInRootElement(String refPath) throws NdTemplateException {

		NdStructuredTemplate rootTemplate =
							(NdStructuredTemplate) this.template.getRootTemplate();
		NdInstantiationElement current = this.element;

		// Parents are climbed until one's template is the same object as the root template, and
		// the path is then looked up from that ancestor.
		while (current.getTemplate() != rootTemplate)
			current = current.getParent();
		return current.lookup(refPath);
	}

	private NdTemplateParameter findParameter(NdStructuredTemplate current, String fullPath)
																throws NdTemplateException {

		// The path is split at its first dot, and the method recurses into the named parameter's
		// template. For "a.b.c" it looks up a here, then b in a's template, then c, which it
		// returns.
		int index = fullPath.indexOf(".");
		if (index >= 0) {
			String currentName = fullPath.substring(0, index);
			NdAbstractParameter currentParam = current.lookupInstantiableParameter(new NdLocalName(currentName));
			String newPath = fullPath.substring(index + 1);
			
			// currentParam.getTemplate() should be a NdStructuredTemplate instance;
			return this.findParameter((NdStructuredTemplate) currentParam.getTemplate(), newPath);
		}
		else {
			return (NdTemplateParameter) current.lookupInstantiableParameter(
																new NdLocalName(fullPath));
		}
	}
	
	private static Hashtable readAttributes(NdNamedContent contentNode) {
		
		NdContentElement[] elements = contentNode.getElements();
		Hashtable result = new Hashtable(elements.length);
		
		for (int i = 0; i < elements.length; i++) {
			if (!elements[i].isNamedContent())
				continue;
			NdNamedContent attrNamedContent = (NdNamedContent) elements[i];
			// Only children named attribute are read; text and other named content are skipped.
			if (attrNamedContent.getName().equals("attribute")) {
				
				NdContentContainer nameContent =
									attrNamedContent.getChildByName("attribute-name");
				// The key is the string of the first child of attribute-name, and the value the
				// first child of attribute-value. An attribute with an empty value is left out of
				// the table.
				String name = nameContent.getElementAt(0).toString();
					
				NdContentContainer valueContent =
									attrNamedContent.getChildByName("attribute-value");
				if (valueContent.getElementCount() > 0) {
					result.put(name, valueContent.getElementAt(0).toString());
				}
			}
		}
		return result;
	}
}
