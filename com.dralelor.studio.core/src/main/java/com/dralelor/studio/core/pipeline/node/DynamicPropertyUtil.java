package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.common.tools.cache.LRUCache;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Handles dynamic properties and caches them
 * based the timestamp of the source
 *
 */
public class DynamicPropertyUtil {

	public static final String PARAM_TYPE_INPUT = "@input";
	public static final String PARAM_TYPE_OUTPUT = "@output";

	public static final String KEY_PARAM_TYPE = "paramType";
	public static final String KEY_PARAM_NAME = "paramName";
	public static final String KEY_PARAM_DATA_TYPE = "paramDataType";
	public static final String KEY_PARAM_COMMENT = "paramComment";
	
	private static final String REG_EX_PARAM = "(\\*[\\s]*)(?i)(@output|@input)([\\s]*[a-zA-Z_0-9]*)([\\s]*[:{1}][\\s]*)([a-zA-Z_\\.]*)(.*)";
	private static final String REG_EX_COMMENT = "/\\*.*?\\*/";

	private static DynamicPropertyUtil instance;

	private LRUCache descriptorCache;
	private Map timeStampCache = new HashMap();

	// compiled lazily
	private Pattern commentPattern;
	private Pattern paramPattern;

	private DynamicPropertyUtil() {
		descriptorCache = new LRUCache();
	}

	public static DynamicPropertyUtil getInstance() {
		if (instance == null) {
			instance = new DynamicPropertyUtil();
		}
		return instance;
	}

	/**
	 * Determines whether the property descriptors are stale and need to be
	 * refreshed
	 * 
	 * @param file
	 * @return
	 */
	private boolean shouldRefreshDescriptors(IFile file) {
		// A file is stale only if a timestamp was cached for it and that timestamp differs. With
		// no cached timestamp it is not stale, and the descriptor cache is consulted.
		boolean isStale = false;

		if (!isFileValid(file)) {
			return isStale;
		}

		IPath fileName = file.getFullPath();
		long fileModStamp = file.getLocalTimeStamp();
		String key = fileName.toString();

		// check for presence of timestamp for specified file
		Long cachedTimeStamp = (Long) timeStampCache.get(key);

		// Any difference counts, so a file whose timestamp moves backwards is also refreshed.
		if (cachedTimeStamp != null && fileModStamp != cachedTimeStamp.longValue()) {
			isStale = true;
		}

		return isStale;
	}

	/**
	 * Retrieves the property descriptors from the cache if they exist
	 * 
	 * @param file
	 * @return List of property descriptors (can be null if not in cache)
	 * @throws CoreException
	 * @throws IOException
	 */
	private List getPropertyDescriptors(IFile file) throws CoreException, IOException {
		if (!isFileValid(file)) {
			return null;
		}
		String key = file.getFullPath().toString();
		// A stale entry is flushed before null is returned, so the caller rebuilds it and
		// cachePropertyDescriptors stores a new timestamp.
		if (shouldRefreshDescriptors(file)) {
			descriptorCache.flush(key);
			return null;
		} else {
			return (List) descriptorCache.get(key);
		}
	}

	/**
	 * Caches the specified property descriptors for the specified file
	 * 
	 * @param file
	 * @param propertyDescriptors
	 * @throws CoreException
	 * @throws IOException
	 */
	private void cachePropertyDescriptors(IFile file, List propertyDescriptors) throws CoreException,
			IOException {

		if (!isFileValid(file)) {
			return;
		}

		long fileModStamp = file.getLocalTimeStamp();
		String key = file.getFullPath().toString();

		// Keyed by full workspace path, and stored together with the local timestamp that
		// shouldRefreshDescriptors compares against.
		descriptorCache.put(key, propertyDescriptors);
		timeStampCache.put(key, new Long(fileModStamp));
	}

	private boolean isFileValid(IFile file) {
		if (file == null || !file.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns list of dynamic property descriptors for the specified file and
	 * pipelet. If there are no dynamic property descriptors, this method
	 * returns an empty List.
	 * 
	 * @param file
	 * @param adapter
	 * @return List
	 * @throws CoreException
	 * @throws IOException
	 */
	public List getDynamicPropertyDescriptors(IFile file,
			CartridgePipelinePipeletNodePropertySourceAdapter adapter) throws CoreException, IOException {
		if (!isFileValid(file)) {
			return Collections.EMPTY_LIST;
		}

		List propertyDescriptors = getPropertyDescriptors(file);

		// A cache miss rebuilds the list from the file contents. Entries whose property cannot be
		// built are skipped, so the list may be shorter than the number of parsed params.
		if (propertyDescriptors == null) {
			CartridgePipelinePipeletNode pipeletNode = adapter.getPipeletNode();
			propertyDescriptors = new ArrayList();
			List propertyDescriptorList = getPropertyDescriptorInfo(file);
			CartridgePipeletProperty property = null;
			IPropertyDescriptor descriptor = null;

			int count = propertyDescriptorList == null ? 0 : propertyDescriptorList.size();
			for (int i = 0; i < count; i++) {
				Map pDescriptor = (Map) propertyDescriptorList.get(i);
				property = getCartridgePipeletProperty(pipeletNode, pDescriptor);
				if (property != null) {
					descriptor = adapter.getPropertyDescriptorForPipeletDictionaryProperty(
							pipeletNode, property, adapter.getElement().getJavaProject());
					// apply dynamic description
					if (pDescriptor.get(KEY_PARAM_COMMENT) != null) {
						adapter.applyDescription(property, (PropertyDescriptor) descriptor, (String) pDescriptor.get(KEY_PARAM_COMMENT), adapter
								.getElement().getJavaProject());
					}
					propertyDescriptors.add(descriptor);
				}
			}
			// cache property descriptors
			cachePropertyDescriptors(file, propertyDescriptors);
		}
		return propertyDescriptors;

	}

	/**
	 * Extracts param info from the contents of the specified file
	 * 
	 * @param file
	 * @return List
	 * @throws CoreException
	 * @throws IOException
	 */
	public List getPropertyDescriptorInfo(IFile file) throws CoreException, IOException {
		if (!isFileValid(file)) {
			return null;
		}
		return getPropertyDescriptorInfo(extractFileContents(file));
	}

	/**
	 * Extracts param info from the specified character sequence
	 * 
	 * @param content
	 *            (char seq)
	 * @return List
	 */
	public List getPropertyDescriptorInfo(CharSequence content) throws IOException {
		List propertyDescriptorList = new ArrayList();
		// find the comment section of the file
		if (commentPattern == null) {
			commentPattern = Pattern.compile(REG_EX_COMMENT, Pattern.DOTALL);
		}
		Matcher commentMatcher = commentPattern.matcher(content);
		// Search contents for matching pattern
		while (commentMatcher.find()) {
			// find the params section of the file (if present)
			if (paramPattern == null) {
				// MULTILINE lets each "* @input"/"* @output" line inside the comment be matched on
				// its own.
				paramPattern = Pattern.compile(REG_EX_PARAM, Pattern.MULTILINE);
			}
			Matcher paramMatcher = paramPattern.matcher(commentMatcher.group());

			int startPos = 0;
			// Each search restarts at the end of the previous match, so the params come out in
			// source order.
			while (paramMatcher.find(startPos)) {
				int count = paramMatcher.groupCount();
				// expect 5 groups or 6 (6 with designated comment)
				if (count == 5 || count == 6) {
					Map propertyDescriptor = new HashMap();
					propertyDescriptor.put(KEY_PARAM_TYPE, paramMatcher.group(2).trim());
					propertyDescriptor.put(KEY_PARAM_NAME, paramMatcher.group(3).trim());
					propertyDescriptor.put(KEY_PARAM_DATA_TYPE, paramMatcher.group(5).trim());
					if (count == 6) {
						propertyDescriptor.put(KEY_PARAM_COMMENT, paramMatcher.group(6).trim());
					}
					propertyDescriptorList.add(propertyDescriptor);
				}
				startPos = paramMatcher.end();
			}
		}
		return propertyDescriptorList;
	}

	private CharSequence extractFileContents(IFile file) throws CoreException, IOException {
		if (!isFileValid(file)) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;

		try {
			InputStream stream = file.getContents();
			// Decoded with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(stream));
			String line = reader.readLine();
			while (line != null) {
				// Line endings become "\n", so the patterns see the same text whatever separator
				// the file uses.
				buffer.append(line).append("\n");
				line = reader.readLine();
			}
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				// ignore
			}
		}

		return buffer;
	}

	private CartridgePipeletProperty getCartridgePipeletProperty(CartridgePipelinePipeletNode pipeletNode,
			Map propertyDescriptor) throws CoreException {
		if (propertyDescriptor == null) {
			return null;
		}

		CartridgePipeletProperty property = new CartridgePipeletProperty();
		property.setParent(pipeletNode.getPipelet());

		// construct the dictionary property
		DPipeletProperty dictionaryProperty = new DPipeletProperty();
		dictionaryProperty.setKey((String) propertyDescriptor.get(KEY_PARAM_NAME));
		dictionaryProperty.setPropertyClass((String) propertyDescriptor.get(KEY_PARAM_DATA_TYPE));

		// the dynamic property is added to the in or out group
		// depending on the type
		String paramTypeTag = (String) propertyDescriptor.get(KEY_PARAM_TYPE);
		// The tag is lower-cased because the pattern matches it case-insensitively. Anything that
		// is not "@input" goes into the out group.
		if (paramTypeTag.toLowerCase().equals(PARAM_TYPE_INPUT)) {
			dictionaryProperty.setGroup("dictionary-in");
		} else {
			dictionaryProperty.setGroup("dictionary-out");
		}

		// add a unique ID for the property that is NOT tied to any specific
		// pipelet
		dictionaryProperty.setId("DynamicDictionary" + dictionaryProperty.getKey());

		// init the pipelet property with the dictionary property
		property.init(dictionaryProperty);

		return property;
	}
}
