package n38.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import n38.utils.exception.SimulacionN38CacheException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Stored resources live in a static map, so every instance returned by getInstance sees the same
 * entries. Disk entries live under PATH_CACHE_DISCO, one XML file per resource.
 */
public class SimulacionN38Cache
{
	private static final Log log = LogFactory.getLog(SimulacionN38Cache.class);
	
	private static final String EXTENSION_XML = ".xml";
	private static final String PATH_CACHE_DISCO = "c:/datos/n38/cache/";

	
	public static final String RECURSO_XML_SESION = "xmlSesion";
	public static final String RECURSO_ITEM_SEGURIDAD = "itemSeguridad";	
	public static final String RECURSO_GRUPO_PUESTOS = "grupoPuestos";
	public static final String RECURSO_PUESTO_GRUPOS = "puestoGrupos";
	public static final String RECURSO_OBTENER_PUESTOS = "obtenerPuestos";
	public static final String RECURSO_OBTENER_PERSONAS = "obtenerPersonas";
	public static final String RECURSO_ITEM_TOKEN_APLICACION = "itemTokenAplicacion";
	public static final String RECURSO_TOKEN_APLICACION = "tokenAplicacion";
	
	/**
	 * Contenido/recursos de la cache.
	 * Aqui vamos a almacenar la informacion que ha sido recuperada de la infraestructura de XLNETS.
	 * La clave es la concatenacion del tipo de recurso y del identificador del recurso.
	 */
	private static final Map cacheXLNets = new HashMap();
	/**
	 * Objeto singleton de la clase.
	 */
	private static SimulacionN38Cache instancia = null;
	
	
	/**
	 * Constructor privado para la clase.  La clase es de tipo Singleton.
	 */
	private SimulacionN38Cache()
	{	}
	
	
	/**
	 * Obtiene una referencia a un bean del tipo de la clase con el objetivo de acceder a los   
	 * recursos que tenemos almacenados en cache. 
	 * @return SimulacionN38Cache - Objeto del tipo de la clase con el que podremos acceder a los  
	 * recursos que tenemos almacenados en cache.
	 */
	public static SimulacionN38Cache getInstance()
	{
		if (SimulacionN38Cache.instancia == null)
			SimulacionN38Cache.instancia = new SimulacionN38Cache();
		
		return SimulacionN38Cache.instancia;
	}

	
	/**
	 * Obtiene un recurso de la cache de XLNETS.
	 * @param tipoRecursoXLNets - Tipo de reecurso que queremos obtener del cache (Puesto, 
	 * grupo de puestos, etc...). No puede ser null.
	 * @param recursoXLNets - Identificador del recurso que queremos recuperar. No puede ser 
	 * null.
	 * @return Object - Recurso obtenido de la cache de XLNETS. Nunca es null: si el recurso no
	 * esta en la cache se lanza una SimulacionN38CacheException.
	 */
	public Object get (String tipoRecursoXLNets, String recursoXLNets)
	{
		if (StringUtils.isNotBlank(tipoRecursoXLNets) && StringUtils.isNotBlank(recursoXLNets))
		{
			// The key joins type and id with no separator; for example "puestoGrupos" plus "123"
			// gives "puestoGrupos123".
			Object obj = SimulacionN38Cache.cacheXLNets.get(tipoRecursoXLNets.concat(recursoXLNets));
			// add accepts a null value, and a null stored that way is reported here as a missing
			// resource.
			if (obj != null)
			{
				return obj;
			}
			else
			{
				log.error("El recurso solicitado no ha podido recuperarse de la cache");
				throw new SimulacionN38CacheException("El recurso solicitado no ha podido recuperarse de la cache");
			}
		}
		else
		{
			log.error("El tipo de recurso y el recurso indicado no pueden ser nulos ");
			throw new SimulacionN38CacheException("El tipo de recurso y el recurso indicado no pueden ser nulos ");
		}
	}
	
	
	/**
	 * Almacena un recurso en la cache de XLNETS.
	 * @param tipoRecursoXLNets - Tipo de reecurso que queremos almacenar en la cache (Puesto, 
	 * grupo de puestos, etc...). Si esta vacio no se almacena nada.
	 * @param recursoXLNets - Identificador del recurso que queremos almacenar. Si esta vacio 
	 * no se almacena nada.
	 * @param objXLNets - Recurso que queremos almacenar en la cache de XLNETS.
	 */
	public void add(String tipoRecursoXLNets, String recursoXLNets, Object objXLNets)
	{
		// A blank type or id is ignored without error, unlike get, getFromDisk and addToDisk,
		// which throw.
		if (StringUtils.isNotBlank(tipoRecursoXLNets) && StringUtils.isNotBlank(recursoXLNets))
			SimulacionN38Cache.cacheXLNets.put(tipoRecursoXLNets.concat(recursoXLNets), objXLNets);
	}

	
	/**
	 * Vacia la cache de XLNETS: se quitan todos los recursos almacenados con add.
	 */
	public void vaciar()
	{
		SimulacionN38Cache.cacheXLNets.clear();
	}

	
	/**
	 * Obtiene un recurso de la cache de XLNETS. almacenado en el disco.
	 * @param tipoRecursoXLNets - Tipo de reecurso que queremos obtener del cache (Puesto, 
	 * grupo de puestos, etc...). No puede ser null.
	 * @param recursoXLNets - Identificador del recurso que queremos recuperar. No puede ser 
	 * null.
	 * @return Document - Recurso obtenido del disco. Si no existe o no es un xml valido se
	 * lanza una SimulacionN38CacheException.
	 */
	public Document getFromDisk (String tipoRecursoXLNets, String recursoXLNets)
	{
		if (StringUtils.isNotBlank(tipoRecursoXLNets) && StringUtils.isNotBlank(recursoXLNets))
		{
			StringBuffer pathBuffer = new StringBuffer();
			// For example, "puestoGrupos" and "123" give c:/datos/n38/cache/puestoGrupos123.xml.
			pathBuffer.append(PATH_CACHE_DISCO).append(tipoRecursoXLNets).append(recursoXLNets).append(EXTENSION_XML);
			File fichero = new File(pathBuffer.toString());
			// The folder check rejects ids such as "../x" whose resolved path falls outside the
			// cache folder, even if that file exists.
			if (fichero.exists() && estaEnCarpetaCache(fichero))
			{
				try
				{
					FileInputStream fileInputStream = new FileInputStream (fichero);
					Document xml = SimulacionN38XmlUtils.fncCrearDoc(fileInputStream);
					// A null result from fncCrearDoc fails this instanceof test and ends in the
					// exception.
					if (xml instanceof Document)
						return xml;
					else
					{
						log.error("No se ha podido obtener un xml válido desde disco");
						throw new SimulacionN38CacheException("No se ha podido obtener un xml válido desde disco");						
					}
				}
				catch (IOException evento)
				{
					log.error("No se ha podido obtener un xml válido desde disco");
					throw new SimulacionN38CacheException("No se ha podido obtener un xml válido desde disco");
				}
			}
			else
			{
				log.error("No se ha podido obtener un xml válido desde disco");
				throw new SimulacionN38CacheException("No se ha podido obtener un xml válido desde disco");				
			}
		}
		else
		{
			log.error("El recurso solicitado no ha podido recuperarse de la cache");
			throw new SimulacionN38CacheException("El recurso solicitado no ha podido recuperarse de la cache");
		}
	}
	
	
	/**
	 * Almacena un recurso de la cache de XLNETS en el disco.
	 * @param tipoRecursoXLNets - Tipo de reecurso que queremos almacenar en la cache (Puesto, 
	 * grupo de puestos, etc...). No puede ser null.
	 * @param recursoXLNets - Identificador del recurso que queremos almacenar. No puede ser 
	 * null.
	 * @param objXLNets - Recurso que queremos almacenar en disco. Debe ser un Document.
	 */
	public void addToDisk(String tipoRecursoXLNets, String recursoXLNets, Object objXLNets)
	{
		if (StringUtils.isNotBlank(tipoRecursoXLNets) && StringUtils.isNotBlank(recursoXLNets))
		{
			StringBuffer pathBuffer = new StringBuffer();
			pathBuffer.append(PATH_CACHE_DISCO).append(tipoRecursoXLNets).append(recursoXLNets).append(EXTENSION_XML);
			// The same folder check runs before writing, so no file is written outside the cache
			// folder. Any value that is not a Document is rejected.
			if (objXLNets instanceof Document && estaEnCarpetaCache(new File(pathBuffer.toString())))
			{
				SimulacionN38XmlUtils.writeXmlFile((Document)objXLNets, pathBuffer.toString());
			}
			else 
			{
				log.error("No se ha podido almacenar en disco un recurso de XLNets");
				throw new SimulacionN38CacheException("No se ha podido almacenar en disco un recurso de XLNets");
			}
		}
		else
		{
			log.error("No se ha podido almacenar en disco un recurso de XLNets");
			throw new SimulacionN38CacheException("No se ha podido almacenar en disco un recurso de XLNets");
		}
	}
	
	
	/**
	 * Comprueba que el fichero indicado se encuentra dentro de la carpeta de cache en disco.
	 * @param fichero - Fichero a comprobar.
	 * @return boolean - true si el fichero esta dentro de la carpeta de cache.
	 */
	private static boolean estaEnCarpetaCache(File fichero)
	{
		try
		{
			// Both paths are resolved canonically, so "..", "." and links are compared in their
			// final form.
			String rutaBase = new File(PATH_CACHE_DISCO).getCanonicalPath();
			// The trailing separator keeps a sibling such as c:/datos/n38/cache2/x.xml from
			// matching the prefix c:/datos/n38/cache.
			if (!rutaBase.endsWith(File.separator))
				rutaBase = rutaBase + File.separator;
			return fichero.getCanonicalPath().startsWith(rutaBase);
		}
		catch (IOException evento)
		{
			// A path that cannot be resolved is treated as outside the cache folder.
			return false;
		}
	}
}
