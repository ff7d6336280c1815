package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.dictionary.IDictionaryProvider;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineChild;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Model for the pipeline dictionary
 * <p>
 * This wraps a pipeline child element and provides the dictionary
 * properties written at that element, if the element has a
 * dictionary provider adapter.
 * </p>
 */
public class PipelineDictionaryProvider
{
  /**
   * Dictionary property name access comparator
   */
  private static Comparator accessPropertyComparator = new AccessPropertyComparator();

  /**
   * Pipeline child
   */
  private CartridgePipelineChild pipelineChild;

  /**
   * Constructor
   *
   * @param pipelineChild pipeline child to access
   */
  public PipelineDictionaryProvider(CartridgePipelineChild pipelineChild)
  {
    // The child is kept by reference; properties are read from it on each call.
    this.pipelineChild = pipelineChild;
  }

  /**
   * Returns the dictionary properties ordered by name
   */
  public List getAccessProperties()
  {
      // check whether the pipeline element provides access to dictionary
    IDictionaryProvider dictionaryProvider = (IDictionaryProvider) pipelineChild.getAdapter(IDictionaryProvider.class);
    // Children without a dictionary provider adapter yield an empty list.
    if (dictionaryProvider != null)
    {
      try
      {
        // request access set
        DictionaryAccessSetManager dictionaryAccessSetManager = DictionaryAccessSetManager.getInstance();

        // order write accesses by property name
        DictionaryAccess[] writeAccesses = dictionaryAccessSetManager.getAccessSet(pipelineChild, null).getWriteAccesses();
        List properties = new ArrayList(writeAccesses.length);
        for (int i = 0; i < writeAccesses.length; i++)
        {
          properties.add(writeAccesses[i].getObjectPathVariable());
        }
        // Sorting uses String.compareTo, which is case-sensitive, so "Basket" comes before
        // "address".
        Collections.sort(properties, accessPropertyComparator);

        return properties;
      }
      catch (CoreException e)
      {

        // log, but continue
        VPMPlugin.log(e);
      }
    }

    // Returned when there is no provider or the access set could not be read; this shared list is
    // immutable.
    return Collections.EMPTY_LIST;
  }

  /**
   * Object property info comparator
   * <p>
   * This sorts the comparable object property info elements by name.
   * </p>
   */
  private static class AccessPropertyComparator implements Comparator
  {
    /**
     * Compare by single object path name
     *
     * @param o1 first object property info
     * @param o2 second object property info
     * @return comparison result code
     */
    public int compare(Object o1, Object o2)
    {
      ObjectPathVariable v1 = (ObjectPathVariable) o1;
      ObjectPathVariable v2 = (ObjectPathVariable) o2;
      // Both single object path names must be non-null for the comparison.
      return v1.getSingleObjectPathName().compareTo(v2.getSingleObjectPathName());
    }
  }
}
