/*
 * Introspector node for an applet element that hosts an editing metaphor. The constructor sets a
 * default size of 400 by 300 and picks a numeric metaphor type. A valued element gets type 4 and
 * its value is kept; otherwise the type comes from the template family. getMetaphorModel lazily
 * builds the matching model through its factory, binds it to the element and caches it. clone
 * drops the cache so each copy builds its own model.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.code.NdCodeEditorModel;
import com.quarilix.template.metaphor.code.NdCodeEditorModelFactory;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModel;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectree.NdDecTreeModel;
import com.quarilix.template.metaphor.dectree.NdDecTreeModelFactory;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModelException;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModelFactory;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory;

public class NdAppletNodeImpl extends NdAbstractInstanceNodeImpl implements NdAppletNode {

	// Data Fields
	private static final String DEFAULT_WIDTH = "400";
	private static final String DEFAULT_HEIGHT = "300";
	private int metaphorType;
	private String width;
	private String height;
	private String value;
	private NdMetaphorModel metaphorModel;
	
	/**
	 * Width and height start from the defaults and change only through the package-private
	 * setters.
	 */
	NdAppletNodeImpl(NdInstantiationElement applet, NdRmaInstance toolkitObject) throws NdTemplateException {
		super(applet, toolkitObject);
		width = DEFAULT_WIDTH;
		height = DEFAULT_HEIGHT;
		
		if (applet.isValued()) {
			// This is a code metaphor
			metaphorType = 4;
			// The value is kept only for this case; for any other family it stays null.
			value = ((NdValuedInstance) applet).getValue();
		} else {
			NdStructuredTemplate template = (NdStructuredTemplate) applet.getTemplate();
			// A family that matches none of the five strings leaves metaphorType at 0.
			String templateFamily = template.getFamily();
			if (templateFamily.equals("Decision Table Template")) {
				metaphorType = 1;
			} else if (templateFamily.equals("Decision Tree Template")) {
				metaphorType = 2;
			} else if (templateFamily.equals("Decision Graph Template")) {
				metaphorType = 6;
			} else if (templateFamily.equals("Score Model Template")) {
				metaphorType = 3;
			} else if (templateFamily.equals("Ruleflow Template")) {
				metaphorType = 5;
			}
		}
			
	}
	
	// Data Methods

	public boolean isList() {
		return false;
	}

	/**
	 * Applets offer no value options and no allowed values, so both methods return null.
	 */
	public String[] getValueOptions() {
		return null;
	}
	
	/**
	 * Let instances define their allowed instantiation values.
	 */
	protected String[] getAllowedInstantiationValues() {
		return null;
	}
	
	public int getMetaphorType() {
		return metaphorType;
	}
	
	void setWidth(String width) {this.width = width;}
	public String getWidth() {return width;}
	void setHeight(String height) {this.height = height;}
	public String getHeight() {return height;}
	
	public NdMetaphorModel getMetaphorModel() throws NdMetaphorWarningException {
		// Built once, then reused. When metaphorType is 0, no case matches and the method returns
		// null on every call.
		if (metaphorModel == null) {
			NdInstantiationElement appletInstance = (NdInstantiationElement) getInstantantiationElement();
			// The type numbers map to models as follows: 1 table, 2 tree, 3 score model, 4 code, 5
			// ruleflow, 6 graph. They must stay in step with the constructor.
			switch (metaphorType) {
				case 4: { // code
					metaphorModel = NdCodeEditorModelFactory.createCodeMetaphorModel();
					NdCodeEditorModelFactory.setCodeMetaphorInstance((NdCodeEditorModel) metaphorModel, appletInstance);
					break;
				}
				case 1: { // decision table
					metaphorModel = NdDecTableModelFactory.createDecTableModel();
					NdDecTableModelFactory.setDecTableInstance((NdDecTableModel) metaphorModel, appletInstance);
					break;
				}
				case 2: { // decision tree
					metaphorModel = NdDecTreeModelFactory.createDecTreeModel();
					NdDecTreeModelFactory.setDecTreeInstance((NdDecTreeModel) metaphorModel, appletInstance);
					break;
				}
				case 6: { // decision graph
					metaphorModel = NdDecGraphModelFactory.createDecGraphModel();
					NdDecGraphModelFactory.setDecGraphInstance((NdDecGraphModel) metaphorModel, appletInstance);
					break;
				}
				case 3: { // score model
					metaphorModel = NdScoreModelModelFactory.createScoreModelModel();
					NdScoreModelModelFactory.setScoreModelInstance((NdScoreModelModel) metaphorModel, appletInstance);
					break;
				}
				case 5: { // ruleflow
					metaphorModel = NdRuleflowModelFactory.createRuleflowModel();
					// A ruleflow binding failure is rethrown as an NdMetaphorModelException that
					// carries only the original message.
					try {
						NdRuleflowModelFactory.setRuleflowInstance((NdRuleflowModel) metaphorModel, appletInstance);
					} catch (NdRuleflowModelException e) {
						throw new NdMetaphorModelException(e.getMessage());
					}
					break;
				}
			}
		}
		return metaphorModel;
	}
	
	public String getValue() {
		return value;
	}
	
	public boolean isSRLEntityNode() {
		return false;
	}

	public String getSRLEntityName() {
		return "";
	}

	public Object clone() {
		NdAppletNodeImpl copy = (NdAppletNodeImpl) super.clone();
		// Reset so the copy does not share the original's model and builds one bound to its own
		// element on first use.
		copy.metaphorModel = null;		
		return copy;
	}
	
}
