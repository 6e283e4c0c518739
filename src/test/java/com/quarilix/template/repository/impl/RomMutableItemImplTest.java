/*
 * Checks that RomMutableItemImpl does not remember a failed read of its schema attributes. Three
 * dynamic proxies are chained: the connection context returns the schema manager, the schema
 * manager returns a converter that maps the type string "rule" to a constant, and the workspace
 * item throws on its first attribute read and then returns a type attribute. The first getType
 * must report the failure; the second must read again and return the mapped type.
 */
package com.quarilix.template.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdValueMapping;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The schema attributes an item reads from the repository on first use.
 */
public class RomMutableItemImplTest {

    @Test
    public void aFailedFirstReadIsReadAgain() {
        NdValueMapping rule = new NdValueMapping();
        rule.setStringValue("rule");
        // The integer constant is given by name, the class name plus the field name, rather than
        // by its value.
        rule.setIntConstant(NdRomSchemaConstants.class.getName() + ".TYPE_SRL_RULE");
        final NdRomSchemaAttributeValueConverter converter = new NdRomSchemaAttributeValueConverter();
        converter.setTypeValueMapping(new NdValueMapping[] {rule});
        final NdRomSchemaManager schemaManager = (NdRomSchemaManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {NdRomSchemaManager.class},
                (proxy, method, args) -> method.getName().equals("getSchemaAttributeValueConverter") ? converter : null);
        NdRomConnectionContext context = (NdRomConnectionContext) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {NdRomConnectionContext.class},
                (proxy, method, args) -> method.getName().equals("getSchemaManager") ? schemaManager : null);
        // The counter is held in a one-slot array because a lambda can only capture effectively
        // final variables, but it can change an array's contents.
        final int[] reads = {0};
        NdWorkspaceItem workspaceItem = (NdWorkspaceItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {NdWorkspaceItem.class, NdRepositoryEntryAttributeProvider.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("getRepositoryEntryAttributes")) {
                        return null;
                    }
                    // Post-increment compares the old value: the first call sees 0, throws and
                    // leaves the count at 1. Every later call sees 1 or more and returns the
                    // attribute.
                    if (reads[0]++ == 0) {
                        throw new NdRepositoryException("connection lost");
                    }
                    return new NdRepositoryEntryAttribute[] {new NdRepositoryEntryAttribute("type", "rule")};
                });
        RomMutableItemImpl item = new RomMutableItemImpl(workspaceItem, null, context);

        // The first getType starts the attribute read, and the exception from the workspace item
        // must come out as NdRomRuntimeException. The empty catch accepts exactly that case.
        try {
            item.getType();
            fail("the failed read was not reported");
        } catch (NdRomRuntimeException expected) {
        }
        // Passing here shows the item kept no partial or empty result from the failed read and
        // asked the workspace item again.
        assertEquals(NdRomSchemaConstants.TYPE_SRL_RULE, item.getType());
    }
}
