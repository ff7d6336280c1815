package com.dralelor.studio;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A {@code BeehiveProject} is the project nature of Beehive projects and manages
 * the Beehive element builder in the project's build spec.
 */
public class BeehiveProject extends PlatformObject implements IProjectNature
{
    /**
     * Beehive project nature id.
     */
    public static final String NATURE_ID = "com.dralelor.studio.core.beehiveNature"; //$NON-NLS-1$

    /**
     * The project associated with this nature.
     */
    protected IProject project;
    
    /**
     * Ensures that a project having the Beehive nature has the Beehive element
     * builder in its build spec.  It is possible that this project is not accessible
     * (closed/etc) so there will be no build spec.  That situation is ignored.
     * 
     * 
     * @param project
     * 			The project to be checked.
     * 
     * @throws CoreException
     *             For any error reading or updating the project description
     */
    public static void checkBuildSpec(IProject project) throws CoreException
    {
    	// Closed or missing projects are skipped before hasNature, which would throw a
    	// CoreException for them, so this method only throws for readable projects.
    	if (project != null && project.isAccessible() && project.hasNature(NATURE_ID) )
    	{
    		// The cast relies on the nature registered under NATURE_ID being a BeehiveProject.
    		BeehiveProject bhProject = (BeehiveProject) project.getNature(NATURE_ID);
    		// addToBuildSpec writes the description only when the builder is absent, so repeated
    		// calls change nothing.
    		bhProject.addToBuildSpec("com.dralelor.studio.core.beehiveElementBuilder");
    	}
    }

    /**
     * Registers a nature with a IProjectDescription instance.
     * 
     * @param description
     * 			The description with the natures.
     * @param natureId
     * 			The nature id.
     */
    public static void addNature(IProjectDescription description, String natureId)
    {
        String[] prevNatures = description.getNatureIds();
        int natureInd = -1;
        // Setting i to the array length ends the loop at the first match.
        for (int i = 0; i < prevNatures.length; i++)
        {
            if (prevNatures[i].equals(natureId))
            {
            	natureInd = i;
                i = prevNatures.length;
            }
        }
        
        // The id is appended only when absent, so existing ids keep their order. For example,
        // ["a","b"] plus "c" gives ["a","b","c"].
        if (natureInd == -1) 
        {
            String[] newNatures = new String[prevNatures.length + 1];
            System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
            newNatures[prevNatures.length] = natureId;
            // This changes only the description object. It takes effect once it is passed to
            // IProject.setDescription.
            description.setNatureIds(newNatures);
        }
    }
    
    /**
     * Add builder to the build spec for the given project.
     * 
     * @param description
     * 			Build spec.
     * @param builderName
     * 			Builder to add.
     */
    public static void addBuilder(IProjectDescription description, String builderName)
    {
    	// make sure the command is contained in the list
        ICommand builderCommand = getCommand(description, builderName);
        // An existing command with this name is left untouched, so its arguments are kept.
        if (builderCommand == null) {
            // not found - add the builder.
        	ICommand command = description.newCommand();
            command.setBuilderName(builderName);
            // setCommand puts the new builder first in the build spec.
            setCommand(description, command, builderName);
        }
    }

    /**
     * Convenience factory method for creating a project out of {@link IJavaProject}.
     * 
     * @param project to create the project from.
     * @return A BeehiveProject elem.
     */
    public static BeehiveProject create(IJavaProject project) 
    {
    	// A null project gives null. The nature is not checked here.
    	return (null == project) ? null : create(project.getProject() );
    }

    /**
     * Convenience factory method for creating a project out of {@link IProject}.
     * 
     * @param project to create the project from.
     * @return A BeehiveProject elem.
     */
    public static BeehiveProject create(IProject project) 
    {
    	// Any non-null project yields a wrapper, whatever its natures.
    	return (null == project) ? null : new BeehiveProject(project);
    }

    /**
     * Retrieves the builder command from the project.
     * 
     * @param description
     * 			Project description.
     * @param builderName
     * 			Builder name to look for.
     * 
     * @return The builder command.
     */
    private static ICommand getCommand(IProjectDescription description, String builderName)
    {
        ICommand[] commands = description.getBuildSpec();
        for (int i = 0; i < commands.length; ++i) {
            // Builder names are compared exactly, and the first match wins.
            if (commands[i].getBuilderName().equals(builderName)) {
                return commands[i];
            }
        }
        return null;
    }

    /**
     * Tests if an {@code IProject} has the 'beehive' nature.
     * 
     * @param project
     * 			Project
     * 
     * @return True if the project has the beehive nature.
     */
    public static boolean hasBeehiveNature(IProject project)
    {
		try {
			// Testing accessibility first avoids the CoreException hasNature throws for closed or
			// missing projects. Any CoreException still reads as false.
			if ( !project.isAccessible() )
			{
				return false;
			}
			return project.hasNature(BeehiveProject.NATURE_ID);
		}
		catch (CoreException e) {
			return false;
		}
    }

    /**
     * Tests if all the projects have the Beehive element builder as one
     * of the provided builders.
     * 
     * @return True if all projects have the builder included, false if one or 
     * more do not.
     */
    public static boolean haveAllProjectTheBeehiveBuilderAssigned()
    {
    	IProject[] projects =
    		ResourcesPlugin.getWorkspace().getRoot().getProjects();
    	
    	for (int i = 0; i < projects.length; i++)
    	{
    		// create returns null only for a null project, so every workspace project is tested.
    		// One without the builder, or whose description can't be read, makes the result false.
    		BeehiveProject beehiveProject = BeehiveProject.create(projects[i]);
    		if ( beehiveProject != null )
    		{
    			if ( !beehiveProject.hasBeehiveBuilderAssigned() )
    			{
    				return false;
    			}
    		}
    	}
    	
    	// An empty workspace gives true.
    	return true;
    }
    
    /**
     * Sets the builder command for the selected project.
     * 
     * @param description
     * 			Project description.
     * @param command
     * 			Command to be inserted.
     * @param builderName
     * 			Name of the builder to add.
     */
    private static void setCommand(IProjectDescription description, ICommand command, String builderName)
    {
        ICommand[] oldCommands = description.getBuildSpec();
        ICommand[] newCommands;
        
        // A new builder goes to index 0 so it runs before all others. For example, [java] becomes
        // [beehive, java].
        ICommand oldCommand = getCommand(description, builderName);
        if (oldCommand == null) {
            // add it before any other builder
        	newCommands = new ICommand[oldCommands.length + 1];
        	System.arraycopy(oldCommands, 0, newCommands, 1, oldCommands.length);
        	newCommands[0] = command;
        } else {
            // An existing command is replaced in place, so its position in the build order is
            // kept.
            for (int i = 0, max = oldCommands.length; i < max; i++) {
                if (oldCommands[i] == oldCommand) {
                	oldCommands[i] = command;
                    break;
                }
            }
            newCommands = oldCommands;
        }
        
        // commit to the description
        description.setBuildSpec(newCommands);
    }

	/**
	 * {@inheritDoc}
	 */
    public BeehiveProject() 
    {
        // The platform creates natures through this no-arg constructor and then calls setProject.
        super(); 
    }
    
    /**
     * {@inheritDoc}
     */
    public BeehiveProject(IProject project) 
    {
        super();
        this.project = project;
    }
    
    /**
     * Add to build spec for the given project.
     * 
     * @param builder
     * 			The project builder name to add.
     * 
     * @throws CoreException
     */
    protected void addToBuildSpec(String builder) throws CoreException 
    {
    	// grab the project description
        IProjectDescription description = getProject().getDescription();

        // add the new builder
        if (getCommand(description, builder) == null) {
        	
        	// add the new builder
            ICommand command = description.newCommand();
            command.setBuilderName(builder);
            // The description is saved only when the builder was added, so an already configured
            // project is not rewritten.
            setCommand(description, command, builder);
            
            // save the project description
            getProject().setDescription(description, new NullProgressMonitor());
        }
    }

    /**
     * Configures the builders.  In this case it calls {@link #addToBuildSpec(String)}
     * with the Beehive element builder id.
     * 
     * {@inheritDoc}
     */
    public void configure() throws CoreException 
    {
        // The builder id must match the one used in checkBuildSpec, deconfigure and
        // hasBeehiveBuilderAssigned.
        addToBuildSpec("com.dralelor.studio.core.beehiveElementBuilder");
    }
	/**
	 * De-configures a project builder.
	 * 
	 * {@inheritDoc}
	 */
    public void deconfigure() throws CoreException 
    {
    	removeFromBuildSpec("com.dralelor.studio.core.beehiveElementBuilder");
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object other)
    {
        if ( this==other ) {
            return true;
        }
        // This compares exact classes, so a subclass instance never equals a BeehiveProject.
        if ( other!=null && other.getClass()==BeehiveProject.class ) {
            return getProject().equals( ( (BeehiveProject) other ).getProject() );
        }
        else {
            return false;
        }
    }

    /**
     * @return The result of {@link #hasBeehiveNature(IProject)}
     */
    public boolean exists()
    {
    	if (BeehiveProject.hasBeehiveNature(this.project))
    	{
    	   return true;
    	}

    	return false;
    }

    /**
     * Retrieves the matching Java Project
     * 
     * @return Java Project.
     */
    public IJavaProject getJavaProject()
    {
    	return (project != null ? JavaCore.create(project) : null);
    }
    
    /**
     * @return The name of the project.
     */
    public String getName()
    {
    	return project.getName();
    }
    
    /**
     * Retrieves the project.
     * 
     * @return The project.
     */
    public IProject getProject() {
        return project;
    }

	/**
	 * Checks to see if the BeehiveBuilder is assigned to the project or not.
	 * 
	 * @return True if assigned, false otherwise.
	 */
    public boolean hasBeehiveBuilderAssigned()
    {
    	try
    	{
    		IProjectDescription desc = getProject().getDescription();
    		if ( getCommand(desc, "com.dralelor.studio.core.beehiveElementBuilder") != null )
    		{
    			return true;
    		}
    	}
		catch (CoreException e)
		{
			//Intentionally Blank
		}

    	return false;
    }
    
    /**
	 * {@inheritDoc}
     */
    public int hashCode()
    {
        // Equal projects give equal hashes, matching equals. A null project gets a fixed value.
        return (project==null) ? 92734643 : project.hashCode();
    }

    /**
     * Searches for the builder and removes it from the project.
     * 
     * @param builderName
     * 			Builder name to remove.
     * 
     * @throws CoreException
     * 			Thrown if the project cannot be modified.
     */
    protected void removeFromBuildSpec(String builderName) throws CoreException
    {
        IProjectDescription description = getProject().getDescription();
        ICommand[] commands = description.getBuildSpec();

        // Only the first matching command is removed. If none matches, the description is not
        // written.
        for (int i = 0; i < commands.length; ++i)
        {
            if (commands[i].getBuilderName().equals(builderName)) 
            {
                // Example: with [a, beehive, b] and i=1, [a] is copied, then [b], giving [a, b].
                ICommand[] newCommands = new ICommand[commands.length - 1];
                System.arraycopy(commands, 0, newCommands, 0, i);
                System.arraycopy(commands, i + 1, newCommands, i, commands.length - i - 1);
                description.setBuildSpec(newCommands);
                getProject().setDescription(description, null);
                return;
            }
        }
    }

    /**
     * Sets the project.
     * 
     * @param project
     * 			Project to set.
     */
    public void setProject(IProject project) {
		this.project = project;
	}

    /**
     * {@inheritDoc}
     */
	public String toString() {
        return "BeehiveProject[ " + project + " ]";
    }

}
