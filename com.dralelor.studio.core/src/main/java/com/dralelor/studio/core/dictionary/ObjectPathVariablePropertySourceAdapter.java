/*
 * Shows an ObjectPathVariable in a property sheet. getPropertyDescriptorList builds the
 * descriptors for the object path, type name and kind. Roots also get access type and optional
 * flags, other nodes get a name, and write accesses add a sub-properties entry. doGetPropertyValue
 * returns the value for each id; it compares ids by reference, so they must be the same String
 * objects the descriptors were created with.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.SimpleWorkbenchAdapter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.JavaClassPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PropertySourceAdaptableCollection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ObjectPathVariablePropertySourceAdapter extends AbstractPropertySourceAdapter
	{
		public static final String PROP_ID_OBJECT_PATH = "objectPath";

		public static final String PROP_ID_TYPE_NAME = "typeName";

		public static final String PROP_ID_KIND = "kind";

		public static final String PROP_ID_ACCESS_TYPE = "accessType";

		public static final String PROP_ID_PROPERTIES = "properties";

		public ObjectPathVariablePropertySourceAdapter( ObjectPathVariable input )
			{
				super( input );
			}

		/**
		 * {@inheritDoc}
		 */
		protected List getPropertyDescriptorList()
			{
				List descriptorsList = new ArrayList();
				IPropertyDescriptor descriptor = null;
				descriptor = new BeehivePropertyDescriptor( PROP_ID_OBJECT_PATH, "Object Path", "Properties", null,
						null, true,
						"The object path. Use this string in templates or pipelines to access the underlying property in the dictionary." );
				descriptorsList.add( descriptor );
				// The type name descriptor is tied to the access's Java project and searches
				// types, so a class can be picked as a type.
				descriptor = new JavaClassPropertyDescriptor( PROP_ID_TYPE_NAME, "Type Name", "Properties", null, null,
						false, getObjectPath().getAccess().getJavaProject(), IJavaElementSearchConstants.CONSIDER_TYPES );
				descriptorsList.add( descriptor );
				descriptor = new BeehivePropertyDescriptor( PROP_ID_KIND, "Kind", "Properties", null, null, false,
						"The kind of this variable. Variables of type loop might be used in templates in <b>&lt;isloop&gt;</b> statements or in pipelines in loop nodes as iterator." );
				descriptorsList.add( descriptor );
				// Only the root stands for the dictionary entry itself, so only it shows the
				// access type and optional flag. Other nodes show their segment name instead.
				if (getObjectPath().getParent() == null)
					{
						descriptor = new BeehivePropertyDescriptor( PROP_ID_ACCESS_TYPE, "Access Type", "Properties",
								null, null, true, "Whether the pipeline dictionary is read or written." );
						descriptorsList.add( descriptor );

						descriptor = new BeehivePropertyDescriptor( "optionalAccess", "Optional", "Properties", null,
								null, true, "Whether this variable is optional." );
						descriptorsList.add( descriptor );
					}
				else
					{
						descriptor = new BeehivePropertyDescriptor( "name", "Name", "Properties", null, null, true,
								"The name of this property." );
						descriptorsList.add( descriptor );
					}
				// Sub properties are listed only for write accesses.
				if (getObjectPath().getAccess().isWriteAccess())
					{
						descriptor = new BeehivePropertyDescriptor( PROP_ID_PROPERTIES, "Sub Properties", "Properties",
								null, null, false,
								"The sub properties. You can access sub properties by adding a colon and the property name to the object path." );
						descriptorsList.add( descriptor );
					}
				return descriptorsList;
			}

		/**
		 * {@inheritDoc}
		 */
		protected Object doGetPropertyValue( Object propertyId ) throws CoreException
			{
				// Reference comparison holds because the ids are the same constants, and the
				// literals "name" and "optionalAccess" are interned by Java.
				if (propertyId == PROP_ID_OBJECT_PATH)
					{
						return StringTools.notNull( getObjectPath().getObjectPath() );
					}
				else if (propertyId == PROP_ID_TYPE_NAME)
					{
						// A null type name becomes "unknown" first, which then goes through the
						// alias mapping like any other name.
						return getNormalizedTypeName( StringTools.notNull( getObjectPath().getTypeName(), "unknown" ) );
					}
				else if (propertyId == PROP_ID_KIND)
					{
						// Loop is checked before simple, so a node with both bits shows as "Loop".
						if (getObjectPath().isLoop())
							{
								return "Loop";
							}
						else if (getObjectPath().isSimple())
							{
								return "Primitive Object";
							}
						else
							{
								return "Object";
							}
					}
				else if (propertyId == PROP_ID_ACCESS_TYPE)
					{
						return getObjectPath().getAccess().isWriteAccess() ? "write" : "read";
					}
				else if (propertyId == PROP_ID_PROPERTIES)
					{
						// Calls calculateProperties directly, skipping the getProperties cache, so
						// the children are rebuilt on every read. Each child is labelled by its
						// type name, or an empty string on failure, and uses its own workbench
						// adapter's image.
						return new PropertySourceAdaptableCollection( getObjectPath().calculateProperties(),
								new SimpleWorkbenchAdapter()
									{
										public String getLabel( Object object )
											{
												try
													{
														return ((ObjectPathVariable)object).getTypeName();
													}
												catch (JavaModelException e)
													{
														return "";
													}
											}

										public ImageDescriptor getImageDescriptor( Object object )
											{
												return AdapterTool.getWorkbenchAdapter( object ).getImageDescriptor(
														object );
											}
									} );
					}
				else if (propertyId == "name")
					{
						return getObjectPath().getSingleObjectPathName();
					}
				else if (propertyId == "optionalAccess")
					{
						return getObjectPath().getAccess().isOptional() ? "true" : "false";
					}
				// Any other id gives an empty string.
				return "";
			}

		protected ObjectPathVariable getObjectPath()
			{
				// The adapter input is always the variable passed to the constructor.
				return (ObjectPathVariable)getInput();
			}

		private String getNormalizedTypeName( String typeName )
			{
				// The numeric wrappers and Number collapse to "Number". Any name with "[" is
				// "Array", e.g. "java.lang.Integer[]" fails the exact matches and becomes "Array".
				// Other names go to the script API alias mapping.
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
