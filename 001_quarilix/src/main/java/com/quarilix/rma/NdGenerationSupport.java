/*
 * Turns named template content into display elements, choosing the kind of element by the
 * content's name through createElement. Placeholders, tables and the two applet names each get
 * their own builder; any other name comes back unchanged. Every builder looks up the template of
 * the nearest enclosing section and gathers the node's "attribute" children as parameters. Table
 * columns feed their own named children back through createElement, so content nested inside a
 * column is converted by the same rules.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;
import com.quarilix.template.introspector.TableElement;
import com.quarilix.template.introspector.ColumnDescriptor;
import com.quarilix.template.introspector.DisplayPlaceholder;
import com.quarilix.template.introspector.AppletElement;

import java.util.Properties;
import java.util.Vector;

/**
* Converts named template content (placeholders, tables, decision table applets)
* into the corresponding content elements.
*/
public class NdGenerationSupport implements NdInnovatorConstants
{
/**
* Walks up the parent chain and returns the template of the first enclosing section.
*/
private static NdStructuredTemplate findEnclosingTemplate( NdContentElement e )
{
	// The element itself is checked first, then each parent in turn; if no section is found, the
	// null result is passed on as the template.
	for ( ; e != null ; e = e.getParent() )
	{
		if ( e instanceof NdContentSection )
		{
			NdContentSection section = (NdContentSection) e;
			return section.getTemplate();
		}
	}
	return null;
}

/**
* Concatenates the child elements; returns null for empty text.
*/
private static String getContentText( NdNamedContent e )
{
	NdContentElement [] elements = e.getElements();
	StringBuffer sb = new StringBuffer();
	
	for ( int i = 0; i < elements.length ; i++ )
	{
		// Each child is appended through its string form, so nested elements add their text as
		// well.
		sb.append( elements[ i ] );
	}
	String ret = sb.toString();
	// Mapping empty text to null lets callers treat a missing value and an empty value the same
	// way.
	if ( ret.length() == 0 )
		ret = null;
	
	return ret;
}

/**
* Collects the name/value pairs of the "attribute" children; returns null if there are none.
*/
private static Properties getAttributeProperties( NdNamedContent e )
{
	Properties ret = new Properties();
	boolean hasProperties = false;

	NdContentElement [] elements = e.getElements();
	for ( int i = 0; i < elements.length ; i++ )
	{
		if ( elements[ i ] instanceof NdNamedContent )
		{
			NdNamedContent nc = (NdNamedContent) elements[ i ];
			// Only children named "attribute" add parameters, and a pair is kept only when both
			// its name text and its value text are non-empty.
			if ( nc.getName().equals( "attribute" ) )
			{
				NdNamedContent nameNode = (NdNamedContent) nc.getElementAt( nc.locateChild( "attribute-name" ) );					
				String attrName = getContentText( nameNode );
				if ( attrName != null )
				{
					NdNamedContent valueNode = (NdNamedContent) nc.getElementAt( nc.locateChild( "attribute-value" ) );					
					String attrValue = getContentText( valueNode );
					if ( attrValue != null )
					{
						hasProperties = true;
						// A repeated attribute name overwrites the earlier value, so the last pair
						// wins.
						ret.put( attrName, attrValue );
					}
				}
			}
		}
	}
	// Returning null instead of an empty set tells the element that it has no parameters, for
	// example when the only attribute has an empty value.
	if ( !hasProperties )
		ret = null;
	
	return ret;
}

private static NdContentElement createPlaceholderElement( NdNamedContent e )
{
	NdStructuredTemplate template = findEnclosingTemplate( e );	
	String ref = e.getAttributeValue( "ref" );
	String sRelative = e.getAttributeValue( "relative" );

	// "relative" defaults to true when it is absent; any other value, including "TRUE" or "false",
	// gives false because the comparison is exact.
	boolean relative = (sRelative == null) || sRelative.equals( "true" );
	Properties parmProps = getAttributeProperties( e );
	
	NdContentElement ret = new DisplayPlaceholder( template, ref, relative, parmProps );
	return ret;
}

private static NdContentElement createAppletElement( NdNamedContent e )
{
	NdStructuredTemplate template = findEnclosingTemplate( e );	

	Properties parmProps = getAttributeProperties( e );
	
	String width = e.getAttributeValue( "width" );
	String height = e.getAttributeValue( "height" );

	NdContentElement ret = new AppletElement( template, width, height, parmProps );
	return ret;
}

private static NdContentElement createTableElement( NdNamedContent e )
{
	NdStructuredTemplate template = findEnclosingTemplate( e );	
	String ref = e.getAttributeValue( "ref" );
	String sRelative = e.getAttributeValue( "relative" );

	boolean relative = (sRelative == null) || sRelative.equals( "true" );
	
	String name = e.getAttributeValue( "name" );

	NdContentElement [] elements = e.getElements();

	// The first pass only counts columns so the array can be sized; each child that is not text or
	// whitespace is cast, so it must be named content.
	int ncols = 0;
	for ( int i = 0; i < elements.length ; i++ )
	{
		if (( elements[ i ] instanceof NdText ) || 
				( elements[ i ] instanceof NdWhitespace ))
			continue;
		NdNamedContent c = (NdNamedContent) elements[ i ];
		if ( c.getName().equals( "table-column" ) )
			ncols++;
	}
	
	ColumnDescriptor [] columns = new ColumnDescriptor[ ncols ];
	
	int colIndex = 0;
	for ( int i = 0; i < elements.length ; i++ )
	{
		if ( ! ( elements[ i ] instanceof NdNamedContent ) )
			continue;
		NdNamedContent c = (NdNamedContent) elements[ i ];
		if ( c.getName().equals( "table-column" ) )
		{
			String header = c.getAttributeValue( "header" );
			String alignment = c.getAttributeValue( "alignment" );
			// Header and width may stay null, but alignment always gets a value, "left" by
			// default.
			if ( alignment == null )
				alignment = "left";
				
			String width = c.getAttributeValue( "width" );
			
			NdContentElement [] el = c.getElements();
			Vector columnElements = new Vector();
			for ( int j = 0; j < el.length; j++ )
			{
				if ( el[ j ] instanceof NdNamedContent )
				{
					NdNamedContent cnc = (NdNamedContent) el[ j ];
					// Named children of a column go back through createElement, so a placeholder
					// inside a column becomes a placeholder element.
					NdContentElement e2 = createElement( cnc );
					columnElements.addElement( e2 );
				}
				else
				{
					columnElements.addElement( el[ j ] );				
				}
			}
			
			// Columns keep their document order, and both passes count the same children, so
			// colIndex ends equal to ncols.
			columns[ colIndex ] = new ColumnDescriptor( header, width, alignment, columnElements );
			colIndex++;
		}
	}
	
	// The parameters come from the table node's own attribute children, not from its columns.
	Properties parmProps = getAttributeProperties( e );
	
	TableElement te = new TableElement( 
		template, ref, relative, name, columns, parmProps );  	

	return te;
}

/**
* Creates the content element for the given named content; unknown content is returned unchanged.
*/
public static NdContentElement createElement( NdNamedContent e )
{
	String name = e.getName();
	if ( name.equals( "placeholder" ) )
	{
		return createPlaceholderElement( e );
	}
	if ( name.equals( "table" ) )
	{
		return createTableElement( e );
	}
	// Both names build the same kind of element.
	if ( ( name.equals( "dt-applet" ) ) || ( name.equals( "decision-table" ) ) )
	{
		return createAppletElement( e );
	}
	// The name match is exact, so "Table" or any unknown name is returned as it is.
	return e;
}

}
