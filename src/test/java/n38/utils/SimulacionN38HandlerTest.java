package n38.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import n38.servidor.ServidorPruebas;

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
		assertTrue(SimulacionN38Handler.getTokenAplicacion("A14").contains("<parametro id=\"APLICACION\"><valor>A14</valor></parametro>"));
		assertEquals("A14", XPathAPI.eval(SimulacionN38Handler.getInstance().n38ItemTokenAplicacion("A14"), "//parametro[@id='APLICACION']/valor").str());
	}
}
