/*
 * Stand-in: sustituye al servidor de seguridad, que no se alcanza desde aqui. No guarda nada:
 * a cada peticion bajo /n38a/ responde un documento n38 hecho con lo que la peticion trae (sus
 * cookies, los parametros de la URL y los de un POST). Tambien atiende peticiones con URL
 * absoluta, asi que sirve de proxy para las pruebas.
 * Se arranca con: java -cp "target/classes:target/dependency/*" n38.servidor.ServidorN38 PUERTO
 */
package n38.servidor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServidorN38
{
	/**
	 * Arranca el servidor en 127.0.0.1 y en el puerto indicado.
	 * @param args - El puerto.
	 */
	public static void main(String[] args) throws IOException
	{
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		servidor.createContext("/n38a/", new HttpHandler()
		{
			public void handle(HttpExchange intercambio) throws IOException
			{
				responder(intercambio);
			}
		});
		servidor.start();
	}

	private static void responder(HttpExchange intercambio) throws IOException
	{
		URI uri = intercambio.getRequestURI();
		String ruta = uri.getPath();
		StringBuffer xml = new StringBuffer("<n38><elementos><elemento subtipo=\"");
		xml.append(escapar(ruta.substring(ruta.lastIndexOf('/') + 1))).append("\">");
		anadirParametros(xml, intercambio.getRequestHeaders().getFirst("Cookie"), ";");
		anadirParametros(xml, uri.getRawQuery(), "&");
		if ("POST".equals(intercambio.getRequestMethod()))
			anadirParametros(xml, leer(intercambio.getRequestBody()), "&");
		xml.append("</elemento></elementos></n38>");

		byte[] respuesta = xml.toString().getBytes("UTF-8");
		intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		intercambio.sendResponseHeaders(200, respuesta.length);
		OutputStream salida = intercambio.getResponseBody();
		salida.write(respuesta);
		salida.close();
	}

	/**
	 * Anade un parametro por cada par nombre=valor del texto, tal como llegan.
	 */
	private static void anadirParametros(StringBuffer xml, String pares, String separador)
	{
		if (pares == null)
			return;
		String[] lista = pares.split(separador);
		for (int i = 0; i < lista.length; i++)
		{
			String par = lista[i].trim();
			if (par.length() == 0)
				continue;
			int igual = par.indexOf('=');
			String nombre = igual < 0 ? par : par.substring(0, igual);
			String valor = igual < 0 ? "" : par.substring(igual + 1);
			xml.append("<parametro id=\"").append(escapar(nombre)).append("\"><valor>").append(escapar(valor)).append("</valor></parametro>");
		}
	}

	private static String leer(InputStream entrada) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int leidos = entrada.read(buffer); leidos != -1; leidos = entrada.read(buffer))
			bytes.write(buffer, 0, leidos);
		return bytes.toString("UTF-8");
	}

	private static String escapar(String texto)
	{
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
