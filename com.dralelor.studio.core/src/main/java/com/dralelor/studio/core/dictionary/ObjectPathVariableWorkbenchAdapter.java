/*
 * Draws object-path nodes in workbench trees. The icon depends on kind and on the optional flag,
 * and roots also get a read or write background. Children come from the cached properties, and the
 * label is the single path segment. The description is HTML with the escaped path and a normalized
 * type. A root's parent is its access, and nodes with a type hint are drawn in blue.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class ObjectPathVariableWorkbenchAdapter extends BeehiveWorkbenchAdapter implements IWorkbenchAdapterExtension,
		IWorkbenchAdapter2
	{
		/**
		 * {@inheritDoc}
		 */
		protected ImageDescriptor getBaseImageDescriptor( Object o ) throws Exception
			{
				// Simple is tested before loop, so a node that is both uses the primitive icon.
				// Optional accesses use the "optional_" variant.
				String imageName = "dictionary_variable.gif";
				ObjectPathVariable var = (ObjectPathVariable)o;
				if (var.isSimple())
					{
						imageName = "primitive_variable.gif";
					}
				else if (((ObjectPathVariable)o).isLoop())
					{
						imageName = "loop_variable.gif";
					}
				ImageDescriptor imageDesc;
				if (var.getAccess().isOptional())
					{
						imageDesc = BeehivePlugin.getImageDescriptor( "element/optional_" + imageName );
					}
				else
					{
						imageDesc = BeehivePlugin.getImageDescriptor( "element/" + imageName );
					}
				// Only roots get the read or write background overlay, which marks the direction
				// of dictionary access.
				if (var.getParent() == null)
					{
						BeehiveImageDescriptor compoundImageDesc = new BeehiveImageDescriptor( imageDesc );
						compoundImageDesc
								.setBackgroundImage( BeehivePlugin.getImageDescriptor( "backgr/"
										+ (var.getAccess().isWriteAccess() ? "write_access.gif" : "read_access.gif") ) );
						imageDesc = compoundImageDesc;
					}
				return imageDesc;
			}

		/**
		 * {@inheritDoc}
		 */
		protected Object[] getChildrenList( Object o )
			{
				try
					{
						// Uses the cached properties. On failure it logs and returns no children.
						return ((ObjectPathVariable)o).getProperties();
					}
				catch (JavaModelException e)
					{
						BeehivePlugin.getLogger().log( "Could not get children of " + o, e );
						return new Object[0];
					}
			}

		/**
		 * {@inheritDoc}
		 */
		public String getLabel( Object o )
			{
				return ((ObjectPathVariable)o).getSingleObjectPathName();
			}

		/**
		 * {@inheritDoc}
		 */
		public boolean hasChildren( Object element )
			{
				ObjectPathVariable objectPath = (ObjectPathVariable)element;
				// A write access is assumed to have children unless it has no Java project or a
				// simple type, without computing them. A read access must compute its children to
				// know.
				if (objectPath.getAccess().isWriteAccess())
					{
						try
							{
								if (objectPath.getAccess().getJavaProject() == null || objectPath.isSimple())
									{
										return false;
									}
								return true;
							}
						catch (JavaModelException e)
							{
								// A type lookup failure is treated as a leaf.
								return false;
							}
					}
				else
					{
						Object[] children = getChildren( element );
						if (children.length > 0)
							return true;
						return false;
					}
			}

		/**
		 * {@inheritDoc}
		 */
		public String getDescription( Object o )
			{
				ObjectPathVariable var = (ObjectPathVariable)o;
				StringBuffer buffer = new StringBuffer();
				try
					{
						buffer.append( "<span color=\"#882222\">" );
						String variable = var.getObjectPath();
						// Escapes angle brackets so a path such as "a<b>" shows as written in the
						// HTML description.
						if (variable.indexOf( '<' ) >= 0)
							{
								variable = variable.replaceAll( "<", "&lt;" );
							}
						if (variable.indexOf( '>' ) >= 0)
							{
								variable = variable.replaceAll( ">", "&gt;" );
							}
						buffer.append( variable );
						buffer.append( "</span><br>" );
						buffer.append( "<br><b>" );
						// A hinted node is labelled "Casted to Type:" because its type comes from
						// the hint, not from the source.
						if (var.getTypeHint() != null)
							{
								buffer.append( "Casted to Type: " );
							}
						else
							{
								buffer.append( "Type: " );
							}
						buffer.append( "</b>" );
						String typeName = var.getTypeName();
						if (typeName != null)
							{
								buffer.append( getNormalizedTypeName( typeName ) );
							}
						else
							{
								buffer.append( "unknown" );
							}
					}
				catch (JavaModelException e)
					{
						// On failure the part of the HTML built so far is still returned.
						BeehivePlugin.getLogger().log( e );
					}
				return buffer.toString();
			}

		/**
		 * {@inheritDoc}
		 */
		public Object getParent( Object object )
			{
				if (object instanceof ObjectPathVariable)
					{
						ObjectPathVariable parent = ((ObjectPathVariable)object).getParent();
						if (parent != null)
							return parent;
						// A root node's parent in the tree is its DictionaryAccess.
						return ((ObjectPathVariable)object).getAccess();
					}
				return null;
			}

		public RGB getForeground( Object object )
			{
				if (((ObjectPathVariable)object).getTypeHint() != null)
					{
						// Blue foreground marks nodes whose type comes from a type hint.
						return new RGB( 10, 10, 255 );
					}
				else
					{
						return super.getForeground( object );
					}
			}

		private String getNormalizedTypeName( String typeName )
			{
				// The same mapping as the property sheet, so tree descriptions and the property
				// sheet show the same type names.
				if (typeName.equals( "java.lang.Byte" ) || typeName.equals( "java.lang.Character" )
						|| typeName.equals( "java.lang.Short" ) || typeName.equals( "java.lang.Integer" )
						|| typeName.equals( "java.lang.Long" ) || typeName.equals( "java.lang.Float" )
						|| typeName.equals( "java.lang.Double" ) || typeName.equals( "java.lang.Number" ))
					{
						return "Number";
					}
				else if (typeName.indexOf( "[" ) >= 0)
					{
						return "Array";
					}
				else if (typeName.equals( "java.lang.Boolean" ))
					{
						return "Boolean";
					}
				else if (typeName.equals( "java.lang.String" ))
					{
						return "String";
					}
				else if (typeName.equals( "java.lang.Object" ))
					{
						return "Object";
					}
				else if (typeName.equals( "java.util.Date" ))
					{
						return "Date";
					}
				return ScriptApiTypeNameMapping.getInstance().getTypeNameAlias( typeName );
			}
	}
