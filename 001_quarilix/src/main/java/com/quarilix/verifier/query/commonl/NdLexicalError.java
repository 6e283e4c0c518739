package com.quarilix.verifier.query.commonl;

/**
 * Models a Lexical Error.
 *
 */
public class NdLexicalError
    extends Exception
{
    /**
     *  Expected token images.
     */
    private  final String[] expectedImages;
    /**
     *  Invalid token image.
     */
    private final String image;
    
    /**
     * @param image
     *  invalid token image
     * @param expectedImages
     *  list of expected valid tokens
     */
    public NdLexicalError(
        final String image,
        final String[] expectedImages)
    {
        super("Lexical error");
        this.image = image;
        // The array is kept as passed and may be null.
        this.expectedImages = expectedImages;
    }
    
    /**
     * @param image
     *  invalid token image
     */
    public NdLexicalError(
        final String image )
    {
        super("Lexical error");
        this.image = image;
        // A null list means the expected tokens are not known. Callers of getExpectedImages must
        // allow for null.
        this.expectedImages = null;
    }
    
    /**
     * @return list of expected tokens or null if not known.
     */
    public String[] getExpectedImages()
    {
        return this.expectedImages;
    }
    
    /**
     * @return the invalid token image.
     */
    public String getImage()
    {
        return this.image;
    }
}
