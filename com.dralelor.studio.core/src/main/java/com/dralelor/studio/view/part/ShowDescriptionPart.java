/*
 * Displays an element's description, given as HTML or plain text, in a read-only text viewer and
 * keeps it current. updateDescriptionArea moves a change listener to the element being shown and
 * passes that element's description to setText. setText skips unchanged text and renders new text
 * later on the UI thread through HTML2TextReader. Change events from the element lead back into
 * updateDescriptionArea. The viewer has a context menu with Copy and Select All, and disposing the
 * text widget unregisters the listener and disposes the menu.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.view.htmlpresentation.reader.HTML2TextReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Part which can display a description in the given styledtext-widget.
 */
public class ShowDescriptionPart implements IBeehiveElementChangeListener
{

    ITextViewer descriptionTextField = null;
    /**
     * Reader from the last rendering, kept so the next rendering can dispose it before creating a
     * new one.
     */
    HTML2TextReader textReader = null;
    private BeehiveElement registeredOnElement = null;
    /**
     * Background used when the rendered HTML sets none; it may be null, and then the widget's
     * background is left as it was.
     */
    Color backgroundColor = null;
    /**
     * Last text accepted by setText, before any pre wrapping; it starts empty.
     */
    String currentString = "";
    /**
     * Actions keyed by ActionFactory id; selectionActions lists the ids whose state follows the
     * text selection.
     */
    private Map globalActions = new HashMap();
    private List selectionActions = new ArrayList();
    Menu contextMenu;

    public ShowDescriptionPart(Composite parent)
    {
        // Defaults to a bordered, wrapping, vertically scrolling viewer on the system info
        // background.
        this(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    }


    public ShowDescriptionPart(Composite parent, int style, Color backColor)
    {
        descriptionTextField = new TextViewer(parent, style);
        descriptionTextField.setEditable(false);
        // Each selection change refreshes the selection-dependent actions, so Copy can follow
        // whether any text is selected.
        descriptionTextField.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateSelectionDependentActions();
            }
        });
        
        // The actions must exist before the context menu below is first shown, because
        // contextMenuAboutToShow reads them from globalActions.
        createActions();
        
        // Cleanup is tied to the widget's lifetime: the element listener is removed so the element
        // no longer calls back into a disposed part, and the menu is disposed.
        descriptionTextField.getTextWidget().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (registeredOnElement != null) {
                    registeredOnElement.removeElementChangeListener(ShowDescriptionPart.this);
                    registeredOnElement = null;
                }
                if(contextMenu != null) {
                    contextMenu.dispose();
                    contextMenu = null;
                }
            }
        });
        MenuManager menuMgr = new MenuManager("#ShowDescriptionPart", "#ShowDescriptionPart");
        // The menu is emptied before each showing and refilled by contextMenuAboutToShow.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                contextMenuAboutToShow(mgr);
            }
        });
        contextMenu = menuMgr.createContextMenu(parent);
        descriptionTextField.getTextWidget().setMenu(contextMenu);

        backgroundColor = backColor;
        if (backColor != null)
        {
            descriptionTextField.getTextWidget().setBackground(backColor);
        }

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 50;
        descriptionTextField.getTextWidget().setLayoutData(data);
        
        // Only textChanging does any work; the other two callbacks are empty hooks that subclasses
        // can override.
        descriptionTextField.getTextWidget().getContent().addTextChangeListener(new TextChangeListener() {
            public void textChanging(TextChangingEvent event) {
                ShowDescriptionPart.this.handleTextChanging(event);
            }
            public void textChanged(TextChangedEvent event) {
                ShowDescriptionPart.this.handleTextChanged(event);
            }
            public void textSet(TextChangedEvent event) {
                ShowDescriptionPart.this.handleTextSet(event);
            }
        });
    }
    
    protected void handleTextSet(TextChangedEvent event) {
        // not needed here...
    }


    protected void handleTextChanged(TextChangedEvent event) {
        // not needed here...
    }


    protected void handleTextChanging(TextChangingEvent event) {
        // extend the style range at the insertion point over the inserted text
        if (event.start > 0 && event.newCharCount != 0) {
            // Inserted text takes on the style range found just before the insertion. For example,
            // inserting 3 characters with no line break at offset 20 looks up offset 17; if that
            // range starts at 10, the new range starts at 10 with length 20 - 10 + 1 = 11. With
            // line breaks, the extra length is the number of breaks times the delimiter length, so
            // one break with a two-character delimiter adds 2.
            StyleRange style = descriptionTextField.getTextWidget().getStyleRangeAtOffset(event.start - event.newCharCount-event.newLineCount);
            if (style != null) {
                int eventNewLineCount = event.newLineCount;
                if (eventNewLineCount > 0) {
                    eventNewLineCount = eventNewLineCount * descriptionTextField.getTextWidget().getContent().getLineDelimiter().length();
                } else {
                    eventNewLineCount = 1;
                }
                StyleRange newStyle = new StyleRange(style.start, event.start -style.start + eventNewLineCount, style.foreground, style.background, style.fontStyle);
                descriptionTextField.getTextWidget().setStyleRange(newStyle);
            }
        }
    }
    
    public void updateDescriptionArea(Object object)
    {
        if (descriptionTextField != null && descriptionTextField.getTextWidget() != null && !descriptionTextField.getTextWidget().isDisposed())
        {
            // The listener registration changes only when a different object is shown; a
            // non-BeehiveElement, including null, leaves no element registered.
            if (object != this.registeredOnElement)
            {
                if (this.registeredOnElement != null)
                {
                    // remove the listener from the previous description.
                    this.registeredOnElement.removeElementChangeListener(this);
                }
                if (object instanceof BeehiveElement)
                {
                    // install listener on the current description
                    ((BeehiveElement) object).addElementChangeListener(this);
                }
                this.registeredOnElement = object instanceof BeehiveElement ? (BeehiveElement) object : null;
            }

            try
            {
                // Any failure while fetching the description is logged, and the text area keeps
                // its previous content.
                setText(AdapterTool.getDescription(object));
            }
            catch (Throwable e)
            {
                BeehivePlugin.log(e);
            }
        }
    }


    /**
     * @return The textfield this part controls.
     */
    public StyledText getDescriptionTextField()
    {
        return descriptionTextField.getTextWidget();
    }
    
    public ITextViewer getTextViewer() {
        return descriptionTextField;
    }


    /**
     * Set the description text.
     *
     * @param text
     */
    public void setText(String text)
    {
        // Text equal to the last accepted text is ignored; both sides go through String.valueOf,
        // so a null text compares equal to the string null.
        if (!String.valueOf(text).equals(String.valueOf(currentString)))
        {
            currentString = text;

            if (descriptionTextField.getTextWidget() != null && !descriptionTextField.getTextWidget().isDisposed())
            {
                // plain text without markup is wrapped in "<pre></pre>" tags
                // so that it is rendered like html text
                if( null!=text && -1 == text.indexOf("<") && -1 == text.indexOf(">") )
                {
                	// For example, Hello world is rendered from <pre>Hello world</pre> after
                	// trimming; text that contains either angle bracket is passed on as HTML.
                	text="<pre>"+text.trim()+"</pre>";
                }

                final String finalText = text;
                // Rendering is queued for the UI thread, so the widget may already be disposed
                // when it runs; that is why it is checked again.
                descriptionTextField.getTextWidget().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (descriptionTextField.getTextWidget() != null && !descriptionTextField.getTextWidget().isDisposed()) {
                            try {
                                if (finalText != null) {
                                    if (textReader != null) {
                                        textReader.dispose();
                                    }
                                    textReader = new HTML2TextReader(new StringReader(finalText));

                                    descriptionTextField.setDocument(new Document(textReader.getProcessedString()));

                                    // Colors set by the HTML take precedence; otherwise the
                                    // background falls back to backgroundColor and the foreground
                                    // to the system info foreground.
                                    if (textReader.getBGColor() != null) {
                                        descriptionTextField.getTextWidget().setBackground(textReader.getBGColor());
                                    }
                                    else if (backgroundColor != null) {
                                        descriptionTextField.getTextWidget().setBackground(backgroundColor);
                                    }

                                    if (textReader.getFGColor() != null) {
                                        descriptionTextField.getTextWidget().setForeground(textReader.getFGColor());
                                    }
                                    else {
                                        descriptionTextField.getTextWidget().setForeground(descriptionTextField.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                                    }

                                    descriptionTextField.changeTextPresentation(textReader.getTextPresentation(), true);
                                }
                                else {
                                    // A null description empties the viewer and restores the
                                    // system info colors.
                                    descriptionTextField.setDocument(new Document(""));
                                    descriptionTextField.getTextWidget().setBackground(
                                            descriptionTextField.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                    descriptionTextField.getTextWidget().setForeground(
                                            descriptionTextField.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                                }
                            }
                            catch (Throwable e) {
                                BeehivePlugin.log(e);
                            }
                        }
                    }
                });
            }
        }
    }


    public void elementChange(IBeehiveElementChangeEvent changeEvent)
    {
        if (changeEvent.hasType(IBeehiveElementChangeEvent.CHANGE))
        {
            // If the element no longer exists, null is passed, which also unregisters this
            // listener from the element.
            updateDescriptionArea(changeEvent.getBeehiveElement().exists() ? changeEvent.getBeehiveElement() : null);
        }
    }
    
    protected void contextMenuAboutToShow(IMenuManager menu) {
        // Both ids are filled in by createActions; the additions separator marks where other
        // contributions go after them.
        menu.add((IAction) globalActions.get(ActionFactory.COPY.getId()));
        menu.add((IAction) globalActions.get(ActionFactory.SELECT_ALL.getId()));
        menu.add(new Separator("additions"));
    }
    
    protected void createActions() {
        TextViewerAction action;
        String id;
        
        action = new TextViewerAction(descriptionTextField, TextViewer.COPY);
        action.configureAction("Copy", "", "");
        action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        id = ActionFactory.COPY.getId();
        setGlobalAction(id, action);
        
        action = new TextViewerAction(descriptionTextField, TextViewer.SELECT_ALL);
        action.configureAction("Select All", "", "");
        id = ActionFactory.SELECT_ALL.getId();
        setGlobalAction(id, action);
        
        // Only Copy depends on the selection; Select All stays as configured.
        selectionActions.add(ActionFactory.COPY.getId());
    }
    
    protected void updateSelectionDependentActions() {
        Iterator iter= selectionActions.iterator();
        while (iter.hasNext()) {
            updateAction((String) iter.next());
        }
    }
    
    protected void updateAction(String actionId) {
        IAction action= (IAction) globalActions.get(actionId);
        // Actions that do not implement IUpdate, and ids with no action, are skipped.
        if (action instanceof IUpdate) {
            ((IUpdate) action).update();
        }
    }
    
    protected void setGlobalAction(String actionID, IAction action) {
        globalActions.put(actionID, action);
    }
}
