/*
 * Wraps Apache HttpClient for network calls: GET, form POST, OPTIONS and PROPFIND requests that
 * return an RO holding either the HttpResponse or a numeric error code with a message, plus a
 * byte-array download and two connectivity checks. Each request method checks its inputs in a
 * fixed order, builds a new client per call, copies the name-value pairs onto the request, and
 * maps ClientProtocolException and IOException to 125001 and 141007. When _ssl is set,
 * getSSLHttpClient supplies a client whose https scheme uses CustomSSLSocketFactory. Responses are
 * handed back unread, so the caller reads and releases the entity.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROByteArray;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class InternetConnector
{
    /**
     * Any exception during setup falls back to a plain DefaultHttpClient, so the method never
     * returns null. The thread-safe connection manager lets one client serve concurrent requests.
     */
    public DefaultHttpClient getSSLHttpClient()
    {
        DefaultHttpClient client = null;

        try
        {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                .getDefaultType());
            // Loading with null creates an empty store; it only feeds the superclass constructor,
            // since socket creation below goes through CustomSSLSocketFactory's own SSLContext.
            trustStore.load(null, null);

            SSLSocketFactory sf = new CustomSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            // Plain http stays registered so the same client can also reach http URLs on port 80.
            registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                params, registry);

            client = new DefaultHttpClient(ccm, params);
        }
        catch (Exception e)
        {
            client = new DefaultHttpClient();
        }

        return client;
    }

    /**
     * Error codes: 123001 when execution throws, 141004 when reading the body fails, 141005 for a
     * non-200 status (message is the status line) or any other exception, such as a malformed URL.
     * A 200 response with no entity succeeds with a null array.
     */
    public ROByteArray DownloadByteArray(String _strUrl)
    {
        Logger.enter();
        try
        {
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpGet mHttpGet = new HttpGet(_strUrl);
            HttpResponse mHttpResponse = null;
            try
            {
                mHttpResponse = mHttpClient.execute(mHttpGet);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return new ROByteArray(123001, e.getMessage(), null);
            }

            byte[] theByteArray = null;
            // Only exactly 200 counts; a 204 or 206 is reported as 141005.
            if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                HttpEntity mHttpEntity = mHttpResponse.getEntity();
                if (mHttpEntity != null)
                {
                    try
                    {
                        theByteArray = EntityUtils.toByteArray(mHttpEntity);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        return new ROByteArray(141004, e.getMessage(), null);
                    }
                }
            }
            else
            {
                return new ROByteArray(141005, mHttpResponse.getStatusLine()
                    .toString(), null);
            }
            return new ROByteArray(theByteArray);
        }
        catch (Exception _e)
        {
            return new ROByteArray(141005, _e.getMessage(), null);
        }

    }

    /**
     * Any exception, including a malformed URL, gives false. It blocks the calling thread, and no
     * response status is examined, so a server error page still yields true.
     */
    public static boolean isInternetAvailable(String _strUrl)
    {
        Logger.enter();
        URL url;
        try
        {
            url = new URL(_strUrl);
            url.openConnection().connect();
        }
        catch (Exception _e)
        {
            return false;
        }

        return true;
    }

    /**
     * _strUrl must be non-null, since its length is read first. Empty URL gives 104005, a null
     * list 104006; the pairs become a UTF-8 form body. An error status still returns a success
     * wrapper, so callers check the status line.
     */
    public RO< HttpResponse > postData(String _strUrl,
        List< NameValuePair > _postNameValuePairs)
    {
        Logger.enter();
        Logger.d("URL: " + _strUrl);
        HttpResponse response;
        if (_strUrl.length() <= 0)
        {
            return new RO< HttpResponse >(104005, SlitteApp.getAppContext()
                .getString(R.string.called_url_is_empty), null);
        }
        if (_postNameValuePairs == null)
        {
            return new RO< HttpResponse >(104006, SlitteApp.getAppContext()
                .getString(R.string.called_name_value_is_null), null);
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(_strUrl);
        try
        {

            httpPost.setEntity(new UrlEncodedFormEntity(_postNameValuePairs,
                HTTP.UTF_8));
            response = httpClient.execute(httpPost);
        }
        catch (ClientProtocolException e)
        {
            return new RO< HttpResponse >(125001, e.getMessage(), null);
        }
        catch (IOException e)
        {
            return new RO< HttpResponse >(141007, e.getMessage(), null);
        }
        return new RO< HttpResponse >(response);
    }

    /**
     * The pairs become request headers, not query parameters; an empty list is accepted and sends
     * none.
     */
    public RO< HttpResponse > getData(String _strUrl,
        List< NameValuePair > _nameValuePairs, boolean _ssl)
    {
        Logger.enter();
        Logger.d("URL: " + _strUrl);
        HttpResponse response;
        if (_strUrl.length() <= 0)
        {
            return new RO< HttpResponse >(104005, SlitteApp.getAppContext()
                .getString(R.string.called_url_is_empty), null);
        }
        if (_nameValuePairs == null)
        {
            return new RO< HttpResponse >(104006, SlitteApp.getAppContext()
                .getString(R.string.called_name_value_is_null), null);
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();
        if (_ssl)
        {
            httpClient = getSSLHttpClient();
        }
        else
        {
            httpClient = new DefaultHttpClient();
        }
        HttpGet httpGet = new HttpGet(_strUrl);

        try
        {
            // addHeader appends, so two pairs with the same name send two header lines.
            for (NameValuePair obj : _nameValuePairs)
            {
                httpGet.addHeader(obj.getName(), obj.getValue());
            }
            response = httpClient.execute(httpGet);
        }
        catch (ClientProtocolException e)
        {
            return new RO< HttpResponse >(125001, e.getMessage(), null);
        }
        catch (IOException e)
        {
            return new RO< HttpResponse >(141007, e.getMessage(), null);
        }
        return new RO< HttpResponse >(response);
    }

    /**
     * Same contract as getData, sending an OPTIONS request instead.
     */
    public RO< HttpResponse > httpOptions(String _strUrl,
        List< NameValuePair > _nameValuePairs, boolean _ssl)
    {
        Logger.enter();
        Logger.d("URL: " + _strUrl);
        HttpResponse response;
        if (_strUrl.length() <= 0)
        {
            return new RO< HttpResponse >(104005, SlitteApp.getAppContext()
                .getString(R.string.called_url_is_empty), null);
        }
        if (_nameValuePairs == null)
        {
            return new RO< HttpResponse >(104006, SlitteApp.getAppContext()
                .getString(R.string.called_name_value_is_null), null);
        }
        DefaultHttpClient httpClient;
        if (_ssl)
        {
            httpClient = getSSLHttpClient();
        }
        else
        {
            httpClient = new DefaultHttpClient();
        }
        HttpOptions httpOptions = new HttpOptions(_strUrl);

        try
        {
            for (NameValuePair obj : _nameValuePairs)
            {
                httpOptions.addHeader(obj.getName(), obj.getValue());
            }
            response = httpClient.execute(httpOptions);
        }
        catch (ClientProtocolException e)
        {
            return new RO< HttpResponse >(125001, e.getMessage(), null);
        }
        catch (IOException e)
        {
            return new RO< HttpResponse >(141007, e.getMessage(), null);
        }
        return new RO< HttpResponse >(response);
    }

    /**
     * The XML check comes first, so an empty body yields 104002 even when the URL is also empty.
     */
    public RO< HttpResponse > httpPropFind(String _strUrl,
        List< NameValuePair > _nameValuePairs, String _strXml, boolean _ssl)
    {
        Logger.enter();
        Logger.d("URL: " + _strUrl);
        HttpResponse response;
        if (TextUtils.isEmpty(_strXml))
        {
            return new RO< HttpResponse >(104002, SlitteApp.getAppContext()
                .getString(R.string.no_xml), null);
        }
        if (_strUrl.length() <= 0)
        {
            return new RO< HttpResponse >(104005, SlitteApp.getAppContext()
                .getString(R.string.called_url_is_empty), null);
        }
        if (_nameValuePairs == null)
        {
            return new RO< HttpResponse >(104006, SlitteApp.getAppContext()
                .getString(R.string.called_name_value_is_null), null);
        }
        DefaultHttpClient httpClient;
        if (_ssl)
        {
            httpClient = getSSLHttpClient();
        }
        else
        {
            httpClient = new DefaultHttpClient();
        }
        HttpPropFind httpPropFind = new HttpPropFind(_strUrl);

        try
        {
            // setContentType replaces the entity's default content type with "text/xml"; the text
            // itself is still encoded as UTF-8.
            StringEntity entity = new StringEntity(_strXml, "UTF-8");
            entity.setContentType("text/xml");
            httpPropFind.setEntity(entity);
            for (NameValuePair obj : _nameValuePairs)
            {
                httpPropFind.addHeader(obj.getName(), obj.getValue());
            }
            response = httpClient.execute(httpPropFind);

        }
        catch (ClientProtocolException e)
        {
            return new RO< HttpResponse >(125001, e.getMessage(), null);
        }
        catch (IOException e)
        {
            return new RO< HttpResponse >(141007, e.getMessage(), null);
        }
        return new RO< HttpResponse >(response);
    }

    /**
     * A null active network gives false; a network still connecting gives true, so true does not
     * promise a usable connection yet.
     */
    public static boolean isOnline(Context _appContext)
    {
        ConnectivityManager cm =
            (ConnectivityManager) _appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null) ? ni.isConnectedOrConnecting() : false;
    }

    /**
     * An inner class, so it needs an enclosing InternetConnector instance. Both createSocket
     * overrides go through sslContext, so handshakes use the trust managers set up here rather
     * than the store passed to the superclass.
     */
    public class CustomSSLSocketFactory extends SSLSocketFactory
    {
        /**
         * getInstance may throw NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public CustomSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException
        {
            super(truststore);

            // certificates are checked against the platform's default trust store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            // Null key managers means no client certificate is offered; null randomness uses the
            // default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        /**
         * The layered variant wraps an already open socket, as when a connection is tunnelled
         * through a proxy.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException
        {
            return sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        }

        /**
         * Returns an unconnected socket; the connection manager connects it later.
         */
        @Override
        public Socket createSocket() throws IOException
        {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
