/*
 * Repository item entry usable wherever a project entry is expected; it adds no behavior and
 * passes its workspace item, root folder and connection context unchanged to RomMutableItemImpl.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomProject;

/**
 * Repository item entry that also implements the NdRomProject interface.
 */
public class RomProjectEntry extends RomMutableItemImpl implements NdRomProject
{
   public RomProjectEntry(
      NdWorkspaceItem wi,
      NdRomDirectory rootFolder,
      NdRomConnectionContext ctx
   )
   {
      super(wi, rootFolder, ctx);
   }
}
