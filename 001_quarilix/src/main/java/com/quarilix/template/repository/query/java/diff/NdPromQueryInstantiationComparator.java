/*
 * Computes a structured difference between two instantiation trees for diff queries.
 * compareTargetElements unwraps repository items, compares the filtered contents and appends
 * management-property differences. The recursion runs through compareInstantiationElements and
 * accumulateDifferences, which choose value comparison, key-matched child comparison or list
 * alignment depending on the element kinds. List alignment wraps elements in ElementProxy objects
 * whose equality is deep content equality, feeds them to NdLineDiff, then walks the rows and pairs
 * removed and added elements that share a template element reference. Subclasses can change the
 * proxy, the pairing search and dispose, which compareTargetElements always calls on exit.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.util.MatrixMarkers;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLineDiff;

import java.util.Vector;

/**
 * Compares two instantiations element by element. The children of an instance are matched by
 * their template element reference. The elements of two lists are lined up by a line diff over
 * content proxies: equal runs are skipped, and in each run of changes the removed elements are
 * paired with compatible added ones (compared further) while the others are reported as deleted
 * or added.
 */
public class NdPromQueryInstantiationComparator extends NdAbstractPromQueryComparator {

	public NdPromQueryInstantiationComparator(NdPromDiffQueryContext diffQueryContext) {
		super( diffQueryContext );
	}

	/**
	 * Releases what one comparison built; called when a comparison ends.
	 */
	protected void dispose() {
	}

	/**
	 * Entry point of one comparison: returns a result item holding all differences, or null when
	 * the two sides do not differ. Either argument may be a repository item, whose storage content
	 * is compared instead.
	 */
	public NdRomQueryResultItem compareTargetElements(Object obj1, Object obj2) throws NdRomQueryException {
		try {
			if (obj1 instanceof NdPromItem) {
				obj1 = ((NdPromItem) obj1).getItemStorageContent();
			}
			if (obj2 instanceof NdPromItem) {
				obj2 = ((NdPromItem) obj2).getItemStorageContent();
			}
		} catch (NdRomException exc) {
			throw new NdRomQueryException(NdStrings.getString("ErrorGettingContentFromPromItem"), exc);
		}

		try {
			// The filtered content of each side must be an instantiation element; anything else
			// fails the cast.
			NdInstantiationElement instantiation1 = (NdInstantiationElement) getFilteredContent(obj1);
			NdInstantiationElement instantiation2 = (NdInstantiationElement) getFilteredContent(obj2);

			NdPromDiffQueryDifference[] childDifferences = compareInstantiationElements(instantiation1, instantiation2);
			NdPromDiffQueryDifference[] managementPropDiffs =
				getManagementPropertyDifferences(obj1, obj2, getDiffQueryContext().getDiffQueryConfig());

			// Child differences come first and management property differences after them, each in
			// the order its array gives.
			NdPromDiffQueryDifference[] combined =
				new NdPromDiffQueryDifference[childDifferences.length + managementPropDiffs.length];
			System.arraycopy(childDifferences, 0, combined, 0, childDifferences.length);
			System.arraycopy(managementPropDiffs, 0, combined, childDifferences.length, managementPropDiffs.length);

			// No difference at all gives no result item.
			if (combined.length == 0) {
				return null;
			}
			// The result is named and typed after the first side.
			return new NdRomQueryResultItemImpl(
				new NdPromDiffQueryStructuredDifference(obj1, obj2, elementName(instantiation1),
					determineElementType(instantiation1), combined));
		} finally {
			// Runs whether the comparison returns a result, finds nothing or throws, so
			// per-comparison state is always released.
			dispose();
		}
	}

	/**
	 * The differences between the children of the two elements; two valued elements are compared
	 * by value.
	 */
	protected NdPromDiffQueryDifference[] compareInstantiationElements(
			NdInstantiationElement instantiation1,
			NdInstantiationElement instantiation2) throws NdRomQueryException {
		// Only two valued elements are compared by value; any other mix falls through to the
		// checks below.
		if (instantiation1.isValued() && instantiation2.isValued()) {
			Vector differences = new Vector();
			addValueDifference((NdValuedInstance) instantiation1, (NdValuedInstance) instantiation2, differences);
			return toArray(differences);
		}
		// Lists are aligned by position and content; every other pair is matched by template
		// element reference, so child order does not matter there.
		if (instantiation1.isList() && instantiation2.isList()) {
			return processList((NdInstantiationList) instantiation1, (NdInstantiationList) instantiation2);
		}
		return compareChildren(instantiation1.getElements(), instantiation2.getElements());
	}

	/**
	 * Children are matched by template element reference. A child found on one side only is
	 * deleted or added.
	 */
	private NdPromDiffQueryDifference[] compareChildren(
			NdInstantiationElement[] elements1,
			NdInstantiationElement[] elements2) throws NdRomQueryException {
		// The second side is indexed by key first, so each element of the first side finds its
		// partner in one lookup. With duplicate keys the map keeps the last such element, so every
		// first-side element with that key is compared with it.
		Vector differences = new Vector();
		NdHashMap map2 = new NdHashMap();
		for (int i = 0; i < elements2.length; i++) {
			map2.put(matchingKey(elements2[i]), elements2[i]);
		}
		// Records the first side's keys for the pass that finds added elements.
		NdHashMap map1 = new NdHashMap();
		for (int i = 0; i < elements1.length; i++) {
			Object key = matchingKey(elements1[i]);
			map1.put(key, elements1[i]);
			NdInstantiationElement other = (NdInstantiationElement) map2.get(key);
			if (other == null) {
				differences.addElement(new NdPromDiffQueryElementDeleted(elements1[i],
					elementName(elements1[i]), determineElementType(elements1[i])));
			} else {
				accumulateDifferences(elements1[i], other, differences);
			}
		}
		// Added elements are reported after all deletions and changes, in the order of the second
		// side.
		for (int i = 0; i < elements2.length; i++) {
			if (!map1.containsKey(matchingKey(elements2[i]))) {
				differences.addElement(new NdPromDiffQueryElementAdded(elements2[i],
					elementName(elements2[i]), determineElementType(elements2[i])));
			}
		}
		return toArray(differences);
	}

	/**
	 * Lines the list elements up and reports the changed runs.
	 */
	protected NdPromDiffQueryDifference[] processList(
			NdInstantiationList instantiationList1,
			NdInstantiationList instantiationList2) throws NdRomQueryException {
		Object[][] matrix = buildDiffMatrix(instantiationList1.getElements(), instantiationList2.getElements());
		Vector differences = new Vector();
		// Marks rows already reported, so the partner of a pair is skipped when the loop reaches
		// it.
		boolean[] handled = new boolean[matrix.length];
		// One past the last paired row in the current run, or -1 when nothing in the run has been
		// paired yet. Later pairings are searched only after it, so paired elements keep their
		// relative order.
		int baseIndex = -1;
		for (int i = 0; i < matrix.length; i++) {
			Object side = matrix[i][1];
			if (side == MatrixMarkers.NO_SIDE) {
				// A run of changes ends here.
				baseIndex = -1;
				continue;
			}
			if (handled[i]) {
				continue;
			}
			handled[i] = true;
			// matrix[i][0] is the proxy built by lookupProxy, turned back into its element.
			NdInstantiationElement element = retrieveInstantiationElement(matrix[i][0]);
			int pairIndex = findCompatibleDiffIndex(matrix, i, matchingKey(element), baseIndex);
			// The pair is accepted only when it lies ahead of this row, is still free, is a
			// changed row and is on the other side. Otherwise this row stands alone as deleted or
			// added.
			if (pairIndex > i && pairIndex < matrix.length && !handled[pairIndex]
					&& matrix[pairIndex][1] != MatrixMarkers.NO_SIDE && matrix[pairIndex][1] != side) {
				handled[pairIndex] = true;
				NdInstantiationElement other = retrieveInstantiationElement(matrix[pairIndex][0]);
				// accumulateDifferences always gets the first list's element first, whichever side
				// the loop met first.
				if (side == MatrixMarkers.SIDE_LEFT) {
					accumulateDifferences(element, other, differences);
				} else {
					accumulateDifferences(other, element, differences);
				}
				baseIndex = pairIndex + 1;
			} else if (side == MatrixMarkers.SIDE_LEFT) {
				differences.addElement(new NdPromDiffQueryElementDeleted(element,
					elementName(element), determineElementType(element)));
			} else {
				differences.addElement(new NdPromDiffQueryElementAdded(element,
					elementName(element), determineElementType(element)));
			}
		}
		return toArray(differences);
	}

	/**
	 * Rows {proxy, side}: NO_SIDE for an element found in both lists, SIDE_LEFT for one only in
	 * the first and SIDE_RIGHT for one only in the second, in list order.
	 */
	private Object[][] buildDiffMatrix(NdInstantiationElement[] elements1, NdInstantiationElement[] elements2) {
		// Each element is replaced by its proxy so the line diff compares by content, not
		// identity.
		Object[] proxies1 = new Object[elements1.length];
		for (int i = 0; i < elements1.length; i++) {
			proxies1[i] = lookupProxy(elements1[i]);
		}
		Object[] proxies2 = new Object[elements2.length];
		for (int i = 0; i < elements2.length; i++) {
			proxies2[i] = lookupProxy(elements2[i]);
		}
		Object[][] differences = new NdLineDiff(proxies1, proxies2).computeDifferences();
		Object[][] matrix = new Object[differences.length][];
		for (int i = 0; i < differences.length; i++) {
			Object marker = differences[i][1];
			// Rows the line diff marks neither deleted nor added are common to both lists.
			Object side = marker == NdLineDiff.DELETED ? MatrixMarkers.SIDE_LEFT
				: marker == NdLineDiff.ADDED ? MatrixMarkers.SIDE_RIGHT : MatrixMarkers.NO_SIDE;
			matrix[i] = new Object[] { differences[i][0], side };
		}
		return matrix;
	}

	/**
	 * Index of the row to compare with the changed row at diffIndex: by default the first row of
	 * the other side in the same run that has the same matching key, searched from baseIndex when
	 * it is set. -1 when there is none.
	 */
	protected int findCompatibleDiffIndex(Object[][] matrix, int diffIndex, Object matchingKey, int baseIndex) {
		// Example: rows L(a), L(b), R(b), R(a). Row 0 searches from row 1, pairs with row 3 and
		// sets baseIndex to 4. Row 1 then searches only from row 4, finds nothing and is reported
		// deleted; row 2 likewise is reported added. Without a prior pairing, the search starts
		// right after diffIndex.
		int start = baseIndex > diffIndex ? baseIndex - 1 : diffIndex;
		return findFirstMatchingDiffIndex(matrix, start, matchingKey, matrix[diffIndex][1]);
	}

	/**
	 * The first row after fromIndex, in the same run, on the side other than the row at
	 * fromIndex, whose element has the given matching key; -1 when there is none.
	 */
	protected int findFirstMatchingDiffIndex(Object[][] matrix, int fromIndex, Object matchingKey) {
		return findFirstMatchingDiffIndex(matrix, fromIndex, matchingKey, matrix[fromIndex][1]);
	}

	private int findFirstMatchingDiffIndex(Object[][] matrix, int fromIndex, Object matchingKey, Object side) {
		// Scanning stops at the first common row, so a pair never crosses the end of a run of
		// changes.
		for (int k = fromIndex + 1; k < matrix.length; k++) {
			if (matrix[k][1] == MatrixMarkers.NO_SIDE) {
				break;
			}
			if (matrix[k][1] != side) {
				try {
					if (NdBaseObject.areEqual(matchingKey, matchingKey(retrieveInstantiationElement(matrix[k][0])))) {
						return k;
					}
				} catch (ClassCastException e) {
					// a row that holds no element never matches
				}
			}
		}
		return -1;
	}

	/**
	 * Compares two elements that stand for one another and adds what differs: a type change, a
	 * value change, or one structured difference holding the differences of their children.
	 */
	protected void accumulateDifferences(NdInstantiationElement element1, NdInstantiationElement element2,
			Vector differences) throws NdRomQueryException {
		int type1 = determineElementType(element1);
		int type2 = determineElementType(element2);
		// Elements of different kinds are reported as one type change without looking inside them.
		if (type1 != type2) {
			differences.addElement(new NdPromDiffQueryElementTypeChanged(element1, element2,
				elementName(element1), type1, type2));
		} else if (element1.isValued()) {
			addValueDifference((NdValuedInstance) element1, (NdValuedInstance) element2, differences);
		} else {
			// Children that all match add nothing, so an unchanged subtree leaves no empty
			// structured difference.
			NdPromDiffQueryDifference[] childDifferences = compareInstantiationElements(element1, element2);
			if (childDifferences.length != 0) {
				differences.addElement(new NdPromDiffQueryStructuredDifference(element1, element2,
					elementName(element1), type1, childDifferences));
			}
		}
	}

	private void addValueDifference(NdValuedInstance instance1, NdValuedInstance instance2, Vector differences) {
		String value1 = instance1.getValue();
		String value2 = instance2.getValue();
		// Values are compared as strings, and a difference is recorded under the property name
		// Value.
		if (!NdBaseObject.areEqual(value1, value2)) {
			differences.addElement(new NdPromDiffQueryValuedDifference(instance1, instance2,
				elementName(instance1), determineElementType(instance1), "Value", value1, value2));
		}
	}

	/**
	 * -100 instantiation, -101 list, -102 selection list, -104 valued instance, -103 any other
	 * instance.
	 */
	protected int determineElementType(NdInstantiationElement element) {
		// The tests run in this order, so an instantiation or a list is never classed by isValued.
		if (element instanceof NdInstantiation) {
			return NdPromDiffQueryConstants.ELEMENT_INSTANTIATION;
		}
		if (element instanceof NdInstantiationList) {
			return ((NdInstantiationList) element).isSelection()
				? NdPromDiffQueryConstants.ELEMENT_SELECTABLE_INSTANTIATION_LIST
				: NdPromDiffQueryConstants.ELEMENT_INSTANTIATION_LIST;
		}
		if (element.isValued()) {
			return NdPromDiffQueryConstants.ELEMENT_VALUED_INSTANCE;
		}
		return NdPromDiffQueryConstants.ELEMENT_STRUCTURED_INSTANCE;
	}

	/**
	 * The comparison key of an element: equal for elements with equal content.
	 */
	protected Object lookupProxy(NdInstantiationElement element) {
		// Subclasses may return the element itself, which retrieveInstantiationElement accepts as
		// it is.
		return new ElementProxy(element);
	}

	/**
	 * The element a comparison key stands for. A key of another kind throws ClassCastException.
	 */
	protected NdInstantiationElement retrieveInstantiationElement(Object proxy) {
		if (proxy instanceof NdInstantiationElement) {
			return (NdInstantiationElement) proxy;
		}
		return ((ElementProxy) proxy).element;
	}

	private static Object matchingKey(NdInstantiationElement element) {
		// The reference's text is the key, so references with equal text match; an element without
		// a reference has the key null.
		NdReference reference = element.getTemplateElementReference();
		return reference != null ? reference.toString() : null;
	}

	private static String elementName(NdInstantiationElement element) {
		// Only a root instantiation is named by its own name; nested elements and unnamed roots
		// use their path.
		if (element instanceof NdInstantiation && element.getParent() == null) {
			String name = ((NdInstantiation) element).getName();
			if (name != null) {
				return name;
			}
		}
		return element.getPath();
	}

	private static NdPromDiffQueryDifference[] toArray(Vector differences) {
		NdPromDiffQueryDifference[] result = new NdPromDiffQueryDifference[differences.size()];
		differences.copyInto(result);
		return result;
	}

	/**
	 * Two elements are equal when they have the same kind, the same template element reference,
	 * the same value, and equal children in the same order.
	 */
	private static boolean contentEquals(NdInstantiationElement element1, NdInstantiationElement element2) {
		if (element1 == element2) {
			return true;
		}
		if (element1.getClass() != element2.getClass()
				|| !NdBaseObject.areEqual(matchingKey(element1), matchingKey(element2))) {
			return false;
		}
		if (element1.isValued()) {
			return NdBaseObject.areEqual(((NdValuedInstance) element1).getValue(),
				((NdValuedInstance) element2).getValue());
		}
		NdInstantiationElement[] children1 = element1.getElements();
		NdInstantiationElement[] children2 = element2.getElements();
		if (children1.length != children2.length) {
			return false;
		}
		// Children are compared pairwise in order, so the same children in another order make the
		// elements unequal.
		for (int i = 0; i < children1.length; i++) {
			if (!contentEquals(children1[i], children2[i])) {
				return false;
			}
		}
		return true;
	}

	private static final class ElementProxy {
		private final NdInstantiationElement element;

		ElementProxy(NdInstantiationElement element) {
			this.element = element;
		}

		public boolean equals(Object other) {
			return other instanceof ElementProxy && contentEquals(element, ((ElementProxy) other).element);
		}

		/**
		 * Built only from the key, the value and the child count, all of which contentEquals
		 * requires to match, so equal proxies always hash alike.
		 */
		public int hashCode() {
			Object key = matchingKey(element);
			int hash = key != null ? key.hashCode() : 0;
			if (element.isValued()) {
				String value = ((NdValuedInstance) element).getValue();
				return hash ^ (value != null ? value.hashCode() : 0);
			}
			return hash ^ element.getElements().length;
		}
	}
}
