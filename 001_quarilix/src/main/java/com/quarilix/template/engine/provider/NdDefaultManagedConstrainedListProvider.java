package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

/**
 * Base class for constrained list providers whose arguments are handled by
 * an arg manager. The arg manager is used by methods such as
 * <code>setArgs()</code> and <code>getDescriptor()</code>.
 */
public abstract class NdDefaultManagedConstrainedListProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider, NdProviderArgInfo {

  // the argument manager, created on first use
  private NdProviderArgManager argManager;

  /**
   * The manager is created lazily, once per instance.
   */
  public NdProviderArgManager getArgManager() {
    if (argManager == null)
      argManager = createArgManager();
    return argManager;
  }

  /**
   * Must return non-null. Otherwise it is called again on every access, and callers of
   * getArgManager get null.
   */
  protected abstract NdProviderArgManager createArgManager();

  /**
   * An unknown argument name throws instead of returning null.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
    NdProviderArgDescriptor desc = getArgManager().getDescriptor(argName);
    if (desc == null) {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName",
              argName, getClass().getName()));
    }

    return desc;
  }

  public void reset(NdProviderContext context) throws NdTemplateException {
    // The superclass state is reset before the managed arguments return to their defaults.
    super.reset(context);
    getArgManager().resetArgs();
  }

  public void setArgs(NdProviderContext context, NdProviderStaticArg[] arguments) throws NdTemplateException {
    // The manager gets the arguments before the superclass, so it has them when super.setArgs
    // runs.
    getArgManager().setArgs(context, arguments);

    // call super.setArgs in case that class needs to do additional work
    super.setArgs(context, arguments);
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
    return getArgManager().getArgumentDescriptors(context);
  }

}
