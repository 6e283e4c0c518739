/*
 * Presents the child directories of one repository directory as an indexed list of
 * NdInnovatorRepositoryDirectory wrappers. An NdListView maps the caller's index to a position
 * among the child directories and supplies the count. The default view maps each index to itself
 * and counts the directories. Each count and item call rereads the directory's entries, so results
 * follow the repository's current contents.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

public class NdInnovatorRepositoryDirectoryList
   {
   public int getCount()
      {
      return(this.getView().getCount());
      }
   
   /**
    * Walks the entries in order, counting only directories, and wraps the one at the mapped
    * position. For example, entries [file, dirA, file, dirB] with the default view give getItem(1)
    * = dirB. An index of 2 or more, or a negative one, matches nothing and throws
    * ArrayIndexOutOfBoundsException.
    */
   public com.quarilix.template.deploy.NdInnovatorRepositoryDirectory getItem(int index)
      {
      index = this.getView().getListIndex(index);
      int curIndex = 0;
      NdRepositoryEntry[] entries;
      NdRepositoryDirectory directory = null;
      try
         {
         entries = this.directory.getRepositoryEntries();
         }
      catch (NdRepositoryException exc)
         {
         throw new NdRepositoryRuntimeException(exc);
         }
      for (int i=0; i<entries.length; i++)
         {
         if (entries[i] instanceof NdRepositoryDirectory)
            {
            if (curIndex == index)
               {
               directory = (NdRepositoryDirectory)entries[i];
               break;
               }
            else
               {
               curIndex++;
               }
            }
         }
      if (directory == null)
         throw (new ArrayIndexOutOfBoundsException(index));
   
      // A new wrapper is created on every call, with this list's parent wrapper as its parent.
      return(new InnovatorDirectory(repository,parentDirectory,directory));
      }

   /**
    * Name lookup goes through InnovatorDirectory.lookupDirectory with this list's directory and
    * parent, bypassing the view.
    */
   public com.quarilix.template.deploy.NdInnovatorRepositoryDirectory getItemByDirectoryName(String directoryName)
      {
      return(InnovatorDirectory.lookupDirectory(this.repository, this.directory, this.parentDirectory,directoryName));
      }

   /**
    * Default list view over the sub-directories of the repository directory
    */
   private class DirectoryListView implements NdListView
      {
      public int getListIndex(int listIndex)
         {
         return(listIndex);
         }
   
      /**
       * Counts only entries that are directories, the same filter that getItem applies, so the
       * count and the valid indexes agree for unchanged contents.
       */
      public int getCount()
         {
         NdRepositoryEntry[] entries;
         try
            {
            entries = directory.getRepositoryEntries();
            }
         catch (NdRepositoryException exc)
            {
            throw new NdRepositoryRuntimeException(exc);
            }
         int numItems = 0;
         for (int i=0; i<entries.length; i++)
            {
            if (entries[i] instanceof NdRepositoryDirectory)
               numItems = numItems + 1;
            }
         return(numItems);
         }
      }
   
   private void initView()
      {
      this.view = new DirectoryListView();
      }

   /**
    * Lists the directory that parentDirectory wraps; items made from it get that wrapper as their
    * parent.
    */
   NdInnovatorRepositoryDirectoryList(NdInnovatorRepository repository, InnovatorDirectory parentDirectory)
      {
      this.initView();
      this.repository = repository;
      this.parentDirectory = parentDirectory;
      this.directory = parentDirectory.getDirectory();
      }
   
   /**
    * Used for the repository root: there is no parent wrapper, so items are created with a null
    * parent.
    */
   NdInnovatorRepositoryDirectoryList(NdInnovatorRepository p_repository, NdRepositoryDirectory p_directory)
      {
      this.initView();
      this.repository = p_repository;
      this.parentDirectory = null;
      this.directory = p_directory;
      }
   
   private NdListView view;
   private NdRepositoryDirectory directory;
   private InnovatorDirectory parentDirectory;
   private NdInnovatorRepository repository;
   
   public NdListView getView()
      {
      return(this.view);
      }
   
   /**
    * Null is refused; together with initView in both constructors, this keeps the view non-null
    * for getCount and getItem.
    */
   public void setView(NdListView value)
      {
      if (value == null)
         throw (new IllegalArgumentException(NdStrings.getString("ListViewIsNull")));
      this.view = value;
      }
   
   }
