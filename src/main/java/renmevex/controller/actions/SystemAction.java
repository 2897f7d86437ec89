/*
 * Base dispatcher for form screens. execute resolves a method name from actionMethod (the set
 * field, else the request parameter, else "init"), finds that method and optional pre and pos
 * hooks on the runtime class by reflection, and runs them in order. Any hook result other than
 * "continue" becomes the action result. Before dispatch, makeTokenSynchronized compares a token
 * held in the session with the one in the request and turns mismatched submissions into "reload".
 * The remaining members wrap session, request and parameter access, and load companies, branches
 * and Safra lists through ControladorGenerico, caching them per instance and filtering by user
 * permission unless the class carries DisableSecurity.
 */
package renmevex.controller.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import generico.entidades.Empresa;
import generico.entidades.Filial;
import generico.entidades.Safra;
import generico.negocio.ControladorGenerico;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.struts2.ServletActionContext;

import renmevex.entidades.Permissao;
import renmevex.entidades.Usuario;
import renmevex.negocio.ControlConfig;
import renmevex.negocio.DisableLevel;
import renmevex.negocio.DisableSecurity;
import renmevex.negocio.FindMethod;
import renmevex.negocio.NegocioException;
import renmevex.persistencia.exceptions.PersistenciaException;

public class SystemAction extends ActionSupport {

    private static final long serialVersionUID = 299280183472592495L;
    /**
     * Used both as the session key and as the request attribute name, so the two copies of the
     * token live under one name.
     */
    public static final String NOME_TOKEN_SYNCHRONIZED = "tokenSynchronized";
    public static final String NOME_LOCK_TOKEN = "lockMakingTokenSynchronized";
    /**
     * Result a pre or pos hook returns to let execute go on; any other string ends the request
     * with that result.
     */
    public static final String CONTINUE = "continue";
    public static final String AVISO_SIMPLES = "avisoSimples";
    public static final String AVISO_COMPLETO = "avisoCompleto";
    public static final String PRINT = "print";
    /**
     * These values are matched against getActionMethod() and are also the names of the methods
     * execute invokes. METHOD_PRINT and PRINT share the same text.
     */
    public static final String METHOD_INIT = "init";
    public static final String METHOD_CONSULT = "consult";
    public static final String METHOD_CONSULT_PDF = "consultPDF";
    public static final String METHOD_INSERT = "insert";
    public static final String METHOD_UPDATE = "update";
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_CLEAR = "clear";
    public static final String METHOD_CANCEL = "cancel";
    public static final String METHOD_PRINT = "print";
    public static final String METHOD_FETCH_PAGE = "fetchPage";
    public static final String METHOD_BACK = "back";
    public static final String METHOD_RELOAD = "reload";
    public static final String METHOD_HELP = "help";
    /**
     * Static, so one list is shared by every instance and is built by getMeses.
     */
    private static List<Map<String, Comparable>> meses;
    
    /**
     * When true, makeTokenSynchronized leaves the session token as it is, just as it does for the
     * read-only methods.
     */
    private boolean lockMakingTokenSynchronized = false;
    /**
     * Starts as an empty Usuario rather than null, so getFilialUsuario queries with its id unless
     * setUsuario(null) was called.
     */
    private Usuario usuario = new Usuario();
    private String actionPermission;
    private String actionMethod;
    private List<Permissao> permissoes;
    private List<Empresa> empresas;
    /**
     * Cache filled by whichever of getFiliaisDeAcesso or getTodasFiliais runs first; the other
     * then returns the same list.
     */
    private List filiais;
    private List<Safra> safras; 
    private ControladorGenerico ctrGenerico;

    public SystemAction() {
        ctrGenerico = new ControladorGenerico();
    }

    /**
     * Get todas as permissoes de acessos do usuario.
     * @return the permissoes
     */
    public List<Permissao> getPermissoes() {
        return permissoes;
    }

    /**
     * Obtem a permissao do usuario para uma determinada filial.
     * @param f filial.
     * @return permissao, ou null se nao houver.
     */
    public Permissao getPermissao(Filial f) {
        // Returns the first permission whose filial equals f. permissoes must be set and f must be
        // non-null, since both are dereferenced.
        for (Permissao p : permissoes) {
            if (f.equals(p.getFilial())) {
                return p;
            }
        }
        return null;
    }

    /**
     * @param permissoes the permissoes to set
     */
    public void setPermissoes(List<Permissao> permissoes) {
        this.permissoes = permissoes;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getActionPermission() {
        // If actionPermission was never set, the context's action name is used. If it was set, it
        // is kept only while the request carries no "actionPermission" parameter. For example,
        // field "cadastro" with no parameter gives "cadastro", and the same field with the
        // parameter present gives the context name.
        String nameAction = ActionContext.getContext().getName();
        return actionPermission!=null?
                (getParameter("actionPermission")==null?actionPermission:nameAction)
                    :nameAction;
    }

    public void setActionPermission(String actionPermission) {
        this.actionPermission = actionPermission;
    }

    private void makeTokenSynchronized() {
        // getTokenSynchronized reads the request attribute that setTokenSynchronized fills, and it
        // is compared here with the session copy. For example, if the request holds "100" while
        // the session holds "200" and the method is not init, the method becomes reload and a
        // fresh token is issued.
        if (getActionMethodIsConsult() || getActionMethodIsConsultPDF() ||
                getActionMethodIsClear() || getActionMethodIsPrint() ||
                lockMakingTokenSynchronized) {
            // consulta, limpar, impressao ou token travado nao atualizam o token de sincronizacao.
            setRequestAttribute(NOME_TOKEN_SYNCHRONIZED, getTokenSynchronizedSession());
        } else {
            // token de sincronizacao request atual nao igual ao da sessao.
            if (getTokenSynchronized() != null && !getTokenSynchronized().equals(getTokenSynchronizedSession()) && !getActionMethodIsInit()) {
                setActionMethod(METHOD_RELOAD);
            }
            // Init with an existing session token reuses it, so opening a screen does not change
            // the token other open forms hold. Every other path, reload included, issues a new
            // token.
            if (getActionMethodIsInit() && getTokenSynchronizedSession() != null) {
                // seta na request a token de sessao atual.
                setRequestAttribute(NOME_TOKEN_SYNCHRONIZED, getTokenSynchronizedSession());
            } else {
                // gera um novo token de sessao e atualiza na request.
                setRequestAttribute(NOME_TOKEN_SYNCHRONIZED, makeTokenSynchronizedSession());
            }
        }
    }

    /**
     * The main method is resolved before any hook runs, so an unknown name fails with
     * IllegalArgumentException before anything is invoked. A pos hook runs only after the main
     * method returns, and a non-continue result from it replaces the main one.
     */
    public String execute() throws Exception {
        makeTokenSynchronized();
        String resultAction = null;
        Method method = getMethod(getActionMethod(), new Class[]{});
        Method preMethod = getPreMethod(getActionMethod(), new Class[]{});
        Method posMethod = getPosMethod(getActionMethod(), new Class[]{});
        try {
            if (preMethod != null) {
                String resultAux = (String) preMethod.invoke(this);
                if (!resultAux.equals(CONTINUE)) {
                    return resultAux;
                }
            }
            resultAction = (String) method.invoke(this);
            if (posMethod != null) {
                String resultAux = (String) posMethod.invoke(this);
                if (!resultAux.equals(CONTINUE)) {
                    return resultAux;
                }
            }
            return resultAction;
        } catch (Exception e) {
            // Method.invoke wraps thrown exceptions in InvocationTargetException. A
            // NegocioException cause is unwrapped so callers see the business error itself, and
            // other exceptions are rethrown as caught.
            if (e.getCause() instanceof NegocioException) {
                throw (NegocioException) e.getCause();
            }
            throw e;
        }
    }

    private Method getMethod(String method, Class[] parametersType) throws NoSuchMethodException {
        // FindMethod is built on the runtime class, so methods declared by a subclass are found. A
        // missing method becomes an IllegalArgumentException naming the method and the class.
        FindMethod findMethod = new FindMethod(this.getClass());
        try {
            return findMethod.getMethod(method, parametersType);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("O m"+'\u00ef'+'\u00bf'+'\u00bd'+"todo '" + method + "' n"+'\u00ef'+'\u00bf'+'\u00bd'+"o existe na classe '" + this.getClass().getName() + "'.");
        }
    }

    private Method getPreMethod(String method, Class[] parametersType) {
        try {
            // For example, "consultPDF" becomes "preConsultPDF". getActionMethod and
            // setActionMethod never yield an empty name, so substring(0, 1) has a character to
            // take.
            String preString = "pre"+ method.substring(0, 1).toUpperCase() + method.substring(1);
            return new FindMethod(this.getClass()).getMethod(preString, parametersType);
        } catch (NoSuchMethodException e) {
            // A missing hook is not an error; execute skips a null hook.
            return null;
        }
    }

    private Method getPosMethod(String method, Class[] parametersType) {
        try {
            String posString = "pos"+ method.substring(0, 1).toUpperCase() + method.substring(1);
            return new FindMethod(this.getClass()).getMethod(posString, parametersType);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public String init() throws Exception {
        // Calls clear through dynamic dispatch, so a subclass override of clear also runs on init.
        clear();
        return INPUT;
    }

    /**
     * Default hooks return CONTINUE and default actions return SUCCESS, so without overrides the
     * consult sequence ends in SUCCESS.
     */
    public String preConsult() throws Exception {
        return CONTINUE;
    }

    public String consult() throws Exception {
        return SUCCESS;
    }

    public String posConsult() throws Exception {
        return CONTINUE;
    }

    public String preConsultPDF() throws Exception {
        return CONTINUE;
    }

    public String consultPDF() throws Exception {
        return SUCCESS;
    }

    public String posConsultPDF() throws Exception {
        return CONTINUE;
    }

    public String insert() throws Exception {
        return SUCCESS;
    }

    public String posInsert() throws Exception {
        return CONTINUE;
    }

    public String preInsert() throws Exception {
        return CONTINUE;
    }

    public String preUpdate() throws Exception {
        return CONTINUE;
    }

    public String update() throws Exception {
        return SUCCESS;
    }

    public String posUpdate() throws Exception {
        return CONTINUE;
    }

    public String preDelete() throws Exception {
        return CONTINUE;
    }

    public String delete() throws Exception {
        return SUCCESS;
    }

    public String posDelete() throws Exception {
        return CONTINUE;
    }

    public String clear() throws Exception {
        return INPUT;
    }

    public String fetchPage() throws Exception {
        // Runs preConsult for its effects only. Its result is ignored, and the page is shown again
        // with INPUT.
        preConsult();
        return INPUT;
    }

    public String cancel() throws Exception {
        return "cancel";
    }

    public String prePrint() throws Exception {
        return CONTINUE;
    }

    public String print() throws Exception {
        return PRINT;
    }

    public String posPrint() throws Exception {
        return CONTINUE;
    }

    public String back() throws Exception {
        return "back";
    }

    public String help() throws Exception {
        return "help";
    }

    public String reload() throws Exception {
        return INPUT;
    }

    public Object getSessionAttribute(String key) {
        return ActionContext.getContext().getSession().get(key);
    }

    public void setSessionAttribute(String key, Object value) {
        ActionContext.getContext().getSession().put(key, value);
    }

    public void removeSessionAttribute(String key) {
        ActionContext.getContext().getSession().remove(key);
    }

    public void removeRequestAttribute(String key) {
        ServletActionContext.getRequest().removeAttribute(key);
    }

    public Object getRequestAttribute(String key) {
        return ServletActionContext.getRequest().getAttribute(key);
    }

    public void setRequestAttribute(String key, Object value) {
        ServletActionContext.getRequest().setAttribute(key, value);
    }

    public String[] getParameters(String key) {
        return (String[]) ActionContext.getContext().getParameters().get(key);
    }

    public String getParameter(String key) {
        // Only the first value is returned; a missing key and an empty array both give null.
        String[] array = (String[]) ActionContext.getContext().getParameters().get(key);
        if (array != null && array.length > 0) {
            return array[0];
        }
        return null;
    }

    public static String getTokenSynchronizedSession() {
        // Static, but still bound to the current ActionContext, so it reads the session of the
        // request being handled.
        return (String) ActionContext.getContext().getSession().get(NOME_TOKEN_SYNCHRONIZED);
    }

    public static String makeTokenSynchronizedSession() {
        // The token is the current time in milliseconds as a decimal string. It is stored in the
        // session and then read back from there.
        String token = new StringBuilder().append(System.currentTimeMillis()).toString();
        ActionContext.getContext().getSession().put(NOME_TOKEN_SYNCHRONIZED,token);
        return getTokenSynchronizedSession();
    }

    public String getTokenSynchronized() {
        return (String) getRequestAttribute(NOME_TOKEN_SYNCHRONIZED);
    }

    public void setTokenSynchronized(String token) {
        // Only the first value given in a request is kept: once the attribute holds a non-empty
        // token, later calls do nothing.
        if (this.getTokenSynchronized() == null || this.getTokenSynchronized().equals("")) {
            setRequestAttribute(NOME_TOKEN_SYNCHRONIZED, token);
        }
    }

    public boolean isLockMakingTokenSynchronized() {
        return lockMakingTokenSynchronized;
    }

    public void setLockMakingTokenSynchronized(boolean lockMakingTokenSynchronized) {
        this.lockMakingTokenSynchronized = lockMakingTokenSynchronized;
    }

    public Filial getFilialUsuario() throws PersistenciaException {
        // Returns null only when usuario is null; otherwise the branch is looked up by the user's
        // id.
        if (usuario!=null) {
            return ctrGenerico.buscarFilialUsuario(usuario.getId());
        }
        return null;
    }

    public List getFiliaisDeAcesso(Filial filial) throws PersistenciaException {
    	// The company comes from the given branch, or is null when filial is null.
    	Integer empresa = filial!=null?filial.getEmpresa():null;
    	DisableSecurity anot = this.getClass().getAnnotation(DisableSecurity.class);
    	// The list is computed once per instance, so later calls return it whatever filial is
    	// passed. Classes annotated ACTION_PERMISSION or ALL_SECURITY get every branch of the
    	// company; others get the branches allowed to the user for the web system and
    	// getActionPermission().
    	if (filiais == null) {
    		if(anot != null && (anot.value() == DisableLevel.ACTION_PERMISSION || anot.value() == DisableLevel.ALL_SECURITY) ) {
    			filiais = ctrGenerico.buscarFiliais(empresa);
    		} else {
    			filiais = ctrGenerico.buscarFiliaisDeAcesso(getUsuario(),empresa,(new ControlConfig()).findWebSystem().getId(),this.getActionPermission());
    		}
    	}
        return filiais;
    }

    public List<Empresa> getEmpresasDeAcesso() throws PersistenciaException {
        DisableSecurity anot = this.getClass().getAnnotation(DisableSecurity.class);
        // Cached like filiais: the first call decides, by the same annotation rule, between all
        // companies and those the user may access.
        if (empresas == null) {
        	if(anot != null && (anot.value() == DisableLevel.ACTION_PERMISSION || anot.value() == DisableLevel.ALL_SECURITY) ) {
                empresas = ctrGenerico.buscarEmpresas();
            } else {
            	empresas = ctrGenerico.buscarEmpresasDeAcesso(getUsuario(),(new ControlConfig()).findWebSystem().getId(),this.getActionPermission());
            }
        }
        return empresas;
    }

    public List getFiliais() throws PersistenciaException {
        // Not cached; each call queries again with the fixed argument 1.
        return ctrGenerico.buscarFiliais(1);
    }

    public List<Empresa> getEmpresas() throws PersistenciaException {
        return ctrGenerico.buscarEmpresas();
    }

    public List<Empresa> getTodasEmpresas() throws PersistenciaException {
        return ctrGenerico.buscarTodasEmpresas();
    }

    public List getTodasFiliais() throws PersistenciaException {
        // Shares the filiais cache, so after getFiliaisDeAcesso has run this returns that list
        // rather than all branches.
        if (filiais == null) {
            filiais = ctrGenerico.buscarTodasFiliais(1);
        }
        return filiais;
    }
    
    public List getSafras(Filial filial) throws PersistenciaException {
    	// Loads only when filial and its codigo are non-null and nothing is cached yet. Otherwise
    	// it returns the cache or a new empty list, which is not stored, so a later call with a
    	// valid filial can still load.
    	if(filial != null && filial.getCodigo() != null && safras == null) {
    		safras = ctrGenerico.buscarSafras(filial);
    	}
    	return safras != null ? safras : new ArrayList();
    }

    public String getActionMethod() {
        // Precedence is the field set through setActionMethod, then the request parameter, then
        // "init". For example, no field and parameter "insert" gives "insert".
        if (actionMethod!= null && !actionMethod.equals("")) {
            return actionMethod;
        } else {
            String action = getParameter("actionMethod");
            if (action != null && !action.equals("")) {
                return action;
            } else {
                return METHOD_INIT;
            }
        }
    }

    public void setActionMethod(String actionMethod) {
        // Null or empty is stored as init, so after this call the field is never empty.
        this.actionMethod =
            actionMethod != null && !actionMethod.equals("") ? actionMethod : METHOD_INIT;
    }

    public boolean getActionMethodIsBack() {
        // These checks go through getActionMethod, so they see the switch to reload made in
        // makeTokenSynchronized.
        return METHOD_BACK.equals(getActionMethod());
    }

    public boolean getActionMethodIsClear() {
        return METHOD_CLEAR.equals(getActionMethod());
    }

    public boolean  getActionMethodIsInsert() {
        return METHOD_INSERT.equals(getActionMethod());
    }

    public boolean  getActionMethodIsUpdate() {
        return METHOD_UPDATE.equals(getActionMethod());
    }

    public boolean  getActionMethodIsDelete() {
        return METHOD_DELETE.equals(getActionMethod());
    }

    public boolean  getActionMethodIsConsult() {
        return METHOD_CONSULT.equals(getActionMethod());
    }

    public boolean  getActionMethodIsConsultPDF() {
        return METHOD_CONSULT_PDF.equals(getActionMethod());
    }
    
    public boolean  getActionMethodIsCancel() {
        return METHOD_CANCEL.equals(getActionMethod());
    }

    public boolean  getActionMethodIsPrint() {
        return METHOD_PRINT.equals(getActionMethod());
    }

    public boolean  getActionMethodIsInit() {
        return METHOD_INIT.equals(getActionMethod());
    }

    public List<Map<String, Comparable>> getMeses() {
        // a lista e estatica: o lock e o da classe, nao o da instancia
        synchronized (SystemAction.class) {
            // Once built, the same mutable list is returned to every caller, and a list that has
            // been emptied is rebuilt on the next call.
            if(meses != null && !meses.isEmpty()){
                return meses;
            }
            meses = new ArrayList<Map<String, Comparable>>(12);
            Map<String, Comparable> map = new HashMap<String, Comparable>();
            // Each month is a map with "codigo" from 1 to 12 and "nome", and entries are added in
            // calendar order.
            map.put("codigo", 1);
            map.put("nome", "Janeiro");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 2);
            map.put("nome", "Fevereiro");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 3);
            map.put("nome", "Mar\u00e7o");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 4);
            map.put("nome", "Abril");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 5);
            map.put("nome", "Maio");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 6);
            map.put("nome", "Junho");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 7);
            map.put("nome", "Julho");
            meses.add(map);
            map = new HashMap<String, Comparable>();        
            map.put("codigo", 8);
            map.put("nome", "Agosto");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 9);
            map.put("nome", "Setembro");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 10);
            map.put("nome", "Outubro");
            meses.add(map);
            map = new HashMap<String, Comparable>();        
            map.put("codigo", 11);
            map.put("nome", "Novembro");
            meses.add(map);
            map = new HashMap<String, Comparable>();
            map.put("codigo", 12);
            map.put("nome", "Dezembro");
            meses.add(map);
            return meses;
        }
    }

    public Locale getLocale() {
        // A fixed pt-BR locale is returned, whatever the request asks for.
        return new Locale("pt","BR");
    }

    public String getRealPath(String path) {
        // ServletContext.getRealPath returns null when the container cannot map the path to the
        // file system.
        return ServletActionContext.getServletContext().getRealPath(path);
    }

    public String getRealPath() {
        // An empty path yields the web application's root directory.
        return getRealPath("");
    }
}
