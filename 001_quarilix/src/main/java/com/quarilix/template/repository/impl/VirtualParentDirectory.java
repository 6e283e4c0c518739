/*
 * Wraps a repository directory that acts as the parent of a single project, and lets callers act
 * on that one project entry only. Calls that create, delete, rename or look up entries, or that
 * touch management properties, always throw NdRomException. Entry-set operations first pass
 * through validateEntrySet, which admits only an explicit set holding the one matching entry, and
 * then defer to the superclass. Versioned lookup and promotion go straight to the underlying
 * versioning directory and unwrap or rewrap entries along the way.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomDirectoryOperation;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntrySet;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;

/**
 * A class that represents a parent of a project in a virtual folder.
 *
 */
public class VirtualParentDirectory extends NdPromDirectoryImpl
{
  /**
   * Location of the single project entry this directory admits.
   */
  private NdLocation location;

  public VirtualParentDirectory( NdRomDirectory romDirectory, NdLocation loc, NdPromProject project )
  {
    super( romDirectory, null, project );
    location = loc;
  }

  /**
   * Check the given entry set to be sure that only the project is in the list
   * @param set the entry set to check
   * @throws NdRomException if the entry set isn't allowed
   */
  private void validateEntrySet( NdRomEntrySet set ) throws NdRomException
  {
    // Example: an explicit set with one entry at the stored location returns normally. A set with
    // two entries, an empty set, or a set whose class is not an NdRomExplicitEntrySet falls
    // through to the throw.
    if ( set instanceof NdRomExplicitEntrySet )
    {
      NdRomExplicitEntrySet explicitEntrySet = (NdRomExplicitEntrySet) set;
      if ( explicitEntrySet.getEntries().length == 1 )
      {
        // A null stored location accepts any single entry; otherwise the entry's location must
        // equal the stored one.
        if ( location == null || explicitEntrySet.getEntries()[0].getLocation().equals( location ) )
        {
          return; //allowed
        }
      }
    }
    //not allowed
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void addItem( NdPromItem item ) throws NdRomException
  {
    // Adding or removing items is refused outright, with the same message as every other refused
    // call.
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void removeItem( NdPromItem item ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void addLabel( String label, NdRomEntrySet entries ) throws NdRomException
  {
    // The guard runs before the superclass call, so a rejected set throws before any label is
    // touched.
    validateEntrySet( entries );
    super.addLabel( label, entries );
  }

  @Override
  public void removeLabel( String label, NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.removeLabel( label, entries );
  }

  @Override
  public NdRepositoryVersionLabel[][] getLabels( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    return super.getLabels( entries );
  }

  @Override
  public void checkOut( NdRomEntrySet entries ) throws NdRomException
  {
    // This uses the same guard-then-delegate pattern as the label methods. Check-out, cancel,
    // check-in, update, delete and restore reach the superclass only for the admitted entry.
    validateEntrySet( entries );
    super.checkOut( entries );
  }

  @Override
  public void cancelCheckOut( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.cancelCheckOut( entries );
  }

  @Override
  public void checkIn( String comment, NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.checkIn( comment, entries );
  }

  @Override
  public void update( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.update( entries );
  }

  @Override
  public void update( NdLocation loc, boolean nodeOnly ) throws NdRomException
  {
    // Dereferences the stored location, so this overload needs it to be non-null. A matching loc
    // is updated with nodeOnly passed as false, whatever the caller gave.
    if ( location.equals( loc ) )
    {
      //only the project refering to the parent is ok
      super.update( loc, false );
      return;
    }
    //not allowed
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void delete( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.delete( entries );
  }

  @Override
  public void restore( String versionId, NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.restore( versionId, entries );
  }

  @Override
  public NdRomEntry[] getEntriesByVersion( NdRomVersioningEntrySet entries ) throws NdRomException
  {
    // Validation guarantees a single entry before the steps below read entries.getEntries()[0].
    validateEntrySet( entries );//ensure we only have a project as entry
    // The underlying rom entry is cast to NdRomDirectory for the new set and later to
    // NdRomVersioningDirectory for the query, so it must implement both.
    NdRomDirectory thisRomDir = (NdRomDirectory) getRomEntry();
    String[] possibleVersionIds = entries.getVersionIds();

    // The entry must be an NdPromEntry; its underlying rom entry, not the wrapper, is what the
    // versioning directory receives.
    NdRomEntry projRef = ( (NdPromEntry) entries.getEntries()[0] ).getRomEntry();
    // Carries the caller's version ids unchanged; only the entry list is replaced, by the
    // unwrapped project entry.
    NdRomVersioningEntrySet rom = new NdRomVersioningEntrySet( thisRomDir, false, new NdRomEntry[] { projRef }, possibleVersionIds );
    // The next line casts res[0] to NdRomProject, so the result must hold at least one entry, the
    // first being a project; any further results are dropped.
    NdRomEntry res[] = ( (NdRomVersioningDirectory) getRomEntry() ).getEntriesByVersion( rom );

    NdPromProjectFactory projFact = getProject().getRomConnectionContext().getProjectFactory();
    // The raw project is passed through the project factory from the connection context, and the
    // factory's result is returned as a one-element array.
    return new NdRomEntry[] { projFact.createProject( (NdRomProject) res[0] ) };
  }

  @Override
  public NdRepositoryVersionResultSet[] getStatusInfos( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    return super.getStatusInfos( entries );
  }

  @Override
  public NdRepositoryEntryLockInfo[] getLockInfos( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    return super.getLockInfos( entries );
  }

  @Override
  public NdRomEntry[] getOutdatedEntries( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    return super.getOutdatedEntries( entries );
  }

  @Override
  public NdRepositoryVersionResultSet[] getOutdatedStatusInfos( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    return super.getOutdatedStatusInfos( entries );
  }

  @Override
  public void releaseCheckedOutEntries( String comment, NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    super.releaseCheckedOutEntries( comment, entries );
  }

  @Override
  public NdRomEntry promote( NdRomEntry romEntry ) throws NdRomException
  {
    // Promotion is accepted only for an entry at the stored location. That entry must be an
    // NdPromEntry, and the underlying versioning directory promotes its unwrapped rom entry.
    if ( location.equals( romEntry.getLocation() ) )
    {
      return ( (NdRomVersioningDirectory) getRomEntry() ).promote( ( (NdPromEntry) romEntry ).getRomEntry() );
    }
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public NdRomDirectory createDirectory( String name, boolean createDelivery ) throws NdRomException
  {
    // Every creation overload is refused, whatever name or location is given.
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public NdRomDirectory createDirectory( NdLocation loc, boolean createDelivery ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public NdRomItem createItem( String name, String typeId, NdRepositoryEntryAttribute[] attributes, boolean deliver ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void deleteEntry( String name ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void setDisplayName( String name ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void setProtected( boolean isProtected, NdRomEntrySet entries ) throws NdRomException
  {
    // Protection follows the same guard: only the admitted entry can be protected or unprotected.
    validateEntrySet( entries );
    super.setProtected( isProtected, entries );
  }

  @Override
  public NdRomEntry[] getEntries() throws NdRomException
  {
    // Callers that iterate the children see none, while lookups by name or location throw instead
    // of returning null.
    return new NdPromEntry[0]; //always empty.
  }

  @Override
  public NdRomEntry lookupEntry( String displayName ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public NdRomEntry lookupEntry( NdLocation loc ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public boolean hasEntries() throws NdRomException
  {
    return true; //reported as non-empty although getEntries() returns nothing
  }

  @Override
  public NdRepositoryVersionHistory[][] getHistories( NdRomEntrySet entries ) throws NdRomException
  {
    validateEntrySet( entries );
    return super.getHistories( entries );
  }

  @Override
  public boolean isOperationAllowed( NdRomDirectoryOperation romDirectoryOperation, NdRomEntry romEntry ) throws NdRomException
  {
    // Not guarded: the superclass answers for any entry, including entries validateEntrySet would
    // reject.
    return super.isOperationAllowed( romDirectoryOperation, romEntry );
  }

  @Override
  public void resetEntries() throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public boolean isGloballyDeletedItemsDirectory()
  {
    // Returns false without consulting the superclass.
    return false;
  }

  @Override
  public void accept( NdPromProjectVisitor visitor ) throws NdRomException
  {
    super.accept( visitor );
  }

  @Override
  public NdInstantiation getEntryManagementProperties() throws NdRomException
  {
    // Management properties can be neither read nor written here; both accessors throw.
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }

  @Override
  public void setEntryManagementProperties( NdInstantiation properties ) throws NdRomException
  {
    throw new NdRomException( NdStrings.getString( "IllegalOperationForVirtualProjectParentDirectory" ) );
  }
}
