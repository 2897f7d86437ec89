/*
 * Checks login, then a forced password change, then permissions before an action runs, and each
 * check can stop the call by returning a result name. The user comes from an authorization id in
 * the request, which also replaces the session user, or else from the session. On the action
 * class, DisableSecurity set to ALL_SECURITY skips every check, CHANGE_PASSWORD skips the last two
 * and ACTION_PERMISSION skips only the permission check. A SystemAction that passes receives its
 * user and permissions.
 */
package renmevex.controller.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.List;

import renmevex.controller.actions.SystemAction;
import renmevex.entidades.Permissao;
import renmevex.entidades.Usuario;
import renmevex.negocio.ControlConfig;
import renmevex.negocio.DisableLevel;
import renmevex.negocio.DisableSecurity;
import renmevex.negocio.SecurityComponent;

public class SecurityInterceptor implements Interceptor {

	private static final long serialVersionUID = -6460353891434100592L;

	public void destroy() {
	}

	public void init() {
	}
	
	public String intercept(ActionInvocation invocation) throws Exception {
		SecurityComponent sec = new SecurityComponent();
		ActionSupport action = (ActionSupport)invocation.getAction();
		Class<?> actionClass = invocation.getAction().getClass();
		DisableSecurity anot = actionClass.getAnnotation(DisableSecurity.class);
		
		if (anot == null || anot.value() != DisableLevel.ALL_SECURITY) {
			// An authorization id in the request logs the user in automatically
			String[] arrayAutorizacaoID = (String[]) ActionContext.getContext().getParameters().get("_autorizacaoID");
			// Only the first value of the parameter is used, and a missing or empty array counts
			// as no id.
			String autorizacaoID = (arrayAutorizacaoID != null && arrayAutorizacaoID.length > 0) ? arrayAutorizacaoID[0] : null;
	        Usuario usuario = null;

			if (autorizacaoID == null || autorizacaoID.equals(""))
				usuario = (Usuario)ActionContext.getContext().getSession().get("usuario");
			else if (!autorizacaoID.equals("")) {
				usuario = sec.buscarUsuarioAutorizado(autorizacaoID);
				
				if (usuario == null) {
					action.addActionError("Tentativa de logon automático falhou.");
					return "login";
				}
				
	            // The looked-up user replaces the session user, so later requests without the id
	            // find this user in the session.
	            ActionContext.getContext().getSession().put("usuario", usuario);
			}

			if (usuario == null) {
				action.addActionError("Sua sessão expirou ou você não está logado.");
				return "login";
			}

			if (anot == null || anot.value() != DisableLevel.CHANGE_PASSWORD)
				if (sec.findIsChangePassword(usuario.getId()))
					return "alterarSenha";
			
			if (anot == null || (anot.value() != DisableLevel.ACTION_PERMISSION && anot.value() != DisableLevel.CHANGE_PASSWORD)) {
				String nameAction = ActionContext.getContext().getName();

				// A SystemAction is checked under its own permission name instead of the action
				// name from the context.
				if (action instanceof SystemAction)
					nameAction = ((SystemAction)action).getActionPermission();
				
				int codigoSistema = new ControlConfig().findWebSystem().getId();
				List<Permissao> permissoes = sec.buscarPermissoes(usuario, codigoSistema, nameAction);
				
				// When no permission matches, the user is sent to the login result with an error.
				if (permissoes.size() == 0) {
	    			action.addActionError("Sem permissão.");
					return "login";
	    		}
				
				if (action instanceof SystemAction)
					((SystemAction)action).setPermissoes(permissoes);
			}
			
			if (action instanceof SystemAction)
				((SystemAction)action).setUsuario(usuario);
		}
		
		return invocation.invoke();
	}
}
