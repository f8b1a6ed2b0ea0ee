package n38c.exe;

/**
 * Estructura de la organizacion, identificada por su uid.
 */
public class N38Estructura {

    private String uidEntrada;

    public N38Estructura (String uidEntrada){
        // The uid is stored as given, null included.
        this.uidEntrada = uidEntrada;
    }

    public String getUidEntrada() {
        return uidEntrada;
    }
}
