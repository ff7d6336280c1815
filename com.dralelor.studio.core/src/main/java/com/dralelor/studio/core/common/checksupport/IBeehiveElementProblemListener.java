package com.dralelor.studio.core.common.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveProblem;

/**
 * An interface that allows clients to get notified by {@link BeehiveElementCheckContext}s when the checking
 * has been performed, and {@link BeehiveProblem}s thus have been reported.
 */
public interface IBeehiveElementProblemListener
{

    /**
     * This method is called once after all {@link BeehiveProblem}s have been reported for the given elements.
     *
     * @param elements the array of {@link BeehiveElement}s that were just checked.
     * @param problems the array of {@link BeehiveProblem}s that were reported during the checking of
     *                 the just checked elements.
     *
     * @throws BeehiveCoreException if such one is thrown when handling problems for the current {@link BeehiveProblem}.
     */
    void problemsReported( BeehiveElement[] elements, BeehiveProblem[] problems ) throws BeehiveCoreException;

}
