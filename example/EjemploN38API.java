import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import n38c.exe.N38API;

/**
 * Ejemplo: pide la sesion y un item de seguridad al servidor de seguridad que indica n38.url.
 * java -Dn38.url=http://127.0.0.1:PUERTO -cp "target/classes:target/dependency/*" example/EjemploN38API.java SESION ITEM
 */
public class EjemploN38API {

    public static void main(String[] args) throws Exception {
        // args[0] is the session id and args[1] the security item; both are required, or indexing
        // throws.
        N38API api = new N38API(args[0]);
        String[] valores = api.n38ItemSesion("n38UidSesion");
        // The array is null when the session lacks the parameter, so the loop checks it first.
        for (int i = 0; valores != null && i < valores.length; i++) {
            System.out.println("n38UidSesion: " + valores[i]);
        }
        System.out.println("n38ItemSeguridad(" + args[1] + "):");
        // A transformer with no stylesheet copies the DOM unchanged, printing the item's XML to
        // standard output.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(api.n38ItemSeguridad(args[1])), new StreamResult(System.out));
        System.out.println();
    }
}
