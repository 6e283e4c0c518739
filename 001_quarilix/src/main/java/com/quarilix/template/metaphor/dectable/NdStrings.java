/*
 * Looks up this package's localized strings through one shared loader tied to this class. The
 * format variants differ only in how many arguments they pass.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.util.NdStringsLoader;

/**
 * Accessors for the localized strings of this package.
 */
public class NdStrings {

    /**
     * Created once when the class loads and shared by every accessor.
     */
    private static NdStringsLoader loader = new NdStringsLoader( NdStrings.class );

    /**
     * The accessors are package-private, so only classes in this package can call them.
     */
    static String getString( String ndKey ) {
        return loader.get( ndKey ); }
    static String formatWithArray( String ndKey, Object [] ndParms ) {
        return loader.format( ndKey, ndParms ); }
    /**
     * The display renderer uses this with "display" as the section-name argument.
     */
    static String formatWithOneArg( String ndKey, Object ndParm ) {
        return loader.format( ndKey, ndParm ); }
    static String formatWithTwoArgs( String ndKey, Object ndParm1, Object ndParm2 ) {
        return loader.format( ndKey, ndParm1, ndParm2 ); }
    static String formatWithThreeArgs( String ndKey, Object ndParm1, Object ndParm2, Object ndParm3 ) {
        return loader.format( ndKey, ndParm1, ndParm2, ndParm3 ); }
    static String formatWithFourArgs( String ndKey, Object ndParm1, Object ndParm2, Object ndParm3, Object ndParm4 ) {
        return loader.format( ndKey, ndParm1, ndParm2, ndParm3, ndParm4 ); }
	
}
