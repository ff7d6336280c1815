/*
 * Serves as the root edit part of a pipeline editor, building a layered pane whose content layer
 * is a grid figure and adding text, connector-text, problem-annotation, text-node and info layers
 * beside the connection layer. Layer lookups with Integer keys are answered from this part's own
 * map before the pane. Pipeline change events reach elementChange, run on the UI thread through
 * syncExec, and are walked recursively by handleEvent to refresh matching edit parts. Font,
 * preference and default-locale listeners are registered in createFigure and removed in
 * deactivate. Font changes are routed to layers through textLayerFonts, and preference changes
 * re-apply the grid settings.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.IDefaultLocaleChangeListener;
import com.dralelor.studio.view.LocalizedStringPreferences;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.PipelineViewer;
import com.dralelor.studio.vpm.editor.edit.figures.GridFigure;
import com.dralelor.studio.vpm.editor.edit.figures.IEditorLayers;
import com.dralelor.studio.vpm.editor.edit.figures.ITextLayerLocationOffset;
import com.dralelor.studio.vpm.editor.edit.figures.SimpleHTMLFigure;
import com.dralelor.studio.vpm.editor.edit.figures.TextLayer;
import com.dralelor.studio.vpm.editor.edit.policies.PipelineLayoutEditPolicy;
import com.dralelor.studio.vpm.editor.edit.tools.PipelineEditorMarqueeDragTracker;
import com.dralelor.studio.vpm.preferences.VPMFonts;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.DelegatingLayout;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gef.tools.DeselectAllTracker;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public final class PipelineEditPart extends AbstractBeehiveElementEditPart
                                    implements    IBeehiveElementChangeListener
{
  final static ManhattanConnectionRouter MANHATTEN_ROUTER = new ManhattanConnectionRouter();

  /**
   * Shared by every instance; initializeConnectionLayer puts it on the connection layer.
   */
  final static BendpointConnectionRouter BENDPOINT_ROUTER = new BendpointConnectionRouter();

  /**
   * Layers this part creates itself. getLayer consults it before the pane only when the key is an
   * Integer.
   */
  private Map            selfHostedLayers  = new HashMap( 3 );

  private GridFigure     mainGridFigure    = null;

  private ITreeContentProvider beehiveContentProvider  = null;

  private ILabelProvider beehiveLabelProvider  = null;

  /**
   * Maps a layer id to the font-registry key whose change must re-font that layer; filled by
   * createTextLayer, createFigure and initializeConnectionLayer, and read by fontChangedListener.
   */
  Map textLayerFonts  = new HashMap( 3 );

  /**
   * On a default-locale change the children are rebuilt, so their localized labels are created
   * again.
   */
  private IDefaultLocaleChangeListener defaultLocaleChangeListener  = new IDefaultLocaleChangeListener()
  {
    public void defaultLocaleChanged( Locale oldLocale, Locale newLocale )
    {
      refreshRecursive( PipelineEditPart.this );
    }
  };

  /**
   * A change of the default font key re-fonts the root figure; each registered layer whose key
   * equals the changed property then gets the new font on its whole subtree and is revalidated.
   */
  private IPropertyChangeListener    fontChangedListener  = new IPropertyChangeListener()
  {
    public void propertyChange( PropertyChangeEvent event )
    {
      if ( event.getProperty().equals( "com.dralelor.studio.vpm.font.default" ) )
      {
        ( ( GraphicalEditPart ) getRoot() ).getFigure().setFont( VPMFonts.getFont( "com.dralelor.studio.vpm.font.default" ) );
      }

      for ( Object layerId : textLayerFonts.keySet() )
      {
        IFigure layer = getLayer( layerId );

        // A layer id without a figure, such as the connection layer before it exists, is skipped.
        if ( layer == null )
        {
            continue;
        }
        String  property  = ( String ) textLayerFonts.get( layerId );

        if ( !event.getProperty().equals( property ) )
        {
          continue;
        }
        setFont( layer, VPMFonts.getFont( property ) );

        layer.revalidate();
      }

    }

    // The font is pushed depth-first. An SimpleHTMLFigure gets the font itself, but its children
    // keep their own.
    void setFont( IFigure figure, Font font )
    {
      figure.setFont( font );

      if ( figure instanceof SimpleHTMLFigure )
      {
        return;
      }

      for ( IFigure child : ( List<IFigure> ) figure.getChildren() )
      {
        setFont( child, font );
      }

    }
  };

  private PreferenceStoreListener preferencesListener = new PreferenceStoreListener();

  /**
   * Also registered as a marker change listener in the constructor, so it is notified alongside
   * the marker handler.
   */
  private PipelineProblemReporter       pipelineProblemReporter = new PipelineProblemReporter( this );

  /**
   * Owned by this part: it is disposed when initializeGridFigure replaces it and in removeNotify.
   */
  private Color gridColor;

  /**
   * Visits children before their parent, then revalidates and repaints each figure, so the whole
   * subtree is laid out and drawn again.
   */
  static void refreshRecursive( IFigure figure )
  {
    for ( IFigure child : ( List<IFigure> ) figure.getChildren() )
    {
      refreshRecursive( child );
    }
    figure.revalidate();
    figure.repaint();
  }

  /**
   * Drops every child of the given part through this part's removeChild, which also clears their
   * labels; refresh() then creates them again from the model.
   */
  void refreshRecursive( EditPart editPart )
  {
    if ( editPart == null )
    {
        return;
    }
    // The children are copied to an array because removeChild changes the live list during the
    // loop.
    Object[] children  = editPart.getChildren().toArray();

    for ( int i = 0; i < children.length; ++i )
    {
      removeChild( ( EditPart ) children[ i ] );
    }

    editPart.refresh();
  }

  public PipelineEditPart( CartridgePipeline model )
  {
    super( model );

    // Add markerChanged listeners
    PipelineMarkerChangeSupport  pcm  = new PipelineMarkerChangeSupport( this );
    pcm.addMarkerChangeListener( new PipelineEditorMarkerHandler( this ) );
    pcm.addMarkerChangeListener( pipelineProblemReporter );
  }

  public PipelineProblemReporter getPipelineProblemReporter()
  {
    return pipelineProblemReporter;
  }

  /**
   * A selection with mouse button 3 deselects everything instead of starting a marquee; every
   * other request gets the marquee tracker.
   */
  @Override
  public DragTracker getDragTracker( Request request )
  {

    if ( ( request instanceof SelectionRequest )
      && ( ( ( SelectionRequest ) request ).getLastButtonPressed() == 3 ) )
    {
      return new DeselectAllTracker( this );
    }

    return new PipelineEditorMarqueeDragTracker();
  }

  public CartridgePipeline getPipeline()
  {
    return ( CartridgePipeline ) getModel();
  }

  @Override
  protected List getModelChildren()
  {

    // Each node in the pipeline's node array becomes one child edit part, in array order.
    return Arrays.asList( getPipeline().getNodes() );
  }

  @Override
  protected void createEditPolicies()
  {
    // Installing null for the node and feedback roles leaves those roles without a policy on this
    // root part.
    installEditPolicy( EditPolicy.NODE_ROLE, null );
    installEditPolicy( EditPolicy.GRAPHICAL_NODE_ROLE, null );
    installEditPolicy( EditPolicy.SELECTION_FEEDBACK_ROLE, null );
    installEditPolicy( EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy() );
    installEditPolicy( EditPolicy.LAYOUT_ROLE, new PipelineLayoutEditPolicy() );
  }

  @Override
  protected IFigure createFigure()
  {
    // Create layered pane
    FreeformLayeredPane  pane  = new FreeformLayeredPane();
    // Removed again in deactivate.
    VPMPreferences.getPreferenceStore().addPropertyChangeListener( preferencesListener );
    // IEditorLayers
    IEditorLayers  layers  = new IEditorLayers()
    {
      @Override
      public IFigure getLayer( Object key )
      {
        return PipelineEditPart.this.getLayer( key );
      }
    };

    mainGridFigure = new GridFigure( layers );
    initializeGridFigure( mainGridFigure );

    // The extra layers are added to the connection layer's parent, so they stack above it in the
    // order they are added here.
    IFigure connectionLayer  = getLayer( LayerConstants.CONNECTION_LAYER ).getParent();

    // Index 0 places the grid content layer below every other layer of the pane.
    pane.add( mainGridFigure, IEditorLayers.CONTENT_LAYER, 0 );

    // Node text is black, offset 5 by 5 pixels by default, with no offset for particular
    // positions.
    createTextLayer( layers, connectionLayer, IEditorLayers.TEXT_LAYER, ColorConstants.black, "com.dralelor.studio.vpm.font.default", new IFigure[] { mainGridFigure }, new ITextLayerLocationOffset()
    {
      Dimension  defaultOffset  = new Dimension( 5, 5 );

      @Override
      public Dimension getOffset()
      {
        return defaultOffset;
      }

      @Override
      public Dimension getOffset( int offsetPosition )
      {
        return null;
      }
    } );

    // Connector text is gray, has no default offset, and moves 10 pixels down only for NORTH_EAST
    // and NORTH_WEST positions; for every other position the offset is null.
    createTextLayer( layers, connectionLayer, IEditorLayers.CONNECTION_TEXT_LAYER, ColorConstants.gray, "com.dralelor.studio.vpm.font.connector", new IFigure[] { mainGridFigure }, new ITextLayerLocationOffset()
    {
      Dimension  defaultOffset  = new Dimension( 0, 0 );

      Dimension  connectorOffset  = new Dimension( 0, 10 );

      @Override
      public Dimension getOffset()
      {
        return defaultOffset;
      }

      @Override
      public Dimension getOffset( int offsetPosition )
      {
        if ( offsetPosition == PositionConstants.NORTH_EAST || offsetPosition == PositionConstants.NORTH_WEST )
        {
          return connectorOffset;
        }

        return null;
      }
    } );

    // create an annotationLayer for problems
    IFigure  figure  = new FreeformLayer();
    connectionLayer.add( figure );
    selfHostedLayers.put( IEditorLayers.PROBLEM_ANNOTATION_LAYER, figure );

    // create an textLayer for Text
    figure = new FreeformLayer();
    figure.setFont( VPMFonts.getFont( "com.dralelor.studio.vpm.font.textnode" ) );
    connectionLayer.add( figure );
    selfHostedLayers.put( IEditorLayers.TEXT_NODE_LAYER, figure );
    textLayerFonts.put( IEditorLayers.TEXT_NODE_LAYER, "com.dralelor.studio.vpm.font.textnode" );

    // Make sure the connectionLayer is initialized
    initializeConnectionLayer();

    // Create infoLayer
    figure = new FreeformLayer();
    // DelegatingLayout places each child by the locator it is given as constraint.
    figure.setLayoutManager( new DelegatingLayout() );
    figure.setFont( VPMFonts.getFont( "com.dralelor.studio.vpm.font.textnode" ) );
    connectionLayer.add( figure );
    selfHostedLayers.put( IEditorLayers.INFO_LAYER, figure );
    textLayerFonts.put( IEditorLayers.INFO_LAYER, "com.dralelor.studio.vpm.font.textnode" );

    // Removed in deactivate together with the locale listener below.
    JFaceResources.getFontRegistry().addListener( fontChangedListener );

    LocalizedStringPreferences.addDefaultLocaleChangeListener( defaultLocaleChangeListener );

    return pane;
  }

  /**
   * Registers the new layer in both maps, so getLayer can find it and font changes can reach it;
   * the margin keeps text 5 pixels away from the layer edges.
   */
  private TextLayer createTextLayer( IEditorLayers layers, IFigure parentLayer, Object layerId, Color color, String fontName, IFigure[] otherLayers, ITextLayerLocationOffset textLayerOffset )
  {
    TextLayer  layer  = new TextLayer( layers, color, fontName, textLayerOffset );
    // Set layout manager
    layer.setLayoutManager( new DelegatingLayout() );

    // set margin
    layer.setBorder( new MarginBorder( 5 ) );

    // layerId is passed as the add constraint, so the parent can also look the layer up by that
    // id.
    parentLayer.add( layer, layerId );
    selfHostedLayers.put( layerId, layer );
    textLayerFonts.put( layerId, fontName );

    return layer;
  }

  /**
   * Returns without change if the connection layer does not exist yet.
   */
  void initializeConnectionLayer()
  {
    ConnectionLayer  connLayer  = ( ConnectionLayer ) getLayer( LayerConstants.CONNECTION_LAYER );

    if ( connLayer == null )
    {
      return;
    }

    connLayer.setConnectionRouter( BENDPOINT_ROUTER );

    textLayerFonts.put( LayerConstants.CONNECTION_LAYER, "com.dralelor.studio.vpm.font.connector" );
    connLayer.setFont( VPMFonts.getFont( "com.dralelor.studio.vpm.font.connector" ) );
  }

  protected void initializeGridFigure( GridFigure gridFigure )
  {
    IPreferenceStore  store  = VPMPreferences.getPreferenceStore();
    // The grid figure does not draw itself; visibility is instead passed to the viewer as the
    // GRID_VISIBLE property below.
    gridFigure.setDrawGrid( false );

    // The new color is set on the grid figure before the old one is disposed, so the figure never
    // holds a disposed color.
    Color  color  = new Color( getDisplay(), PreferenceConverter.getColor( store, "com.dralelor.studio.vpm.preferences.grid.color" ) );
    gridFigure.setGridColor( color );

    if ( gridColor != null )
    {
      gridColor.dispose();
    }
    gridColor = color;

    gridFigure.setGridWidth( store.getInt( "com.dralelor.studio.vpm.preferences.grid.width" ) );
    gridFigure.setGridHeight( store.getInt( "com.dralelor.studio.vpm.preferences.grid.height" ) );
    // Snapping stays on whatever the preferences say; only visibility follows drawGrid. Width 10
    // and height 20 give a spacing of (10, 20) from origin (0, 0).
    getViewer().setProperty( SnapToGrid.PROPERTY_GRID_ENABLED, Boolean.TRUE );
    getViewer().setProperty( SnapToGrid.PROPERTY_GRID_VISIBLE, new Boolean( store.getBoolean( "com.dralelor.studio.vpm.preferences.grid.drawGrid" ) ) );
    getViewer().setProperty( SnapToGrid.PROPERTY_GRID_ORIGIN, new Point( 0, 0 ) );
    getViewer().setProperty( SnapToGrid.PROPERTY_GRID_SPACING, new Dimension( store.getInt( "com.dralelor.studio.vpm.preferences.grid.width" ), store.getInt( "com.dralelor.studio.vpm.preferences.grid.height" ) ) );

    // The grid layer may be absent, in which case only the grid figure gets the color.
    IFigure  gridLayer  = getLayer( LayerConstants.GRID_LAYER );
    if ( gridLayer != null )
    {
      gridLayer.setForegroundColor( color );
    }

    getViewer().setProperty( RulerProvider.PROPERTY_RULER_VISIBILITY, new Boolean( store.getBoolean( "com.dralelor.studio.vpm.preferences.showRuler" ) ) );

    IFigure  rootFigure  = ( ( GraphicalEditPart ) getRoot() ).getFigure();
    rootFigure.setFont( VPMFonts.getFont( "com.dralelor.studio.vpm.font.default" ) );
  }

  /**
   * Disposes the grid color and drops the figure reference after the superclass has removed the
   * visuals.
   */
  @Override
  public void removeNotify()
  {
    super.removeNotify();

    // Releases the color only while a grid color is held, so a repeated call does not release it again.
    if ( gridColor != null )
    {
      gridColor.dispose();
      gridColor = null;
      setFigure( null );
    }
  }

  // *-------------------------------------------------------------------------
  // *         handleEvent
  // *-------------------------------------------------------------------------
  protected void handleEvent( IBeehiveElementChangeEvent event )
  {
    // Traces each event only when edit-part event debugging is on.
    if ( VPMPlugin.DEBUG_EDIT_PART_EVENTS )
    {
      VPMPlugin.trace( toString(), "  EVALUATING " + event );
    }

    // don't handle events once the viewer's control is disposed
    if ( ( getViewer() != null )
         && ( getViewer().getControl() != null )
         && ( getViewer().getControl().isDisposed() ) )
    {
      return;
    }

    // A LOAD event rebuilds all children and ends handling here; child events of that event are not
    // visited.
    if ( event.hasType( IBeehiveElementChangeEvent.LOAD ) )
    {
      refreshRecursive( this );

      return;
    }

    // For these types, the edit part shown for the event's element is refreshed, if the viewer has
    // one.
    if ( event.hasType( IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE | IBeehiveElementChangeEvent.NO_LABEL_CHANGE ) )
    {
      EditPart  elementEditPart  = getEditPartByElement( event.getBeehiveElement() );
      if ( elementEditPart != null )
      {
        elementEditPart.refresh();
      }
    }

    // Copied to an array so the loop does not depend on the live list of child events.
    Object[]  events  = event.getChildrenEvents().toArray();

    for ( int i = 0; i < events.length; ++i )
    {
      final IBeehiveElementChangeEvent  childEvent  = ( IBeehiveElementChangeEvent ) events[ i ];

      // Only child events with type CHANGE, CHILDREN or NO_LABEL_CHANGE are handled, each recursively through this method.
      if ( !childEvent.hasType( IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.CHILDREN | IBeehiveElementChangeEvent.NO_LABEL_CHANGE ) )
      {
        continue;
      }
      handleEvent( childEvent );
    }
  }

  /**
   * Returns the grid figure, since it was added to the pane under CONTENT_LAYER; child figures are
   * placed there.
   */
  @Override
  public IFigure getContentPane()
  {
    LayeredPane  mainFigure  = ( LayeredPane ) getFigure();

    return mainFigure.getLayer( IEditorLayers.CONTENT_LAYER );
  }

  /**
   * Constraints go straight to the grid figure, the parent of all child figures.
   */
  @Override
  public void setLayoutConstraint( EditPart child, IFigure childFigure, Object constraint )
  {
    mainGridFigure.setConstraint( childFigure, constraint );
  }

  /**
   * The content pane, not the whole pane, is mapped to this part, so hits on the grid resolve to
   * the pipeline.
   */
  @Override
  protected void registerVisuals()
  {
    getViewer().getVisualPartMap().put( getContentPane(), this );
  }

  @Override
  protected void unregisterVisuals()
  {
    getViewer().getVisualPartMap().remove( getContentPane() );
  }

  /**
   * Integer keys are looked up among self-hosted layers and then among the pane's own layers;
   * other keys, such as the GEF layer names, use the inherited lookup.
   */
  @Override
  public IFigure getLayer( Object key )
  {
    if ( key instanceof Integer )
    {
      if ( selfHostedLayers.containsKey( key ) )
      {
        return ( IFigure ) selfHostedLayers.get( key );
      }

      return ( ( LayeredPane ) getFigure() ).getLayer( key );
    }

    return super.getLayer( key );
  }

  public GridFigure getGridFigure()
  {

    return mainGridFigure;
  }

  /**
   * Created on first use and disposed in deactivate; a later call creates a new provider.
   */
  public ILabelProvider getLabelProvider()
  {
    if ( beehiveLabelProvider == null )
    {
      beehiveLabelProvider = new BeehiveLabelProvider();
    }

    return beehiveLabelProvider;
  }

  public ITreeContentProvider getContentProvider()
  {
    if ( beehiveContentProvider == null )
    {
      beehiveContentProvider = new BeehiveContentProvider();
    }

    return beehiveContentProvider;
  }

  /**
   * syncExec blocks the caller until handleEvent has run on the UI thread. Without a display the
   * event is dropped.
   */
  @Override
  public void elementChange( final IBeehiveElementChangeEvent event )
  {
    if ( VPMPlugin.DEBUG_EDIT_PART_EVENTS )
    {
      VPMPlugin.trace( toString(), "received event from " + event.getBeehiveElement() );
    }

    final Display  display  = getDisplay();

    if ( display != null )
    {
      display.syncExec( new Runnable()
      {
        public void run()
        {
          handleEvent( event );
        }
      } );
    }
  }

  @Override
  public void activate()
  {
    // The guard keeps a repeated activate from adding this listener to the pipeline twice.
    if ( !isActive() )
    {
      super.activate();
      getPipeline().addElementChangeListener( this );
    }
  }

  @Override
  public void deactivate()
  {
    // Removes the model listener added in activate and the listeners added in createFigure, then
    // disposes the providers; the guard makes a second call do nothing.
    if ( isActive() )
    {
      if ( VPMPlugin.DEBUG_DISPOSING )
      {
        VPMPlugin.trace( toString(), "deactivate" );
      }
      getPipeline().removeElementChangeListener( this );

      JFaceResources.getFontRegistry().removeListener( fontChangedListener );

      VPMPreferences.getPreferenceStore().removePropertyChangeListener( preferencesListener );

      LocalizedStringPreferences.removeDefaultLocaleChangeListener( defaultLocaleChangeListener );

      if ( beehiveContentProvider != null )
      {
        beehiveContentProvider.dispose();
        beehiveContentProvider = null;
      }

      if ( beehiveLabelProvider != null )
      {
        beehiveLabelProvider.dispose();
        beehiveLabelProvider = null;
      }
      super.deactivate();
    }
  }

  @Override
  protected void removeChild( EditPart childEditPart )
  {
    // Labels are removed while the child still has its figure, before the superclass detaches the
    // child.
    if ( childEditPart instanceof AbstractBeehiveElementEditPart )
    {
      removeChildLabels( ( AbstractBeehiveElementEditPart ) childEditPart );
    }
    super.removeChild( childEditPart );
  }

  /**
   * Both casts require the two text layers made in createFigure, so this must not run before the
   * figure exists.
   */
  protected void removeChildLabels( AbstractBeehiveElementEditPart childEditPart )
  {
    ( ( TextLayer ) getLayer( IEditorLayers.CONNECTION_TEXT_LAYER ) ).removeLabels( childEditPart.getFigure() );
    ( ( TextLayer ) getLayer( IEditorLayers.TEXT_LAYER ) ).removeLabels( childEditPart.getFigure() );
  }

  /**
   * Returns null for a null element, when the viewer is not a pipeline viewer instance yet, or
   * when the viewer has no edit part for the element.
   */
  public EditPart getEditPartByElement( BeehiveElement element )
  {
    if ( element != null )
    {
      PipelineViewer  viewer  = getPipelineViewer();
      if ( viewer != null )
      {
        return viewer.getEditpart( element );
      }
    }

    return null;
  }

  public PipelineViewer getPipelineViewer()
  {

    return ( PipelineViewer ) getViewer();
  }

  /**
   * Any grid, ruler or default-name preference change re-applies the grid settings. Width and
   * height changes also rebuild the children, and then the whole root figure tree is revalidated
   * and repainted.
   */
  private class PreferenceStoreListener implements IPropertyChangeListener
  {
    @Override
    public void propertyChange( final PropertyChangeEvent event )
    {
      GridFigure  gridFigure  = getGridFigure();

      // Before createFigure has run there is no grid figure, so events are ignored.
      if ( gridFigure == null )
      {
        return;
      }

      String  prop  = event.getProperty();

      if ( prop == null )
      {
        return;
      }

      boolean  refresh  = false;

      if ( prop.equals( "com.dralelor.studio.vpm.preferences.grid.drawGrid" )
          || prop.equals( "com.dralelor.studio.vpm.preferences.grid.color" )
          || prop.equals( "com.dralelor.studio.vpm.preferences.grid.width" )
          || prop.equals( "com.dralelor.studio.vpm.preferences.grid.height" )
          || prop.equals( "com.dralelor.studio.vpm.preferences.connector.show_default_names" )
          || prop.equals( "com.dralelor.studio.vpm.preferences.showRuler" ) )
      {
        refresh = true;
        initializeGridFigure( gridFigure );
      }

      if ( refresh )
      {
        // Grid size changes also rebuild this edit part's children.
        if ( prop.equals( "com.dralelor.studio.vpm.preferences.grid.width" )
             || prop.equals( "com.dralelor.studio.vpm.preferences.grid.height" ) )
        {
          refreshRecursive( PipelineEditPart.this );
        }

        IFigure  rootFigure  = ( ( GraphicalEditPart ) getRoot() ).getFigure();
        refreshRecursive( rootFigure );
      }
    }
  }
}
