/*
 * Serves simulated N38 XML documents for a session, choosing on each call between a live fetch and
 * a disk cache. Each public n38Item* method wraps its query in an anonymous
 * SimulacionN38RecursoCallback. The callback supplies a cache type, a cache key and a live fetch
 * through SimulacionN38Handler. The method then hands it to obtenerRecursoXLNets, which picks the
 * path from the mode stored on the single shared instance. Every getInstance call overwrites that
 * mode, so callers must get the instance right before the query whose mode they want.
 */
package n38.utils;

import org.w3c.dom.Document;

public class SimulacionN38Service {
    public static final int MODO_NORMAL = 0;
    public static final int MODO_PROXY = 1;
    public static final int MODO_CACHE_DISCO = 2;

    /**
     * Single lazily created instance; the private constructor leaves the static getInstance
     * methods as the only way to reach it.
     */
    private static SimulacionN38Service instancia;
    /**
     * Mode read by obtenerRecursoXLNets; it lives on the shared instance, so the last getInstance
     * call decides it for every later query until the next one.
     */
    private int modoAccesoDatos;

    /**
     * Resets the shared mode to MODO_NORMAL on every call. A mode set earlier through
     * getInstance(int) lasts only until the next plain getInstance() call; N38API calls
     * getInstance(int) with the mode of its request.
     */
    public static SimulacionN38Service getInstance() {
        if (SimulacionN38Service.instancia == null) {
            SimulacionN38Service.instancia = new SimulacionN38Service();
        }
        SimulacionN38Service.instancia.modoAccesoDatos = MODO_NORMAL;
        return instancia;
    }

    /**
     * Stores the given mode without checking it; a value other than MODO_PROXY or MODO_CACHE_DISCO
     * is handled like MODO_NORMAL.
     */
    public static SimulacionN38Service getInstance(int modoAccesoDatos) {
        if (SimulacionN38Service.instancia == null) {
            SimulacionN38Service.instancia = new SimulacionN38Service();
        }
        SimulacionN38Service.instancia.modoAccesoDatos = modoAccesoDatos;
        return instancia;
    }

    private SimulacionN38Service() {
        super();
    }

    public Document n38ItemSesion(final String idSesion) {
        return (Document) obtenerRecursoXLNets(
            new SimulacionN38RecursoCallback(idSesion) {
                // The session cache key is the session bean's uid, not the idSesion argument as
                // passed.
                String getCacheRecursoXLNets() {
                    return getXLNetsSesionBean().getN38UidSesion();
                }
                String getCacheTipoRecursoXLNets() {
                    return "xmlSesion";
                }
                Object getRecursoXLNets() {
                    return SimulacionN38Handler.getInstance().getXMLSesion(getXLNetsSesionBean());
                }
            }
        );
    }

    public Document n38ItemSeguridad(final String idSesion, final String itemSeguridad) {
        return (Document) obtenerRecursoXLNets(
            new SimulacionN38RecursoCallback(idSesion) {
                // Only the item name, with type itemSeguridad, reaches the cache; idSesion is not
                // passed to addToDisk or getFromDisk.
                String getCacheRecursoXLNets() {
                    return itemSeguridad;
                }
                String getCacheTipoRecursoXLNets() {
                    return "itemSeguridad";
                }
                Object getRecursoXLNets() {
                    return SimulacionN38Handler.getInstance().getItemSeguridad(getXLNetsSesionBean(), itemSeguridad);
                }
            }
        );
    }

    public Document n38ItemGrupoPuestos(final String idSesion, final String parametro) {
        return (Document) obtenerRecursoXLNets(
            new SimulacionN38RecursoCallback(idSesion) {
                // As in the other parameter queries, the raw parametro is the cache key and the
                // type string keeps the queries apart in the cache.
                String getCacheRecursoXLNets() {
                    return parametro;
                }
                String getCacheTipoRecursoXLNets() {
                    return "grupoPuestos";
                }
                Object getRecursoXLNets() {
                    return SimulacionN38Handler.getInstance().n38ItemGrupoPuestos(getXLNetsSesionBean(), parametro);
                }
            }
        );
    }

    public Document n38ItemPuestoGrupos(final String idSesion, final String parametro) {
        return (Document) obtenerRecursoXLNets(
            new SimulacionN38RecursoCallback(idSesion) {
                String getCacheRecursoXLNets() {
                    return parametro;
                }
                String getCacheTipoRecursoXLNets() {
                    return "puestoGrupos";
                }
                Object getRecursoXLNets() {
                    return SimulacionN38Handler.getInstance().n38ItemPuestoGrupos(getXLNetsSesionBean(), parametro);
                }
            }
        );
    }

    public Document n38ItemObtenerPuestos(final String idSesion, final String parametro) {
        return (Document) obtenerRecursoXLNets(
            new SimulacionN38RecursoCallback(idSesion) {
                String getCacheRecursoXLNets() {
                    return parametro;
                }
                String getCacheTipoRecursoXLNets() {
                    return "obtenerPuestos";
                }
                Object getRecursoXLNets() {
                    return SimulacionN38Handler.getInstance().n38ItemObtenerPuestos(getXLNetsSesionBean(), parametro);
                }
        });
    }

    public Document n38ItemObtenerPersonas(final String idSesion, final String parametro) {
        return (Document) obtenerRecursoXLNets(
            new SimulacionN38RecursoCallback(idSesion) {
                String getCacheRecursoXLNets() {
                    return parametro;
                }
                String getCacheTipoRecursoXLNets() {
                    return "obtenerPersonas";
                }
                Object getRecursoXLNets() {
                    return SimulacionN38Handler.getInstance().n38ItemObtenerPersonas(getXLNetsSesionBean(), parametro);
                }
        });
    }

    /**
     * Returns the resource as Object; the n38Item* callers cast it to Document, so a cached entry
     * of another type fails there with ClassCastException.
     */
    public Object obtenerRecursoXLNets(SimulacionN38RecursoCallback n38RecursoCallback) {
        switch (this.modoAccesoDatos) {
        // Proxy mode fetches live and writes the result to the disk cache under the same type and
        // key that MODO_CACHE_DISCO later asks getFromDisk for.
        case MODO_PROXY:
            Object recursoProxy = n38RecursoCallback.getRecursoXLNets();
            SimulacionN38Cache.getInstance().addToDisk(n38RecursoCallback.getCacheTipoRecursoXLNets(), n38RecursoCallback.getCacheRecursoXLNets(), recursoProxy);
            return recursoProxy;
        // Disk-cache mode never calls the live fetch; whatever getFromDisk returns for the type
        // and key is the result.
        case MODO_CACHE_DISCO:
            return SimulacionN38Cache.getInstance().getFromDisk(n38RecursoCallback.getCacheTipoRecursoXLNets(), n38RecursoCallback.getCacheRecursoXLNets());
        // MODO_NORMAL and any unrecognised mode follow the same fetch-then-store steps as proxy
        // mode.
        default:
            Object recurso = n38RecursoCallback.getRecursoXLNets();
            SimulacionN38Cache.getInstance().addToDisk(n38RecursoCallback.getCacheTipoRecursoXLNets(), n38RecursoCallback.getCacheRecursoXLNets(), recurso);
            return recurso;
        }
    }
}
