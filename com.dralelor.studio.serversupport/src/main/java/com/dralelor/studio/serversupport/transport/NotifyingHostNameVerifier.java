/*
 * Host name verifier that first applies Apache HttpClient's default check and, when that check
 * rejects a name, asks the user on the SWT display thread whether to connect anyway. Names the
 * user accepts are kept in a synchronized list on one lazily created shared instance. An accepted
 * host is therefore not asked about again while that instance lives. A refusal is not remembered,
 * so the same question comes back on the next connection.
 */
package com.dralelor.studio.serversupport.transport;

import com.dralelor.studio.serversupport.config.ConfigPlugin;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class NotifyingHostNameVerifier implements HostnameVerifier
{
    private static NotifyingHostNameVerifier instance = null;

    /**
     * Only grows: names are added when the user accepts and are never removed here.
     */
    private final List<String> allow = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Synchronized so that concurrent first callers end up sharing one instance.
     */
    public static synchronized NotifyingHostNameVerifier getInstance() throws NoSuchAlgorithmException, KeyStoreException
    {
        if (instance == null)
        {
            instance = new NotifyingHostNameVerifier();
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
     */
    @Override
    public boolean verify(final String n, SSLSession ssls)
    {
        // Only a host whose name fails the standard check is asked about.
        if (new DefaultHostnameVerifier().verify(n, ssls))
        {
            return true;
        }

        try
        {
            final String theHostName = n;
            if (!allow.contains(n))
            {
                // syncExec blocks the connecting thread until the dialog closes, so the list is
                // already updated when the final contains check runs.
                Display.getDefault().syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean yes = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Security Error: Invalid Certificate",
                                        "UX Studio did not connect to the server because it could not establish a trusted connection.\n\n"
                                                        + "This problem can occur if the host name you are connecting to does not match the "
                                                        + "host names specified in the server certificate chain.\n\n" + "Do you want to continue connecting?");
                        if (yes)
                        {
                            allow.add(theHostName);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            // A failure while asking is logged only when the HTTP client debug option is on; the
            // answer then comes from the list, which rejects a host that was never accepted.
            if (ConfigPlugin.getDefault().isDebugging(NotifyingTrustManager.HTTPCLIENT))
            {
                ConfigPlugin.getLogger().log(IStatus.ERROR, "Trust exception" + e);
            }
        }

        return allow.contains(n);
    }

}
