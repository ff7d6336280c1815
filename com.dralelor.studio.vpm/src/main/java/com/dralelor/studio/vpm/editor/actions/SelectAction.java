/*
 * Builds a "Select" menu entry whose submenu selects pipeline nodes in the graphical editor. Some
 * entries follow graph reachability from the node under the inherited grid location; the others
 * compare each node's grid position with that location. Each entry is an inner action whose
 * getToSelectNodes yields model nodes, and run maps them through the viewer's edit part registry
 * to replace the viewer selection. Entries and separators live in one lazily built list. Both
 * calculateEnabled, which refreshes each entry's enablement, and getMenu(Menu), which fills a
 * fresh submenu, walk that list in the same order.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.PipelineEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class SelectAction extends EventLocationAction implements IMenuCreator
{
    public static final String SELECT_ACTION = "selection_action"; //$NON-NLS-1$

    /**
     * The submenu built by the last getMenu(Menu) call, kept so it can be disposed before the next
     * one is built and again in dispose.
     */
    Menu subMenu;
    /**
     * Built on first use by getSelectionActions and reused afterwards, so the menu shows the same
     * action instances whose enablement calculateEnabled sets.
     */
    List subActions = null;

    /**
     * Each predicate below gets the grid location as (x, y) and a node's location as (nx, ny), and
     * returning true adds that node. Row keeps nodes with the same y, whatever their x.
     */
    SelectLocationNodesAction selectRow = new SelectLocationNodesAction(
        "Row", "Selects Nodes in the Row.") //$NON-NLS-1$ //$NON-NLS-2$
    {
        boolean select(int x, int y, int nx, int ny)
        {
            if (y == ny)
                return true;

            return false;
        }
    };

    SelectLocationNodesAction selectColumn = new SelectLocationNodesAction(
        "Column", "Selects Nodes in the Column.") //$NON-NLS-1$ //$NON-NLS-2$
    {
        boolean select(int x, int y, int nx, int ny)
        {
            if (x == nx)
                return true;

            return false;
        }
    };
    
    /**
     * Left keeps same-row nodes whose x is at most the location's x, the location itself included.
     * For a location at (3, 2), nodes at (1, 2) and (3, 2) match and (5, 2) does not; Right is the
     * mirror and also matches (3, 2).
     */
    SelectLocationNodesAction selectLeft = new SelectLocationNodesAction(
        "Left", "Selects left Nodes in the Row.") //$NON-NLS-1$ //$NON-NLS-2$
    {
        boolean select(int x, int y, int nx, int ny)
        {
            if (y == ny && x >= nx)
                return true;

            return false;
        }
    };
    
    SelectLocationNodesAction selectRight = new SelectLocationNodesAction(
        "Right", "Selects right Nodes in the Row.") //$NON-NLS-1$ //$NON-NLS-2$
    {
        boolean select(int x, int y, int nx, int ny)
        {
            if (y == ny && x <= nx)
                return true;

            return false;
        }
    };
    
    /**
     * Above keeps same-column nodes whose y is at most the location's y; Below keeps those whose y
     * is at least it.
     */
    SelectLocationNodesAction selectAbove = new SelectLocationNodesAction(
        "Above", "Selects Nodes above the field in the Column.") //$NON-NLS-1$ //$NON-NLS-2$
    {
        boolean select(int x, int y, int nx, int ny)
        {
            if (y >= ny && x == nx)
                return true;

            return false;
        }
    };
    
    SelectLocationNodesAction selectBelow = new SelectLocationNodesAction(
    "Below", "Selects Nodes below the field in the Column.") //$NON-NLS-1$ //$NON-NLS-2$
    {
        boolean select(int x, int y, int nx, int ny)
        {
            if (y <= ny && x == nx)
                return true;

            return false;
        }
    };
    
    /**
     * Below-Right is not limited to the column: it keeps every node whose x and y are both at
     * least the location's, so for (3, 2) a node at (4, 6) matches.
     */
    SelectLocationNodesAction selectBelowRight = new SelectLocationNodesAction(
        "Below-Right", "Selects Nodes below-right the field in the Column.") //$NON-NLS-1$ //$NON-NLS-2$
        {
            boolean select(int x, int y, int nx, int ny)
            {
                if (y <= ny && x <= nx)
                    return true;
    
                return false;
            }
        };
    
    /**
     * Above-Right keeps nodes with x at least and y at most the location's, for example (4, 0)
     * when the location is (3, 2).
     */
    SelectLocationNodesAction selectAboveRight = new SelectLocationNodesAction(
            "Above-Right", "Selects Nodes above-right the field in the Column.") //$NON-NLS-1$ //$NON-NLS-2$
            {
                boolean select(int x, int y, int nx, int ny)
                {
                    if (y >= ny && x <= nx)
                        return true;
        
                    return false;
                }
            };

    /**
     * The reachability entries return an empty set when no node sits at the location, though
     * SelectDependendNodesAction disables them in that case.
     */
    SelectNodesAction selectAllReachable = new SelectDependendNodesAction("All Reachable Nodes", //$NON-NLS-1$
        "Selects all the nodes that can be reached from this node.") //$NON-NLS-1$
    {
        Collection getToSelectNodes()
        {
            CartridgePipelineNode node = getNode();
            return node != null ? node.getReachableNodes() : Collections.EMPTY_SET;
        }
    };

    SelectNodesAction selectReachable = new SelectDependendNodesAction("Reachable Nodes", //$NON-NLS-1$
        "Selects the nodes that can be directly reached from this node.")//$NON-NLS-1$
    {
        Collection getToSelectNodes()
        {
            CartridgePipelineNode node = getNode();
            // Passes DO_NOT_FOLLOW_JUMP to getReachableNodes, whereas the all-reachable entry
            // calls the overload without it.
            return node != null ? node.getReachableNodes(CartridgePipelineNode.DO_NOT_FOLLOW_JUMP) : Collections.EMPTY_SET;
        }
    };

    SelectNodesAction selectReachableFrom = new SelectDependendNodesAction("Reachable From Nodes", //$NON-NLS-1$
        "Selects the nodes that may lead to this node.")//$NON-NLS-1$
    {
        Collection getToSelectNodes()
        {
            CartridgePipelineNode node = getNode();
            return node != null ? node.getReachableInNodes() : Collections.EMPTY_SET;
        }
    };
    
    public SelectAction(PipelineEditor editor)
    {
        super(editor);
        setText("Select"); //$NON-NLS-1$
        setDescription("Selects Nodes."); //$NON-NLS-1$
        setToolTipText("Selects Nodes"); //$NON-NLS-1$
        setId(SELECT_ACTION);
        // Registering itself as menu creator makes this action's entries come from getMenu instead
        // of a single run.
        setMenuCreator(this);
        setEnabled(true);
    }

    /**
     * Refreshes each submenu action's enablement as a side effect and keeps the Select entry
     * itself always enabled; separators are skipped.
     */
    protected boolean calculateEnabled()
    {
        for (Object next : getSelectionActions())
        {
            if (next instanceof SelectNodesAction)
                ((SelectNodesAction)next).setEnabled(((SelectNodesAction)next).calculateEnablement());
        }

        return true;
    }

    /**
     * Returns no menu when hosted on a control; the entries are supplied only through
     * getMenu(Menu).
     */
    public Menu getMenu(Control control)
    {
        return null;
    }

    public Menu getMenu(Menu menu)
    {
        // A new submenu is created on each call; the previous one is released here and the last
        // one at dispose.
        if (subMenu != null)
            subMenu.dispose();
        subMenu = new Menu(menu);

        // Actions get a new contribution item on every call, while separators fill themselves.
        // Index -1 appends, so the submenu follows the list's order.
        for (Object next : getSelectionActions())
        {
            if (next instanceof SelectNodesAction)
            {
                SelectNodesAction action = (SelectNodesAction)next;

                ActionContributionItem contributionItem = new ActionContributionItem(action);
                contributionItem.fill(subMenu, -1);
            }
            else if (next instanceof IContributionItem)
            {
                ((IContributionItem)next).fill(subMenu, -1);
            }
        }

        return subMenu;
    }

    /**
     * Releases the last submenu; earlier ones were already disposed by getMenu(Menu).
     */
    public void dispose()
    {
        if (subMenu != null)
        {
            subMenu.dispose();
        }
    }

    /**
     * Base for every submenu entry: subclasses supply getToSelectNodes and run turns that
     * collection into an edit part selection. Enabled unless a subclass overrides
     * calculateEnablement.
     */
    abstract class SelectNodesAction extends Action
    {
        SelectNodesAction(String text, String description)
        {
            super(text);
            setDescription(description);
            setToolTipText(description);
        }

        abstract Collection getToSelectNodes();

        boolean calculateEnablement()
        {
            return true;
        }

        /**
         * Looks up the pipeline node at the grid location, or returns null when there is no grid
         * location.
         */
        CartridgePipelineNode getNode()
        {
            Point location = getGridLocation();

            if (location != null)
                return getPipelineEditor().getPipeline().getNodeAt(location.x, location.y);

            return null;
        }

        public void run()
        {
            selectNodes(getToSelectNodes());
        }

        /**
         * Nodes with no edit part in the registry are skipped. An empty result still sets a
         * selection, which clears the current one.
         */
        void selectNodes(Collection nodes)
        {
            Map registry = getPipelineEditor().getGraphicalViewer().getEditPartRegistry();
            List editparts = new ArrayList(nodes.size());
            for (Object next : nodes)
            {
                EditPart part = (EditPart)registry.get(next);
                if (part != null)
                    editparts.add(part);
            }

            getPipelineEditor().getGraphicalViewer().setSelection(new StructuredSelection(editparts));
        }
    }

    /**
     * Enabled only when getNode finds a node at the grid location.
     */
    abstract class SelectDependendNodesAction extends SelectNodesAction
    {
        SelectDependendNodesAction(String name, String description)
        {
            super(name, description);
        }

        boolean calculateEnablement()
        {
            if (getNode() != null)
                return true;
            return false;
        }
    }

    /**
     * Always enabled; with no grid location getToSelectNodes returns an empty list, so run clears
     * the selection.
     */
    abstract class SelectLocationNodesAction extends SelectNodesAction
    {
        public SelectLocationNodesAction(String name, String description)
        {
            super(name, description);
        }

        Collection getToSelectNodes()
        {
            Point location = getGridLocation();
            List nodes = new ArrayList();
            if (location == null)
                return nodes;

            // Tests every pipeline node against select, expecting each element from getNodes to be
            // a CartridgePipelineNode.
            BeehiveElement[] childrenElements = getPipelineEditor().getPipeline().getNodes();
            for (int i = 0; i < childrenElements.length; i++)
            {
                CartridgePipelineNode node = (CartridgePipelineNode)childrenElements[i];
                DPoint nodeLocation = node.getLocation();
                if (select(location.x, location.y, nodeLocation.getX(), nodeLocation.getY()))
                {
                    nodes.add(node);
                }
            }

            return nodes;
        }

        // override with the grid selection condition
        abstract boolean select(int x, int y, int nx, int ny);
    }

    /**
     * The workbench part passed to the constructor, expected to be a PipelineEditor.
     */
    protected PipelineEditor getPipelineEditor()
    {
        return (PipelineEditor)getWorkbenchPart();
    }

    /**
     * The order here is the submenu order: separators split the reachability entries, the row and
     * column entries, and the directional entries.
     */
    private List getSelectionActions()
    {
        if (subActions == null)
        {
            subActions = new ArrayList();
            subActions.add(selectReachable);
            subActions.add(selectAllReachable);
            subActions.add(selectReachableFrom);
            subActions.add(new Separator());
            subActions.add(selectRow);
            subActions.add(selectColumn);
            subActions.add(new Separator());
            subActions.add(selectLeft);
            subActions.add(selectRight);
            subActions.add(selectAbove);
            subActions.add(selectBelow);
            subActions.add(selectBelowRight);
            subActions.add(selectAboveRight);
        }
        
        return subActions;
    }
}
