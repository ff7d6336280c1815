/*
 * Collects Java changes for one pipelet, then writes them into its compilation unit in a single
 * apply call. The add methods fill five hash sets: field source lines, imports, interface names,
 * and exceptions for the init and execute methods. Duplicates therefore collapse, and the order of
 * the generated members does not follow the order of the adds. apply writes imports first, then
 * fields, interfaces and throws clauses. It always expires the pipelet's cached compilation unit
 * afterwards, even when a step fails.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.BeehiveCompilationUnit;
import com.dralelor.studio.util.JavaTools;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class PipeletCreationContext
{
    /**
     * Raw sets. apply casts the field, interface and exception sets to Set<String>, so only
     * strings should be added to them.
     */
    Set toCreateFields = new HashSet();

    Set toCreateImports = new HashSet();

    Set toCreateImplements = new HashSet();

    Set toCreateThrownExecuteExceptions = new HashSet();

    Set toCreateThrownInitExceptions = new HashSet();

    CartridgePipelet pipelet;

    public PipeletCreationContext(CartridgePipelet pipelet)
    {
        this.pipelet = pipelet;
    }

    public void addToCreateField(String accessFieldDefinition)
    {
        toCreateFields.add(accessFieldDefinition);
    }

    /**
     * Takes an Object; the whole set is handed to createImports unchanged.
     */
    public void addToCreateImport(Object fullTypeName)
    {
        toCreateImports.add(fullTypeName);
    }

    public void addToCreateImplements(String typeName)
    {
        toCreateImplements.add(typeName);
    }

    /**
     * @param exceptionFullType
     *            append exception to 'throw clause' of 'execute' method
     */
    public void addToThrowExecuteException(String exceptionFullType)
    {
        toCreateThrownExecuteExceptions.add(exceptionFullType);

    }

    /**
     * @param exceptionFullType
     *            append exception to 'throw clause' of 'init' method
     */
    public void addToThrowInitException(String exceptionFullType)
    {
        toCreateThrownInitExceptions.add(exceptionFullType);
    }

    /**
     * The sets are not cleared here, so a second call submits the same changes again.
     */
    public void apply() throws JavaModelException, BeehiveCoreException
    {

        BeehiveCompilationUnit compilationUnit = pipelet.getCompilationUnit();
        try
        {

            compilationUnit.createImports(toCreateImports);

            for (String field : (Set<String>) toCreateFields)
            {
                compilationUnit.createField(field);
            }

            for (String type : (Set<String>) toCreateImplements)
            {

                // Names that the Java project cannot resolve to an existing type are skipped
                // without error.
                IType typeToImplement = pipelet.getJavaProject().findType(type);

                if (typeToImplement != null && typeToImplement.exists())
                {
                    JavaTools.addAsSuperInterfaceType(compilationUnit.ensurePrimaryType(), typeToImplement);
                }
            }

            if (!toCreateThrownInitExceptions.isEmpty())
            {
                IMethod initMethod = CartridgePipeletJavaTools.getInitMethodOfType(compilationUnit.ensurePrimaryType());

                // Exceptions are added only when init is declared in the primary type itself. If
                // it is inherited or absent, the collected init exceptions are ignored. The
                // execute block below follows the same rule.
                if (initMethod != null
                        && initMethod.getDeclaringType().equals(compilationUnit.ensurePrimaryType()))
                {

                    for (String exceptionType : (Set<String>) toCreateThrownInitExceptions)
                    {
                        JavaTools.addToThrownExceptions(initMethod, exceptionType);
                    }
                }
            }

            if (!toCreateThrownExecuteExceptions.isEmpty())
            {
                IMethod executeMethod = CartridgePipeletJavaTools.getExecuteMethodOfType(compilationUnit
                        .ensurePrimaryType());

                if (executeMethod != null
                        && executeMethod.getDeclaringType().equals(compilationUnit.ensurePrimaryType()))
                {

                    for (String exceptionType : (Set<String>) toCreateThrownExecuteExceptions)
                    {
                        JavaTools.addToThrownExceptions(executeMethod, exceptionType);
                    }
                }
            }
        }
        finally
        {
            // do compilation unit cache clean
            pipelet.expireJavaCompilationUnitCache();
            // Runs on success and on failure, so the unit is released even after an exception
            // thrown above.
            if (compilationUnit != null)
            {
                compilationUnit.dispose();
            }
        }
    }
}
