/*
 * Stand-in: sustituye a la clase del framework que proporciona el servidor web, que ningun
 * repositorio sirve. Solo tiene lo que usa esta libreria: leer un recurso del classpath.
 */
package es.ejie.frmk.control.arranque;

import java.io.InputStream;

public class Q70GestorArranqueConfiguracionServidor {

    /**
     * Lee el recurso indicado del classpath (el class loader del hilo); null si no existe.
     */
    public static InputStream getResourceAsStream(String nombre) {
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(nombre);
    }
}
