/*
 * Supplies text, images, fonts and colours for viewer rows of Beehive elements, and tells its
 * viewers when those labels go stale. Each getter first maps the row object through
 * getShownElement. It then reads base values from the element's workbench adapter, passes them
 * through the overridable decorate hooks and the workbench label decorators, and finally applies
 * visibility hints such as grayed images and option-defined colours. The status field holds the
 * construction flags plus the DISPOSED bit, and decides which registries, decorators and global
 * listeners exist. Global listeners are registered lazily from addListener and removed in dispose,
 * and the change notices they raise are posted asynchronously to the display thread.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.cartridge.ICurrentCartridgeListener;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.BeehiveOptionsListener;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveContextManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.view.FontDataRegistry;
import com.dralelor.studio.view.ImageDescriptorRegistry;
import com.dralelor.studio.view.RGBColorRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IBasicPropertyConstants;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDelayedLabelDecorator;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BeehiveLabelProvider extends LabelProvider
    implements ILabelProvider, IColorProvider, IFontProvider, IViewerLabelProvider, IBasicPropertyConstants
{
    // Flags are single bits OR-ed into status; PLATFORM_DECORATIONS adds the workbench label
    // decorator, and VISIBILITY_DECORATIONS turns on grayed images, hint colours and visibility
    // listening.
    public static final int PLATFORM_DECORATIONS = 0x01;
    public static final int PROBLEM_DECORATIONS = 0x02;
    public static final int VISIBILITY_DECORATIONS = 0x04;
    
    // LOCAL_IMAGE_REGISTRY and the two LOCAL_*_REGISTRY bits below give this provider its own
    // registry, disposed with it; UPDATE_ON_ELEMENT_CHANGES registers element and cartridge
    // listeners; IGNORE_WORKING_COPY_CHANGES drops working-copy events in processEvent;
    // CARTRIDGE_AS_POSTFIX appends the cartridge label to texts.
    public static final int LOCAL_IMAGE_REGISTRY = 0x08;
    public static final int UPDATE_ON_ELEMENT_CHANGES = 0x10;
    public static final int IGNORE_WORKING_COPY_CHANGES = 0x20;
    // dispose sets this bit, and once it is set, fireLabelProviderChanged and notices already
    // queued fire nothing.
    public static final int DISPOSED = 0x40;
    public static final int CARTRIDGE_AS_POSTFIX = 0x80;
    
    public static final int LOCAL_FONT_REGISTRY = 0x100;
    public static final int LOCAL_COLOR_REGISTRY = 0x200;

    // LOCAL is 0x308, that is all three local registries at once.
    public static final int LOCAL = LOCAL_IMAGE_REGISTRY | LOCAL_FONT_REGISTRY | LOCAL_COLOR_REGISTRY;

    
    // Cuts text at its first line break and marks the cut with "..."; null, and text without '\r'
    // or '\n', come back unchanged. A '\r' is looked for before a '\n'. Example: "  Name\r\nmore "
    // trims to "Name\r\nmore" and becomes "Name...".
    public static String ensureSingleLine (String s)
    {
        if ((null != s) && ((-1 != s.indexOf('\n')) || (-1 != s.indexOf('\r'))))
        {
            // Trimming first drops leading and trailing breaks, so "abc\n" becomes "abc" with no
            // ellipsis, because no break is left after the trim.
            s = s.trim();
            
            if (-1 != s.indexOf('\r'))
            {
                s = s.substring(0, s.indexOf('\r')) + "...";
            }
            else if (-1 != s.indexOf('\n'))
            {
                s = s.substring(0, s.indexOf('\n')) + "...";
            }
        }
    
        return s;
    }

    // Construction flags plus the DISPOSED bit; package visible, and read by the anonymous
    // listeners and the queued runnables.
    int status = 0;
    private IBeehiveElementChangeListener changeListener;
    private ICurrentCartridgeListener currentCartridgeListener;
    // Gray copies of images for overridden elements, keyed by the source image; created lazily in
    // getImage and disposed in dispose, since they are owned here rather than by a registry.
    private Map grayedImages;
    // Workbench label decorators, run in list order after decorateImage and decorateText; null
    // when neither decoration flag is set, and null again after dispose.
    private List labelDecorators;
    private ImageDescriptorRegistry localImageRegistry;
    private RGBColorRegistry localColorRegistry;
    private FontDataRegistry localFontRegistry;
    private BeehiveOptionsListener optionsListener;
    // Fallback descriptor for elements whose adapter gives no image; null unless setDefaultImage
    // was called.
    private ImageDescriptor defaultImage;
    private BeehiveContextManager.IElementVisibilityChangeListener visibilityListener;
    
    // The default flags add up to 0x37: ignore working copies, follow element changes, and
    // visibility, problem and platform decorations, with no local registries and no cartridge
    // postfix.
    public BeehiveLabelProvider() 
    {
        this(IGNORE_WORKING_COPY_CHANGES | UPDATE_ON_ELEMENT_CHANGES | VISIBILITY_DECORATIONS | PROBLEM_DECORATIONS | PLATFORM_DECORATIONS);
    }

    // Builds the registries and the decorator list that the flags ask for, then adds a listener so
    // that addListener runs and installs the global listeners. Because addListener is overridable
    // and called here, a subclass override runs before the subclass's own fields are initialised.
    public BeehiveLabelProvider(int status_p)
    {
        status = status_p;
        
        if ((status & LOCAL_IMAGE_REGISTRY) != 0)
        {
            localImageRegistry = new ImageDescriptorRegistry();
        }

        if ((status & LOCAL_FONT_REGISTRY) != 0)
        {
            localFontRegistry = new FontDataRegistry();
        }

        if ((status & LOCAL_COLOR_REGISTRY) != 0)
        {
            localColorRegistry = new RGBColorRegistry();
        }

        if ((status & (PROBLEM_DECORATIONS | PLATFORM_DECORATIONS)) != 0)
        {
            // The list is created for either decoration flag, but only PLATFORM_DECORATIONS puts a
            // decorator into it.
            labelDecorators = new ArrayList(2);
            
            if ((status & PLATFORM_DECORATIONS) != 0)
            {
                labelDecorators.add(PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
            }
        }
        
        addListener
        (
            new ILabelProviderListener()
            {
                public void labelProviderChanged (LabelProviderChangedEvent event_p)
                {
                    event_p.getSource();
                }
            }
        );
    }

    /**
	 * @see ILabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener (ILabelProviderListener listener)
	{
		// A null listener is ignored before anything is registered. Each real listener is also
		// attached to every decorator, so a decorator's own change events reach it directly. The
		// global listeners below are created only on the first call, guarded by their null fields.
		if (listener == null)
        {
            return;
        }
        
        super.addListener(listener);
        
        if (labelDecorators != null)
		{
			Object[] decorators = labelDecorators.toArray();
			for (int i = 0; i < decorators.length; i++)
            {
                ((ILabelDecorator) decorators[i]).addListener(listener);
            }
		}
        
        // Element changes are reduced by processEvent to a list of affected elements and posted as
        // one notice per event tree; an empty list posts nothing.
        if (((status & UPDATE_ON_ELEMENT_CHANGES) != 0) && (null == changeListener))
        {
            changeListener = new IBeehiveElementChangeListener()
            {
                public void elementChange (IBeehiveElementChangeEvent event_p)
                {
                    List elementsToUpdate = new ArrayList();
                    
                    processEvent(event_p, elementsToUpdate);
                    
                    if (!elementsToUpdate.isEmpty())
                    {
                        BeehiveElement[] affectedElements = (BeehiveElement[]) elementsToUpdate.toArray(new BeehiveElement[elementsToUpdate.size()]);
                        postLabelProviderChange(affectedElements);
                    }                    
                }
            };
            
            BeehiveElementManager.getInstance().addElementChangeListener(changeListener);
        }

        // On a cartridge switch, the results of getRequiredByCartridges for the old and the new
        // cartridge are merged into one set, so an element returned by both is posted once; a null
        // side is skipped.
        if (((status & UPDATE_ON_ELEMENT_CHANGES) != 0) && (null == currentCartridgeListener))
        {
            currentCartridgeListener = new ICurrentCartridgeListener()
            {
                public void currentCartridgeChanged (Cartridge previousCartridge_p, Cartridge currentCartridge_p)
                {
                    Set elementsToUpdate = new HashSet();
                    
                    if (null != previousCartridge_p)
                    {
                        elementsToUpdate.addAll(Arrays.asList(previousCartridge_p.getRequiredByCartridges()));
                    }
                    
                    if (null != currentCartridge_p)
                    {
                        elementsToUpdate.addAll(Arrays.asList(currentCartridge_p.getRequiredByCartridges()));
                    }
                    
                    if (!elementsToUpdate.isEmpty())
                    {
                        postLabelProviderChange(elementsToUpdate.toArray());
                    }                    
                    
                }
            };
            
            CartridgeManager.getInstance().addCurrentCartridgeListener(currentCartridgeListener);
        }
        
        // Visibility changes pass their affected elements straight through to
        // postLabelProviderChange.
        if (((status & VISIBILITY_DECORATIONS) != 0) && (null == visibilityListener))
        {
            visibilityListener = new BeehiveContextManager.IElementVisibilityChangeListener()
            {
                public void visibilityChanged (BeehiveElement[] affectedElements_p)
                {
                    postLabelProviderChange(affectedElements_p);
                }
            };
            
            BeehiveContextManager.getInstance().addVisibilityChangeListener(visibilityListener);
        }

        // The options listener is added whatever the flags are. The locale and display-name
        // options relabel everything, since a null array means all elements; the two hint colours
        // do so only with VISIBILITY_DECORATIONS, the only case in which getForeground uses them.
        if (null == optionsListener)
        {
            optionsListener = new BeehiveOptionsListener()
            {
                protected void optionChanged (String optionId_p, Object oldValue_p, Object newValue_p)
                {
                    if ((("com.dralelor.studio.options.locale.default".equals(optionId_p))) || ("com.dralelor.studio.options.general.showDisplayNames".equals(optionId_p)))
                    {
                        postLabelProviderChange(null);
                    }
                    else if (((status & VISIBILITY_DECORATIONS) != 0) && 
                             ("com.dralelor.studio.options.labelprovider.color.invisible".equals(optionId_p) || "com.dralelor.studio.options.labelprovider.color.overriden".equals(optionId_p)))
                    {
                        postLabelProviderChange(null);
                    }
                }
            };
            
            BeehiveOptions.addOptionsListener(optionsListener);
        }
            
        
    }

    // Hook for subclasses to replace or overlay the base image; returning null makes getImage
    // return null for the element.
    protected ImageDescriptor decorateImage (ImageDescriptor image_p, Object element_p)
    {
        return image_p;
    }

    // Hook for subclasses to change the text after the cartridge postfix and before the workbench
    // decorators; returning null makes getText return an empty string.
    protected String decorateText (String text_p, Object element_p)
    {
        return text_p;
    }
    
    /**
     * @see IBaseLabelProvider#dispose
     */
    @Override
    public void dispose()
    {
        // The flag is set before anything is torn down, so notices already queued by
        // postLabelProviderChange, which run later on the display thread, fire nothing.
        status |= DISPOSED;

        if (null != optionsListener)
        {
            BeehiveOptions.removeOptionsListener(optionsListener);
        }
        
        //----------------------------------------------------
        // stop visibility listeners
        if (null != visibilityListener)
        {
            BeehiveContextManager.getInstance().removeVisibilityChangeListener(visibilityListener);
        }
        
        //----------------------------------------------------
        // stop listening to platform changes
        if (null != changeListener)
        {
            BeehiveElementManager.getInstance().removeElementChangeListener(changeListener);
        }

        //----------------------------------------------------
        // stop listening to cartridge changes
        if (null != currentCartridgeListener)
        {
            CartridgeManager.getInstance().removeCurrentCartridgeListener(currentCartridgeListener);
        }
        
        //----------------------------------------------------
        // dispose decorators
        if (labelDecorators != null) 
        {
            Object[] decorators = labelDecorators.toArray();
            // The field is cleared before the decorators are disposed, so getImage, getText and
            // updateLabel skip them from now on.
            labelDecorators = null;
            
            for (int i = 0; i < decorators.length; i++)
            {
                ((ILabelDecorator) decorators[i]).dispose();
            }
        }
        
        //----------------------------------------------------
        // dispose local image registry
        if (localImageRegistry != null) 
        {
            localImageRegistry.dispose();
            localImageRegistry = null;
        }
        
        // Gray images were made with new Image and belong to this provider, unlike registry
        // images, so each one is disposed here.
        if (null != grayedImages)
        {
            Collection values = grayedImages.values();
            
            for (Iterator i = values.iterator(); i.hasNext();)
            {
                Image grayedImage = (Image)i.next();
                grayedImage.dispose();
            }
            
            grayedImages = null;
        }
        
        //----------------------------------------------------
        // dispose local font registry
        if (localFontRegistry != null) 
        {
            localFontRegistry.dispose();
            localFontRegistry = null;
        }

        //----------------------------------------------------
        // dispose local color registry
        if (localColorRegistry != null) 
        {
            localColorRegistry.dispose();
            localColorRegistry = null;
        }
        
        super.dispose();
    }

    // Hook: subclasses return true to have getText cut multi-line texts with ensureSingleLine.
    protected boolean ensureSingleLineInText ()
    {
        return false;
    }
    
    /**
     * @see LabelProvider#fireLabelProviderChanged(LabelProviderChangedEvent)
     */
    protected void fireLabelProviderChanged (LabelProviderChangedEvent event)
    {
        // Drops notices after dispose, including direct calls that do not go through
        // postLabelProviderChange.
        if ((status & DISPOSED) == 0)
        {
            super.fireLabelProviderChanged(event);
        }
    }

    // Asks the element's workbench adapter for a descriptor. With no adapter or no descriptor the
    // default image is used, which may itself be null, and getImage then returns null.
    protected ImageDescriptor getBaseImage (Object element_p)
    {
        IWorkbenchAdapter wba = AdapterTool.getWorkbenchAdapter(element_p);
        ImageDescriptor base = wba != null ? wba.getImageDescriptor(element_p) : null;

        return base != null ? base : defaultImage;
    }

    protected String getBaseText (Object element_p)
    {
        IWorkbenchAdapter wba = AdapterTool.getWorkbenchAdapter(element_p);
        // A missing adapter yields an empty string; an adapter label of null also ends as an empty
        // string in getText.
        return wba != null ? wba.getLabel(element_p) : "";
    }

    // Hook mapping a row object to the element whose label is shown; every getter here goes
    // through it first.
    protected Object getShownElement (Object element_p)
    {
        return element_p;
    }

    // Without a local registry, the shared registry creates and caches the image. With one, an
    // image already created in the shared registry is reused, and any other image is created in
    // the local registry, so that dispose releases it.
    private Image getImage (ImageDescriptor imageDescriptor_p)
    {
        if (localImageRegistry == null)
        {
            return ImageDescriptorRegistry.getSharedImageDescriptorRegistry().get(imageDescriptor_p);
        }
        
        Image image = ImageDescriptorRegistry.getSharedImageDescriptorRegistry().getIfCreated(imageDescriptor_p);
        
        if (image != null)
        {
            return image;
        }
        
        return localImageRegistry.get(imageDescriptor_p);
    }

    // Builds the image in stages: base descriptor, decorateImage, an image from a registry, each
    // workbench decorator in list order fed the previous result, then the gray copy for overridden
    // elements. Invisible elements keep their image; only their foreground changes.
    @Override
    public Image getImage (Object element_p)
    {
        Image result = null;

        Object shownElement = getShownElement(element_p);

        ImageDescriptor base = getBaseImage(shownElement);

        if (base != null)
        {
            ImageDescriptor desc = decorateImage(base, shownElement);

            if (desc == null)
            {
                return null;
            }

            result = getImage(desc);

            if (labelDecorators != null) 
            {
                Object[] decorators = labelDecorators.toArray();

                for (int i = 0; i < decorators.length; i++)
                {
                    result = ((ILabelDecorator) decorators[i]).decorateImage(result, shownElement);
                }
            }
            
            //----------------------------------
            // check for visual "hint" when element is not visible/overridden
            if (((status & VISIBILITY_DECORATIONS) != 0) && (shownElement instanceof BeehiveElement))
            {
                switch(BeehiveContextManager.getInstance().getVisibilityStatus((BeehiveElement)shownElement))
                {
                    // overridden elements get a grayed image
                    case BeehiveContextManager.STATUS_OVERRIDEN:
                    {
                        if (null == grayedImages)
                        {
                            grayedImages = new HashMap();
                        }

                        // The cache key is the decorated image, so one source image maps to one
                        // gray copy, made once with SWT.IMAGE_GRAY and reused after that.
                        Image grayedImage = (Image)grayedImages.get(result);

                        if (null == grayedImage)
                        {
                            grayedImage = new Image(null, result, SWT.IMAGE_GRAY);

                            grayedImages.put(result, grayedImage);
                        }

                        result = grayedImage;
                        
                        break;
                    }
                }
            }
            
        }
        
        return result;
    }


    // Text stages: strings are shown as they are; other elements take the adapter label, the
    // cartridge postfix, decorateText, each decorator in order, then ensureSingleLine when
    // ensureSingleLineInText is true. A null at any stage gives an empty string.
    @Override
    public String getText (Object element_p)
    {
        String result = null;

        Object shownElement = getShownElement(element_p);

        if ((null != shownElement) && shownElement instanceof String)
        {
            return ensureSingleLineInText() ? ensureSingleLine((String)shownElement) : ((String)shownElement);
        }

        String base = getBaseText(shownElement);

        if (base == null)
        {
            return "";
        }
        
        //----------------------------------
        // cartridge as postfix
        if (((status & CARTRIDGE_AS_POSTFIX) != 0) && (shownElement instanceof BeehiveElement))
        {
            Cartridge cartridge = ((BeehiveElement) shownElement).getCartridge();
            
            // An element whose cartridge is the element itself gets no postfix. Example: label
            // "Foo" in a cartridge labelled "Core" becomes "Foo - Core".
            if ((null != cartridge) && (cartridge != shownElement))
            {
                base += " - " + AdapterTool.getLabel(cartridge);
            }
        }
        
        base = decorateText(base, shownElement);

        if (base == null)
        {
            return "";
        }
        
        result = base;
        
        if (labelDecorators != null) 
        {
            Object[] decorators = labelDecorators.toArray();

            for (int i = 0; i < decorators.length; i++)
            {
                result = ((ILabelDecorator) decorators[i]).decorateText(result, shownElement);
            }
        }
        
        return result != null ? (ensureSingleLineInText() ? ensureSingleLine(result) : result) : "";
    }

    /**
	 * @see IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty (Object element, String property)
    {
        // Only the standard image and text properties make viewers relabel an element on update;
        // any other property, or null, returns false.
        if (IBasicPropertyConstants.P_IMAGE.equals(property) || IBasicPropertyConstants.P_TEXT.equals(property))
        {
            return true;
        }
        
        return false;
	}

	/**
	 * @see ILabelProvider#removeListener(ILabelProviderListener)
	 */
    @SuppressWarnings("unchecked")
	public void removeListener (ILabelProviderListener listener_p)
	{
		// Detaches the listener from the decorators before the superclass list; the global
		// listeners stay registered until dispose.
		if (labelDecorators != null) 
		{
			Object[] decorators = labelDecorators.toArray();
			for (int i = 0; i < decorators.length; i++)
            {
                ((ILabelDecorator) decorators[i]).removeListener(listener_p);
            }
		}

        super.removeListener(listener_p);
	}

    // Queues the notice with asyncExec on the default display, so it runs on the UI thread
    // whatever thread the change came from; nothing is queued once the display is disposed.
    // DISPOSED is checked again when the runnable runs, since dispose may come between queueing
    // and running. A null array becomes an event for all elements.
    void postLabelProviderChange (final Object[] changedElements_p)
    {
        Display display = Display.getDefault();
        
        if (!display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    if ((status & DISPOSED) == 0)
                    {
                        BeehiveLabelProvider.this.fireLabelProviderChanged(changedElements_p != null ? new LabelProviderChangedEvent(BeehiveLabelProvider.this, changedElements_p) : new LabelProviderChangedEvent(BeehiveLabelProvider.this));
                    }
                }
            });
        }
    
    }
    
    // Walks the event tree depth first and appends each affected element once, with contains
    // keeping duplicates out. When working copies are ignored, a working-copy event returns before
    // its children are visited, so its whole subtree is skipped.
    protected void processEvent (IBeehiveElementChangeEvent event_p, List affectedElements_p)
    {
        BeehiveElement element = event_p.getBeehiveElement();
        
        //----------------------------------------
        // skip working-copy events if configured 
        if ((status & IGNORE_WORKING_COPY_CHANGES) != 0)
        {
            if (event_p.hasType(IBeehiveElementChangeEvent.WORKING_COPY_CHANGE) || element.isWorkingCopy())
            {
                return;
            }
        }
        
        if (isAffected(event_p))
        {
            if (!affectedElements_p.contains(element))
            {
                affectedElements_p.add(element);
            }
        }

        Object[] childEvents = event_p.getChildrenEvents().toArray();
        
        for (int index = 0; index < childEvents.length; index++)
        {
            processEvent((IBeehiveElementChangeEvent)childEvents[index], affectedElements_p);
        }

    }
    
    // Passes the CHANGE and PROJECT types as one mask to hasType; subclasses override this to
    // choose which events relabel.
    protected boolean isAffected (IBeehiveElementChangeEvent event_p)
    {
        return event_p.hasType(IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.PROJECT);
    }
    
    public void setDefaultImage (ImageDescriptor defaultImage_p)
    {
        defaultImage = defaultImage_p;
    }
    
    // Lets delayed decorators postpone work: when any of them returns false from
    // prepareDecoration, the current text and image are kept. A missing or empty text, or a
    // missing image, is still filled in. Example: with one decorator not ready and "Foo" already
    // shown, "Foo" stays; with no text yet, getText fills it.
    public void updateLabel (ViewerLabel label_p, Object element_p)
    {
        String text = label_p.getText();

        boolean needFullUpdate = true;

        if (labelDecorators != null)
        {
            for (Iterator iterator = labelDecorators.iterator(); iterator.hasNext();)
            {
                ILabelDecorator decorator = (ILabelDecorator) iterator.next();
                if (decorator instanceof IDelayedLabelDecorator)
                {
                    // a delayed label decorator that postponed it's job
                    if (!((IDelayedLabelDecorator) decorator).prepareDecoration(element_p, text))
                    {
                        // keep the current label until the decoration is ready
                        needFullUpdate = false;
                    }
                }
            }
        }

        if (needFullUpdate || text == null || label_p.getText().length() == 0)
        {
            label_p.setText(getText(element_p));
        }
        
        Image image = label_p.getImage();
        
        if (needFullUpdate || image == null)
        {
            label_p.setImage(getImage(element_p));
        }
    }

	// The font comes only from an IWorkbenchAdapter2; otherwise the result is null, which leaves
	// the viewer's default font.
	public Font getFont(Object element_p)
    {
        Font result = null;
        
        Object shownElement = getShownElement(element_p);
        IWorkbenchAdapter2 adapter = getAdapter2(shownElement);
        
        if (adapter != null) 
        {
			FontData fd = adapter.getFont(shownElement);
			if (fd != null)
            {
                result = getFont(fd);
            }
		}

        return result;
    }

    // Same lookup as the descriptor-based getImage: shared registry first, local registry only for
    // fonts not already created there.
    private Font getFont (FontData fontData_p)
    {
        if(localFontRegistry == null)
        {
            return FontDataRegistry.getSharedFontDataRegistry().get(fontData_p);
        }

        Font f= FontDataRegistry.getSharedFontDataRegistry().getIfCreated(fontData_p);
        
        if(f != null)
        {
            return f;
        }
        
        return localFontRegistry.get(fontData_p);
        
    }

    // Visibility hints take precedence: overridden and invisible elements get the colours stored
    // in the options. Only when no hint colour applies, including every other visibility status,
    // is the adapter's foreground used.
    public Color getForeground(Object element_p)
    {
        Color result = null;
        
        Object shownElement = getShownElement(element_p);

        //----------------------------------
        // check for visual "hint" when element is not visible/overridden
        if (((status & VISIBILITY_DECORATIONS) != 0) && (shownElement instanceof BeehiveElement))
        {
            switch(BeehiveContextManager.getInstance().getVisibilityStatus((BeehiveElement)shownElement))
            {
                // overridden
                case BeehiveContextManager.STATUS_OVERRIDEN:
                {
                    result = getColor(BeehiveOptions.getRGB("com.dralelor.studio.options.labelprovider.color.overriden"));
                    
                    break;
                }
                // invisible
                case BeehiveContextManager.STATUS_INVISIBLE:
                {
                    result = getColor(BeehiveOptions.getRGB("com.dralelor.studio.options.labelprovider.color.invisible"));
                    
                    break;
                }
            }
        }        
        
        if (result == null)
        {
            IWorkbenchAdapter2 adapter = getAdapter2(shownElement);

            if (adapter != null) 
            {
                RGB foreground = adapter.getForeground(shownElement);
                
                if (foreground != null)
                {
                    result = getColor(foreground);
                }
            }
        }

        return result;
    }

    // The background comes only from an IWorkbenchAdapter2; otherwise the result is null.
    public Color getBackground(Object element_p)
    {
        Color result = null;
        
        Object shownElement = getShownElement(element_p);
        IWorkbenchAdapter2 adapter = getAdapter2(shownElement);
        
        if (adapter != null) 
        {
			RGB background = adapter.getBackground(shownElement);
			
            if (background != null)
            {
                result = getColor(background);
            }
        }

        return result;
    }

    // Same shared-then-local lookup as getFont and getImage; colours created in the local registry
    // are disposed with it.
    private Color getColor (RGB rgb_p)
    {
        if (localColorRegistry == null)
        {
            return RGBColorRegistry.getSharedRGBColorRegistry().get(rgb_p);
        }
        
        Color color= RGBColorRegistry.getSharedRGBColorRegistry().getIfCreated(rgb_p);
        
        if (color != null)
        {
            return color;
        }
        
        return localColorRegistry.get(rgb_p);
    }

    // Returns null both when the element has no adapter and when its adapter does not implement
    // IWorkbenchAdapter2, so callers need only one null check.
    protected final IWorkbenchAdapter2 getAdapter2(Object element_p)
    {
        IWorkbenchAdapter adapter = AdapterTool.getWorkbenchAdapter(element_p);
        
        return (adapter instanceof IWorkbenchAdapter2) ? (IWorkbenchAdapter2) adapter : null;
    }

}
