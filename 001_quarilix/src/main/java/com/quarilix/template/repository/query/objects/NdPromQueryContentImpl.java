/*
 * Represents a repository query as a content node whose section holds an SRL "executeQuery"
 * function, and exposes that function as the query's only child. Construction either wraps an
 * existing section or builds a default one with an empty body. findExecuteFunctionContent locates
 * the function in the section tree. getExecuteFunctionContent wraps it once and caches the
 * wrapper, and setExecuteFunctionContent swaps the function node in the tree and updates that
 * cache. Equality, hashing and management properties are all delegated to the execute function
 * content.
 */
package com.quarilix.template.repository.query.objects;

import com.quarilix.template.engine.AnnotatedContentSection;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;

/**
 * A {@link NdPromQueryContent} implementation.
 */
public class NdPromQueryContentImpl extends AbstractPromContentNode
                                    implements NdPromQueryContent,
                                               NdPromQuery,
                                               NdPromEntityManagementPropertiesHolder {

    /**
     * These four names are written into the default function by buildExecuteQuerySection.
     * EXECUTE_QUERY_NAME is also used to recognise the function when searching and setting.
     */
    private static final String EXECUTE_QUERY_NAME = "executeQuery";
    private static final String CONTEXT_PARAM_NAME = "ctx";
    private static final String QUERY_CONTEXT_TYPE_NAME = "QueryContext";
    private static final String QUERY_RESULT_SET_TYPE = "QueryResultSet";

    /**
     * Starts null and is filled lazily by getExecuteFunctionContent. setExecuteFunctionContent
     * replaces it so that the cache and the section tree stay in step.
     */
    private NdPromSrlFunctionContent executeFunctionContent;
    private int subType;

    public NdPromQueryContentImpl(NdContentSection contentSection, NdPromEntityNode parent, int subType) {
        super(contentSection, parent);
        this.subType = subType;
    }

    /**
     * The section is built before management properties are applied, so applyManagementProperties
     * receives a query that already has its executeQuery function. The node has no parent and
     * takes type as its subtype.
     */
    public NdPromQueryContentImpl(NdPromProject project, int type) {
        this(buildExecuteQuerySection(), null, type);
        PromContentUtils.applyManagementProperties(this, project);
    }

    /**
     * Builds the tree: srl section > function > name "executeQuery", type "QueryResultSet",
     * parameters > parameter (type "QueryContext", name "ctx"), and an empty body.
     */
    private static NdContentSection buildExecuteQuerySection() {
        // build "executeQuery" function content, with an empty body
        NdContentSection functionSection = new NdContentSection("srl");

        NdNamedContent functionContent = new NdNamedContent("function");
        NdNamedContent nameContent = new NdNamedContent("name");
        nameContent.addElement(new NdText(EXECUTE_QUERY_NAME));
        functionContent.addElement(nameContent);

        NdNamedContent typeContent = new NdNamedContent("type");
        typeContent.addElement(new NdText(QUERY_RESULT_SET_TYPE));
        functionContent.addElement(typeContent);

        NdNamedContent parametersContent = new NdNamedContent("parameters");
        NdNamedContent paramContent = new NdNamedContent("parameter");
        NdNamedContent paramTypeContent = new NdNamedContent("type");
        paramTypeContent.addElement(new NdText(QUERY_CONTEXT_TYPE_NAME));
        paramContent.addElement(paramTypeContent);
        NdNamedContent paramNameContent = new NdNamedContent("name");
        paramNameContent.addElement(new NdText(CONTEXT_PARAM_NAME));
        paramContent.addElement(paramNameContent);
        parametersContent.addElement(paramContent);
        functionContent.addElement(parametersContent);

        NdNamedContent bodyContent = new NdNamedContent("body");
        functionContent.addElement(bodyContent);

        functionSection.addElement(functionContent);
        return functionSection;
    }

    private boolean isExecuteFunction(NdNamedContent functionContent) {
        // Reads the text of the first element under the function's "name" child and compares it
        // case-sensitively, so "ExecuteQuery" would not match.
        String nameText = functionContent.getChildByName("name").getElementAt(0).getText();
        return nameText.equals(EXECUTE_QUERY_NAME);
    }

    private NdNamedContent findExecuteFunctionContent() {
        NdNamedContent executeFunctionContent = null;
        NdContentElement[] elements = null;

        // In an annotated section the function elements sit inside the container that is its first
        // element, not at the top level, so the search has to descend one level.
        if (contentSection() instanceof AnnotatedContentSection) {
            elements = ((NdContentContainer)contentSection().getElements()[0]).getElements();
        } else {
            elements = contentSection().getElements();
        }

        // find the "executeQuery" function
        for (int i=0; i<elements.length; i++) {
            NdContentElement element = elements[i];
            // Only named "function" elements are tested. The first one named executeQuery wins,
            // and null is returned when there is none.
            if (element.isNamedContent() && ((NdNamedContent)element).getName().equals("function")) {
                NdNamedContent candidateFunc = (NdNamedContent)element;
                if (isExecuteFunction(candidateFunc)) {
                    executeFunctionContent = candidateFunc;
                    break;
                }
            }
        }
        return executeFunctionContent;
    }

    /**
     * Casts the node's container, so this relies on the container being an NdContentSection.
     */
    protected NdContentSection contentSection() {
        return (NdContentSection)getContentContainer();
    }

    /**
     * Returns the query type code.
     */
    public int getType() {
        // Fixed code returned whatever subtype was given at construction.
        return 54;
    }

	/**
	 * Returns the subtype given at construction.
	 */
	public int getSubType() {
		return subType;
	}

    /**
     * Returns the execute function content associated with this query.
     * @return an NdPromSrlFunctionContent object.
     */
    public NdPromSrlFunctionContent getExecuteFunctionContent() {
        // The wrapper is built on the first call and reused afterwards. A section edited without
        // going through setExecuteFunctionContent is not re-read.
        if (executeFunctionContent == null)
            executeFunctionContent = new NdPromSrlFunctionContentImpl(findExecuteFunctionContent(), null);
        return executeFunctionContent;
    }

    public void setExecuteFunctionContent(NdPromSrlFunctionContent functionContent) {
        try {
            // Only content whose generated name is exactly "executeQuery" is accepted. Any other
            // name is ignored without notice, and the cache is left unchanged.
            if (functionContent.getNameContent().generate().equals(EXECUTE_QUERY_NAME)) {
                // Precondition: the content is an AbstractPromEntity, otherwise the cast throws
                // ClassCastException. Its container takes the place of the section's executeQuery
                // function, or is added to this section when there is none, and the cache is
                // updated.
                NdNamedContent oldFunction = findExecuteFunctionContent();
                NdContentElement newFunction = ((AbstractPromEntity)functionContent).getContentContainer();
                // Replacing through the old node's own parent works whether that parent is the
                // section or the wrapper container of an annotated section.
                if (oldFunction != null) {
                    ((NdContentContainer)oldFunction.getParent()).replaceChild(oldFunction, newFunction);
                } else {
                    contentSection().addElement(newFunction);
                }
                // The cache is updated only after the tree has changed, so later reads return the
                // new content.
                executeFunctionContent = functionContent;
            }
        } catch (NdRomException e) {
            // An NdRomException from generating the name is traced and swallowed, so the caller
            // gets no sign that nothing was set.
            NdPromInternalQueryUtil.verboseDbgTrace(e);
        }
    }

    /**
     * Returns the name of the query.
     * @return A string containing the name of the query.
     */
    public String getName() {
        // Returns null when findInstance finds no instance.
        NdPromInstance inst = findInstance();
        return (inst != null) ? inst.getName() : null;
    }

    public NdPromSrlFunction getExecuteFunction() {
        // The cast relies on the cached content object also implementing NdPromSrlFunction.
        return (NdPromSrlFunction)getExecuteFunctionContent();
    }

    /**
     * Returns the immediate children of this query.
     */
    public NdPromEntityNode[] getChildren() {
        // A query always reports exactly one child, its execute function, so visitors walking
        // children reach the function through this call.
        return new NdPromEntityNode[] { getExecuteFunction() };
    }

    /**
     * Returns a String representation of the NdPromQueryContentImpl object.
     *
     * @return A String representation of the NdPromQueryContentImpl object.
     */
    public String toString() {
      // Output is "query ", a newline, then the function's own text.
      StringBuffer txt = new StringBuffer();
      txt.append("query ");
      txt.append('\n');
      txt.append(getExecuteFunctionContent().toString());
      return txt.toString();
    }

    /**
     * Two queries are equal when their execute function contents match by
     * PromContentUtils.objectsEqual. Subtype, name and concrete class are not compared, so any
     * NdPromQueryContent implementation can be equal to this one.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj instanceof NdPromQueryContent) {
            NdPromQueryContent qry = (NdPromQueryContent) obj;
            return PromContentUtils.objectsEqual(getExecuteFunctionContent(), qry.getExecuteFunctionContent());
        }
        return false;
    }

    public int hashCode() {
        // Hashes the same function content that equals compares, so equal queries built from equal
        // functions give the same hash.
        return getExecuteFunctionContent().hashCode();
    }

    /**
     * Management properties live on the execute function, not on the query node, so reading them
     * here reads the function's.
     */
    public NdInstantiationElement getEntityManagementProperties() throws NdRomException {
        return getExecuteFunctionContent().getEntityManagementProperties();
    }

    /**
     * Writes go to the execute function as well. Calling this forces that function to be found and
     * cached.
     */
    public void setEntityManagementProperties(NdInstantiation instantiation) throws NdRomException {
        getExecuteFunctionContent().setEntityManagementProperties(instantiation);
    }

    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        // Passes this object to the visitor, which selects its query-specific visit overload.
        visitor.visit(this);
    }

}
