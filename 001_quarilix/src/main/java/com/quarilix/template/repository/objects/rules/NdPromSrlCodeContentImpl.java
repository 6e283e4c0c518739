package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

/**
 * Source Rule Language code content element of a function or rule body.
 * This class implements the PROM persistence of SRL code of a body.
 * 
 */
public class NdPromSrlCodeContentImpl extends PromTextContent
    implements NdPromSrlCodeContent
{

  /**
   * Constructs a default Source Rule Language Code Content object attached to a
   * given resources container.
   * 
   * @param vSection
   *          The container resources section.
   * @param vParent
   *          The parent entity node.
   */
  public NdPromSrlCodeContentImpl (NdContentSection vSection, NdPromEntityNode vParent)
  {
    super ( vSection, vParent );
  }

  /**
   * Constructs a content element attached to a new "srl" section and no
   * parent.
   * 
   * @param projectV
   *          The project; not used.
   */
  public NdPromSrlCodeContentImpl (NdPromProject projectV)
  {
    // projectV is ignored; the element gets a fresh "srl" section and no parent.
    this ( createDefaultSection(), null );
  }

  /**
   * Creates a default section with which this constructor of resource content
   * is supposed to be used.
   */
  private static NdContentSection createDefaultSection ()
  {
    // A new section is created on each call, so elements built with the project constructor never
    // share a section.
    return new NdContentSection (
        "srl" );
  }

  /**
   * Returns the PROM type of this element.
   */
  public int getType ()
  {
    return 21;
  }

  /**
   * Returns the PROM sub-type of this element.
   */
  public int getSubType ()
  {
    return 0;
  }


	/**
	 * Implements the visitor design pattern for NdPromSrlCodeContent objects.
	 *
	 * @param vVisitor The visitor object to be executed by this this visited object.
	 */
	public void accept(NdPromEntityContentVisitor vVisitor)
	    throws NdRomException
	{
		// The static type of this selects which visit overload runs. A subclass needing a
		// different overload has to override accept.
		vVisitor.visit(this);
	}

}
