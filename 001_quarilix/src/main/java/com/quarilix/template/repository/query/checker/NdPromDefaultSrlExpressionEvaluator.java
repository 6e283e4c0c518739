package com.quarilix.template.repository.query.checker;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinding;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlCast;
import com.quarilix.template.repository.objects.rules.NdPromSrlCatch;
import com.quarilix.template.repository.objects.rules.NdPromSrlClassTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlEveryIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlFinally;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlOld;
import com.quarilix.template.repository.objects.rules.NdPromSrlOtherwise;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlTry;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQuerySrlPropertyImpl;
import com.quarilix.template.repository.query.NdRomQueryException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Evaluates SRL expressions and extracts the properties they refer to. Also
 * keeps track of local variables, parameters, etc. and of the current It.
 */

public class NdPromDefaultSrlExpressionEvaluator extends
		NdPromSrlExpressionEvaluator {

	/* Stack of current It objects */

	private Stack currentItStack;

	/* Local var or intermediate member properties */
	private Vector localVars;

	/**
	 * Maps each ruleset to its parameters followed by its named objects, variables and patterns.
	 */
	protected Hashtable _rulesetContentsTable;

	public NdPromDefaultSrlExpressionEvaluator(NdRomQueryPrimitive aLookup) {
		super(aLookup);
		this.initFields();
	}

	public NdPromDefaultSrlExpressionEvaluator() {
		this(null);
	}

	/**
	 * Private init Fields Method, which isolates the initialization of all the
	 * class attributes
	 */
	private void initFields() {
		this.currentItStack = new Stack();
		this.localVars = new Vector();
		this._rulesetContentsTable = new Hashtable();
	}

	private NdPromEnumerationItem findEnumerationItem(String foundName,
			NdPromEnumeration anEnumeration) {
		NdPromEnumerationItem result = null;
		NdExternalProperty props[] = anEnumeration
				.getDeclaredStaticProperties();

		/*
		 * See if this enumeration has the item
		 */
		for (int i = 0; i < props.length && result == null; i++) {
			/*
			 * EnumerationItems are stored as if they were static properties
			 */
			if (props[i] instanceof NdPromEnumerationItem) {
				NdPromEnumerationItem thisItem = (NdPromEnumerationItem) props[i];
				String thisName = ((NdPromNamed) thisItem).getName();
				if (thisName.equals(foundName)) {
					result = thisItem;
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * Adds the slot to the vector collection.
	 * 
	 */

	private void addPropertySlot(String typeName, String propertyName,
			Vector slotVector) throws NdRomQueryException {

		// When the name denotes a variable, the slot's owner is that variable, while the property
		// is looked up in its class. If no class is found nothing is added.
		NdPromClass foundClass = getClassFromName(typeName);
		Object foundEntity = getEntityFromName(typeName);
		NdPromGenericProperty foundProperty = null;

		/*
		 * A single Entity
		 */
		if (foundClass != null) {

			/*
			 * Try to find the property in the type
			 */

			foundProperty = this.getLookup().lookupProperty(foundClass,
					propertyName);

			if (foundProperty != null) {
				NdPromQuerySlot slot = new NdPromQuerySlot(foundEntity,
						foundProperty);
				slotVector.addElement(slot);
			}

			/*
			 * If it isn't there search for a property called "count"
			 */

			else if (propertyName.equals("count")) {
				foundProperty = new NdPromQuerySrlPropertyImpl("count");
				NdPromQuerySlot slot = new NdPromQuerySlot(foundEntity,
						foundProperty);
				slotVector.addElement(slot);
			}
		}
	}

	/**
	 * 
	 * Adds the query slots of a chained member property to the vector
	 * 
	 */
	private void extractChainedMemberProperty(
			NdPromSrlMemberProperty outerProperty,
			NdPromSrlMemberProperty innerProperty, Vector slotVector)
			throws NdRomQueryException {
		// The inner part is extracted first, so slots accumulate innermost first. For a.b.c the
		// vector ends as [slot(a, b), slot(b, c)].
		this.extractMemberProperty(innerProperty, slotVector);
		if (slotVector != null && slotVector.size() > 0) {
			// The owner of a chained slot is the inner property itself, not the entity named at
			// the start of the chain.
			NdPromGenericProperty innerProperty2 = ((NdPromQuerySlot) slotVector
					.lastElement()).getProperty();

			/*
			 * Look for the object denoted by the type
			 */
			Object objectFromType = this.lookupElement(innerProperty2
					.getPropertyTypeName());
			if (objectFromType != null) {

				/*
				 * The object might be a class, in which case we're all
				 * finished, or it might be an array, in which case we're sort
				 * of finished
				 */

				if (objectFromType instanceof NdPromClass) {
					NdPromGenericProperty outerProperty2 = this.getLookup()
							.lookupProperty((NdPromClass) objectFromType,
									outerProperty.getPropertyName());
					if (outerProperty2 != null) {
						NdPromQuerySlot slot = new NdPromQuerySlot(
								innerProperty2, outerProperty2);
						slotVector.addElement(slot);
					}
				} else if (objectFromType instanceof NdPromSrlArray
						|| objectFromType instanceof NdPromSrlAssociation) {
					// Arrays and associations have no declared properties, so the outer name
					// becomes a synthetic property owned by the collection object.
					NdPromQuerySrlPropertyImpl outerProperty2 = new NdPromQuerySrlPropertyImpl(
							outerProperty.getPropertyName());
					if (outerProperty2.getName() != null) {
						NdPromQuerySlot slot = new NdPromQuerySlot(
								objectFromType, outerProperty2);
						slotVector.addElement(slot);
					}
				}
			}
		}
	}

	protected NdPromClass getClassFromType(NdPromSrlGenericType aType)
			throws NdRomQueryException {
		NdPromClass result = null;
		// Arrays unwrap recursively to their element type, so an array of arrays of a class yields
		// that class. Any other element yields null.
		Object object = this.lookupElement(aType);
		if (object instanceof NdPromClass) {
			result = (NdPromClass) object;
		} else if (object instanceof NdPromSrlArray) {
			result = this.getClassFromType(((NdPromSrlArray) object)
					.getSrlGenericType());
		}

		return result;
	}

	/**
	 * 
	 * Get class from SrlPrameter
	 * 
	 * 
	 */

	protected NdPromClass getParameterClass(NdPromSrlParameter aParameter)
			throws NdRomQueryException {
		return this.getClassFromType(aParameter.getSrlGenericType());
	}

	protected NdPromQuerySlot[] convertParametersToClass(
			NdPromQuerySlot[] someSlots) throws NdRomQueryException {
		// A null input gives an empty array; otherwise the result has one converted slot per input
		// slot, in the same order.
		int size = someSlots == null ? 0 : someSlots.length;
		NdPromQuerySlot newSlots[] = new NdPromQuerySlot[size];
		for (int i = 0; i < size; i++) {
			NdPromQuerySlot thisSlot = someSlots[i];
			newSlots[i] = this.getLookup().convertParameterToClass(thisSlot,
					this.getQueryContext().getScope());
		}
		return newSlots;
	}

	protected NdPromClass lookupLocalClass(String localVarName)
			throws NdRomQueryException {
		NdPromClass result = null;
		// The first match in list order wins. Flow variables and non-local named objects are not
		// resolved to a class here; getClassFromName reaches named objects through its fallback.
		for (Enumeration vars = this.localVars.elements(); vars
				.hasMoreElements();) {
			Object object = vars.nextElement();

			/*
			 * Check to see if this is a local variable
			 */

			if (object instanceof NdPromSrlVariableDeclaration) {
				NdPromSrlVariableDeclaration decl = (NdPromSrlVariableDeclaration) object;
				String declName = decl.getVariableName();
				// Names are compared case-sensitively and must not be null.
				if (declName.equals(localVarName)) {
					result = this.getClassFromType(decl.getSrlGenericType());
					break;
				}
			}

			/*
			 * else check to see if this is a local variable:
			 */

			else if (object instanceof NdPromSrlVariable) {
				NdPromSrlVariable var = (NdPromSrlVariable) object;
				String varName = var.getName();
				if (varName.equals(localVarName)) {
					result = this.getClassFromType(var.getSrlGenericType());
					break;
				}
			} // else check to see if this is a parameter
			else if (object instanceof NdPromSrlParameter) {
				NdPromSrlParameter param = (NdPromSrlParameter) object;
				if (param.getName().equals(localVarName)) {
					result = this.getParameterClass(param);
					break;
				}
			} // else check to see if this is a pattern:
			else if (object instanceof NdPromSrlPattern) {
				NdPromSrlPattern pattern = (NdPromSrlPattern) object;
				if (pattern.getName().equals(localVarName)) {
					result = this.getClassFromType(pattern.getSrlGenericType());
					break;
				}
			} // else check to see if this is an object declaration:
			else if (object instanceof NdPromSrlLocalNamedObject) {
				NdPromSrlLocalNamedObject namedObject = (NdPromSrlLocalNamedObject) object;
				String namedObjectName = namedObject.getObjectName();
				if (namedObjectName.equals(localVarName)) {
					result = this.getClassFromType(namedObject
							.getSrlGenericType());
					break;
				}
			}
		}
		return result;
	}

	protected Object lookupLocalVariable(String localVarName) {
		Object result = null;
		// Same first-match rule as lookupLocalClass, but named objects and flow variables are
		// found as well.
		for (Enumeration vars = this.localVars.elements(); vars
				.hasMoreElements();) {
			Object object = vars.nextElement();

			/*
			 * Check to see if this is a local variable
			 */

			if (object instanceof NdPromSrlVariableDeclaration) {
				NdPromSrlVariableDeclaration decl = (NdPromSrlVariableDeclaration) object;
				String declName = decl.getVariableName();
				if (declName.equals(localVarName)) {
					result = decl;
					break;
				}
			}

			/*
			 * else check to see if this is a local variable:
			 */

			else if (object instanceof NdPromSrlVariable) {
				NdPromSrlVariable var = (NdPromSrlVariable) object;
				String varName = var.getName();
				if (varName.equals(localVarName)) {
					result = var;
					break;
				}
			} // else check to see if this is a parameter
			else if (object instanceof NdPromSrlParameter) {
				NdPromSrlParameter param = (NdPromSrlParameter) object;
				if (param.getName().equals(localVarName)) {
					result = param;
					break;
				}
			} // else check to see if this is a pattern:
			else if (object instanceof NdPromSrlPattern) {
				NdPromSrlPattern pattern = (NdPromSrlPattern) object;
				if (pattern.getName().equals(localVarName)) {
					result = pattern;
					break;
				}
			} // else check to see if this is an object declaration:
			else if (object instanceof NdPromSrlLocalNamedObject) {
				NdPromSrlLocalNamedObject namedObject = (NdPromSrlLocalNamedObject) object;
				String namedObjectName = namedObject.getObjectName();
				if (namedObjectName.equals(localVarName)) {
					result = namedObject;
					break;
				}
			} // else check to see if this is a named object declaration:
			else if (object instanceof NdPromSrlNamedObject) {
				NdPromSrlNamedObject namedObject = (NdPromSrlNamedObject) object;
				String namedObjectName = namedObject.getName();
				if (namedObjectName.equals(localVarName)) {
					result = namedObject;
					break;
				}
			} // else check to see if this is a flow variable declaration:
			else if (object instanceof NdPromFlowVariable) {
				NdPromFlowVariable flowVar = (NdPromFlowVariable) object;
				String flowVarName = flowVar.getName();
				if (flowVarName.equals(localVarName)) {
					result = flowVar;
					break;
				}
			}
		}

		return result;
	}

	protected NdPromQuerySlot createSlotIfIsProperty(String potentialProperty)
			throws NdRomQueryException {
		NdPromQuerySlot result = null;
		NdPromGenericProperty property = null;
		Object itObject = this.getCurrentIt();
		// With no It, or an It that is a collection type or another kind of object, no slot is
		// created.
		if (itObject != null) {
			NdPromQueryElementLookup lookup = this.getLookup();
			if (itObject instanceof NdPromClass) {
				property = lookup.lookupProperty((NdPromClass) itObject,
						potentialProperty);
			} else if (itObject instanceof NdPromSrlNamedObject) {
				property = lookup.lookupProperty((NdPromSrlNamedObject) itObject,
						potentialProperty, this.getQueryContext().getScope());
			} else if (itObject instanceof NdPromSrlLocalNamedObject) {
				NdPromSrlLocalNamedObject namedObject = (NdPromSrlLocalNamedObject) itObject;
				NdPromClass objectClass = this.getClassFromType(namedObject
						.getSrlGenericType());
				if (objectClass != null) {
					property = lookup.lookupProperty(objectClass,
							potentialProperty);
				}
			} // It is already a slot for this property:
			else if ((itObject instanceof NdPromQuerySlot)
					&& (((NdPromQuerySlot) itObject).getProperty().getName())
							.equals(potentialProperty)) {
				result = (NdPromQuerySlot) itObject;
			}

			if (result == null && property != null) {
				result = new NdPromQuerySlot(itObject, property);
			}
		}
		return result;
	}

	protected Object getEntityFromName(String keyName)
			throws NdRomQueryException {
		// Local variables shadow context elements with the same name.
		Object result = this.lookupLocalVariable(keyName);
		if (result == null) {
			Object lookedUp = this.lookupElement(keyName);
			if (lookedUp != null) {
				result = lookedUp;
			}
		}
		return result;
	}

	protected NdPromClass getClassFromName(String keyName)
			throws NdRomQueryException {
		// Local declarations are tried before context elements. A name that resolves to neither a
		// class nor a typed object, such as a flow variable, yields null.
		NdPromClass result = this.lookupLocalClass(keyName);
		if (result == null) {
			Object lookedUp = this.getEntityFromName(keyName);
			if (lookedUp != null) {
				if (lookedUp instanceof NdPromClass) {
					result = (NdPromClass) lookedUp;
				} else if (lookedUp instanceof NdPromSrlNamedObject) {
					result = this
							.getClassFromType(((NdPromSrlNamedObject) lookedUp)
									.getSrlGenericType());
				} else if (lookedUp instanceof NdPromSrlVariable) {
					NdPromSrlGenericType lookedUpType = ((NdPromSrlVariable) lookedUp)
							.getSrlGenericType();
					result = this.getClassFromType(lookedUpType);
				} else if (lookedUp instanceof NdPromSrlPattern) {
					NdPromSrlGenericType lookedUpType = ((NdPromSrlPattern) lookedUp)
							.getSrlGenericType();
					result = this.getClassFromType(lookedUpType);
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 
	 * Adds the query slots of a member property to the vector
	 * 
	 */
	protected void extractMemberProperty(NdPromSrlMemberProperty memberProperty,
			Vector slotVector) throws NdRomQueryException {
		NdPromSrlExpression srlExpression = memberProperty.getSrlExpression();
		NdPromQueryElementLookup lookup = this.getLookup();
		// Any expression type not listed throws, so a new expression kind used in front of a
		// member property must be added here.
		switch (srlExpression.getExpressionType()) {
		/*
		 * Identifier
		 */

		case 18:
			String idClassName = ((NdPromSrlIdentifier) srlExpression).getName();
			this.addPropertySlot(idClassName, memberProperty
					.getPropertyName(), slotVector);
			break;

		/*
		 * If is an It, for example It.ref1
		 */

		case 21:
			Object foundClass = null;
			Object itObject = this.getCurrentIt();
			if (itObject != null) {
				// Only an It that is a class yields a slot; a collection type or any other It
				// yields none.
				if (itObject instanceof NdPromClass) {
					foundClass = itObject;
				}

				if (foundClass != null) {
					/*
					 * Try to find the property in the class
					 */

					NdPromGenericProperty foundProperty = lookup.lookupProperty(
							(NdPromClass) foundClass, memberProperty
									.getPropertyName());

					if (foundProperty != null) {
						NdPromQuerySlot slot = new NdPromQuerySlot(foundClass,
								foundProperty);
						slotVector.addElement(slot);
					}
				}
			}
			break;

		/*
		 * A longer member property
		 */

		case 22:
			NdPromSrlMemberProperty firstMemberProperty = (NdPromSrlMemberProperty) srlExpression;
			this.extractChainedMemberProperty(memberProperty,
					firstMemberProperty, slotVector);
			break;

		/*
		 * A cast expression, for example "x as fff".
		 */

		case 6:
			NdPromSrlCast cast = (NdPromSrlCast) srlExpression;
			String castName = lookup.getTypeName(cast.getSrlGenericType());
			this.addPropertySlot(castName, memberProperty.getPropertyName(),
					slotVector);

			/*
			 * A functional call, for example THIS.f() Look in the called
			 * function's return type for the member property
			 */
			break;

		case 5:
			NdPromSrlCall call = (NdPromSrlCall) srlExpression;
			Object foundElement = lookup.lookupElement(call
					.getFunctionalItemName(), this.getQueryContext().getScope());
			// Only a functional item supplies a return type; any other called element yields no
			// slots.
			if ((foundElement != null)
					&& (foundElement instanceof NdPromSrlFunctional)) {
				String functionalName = lookup
						.getTypeName(((NdPromSrlFunctional) foundElement)
								.getSrlGenericType());
				this.addPropertySlot(functionalName, memberProperty
						.getPropertyName(), slotVector);
			}
			break;

		/*
		 * An indexed property
		 */
		case 19:
			NdPromSrlIndexed indexed = (NdPromSrlIndexed) srlExpression;
			NdPromSrlExpression srlExpression1 = indexed.getSrlExpression();
			// Only a member property inside the index is followed; any other indexed expression
			// yields no slots.
			switch (srlExpression1.getExpressionType()) {
			/*
			 * A longer member property
			 */
			case 22:
				NdPromSrlMemberProperty firstIndexedMemberProperty = (NdPromSrlMemberProperty) srlExpression1;
				this.extractChainedMemberProperty(memberProperty,
						firstIndexedMemberProperty, slotVector);
			}
			break;

		case 34:
			NdPromSrlEveryIndexed everyIndexed = (NdPromSrlEveryIndexed) srlExpression;
			NdPromSrlExpression everyIndexedSrlExpression = everyIndexed
					.getSrlExpression();
			// As for the indexed case, only a member property inside is followed.
			switch (everyIndexedSrlExpression.getExpressionType()) {
			/*
			 * A longer member property
			 */
			case 22:
				NdPromSrlMemberProperty firstEveryIndexedMemberProperty = (NdPromSrlMemberProperty) everyIndexedSrlExpression;
				this.extractChainedMemberProperty(memberProperty,
						firstEveryIndexedMemberProperty, slotVector);
			}
			break;

		/*
		 * Expression type 23 yields no slots
		 */
		case 23:
			break;

		default:
			throw new NdRomQueryException(NdStrings.formatOne(
					"UnhandledExpressionExtractMemberProperty", srlExpression
							.getClass().getName()));
		}
	}

	protected NdPromQuerySlot[] extractMemberProperty(
			NdPromSrlMemberProperty memberProperty) throws NdRomQueryException {
		NdPromQuerySlot result[] = null;
		NdPromQueryElementLookup lookup = this.getLookup();

		/*
		 * Check to see whether we've cached this member property already.
		 */

		Object oldProperty = lookup.getMemberPropFromExpression(memberProperty);
		if (oldProperty != null) {
			// The cached value is the same array returned by earlier calls, so callers must not
			// modify it. An empty array is cached too, so an expression that yields no slots is
			// not extracted again.
			result = (NdPromQuerySlot[]) oldProperty;
		} else {
			/*
			 * Extract the member property using a Vector.
			 */

			Vector slotVector = new Vector();
			this.extractMemberProperty(memberProperty, slotVector);
			result = new NdPromQuerySlot[slotVector.size()];
			slotVector.copyInto(result);
			/*
			 * Store this member property for future access:
			 */
			lookup.storeMemberPropWithExpression(memberProperty, result);
		}
		return result;
	}

	protected NdPromEnumerationItem getEnumerationItem(String potentialItemName)
			throws NdRomQueryException {
		NdPromEnumerationItem result = null;

		/*
		 * Try to find an enumeration item to match
		 */

		Enumeration items = this.getLookup().getEntities(this.getQueryContext())
				.elements();
		// Enumerations are searched in the order the entities are returned, and the first one
		// holding the name wins.
		while (items.hasMoreElements() && result == null) {
			Object item = items.nextElement();

			/*
			 * But only look inside an Enumeration: don't recurse further,
			 * because we can only traverse down into Enumeration Items, never
			 * into their properties.
			 */

			if (item instanceof NdPromEnumeration) {
				NdPromEnumeration anEnumeration = (NdPromEnumeration) item;
				result = this.findEnumerationItem(potentialItemName,
						anEnumeration);
			}
		}

		return result;
	}

	/**
	 * Gets the object an identifier denotes: a local variable, a property of
	 * the current It, an element or an enumeration item.
	 */
	protected Object getIdentifierObject(NdPromSrlIdentifier identifier)
			throws NdRomQueryException {
		Object result = null;

		// The identifier's string form is used as the name.
		String potentialName = identifier.toString();

		/*
		 * Try looking up the local variable first
		 */

		result = this.lookupLocalVariable(potentialName);

		/*
		 * If we didn't find a local variable, look for a property of the
		 * current It
		 */

		if (result == null) {
			result = this.createSlotIfIsProperty(potentialName);
		}

		/*
		 * If that failed, look up the specified object in the query context
		 */

		if (result == null) {
			result = this.lookupElement(potentialName);

			/*
			 * If we failed, look for an enumeration item:
			 */

			if (result == null) {
				result = this.getEnumerationItem(potentialName);
			}
		}

		return result;
	}

	/**
	 * Any Java Vector Collection who storage Local Variables in the SRL Current
	 * Scope
	 */
	protected Vector getLocalVars() {
		return localVars;
	}

	/**
	 * Set the local vector collection, which contains the elements of the SRL
	 * local variables
	 */
	protected void setLocalVars(Vector aLocalVars) {
		// The vector is kept by reference, so later addLocalVar and resetLocalVars calls change
		// the caller's vector.
		this.localVars = aLocalVars;
	}

	public void resetRuleTable() {
		this._rulesetContentsTable.clear();
	}

	public void updateVarsForRuleset(NdPromSrlRuleset ruleset) {
		/*
		 * The local variable contents are cached per ruleset
		 */
		this.resetLocalVars();
		// The cache is a Hashtable, so the ruleset must not be null. Entries stay until
		// resetRuleTable, so later changes to a ruleset's parameters or items are not seen before
		// then.
		Vector localVarsContents = (Vector) this._rulesetContentsTable
				.get(ruleset);
		if (localVarsContents == null) {
			localVarsContents = new Vector();

			NdPromSrlParameter params[] = ruleset.getSrlParameters();
			// Parameters go in before the ruleset items, and local lookups return the first name
			// match, so a parameter shadows an item with the same name.
			for (int i = 0; i < params.length; i++) {
				NdPromSrlParameter thisParameter = params[i];
				localVarsContents.addElement(thisParameter);
			}

			/*
			 * Named objects, variables and patterns of the ruleset
			 */
			NdPromSrlRulesetItem items[] = ruleset.getSrlRulesetItems();
			int item_length = items != null ? items.length : 0;
			for (int i = 0; i < item_length; i++) {
				NdPromSrlRulesetItem thisItem = items[i];
				if ((thisItem instanceof NdPromSrlNamedObject)
						|| (thisItem instanceof NdPromSrlVariable)
						|| (thisItem instanceof NdPromSrlPattern)) {
					localVarsContents.addElement(thisItem);
				}
			}
			/*
			 * Cache the local variable contents
			 */
			this._rulesetContentsTable.put(ruleset, localVarsContents);
		}

		/*
		 * Now set the Local Variables for the current scope into the working
		 * table
		 */
		this.setLocalVars((Vector) localVarsContents.clone());
	}

	/**
	 * The stack may hold a generic type pushed by an instantiation or a for-each, and it is
	 * resolved at each read. A collection type is returned unchanged. Otherwise the type name is
	 * tried as an element and then as a local class, and the raw type is returned when neither
	 * resolves.
	 */
	public Object getCurrentIt() throws NdRomQueryException {
		Object result = null;

		// An empty stack yields null rather than throwing.
		if (!this.currentItStack.isEmpty()) {
			result = currentItStack.peek();
		}

		if (result instanceof NdPromSrlGenericType) {
			/* Can be an array or a class */
			NdPromQueryElementLookup lookup = this.getLookup();
			NdPromSrlGenericType theArray = (NdPromSrlGenericType) result;
			String lookupName = lookup.getTypeName((NdPromSrlGenericType) result);
			if (theArray != null) {
				/*
				 * A collection type is returned as it is
				 */
				if (lookup.isTypeCollection(theArray)) {
					result = theArray;
				} else {
					/*
					 * See if this resolves to a class
					 */
					Object lookedUp = this.lookupElement(lookupName);
					NdPromClass currentClass = (lookedUp != null && lookedUp instanceof NdPromClass) ? (NdPromClass) lookedUp
							: null;

					if (currentClass == null) {
						currentClass = this.lookupLocalClass(lookupName);
					}
					if (currentClass != null) {
						result = currentClass;
					}
				}
			}
		}
		return result;
	}

	public void pushCurrentIt(Object anObject) {
		this.currentItStack.push(anObject);
	}

	public Object popCurrentIt() {
		// java.util.Stack throws EmptyStackException when popped empty, so every pop must follow a
		// matching push.
		return this.currentItStack.pop();
	}

	/**
	 * Removes all local variables.
	 */
	public void resetLocalVars() {
		this.localVars.removeAllElements();
	}

	public void addLocalVar(Object localVar) {
		this.localVars.addElement(localVar);
	}

	/**
	 * Identifiers, new and old expressions are leaves: nothing is gathered from them in this
	 * class.
	 */
	public void evaluateIdentifier(NdPromSrlIdentifier identifier)
			throws NdRomQueryException {
		return;
	}

	public void evaluateNew(NdPromSrlNew newExpr) throws NdRomQueryException {
		return;
	}

	public void evaluateOld(NdPromSrlOld old) throws NdRomQueryException {
		return;
	}

	public void evaluateBinaryExpr(NdPromSrlBinaryExpression binaryExpr)
			throws NdRomQueryException {
		this.evaluateExpression(binaryExpr.getSrlExpression1());
		this.evaluateExpression(binaryExpr.getSrlExpression2());
	}

	public void evaluateMethod(NdPromSrlMethod method)
			throws NdRomQueryException {
		// The target expression is visited before the arguments; arguments that are neither
		// bindings nor plain args are skipped.
		this.evaluateExpression(method.getSrlExpression());
		NdPromSrlGenericArg[] genericArgs = method.getSrlGenericArgs();
		int genericArgs_length = genericArgs == null ? 0 : genericArgs.length;
		for (int i = 0; i < genericArgs_length; i++) {
			if (genericArgs[i] instanceof NdPromSrlBinding) {
				this.evaluateExpression(((NdPromSrlBinding) genericArgs[i])
						.getSrlExpression());
			} else if (genericArgs[i] instanceof NdPromSrlArg) {
				this.evaluateExpression(((NdPromSrlArg) genericArgs[i])
						.getSrlExpression());
			}
		}
	}

	public void evaluateQuantity(NdPromSrlQuantity quantity)
			throws NdRomQueryException {
		this.evaluateExpression(quantity.getSrlExpression());
	}

	public void evaluateCall(NdPromSrlCall call) throws NdRomQueryException {
		NdPromSrlGenericArg[] genericArgs = call.getSrlGenericArgs();
		int args_length = genericArgs == null ? 0 : genericArgs.length;
		// Arguments that are neither bindings nor plain args are skipped.
		for (int i = 0; i < args_length; i++) {
			if (genericArgs[i] instanceof NdPromSrlBinding) {
				this.evaluateExpression(((NdPromSrlBinding) genericArgs[i])
						.getSrlExpression());
			} else if (genericArgs[i] instanceof NdPromSrlArg) {
				this.evaluateExpression(((NdPromSrlArg) genericArgs[i])
						.getSrlExpression());
			}
		}
	}

	public void evaluateCast(NdPromSrlCast cast) throws NdRomQueryException {
		this.evaluateExpression(cast.getSrlExpression());
	}

	public void evaluateClassTest(NdPromSrlClassTest classTest)
			throws NdRomQueryException {
		this.evaluateExpression(classTest.getSrlExpression());
	}

	public void evaluateInstantiation(NdPromSrlInstantiation instantiation)
			throws NdRomQueryException {
		// The instantiated type is the It only while its initializer runs; it is popped again on
		// normal return.
		this.pushCurrentIt(instantiation.getSrlGenericType());
		NdPromSrlInitializer initializer = instantiation.getSrlInitializer();
		if (initializer != null) {
			this.evaluateStatements(initializer.getSrlStatements());
		}
		this.popCurrentIt();
	}

	public void evaluateMemberProperty(NdPromSrlMemberProperty methodProp)
			throws NdRomQueryException {
		this.evaluateExpression(methodProp.getSrlExpression());
	}

	public void evaluateQuantifiedTest(NdPromSrlQuantifiedTest quantifiedTest)
			throws NdRomQueryException {
		NdPromSrlCollection collection = quantifiedTest.getSrlCollection();
		this.evaluateExpression(collection != null ? collection
				.getSrlExpression() : null);
		NdPromSrlConstraint constraint = quantifiedTest.getSrlConstraint();
		this.evaluateExpression(constraint != null ? constraint
				.getSrlExpression() : null);
		// The test part is required, while collection and constraint may be absent and are then
		// passed on as null.
		this.evaluateExpression(quantifiedTest.getSrlTest().getSrlExpression());
	}

	public void evaluateTry(NdPromSrlTry aTryExpression)
			throws NdRomQueryException {
		// The try body and the catch array are required. Parts are visited body, finally, then
		// catches; this is a traversal order, not execution order.
		this.evaluateStatements(aTryExpression.getSrlTryBody().getSrlStatements());
		NdPromSrlFinally aFinally = aTryExpression.getSrlFinally();
		this.evaluateStatements(aFinally != null ? aFinally.getSrlStatements()
				: new NdPromSrlStatement[0]);
		NdPromSrlCatch[] catches = aTryExpression.getSrlCatches();
		for (int i = 0; i < catches.length; i++) {
			NdPromSrlCatch thisCatch = catches[i];
			this.evaluateStatements(thisCatch.getSrlStatements());
		}
	}

	public void evaluateSelect(NdPromSrlSelect select)
			throws NdRomQueryException {
		NdPromSrlExpression selectExpression = select.getSrlExpression();
		this.evaluateExpression(selectExpression);
		NdPromSrlOtherwise otherwise = select.getSrlOtherwise();
		// The otherwise branch is visited before the cases. The cases array and each case action
		// are required.
		if (otherwise != null) {
			this.evaluateStatements(otherwise.getSrlStatements());
		}
		NdPromSrlCase[] cases = select.getSrlCases();
		for (int i = 0; i < cases.length; i++) {
			NdPromSrlCase thisCase = cases[i];
			this.evaluateExpression(thisCase.getSrlExpression());
			this.evaluateStatements(thisCase.getSrlCaseAction().getSrlStatements());
		}
	}

	public void evaluateArithmeticAssignment(
			NdPromSrlArithmeticAssignment arithmeticAssignment) throws NdRomQueryException {
		this.evaluateExpression(arithmeticAssignment
				.getArithmeticAssignmentSrlExpression());
		this.evaluateExpression(arithmeticAssignment
				.getAssigneeSrlExpression());
	}

	public void evaluateInstantiationAssignment(
			NdPromSrlInstantiationAssignment instantiationAssignment) throws NdRomQueryException {

		/*
		 * Evaluate the instantiation of the new object
		 */
		this.pushCurrentIt(instantiationAssignment.getSrlGenericType());
		NdPromSrlInitializer initializer = instantiationAssignment
				.getSrlInitializer();
		if (initializer != null) {
			NdPromSrlStatement[] srlStatements = initializer.getSrlStatements();
			this.evaluateStatements(srlStatements);
		}

		/*
		 * Extract the member properties of the assignee
		 */
		this.evaluateExpression(instantiationAssignment
				.getAssigneeSrlExpression());
		this.popCurrentIt();
	}

	public void evaluateCreate(NdPromSrlCreate create) throws NdRomQueryException {
		// No It is pushed here, unlike instantiation, so names in the initializer resolve against
		// the enclosing It.
		NdPromSrlInitializer initializer = create.getSrlInitializer();
		if (initializer != null) {
			NdPromSrlStatement[] srlStatements = initializer.getSrlStatements();
			this.evaluateStatements(srlStatements);
		}
	}

	public void evaluateForEach(NdPromSrlForEach forEach)
			throws NdRomQueryException {
		// The loop type is pushed after the collection is evaluated, so names in the collection
		// resolve against the enclosing It, and those in the constraint against the element type,
		// as in the body. A missing collection or constraint is passed on as null.
		NdPromSrlCollection collection = forEach.getSrlCollection();
		this.evaluateExpression(collection != null ? collection
				.getSrlExpression() : null);
		this.pushCurrentIt(forEach.getSrlGenericType());
		NdPromSrlConstraint srlConstraint = forEach.getSrlConstraint();
		this.evaluateExpression(srlConstraint != null ? srlConstraint
				.getSrlExpression() : null);
		this.evaluateStatements(forEach.getSrlDo().getSrlStatements());
		this.popCurrentIt();
	}

	public void evaluateLocalNamedObject(
			NdPromSrlLocalNamedObject namedObject) throws NdRomQueryException {
		// No It is pushed for a local named object either; its initializer sees the enclosing It.
		NdPromSrlInitializer initializer = namedObject.getSrlInitializer();
		if (initializer != null) {
			NdPromSrlStatement[] statements = initializer.getSrlStatements();
			this.evaluateStatements(statements);
		}
	}

	public void evaluateVariableDeclaration(
			NdPromSrlVariableDeclaration variableDeclaration) throws NdRomQueryException {
		NdPromSrlInitialValue initialValue = variableDeclaration
				.getSrlInitialValue();
		// A declaration without an initial value contributes nothing.
		if (initialValue != null) {
			this.evaluateExpression(initialValue.getSrlExpression());
		}
	}
}
