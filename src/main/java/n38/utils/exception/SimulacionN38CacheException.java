package n38.utils.exception;

/**
 * Excepcion que se lanza cuando un recurso no puede obtenerse o almacenarse en la cache de XLNETS.
 */
public class SimulacionN38CacheException extends RuntimeException
{
	/**
	 * Construye la excepcion con el mensaje indicado.
	 * @param mensaje - Descripcion del error.
	 */
	public SimulacionN38CacheException(String mensaje)
	{
		// Unchecked, so callers need not declare it; a missing cache entry raises it.
		super(mensaje);
	}
}
