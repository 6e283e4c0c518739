package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// parses instantiation XML
public class InstantiationParser extends NdParser
{
	/**
	 * Set only while parseSource runs and reset to null in its finally, so name resolution in the
	 * handlers sees the repository of the current parse.
	 */
	private NdRepository repository;

	/**
	 * After an element error, true until the failing element's end tag arrives; all tags in
	 * between are ignored.
	 */
	private boolean skipping;
	/**
	 * Open minus close tags seen while skipping; the failing element counts as 1, so returning to
	 * 0 means its end tag was consumed.
	 */
	private int skipDepth;

	// if non-null, use this node rather than create new one (ie for parseInContext)
	private NdInstantiation presetInstantiation;

	// tag ids
	private static final int TAG_UNKNOWN = -1;
	private static final int TAG_INSTANTIATION = 0;
	private static final int TAG_COMMENT = 1;
	private static final int TAG_INSTANCE = 2;
	private static final int TAG_INSTANCE_LIST = 3;
	private static final int TAG_INSTANCE_SELECTION = 4;
	private static final int TAG_ITEM = 5;
	private static final int TAG_VALUE = 6;
	private static final int TAG_ARG = 7;

	/**
	 * Eight tags fit in capacity 11 at load factor 1.0, so the table never rehashes.
	 */
	private static Hashtable tagIds = new Hashtable( 11, 1.0f );
	static
	{
		tagIds.put( "instantiation", new Integer( TAG_INSTANTIATION ) );
		tagIds.put( "comment", new Integer( TAG_COMMENT ) );
		tagIds.put( "instance", new Integer( TAG_INSTANCE ) );
		tagIds.put( "instance-list", new Integer( TAG_INSTANCE_LIST ) );
		tagIds.put( "instance-selection", new Integer( TAG_INSTANCE_SELECTION ) );
		tagIds.put( "item", new Integer( TAG_ITEM ) );
		tagIds.put( "value", new Integer( TAG_VALUE ) );
		tagIds.put( "arg", new Integer( TAG_ARG ) );
	}

	public InstantiationParser()
	{
		super( NdSystemProperties.isDebugModeEnabled() );
	}

	InstantiationParser( boolean debug )
	{
		super( debug );
	}

	// parse a string as an instantiation XML document.
	NdInstantiation parseString( String input, NdRepository repository )
		throws NdInvalidInstantiationException, NdTemplateException
	{
		return parseReader( new StringReader( input ), repository );
	}

	// parse an instantiation document as new instances for preconfigured instance tree.
	public NdInstantiation parseInContext( String input, NdRepository repository,
		NdInstantiation instantiation )
		throws NdInvalidInstantiationException, NdTemplateException
	{
		// handleInstantiationTag reuses this node as the root instead of creating a new
		// NdInstantiation.
		presetInstantiation = instantiation;
		return parseString( input, repository );
	}

	// parse a reader as an instantiation XML document.
	NdInstantiation parseReader( Reader input, NdRepository repository )
		throws NdInvalidInstantiationException, NdTemplateException
	{
		return parseSource( new InputSource( input ), repository );
	}

	// parse a stream as an instantiation XML document.
	NdInstantiation parseStream( InputStream input, NdRepository repository )
		throws NdInvalidInstantiationException, NdTemplateException
	{
		return parseSource( new InputSource( input ), repository );
	}

	// parse an instantiation from an input source.
	NdInstantiation parseSource( InputSource source, NdRepository repository )
		throws NdInvalidInstantiationException, NdTemplateException
	{
		NdInstantiation result;

		try
		{
			this.repository = repository;
			result = doParse( source );
		}
		finally
		{
			// Cleared even when the parse throws.
			this.repository = null;
		}

		return result;
	}

	private NdInstantiation doParse( InputSource source )
		throws NdInvalidInstantiationException, NdTemplateException
	{
		NdInstantiation result = null;
		boolean abort = false;

		try
		{
			// Reset so a parse that failed while skipping cannot make the next parse ignore its
			// tags.
			skipping = false;
			skipDepth = 0;

			parseSource( source );

			// if we get here, then the entire instantiation was accepted
			result = (NdInstantiation) popObject();

			// update document attributes
			NdRepositoryEntryAttribute[] attributes = getDocumentAttributes();
			if ( attributes != null )
			{
				result.storeRepositoryEntryAttributes( attributes );
			}
		}
		catch ( SAXException e )
		{
			// abort keeps the finally block from raising the collected element errors, so the
			// parse failure is what the caller sees.
			abort = true;
			releaseParser();
			throwParseError( e );
		}
		catch ( IOException e )
		{
			abort = true;
			releaseParser();
			throw new NdTemplateException( e );
		}
		catch ( ClassCastException e )
		{
			// shouldn't happen
			abort = true;
			releaseParser();
			throw new NdTemplateException( e );
		}
		finally
		{
			// Element errors do not stop the parse; if it completes they are raised together with
			// the partial result and every parsed object.
			NdInvalidInstantiationException error = null;

			// if we got some errors, propagate them up in an exception
			// (unless we aborted the whole parse)
			if ( !abort )
			{
				Vector errors = getTemplateErrors();
				if ( errors.size() > 0 )
				{
					error = new NdInvalidInstantiationException( result, getParsedObjects(),
						errors );
				}
			}

			releaseState();

			if ( error != null )
			{
				throw error;
			}
		}

		return result;
	}

	// overridden to return a void DTD when not validating
	public InputSource resolveEntity( String publicId, String systemId )
	{
		InputSource result;

		// Without validation the DTD with this public id resolves to an empty stream, so it is
		// never fetched; other entities go to the base resolver.
		if ( !isValidating() && "instantiation.dtd".equals( publicId ) )
		{
			ByteArrayInputStream dtd = new ByteArrayInputStream( new byte[0] );
			result = new InputSource( dtd );
		}
		else
		{
			result = super.resolveEntity( publicId, systemId );
		}

		return result;
	}

	public void startElement( String tag, AttributeList atts ) throws SAXException
	{
		int idx;

		// edge condition: if skipping tags after a badly nested tag, just count opens/closes
		if ( skipping )
		{
			skipDepth++;
			return;
		}

		// Depth before this tag, so after an element error the stack is truncated back to it and
		// anything the handler pushed is dropped.
		idx = getStackDepth();
		Integer tagId = (Integer) tagIds.get( tag );
		int tid = ( tagId != null ) ? tagId.intValue() : TAG_UNKNOWN;

		try
		{
			switch ( tid )
			{
				case TAG_INSTANTIATION:
					handleInstantiationTag( atts );
					break;
				case TAG_COMMENT:
					handleCommentStart();
					break;
				case TAG_ITEM:
					// Turns a pending <instance>/<item> group on top of the stack into its element
					// before a child tag opens, so the child has a real parent.
					attachPending();
					handleInstanceTemplate( atts );
					break;
				case TAG_INSTANCE:
					attachPending();
					handleInstance( atts );
					break;
				case TAG_INSTANCE_LIST:
					attachPending();
					handleInstanceList( atts, false );
					break;
				case TAG_INSTANCE_SELECTION:
					attachPending();
					handleInstanceList( atts, true );
					break;
				case TAG_VALUE:
					// Runs when <value> starts: the pending group on top becomes an
					// NdValuedInstance, and its text collection ends at </value>.
					handleValueEnd();
					break;
				case TAG_ARG:
					handleArgStart( atts );
					break;
				default:
					// Unknown tags abort the whole parse, unlike element errors, which only skip
					// the element.
					throw new SAXException( NdStrings.formatOne( "UnknownInstantiationTag", tag ) );
			}
		}
		catch ( ElementError e )
		{
			addParsedObject( e.getElement() );
			addTemplateError( e.getException() );

			// start skipping to the next "good" scope
			skipping = true;
			// Counts the failing element itself, so its own end tag ends the skip.
			skipDepth = 1;
			// truncate the stack (in case this is a nested tag for a bad parent)
			truncateStack( idx );
		}
	}

	public void endElement( String tag )
	{
		if ( skipping )
		{
			// The failing element's end tag is consumed here, so its end handler never runs on the
			// truncated stack.
			skipDepth--;
			if ( skipDepth == 0 )
			{
				skipping = false;
			}
			return;
		}

		Integer tagId = (Integer) tagIds.get( tag );
		int tid = ( tagId != null ) ? tagId.intValue() : TAG_UNKNOWN;

		try
		{
			switch ( tid )
			{
				case TAG_INSTANTIATION:
					popElement();
					break;
				case TAG_COMMENT:
					handleCommentEnd();
					break;
				case TAG_ITEM:
				case TAG_INSTANCE:
					handleInstanceEnd();
					break;
				case TAG_VALUE:
					stopTextCollection();
					break;
				case TAG_ARG:
					handleArgEnd();
					break;
				default:
					// Closes <instance-list> and <instance-selection> by popping the list; unknown
					// tags never get here because their start tag aborts.
					popObject();
					break;
			}
		}
		catch ( ElementError e )
		{
			// keep processing the document, just add to errors
			addParsedObject( e.getElement() );
			// Errors at an end tag are recorded without starting a skip.
			addTemplateError( e.getException() );
		}
	}

	private void handleInstantiationTag( AttributeList atts )
		throws ElementError
	{
		String name = atts.getValue( "name" );
		String template = atts.getValue( "template" );
		NdInstantiationElement instance;
		ElementError error = null;

		try
		{
			NdName ref = NdName.createName( template, repository );
			// The template must be global; otherwise a placeholder with an empty local name stands
			// in and carries the error.
			if ( !ref.isGlobal() )
			{
				// for fatal errors, make up an instantiation object from the names param
				instance = new NdInstantiation( name, new NdLocalName( "" ) );
				error = new ElementError( instance, new NdTemplateException( NdStrings.formatOne(
					"TemplateRefNotGlobal", template ) ) );
			}
			else if ( presetInstantiation != null )
			{
				// use the existing instantiation used for parseInContext
				instance = presetInstantiation;
				instance.setReference( ref );
			}
			else
			{
				instance = new NdInstantiation( name, ref );
			}
		}
		catch ( NdTemplateException e )
		{
			// make up an instantiation object from the names param
			instance = new NdInstantiation( name, new NdLocalName( "" ) );
			error = new ElementError( instance, e );
		}

		// Pushed before the error is thrown so the error carries the element; startElement then
		// truncates the stack back below it.
		pushObject( instance );

		if ( error != null )
		{
			throw error;
		}
	}

	// handle the beginning of an XML comment within the document
	private void handleCommentStart()
	{
		// use parser stack as temp storage within comment
		pushObject( new TextCollector() );
	}

	// handle the end of an XML comment within the document
	private void handleCommentEnd()
	{
		TextCollector collector = (TextCollector) popObject();
		// The element enclosing the comment must implement CommentSetter.
		CommentSetter frame = (CommentSetter) peekObject();
		frame.setComment( collector.getText() );
	}

	// attach an instance node that was not immediately accepted (instance, item-list, etc)
	private void attachPending()
		throws ElementError
	{
		Object pending = popObject();
		attachInstance( pending );
	}

	// attach an instance node that was not immediately accepted (instance, item-list, etc)
	private void attachInstance( Object pending )
		throws ElementError
	{
		ElementError error = null;
		NdInstantiationElement parent;

		// Groups are turned into elements late, so <arg> children read before any child element
		// are passed in through addSourceArguments.
		if ( pending instanceof ProviderArgGroup )
		{
			// SingleItem needs to be deferred because of the <arg> children
			parent = (NdInstantiationElement) peekObject();
			ProviderArgGroup group = (ProviderArgGroup) pending;
			NdInstantiationElement singleItem;

			try
			{
				NdName nameRef = NdName.createName( group.getName(), repository );
				singleItem = new NdStructuredInstance( nameRef, group.isOptional() );
				singleItem.addSourceArguments( group.getArguments() );
			}
			catch ( NdTemplateException e )
			{
				singleItem = new NdStructuredInstance( new NdLocalName( "" ), group
					.isOptional() );
				error = new ElementError( singleItem, e );
			}

			// With no parent the element is only pushed.
			if ( parent != null )
			{
				parent.addElement( singleItem );
			}

			pushObject( singleItem );
		}
		else
		{
			// other types can be attached immediately
			pushObject( pending );
		}

		if ( error != null )
		{
			throw error;
		}
	}

	// handle the <value> tag
	private void handleValueEnd()
		throws ElementError
	{
		ProviderArgGroup group = (ProviderArgGroup) popObject();

		NdInstantiationElement parent = (NdInstantiationElement) peekObject();
		NdValuedInstance valueInstance;
		ElementError error = null;

		try
		{
			NdName name = NdName.createName( group.getName(), repository );
			valueInstance = new NdValuedInstance( name, group.isOptional() );
		}
		catch ( NdTemplateException e )
		{
			valueInstance = new NdValuedInstance( new NdLocalName( "" ), group
				.isOptional() );
			error = new ElementError( valueInstance, e );
		}

		if ( parent != null )
		{
			parent.addElement( valueInstance );
		}
		pushObject( valueInstance );

		if ( error != null )
		{
			throw error;
		}
	}

	// handle the <instance> tag
	private void handleInstance( AttributeList atts )
	{
		String name = atts.getValue( "ref" );
		pushObject( new ProviderArgGroup( name, false ) );
	}

	// handle the <item> tag
	private void handleInstanceTemplate( AttributeList atts )
	{
		String template = atts.getValue( "template" );
		pushObject( new ProviderArgGroup( template, true ) );
	}

	// handle the </instance> and </item> tags
	private void handleInstanceEnd()
		throws ElementError
	{
		// The top is still a group if no child tag opened; otherwise it is the already attached
		// element and this pop closes it.
		Object pending = popObject();

		if ( pending instanceof ProviderArgGroup )
		{
			try
			{
				// attachInstance pushes the element before it throws, so the finally pop is needed
				// to keep the stack balanced.
				attachInstance( pending );
			}
			finally
			{
				// remove the attached element from the stack again
				popObject();
			}
		}
	}

	// handle the <instance-list> and <instance-selection> tags
	private void handleInstanceList( AttributeList atts, boolean selection )
		throws ElementError
	{
		String ref = atts.getValue( "ref" );
		NdInstantiationList list;
		ElementError error = null;

		try
		{
			NdName name = NdName.createName( ref, repository );
			list = new NdInstantiationList( name, selection );
		}
		catch ( NdTemplateException e )
		{
			// make up an instantiation list object with an empty name
			list = new NdInstantiationList( new NdLocalName( "" ), selection );
			error = new ElementError( list, e );
		}

		( (NdInstantiationElement) peekObject() ).addElement( list );
		pushObject( list );

		if ( error != null )
		{
			throw error;
		}
	}

	// handle the <arg> tag
	private void handleArgStart( AttributeList atts )
	{
		// The name sits below the collector; handleArgEnd pops them in reverse order.
		pushObject( atts.getValue( "name" ) );
		TextCollector text = new TextCollector();
		pushObject( text );
	}

	// handle the </arg> tag
	private void handleArgEnd()
	{
		TextCollector text = (TextCollector) popObject();
		String name = (String) popObject();

		// create a static single argument
		NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg( name,
			text.getText() );

		// The parent is a pending group if no child tag has opened yet, otherwise an attached
		// element.
		Object parent = peekObject();
		if ( parent instanceof ProviderArgGroup )
		{
			((ProviderArgGroup) parent).addArgument( arg );
		}
		else
		{
			((NdInstantiationElement) parent).addSourceArgument( arg );
		}
	}

	// carries an element that failed to resolve together with its error
	private static class ElementError extends Exception
	{
		/**
		 * A checked carrier, so handlers can push a placeholder element and still report why it
		 * failed.
		 */
		private NdInstantiationElement element;
		private NdTemplateException exception;

		ElementError( NdInstantiationElement element, NdTemplateException e )
		{
			this.element = element;
			exception = e;
		}

		NdInstantiationElement getElement()
		{
			return element;
		}

		NdTemplateException getException()
		{
			return exception;
		}
	}
}
