package com.dralelor.studio.preference;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.CachedImageDescriptor;
import com.dralelor.studio.common.ui.fieldeditors.BooleanFieldEditor;
import com.dralelor.studio.common.ui.fieldeditors.LabelFieldEditor;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;
import com.dralelor.studio.view.ImageDescriptorRegistry;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The preference page to control basic UI appearance 
 *
 */
public class AppearancePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /** Preview cartridge identifier */
    static final String PREVIEW_CARTRIDGE_ID = "mycartridge";

    /** Preview cartridge display name */
    static final String PREVIEW_CARTRIDGE_DN = "My Cartridge";
	
    /** Preview root object identifier */
    static final String PREVIEW_ROOT = "[root]";
    
    /** Preview category 1 object identifier */
    static final String PREVIEW_PIPELETS = "Pipelets";
    
    /** Preview category 2 object identifier */
    static final String PREVIEW_PIPELINES = "Pipelines";
    
    /** Preview pipelet group 1 identifier */
    static final String PREVIEW_PIPELET_GROUP1 = "Group 1";
    
    /** Preview pipelet group 2 identifier */
    static final String PREVIEW_PIPELET_GROUP2 = "Group 2";

    /** Preview pipeline group 1 identifier */
    static final String PREVIEW_PIPELINE_GROUP1 = "Group A";
    
    /** Preview pipeline group 2 identifier */
    static final String PREVIEW_PIPELINE_GROUP2 = "Group B";
    
    /** Preview pipelet 1 identifier */
    static final String PREVIEW_PIPELET1_ID = "Pipelet1";

    /** Preview pipelet 1 display name */
    static final String PREVIEW_PIPELET1_DN = "Pipelet One";
	
    /** Preview pipelet 2 identifier */
    static final String PREVIEW_PIPELET2_ID = "Pipelet2";

    /** Preview pipelet 2 display name */
    static final String PREVIEW_PIPELET2_DN = "Pipelet Two";
	
    /** Preview pipeline 1 identifier */
    static final String PREVIEW_PIPELINE1_ID = "MyPipeline";

    /** Preview pipeline 1 display name */
    static final String PREVIEW_PIPELINE1_DN = "My Pipeline";
	
    /** Preview pipeline 2 identifier */
    static final String PREVIEW_PIPELINE2_ID = "ProcessOrder";

    /** Preview pipeline 2 display name */
    static final String PREVIEW_PIPELINE2_DN = "Order Processing";
    
	/** Preview pipelet member */
	static final String PREVIEW_PIPELET_MEMBER = "Pipelet Properties";
		
	/** Preview pipeline member */
	static final String PREVIEW_PIPELINE_MEMBER = "Start";
	
    /** Image for cartridges */
    static final ImageDescriptor IMAGE_CARTRIDGE;
    
    /** Image for plain folders */
    static final ImageDescriptor IMAGE_FOLDER;
    
    /** Image for the pipelets category */
    static final ImageDescriptor IMAGE_PIPELETS;
    
    /** Image for the pipelines category */
    static final ImageDescriptor IMAGE_PIPELINES;

    /** The plain pipelet icon */
    static final ImageDescriptor IMAGE_PIPELET;
    
    /** The pipelet member icon */
    static final ImageDescriptor IMAGE_PIPELET_MEMBER;
    
    /** The pipeline icon */
    static final ImageDescriptor IMAGE_PIPELINE = new CachedImageDescriptor(BeehivePlugin.getImageDescriptor("pipeline.gif"));

    /** The pipeline member icon */
    static final ImageDescriptor IMAGE_PIPELINE_MEMBER;
    
    // Some preconstructed image descriptors for constructing the other images in the viewer
    static {
        // IMAGE_PIPELET is assigned first because the pipelet variants below are built from it.
        // IMAGE_PIPELINE is already set here: its initializer is declared above this block, and
        // static initializers run in textual order.
        IMAGE_PIPELET = new CachedImageDescriptor(BeehivePlugin.getImageDescriptor("pipelet.gif"));        
        ImageDescriptor ovrFolder = BeehivePlugin.getImageDescriptor("ovr/folder.gif");
        ImageDescriptor ovrProperty = BeehivePlugin.getImageDescriptor("ovr/property.gif");
        // This is the pipelet with the property overlay. It is not cached itself and only serves
        // as the base of IMAGE_PIPELET_MEMBER.
        ImageDescriptor imgPlainPipelet = new BeehiveImageDescriptor(IMAGE_PIPELET).addOverlayImage(ovrProperty);

        IMAGE_CARTRIDGE = new CachedImageDescriptor(BeehivePlugin.getImageDescriptor("cartridge.gif"));
        // Category icons are the element icon with a folder overlay placed RIGHT and ABOVE.
        IMAGE_PIPELETS = new CachedImageDescriptor(new BeehiveImageDescriptor(IMAGE_PIPELET).addOverlayImage(ovrFolder, BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE));
        IMAGE_PIPELINES = new CachedImageDescriptor(new BeehiveImageDescriptor(IMAGE_PIPELINE).addOverlayImage(ovrFolder, BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE));
        IMAGE_FOLDER = new CachedImageDescriptor(BeehivePlugin.getImageDescriptor("folder.gif"));

        IMAGE_PIPELINE_MEMBER = new CachedImageDescriptor(BeehivePlugin.getImageDescriptor("pipeline_sub_pipeline.gif"));
        IMAGE_PIPELET_MEMBER = new CachedImageDescriptor(new BeehiveImageDescriptor(imgPlainPipelet).addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/group.gif"), BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE));
    }
    
    /** The listener attached to the theme manager to update viewers based on theme changes */
    private final IPropertyChangeListener themeListener = new IPropertyChangeListener() {
		// Recomputes the preview's labels and images. previewTree is assigned in createPreview
		// before this listener is added.
		public void propertyChange(PropertyChangeEvent event) {
            previewTree.refresh(true);
		}
	};

    /** The show pipelet members preference */
	BooleanFieldEditor expandPipelets;
	
    /** The show pipeline members preference */
	BooleanFieldEditor expandPipelines;
	
    /** The show display names preference */
    BooleanFieldEditor showDisplayNames;
    
    /** The organize by group option */
    BooleanFieldEditor showGroups;
    
    /** The preview viewer */
	TreeViewer previewTree;
	
    /**
     * Creates a new appearance preference page.
     * 
     */
    public AppearancePreferencePage() {
        // GRID lays the field editors out in a column grid, with labels and controls aligned.
        super(GRID);
        
        setDescription("Appearance of Digital Server elements in viewers:");
        
        // The appearance parameters are specific to the BeehivePlugin.
        setPreferenceStore(BeehivePlugin.getInstance().getPreferenceStore());
	}
    
    /**
     * Creates page contents with a preview viewer under the options.
     */
    @Override
    protected Control createContents(Composite parent) {
    	
    	// The outer container stacks the field editors and the preview in one column.
    	Composite container = new Composite(parent, SWT.NONE);
    	container.setLayout(new GridLayout(1, false));
    	container.setLayoutData(new GridData(GridData.FILL_BOTH));

    	Composite prefContainer = new Composite(container, SWT.NONE);
    	prefContainer.setLayout(new GridLayout(1, false));
    	prefContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	
    	// The superclass builds the field editors here through createFieldEditors. The preview
    	// must be created after this, because its providers read expandPipelets, showGroups and
    	// showDisplayNames.
    	super.createContents(prefContainer);
    	
    	createPreview(prefContainer);
    	
        // The outer container is returned, so both the options and the preview belong to the page
        // control.
        return container;
    }
    
    /**
     * Creates the UI preference fields.
     * 
     * @see #createContents(Composite)
     */
	@Override
	protected void createFieldEditors() {
    	
    	// Labels.
        addField(new ColorFieldEditor("com.dralelor.studio.options.labelprovider.color.invisible", "Invisible Elements", getFieldEditorParent()));
        // These keys name the stored preference values. Renaming one leaves the previously stored
        // value unread.
        addField(new ColorFieldEditor("com.dralelor.studio.options.labelprovider.color.overriden", "Overriden Elements", getFieldEditorParent()));
                
        // The default expansion of containers.
        expandPipelets = new BooleanFieldEditor("com.dralelor.studio.options.cartridgeExplorer.expand.pipelets", "Show Pipelet members", getFieldEditorParent());
        // Kept in a field so the preview can read the editor's current value before it is stored.
        addField(expandPipelets);
        
        expandPipelines = new BooleanFieldEditor("com.dralelor.studio.options.cartridgeExplorer.expand.pipelines", "Show Pipeline members", getFieldEditorParent());
        addField(expandPipelines);
        
        showGroups = new BooleanFieldEditor("com.dralelor.studio.options.general.showGroups", "Organize member in groups", getFieldEditorParent());
        addField(showGroups);
                
        showDisplayNames = new BooleanFieldEditor("com.dralelor.studio.options.general.showDisplayNames", "Show display names instead of resource names", getFieldEditorParent());
        addField(showDisplayNames);
        
        // Separator label.
        addField(new LabelFieldEditor(getFieldEditorParent(), ""));
        addField(new LabelFieldEditor(getFieldEditorParent(), "Preview:"));
	}
	
	/**
	 * Creates the preview viewer for this preference page.
	 * 
	 * @param parent The parent container for the preview viewer
	 * @return The control of the preview viewer
	 */
    private Control createPreview(Composite parent) {
    
        previewTree = new TreeViewer(parent);

        GridData gd = new GridData(GridData.FILL_BOTH);
        // Preferred height of about 200 pixels, unless the layout grants more.
        gd.heightHint = 200;
        previewTree.getTree().setLayoutData(gd);
        previewTree.setContentProvider(new PreviewContentProvider());
        previewTree.setLabelProvider(new PreviewLabelProvider());
        // getChildren matches PREVIEW_ROOT by identity, so the input must be this exact constant.
        previewTree.setInput(PREVIEW_ROOT);
        // The tree is fully expanded first, which lets reveal find the cartridge item even though
        // getParent returns null.
        previewTree.expandAll();
        previewTree.reveal(PREVIEW_CARTRIDGE_ID);
        
        // Listen for theme changes in order to update the viewers.
        PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(themeListener);
        
        return previewTree.getControl();
    }

	public void init(IWorkbench workbench) {
	}

	@Override
	public void dispose() {
		PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(themeListener);
		super.dispose();
	}
	
	/**
	 * Updates the preview if a field editor value changes.
	 * 
	 * @see FieldEditorPreferencePage#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only value changes refresh the preview. Validity and other events go straight to the
		// superclass.
		if (FieldEditor.VALUE.equals(event.getProperty())) {
            // refresh(true) also updates labels, which the display name option changes. expandAll
            // is repeated because nodes created by the refresh, such as groups, start collapsed.
            previewTree.refresh(true);
            previewTree.expandAll();
            previewTree.reveal(PREVIEW_CARTRIDGE_ID);
	    }
		
	    super.propertyChange(event);		
	}
	
	/**
	 * Resets the preview after edit to defaults.
	 */
	@Override
	protected void performDefaults() {
	    // Reset all field editors to the default value.
		super.performDefaults();
		
        // The preview reads the editors, so it is rebuilt once they hold their defaults.
        previewTree.refresh(true);
        previewTree.expandAll();
        previewTree.reveal(PREVIEW_CARTRIDGE_ID);
	}
	
	/**
	 * Notify the BeehiveWorkbenchAdapter of changes to the user options of this page.
	 */
	@Override
	public boolean performOk() {
		// Only the group and display name settings reach the workbench adapter. The values are
		// read from the editors before the superclass stores them.
		new BeehiveWorkbenchAdapterUpdater().update();
		
		// The superclass writes all editor values to the preference store.
		return super.performOk();
	}
	
	/**
	 * The updater causes the base Beehive workbench adapter to refresh on a new value
	 * of the group and display name preferences.
	 * 
	 */
	private final class BeehiveWorkbenchAdapterUpdater extends BeehiveWorkbenchAdapter {
		
		/**
		 * Updates the {@link BeehiveWorkbenchAdapter} with the new setting of this preference
		 * page. 
		 */
		void update() {
			// Passes the editors' current values, which may differ from the stored ones until
			// performOk completes.
			updatedOptions(showGroups.getBooleanValue(), showDisplayNames.getBooleanValue());
		}
	}
	
	/**
	 * The preview content provider.
	 * 
     */
	final class PreviewContentProvider implements ITreeContentProvider {

		/**
		 * One shared empty array serves every leaf.
		 */
		private final Object[] NO_CHILDREN = new Object[0];
		
		public void dispose() {
		}

		/**
		 * The preview tree is fixed: root, cartridge, two categories, then either groups or the
		 * items directly. Members appear only when the matching expand option is on.
		 */
		public Object[] getChildren(Object parentElement) {

			// This is an identity test, so only the PREVIEW_ROOT constant matches. The later
			// branches call equals, so parentElement must not be null.
			if (parentElement == PREVIEW_ROOT) {
				return new String[] {PREVIEW_CARTRIDGE_ID};
			} else if (parentElement.equals(PREVIEW_CARTRIDGE_ID)) {
				return new String[] {PREVIEW_PIPELETS, PREVIEW_PIPELINES};
			} else if (parentElement.equals(PREVIEW_PIPELETS)) {
		        // With groups on, each category shows two groups holding one item each. Otherwise
		        // the items hang directly under the category.
		        if (showGroups.getBooleanValue()) {
		        	return new String[] {PREVIEW_PIPELET_GROUP1, PREVIEW_PIPELET_GROUP2};
		        } else {
		        	return new String[] {PREVIEW_PIPELET1_ID, PREVIEW_PIPELET2_ID};
		        }
			} else if (parentElement.equals(PREVIEW_PIPELINES)) {
		        if (showGroups.getBooleanValue()) {
		        	return new String[] {PREVIEW_PIPELINE_GROUP1, PREVIEW_PIPELINE_GROUP2};
		        } else {
		        	return new String[] {PREVIEW_PIPELINE1_ID, PREVIEW_PIPELINE2_ID};
		        }
			} else if (parentElement.equals(PREVIEW_PIPELET_GROUP1)) {
				return new String[] {PREVIEW_PIPELET1_ID};
	        } else if (parentElement.equals(PREVIEW_PIPELET_GROUP2)) {
	        	return new String[] {PREVIEW_PIPELET2_ID};
		    } else if (parentElement.equals(PREVIEW_PIPELINE_GROUP1)) {
		    	return new String[] {PREVIEW_PIPELINE1_ID};
		    } else if (parentElement.equals(PREVIEW_PIPELINE_GROUP2)) {
		    	return new String[] {PREVIEW_PIPELINE2_ID};
			} else if (parentElement.equals(PREVIEW_PIPELET1_ID)) {
		    	if (expandPipelets.getBooleanValue()) {
		    		// Both pipelets return the same member string, so their member rows are
		    		// labeled and drawn alike.
		    		return new String[] {PREVIEW_PIPELET_MEMBER};
		    	} else {
		    		return NO_CHILDREN;
		    	}
			} else if (parentElement.equals(PREVIEW_PIPELET2_ID)) {
		    	if (expandPipelets.getBooleanValue()) {
		    		return new String[] {PREVIEW_PIPELET_MEMBER};
		    	} else {
		    		return NO_CHILDREN;
		    	}
			} else if (parentElement.equals(PREVIEW_PIPELINE1_ID)) {
		    	if (expandPipelines.getBooleanValue()) {
		    		return new String[] {PREVIEW_PIPELINE_MEMBER};
		    	} else {
		    		return NO_CHILDREN;
		    	}
			} else if (parentElement.equals(PREVIEW_PIPELINE2_ID)) {
		    	if (expandPipelines.getBooleanValue()) {
		    		return new String[] {PREVIEW_PIPELINE_MEMBER};
		    	} else {
		    		return NO_CHILDREN;
		    	}
			}
			
			return NO_CHILDREN;
		}

		/**
		 * With PREVIEW_ROOT as input, this yields the cartridge as the single top-level element.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		/**
		 * No parent is tracked, so the tree is always expanded before reveal is called.
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Must agree with getChildren: containers always report children, items only when their
		 * expand option is on, and members and unknown elements never do.
		 */
		public boolean hasChildren(Object element) {
			
	        if (PREVIEW_ROOT.equals(element) || 
	        	PREVIEW_CARTRIDGE_ID.equals(element) ||
	        	PREVIEW_PIPELETS.equals(element) ||
	        	PREVIEW_PIPELINES.equals(element) ||
	        	PREVIEW_PIPELET_GROUP1.equals(element) ||
	        	PREVIEW_PIPELET_GROUP2.equals(element) ||
	        	PREVIEW_PIPELINE_GROUP1.equals(element) ||
	        	PREVIEW_PIPELINE_GROUP2.equals(element)) {
	        	return true;
	        } else  if (PREVIEW_PIPELET1_ID.equals(element) ||
	        			PREVIEW_PIPELET2_ID.equals(element)) {
	        	return expandPipelets.getBooleanValue();
	        } else if (PREVIEW_PIPELINE1_ID.equals(element) ||
	        		PREVIEW_PIPELINE2_ID.equals(element)) {
	        	return expandPipelines.getBooleanValue();
	        }
	        
	        return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do here 
		}
	}
		
	/**
	 * The preview viewer label provider.
	 * 
     */
	final class PreviewLabelProvider extends LabelProvider {

		/** The image descriptor registry */
		private final ImageDescriptorRegistry SHARED_IMAGE_DESCRIPTOR_REGISTRY = ImageDescriptorRegistry.getSharedImageDescriptorRegistry();

		@Override
		public Image getImage(Object element) {

			// The root is the viewer input and is never drawn, so it has no branch here. A null
			// element would throw on equals.
			if (element.equals(PREVIEW_CARTRIDGE_ID)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_CARTRIDGE);
			} else if (element.equals(PREVIEW_PIPELETS)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELETS);
			} else if (element.equals(PREVIEW_PIPELINES)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELINES);
			} else if (element.equals(PREVIEW_PIPELET_GROUP1)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_FOLDER);
			} else if (element.equals(PREVIEW_PIPELET_GROUP2)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_FOLDER);
			} else if (element.equals(PREVIEW_PIPELINE_GROUP1)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_FOLDER);
			} else if (element.equals(PREVIEW_PIPELINE_GROUP2)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_FOLDER);
			} else if (element.equals(PREVIEW_PIPELET1_ID)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELET);
			} else if (element.equals(PREVIEW_PIPELET2_ID)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELET);
			} else if (element.equals(PREVIEW_PIPELINE1_ID)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELINE);
			} else if (element.equals(PREVIEW_PIPELINE2_ID)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELINE);
			} else if (element.equals(PREVIEW_PIPELET_MEMBER)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELET_MEMBER);
			} else if (element.equals(PREVIEW_PIPELINE_MEMBER)) {
				return SHARED_IMAGE_DESCRIPTOR_REGISTRY.get(IMAGE_PIPELINE_MEMBER);
			}
			
			// Unknown elements get no image.
			return null;
		}

		@Override
		public String getText(Object element) {

            // Only the cartridge, pipelets and pipelines have display names; for example, Pipelet1
            // shows as "Pipelet One". Categories, groups and members always show their identifier.
            if (showDisplayNames.getBooleanValue()) {
            	
			    if (PREVIEW_CARTRIDGE_ID.equals(element)) {
			    	return PREVIEW_CARTRIDGE_DN;
			    } else if (PREVIEW_PIPELET1_ID.equals(element)) {
			    	return PREVIEW_PIPELET1_DN;
			    } else if (PREVIEW_PIPELET2_ID.equals(element)) {
			    	return PREVIEW_PIPELET2_DN;
				} else if (PREVIEW_PIPELINE1_ID.equals(element)) {
					return PREVIEW_PIPELINE1_DN;
				} else if (PREVIEW_PIPELINE2_ID.equals(element)) {
					return PREVIEW_PIPELINE2_DN;
				}
            }
			
			// String.valueOf gives "null" for a null element instead of throwing.
			return String.valueOf(element);
		}
	}
}
