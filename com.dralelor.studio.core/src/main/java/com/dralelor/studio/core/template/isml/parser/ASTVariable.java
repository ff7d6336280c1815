/*
 * Variable step of an object path that resolves once, on first request, to an ObjectPathVariable
 * cached in a node property. Resolution first asks the template's dictionary access set for a type
 * hint keyed by the colon-joined path up to this step. Failing that, a first step is matched by
 * name against the provider's global write accesses, and a later step against the properties of
 * the previous step's variable, which resolves and caches that step in turn.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.dictionary.IDictionarySetProvider;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

public class ASTVariable extends SimpleNode {

    private final String DICTIONARY_ACCESS_PROPERTY = "dap";

    public ASTVariable(int id) {
        super(id);
    }

    public ASTVariable(ISML2AST p, int id) {
        super(p, id);
    }

    /** Accept the visitor. * */
    public Object jjtAccept(ISML2ASTVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public ObjectPathVariable getObjectPathVariable() {

        Object property = getProperty(DICTIONARY_ACCESS_PROPERTY);
        if (property == null) { // compute dictionary access

            property = findObjectPathVariable();

            // A placeholder string is cached for a failed lookup so the property is no longer null
            // and the search is not repeated; the instanceof test below maps it back to null.
            setProperty(DICTIONARY_ACCESS_PROPERTY, property != null ? property : "");
        }
        return property instanceof ObjectPathVariable ? (ObjectPathVariable) property : null;

    }

	private ObjectPathVariable findObjectPathVariable() {
		ObjectPathVariable property = null;
		
		DictionaryAccessSet dictionaryAccessSet = DictionaryAccessSetManager
				.getInstance().getCreatedSet(getISML().getTemplate());
		
		if (dictionaryAccessSet != null) {
			// build the object path up to this variable and look up its type hint
			String varName = "";
			SimpleNode[] children = getParent().getChildren();
			int currentChild = getChildIndex();
			
			// For siblings a, b and c with this node at index 2, the key becomes a:b:c, each
			// sibling's text trimmed before joining.
			for (int i = 0; i <= currentChild; i++) {
				varName += children[i].getText().trim();
				if (i < currentChild) {
					varName += ":";
				}
			}
			
			DictionaryAccess access = dictionaryAccessSet.getTypeHintAccess(
					getISML().getTemplate(), varName);
		
			if (access != null) {
				property = access.getObjectPathVariable();
			}
		}

		if (property == null) {
			IDictionarySetProvider dictionaryProvider = getISML().getDictionaryProvider();
			if (dictionaryProvider != null) {
				// Index 0 means the first step of the path, so it is looked up among the global
				// write accesses; the first whose single-step name equals this node's trimmed text
				// wins.
				if (getChildIndex() == 0) {
					DictionaryAccess[] globalVars = dictionaryProvider.getDictionaryAccessesSet().getWriteAccesses();
					for (int i = 0; i < globalVars.length; i++) {
						ObjectPathVariable objPathVar = globalVars[i].getObjectPathVariable();
						if (isAssociatedProperty(objPathVar)) {
							property = objPathVar;
							break;
						}
					}
				} 
				else {
					Node previousNode = getParent().jjtGetChild(getChildIndex()-1);
					// If the previous sibling is not a variable or cannot be resolved, this step
					// stays unresolved.
					if (previousNode instanceof ASTVariable) {
						ObjectPathVariable parentRefVar = ((ASTVariable)previousNode).getObjectPathVariable();
						if (parentRefVar != null) {
							ObjectPathVariable[] properties;
							try {
								properties = parentRefVar.getProperties();
								for (int i = 0; i < properties.length; i++) {
									if (isAssociatedProperty(properties[i])) {
										property = properties[i];
										break;
									}
								}
							} catch (JavaModelException e) {
								// The failure is logged and the lookup ends with no result.
								BeehivePlugin.getLogger().log(e);
							}
						}
					}
				}
			}
		}
		
		return property;
	}

    protected boolean isAssociatedProperty(ObjectPathVariable objPathVar) {
        // Exact, case-sensitive comparison against this node's trimmed text.
        return objPathVar.getSingleObjectPathName().equals(getText().trim());
    }

    public Object getAdapter(Class adapter) {
        if (ObjectPathVariable.class == adapter) {
            return getObjectPathVariable();
        } else if (IJavaElement.class == adapter) {
            ObjectPathVariable objPath = getObjectPathVariable();
            // Unlike ASTObjectPath, which answers with the variable's type, this returns the
            // variable's referenced Java element.
            return objPath != null ? objPath.getReferencedJavaElement() : null;                
        }
        return super.getAdapter(adapter);
    }

}
