/*
 * Visitor that joins text and whitespace in visit order and records placeholders without emitting
 * them, so callers can tell plain text from placeholder-dependent text.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;

class TextCollector extends NdDefaultContentVisitor {

	private StringBuffer text = new StringBuffer();
	private boolean placeholderFound = false;

	boolean isPlaceholderFound() {
		return placeholderFound;
	}

	String getText() {
		return text.toString();
	}


  /**
   * Only the flag is set; no text is added.
   */
  public void visit(NdPlaceholder ph) {
	  placeholderFound = true;
  }


	public void visit(NdText nText) {
		text.append(nText.getText());
	}


  public void visit(NdWhitespace whiteSpace) {
	  text.append(whiteSpace.getText());
  }


}
