/*
 * X.509 trust manager that wraps the default trust manager built from a given key store. When a
 * server chain fails validation, it explains the failure to the user and may let the connection go
 * on. Each checkServerTrusted variant delegates and hands any CertificateException to
 * handleCertificateException. That method shows an error and rethrows for revoked, wrongly encoded
 * or unparsable certificates, and otherwise asks the user. Answers are stored in doContinue, keyed
 * by a SHA-256 digest of the whole chain, so an accepted chain is not asked about again. Creating
 * an instance also turns on JVM-wide revocation and OCSP checking.
 */
package com.dralelor.studio.serversupport.transport;

import com.dralelor.studio.serversupport.config.ConfigPlugin;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class is responsible for ensuring the certificate chain used by the server is valid.
 * 
 * @see X509ExtendedTrustManager
 */
public class NotifyingTrustManager extends X509ExtendedTrustManager
{
    public static final String AN_UNEXPECTED_ERROR_OCCURRED = "An unexpected error occurred.";

    /**
     * Filled positionally with the issuer, the not-before date and the not-after date when the
     * cause text shows that no certification path was found.
     */
    public static final String SELF_SIGNED = "This problem can occur if the server is using a self-signed certificate.\n\n" + "Issuer: %1$s\nValid After: %2$s\nExpires: %3$s\n";

    /**
     * Matched as a substring of the cause message, not as the whole message, to recognise the
     * self-signed case.
     */
    public static final String NO_VALID_CERTIFICATION_PATH = "unable to find valid certification path to requested target";

    /**
     * Substring looked for in the exception's own message, when it has no cause, to recognise a
     * host name mismatch.
     */
    public static final String NO_SUBJECT_ALTERNATIVE_DNS_NAME_MATCHING = "No subject alternative DNS name matching";

    public static final String HOST_NAME_MISMATCH_REASON = "Reason: %s \n\nThis problem can occur if the host name you are connecting to does not match the "
                    + "host names specified in the server certificate chain.";

    public static final String HOST_NAME_MISMATCH = "This problem can occur if the host name you are connecting to does not match the "
                    + "host names specified in the server certificate chain.";

    /**
     * Debug option name; every log call in this class and in NotifyingHostNameVerifier is guarded
     * by isDebugging on it.
     */
    public static final String HTTPCLIENT = "httpclient";

    public static final String SECURITY_ERROR_INVALID_CERTIFICATE = "Security Error: Invalid Certificate";

    public static final String DO_YOU_WANT_TO_CONTINUE_CONNECTING = "\n\nDo you want to continue connecting?";

    public static final String NO_TRUSTED_CONNECTION = "UX Studio did not connect to the server because it could not establish a trusted connection.\n\n";

    public static final String SECURITY_WARNING_INVALID_OR_EXPIRED_CERTIFICATE = "Security Warning: Invalid or Expired Certificate";

    public static final String THE_CERTIFICATE_COULD_NOT_BE_PARSED = "The certificate could not be parsed.";

    public static final String THE_CERTIFICATE_ENCODING_WAS_INCORRECT = "The certificate encoding was incorrect.";

    public static final String THE_CERTIFICATE_HAS_BEEN_REVOKED = "The certificate has been revoked.";

    public static final String THE_CERTIFICATE_IS_NOT_VALID_UNTIL = "The certificate is not valid until '%s'.";

    public static final String THE_CERTIFICATE_EXPIRED_ON = "The certificate expired on '%s'.";

    /**
     * Maps a chain key to the user's last answer; it is written on the display thread inside
     * getContinue and read on the validating thread, hence the concurrent map.
     */
    final Map<String, Boolean> doContinue = new ConcurrentHashMap<String, Boolean>();

    /**
     * Delegate taken from the factory; extendedTrustManager is the same object when it supports
     * the socket and engine overloads, and null otherwise.
     */
    private X509TrustManager standardTrustManager = null;

    private X509ExtendedTrustManager extendedTrustManager = null;

    private static NotifyingTrustManager instance = null;

    /**
     * Only the first call's key store is used; later calls return the existing instance whatever
     * key store they pass.
     */
    public static synchronized NotifyingTrustManager getInstance(KeyStore ks) throws NoSuchAlgorithmException, KeyStoreException
    {
        if (instance == null)
        {
            instance = new NotifyingTrustManager(ks);
        }
        return instance;
    }

    /**
     * Constructs the NotifyingTrustManager.
     * 
     * @param keyStore
     *        The key store to use for validating certificates.
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public NotifyingTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException
    {
        // Based on the given keystore, create a standard trust manager factory.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Per the JSSE contract, a null key store makes the factory fall back to the JVM's default
        // trust material.
        tmf.init(keyStore);

        TrustManager[] trustManagers = tmf.getTrustManagers();

        // Only the first manager is used below, so an empty array is reported as an unsupported
        // algorithm.
        if (trustManagers.length == 0)
        {
            throw new NoSuchAlgorithmException(TrustManagerFactory.getDefaultAlgorithm() + " trust manager not supported");
        }

        this.standardTrustManager = (X509TrustManager) trustManagers[0];
        if (this.standardTrustManager instanceof X509ExtendedTrustManager)
        {
            this.extendedTrustManager = (X509ExtendedTrustManager) this.standardTrustManager;
        }

        // enable CRL checking of issuing certificates
        String checkRevocation = System.getProperty("com.sun.net.ssl.checkRevocation");
        // This system property is process-wide, so building this manager also affects other TLS
        // code in the same JVM; it is written only when it is not already "true" in any letter
        // case.
        if (checkRevocation == null || !checkRevocation.toLowerCase().equals("true"))
        {
            if (ConfigPlugin.getDefault().isDebugging(HTTPCLIENT))
            {
                ConfigPlugin.getLogger().log(IStatus.INFO, "enabling check revocation");
            }
            System.setProperty("com.sun.net.ssl.checkRevocation", "true");
        }

        // enable OCSP checking of certificates
        String ocspEnable = Security.getProperty("ocsp.enable");
        // The OCSP security property is set the same way and also applies to the whole JVM.
        if (ocspEnable == null || !ocspEnable.toLowerCase().equals("true"))
        {
            if (ConfigPlugin.getDefault().isDebugging(HTTPCLIENT))
            {
                ConfigPlugin.getLogger().log(IStatus.INFO, "enabling OCSP");
            }
            Security.setProperty("ocsp.enable", "true");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
    {
        // Client chains get no user prompt, and any failure propagates unchanged.
        standardTrustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
    {
        // With no extended delegate, the socket is not passed on and the plain two-argument check
        // runs instead.
        if (extendedTrustManager != null)
        {
            extendedTrustManager.checkClientTrusted(chain, authType, socket);
        }
        else
        {
            standardTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
    {
        if (extendedTrustManager != null)
        {
            extendedTrustManager.checkClientTrusted(chain, authType, engine);
        }
        else
        {
            standardTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return standardTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (ConfigPlugin.getDefault().isDebugging(HTTPCLIENT))
        {
            ConfigPlugin.getLogger().log(IStatus.INFO, "standard check server trusted called");
        }

        try
        {
            // A failure does not have to propagate: handleCertificateException returns normally
            // when the user accepted the chain, and the handshake then goes on.
            standardTrustManager.checkServerTrusted(chain, authType);
        }
        catch (CertificateException ce)
        {
            handleCertificateException(chain, ce);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
    {
        if (ConfigPlugin.getDefault().isDebugging(HTTPCLIENT))
        {
            ConfigPlugin.getLogger().log(IStatus.INFO, "extended check server trusted called");
        }

        try
        {
            // Same fallback as the client overloads: with no extended delegate, the socket is
            // dropped and the two-argument check runs.
            if (extendedTrustManager != null)
            {
                extendedTrustManager.checkServerTrusted(chain, authType, socket);
            }
            else
            {
                standardTrustManager.checkServerTrusted(chain, authType);
            }
        }
        catch (CertificateException ce)
        {
            handleCertificateException(chain, ce);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, final SSLEngine engine) throws CertificateException
    {
        if (ConfigPlugin.getDefault().isDebugging(HTTPCLIENT))
        {
            ConfigPlugin.getLogger().log(IStatus.INFO, "extended check server trusted called");
        }

        try
        {
            if (extendedTrustManager != null)
            {
                extendedTrustManager.checkServerTrusted(chain, authType, engine);
            }
            else
            {
                standardTrustManager.checkServerTrusted(chain, authType);
            }
        }
        catch (CertificateException ce)
        {
            handleCertificateException(chain, ce);
        }

    }

    private void handleCertificateException(X509Certificate[] chain, CertificateException ce) throws CertificateException
    {
        if (chain != null && chain.length >= 1)
        {
            // use the server certificate, first in the chain, for the details
            X509Certificate certificate = chain[0];

            // ensure the user should be prompted
            if (shouldPromptUser(ce) == false)
            {
                // Revoked, wrongly encoded and unparsable certificates only get an error dialog,
                // and then the original exception is rethrown with no chance to continue.
                String message = getMessageForException(certificate, ce);
                showError(message);
                throw ce;
            }

            // The key covers every certificate, so the same leaf sent with a different chain is
            // asked about separately.
            final String chainKey = getChainKey(chain);

            // check if we've already continued for this certificate
            Boolean dialogContinue = doContinue.get(chainKey);
            // A stored false is treated like no answer, so a refused chain prompts again on the
            // next handshake.
            if (dialogContinue == null || dialogContinue != true)
            {
                if (ConfigPlugin.getDefault().isDebugging(HTTPCLIENT))
                {
                    ConfigPlugin.getLogger().log(IStatus.ERROR, "Trust exception" + ce);
                }

                // get the message for the continue
                String message = getMessageForException(certificate, ce);

                // see if we can continue
                Map<String, Boolean> continueDialog = getContinue(message, chainKey);
                // getContinue hands back the shared map after the dialog, so the answer just
                // stored is read here; a refusal rethrows, and an acceptance returns normally.
                if (continueDialog.get(chainKey) != true)
                {
                    throw ce;
                }
            }
        }
    }

    /**
     * Feeds the DER encoding of each certificate, in chain order, into one SHA-256 digest and
     * renders it as lowercase hex, two characters per byte, so 32 bytes give a 64-character key.
     */
    private static String getChainKey(X509Certificate[] chain) throws CertificateException
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (X509Certificate cert : chain)
            {
                digest.update(cert.getEncoded());
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest())
            {
                // Masking with 0xff stops negative bytes from sign-extending; for example, byte -1
                // becomes 255 and prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // A missing SHA-256 provider is reported as a CertificateException, so callers deal
            // with a single exception type.
            throw new CertificateException(e);
        }
    }

    /**
     * Picks one reason to show the user. It first checks the exception and its direct cause for
     * encoding or parsing errors, then path-validation reasons two levels down, then message text.
     * Anything unmatched gets the generic error text.
     */
    private String getMessageForException(X509Certificate certificate, CertificateException ce)
    {
        // determine the issuer name
        String issuer = certificate.getIssuerDN().getName();

        // format a string for the case of a self-signed certificate
        DateFormat formatter = DateFormat.getInstance();
        // DateFormat.getInstance uses the default locale's short date and time style; both dates
        // are formatted up front even when the chosen message does not use them.
        String notBefore = formatter.format(certificate.getNotBefore());
        String notAfter = formatter.format(certificate.getNotAfter());

        // use this as a holder for the final message
        String message = null;

        // process the errors...
        // other things can happen...
        // java.security.cert.CertificateEncodingException
        // java.security.cert.CertificateParsingException
        if (ce instanceof CertificateEncodingException || (ce.getCause() instanceof CertificateEncodingException))
        {
            // just report encoding error
            message = THE_CERTIFICATE_ENCODING_WAS_INCORRECT;
        }
        else if (ce instanceof CertificateParsingException || (ce.getCause() instanceof CertificateParsingException))
        {
            // just report parsing error
            message = THE_CERTIFICATE_COULD_NOT_BE_PARSED;
        }
        else
        {
            // for the exceptions dealing with the certificate path, inspect
            // the cause portion of the certifcate exception
            //
            // certs can have multiple reasons for failure, show the one
            // we're interested in...
            Throwable cause = ce.getCause();
            if (cause != null)
            {
                // Under a path validator failure, only the expired, not-yet-valid and revoked
                // reasons get a message; any other reason leaves message null for the fallback
                // below.
                if (cause instanceof CertPathValidatorException)
                {
                    // determine the reason for the path failing
                    Throwable validationCause = cause.getCause();
                    if (validationCause instanceof CertificateExpiredException)
                    {
                        message = String.format(THE_CERTIFICATE_EXPIRED_ON, notAfter);
                    }
                    else if (validationCause instanceof CertificateNotYetValidException)
                    {
                        message = String.format(THE_CERTIFICATE_IS_NOT_VALID_UNTIL, notBefore);
                    }
                    else if (validationCause instanceof CertificateRevokedException)
                    {
                        message = THE_CERTIFICATE_HAS_BEEN_REVOKED;
                    }
                }
                else
                {
                    // determine if this a self-signed certificate problme
                    // provide more user friendly text
                    message = cause.getMessage();
                    // For example, a cause message that contains the no-valid-path text is
                    // replaced by the self-signed text, with the issuer, valid-after and expiry
                    // values filled in.
                    if (message != null && message.contains(NO_VALID_CERTIFICATION_PATH))
                    {
                        message = String.format(SELF_SIGNED, issuer, notBefore, notAfter);
                    }
                    if (message == null)
                    {
                        message = AN_UNEXPECTED_ERROR_OCCURRED;
                    }
                }
            }
            else
            {
                // With no cause, the exception's own text is shown, wrapped in the mismatch
                // explanation when it reports a missing subject alternative DNS name.
                message = ce.getMessage();
                if (message != null && message.contains(NO_SUBJECT_ALTERNATIVE_DNS_NAME_MATCHING))
                {
                    message = String.format(HOST_NAME_MISMATCH_REASON, message);
                }
            }
        }

        // Final fallback for every branch that found no message, including a path failure with an
        // unlisted reason.
        if (message == null)
        {
            message = AN_UNEXPECTED_ERROR_OCCURRED;
        }

        // return the message
        return message;

    }

    /**
     * Walks the cause chain from the exception itself, and any revoked, encoding or parsing
     * exception anywhere in it means no prompt. Unlike getMessageForException, which looks at most
     * two levels down, this goes to the end of the chain.
     */
    private boolean shouldPromptUser(CertificateException ce)
    {
        // ensure the behaviour is correct if there is any revoked
        // certificates in the chain
        boolean shouldPromptUser = true;
        Throwable throwable = ce;
        while (throwable != null)
        {
            if (throwable instanceof CertificateRevokedException || throwable instanceof CertificateEncodingException
                            || throwable instanceof CertificateParsingException)
            {
                shouldPromptUser = false;
                throwable = null;
            }
            else
            {
                // loop around...
                Throwable cause = throwable.getCause();
                // Stops when a throwable reports itself as its own cause, so that self-reference
                // cannot loop forever.
                if (throwable.equals(cause))
                {
                    throwable = null;
                }
                else
                {
                    throwable = cause;
                }
            }
        }
        return shouldPromptUser;
    }

    /**
     * Blocks until the user answers on the display thread, records the answer under the key passed
     * in, and returns the whole shared map rather than the single answer.
     */
    private Map<String, Boolean> getContinue(final String message, final String dn)
    {
        Display.getDefault().syncExec(new Runnable()
        {

            @Override
            public void run()
            {
                boolean yes = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), SECURITY_WARNING_INVALID_OR_EXPIRED_CERTIFICATE,
                                NO_TRUSTED_CONNECTION + message + DO_YOU_WANT_TO_CONTINUE_CONNECTING);

                if (yes)
                {
                    doContinue.put(dn, true);
                }
                else
                {
                    doContinue.put(dn, false);
                }
            }
        });
        return doContinue;
    }

    private void showError(final String message)
    {
        // syncExec keeps the validating thread waiting until the error dialog is dismissed, so the
        // rethrow in handleCertificateException happens only after the user has seen the message.
        Display.getDefault().syncExec(new Runnable()
        {

            @Override
            public void run()
            {
                MessageDialog.openError(Display.getDefault().getActiveShell(), SECURITY_ERROR_INVALID_CERTIFICATE, NO_TRUSTED_CONNECTION + message);
            }
        });
    }

}
