/*
 * Moves a filter between the dialog model and a template instance in the project.
 * getCustomTableFilterInstance builds an instance from the template at a fixed location and writes
 * the model's data type, operand name and cell details into named children. It then copies each
 * model expression into the expression list or, for boolean data, into the single boolean
 * structure. The result is kept in a field that updateCustomTableFilterModel and
 * validateExpressions read, so they need that call, or setCustomTableFilterInstance, to have run
 * first. The update copies the instance's values back into the model, and validation rejects blank
 * operands.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.impl.PromItemBase;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class NdCustomTableFilterHelper 
{
	private NdLocation templateLocation = null;
	private NdCustomTableFilterDialogModel dialogModel = null;
	/**
	 * Null until getCustomTableFilterInstance or setCustomTableFilterInstance assigns it.
	 */
	private NdPromInstance instance = null;
	private NdPromProject project = null;
	private String instanceRef = null;
	private String cellName = null;
	/**
	 * Only the value 1 is tested: 1 writes "action cells" into the cell type child, and any other
	 * value writes "condition cells".
	 */
	private int cellType;
	
	
	
	/**
	 * Only stores its arguments; nothing is looked up until getCustomTableFilterInstance runs.
	 */
	public NdCustomTableFilterHelper(NdCustomTableFilterDialogModel dialogModel, String instanceRef, NdPromProject project, String cellName, int cellType)								
	{
		this.dialogModel = dialogModel;
		this.instanceRef = instanceRef;
		this.project 	 = project;
		this.cellName    = cellName;
		this.cellType	 = cellType;
	}
	
	/**
	 * Creates a new location for the fixed system path on each call and also keeps it in
	 * templateLocation.
	 */
	public NdLocation getCustomTableFilterTemplateLocation() 
	{
		templateLocation =  NdLocationFactory.createLocation("/system/Custom Table Filter Folder/Custom Table Filter Template");		
		return templateLocation;
	}
	
	public NdPromInstance getCustomTableFilterInstance() throws NdRomException, NdTemplateException, NdDefaultValueException
	{
		// Without a project there is no template to look up, so the method returns null and leaves
		// the instance field unchanged.
		if(project == null) return null;
		PromItemBase customFilterTemplateEntry = null;
		NdPromInstance templateInst = null;
		customFilterTemplateEntry = (PromItemBase)project.lookupEntryByAbsoluteLocation(this.getCustomTableFilterTemplateLocation());
		// The entry's content is cast to NdPromTemplate and instantiated, and the result becomes
		// the instance that later calls read.
		templateInst = (NdPromInstance)((NdPromTemplate) customFilterTemplateEntry.getItemContent()).generateInstantiation( false,true );		
		instance = templateInst;
		NdValuedInstance valueHolder = null;
		//Setting default value for the data Type value holder
		
		valueHolder = (NdValuedInstance)instance.lookup(NdCustomTableFilterConstants.DATA_TYPE_VH);
		// Each of the five header children follows the same steps: look it up by name, create it
		// if the template lacks it, then set its value, so the template does not have to contain
		// them already.
		if(valueHolder == null)
		{
			valueHolder = (NdValuedInstance)instance.create(NdCustomTableFilterConstants.DATA_TYPE_VH);	
		}		
		valueHolder.setValue(dialogModel.getDataType());		
										
		valueHolder = (NdValuedInstance)instance.lookup(NdCustomTableFilterConstants.DEC_TABLE_INST_REF_VH);
		if(valueHolder == null)
		{
			valueHolder = (NdValuedInstance)instance.create(NdCustomTableFilterConstants.DEC_TABLE_INST_REF_VH);	
		}		
		valueHolder.setValue(instanceRef);

		valueHolder = (NdValuedInstance)instance.lookup(NdCustomTableFilterConstants.DEC_TABLE_CELL_NAME_VH);
		if(valueHolder == null)
		{
			valueHolder = (NdValuedInstance)instance.create(NdCustomTableFilterConstants.DEC_TABLE_CELL_NAME_VH);	
		}				
		valueHolder.setValue(cellName);

		valueHolder = (NdValuedInstance)instance.lookup(NdCustomTableFilterConstants.DEC_TABLE_CELL_LABEL_VH);
		if(valueHolder == null)
		{
			valueHolder = (NdValuedInstance)instance.create(NdCustomTableFilterConstants.DEC_TABLE_CELL_LABEL_VH);	
		}
		valueHolder.setValue(dialogModel.getOperandName());
		
		valueHolder = (NdValuedInstance)instance.lookup(NdCustomTableFilterConstants.DEC_TABLE_CELL_TYPE_VH);
		if(valueHolder == null)
		{
			valueHolder = (NdValuedInstance)instance.create(NdCustomTableFilterConstants.DEC_TABLE_CELL_TYPE_VH);	
		}						
		// cellType 1 gives "action cells"; e.g. cellType 0 or 2 both give "condition cells".
		if(this.cellType == 1){
			valueHolder.setValue("action cells");
		}else{
			valueHolder.setValue("condition cells");
		}
		instance.initializeAllValues(true);
		//Setting Default values for the Expressions
		if(dialogModel != null){
		
		Vector expression = dialogModel.getExpression();
		if(expression != null && expression.size() > 0){

			NdInstantiationList expressions = null;
			NdStructuredInstance expressionBoolean = null;
            
            // Non-boolean data uses the expression list, and boolean data uses the single
            // structure; the other variable stays null. The test ignores case, so "Boolean" counts
            // as boolean.
            if(!dialogModel.getDataType().equalsIgnoreCase("boolean")){
                expressions = (NdInstantiationList)instance.lookup("Expression Template For String VH");
            }else if(dialogModel.getDataType().equalsIgnoreCase("boolean")){
                expressionBoolean = (NdStructuredInstance)instance.lookup("VH2");
            }
            
			NdInstantiationElement instanceElement = null;
            List instanceElements = null;
			
            
			// For boolean data the loop works on a one-item list that holds the structure, so
			// model expression 0 is written into it.
			if(expressions != null && !dialogModel.getDataType().equalsIgnoreCase("boolean")){
                NdInstantiationElement[] elements = null ;
                elements = expressions.getElements();
                instanceElements = Arrays.asList(elements);
            }else{
                instanceElements = new ArrayList();
                instanceElements.add(expressionBoolean);
            }

			// Pairs model expression i with element i. E.g. with three model expressions and a
			// list of one element, index 0 is written in place, and indexes 1 and 2 each append a
			// new item first.
			for(int index = 0; index < expression.size(); index++){
                
                // When the list is shorter than the model, one element is appended and the array
                // is fetched again. Missing sub-holders are created, then all receive the model's values.
                if(instanceElements == null || instanceElements.size() <= index){
                    
                    expressions.addElement(expressions.createItemOrSelectionForList());
                    NdInstantiationElement[] elements = expressions.getElements();
                    instanceElements = Arrays.asList(elements);
                    instanceElement = (NdInstantiationElement)instanceElements.get(index);
                    valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.OPERATOR_VH);
                    // The result of create is not used, so each child is created and then looked
                    // up again before its value is set.
                    if(valueHolder == null){
                        instanceElement.create(NdCustomTableFilterConstants.OPERATOR_VH);
                        valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.OPERATOR_VH);
                    }
                    valueHolder.setValue(((NdTableFilterExpression)expression.elementAt(index)).getOperator());
                    valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.OPERAND_VH);
                    if(valueHolder == null){
                        instanceElement.create(NdCustomTableFilterConstants.OPERAND_VH);
                        valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.OPERAND_VH);
                    }
                    valueHolder.setValue(((NdTableFilterExpression)expression.elementAt(index)).getOperand());
                    valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.CONNECTING_OP_VH);
                    if(valueHolder == null) {
                        instanceElement.create(NdCustomTableFilterConstants.CONNECTING_OP_VH);
                        valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.CONNECTING_OP_VH);
                    }
                    valueHolder.setValue(((NdTableFilterExpression)expression.elementAt(index)).getConnectingOp());
                    
                    
                }else{
					// Elements that already exist are written without the create fallback used for
					// appended items, so they must already hold the operator and operand children.
					instanceElement = (NdInstantiationElement)instanceElements.get(index);
					
                    valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.OPERATOR_VH);
					valueHolder.setValue(((NdTableFilterExpression)expression.elementAt(index)).getOperator());
				
					valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.OPERAND_VH);
					valueHolder.setValue(((NdTableFilterExpression)expression.elementAt(index)).getOperand());
            
                    // The boolean structure gets no connecting operator; only list elements
                    // receive one.
                    if(!dialogModel.getDataType().equalsIgnoreCase("boolean")){
						valueHolder = (NdValuedInstance)instanceElement.lookup(NdCustomTableFilterConstants.CONNECTING_OP_VH);
						valueHolder.setValue(((NdTableFilterExpression)expression.elementAt(index)).getConnectingOp());	
                        
                    } 
                }
            }       
		}
		}
        // Every built instance gets the same fixed name and this helper's project, and the same
        // object stays in the instance field for later calls.
        instance.setName(NdCustomTableFilterConstants.CUSTOM_TABLE_FILTER_INST_NAME);
		instance.setProject(this.project);
		return instance;
	}
	
	public void updateCustomTableFilterModel(boolean filterRequired)
	{
		 // With false, only the model's flag is cleared; its expressions stay as they were.
		 if (!filterRequired)
		 {
			if(this.dialogModel != null){
				this.dialogModel.setFilteringReq(false);
			}
		 }else{
		 
			NdInstantiationElement[] elements = null;
			NdInstantiationElement element = null;

            if(!this.dialogModel.getDataType().equalsIgnoreCase("boolean")){
                NdInstantiationList expressions = (NdInstantiationList)instance.lookup("Expression Template For String VH");
                elements = expressions.getElements();
				// Old expressions are removed before the loop, so the model ends with one
				// expression per list element, in list order; e.g. three elements give expressions
				// at 0, 1 and 2.
				if(dialogModel.getExpression() != null && dialogModel.getExpression().size() > 0){
					dialogModel.getExpression().removeAllElements();
				}
				for(int index=0; index < elements.length; index++){
					NdValuedInstance operator = null;
					NdValuedInstance operand = null;
					NdValuedInstance concatOp = null;
				
					element = elements[index];
					operator = (NdValuedInstance)element.lookup(NdCustomTableFilterConstants.OPERATOR_VH);
					operand = (NdValuedInstance)element.lookup(NdCustomTableFilterConstants.OPERAND_VH);
					concatOp = (NdValuedInstance)element.lookup(NdCustomTableFilterConstants.CONNECTING_OP_VH);
				
					// Values are copied exactly as the children hold them, blank operands
					// included; validateExpressions is the check for those.
					String tempOperator = operator.getValue();
					String tempOperand = operand.getValue();
					String tempConcatOp = concatOp.getValue();
				
					NdTableFilterExpression expr = new NdTableFilterExpression();
					// The expression is inserted before its fields are set; the Vector holds the
					// same object, so the setters below still update the stored entry.
					this.dialogModel.addExpression(index, expr);
					expr.setOperator(tempOperator);
					expr.setOperand(tempOperand);
					expr.setConnectingOp(tempConcatOp);
                    
				}
                this.dialogModel.setFilteringReq(true); 
            }else if(this.dialogModel.getDataType().equalsIgnoreCase("boolean")){
                NdStructuredInstance expressions = (NdStructuredInstance)instance.lookup("VH2");
                NdValuedInstance operator = (NdValuedInstance)expressions.lookup(NdCustomTableFilterConstants.OPERATOR_VH);
                String tempOperator = operator.getValue();

                NdValuedInstance operand = (NdValuedInstance)expressions.lookup(NdCustomTableFilterConstants.OPERAND_VH);
                String tempOperand = operand.getValue();
            	if(dialogModel.getExpression() != null && dialogModel.getExpression().size() > 0){
					dialogModel.getExpression().removeAllElements();
				}

				NdTableFilterExpression expr = new NdTableFilterExpression();
				this.dialogModel.addExpression(0, expr);
				expr.setOperator(tempOperator);
				expr.setOperand(tempOperand);
			    expr.setConnectingOp(null);
                this.dialogModel.setFilteringReq(true); 
				
            }
		 }
	}
    
    public void validateExpressions() throws NdCustomTableFilterValidationException 
    {
        NdInstantiationElement[] elements = null;
        NdInstantiationElement element = null;
        StringBuffer msgStr = new StringBuffer();

        if(!this.dialogModel.getDataType().equalsIgnoreCase("boolean")){
            NdInstantiationList expressions = (NdInstantiationList)instance.lookup("Expression Template For String VH");
            elements = expressions.getElements();

            for(int index = 0; index < elements.length; index++){
                NdValuedInstance operand = null;
                element = elements[index];
                
                operand = (NdValuedInstance)element.lookup(NdCustomTableFilterConstants.OPERAND_VH);
                
                // Only operands are checked. Each blank or whitespace-only operand adds one
                // message numbered from 1, with a newline before every message except the first,
                // and all messages are thrown together as one exception. E.g. blank operands at
                // positions 0 and 2 give messages for 1 and 3.
                if( operand.getValue().trim().equals("") ){
                    if(index == 0){
                        msgStr.append(NdStrings.formatOne("InvalidCustomTableFilterOperand",""+(index+1)));
                    }else{
                        msgStr.append("\n");
                        msgStr.append(NdStrings.formatOne("InvalidCustomTableFilterOperand",""+(index+1)));
                    }
                    
                }
            }
            // When every operand has text, nothing is thrown and the method returns normally.
            if (msgStr.length() > 0){
                throw new NdCustomTableFilterValidationException ( msgStr.toString() );
            }
            
        }else if(this.dialogModel.getDataType().equalsIgnoreCase("boolean")){
            // Boolean data has one operand, so a blank one raises the boolean message instead of a
            // numbered one.
            NdStructuredInstance expressions = (NdStructuredInstance)instance.lookup("VH2");
            NdValuedInstance operand = (NdValuedInstance)expressions.lookup(NdCustomTableFilterConstants.OPERAND_VH);
            String tempOperand = operand.getValue();
            if(tempOperand.trim().equals(""))
                throw new NdCustomTableFilterValidationException ( NdStrings.getString("InvalidCustomTableFilterBooleanOperand"));
        }
	}	
		
	/**
	 * Replaces the instance that the update and validate methods read, without building one from
	 * the template.
	 */
	public void setCustomTableFilterInstance(NdPromInstance instance)
	{
		this.instance = instance;
	}

}
