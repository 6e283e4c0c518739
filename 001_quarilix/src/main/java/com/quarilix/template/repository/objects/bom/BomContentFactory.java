/*
 * Turns template content trees into the repository objects of this package.
 * collectEnumerationItems walks an enumeration's container recursively and yields one flat list of
 * lazily resolved items and placeholders. The two create methods wrap every named "class" or
 * "enumeration" element in a content implementation bound to a parent node. The to methods copy
 * content arrays into arrays of their public interface types.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;

import java.util.Vector;

public class BomContentFactory extends PromContentUtils {
	/**
	 * Returns the items in document order, with nested containers flattened into the same list.
	 * For example, a container holding named a, then a sub-container with named b and empty text,
	 * then placeholder p, yields [item a, item b, placeholder p].
	 */
	static Vector collectEnumerationItems(NdContentContainer container, NdPromSrlEnumerationContentImpl parent) {
		NdContentElement elm;
		Vector retval;
		int cnt, i;
		LazyEnumerationItem newElm;

		retval = new Vector();
		for (i = 0, cnt = container.getElementCount(); i < cnt; i++) {
			elm = container.getElementAt(i);
			// Named content is tested before the generic container branch, so a named element
			// becomes one item even if it also reports being a container.
			if (elm.isNamedContent()) {
				newElm = new LazyEnumerationItem((NdNamedContent) elm, parent);
				retval.addElement(newElm);
			} // if
			else if (elm.isPlaceholder()) {
				retval.addElement(new NdPromSrlEnumerationItemContentPlaceholder((NdPlaceholder) elm));
			} // else if
			else if (elm instanceof NdForeach) {
				retval.addElement(new NdPromSrlEnumerationItemContentPlaceholder(replaceForeachWithPlaceholder(
					(NdForeach) elm)));
			} // else if
			else if (elm.isContentContainer()) {
				Vector recursiveVector = collectEnumerationItems((NdContentContainer) elm, parent);
				for (int j = 0; j < recursiveVector.size(); j++) {
					retval.addElement(recursiveVector.elementAt(j));
				} // for j
			} // else if
			else if (elm.isText() && ((NdText) elm).getText().length() == 0) {
				/* drop here */
			} // else if
			else {
				// Any other element fails the whole collection, and this includes text that is not
				// empty.
				throw new NdRomRuntimeException(NdStrings.getString("UnexpectedContentElement"));
			} // else
		} // for
		return retval;
	}

	/**
	 * Finds every named "class" element through the extractor and wraps each one with the same
	 * parent, keeping the extractor's order. No matches give an empty array, not null.
	 */
	static NdPromSrlClassContentImpl[] createClassContentImpls(NdContentContainer container, NdPromEntityNode parent) {
		NamedContentExtractor extr = new NamedContentExtractor();
		NdNamedContent[] contents = extr.findNamedContents(container, "class");
		int cnt = contents.length;
		NdPromSrlClassContentImpl[] retval = new NdPromSrlClassContentImpl[cnt];
		for (int i = 0; i < cnt; i++) {
			retval[i] = new NdPromSrlClassContentImpl(contents[i], parent);
		} // for
		return retval;
	}

	static NdPromSrlEnumerationContentImpl[] createEnumerationContentImpls(NdContentContainer container, NdPromEntityNode parent) {
		NamedContentExtractor extr = new NamedContentExtractor();
		NdNamedContent[] contents = extr.findNamedContents(container, "enumeration");
		int cnt = contents.length;
		NdPromSrlEnumerationContentImpl[] retval = new NdPromSrlEnumerationContentImpl[cnt];
		for (int i = 0; i < cnt; i++) {
			retval[i] = new NdPromSrlEnumerationContentImpl(contents[i], parent);
		} // for
		return retval;
	}

	/**
	 * A null input gives null rather than an empty array. Otherwise the elements are copied into a
	 * new array of the wider type, and System.arraycopy checks each element's type at run time.
	 */
	static NdPromClass[] toPromClasses(NdPromSrlClassContent[] contents) {
		NdPromClass[] retval;
		int cnt;

		if (contents == null) {
			retval = null;
		} // if 
		else {
			cnt = contents.length;
			retval = new NdPromClass[cnt];
			System.arraycopy(contents, 0, retval, 0, cnt);
		} // else
		return retval;
	}

	static NdPromEnumeration[] toPromEnumerations(NdPromSrlEnumerationContent[] contents) {
		NdPromEnumeration[] retval;
		int cnt;

		if (contents == null) {
			retval = null;
		} // if 
		else {
			cnt = contents.length;
			retval = new NdPromEnumeration[cnt];
			System.arraycopy(contents, 0, retval, 0, cnt);
		} // else
		return retval;
	}
}
