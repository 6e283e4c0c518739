package com.quarilix.template.engine;

/**
 * Implementations report a FIX_ type plus two paths: an internal one and one shown to users.
 */
public interface NdIInstantiationFix {

  /**
   * @return One of the <code>FIX_</code> constants.
   */
  public int getType ();

  /**
   * The internal, non-display path of the fix within the instantiation tree.
   */
  public String getPath ();

  /**
   * The path that a user should see to identify where the fix is needed.
   */
  public String getDisplayPath ();

  /**
   * A localized message describing the fix.
   */
  public String getMessage ();

}
