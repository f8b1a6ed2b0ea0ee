/*
 * Performs HTTP GET requests for the handler and returns the response body as a stream. The URL is
 * built by appending the request map as a query string, and the HttpClient request is executed and
 * released. A URLConnection to the same URL, with the header map applied, then supplies the
 * returned stream. An optional proxy is applied through JVM-wide system properties inside a lock
 * and restored after connecting. It also offers a lookup of a cookie value by name from a servlet
 * request.
 */
package n38.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import n38.utils.exception.SimulacionN38UtilsException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;

public class SimulacionN38NetUtils 
{
	/**
	 * 10000 ms, that is 10 seconds, set only on the HttpClient request and not on the
	 * URLConnection.
	 */
	private static final int TIMEOUT_IN_MILLISECONDS = 10000; 
	private static SimulacionN38NetUtils instancia;
	
	private SimulacionN38NetUtils() {	}
	
	public static SimulacionN38NetUtils getInstance() 
	{
		if (SimulacionN38NetUtils.instancia == null) 
			SimulacionN38NetUtils.instancia = new SimulacionN38NetUtils();
		return SimulacionN38NetUtils.instancia;
	}
 
	/**
	 * Passes null for the request map and for both proxy values, so there is no query string and
	 * no proxy.
	 */
	public InputStream realizarPeticionURL(String ruta, Map headerProperties)	
	{
		return realizarPeticionURL(ruta, headerProperties, null, null, null);
	}

	public InputStream realizarPeticionURL(String ruta, Map headerProperties, Map requestProperties)	
	{
		return realizarPeticionURL(ruta, headerProperties, requestProperties, null, null);
	}

	public InputStream realizarPeticionURL(String ruta, Map headerProperties, Map requestProperties, String proxyHost, String proxyPort)	
	{
        HttpClient httpClient = null; //HTTP Client
        
        URLConnection urlConn = null;
        URL url = null; 
        InputStream result = null;

        try	{
        	boolean usarProxy;
        	// The proxy is used only when host and port are both non-blank. One of them alone is
        	// ignored.
        	if (StringUtils.isNotBlank(proxyHost) && StringUtils.isNotBlank(proxyPort))
        		usarProxy = true;
        	else
        		usarProxy = false;
        	
        	String rutaCompleta = this.addParamsToUrl(ruta, requestProperties);
    		httpClient = new HttpClient();
    		httpClient.setTimeout(SimulacionN38NetUtils.TIMEOUT_IN_MILLISECONDS);
    		HostConfiguration hostConfiguration = new HostConfiguration();
    		// A non-numeric port throws NumberFormatException, which the catches below do not
    		// handle.
    		if (usarProxy)
    			hostConfiguration.setProxy(proxyHost, Integer.parseInt(proxyPort));
    		httpClient.setHostConfiguration(hostConfiguration);    		
    		GetMethod getMethod = new GetMethod(rutaCompleta);
    		// The HttpClient response is not read. Its connection is released at once, and the
    		// stream returned comes from the URLConnection request below.
    		httpClient.executeMethod(getMethod);       
    		getMethod.releaseConnection();
            url = new URL(rutaCompleta);     
            urlConn = url.openConnection();
            // headerProperties must not be null, or addHeaders throws a NullPointerException.
            this.addHeaders(urlConn, headerProperties);
            if (usarProxy)
            {
        		// Se fija el proxy en las propiedades del sistema solo durante la conexion y despues se restauran
        		synchronized(System.getProperties())
            	{
            		// Saves the current JVM-wide proxy settings so the finally block can put them
            		// back. The lock keeps other code that locks on the same Properties from
            		// seeing them changed.
            		String systemProxySet = System.getProperties().getProperty("http.proxySet");
            		String systemProxyHost = System.getProperties().getProperty("http.proxyHost");
            		String systemProxyPort = System.getProperties().getProperty("http.proxyPort");

            		System.getProperties().put("http.proxySet", "true");
            		System.getProperties().put("http.proxyHost", proxyHost);
            		System.getProperties().put("http.proxyPort", proxyPort);
            		try {
            			urlConn.connect();
            		} finally {
            			// A setting that was blank or missing before is reset to "false" or "",
            			// not removed.
            			if (StringUtils.isNotBlank(systemProxySet))
            				System.getProperties().put("http.proxySet", systemProxySet);
            			else
            				System.getProperties().put("http.proxySet", "false");
            			if (StringUtils.isNotBlank(systemProxyHost))
            				System.getProperties().put("http.proxyHost", systemProxyHost);
            			else
            				System.getProperties().put("http.proxyHost", "");
            			if (StringUtils.isNotBlank(systemProxyPort))
            				System.getProperties().put("http.proxyPort", systemProxyPort);
            			else
            				System.getProperties().put("http.proxyPort", "");
            		}
            	}
            }
            else
            	urlConn.connect();
            // The caller owns this stream and must close it.
            result = urlConn.getInputStream();
        } catch (HttpException e) {
        	// Both checked failures become SimulacionN38UtilsException. It is thrown without a
        	// throws clause, so it must be unchecked.
        	throw new SimulacionN38UtilsException("No se a podido realizar una conexion correctamente");
		} catch(IOException e) {
			throw new SimulacionN38UtilsException("No se a podido realizar una conexion correctamente");
		}
		return result; 
	}
	
	/**
	 * Obtiene el valor de una cookie a partir del elemento HttpServletRequest
	 */
	public String getValorCookie(HttpServletRequest request, String nombreCookie)
	{
		String nombre;

		// Returns the value of the first cookie with a matching name. It returns null when the
		// request has no cookies or none matches, and also when nombreCookie is null, because
		// equals(null) is false.
		Cookie [] cookies = request.getCookies();
		if (cookies != null)
		{
			for(int i=0; i<cookies.length; i++)  
			{
				nombre=cookies[i].getName();
				if (nombre.equals(nombreCookie)) 
					return cookies[i].getValue();
			}
			return null;
		}
		return null;
	}	

	private String addParamsToUrl(String ruta, Map requestProperties)
	{
		StringBuffer rutaBuffer = new StringBuffer(ruta);

		// A null or empty map leaves the path unchanged, with no '?' added.
		if (requestProperties != null && !requestProperties.isEmpty())
		{
			rutaBuffer.append("?");
			Set keys = requestProperties.keySet();
			Collection values = requestProperties.values();
			boolean primera=true; 
			// Walks keys and values side by side and pairs each key with the value at the same
			// position in iteration.
			for (Iterator itKeys = keys.iterator(), itValues = values.iterator(); itKeys.hasNext();)
			{
				String strKey = (String)itKeys.next();
				String strValue = (String)itValues.next();
				if (!primera)
					rutaBuffer.append("&");
				else
					primera=false;
				rutaBuffer.append(strKey).append("=").append(strValue);
			}
		}
		return rutaBuffer.toString();
	}
	
	private void addHeaders(URLConnection urlConn, Map headerProperties)
	{
		// Each entry becomes a request property on the connection, and a repeated key replaces the
		// earlier value.
		Set keys = headerProperties.keySet();
		Collection values = headerProperties.values();
		for (Iterator itKeys = keys.iterator(), itValues = values.iterator(); itKeys.hasNext();)
		{
			String strKey = (String)itKeys.next();
			String strValue = (String)itValues.next();
			urlConn.setRequestProperty(strKey, strValue);
		}
	}
}
