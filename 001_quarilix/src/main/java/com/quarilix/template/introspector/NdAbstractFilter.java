/*
 * Decides whether a valued instance passes a user-set condition. createFilter picks a subclass
 * from the Java class of the values: numbers, booleans, calendar values, durations and other
 * comparables, with strings as the fallback. Callers set the operator, value, case sensitivity and
 * active flag through the setters, then call matches once per instance. An inactive filter, or an
 * operator the subclass does not recognize, lets the instance through. getFilterValue turns the
 * stored filter text into the same Java type as the instance value, under the project lock, so
 * each subclass compares values of one kind.
 */
package com.quarilix.template.introspector;

import com.quarilix.objects.java.NdCalendarValue;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdComparable;

public abstract class NdAbstractFilter implements NdFilter {

	/**
	 * Host fields
	 */
	protected boolean isActive;
	protected String operator;
	/**
	 * Starts as the NO_VALUE sentinel so getFilterValue can tell a value that was never set apart
	 * from one that was; until setValue is called, getFilterValue returns null.
	 */
	protected Object value = NO_VALUE;
	protected boolean isCaseSensitive;
	
	
	/**
	 * Identity sentinel: it is only ever compared by reference, so no real filter text can equal
	 * it.
	 */
	private static final Object NO_VALUE = new Object();
	
	/**
	 * The tests run in order and the first match wins, so a class that is both an NdCalendarValue
	 * and an NdComparable gets a CalendarFilter. Any class matching none of the tests, String
	 * included, gets a StringFilter.
	 */
	static NdFilter createFilter(Class javaClass) {
		NdFilter filter = null;
		if (Number.class.isAssignableFrom(javaClass)) {
			filter = new NumberFilter();
		} else if (Boolean.class.isAssignableFrom(javaClass)) {
			filter = new BooleanFilter();
		} else if (NdDuration.class.isAssignableFrom(javaClass)) {
			filter = new ComparableFilter();
		} else if (NdCalendarValue.class.isAssignableFrom(javaClass)) {
			filter = new CalendarFilter();
		} else if (NdComparable.class.isAssignableFrom(javaClass)) {
			filter = new ComparableFilter();
		} else {
			filter = new StringFilter();
		}
		return filter;
	}
	
	public abstract String[] getOperators();
	
	public void setOperator(String op) {
		operator = op;
	}
	
	public void setValue(String val) {
		value = val;
	}
	
	public void setCaseSensitive(boolean set) {
		isCaseSensitive = set;
	}
	
	public void setActive(boolean set) {
		isActive = set;
	}
	
	abstract boolean matches(NdValuedInstance instance) throws NdTemplateException;
	
	/**
	 * Converts the text in three steps: first to a display value, then to the template's native
	 * string, then to the instance's Java object. The project lock is held for all three. If
	 * conversion fails and the provider's service class is String, the raw text is used; otherwise
	 * the exception propagates. Returns null when no value was ever set.
	 */
	protected Object getFilterValue(NdValuedInstance valuedInstance) throws NdTemplateException {
		Object filterValue = null;
		if (value != NO_VALUE) {
			NdValuedTemplate itsValuedTemplate = (NdValuedTemplate) valuedInstance.getTemplate();
			NdPromProject project = valuedInstance.getInstantiation().getManager().getProject();
			project.acquireLock();
			try {
				filterValue = valuedInstance.convertStringToDisplayValue((String)value);
				String itsNativeValue =itsValuedTemplate.convertFromDisplayValue(valuedInstance, filterValue);
				filterValue = valuedInstance.convertStringToJavaObject(itsNativeValue);
			} catch (NdTemplateException e) {
				if (itsValuedTemplate.getProviderTypeInfo(valuedInstance).getServiceClass() == String.class) {
					// string-typed values fall back to the raw filter text
					filterValue = value;
				} else {
					throw e;
				}
			} finally {
				// Runs on success, on the String fallback and on rethrow, so the lock is never
				// left held.
				project.releaseLock();
			}
		}
		return filterValue;
	}
	
	private static class ComparableFilter extends NdAbstractFilter {
		private static final String OP_EQ = "=" ;
		private static final String OP_NE = "!=";
		private static final String OP_GT = ">";
		private static final String OP_LT = "<";
		private static final String OP_GE = ">=";
		private static final String OP_LE = "<=";
		
		public String[] getOperators() {
			String[] operators = new String[] { OP_EQ, OP_NE, OP_GT, OP_LT, OP_GE, OP_LE };
			return operators;
		}
	
		/**
		 * The operator maps to the sign of compareTo; for example ">" passes only when compareTo
		 * returns a positive number. Runtime failures inside the comparison, including a null
		 * instance value, reach the caller as an NdTemplateException.
		 */
		boolean matches(NdValuedInstance valuedInstance) throws NdTemplateException {
			if (!isActive) return true;
			
			NdComparable instanceObject = (NdComparable) valuedInstance.getJavaObject();
			NdComparable filterObject = (NdComparable) getFilterValue(valuedInstance);
			try {
				if (OP_EQ.equals(operator)) {
					return instanceObject.compareTo(filterObject) == 0;
				} else if (OP_NE.equals(operator)) {
					return instanceObject.compareTo(filterObject) != 0;
				} else if (OP_GT.equals(operator)) {
					return instanceObject.compareTo(filterObject) > 0;
				} else if (OP_LT.equals(operator)) {
					return instanceObject.compareTo(filterObject) < 0;
				} else if (OP_GE.equals(operator)) {
					return instanceObject.compareTo(filterObject) >= 0;
				} else if (OP_LE.equals(operator)) {
					return instanceObject.compareTo(filterObject) <= 0;
				} else {
					return true; // the condition is not complete.
				}
			} catch (RuntimeException e) {
				throw new NdTemplateException(e);
			}
			
		}
	}
	
	private static class CalendarFilter extends NdAbstractFilter {
		/**
		 * The operator labels come from NdStrings lookups, so setOperator must receive one of the
		 * exact strings returned by getOperators, or matches treats the condition as incomplete.
		 */
		private static final String OP_IS = NdStrings.lookup("Is");
		private static final String OP_IS_NOT = NdStrings.lookup("IsNot");
		private static final String OP_IS_AFTER = NdStrings.lookup("IsAfter");
		private static final String OP_IS_BEFORE = NdStrings.lookup("IsBefore");
		private static final String OP_IS_NOT_BEFORE = NdStrings.lookup("IsNotBefore");
		private static final String OP_IS_NOT_AFTER = NdStrings.lookup("IsNotAfter");
		
		public String[] getOperators() {
			String[] operators = new String[] { OP_IS, OP_IS_NOT, OP_IS_AFTER, OP_IS_BEFORE, OP_IS_NOT_BEFORE, OP_IS_NOT_AFTER };
			return operators;
		}
	
		/**
		 * Same mapping as ComparableFilter: "is after" means compareTo > 0, and "is not before"
		 * means compareTo >= 0.
		 */
		boolean matches(NdValuedInstance valuedInstance) throws NdTemplateException {
			if (!isActive) return true;
			
			NdCalendarValue instanceObject = (NdCalendarValue) valuedInstance.getJavaObject();
			NdCalendarValue filterObject = (NdCalendarValue) getFilterValue(valuedInstance);
			try {
				if (OP_IS.equals(operator)) {
					return instanceObject.compareTo(filterObject) == 0;
				} else if (OP_IS_NOT.equals(operator)) {
					return instanceObject.compareTo(filterObject) != 0;
				} else if (OP_IS_AFTER.equals(operator)) {
					return instanceObject.compareTo(filterObject) > 0;
				} else if (OP_IS_BEFORE.equals(operator)) {
					return instanceObject.compareTo(filterObject) < 0;
				} else if (OP_IS_NOT_BEFORE.equals(operator)) {
					return instanceObject.compareTo(filterObject) >= 0;
				} else if (OP_IS_NOT_AFTER.equals(operator)) {
					return instanceObject.compareTo(filterObject) <= 0;
				} else {
					return true; // the condition is not complete.
				}
			} catch (RuntimeException e) {
				throw new NdTemplateException(e);
			}
			
		}
	}

	private static class NumberFilter extends NdAbstractFilter {
		private static final String OP_EQ = "=" ;
		private static final String OP_NE = "!=";
		private static final String OP_GT = ">";
		private static final String OP_LT = "<";
		private static final String OP_GE = ">=";
		private static final String OP_LE = "<=";
		
		
		public String[] getOperators() {
			String[] operators = new String[] { OP_EQ, OP_NE, OP_GT, OP_LT, OP_GE, OP_LE };
			return operators;
		}
		
		boolean matches(NdValuedInstance valuedInstance) throws NdTemplateException {
			if (!isActive) return true;
			
			// The instance value is read before the try, so only failures on the filter side and
			// in the comparison are wrapped.
			double instanceValue = ((Number)valuedInstance.getJavaObject()).doubleValue();
			Number filterNumber = (Number) getFilterValue(valuedInstance);
			double filterValue = 0;			
			try {
				// Both sides are compared as doubles, so an Integer 3 and a Long 3 become 3.0 ==
				// 3.0 and match under "=".
				filterValue = filterNumber.doubleValue();
				if (OP_EQ.equals(operator)) {
					return instanceValue == filterValue;
				} else if (OP_NE.equals(operator)) {
					return instanceValue != filterValue;
				} else if (OP_GT.equals(operator)) {
					return instanceValue > filterValue;
				} else if (OP_LT.equals(operator)) {
					return instanceValue < filterValue;
				} else if (OP_GE.equals(operator)) {
					return instanceValue >= filterValue;
				} else if (OP_LE.equals(operator)) {
					return instanceValue <= filterValue;
				} else {
					return true; // the condition is not complete.
				}
			} catch (RuntimeException e) {
				throw new NdTemplateException(e);
			}
			
		}
	}
	
	private static class StringFilter extends NdAbstractFilter {
		/*
		 * For StringFilter, use string comparison operators OP_CONTAINS, etc.
		 * for equal-comparison and not-equal-comparison, use NumberFilter or ComparableFilter
		 */
		private static final String OP_CONTAINS = NdStrings.lookup("Contains");
		private static final String OP_STARTS_WITH = NdStrings.lookup("StartsWith");
		private static final String OP_ENDS_WITH = NdStrings.lookup("EndsWith");
		
		public String[] getOperators() {
			String[] operators = new String [] { OP_CONTAINS, OP_STARTS_WITH, OP_ENDS_WITH };
			return operators;
		}
		
		/**
		 * A null instance value is compared as "". With case sensitivity off, both sides are
		 * lowercased first; for example "Hello" contains "ELL" becomes "hello".indexOf("ell") = 1,
		 * which matches. An empty filter text passes all three operators.
		 */
		boolean matches(NdValuedInstance valuedInstance) throws NdTemplateException {
			if (!isActive) return true;
			Object instanceObj = valuedInstance.getJavaObject();
			String instanceValue = (instanceObj == null) ? "" : instanceObj.toString();
			String filterValue = getFilterValue(valuedInstance).toString();
			
			if (!isCaseSensitive) {
				instanceValue = instanceValue.toLowerCase();
				filterValue = filterValue.toLowerCase();
			}
			if (OP_CONTAINS.equals(operator)) {
				return instanceValue.indexOf(filterValue) != -1;
			} else if (OP_STARTS_WITH.equals(operator)) {
				return instanceValue.startsWith(filterValue);
			} else if (OP_ENDS_WITH.equals(operator)) {
				return instanceValue.endsWith(filterValue);
			} else {
				return true; // the condition is not complete.
			}
			
		}
	}

	/**
	 * Only the operator matters here; the stored filter value is never read.
	 */
	private static class BooleanFilter extends NdAbstractFilter {
		private static final String OP_IS_TRUE = NdStrings.lookup("IsTrue");
		private static final String OP_IS_FALSE = NdStrings.lookup("IsFalse");
		
		public String[] getOperators() {
			String[] operators = new String [] { OP_IS_TRUE, OP_IS_FALSE };
			return operators;
		}
		@Override
		boolean matches(NdValuedInstance valuedInstance) {
			if (!isActive) return true;
			Boolean instanceValue = (Boolean) valuedInstance.getJavaObject();
			if (OP_IS_TRUE.equals(operator)) return instanceValue.booleanValue();
			if (OP_IS_FALSE.equals(operator)) return !instanceValue.booleanValue();
			return true;
		}
		
	}

}
