/*
 * Keeps a table viewer in step with element changes by turning each change event tree into row
 * additions, removals and label updates. elementChanged collects these in a TableElementUpdate
 * through the recursive processElementChange, which descends into containers and, for an added
 * container, adds its descendant rows. apply then posts the collected sets to the display thread,
 * where small batches are applied row by row and large ones refresh the whole table.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementContainer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;

public class BeehiveTableContentProvider extends BeehiveContentProvider
{
    
    public BeehiveTableContentProvider()
    {
        this(null);
    }
    
    /**
     * Tracks element changes and registers the given element with the inherited provider; the
     * no-argument constructor passes null.
     */
    public BeehiveTableContentProvider(BeehiveElement elementToRegister_p)
    {
        super(TRACK_ELEMENT_CHANGES);
        
        register(elementToRegister_p);
    }
    

    /**
     * Only events carrying one of these types become row changes; container events are walked
     * whatever this mask says.
     */
    protected int getInterestedInEventMask()
    {
        return IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE;
    }

    /**
     * One TableElementUpdate per incoming event, so all changes in an event tree reach the table
     * in a single queued runnable.
     */
    public void elementChanged(IBeehiveElementChangeEvent beehiveEvent_p)
    {
        TableElementUpdate tableUpdate = new TableElementUpdate();
        
        processElementChange(beehiveEvent_p, tableUpdate);
        
        tableUpdate.apply();
    }
    
    /**
     * The top event's own element never becomes a row here; only its children events are examined.
     */
    protected void processElementChange (
                    IBeehiveElementChangeEvent beehiveEvent_p,
                    TableElementUpdate tableUpdate_p)
    {
        // ignore working copy events
        if (isIgnoringWorkingCopies()
            && (beehiveEvent_p.hasType(IBeehiveElementChangeEvent.WORKING_COPY_CHANGE) 
                || beehiveEvent_p.getBeehiveElement().isWorkingCopy()))
        {
            return;
        }
        
        List<IBeehiveElementChangeEvent> changeEvents =
                        (List<IBeehiveElementChangeEvent>) beehiveEvent_p.getChildrenEvents();
        
        // The rows are the direct children, except for folders: their events are walked, as
        // their rows lie below them.
        for(IBeehiveElementChangeEvent changeEvent : changeEvents)
        {
            if(changeEvent.getBeehiveElement() instanceof IBeehiveElementContainer)
            {
                processElementChange(changeEvent, tableUpdate_p);
                // After its children events have been walked, an added container also contributes
                // its descendants as additions.
                addAddedContainerRows(changeEvent, tableUpdate_p);
            }
            // skip if no interest for this event
            else if(!changeEvent.hasType(getInterestedInEventMask()))
            {
                continue;
            }
            // added
            else if(changeEvent.hasType(IBeehiveElementChangeEvent.ADD))
            {
                tableUpdate_p.addAddition(changeEvent.getBeehiveElement());
            }
            // removed
            else if(changeEvent.hasType(IBeehiveElementChangeEvent.DELETE))
            {
                tableUpdate_p.addRemoval(changeEvent.getBeehiveElement());
                
            }
            else
            {
                // Any other event of interest, such as CHANGE, becomes a label update.
                tableUpdate_p.addUpdates(changeEvent.getBeehiveElement());
            }
        }
    }
    
    /**
     * An added folder's elements come with it, loaded without events of their own: its rows are
     * taken from the folder, as they lie below it.
     */
    protected void addAddedContainerRows(IBeehiveElementChangeEvent changeEvent, TableElementUpdate tableUpdate_p)
    {
        if(changeEvent.hasType(IBeehiveElementChangeEvent.ADD) && changeEvent.getBeehiveElement() instanceof IBeehiveElementContainer)
        {
            addContainerRows(changeEvent.getBeehiveElement(), tableUpdate_p);
        }
    }
    
    /**
     * Recurses through nested containers and adds only leaves whose parent is the container being
     * walked.
     */
    private void addContainerRows(BeehiveElement container, TableElementUpdate tableUpdate_p)
    {
        for(BeehiveElement child : container.getChildrenElements())
        {
            // an element a category only holds lies in its registry and is shown already
            if(child.getParent() != container)
            {
                continue;
            }
            else if(child instanceof IBeehiveElementContainer)
            {
                addContainerRows(child, tableUpdate_p);
            }
            else
            {
                tableUpdate_p.addAddition(child);
            }
        }
    }
    
    /**
     * Collects rows in three sets, so an element reported twice is applied once. Each set stays
     * null until its first element, and the getters return null rather than an empty array.
     */
    protected class TableElementUpdate
    {
        Set toAdd;
        Set toRemove;
        Set toUpdate;
        
        public void addAddition(Object element)
        {
            if(this.toAdd == null)
            {
                this.toAdd = new HashSet();
            }
            this.toAdd.add(element);
        }
        
        public Object[] getAdditions()
        {
            return this.toAdd == null ? null : this.toAdd.toArray();
        }
        
        public void addRemoval(Object element)
        {
            if(this.toRemove == null)
            {
                this.toRemove = new HashSet();
            }
            this.toRemove.add(element);
        }
        
        public Object[] getRemovals()
        {
            return this.toRemove == null ? null : this.toRemove.toArray();
        }
        
        public void addUpdates(Object element)
        {
            if(this.toUpdate == null)
            {
                this.toUpdate = new HashSet();
            }
            this.toUpdate.add(element);
        }
        
        public Object[] getUpdates()
        {
            return this.toUpdate == null ? null : this.toUpdate.toArray();
        }
        
        /**
         * Nothing is queued when all three sets are empty. The runnable reads the sets later, on
         * the display thread.
         */
        public void apply()
        {
            if(this.toAdd == null && this.toRemove == null && this.toUpdate == null)
            {
                return;
            }
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    // Changes that arrive after the table is disposed are dropped; a hidden table
                    // (a view behind another in its stack) takes them too.
                    if(getViewer().getControl().isDisposed())
                    {
                        return;
                    }
                    
                    // in case of many changes, just refresh the table
                    if((toAdd != null && 3 < toAdd.size()) || (toRemove != null && 3 < toRemove.size()))
                    {
                        ((TableViewer) getViewer()).refresh(toUpdate != null);
                    }
                    else
                    {
                        // Reached only with at most 3 additions and at most 3 removals; 4 of
                        // either would have refreshed the whole table instead, with labels updated
                        // only if updates were collected. Additions go in before removals.
                        if(toAdd != null)
                        {
                            ((TableViewer) getViewer()).add(toAdd.toArray());
                        }
                        if(toRemove != null)
                        {
                            ((TableViewer) getViewer()).remove(toRemove.toArray());
                        }
                        if(toUpdate != null)
                        {
                            // More than 10 updates refresh the whole table with labels; 10 or
                            // fewer update just those rows, passing the property "update".
                            if(10 < toUpdate.size())
                            {
                                ((TableViewer) getViewer()).refresh(true);
                                
                            }
                            else
                            {
                                ((TableViewer) getViewer()).update(toUpdate.toArray(), new String[]{"update"});
                            }
                        }
                    }
                }
            });
        }
    }

}
