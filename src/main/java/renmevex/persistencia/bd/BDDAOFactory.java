package renmevex.persistencia.bd;

import renmevex.persistencia.DAOFactory;
import renmevex.persistencia.UsuarioDAO;

/**
 * Fábrica de DAOs que persistem dados em banco de dados relacional.
 * Implementada como singleton.
 */
public class BDDAOFactory implements DAOFactory {
    /** A fábrica de BDDAOs. */
    private static DAOFactory fabrica;

    /** O DAO para usuário. */
    private UsuarioDAO usuarioDAO = new BDUsuarioDAO();

    /**
     * Retorna a instância única da fábrica, criando-a na primeira chamada.
     * @return A fábrica de DAOs.
     */
    public static DAOFactory getInstance() {
        // Lazy creation with no synchronization: two threads calling this at the same moment on
        // first use can each build a factory, each with its own BDUsuarioDAO.
        if (fabrica == null) {
            fabrica = new BDDAOFactory();
        }

        return fabrica;
    }

    /** Construtor privado para certificar que a instância seja global. */
    private BDDAOFactory() {
    }

    @Override
    public UsuarioDAO criarUsuarioDAO() {
        // Always hands back the same DAO instance held by this factory, so BDUsuarioDAO must keep
        // no per-call state in fields.
        return usuarioDAO;
    }

}
