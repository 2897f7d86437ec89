package renmevex.persistencia;

import java.util.List;

import renmevex.entidades.Permissao;
import renmevex.entidades.Usuario;
import renmevex.entidades.WebSystem;
import renmevex.persistencia.exceptions.PersistenciaException;

/**
 * DAO de persistência para a entidade Usuario.
 */
public interface UsuarioDAO {
	
	/**
	 * Event codes passed to insertAccessLog and stored with each access record; insertAccessLog
	 * pairs each code with the matching description below.
	 */
	int EVENT_DENIED_ACCESS = 3;
	int ACCEPTED_ACCESS = 1;
	int LOGOFF_EFFECTED = 2;
	
	/**
	 * Description texts written beside the event codes above; changing one changes only the
	 * wording of rows inserted from then on.
	 */
	String EVENT_DENIED_ACCESS_DESCRIPTION = "Dados incorretos para conexão.";
	String ACCEPTED_ACCESS_DESCRIPTION = "Logon bem sucedido.";
	String LOGOFF_EFFECTED_DESCRIPTION = "Logoff bem sucedido.";
	
	/**
	 * Atualiza a senha do usuário.
	 * @param usuario
	 * @param senhaAtual
	 * @param novaSenha
	 * @return indica sucesso ou não na alteração da senha
	 * @throws PersistenciaException
	 */
	public boolean updatePassword(String usuario, String senhaAtual, String novaSenha) throws PersistenciaException;
	
    /**
     * Valida os dados de acesso do usuário e senha.
     * @param usuario usuario
     * @param senha senha
     * @throws PersistenciaException em caso de inconsistência ou algum erro
     */
    void validaUsuario(String usuario, String senha) throws PersistenciaException;

    /**
     * Busca o código de erro de login.
     * @return o código de erro de login
     * @throws PersistenciaException em caso de inconsistência ou algum erro
     */
    Integer buscarCodigoErroLogin() throws PersistenciaException;
    
    /**
     * Valida a permissão do usuário no sistema.
     * @param usuario identificação do usuário.
     * @param sistema identificação do sistema.
     * @return <tt>true</tt> se o usuário possuir permissão a qualquer área e módulo do sistema <br>
     * 		   <tt>false</tt> caso o usuário não possua permissão.
     * @throws PersistenciaException em caso de inconsistência ou algum erro
     */
    public boolean validatesPermissionApplication(int usuario, int sistema) throws
        PersistenciaException;

    /**
     * Valida a permissão do usuário a um determinado componente de um sistema.
     * @param usuario identificação do usuário.
     * @param sistema identificação do sistema.
     * @param componente componente do sistema.
     * @return <tt>true</tt> se o usuário possuir permissão ao componente da aplicação. <br>
     * 		   <tt>false</tt> caso o usuário não possua permissão.
     * @throws PersistenciaException em caso de inconsistência ou algum erro
     */
    public boolean validatesPermissionComponent(int usuario, int sistema, String componente) throws
        PersistenciaException;

	/**
	 * Counts the failed logins of the given login within the last minutos minutes; the bound SQL
	 * takes login first, then minutes. Returns 0 when the query yields no row.
	 */
	public int findAmountErrorsLogin(String usuario, int minutos) 
		throws PersistenciaException;
	
    /**
     * Busca um usuario através dos dados de login e senha.
     * @param usuario usuario
     * @param senha senha
     * @return o usuario
     */
    Usuario findUsuario(String usuario, String senha)
        throws PersistenciaException;

    /**
     * Insere registro de acesso ao sistema.
     * @param evento tipo de evento
     * @param usuario usuario
     * @return indica sucesso
     */
    public boolean insertAccessLog(String usuario, int evento) throws PersistenciaException;
    
    /**
     * Busca um usuario através do login.
     * @param usuario login do usuário.
     * @return o usuario
     */
    Usuario findUsuario(String usuario) throws PersistenciaException;

    /**
     * Busca um usuario através do código.
     * @param codigoUsuario código do usuário.
     * @return o usuario
     */
    Usuario findUsuario(int codigoUsuario) throws PersistenciaException;

    /**
     * Busca um conjunto de usuários através do nome.
     * @param name nome do usuário.
     * @param showBlockeds incluir bloqueados?
     * @return a lista de usuários.
     */
    public List<Usuario> findUsuarios(String name, boolean showBlockeds) throws PersistenciaException;

    /**
     * Busca um conjunto de usuários através de empresa, filial e nome.
     * @param empresa
     * @param filial
     * @param name nome do usuário.
     * @param showBlockeds incluir bloqueados?
     * @return a lista de usuários.
     */
    public List<Usuario> findUsuarios(int empresa, int filial, String name, boolean showBlockeds) throws PersistenciaException;

    /**
     * Busca um conjunto de usuários através de uma empresa e filial.
     * @param empresa
     * @param filial
     * @param showBlockeds
     * @return a lista de usuários.
     * @throws PersistenciaException
     */
    public List<Usuario> findUsuarios(int empresa, int filial, boolean showBlockeds) throws PersistenciaException;

    /**
     * Busca todos os usuários.
     * @param showBlockeds incluir bloqueados?
     * @return a lista de usuários.
     */
    public List<Usuario> findUsuarios(boolean showBlockeds) throws PersistenciaException;
    
    /**
     * Busca se deve ou não mudar password.
     * @param codigoUsuario
     * @return se deve mudar password.
     */
    public boolean findIsChangePassword(int codigoUsuario) throws PersistenciaException;
    
    /**
     * Exclui alguma autorização.
     * @param codigo O código da autorização.
     */
    public void excluirAutorizacao(Integer codigo) throws PersistenciaException;

    /**
     * Busca um usuario através do código da autorização.
     * @param autorizacaoID
     * @return o usuario autorizado.
     */
    public Usuario buscarUsuarioAutorizado(String autorizacaoID) throws PersistenciaException;

    /**
     * Insere log de acesso do usuário.
     * @param usuario O usuário que está fazendo o acesso.
     * @param codigoAplicacao O ID da aplicação acessada.
     * @param nomeComponente O nome do componente acessado.
     * @param actionMethod O método acessado.
     */
    public void inserirLogAcesso(Usuario usuario, int codigoAplicacao, String nomeComponente, String actionMethod) throws PersistenciaException;
    
    /**
     * Lists the permissions the user holds on a component of one system, looked up by system code
     * and component name.
     */
    public List<Permissao> buscarPermissoes(Usuario usuario, int codigoSistema, String nomeComponente) throws PersistenciaException;
    /**
     * Lists the systems for which the user is responsible. Unlike the other methods, this one
     * declares no PersistenciaException.
     */
    public List<WebSystem> buscarSistemasResponsavel(Usuario usuario);
}
