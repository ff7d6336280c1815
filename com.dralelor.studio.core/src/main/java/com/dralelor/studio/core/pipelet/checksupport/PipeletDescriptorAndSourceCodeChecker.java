/*
 * Validates one pipelet by comparing its descriptor with its bound Java source, and reports each
 * mismatch to the check context. The checks run in a fixed order: descriptor integrity, bound
 * class, source availability, name, field access, property types, dictionary accesses,
 * configuration accesses and return codes. The class and source checks end the method early, so
 * the analyzers run only once a compilation unit is known to exist. Each analyzer stage creates
 * its analyzer, calls analyze, casts and reads getResult, then calls cleanUp, and a stage is
 * skipped when all of its problem descriptions are ignored. The pipelet's compilation unit cache
 * is expired on every exit path, including exceptions.
 */
package com.dralelor.studio.core.pipelet.checksupport;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletASTNodeErrorConnectorProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletASTNodeNotDeclaredAccessProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletASTNodeNotDeclaredConfigAccessProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletASTNodeTypeMismatchProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletDescriptorErrorConnectorProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletDescriptorUnusedPropertyProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletFieldAccessProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletInvalidClassDescriptorProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletInvalidNameDescriptorProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletNoCUProblem;
import com.dralelor.studio.core.pipelet.analyze.CartridgePipeletPropertyTypeProblem;
import com.dralelor.studio.core.pipelet.analyze.PipeletConfigAccess;
import com.dralelor.studio.core.pipelet.analyze.PipeletConfigAccessAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletDictionaryAccess;
import com.dralelor.studio.core.pipelet.analyze.PipeletDictionaryAccessAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletFieldAccess;
import com.dralelor.studio.core.pipelet.analyze.PipeletFieldAccessAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletReturnCode;
import com.dralelor.studio.core.pipelet.analyze.PipeletReturnCodeAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.SeverePipeletDescriptorProblem;
import com.dralelor.studio.util.JavaTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class PipeletDescriptorAndSourceCodeChecker extends PipeletChecker
{

	private static final String PROBLEM_ERROR_CONNECTOR = "Missing or unused error connector:";

	private static final String PROBLEM_PIPELET_RETURN =
			"Pipelet does not return PIPELET_NEXT or PIPELET_ERROR:";

	private static final String PROBLEM_CONFIG_ACCESS = "Invalid cofiguration access:";

	private static final String PROBLEM_DICTIONARY_ACCESS = "Invalid dictionary access:";

	private static final String PROBLEM_UNUSED_PROPERTY = "Unused property:";

	private static final String PROBLEM_PROPERTY_TYPE = "Invalid or missing property type:";

	private static final String PROBLEM_FIELD_ACCESS = "Invalid or illegal field access:";

	private static final String PROBLEM_PIPELET_NAME = "Invalid or missing pipelet name: ";

	private static final String PROBLEM_NO_JAVA_SOURCE = "No Java source available:";

	private static final String PROBLEM_INVALID_OR_MISSING_PIPELET_CLASS =
			"Invalid or missing pipelet class:";

	private static final String PROBLEM_PIPELET_DESCRIPTOR_SEVERE_PROBLEM =
			"Severe problems with pipelet descriptor:";

	/**
	 * getProblemDescriptions returns this array as is, and each string also serves as the key
	 * passed to ignoreProblem and getBeehiveProblemSeverity.
	 */
	private static final String[] PROBLEM_DESCRIPTIONS = { PROBLEM_PIPELET_DESCRIPTOR_SEVERE_PROBLEM, PROBLEM_INVALID_OR_MISSING_PIPELET_CLASS,
		PROBLEM_NO_JAVA_SOURCE, PROBLEM_PIPELET_NAME, PROBLEM_FIELD_ACCESS, PROBLEM_PROPERTY_TYPE, PROBLEM_UNUSED_PROPERTY, PROBLEM_DICTIONARY_ACCESS, PROBLEM_CONFIG_ACCESS,
		PROBLEM_PIPELET_RETURN, PROBLEM_ERROR_CONNECTOR };


	/**
	 * The unchecked suppression covers the casts of each analyzer's getResult value to a typed Set
	 * or List.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void checkPipelet(CartridgePipelet pipelet, BeehiveElementCheckContext context)
			throws BeehiveCoreException
	{
		try
		{
			// A corrupt descriptor or a missing base resource is only reported, and checking
			// continues, unlike the class and source checks below.
			if (!ignoreProblem(PROBLEM_PIPELET_DESCRIPTOR_SEVERE_PROBLEM))
			{
				if (pipelet.isCorrupt()
						|| pipelet.getBaseResource() == null
						|| !pipelet.getBaseResource().exists())
				{
					context.reportProblem(new SeverePipeletDescriptorProblem(pipelet,
							getBeehiveProblemSeverity(PROBLEM_PIPELET_DESCRIPTOR_SEVERE_PROBLEM)));
				}
			}
			// The descriptor must name a pipelet class equal to the resolved class name, and a
			// Java element must have been resolved; otherwise nothing can be analyzed, so the
			// method returns and the finally block still expires the cache.
			if (pipelet.getClassName() == null
					|| pipelet.getJavaElement() == null
					|| pipelet.getDPipelet().getPipeletClass() == null
					|| !pipelet.getDPipelet().getPipeletClass().equals(pipelet.getClassName()))
			{
				// we could not find the bound Java code
				if (!ignoreProblem(PROBLEM_INVALID_OR_MISSING_PIPELET_CLASS))
				{
					context.reportProblem(new CartridgePipeletInvalidClassDescriptorProblem(
							pipelet, getBeehiveProblemSeverity(PROBLEM_INVALID_OR_MISSING_PIPELET_CLASS)));
				}
				return;
			}
			// In JDT a type loaded from a class file has no compilation unit, so the source-based
			// analyzers below would have nothing to read.
			if (pipelet.getJavaElement().getCompilationUnit() == null)
			{
				// the pipelet type was found, but it has no compilation unit
				if (!ignoreProblem(PROBLEM_NO_JAVA_SOURCE))
				{
					context.reportProblem(new CartridgePipeletNoCUProblem(pipelet,
							getBeehiveProblemSeverity(PROBLEM_NO_JAVA_SOURCE)));
				}
				return;
			}
			if (!ignoreProblem(PROBLEM_PIPELET_NAME))
			{
				// Null and empty names are both reported, while a name made only of spaces passes.
				if (pipelet.getDPipelet().getPipeletName() == null
						|| "".equals(pipelet.getDPipelet().getPipeletName()))
				{
					context.reportProblem(new CartridgePipeletInvalidNameDescriptorProblem(
							pipelet, getBeehiveProblemSeverity(PROBLEM_PIPELET_NAME)));
				}
			}
			if (!ignoreProblem(PROBLEM_FIELD_ACCESS))
			{
				// Every field access returned by the analyzer becomes one problem, and a null
				// result means there is nothing to report.
				PipeletFieldAccessAnalyzer declChecker = new PipeletFieldAccessAnalyzer(pipelet,
						context);
				declChecker.analyze();
				Set<PipeletFieldAccess> fieldAccesses =
						(Set<PipeletFieldAccess>) declChecker.getResult();
				if (fieldAccesses != null)
				{
					for (PipeletFieldAccess fieldAccess : fieldAccesses)
					{
						context.reportProblem(new CartridgePipeletFieldAccessProblem(fieldAccess,
								getBeehiveProblemSeverity(PROBLEM_FIELD_ACCESS)));
					}
				}
				declChecker.cleanUp();
			}
			// The dictionary properties are read once and shared by the property-type stage and
			// the dictionary-access stage.
			BeehiveElement[] properties = pipelet.getDictionaryProperties();
			// Resolve the java elements for the properties
			IJavaProject jproject = pipelet.getJavaProject();
			// Each property is checked with no early exit: a missing declared class, a class
			// findType cannot resolve, or a resolved type that does not exist is reported.
			if (!ignoreProblem(PROBLEM_PROPERTY_TYPE))
			{
				for (int i = 0; i < properties.length; i++)
				{
					CartridgePipeletProperty property = (CartridgePipeletProperty) properties[i];
					IType propType = null;
					if (property.getDProperty().getPropertyClass() != null)
					{

						try
						{
							String propClass = property.getDProperty().getPropertyClass();
							// Only the last "[]" is removed, so "a.B[]" is looked up as "a.B" and
							// "a.B[][]" as "a.B[]".
							if (propClass.endsWith("[]"))
							{
								propClass =
										propClass.substring(0, propClass.lastIndexOf("[]"));
							}
							propType = jproject.findType(propClass);
						}
						catch (JavaModelException e)
						{
							// A lookup failure is logged and leaves propType null, so the property
							// is then reported as having an unresolved type.
							BeehivePlugin.log(e);
						}
					}

					if (propType == null || !propType.exists())
					{
						// we could not find the type of the property
						context.reportProblem(new CartridgePipeletPropertyTypeProblem(property,
								getBeehiveProblemSeverity(PROBLEM_PROPERTY_TYPE)));
					}
				}
			}
			// The analyzer runs if either the access check or the unused-property check is on,
			// because both compare the accessed keys with the declared keys.
			if (!ignoreProblem(PROBLEM_DICTIONARY_ACCESS)
					|| !ignoreProblem(PROBLEM_UNUSED_PROPERTY))
			{

				// All types must match also check that all properties
				// declared are accessed and only declared properties are
				// accessed
				// their types must match
				PipeletDictionaryAccessAnalyzer dictChecker = new PipeletDictionaryAccessAnalyzer(
						pipelet, context);
				dictChecker.analyze();
				List<PipeletDictionaryAccess> accesses =
						(List<PipeletDictionaryAccess>) dictChecker.getResult();

				// a mapping from key to access to build the list of unused
				// published properties
				Map<String /* key */, PipeletDictionaryAccess /* one access with the key */> dictionaryKeyToAccessMap =
						new HashMap<String, PipeletDictionaryAccess>();
				Map<String /* key */, CartridgePipeletProperty /* corresponding property */> dictionaryKeyToPropertyMap =
						new HashMap<String, CartridgePipeletProperty>();

				Set<String> dictionaryKeysIn = new HashSet<String>();
				Set<String> dictionaryKeysOut = new HashSet<String>();

				for (PipeletDictionaryAccess access : accesses)
				{
					// A later access with the same key replaces an earlier one; this map is only
					// ever asked whether a key is present.
					dictionaryKeyToAccessMap.put(access.getAccessValue(), access);
				}

				for (int i = 0; i < properties.length; i++)
				{
					CartridgePipeletProperty property = (CartridgePipeletProperty) properties[i];
					// store for unused published properties
					String group = property.getDProperty().getGroup();
					// Properties without a group or key stay out of every map and set, so they are
					// neither matched nor reported as unused.
					if (group != null)
					{
						String key = property.getDProperty().getKey();
						if (key != null)
						{
							dictionaryKeyToPropertyMap.put(key, property);
							// The group suffix sets the direction: "in" and "inout" mark readable
							// keys, and "out" (which "inout" also ends with) marks writable keys,
							// so an "inout" key lands in both sets. A duplicate key keeps the last
							// property in the map but gathers the directions of all of them in the
							// sets.
							if (group.endsWith("in") || group.endsWith("inout"))
							{
								dictionaryKeysIn.add(key);
							}
							if (group.endsWith("out"))
							{
								dictionaryKeysOut.add(key);
							}
						}
					}
				}
				
				if (!ignoreProblem(PROBLEM_UNUSED_PROPERTY))
				{
					// Every analyzed access counts as a use here, including removals, unknown
					// accesses and the special keys that the access check below skips; a declared
					// key with no access at all is reported once, against the property stored for
					// it.
					for (String usedProperty : dictionaryKeyToPropertyMap.keySet())
					{
						if (!dictionaryKeyToAccessMap.containsKey(usedProperty))
						{
							context.reportProblem(new CartridgePipeletDescriptorUnusedPropertyProblem(
									dictionaryKeyToPropertyMap.get(usedProperty), getBeehiveProblemSeverity(PROBLEM_UNUSED_PROPERTY)));
						}
					}
				}

				// access types ACCESS_TYPE_REMOVE and ACCESS_TYPE_UNKNOWN as well as empty,
				// wildcard and session keys are not checked against the declared properties
				if (!ignoreProblem(PROBLEM_DICTIONARY_ACCESS))
				{
					for (PipeletDictionaryAccess access : accesses)
					{
						if (access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_REMOVE
								|| access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_UNKNOWN
								|| access.getAccessValue().equals("")
								|| access.getAccessValue().equals("*")
								|| access.getAccessValue().equals("CurrentSession"))
						{
							continue;
						}
						// Undeclared keys are reported with false as the last argument and skip
						// the type check, while declared keys used in the wrong direction are
						// reported with true below and still go on to the type check.
						if (!dictionaryKeyToPropertyMap.containsKey(access.getAccessValue()))
						{
							// it is not declared at all...
							context.reportProblem(new CartridgePipeletASTNodeNotDeclaredAccessProblem(
									pipelet, getBeehiveProblemSeverity(PROBLEM_DICTIONARY_ACCESS), access, false));
							continue;
						}
						else if (access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_GET
								|| access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_GET_FORM
								|| access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_GET_FORMS)
						{
							// Reads need the key in the readable set and puts need it in the
							// writable set; for example, a get on a key declared only in an "out"
							// group is reported.
							if (!dictionaryKeysIn.contains(access.getAccessValue()))
							{
								context.reportProblem(new CartridgePipeletASTNodeNotDeclaredAccessProblem(
										pipelet, getBeehiveProblemSeverity(PROBLEM_DICTIONARY_ACCESS), access, true));
							}
						}
						else if (access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_PUT)
						{
							if (!dictionaryKeysOut.contains(access
									.getAccessValue()))
							{
								context.reportProblem(new CartridgePipeletASTNodeNotDeclaredAccessProblem(
										pipelet, getBeehiveProblemSeverity(PROBLEM_DICTIONARY_ACCESS), access, true));
							}
						}

						// Now that we know that the property is declared we
						// must do our best to determine property types and
						// check if they are right
						CartridgePipeletProperty property =
								dictionaryKeyToPropertyMap.get(access
										.getAccessValue());
						// The type comparison runs for every declared access whose property has a
						// declared class, even after a direction problem was reported for it.
						if (property.getDProperty().getPropertyClass() != null)
						{
							// we know the property class
							try
							{
								// Both type names get the same single "[]" stripping as the
								// property-type stage, so an array type and its element type are
								// compared as the same element type.
								String accessType = access.getTypeName();
								if (accessType.endsWith("[]"))
								{
									accessType =
											accessType.substring(0, accessType.lastIndexOf("[]"));
								}

								IType accessTypeJavaType = jproject.findType(accessType);

								String dictType = property.getDProperty().getPropertyClass();
								if (dictType.endsWith("[]"))
								{
									dictType =
											dictType.substring(0, dictType.lastIndexOf("[]"));
								}

								IType dictTypeJavaType = jproject.findType(dictType);

								// If either type cannot be resolved, no mismatch is reported here;
								// the property-type stage flags an unresolvable property class
								// when that stage is enabled.
								if (accessTypeJavaType != null
										&& accessTypeJavaType.exists()
										&& dictTypeJavaType != null
										&& dictTypeJavaType.exists())
								{

									/* report type mismatch */
									boolean mismatch = false;
									// The argument order to isCompatibleTypeOf is swapped for type
									// ACCESS_TYPE_PUT compared with all other types.
									if (access.getAccessType() == PipeletDictionaryAccess.ACCESS_TYPE_PUT)
									{
										mismatch = !JavaTools.isCompatibleTypeOf(jproject,
												accessTypeJavaType, dictTypeJavaType);
									}
									else
									{
										mismatch = !JavaTools.isCompatibleTypeOf(jproject,
												dictTypeJavaType, accessTypeJavaType);
									}
									if (mismatch)
									{
										// The problem is attached to the property but points at
										// the invocation node, and it carries both fully qualified
										// names, the declared type first.
										context.reportProblem(new CartridgePipeletASTNodeTypeMismatchProblem(
												property, getBeehiveProblemSeverity(PROBLEM_DICTIONARY_ACCESS),
												access.getMethodInvocationNode(),
												dictTypeJavaType.getFullyQualifiedName(),
												accessTypeJavaType.getFullyQualifiedName()));
									}
								}

							}
							catch (JavaModelException e)
							{
								BeehivePlugin.log(e);

								// A lookup failure is both logged and shown as a generic problem
								// on the property, with the dictionary-access severity.
								context.reportProblem(new BeehiveProblem(property,
										getBeehiveProblemSeverity(PROBLEM_DICTIONARY_ACCESS), "Could not check dictionary access, see log for details ("
												+ e.getMessage() + ")"));
							}
						}
					}
				}
				dictChecker.cleanUp();
			}
			// Config keys are gathered when either the config-access check or the unused-property
			// check is on, because unused config properties are found by removing the matched
			// keys.
			if (!ignoreProblem(PROBLEM_CONFIG_ACCESS)
					|| !ignoreProblem(PROBLEM_UNUSED_PROPERTY))
			{
				PipeletConfigAccessAnalyzer configAccessChecker = new PipeletConfigAccessAnalyzer(
						pipelet, context);
				configAccessChecker.analyze();
				List<PipeletConfigAccess> configAccesses =
						(List<PipeletConfigAccess>) configAccessChecker.getResult();

				Set<String> accessedConfigKeys = new HashSet<String>();

				// Keyed by property.getKey(), while the dictionary map uses the descriptor key; a
				// repeated key keeps the last property.
				BeehiveElement[] configProperties = pipelet.getConfigProperties();
					Map<String /* key */, CartridgePipeletProperty /*
																	 * corresponding
																	 * property
																	 */> configPropertyMap =
					new HashMap<String, CartridgePipeletProperty>(configProperties.length);

				for (int i = 0; i < configProperties.length; i++)
				{
					CartridgePipeletProperty property =
							(CartridgePipeletProperty) configProperties[i];
					configPropertyMap.put(property.getKey(), property);
				}

				if (!ignoreProblem(PROBLEM_CONFIG_ACCESS))
				{
					// Properties matched by a GET access are removed from configPropertyMap, so
					// after this loop it holds only the properties that no read consumed.
					Iterator<PipeletConfigAccess> accessIter = configAccesses.iterator();
					while (accessIter.hasNext())
					{
						PipeletConfigAccess configAccess = accessIter.next();
						// Only access type ACCESS_TYPE_GET is matched against the config
						// properties.
						if (PipeletConfigAccess.ACCESS_TYPE_GET == configAccess.getAccessType())
						{
							// accessedConfigKeys makes repeated reads of one key count once: with
							// a property X and two reads of X, the first read removes X, and the
							// second is skipped instead of being reported as undeclared because X
							// is no longer in the map.
							if (!accessedConfigKeys.contains(configAccess.getAccessValue()))
							{
								// we need the mappings also here to
								// find out dead properties below
								if (configPropertyMap.remove(configAccess.getAccessValue()) == null)
								{
									// this config access did not match a property
									// obviously so report an error for this
									// pipelet
									context.reportProblem(new CartridgePipeletASTNodeNotDeclaredConfigAccessProblem(
											pipelet, getBeehiveProblemSeverity(PROBLEM_CONFIG_ACCESS), configAccess));
								}
							}
							accessedConfigKeys.add(configAccess.getAccessValue());
						}
					}
				}

				// Each config property still left in the map is reported as unused.
				if (!ignoreProblem(PROBLEM_UNUSED_PROPERTY))
				{
					Iterator<CartridgePipeletProperty> propertyIter =
							configPropertyMap.values().iterator();
					while (propertyIter.hasNext())
					{
						context.reportProblem(new CartridgePipeletDescriptorUnusedPropertyProblem(
								propertyIter.next(),
								getBeehiveProblemSeverity(PROBLEM_UNUSED_PROPERTY)));
					}
				}
				configAccessChecker.cleanUp();
			}
			// The return-code check and the error-connector check share one analyzer pass, since
			// the connector check needs to know whether any error code is returned.
			if (!ignoreProblem(PROBLEM_PIPELET_RETURN)
					|| !ignoreProblem(PROBLEM_ERROR_CONNECTOR))
			{
				// Analyze return statements

				// the pipelet status => there must be an error connector if
				// this exists...
				PipeletReturnCodeAnalyzer returnCodeChecker = new PipeletReturnCodeAnalyzer(pipelet,
						context);
				returnCodeChecker.analyze();

				List<PipeletReturnCode> returnCodes =
						(List<PipeletReturnCode>) returnCodeChecker.getResult();

				boolean foundErrorReturnCode = false;

				// All return codes are scanned for RETURN_CODE_ERROR even when the return check
				// itself is ignored, because the connector check depends on it.
				Iterator<PipeletReturnCode> iter = returnCodes.iterator();
				while (iter.hasNext())
				{
					PipeletReturnCode rCode = iter.next();
					if (rCode.getReturnCodeType() == PipeletReturnCode.RETURN_CODE_ERROR)
					{
						foundErrorReturnCode = true;
					}
					// maybe we return a wrong code... easy to correct
					if (!ignoreProblem(PROBLEM_PIPELET_RETURN))
					{
						// Any code other than RETURN_CODE_NEXT or RETURN_CODE_ERROR is reported.
						if ((rCode.getReturnCodeType() != PipeletReturnCode.RETURN_CODE_NEXT) &&
								(rCode.getReturnCodeType() != PipeletReturnCode.RETURN_CODE_ERROR))
						{
							// A return code other than next or error is reported through the
							// error-connector problem type, with the return-code severity.
							context.reportProblem(new CartridgePipeletASTNodeErrorConnectorProblem(
									pipelet, getBeehiveProblemSeverity(PROBLEM_PIPELET_RETURN), rCode));
						}
					}
				}
				if (!ignoreProblem(PROBLEM_ERROR_CONNECTOR))
				{
					// the declared error status must match the presence of
					// error return codes
					if (pipelet.hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR) != foundErrorReturnCode)
					{
						context.reportProblem(new CartridgePipeletDescriptorErrorConnectorProblem(
								pipelet, getBeehiveProblemSeverity(PROBLEM_ERROR_CONNECTOR), foundErrorReturnCode));
					}
				}
				returnCodeChecker.cleanUp();
			}
		}
		finally
		{
			// de-sync the Java element
			pipelet.expireJavaCompilationUnitCache();
		}
	}

	@Override
	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	@Override
	public String getDefaultSeverity(String problemDescription)
	{
		// Unused properties default to info, return-code and connector problems default to
		// warning, and every other description, including an unknown string, defaults to error.
		if (PROBLEM_UNUSED_PROPERTY.equals(problemDescription))
		{
			return "info";
		}
		if (PROBLEM_PIPELET_RETURN.equals(problemDescription)
				|| PROBLEM_ERROR_CONNECTOR.equals(problemDescription))
		{
			return "warning";
		}
		return "error";
	}

}
