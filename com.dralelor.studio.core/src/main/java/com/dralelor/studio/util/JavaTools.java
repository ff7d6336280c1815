/*
 * Static helpers for Eclipse JDT tooling. They map primitives to wrapper classes and default
 * literals, turn free text into legal identifiers, and resolve type names against a project to
 * walk superclass and interface chains. They also find methods, constructors and bean properties,
 * and edit source: throws clauses, imports, implements clauses and Javadoc. Most type lookups go
 * through getTypeByName, which shares one lazily created static typeCache across all callers.
 * Source edits parse the compilation unit with a JLS3 ASTParser or scan a member's source to find
 * an offset, then splice text into the unit's IBuffer, while replaceText rewrites a workspace
 * file's bytes directly. Most JDT and I/O failures are logged and turned into a null or false
 * result rather than thrown.
 */
package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;

import java.beans.Introspector;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.InvalidInputException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileConstants;
import org.eclipse.jdt.internal.compiler.parser.Scanner;
import org.eclipse.jdt.internal.compiler.parser.TerminalTokens;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.JavadocContentAccess;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds only static members, and the raw Map, Set and List types used throughout are why unchecked
 * warnings are suppressed; the four lookup maps are filled once in the static initializer and
 * nothing in this class writes to them afterwards.
 */
@SuppressWarnings("unchecked")
public class JavaTools {

    public static final int MODE_APPEND_AFTER = 1;
    public static final int MODE_APPEND_BEFORE = 2;
    public static final int MODE_REPLACE = 3;

    /**
     * getBeanProperties recognises accessors and mutators by these prefixes but cuts them off with
     * hard-coded substring(3) and substring(2), so changing a prefix's length means changing those
     * calls too.
     */
    public static final String GET_PREFIX = "get";
    public static final String SET_PREFIX = "set";
    public static final String IS_PREFIX = "is";

    /**
     * Keyed by primitive keyword, e.g. "int" maps to "java.lang.Integer"; void has no entry here.
     */
    private static Map WRAPPER_CLASS_BY_TYPE_NAME = new HashMap(8);
    /**
     * Exact inverse of the map above, built in the static block, so lookups need the fully
     * qualified wrapper name such as "java.lang.Long".
     */
    private static Map PRIMITIVE_TYPE_BY_WRAPPER_CLASS = new HashMap(8);
    /**
     * Keyed by the one-letter JDT signature codes of the eight primitives, e.g. "J" for long and
     * "Z" for boolean; the void code "V" has no entry.
     */
    private static Map WRAPPER_CLASSES;
    /**
     * Default literal as Java source text per primitive keyword; "void" is present but mapped to
     * null, so containsKey is true while get returns null.
     */
    private static Map PRIMITIVE_TYPE_DEFAULT_INITIALIZATION;
    /**
     * Created on the first getTypeByName call and then shared by every later lookup; entries are
     * stored per type name and project.
     */
    private static JavaTypeCache typeCache = null;
    
    /**
     * One indentation level of four spaces, repeated by indentString(String,int) once per level.
     */
    public static final String DEFAULT_TAB_WITH_STRING = "    ";

    static {
        // Primitive to wrapper classes
        WRAPPER_CLASS_BY_TYPE_NAME.put("int", "java.lang.Integer"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("byte", "java.lang.Byte"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("short", "java.lang.Short"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("long", "java.lang.Long"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("boolean", "java.lang.Boolean"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("double", "java.lang.Double"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("float", "java.lang.Float"); //$NON-NLS-1$ //$NON-NLS-2$
        WRAPPER_CLASS_BY_TYPE_NAME.put("char", "java.lang.Character"); //$NON-NLS-1$ //$NON-NLS-2$

        // Reverse of above
        for (Iterator i = JavaTools.WRAPPER_CLASS_BY_TYPE_NAME.entrySet()
                .iterator(); i.hasNext();) {
            // The wrapper names are all distinct, so no entry of the reverse map is overwritten.
            Map.Entry entry = (Map.Entry) i.next();
            JavaTools.PRIMITIVE_TYPE_BY_WRAPPER_CLASS.put(entry.getValue(),
                    entry.getKey());
        }

        // Compact primitive/wrapper information as used by JDT signatures
        WRAPPER_CLASSES = new HashMap(8);
        WRAPPER_CLASSES.put("Z", "java.lang.Boolean"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("B", "java.lang.Byte"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("C", "java.lang.Character"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("D", "java.lang.Double"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("F", "java.lang.Float"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("I", "java.lang.Integer"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("J", "java.lang.Long"); //$NON-NLS-1$//$NON-NLS-2$
        WRAPPER_CLASSES.put("S", "java.lang.Short"); //$NON-NLS-1$//$NON-NLS-2$

        // Primitive Type default initializations values
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION = new HashMap(8);
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("int", "0"); //$NON-NLS-1$//$NON-NLS-2$
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("byte", "0"); //$NON-NLS-1$//$NON-NLS-2$
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("short", "0"); //$NON-NLS-1$//$NON-NLS-2$
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("long", "0L"); //$NON-NLS-1$//$NON-NLS-2$
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("boolean", "false"); //$NON-NLS-1$//$NON-NLS-2$
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("double", "0.0"); //$NON-NLS-1$//$NON-NLS-2$
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("float", "0.0f"); //$NON-NLS-1$//$NON-NLS-2$
        // Stored as the character literal with an escaped zero, ready to paste into generated
        // source.
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("char", "\'\\0\'"); //$NON-NLS-1$//$NON-NLS-2$
        // Makes getDefaulInitializationValue return null for "void" instead of the "null" literal
        // used for reference types.
        PRIMITIVE_TYPE_DEFAULT_INITIALIZATION.put("void", null); //$NON-NLS-1$
    }

    /**
     * A one-character name is read as a JDT signature code, so "I" gives "java.lang.Integer",
     * while "int" goes through the keyword map to the same result; unknown names, including a
     * one-letter class name, and null give null.
     */
    public static String getWrapperTypeName(String typeName) {
        if (typeName != null) {
            if (1 == typeName.length()) {
                // looks like a JDT signature of a primitive
                return (String) JavaTools.WRAPPER_CLASSES.get(typeName);
            }
            // primitive specified normally
            return (String) JavaTools.WRAPPER_CLASS_BY_TYPE_NAME.get(typeName);
        }

        return null;
    }

    /**
     * Returns the method name for converting an instance of a wrapper of a primitive type into the primitive
     * 
     * @param wrapperTypeName
     * @return the method name for converting an instance of a wrapper of a primitive type into the primitive or null if the type is invalid
     */
    public static String getToPrimiveConversionMethodByWrapper(
            String wrapperTypeName) {
        // Needs the full wrapper name: "java.lang.Integer" gives "int" and so "intValue()", while
        // plain "Integer" gives null.
        String primitive = JavaTools
                .getPrimitiveTypeByWrapperTypeName(wrapperTypeName);
        if (primitive != null) {
            // The parentheses are part of the result, so callers append it directly after a dot to
            // form the unboxing call.
            return primitive + "Value()"; //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Returns the primitive type name or null
     * 
     * @param wrapperTypeName
     * @return the primitive type name or null if the wrapper type name is invalid
     */
    public static String getPrimitiveTypeByWrapperTypeName(
            String wrapperTypeName) {
        return (String) JavaTools.PRIMITIVE_TYPE_BY_WRAPPER_CLASS
                .get(wrapperTypeName);
    }

    /**
     * Returns the default initialization value by tye type name
     * 
     * @param typeName
     * @return the defaul initialization value by tye type name
     */
    public static String getDefaulInitializationValue(String typeName) {
        // Keywords are checked first, so "long" returns "0L" and "void" returns null straight from
        // the map.
        if (JavaTools.PRIMITIVE_TYPE_DEFAULT_INITIALIZATION
                .containsKey(typeName)) {
            return (String) JavaTools.PRIMITIVE_TYPE_DEFAULT_INITIALIZATION
                    .get(typeName);
        }

        // Single-letter signatures are rendered back to keywords: "J" becomes "long" through
        // Signature.toString and so returns "0L"; the length check keeps class signatures such as
        // "QString;" out of this path.
        if (typeName.length() == 1 && JavaTools.PRIMITIVE_TYPE_DEFAULT_INITIALIZATION
                .containsKey(Signature.toString(typeName))) {
            return (String) JavaTools.PRIMITIVE_TYPE_DEFAULT_INITIALIZATION
                    .get(Signature.toString(typeName));
        }

        // Every other type, including class names, arrays and unknown signatures, gets the text
        // "null" as its initializer.
        return "null"; //$NON-NLS-1$
    }

    public static void openExternalJavaDoc(IJavaElement element, Shell shell)
            throws JavaModelException {
        // JDT reports where the element's Javadoc lives; when none is configured the URL is null
        // and nothing is opened.
        URL url = JavaUI.getJavadocLocation(element, true);
        if (url != null)
            BrowserTools.open(url, shell, "External JavaDoc"); //$NON-NLS-1$
    }

    /**
     * Keeps each character that is legal at its position, collapses every run of illegal
     * characters into a single underscore, and drops illegal leading characters entirely. Trace
     * for "1st name!": '1' is skipped because nothing is kept yet, "st" is kept, the space becomes
     * '_', "name" is kept, '!' adds '_', and the trailing underscore is then removed, giving
     * "st_name". A result that fails JavaConventions, such as the keyword "class", gives null.
     */
    public static String getAsValidJavaIdentifier(String proposal) {
        StringBuffer buf = new StringBuffer();
        boolean firstIsUncountedUnderscore = false;
        for (int i = 0; i < proposal.length(); i++) {
            // A character counts as first while nothing has been kept yet, so leading digits are
            // skipped until a character that can start an identifier appears.
            boolean first = (0 == i) || (0 == buf.length());
            if ((first && Character.isJavaIdentifierStart(proposal.charAt(i)))
                    || (!first && Character.isJavaIdentifierPart(proposal
                            .charAt(i)))) {
                firstIsUncountedUnderscore = false;
                buf.append(proposal.charAt(i));
            } else if (buf.length() > 0 && !firstIsUncountedUnderscore) {
                // add underscores where needed (though no more than one
                // consecutive)
                buf.append('_');
                // Set after an underscore is added so the next illegal character adds nothing; any
                // kept legal character clears it again.
                firstIsUncountedUnderscore = true;
            }
        }
        // drop the trailing underscore if needed
        if (buf.length() > 0 && '_' == buf.charAt(buf.length() - 1)) {
            buf.deleteCharAt(buf.length() - 1);
        }
        // validate
        if (JavaConventions.validateIdentifier(buf.toString()).isOK()) {
            return buf.toString();
        }
        return null;
    }

    public static String getAsValidTypeName(String proposal) {
        // Builds on getAsValidJavaIdentifier and then forces an upper-case first letter, e.g. "my
        // bean" becomes "my_bean" and then "My_bean", before checking the result as a type name.
        String suggestion = JavaTools.getAsValidJavaIdentifier(proposal);
        if (suggestion != null) {
            if (!suggestion.substring(0, 1).toUpperCase().equals(
                    suggestion.substring(0, 1))) {
                suggestion = suggestion.substring(0, 1).toUpperCase()
                        + suggestion.substring(1);
            }
            if (JavaConventions.validateJavaTypeName(suggestion).isOK()) {
                return suggestion;
            }

        }
        return null;
    }

    public static String getAsValidVariableName(String proposal) {
        // Same cleaning as for type names but with a lower-case first letter, e.g. "First Name"
        // becomes "First_Name" and then "first_Name"; the lowered result is returned without a
        // second validation.
        String suggestion = JavaTools.getAsValidJavaIdentifier(proposal);
        if (suggestion != null) {
            if (!suggestion.substring(0, 1).toLowerCase().equals(
                    suggestion.substring(0, 1))) {
                suggestion = suggestion.substring(0, 1).toLowerCase()
                        + suggestion.substring(1);
            }
            return suggestion;
        }
        return null;
    }

    /**
     * Climbs the superclass chain by name through getTypeByName, comparing fully qualified names,
     * so a type counts as a subtype of itself. Interfaces are never followed, and the walk ends
     * false when a superclass cannot be resolved, when the root is reached, or when JDT throws.
     * superClass must not be null.
     */
    public static boolean isSubTypeOf(IJavaProject javaProject, IType subClass,
            IType superClass) {
        try {
            while (subClass != null
                    && !subClass.getFullyQualifiedName().equals(
                            superClass.getFullyQualifiedName())) {
                if (null != subClass.getSuperclassName()) {
                    subClass = JavaTools.getTypeByName(javaProject, subClass,
                            subClass.getSuperclassName());
                } else {
                    subClass = null;
                }
            }
            return (subClass != null);
        } catch (JavaModelException e) {
            BeehivePlugin.log(e);
        }
        return false;
    }

    /**
     * Resolution order: the shared cache, then, for a simple name, java.lang followed by the
     * candidates from resolveType in the context of compilationUnitType, so its imports apply. A
     * dotted name goes straight to findType. For example "String" is found in java.lang, while
     * "List" falls through to resolveType, which can yield java.util and List. Whatever is found,
     * null included, is handed to the cache; a null name or type returns null.
     */
    public static IType getTypeByName(IJavaProject javaProject,
            IType compilationUnitType, String typeName) {
        IType result = null;

        try {
            if (null != typeName && null != compilationUnitType) {

                // Without an explicit project the lookup uses the project that owns the context
                // type.
                if (null == javaProject) {
                    javaProject = compilationUnitType.getJavaProject();
                }

                if (null != javaProject) {
                    if (typeCache == null) {
                        typeCache = new JavaTypeCache();
                    }

                    result = typeCache.getType(typeName, javaProject);

                    // A cached type is reused only while it still exists, so a deleted type
                    // triggers a fresh lookup that replaces the cache entry.
                    if (result == null || !result.exists()) {
                        if (typeName.indexOf(".") < 0) {
                            // try java.lang
                            result = javaProject.findType("java.lang", typeName); //$NON-NLS-1$
                            if (result == null) {
                                // check for legit imports
                                String[][] typeParts = compilationUnitType
                                        .resolveType(typeName);
                                if (typeParts != null) {
                                    // resolveType can return several package/name pairs when a
                                    // simple name is ambiguous; the first one the project can find
                                    // wins.
                                    for (int i = 0; i < typeParts.length; i++) {
                                        result = javaProject.findType(
                                                typeParts[i][0],
                                                typeParts[i][1]);
                                        if (result != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            result = javaProject.findType(typeName);
                        }

                        typeCache.putType(typeName, javaProject, result);
                    }
                }
            }
        } catch (JavaModelException e) {
            BeehivePlugin.log(e);
        }

        return result;

    }

    public static boolean isCompatibleTypeOf(IJavaProject javaProject,
            IType checkType, IType superType) {
        try {
            // Equal types count as compatible. An interface target is checked against every
            // interface collected from checkType and its superclasses, which relies on IType
            // equality, and a class target is checked along the superclass chain. Both arguments
            // must be non-null.
            if (checkType.equals(superType)) {
                return true;
            } else if (superType.isInterface()) {
                return JavaTools.getAllImplementedInterfaces(javaProject,
                        checkType, true).contains(superType);
            } else {
                return JavaTools
                        .isSubTypeOf(javaProject, checkType, superType);
            }
        } catch (JavaModelException e) {
            BeehivePlugin.log(e);
        }
        return false;
    }

    /**
     * Collects interfaces as resolved ITypes; names that cannot be resolved are silently skipped.
     * With recurseSuperclasses false only the interfaces declared directly on the given type are
     * returned. With it true, the loop also moves up the superclass chain until java.lang.Object
     * or an unresolvable name, and each interface's own super-interfaces are gathered recursively.
     */
    public static Set getAllImplementedInterfaces(IJavaProject javaProject,
            IType compilationUnitType, boolean recurseSuperclasses) {
        Set resultSet = new HashSet();
        try {

            while (null != compilationUnitType
                    && compilationUnitType.exists()) {
                if (null == javaProject) {
                    javaProject = compilationUnitType.getJavaProject();
                }

                if (null != javaProject) {
                    String[] slist = compilationUnitType
                            .getSuperInterfaceNames();
                    for (int i = 0; i < slist.length; i++) {
                        IType interfaceType = JavaTools.getTypeByName(
                                javaProject, compilationUnitType, slist[i]);
                        if (interfaceType != null && interfaceType.exists()) {
                            // add returns false for an interface already collected, so a shared or
                            // repeated super-interface is expanded only once and the recursion
                            // cannot loop.
                            if (resultSet.add(interfaceType)
                                    && recurseSuperclasses) {
                                // if we actually added, go recursive - up the
                                // superinterfaces
                                resultSet.addAll(JavaTools
                                        .getAllImplementedInterfaces(
                                                javaProject, interfaceType,
                                                true));
                            }
                        }
                    }
                }

                // loop for more
                if (recurseSuperclasses
                        && compilationUnitType.getSuperclassName() != null
                        && !"java.lang.Object".equals(compilationUnitType //$NON-NLS-1$
                                .getSuperclassName())) {
                    compilationUnitType = JavaTools.getTypeByName(
                            javaProject, compilationUnitType,
                            compilationUnitType.getSuperclassName());
                } else {
                    compilationUnitType = null;
                }
            }
        } catch (JavaModelException e) {
            BeehivePlugin.log(e);
        }
        return resultSet;
    }

    // ////////////////////////////////////
    // BEGIN Code Formatting + Annotation
    // ////////////////////////////////////

    public static String createJavaComment(String text, boolean javadocComment,
            boolean bare) {
        StringBuffer sb = new StringBuffer();
        if (!bare) {
            sb.append((javadocComment ? "/**" : "/*") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        }

        // StringTokenizer never returns empty tokens, so blank lines in the text disappear from
        // the comment, and a carriage return before each newline stays on its line.
        StringTokenizer st = new StringTokenizer(text, "\n"); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            int commentIdx = 0;
            while (0 < (commentIdx = line.indexOf("/*"))) { //$NON-NLS-1$
                line = line.substring(0, commentIdx)
                        + line.substring(1 + commentIdx);
            }
            while (0 <= (commentIdx = line.indexOf("*/"))) { //$NON-NLS-1$
                line = line.substring(0, commentIdx + 1)
                        + line.substring(commentIdx + 2);
            }
            sb.append(" * " + line + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (!bare) {
            sb.append(" */\n"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    /**
     * Level 2 gives an eight-space prefix; level 0 or below gives an empty prefix, but the text is
     * still rebuilt line by line by the other overload.
     */
    public static String indentString(String input, int level) {
        String prefix = ""; //$NON-NLS-1$
        for (int i = 0; i < level; i++) {
            prefix += JavaTools.DEFAULT_TAB_WITH_STRING;
        }
        return JavaTools.indentString(input, prefix);
    }

    /**
     * Each non-empty line gets the prefix and a trailing "\n", so blank lines are dropped and any
     * non-empty result ends with a newline; text without non-empty lines gives "".
     */
    public static String indentString(String text, String prefix) {
        StringBuffer sb = new StringBuffer();

        StringTokenizer st = new StringTokenizer(text, "\n"); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            sb.append(prefix);
            sb.append(line);
            sb.append("\n"); //$NON-NLS-1$
        }

        return sb.toString();
    }

    public static String formatJavaSource(String source, int kind,
            String lineSeparator) {
        // Null source gives null, and a null separator falls back to the system line separator, or
        // "\n" when that property is unset. The int argument is passed straight through to the
        // formatter as its second argument, with a null positions array.
        if (source != null) {
            String sep = lineSeparator;
            if (sep == null) {
                sep = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return ToolFactory.createCodeFormatter().format(source, kind, null,
                    sep);
        }
        return null;
    }

    // ////////////////////////////////////
    // BEGIN Code Introspection + Queries
    // ////////////////////////////////////

    public static boolean hasInvokeableSuperMethod(IJavaProject javaProject,
            IMethod method) throws JavaModelException {
        // Delegates with the method's declaring type, name and parameter type signatures.
        return JavaTools.hasInvokeableSuperMethod(javaProject, method
                .getDeclaringType(), method.getElementName(), method
                        .getParameterTypes());
    }

    /**
     * Searches only the direct superclass: findMethods matches the handle built from the name and
     * parameter signatures against that superclass's own methods. A match counts only when it is
     * concrete, not final, not private and not static, so that an override could call it through
     * super. A null type or name, or a superclass that cannot be resolved, gives false.
     */
    public static boolean hasInvokeableSuperMethod(IJavaProject javaProject,
            IType compilationUnitType, String methodName,
            String[] parameterTypes) throws JavaModelException {
        if (compilationUnitType != null && methodName != null) {
            if (parameterTypes == null) {
                parameterTypes = new String[0];
            }
            // only the direct superclass is searched
            IType superClass = JavaTools.getTypeByName(javaProject,
                    compilationUnitType, compilationUnitType.getSuperclassName());
            if (superClass != null && superClass.exists()) {
                // look for the "super" method
                IMethod[] allSuperMethods = superClass.findMethods(compilationUnitType
                        .getMethod(methodName, parameterTypes));
                for (int j = 0; allSuperMethods != null && j < allSuperMethods.length; j++) {
                    int flags = allSuperMethods[j].getFlags();
                    if (!Flags.isAbstract(flags) && !Flags.isFinal(flags)
                            && !Flags.isPrivate(flags)
                            && !Flags.isStatic(flags)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts a match in javaType only when findMethods returns exactly one candidate. Otherwise
     * it recurses into the superclass, resolved with the superclass's own project, and the
     * recursion ends with null once a superclass name cannot be resolved. A null parameter array
     * means no parameters.
     */
    public static IMethod getMethodInTypeOrSuperTypes(IType javaType,
            String methodName, String[] parameterTypes)
                    throws JavaModelException {
        IMethod result = null;
        if (javaType != null && methodName != null
                && methodName.length() != 0 && javaType.exists()) {
            if (parameterTypes == null) {
                parameterTypes = new String[0];
            }
            IMethod[] methods = javaType.findMethods(javaType.getMethod(
                    methodName, parameterTypes));
            // findMethods can return several similar methods; an ambiguous result is treated as no
            // match here.
            if (methods != null && 1 == methods.length) {
                result = methods[0];
            }
        }

        if (result == null && javaType != null) {
            return JavaTools.getMethodInTypeOrSuperTypes(JavaTools
                    .getTypeByName(null, javaType, javaType.getSuperclassName()),
                    methodName, parameterTypes);
        }

        return result;
    }

    /**
     * Same single-type lookup as getMethodInTypeOrSuperTypes but without the superclass walk,
     * returning null when the match is missing or ambiguous.
     */
    public static IMethod getMethod(IType javaType, String methodName,
            String[] parameterTypes) {
        IMethod result = null;
        if (javaType != null && methodName != null
                && methodName.length() != 0 && javaType.exists()) {
            if (parameterTypes == null) {
                parameterTypes = new String[0];
            }
            IMethod[] methods = javaType.findMethods(javaType.getMethod(
                    methodName, parameterTypes));
            if (methods != null && 1 == methods.length) {
                result = methods[0];
            }
        }

        return result;
    }

    public static IMethod getPublicConstructor(IType javaType,
            String[] parameterTypes) throws JavaModelException {
        // A constructor is found as the method named like the type. Only private ones are
        // rejected, so protected and package-level constructors are returned too. When no match
        // exists and no parameters were asked for, a type that declares any constructor gives
        // null, while a type with none declared defers to its superclass, or to java.lang.Object
        // when no superclass is named. Interfaces and unmatched parameter lists give null.
        if (javaType != null && javaType.exists() && !javaType.isInterface()) {
            IMethod result = JavaTools.getMethod(javaType, javaType
                    .getElementName(), parameterTypes);
            if (result != null) {
                if (Flags.isPrivate(result.getFlags())) {
                    return null;
                }

                return result;
            } else if (parameterTypes == null || parameterTypes.length == 0) {
                if (javaType != null && javaType.exists()) {
                    // query all the methods
                    IMethod[] constructors = javaType.getMethods();
                    for (int i = 0; i < constructors.length; i++) {
                        if (constructors[i].isConstructor()) {
                            // a constructor exists, but none without
                            // parameters
                            return null;
                        }
                    }

                    // no constructors
                    return JavaTools
                            .getPublicConstructor(JavaTools
                                    .getTypeByName(
                                            null,
                                            javaType,
                                            javaType.getSuperclassName() != null ? javaType
                                                    .getSuperclassName()
                                                    : "java.lang.Object"), parameterTypes); //$NON-NLS-1$
                }
            }
        }

        return null;
    }

    /**
     * Walks from type up the superclass chain, stopping before superType, which is excluded, or at
     * an unresolvable name. Each level's four-slot method array is merged into propertyMap, and a
     * subclass slot always wins because superclasses only fill null slots. For example, getName in
     * the subclass and setName in its superclass merge into one property "name". Result order
     * follows the HashMap and is unspecified.
     */
    public static BeanPropertyDescriptor[] getBeanProperties(IType type,
            IType superType) throws JavaModelException {
        Map propertyMap = new HashMap();

        while (type != null && type.exists()
                && (superType == null || !type.equals(superType))) {

            Map attribs = JavaTools.getBeanProperties(type);

            Iterator i = attribs.keySet().iterator();
            while (i.hasNext()) {
                // name of property
                Object key = i.next();
                if (propertyMap.containsKey(key)) {
                    // have pre-existing property, check the IMethod[] for any
                    // possible null's
                    IMethod[] repl = (IMethod[]) propertyMap.get(key);
                    // fill in any gaps
                    IMethod[] added = (IMethod[]) attribs.get(key);
                    // Both arrays always have four slots in the order getter, setter, indexed
                    // getter, indexed setter, so slots line up by index.
                    for (int j = 0; j < repl.length; j++) {
                        if (repl[j] == null) {
                            repl[j] = added[j];
                        }
                    }
                } else {
                    propertyMap.put(key, attribs.get(key));
                }
            }

            // loop again
            String superName = type.getSuperclassName();
            // A type with no superclass name that is not Object itself gets Object explicitly, so
            // Object's methods are also read: getClass() yields a property named "class".
            if (null == superName
                    && !"java.lang.Object".equals(type.getFullyQualifiedName())) { //$NON-NLS-1$
                // no "Object" if we never get to it
                superName = "java.lang.Object"; //$NON-NLS-1$
            }
            type = JavaTools.getTypeByName(null, type, superName);
        }

        // do merge/trim as necessary
        List result = new ArrayList(propertyMap.size());
        for (Iterator i = propertyMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            // An empty name comes from methods called exactly "get", "set" or "is" and is dropped.
            if (key.length() > 0) {
                IMethod[] value = (IMethod[]) entry.getValue();
                // Slots 2 and 3 hold the indexed accessor and mutator; a property gets the indexed
                // descriptor as soon as either one is present.
                if (value[2] == null && value[3] == null) {
                    BeanPropertyDescriptor bean = new BeanPropertyDescriptor(key,
                            value[0], value[1]);
                    result.add(bean);
                } else {
                    IndexedBeanPropertyDescriptor idx = new IndexedBeanPropertyDescriptor(
                            key, value[0], value[1], value[2], value[3]);
                    result.add(idx);
                }
            }
        }

        // return as array
        return (BeanPropertyDescriptor[]) result
                .toArray(new BeanPropertyDescriptor[0]);
    } // END getBeanProperties(IType,IType)

    /**
     * Classifies the methods declared on this one type by parameter count. With none, "get" names
     * with any return type and "is" names returning boolean are accessors. With one, a "get"
     * taking int is an indexed accessor and a void "set" is a mutator. With two, a "set" whose
     * first parameter is int is an indexed mutator. Property names are decapitalised by
     * Introspector, so "getName" gives "name" while "getURL" keeps "URL". A later method with the
     * same property name overwrites an earlier one in its map.
     */
    private static Map getBeanProperties(IType type) throws JavaModelException {
        Map result = new HashMap();

        if (type != null && type.exists()) {
            Map accessors = new HashMap();
            Map mutators = new HashMap();
            Map indexedAccessors = new HashMap();
            Map indexedMutators = new HashMap();
            IMethod[] methods = type.getMethods();
            for (int i = 0; i < methods.length; i++) {
                String methodName = methods[i].getElementName();
                if (0 == methods[i].getNumberOfParameters()) {
                    if (methodName.startsWith(JavaTools.GET_PREFIX)) {
                        accessors
                                .put(Introspector.decapitalize(methodName
                                        .substring(3)), methods[i]);
                    } else if (Signature.SIG_BOOLEAN.equals(methods[i]
                            .getReturnType())
                            && methodName.startsWith(JavaTools.IS_PREFIX)) {
                        accessors.put(Introspector.decapitalize(methodName
                                .substring(2)), methods[i]);
                    }
                } else if (1 == methods[i].getNumberOfParameters()) {
                    if (Signature.SIG_INT.equals(methods[i]
                            .getParameterTypes()[0])
                            && methodName.startsWith(JavaTools.GET_PREFIX)) {
                        indexedAccessors
                                .put(Introspector.decapitalize(methodName
                                        .substring(3)), methods[i]);
                    } else if (Signature.SIG_VOID.equals(methods[i]
                            .getReturnType())
                            && methodName.startsWith(JavaTools.SET_PREFIX)) {
                        mutators.put(Introspector.decapitalize(methodName
                                .substring(3)), methods[i]);
                    }
                } else if (2 == methods[i].getNumberOfParameters()) {
                    if (Signature.SIG_INT.equals(methods[i]
                            .getParameterTypes()[0])
                            && methodName.startsWith(JavaTools.SET_PREFIX)) {
                        indexedMutators
                                .put(Introspector.decapitalize(methodName
                                        .substring(3)), methods[i]);
                    }
                }
            }

            Set propertyNames = new HashSet();
            propertyNames.addAll(accessors.keySet());
            propertyNames.addAll(mutators.keySet());
            propertyNames.addAll(indexedAccessors.keySet());
            propertyNames.addAll(indexedMutators.keySet());

            Iterator i = propertyNames.iterator();
            while (i.hasNext()) {
                // name of property
                Object key = i.next();
                // The slot order built here is the one the public getBeanProperties merges on and
                // passes to the descriptor constructors.
                result.put(key, new IMethod[] { (IMethod) accessors.get(key),
                        (IMethod) mutators.get(key),
                        (IMethod) indexedAccessors.get(key),
                        (IMethod) indexedMutators.get(key) });
            }

            JavaTools.getTypeByName(null, type, type.getSuperclassName());
        }

        return result;
    } // END getBeanProperties(IType)

    // ////////////////////////////////////
    // END Code Introspection + Queries
    // ////////////////////////////////////

    public static class BeanPropertyDescriptor {
        /**
         * Either the getter or the setter may be null, but not both in a plain descriptor; the
         * fields are set only by the constructor.
         */
        IMethod getter;
        IMethod setter;
        String name;

        BeanPropertyDescriptor(String name, IMethod getter, IMethod setter) {
            super();
            this.name = name;
            this.getter = getter;
            this.setter = setter;
        }

        /**
         * Returns a JDT type signature, e.g. "QString;" or "I", preferring the getter's return
         * type and falling back to the setter's single parameter; null only when neither exists,
         * which can happen for an indexed-only property.
         */
        public String getPropertyTypeSignature() throws JavaModelException {
            if (getter != null) {
                return getter.getReturnType();
            } else if (setter != null) {
                return setter.getParameterTypes()[0]; // single param of
                // setter
            }
            return null;
        }

        public String getPropertyName() {
            return name;
        }

        public IMethod getReadMethod() {
            return getter;
        }

        public IMethod getWriteMethod() {
            return setter;
        }
    } // END class BeanPropertyDescriptor

    /**
     * Built only when an indexed getter or indexed setter was found; the plain getter and setter
     * may also be present.
     */
    public static class IndexedBeanPropertyDescriptor extends
            BeanPropertyDescriptor {
        IMethod indexedGetter;
        IMethod indexedSetter;

        IndexedBeanPropertyDescriptor(String name, IMethod getter,
                IMethod setter, IMethod indexedGetter, IMethod indexedSetter) {
            super(name, getter, setter);
            this.indexedGetter = indexedGetter;
            this.indexedSetter = indexedSetter;
        }

        @Override
        public String getPropertyTypeSignature() throws JavaModelException {
            String result = super.getPropertyTypeSignature();
            if (result == null) {
                if (indexedGetter != null) {
                    result = indexedGetter.getReturnType();
                } else if (indexedSetter != null) {
                    result = indexedSetter.getParameterTypes()[1];
                } else {
                    return null;
                }

                if (result.startsWith("[")) {
                    result = result.substring(1);
                }
            }
            return result;
        }

        public IMethod getIndexedReadMethod() {
            return indexedGetter;
        }

        public IMethod getIndexedWriteMethod() {
            return indexedSetter;
        }
    } // END class IndexedBeanPropertyDescriptor

    // ////////////////////////////////////
    // BEGIN Code Modification
    // ////////////////////////////////////

    public static void addToThrownExceptions(IMethod method,
            String exceptionFQCN) throws JavaModelException {

        // Only methods declared in source, with a compilation unit and a declaring type, can be
        // edited; anything else returns without change.
        if (null == method || null == exceptionFQCN
                || null == method.getCompilationUnit()
                || null == method.getDeclaringType()) {
            return;
        }

        ICompilationUnit compilationUnit = method.getCompilationUnit();
        IType type = method.getDeclaringType();

        // 1. check method's throw declaration for simple name of exception
        String[] thrownCSs = method.getExceptionTypes();
        boolean exceptionFound = false;
        // Each declared exception is resolved in the declaring type's context and compared with
        // the full name when exceptionFQCN contains a dot, or with the simple name otherwise; e.g.
        // a declared IOException resolved to java.io and IOException matches
        // "java.io.IOException".
        for (int i = 0; i < thrownCSs.length; i++) {
            String[][] testNames = type.resolveType(Signature
                    .toString(thrownCSs[i]));
            if (testNames != null) {
                for (int j = 0; j < testNames.length; j++) {
                    if (exceptionFQCN.indexOf(".") > 0) { //$NON-NLS-1$
                        if (exceptionFQCN.equals(testNames[j][0] + "." //$NON-NLS-1$
                                + testNames[j][1])) {
                            exceptionFound = true;
                        }
                    } else {
                        if (exceptionFQCN.equals(testNames[j][1])) {
                            exceptionFound = true;
                        }
                    }
                }
            }
        }

        // 2. add the exception to the throws clause
        if (!exceptionFound) {
            // don't forget to ensure its imported
            JavaTools.createImport(type, exceptionFQCN);

            // search for the insertion point
            AddThrownExceptionPositionFinder finder = new AddThrownExceptionPositionFinder(
                    method);
            // Only source positions are needed, so bindings are not resolved.
            ASTParser parser = ASTParser.newParser(AST.JLS3);
            parser.setResolveBindings(false);
            parser.setSource(compilationUnit);
            CompilationUnit ast = (CompilationUnit) parser
                    .createAST(null);
            ast.accept(finder);
            int insertPos = finder.getInsertPos();

            // The finder reports -1 when it found no insertion point, and then the throws clause
            // is left untouched.
            if (-1 != insertPos) {
                // got it
                String toBeInserted = Signature.getSimpleName(exceptionFQCN);
                if (method.getExceptionTypes().length > 0) {
                    toBeInserted = ", " + toBeInserted + " "; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    toBeInserted = "throws " //$NON-NLS-1$
                            + toBeInserted + " "; //$NON-NLS-1$
                }
                compilationUnit.getBuffer().replace(insertPos, 0, toBeInserted);
            }
        }
    } // END addToThrownExceptions(IMethod,String)

    public static void createImport(IType type, String fqcn)
            throws JavaModelException {
        // Nothing is imported for a type without a compilation unit, for a name without a package
        // dot, for the type itself, or for java.lang classes, which need no import.
        if (type == null || !type.exists() || null == type.getCompilationUnit()
                || fqcn == null) {
            return;
        }
        if (fqcn.indexOf(".") > 0 && !fqcn.equals(type.getFullyQualifiedName()) //$NON-NLS-1$
                && !fqcn.startsWith("java.lang.")) { //$NON-NLS-1$
            // create the import only if it is in a *real* package and not
            // in java.lang
            type.getCompilationUnit().createImport(fqcn, null, null);
        }
    } // END createImport(IType,String)

    /**
     * Imports the interface unless the type has a member type with the same simple name. It then
     * inserts " Name, " when the type already lists super-interfaces, or " implements Name"
     * otherwise, at the position reported by the visitor after the AST walk.
     */
    public static void addAsSuperInterfaceType(IType type, IType interfaceType)
            throws JavaModelException {
        if (type == null || interfaceType == null
                || null == type.getCompilationUnit()) {
            return;
        }
        ICompilationUnit compilationUnit = type.getCompilationUnit();

        // exists ?
        IType nested = type.getType(interfaceType.getElementName());
        if (!nested.exists()) {
            compilationUnit.createImport(interfaceType.getFullyQualifiedName(),
                    null, null);
        }

        SimpleAddAsSuperInterfaceVisitor finder = new SimpleAddAsSuperInterfaceVisitor(
                type);
        String toBeInserted = (finder.isHasSuperInterfaces()) ? " " //$NON-NLS-1$
                + interfaceType.getElementName() + ", " : //$NON-NLS-1$
                " implements " + interfaceType.getElementName(); //$NON-NLS-1$

        // search for the insertion point
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setResolveBindings(false);
        parser.setSource(type.getCompilationUnit());
        CompilationUnit ast = (CompilationUnit) parser.createAST(null);
        ast.accept(finder);
        int insertPos = finder.getInsertPos();
        compilationUnit.getBuffer().replace(insertPos, 0, toBeInserted);

    } // END addAsSuperInterfaceType(IType,IType)

    public static void setDocumentation(IJavaElement element, String text,
            int kind, int indent) throws JavaModelException {

        if (element instanceof IMember) {

            ICompilationUnit cu = ((IMember) element).getCompilationUnit();

            if (cu != null) {
                IBuffer buffer = cu.getBuffer();
                if (buffer != null && element instanceof ISourceReference) {
                    ISourceReference sourceRef = (ISourceReference) element;

                    int start = 0;
                    int end = 0;
                    // hunt down the comment there
                    String source = sourceRef.getSource();

                    if (source != null) {
                        char[] contents = source.toCharArray();

                        // step into the body
                        Scanner scanner = JavaTools.createJavaScanner();

                        // body start starting at 0
                        scanner.resetTo(0, contents.length);
                        scanner.setSource(contents);
                        try {

                            int token = scanner.getNextToken();
                            // token 60 ends the search without a position
                            while (60 != token) {

                                if (TerminalTokens.TokenNameCOMMENT_BLOCK == token || TerminalTokens.TokenNameCOMMENT_JAVADOC == token) {
                                    // block or javadoc comment: the one we want !
                                    start = scanner.getCurrentTokenStartPosition();
                                    // Plus one because the scanner's end position is inclusive
                                    // while the buffer replace takes a length.
                                    end = scanner
                                            .getCurrentTokenEndPosition() + 1;
                                    break;
                                } else if (TerminalTokens.TokenNameCOMMENT_LINE == token || TerminalTokens.TokenNameWHITESPACE == token) {
                                    // line comment or whitespace: skip and
                                    // fetch the next
                                } else {
                                    // Comment not present
                                    start = scanner.getCurrentTokenStartPosition();
                                    break;
                                }
                                token = scanner.getNextToken();
                            }
                        } catch (InvalidInputException e) {
                            throw new NullPointerException();
                        }

                        // The text is wrapped as a full Javadoc comment and then passed through
                        // the code formatter before insertion.
                        String textToInsert = JavaTools.formatJavaSource(
                                JavaTools.createJavaComment(text, true, false),
                                kind, null);
                        
                        // end is only set when an existing comment was found, so zero selects pure
                        // insertion.
                        if (end != 0) {
                            // replace the existing comment
                            buffer.replace(sourceRef.getSourceRange()
                                    .getOffset()
                                    + start, end - start, textToInsert.trim()
                                    .toCharArray());
                        } else {
                            // The untrimmed text keeps its trailing line break, so the member's
                            // declaration stays on the line after the new comment.
                            buffer.replace(sourceRef.getSourceRange()
                                    .getOffset()
                                    + start, 0, textToInsert
                                            .toCharArray());
                        }
                    }
                }
            }
        }
    } // END Method setDocumentation(IJavaElement,String,int,int)

    // ////////////////////////////////////
    // Code Modification
    // ////////////////////////////////////

    public static String getDocumentation(IMember element)
            throws JavaModelException {
        StringBuffer result = new StringBuffer();
        // The false flag asks JDT not to fall back to inherited Javadoc; the reader yields the
        // comment's content without comment markers.
        Reader reader = JavadocContentAccess.getContentReader(element, false);

        char[] chars = new char[1000];
        int num;
        // No Javadoc gives a null reader and so an empty string; an I/O error ends the reading and
        // returns whatever was read so far.
        if (reader != null) {
            try {
                while ((num = reader.read(chars)) >= 0) {
                    result.append(chars, 0, num);
                }
            } catch (IOException e) {
                // swallow
            } finally {
                try {
                    reader.close();
                } catch (IOException ee) {
                }
            }
        }
        return result.toString();
    }

    public static Reader getDocumentationReader(IMember element)
            throws JavaModelException {
        // The caller owns the reader and must close it; it is null when the member has no Javadoc.
        return JavadocContentAccess.getContentReader(element, false);
    }

    private static String[] COMMENT_TOKENS = new String[] { "/**", "*/", "**", //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
            "*", "//" }; //$NON-NLS-1$ //$NON-NLS-2$

    public static String cleanUpJavaComment(String text) {
        if (text != null) {
            StringBuffer sb = new StringBuffer();

            StringTokenizer st = new StringTokenizer(text, "\n"); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                String trimmedLine = line.trim();

                boolean foundAsterisk = false;
                for (int i = 0; i < COMMENT_TOKENS.length; i++) {
                    if (trimmedLine.startsWith(COMMENT_TOKENS[i])) {
                        String cleaned = trimmedLine
                                .substring(COMMENT_TOKENS[i].length());
                        if (cleaned.startsWith(" ")) { //$NON-NLS-1$
                            cleaned = cleaned.substring(1);
                        }
                        sb.append(cleaned);
                        foundAsterisk = true;
                        break;
                    }
                }
                if (!foundAsterisk) {
                    sb.append(line);
                }

                // Separators go only between lines, so a last line reduced to "" adds nothing
                // after the final "\n".
                if (st.hasMoreTokens()) {
                    sb.append("\n"); //$NON-NLS-1$
                }
            }
            return sb.toString();

        }
        return null;
    }

    // gets rid of whitespace - for doc comparison
    public static boolean compareComments(String javadoc1, String javadoc2) {
        // Removes every space and whitespace character, line breaks included, before an exact
        // comparison, so "a b" equals "ab"; if either argument is null the result is false, even
        // when both are.
        if (null != javadoc1 && null != javadoc2) {
            StringBuffer buff1 = new StringBuffer();
            StringBuffer buff2 = new StringBuffer();
            int len = javadoc1.length();
            for (int i = 0; i < len; i++) {
                char toCheck = javadoc1.charAt(i);
                if (!Character.isSpaceChar(toCheck)
                        && !Character.isWhitespace(toCheck)) {
                    buff1.append(toCheck);
                }
            }
            len = javadoc2.length();
            for (int i = 0; i < len; i++) {
                char toCheck = javadoc2.charAt(i);
                if (!Character.isSpaceChar(toCheck)
                        && !Character.isWhitespace(toCheck)) {
                    buff2.append(toCheck);
                }
            }

            return buff1.toString().equals(buff2.toString());
        }
        return false;
    }

    // ////////////////////////////////////
    // END Code Modification
    // ////////////////////////////////////

    public static Scanner createJavaScanner() {
        // Comments and whitespace come back as tokens, as setDocumentation needs, and no task tags
        // are scanned.
        return new Scanner(true, // tokenizeComments
                true, // tokenizeWhiteSpace
                false, // checkNonExternalizedStrings (don't worry about NLS)
                ClassFileConstants.JDK1_3, // sourceLevel
                null, // taskTags
                null, // taskPriorities
                true); // taskCaseSensitive
    }

    /**
     * Works on raw bytes, so offset and length count bytes, not characters. The byte at offset is
     * replaced by newText in the file's charset and the following length minus one bytes are
     * skipped. Trace for "abcdef", offset 2, length 3, "XY": a and b are copied, c becomes "XY", d
     * and e are skipped, and f is copied, giving "abXYf". An offset past the end rewrites the file
     * unchanged. The result is true only after the new contents are written.
     */
    public static boolean replaceText(IFile file, int offset, int length,
            String newText) {
        boolean results = false;
        if (file != null && file.isAccessible()) {
            InputStream operativeStream = null;
            try {
                operativeStream = file.getContents(true);
                ByteArrayOutputStream sbuff = new ByteArrayOutputStream();
                int count = 0;
                int ibyte = 0;
                try {
                    while (-1 != (ibyte = operativeStream.read())) {
                        if (count == offset) {
                            sbuff.write(newText.getBytes(file.getCharset()));
                            // move the cursor
                            operativeStream.skip(-1 + length); // doesn't
                            // matter if it
                            // returns 0
                        } else {
                            sbuff.write(ibyte);
                        }
                        count++;
                    }
                    // write back to file
                    ByteArrayInputStream bais = new ByteArrayInputStream(sbuff
                            .toByteArray());
                    // The new contents are forced over unsynchronised state and the old contents
                    // are kept in local history.
                    file.setContents(bais, true, true,
                            new NullProgressMonitor());
                    results = true;
                } catch (IOException e) {
                    BeehivePlugin.log(e);
                }
            } catch (CoreException e) {
                BeehivePlugin.log(e);
            } finally {
                if (operativeStream != null) {
                    try {
                        operativeStream.close();
                    } catch (IOException ee) {
                    }
                }
            }
        }

        return results;
    }

    /**
     * A compilation unit that is already a working copy is wrapped as is, with false. Otherwise a
     * shared working copy is created using the JavaUI buffer factory and wrapped with true,
     * marking that it was created here. Types without a compilation unit raise the exception
     * below.
     */
    public static BeehiveCompilationUnit getCompilationUnit(IType type)
            throws JavaModelException, BeehiveCoreException {
        ICompilationUnit cu = type.getCompilationUnit();
        if (cu != null) {
            if (cu.isWorkingCopy()) {
                return new BeehiveCompilationUnit(cu, false);
            }

            ICompilationUnit wcu = (ICompilationUnit) cu.getSharedWorkingCopy(
                    null, JavaUI.getBufferFactory(), null);
            return new BeehiveCompilationUnit(wcu, true);

        }

        throw new BeehiveCoreException(
                "Cannot get compilation unit of " //$NON-NLS-1$
                + type);
    }

    public static String getTodoTaskTag(IJavaProject project) {
        String markers = null;
        // use the project settings if a project is given
        if (project == null) {
            markers = JavaCore.getOption(JavaCore.COMPILER_TASK_TAGS);
        } else {
            markers = project.getOption(JavaCore.COMPILER_TASK_TAGS, true);
        }
        if (markers != null && markers.length() > 0) {
            int idx = markers.indexOf(',');
            if (-1 == idx) {
                return markers;
            }
            return markers.substring(0, idx);
        }

        return "TODO"; //$NON-NLS-1$
    }

}
