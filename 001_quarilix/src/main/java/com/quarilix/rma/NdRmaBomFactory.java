package com.quarilix.rma;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.util.NdPromProjectUtil;

public class NdRmaBomFactory
{
    /**
     * The project must be an EmbeddedRmaProjectImpl backed by an NdPromRulesProject, and the
     * parent must be a RepositoryDirectory; otherwise the casts throw. The item is saved before
     * the wrappers are built. ROM and resource failures are rethrown as NdRMAException.
     */
    public static NdRmaBom newXmlBom(
        NdRmaProject project,
        NdRmaDirectory parent,
        String name,
        String schema)
        throws NdRMAException
    {
        NdRmaBom bom = null;

        try {
            //
            // Get the internalPromProject from the project and cast it to NdPromRulesProject.
            //
            NdPromRulesProject promProject = (NdPromRulesProject)((EmbeddedRmaProjectImpl)project).getInternalPromProject();

            //
            // Create the new bom item.
            //
            NdPromItem entry = createBomItem(promProject, (NdPromDirectory)((RepositoryDirectory)parent).getEntry(),
                name, schema);

            //
            // Create a NdRmaBom file for the item.
            //
            NdRmaBomFileImpl bomFile = new NdRmaBomFileImpl(entry, project, parent);

            //
            // Create a NdRmaBom for the NdRmaBom file.
            //
            bom = new NdRmaBomImpl(bomFile, promProject.getBomSupport());
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } catch (NdResourceException e) {
            throw new NdRMAException(e);
        }

        return bom;
    }

    /**
     * Creates the BOM in the project's default folder. If there is none, this throws before
     * anything is created.
     */
    public static NdRmaBom newXmlBom(NdRmaProject project, String name, String schema)
        throws NdRMAException
    {
        //
        // get the default project folder
        //
        NdRmaDirectory parentDir = ((EmbeddedRmaProjectImpl)project).getDefaultProjectFolder();

        //
        // if there is no default project folder, throw exception
        //
        if (parentDir == null) {
            throw new NdRMAException(NdStrings.getString("DefaultProjectFolderNoExist"));
        }
        //
        // create the bom
        //
        return newXmlBom(project, parentDir, name, schema);
    }

    /**
     * The content gets its name and schema and the item joins its parent directory before save,
     * which is the last step.
     */
    private static NdPromItem createBomItem(
        NdPromRulesProject promProject,
        NdPromDirectory parentDir,
        String name,
        String schema)
        throws NdRomException, NdResourceException
    {
        //
        // create external bom content
        //
        NdPromExternalBomContent bomContent = NdPromBomConstructContentFactory.newExternalBomContent(promProject, 
            24);

        //
        // set name
        //
        bomContent.setNameContent(NdPromTextContentFactory.newTextContent(name));

        //
        // get the class provider resource
        //
        NdDefXmlClassProviderResource xmlCpr =
            (NdDefXmlClassProviderResource)bomContent.getClassProviderResource();

        //
        // add the given schema
        //
        xmlCpr.addXmlSchemaContent(name, schema);

        //
        // create an item
        //
        NdPromItem bomEntry = NdPromProjectUtil.newItem((NdPromItemContent)bomContent, promProject);

        //
        // add to parent directory
        //
        parentDir.addItem(bomEntry);

        //
        // set the class provider resource
        //
        bomContent.setClassProviderResource(xmlCpr);

        //
        // store the item
        //
        bomEntry.save();

        //
        // return the item
        //

        return bomEntry;
    }
}
