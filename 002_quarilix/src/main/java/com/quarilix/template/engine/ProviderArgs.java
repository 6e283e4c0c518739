package com.quarilix.template.engine;

import java.util.Vector;

/**
  *
  * <code>ProviderArgs</code> serves as a base class for classes which can
  * receive arguments for providers.<p>
  * 
  * Extenders of this class also serve as corresponding provider arguments
  * for their embedded contained arguments.
  *
  * Note that this class is for internal use only.
  *
  */
class ProviderArgs {

    /**
      * The vector of arguments for providers.
      */
    private Vector arguments;


    /**
      * Conventional (hidden) constructor.
      */
    ProviderArgs() {
        // Set only here, so the vector is never null, and each subclass instance starts with an
        // empty one.
        this.arguments = new Vector();
    }


    /**
      * Adds the specified argument.  This method may be called iteratively
      * for each successive argument for a single instantiation.
      */
    void addArgument(NdProviderArg argument) {
        this.arguments.addElement(argument);
    }


    /**
      * Retrieves the vector of arguments added via <code>addArgument</code>.
      */
    Vector getArguments() {
        // Returns the live vector in addArgument order, not a copy.
        return this.arguments;
    }
}
