/*
 * Holds a single pipeline inside a registry attached to a dummy cartridge, sourced from a file or
 * folder path, an input stream, or an already loaded pipeline. The factory methods create the
 * dummy cartridge and have it create this registry with the source object, which reaches init.
 * init records the source and sets the identifying name. createXMLSource then picks the XML source
 * type from the recorded source, while loadChildren clones a passed-in pipeline instead of
 * parsing. getSinglePipeline hands back the first loaded child.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElementInitializer;
import com.dralelor.studio.core.common.BeehiveDescribableFileOnlyXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableFileXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableStreamXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableXMLSource;
import com.dralelor.studio.core.common.BeehiveElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

public class SinglePipelineRegistry extends CartridgePipelineRegistry {
	private String pipelineBaseName;
	private File pipelineFile;
	private CartridgePipeline basePipeline;
	private StreamedPipeline streamedPipeline;

	protected Class getChildClass() {
		return SinglePipeline.class;
	}

	/**
	 * Chosen by what init recorded: a folder gets a folder source, a plain file a file-only
	 * source, and a stream a stream source carrying its description. Returns null in the
	 * pipeline-object case, which loadChildren handles without parsing.
	 */
	protected BeehiveDescribableXMLSource createXMLSource() {
		if (pipelineFile != null) {
			if (pipelineFile.isDirectory()) {
				return new BeehiveDescribableFileXMLSource(this, "-", pipelineFile);
			} else {
				return new BeehiveDescribableFileOnlyXMLSource(this, "-", pipelineFile);
			}
		} else if (streamedPipeline != null) {
			return new BeehiveDescribableStreamXMLSource(this, streamedPipeline.pipelineStreamDescription,
					streamedPipeline.pipelineStream);
		}
		return null;
	}

	/**
	 * Non-null only when the registry was created from a directory path.
	 */
	public File getPipelineFileFolder() {
		if (pipelineFile != null && pipelineFile.isDirectory()) {
			return pipelineFile;
		}
		return null;
	}

	/**
	 * A path string must exist on disk, and its canonical path becomes the name; an IOException
	 * from resolving it is rethrown as BeehiveCoreException. A stream without a description is
	 * named "[unknown streamed pipeline]". A pipeline object takes over that pipeline's
	 * identifying name.
	 */
	public void init(final Object initObject) throws BeehiveCoreException {
		if (initObject instanceof String) {
			final String pipelineLocationName = (String) initObject;
			final File pipelineFileLocal = new File(pipelineLocationName);
			if (!pipelineFileLocal.exists()) {
				throw new BeehiveCoreException("Pipeline '" + pipelineLocationName + "' does not exist.");
			}
			pipelineFile = pipelineFileLocal;
			try {
				pipelineBaseName = pipelineFileLocal.getCanonicalPath();
			} catch (final IOException e) {
				throw new BeehiveCoreException("Problems reading '" + pipelineLocationName + "'.", e);
			}
		} else if (initObject instanceof StreamedPipeline) {
			streamedPipeline = (StreamedPipeline) initObject;
			pipelineBaseName = streamedPipeline.pipelineStreamDescription != null ? streamedPipeline.pipelineStreamDescription
					: "[unknown streamed pipeline]";
		} else if (initObject instanceof CartridgePipeline) {
			basePipeline = (CartridgePipeline) initObject;
		}
		if (pipelineBaseName != null) {
			setIdentifyingName(pipelineBaseName);
		} else {
			setIdentifyingName(basePipeline.getIdentifyingName());
		}
	}

	/**
	 * Builds the one child from the base pipeline's file name and a cloned digital object taken
	 * from it.
	 */
	protected void loadChildren() throws CoreException {
		// no second parsing for objects passed in
		if (basePipeline != null) {
			final BeehiveDescribableBaseElementInitializer initData = new BeehiveDescribableBaseElementInitializer(
					basePipeline.getBaseFileName(), basePipeline.getClonedDigitalObject(), false);
			createChild(getChildClass(), initData);
		} else {
			super.loadChildren();
		}
	}

	/**
	 * The path string reaches init, which throws if the path does not exist.
	 */
	public static SinglePipelineRegistry createRegistryForFile(final String pipelineLocation) throws CoreException {
		final Cartridge dummyCartridge = CartridgeManager.createDummyCartridge();
		final SinglePipelineRegistry result = (SinglePipelineRegistry) dummyCartridge.createChild(
				SinglePipelineRegistry.class, pipelineLocation);
		return result;
	}

	/**
	 * Stream and name are packed into a StreamedPipeline so init can tell this case apart from a
	 * path string.
	 */
	public static SinglePipelineRegistry createRegistryForStream(final InputStream pipelineStream,
			final String pipelineStreamName) throws CoreException {
		final StreamedPipeline streamedPipeline = new StreamedPipeline();
		streamedPipeline.pipelineStream = pipelineStream;
		streamedPipeline.pipelineStreamDescription = pipelineStreamName;

		final Cartridge dummyCartridge = CartridgeManager.createDummyCartridge();
		final SinglePipelineRegistry result = (SinglePipelineRegistry) dummyCartridge.createChild(
				SinglePipelineRegistry.class, streamedPipeline);
		return result;
	}

	public SinglePipelineRegistry createRegistryForPipeline(final CartridgePipeline pipeline) throws CoreException {
		final Cartridge dummyCartridge = CartridgeManager.createDummyCartridge();
		final SinglePipelineRegistry result = (SinglePipelineRegistry) dummyCartridge.createChild(
				SinglePipelineRegistry.class, pipeline);

		return result;
	}

	/**
	 * Null when no child has been loaded.
	 */
	public SinglePipeline getSinglePipeline() {
		final BeehiveElement[] children = getChildrenElements();
		if (children.length != 0) {
			return (SinglePipeline) children[0];
		}
		return null;
	}

	/**
	 * Always refuses deletion.
	 */
	public boolean delete() {
		return false;
	}

	/**
	 * Also removes the dummy cartridge that the factory methods created to hold this registry.
	 */
	public void remove() {
		super.remove();
		getCartridge().remove();
	}

	/**
	 * Paths give "Pipeline Folder" or "Pipeline File" followed by the canonical path; streams give
	 * "Pipeline Stream".
	 */
	public String getElementTypeName() {
		if (pipelineFile != null) {
			if (pipelineFile.isDirectory()) {
				return "Pipeline Folder " + pipelineBaseName;
			}
			return "Pipeline File " + pipelineBaseName;
		} else if (streamedPipeline != null) {
			return "Pipeline Stream";
		}
		return super.getElementTypeName();
	}

	/**
	 * Plain holder passed to init as the stream case's init object.
	 */
	static final class StreamedPipeline {
		public InputStream pipelineStream;
		public String pipelineStreamDescription;
	}
}
