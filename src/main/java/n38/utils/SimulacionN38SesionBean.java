package n38.utils;

/**
 * Datos de la sesion de XLNETS con los que se hacen las peticiones al servidor de seguridad.
 */
public class SimulacionN38SesionBean
{
	private String n38UidSesion;

	/**
	 * Construye el bean de la sesion indicada.
	 * @param n38UidSesion - Identificador de la sesion de XLNETS.
	 */
	public SimulacionN38SesionBean(String n38UidSesion)
	{
		this.n38UidSesion = n38UidSesion;
	}

	/**
	 * @return String - Identificador de la sesion de XLNETS.
	 */
	public String getN38UidSesion()
	{
		return this.n38UidSesion;
	}

	/**
	 * @return String - Cabecera Cookie que lleva la sesion al servidor de seguridad, por ejemplo
	 * n38UidSesion=123.
	 */
	public String getSesionCokies()
	{
		// A null id gives "n38UidSesion=null". The id is not encoded, so a ';' in it would split
		// the cookie.
		return "n38UidSesion=" + this.n38UidSesion;
	}
}
