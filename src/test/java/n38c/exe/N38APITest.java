/*
 * Exercises N38API against the local security server. It covers how the session id is taken from a
 * servlet request, how a mode cookie switches reads to the disk cache, which lookups read
 * classpath files, and how each item request echoes its argument and leaves a file in the cache
 * folder. Requests are Mockito mocks, so any getter that is not stubbed returns null.
 */
package n38c.exe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import n38.servidor.ServidorPruebas;

import org.apache.xpath.XPathAPI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class N38APITest {

    /**
     * Folder where item responses are expected as files named after the item type plus its
     * argument, for example itemSeguridadI4.xml.
     */
    private static final String CACHE = "c:/datos/n38/cache/";

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        ServidorPruebas.arrancar();
    }

    /**
     * Reads the valor text under the parametro with the given id, which is the shape the server
     * uses to echo request parameters. When no such node exists, the XPath string is empty.
     */
    private static String valor(Document xml, String id) throws Exception {
        return XPathAPI.eval(xml, "//parametro[@id='" + id + "']/valor").str();
    }

    /**
     * Cookies, the XLNetsIdSesion parameter, the request attribute and the session attribute can
     * each be null on their own. getSession always returns the same mocked session.
     */
    private static HttpServletRequest peticion(Cookie[] cookies, String parametro, String atributo, String atributoSesion) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpSession session = mock(HttpSession.class);
        when(request.getCookies()).thenReturn(cookies);
        when(request.getParameter("XLNetsIdSesion")).thenReturn(parametro);
        when(request.getAttribute("XLNetsIdSesion")).thenReturn(atributo);
        when(request.getSession()).thenReturn(session);
        when(session.getAttribute("XLNetsIdSesion")).thenReturn(atributoSesion);
        return request;
    }

    @Test
    public void sesionDeLasSeisCookiesOPorEsteOrdenDelParametroYLosAtributos() {
        // With all six cookies present, the global session cookie G1 is taken over both the
        // parameter P1 and the cookie n38UidSesion=u.
        Cookie[] seis = {new Cookie("n38UidSistemasXLNetS", "s"), new Cookie("n38Idioma", "es"), new Cookie("n38UidSesionGlobal", "G1"),
            new Cookie("n38DominioUid", "d"), new Cookie("n38UidSesion", "u"), new Cookie("n38EuskadiOMA", "o")};
        assertArrayEquals(new String[] {"G1"}, new N38API(peticion(seis, "P1", null, null)).n38ItemSesion("n38UidSesion"));
        Cookie[] sola = {new Cookie("n38UidSesionGlobal", "G1")};
        // A lone n38UidSesionGlobal cookie is not enough, so the parameter P1 is taken, ahead of
        // the attribute A1.
        assertArrayEquals(new String[] {"P1"}, new N38API(peticion(sola, "P1", "A1", null)).n38ItemSesion("n38UidSesion"));
        // With no cookies and no parameter, the request attribute A1 is taken before the session
        // attribute H1. Without A1, H1 is the last choice.
        assertArrayEquals(new String[] {"A1"}, new N38API(peticion(null, null, "A1", "H1")).n38ItemSesion("n38UidSesion"));
        assertArrayEquals(new String[] {"H1"}, new N38API(peticion(null, null, null, "H1")).n38ItemSesion("n38UidSesion"));
    }

    @Test
    public void cookieDeModoDosRespondeDesdeLaCacheEnDisco() throws Exception {
        // The file is written before the call, so the disco element in the result shows the
        // response was read from disk rather than fetched.
        File fichero = new File(CACHE + "itemSeguridadI1.xml");
        fichero.getParentFile().mkdirs();
        Files.write(fichero.toPath(), "<n38><disco/></n38>".getBytes("UTF-8"));
        // A simulacionN38modoOperacion cookie with value 2 selects disk mode for this API
        // instance.
        Cookie[] modo = {new Cookie("simulacionN38modoOperacion", "2")};
        Document xml = new N38API(peticion(modo, "P1", null, null)).n38ItemSeguridad("I1");
        assertEquals(1, xml.getElementsByTagName("disco").getLength());
    }

    @Test
    public void autorizacionYOrganizacionSonLosFicherosDelClasspath() {
        N38API api = new N38API("S9");
        // Code 01 and structure X have matching classpath files whose root text is A01 and X.
        // Codes without a file give null instead of an exception.
        assertEquals("A01", api.n38ItemObtenerAutorizacion("01").getDocumentElement().getTextContent());
        assertEquals("X", api.n38ItemOrganizacion(new N38Estructura("X")).getDocumentElement().getTextContent());
        assertNull(api.n38ItemObtenerAutorizacion("99"));
        assertNull(api.n38ItemOrganizacion(new N38Estructura("Y")));
    }

    @Test
    public void sesionLlevaElIdDeSesion() throws Exception {
        assertEquals("S2", valor(new N38API("S2").n38ItemSesion(), "n38UidSesion"));
    }

    @Test
    public void parametroDeSesionDaSusValoresONull() {
        N38API api = new N38API("S3");
        assertArrayEquals(new String[] {"S3"}, api.n38ItemSesion("n38UidSesion"));
        // An unknown parameter name yields null, not an empty array.
        assertNull(api.n38ItemSesion("noExiste"));
    }

    @Test
    public void itemsLlevanElParametroPedidoYSeGuardanEnDisco() throws Exception {
        N38API api = new N38API("S4");
        // Each item call sends its argument under a fixed parameter id, which the server echoes
        // back.
        assertEquals("I4", valor(api.n38ItemSeguridad("I4"), "OBJSEGURIDAD"));
        assertEquals("G5", valor(api.n38ItemGrupoPuestos("G5"), "GRUPOPUESTOS"));
        assertEquals("P6", valor(api.n38ItemPuestoGrupos("P6"), "PUESTO"));
        assertEquals("P7", valor(api.n38ItemObtenerPuestos("P7"), "PUESTOS"));
        assertEquals("P8", valor(api.n38ItemObtenerPersonas("P8"), "PERSONAS"));
        // Each expected file name is the item type followed by the argument, so every call above
        // must have left its response in CACHE.
        String[] ficheros = {"itemSeguridadI4", "grupoPuestosG5", "puestoGruposP6", "obtenerPuestosP7", "obtenerPersonasP8"};
        for (int i = 0; i < ficheros.length; i++) {
            assertTrue(ficheros[i], new File(CACHE + ficheros[i] + ".xml").isFile());
        }
    }
}
