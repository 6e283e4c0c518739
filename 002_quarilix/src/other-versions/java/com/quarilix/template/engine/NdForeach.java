package com.quarilix.template.engine;

/**
 * Instances of <code>NdForeach</code> represent a part of a template that will be repeated for each 
 * row of a Gen context. This corresponds to <code>&lt;foreach&gt;</code>
 * elements in a template. A Foreach object points to the Gen context to be processed.
 * 
 * The same list of rows will be used for all other Gen context dependent elements inside the <code>NdForeach</code>
 * object (i.e. <code>&lt;the-file&gt;</code>, <code>&lt;interface&gt;</code>, <code>&lt;import&gt;</code>).
 */
public class NdForeach extends NdLoopElement {

    private String reference;
    private NdContentContainer body;
    /**
     * When true, the reference is resolved in the scope of the enclosing template.
     */
    private boolean relative;

    /**
     * Constructs an <code>NdForeach</code> element with the reference that points to the
     * list to be processed. If relative is true, the reference is interpreted as a
     * relative name, which means it has to be resolved in the scope of 
     * the enclosing template.
     */
    public NdForeach(String reference, boolean relative) {
        this.reference = reference;
        this.relative = relative;
    }
    
    /**
     * Constructs an <code>NdForeach</code> element with the reference that points to the
     * list to be processed. The reference is interpreted as a relative name, 
     * which means it has to be resolved in the scope of the enclosing template.
     */
    public NdForeach(String reference) {
        this(reference, true);
    }
        
    /**
     * Returns the reference to be used for this foreach loop.
     */
    public String getReference() {
        return reference;
    }
    
    /**
     * Sets a container as content to be repeated. It actually sets the
     * parent of the container to this object which implies it cannot be set
     * again with another object.
     */
    public void setBody(NdContentContainer body) {
        // This does not check for an existing body; addItem is the variant that rejects a second
        // one. The break-loop flag is always false here.
        this.attachBody(body, /*break loop*/ false);
    }

    /**
     * Sets a container as content to be repeated and sets its parent to this object,
     * passing the break-loop flag on to the container.
     */
    void attachBody(NdContentContainer body, boolean breakLoop) {
        this.body = body;
        // The parent check and break-loop handling are left to the container's setParentChecked.
        body.setParentChecked(this, breakLoop);
    }

    /**
     * Returns the content that will be repeated. Returns <code>null</code> if not set.
     */
    public NdContentContainer getBody() {
        return body;
    }
   
    /**
     * Sets a container as content to be repeated.
     * @param body  Container to be set as content of this <code>NdForeach</code> element.
     * @throws NdTemplateRuntimeException  if there is already content set in this container.
     */
    public void addItem(NdContentContainer body) {
        // Only one body is accepted; a second addItem call throws.
        if (this.body != null) {
            throw new NdTemplateRuntimeException(NdStrings.getString("ForeachAlreadyHasBody"));
        }
        this.setBody(body);
    }
    
    /**
     * Returns whether the name for this foreach loop is a relative name or not.
     */
    public boolean isRelative() {
        return relative;
    }

    /**
     * Must match the template element name, foreach.
     */
    protected String getTagName() {
        return "foreach";
    }

    public Object clone() {
        // super.clone copies the body reference only, so the body is cloned and attached here. The
        // clone then owns a separate container whose parent is the clone.
        NdForeach theClone = (NdForeach)super.clone();
        if (body != null) {
            // calls NdContentContainer.setParentChecked, so shouldn't cause looping
            theClone.setBody((NdContentContainer)(body.clone()));
        }
        return theClone;
    }

    public void accept(NdContentVisitor visitor) throws NdTemplateException {
        visitor.visit(this);
    }
}
