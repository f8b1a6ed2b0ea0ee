package n38.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import n38.utils.exception.SimulacionN38UtilsException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Utilidades para crear, consultar y escribir documentos XML.
 */
public class SimulacionN38XmlUtils
{
	private static final Log log = LogFactory.getLog(SimulacionN38XmlUtils.class);

	/**
	 * Crea un documento a partir de un stream, que se cierra al terminar.
	 * @param inputStream - Stream con el XML.
	 * @return Document - Documento creado, o null si el XML no ha podido leerse.
	 */
	public static Document fncCrearDoc(InputStream inputStream)
	{
		try
		{
			// The stream is closed in finally even when parsing fails and null is returned; an
			// error on closing is only logged.
			return fncCrearDoc(new InputSource(inputStream));
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (IOException evento)
			{
				log.error(evento);
			}
		}
	}

	/**
	 * Crea un documento a partir de un texto XML.
	 * @param xml - Texto del XML.
	 * @return Document - Documento creado, o null si el XML no ha podido leerse.
	 */
	public static Document fncCrearDoc(String xml)
	{
		// A null xml makes the StringReader throw NullPointerException before the parse, rather
		// than giving null.
		return fncCrearDoc(new InputSource(new StringReader(xml)));
	}

	private static Document fncCrearDoc(InputSource inputSource)
	{
		try
		{
			// The default factory is not namespace aware. Any parse or setup error is logged and
			// becomes null, so callers must check the result.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
		}
		catch (Exception evento)
		{
			log.error("No se ha podido crear el documento XML", evento);
			return null;
		}
	}

	/**
	 * Selecciona los nodos de un texto XML que cumplen una expresion XPath.
	 * @param xml - Texto del XML.
	 * @param xpath - Expresion XPath.
	 * @return NodeList - Nodos seleccionados.
	 */
	public static NodeList selectNodeList(String xml, String xpath) throws TransformerException
	{
		return XPathAPI.selectNodeList(fncCrearDoc(xml), xpath);
	}

	/**
	 * Escribe un documento en un fichero, creando las carpetas que falten. Se escribe a traves de
	 * un FileOutputStream porque el transformer tomaria "c:" de la ruta por un esquema de URI.
	 * @param xml - Documento a escribir.
	 * @param ruta - Ruta del fichero.
	 */
	public static void writeXmlFile(Document xml, String ruta)
	{
		File fichero = new File(ruta);
		// A bare file name has no parent, so no folder is made. A failed mkdirs is not checked and
		// shows up when the file is opened.
		if (fichero.getParentFile() != null)
			fichero.getParentFile().mkdirs();
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(fichero);
			try
			{
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(fileOutputStream));
			}
			finally
			{
				// The stream is closed even when the transform fails, so the file is not left
				// open.
				fileOutputStream.close();
			}
		}
		catch (Exception evento)
		{
			// The cause is only logged; the thrown exception carries just the message.
			log.error("No se ha podido escribir el fichero " + ruta, evento);
			throw new SimulacionN38UtilsException("No se ha podido escribir el fichero " + ruta);
		}
	}
}
