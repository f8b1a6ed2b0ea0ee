package n38c.exe;

/**
 * Sesiones de los usuarios simulados.
 */
public class N38SesionesUsuarios {

    /**
     * Fichero del classpath con el XML de sesion del usuario simulado.
     */
    public static String getRutaXmlSesionUsuario() {
        // The path is relative to the classpath root, with no leading slash.
        return "n38c/exe/xmlSesion.xml";
    }
}
