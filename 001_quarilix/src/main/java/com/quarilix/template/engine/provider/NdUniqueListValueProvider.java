package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Vector;

/**
 * Returns the index of a list element, assuring that the value is unique
 * within its container list.  This is most commonly used to create unique
 * names for unbounded choice items.
 */
public class NdUniqueListValueProvider extends NdAbstractUniqueValueProvider {

	/**
	 * The class name of this provider.
	 */
	private static String providerClassName = NdUniqueListValueProvider.class.getName();

	/**
	 * Retrieve a list of all of the values to be compared for uniqueness.
	 * @param context the provider context.
	 * @return the value list.
	 */
	protected String[] collectValues(NdProviderContext context) {

		// The values compared are those of the nearest enclosing multi-value list. The current
		// element is excluded.
		return collectListValues(context.getCurrentElement());

	}

	/**
	 * Obtain the current list's elements.
	 * @param current the current element.
	 * @return a list of values for the nearest enclosing multi value list,
	 * 		   or an empty array if there is none.
	 */
	private String[] collectListValues(NdInstantiationElement current) {

		NdInstantiationElement list = current;

		// Find the parent element which is a multiple value list (where we can
		// check for duplication).  This process isn't strict in that we
		// allow a Single Value list with a certain number of items.
		do {
			// The search starts at the parent, so the current element never counts as the list,
			// even if it is one. Lists with a maximum of one are skipped and the search continues
			// upward.
			list = list.getParent();
		} while (list != null && !isMultiValueList(list));

		// With no multi-value ancestor, there is nothing to compare against and an empty array is
		// returned.
		String[] values = new String[0];

		// If found, we have a list - so collect the values.
		if (list != null) {
			values = new ValueCollector().collectValues(list, current);
		}

		return values;

	}

	/**
	 * Is this a multi value list?
	 * @param element the element to examine.
	 * @return true if the element is a NdInstantiationList with an
	 * 		   unlimited maximum or a maximum above one.
	 */
	private boolean isMultiValueList(NdInstantiationElement element) {

		boolean multi = false;

		if (element instanceof NdInstantiationList) {

			NdInstantiationList list = (NdInstantiationList)element;

			// A maximum of one cannot hold duplicates. Only an unlimited maximum or one of two or
			// more qualifies.
			multi = list.hasUnlimitedMaximum() || (list.getMaximum() > 1);

		}

		return multi;

	}

	/**
	 * Visitor used to collect values for list elements.
	 */
	private class ValueCollector implements NdInstantiationVisitor {

		/**
		 * The vector used to collect values.
		 */
		private Vector collected;

		/**
		 * The current element to exclude from the list.
		 */
		private NdInstantiationElement excludedElement;

		/**
		 * Entry point for a class which uses this visitor to collect
		 * values.
		 * @param root the instantiation root element.
		 * @param current the current element to exclude from the list.
		 * @return the list of collected values.
		 */
		String[] collectValues(
			NdInstantiationElement root,
			NdInstantiationElement current
			) {

			// Traversal state lives in fields, so a collector handles one walk at a time;
			// collectListValues creates a new one per call.
			collected = new Vector();
			excludedElement = current;

			try {

				root.accept(this);

				String[] values = new String[collected.size()];
				collected.copyInto(values);
				return values;

			}
			catch (NdInstantiationException invalid) {

				// The visit methods declare no checked exceptions, so failures surface as a
				// runtime exception carrying the root.
				throw new NdInstantiationRuntimeException(invalid, root);

			}
			finally {

				// Cleared even on failure so the collector holds no references after the walk.
				collected = null;
				excludedElement = null;

			}

		}

		/**
		 * Visit a default valued instance.  For each instance
		 * obtained from this provider, get the value of the instance.
		 * @param element the instance to visit.
		 */
		public void visit(NdValuedInstance element) {

			// Identity comparison keeps only the element being valued out of the list, so it is
			// not counted as its own duplicate.
			if (element != excludedElement) {

				try {

					// If the provider name cannot be determined, the value is still collected,
					// which errs toward treating it as a possible conflict.
					String providerName = ((NdValuedTemplate)element.getTemplate()).getProviderName();

					// Only instances valued by this same provider class are compared; values from
					// other providers are ignored.
					if (providerClassName.equals(providerName)) {

						// collect the values of instances that use this
						// provider.
						collected.addElement(
							element.getValue()
							);

					}

				}
				catch(NdTemplateException invalid) {

					// the provider could not be determined - collect the
					// value anyway.
					collected.addElement(element.getValue());
					
				}

			}

		}

		/**
		 * Visit an instantiation - a container.
		 * @param element the instantiation to visit.
		 */
		public void visit(NdInstantiation element) {

			visitChildren(element);

		}

		/**
		 * Visit a structured container.
		 * @param element the structured container to visit.
		 */
		public void visit(NdStructuredInstance element) {

			visitChildren(element);

		}

		/**
		 * Visit a list container.
		 * @param element the list to visit.
		 */
		public void visit(NdInstantiationList element) {

			visitChildren(element);

		}

		/**
		 * Visit the elements in a container.
		 * @param container the element container.
		 */
		private void visitChildren(NdInstantiationElement container) {

			// The element count is re-read on every iteration.
			for(int index = 0; index < container.getElementCount(); index++) {

				try {

					NdInstantiationElement child = container.getElement(index);

					child.accept(this);

				}
				catch (NdInstantiationException invalid) {

					// The wrapped exception names the container whose child failed.
					throw new NdInstantiationRuntimeException(invalid, container);

				}

			}

		}

	}

}
