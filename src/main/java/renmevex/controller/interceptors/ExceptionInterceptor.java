/*
 * Runs the action and turns any exception it raises into a result, choosing by the root cause.
 * Database errors with codes 20000 to 20999, and business exceptions, become messages on the
 * action and give the "input" result. Any other failure puts its stack trace and action name in
 * the session and gives "error", except when the error action itself fails.
 */
package renmevex.controller.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import renmevex.controller.actions.ActionError;
import renmevex.negocio.NegocioException;

public class ExceptionInterceptor implements Interceptor {

	private static final long serialVersionUID = -5415134060310955284L;
	private static final int CODIGO_ERRO_INICIAL = 20000;
	private static final int CODIGO_ERRO_FINAL = 20999;

	public void destroy() {
	}

	public void init() {
	}

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		try {
			return actionInvocation.invoke();
		}
		catch (Exception e) {
			// getRootCause returns null when the exception has no cause, so the exception itself
			// is then used.
			Throwable causa = ExceptionUtils.getRootCause(e);
			
			if (causa == null)
				causa = e;
			
			if (causa instanceof SQLException) {
				SQLException erro = (SQLException)causa;
				
				// Application-defined database errors carry the user message between brackets
				if (erro.getErrorCode() >= CODIGO_ERRO_INICIAL && erro.getErrorCode() <= CODIGO_ERRO_FINAL) {
					ActionSupport action = (ActionSupport)actionInvocation.getAction();
					// Only the text between the first pair of brackets is shown, so "falha [Saldo
					// negativo] linha 3" yields "Saldo negativo".
					action.addActionError(StringUtils.substringBetween(causa.getMessage(), "[", "]"));
					return "input";
				}
			}
			else if (causa instanceof NegocioException) {
				NegocioException erro = (NegocioException)causa;
				ActionSupport action = (ActionSupport)actionInvocation.getAction();

				// A business exception of type ERRO becomes an action error and any other type
				// becomes an informational message; both return "input".
				if (erro.getTipo().equals(NegocioException.ERRO))
					action.addActionError(causa.getMessage());
				else
					action.addActionMessage(causa.getMessage());

				return "input";
			}
			
			// SQL exceptions with codes outside the range also end up here.
			StringWriter outter = new StringWriter();
			causa.printStackTrace(new PrintWriter(outter));
			causa.printStackTrace();
			ActionContext.getContext().getSession().put("error", outter.toString());
			ActionContext.getContext().getSession().put("action", ActionContext.getContext().getName());
			
			// The error action itself rethrows to avoid looping back into it
			if (!(actionInvocation.getAction() instanceof ActionError))
				return "error";
			else
				throw e;
		}		
	}
}
