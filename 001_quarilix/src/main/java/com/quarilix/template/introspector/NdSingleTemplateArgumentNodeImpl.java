package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaClipboardObjectContainer;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaPasteTarget;
import com.quarilix.rma.NdRmaPasteTargetContainer;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplate;

/**
 * NdSingleTemplateArgumentNodeImpl is the implementation of NdSingleTemplateArgumentNode.
 */

public class NdSingleTemplateArgumentNodeImpl
    extends NdInstanceElementNodeImpl
    implements NdSingleTemplateArgumentNode
{
    private String name;
    /**
     * Read from the argument only once, at construction; a later change to the argument's value is
     * not seen by getValue.
     */
    private String value;
    private NdRmaInstance instance;
    private NdProviderStaticSingleArg argument;

    NdSingleTemplateArgumentNodeImpl(NdProviderStaticSingleArg arg, String name, NdRmaInstance instance)
    {
        this.argument = arg;
        this.name = name;
        // arg must not be null, or construction fails with a NullPointerException.
        this.value = arg.getValue();
        this.instance = instance;
    }

    NdSingleTemplateArgumentNodeImpl(NdProviderStaticSingleArg arg, NdProviderStaticMultiArg multiArg,
                                     String name, NdRmaInstance instance)
    {
        this(arg,name,instance);
        // Runs after this(...) has stored the plain name, so the prefix is added exactly once:
        // multi argument "limits" and name "max" give "limits.max". multiArg must not be null.
        this.name = multiArg.getName() + "." + this.name;
    }

    /**
     * Returns corresponding single template argument.
     *
     * @return single template argument.
     *
     * @see com.quarilix.template.engine.NdProviderStaticSingleArg
     */

    public NdProviderStaticSingleArg getArgument()
    {
        return argument;
    }

    /**
     * Returns the instance this node corresponds to.
     *
     * @return instance this node is based upon.
     *
     * @see com.quarilix.rma.NdRmaInstance
     */

    public NdRmaInstance getInstance()
    {
        return instance;
    }

    /**
     * Returns single template argument name.  For arguments of a multi argument, the name
     * is prefixed with the multi argument's name and a dot.
     *
     * @return single argument name.
     */

    public String getName()
    {
        return name;
    }

    /**
     * Returns the value assigned to this argument, as a string.
     *
     * @return argument value.
     */

    public String getValue()
    {
        return value;
    }

    /**
     * Methods that are valid for instance elements should override this.
     */

    public boolean isContentEqual(Object other)
    {
        // Always false, so two argument nodes never match by content, even when name and value
        // agree.
        return false;
    }

    public boolean canPasteToTarget(NdTemplate theTemplate, NdRmaPasteTarget targetObject)
    {
        // Argument nodes are never paste sources.
        return false;
    }

    /**
     * Get the clipboard    object container.
     *
     * @return null.
     */

    public NdRmaClipboardObjectContainer getClipboardObjectContainer()
    {
        return null;
    }
	public NdTemplate getClipboardObjectTemplate () {
		return null;
	}

    /**
     * Get the paste target container.
     *
     * @return null.
     */

    public NdRmaPasteTargetContainer getPasteTargetContainer () {
        return null;
    }

    public Object clone()
    {
        // The cast succeeds because this class implements NdSingleTemplateArgumentNode.
        return (NdSingleTemplateArgumentNode)super.clone();
    }
}
