/*
 * Walks the Java source of a pipelet and, recursively, of the methods it calls, using DOM trees
 * fetched through the pipelet's compilation unit cache. A subclass supplies analyze() and a
 * PipeletASTVisitor. analyzeMethod runs that visitor over a method, then resolves each invocation
 * the visitor returns to its MethodDeclaration and recurses into it. Resolution searches
 * superclasses and falls back to the pipelet's own unit for abstract methods. Inferred argument
 * strings travel as AST node properties: resolveArgumentStringValues stores them on an invocation,
 * and getMethodDeclarationByMethodInvocation copies them onto the target's parameters.
 * analyzedMethods stops a method from being revisited with the same values, and the progress
 * reporter is polled for cancellation.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.JavaTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public abstract class PipeletAnalyzer {
	
	/*
	 * Some AST properties used for pre processing
	 */
	
	/*
	 * Used to attach the Java model type to a compilation unit (IType)
	 */
	public static final String AST_PROPERTY_JAVA_MODEL_TYPE = "_javaModelType";
	/*
	 * Used to put the current invocation node to a method declaration (MethodDeclaration)
	 */
	public static final String AST_INVOCATION_NODE_CURRENT = "_currentInvocationNode";
	/*
	 * Used to put the inferred string values of the arguments of a method invocation (String[])
	 */
	public static final String AST_INVOCATION_NODE_ARGUMENTS_STRING_VALUES = "_stringArgumentValues_";
	/*
	 * Used to put the inferred string values a method call parameter (SingleVariableDeclaration)
	 */
	public static final String AST_PARAMETER_STRING_VALUE = "_parameterStringValue_";
	/*
	 * Used to put the inferred string values of a method call parameters (Key: Parameter name, Value: inferred argument value (String))
	 */
	public static final String AST_PARAMETER_STRING_VALUES = "_parameterStringValues_";
	
	/*
	 * The pipelet to analyze
	 */
	private CartridgePipelet pipelet = null;
	
	/*
	 * The progress reporter
	 */
	private IProgressReporter progressReporter = null;
	
	/*
	 * Keep track which methods have been analyzed
	 */
	private Set analyzedMethods = new HashSet();
	
	/*
	 * Whether working copies should be used
	 */
	private boolean useWorkingCopies = false;
	
	/*
	 * Cache the supertypes of the pipelet
	 */
	private IType[] pipeletSuperTypes = null;
	
	public PipeletAnalyzer(CartridgePipelet pipelet, IProgressReporter progressReporter) {
		this.pipelet = pipelet;
		this.progressReporter = progressReporter;
	}
	
	public CartridgePipelet getPipelet() {
		return pipelet;
	}
	
	/**
	 * Only MethodInvocation and SuperMethodInvocation nodes get a value array, with one slot per
	 * argument. Exact values are stored as they are. Otherwise, when resolveTruncate is set, the
	 * slot gets the resolved prefix plus "*" or just "*"; for example, an argument "pre" + x
	 * becomes "pre*" when the visitor reports a leading constant. Without resolveTruncate the slot
	 * stays null.
	 */
	public void resolveArgumentStringValues(ASTNode invocationNode, boolean resolveTruncate) {
		
		List arguments = null;
		
		if (invocationNode instanceof MethodInvocation) {
			arguments = ((MethodInvocation)invocationNode).arguments();
		} else if (invocationNode instanceof SuperMethodInvocation) {
			arguments = ((SuperMethodInvocation)invocationNode).arguments();
		}
		
		if (arguments != null) {
			
			String[] argumentValues = new String[arguments.size()];
			
			// The array is attached before it is filled, so the slots written below are visible
			// through the property.
			invocationNode.setProperty(AST_INVOCATION_NODE_ARGUMENTS_STRING_VALUES, argumentValues);
			
			SimpleExpressionAnalyzeVisitor simpleExpressionAnalyzeVisitor = new SimpleExpressionAnalyzeVisitor(this);
			
			/*
			 * Try to determine the value of all arguments
			 */
			for (int i=0; i < arguments.size(); i++) {
				Expression argument = (Expression)arguments.get(i);
				
				// One visitor is reused for every argument, so its value is cleared before each
				// argument to keep the previous one from carrying over.
				simpleExpressionAnalyzeVisitor.clearResolvedValue();
				
				argument.accept(simpleExpressionAnalyzeVisitor);
				
				if (simpleExpressionAnalyzeVisitor.isExact()) {
					String stringConstant = simpleExpressionAnalyzeVisitor.getResolvedValue();
					
					argumentValues[i] = stringConstant;
				} else if (resolveTruncate) {
					if (simpleExpressionAnalyzeVisitor.isStartingWithConstant()) {
						argumentValues[i] = simpleExpressionAnalyzeVisitor.getResolvedValue() + "*";
					} else {
						argumentValues[i] = "*";
					}
				}
					
			}
		}
	}
	
	/**
	 * Climbs to the CompilationUnit root and returns the IType attached to it under
	 * AST_PROPERTY_JAVA_MODEL_TYPE, or null if none was attached. The node must belong to a tree
	 * rooted at a CompilationUnit, because the loop does not stop at a null parent.
	 */
	public IType getTypeFromASTNode(ASTNode node) {
		if (node != null) {
			
			ASTNode currentNode = node;
			
			while (!(currentNode instanceof CompilationUnit)) {
				currentNode = currentNode.getParent();
			}
			
			return (IType)currentNode.getProperty(AST_PROPERTY_JAVA_MODEL_TYPE);
		}
		
		return null;
	}
	
	/**
	 * Returns true when the candidate equals the pipelet type or any of its supertypes, both
	 * classes and interfaces. The hierarchy is computed once and cached. If building it throws,
	 * the method returns false and leaves the cache empty, so the next call tries again.
	 */
	public boolean isInPipeletHierarchy(IType iTypeCandidate) {
		
		if (iTypeCandidate != null) {
			IType pipeletType = getPipelet().getJavaElement();
			if ((pipeletType != null) && pipeletType.exists()) {
				
				/*
				 * Check if the type equals the pipelet type directly
				 */
				if (iTypeCandidate.equals(pipeletType)) {
					return true;
				}
				
				/*
				 * Check if the type is one of the pipelet super type hierarchy
				 */
				if (pipeletSuperTypes == null) {
					try {
						reportProgress("build hierarchy...");
						ITypeHierarchy typeHierarchy = pipeletType.newSupertypeHierarchy(null);
						pipeletSuperTypes = typeHierarchy.getAllSupertypes(pipeletType);
						reportProgress("");
					}catch (JavaModelException e) {
						return false;
					}
				}
				
				for (int i=0; i < pipeletSuperTypes.length; i++) {
					if (iTypeCandidate.equals(pipeletSuperTypes[i])) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Resolves the invoked name's method binding, turns its declaring class into a qualified name,
	 * loads that class's AST from the cache and searches it with findMethod. When a declaration is
	 * found, the invocation is attached to it. Any string values stored earlier by
	 * resolveArgumentStringValues are then copied onto the matching parameters.
	 */
	public MethodDeclaration getMethodDeclarationByMethodInvocation(ASTNode invocationNode) {
		MethodDeclaration methodDcl = null;
		Name invocationTargetName = null;
		List arguments = null;
		
		if (invocationNode instanceof MethodInvocation) {
			/*
			 * Calls on this or non static methods, fields etc...
			 * this.method()
			 * a.method()
			 * method()
			 */
			arguments = ((MethodInvocation)invocationNode).arguments();
			invocationTargetName = ((MethodInvocation)invocationNode).getName();
		} else if (invocationNode instanceof SuperMethodInvocation) {
			/*
			 * Calls on super methods
			 * super.method()
			 */
			arguments =((SuperMethodInvocation)invocationNode).arguments();
			invocationTargetName = ((SuperMethodInvocation)invocationNode).getName();
		}
				
		if (invocationTargetName != null) {
			
			IBinding iBinding = invocationTargetName.resolveBinding();
			
			if ((iBinding != null) && (iBinding instanceof IMethodBinding)) {
				
				ITypeBinding iTypeBinding = ((IMethodBinding)iBinding).getDeclaringClass();
				String declaringClass = getTypeName(iTypeBinding);
				
				org.eclipse.jdt.core.dom.CompilationUnit iAstDomCompilationUnit = getASTCompilationUnit(declaringClass);
				
				methodDcl = findMethod(invocationTargetName, arguments, iAstDomCompilationUnit);
				
				if (methodDcl != null) {
					methodDcl.setProperty(AST_INVOCATION_NODE_CURRENT, invocationNode);
					/*
					 * Link all possible value (names) to the local parameters of the method declaration
					 */
					String[] stringArgumentValues = (String[])invocationNode.getProperty(AST_INVOCATION_NODE_ARGUMENTS_STRING_VALUES);
					if (stringArgumentValues != null) {
						List parameters = methodDcl.parameters();
						
						Map map = new HashMap();
						
						// findMethod only accepts declarations whose parameter count equals the
						// argument count, so indexing the value array by parameter is in range.
						// With values {"a", null}, only the first parameter gets a property, and
						// the map holds just its name mapped to "a".
						for (int i=0; i < parameters.size(); i++) {
							if (stringArgumentValues[i] != null) {
								SingleVariableDeclaration singleVariableDcl = (SingleVariableDeclaration)parameters.get(i);
								singleVariableDcl.setProperty(AST_PARAMETER_STRING_VALUE, stringArgumentValues[i]);
								map.put(singleVariableDcl.getName().getIdentifier(), stringArgumentValues[i]);
							}
						}
						
						// A new map is stored on every resolution, replacing the one left by an
						// earlier invocation of the same declaration.
						methodDcl.setProperty(AST_PARAMETER_STRING_VALUES, map);
					}
				}
			}
		}
		
		return methodDcl;
	}
	
	/**
	 * For each type in the unit, a method matches by identifier, by arity and then argument by
	 * argument. When two binding keys differ, both types are looked up in the pipelet's project,
	 * and the method is rejected only if both are found and the argument type is not a subtype of
	 * the declared type per JavaTools.isSubTypeOf. The first match wins. If nothing matches, the
	 * superclass's unit is searched recursively.
	 */
	public MethodDeclaration findMethod(Name invocationTargetName, List arguments, org.eclipse.jdt.core.dom.CompilationUnit iAstDomCompilationUnit) {
		if (iAstDomCompilationUnit != null) {
			for (Iterator it = iAstDomCompilationUnit.types().iterator(); it.hasNext(); ) {
				TypeDeclaration typeDcl = (TypeDeclaration)it.next();
				
				MethodDeclaration[] methods = typeDcl.getMethods();
									
				SimpleName methodName = null;
				if (invocationTargetName.isQualifiedName()) {
					methodName = ((QualifiedName)invocationTargetName).getName();
				} else {
					methodName = (SimpleName)invocationTargetName;
				}
				
				IJavaProject iJavaProject = getPipelet().getJavaProject();
				
				for (int i=0; i<methods.length; i++) {
					
					if (methods[i].getName().getIdentifier().equals(methodName.getIdentifier())) {
						List parameters = methods[i].parameters();
						
						/*
						 * Method signature must be same
						 */
						if (arguments.size() == parameters.size()) {
							boolean signatureFound = true;
							
							/*
							 * Compare the declaration type with the argument type
							 */
							for (int j=0; j < parameters.size(); j++) {
								SingleVariableDeclaration singleVariableDcl = (SingleVariableDeclaration)parameters.get(j);
								Expression argument = (Expression)arguments.get(j);
								
								if (argument != null) {
									ITypeBinding argType = argument.resolveTypeBinding();
									if (argType != null) {
										
										String argumentTypeKey = argType.getKey();
										if ((singleVariableDcl.getType() != null)
											&& (singleVariableDcl.getType().resolveBinding() != null)
											&& (singleVariableDcl.getType().resolveBinding().getKey() != null)) {
										
											if (!singleVariableDcl.getType().resolveBinding().getKey().equals(argumentTypeKey)) {
												/*
												 * Types are different
												 */
												try {
													ITypeBinding targetParamTypeBinding = singleVariableDcl.getType().resolveBinding();
													
													if (targetParamTypeBinding != null) {
														IType declType = null;	
														if (targetParamTypeBinding.getPackage() != null) {					
															declType = iJavaProject.findType(targetParamTypeBinding.getPackage().getName(), targetParamTypeBinding.getName());
														} else {
															declType = iJavaProject.findType(targetParamTypeBinding.getName());
														}
											
														// A null literal is accepted for any parameter type.
														if (argument.getNodeType() != ASTNode.NULL_LITERAL) {
																
															ITypeBinding targetArgTypeBinding = argument.resolveTypeBinding();
															if (targetArgTypeBinding != null) {
																
																IType argType2 = null;
																if (targetArgTypeBinding.getPackage() != null) {
																	argType2 = iJavaProject.findType(
																							targetArgTypeBinding.getPackage().getName(), 
																							targetArgTypeBinding.getName()
																	);
																} else {
																	argType2 = iJavaProject.findType(targetArgTypeBinding.getName());
																}

																// If either type cannot be found in the project,
																// this argument is treated as compatible.
																if ((declType != null) && (argType2 != null)) {
																	if (!JavaTools.isSubTypeOf(iJavaProject, argType2, declType)) {
																		signatureFound = false;
																		break;
																	}
																}
															}
														}
													}
												}catch (JavaModelException e) {
													// A lookup failure is logged and the argument is
													// treated as compatible.
													BeehivePlugin.log(e);
												}
											}
										}
									}
								}
							}
							
							if (signatureFound) {
								if (Modifier.isAbstract(methods[i].getModifiers())) {
									/*
									 * Protect against abstract methods, retrieve the naked pipelet!
									 */
									return findMethod(invocationTargetName, arguments, getPipeletASTCompilationUnit());
								} else {
									return methods[i];
								}
							}
						}
					}
					
					// Cancellation is checked after each candidate method that did not return.
					if (shouldCancel()) {
						return null;
					}
				}
				
				/*
				 * Search in super classes
				 */
				Type superClassName = typeDcl.getSuperclassType();
				if (superClassName != null) {
					ITypeBinding superClassType = superClassName.resolveBinding();
				
					org.eclipse.jdt.core.dom.CompilationUnit superAstCU = getASTCompilationUnit(getTypeName(superClassType));
					
					// This skips recursion when the superclass resolves to the unit already being
					// searched. An unresolvable superclass gives a null unit, and the recursive
					// call returns null for it.
					if (superAstCU != iAstDomCompilationUnit) {									
						MethodDeclaration superMethod = findMethod(invocationTargetName, arguments, superAstCU);
						if (superMethod != null) {
							return superMethod;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null unless the pipelet has a Java element whose compilation unit exists.
	 */
	public ICompilationUnit getPipeletCompilationUnit() {
		IType type = pipelet.getJavaElement();
		if (type != null) {
			ICompilationUnit iCompilationUnit = type.getCompilationUnit();
			if ((iCompilationUnit != null) && iCompilationUnit.exists()) {
				return iCompilationUnit;
			}
		}
		
		return null;
	}
	
	public org.eclipse.jdt.core.dom.CompilationUnit getPipeletASTCompilationUnit() {
		return getASTCompilationUnit(pipelet.getClassName());
	}
	
	/**
	 * Calls are serialized on this analyzer. A null name gives null, and a JavaModelException is
	 * logged and also gives null.
	 */
	public synchronized org.eclipse.jdt.core.dom.CompilationUnit getASTCompilationUnit(String typeName) {
		if (typeName != null) {
			try {
				return getPipelet().getJavaCompilationUnitCache().getCompilationUnit(getPipelet().getJavaProject(), typeName, progressReporter);
			}catch (JavaModelException jme) {
				BeehivePlugin.log(jme);
			}
		}
		
		return null;
	}
	
	/**
	 * Builds the qualified name used as the cache key; for example, class Foo in package a.b gives
	 * "a.b.Foo", and in the default package just "Foo".
	 */
	public String getTypeName(ITypeBinding iTypeBinding) {
		String typeName = null;
		if (iTypeBinding != null) {
			typeName = iTypeBinding.getName();
			if ((iTypeBinding.getPackage() != null) && !iTypeBinding.getPackage().isUnnamed()) {
				typeName = iTypeBinding.getPackage().getName() + "." + typeName;
			}
		}
		
		return typeName;
	}
	
	public void cleanUp() {
		this.analyzedMethods = null;
		this.pipeletSuperTypes = null;
	}
	
	public abstract void analyze();
	
	/**
	 * Method to analyze a method declaration and search for all method invocations
	 * or field accesses etc.
	 * 
	 * @param methodDcl The method declaration
	 */
	protected void analyzeMethod(MethodDeclaration methodDcl) {
		
		/*
		 * Ignore methods defined in standard Java classes
		 */
		if (!isToIgnoreMethodDeclaration(methodDcl)) {

			if (shouldCancel()) {
				return;
			}
			
			reportProgress("analyze " + methodDcl.getName());
			MethodDeclarationEntry methodDclEntry = new MethodDeclarationEntry(methodDcl); 
			// Recording the entry before visiting stops recursive or mutually recursive calls from
			// looping when they carry the same parameter values.
			if (!analyzedMethods.contains(methodDclEntry)) {
			
				analyzedMethods.add(methodDclEntry);
							
				// A visitor is requested for every method, so the subclass decides whether
				// visitors are fresh or shared.
				PipeletASTVisitor pipeletASTVisitor = getASTVisitor();
				
				methodDcl.accept(pipeletASTVisitor);
				
				for (Iterator it = pipeletASTVisitor.getMethodInvocationsToBeAnalyzed().iterator(); it.hasNext(); ) {
					ASTNode invocationAstNode = (ASTNode)it.next();
					
					if (!isToIgnoreMethodInvocation(invocationAstNode)) {
						
						MethodDeclaration methodDeclaration = getMethodDeclarationByMethodInvocation(invocationAstNode);
						
						analyzeMethod(methodDeclaration);
					}
				}
			}
		}
		reportProgress("");
	}
	
	/**
     * Methods defined in the java.*, sun.* or com.sun.* packages will be ignored.
     * @param invocationNode	The invocation node to check
     * @return true				In case the method binding should be ignored.
     */
    protected boolean isToIgnoreMethodInvocation(ASTNode invocationNode) {
    	
    	if (invocationNode != null) {
    		
    		if (invocationNode instanceof MethodInvocation) {
    			IMethodBinding methodBinding = ((MethodInvocation)invocationNode).resolveMethodBinding();
    			return isToIgnoreMethodBinding(methodBinding);
    		} else if (invocationNode instanceof SuperMethodInvocation) {
    			/*
    			 * Never ignore a super method invocation
    			 */
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Methods defined in the java.*, sun.* or com.sun.* packages will be ignored.
     * @param methodDeclaration	The method declaration to check.
     * @return true				In case the method declaration should be ignored.
     */
    protected boolean isToIgnoreMethodDeclaration(MethodDeclaration methodDeclaration) {
	
    	if (methodDeclaration != null) {
			return isToIgnoreMethodBinding(methodDeclaration.resolveBinding());		
		}
    	
    	return true;
    }
    
    /**
     * This is a prefix test, so packages such as javax.swing are ignored as well. An unresolved
     * binding, or a declaring class without a package, is also ignored.
     */
    protected boolean isToIgnoreMethodBinding(IMethodBinding methodBinding) {
    	
    	if (methodBinding != null) {
			ITypeBinding iTypeBinding = methodBinding.getDeclaringClass();
			if (iTypeBinding.getPackage() != null) {
				String packageName = iTypeBinding.getPackage().getName();
				if (packageName.startsWith("java") 
				|| packageName.startsWith("sun") 
				|| packageName.startsWith("com.sun")) {
					return true;
				}
				
				return false;
			}
		}
    	
    	return true;
    }
    
    /**
     * Entries collapse to distinct declarations, so a method analyzed under two parameter maps
     * appears once.
     */
    public Set getAnalyzedMethodDeclarations() {
    	Set analyzedMethodDeclarations = new HashSet();
    	for (Iterator it = analyzedMethods.iterator(); it.hasNext(); ) {
    		MethodDeclarationEntry methodDcl = (MethodDeclarationEntry)it.next();
    		analyzedMethodDeclarations.add(methodDcl.methodDeclaration);
    	}
    	
    	return analyzedMethodDeclarations;
    }
    
    /**
     * Walks from the pipelet class up its superclass chain until some class declares
     * execute(PipelineDictionary). If Pipelet extends Base extends Root and only Root declares it,
     * the first pass checks Pipelet and Base, and the second pass checks Base again and then finds
     * it in Root. The walk stops with null when a type has no explicit superclass or a superclass
     * unit cannot be loaded.
     */
    protected MethodDeclaration getExecuteMethod() {
		
		MethodDeclaration methodDcl = null;
		org.eclipse.jdt.core.dom.CompilationUnit pipeletAstCU = getPipeletASTCompilationUnit();
		while ((pipeletAstCU != null) && (methodDcl == null)) {
			/*
			 * Search dependencies in the pipelet main type and its super classes
			 */
			methodDcl = getExecuteMethod(pipeletAstCU);
			if (methodDcl == null) {
				for (Iterator it = pipeletAstCU.types().iterator(); it.hasNext(); ) {
					TypeDeclaration typeDcl = (TypeDeclaration)it.next();
					
					/*
					 * Get super class name
					 */
					Type superClassName = typeDcl.getSuperclassType();
					if (superClassName != null) {
						ITypeBinding superClassType = superClassName.resolveBinding();
						
						pipeletAstCU = getASTCompilationUnit(getTypeName(superClassType));
						
						/*
						 * Search for the execute method as well
						 */
						methodDcl = getExecuteMethod(pipeletAstCU);
						if (methodDcl != null) {
							break;
						}
					} else {
						/*
						 * No super class specified, look for specific execute method
						 */
						return null;
					}
				}
			}
		}
		
		return methodDcl;
	}
	
	/**
	 * Returns the first method named execute that takes exactly one parameter of type
	 * PipelineDictionary, in the order the types are declared.
	 */
	protected MethodDeclaration getExecuteMethod(org.eclipse.jdt.core.dom.CompilationUnit astCompilationUnit) {
		if (astCompilationUnit != null) {
			for (Iterator it = astCompilationUnit.types().iterator(); it.hasNext(); ) {
				TypeDeclaration typeDcl = (TypeDeclaration)it.next();
				MethodDeclaration[] methods = typeDcl.getMethods();
				for (int i=0; i<methods.length; i++) {
					if (methods[i].getName().getIdentifier().equals("execute")
						&& (1 == methods[i].parameters().size())) {
						if (isPipelineDictionaryType(((SingleVariableDeclaration)methods[i].parameters().get(0)).getType().resolveBinding())) {
							return methods[i];
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike the execute search, this one looks only in the pipelet's own types and their direct
	 * superclasses. Types without an explicit superclass are skipped.
	 */
	protected MethodDeclaration getInitMethod() {
		
		MethodDeclaration methodDcl = null;
		org.eclipse.jdt.core.dom.CompilationUnit pipeletAstCU = getPipeletASTCompilationUnit();
		if ((pipeletAstCU != null) && (methodDcl == null)) {
			/*
			 * Search in the pipelet main type and its direct super class
			 */
			methodDcl = getInitMethod(pipeletAstCU);
			if (methodDcl == null) {
				for (Iterator it = pipeletAstCU.types().iterator(); it.hasNext(); ) {
					TypeDeclaration typeDcl = (TypeDeclaration)it.next();
					
					Type superClassName = typeDcl.getSuperclassType();
					if (superClassName == null) {
						continue;
					}
					
					ITypeBinding superClassType = superClassName.resolveBinding();
					if (superClassType != null) {
					
						pipeletAstCU = getASTCompilationUnit(getTypeName(superClassType));
						
						/*
						 * Search for the init method as well
						 */
						methodDcl = getInitMethod(pipeletAstCU);
						if (methodDcl != null) {
							break;
						}
					}
				}
			}
		}
		
		return methodDcl;
	}
	
	/**
	 * Returns the first method named init with no parameters, whatever its return type or
	 * modifiers.
	 */
	protected MethodDeclaration getInitMethod(org.eclipse.jdt.core.dom.CompilationUnit astCompilationUnit) {
		if (astCompilationUnit != null) {
			for (Iterator it = astCompilationUnit.types().iterator(); it.hasNext(); ) {
				TypeDeclaration typeDcl = (TypeDeclaration)it.next();
				MethodDeclaration[] methods = typeDcl.getMethods();
				for (int i=0; i<methods.length; i++) {
					if (methods[i].getName().getIdentifier().equals("init")
						&& methods[i].parameters().isEmpty()) {
						
						return methods[i];
					}
				}
			}
		}
		
		return null;
	}
	
	public boolean isPipelineDictionaryType(Expression expr) {
		if (expr != null) {
			return isPipelineDictionaryType(expr.resolveTypeBinding());
		}
		
		return false;
	}
	
	/**
	 * Requires an exact match of simple name and package, so subclasses of the dictionary type do
	 * not qualify.
	 */
	public boolean isPipelineDictionaryType(ITypeBinding typeBinding) {
		if (typeBinding != null) {
			if (typeBinding.getName().equals("PipelineDictionary")
			  && typeBinding.getPackage() != null
			  && typeBinding.getPackage().getName().equals("com.dralelor.beehive.core.capi.pipeline")) {
  			
  			return true;
  		}		
		}
		
		return false;
	}
	
	/**
	 * Implement this method to provide the AST visitor which processes all
	 * available AST nodes
	 */
	public abstract PipeletASTVisitor getASTVisitor();
	
	/**
	 * The result comes from whatever visitor getASTVisitor returns now. It reflects the analysis
	 * only if the subclass hands back the same visitor it used during the analysis.
	 */
	public Object getResult() {
		PipeletASTVisitor pipeletVisitor = getASTVisitor();
		return pipeletVisitor != null ? pipeletVisitor.getResult() : null;
	}

	public boolean isUseWorkingCopies() {
		return useWorkingCopies;
	}

	public void setUseWorkingCopies(boolean useWorkingCopies) {
		this.useWorkingCopies = useWorkingCopies;
	}
	
	/**
	 * Without a reporter, the analysis never cancels.
	 */
	protected boolean shouldCancel() {
		if ((progressReporter != null) && progressReporter.isCanceled()) {
			return true;
		}
		
		return false;
	}
	
	protected void reportProgress(String progress) {
		if (progressReporter != null) {
			progressReporter.reportProgress(progress);
		}
	}
	
	/**
	 * A key made of a declaration and the parameter value map found on it when the entry is
	 * created. Because each resolution stores a fresh map, a declaration reached with {name="a"}
	 * and later with {name="b"} gives two distinct entries, and both get analyzed.
	 */
	private class MethodDeclarationEntry {
		
		MethodDeclaration methodDeclaration = null;
		Map parameterValues = null;		
		
		MethodDeclarationEntry(MethodDeclaration methodDeclaration) {
			this.methodDeclaration = methodDeclaration;
			this.parameterValues = (Map)methodDeclaration.getProperty(PipeletAnalyzer.AST_PARAMETER_STRING_VALUES);
			if (parameterValues == null) {
				// An empty map stands in for a missing property, so a declaration with no inferred
				// values equals one whose map is empty.
				parameterValues = Collections.EMPTY_MAP;
			}
		}
		
		public int hashCode() {
			return methodDeclaration.hashCode() + parameterValues.hashCode();
		}
		
		public boolean equals(Object o) {
			// The cast assumes comparison only against other entries, which holds inside
			// analyzedMethods.
			MethodDeclarationEntry other = (MethodDeclarationEntry)o;
			if (other.methodDeclaration.equals(methodDeclaration)
				&& other.parameterValues.equals(parameterValues)) {
				return true;
			}
			
			return false;
		}
		
		public String toString() {
			return methodDeclaration.toString() + "(" + parameterValues + ")";
		}
	}
}
