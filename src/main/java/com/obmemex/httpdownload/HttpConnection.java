/*
 * Runs one queued HTTP or HTTPS request per instance on a worker thread and reports the outcome to
 * a Handler as Message codes. A caller picks a verb method (get, post, httpsget and so on) with a
 * result code; that code is kept in retVal, and create registers the instance with the shared
 * ConnectionManager. run then builds the request, and the response body is either written to a
 * file under the shared storage path (processEntity) or decoded into a Bitmap
 * (processBitmapEntity). retVal steers per-request branches, chooses the saved file name and is
 * added to DID_SUCCEED to form the success code. ConnectionManager.didComplete is called once per
 * run, on success or error.
 */
package com.obmemex.httpdownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obmemex.logger.LogCat;
import com.obmemex.pccwHotspotFinder_TravelHongKong.PccwWifiPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Handles a generic HTTP connection.
 */
public class HttpConnection implements Runnable {
    /**
     * Internal request kinds stored in method; run switches on them. The values are ordered so
     * that run's check method < 6 covers every kind except BITMAP and GETINBOUNDIMAGE.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int HTTPSGET = 4;
    private static final int HTTPSPOST = 5;
    private static final int BITMAP = 6;
    private static final int GETINBOUNDIMAGE = 7;

    /**
     * Target address for every request kind; processEntity also reads it to pick the locale part
     * of the file name for result code 30.
     */
    private String url;
    /**
     * Request body text, sent only by PUT as a StringEntity.
     */
    private String data;
    private int method;
    /**
     * Form fields, URL-encoded into the body by POST and, when not null, by HTTPS POST.
     */
    private List<NameValuePair> pairs;
    private Handler handler;
    /**
     * Caller's result code. It picks special request handling in run and HttpsDownload, picks the
     * file name in processEntity and is added to DID_SUCCEED for the success Message, so 18 gives
     * 2018 (DID_SUCCEED_READCONFIG).
     */
    int retVal;
    /**
     * Extension taken from the Content-Type of a GETINBOUNDIMAGE response; it is kept across runs
     * and appended to the result-30 file name.
     */
    private String imageSuffix;

    /**
     * Message what codes sent to the handler. Most success codes equal DID_SUCCEED plus the
     * request's retVal: 2000 + 1 = 2001 for the KML download, 2000 + 30 = 2030 for the inbound
     * details image. DID_START and DID_ERROR stand apart from that scheme.
     */
    public static final int DID_SUCCEED = 2000;
    public static final int DID_START = 0;
    public static final int DID_SUCCEED_CHECK_UPDATE = 2020;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED_KML_DOWNLOAD = 2001;
    public static final int DID_SUCCEED_POST_PROMOREGISTER = 2002;
    public static final int DID_SUCCEED_GET_ADVSEARCH = 2003;
    public static final int DID_SUCCEED_GET_OFFLINE = 2004;
    public static final int DID_SUCCEED_GET_BANNER = 2005;
    public static final int DID_SUCCEED_POST_PROMOTION = 2006;
    public static final int DID_SUCCEED_WiFiRequestLogin = 2007;
    public static final int DID_SUCCEED_WiFiActivation = 2008;
    public static final int DID_SUCCEED_WiFiWSIPrRequest = 2009;
    public static final int DID_SUCCEED_WiFiWSIPrLogin = 2010;

    public static final int DID_SUCCEED_GET_PROMO_IMG1 = 2011;
    public static final int DID_SUCCEED_GET_PROMO_IMG2 = 2012;
    public static final int DID_SUCCEED_GET_PROMO_IMG3 = 2013;
    public static final int DID_SUCCEED_GET_PROMO_IMG4 = 2014;

    public static final int DID_SUCCEED_SSIDUpdate = 2015;
    public static final int DID_SUCCEED_EAP_SIM = 2016;
    public static final int DID_SUCCEED_PEAP = 2017;

    public static final int DID_SUCCEED_READCONFIG = 2018;

    public static final int DID_SUCCESSD_INBOUNDDETAILS_IMG1 = 2030;
    public static final int DID_SUCCESSD_INBOUNDPRELOGIN_BANNER = 2031;
    public static final int DID_SUCCESSD_INBOUNDPOSTLOGIN_BANNER = 2032;

    public static final int DID_SUCCEED_OPENPAGE = 2019;
    private static String tag = "HttpConnection";

    /**
     * Timeouts in milliseconds. The 25-second values override connection and socket timeouts on
     * client params. The 60-second value comes from setTimeouts and is used wherever those params
     * are attached to a request.
     */
    private final static int DEFAULT_HTTP_TIMEOUT = 25000;
    private final static int DOWNLOAD_TIMEOUT = 25000;
    private final static int HTTP_TIMEOUT = 60 * 1000;      //1 min

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so messages are
     * delivered there; that thread must have a Looper.
     */
    public HttpConnection() {
        this(new Handler());
    }

    public HttpConnection(Handler _handler) {
        handler = _handler;
    }

    /**
     * Common entry for all verb helpers. It stores the request fields before registering with
     * ConnectionManager, so they are all set by the time run reads them.
     */
    public void create(int method, String url, String data, List<NameValuePair> pairs) {
        this.method = method;
        this.url = url;
        this.data = data;
        this.pairs = pairs;
        ConnectionManager.getInstance().push(this);
    }

    /**
     * retVal is set before create so the result code is in place when the instance is registered.
     */
    public void get(String url, int val) {
        retVal = val;
        create(GET, url, null, null);
    }

    /**
     * The pairs list is kept by reference and encoded only when run executes, so later changes to
     * it by the caller still take effect.
     */
    public void post(String url, List<NameValuePair> pairs, int val) {
        retVal = val;
        create(POST, url, null, pairs);
    }

    /**
     * Leaves retVal untouched, so the saved file name and success code come from whatever value
     * the field already holds (0 on a new instance).
     */
    public void put(String url, String data) {
        create(PUT, url, data, null);
    }

    public void delete(String url) {
        create(DELETE, url, null, null);
    }

    /**
     * The decoded image is delivered under plain DID_SUCCEED rather than a retVal-based code.
     */
    public void bitmap(String url) {
        create(BITMAP, url, null, null);

    }

    /**
     * The request goes through HttpsDownload, where result codes 4 and 10 get special headers and
     * context.
     */
    public void httpsget(String url, int val) {
        retVal = val;
        create(HTTPSGET, url, null, null);
    }

    public void httpspost(String url, int val) {
        create(HTTPSPOST, url, null, null);
        retVal = val;
    }

    /**
     * The response is decoded to a Bitmap, except for result code 30, which saves it as a file
     * whose name depends on the locale and the image type.
     */
    public void getInboundImage(String url, int val) {
        retVal = val;
        create(GETINBOUNDIMAGE, url, null, null);
    }

    /**
     * Runs on whatever thread ConnectionManager uses. It always sends DID_START first, then either
     * one success Message from the process methods or DID_ERROR carrying the exception. Every
     * exception, including a missing header or null response, is caught and reported rather than
     * thrown.
     */
    @Override
    public void run() {
        // Sent before any network work, so the handler sees the start even if building the request
        // throws.
        handler.sendMessage(Message.obtain(handler, DID_START));
        HttpParams params = new BasicHttpParams();
        //Timeouts
        params = setTimeouts();
        // These calls override the 60-second connection and socket values from setTimeouts with 25
        // seconds; CONN_MANAGER_TIMEOUT stays at 60 seconds.
        HttpConnectionParams.setConnectionTimeout(params, DOWNLOAD_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DOWNLOAD_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(params, true);
        // A linger value of -1 leaves SO_LINGER disabled, so closing a socket does not block
        // waiting for unsent data.
        HttpConnectionParams.setLinger(params, -1);
        HttpResponse response = null;
        try {
            switch (method) {
                case GET:
                    // Result code 9 turns off automatic redirects on the request and uses a fresh
                    // cookie store, so a redirect response comes back as-is with its Location
                    // header readable.
                    if (retVal == 9) {
                        HttpClient httpclient = new DefaultHttpClient(params);
                        HttpContext localContext = new BasicHttpContext();
                        HttpParams mParams = new BasicHttpParams();
                        mParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIMEOUT);
                        mParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIMEOUT);
                        mParams.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, HTTP_TIMEOUT);
                        mParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                        localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
                        HttpGet httpget = new HttpGet(url);
                        httpget.setHeader("User-Agent", "InboundRoamer");
                        httpget.setParams(mParams);

                        response = httpclient.execute(httpget, localContext);

                        Header location = response.getFirstHeader("location");
                        // A Location header means the server answered with a redirect. Its body is
                        // saved to the result-9 file, and the method returns here. That skips the
                        // processEntity call after the switch, which would otherwise read the
                        // already-consumed entity a second time.
                        if (location != null) {
                            LogCat.v("Redirect URL", location.getValue());

                            processEntity(response.getEntity());
                            // The early return bypasses the didComplete call at the end of run, so
                            // it is made here instead.
                            ConnectionManager.getInstance().didComplete(this);
                            return;
                        }

                    }  else if (retVal == 99) {

                        // Result code 99 follows only 302 responses, through HttpRedirectHandler.
                        // After the switch the final body goes to processEntity, which logs it and
                        // saves it under the default name.
                        DefaultHttpClient httpclient = new DefaultHttpClient(params);
                        HttpRedirectHandler redirectHandler = new HttpRedirectHandler();
                        httpclient.setRedirectHandler(redirectHandler);
                        HttpGet httpget = new HttpGet(url);
                        response = httpclient.execute(httpget);

                        // These are the Location headers of the final response, after any followed
                        // 302s; they are logged only.
                        Header[] location = response.getHeaders("Location");
                        for (Header location2 : location) {
                            String redirectUrl = location2.getValue();
                            if (redirectUrl != null) LogCat.v("location -", redirectUrl);
                        }
                    } else {
                        // Plain GET. The request-level params from setTimeouts are layered over
                        // the client params, so this request runs with the 60-second values.
                        HttpClient httpclient = new DefaultHttpClient(params);
                        HttpGet httpget = new HttpGet(url);
                        httpget.setParams(setTimeouts());
                        response = httpclient.execute(httpget);

                        if (retVal == 99) {
                            LogCat.v("Any Http Request Response", response.getFirstHeader("Location").getValue());
                        }

                        // Promotion images are only accepted as JPEG
                        if (retVal >= 11 && retVal <= 14) {
                            // For result codes 11–14, any Content-Type other than exactly
                            // image/jpeg clears the response. The processEntity call after the
                            // switch then throws, which lands in the catch and reports DID_ERROR
                            // instead of saving a file.
                            if (!response.getFirstHeader("Content-Type").getValue().equals("image/jpeg")) {
                                response = null;
                            }
                        }
                    }
                    break;
                case POST:
                    HttpClient httpclient = new DefaultHttpClient(params);
                    HttpPost httppost = new HttpPost(url);
                    // No charset is given here, unlike the HTTPS post, so the library's default
                    // form encoding applies.
                    httppost.setEntity(new UrlEncodedFormEntity(pairs));
                    //Timeouts
                    httppost.setParams(setTimeouts());
                    response = httpclient.execute(httppost);
                    break;
                case PUT:
                    httpclient = new DefaultHttpClient(params);
                    HttpPut httpput = new HttpPut(url);
                    httpput.setEntity(new StringEntity(data));
                    response = httpclient.execute(httpput);
                    break;
                case DELETE:
                    httpclient = new DefaultHttpClient(params);
                    response = httpclient.execute(new HttpDelete(url));
                    break;
                case HTTPSGET:
                    // The HTTPS helpers build their own clients and parameters, so the params
                    // prepared at the top of run do not apply to them.
                    response = HttpsDownload();
                    break;
                case HTTPSPOST:
                    response = HttpsPostDownload();
                    break;
                case BITMAP:
                    httpclient = new DefaultHttpClient(params);
                    HttpGet httpget = new HttpGet(url);
                    //Timeouts
                    httpget.setParams(setTimeouts());
                    response = httpclient.execute(httpget);
                    // The bitmap is delivered here. The check method < 6 after the switch then
                    // skips processEntity, so the entity is not read twice.
                    processBitmapEntity(response.getEntity());
                    break;
                case GETINBOUNDIMAGE:
                    httpclient = new DefaultHttpClient(params);
                    httpget = new HttpGet(url);
                    //Timeouts
                    httpget.setParams(setTimeouts());
                    response = httpclient.execute(httpget);

                    // getFirstHeader returns null when the response has no Content-Type; calling
                    // getValue on it then throws and the run reports DID_ERROR.
                    Header contentType = response.getFirstHeader("Content-Type");

                    // Matches are exact, ignoring case, so a value with parameters such as
                    // image/png;charset=x matches nothing and leaves imageSuffix as it was.
                    if (contentType.getValue().equalsIgnoreCase("image/bmp"))
                        imageSuffix = "bmp";
                    else if (contentType.getValue().equalsIgnoreCase("image/jpeg"))
                        imageSuffix = "jpg";
                    else if (contentType.getValue().equalsIgnoreCase("image/gif"))
                        imageSuffix = "gif";
                    else if (contentType.getValue().equalsIgnoreCase("image/png"))
                        imageSuffix = "png";
                    else if (contentType.getValue().equalsIgnoreCase("image/ico"))
                        imageSuffix = "ico";

                    // Code 30 is saved as a file. Any other code is decoded and sent as a Bitmap
                    // under DID_SUCCEED plus the code, so 31 gives 2031 (the pre-login banner).
                    if (retVal == 30)
                        processEntity(response.getEntity());
                    else
                        processBitmapEntity(retVal, response.getEntity());

                    break;
            }

            // Kinds 0–5 (GET through HTTPSPOST) always save their body here. BITMAP and
            // GETINBOUNDIMAGE have already handled their entity, so they save only under result
            // code 99.
            if (method < 6) {
                processEntity(response.getEntity());
            } else if (retVal == 99) {
                processEntity(response.getEntity());
            }
        } catch (Exception e) {
            System.out.println("ERROR!!!");
            System.out.println(e.toString());
            // The exception itself is the Message obj, so the handler can inspect the cause.
            handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
        }
        // Reached after both success and error, so ConnectionManager is told the work is done
        // however the try block ended.
        ConnectionManager.getInstance().didComplete(this);
    }

    /**
     * Save the file into the sdcard or else ware
     *
     * @param httpEntity
     * @throws IllegalStateException
     * @throws IOException
     */
    private void processEntity(HttpEntity httpEntity) throws IllegalStateException, IOException {
        // Saves the body under a name chosen by retVal; codes with no case fall back to temp.dat.
        // Afterwards it sends DID_SUCCEED plus retVal: the file name as obj for code 30, and
        // Integer 0 otherwise.
        String fname = "temp.dat";
        switch (retVal) {

            case 0:
                fname = "query.xml";
                break;
            case 1:
                fname = "GoogleDirection.xml";
                break;
            case 2:
                fname = "Register.xml";
                break;
            case 3:
                fname = "query.xml";
                break;
            case 4:
                fname = "encrypted.xml";
                break;
            case 5:
                fname = "banner.xml";
                break;
            case 6:
                fname = "promo.xml";
                break;
            case 7:
                fname = "requestlogin.xml";
                break;
            case 8:
                fname = "activation.xml";
                break;
            case 9:
                fname = "wisprRequest.xml";
                break;
            case 10:
                fname = "wispr.xml";
                break;
            case 11:
                fname = "ugp_eng.jpg";
                // When the shared p_roamer preference is "n", the local variant of each promotion
                // image name is used instead.
                if (PccwWifiPref.p_roamer.equals("n")) {
                    fname = "ugp_hk_eng.jpg";

                }

                break;
            case 12:
                fname = "ugl_eng.jpg";
                if (PccwWifiPref.p_roamer.equals("n")) {
                    fname = "ugl_hk_eng.jpg";
                }
                break;
            case 13:
                fname = "ugp_chi.jpg";
                if (PccwWifiPref.p_roamer.equals("n")) {
                    fname = "ugp_hk_chi.jpg";
                }
                break;

            case 14:
                fname = "ugl_chi.jpg";
                if (PccwWifiPref.p_roamer.equals("n")) {
                    fname = "ugl_hk_chi.jpg";
                }
                break;

            case 15:
                fname = "SSID.xml";
                break;
            case 16:
                fname = "ProRes.json";
                break;
            case 17:
                fname = "ProRes.json";
                break;
            case 18:
                fname = "wifiapp-config.xml";
                break;

            case 19:
                fname = "post-login.xml";
                break;

            case 20://check update
                fname = "version.xml";
                break;
            case 30:

                // Builds the name from the URL and the type: a URL containing locale=EN with
                // imageSuffix "png" gives pre-login-details-EN.png. A URL with neither locale=EN
                // nor locale=CH falls through to the -SC. form.
                fname = "pre-login-details";
                if (url.contains("locale=EN"))
                    fname += "-EN.";
                else if (url.contains("locale=CH"))
                    fname += "-CH.";
                else
                    fname += "-SC.";


                fname += imageSuffix;
                break;
            default:
                break;
        }

        // Directory taken from the shared preference class; files are written straight into it
        // with no subfolder.
        File path = PccwWifiPref.spath;
        FileOutputStream f;

        if (retVal == 99) {
            // buffered, so the content read for the log can be read again for the file
            httpEntity = new BufferedHttpEntity(httpEntity);
            LogCat.v(tag, "KOKOKOKOKO=" + retVal);
            InputStream inputStream1 = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream1));
            StringBuffer body = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            LogCat.v(tag, "Response length=" + body.length());
            LogCat.v("Responseeeeeeeeeeeee:", body.toString());
        }
        Log.d(tag, "Downloading path:" + path + ";fname:" + fname + "...");
        // FileOutputStream replaces any existing file with the same name, so each download
        // overwrites the last one.
        f = new FileOutputStream(new File(path, fname));

        InputStream inputStream = httpEntity.getContent();
        int len1;
        byte[] buffer = new byte[1024];

        // Copies in 1 KB chunks until read returns -1. An exception during the copy leaves the
        // stream open and goes up to run's catch.
        while ((len1 = inputStream.read(buffer)) > 0) {
            f.write(buffer, 0, len1);
        }

        f.close();
        Log.d(tag, "Download finish:" + fname);

        // Only code 30 needs the name in the Message, because its name varies with the locale and
        // the image type.
        if (retVal == 30) {
            Message msg = Message.obtain(handler, DID_SUCCEED + retVal, fname);
            handler.sendMessage(msg);

        } else {
            Message msg = Message.obtain(handler, DID_SUCCEED + retVal, 0);
            handler.sendMessage(msg);
        }
    }

    /**
     * Buffers the full body in memory before decoding. BitmapFactory.decodeStream returns null for
     * data it cannot decode, so the Message obj may be null.
     */
    private void processBitmapEntity(HttpEntity entity) throws IOException {
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
        handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));
    }

    /**
     * Same as the one-argument form, but the success code is DID_SUCCEED plus what, so each
     * inbound image reaches its own handler case.
     */
    private void processBitmapEntity(int what, HttpEntity entity) throws IOException {
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
        handler.sendMessage(Message.obtain(handler, DID_SUCCEED + what, bm));
    }


    /**
     * Redirect policy used only by GET with result code 99: it follows 302 responses and nothing
     * else.
     */
    class HttpRedirectHandler implements RedirectHandler {

        public URI getLocationURI(HttpResponse response, HttpContext context)
                throws ProtocolException {

            // Returns null when there is no Location header or its value is not a valid URI; the
            // failure is logged, not thrown.
            URI uri = null;
            try {
                if (response.getFirstHeader("location") != null) {
                    uri = new URI(response.getFirstHeader("location").getValue());
                    LogCat.v("Redirect URI:", uri.toString());
                }
            } catch (URISyntaxException e) {
                LogCat.v("ER", e.getMessage());
            }

            return uri;

        }

        /**
         * For a 302, logs every header. For each header it looks up all headers of the same name,
         * so a repeated header name is logged once per occurrence.
         */
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            Header[] location = null;

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                Header[] hs = response.getAllHeaders();
                for (Header h : hs) {

                    location = response.getHeaders(h.getName());
                    for (Header h2 : location) {
                        if (h2 != null) {
                            LogCat.v("Header " + h.getName(), h2.getValue());
                        }

                    }
                }
            }

            // Only 302 counts; 301, 303 and 307 responses are returned to run unfollowed.
            return (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY);
        }
    }

    /**
     * Builds a client whose connection manager knows only the https scheme on port 443, using the
     * library's socket factory with its browser-compatible host name check.
     */
    private HttpResponse HttpsDownload() throws Exception {
        HostnameVerifier hostnameVerifier;
        hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        DefaultHttpClient client = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());
        // setParams replaces the client params with the 60-second set first, and the lines after
        // it then lower the connection and socket timeouts on that new set to 25 seconds.
        httpClient.setParams(setTimeouts());
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), DOWNLOAD_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), DOWNLOAD_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpClient.getParams(), true);
        HttpConnectionParams.setLinger(httpClient.getParams(), -1);
        HttpGet httpget = new HttpGet(url);
        HttpResponse response;
        switch (retVal) {
            // Result code 4 adds a Basic Authorization header built from Base64 of user:pass; its
            // body is saved to encrypted.xml.
            case 4:
                String user = "YOUR_USERNAME";
                String pass = "YOUR_PASSWORD";
                String encodedCredentials = Base64.encodeBytes((user + ":" + pass).getBytes());

                httpget.setHeader("Authorization", "Basic " + encodedCredentials);
                response = httpClient.execute(httpget);
                break;
            // Result code 10 mirrors the code-9 GET in run: 60-second request timeouts, no
            // automatic redirects and a fresh cookie store. Its body is saved to wispr.xml.
            case 10:
                HttpContext localContext = new BasicHttpContext();
                HttpParams mParams = new BasicHttpParams();
                mParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIMEOUT);
                mParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIMEOUT);
                mParams.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, HTTP_TIMEOUT);
                mParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
                httpget.setHeader("User-Agent", "InboundRoamer");
                httpget.setParams(mParams);
                LogCat.v("Start WisprLogin", "set Timeout for 1 min");
                response = httpClient.execute(httpget, localContext);
                LogCat.v("Finish WisprLogin", "Task Finished!");
                break;
            // Every other HTTPS GET code is sent as-is and saved by processEntity under the name
            // for that code.
            default:
                response = httpClient.execute(httpget);
                break;
        }

        return response;
    }

    /**
     * Sends a form POST over HTTPS through a single-connection manager registered for https on
     * port 443. It returns the raw response for run to save through processEntity.
     */
    private HttpResponse HttpsPostDownload() throws Exception {

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));


        HostnameVerifier hostnameVerifier;

        hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        DefaultHttpClient client = new DefaultHttpClient();

        SchemeRegistry registry = new SchemeRegistry();

        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
        // The client and its connection manager are built from this registry, with the
        // browser-compatible host name check.
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), DOWNLOAD_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), DOWNLOAD_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpClient.getParams(), true);
        // setParams runs after the three HttpConnectionParams calls and replaces their params
        // object. The 25-second values and TcpNoDelay therefore do not apply, and the client keeps
        // the 60-second set.
        httpClient.setParams(setTimeouts());
        HttpPost postRequest = new HttpPost(url);
        //Timeouts
        postRequest.setParams(setTimeouts());
        postRequest.setHeader("User-Agent", "InBoundRoamer");
        // Body fields are sent as UTF-8; when pairs is null the POST goes out with no body.
        if (pairs != null) postRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

        return httpClient.execute(postRequest);


    }

    /**
     * Each call returns a fresh params object with 60-second connection, socket and
     * connection-manager timeouts. Callers can change or replace it without affecting other
     * requests; each call also writes a log line.
     */
    private static HttpParams setTimeouts() {
        LogCat.v("HTTP Connection timeout params", "1 min");
        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIMEOUT);
        httpParameters.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIMEOUT);
        httpParameters.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, HTTP_TIMEOUT);
        return httpParameters;
    }
}
