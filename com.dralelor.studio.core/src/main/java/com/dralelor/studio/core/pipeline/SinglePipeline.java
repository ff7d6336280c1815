/*
 * Pipeline type created as the single child of SinglePipelineRegistry.
 */
package com.dralelor.studio.core.pipeline;

public class SinglePipeline extends CartridgePipeline {
}
