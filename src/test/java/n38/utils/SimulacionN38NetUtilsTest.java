/*
 * Sends a request through the local server used as an HTTP proxy and checks two things: the echoed
 * parameter, and that the JVM-wide proxy property is left as it was.
 */
package n38.utils;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import n38.servidor.ServidorPruebas;

import org.apache.xpath.XPathAPI;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimulacionN38NetUtilsTest
{
	@BeforeClass
	public static void arrancarServidor() throws Exception
	{
		ServidorPruebas.arrancar();
	}

	@Test
	public void peticionPorProxyDevuelveLaRespuestaYRestauraElProxyDelSistema() throws Exception
	{
		Map parametros = new HashMap();
		parametros.put("K", "V15");
		String puerto = String.valueOf(new URL(System.getProperty("n38.url")).getPort());
		// Setting a known proxyHost first lets the later assertion detect whether the call leaves
		// the system property changed.
		System.setProperty("http.proxyHost", "proxy.anterior");
		try
		{
			InputStream respuesta = SimulacionN38NetUtils.getInstance().realizarPeticionURL("http://seguridad.example/n38a/Proxy", Collections.EMPTY_MAP, parametros, "127.0.0.1", puerto);
			assertEquals("V15", XPathAPI.eval(SimulacionN38XmlUtils.fncCrearDoc(respuesta), "//parametro[@id='K']/valor").str());
			assertEquals("proxy.anterior", System.getProperty("http.proxyHost"));
		}
		finally
		{
			// Clearing in finally keeps the property from leaking into later tests in the same
			// JVM.
			System.clearProperty("http.proxyHost");
		}
	}
}
