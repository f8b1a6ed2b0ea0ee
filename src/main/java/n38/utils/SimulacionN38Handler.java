/*
 * Sends requests to the security servlets under the base address in n38.url and turns each answer
 * into a DOM document. Each lookup method follows the same sequence: put the session cookies into
 * a Cookie header, put the lookup id and a fixed action value into query parameters, call
 * SimulacionN38NetUtils, parse the stream with SimulacionN38XmlUtils, and replace any answer whose
 * root is not n38 with an empty n38 document. Application tokens are fetched separately by a
 * direct POST and kept in a static map shared by every caller. destruirCacheXLNets empties the
 * shared SimulacionN38Cache.
 */
package n38.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimulacionN38Handler {
	private static SimulacionN38Handler instancia = null;
    private static final Log log = LogFactory.getLog(SimulacionN38Handler.class);
	/**
	 * Maps an application code to its token text; nothing in this class removes an entry once it
	 * is stored.
	 */
	private static Map tokens = new HashMap(1);
	/**
	 * Parsed in place of any answer that fails esXmlValido, so callers get an empty n38 root
	 * instead of an unusable answer.
	 */
	private static String xmlBasico = "<n38></n38>";
	/**
	 * Direccion del servidor de seguridad: la propiedad de sistema n38.url.
	 */
	private static final String URL_N38 = System.getProperty("n38.url", "http://seguridad.example");

	private SimulacionN38Handler()
	{
        
	}

	public static SimulacionN38Handler getInstance()
	{
		if (instancia == null)
			instancia = new SimulacionN38Handler();

		return instancia;
	}
	
	/**
	 * Fetches at most once per code: a null from a failed fetch is stored as well, so containsKey
	 * is then true and later calls return null without a new request.
	 */
	public static String getTokenAplicacion(String codAplic)
	{
		if(!tokens.containsKey(codAplic))
		{
			tokens.put(codAplic, obtenerTokenAplicacion(codAplic));
		}
		
		return (String)tokens.get(codAplic);
	}
	
	public Document getXMLSesion(SimulacionN38SesionBean xlNetsSesionBean)
	{
		Map mapaParametrosHeader = new HashMap();

		// Forwards the caller's session cookies so that the servlet answers for that session.
		mapaParametrosHeader.put("Cookie", xlNetsSesionBean.getSesionCokies());
		
		Document xml;
		// Uses the two-argument overload, so the URL gets no query string and no proxy is used.
		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletSesionAPISesion.servPru", mapaParametrosHeader);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		// A null document or one whose root is not n38 is replaced by the fallback.
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);
		
		return xml;
	}
	
	public Document getItemSeguridad(SimulacionN38SesionBean xlNetsSesionBean, String itemSeguridad)
	{
		log.debug("XlnetsUtils.getItemSeguridad()");
		Map mapaParametrosHeader = new HashMap();
		Map mapaParametrosRequest = new HashMap();
		Document xml;

		mapaParametrosHeader.put("Cookie", xlNetsSesionBean.getSesionCokies());
		
		// These entries become the query string. Values are appended unencoded, so each '+'
		// reaches the server as written and a form-encoded reader takes it as a space.
		mapaParametrosRequest.put("OBJSEGURIDAD", itemSeguridad);
		mapaParametrosRequest.put("Seguridad", "Obtener+Seguridad");

		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletSeguridad.servPru", mapaParametrosHeader, mapaParametrosRequest);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);


		return xml;
	}
	
    /**
     * Runs the same cookie, request, parse and fallback sequence as getItemSeguridad against the
     * group-positions servlet, with the group id in GRUPOPUESTOS.
     */
    public Document n38ItemGrupoPuestos(SimulacionN38SesionBean xlNetsSesionBean, String grupoPuestos)
    {
		log.debug("XlnetsUtils.n38ItemGrupoPuestos()");
		Map mapaParametrosHeader = new HashMap();
		Map mapaParametrosRequest = new HashMap();
		Document xml;

		mapaParametrosHeader.put("Cookie", xlNetsSesionBean.getSesionCokies());
		
		mapaParametrosRequest.put("GRUPOPUESTOS", grupoPuestos);
		mapaParametrosRequest.put("GrupoPuestos", "Obtener+los+Puestos+del+Grupo+de+Usuarios");

		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletGrupoPuestos.servPru", mapaParametrosHeader, mapaParametrosRequest);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);


		return xml;
    }	

    /**
     * Runs the same sequence against the position-groups servlet, with the position id in PUESTO.
     */
    public Document n38ItemPuestoGrupos(SimulacionN38SesionBean xlNetsSesionBean, String puesto)
    {
		log.debug("XlnetsUtils.n38ItemPuestoGrupos()");
		Map mapaParametrosHeader = new HashMap();
		Map mapaParametrosRequest = new HashMap();
		Document xml;

		mapaParametrosHeader.put("Cookie", xlNetsSesionBean.getSesionCokies());
		
		mapaParametrosRequest.put("PUESTO", puesto);
		mapaParametrosRequest.put("Puesto", "+Obtener+los+Grupos+a+los+que+pertenece+el+Puesto");

		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletPuestoGrupos.servPru", mapaParametrosHeader, mapaParametrosRequest);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);


		return xml;
    }
    
    public Document n38ItemObtenerPuestos(SimulacionN38SesionBean xlNetsSesionBean, String puestos)
    {
		log.debug("XlnetsUtils.n38ItemPuestoGrupos()");
		Map mapaParametrosHeader = new HashMap();
		Map mapaParametrosRequest = new HashMap();
		Document xml;

		mapaParametrosHeader.put("Cookie", xlNetsSesionBean.getSesionCokies());
		
		mapaParametrosRequest.put("PUESTOS", puestos);
		mapaParametrosRequest.put("Puestos", "Obtener+Puestos");

		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletPuestos.servPru", mapaParametrosHeader, mapaParametrosRequest);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);


		return xml;
    }
    
    
    /**
     * Runs the same sequence against the persons servlet, with the ids in PERSONAS.
     */
    public Document n38ItemObtenerPersonas(SimulacionN38SesionBean xlNetsSesionBean, String personas)
    {
		log.debug("XlnetsUtils.n38ItemObtenerPersonas()");
		Map mapaParametrosHeader = new HashMap();
		Map mapaParametrosRequest = new HashMap();
		Document xml;

		mapaParametrosHeader.put("Cookie", xlNetsSesionBean.getSesionCokies());
		
		mapaParametrosRequest.put("PERSONAS", personas);
		mapaParametrosRequest.put("Personas", "Obtener+Personas");

		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletPersonas.servPru", mapaParametrosHeader, mapaParametrosRequest);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);


		return xml;
    }
    
    public Document n38ItemTokenAplicacion(String aplicacion)
    {
		log.debug("XlnetsUtils.n38ItemTokenAplicacion()");
		Map mapaParametrosRequest = new HashMap();
		Document xml;
		
		mapaParametrosRequest.put("APLICACION", aplicacion);
		mapaParametrosRequest.put("Login+Aplicacion", "Login+Aplicacion");

		// Passes an empty map rather than null because addHeaders iterates the header map without
		// a null check; no session cookie is sent for an application login.
		InputStream inputStream = SimulacionN38NetUtils.getInstance().realizarPeticionURL(URL_N38 + "/n38a/N38servletLoginAplicacion", Collections.EMPTY_MAP, mapaParametrosRequest);
		xml = SimulacionN38XmlUtils.fncCrearDoc(inputStream);
		if (!esXmlValido(xml))
			xml = SimulacionN38XmlUtils.fncCrearDoc(xmlBasico);


		return xml;
    }

	/**
	 * Accepts only a document whose root element is named n38. The instanceof test also turns a
	 * null document into false.
	 */
	private static boolean esXmlValido(Document xml) {
		log.debug("XlnetsUtils.esXmlValido()");

		try {
			if (!(xml instanceof Document))
				return false;
			// For example, "<n38><elementos/></n38>" yields one node and passes, while "<error/>"
			// yields none and fails.
			NodeList nodeList = XPathAPI.selectNodeList(xml, "/n38");
			if (nodeList.getLength() != 0)
				return true;
			else
				return false;
		} catch (TransformerException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Clears every entry stored through SimulacionN38Cache.add, for all callers, because that
	 * cache is static.
	 */
	public static void destruirCacheXLNets()
	{
		SimulacionN38Cache.getInstance().vaciar();
	}

	/*
	 * Devuelve un token de aplicación
	 * String codAplic codigo de la aplicacion
	 * tokenAplicacion
	 */
	private static String obtenerTokenAplicacion(String codAplic)
	{
		log.debug("XlnetsUtils.obtenerTokenAplicacion()");
		String tokenAplicacion = null;
	    HttpClient client = new HttpClient();
	    // Unlike the lookup methods, this sends the parameters as a POST form body through
	    // HttpClient rather than as a GET query string.
	    PostMethod method = new PostMethod(URL_N38 + "/n38a/N38servletLoginAplicacion");
	    
	    NameValuePair aplic = new NameValuePair("APLICACION", codAplic);
	    NameValuePair extra = new NameValuePair("Login+Aplicacion", "Login+Aplicacion");
	    
	    NameValuePair []parametros = {aplic, extra};
	    method.setRequestBody(parametros);
	    
	    try {
			int statusCode = client.executeMethod(method);
			// Any status other than 200, and any HttpException or IOException, leaves
			// tokenAplicacion null, and the caller stores that null.
			if (HttpStatus.SC_OK == statusCode) {
				InputStream stream = method.getResponseBodyAsStream();
				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader bufferedReader = new BufferedReader(reader);
				
				String linea = bufferedReader.readLine();
				StringBuffer buffer = new StringBuffer();
				// Lines are joined without separators: a body "abc" newline "def" gives the token
				// "abcdef".
				while(linea!=null){
					buffer.append(linea);
					linea = bufferedReader.readLine();
				}
				
				tokenAplicacion = buffer.toString();
				
				bufferedReader.close();
				reader.close();
				stream.close();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is released, and its body stream closed, whatever the status or error.
			method.releaseConnection();
		}

		return tokenAplicacion;
	}
	
	/*
	 * De un xml de sesión obtiene.
	 * Es aplicación?
	 */
	private static boolean isApplicationToken(String xml) {
                // Starts empty, so any failure below leaves a value that Boolean.valueOf reads as
                // false.
                String valorNodo="";
		NodeList selectNodeList;
		try {

			selectNodeList = SimulacionN38XmlUtils.selectNodeList(xml,
					"//n38/elementos/elemento[@subtipo=\"N38Sesion\"]/parametro[@id=\"n38crearsesionapp\"]/valor/text()");

			// When nothing matches, item(0) is null and getNodeValue throws a
			// NullPointerException, which the general catch swallows.
			Node node = selectNodeList.item(0);

			valorNodo = node.getNodeValue();

			log.debug(new StringBuffer("nodeValue: ").append(valorNodo).toString());

		} catch (TransformerException e1) {

		} catch (Exception e){

		}

		// True only when the text is "true", ignoring case. Any other text, or no value, gives
		// false.
		return Boolean.valueOf(valorNodo).booleanValue();

	}
}
