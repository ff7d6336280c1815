/*
 * Base of the object-path tree. Every node shares its root's DictionaryAccess and builds its
 * colon-joined path from the parent chain. It caches child properties and a status bit set, both
 * computed on first use; subclasses supply the segment name, type name and property calculation.
 * setTypeHint stores a hint in the access set under the full path and clears both caches. Nodes
 * also serve as Eclipse adaptables for tree display, Java element lookup, owner lookup and
 * property sheets, and they count as equal when their path and access are equal.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesJavaElement;
import com.dralelor.studio.core.pipeline.node.IObjectPath;
import com.dralelor.studio.util.JavaTools;

import java.util.Iterator;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A node in a tree of object paths into the dictionary. Status is a lazily computed bit set:
 * STATUS_PRIMITIVE, STATUS_STRING, STATUS_LOOP, STATUS_ARRAY, STATUS_UNKNOWN_TYPE for no type
 * name, and STATUS_INTERNAL is read by isInternal.
 */
public abstract class ObjectPathVariable extends PlatformObject implements IObjectPathTypes,
		IDictionaryAccessConstants, IObjectPath, IReferencesJavaElement
	{
		public static final String DEFAULT_TYPE_NAME = "java.lang.Object";

		private DictionaryAccess access;

		private ObjectPathVariable parent;

		/**
		 * Zero means the status has not been computed yet; getStatus computes it on demand.
		 */
		protected int status;

		/**
		 * Null until getProperties first computes the children; setTypeHint resets it to null.
		 */
		private ObjectPathVariable[] properties;

		private static ObjectPathVariable[] NO_PROPERTIES = new ObjectPathVariable[0];

		private static IWorkbenchAdapter WORKBENCH_ADAPTER = new ObjectPathVariableWorkbenchAdapter();

		public ObjectPathVariable( ObjectPathVariable parent )
			{
				// A child always uses its parent's access, so the whole tree reads one dictionary
				// entry.
				this( parent.access );
				this.parent = parent;
			}

		public ObjectPathVariable( DictionaryAccess access )
			{
				this.access = access;
			}

		public DictionaryAccess getAccess()
			{
				return access;
			}

		public ObjectPathVariable getParent()
			{
				return parent;
			}

		public boolean isLoop() throws JavaModelException
			{
				if (STATUS_LOOP == (getStatus() & STATUS_LOOP))
					{
						return true;
					}
				else
					{
						return false;
					}
			}

		public boolean isArray() throws JavaModelException
			{
				if (STATUS_ARRAY == (getStatus() & STATUS_ARRAY))
					{
						return true;
					}
				else
					{
						return false;
					}
			}

		public boolean isSimple() throws JavaModelException
			{
				// primitive or string
				if (0 != (getStatus() & (STATUS_PRIMITIVE | STATUS_STRING)))
					{
						return true;
					}
				else
					{
						return false;
					}
			}

		public boolean isString() throws JavaModelException
			{
				if (STATUS_STRING == (getStatus() & STATUS_STRING))
					{
						return true;
					}
				else
					{
						return false;
					}
			}

		public boolean isInternal() throws JavaModelException
			{
				if (STATUS_INTERNAL == (getStatus() & STATUS_INTERNAL))
					{
						return true;
					}
				else
					{
						return false;
					}
			}

		public String getObjectPath()
			{
				// Recurses to the root, e.g. root "order", child "Items", grandchild "Name" gives
				// "order:Items:Name".
				StringBuffer path = new StringBuffer();
				if (getParent() != null)
					{
						path.append( getParent().getObjectPath() );
						path.append( ':' );
					}
				path.append( getSingleObjectPathName() );
				return path.toString();
			}

		public abstract String getSingleObjectPathName();

		/**
		 * @return the type name of this variable.
		 */
		public abstract String getTypeName() throws JavaModelException;

		public String getTypeHint()
			{
				return getAccess().getTypeHint( this );
			}

		public void setTypeHint( String typeName )
			{
				// The hint is keyed by the full object path, so it affects any node with that path
				// in the access set.
				getAccess().getAccessSet().setTypeHint( getObjectPath(), typeName );
				properties = null; // recalculate properties since they depend on type hints as well
				status = 0; // recalculate status since it depends on the type name
			}

		public IType getType() throws JavaModelException
			{
				String typeName = getTypeName();
				// Primitive names are mapped to their wrapper type name before lookup, because
				// only classes are looked up as ITypes.
				if (StringTools.contains( ObjectPathVariable.PRIMITIVE_NAMES, typeName ))
					{
						typeName = JavaTools.getWrapperTypeName( typeName );
					}
				return access.getIType( typeName );
			}

		public IJavaElement getReferencedJavaElement()
			{
				try
					{
						// A lookup failure is logged and gives null, not an exception.
						return getType();
					}
				catch (JavaModelException e)
					{
						BeehivePlugin.log( e );
						return null;
					}
			}

		public final ObjectPathVariable[] getProperties() throws JavaModelException
			{
				if (properties == null)
					{
						properties = calculateProperties();
						// A null result becomes the shared empty array, so callers never get null
						// and the calculation is not run again.
						if (properties == null)
							{
								properties = NO_PROPERTIES;
							}
					}
				return properties;
			}

		protected abstract ObjectPathVariable[] calculateProperties() throws JavaModelException;

		protected int getStatus() throws JavaModelException
			{
				if (status == 0)
					{
						calculateStatus();
					}
				return status;
			}

		protected void calculateStatus() throws JavaModelException
			{
				// Bits are ORed onto the current value, which is zero when called from getStatus.
				String typeName = getTypeName();
				if (typeName != null)
					{
						// A primitive name gets only the primitive bit. A wrapper type gets both
						// the primitive and the object bits.
						if (StringTools.contains( PRIMITIVE_NAMES, typeName ))
							{
								status |= STATUS_PRIMITIVE;
							}
						else if (JavaTools.getWrapperTypeName( typeName ) != null)
							{
								status |= STATUS_PRIMITIVE;
								status |= STATUS_OBJECT;
							}
						else
							{
								String fqTypeName = null;
								// Prefers the resolved type's fully qualified name and falls back
								// to the raw name if the type cannot be found.
								if (getType() != null)
									{
										fqTypeName = getType().getFullyQualifiedName();
									}
								else
									{
										fqTypeName = typeName;
									}
								if (StringTools.contains( STRING_NAMES, fqTypeName ))
									{
										status |= STATUS_STRING;
									}
								// Known collection names are loops at once. Other types are loops
								// if they are compatible with java.util.Iterator or, failing that,
								// with java.util.Collection.
								if (StringTools.contains( COLLECTION_NAMES, fqTypeName ))
									{
										status |= STATUS_LOOP;
									}
								else
									{
										IType currentType = getType();
										IType iteratorType = JavaTools.getTypeByName( null, currentType, "java.util.Iterator" );
										if ((iteratorType != null && JavaTools.isCompatibleTypeOf( null, currentType,
												iteratorType )))
											{
												status |= STATUS_LOOP;
											}
										else
											{
												IType collectionType = JavaTools.getTypeByName( null, currentType,
														"java.util.Collection" );
												if ((collectionType != null && JavaTools.isCompatibleTypeOf( null,
														currentType, collectionType )))
													{
														status |= STATUS_LOOP;
													}
											}
									}
							}
						// Anything neither primitive nor loop is an object, so a string type ends
						// up with the string and object bits.
						if (0 == (status & (STATUS_PRIMITIVE | STATUS_LOOP))) // neither primitive nor loop?
							{
								status |= STATUS_OBJECT;
							}
					}
				else
					{
						// Without a type name the variable is marked as unknown type together with object.
						status |= STATUS_UNKNOWN_TYPE;
						status |= STATUS_OBJECT;
					}
			}

		public Object getAdapter( Class adapterClass )
			{
				if (adapterClass == IWorkbenchAdapter.class)
					return WORKBENCH_ADAPTER;
				else if (adapterClass == IJavaElement.class)
					{
						try
							{
								// For the IJavaElement adapter a resolution failure gives null
								// silently.
								return getType();
							}
						catch (JavaModelException e)
							{
								return null;
							}
					}
				else if (adapterClass == BeehiveElement.class)
					{
						// Returns the owner shared by every history item, compared by identity. It
						// gives null when two items have different owners or the history is empty.
						BeehiveElement common = null;
						Iterator i = getAccess().getHistory().iterator();
						while (i.hasNext())
							{
								DictionaryAccessHistoryItem history = (DictionaryAccessHistoryItem)i.next();
								if (common == null)
									common = history.getOwner();
								else if (common != history.getOwner())
									return null;
							}
						return common;
					}
				else if (adapterClass == IPropertySource.class)
					{
						return createPropertySourceAdapter();
					}
				return super.getAdapter( adapterClass );
			}

		protected IPropertySource createPropertySourceAdapter()
			{
				return new ObjectPathVariablePropertySourceAdapter( this );
			}

		protected String getMethodPath()
			{
				// Roots have an empty method path, which the read-side property search treats as
				// matching every history entry.
				return "";
			}

		public boolean equals( Object obj )
			{
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				try
					{
						// Any argument that is not an ObjectPathVariable throws ClassCastException
						// here, which is caught and gives false.
						ObjectPathVariable objectPath = (ObjectPathVariable)obj;
						if (getObjectPath().equals( objectPath.getObjectPath() )
								&& getAccess().equals( objectPath.getAccess() ))
							return true;
					}
				catch (ClassCastException e)
					{
					}
				return false;
			}

		public int hashCode()
			{
				// Uses only the path, which keeps it consistent with equals because equal nodes
				// have equal paths.
				return getObjectPath().hashCode();
			}
	}
