package n38.utils.exception;

/**
 * Excepcion que se lanza cuando falla una utilidad de la simulacion (conexiones, ficheros...).
 */
public class SimulacionN38UtilsException extends RuntimeException
{
	/**
	 * Construye la excepcion con el mensaje indicado.
	 * @param mensaje - Descripcion del error.
	 */
	public SimulacionN38UtilsException(String mensaje)
	{
		// Unchecked. writeXmlFile throws it with only the message and logs the cause.
		super(mensaje);
	}
}
