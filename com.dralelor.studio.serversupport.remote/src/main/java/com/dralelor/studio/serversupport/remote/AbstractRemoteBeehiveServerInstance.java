/*
 * Base for a single remote server connection. It keeps the connection listeners and runs the
 * subclass's doConnect and doDisconnect inside Eclipse jobs, telling listeners about each stage.
 * connect blocks the caller until the connection is up, the job stops, or the caller's monitor is
 * cancelled. disconnect only schedules its job and returns. The getters at the end turn
 * configuration values into strings that are never null.
 */
package com.dralelor.studio.serversupport.remote;

import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.serversupport.services.IConnectionListener;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

abstract public class AbstractRemoteBeehiveServerInstance extends PlatformObject implements IRemoteBeehiveServerInstance,
        IRemoteBeehiveServerAttributes {
    /**
     * Created on the first addConnectionListener call. It stays null while no listener was ever
     * added, which is why each fire method checks it first.
     */
    private ListenerList listeners;

    private IServerConfig remoteBeehiveServerConfiguration;

    protected AbstractRemoteBeehiveServerInstance(IServerConfig remoteBeehiveServerConfiguration) {
        this.remoteBeehiveServerConfiguration = remoteBeehiveServerConfiguration;
    }

    public IServerConfig getRemoteBeehiveServerConfiguration() {
        return this.remoteBeehiveServerConfiguration;
    }

    public void addConnectionListener(IConnectionListener listener) {
        if (listeners == null) {
            listeners = new ListenerList(3);
        }

        listeners.add(listener);
    }

    public void removeConnectionListener(IConnectionListener listener) {
        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * Package-private: called from the connect job's finally block on the job thread, passing this
     * instance to each listener.
     */
    void fireConnectionEstablished() {
        if (this.listeners != null) {
            for (Object element : listeners.getListeners()) {
                IConnectionListener listener = (IConnectionListener) element;
                listener.connectionEstablished(this);
            }
        }
    }

    private void fireConnectionAboutToClose() {
        if (this.listeners != null) {
            for (Object element : listeners.getListeners()) {
                IConnectionListener listener = (IConnectionListener) element;
                listener.connectionAboutToClose(this);
            }
        }
    }

    void fireConnectionClosed() {
        if (this.listeners != null) {
            for (Object element : listeners.getListeners()) {
                IConnectionListener listener = (IConnectionListener) element;
                listener.connectionClosed(this);
            }
        }
    }

    /**
     * Returns at once if already connected. Otherwise it schedules a job that runs doConnect and
     * then polls until the job finishes.
     */
    public final void connect(final IProgressMonitor monitor) {
        if (isConnected()) {
            return;
        }

        final String serverName = remoteBeehiveServerConfiguration.getHost();

        // The job checks the caller's monitor for cancellation, not the job's own jobMonitor, so
        // only the caller can cancel the attempt.
        Job foregroundConnectJob = new Job("Connecting to " + serverName) {

            protected IStatus run(IProgressMonitor jobMonitor) {
                try {
                    doConnect();

                    // A connect that succeeds after the caller has cancelled is still reported as
                    // cancelled.
                    if (monitor != null && monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    } else {
                        return Status.OK_STATUS;
                    }
                } catch (CoreException e) {
                    // A failure after cancellation becomes CANCEL_STATUS instead of an error
                    // carrying the exception.
                    if (monitor != null && monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    } else {
                        return new Status(IStatus.ERROR, BeehiveServerSupportRemote.PLUGIN_ID, 0,
                                "Could not connect to " + serverName, e);
                    }
                } finally {
                    // On cancellation the new connection is torn down again, and disconnect does
                    // nothing if doConnect never connected. Without cancellation,
                    // connectionEstablished is fired only if isConnected reports true, so a failed
                    // doConnect notifies no one.
                    if (monitor != null && monitor.isCanceled()) {
                        disconnect();
                    } else if (isConnected()) {
                        fireConnectionEstablished();
                    }
                }
            }

        };

        // A system job, so it does not show up as a user job in the progress UI.
        foregroundConnectJob.setSystem(true);
        foregroundConnectJob.schedule();

        // The loop ends as soon as isConnected is true. That can happen before the job's finally
        // block has notified listeners. It also ends once the job is neither WAITING nor RUNNING,
        // or the caller's monitor is cancelled.
        while (!isConnected()
                && (Job.WAITING == foregroundConnectJob.getState() || Job.RUNNING == foregroundConnectJob
                        .getState()) && (monitor == null || !monitor.isCanceled())) {
            try {
                // Polls every 200 ms. An interrupt is swallowed and the wait carries on.
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                // ignore
            }
        }

    }

    /**
     * Runs on the connect job's thread. isConnected must return true after it succeeds, or no
     * connectionEstablished event is fired.
     */
    protected abstract void doConnect() throws CoreException;

    public final void disconnect() {
        // Does nothing when not connected, so calling it twice, or after a cancelled connect that
        // failed, is harmless.
        if (isConnected()) {

            // Fired on the caller's thread before the job is scheduled, so listeners still see a
            // connected instance.
            fireConnectionAboutToClose();

            Job backgroundDisconnectJob = new Job("Disconnecting from "
                    + remoteBeehiveServerConfiguration.getHost()) {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        doDisconnect();
                        return Status.OK_STATUS;
                    } catch (CoreException e) {
                        return new Status(IStatus.ERROR, BeehiveServerSupportRemote.PLUGIN_ID, 0,
                                "Could not connect to " + remoteBeehiveServerConfiguration.getHost(), e);
                    } finally {
                        // connectionClosed fires only if the instance really ended up
                        // disconnected. That holds even when doDisconnect threw a CoreException.
                        if (!isConnected()) {
                            fireConnectionClosed();
                        }
                    }
                }
            };
            // Not marked as a system job, and the caller does not wait for it.
            backgroundDisconnectJob.schedule();
        }
    }

    protected abstract void doDisconnect() throws CoreException;

    /**
     * Returns the empty string in place of null and leaves any other value unchanged.
     */
    protected static String ensureString(String x) {
        return x != null ? x : "";
    }

    protected String getLoginDomain() {
        return ensureString(getRemoteBeehiveServerConfiguration().getLoginDomain());
    }

    protected String getPassword() {
        return ensureString(getRemoteBeehiveServerConfiguration().getPassword());
    }

    /**
     * Reads the same login domain value as getLoginDomain.
     */
    protected String getLocaleName() {
        return ensureString(getLoginDomain());
    }

    /**
     * The login domain setting is also used as the server group.
     */
    protected String getServerGroup() {
        // serverGroup name can be empty
        return ensureString(getRemoteBeehiveServerConfiguration().getLoginDomain());
    }

    protected String getServerName() {
        return ensureString(getRemoteBeehiveServerConfiguration().getHost());
    }

    protected String getServerPort() {
        // The port is turned into decimal text, for example 8443 becomes "8443".
        return ensureString(new StringBuilder().append(getRemoteBeehiveServerConfiguration().getPort()).toString());
    }

    protected String getServerProtocol() {
        return ensureString("https");
    }

    protected String getUsername() {
        return ensureString(getRemoteBeehiveServerConfiguration().getUserName());
    }

}
