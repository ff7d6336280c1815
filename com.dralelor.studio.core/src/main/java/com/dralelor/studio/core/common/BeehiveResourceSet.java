/*
 * Holds a set of resources as an array and returns filtered copies of its files and containers. An
 * empty set leaves resources null; isEmpty tests for that, and the getters then return shared
 * empty arrays.
 */
package com.dralelor.studio.core.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class BeehiveResourceSet
{

  /**
   * Shared zero-length arrays, also used as the typed templates for toArray.
   */
  private static final IResource[] EMPTY_RESOURCE_ARRAY = new IResource[0];

  private static final IFile[] EMPTY_FILE_ARRAY = new IFile[0];

  private static final IContainer[] EMPTY_FOLDER_ARRAY = new IContainer[0];

  IResource[] resources = null;

  BeehiveResourceSet( Set _set )
  {
    if ( !_set.isEmpty() )
    {
      // Array order follows the set's iteration order; an element that is not an IResource makes
      // toArray throw ArrayStoreException.
      resources = (IResource[])_set.toArray( EMPTY_RESOURCE_ARRAY );
    }
  }

  public boolean isEmpty()
  {
    if ( resources == null )
      return true;
    return false;
  }

  public IResource[] getResources()
  {
    return resources != null ? resources : EMPTY_RESOURCE_ARRAY;
  }

  /**
   * Returns a new array on each call holding only the IFile entries, in stored order.
   */
  public IFile[] getFiles()
  {
    if ( resources != null )
    {
      List _list = new ArrayList( resources.length );
      for ( int i = 0; i < resources.length; i++ )
      {
        if ( resources[i] instanceof IFile )
          _list.add( resources[i] );
      }
      return (IFile[])_list.toArray( EMPTY_FILE_ARRAY );
    }
    else
      return EMPTY_FILE_ARRAY;
  }

  /**
   * IContainer covers projects and the workspace root as well as folders, so all of these are
   * returned.
   */
  public IContainer[] getFolders()
  {
    if ( resources != null )
    {
      List _list = new ArrayList( resources.length );
      for ( int i = 0; i < resources.length; i++ )
      {
        if ( resources[i] instanceof IContainer )
          _list.add( resources[i] );
      }
      return (IContainer[])_list.toArray( EMPTY_FOLDER_ARRAY );
    }
    else
      return EMPTY_FOLDER_ARRAY;
  }

}
