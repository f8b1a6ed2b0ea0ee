/*
 * Checks that the disk-cache mode returns what the normal and proxy modes stored, and that it
 * refuses entries that were never stored or that lie outside the cache folder.
 */
package n38.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import n38.servidor.ServidorPruebas;
import n38.utils.exception.SimulacionN38CacheException;

import org.apache.xpath.XPathAPI;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimulacionN38ServiceTest
{
	@BeforeClass
	public static void arrancarServidor() throws Exception
	{
		ServidorPruebas.arrancar();
	}

	@Test
	public void modoDiscoDaLoQueGuardaronLosModosNormalYProxy() throws Exception
	{
		int[] modos = { SimulacionN38Service.MODO_NORMAL, SimulacionN38Service.MODO_PROXY };
		for (int i = 0; i < modos.length; i++)
		{
			// The puesto carries the mode's number, for example P12-<mode>, so each disk read must
			// find the entry that this mode just stored, not the other mode's entry.
			String puesto = "P12-" + modos[i];
			SimulacionN38Service.getInstance(modos[i]).n38ItemObtenerPuestos("S12", puesto);
			assertEquals(puesto, XPathAPI.eval(SimulacionN38Service.getInstance(SimulacionN38Service.MODO_CACHE_DISCO).n38ItemObtenerPuestos("S12", puesto), "//parametro[@id='PUESTOS']/valor").str());
		}
	}

	@Test
	public void modoDiscoRechazaLoQueFaltaYLoQueSaleDeLaCarpeta() throws Exception
	{
		assertThrows(SimulacionN38CacheException.class, () -> SimulacionN38Service.getInstance(SimulacionN38Service.MODO_CACHE_DISCO).n38ItemObtenerPuestos("S12", "NoGuardado"));
		// x.xml is written one level above c:/datos/n38/cache, so the lookup with ".." must fail
		// even though that file exists, and not merely for lack of a file.
		new File("c:/datos/n38/cache").mkdirs();
		Files.write(new File("c:/datos/n38/x.xml").toPath(), "<n38/>".getBytes("UTF-8"));
		assertThrows(SimulacionN38CacheException.class, () -> SimulacionN38Cache.getInstance().getFromDisk("..", "/x"));
	}
}
