/*
 * Resolves a missing or corrupt pipelet descriptor according to the option chosen from
 * getOptionMessages. For a corrupt descriptor, the first option deletes the descriptor resource
 * and the second saves and refreshes the pipelet. For an unloaded pipelet, the first option marks
 * the pipelet's Java class abstract by rewriting its source, and the second again saves and
 * refreshes. Workspace changes run through the operation manager as progress runnables, and their
 * failures are wrapped in InvocationTargetException and logged.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.jdom.DOMFactory;
import org.eclipse.jdt.core.jdom.IDOMCompilationUnit;
import org.eclipse.jdt.core.jdom.IDOMNode;
import org.eclipse.jdt.core.jdom.IDOMType;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Problem solver for corrupt or missing pipelet descriptors.
 */
public class SeverePipeletDescriptorProblemSolver extends BeehiveElementProblemSolver
{
	/**
	 * The corrupt check and the not-loaded check are separate ifs, so a single call acts on both
	 * when the pipelet is still not loaded after the first step.
	 */
	public void solveProblem() throws CoreException
	{
		CartridgePipelet pipelet = (CartridgePipelet) getBeehiveElement();

		try
		{
			if (pipelet.isCorrupt())
			{
				// Option 0 matches the first message from getOptionMessages, which here is the
				// delete choice.
				if (getOption() == 0)
				{
					final IResource corruptDescriptor = pipelet.getResource();
					if (corruptDescriptor != null && corruptDescriptor.exists())
					{
						try
						{
							BeehiveOperationManager.getInstance().run(false, true, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
								{
									try
									{
										// The true flag forces deletion even when the resource is
										// out of sync with the file system.
										corruptDescriptor.delete(true, monitor);
									}
									catch (CoreException ex)
									{
										// Wrapping lets the checked CoreException leave run, whose
										// signature allows only InvocationTargetException and
										// InterruptedException.
										throw new InvocationTargetException(ex);
									}
								}

								public String toString()
								{
									return "deleteDescriptor: " + corruptDescriptor + " (" + super.toString() + ")";
								}
							});
						}
						catch (InvocationTargetException ex)
						{
							BeehivePlugin.log(ex);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				else
				{
					pipelet.save();
					pipelet.refresh();
				}
			}

			if (!pipelet.isLoaded())
			{
				if (getOption() == 0)
				{
					try
					{
						final IType pipeletJavaType = pipelet.getJavaElement();
						if (pipeletJavaType != null)
						{
							IDOMNode pipeletNode;

							DOMFactory factory = new DOMFactory();
							final ICompilationUnit compilationUnit = pipeletJavaType.getCompilationUnit();
							// The full source of the compilation unit is parsed with the JDOM, so
							// the type's modifiers can be edited and written back as text.
							final IDOMCompilationUnit domCompUnit = factory.createCompilationUnit(compilationUnit.getBuffer().getContents(), pipeletJavaType.getElementName());
							for (Enumeration e = domCompUnit.getChildren(); e.hasMoreElements();)
							{
								pipeletNode = (IDOMNode) e.nextElement();
								// Only direct children of the compilation unit are checked, so
								// only a top-level type whose name equals the Java type's name is
								// changed.
								if (IDOMNode.TYPE == pipeletNode.getNodeType())
								{
									final IDOMType pipeletDomType = (IDOMType) pipeletNode;
									if (pipeletDomType.getName().equals(pipeletJavaType.getElementName()))
									{
										// ORing in the abstract flag keeps the existing modifiers;
										// for example, public becomes public abstract.
										pipeletDomType.setFlags(pipeletDomType.getFlags() | Flags.AccAbstract);
										// The edited source goes into the buffer first, and the
										// runnable below then saves the buffer with force set to
										// true.
										compilationUnit.getBuffer().setContents(domCompUnit.getContents());

										BeehiveOperationManager.getInstance().run(false, true, new IRunnableWithProgress() {
											public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
											{
												try
												{
													compilationUnit.save(monitor, true);
												}
												catch (JavaModelException ex)
												{
													throw new InvocationTargetException(ex);
												}
											}
										});
									}
								}
							}
						}
					}
					catch (JavaModelException e)
					{
						BeehivePlugin.log(e);
					}
					catch (InvocationTargetException e)
					{
						BeehivePlugin.log(e);
					}
					catch (InterruptedException e)
					{
					}
				}
				else
				{
					pipelet.save();
					pipelet.refresh();
				}
			}
		}
		catch (BeehiveCoreException e)
		{
			// A BeehiveCoreException from any pipelet call above is wrapped and passed to
			// handleException.
			handleException("An error occured.", new InvocationTargetException(e));
		}
	}

	/**
	 * Returns null when there is no element or when the pipelet is neither corrupt nor unloaded. A
	 * corrupt pipelet gets the corrupt choices even when it is also not loaded. Each message's
	 * index is the option value that solveProblem tests.
	 */
	public String[] getOptionMessages()
	{
		String[] result = null;

		CartridgePipelet element = (CartridgePipelet) getBeehiveElement();
		if (element != null)
		{
			if (element.isCorrupt())
			{
				result = new String[] { "Delete corrupt pipelet descriptor.", "Create new descriptor file." };
			}
			else
				if (!element.isLoaded())
				{
					result = new String[] { "Declare this pipelet as abstract.", "Create minimal descriptor file." };
				}
		}

		return result;
	}

	/**
	 * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#canRun()
	 */
	public boolean canRun()
	{
		// The instanceof test alone already rejects null, so this returns true only for a
		// CartridgePipelet element.
		if (getBeehiveElement() != null && getBeehiveElement() instanceof CartridgePipelet)
		{
			return true;
		}
		return false;
	}
}
