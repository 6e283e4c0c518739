/*
 * Supplies the comparison operators a table filter can offer for a column, grouped by the kind of
 * value provider behind that column, plus plain holders for filter and sort settings.
 * getOperatorsForProviderType maps a provider name to one of five fixed operator arrays. Each
 * operator carries a display name and a matches(value, match) test that casts both arguments to
 * the type its group expects. FilterCriterion and TableSettings hold only public fields and
 * contain no logic.
 */
package com.quarilix.template.taglib;

import com.quarilix.objects.java.NdCalendarValue;
import com.quarilix.util.NdComparable;

/**
 * This class contains inner classes to filter table instance.
 */
public class NdInstanceTableSupport {

	/**
	 * Base class for match operators
	 */
	public static abstract class MatchOperator {
		/**
		 * This is the label shown for the operator; the boolean, string and calendar groups take
		 * it from NdStrings, while the comparable and number groups use literal symbols.
		 */
		public String name;

		public MatchOperator(String name) {
			this.name = name;
		}

		/**
		 * Implementations cast value and match to their group's type, so the wrong kind of object
		 * raises ClassCastException, and a null value raises NullPointerException.
		 */
		public abstract boolean matches(Object value, Object match);
	}

	// operators to use with different providers
	private static final MatchOperator[] BOOLEAN_OPERATORS = new MatchOperator[] {
			new MatchOperator(NdStrings.getString("isTrue")) {
				// The boolean operators ignore match and test only the value itself.
				public boolean matches(Object value, Object match) {
					if (!((Boolean) value).booleanValue())
						return false;
					return true;
				}
			},
			new MatchOperator(NdStrings.getString("isFalse")) {
				public boolean matches(Object value, Object match) {
					if (((Boolean) value).booleanValue())
						return false;
					return true;
				}
			} };

	private static final MatchOperator[] STRING_OPERATORS = new MatchOperator[] {
			new MatchOperator(NdStrings.getString("contains")) {
				public boolean matches(Object value, Object match) {
					// String tests are case-sensitive, and an empty match satisfies contains,
					// startsWith and endsWith alike, since every string contains, starts and ends
					// with the empty string.
					if (((String) value).indexOf((String) match) == -1)
						return false;
					return true;
				}
			},
			new MatchOperator(NdStrings.getString("startsWith")) {
				public boolean matches(Object value, Object match) {
					return ((String) value).startsWith((String) match);
				}
			},
			new MatchOperator(NdStrings.getString("endsWith")) {
				public boolean matches(Object value, Object match) {
					return ((String) value).endsWith((String) match);
				}
			} };

	private static final MatchOperator[] CALENDAR_OPERATORS = new MatchOperator[] {
			new MatchOperator(NdStrings.getString("is")) {
				public boolean matches(Object value, Object match) {
					// Calendar tests use only the sign of compareTo: "is" needs zero, isBefore a
					// negative result, isBeforeOrEqualTo zero or negative, and the after operators
					// the mirror cases.
					if (((NdCalendarValue) value)
							.compareTo((NdComparable) match) != 0)
						return false;
					return true;
				}
			},
			new MatchOperator(NdStrings.getString("isBefore")) {
				public boolean matches(Object value, Object match) {
					if (((NdCalendarValue) value)
							.compareTo((NdComparable) match) >= 0)
						return false;
					return true;
				}
			},
			new MatchOperator(NdStrings.getString("isBeforeOrEqualTo")) {
				public boolean matches(Object value, Object match) {
					if (((NdCalendarValue) value)
							.compareTo((NdComparable) match) > 0)
						return false;
					return true;
				}
			},
			new MatchOperator(NdStrings.getString("isAfter")) {
				public boolean matches(Object value, Object match) {
					if (((NdCalendarValue) value)
							.compareTo((NdComparable) match) <= 0)
						return false;
					return true;
				}
			},
			new MatchOperator(NdStrings.getString("isAfterOrEqualTo")) {
				public boolean matches(Object value, Object match) {
					if (((NdCalendarValue) value)
							.compareTo((NdComparable) match) < 0)
						return false;
					return true;
				}
			} };
	
	private static final MatchOperator[] COMPARABLE_OPERATORS = new MatchOperator[] {
			new MatchOperator("=") {
				public boolean matches(Object value, Object match) {
					// These follow the same sign rules as the calendar group, but accept any
					// NdComparable; they serve the duration and money providers.
					if (((NdComparable) value).compareTo((NdComparable) match) != 0)
						return false;
					return true;
				}
			},
			new MatchOperator("<") {
				public boolean matches(Object value, Object match) {
					if (((NdComparable) value).compareTo((NdComparable) match) >= 0)
						return false;
					return true;
				}
			},
			new MatchOperator("<=") {
				public boolean matches(Object value, Object match) {
					if (((NdComparable) value).compareTo((NdComparable) match) > 0)
						return false;
					return true;
				}
			},
			new MatchOperator(">") {
				public boolean matches(Object value, Object match) {
					if (((NdComparable) value).compareTo((NdComparable) match) <= 0)
						return false;
					return true;
				}
			},
			new MatchOperator(">=") {
				public boolean matches(Object value, Object match) {
					if (((NdComparable) value).compareTo((NdComparable) match) < 0)
						return false;
					return true;
				}
			} };

	private static final MatchOperator[] NUMBER_OPERATORS = new MatchOperator[] {
			new MatchOperator("=") {
				public boolean matches(Object value, Object match) {
					// Numbers are compared as doubles, so an Integer 3 equals a Double 3.0. If
					// either side is NaN, every operator in this group returns false.
					if (((Number) value).doubleValue() != ((Number) match)
							.doubleValue())
						return false;
					return true;
				}
			},
			new MatchOperator("<") {
				public boolean matches(Object value, Object match) {
					if (!(((Number) value).doubleValue() < ((Number) match)
							.doubleValue()))
						return false;
					return true;
				}
			},
			new MatchOperator("<=") {
				public boolean matches(Object value, Object match) {
					if (!(((Number) value).doubleValue() <= ((Number) match)
							.doubleValue()))
						return false;
					return true;
				}
			},
			new MatchOperator(">") {
				public boolean matches(Object value, Object match) {
					if (!(((Number) value).doubleValue() > ((Number) match)
							.doubleValue()))
						return false;
					return true;
				}
			},
			new MatchOperator(">=") {
				public boolean matches(Object value, Object match) {
					if (!(((Number) value).doubleValue() >= ((Number) match)
							.doubleValue()))
						return false;
					return true;
				}
			} };

	/**
	 * Returns operators for given provider type.
	 */
	public static MatchOperator[] getOperatorsForProviderType(String type) {
		// Names are matched exactly and case-sensitively, and any unrecognised name falls back to
		// the string operators. A null type throws NullPointerException. The shared static array
		// itself is returned, so a change to its elements would affect every caller.
		if (type.equals("Boolean provider")) {
			return BOOLEAN_OPERATORS;
		} else if (type.equals("Date provider")
				|| type.equals("Time provider")
				|| type.equals("Timestamp provider")
				|| type.equals("Localized time provider")
				|| type.equals("Localized timestamp provider")) {
			return CALENDAR_OPERATORS;
		} else if (type.equals("Duration provider")
				|| type.equals("Money provider")) {
			return COMPARABLE_OPERATORS;
		} else if (type.equals("Integer provider")
				|| type.equals("Real provider")) {
			return NUMBER_OPERATORS;
		} else {
			return STRING_OPERATORS;
		}
	}

	/**
	 * Data structures to store settings
	 */
	public static class FilterCriterion {
		/**
		 * This is a plain mutable holder; nothing here checks that operator is one of
		 * allowedOperators or that value fits the column's type.
		 */
		public boolean enabled;
		public String valueHolderName;
		public String valueHolderLabel;
		public MatchOperator[] allowedOperators;
		public MatchOperator operator;
		public String value;
	}

	public static class TableSettings {
		public boolean useAdvancedFilter;
		public FilterCriterion[] filterCriteria;
		public String sortColumn;
		public String sortValueHolderName;
		public boolean reverseOrder;
	}

}
