package renmevex.negocio;

/**
 * Enum responsável por determinar qual parte do sistema sofrerá verificação de
 * segurança.
 */
public enum DisableLevel {

	/**
	 * Irá desabilitar toda a verificação de segurança. Isso inclui alterar senha,
	 * permissão de acesso ou verificar se o usuário foi autenticado.
	 */
	ALL_SECURITY,

	/**
	 * Irá desabilitar a verificação de permissão de acesso a aplicação e componente
	 * (Login e Senha, Permissão a Componentes)
	 */
	ACTION_PERMISSION,		

	/**
	 * Irá desabilitar a verificação se o usuário tem a obrigação de trocar a senha
	 * a cada X dias.
	 */
	CHANGE_PASSWORD;

}
