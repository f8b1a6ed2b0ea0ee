/*
 * Returns the simulated session XML when a session is destroyed, reading it from the user-session
 * path given by N38SesionesUsuarios; the path is fetched once per instance and then kept in a
 * field.
 */
package n38a.exe;

import es.ejie.frmk.control.arranque.Q70GestorArranqueConfiguracionServidor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import n38c.exe.N38SesionesUsuarios;

import org.w3c.dom.Document;

public class N38APISesion {
    private String rutaXmlSesionUsuario = null;
    
    private static final List aplicacionesSimuladas = new ArrayList();
    
    static {
        aplicacionesSimuladas.add("V55");
        aplicacionesSimuladas.add("V56");
    }
    
    /**
     * Any failure while opening or parsing the resource is swallowed and yields null.
     */
    private Document getFichero(String nombre) {
        Document document = null;
        
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(Q70GestorArranqueConfiguracionServidor.getResourceAsStream(nombre));
        } catch (Exception e){
        }
        
        return document;
    }
    
    /**
     * sesionId is ignored; every call parses the same session file again and returns that new
     * document.
     */
    public Document n38APISesionDestruir(String sesionId) {
        return getFichero(this.getRutaXMLSesion());
    }
 
    private String getRutaXMLSesion() {
        if(this.rutaXmlSesionUsuario == null){
            this.rutaXmlSesionUsuario = N38SesionesUsuarios.getRutaXmlSesionUsuario();
        }
        
        return this.rutaXmlSesionUsuario;
    }
}
