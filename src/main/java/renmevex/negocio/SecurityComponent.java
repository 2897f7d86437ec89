package renmevex.negocio;

import generico.entidades.Filial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renmevex.entidades.ItemMenu;
import renmevex.entidades.Menu;
import renmevex.entidades.Permissao;
import renmevex.entidades.RegisteredSystem;
import renmevex.entidades.Usuario;
import renmevex.entidades.WebSystem;
import renmevex.persistencia.UsuarioDAO;
import renmevex.persistencia.bd.BDDAOFactory;
import renmevex.persistencia.exceptions.PersistenciaException;

/**
 * Negócio responsável pela segurança, contendo validação de usuário, senha e
 * acesso a aplicações
 */
public class SecurityComponent {

	/**
	 * Login error code the DAO reports when the password has expired.
	 */
	private static final Integer SENHA_EXPIRADA = 3;

	/**
	 * Parâmetro do Request que indica a origem do acesso, ou seja, se o acesso é
	 * feito por uma página do WebSystem ou algum Front-End específico
	 */
	public static final String ORIGEM_USUARIO = "origemDaRequisicao";

	/**
	 * Indica que o acesso é proveniente do Centura, ou algum Front-End feito
	 * especificamente para o Centura, como UserNotFoundApplication ou
	 * PasswordExpiredApplication
	 */
	public static final String CENTURA = "centura";

	/**
	 * Indica que o acesso é normal
	 */
	public static final String NORMAL = "normal";

	/**
	 * One DAO per component instance, created from the factory when the component is constructed.
	 */
	private UsuarioDAO usuarioDAO = BDDAOFactory.getInstance().criarUsuarioDAO();

	/**
	 * Valida usuário e senha
	 * 
	 * @param usuario
	 * @param password
	 * @throws PersistenciaException
	 */
	public void validatesLogin(String usuario, String password) throws PersistenciaException {
		this.usuarioDAO.validaUsuario(usuario, password);
	}

	/**
	 * Retorna SE o usuário deve alterar a senha porque a mesma expirou.
	 * 
	 * @return
	 */
	public boolean expirouSenhaUsuario() {
		// Reads the code left by the last login validation, so this is meaningful only after
		// validatesLogin on the same DAO; equals on the constant keeps a null code false.
		Integer codigoErro = this.usuarioDAO.buscarCodigoErroLogin();
		return SENHA_EXPIRADA.equals(codigoErro);
	}

	/**
	 * Efetua o logout do usuário
	 * 
	 * @return
	 * @throws PersistenciaException
	 */
	public boolean effectLogoff(String usuario) throws PersistenciaException {
		return this.usuarioDAO.insertAccessLog(usuario, UsuarioDAO.LOGOFF_EFFECTED);
	}

	/**
	 * Altera a senha do usuário
	 * 
	 * @param usuario
	 * @param senhaAtual
	 * @param novaSenha
	 * @return SE a nova senha foi definida
	 * @throws PersistenciaException
	 */
	public boolean updatePassword(String usuario, String senhaAtual, String novaSenha) throws PersistenciaException {
		return usuarioDAO.updatePassword(usuario, senhaAtual, novaSenha);
	}

	/**
	 * Busca os dados de um usuário pelo seu login. Caso o usuário nao exista, o
	 * metódo retornar null
	 * 
	 * @param usuario
	 * @return
	 * @throws PersistenciaException
	 */
	public Usuario findUsuario(String usuario) throws PersistenciaException {
		return usuarioDAO.findUsuario(usuario);
	}

	/**
	 * Busca os dados de um usuário pelo seu id. Caso o usuário nao exista, o metódo
	 * retornar null
	 * 
	 * @param usuario
	 * @return
	 * @throws PersistenciaException
	 */
	public Usuario findUsuario(int usuario) throws PersistenciaException {
		return usuarioDAO.findUsuario(usuario);
	}

	/**
	 * Busca todos os usuários do sistema. Isso inclui todos os usuários de todas as
	 * filiais das empresas
	 * 
	 * @param incluirBloqueados indica SE deverá ser buscados usuários bloqueados
	 * @return
	 * @throws PersistenciaException
	 */
	public List findUsuarios(boolean incluirBloqueados) throws PersistenciaException {
		return usuarioDAO.findUsuarios(incluirBloqueados);
	}

	/**
	 * Busca todos os usuários de um nome especificado. ATENCAO: A busca do nome
	 * retornará o usuário que possuir as letras que estão sendo pesquisadas
	 * 
	 * @param incluirBloqueados indica SE deverá ser buscados usuários bloqueados
	 * @return
	 * @throws PersistenciaException
	 */
	public List findUsuarios(String nome, boolean incluirBloqueados) throws PersistenciaException {
		return usuarioDAO.findUsuarios(nome, incluirBloqueados);
	}

	/**
	 * Busca todos os usuários de uma empresa
	 * 
	 * @param empresa
	 * @param filial
	 * @param incluirBloqueados indica SE deverá buscar usuários bloqueados
	 * @return
	 * @throws PersistenciaException
	 */
	public List findUsuarios(int empresa, int filial, boolean incluirBloqueados) throws PersistenciaException {
		return usuarioDAO.findUsuarios(empresa, filial, incluirBloqueados);
	}

	/**
	 * Busca todos os usuários de um nome especificado. ATENCAO: A busca do nome
	 * retornará o usuário que possuir as letras que estão sendo pesquisadas
	 * 
	 * @param empresa
	 * @param filial
	 * @param nome
	 * @param incluirBloqueados indica SE deverá buscar usuários bloqueados
	 * @return
	 * @throws PersistenciaException
	 */
	public List findUsuarios(int empresa, int filial, String nome, boolean incluirBloqueados)
			throws PersistenciaException {
		return usuarioDAO.findUsuarios(empresa, filial, nome, incluirBloqueados);
	}

	/**
	 * Verifica se o usuário possui acesso ao componente solicitado
	 * 
	 * @param usuario
	 * @param sistema       código do sistema
	 * @param componente
	 * @return
	 * @throws PersistenciaException
	 */
	public boolean validatesPermissionComponent(int usuario, int sistema, String componente)
			throws PersistenciaException {
		return usuarioDAO.validatesPermissionComponent(usuario, sistema, componente);
	}

	/**
	 * Verifica se o usuário possui acesso a aplicação solicitada
	 * 
	 * @param usuario usuario
	 * @param aplicacaoId  código da aplicação
	 * @return
	 * @throws PersistenciaException
	 */
	public boolean validatesPermissionApplication(int usuario, int aplicacaoId) throws PersistenciaException {
		return usuarioDAO.validatesPermissionApplication(usuario, aplicacaoId);
	}

	/**
	 * Verifica se a senha do usuário encontra-se expirada
	 * 
	 * @param usuario
	 * @return
	 * @throws PersistenciaException
	 */
	public boolean findIsChangePassword(int usuario) throws PersistenciaException {
		return usuarioDAO.findIsChangePassword(usuario);
	}

	/**
	 * Busca os dados do sistema
	 * 
	 * @param usuario
	 * @return
	 * @throws PersistenciaException
	 */
	public WebSystem findWebSystem(int usuario) throws PersistenciaException {
		ControlConfig control = new ControlConfig();
		WebSystem system = control.findWebSystem();
		// The configured system is cloned before its menu is filtered, so the per-user pruning
		// does not alter the shared configuration seen by other users.
		system = (WebSystem) system.clone();
		ItemMenu[] menu = validatesPermissionMenu(usuario, system.getId(), system.getMenu());
		system.setMenu(menu);
		return system;
	}

	/**
	 * Verifica todos os sistemas que o usuário possui acesso
	 * 
	 * @param usuario
	 * @return
	 * @throws PersistenciaException
	 */
	public Map<Integer, RegisteredSystem> findRegisteredSystems(int usuario) throws PersistenciaException {
		ControlConfig control = new ControlConfig();
		Map systems = control.findRegisteredSystems();
		// LinkedHashMap keeps the configuration's iteration order in the result.
		Map<Integer, RegisteredSystem> systemsAccess = new LinkedHashMap<Integer, RegisteredSystem>();
		Iterator i = systems.keySet().iterator();
		while (i.hasNext()) {
			RegisteredSystem system = (RegisteredSystem) systems.get(i.next());
			// Systems with permission checks disabled are included without querying the DAO, which
			// saves a lookup per such system.
			if (system.isDisablePermission() || validatesPermissionApplication(usuario, system.getId())) {
				systemsAccess.put(system.getId(), system);
			}
		}
		return systemsAccess;
	}

	/**
	 * Verificar se o usuário possui acesso aos itens do menu
	 * 
	 * @param usuario usuario
	 * @param sistema sistema
	 * @param menu
	 * @return
	 */
	private ItemMenu[] validatesPermissionMenu(int usuario, int sistema, ItemMenu[] menu)
			throws PersistenciaException {
		List<ItemMenu> menuVector = new ArrayList<ItemMenu>();
		// Walks the tree depth-first; submenus are filtered recursively and dropped entirely when
		// nothing in them survives.
		for (int i = 0; i < menu.length; i++) {
			if (menu[i] instanceof Menu) {
				Menu menuCurrent = (Menu) menu[i];
				ItemMenu[] items = validatesPermissionMenu(usuario, sistema, menuCurrent.getItens());
				if (items != null && items.length > 0) {
					// Replaces the submenu's items in place, which is why findWebSystem works on a
					// clone.
					menuCurrent.setItens(items);
					menuVector.add(menuCurrent);
				}
			} else if (menu[i] instanceof ItemMenu) {
				// actionPermission, when non-empty, overrides the action as the name checked for
				// permission.
				String action = menu[i].getActionPermission() != null && !menu[i].getActionPermission().equals("")
						? menu[i].getActionPermission()
						: menu[i].getAction();
				// Strips everything from the first dot, so "pedido.listar" is checked as "pedido";
				// a dot at position 0 leaves the name unchanged.
				if (action.indexOf(".") > 0) {
					action = action.substring(0, action.indexOf("."));
				}
				// A "--" separator is kept only after some kept item that is not itself a
				// separator, so leading and repeated separators are dropped.
				if ((menu[i].getLabel().equals("--") && menuVector.size() > 0
						&& !menuVector.get(menuVector.size() - 1).getLabel().equals("--"))
						|| menu[i].isDisablePermission()
						|| validatesPermissionComponent(usuario, sistema, action)) {
					menuVector.add(menu[i]);
				}
			}
		}
		// Removes a trailing separator; together with the check above no separator ever starts or
		// ends the result or appears twice in a row.
		if (menuVector.size() > 0 && menuVector.get(menuVector.size() - 1).getLabel().equals("--")) {
			menuVector.remove(menuVector.size() - 1);
		}
		ItemMenu[] items = new ItemMenu[menuVector.size()];
		menuVector.toArray(items);
		return items;
	}

	/**
	 * Retorna o Usuário autenticado e verificar se o ID de autenticação é valido
	 * 
	 * @param autorizacaoID
	 * @return
	 * @throws PersistenciaException
	 */
	public Usuario buscarUsuarioAutorizado(String autorizacaoID) throws PersistenciaException {
		// The authorization is deleted once it is used, so the same ID authenticates at most once.
		Usuario usuario = usuarioDAO.buscarUsuarioAutorizado(autorizacaoID);
		if (usuario != null) {
			usuarioDAO.excluirAutorizacao(usuario.getId());
		}
		return usuario;
	}

	/**
	 * Insere um Log de acesso de um componente
	 * 
	 * @param usuario
	 * @param codigoAplicacao
	 * @param nomeComponente
	 * @throws PersistenciaException
	 */
	public void inserirLogAcessoComponente(Usuario usuario, int codigoAplicacao, String nomeComponente,
			String actionMethod) throws PersistenciaException {
		this.usuarioDAO.inserirLogAcesso(usuario, codigoAplicacao, nomeComponente, actionMethod);
	}

	/**
	 * Busca todas as permissões de um componente
	 * 
	 * @param usuario
	 * @param codigoAplicacao
	 * @param nomeComponente
	 * @return
	 * @throws PersistenciaException
	 */
	public List<Permissao> buscarPermissoes(Usuario usuario, int codigoAplicacao, String nomeComponente)
			throws PersistenciaException {
		return usuarioDAO.buscarPermissoes(usuario, codigoAplicacao, nomeComponente);
	}

	/**
	 * Busca a permissão para uma filial especifica
	 * 
	 * @param usuario
	 * @param codigoAplicacao
	 * @param nomeComponente
	 * @param filial
	 * @return
	 * @throws PersistenciaException
	 */
	public Permissao buscarPermissao(Usuario usuario, int codigoAplicacao, String nomeComponente, Filial filial)
			throws PersistenciaException {
		// Returns the first permission whose filial matches, or null when none does; filial must
		// not be null.
		List<Permissao> permissoes = usuarioDAO.buscarPermissoes(usuario, codigoAplicacao, nomeComponente);
		for (Iterator iterator = permissoes.iterator(); iterator.hasNext();) {
			Permissao p = (Permissao) iterator.next();
			if (filial.equals(p.getFilial())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Busca a lista de sistemas/site/...
	 * 
	 * @param usuario
	 * @return
	 */
	public List<WebSystem> buscarSistemasResponsavel(Usuario usuario) {
		return usuarioDAO.buscarSistemasResponsavel(usuario);
	}

}
