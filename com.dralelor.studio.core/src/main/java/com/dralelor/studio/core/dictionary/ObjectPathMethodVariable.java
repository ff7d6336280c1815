/*
 * Models one property reached through a Java method, giving its type, path segment and status from
 * that method's signature. getTypeName uses the access's type hint for this node first. Without a
 * hint it takes the return type with array dimensions removed and resolves a simple, non-primitive
 * name against the declaring type. The path segment is the method name with common accessor
 * prefixes stripped, plus the parameter types when there are any. calculateStatus adds array and
 * loop flags to the inherited status when the return type is an array.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.common.tools.StringTools;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class ObjectPathMethodVariable extends ObjectPathWriteAccessVariable
	{
		private IMethod method;

		public ObjectPathMethodVariable( ObjectPathVariable parent, IMethod method )
			{
				super( parent );
				this.method = method;
			}

		public IMethod getMethod()
			{
				return method;
			}

		public String getTypeName() throws JavaModelException
			{
				// A type hint set on this path overrides whatever the method signature says.
				String typeName = getAccess().getTypeHint( this );
				if (typeName == null)
					{
						// getElementType drops array dimensions, so a return type of String[]
						// yields just "String" here.
						typeName = Signature.toString( Signature.getElementType( method.getReturnType() ) );
						// Only names with no dot that are not primitives need resolving; qualified
						// and primitive names are returned as they are.
						if (-1 == typeName.indexOf( '.' ) && !StringTools.contains( PRIMITIVE_NAMES, typeName ))
							{
								String[][] resolvedTypes = method.getDeclaringType().resolveType( typeName );
								if (resolvedTypes != null && resolvedTypes.length > 0)
									{
										// resolveType gives package and type name pairs; the first
										// pair is joined, e.g. {"java.util", "List"} becomes
										// "java.util.List". With no match the simple name is kept.
										typeName = resolvedTypes[0][0] + "." + resolvedTypes[0][1];
									}
							}
					}
				return typeName;
			}

		public String getSingleObjectPathName()
			{
				String name = getPropertyName();
				String[] params = method.getParameterTypes();
				// A parameterless method gives the bare property name; getItem(int, String) gives
				// "Item(int, String)", so overloads get distinct segments.
				if (params.length > 0)
					{
						StringBuffer nameBuffer = new StringBuffer( name );
						nameBuffer.append( "(" );
						for (int i = 0; i < params.length; i++)
							{
								nameBuffer.append( Signature.toString( params[i] ) );
								if (i < params.length - 1)
									nameBuffer.append( ", " );
							}
						nameBuffer.append( ")" );
						return nameBuffer.toString();
					}
				return name;
			}

		public String getPropertyName()
			{
				// Prefixes are tried in the order get, is, create…Iterator, set. For example
				// "isValid" gives "Valid", "createProductIterator" gives "Product", and a name
				// matching none is returned unchanged.
				String name = method.getElementName();
				if (name.startsWith( "get" ))
					return name.substring( "get".length() );
				else if (name.startsWith( "is" ))
					return name.substring( "is".length() );
				else if (name.startsWith( "create" ) && name.endsWith( "Iterator" ))
					return name.substring( "create".length(), name.length() - "Iterator".length() );
				else if (name.startsWith( "set" ))
					return name.substring( "set".length() );
				return name;
			}

		protected void calculateStatus() throws JavaModelException
			{
				super.calculateStatus();
				// Counts the array dimensions of the return type signature; zero means not an
				// array.
				int arrayCount = Signature.getArrayCount( method.getReturnType() );
				// An array result is marked both as array and as loop, so it can be
				// iterated.
				if (arrayCount > 0)
					{
						// array results are arrays and loops
						status |= STATUS_ARRAY;
						status |= STATUS_LOOP;
					}
			}

		public IJavaElement getReferencedJavaElement()
			{
				// Refers to the method itself, not to the resolved return type used by the base
				// class.
				return method;
			}
	}
