package com.quarilix.repository.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the attributes of a repository entry from its XML data, either
 * from the attribute processing-instruction or from the document type.
 */
public class NdRepositoryEntryAttributeParser
{
	public NdRepositoryEntryAttributeParser()
	{
	}

	/**
	 * Returns an array containing the user-defined values in the 
	 * processing-instruction of the specified file.
	 */
	public NdRepositoryEntryAttribute[] getAttributes( File file ) throws NdRepositoryException
	{
		ReaderSource source = new ReaderSource( file );
		try
		{
			return parseAttributes( source );
		}
		finally
		{
			source.close();
		}
	}

	/**
	 * Returns an array containing the user-defined values in the 
	 * processing-instruction of the specified XML text.
	 */
	public NdRepositoryEntryAttribute[] getAttributes( String xml ) throws NdRepositoryException
	{
		return parseAttributes( new StringSource( xml ) );
	}
	
	/**
	 * Parses the array from the XML data represented by the specified
	 * AttributeSource object.
	 */
	NdRepositoryEntryAttribute[] parseAttributes( AttributeSource source ) 
		throws NdRepositoryException
	{
		// Both sources throw instead of returning -1 when a search fails, so data without an XML
		// declaration ends in an NdRepositoryException.
		int xmlTag = source.indexOf( "<?xml", 0 );
		int endTag = source.indexOf( "?>", xmlTag );
		// Adding 2 skips the "?>" of the declaration. The first tag after it decides whether the
		// attribute processing-instruction or the doctype is read.
		int piTag = source.indexOf( "<", endTag + 2 );
		
		String PI_MATCH = "?" + NdRepositoryEntryAttribute.PI_NAME;
		// piTag + 1 skips the '<', so a match means this tag opens with '?' followed directly by
		// the PI name.
		if ( source.matchesAt( PI_MATCH, piTag + 1 ) )
		{
			// The 1 covers the '<' and PI_MATCH.length() covers '?' plus the name. With a
			// five-character name, beginPI = piTag + 7. The text up to the next "?>" is the
			// attribute body.
			int beginPI = piTag + PI_MATCH.length() + 1;
			int endPI = source.indexOf( "?>", beginPI );
			return processAttributes( source.substring( beginPI, endPI ) );
		}
		
		return parseDoctype( source, piTag );
	}
	
	private NdRepositoryEntryAttribute[] parseDoctype( AttributeSource source, int piTag )
		throws NdRepositoryException
	{
		String DOCTYPE_MATCH = "<!DOCTYPE";
		String TEMPLATE_MATCH = "template";
		String INSTANCE_MATCH = "instantiation";
		String DEPLOYMENT_MATCH = "deployment";

		// The doctype search starts at the first tag after the declaration, so other tags in
		// between are passed over.
		int doctype = source.indexOf( DOCTYPE_MATCH, piTag );
		int end = source.indexOf( ">", doctype );
		// The root element is taken to be the first tag after the '>' that ends the DOCTYPE.
		int start = source.indexOf( "<", end + 1 );
		// These checks compare only a prefix of the root element name, and the first match wins.
		if ( source.matchesAt( TEMPLATE_MATCH, start + 1 ) )
		{
			return new NdRepositoryEntryAttribute[] {
				new NdRepositoryEntryAttribute( "content-type", "template" ) };
		}

		else if ( source.matchesAt( INSTANCE_MATCH, start + 1 ) )
		{
			return new NdRepositoryEntryAttribute[] {
				new NdRepositoryEntryAttribute( "type", "instance" ) };
		}

		else if ( source.matchesAt( DEPLOYMENT_MATCH, start + 1 ) )
		{
			return new NdRepositoryEntryAttribute[] {
				new NdRepositoryEntryAttribute( "type", "deployment" ) };
		}

		return new NdRepositoryEntryAttribute[0];
	}

	/**
	 * Constructs attribute objects from newline-separated name and value
	 * strings delimited by the equal (=) sign.
	 */
	public static NdRepositoryEntryAttribute[] processAttributes( String attributes )
		throws NdRepositoryException
	{
		// Each non-blank line must contain '='. The name is the text before the first '=' and the
		// value is everything after it, both trimmed and unescaped. For example, "a = b=c" gives
		// name "a" and value "b=c".
		Vector v = new Vector();

		int i = 0;
		int len = attributes.length();

		while ( i < len )
		{
			int pos = attributes.indexOf( '\n', i );

			// The last line may have no trailing newline, so the end of the text acts as its
			// terminator.
			if ( pos == -1 )
				pos = len;

			String name_value_pair = attributes.substring( i, pos );
			// The index moves past the newline before the blank-line check, so empty lines cannot
			// stall the loop.
			i = pos + 1;

			if ( name_value_pair.trim().length() == 0 )
				continue;

			pos = name_value_pair.indexOf( '=' );

			// One line without '=' fails the whole call, and the message includes the full
			// attribute text.
			if ( pos == -1 )
				throw new NdRepositoryException( NdStrings.formatOne("InvalidRepositoryAttrs", attributes) );

			String name = unescape( name_value_pair.substring( 0, pos ).trim() );
			String value = unescape( name_value_pair.substring( pos + 1 ).trim() );
			
			v.addElement( new NdRepositoryEntryAttribute( name, value ) );
		}

		NdRepositoryEntryAttribute[] sar = new NdRepositoryEntryAttribute[v.size()];
		v.copyInto( sar );

		return sar;
	}

	/**
	 * Replaces the entity "gt" with ">".
	 */
	private static String unescape( String in )
	{
		String GT = "&gt;";
		// Only "&gt;" is replaced. The search resumes at the replaced position, so "&gt;gt;"
		// becomes ">gt;", not ">>".
		int index = in.indexOf( GT, 0 );
		
		while ( index != -1 && index < in.length() )
		{
			StringBuffer out = new StringBuffer( in.length() );
			out.append( in.substring( 0, index ) );
			out.append( '>' );
			// 4 is the length of "&gt;".
			out.append( in.substring( index + 4 ) );
			
			in = out.toString();
			index = in.indexOf( GT, index );
		}
		
		return in;
	}
	
	/**
	 * This abstract class allows us to parse the XML data
	 * from a String or a file.
	 */
	private static abstract class AttributeSource
	{
		/**
		 * Positions are absolute offsets into all the data seen so far.
		 */
		abstract boolean matchesAt( String target, int start ) throws NdRepositoryException;
		abstract int indexOf( String target, int start ) throws NdRepositoryException;
		abstract String substring( int begin, int end );
	}

	/**
	 * AttributeSource delegate for processing XML data read from a file.
	 */
	private static class ReaderSource extends AttributeSource
	{
		private BufferedReader reader;
		/**
		 * Holds every line read so far, each with its newline restored, so earlier offsets stay
		 * valid as more lines are appended.
		 */
		private String buffer;

		ReaderSource( File file ) throws NdRepositoryException
		{
			boolean done = false;
			try
			{
				// The file is always decoded as UTF-8, whatever the XML declaration says.
				reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF-8" ), 1024 );
				buffer = readNextLine();
				done = true;
			}
			catch ( IOException ioe )
			{
				throw new NdRepositoryException( ioe );
			}
			finally
			{
				if ( !done )
					close();
			}
		}

		private void close()
		{
			if ( reader == null )
				return;
			try
			{
				reader.close();
			}
			catch ( IOException ioe )
			{
			}
		}
		
		private String readNextLine() throws NdRepositoryException, IOException
		{
			String result = reader.readLine();
			if ( result == null )
			{
				// Reaching the end of the file is an error, so indexOf never returns -1.
				throw new NdRepositoryException( NdStrings.getString( "UnexpectedEndOfFile" ) );
			}
			
			// readLine strips the line terminator. Adding '\n' back keeps attribute lines separate
			// for processAttributes.
			return result + "\n";
		}
		
		int indexOf( String target, int start ) throws NdRepositoryException
		{
			try
			{
				int result = -1;

				while ( result == -1 )
				{
					result = buffer.indexOf( target, start );
					
					if ( result == -1 )
					{
						buffer = buffer + readNextLine();
					}
				}
				
				return result;
			}
			catch ( IOException ioe )
			{
				throw new NdRepositoryException( ioe );
			}
		}

		boolean matchesAt( String target, int start ) throws NdRepositoryException
		{
			try
			{
				int end = start + target.length();
				// Lines are read until the buffer covers the whole target, so a match is never cut
				// short. A file that ends first throws instead of returning false.
				while ( buffer.length() < end )
				{
					buffer = buffer + readNextLine();
				}
				
				int result = buffer.indexOf( target, start );
				
				if ( result != start )
				{
					return false;
				}

				return true;
			}
			catch ( IOException ioe )
			{
				throw new NdRepositoryException( ioe );
			}
		}

		String substring( int begin, int end )
		{
			return buffer.substring( begin, end );
		}
	}
	
	/**
	 * AttributeSource delegate for processing XML data read from a String.
	 */
	private static class StringSource extends AttributeSource
	{
		private String text;
		
		StringSource( String text )
		{
			this.text = text;
		}
		
		int indexOf( String target, int start ) throws NdRepositoryException
		{
			int result = text.indexOf( target, start );
			
			if ( result == -1 )
				throw new NdRepositoryException( NdStrings.getString("UnexpectedEndOfData") );

			return result;
		}

		boolean matchesAt( String target, int start )
		{
			// Unlike indexOf here, a missing target gives false rather than an exception.
			int result = text.indexOf( target, start );

			if ( result != start )
				return false;
			
			return true;
		}
		
		String substring( int begin, int end )
		{
			return text.substring( begin, end );
		}
	}
}
