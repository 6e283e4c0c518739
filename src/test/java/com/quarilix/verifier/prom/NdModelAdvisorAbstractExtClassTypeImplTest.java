/*
 * Checks that looking up a property on a subclass type, when its base type has a property of the
 * same name, gives the subclass's property. The rules project and prom classes are dynamic proxies
 * that answer false for boolean methods and null for everything else. The context is subclassed so
 * that every type, whatever it is, gets one property named "amount" bound to that type. Sub
 * overrides getSuperClass to return base, so findProperty meets the name on both levels of the
 * chain.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelProperty;

import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.assertSame;

/**
 * Class types of the advisor's model over prom classes that answer nothing, with a context that
 * gives each class one property of the same name.
 */
public class NdModelAdvisorAbstractExtClassTypeImplTest {

    /**
     * Boolean methods must get Boolean.FALSE, because a proxy returning null for a primitive
     * boolean result throws a NullPointerException when it is unboxed.
     */
    private static Object empty(Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    @Test
    public void aPropertyRedeclaredInASubclassIsTheSubclassOne() throws Exception {
        NdVerificationAdvisorContextImpl context = new NdVerificationAdvisorContextImpl(
            (NdVerificationStaticContextImpl) NdVerificationStaticContextImpl.getInstance(),
            (NdPromRulesProject) empty(NdPromRulesProject.class)) {
            // Builds a new property on each call, bound to the type it was asked for. That owner
            // is what the final assertion compares.
            NdModelProperty[] getProperties(NdModelExtClassType type) {
                return new NdModelProperty[] {new NdModelAdvisorPropertyImpl(type, (NdModelPromAdapterType) type, "amount")};
            }
        };
        // Final so the anonymous subclass below can capture it in getSuperClass.
        final NdModelAdvisorClassTypeImpl base = new NdModelAdvisorClassTypeImpl(context, "Base", (NdPromClass) empty(NdPromClass.class));
        NdModelAdvisorClassTypeImpl sub = new NdModelAdvisorClassTypeImpl(context, "Sub", (NdPromClass) empty(NdPromClass.class)) {
            public NdModelExtClassType getSuperClass() {
                return base;
            }
        };
        // Identity check: the owner must be sub itself, not base.
        assertSame(sub, sub.findProperty("amount").getInstanceType());
    }
}
