/*
 * Checks that the handler takes the application token from the security server started by
 * ServidorPruebas, and that destroying the handler's cache empties the shared cache. The server is
 * started once in the class setup, before any test runs.
 */
package n38.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import n38.servidor.ServidorPruebas;
import n38.utils.exception.SimulacionN38CacheException;

import org.apache.xpath.XPathAPI;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimulacionN38HandlerTest
{
	@BeforeClass
	public static void arrancarServidor() throws Exception
	{
		ServidorPruebas.arrancar();
	}

	@Test
	public void tokenAplicacionEsLaRespuestaDelServidorParaElCodigo() throws Exception
	{
		// The server echoes each request parameter as a parametro element, so finding APLICACION
		// with value A14 shows the code was sent in the request.
		assertTrue(SimulacionN38Handler.getTokenAplicacion("A14").contains("<parametro id=\"APLICACION\"><valor>A14</valor></parametro>"));
		assertEquals("A14", XPathAPI.eval(SimulacionN38Handler.getInstance().n38ItemTokenAplicacion("A14"), "//parametro[@id='APLICACION']/valor").str());
	}

	@Test
	public void destruirCacheXLNetsQuitaLoAnadido()
	{
		SimulacionN38Cache cache = SimulacionN38Cache.getInstance();
		Object recurso = new Object();
		cache.add(SimulacionN38Cache.RECURSO_TOKEN_APLICACION, "A13", recurso);
		assertSame(recurso, cache.get(SimulacionN38Cache.RECURSO_TOKEN_APLICACION, "A13"));
		SimulacionN38Handler.destruirCacheXLNets();
		// Once the cache is destroyed, a lookup of the same key throws instead of returning null.
		assertThrows(SimulacionN38CacheException.class, () -> cache.get(SimulacionN38Cache.RECURSO_TOKEN_APLICACION, "A13"));
	}
}
