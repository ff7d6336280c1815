package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;
import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Outline page that lists the top-level nodes of a SyntaxTree and ties tree selection to the
 * editor's highlight range in both directions.
 */
public class DSEditorOutlinePage extends ContentOutlinePage
{
	/**
	 * Depth counts the node itself, so the root is depth 1. With a value of 1, only the root's
	 * children are listed and none of them shows children, giving a flat outline.
	 */
	public static int MAX_OUTLINE_DEPTH = 1; // only go to depth of 1
	
	// to disable ContentOutlinePage selectionChanged() during 
	// current callback stack from SelectionListener event handling callbacks.
	protected boolean disableHighlightUpdate;
	
	protected IDocumentProvider documentProvider;
	protected DemandScriptEditor dsEditor;
	protected Object assignedInput;
	
	public DSEditorOutlinePage(IDocumentProvider documentProvider, DemandScriptEditor dsEditor ) {
		this.documentProvider = documentProvider;
		this.dsEditor = dsEditor;
	}
	
	/**
	 * References are dropped here so the disposed page no longer keeps the editor or its input
	 * reachable.
	 */
	public void dispose() {
		
		this.documentProvider = null;
		this.dsEditor = null;
		this.assignedInput = null;
		
		super.dispose();
	}
	
	/** (non-Javadoc)
	 * Method declared on ContentOutlinePage
	 */
	public void createControl(Composite parent) {
		
		super.createControl(parent);

		TreeViewer v = getTreeViewer();
		
		// setup tree
		v.setContentProvider( new DSOutlineContentProvider() );
		v.addSelectionChangedListener(this);
		
		// show content model
		if( this.assignedInput != null ) {
			v.setInput( this.assignedInput );
		}
	}
	
	/**
	 * Reveal section of text corresponding to the SyntaxTreeNode selected
	 */
	public void selectionChanged ( SelectionChangedEvent event ) {
		
		// The superclass call runs before the guard, so page listeners are still notified during
		// programmatic selection changes.
		super.selectionChanged( event );
		if( disableHighlightUpdate ) return;
		
		ISelection selection= event.getSelection();

		// An empty selection, for example after the input is replaced, clears the editor
		// highlight.
		if (selection.isEmpty()) {
			this.dsEditor.resetHighlightRange();
			
		} else {
			if( selection instanceof StructuredSelection ) {
				StructuredSelection s = (StructuredSelection)selection;
				Object o = s.getFirstElement();
				
				if( o instanceof SyntaxTreeNode ) { // bingo, we have an AST node
					
					SyntaxTreeNode node = (SyntaxTreeNode)o;
					SourceLine sl = node.getFirstSourceLine();
					SourceLine lsl = node.getLastSourceLine(true);
					
					if( sl != null && lsl != null ) { // map to text
						
						int start = sl.getCharPos(); // get char start from beginning of line
						int end = lsl.getCharPos() + lsl.getLength(); // get char end from end of line
						
						// start from the first token rather than from the line start
						SourceToken t = sl.getFirstToken();
						if( t != null ) {
							// Start moves to the first character of the first token. Source offsets
							// are one-based, so a token at offset 40 has source offset 41.
							start = t.getSourceOffset() - 1;
						}
						
						// The previous flag value is saved and restored rather than cleared, so a
						// nested call cannot switch the guard off while an outer call still needs
						// it.
						boolean prevDisableHighlightUpdate = this.disableHighlightUpdate;
						try {
							this.disableHighlightUpdate = true;
							this.dsEditor.setHighlightRange( start, end - start, true);
						
						} catch( IllegalArgumentException e ) {
							// setHighlightRange rejects a range that falls outside the document;
							// in that case no highlight is left.
							this.dsEditor.resetHighlightRange();
							
						} finally {
							this.disableHighlightUpdate = prevDisableHighlightUpdate;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Select the node matching the current offset
	 */
	public void selectNodeAtOffset( int offset ) {
		
		if( this.assignedInput instanceof SyntaxTree ) {
			
			SyntaxTree tree = (SyntaxTree)this.assignedInput;
			
			// If no node covers the offset, the outline selection is left unchanged.
			SyntaxTreeNode node = tree.getRootNode().findNodeByOffset( offset );
			
			if( node != null ) {
				
				// disable highlight feedback loop
				boolean prevDisableHighlightUpdate = this.disableHighlightUpdate;
				try {
					this.disableHighlightUpdate = true;
					
					SyntaxTreeNode start = node;
					SyntaxTreeNode parent = start.getParent();
					if( parent != null ) {
						// This climbs toward the nearest expandable ancestor and never reaches the
						// root. With the depth cut-off, the result is the top-level node that
						// contains the offset.
						while( parent != null && parent.getParent() != null ) { // highest level is root node, so always skip
							if( getTreeViewer().isExpandable( parent ) ) {
								break;
							}
							
							start = parent;
							parent = start.getParent();
						}
					}
					
					// Level 0 reveals start without expanding its own children.
					getTreeViewer().expandToLevel( start , 0 /* only this level */ );
					
					StructuredSelection sel = new StructuredSelection( start );
					// The selection is set only when it differs, so an unchanged caret position
					// does not fire another selection event.
					if( ! sel.equals( getTreeViewer().getSelection() )) {
						getTreeViewer().setSelection( sel );
					}
					
				} finally {
					this.disableHighlightUpdate = prevDisableHighlightUpdate;
				}
			}
		}
	}
	
	/**
	 * This may be called before createControl; the stored input is applied when the control is
	 * created.
	 */
	public void setInput( Object input ) {
		
		this.assignedInput = input;
		update();
	}

	
	/**
	 * Does nothing before the control exists or after it is disposed. Redraw is suspended so the
	 * tree is rebuilt without flicker.
	 */
	public void update() {
		
		TreeViewer viewer= getTreeViewer();
		if (viewer != null) {
			Control control= viewer.getControl();
			if (control != null && !control.isDisposed()) {
				control.setRedraw(false);
				viewer.setInput( this.assignedInput );
				control.setRedraw(true);
			}
		}
	}
	
	protected class DSOutlineContentProvider implements ITreeContentProvider {
		
		/**
		 * Method declared on IContentProvider.
		 */
		public void dispose() {
		}

		/**
		 * Method declared on ITreeContentProvider.
		 */
		public Object[] getChildren( Object parent ) {
			
			if( parent instanceof SyntaxTreeNode ) {
				
				SyntaxTreeNode ascNode = (SyntaxTreeNode)parent;
				int depth = this.computeDepth( ascNode );
				List children = ascNode.getChildren();
				
				// cut off depth after a certain level
				if( depth <= DSEditorOutlinePage.MAX_OUTLINE_DEPTH && children != null ) {		
					Object[] array = new Object[ children.size() ];
					children.toArray( array );
					return array;
				}
			}
			return new Object[] {};			
		}

		/**
		 * Method declared on ITreeContentProvider.
		 */
		public Object getParent( Object child ) {
			
			if( child instanceof SyntaxTreeNode ) {
				return ((SyntaxTreeNode)child).getParent();
				
			} else {
				return null;
			}
		}

		/**
		 * Method declared on ITreeContentProvider.
		 */
		public boolean hasChildren( Object parent ) {
			
			if( parent instanceof SyntaxTreeNode ) {
				
				SyntaxTreeNode ascNode = (SyntaxTreeNode)parent;
				int depth = this.computeDepth( ascNode );
				
				// cut off depth after a certain level
				if( depth >= DSEditorOutlinePage.MAX_OUTLINE_DEPTH ) {
					return false;
				}
				
				List children = ascNode.getChildren();
				if( children != null && children.size() > 0 ) {				
					return true;
					
				} else {
					return false;
				}
				
			} else {
				return false;
			}
		}
		
		/**
		 * Method declared on IStructuredContentProvider.
		 */
		public Object[] getElements( Object input ) {
			
			// Top-level elements are the root's children. Any input other than a SyntaxTree gives
			// an empty outline.
			if( DSEditorOutlinePage.this.assignedInput != null && DSEditorOutlinePage.this.assignedInput instanceof SyntaxTree ) {
				SyntaxTree tree = (SyntaxTree)input;
				return getChildren( tree.getRootNode() );
				
			} else {
				return new Object[] {};
			}
		}

		/**
		 * Method declared on IContentProvider.
		 */
		public void inputChanged( Viewer v, Object oldInput, Object newInput ) {			
		}
		
		/**
		 * Counts the nodes from this node up to the root, inclusive: root gives 1, and a child of
		 * the root gives 2.
		 */
		int computeDepth( SyntaxTreeNode node ) {
			
			SyntaxTreeNode ascend = node;
			int depth = 0;
			while( ascend != null ) {
				ascend = ascend.getParent();
				depth++;
			}		
			return depth;
		}
	}
}
