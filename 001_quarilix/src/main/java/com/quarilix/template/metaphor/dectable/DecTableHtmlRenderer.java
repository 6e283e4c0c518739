package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.NdGenerationSupport;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdNote;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStaticPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;
import com.quarilix.template.introspector.DisplayPlaceholder;
import com.quarilix.template.metaphor.HtmlUtils;

/**
 * Utility class for rendering HTML from the display section of an
 * instantiation's template; placeholders are rendered by subclasses.
 */

public abstract class DecTableHtmlRenderer implements NdContentVisitor {

	private static final String LINE_BREAK_TAG = "<br>";

	// Buffer to hold the output
	private StringBuffer output;

	/**
	 * Adds the specified text, escaping it to avoid using it as HTML markup.
	 */
	protected void appendText( String text ) {
		// Template text is always escaped here. Placeholder output is appended without this
		// escaping, so subclasses must escape it themselves.
		text = HtmlUtils.escapeSpaces( HtmlUtils.escapeLessThan( text ) );
		output.append( text );
	}


	/**
	 * Visits the children of the given container.
	 */
	private void visitElements( NdContentContainer container ) throws NdTemplateException {
		// Children are rendered in document order, recursing through nested containers.
		NdContentElement[] childElements = container.getElements();
		for ( int i = 0; i < childElements.length; i++ ) {
			childElements[ i ].accept( this );
		}
	}

	/**
	 * Renders the display section of the template owned by the given instantiation.
	 */
	public String renderDisplay( NdInstantiationElement instantiationElement )
		throws NdTemplateException {

		// The buffer is a field replaced on each call, so one renderer must not render two
		// displays at once.
		try {
			// Reset the buffer
			output = new StringBuffer();

			// Process the "display" section of the template
			NdContentSection displaySection =
				instantiationElement.resolveContentSection( "display", false, true, null );
			// A template without a display section renders as an empty string.
			if ( displaySection != null ) {
				visitElements( displaySection );
			}

			// Return the resulting buffer as a string
			return output.toString();
		} catch ( NdTemplateResolveException ex ) {
			// Resolve failures reach callers as NdTemplateException.
			throw new NdTemplateException( ex );
		}
	}

	public void visit( NdContentSection contentSection ) throws NdTemplateException {
		visitElements( contentSection );
	}

	public void visit( NdWhitespace whitespace ) throws NdTemplateException {

		// On browsers, raw whitespace in an HTML document is collapsed to a single space,
		// as soon as it is read. So newlines are converted to HTML line breaks.
		char ws = whitespace.getWhitespace();
		if ( ws == '\n' ) {
			output.append( LINE_BREAK_TAG );
		} else {
			output.append( ws );
		}
	}

	public void visit( NdNote note ) throws NdTemplateException {
		// Ignore notes
	}

	/**
	 * The result is appended verbatim. A null return appends the text "null", as StringBuffer
	 * does.
	 */
	protected abstract String renderPlaceholder( DisplayPlaceholder placeholder );

	public void visit( NdNamedContent namedContent ) throws NdTemplateException {

		if ( namedContent.getName().equals( "placeholder" ) ) {
			// A placeholder
			DisplayPlaceholder placeholder =
				(DisplayPlaceholder)NdGenerationSupport.createElement( namedContent );
			// The placeholder's markup goes in unescaped, unlike NdText content.
			output.append( renderPlaceholder( placeholder ));
		} else {
			// Any other named content: visit its children
			visitElements( namedContent );
		}
	}

	public void visit( NdText text ) throws NdTemplateException {
		appendText( text.getText() );
	}

	public void visit( NdPlaceholder placeholder ) throws NdTemplateException {
		// A placeholder that is not embedded in a NdNamedContent is ignored.
	}

	public void visit( NdStaticPlaceholder staticPlaceholder ) throws NdTemplateException {
		// Control constructs and static placeholders are rejected in the display section. The
		// localized message names the section.
		throw new NdTemplateException(
				NdStrings.formatWithOneArg( "UnexpectedStaticPlaceholderInSection", "display" ) );
	}

	public void visit( NdIf ndIf ) throws NdTemplateException {
		throw new NdTemplateException(
				NdStrings.formatWithOneArg( "UnexpectedIfInSection", "display" ) );
	}

	public void visit( NdContentContainer contentContainer ) throws NdTemplateException {
		visitElements( contentContainer );
	}

	public void visit( NdForeach foreach ) throws NdTemplateException {
		throw new NdTemplateException(
				NdStrings.formatWithOneArg( "UnexpectedForeachInSection", "display" ) );
	}

	public void visit( NdList list ) throws NdTemplateException {
		throw new NdTemplateException(
				NdStrings.formatWithOneArg( "UnexpectedListInSection", "display" ) );
	}

}
