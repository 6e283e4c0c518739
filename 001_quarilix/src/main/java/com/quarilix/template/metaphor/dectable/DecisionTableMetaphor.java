package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.MetaphorDescriptorParser;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

/**
 * Descriptor builder for the "dectable" (decision table) metaphor, extending
 * the decision metaphor.
 */
public class DecisionTableMetaphor extends MetaphorDescriptorParser {

	/**
	 * Creates the decision table descriptor to be filled in.
	 */
	protected NdDecisionMetaphorDescriptor createDescriptor() {
		// getDescriptor casts the built descriptor to DecisionTableDescriptor, which relies on
		// this type being returned here.
		return new DecisionTableDescriptor();
	}

	/**
	 * Returns the name of the metaphor section.
	 */
	protected String getSectionName() {
		return "dectable";
	}

	/**
	 * Get the descriptor for the decision table metaphor from the formal named
	 * content section of a template. Return null if the template is not a
	 * structured template.
	 * 
	 * @param template The template to get the named content section from.
	 * @return the decision table descriptor
	 * @exception NdTemplateException if any problems occur parsing the named
	 *                content section.
	 */
	public DecisionTableDescriptor getDescriptor(NdTemplate template)
			throws NdTemplateException {
		if (!(template instanceof NdStructuredTemplate)) {
			return null;
		}
		return (DecisionTableDescriptor) super.buildDescriptor(template);
	}

	/**
	 * Reads the layout element; other elements are handled by the superclass.
	 */
	public void visit(NdNamedContent element) throws NdTemplateException {
		if (element.getName().equals("layout")) {
			// Names are compared case-sensitively after trimming. Any other name, including an
			// empty one, keeps layout 1.
			String layoutName = getTextContent(element).trim();
			// 1 is the default layout, 2 double axis, 0 single axis in rows, 3 single axis
			int layout = 1;
			if (layoutName != null) {
				if (layoutName.equals("double-axis")) {
					layout = 2;
				} else if (layoutName.equals("single-axis-rows")) {
					layout = 0;
				} else if (layoutName.equals("single-axis")) {
					layout = 3;
				}
			}
			((DecisionTableDescriptor) getDescriptor()).setLayout(layout);
		} else {
			super.visit(element);
		}
	}

	/**
	 * Reads the "optional" and "alignment" attributes of a cell group.
	 */
	protected void readCellGroupAttributes(
		NdDecisionMetaphorCellGroupDescriptor target, NdNamedContent contentElement) {
			// The superclass reads its attributes first, so the mandatory flag and span set below
			// replace whatever it assigned.
			super.readCellGroupAttributes(target, contentElement);

		// Receives true only when the optional attribute is exactly "true". A missing attribute or
		// any other value gives false.
		target.setMandatory("true".equals(contentElement.getAttributeValue(
						"optional")));

		String alignment = contentElement.getAttributeValue("alignment");

		// 0 for horizontal (the default), 1 otherwise
		target.setSpan(alignment == null || alignment.equals("horizontal")
				? 0
				: 1);
	}

}
