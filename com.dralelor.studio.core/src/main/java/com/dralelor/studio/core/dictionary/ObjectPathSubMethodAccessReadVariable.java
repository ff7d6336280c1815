/*
 * A read node for an intermediate segment that keeps its full colon-joined path, so the inherited
 * property search matches only entries nested below it.
 */
package com.dralelor.studio.core.dictionary;

public class ObjectPathSubMethodAccessReadVariable extends ObjectPathReadAccessVariable
	{
		private String methodPath;

		public ObjectPathSubMethodAccessReadVariable( ObjectPathVariable parent, String methodPath )
			{
				super( parent );
				this.methodPath = methodPath;
			}

		protected String getMethodPath()
			{
				return methodPath;
			}

		public String getSingleObjectPathName()
			{
				// Shows only the last segment, e.g. "a:b:c" gives "c".
				int methodAccessIndex = methodPath.lastIndexOf( ":" );
				if (methodAccessIndex > 0)
					{
						return methodPath.substring( 1 + methodAccessIndex );
					}
				else
					{
						return methodPath;
					}
			}
	}
