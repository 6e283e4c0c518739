package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.EntryFilterManager;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.RuleSourceGenerator;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.MetaphorEntityPickerPropertyNodes;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.rules.RuleSyntaxSupport;
import com.quarilix.template.repository.provider.NdPromSrlCodeProvider;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Decision Table model implementation used for the server-based model.
 */
public class NdDecTableRmaServerModelImpl extends NdDecTableInstanceModel implements NdDecTableRmaServerModel   {

	private NdRmaSession rmaSession;
	private RuleSourceGenerator srlGenerator;
	private RuleSyntaxSupport ruleEngine;
	
	/**
	 * Both maps live as long as this model and nothing in this class removes entries. A token
	 * resolved once is reused on every later lookup, and a token rejected once is always skipped.
	 */
	private Map descriptorCache;
	private Map unresolvableNames;


	/**
	 * Constructor.
	 */
	public NdDecTableRmaServerModelImpl(NdRmaSession session) {
		super();
		
		
		this.rmaSession = session;
		this.srlGenerator = new RuleSourceGenerator(false);
		this.ruleEngine = null;
		
		this.descriptorCache = new HashMap();
		this.unresolvableNames = new HashMap();
	}
	
	/* javadoc from interface */
	public NdDecTableCellInfo getReadOnlyCellInfo(int row, int column)
	throws NdMetaphorModelException {
		NdDecTableCellCoordinates coordinates = new NdDecTableCellCoordinates(row, column);
		AbstractDecTableInfoFactory.NdDecTableMutableCellInfo cellInfo = new AbstractDecTableInfoFactory.NdDecTableMutableCellInfo();

		// The project lock covers reading the rendering info and the element. It is released in
		// the finally block, including when an exception is captured.
		NdPromProject project = (getMetaphorInstance().getProviderContext()
			.getTemplateManager().getProject());
		project.acquireLock();
		try {
			cellInfo.setRenderingInfo(cellModel.loadCellRenderingInfo(coordinates));
			
			NdInstantiationElement element =
				getCellInstantiationElement(coordinates);
			if (element != null) {
				try {
					if (isLinkSupportEnabled(element)) {
						cellInfo.setIsLink(true);
						cellInfo.setInstanceValues(
							element.getAllowedInstantiationValues());
					} else {
						cellInfo.setIsLink(false);
						cellInfo.setInstanceValues(null);
					}
				} catch (NdTemplateException ex) {
					throw new NdMetaphorModelException(ex.getMessage());
				} catch (NdRomException ex) {
					throw new NdMetaphorModelException(ex.getMessage());
				}
			}
		} catch (NdMetaphorModelException ex) {
			cellInfo.setException(ex);
		} finally {
			project.releaseLock();
		}
		
		return cellInfo;
	}
	
	/**
	 * Indicates whether the entry should be used within the project.
	 */
	protected boolean isEntryIncluded(NdPromEntry entry) {
		
		// Without a session, no entry is included.
		if (rmaSession == null) {
			return false;
		} else {
			EntryFilterManager filterManager = (EntryFilterManager)(
				rmaSession.getProject().getEntryFilterManager());
			return filterManager.getInclusionFilter().isEntryIncluded(entry);
		}
	}
	
	
/* -----------------------------------------------------------------------
 * cell SRL format access
 */
	
	/**
	 * Retrieves the SRL and its property expressions, if any, for a singe cell.
	 * @param coordinates	The row and column of the cell.
	 * @return	A {@link NdDecTableRmaServerModel.CellSrlDescriptor}  instance 
	 * that describes the SRL and property expressions for the cell.
	 * @throws NdTemplateException	A problem occurred resolving the SRL content model
	 * 		of the cell/
	 */
	public CellSrlDescriptor getCellSrlFormat(NdDecTableCellCoordinates coordinates)
	throws NdTemplateException {
		
		// The SRL and its descriptors are computed once here. The returned object is a snapshot
		// and does not follow later edits to the cell.
		final String cellSrl = generateCellSrl(coordinates);
		final PropertyExpressionDescriptor[] propertyDescriptors
			= (cellSrl == null) ? new PropertyExpressionDescriptor[0]
				: resolvePropertyDescriptors(cellSrl);
		
		return new CellSrlDescriptor() {
			public String getSrl() {
				return cellSrl;
			}
			
			public PropertyExpressionDescriptor[] getPropertyDescriptors() {
				return propertyDescriptors;
			}
		};
	}
	
	/**
	 * Obtains the data type of a value rendered by a cell.
	 * In order to support the disambiguation of ambiguously typed data,
	 * the instantiation element in the cell is inspected to see
	 * if a type is imposed by an instantiation parameter. If so, that value
	 * is used. Otherwise, the method attempts to resolve the property expressions
	 * in the SRL of the cell, and the type is derived from the first
	 * resolved property expression. Failing that, a neighboring cell
	 * is inspected, depending on the table layout.
	 * <p>
	 * @return The data type name for the cell, or <code>null</code> if no
	 * 	data type can be determined.
	 */
	public String getCellDataType(NdDecTableCellCoordinates coordinates) {
		String dataType = null;

		NdInstantiationElement element = getCellInstantiationElement(coordinates);
		if (element == null) {
			return null;
		}

		NdPromProject project =  (element.getManager().getProject());
		project.acquireLock();
		try {
			NdProviderStaticArg[] args =  element.getResolvedArguments();
			// The loop has no break, so if several arguments are named "type", the last one wins.
			for (int i=0; i<args.length; i++) {
				if (args[i].getName().equals("type")) {
					dataType = args[i].getValue();
				}
			}
		} catch (NdTemplateException ex) {
			// A template error while reading arguments counts as no explicit type, so the SRL
			// lookup below still runs.
			dataType = null;
		} finally {
			project.releaseLock();
		}
		
		// Wasn't defined explicitly, so return based on cell SRL
		if (dataType == null) {
			String srl = null;
			try {
				srl = generateCellSrl(coordinates);
			} catch (NdTemplateException ex) {
				// This method declares no checked exceptions, so generation failures surface as
				// runtime exceptions.
				throw new NdWrappedRuntimeException(ex);
			}
			
			PropertyExpressionDescriptor[] descriptors = resolvePropertyDescriptors(srl);
			// Only the first resolved descriptor decides the type; later ones are ignored.
			if (descriptors.length > 0) {
				dataType = descriptors[0].getPropertyType();
			}
		}
		
		// Wasn't defined explicitly, nor in source content, so try neighbors
		if (dataType == null) {
			int row = coordinates.getRow();
			int column = coordinates.getColumn();
			NdDecTableInfo tableInfo =  getTableInfo();
			
			// Layout 0 moves to the next column and layout 1 to the next row. Layout 2 moves right
			// inside header rows, otherwise down inside header columns. The recursion stops at the
			// last column or row, or at the first neighbor that yields a type.
			switch (tableInfo.getTableLayout()) {
				case 0:
					if (column < getColumnCount() - 1) {
						dataType = getCellDataType(new NdDecTableCellCoordinates(row, column + 1));
					}
					break;
					
				case 1:
					if (row < getRowCount() -1) {
						dataType = getCellDataType(new NdDecTableCellCoordinates(row +1, column));
					}
					break;
					
				case 2:
					if (row < tableInfo.getHeaderRowCount() && column < getColumnCount() -1) {
						dataType = getCellDataType(new NdDecTableCellCoordinates(row, column + 1));
					} else if (column < tableInfo.getHeaderColumnCount() && row < getRowCount() -1) {
						dataType = getCellDataType(new NdDecTableCellCoordinates(row +1, column));
					}
					break;
			}
		}
		
		return dataType;
	}

	/**
	 * Obtains the number of data cases in this table.
	 * @return	The number of cases
	 */
	public int getCaseCount() {
		return super.getCaseCount();
	}

/*-----------------------------------------------------------------------
 * Private methods
 */
	
	/**
	 * Annotates the name of an property and data type used in
	 * an SRL expression.
	 */
	private class PropertyExpression
		implements PropertyExpressionDescriptor {
		
		private String expression;
		private String type;
		private boolean constant;
		
		/**
		 * A null expression or type is rejected. A token whose entity type resolves to null
		 * therefore ends in the catch of resolvePropertyDescriptors and is marked unresolvable.
		 */
		PropertyExpression(String expression, String type) {
			if (expression == null || type == null) {
				throw new NullPointerException();
			}
			
			this.expression = expression;
			this.type = type;
			this.constant = false;
		}
		
		public String getPropertyExpression() {
			return expression;
		}
		public String getPropertyType() {
			return type;
		}
		public boolean isConstant() {
			return constant;
		}
		
		private void setConstant(boolean isConstant) {
			this.constant = isConstant;
		}
	}
	
	/**
	 * Generates the SRL for a given cell.
	 * @param	coordinates	The cell row/column
	 * @return	The SRL code, <code>"true"</code> if the cell has no SRL
	 *		section, or <code>null</code> if the cell has no
	 *		instantiation element.
	 */
	private String generateCellSrl(NdDecTableCellCoordinates coordinates)
	throws NdTemplateException {

		NdInstantiationElement element =
			getCellInstantiationElement(coordinates);
		if (element == null) {
			// No instantiation element in the cell
			return null;
		}
		
		NdContentSection section;
		NdPromProject project = (element.getManager().getProject());
		project.acquireLock();
		try {
			section = element.resolveContentSection(
				"srl", false, true, null);
			if (section != null) {
				return srlGenerator.generate(section, null);
			} else {
				return "true";
			}
		// Wrap resolution errors into template exceptions
		} catch (NdTemplateResolveException ex) {
			throw new NdTemplateException(ex);
		} finally {
			project.releaseLock();
		}
	}
	
	/**
	 * Identifies the set of property expressions within an
	 * SRL statement, returning the descriptors of the underlying
	 * properties.
	 */
	private PropertyExpressionDescriptor[] resolvePropertyDescriptors(String srl) {
		Vector descriptors = new Vector();
		
		// Dots are not delimiters, so property paths stay whole: "order.total >= 100" yields
		// "order.total" and "100".
		String[] tokens = tokenizeExpression(srl);
		RuleSyntaxSupport ruleSyntax = getRuleEngine();
		
		Map descriptorMap = new HashMap();// Prevent duplicates in list
		
		// For each name expression, determine if it is resolvable
		for (int i=0; i<tokens.length; i++) {
			String token = tokens[i];
			
			try {
				// Skip names not resolved before
				if (unresolvableNames.containsKey(token)) {
					continue;
				}
				
				// Skip names already listed
				if (descriptorMap.containsKey(token)) {
					continue;
				}
				
				PropertyExpression descriptor;
				
				// Recycle if possible
				if (descriptorCache.containsKey(token)) {
					
					if (descriptorMap.containsKey(token)) {
						continue;
					}
					
					descriptors.addElement(descriptorCache.get(token));
					descriptorMap.put(token, Boolean.TRUE);
					
				} else if (ruleSyntax.isCallExpression(token)) {
					
					// Resolve type
					String resolvedType =
						MetaphorEntityPickerPropertyNodes
							.resolveEntityType(getMetaphorInstance(), token);
					
					descriptor = new PropertyExpression(token, resolvedType);
					
					// determine if this is a class expression
					String[] terms = tokenize(token, ".");
					String termType = ruleSyntax.inferTypeOfText(terms[0]);
					if ("a class".equals(termType)) {
						descriptor.setConstant(true);
					}
					
					descriptorCache.put(token, descriptor);
					descriptors.addElement(descriptor);
					descriptorMap.put(token, Boolean.TRUE);
				} else {
					// Not a valid property, so mark it invalid
					unresolvableNames.put(token, Boolean.TRUE);
				}
			// An exception might mean the expression is invalid,
			// so mark it.
			} catch (Throwable ex) {
				// Catching Throwable means any failure, including runtime errors from type
				// resolution, marks the token for good; it is never retried.
				unresolvableNames.put(token, Boolean.TRUE);
			}
		}

		PropertyExpressionDescriptor[] descriptorArray
		= new PropertyExpressionDescriptor[descriptors.size()];
		descriptors.copyInto(descriptorArray);
		return descriptorArray;
	}
	
	/**
	 * Breaks an expression into individual tokens
	 */
	private static String[] tokenizeExpression(String expression) {
		// Splits on space, parentheses, <, >, = and line or tab whitespace. Dots and all other
		// operator characters stay inside tokens.
		return tokenize(expression, " ()<>=\r\n\t");
	}
	
	
	/**
	 * Breaks a string into tokens.
	 */
	private static String[] tokenize(String expression, String delimiters) {
		// StringTokenizer never returns empty tokens, so consecutive delimiters add no "" entries,
		// and a string made only of delimiters gives an empty array.
		StringTokenizer tokenizer =
			new StringTokenizer(expression, delimiters);
		Vector tokens = new Vector();
		while (tokenizer.hasMoreElements()) {
			tokens.addElement(tokenizer.nextElement());
		}
		String[] tokenArray = new String[tokens.size()];
		tokens.copyInto(tokenArray);
		return tokenArray;
	}
	
	/**
	 * Obtains the {@link RuleSyntaxSupport} 
	 * instance for use in resolving syntactically correct elements.
	 */
	private RuleSyntaxSupport getRuleEngine() {
		// Configured only on the first call: the project, entity and context kind captured then
		// are kept, and later changes to the instance are not picked up.
		if (ruleEngine == null) {
			// Created lazily on first use
			ruleEngine = new RuleSyntaxSupport();
			// Set the project
			ruleEngine.setProject((NdPromRulesProject) getInstanceProject());
			
			// Set the context entity
			ruleEngine.setEntity(getResolvedEntity());
			
			// Resolve names in a rule condition context
			ruleEngine.setContextKind("rule-condition");
		}
		
		return ruleEngine;
	}
	
	/**
	 * Resolves the class context for the element, if any.
	 */
	private NdPromEntity getResolvedEntity() {
		try  {
			return NdPromSrlCodeProvider
				.lookupResolvedEntityForElement(getMetaphorInstance());
		} catch (NdTemplateRuntimeException ex) {
			// A failed lookup leaves the rule engine with no context entity instead of failing the
			// caller.
			return null;
		}
	}
	
	/**
	 * Obtains the project which contains the metaphor instance.
	 */
	private  NdPromProject getInstanceProject() {
		return getMetaphorInstance().getManager().getProject();
	}
}
