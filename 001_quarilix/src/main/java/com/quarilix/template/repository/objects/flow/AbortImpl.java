/*
 * Wraps an "abort" named-content node as a statement container for flow aborts, and can build a
 * detached node from a script string. A shared no-op instance stands in where no abort content
 * exists.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.AbstractStatementsContainer;
import com.quarilix.template.repository.objects.rules.StatementKind;

class AbortImpl extends AbstractStatementsContainer
    implements NdPromFlowAbortTextContent, NdPromFlowAbort {

	/**
	 * Shared instance whose getters and both generate methods return null and whose setter
	 * discards its argument, so callers get an object instead of null.
	 */
	static final NdPromFlowAbortTextContent emptyAbortContent = new NdPromFlowAbortTextContent() {

		public StatementKind[] getScriptStatements() {
			return null;
		}

		public void setScriptStatements(StatementKind[] newScriptStatementArray) {
		}

		public NdContentContainer getContentContainer() {
			return null;
		}

		public String generate() {
			return null;
		}

		public String generate(NdUnresolvedContentHandler handler) {
			return null;
		}
	};

  AbortImpl(NdNamedContent node,
      NdPromEntityNode itemNode) {
    super(node, itemNode);
  }

  AbortImpl(String script) {
    this(createAbortContent(script), null);
  }

  /**
   * A null script yields an "abort" node with no children, not one holding an empty text.
   */
  private static NdNamedContent createAbortContent(String script) {
    NdNamedContent out = new NdNamedContent(
        "abort");
    if (script != null) {
      out.addElement(new NdText(script));
    }
    return out;
  }

}
