/*
 * Struts action that changes the logged-in user's password, using the senhaAtual and novaSenha
 * request parameters. The class annotation marks it with the change-password level of the security
 * settings, so a user sent here to change the password can still reach it. SecurityComponent
 * checks the current password and stores the new one. The action returns "input" to show the form
 * again, or "success".
 */
package renmevex.controller.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import renmevex.entidades.Usuario;
import renmevex.negocio.DisableLevel;
import renmevex.negocio.DisableSecurity;
import renmevex.negocio.SecurityComponent;
import renmevex.persistencia.exceptions.PersistenciaException;

/**
 * Troca da senha do usuário logado, para onde o SecurityInterceptor envia quem
 * deve alterar a senha.
 */
@DisableSecurity(value=DisableLevel.CHANGE_PASSWORD)
public class AlterarSenhaAction extends ActionSupport {

    private static final long serialVersionUID = 3125683260374406122L;

    private String senhaAtual;
    private String novaSenha;

    public String execute() throws PersistenciaException {
        // Missing or empty fields return "input" with no error message, before the session is
        // read.
        if (senhaAtual == null || novaSenha == null || senhaAtual.equals("") || novaSenha.equals("")) {
            return "input";
        }
        Usuario usuario = (Usuario) ActionContext.getContext().getSession().get("usuario");

        // A false result is reported as a wrong current password, and the form is shown again with
        // that message.
        if (!new SecurityComponent().updatePassword(usuario.getLogin(), senhaAtual, novaSenha)) {
            addActionError("Senha atual incorreta.");
            return "input";
        }
        return "success";
    }

    public String getSenhaAtual() {
        return senhaAtual;
    }

    public void setSenhaAtual(String senhaAtual) {
        this.senhaAtual = senhaAtual;
    }

    public String getNovaSenha() {
        return novaSenha;
    }

    public void setNovaSenha(String novaSenha) {
        this.novaSenha = novaSenha;
    }

}
