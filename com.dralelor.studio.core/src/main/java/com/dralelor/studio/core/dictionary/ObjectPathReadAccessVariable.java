/*
 * Builds read-side children from the access's recorded history of method access strings, not from
 * Java types. calculateProperties looks at the DictionaryMethodAccess entries whose
 * colon-separated string extends this node's method path, and makes one child per distinct next
 * segment. That child is a sub-method node when more segments follow, or a method read node
 * wrapping the entry when the segment is the last one. The node's own name is the access key. Its
 * type is the type hint, or else the access's type name.
 */
package com.dralelor.studio.core.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.JavaModelException;

public class ObjectPathReadAccessVariable extends ObjectPathVariable
	{
		public ObjectPathReadAccessVariable( ObjectPathVariable parent )
			{
				super( parent );
			}

		public ObjectPathReadAccessVariable( DictionaryReadAccess access )
			{
				super( access );
			}

		protected ObjectPathVariable[] calculateProperties()
			{
				List properties = new ArrayList();
				Iterator i = getAccess().getHistory().iterator();
				while (i.hasNext())
					{
						Object entry = i.next();
						if (entry instanceof DictionaryMethodAccess)
							{
								String methodAccessString = ((DictionaryMethodAccess)entry).getMethodAccessString();
								// The root's empty path accepts every entry. Otherwise the string
								// must continue with "path:", so path "a" matches "a:b" but not
								// "ab:c".
								if (methodAccessString.startsWith( getMethodPath() )
										&& (getMethodPath().length() == 0 || methodAccessString.startsWith( getMethodPath() + ":" )))
									{
										// An entry equal to this node's own path adds no child.
										if (methodAccessString.length() > getMethodPath().length())
											{
												ObjectPathVariable property = null;
												String suffix = methodAccessString;
												if (getMethodPath().length() > 0)
													{
														// Removes "path:" so the suffix starts at the next
														// segment, e.g. path "a" and entry "a:b:c" give
														// "b:c".
														suffix = suffix.substring( 1 + getMethodPath().length() );
													}
												int colon = suffix.indexOf( ":" );
												// A colon after the first character means deeper
												// segments follow, so a sub node for "a:b" is made
												// and will itself match "a:b:c".
												if (colon > 0)
													{
														String subPath;
														if (getMethodPath().length() > 0)
															{
																subPath = getMethodPath() + ":" + suffix.substring( 0, colon );
															}
														else
															{
																subPath = suffix.substring( 0, colon );
															}
														property = new ObjectPathSubMethodAccessReadVariable( this, subPath );
													}
												else
													{
														// The segment is the last one, so the child wraps
														// the history entry directly.
														property = new ObjectPathMethodReadVariable( this, (DictionaryMethodAccess)entry );
													}
												// Children are deduplicated by segment name, and the
												// first one created wins. "a:b:c" and "a:b:d" both
												// produce "b", but only one "b" node is kept.
												String sinlgeName = property.getSingleObjectPathName();
												Iterator j = properties.iterator();
												while (j.hasNext())
													{
														ObjectPathVariable property2 = (ObjectPathVariable)j.next();
														if (sinlgeName.equals( property2.getSingleObjectPathName() ))
															{
																property = null;
																break; // continue in outer loop
															}
													}
												if (property != null)
													{
														properties.add( property );
													}
											}
									}
							}
					}
				return (ObjectPathVariable[])properties.toArray( new ObjectPathVariable[0] );
			}

		public String getSingleObjectPathName()
			{
				// A read root is named by the dictionary key of its access.
				return getAccess().getKey();
			}

		public String getTypeName() throws JavaModelException
			{
				String typeName = getAccess().getTypeHint( this );
				if (typeName != null)
					{
						return typeName;
					}
				else
					{
						// Without a hint the type comes from the access rather than from any Java
						// member.
						return getAccess().getTypeName();
					}
			}
	}
