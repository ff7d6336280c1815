/*
 * Resolves the plugin's icon files to JFace image descriptors and keeps SWT images for them in one
 * shared registry. A static block finds the icons folder in the bundle once. Every icon path is
 * that base URL plus a folder prefix (the TYPE_ constants) plus a file name (the IMG_ constants).
 * The DESC_ constants are built while the class loads and parked in a map, because the registry
 * needs a display; the first getImageRegistry call creates the registry on the display thread and
 * moves the parked descriptors into it. get looks images up by prefix plus name and adds absent
 * ones on demand, while getDescriptor and the action helpers build fresh descriptors that never
 * enter the registry.
 */
package com.dralelor.studio.vpm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class VPMImages {

    public final static String TYPE_COMMON                 = ""; //$NON-NLS-1$

    /**
     * Each prefix ends with a slash, so concatenating a prefix and a file name, as makeIconFileURL
     * and get do, yields a relative path such as nodes/horizontal/StartNode.gif below the icons
     * base.
     */
    public final static String TYPE_NODE_HORIZONTAL        = "nodes/horizontal/"; //$NON-NLS-1$
    public final static String TYPE_NODE_VERTICAL          = "nodes/vertical/"; //$NON-NLS-1$

    public final static String TYPE_NODE_ICON_16           = "nodes/icon16/"; //$NON-NLS-1$
    public final static String TYPE_NODE_ICON_32           = "nodes/icon32/"; //$NON-NLS-1$

    public final static String TYPE_COMPONENT_16           = "components/icon16/"; //$NON-NLS-1$
    public final static String TYPE_COMPONENT_32           = "components/icon32/"; //$NON-NLS-1$

    public final static String TYPE_MISC_16                = "misc/icon16/"; //$NON-NLS-1$
    public final static String TYPE_MISC_8                 = "misc/icon8/"; //$NON-NLS-1$

    public final static String TYPE_MISC_WIZARD_BANNERS    = "misc/wizban/"; //$NON-NLS-1$

    public final static String TYPE_OVERLAY_16             = "ovr/icon16/"; //$NON-NLS-1$
    public final static String TYPE_OVERLAY_8              = "ovr/icon8/"; //$NON-NLS-1$

    public final static String TYPE_TRANSITION_DECORATOR_TOP_DOWN  = "transitions/decorators/top-down/"; //$NON-NLS-1$
    public final static String TYPE_TRANSITION_DECORATOR_BOTTOM_UP  = "transitions/decorators/bottom-up/"; //$NON-NLS-1$
    public final static String TYPE_TRANSITION_DECORATOR_LEFT_RIGHT = "transitions/decorators/left-right/"; //$NON-NLS-1$
    public final static String TYPE_TRANSITION_DECORATOR_RIGHT_LEFT = "transitions/decorators/right-left/"; //$NON-NLS-1$

    /*
     * implementation note:
     * the descriptors below are only collected during static initialization; the image
     * registry, which needs the SWT display, is created lazily on first use.
     */
    private static URL iconBaseURL = null;
    static {
        // The path is relative to the bundle root, so Platform.find looks for the icons folder
        // inside this plugin's bundle.
        String pathSuffix = "icons/"; //$NON-NLS-1$
        try {
            Bundle bundle = Platform.getBundle("com.dralelor.studio.vpm"); //$NON-NLS-1$
            IPath path = new Path(pathSuffix);
            // A null result here, or an exception below, leaves iconBaseURL null; makeIconFileURL
            // then throws for every icon, so every DESC_ constant becomes the missing-image
            // descriptor and nothing is queued for the registry.
            iconBaseURL = Platform.find(bundle, path);
        } catch (Exception e) {
            // The failure is only printed, so class loading still completes and the constants
            // still receive values.
            e.printStackTrace();
        }
    }

    /**
     * These two fields must stay declared above the first DESC_ constant: static initializers run
     * in textual order, so a null assignment placed after those constants would wipe the
     * descriptors they have already queued.
     */
    static ImageRegistry imageRegistry = null;
    /**
     * Holds descriptors keyed by prefix plus file name; createUninitializedImageDescriptor fills
     * it during class loading, and the first getImageRegistry call copies it into the registry and
     * sets it back to null.
     */
    static HashMap unintializeImageDescriptors = null;

    // dialog images
    public static final String IMG_ERROR = "error.gif"; //$NON-NLS-1$
    public static final String IMG_WARNING = "warning.gif"; //$NON-NLS-1$
    public static final String IMG_INFO = "info.gif"; //$NON-NLS-1$

    /**
     * IMG_ names without a matching DESC_ constant are not queued at class load; they reach the
     * registry only when get is called with them, and the caller chooses which folder prefix goes
     * with each name.
     */
    public static final String IMG_ERROR_GRAY = "error_gray.gif"; //$NON-NLS-1$
    public static final String IMG_WARNING_GRAY = "warning_gray.gif"; //$NON-NLS-1$
    public static final String IMG_INFO_GRAY = "info_gray.gif"; //$NON-NLS-1$

    // Search result images
    public static final String IMG_SEARCH_MARKER = "search_marker.gif"; //$NON-NLS-1$
    // Bookmark images
    public static final String IMG_BOOKMARK_MARKER = "bookmark_marker.gif"; //$NON-NLS-1$
    // Task images
    public static final String IMG_TASK_MARKER = "task_marker.gif"; //$NON-NLS-1$

    public static final String IMG_QUICK_FIX_ERROR = "quickfix_error.gif"; //$NON-NLS-1$
    public static final String IMG_QUICK_FIX_WARNING = "quickfix_warning.gif"; //$NON-NLS-1$


    /**
     * Editor Icons
     */

    public static final String IMG_ACTION_ROTATE = "rotate.gif"; //$NON-NLS-1$
    /**
     * <code>IMG_ACTION_ROTATE</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_ROTATE = createUninitializedImageDescriptor(TYPE_COMPONENT_16,IMG_ACTION_ROTATE);

    /**
     * Each DESC_ constant is built and queued during class loading under prefix plus name; with
     * TYPE_COMPONENT_16 this key is components/icon16/layoutTransition.gif, the same key that
     * get(TYPE_COMPONENT_16, IMG_ACTION_LAYOUT_TRANSITION) later reads from the registry.
     */
    public static final String IMG_ACTION_LAYOUT_TRANSITION = "layoutTransition.gif"; //$NON-NLS-1$
    /**
     * <code>IMG_ACTION_LAYOUT_TRANSITION</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_LAYOUT_TRANSITION = createUninitializedImageDescriptor(TYPE_COMPONENT_16,IMG_ACTION_LAYOUT_TRANSITION);

    public static final String IMG_ACTION_REMOVE_BEND_POINTS_TRANSITION = "removeBendPointsTransition.gif"; //$NON-NLS-1$
    /**
     * <code>IMG_ACTION_REMOVE_BEND_POINTS_TRANSITION</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_REMOVE_BEND_POINTS_TRANSITION = createUninitializedImageDescriptor(TYPE_COMPONENT_16,IMG_ACTION_REMOVE_BEND_POINTS_TRANSITION);


    public static final String IMG_ACTION_SHOW_PALETTE = "showPalette.gif"; //$NON-NLS-1$
    /**
     * <code>IMG_ACTION_SHOW_PALETTE</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_SHOW_PALETTE = createUninitializedImageDescriptor(TYPE_COMPONENT_16,IMG_ACTION_SHOW_PALETTE);

    public static final String IMG_ACTION_HIDE_PALETTE = "hidePalette.gif"; //$NON-NLS-1$
    /**
     * <code>IMG_ACTION_HIDE_PALETTE</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_HIDE_PALETTE = createUninitializedImageDescriptor(TYPE_COMPONENT_16,IMG_ACTION_HIDE_PALETTE);


    /**
     * Each node file name below gets two DESC_ constants, one with TYPE_NODE_ICON_16 and one with
     * TYPE_NODE_ICON_32, so the same name is looked up in both folders and gives two distinct
     * keys, for example nodes/icon16/CallNode.gif and nodes/icon32/CallNode.gif.
     */
    public static final String IMG_CALL_NODE = "CallNode.gif"; //$NON-NLS-1$
    public static final String IMG_DECISION_NODE = "DecisionNode.gif"; //$NON-NLS-1$
    public static final String IMG_END_NODE = "EndNode.gif"; //$NON-NLS-1$
    public static final String IMG_INTERACTION_CONTINUE_NODE = "InteractionContinueNode.gif"; //$NON-NLS-1$
    public static final String IMG_INTERACTION_NODE = "InteractionNode.gif"; //$NON-NLS-1$
    public static final String IMG_JOIN_NODE = "JoinNode.gif"; //$NON-NLS-1$
    public static final String IMG_JUMP_NODE = "JumpNode.gif"; //$NON-NLS-1$
    public static final String IMG_LOOP_NODE = "LoopNode.gif"; //$NON-NLS-1$
    public static final String IMG_PIPELET_NODE = "PipeletNode.gif"; //$NON-NLS-1$
    public static final String IMG_PLACEHOLDER_NODE = "PlaceholderNode.gif"; //$NON-NLS-1$
    public static final String IMG_START_NODE = "StartNode.gif"; //$NON-NLS-1$
    public static final String IMG_STOP_NODE = "StopNode.gif"; //$NON-NLS-1$
    public static final String IMG_TEXT_NODE = "TextNode.gif"; //$NON-NLS-1$
    public static final String IMG_PAGE_NODE = "PageNode.gif"; //$NON-NLS-1$
    public static final String IMG_ACTION_NODE = "ActionNode.gif"; //$NON-NLS-1$
    
    public static final String IMG_TRANSACTION_BEGIN = "TransitionBegin.gif"; //$NON-NLS-1$
    public static final String IMG_TRANSACTION_COMMIT = "TransitionCommit.gif"; //$NON-NLS-1$
    public static final String IMG_TRANSACTION_ROLLBACK = "TransitionRollback.gif"; //$NON-NLS-1$
    public static final String IMG_TRANSACTION_SAVEPOINT = "TransitionSavepoint.gif"; //$NON-NLS-1$
    

    /**
     * One file name with two descriptors: the two component prefixes give the separate keys
     * components/icon16/connectionTool.gif and components/icon32/connectionTool.gif, so both sizes
     * sit side by side in the registry.
     */
    public static final String IMG_CONNECTION_TOOL = "connectionTool.gif"; //$NON-NLS-1$
    /**
     * <code>DESC_CONNECTION_TOOL_16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_CONNECTION_TOOL_16 = createUninitializedImageDescriptor(TYPE_COMPONENT_16, IMG_CONNECTION_TOOL);
    /**
     * <code>DESC_CONNECTION_TOOL_32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_CONNECTION_TOOL_32 = createUninitializedImageDescriptor(TYPE_COMPONENT_32, IMG_CONNECTION_TOOL);

    public static final String IMG_OUTLINE = "outline.gif"; //$NON-NLS-1$
    public static final String IMG_OVERVIEW = "overview.gif"; //$NON-NLS-1$
    public static final String IMG_TABLE_OUTLINE = "tableOutline.gif"; //$NON-NLS-1$



    public static final ImageDescriptor DESC_OUTLINE_16 = createUninitializedImageDescriptor(TYPE_COMPONENT_16, IMG_OUTLINE);
    public static final ImageDescriptor DESC_OVERVIEW_16 = createUninitializedImageDescriptor(TYPE_COMPONENT_16, IMG_OVERVIEW);
    public static final ImageDescriptor DESC_TABLE_OUTLINE_16 = createUninitializedImageDescriptor(TYPE_COMPONENT_16, IMG_TABLE_OUTLINE);

    // VPM Images
    public static final String IMG_VPM_16 = "vpm_small.gif"; //$NON-NLS-1$

    public static final String IMG_VPM_32 = "vpm.gif"; //$NON-NLS-1$

    public static final String IMG_VPM_BLUE = "vpm_blue.gif"; //$NON-NLS-1$

    public static final String IMG_VPM_BLUE_READ_ONLY = "vpm_blue_read_only.gif"; //$NON-NLS-1$


    //NODE Images
    /**
     * <code>DESC_CALL_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_CALL_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_CALL_NODE);
    /**
     * <code>DESC_CALL_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_CALL_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_CALL_NODE);
    /**
     * <code>DESC_DECISION_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_DECISION_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_DECISION_NODE);
    /**
     * <code>DESC_DECISION_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_DECISION_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_DECISION_NODE);
    /**
     * <code>DESC_END_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_END_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_END_NODE);
    /**
     * <code>DESC_END_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_END_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_END_NODE);
    /**
     * <code>DESC_INTERACTION_CONTINUE_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_INTERACTION_CONTINUE_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_INTERACTION_CONTINUE_NODE);
    /**
     * <code>DESC_INTERACTION_CONTINUE_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_INTERACTION_CONTINUE_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_INTERACTION_CONTINUE_NODE);
    /**
     * <code>DESC_INTERACTION_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_INTERACTION_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_INTERACTION_NODE);
    /**
     * <code>DESC_INTERACTION_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_INTERACTION_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_INTERACTION_NODE);
    /**
     * <code>DESC_JOIN_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_JOIN_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_JOIN_NODE);
    /**
     * <code>DESC_JOIN_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_JOIN_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_JOIN_NODE);
    /**
     * <code>DESC_JUMP_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_JUMP_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_JUMP_NODE);
    /**
     * <code>DESC_JUMP_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_JUMP_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_JUMP_NODE);
    /**
     * <code>DESC_LOOP_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_LOOP_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_LOOP_NODE);
    /**
     * <code>DESC_LOOP_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_LOOP_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_LOOP_NODE);
    /**
     * <code>DESC_PIPELET_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_PIPELET_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_PIPELET_NODE);
    /**
     * <code>DESC_PIPELET_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_PIPELET_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_PIPELET_NODE);
    /**
     * <code>DESC_PLACEHOLDER_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_PLACEHOLDER_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_PLACEHOLDER_NODE);
    /**
     * <code>DESC_PLACEHOLDER_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_PLACEHOLDER_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_PLACEHOLDER_NODE);
    /**
     * <code>DESC_START_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_START_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_START_NODE);
    /**
     * <code>DESC_START_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_START_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_START_NODE);
    /**
     * <code>DESC_STOP_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_STOP_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_STOP_NODE);
    /**
     * <code>DESC_STOP_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_STOP_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_STOP_NODE);
    /**
     * <code>DESC_TEXT_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_TEXT_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_TEXT_NODE);
    /**
     * <code>DESC_TEXT_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_TEXT_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_TEXT_NODE);
    /**
     * <code>DESC_PAGE_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_PAGE_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_PAGE_NODE);
    /**
     * <code>DESC_PAGE_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_PAGE_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_PAGE_NODE);
    /**
     * <code>DESC_ACTION_NODE_ICON16</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_NODE_ICON16 = createUninitializedImageDescriptor(TYPE_NODE_ICON_16, IMG_ACTION_NODE);
    /**
     * <code>DESC_ACTION_NODE_ICON32</code> <code>ImageDescriptor</code>
     */
    public static final ImageDescriptor DESC_ACTION_NODE_ICON32 = createUninitializedImageDescriptor(TYPE_NODE_ICON_32, IMG_ACTION_NODE);
    
    /**
     * Builds a descriptor without queuing or registering it; get uses it for keys not yet in the
     * registry, and setImageDescriptors uses it for the enabled action image. A missing base URL
     * shows up as MalformedURLException from makeIconFileURL and yields the missing-image
     * descriptor rather than null.
     */
    private static ImageDescriptor create(String iconType, String name) {
        try {
            return ImageDescriptor.createFromURL(makeIconFileURL(iconType, name));
        } catch (MalformedURLException e) {
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }

    /**
     * Called only from the DESC_ field initializers, while the class loads. Each descriptor is
     * queued under prefix plus name so that getImageRegistry registers it under the very key get
     * will ask for. If the registry already exists, the descriptor is still queued and returned
     * but a message is logged, since the copy into the registry happens only when getImageRegistry
     * first creates it.
     */
    private static ImageDescriptor createUninitializedImageDescriptor(String iconType, String name){
        try {
            ImageDescriptor rvalue = ImageDescriptor.createFromURL(makeIconFileURL(iconType, name));
            // The map is created on the first call because these initializers run before anything
            // else in the class can touch it.
            if (unintializeImageDescriptors == null) unintializeImageDescriptors = new HashMap();
            // A repeated prefix and name pair replaces the earlier entry, so only the last
            // descriptor for a key is kept.
            unintializeImageDescriptors.put(iconType+name, rvalue);
            if (imageRegistry != null) VPMPlugin.log("Image registry already defined"); //$NON-NLS-1$
            return rvalue;
        }catch(MalformedURLException e){
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }

    /**
     * Same lookup as getDecriptor with TYPE_COMMON; the result is not cached.
     */
    public static ImageDescriptor getDescriptor(String iconName) {
        return getDecriptor(TYPE_COMMON, iconName);
    }

    /**
     * Returns a new descriptor on every call and never touches the registry, so any image a caller
     * creates from it belongs to that caller, who must dispose it.
     */
    public static ImageDescriptor getDecriptor(String iconType, String iconName) {
        try {
            return ImageDescriptor.createFromURL(new URL(iconBaseURL, iconType + iconName));
        } catch (MalformedURLException e) {
          return ImageDescriptor.getMissingImageDescriptor();
        }
    }

    /**
     * Registry-backed, unlike getDescriptor: repeated calls with the same name return the same
     * Image, and the registry, not the caller, owns it.
     */
    public static Image get(String iconName) {
        return get (TYPE_COMMON, iconName);
    }
    /**
     * Returns an image from the registry, registering its descriptor first
     * if the key is not present yet.
     */
    public static Image get(String iconType, String iconName) {
        Image rvalue;
        // The first call may create the registry and copy the queued DESC_ descriptors into it, so
        // a key queued at class load is found here with no further work.
        rvalue = getImageRegistry().get(iconType+iconName);
        if (rvalue == null){
            // Reached only for keys that were never queued, such as plain IMG_ names paired with a
            // caller-chosen prefix; storing the descriptor makes later calls succeed at the first
            // lookup. Without a base URL, the missing-image descriptor is stored under this key.
            getImageRegistry().put(iconType+iconName, create(iconType,iconName));
            // The second lookup turns the descriptor just stored into an image that the registry
            // then keeps and disposes.
            rvalue = getImageRegistry().get(iconType+iconName);
        }
        return rvalue;
    }

    /**
     * Creates the registry lazily because ImageRegistry needs a Display, which cannot be counted
     * on while the class loads. syncExec runs the block on the display's thread and blocks the
     * caller until it finishes, so the return below sees the new registry.
     */
    static ImageRegistry getImageRegistry() {
        if (imageRegistry == null) {
            VPMPlugin.getStandardDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    // The registry is bound to the standard display, so its images live only as
                    // long as that display.
                    imageRegistry = new ImageRegistry(VPMPlugin.getStandardDisplay());
                    // The DESC_ initializers fill the queue during class loading unless the icons
                    // folder was not found, in which case it stays null. Afterwards this block is
                    // not reached because imageRegistry is set.
                    if (unintializeImageDescriptors != null)
                    for (String key:(Set<String>)unintializeImageDescriptors.keySet()){
                        imageRegistry.put(key, (ImageDescriptor)unintializeImageDescriptors.get(key));
                    }
                    // Dropping the map releases the queued entries; from here on the registry
                    // holds those descriptors, and the block above is skipped because
                    // imageRegistry is no longer null.
                    unintializeImageDescriptors = null;
                }
            });
        }
        return imageRegistry;
    }

    /**
     * Joins prefix and file name and resolves the result against the icons base; for example,
     * TYPE_NODE_ICON_16 and StartNode.gif give nodes/icon16/StartNode.gif relative to that base. A
     * null base is reported as MalformedURLException, so callers handle a missing icons folder in
     * the same catch as a malformed name.
     */
    private static URL makeIconFileURL(String iconType, String name) throws MalformedURLException {
        if (iconBaseURL == null) throw new MalformedURLException();
        StringBuffer buffer = new StringBuffer(iconType);
        buffer.append(name);
        return new URL(iconBaseURL, buffer.toString());
    }

    /**
     * Helper method to configure the display images for the specified action and its prefix.
     * Tries to find the image resources in special folders under the plugin's
     * <code>icons</code> location by suffixing the given <code>iconType</code> with the folder
     * names <code>"disabled"</code>, <code>"hover"</code> and <code>"enabled"</code>.
     *
     * @param action the action to set the images for
     * @param iconType the location of the image
     * @param name the file name of the image
     */
    private static void setImageDescriptors(IAction action, String iconType, String name) {
        // Disabled icon.
        try {
            // Each state reads from its own subfolder of the prefix: prefix action/ and name
            // run.gif give action/disabled/run.gif here, action/hover/run.gif next, and
            // action/enabled/run.gif for the normal image.
            ImageDescriptor id = ImageDescriptor.createFromURL(makeIconFileURL(iconType  + "disabled/",name)); //$NON-NLS-1$
            if (id != null)
                action.setDisabledImageDescriptor(id);
        } catch (MalformedURLException e) {}
        // Hover icon.
        try {
            // Without a base URL, makeIconFileURL throws, so the disabled and hover images are
            // simply left unset while the enabled image falls back to the missing-image descriptor
            // through create. None of these descriptors enter the registry.
            ImageDescriptor id = ImageDescriptor.createFromURL(makeIconFileURL(iconType + "hover/",name)); //$NON-NLS-1$
            if (id != null)
                action.setHoverImageDescriptor(id);
        } catch (MalformedURLException e) {}
        // This is the normal state
        action.setImageDescriptor(create(iconType + "enabled/",name)); //$NON-NLS-1$
    }

    /**
     * Finds and sets the respective images for the given action.
     *
     * @param action the action to set the images for
     * @param name of the icon
     */
    public static void setActionImageDescriptors(IAction action, String name) {
        // Every action shares the action/ prefix, so an action's three images must share one file
        // name across the three state folders; the resulting descriptors are not cached.
        setImageDescriptors(action, "action/", name); //$NON-NLS-1$
    }

}
