/*
 * Shows a BeehiveElement's properties in the Eclipse properties view on top of
 * AbstractPropertySourceAdapter. An existing element gets the superclass descriptors, switched to
 * read-only mode when the element is read-only. An element that no longer exists gets the
 * debugging descriptors, and then only when the debug flag is on. Values for resource delegates
 * and the "_" debugging ids are answered here, and every other id goes to the doGetPropertyValue
 * hook. Writes are bracketed by element change start and finish. Lookup failures are logged and
 * give an empty or null result.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property source adapters are used to handle the display and modification of attributes for java objects in a uniform
 * fashion.
 * 
 */
public abstract class BeehivePropertySourceAdapter extends AbstractPropertySourceAdapter implements IPropertySourceExtension, IAdaptable
{
  public static final String PROP_ID_NAME = "name";

  public BeehivePropertySourceAdapter( BeehiveElement beehiveElement )
  {
    super( beehiveElement );
  }

  /**
   * Seven descriptors whose ids must match the "_" branches of getPropertyValue;
   * getNonComparablePropertyIds reuses this list.
   */
  protected List getDebuggingPropertyDescriptors()
  {
    List descriptors = new ArrayList( 5 );
    descriptors.add( new PropertyDescriptor( "_identifyingName", "Identifying Name" ) );
    descriptors.add( new PropertyDescriptor( "_handleIdentifier", "Handle Identifier" ) );
    descriptors.add( new PropertyDescriptor( "_workingCopy", "Working Copy" ) );
    descriptors.add( new PropertyDescriptor( "_cartridge", "Belongs To Cartridge" ) );
    descriptors.add( new PropertyDescriptor( "_parent", "Parent" ) );
    descriptors.add( new PropertyDescriptor( "_hashCode", "Hash Code" ) );
    descriptors.add( new PropertyDescriptor( "_isDeleted", "Is deleted" ) );
    return descriptors;
  }

  public BeehiveElement getElement()
  {
    return (BeehiveElement)getInput();
  }

  public Object getEditableValue()
  {
    return getElement();
  }

  /**
   * Final, so subclasses supply descriptors through the superclass rather than by overriding this
   * method.
   */
  public final IPropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      if ( getElement().exists() )
      {
        IPropertyDescriptor[] descriptors = super.getPropertyDescriptors();
        if ( getElement().isReadOnly() )
        {
          return setPropertyDescriptorsInReadOnlyMode( descriptors );
        }
        else
        {
          return descriptors;
        }
      }
      else
      { // element does not exists, give a different set of descriptosr
        // Debugging descriptors appear only for elements that do not exist; they are grouped under
        // one category and marked expert.
        if ( BeehivePlugin.DEBUG_ADDITIONAL_PROPERTY_DESCRIPTORS )
        {
          List descriptors = getDebuggingPropertyDescriptors();
          if ( descriptors != null )
          {
            for ( Iterator iter = descriptors.iterator(); iter.hasNext(); )
            {
              PropertyDescriptor propertyDescriptor = (PropertyDescriptor)iter.next();
              propertyDescriptor.setCategory( "** Internal Debugging Properties **" );
              propertyDescriptor.setFilterFlags( EXPERT_FILTER );
            }
            return (IPropertyDescriptor[])descriptors.toArray( new IPropertyDescriptor[0] );
          }
        }
        return new IPropertyDescriptor[0];
      }
    }
    catch ( Throwable t )
    {
      // Any failure, including a null element, is logged, and the view receives an empty array.
      BeehivePlugin.log( t ); // catch a null exception here
      return new IPropertyDescriptor[0];
    }
  }

  /**
   * Adds one descriptor per property of the element's resource and groups them under "Resource
   * Properties". Each descriptor's id is a ResourcePropertyDescriptorDelegate, so getPropertyValue
   * reads the value from the resource's own property source. Nothing is added when there is no
   * resource or no property source.
   */
  public void fillPropertyDescriptorsForResource( List children )
  {
    // get the resource for this element
    IResource res = AdapterTool.getResource( getInput() );
    if ( res == null )
      return;

    // get the property source adapter for the resource
    IPropertySource propertySource = AdapterTool.getPropertySourceAdapter( res );
    if ( propertySource == null )
      return;

    // for each property of the resource create a new property descriptor
    IPropertyDescriptor[] resourcePropertyDescriptors = propertySource.getPropertyDescriptors();
    for ( int i = 0; i < resourcePropertyDescriptors.length; i++ )
    {
      // create a custom property descriptor to fetch the value of the resource property
      PropertyDescriptor desc =
        new PropertyDescriptor( new ResourcePropertyDescriptorDelegate( propertySource,
          resourcePropertyDescriptors[i].getId() ), resourcePropertyDescriptors[i].getDisplayName() );
      desc.setLabelProvider( resourcePropertyDescriptors[i].getLabelProvider() );
      desc.setHelpContextIds( resourcePropertyDescriptors[i].getHelpContextIds() );
      desc.setCategory( "Resource Properties" );
      children.add( desc );
    }
  }

  public final Object getPropertyValue( Object id )
  {
    try
    {
      // Delegates are tested first, then the debugging ids, and every other id falls through to
      // doGetPropertyValue; a null id fails at id.equals, the error is logged, and the method
      // returns null.
      if ( id instanceof ResourcePropertyDescriptorDelegate )
      {
        return ( (ResourcePropertyDescriptorDelegate)id ).getValue();
      }
      else if ( id.equals( "_identifyingName" ) )
        return getElement().getIdentifyingName();
      else if ( id.equals( "_handleIdentifier" ) )
        return getElement().getHandleIdentifier();
      else if ( id.equals( "_workingCopy" ) )
        return new Boolean( getElement().isWorkingCopy() );
      else if ( id.equals( "_cartridge" ) )
      {
        Cartridge c = getElement().getCartridge();
        // When the element has no cartridge, the value is an empty string instead of null.
        return c != null ? c.getIdentifyingName() : ""; //$NON-NLS-1$
      }
      else if ( id.equals( "_parent" ) )
        return getElement().getParent();
      else if ( id.equals( "_hashCode" ) )
        return new Integer( getElement().hashCode() );
      else if ( id.equals( "_isDeleted" ) )
        return new Boolean( !getElement().exists() );
      else
        return doGetPropertyValue( id );
    }
    catch ( Throwable t )
    {
      BeehivePlugin.log( t ); // catch a null exception here
      return null;
    }
  }

  /**
   * Hook for subclass property values; the default answers null for every id.
   */
  protected Object doGetPropertyValue( Object id ) throws CoreException
  {
    return null;
  }

  /**
   * Only BeehiveElement.class is answered; any other adapter type gives null.
   */
  public Object getAdapter( Class adapter )
  {
    if ( adapter == BeehiveElement.class )
      return getElement();
    else
      // wrong call, not handled
      return null;
  }

  public Object getMainProperty()
  {
    return null;
  }

  /**
   * With the default main property of null, this asks getPropertyDescriptorByID for a null id.
   */
  public IPropertyDescriptor getMainPropertySourceDescriptor()
  {
    return getPropertyDescriptorByID( getMainProperty() );
  }

  public Object getMainPropertyValue()
  {
    if ( getMainProperty() != null )
      return getPropertyValue( getMainProperty() );
    else
      return null;
  }

  /**
   * Writes to a read-only element are ignored without notice. The finish call sits in finally, so
   * it pairs with the start call even when the superclass setter throws.
   */
  public final void setPropertyValue( Object id, Object value )
  {
    if ( !getElement().isReadOnly() )
    {
      try
      {
        getElement().startBeehiveElementChange();
        super.setPropertyValue( id, value );
      }
      finally
      {
        getElement().finishBeehiveElementChange();
      }
    }
  }

  public void setMainProperty( Object newValue )
  {
    if ( getMainProperty() != null )
      setPropertyValue( getMainProperty(), newValue );
  }

  /**
   * Builds a new list each call from the ids of the debugging descriptors, so the caller may
   * change it.
   */
  public List getNonComparablePropertyIds()
  {
    List l = new ArrayList();

    // fill in debugging properties.
    List debugging = getDebuggingPropertyDescriptors();
    for ( Iterator iter = debugging.iterator(); iter.hasNext(); )
    {
      l.add( ( (IPropertyDescriptor)iter.next() ).getId() );
    }

    return l;
  }

  public List getEqualityTestPropertyIds()
  {
    return Collections.EMPTY_LIST;
  }

  public List getUIOnlyPropertyIds()
  {
    return Collections.EMPTY_LIST;
  }

  /**
   * Collects the descriptors whose id is in getEqualityTestPropertyIds, in descriptor order. For
   * example, ids ["name"] against descriptors name and size gives only the name descriptor. A
   * repeated id in the list adds its descriptor twice.
   */
  public List getMainSimilarPropertyDescriptors()
  {
    // get the property descriptor corresponding with the set of property ids to test for equality
    List ids = getEqualityTestPropertyIds();
    if ( ids == null || ids.isEmpty() )
    {
      return Collections.EMPTY_LIST;
    }
    else
    {
      List l = new ArrayList( ids.size() );
      IPropertyDescriptor[] desc = getPropertyDescriptors();
      for ( int i = 0; i < desc.length; i++ )
      {
        for ( Iterator iter = ids.iterator(); iter.hasNext(); )
        {
          Object id = iter.next();
          if ( id.equals( desc[i].getId() ) )
            l.add( desc[i] );
        }
      }
      return l;
    }
  }

  public List getSecondarySimilarPropertyDescriptors()
  {
    return Collections.EMPTY_LIST;
  }

  public Set getSimilarChildrenElements()
  {
    return Collections.EMPTY_SET;
  }

  public int getLayout( Object object )
  {
    return LAYOUT_VERTICAL;
  }

  public IAction[] getActions( Object object )
  {
    return null;
  }

  protected void handleException( String msg, Object data, Exception e )
  {
    // Other exceptions are wrapped in a BeehiveCoreException tied to this element, with the
    // message of the reason that ExceptionHandler.getActualReason finds.
    if ( !( e instanceof BeehiveCoreException ) )
      e = new BeehiveCoreException( getElement(), ExceptionHandler.getActualReason( e ).getLocalizedMessage(), e );
    super.handleException( msg, data, e );
  }

  protected IContentAssistProcessor getContentAssistProcessor()
  {
    return null;
  }

  /**
   * A delegate to delay the fetching of a resource property value until it is needed.
   * 
   */
  class ResourcePropertyDescriptorDelegate
  {
    private final IPropertySource propertySource;
    private final Object id;

    ResourcePropertyDescriptorDelegate( IPropertySource propertySource, Object id )
    {
      this.propertySource = propertySource;
      this.id = id;
    }

    /**
     * Asks the resource's property source again on every call, so the value reflects the resource
     * at that moment.
     */
    public Object getValue()
    {
      return propertySource.getPropertyValue( id );
    }
  }

}
