package renmevex.persistencia;

/**
 * Fábrica de DAOs de persistência. Cada camada de persistência específica
 * deve implementar esta fábrica para criar os DAOs para aquela
 * camada. Usa-se o padrão singleton para esta implementação.
 */
public interface DAOFactory {
    /**
     * Cria um DAO para usuário.
     * @return O DAO para usuário.
     */
    UsuarioDAO criarUsuarioDAO();

}
