package n38.servidor;

import java.net.URL;

/**
 * Arranca una sola vez, dentro de las pruebas, el servidor de seguridad de stubs/ en el puerto
 * de n38.url.
 */
public class ServidorPruebas
{
	private static boolean arrancado = false;

	public static synchronized void arrancar() throws Exception
	{
		// The flag plus synchronized stop several test classes from binding the same port twice.
		if (!arrancado)
		{
			// n38.url must be set. Only its port is used, and the server binds 127.0.0.1.
			ServidorN38.main(new String[] { String.valueOf(new URL(System.getProperty("n38.url")).getPort()) });
			arrancado = true;
		}
	}
}
