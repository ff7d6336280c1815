/*
 * Resolves names against the metadata scope tree: dotted paths are walked segment by segment,
 * simple names fall back to class supertypes, and unresolved names climb to enclosing scopes.
 * resolveType picks the first type among the matches. resolveScript turns a required script name
 * into a BasicScript: it finds the file through the cartridge that holds the current scope's
 * document and reads its text.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.script.ScriptUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ScopeUtils
{
    public final static String SCRIPTS_DIR = "cartridge/scripts/";
    
    public static INamedType resolveType(String typeName, INameScope scope)
    {
        INamedObject [] objs = resolve(typeName, scope);
        if (objs != null)
        {
            // Other matches of the same name, such as variables or functions, are passed over; the
            // result is null if none is a type.
            for (int idx = 0, endIdx = objs.length; idx < endIdx; idx++)
            {
                if (objs[ idx ] instanceof INamedType)
                {
                    return (INamedType)objs[ idx ];
                }
            }
            return null;
        }
        return null;
    }

    public static INamedObject [] resolve(String name, INameScope scope)
    {
        return resolve(name, scope, false);
    }
    
    /**
     * resolving is true for the segments after a dot, which keeps the search inside the scope
     * already reached instead of climbing to parents.
     */
    public static INamedObject [] resolve(String name, INameScope scope, boolean resolving)
    {
        // For "a.b.c", "a" is looked up here and "b.c" is resolved inside each match that is a
        // scope, and the first non-null result wins. A name starting with a dot is looked up
        // whole.
        int ch = name.indexOf( '.' );
        if (ch > 0)
        {
            String firstName = name.substring( 0, ch ).trim();
            String rest = name.substring( ch+1 ).trim();
            INamedObject[] results = scope.lookup( firstName );
            if (results != null)
            {
                for (int idx = 0, endIdx = results.length; idx < endIdx; idx++)
                {
                    if (results[ idx ] instanceof INameScope)
                    {
                        INamedObject[] nested = resolve( rest, (INameScope)results[ idx ], true );
                        if (nested != null)
                            return nested;
                    }
                }
                // Once the first segment has matched something, a failed nested resolution ends
                // the search without trying parent scopes.
                return null;
            }
        }
        else
        {
            INamedObject[] results = scope.lookup( name );
            // Inherited members: when the class itself has no match, each supertype is asked in
            // turn until one answers or the chain leaves BasicClassType.
            if (results == null && scope instanceof BasicClassType)
            {
                INameScope parent = ((BasicClassType) scope).getSupertype();
                while (parent != null)
                {
                    results = parent.lookup( name );
                    if (results != null)
                        break;
                    parent = (parent instanceof BasicClassType) ? ((BasicClassType) parent)
                                    .getSupertype() : null;
                }
            }

            if (results != null)
                return results;
        }

        if (!resolving)
        {
            INameScope parentScope = scope.getParentScope();
            if (parentScope != null)
                return resolve( name, parentScope, resolving );
        }

        return null;
    }
    
    public static INamedObject [] resolveScript(String name, INameScope scope)
    {
        BeehiveElement element = locateScript( name, scope );
        String text = loadScriptContents( element );
        // Null when the script was not found or could not be read, which also means element is
        // non-null below.
        if (text == null)
        {
            return null;
        }
        // Quote stripping and the cartridge prefix change only the new script's name, since the
        // lookup above used the name as given. Example: a quoted "util/Foo" becomes cart:util/Foo,
        // where cart is the identifying name of the containing cartridge.
        if (name.startsWith( "\"" ))
            name = name.substring( 1 );
        if (name.endsWith( "\"" ))
            name = name.substring( 0, name.length()-1 );
        
        if (name.indexOf( ":" ) < 0)
        {
            Cartridge cart = element.getCartridge();
            name = cart.getIdentifyingName() + ":" + name;
        }
        BasicScript script = new BasicScript( name, "Imported Script", scope, text );
        return new INamedObject [] { script };
    }
    
    private static BeehiveElement locateScript(String filename, INameScope scope)
    {
        if (scope != null && scope instanceof INamedObject)
        {
            try
            {
                return ScriptUtil.getScript( getCurrentCartridgeName( (INamedObject)scope ),
                                filename );
            }
            catch (Exception ignore)
            {
                // ignore
            }
        }
        return null;
    }

    /**
     * Treats the scope's name as a file path and walks up to the nearest directory called
     * cartridge, then returns the name of that directory's parent, so
     * /ws/app_core/cartridge/scripts/a.js gives app_core.
     */
    private static String getCurrentCartridgeName(INamedObject doc)
    {
        String filename = doc.getName();
        if (filename == null)
        {
            return null;
        }
        File f = new File( filename );
        f.exists();
        File parent = f.getParentFile();
        while ( (parent != null) && !parent.getName().equals( "cartridge" ) )
        {
            parent = parent.getParentFile();
        }
        parent = parent.getParentFile();
        return parent.getName();
    }

    /** Load a single require script's contents */
    private static String loadScriptContents(BeehiveElement script)
    {
        String fileContent = null;
        if (script == null)
            return fileContent;

        BufferedReader reader = null;
        try
        {
            StringBuffer newFileContent = new StringBuffer();

            File file = script.getFile();
            FileReader freader = new FileReader( file );
            reader = new BufferedReader( freader );

            String line = null;
            // Each line is ended again with \n, so mixed line endings become \n and non-empty text
            // ends with one; any read failure returns null.
            while ( (line = reader.readLine()) != null )
                newFileContent.append( line + "\n" );

            fileContent = newFileContent.toString();
        }
        catch (Exception e)
        {
            // an unreadable script yields null
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (Exception e)
            {
                // ignore
            }
        }

        return fileContent;
    }
}
