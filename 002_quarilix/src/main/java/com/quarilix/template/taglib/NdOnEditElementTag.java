package com.quarilix.template.taglib;

import javax.servlet.jsp.tagext.Tag;

/** This class implements Edit logic.
  *
  */
public class NdOnEditElementTag extends NdOnCreateElementTag {

  public void doInitBody() {
    Tag parentTag = getParent();
    // Submit handling and the path push run only when this tag is top-level or sits directly in an
    // actions block. processEvent runs in every case.
    if (parentTag == null || parentTag instanceof NdActionsBlockTag) {

      processSubmit();

      String path = getPath();
      // if there is no explicit path or empty path specified, try to use the
      // path from request if that's a page instantiation for control template.
      if (path != null && path.length() != 0) {

        // save page path as page attribute
        setPageAttribute("com.quarilix.page.pagePath", path);

        // push path
        pushPath(path, ".");

        setPathPushed(true);

      }
    }
    processEvent();
  }

  /**
   * A null path falls back to the PAGEPATH request parameter. An empty path is stored and returned
   * as null, so callers only need to test for null.
   */
  public String getPath() {
    String path = super.getPath();

    if( path == null ) {
      path = getParameterValue( "PAGEPATH" );
      setPath(path);
    }

    if( path != null &&  path.length() == 0 ) {
      path = null;
      setPath( null );
    }

    return path;
  }

  protected void processEvent() {}

}
