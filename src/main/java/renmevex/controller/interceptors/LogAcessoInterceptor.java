/*
 * Writes an access log entry before each call to a SystemAction whose class has no DisableSecurity
 * annotation. The entry holds the user, the web system id, the permission name and the method;
 * other actions go straight on.
 */
package renmevex.controller.interceptors;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.Interceptor;

import renmevex.controller.actions.SystemAction;
import renmevex.negocio.ControlConfig;
import renmevex.negocio.DisableSecurity;
import renmevex.negocio.SecurityComponent;

public class LogAcessoInterceptor implements Interceptor{

	private static final long serialVersionUID = 8319528482161298718L;

	public void destroy() {
	}

	public void init() {	
	}

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		
		ActionSupport action = (ActionSupport)actionInvocation.getAction();
		
		if (action instanceof SystemAction){
			SystemAction systemAction = (SystemAction) action;
			
			DisableSecurity anot = systemAction.getClass().getAnnotation(DisableSecurity.class);
			
			// Any DisableSecurity value skips the log, whatever its level.
			if(anot == null){
				SecurityComponent seg = new SecurityComponent();
				ControlConfig config = new ControlConfig();
				seg.inserirLogAcessoComponente(systemAction.getUsuario(), config.findWebSystem().getId(), systemAction.getActionPermission(), systemAction.getActionMethod());
			}
		}
		// The entry is written before the action runs, whatever result the action then gives.
		return actionInvocation.invoke();
	}
}
