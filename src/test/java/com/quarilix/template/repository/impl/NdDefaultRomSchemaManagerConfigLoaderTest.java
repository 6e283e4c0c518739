/*
 * Loads the default ROM schema manager configuration and checks that it is self-consistent. Each
 * schema element's info is resolved through the config's attribute value converter into type,
 * subtype, content type and target codes. These codes must be non-negative and unique as a key,
 * and the element's item factory must match its content type. Entities are then resolved the same
 * way and each must have elements for content types 1 to 3 under its codes; every provider name
 * must be a loadable class.
 */
package com.quarilix.template.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromEntityConfig;
import com.quarilix.template.repository.objects.NdPromInstanceItemFactory;
import com.quarilix.template.repository.objects.NdPromProviderItemFactory;
import com.quarilix.template.repository.objects.NdPromTemplateItemFactory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NdDefaultRomSchemaManagerConfigLoaderTest {

    @Test
    public void schemaLoadsWithAKnownFactoryForEveryElementAndResolvableEntities() throws Exception {
        NdDefaultRomSchemaManagerConfig config =
            NdDefaultRomSchemaManagerConfigLoader.getDefaultRomSchemaManagerConfigLoader().loadConfig();
        NdRomSchemaAttributeValueConverter converter = config.getRomSchemaAttributeValueConverter();
        // Round trip: turning the SRL rule type into its string and back must give the same code,
        // so the converter maps both ways.
        assertEquals(NdRomSchemaConstants.TYPE_SRL_RULE, converter.getType(converter.getTypeString(NdRomSchemaConstants.TYPE_SRL_RULE)));

        // Keys are "type/subtype/contentType/target" strings; the entity checks below look them up
        // in the same format.
        Set keys = new HashSet();
        NdDefaultRomSchemaElement[] elements = config.getDefaultRomSchemaElement();
        for (int i = 0; i < elements.length; i++) {
            NdDefaultRomSchemaElementInfo info = elements[i].getDefaultRomSchemaElementInfo();
            // Turns the element's attribute strings into codes through the converter before the
            // getters are read.
            info.resolveValues(converter);
            assertTrue(info.getType() >= 0 && info.getSubType() >= 0 && info.getContentType() >= 0 && info.getTarget() >= 0);
            // Set.add returns false for a repeated key, so two elements with the same four codes
            // fail here.
            assertTrue(keys.add(info.getType() + "/" + info.getSubType() + "/" + info.getContentType() + "/" + info.getTarget()));
            // Instance content maps to the instance factory, provider content to the provider
            // factory, and any other content type to the template factory.
            Class factory = info.getContentType() == NdRomSchemaConstants.CONTENT_TYPE_INSTANCE ? NdPromInstanceItemFactory.class
                : info.getContentType() == NdRomSchemaConstants.CONTENT_TYPE_PROVIDER ? NdPromProviderItemFactory.class
                : NdPromTemplateItemFactory.class;
            assertEquals(factory, elements[i].getItemFactory().getClass());
        }
        // The elements must include a generic type with subtype 0, provider content and repository
        // target.
        assertTrue(keys.contains(NdRomSchemaConstants.TYPE_GENERIC + "/0/" + NdRomSchemaConstants.CONTENT_TYPE_PROVIDER + "/" + NdRomSchemaConstants.TARGET_REPOSITORY));

        Set families = new HashSet();
        NdPromEntityConfig[] entities = config.getPromEntityConfig();
        for (int i = 0; i < entities.length; i++) {
            entities[i].initializeIntValue(converter);
            // Each family may appear on only one entity.
            assertTrue(families.add(entities[i].getFamily()));
            // Content types 1 through 3 are each checked, and the entity's family is used as the
            // failure message.
            for (int contentType = 1; contentType <= 3; contentType++) {
                assertTrue(entities[i].getFamily(), keys.contains(entities[i].getType() + "/" + entities[i].getSubType() + "/" + contentType + "/" + entities[i].getTarget()));
            }
            // The content factory is optional; when one is present, its Java class must be set.
            if (entities[i].getPromEntityContentFactory() != null) {
                assertNotNull(entities[i].getPromEntityContentFactory().getJavaClass());
            }
        }
        NdPromProviderConfig[] providers = config.getPromProviderConfig();
        for (int i = 0; i < providers.length; i++) {
            providers[i].resolveTypeCodes(converter);
            // Class.forName throws if the provider name is not on the classpath, which fails the
            // test.
            assertNotNull(Class.forName(providers[i].getProviderName()));
        }
    }
}
