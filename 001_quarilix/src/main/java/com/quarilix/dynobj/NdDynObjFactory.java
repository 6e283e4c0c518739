/*
 * Makes a factory a configuration item that reads and writes its own properties through the loader
 * and writer it is given. Runtime exceptions pass through unchanged, while checked exceptions are
 * wrapped in an NdDynObjRuntimeException whose message names the dynamic class on reading or the
 * Java class on writing. The useInConfig method the interface needs is inherited from
 * NdFactoryBase.
 */
package com.quarilix.dynobj;

/**
 * A factory that is itself a configuration item: the loader fills its Java name and arguments
 * from the configuration, and the writer writes them back.
 */
public class NdDynObjFactory extends NdFactoryBase implements NdDynObjConfigurationItem {
    public NdDynObjFactory() {
    }

    public NdDynObjFactory(String javaName) {
        super(javaName);
    }

    public NdDynObjFactory(String javaName, Object[] javaMethodArg) {
        super(javaName, javaMethodArg);
    }

    public NdDynObjFactory(NdDynObjFactory other) {
        // Copies through NdFactoryBase, so the argument array is cloned while the assembly and the
        // class loading context are shared.
        super(other);
    }

    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject dynObjObject) {
        try {
            loader.readResource(this, dynObjObject);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotReadConfiguration", dynObjObject.getDynObjClass().getName()), e);
        }
    }

    public NdDynObjObject writeResource(NdDynObjConfigWriter writer) {
        try {
            return writer.writeResource(this);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotWriteConfiguration", getClass().getName()), e);
        }
    }
}
