/*
 * Starts and ends user sessions. Struts fills login, senha, idRedirect, sistema and action through
 * the setters. doLogin checks credentials with SecurityComponent, and receiveRedirect accepts a
 * one-time idRedirect stored in the application scope under the login name. Both put the found
 * Usuario in the session under "usuario", while doLogoff records the logoff and discards the
 * session.
 */
package renmevex.controller.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Map;

import org.apache.struts2.ServletActionContext;

import renmevex.entidades.Usuario;
import renmevex.negocio.DisableLevel;
import renmevex.negocio.DisableSecurity;
import renmevex.negocio.SecurityComponent;
import renmevex.persistencia.exceptions.PersistenciaException;

@DisableSecurity(value=DisableLevel.ALL_SECURITY)
public class LogonAction extends ActionSupport {

    private static final long serialVersionUID = -7725151937387793874L;

    private String login;
    private String senha;
    private String idRedirect;
    private int sistema;
    private String action;

    /**
     * The session's user and registered systems are reset first, so a rejected or blank login
     * leaves no user behind. A null or empty login or senha returns "input" without any query.
     */
    public String doLogin() throws PersistenciaException {
        ActionContext.getContext().getSession().put("registeredSystems",null);
        ActionContext.getContext().getSession().put("usuario",null);

        if (login != null && senha != null && !login.equals("") && !senha.equals("")) {
            SecurityComponent seg = new SecurityComponent();

            try {
                seg.validatesLogin(login, senha);
            } catch (PersistenciaException e) {
                // usuario com senha expirada ainda entra no sistema
                if (!seg.expirouSenhaUsuario()) {
                    // Any failure other than an expired password, as reported by the same
                    // SecurityComponent after validation, propagates and no user is stored.
                    throw e;
                }
            }
            ActionContext.getContext().getSession().put("usuario",seg.findUsuario(login));
            return "success";
        } else {
            return "input";
        }

    }

    public String doLogoff() throws PersistenciaException {

        SecurityComponent security = new SecurityComponent();
        Usuario usuario = (Usuario) ActionContext.getContext().getSession().get("usuario");

        if (usuario != null) {
                security.effectLogoff(usuario.getLogin());
        }

        // Both the Struts session map and the underlying HttpSession are dropped. effectLogoff
        // runs only when a user was in the session.
        ActionContext.getContext().getSession().clear();
        ServletActionContext.getRequest().getSession().invalidate();

        return "success";

    }

    /**
     * The application map under the login key holds "css" and "idRedirect", and only an exact
     * idRedirect match logs the user in. Removing the entry makes the id usable once: with stored
     * "abc", a request with "abc" gives "success", and a second request with "abc" finds no entry
     * and returns "login".
     */
    public String receiveRedirect() throws PersistenciaException {
        SecurityComponent security = new SecurityComponent();
        
        if (login != null && idRedirect != null) {
            Map parameters = (Map)ActionContext.getContext().getApplication().get(login);
            if (parameters != null) {
                String css = (String)parameters.get("css");
                String idRedirectGuardado = (String)parameters.get("idRedirect");
                if (idRedirect.equals(idRedirectGuardado)) {
                    ActionContext.getContext().getSession().put("usuario",security.findUsuario(login));
                    ActionContext.getContext().getSession().put("css",css);
                    ActionContext.getContext().getApplication().remove(login);
                    return "success";
                }
            }
        }
        return "login";
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String usuario) {
        this.login = usuario;
    }

    public String getIdRedirect() {
        return idRedirect;
    }

    public void setIdRedirect(String idRedirect) {
        this.idRedirect = idRedirect;
    }

    public int getSistema() {
        return sistema;
    }

    public void setSistema(int sistema) {
        this.sistema = sistema;
    }

    /**
     * An unset or empty action falls back to "index.java".
     */
    public String getAction() {
        if (action != null && !action.equals("")) {
            return action;
        }
        return "index.java";
    }

    public void setAction(String action) {
        this.action = action;
    }
    

}
