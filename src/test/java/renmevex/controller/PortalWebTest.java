/*
 * Integration tests that run the portal's actions through Struts, using mock servlet objects, a
 * test SMTP server and a database reloaded before each test. Each test chains requests through
 * executar, which keeps one session across them. The tests check the forwarded or redirected URL,
 * the action errors from the value stack, session and context attributes, and rows written to the
 * database.
 */
package renmevex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.icegreen.greenmail.util.GreenMail;
import com.opensymphony.xwork2.ActionContext;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.opensymphony.xwork2.ActionContext;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts2.StrutsJUnit4TestCase;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import renmevex.BancoTeste;
import renmevex.entidades.Usuario;
import renmevex.negocio.SecurityComponent;

/**
 * As actions do portal pelo struts.xml real, com os seus interceptors e results.
 */
public class PortalWebTest extends StrutsJUnit4TestCase<Object> {

	/**
	 * These paths are compared with getForwardedUrl, while redirects are compared with
	 * getRedirectedUrl.
	 */
	private static final String LOGIN = "/WEB-INF/jsp/login.jsp";
	private static final String INDEX = "/WEB-INF/jsp/index.jsp";
	private static final String ALTERAR_SENHA = "/WEB-INF/jsp/alterarSenha.jsp";

	/**
	 * One server is shared by every test in the class: it is started once and stopped after the
	 * last test.
	 */
	private static GreenMail smtp;

	@BeforeClass
	public static void iniciarSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		// Email.sendMail reads the port from this system property, so the application sends mail
		// to the test server instead of port 25.
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
	}

	@AfterClass
	public static void pararSmtp() {
		smtp.stop();
	}

	@Before
	public void recarregar() throws Exception {
		// Tests change passwords, write access logs and use up logon authorisations, so the data
		// is reloaded before each test.
		BancoTeste.recarregar();
	}

	@Override
	protected void initServletMockObjects() {
		super.initServletMockObjects();
		// The context is replaced after the call to super, so resources are read from
		// src/main/webapp relative to the working directory.
		servletContext = new MockServletContext("file:src/main/webapp");
		// localhost points the application's mail at the test SMTP server, which the
		// unexpected-error test depends on.
		servletContext.addInitParameter("servidorEmail", "localhost");
		servletContext.addInitParameter("emailResponsavel", "responsavel@localhost");
	}

	/** Executa a action numa nova requisição da mesma sessão; parametros são pares nome, valor. */
	private String executar(String uri, String... parametros) throws Exception {
		// The session is taken from the previous request before that request is replaced, so login
		// state and session tokens carry over to the next request.
		MockHttpSession sessao = (MockHttpSession) request.getSession();
		request = new MockHttpServletRequest(servletContext);
		request.setSession(sessao);
		response = new MockHttpServletResponse();
		// como o filtro do Struts ao fim de cada requisição, para que a anterior não vaze nesta
		ActionContext.setContext(null);
		// Parameters come as name and value pairs, so the count must be even.
		for (int i = 0; i < parametros.length; i += 2)
			request.setParameter(parametros[i], parametros[i + 1]);
		return executeAction(uri);
	}

	private void logar(String login) throws Exception {
		// Puts the user straight into the session, skipping the login action and its checks.
		request.getSession().setAttribute("usuario", new SecurityComponent().findUsuario(login));
	}

	private String erros() {
		// Gives the action's error list as text, such as "[Sem permissão.]", or "null" when the
		// value stack has no error list.
		return String.valueOf(findValueAfterExecute("actionErrors"));
	}

	@Test
	public void login() throws Exception {
		// An empty password sends the user back to the login page and stores no user in the
		// session.
		executar("/doLogin.java", "login", "ana", "senha", "");
		assertEquals(LOGIN, response.getForwardedUrl());
		assertNull(request.getSession().getAttribute("usuario"));

		executar("/doLogin.java", "login", "ana", "senha", "errada");
		assertEquals(LOGIN, response.getForwardedUrl());
		assertEquals("[Usu\u00e1rio ou senha inv\u00e1lidos.]", erros());

		// A successful login redirects to the action given in the "action" parameter, with a slash
		// added in front.
		executar("/doLogin.java", "login", "ana", "senha", "ana", "action", "exemplo.java");
		assertEquals("/exemplo.java", response.getRedirectedUrl());
		assertEquals("ana", ((Usuario) request.getSession().getAttribute("usuario")).getLogin());
	}

	@Test
	public void senhaExpiradaEntraEDeveAlterarASenha() throws Exception {
		// Per the test name, carla's login succeeds. After that, every action, even one with a
		// method, forwards to the change-password page until the password is changed.
		executar("/doLogin.java", "login", "carla", "senha", "carla");
		assertEquals("/index.java", response.getRedirectedUrl());
		executar("/index.java");
		assertEquals(ALTERAR_SENHA, response.getForwardedUrl());
		executar("/exemplo.java", "actionMethod", "consult");
		assertEquals(ALTERAR_SENHA, response.getForwardedUrl());

		executar("/alterarSenha.java", "senhaAtual", "errada", "novaSenha", "nova");
		assertEquals(ALTERAR_SENHA, response.getForwardedUrl());
		assertEquals("[Senha atual incorreta.]", erros());
		executar("/alterarSenha.java", "senhaAtual", "carla", "novaSenha", "nova");
		assertEquals("/index.java", response.getRedirectedUrl());
		executar("/index.java");
		assertEquals(INDEX, response.getForwardedUrl());
	}

	@Test
	public void logoff() throws Exception {
		logar("ana");
		// The session is kept in a variable so that its state can be checked after logoff.
		MockHttpSession sessao = (MockHttpSession) request.getSession();
		executar("/doLogoff.java");
		assertEquals(LOGIN, response.getForwardedUrl());
		assertTrue(sessao.isInvalid());
		// Logoff writes an access log row with event code 2 for the user's login.
		assertEquals("ana", BancoTeste.consultar("SELECT nom_login FROM log_acesso WHERE cod_evento = 2"));
	}

	@Test
	public void chegadaDeOutroSistema() throws Exception {
		Map<String, String> enviado = new HashMap<String, String>();
		enviado.put("idRedirect", "42");
		enviado.put("css", "azul.css");
		// Simulates another system leaving data in the servlet context under the user's login. The
		// idRedirect parameter must match the stored value.
		servletContext.setAttribute("ana", enviado);

		// A mismatched id, here 41 against a stored 42, falls back to the login page.
		executar("/receiveRedirect.java", "login", "ana", "idRedirect", "41");
		assertEquals(LOGIN, response.getForwardedUrl());
		executar("/receiveRedirect.java", "login", "ana", "idRedirect", "42");
		assertEquals("/index.java", response.getRedirectedUrl());
		assertEquals("azul.css", request.getSession().getAttribute("css"));
		// The context entry is removed once it is used, so the same data can be used only once.
		assertNull(servletContext.getAttribute("ana"));
	}

	@Test
	public void paginaInicialSoParaUsuarioLogado() throws Exception {
		executar("/index.java");
		assertEquals(LOGIN, response.getForwardedUrl());
		assertEquals("[Sua sess\u00e3o expirou ou voc\u00ea n\u00e3o est\u00e1 logado.]", erros());
		logar("ana");
		executar("/index.java");
		assertEquals(INDEX, response.getForwardedUrl());
	}

	@Test
	public void logonAutomaticoUmaUnicaVez() throws Exception {
		// An authorisation id logs the user in even without a session.
		executar("/index.java", "_autorizacaoID", "AUT-ANA");
		assertEquals(INDEX, response.getForwardedUrl());
		// A fresh session ensures the second attempt cannot rely on the first login, so the
		// failure shows the id works only once.
		request.setSession(new MockHttpSession());
		executar("/index.java", "_autorizacaoID", "AUT-ANA");
		assertEquals(LOGIN, response.getForwardedUrl());
		assertEquals("[Tentativa de logon autom\u00e1tico falhou.]", erros());
	}

	@Test
	public void permissaoLogDeAcessoEResultXmlRequest() throws Exception {
		// anderson has no permission for this component, so he is sent to the login page with an
		// error.
		logar("anderson");
		executar("/exemplo.java", "actionMethod", "consult");
		assertEquals(LOGIN, response.getForwardedUrl());
		assertEquals("[Sem permiss\u00e3o.]", erros());

		logar("ana");
		String saida = executar("/exemplo.java", "actionMethod", "consult");
		// The two fields may come out in either order, so the pattern accepts both.
		assertTrue(saida, saida.matches("\\[\\{(nome:'Empresa Exemplo',codigo:'1'|codigo:'1',nome:'Empresa Exemplo')\\}\\]"));
		// The permitted call is logged as user, system, component and method, joined by slashes.
		assertEquals("11/1/exemplo/consult", BancoTeste.consultar(
				"SELECT CONCAT_WS('/', cod_usuario, cod_sistema, nom_componente, nom_metodo) FROM log_acesso_componente"));
	}

	@Test
	public void resultHelpEscreveOArquivoDeAjuda() throws Exception {
		logar("ana");
		String saida = executar("/exemplo.java", "actionMethod", "help");
		// The help result wraps the file text between "&contentHelp=" and a final "&", and writes
		// espaceOfNBSP where &nbsp; would be.
		assertTrue(saida, saida.startsWith("&contentHelp=<p>Esta tela") && saida.endsWith("</p>&"));
		assertTrue(saida, saida.contains("espaceOfNBSP") && !saida.contains("&nbsp;"));
	}

	@Test
	public void formularioReenviadoViraReload() throws Exception {
		logar("ana");
		// The session token is seeded here. The first submit with the matching token runs insert,
		// and resubmitting the same token turns into reload.
		request.getSession().setAttribute("tokenSynchronized", "1");
		executar("/exemplo.java", "actionMethod", "insert", "tokenSynchronized", "1");
		assertEquals("insert", findValueAfterExecute("actionMethod"));
		executar("/exemplo.java", "actionMethod", "insert", "tokenSynchronized", "1");
		assertEquals("reload", findValueAfterExecute("actionMethod"));
	}

	@Test
	public void erroInesperadoEnviaEmailComSenhaOculta() throws Exception {
		logar("ana");
		// An unknown method raises an unexpected error. The error page is shown, and an email
		// lists the request parameters with the one named senha masked.
		executar("/exemplo.java", "actionMethod", "naoExiste", "senha", "segredo");
		assertEquals("/WEB-INF/jsp/erro.jsp", response.getForwardedUrl());
		// The test waits up to 5000 ms for one message to arrive.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		String corpo = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
		// The body is quoted-printable, so "=" appears as =3D.
		assertTrue(corpo, corpo.contains("<b>senha</b> =3D ********") && corpo.contains("naoExiste"));
		assertFalse(corpo, corpo.contains("segredo"));
	}

}
