/*
 * Mails an HTML error report built from the session's "error" and "action" entries, the logged-in
 * user and the current request parameters. execute loads everything through prepararVariaveis and
 * returns "success" without sending when the application-scope mail server or recipient is null or
 * empty. Otherwise it builds the parameter list, body and subject, sends them through
 * Email.sendMail and removes the two session entries.
 */
package renmevex.controller.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.struts2.ServletActionContext;

import renmevex.entidades.Usuario;
import renmevex.negocio.DisableLevel;
import renmevex.negocio.DisableSecurity;
import renmevex.negocio.Email;

@DisableSecurity(value=DisableLevel.ALL_SECURITY)
public class ActionError extends ActionSupport {
	private static final long serialVersionUID = -6626034483890153625L;

	private String error;	
	private String action;
	private String servidorEmail;
	private String emailResponsavel;
	private Usuario usuario;

	private String mensagem;
	private String assunto;
	
	/**
	 * Order matters: montarMensagem takes the string built by montarParametros, and enviarEmail
	 * reads the assunto and mensagem fields that the two builders set. clearSession runs only
	 * after sendMail returns, so a thrown mail exception leaves "error" and "action" in the
	 * session.
	 */
	public String execute() throws Exception {
		prepararVariaveis();
		if(servidorEmail == null || servidorEmail.equals("")) {
			return "success";
		} else if(emailResponsavel == null || emailResponsavel.equals("")) {
			return "success";
		}

		String parametros = this.montarParametros();
		this.montarMensagem(parametros);
		this.montarAssunto();
		this.enviarEmail();
		this.clearSession();

		return "success";
	}

	private void prepararVariaveis() {
		this.error = (String) ActionContext.getContext().getSession().get("error");
		this.action = (String) ActionContext.getContext().getSession().get("action");
		this.servidorEmail = (String) ActionContext.getContext().getApplication().get("servidorEmail");
		this.emailResponsavel = (String) ActionContext.getContext().getApplication().get("emailResponsavel");
		this.usuario = (Usuario) ActionContext.getContext().getSession().get("usuario");
	}

	private void clearSession() {
		ActionContext.getContext().getSession().remove("error");
		ActionContext.getContext().getSession().remove("action");
	}

	/**
	 * Each request parameter becomes one line "\t<b>name</b> = value\n", and only the first value
	 * of a multi-valued parameter is taken. With no parameters the result is an empty string.
	 */
	private String montarParametros() {
		String parametros = "";
		Enumeration<String> e = ServletActionContext.getRequest().getParameterNames();
		while(e.hasMoreElements()) {
			String name = e.nextElement();
			// parametros de senha nao sao enviados no e-mail
			String value = "********";
	        // The name is matched case-insensitively, so "novaSenha" or "userPassword" keeps the
	        // masked value.
	        if(name.toUpperCase().indexOf("SENHA") < 0 && name.toUpperCase().indexOf("PASSWORD") < 0) {
	            value = ServletActionContext.getRequest().getParameter(name);
	        }
			parametros += "\t<b>" + name + "</b> = " + value + "\n";
		}
		
		return parametros;
	}

	private void montarAssunto() {
		this.assunto = "Erro - Portal Interno" + 
		" (http://" 
		+ ServletActionContext.getRequest().getServerName() 
		+ ":" + ServletActionContext.getRequest().getServerPort() 
		+ ServletActionContext.getRequest().getContextPath() + ")";
	}

	private void enviarEmail() throws AddressException, MalformedURLException, MessagingException {
		Email.sendMail(this.servidorEmail, 
					   this.assunto, 
					   this.emailResponsavel,
					   "sistema@mail.example", 
					   this.mensagem);
	}

	private void montarMensagem(String parametros) {
		// A null error or action prints as the text "null" through string concatenation, and <pre>
		// keeps the newlines in the HTML body.
		this.mensagem = "<pre><b>Usu\u00e1rio logado: </b>" + (usuario == null ? "null" : usuario.getLogin()) + "\n";
		this.mensagem += "<b>Action: </b>" + this.action + "\n";
		this.mensagem += "<b>Par\u00e2metros: </b>\n";
		this.mensagem += parametros;
		this.mensagem += "<b>Descri\u00e7\u00e3o: </b>\n";
		this.mensagem += this.error;
		this.mensagem += "</pre>";
	}

	public String getError() {
		return error;
	}
}
