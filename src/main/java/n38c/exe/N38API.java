/*
 * Stands in for the N38 client API on top of SimulacionN38Service. A request-based instance reads
 * the access mode from the simulacionN38modoOperacion cookie. It resolves the session id from
 * XLNets cookies, request parameters, request attributes or the HTTP session. A string-based
 * instance takes the id as given and keeps mode 0. Each item query passes the stored mode to
 * SimulacionN38Service.getInstance(int) on every call, because the service's mode is shared and
 * reset by other callers; authorization and organization queries instead parse XML resources whose
 * names are built from the argument.
 */
package n38c.exe;

import es.ejie.frmk.control.arranque.Q70GestorArranqueConfiguracionServidor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import n38.utils.SimulacionN38NetUtils;
import n38.utils.SimulacionN38Service;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que simula el API de N38.
 */
public class N38API {

    /**
     * Null for instances built from a String or Document; only the request constructor sets it,
     * and the id and cookie helpers read it.
     */
    private HttpServletRequest request;
    private String idSesion;
    /**
     * Stays 0, which SimulacionN38Service treats as MODO_NORMAL, when no mode cookie is set or the
     * String or Document constructor is used.
     */
    private int modoOperacion;
    private String rutaXmlSesionUsuario;
    private HashMap mapaFinal;
	private static final Log log = LogFactory.getLog( N38API.class );

    private static final List aplicacionesSimuladas = new ArrayList();
    static {
        aplicacionesSimuladas.add("V55");
        aplicacionesSimuladas.add("V56");
    }

    // -----------------------------------------------------------------------------------------------
    // PUBLIC SECTION ------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------

    public N38API (String xlnetsIdSesion){
		// Logs only whether an id arrived, not its value; a null id is accepted and stored.
		log.debug("ID session " + (xlnetsIdSesion != null ? "recibido" : null));
        idSesion = xlnetsIdSesion;
        request = null;
    }

    public N38API (HttpServletRequest req){
        request = req;
        // A blank or missing cookie leaves the mode at 0; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of the constructor.
        String modoOp = this.obtenerModoOperacionFromCookies();
        if(StringUtils.isNotBlank(modoOp)){
			modoOperacion = Integer.parseInt(modoOp);
        }

        idSesion = this.obtenerIdSesionXLNets();
    }

	/**
	 * Ignores the document: idSesion stays null and the mode 0, so item queries run with a null
	 * session id.
	 */
	public N38API (Document xml){
		request = null;
	}

    public Document n38ItemSeguridad(String itemSeguridad) {
		log.debug("N38API.n38ItemSeguridad()" + itemSeguridad);    	
    	// Passing modoOperacion on each call re-sets the shared service mode, which a plain
    	// getInstance() elsewhere would have reset to MODO_NORMAL.
    	return SimulacionN38Service.getInstance(modoOperacion).n38ItemSeguridad( idSesion, itemSeguridad );
    }

    public Document n38ItemGrupoPuestos(String parametro) {
		log.debug("N38API.n38ItemGrupoPuestos()" + parametro);
        return SimulacionN38Service.getInstance(modoOperacion).n38ItemGrupoPuestos( idSesion, parametro );
    }

    public Document n38ItemPuestoGrupos(String parametro) {
		log.debug("N38API.n38ItemPuestoGrupos()" + parametro);
    	return SimulacionN38Service.getInstance(modoOperacion).n38ItemPuestoGrupos( idSesion, parametro);
    }

    public Document n38ItemObtenerPuestos(String parametro) {
		log.debug("N38API.n38ItemObtenerPuestos()" + parametro);
        return SimulacionN38Service.getInstance(modoOperacion).n38ItemObtenerPuestos( idSesion, parametro );
    }

    public Document n38ItemObtenerPersonas(String parametro) {
		log.debug("N38API.n38ItemObtenerPersonas()" + parametro);
        return SimulacionN38Service.getInstance(modoOperacion).n38ItemObtenerPersonas( idSesion, parametro );
    }

    public Document n38ItemSesion() {
		log.debug("N38API.n38ItemSesion()");
        return SimulacionN38Service.getInstance(modoOperacion).n38ItemSesion( idSesion );
    }

    /**
     * Looks up a named parameter in the session XML and returns one string per matching element,
     * or null when none match or the XPath evaluation fails.
     */
    public String [] n38ItemSesion(String parametro) {
		log.debug("N38API.n38ItemSesion(String)");
        Document xmlSesion = SimulacionN38Service.getInstance(modoOperacion).n38ItemSesion( idSesion );
    	StringBuffer xpathBuffer = new StringBuffer();
        // For parametro dni the expression is
        // /n38/elementos/elemento/parametro[normalize-space(@id)='dni'], so an id attribute
        // written with leading or trailing spaces still matches.
        xpathBuffer.append("/n38/elementos/elemento/parametro[normalize-space(@id)='").append(parametro).append("']");
    	String [] parametros = null;
    	try{
        	NodeList listaNodos = XPathAPI.selectNodeList(xmlSesion,xpathBuffer.toString());
	        int numNodos = listaNodos.getLength();
	        if (numNodos != 0) {
				parametros = new String[numNodos];
				for(int i = 0; i < numNodos; i++) {
				   Node nodo = listaNodos.item(i);
				   // Each matched parametro must have a child whose own first child holds the
				   // text; the value is read from that grandchild node.
				   parametros[i] = nodo.getFirstChild().getFirstChild().getNodeValue();
				}
	        }else{
				log.error("No se ha podido obtener el parámetro "+ parametro + " del XML de Sesión");
			}
    	}catch(TransformerException e){
			log.error("Se ha producido un error al obtener el parametro " + parametro + "del XML de Sesion");
			log.error(e);
    	}
		return parametros;
	}

    /**
     * The argument is appended to the resource name, so X gives n38c/exe/obtenerAutorizacionX.xml;
     * a resource that can't be read or parsed yields null.
     */
    public Document n38ItemObtenerAutorizacion(String autorizacion) {

        StringBuffer nombreFichero = new StringBuffer();
        nombreFichero.append("n38c/exe/obtenerAutorizacion");
        nombreFichero.append(autorizacion);
        nombreFichero.append(".xml");

        return getFichero(nombreFichero.toString());

    }

    /**
     * The resource name is n38c/exe/organizacion followed by the structure's uid entry and .xml; a
     * null n38Estructura throws NullPointerException here.
     */
    public Document n38ItemOrganizacion(N38Estructura n38Estructura) {
        
        StringBuffer nombreFichero = new StringBuffer();
        nombreFichero.append("n38c/exe/organizacion");
        nombreFichero.append(n38Estructura.getUidEntrada());
        nombreFichero.append(".xml");
        
        return getFichero(nombreFichero.toString());

    }

    public Document n38ItemObtenerEdificios(String edificio) {
        throw new IllegalArgumentException("No implementado");
    }

    // -----------------------------------------------------------------------------------------------
    // PRIVATE SECTION -----------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------

    private String obtenerIdSesionXLNets(){
        // Obtenemos de las cookies el Id de Sesión
        Map mapaCookiesN38 = this.obtenerCookiesXLNEtsReal();

        // The lookup order is: first the global session cookie, used only when all six XLNets
        // cookies are present. Then it tries the request parameter, the request attribute and the
        // session attribute, each named XLNetsIdSesion. The first non-blank value wins, and null
        // means none was found.
        if(!mapaCookiesN38.isEmpty()){
            // Buscar "n38UidSesionGlobal" en las cookies
            String xlnetsIdSesion = (String)mapaCookiesN38.get("n38UidSesionGlobal");
            if(StringUtils.isNotBlank(xlnetsIdSesion)){
                return xlnetsIdSesion;
            }
        }

        // Buscar "XLNetsIdSesion" en la request
        String xlnetsIdSesion = request.getParameter("XLNetsIdSesion");
        if(StringUtils.isNotBlank(xlnetsIdSesion)){
            return xlnetsIdSesion;
        }

        //Buscar "XLNETsIdSesion" en los atributos de la request
        xlnetsIdSesion = (String)request.getAttribute("XLNetsIdSesion");
        if(StringUtils.isNotBlank(xlnetsIdSesion)){
            return xlnetsIdSesion;
        }

        //Buscar "XLNETsIdSesion" en los atributos de la session
        if(StringUtils.isBlank(xlnetsIdSesion)){
            // getSession() without arguments creates a session when none exists, so this lookup
            // can start a new HTTP session.
            HttpSession session = request.getSession();
            if(session != null){
                xlnetsIdSesion = (String)request.getSession().getAttribute("XLNetsIdSesion");
            }
        }
        if(StringUtils.isNotBlank(xlnetsIdSesion)){
             return xlnetsIdSesion;
        }

        return null;
    }

    /**
     * All-or-nothing: the map is filled only when every one of the six XLNets cookies is
     * non-blank; otherwise it comes back empty and the id lookup falls back to the request.
     */
    private Map obtenerCookiesXLNEtsReal() {
        Map mapaCookiesN38 = new HashMap();

        String n38UidSistemasXLNetS = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38UidSistemasXLNetS");
        String n38Idioma = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38Idioma");
        String n38UidSesionGlobal = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38UidSesionGlobal");
        String n38DominioUid = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38DominioUid");
        String n38UidSesion = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38UidSesion");
        String n38EuskadiOMA = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38EuskadiOMA");

        if(StringUtils.isNotBlank(n38UidSistemasXLNetS)
                && StringUtils.isNotBlank(n38Idioma)
                 && StringUtils.isNotBlank(n38UidSesionGlobal)
                  && StringUtils.isNotBlank(n38DominioUid)
                   && StringUtils.isNotBlank(n38UidSesion)
                    && StringUtils.isNotBlank(n38EuskadiOMA)){

            mapaCookiesN38.put("n38UidSistemasXLNetS", n38UidSistemasXLNetS);
            mapaCookiesN38.put("n38Idioma", n38Idioma);
            mapaCookiesN38.put("n38UidSesionGlobal", n38UidSesionGlobal);
            mapaCookiesN38.put("n38DominioUid", n38DominioUid);
            mapaCookiesN38.put("n38UidSesion", n38UidSesion);
            mapaCookiesN38.put("n38EuskadiOMA", n38EuskadiOMA);
        }
        return mapaCookiesN38;
    }

    private Map obtenerCookiesSimulacion() {
        Map mapaCookiesN38 = new HashMap();

        String n38UidSistemasXLNetS = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38UidSistemasXLNetS");
        String n38Idioma = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38Idioma");
        String n38UidSesionGlobal = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38UidSesionGlobal");
        String n38DominioUid = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38DominioUid");
        String n38UidSesion = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38UidSesion");
        String n38EuskadiOMA = SimulacionN38NetUtils.getInstance().getValorCookie(request, "n38EuskadiOMA");

        if(StringUtils.isNotBlank(n38UidSistemasXLNetS)){
            mapaCookiesN38.put("n38UidSistemasXLNetS", n38UidSistemasXLNetS);
        }
        if(StringUtils.isNotBlank(n38Idioma)){
            mapaCookiesN38.put("n38Idioma", n38Idioma);
        }
        if(StringUtils.isNotBlank(n38UidSesionGlobal)){
            mapaCookiesN38.put("n38UidSesionGlobal", n38UidSesionGlobal);
        }
        if(StringUtils.isNotBlank(n38DominioUid)){
            mapaCookiesN38.put("n38DominioUid", n38DominioUid);
        }
        if(StringUtils.isNotBlank(n38UidSesion)){
            mapaCookiesN38.put("n38UidSesion", n38UidSesion);
        }
        if(StringUtils.isNotBlank(n38EuskadiOMA)){
            mapaCookiesN38.put("n38EuskadiOMA", n38EuskadiOMA);
        }
        return mapaCookiesN38;
    }

    private String obtenerModoOperacionFromCookies(){

        // Returns the raw cookie value; parsing and the blank check happen in the request
        // constructor.
        return SimulacionN38NetUtils.getInstance().getValorCookie(request, "simulacionN38modoOperacion");

    }

    /**
     * Parses the named resource and retries once with a new factory and a fresh stream. Only the
     * second failure is logged, and null is returned when both attempts fail.
     */
    private Document getFichero(String nombre) {
        Document document = null;

        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            document = factory.newDocumentBuilder().parse(Q70GestorArranqueConfiguracionServidor.getResourceAsStream(nombre));
        } catch (Exception e){
            // Lo intentamos otra vez...
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                document = factory.newDocumentBuilder().parse(Q70GestorArranqueConfiguracionServidor.getResourceAsStream(nombre));
            } catch (Exception e1) {
				log.error(e1);
            }
        }

        return document;
    }

    private String getRutaXMLSesion() {
        if(this.rutaXmlSesionUsuario == null){
            this.rutaXmlSesionUsuario = N38SesionesUsuarios.getRutaXmlSesionUsuario();
        }

        return this.rutaXmlSesionUsuario;
    }
    
}
