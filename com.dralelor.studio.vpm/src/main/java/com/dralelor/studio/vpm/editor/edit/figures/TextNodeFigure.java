/*
 * Draws a pipeline text node as a bordered, scrollable block of translucent text that sits on the
 * editor's text-node layer rather than inside this figure. The constructor builds a scroll pane
 * holding an inner figure that paints a see-through background behind a flow page of text.
 * validate copies this figure's bounds onto that pane, and dispose takes the pane off the layer
 * again. updateText refills the flow page from the node's Description property, one flow block per
 * non-empty line. One static border and its color are shared by every instance and rebuilt
 * whenever the border-color preference changes.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.TextNodeEditPart;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.BlockFlow;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class TextNodeFigure
		extends Figure
		implements IPipelineNodeFigure, IPipelineNodeFigureContainer, IResizableNodeFigure {
	
	
	
	/**
	 * Shared by all text nodes, so a color change made by configureBorder shows on every scroll
	 * pane at once.
	 */
	private static final LineBorder TEXT_LABEL_BORDER =
			new LineBorder(ColorConstants.lightGray, 1);
	private static final MarginBorder TEXT_LABEL_MARGIN =
			new MarginBorder(8);
	private TextNodeEditPart textNodeEditPart;
	private IFigure displayedFigure;
	private SimpleTextFigure displayedTextNodeFigure;
	/**
	 * Owns the SWT color currently set on TEXT_LABEL_BORDER, so the color can be disposed when it
	 * is replaced or when the display closes.
	 */
	static Color borderColor; 
	/**
	 * Doubles as the one-time setup flag: while it is null, no color has been loaded and no
	 * listener or dispose hook has been registered.
	 */
	private static IPropertyChangeListener colorChangeListener;
	public TextNodeFigure(TextNodeEditPart textNodeEditPart) {
		this.textNodeEditPart = textNodeEditPart;
		initializeBorder();
		// The scroll pane built below is added to this layer, not to this figure, which is why
		// validate and dispose must handle it by hand.
		IFigure layer = textNodeEditPart.getPipelineEditPart().getLayer(IEditorLayers.TEXT_NODE_LAYER);
		displayedTextNodeFigure = new SimpleTextFigure();
		
		displayedTextNodeFigure.setOpaque(false);
		/* 
		 * Displayed Figure shape
		 * SimpleTextFigure
		 * FlowLayout
		 * Figure (Inner)
		 * ScrollPane
		 * */
		
		IFigure textNodeInnerFigure = new Figure() {
			
			@Override
			protected void paintFigure(Graphics graphics) {
				
		
				  Rectangle bounds =  getBounds().getCopy();
		            
				   Color backgroundColor=getBackgroundColor();
				   // A disposed color cannot be read, so painting is skipped instead of failing.
				   if(backgroundColor.isDisposed()) return;
		            Display display = Display.getCurrent();
		            // Red, green and blue masks for a 24-bit direct palette, so getPixel packs the
		            // background RGB into one pixel value.
		            PaletteData palette = new PaletteData(0xff, 0xff00, 0xff0000);
		            int pixel = palette.getPixel(backgroundColor.getRGB());
		            int height = 1;
		            int width = 1;
		            // Alpha runs from 0 to 255, so 180 gives a fill of about 70% opacity that lets
		            // the diagram show through.
		            int alpha=180;
		            ImageData data = new ImageData(width, height, 24, palette);
		            for (int x = 0; x < width; x++)
		                for (int y = 0; y < height; y++) {
		                    data.setPixel(x, y, pixel);
		                    data.setAlpha(x, y, alpha);
		                }
		            // The 1x1 image is stretched over the whole bounds by drawImage, giving a
		            // translucent fill without a full-size buffer; it is rebuilt and disposed on
		            // every paint.
		            Image alphaImage = new Image(display, data);
		            if(isOpaque())	graphics.drawImage(alphaImage, new Rectangle(0, 0, width, height), bounds);
		            alphaImage.dispose();
			}
			
		};
		textNodeInnerFigure.setLayoutManager(new FlowLayout());
		textNodeInnerFigure.add(displayedTextNodeFigure);
		// Opaque must be true, because paintFigure only draws the translucent fill when isOpaque
		// holds.
		textNodeInnerFigure.setOpaque(true);
		textNodeInnerFigure.setBorder(TEXT_LABEL_MARGIN);		
		ScrollPane scrollPane = new ScrollPane() {

			@Override
			//Make Scroll Pane Transparent
			public boolean isOpaque() {
				return false;
			}
		};
		// Keeps the text width equal to the viewport, so long lines wrap and only vertical
		// scrolling is needed.
		scrollPane.getViewport().setContentsTracksWidth(true);
		scrollPane.setContents(textNodeInnerFigure);
		scrollPane.setBorder(TEXT_LABEL_BORDER);
		layer.add(scrollPane);
		
		
		// Kept so validate, dispose and getPreferredSize can reach the pane that sits on the
		// separate layer.
		displayedFigure = scrollPane;
	}

	/**
	 * Reads the border color from the preference store, puts it on the shared border, and only
	 * then disposes the old color, so the border never holds a disposed color.
	 */
	static void configureBorder(){
		/* Set default border color */
		Color borderColor=new Color(VPMPlugin.getStandardDisplay(),
				PreferenceConverter.getColor(VPMPreferences.getPreferenceStore(),
						"com.dralelor.studio.vpm.preferences.textNode.border.color"));
		TEXT_LABEL_BORDER.setColor(borderColor);
		if(TextNodeFigure.borderColor!=null) TextNodeFigure.borderColor.dispose();
		TextNodeFigure.borderColor=borderColor;
	}
	
	private synchronized void initializeBorder(){
		// Only the first construction loads the color and registers the listener and display dispose
		// hook; later instances reuse the shared border.
		if(colorChangeListener==null){
			configureBorder();
	
			/* Register Color Change Listener */
			colorChangeListener=new IPropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					String colorPropertyChanged = event.getProperty();
					if(colorPropertyChanged==null) return;
						
						// Any other preference change is ignored; only the border color triggers a
						// rebuild.
						if (colorPropertyChanged.equals("com.dralelor.studio.vpm.preferences.textNode.border.color")) {
							TextNodeFigure.configureBorder();
						}
					
				}
			};
			
			VPMPreferences.getPreferenceStore().addPropertyChangeListener(colorChangeListener);
			
	
			/* Dispose the Color on Display close */
			VPMPlugin.getStandardDisplay().disposeExec(new Runnable() {
				
				@Override
				public void run() {
					// Runs when the display is disposed; the null reset stops a later
					// configureBorder call from disposing the same color again.
					if(TextNodeFigure.borderColor!=null){
						TextNodeFigure.borderColor.dispose();
						TextNodeFigure.borderColor=null;
					}					
				}
			});
		}
			

	
		
	}
	
	public EditPart getEditPart() {
		return textNodeEditPart;
	}

	public IFigure getDisplayedFigure() {
		return displayedFigure;
	}

	public void setToolTipText(String tooltipText) {}

	public CartridgePipelineNode getPipelineNode() {
		return textNodeEditPart.getPipelineNode();
	}

	public IPipelineNodeFigure getPipelineNodeFigure() {
		return null;
	}

	public IPipelineNodeFigure createPipelineNodeFigure() {
		return null;
	}

	public ConnectionAnchorDescription[] getConnectionAnchorDescriptions() {
		return null;
	}

	public IPipelineNodeConnectionAnchor getConnectionAnchor(String anchorName) {
		return null;
	}

	public String getSourceConnectionAnchorName(ConnectionAnchor anchor,
			boolean isOneToOne) {
		return null;
	}

	public String getTargetConnectionAnchorName(ConnectionAnchor anchor) {
		return null;
	}

	public IPipelineNodeConnectionAnchor getSourceConnectionAnchorAt(Point p) {
		return null;
	}

	public List getSourceConnectionAnchors() {
		return null;
	}

	public IPipelineNodeConnectionAnchor getTargetConnectionAnchorAt(Point p) {
		return null;
	}

	public List getTargetConnectionAnchors() {
		return null;
	}

	public IPipelineNodeConnectionAnchor getConnectionAnchorAt(Point p) {
		return null;
	}

	public int getOrientation() {
		return 0;
	}

	public void setOrientation(int orientationCode) {}

	public void setDirection(int direction) {}

	public Color getMainColor() {
		return FigureColors.getColor(FigureColors.ORANGE);
	}

	/**
	 * Replaces all displayed text with the node's Description property; see
	 * SimpleTextFigure.setText for how lines are split.
	 */
	public void updateText() {
		displayedTextNodeFigure.setText(textNodeEditPart.getTextNode().getLocalizableProperty("Description"));
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// A request for EditPart is answered with this figure's own edit part, and every other
		// request is passed on to it.
		if(adapter == EditPart.class)
			return textNodeEditPart;
		return textNodeEditPart.getAdapter(adapter);
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Once the figure has real bounds larger than 1x1, those bounds win over both hints.
		// Otherwise only the defaulted hints are taken from the scroll pane: hints (DEFAULT, 50)
		// with a pane preference of 120x40 give 120x50.
		if(SWT.DEFAULT == wHint || SWT.DEFAULT == hHint) {
			if(bounds.height > 1 && bounds.width > 1) {
				wHint = bounds.width;
				hHint = bounds.height;
			} else {
				Dimension prefSize = displayedFigure.getPreferredSize(wHint, hHint);
				if(SWT.DEFAULT == wHint)
					wHint = prefSize.width;
				if(SWT.DEFAULT == hHint)
					hHint = prefSize.height;
			}
		}
		return new Dimension(wHint, hHint);
	}

	@Override
	public void validate() {
		super.validate();		
		// The scroll pane is not a child of this figure, so it is moved and resized here to track
		// it.
		displayedFigure.setBounds(getBounds());		
		displayedFigure.revalidate();
	}
	
	public void dispose() {
		// The pane lives on the text-node layer, so it must be removed there or it would stay
		// visible after the node is gone.
		displayedFigure.getParent().remove(displayedFigure);
	}

	public Label getLabelFigure() {
		return null;
	}

	public Rectangle getDirectEditBounds() {
		return null;
	}

	public void setFigureContainer(IPipelineNodeFigureContainer container) {}
	
	static class SimpleTextFigure extends FlowPage {
		
		void setText(String text) {
			// Starting from an empty page means null text leaves the figure blank.
			removeAll();
			if(text != null) {
				// Splits on both \n and \r; runs of separators count as one, so "a\r\n\r\nb" gives
				// just "a" and "b".
				StringTokenizer st = new StringTokenizer(text, "\n\r");
				int count = 0;
				while(st.hasMoreTokens()) {
					// A BlockFlow goes between lines only, never before the first one, so the
					// lines stack vertically with no leading gap.
					if(count > 0) {
						add(new BlockFlow());
					}
					add(new TextFlow(st.nextToken()));
					++count;
				}
			}
		}
	}	
}
