package n38c.exe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import n38.servidor.ServidorPruebas;

import org.apache.xpath.XPathAPI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class N38APITest {

    private static final String CACHE = "c:/datos/n38/cache/";

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        ServidorPruebas.arrancar();
    }

    private static String valor(Document xml, String id) throws Exception {
        return XPathAPI.eval(xml, "//parametro[@id='" + id + "']/valor").str();
    }

    @Test
    public void sesionLlevaElIdDeSesion() throws Exception {
        assertEquals("S2", valor(new N38API("S2").n38ItemSesion(), "n38UidSesion"));
    }

    @Test
    public void parametroDeSesionDaSusValoresONull() {
        N38API api = new N38API("S3");
        assertArrayEquals(new String[] {"S3"}, api.n38ItemSesion("n38UidSesion"));
        assertNull(api.n38ItemSesion("noExiste"));
    }

    @Test
    public void itemsLlevanElParametroPedidoYSeGuardanEnDisco() throws Exception {
        N38API api = new N38API("S4");
        assertEquals("I4", valor(api.n38ItemSeguridad("I4"), "OBJSEGURIDAD"));
        assertEquals("G5", valor(api.n38ItemGrupoPuestos("G5"), "GRUPOPUESTOS"));
        assertEquals("P6", valor(api.n38ItemPuestoGrupos("P6"), "PUESTO"));
        assertEquals("P7", valor(api.n38ItemObtenerPuestos("P7"), "PUESTOS"));
        assertEquals("P8", valor(api.n38ItemObtenerPersonas("P8"), "PERSONAS"));
        String[] ficheros = {"itemSeguridadI4", "grupoPuestosG5", "puestoGruposP6", "obtenerPuestosP7", "obtenerPersonasP8"};
        for (int i = 0; i < ficheros.length; i++) {
            assertTrue(ficheros[i], new File(CACHE + ficheros[i] + ".xml").isFile());
        }
    }
}
