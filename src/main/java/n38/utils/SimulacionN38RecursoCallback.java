package n38.utils;

/**
 * Recurso de XLNETS que SimulacionN38Service obtiene del servidor de seguridad o de la cache
 * en disco, segun el modo de acceso.
 */
public abstract class SimulacionN38RecursoCallback
{
	private SimulacionN38SesionBean xlNetsSesionBean;

	/**
	 * @param idSesion - Identificador de la sesion de XLNETS con la que se pide el recurso.
	 */
	public SimulacionN38RecursoCallback(String idSesion)
	{
		// The bean is built once here, so getXLNetsSesionBean always returns this same instance.
		// The id is stored unchecked, even when null.
		this.xlNetsSesionBean = new SimulacionN38SesionBean(idSesion);
	}

	/**
	 * @return SimulacionN38SesionBean - Bean de la sesion con la que se pide el recurso.
	 */
	public SimulacionN38SesionBean getXLNetsSesionBean()
	{
		return this.xlNetsSesionBean;
	}

	/**
	 * @return String - Identificador del recurso en la cache.
	 */
	abstract String getCacheRecursoXLNets();

	/**
	 * @return String - Tipo del recurso en la cache.
	 */
	abstract String getCacheTipoRecursoXLNets();

	/**
	 * @return Object - Recurso obtenido del servidor de seguridad.
	 */
	abstract Object getRecursoXLNets();
}
