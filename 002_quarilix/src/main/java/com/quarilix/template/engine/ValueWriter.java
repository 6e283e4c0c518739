/*
 * Subclasses must implement these three writes, for a char, a string and a boolean.
 */
package com.quarilix.template.engine;

// writes textual values.
abstract class ValueWriter
{
	abstract void writeChar( char c );

	abstract void writeString( String s );

	abstract void writeBoolean( boolean b );
}
