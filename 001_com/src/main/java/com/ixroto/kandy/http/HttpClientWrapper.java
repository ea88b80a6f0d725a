/*
 * Wraps the Apache HttpClient for one request per instance: the constructor or subclass fixes the
 * URL, setters set method, headers, body and entity, and execute() runs the request. execute()
 * first asks the subclass's four abstract channel checks whether the network may be used. It then
 * picks a pinned, custom-HTTPS or default client and sends the request. The outcome is stored in
 * fields that the getters read afterwards. Media GET responses are kept as an open stream; every
 * other response is read fully into a string.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.connectivity.HttpMethods.HttpMethod;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.http.pinning.CertificatePinningSettings;
import com.ixroto.kandy.http.pinning.PinnedHttpClientFactory;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.media.transfer.MediaTransferManager;
import com.ixroto.kandy.chat.util.MediaUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Subclasses supply the network checks, so one request flow can serve different connectivity
 * policies.
 */
public abstract class HttpClientWrapper {
	private static final String TAG = HttpClientWrapper.class.getSimpleName();
	
	/********** Protected ************************/
	protected URL url = null;
	/**
	 * Holds either the HTTP status of the last response or a code set by execute() on a caught
	 * failure; it stays 0 until something sets it.
	 */
	protected int statusCode;	
	
	public HttpClientWrapper(){
		
	}
	
	/**
	 * 
	 * @param baseUrl The Base url
	 * @param urlInfo The remote path of the specific method
	 */
	public HttpClientWrapper(String baseUrl, String urlInfo){
		try {
			url = new URL(baseUrl + File.separator + urlInfo);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("you must set url before calling execute " + e.getLocalizedMessage()); 
		}
	}
	
	
	/*********** Private *****************************************/
	private String method = null;	
	/**
	 * Created lazily by addHeader2, so it stays null when no header was added.
	 */
	private HashMap<String, String> headers;
	private String responseBody;
	/**
	 * Set only for binary media responses; the stream is left open for the caller to read and
	 * close.
	 */
	private InputStream responseStream;
	/**
	 * Copied from the entity only in the streamed case; a negative value means the length was not
	 * known.
	 */
	private long contentLength;
	/**
	 * Socket read timeout; the connect timeout is fixed separately in execute().
	 */
	private int timeoutMillis = 30000;
	
	/**
	 * Nothing in this class changes it, so the channel check in execute() is always applied.
	 */
	private boolean requireWifi = true;
	private boolean streamed = false;
	
	
	private String reasonPhrase;
	private String body;

	private HttpEntity entity = null;

	public String getResponseBody(){
		return responseBody;
	}
	
	public InputStream getResponseStream() {
		return responseStream;
	}

	public long getContentLength() {
		return contentLength;
	}

	/**
	 * Returns 0 before execute() has set a code, and keeps the previous value after an early
	 * return.
	 */
	public int getStatusCode2(){
		return statusCode;
	}
	public String getReasonPhrase2(){
		return reasonPhrase;
	}
	public void setBody(String body){
		this.body = body;
	}
	
	/*********** External *****************************/
	public void execute() throws IllegalArgumentException, IOException {
		// Passing false means the default client is used unless certificate pinning is enabled.
		execute(false);
	}
	
	public void setEntity2(HttpEntity entity) {
		this.entity = entity;
	}
	
	public void execute(boolean ignoreCertificate) throws IllegalArgumentException, IOException{

		// Chooses the Wi-Fi or mobile validity check from usesWifi(). The result is then combined
		// with isWifiEnabled(), so even the mobile path needs isWifiEnabled() to return true.
		boolean isUseChannelValid = usesWifi() ? isWifiValid() : isMobileValid();
		boolean isWifiEnabled = isWifiEnabled() && isUseChannelValid;
		
		// Returns without a request, leaving statusCode, reasonPhrase and the response fields as
		// they were.
		if(requireWifi && !isWifiEnabled){
			KandyLog.d(TAG, "excecute:  wifi is not activated and valid ! returning");
			return;
		}
		
		DefaultHttpClient httpClient;
		KandyLog.d(TAG,"excecute:  url:"+ url);
		
		// Can only be null with the no-argument constructor unless a subclass assigns it.
		if(null == url){
			throw new IllegalArgumentException("you must set url before calling execute"); 
		}
		
		// Pinning takes precedence: when it is enabled, ignoreCertificate has no effect.
		boolean isCertificatePinningEnabled = CertificatePinningSettings.getInstance().isCertificatePinningEnabled();
		if(isCertificatePinningEnabled){
			KandyLog.d(TAG, "excecute: isCertificatePinningEnabled: " + isCertificatePinningEnabled);
			String[] sslCerts = KandyCore.getInstance().getNetworkClient().getSslCertificates();
			/******* SSL Pinned Client ********/
			try {
				httpClient = PinnedHttpClientFactory.createHttpClient(sslCerts, url);
			} catch (UnrecoverableKeyException e) {
				KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
				// Each client-creation failure sets 6410 and returns instead of throwing, so
				// callers must check the status code.
				statusCode = 6410;
				reasonPhrase = e.getLocalizedMessage();
				return;
			} catch (KeyManagementException e) {
				KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
				statusCode = 6410;
				reasonPhrase = e.getLocalizedMessage();
				return;
			} catch (NoSuchAlgorithmException e) {
				KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
				statusCode = 6410;
				reasonPhrase = e.getLocalizedMessage();
				return;
			} catch (KeyStoreException e) {
				KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
				statusCode = 6410;
				reasonPhrase = e.getLocalizedMessage();
				return;
			} 

		}
		else {
			if(ignoreCertificate){
				KandyLog.d(TAG, "excecute: ignoreCertificate: " + ignoreCertificate);
				httpClient = createTrustAllClient();
			} else {
				KandyLog.d(TAG, "excecute: useDefaultHttpClient: true");
				httpClient = new DefaultHttpClient();
			}
			
		}
		


		// Connect timeout is 3000 ms and read timeout is timeoutMillis (30000 ms by default);
		// these params replace the client's own.
		final BasicHttpParams params = new BasicHttpParams();
		final int timeoutConnectionMillis = 3000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnectionMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);
		httpClient.setParams(params);

		HttpUriRequest httpRequest = null;
		// A null method or "GET" in any case gives a GET; POST, PUT and DELETE are matched
		// case-insensitively, and any other value throws.
		if(method!=null && !method.equalsIgnoreCase("GET")){		
			if(method.equalsIgnoreCase("POST")){
				httpRequest = new HttpPost(url.toString());
				if (entity !=null) {
					((HttpPost)httpRequest).setEntity(entity);
				}
				// A non-empty body overrides an entity set earlier. For example, an entity plus
				// body "x" sends "x" as UTF-8 text.
				if (null != body && body.length() > 0) {
					try {
						((HttpPost)httpRequest).setEntity(new StringEntity(body, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);

					}
					KandyLog.d(TAG, "excecute:  body:" + body);
				}
			}
			else if(method.equalsIgnoreCase("PUT")){
				httpRequest = new HttpPut(url.toString());	
				if (null != body && body.length() > 0){
					try {
						((HttpPut)httpRequest).setEntity(new StringEntity( body, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
					}
					KandyLog.d(TAG, "excecute:  body:" + body);
				}
			}
			else if(method.equalsIgnoreCase("DELETE")){
				httpRequest = new HttpDelete(url.toString());		
			}
			else throw new IllegalArgumentException("HttpClientWrapper - currntly only support for GET and POST");		
		}	
		else{
			httpRequest = new HttpGet(url.toString());
		}

		// The HashMap gives no fixed header order, and each key appears once because addHeader2
		// replaces duplicates.
		if(headers!=null){
			String key = "";
			Iterator<String> it = headers.keySet().iterator();
			while(it.hasNext()){
				key=it.next();
				httpRequest.addHeader(key, headers.get(key));			
			}
		}

		int ResponseCode;
		String mResponseReason;
		try {
			// Only the three exception types below are caught; any other IOException from sending
			// or reading propagates to the caller.
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity resEntity = response.getEntity();

			ResponseCode = response.getStatusLine().getStatusCode();   
			mResponseReason = response.getStatusLine().getReasonPhrase();
			statusCode = ResponseCode;
			reasonPhrase = mResponseReason;
			KandyLog.d(TAG, "excecute:  ResponseCode:" + ResponseCode + " mResponseReason:" + mResponseReason);
			

			if (resEntity != null) {    
				InputStream stream = resEntity.getContent();

				// Only media GET responses are streamed; streamed is never reset to false, so a
				// reused instance keeps the flag.
				if (isBinaryEntity(resEntity)) {
					streamed = true;
					responseStream = stream;
					contentLength = resEntity.getContentLength();

				} else {
					// The text is read to the end and both stream and reader are closed, so
					// nothing is left open in this branch.
					responseBody = readStream(stream);
					KandyLog.d(TAG, "excecute:  ResponseBody:" + responseBody);
				}

			}

		} catch (SSLPeerUnverifiedException peerException){
			// SSLPeerUnverifiedException is an IOException; catching it here turns a failed peer
			// check into status 6410 instead of an exception.
			KandyLog.e(TAG, "excecute: SSLPeerUnverifiedException: " + peerException.getLocalizedMessage(), peerException);
			statusCode = 6410;
			reasonPhrase = peerException.getLocalizedMessage();			
		} catch (ClientProtocolException e) {
			KandyLog.e(TAG, "excecute: ClientProtocolException: " +  e.getLocalizedMessage(), e);
			// ClientProtocolException is also an IOException and is turned into status 1409 here;
			// IllegalStateException below becomes 1408.
			statusCode = 1409;
			reasonPhrase = e.getLocalizedMessage();	
			e.printStackTrace();

		} catch (IllegalStateException e) {
			KandyLog.e(TAG, "excecute: IllegalStateException: " + e.getLocalizedMessage(), e);
			statusCode = 1408;
			reasonPhrase = e.getLocalizedMessage();	
			e.printStackTrace();

		} 
	}
	
	/**
	 * Create HTTP client with its own HTTPS scheme registered on the url port (443 when none
	 * is given), using the platform's certificate and host name verification.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private DefaultHttpClient createTrustAllClient() {
		// This verifier is what TrustAllSocketFactory calls on each layered socket.
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		DefaultHttpClient client = new DefaultHttpClient();

		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory;
		try {
			// Loading with null arguments creates an empty key store; it is only passed to the
			// superclass constructor.
			final KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			socketFactory = new TrustAllSocketFactory(trusted);
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			// The port written in the URL is registered; with no explicit port, getPort()
			// returns -1 and the standard https port is used instead.
			registry.register(new Scheme("https", socketFactory, url.getPort() == -1 ? 443 : url.getPort()));
		} catch (Exception e) {
			// On failure no scheme is registered, but a client is still returned and fails when
			// the request is sent.
			KandyLog.e(TAG, "getDefaultHttpClientIgnoreCertificate: " + e.getLocalizedMessage(), e);
		}

		// Only the https scheme is in this registry, and a single-connection manager serves one
		// connection at a time.
		SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
		DefaultHttpClient safeClient = new DefaultHttpClient(mgr, client.getParams());

		return safeClient;
	}
	
	public void setMethod(HttpMethod method){
		// Stores the enum's text; execute() compares it case-insensitively against GET, POST, PUT
		// and DELETE.
		this.method = method.toString();
	}
	
	public void addHeader2(String key, String value){
		// A second value for the same key replaces the first.
		if(null == headers){
			headers = new HashMap<String, String>();
		}
		headers.put(key,value);
	}

	/**
	 * @return the streamed
	 */
	public boolean isStreamed() {
		return streamed;
	}

	private boolean isBinaryEntity(HttpEntity entity) {

		// Any non-GET request or URL outside the media content path is treated as text, whatever
		// its content type.
		if (isMediaUrl() && isGetMethod()) {
			String entityValue = null;

			Header contentType = entity.getContentType();
			if (contentType != null) {
				entityValue = contentType.getValue();
			} else {
				return false;
			}

			if(entityValue == null){
				return false;
			}

			KandyMessageMediaItemType type;
			try {
				// First tries the Content-Type as an enum name, for example "image" becomes IMAGE;
				// any other value falls back to MediaUtils.mediaItemTypeOf.
				type = KandyMessageMediaItemType.valueOf(entityValue.toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				type = MediaUtils.mediaItemTypeOf(entityValue);
			}			
			// Only these five media types are streamed; any other result, null included, gives a
			// text read.
			if (type == KandyMessageMediaItemType.IMAGE ||
					type == KandyMessageMediaItemType.VIDEO ||
					type == KandyMessageMediaItemType.AUDIO ||
					type == KandyMessageMediaItemType.CONTACT ||
					type == KandyMessageMediaItemType.FILE) {
				return true;
			}
		}
		return false;

	}

	private boolean isMediaUrl() {
		// A substring match, so MediaTransferManager.CONTENT_URL may appear anywhere in the URL.
		return url != null && url.toString().contains(MediaTransferManager.CONTENT_URL);
	}

	private boolean isGetMethod() {
		// Mirrors execute(), where a null method also means GET.
		return method == null || method.equalsIgnoreCase("GET");
	}
	
	private String readStream(InputStream stream) {
		// Uses the platform default charset, not the response's declared one.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder builder = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n"; a read error returns
				// the text gathered so far.
				builder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here even though the reader close normally closes it too.
			try {
				reader.close();
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
	
	/**
	 * Together these four checks decide whether execute() may send the request at all.
	 */
	public abstract boolean usesWifi();
	public abstract boolean isWifiValid(); 
	public abstract boolean isMobileValid();
	public abstract boolean isWifiEnabled();

	
	/**
	 * Creates its sockets from its own TLS context, not the superclass's, and checks the host name
	 * on each layered socket.
	 */
	public class TrustAllSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// Null arguments make the context use the default key managers, trust managers and
			// random source.
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,UnknownHostException {
			// Wraps an existing connection in TLS for the given host; the verifier throws if the
			// host name does not match, so the socket is not returned.
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			if (sslSocket instanceof SSLSocket) {
				getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			}
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket; no host name check happens on this path.
			return sslContext.getSocketFactory().createSocket();
		}
	}



}
