/*
 * On early workbench startup, obtains the server plug-in's shared instance and schedules a
 * background job that upgrades server projects, discarding any exception and always reporting OK.
 */
package com.dralelor.studio.server;

import com.dralelor.studio.server.util.ServerUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

@SuppressWarnings("javadoc")
public class Startup implements IStartup
{
    public void earlyStartup()
    {
       // The returned instance is unused; the call only references the plug-in class.
       ServerPlugin.getDefault();     
       Job job = new Job("Upgrade Documentation")
       {
           @Override
           protected IStatus run(IProgressMonitor monitor)
           {
               try
               {
                   ServerUtil.upgradeProjects();
               }
               catch (Exception x )
               {            
               }
               return Status.OK_STATUS;
           }
       };
       job.schedule();     
   }

}
