/*
 * Checks that destroying a session returns a document whose first valor element is P1, whatever
 * session id is passed.
 */
package n38a.exe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;

public class N38APISesionTest {

    @Test
    public void destruirDevuelveElXmlDeSesionDelUsuario() {
        Document xml = new N38APISesion().n38APISesionDestruir("S1");
        assertEquals("P1", xml.getElementsByTagName("valor").item(0).getTextContent());
    }
}
