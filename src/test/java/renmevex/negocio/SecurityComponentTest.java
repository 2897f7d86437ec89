/*
 * Exercises SecurityComponent and ControladorGenerico against a test database that BancoTeste
 * reloads before every test, so counts read from log_acesso reflect only the current test. Refused
 * logins surface as PersistenciaException; loginRecusado digs out the root SQLException so tests
 * can assert the application error code and its message. Other tests cover user lookups, one-time
 * authorization tokens, permissions, per-user menus, access logging and the company, branch and
 * harvest lists, which nomes reduces to plain strings.
 */
package renmevex.negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import generico.entidades.Empresa;
import generico.entidades.Filial;
import generico.entidades.Safra;
import generico.negocio.ControladorGenerico;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.junit.Before;
import org.junit.Test;

import renmevex.BancoTeste;
import renmevex.entidades.ItemMenu;
import renmevex.entidades.Menu;
import renmevex.entidades.Usuario;
import renmevex.persistencia.bd.BDDAOFactory;
import renmevex.persistencia.exceptions.PersistenciaException;

public class SecurityComponentTest {

	/**
	 * JUnit makes a new component for each test instance. expirouSenhaUsuario takes no argument
	 * and is read after validatesLogin on this same object.
	 */
	private SecurityComponent seg = new SecurityComponent();

	@Before
	public void recarregar() throws Exception {
		BancoTeste.recarregar();
	}

	private static Filial filial(int empresa, int codigo) {
		Filial f = new Filial();
		f.setEmpresa(empresa);
		f.setCodigo(codigo);
		return f;
	}

	/**
	 * Turns each entity into a comparable label: the login for Usuario, empresa/codigo for Filial
	 * (filial(1, 2) gives "1/2") and the nome for Empresa. Anything else is cast to Safra, so any
	 * other type fails with ClassCastException.
	 */
	private static List<String> nomes(List<?> lista) {
		List<String> nomes = new ArrayList<String>();
		for (Object o : lista)
			nomes.add(o instanceof Usuario ? ((Usuario) o).getLogin()
					: o instanceof Filial ? ((Filial) o).getEmpresa() + "/" + ((Filial) o).getCodigo()
					: o instanceof Empresa ? ((Empresa) o).getNome() : ((Safra) o).getDescricao());
		return nomes;
	}

	private SQLException loginRecusado(String login, String senha) {
		try {
			seg.validatesLogin(login, senha);
		}
		catch (PersistenciaException e) {
			// The cast assumes the deepest cause is the SQLException raised by the database; any
			// other root fails the test with ClassCastException.
			return (SQLException) ExceptionUtils.getRootCause(e);
		}
		// fail throws, so the null return below is never reached; it only completes the method's
		// return path.
		fail("login aceito: " + login);
		return null;
	}

	@Test
	public void loginAceitoGravaEvento1() throws Exception {
		seg.validatesLogin("ana", "ana");
		assertFalse(seg.expirouSenhaUsuario());
		assertEquals(1L, BancoTeste.consultar("SELECT COUNT(*) FROM log_acesso WHERE nom_login = 'ana' AND cod_evento = 1"));
	}

	@Test
	public void loginRecusadoLevantaErroDaAplicacaoEGravaEvento3() throws Exception {
		SQLException erro = loginRecusado("ana", "errada");
		assertEquals(20001, erro.getErrorCode());
		assertTrue(erro.getMessage(), erro.getMessage().contains("[Usu\u00e1rio ou senha inv\u00e1lidos.]"));
		assertFalse(seg.expirouSenhaUsuario());
		// An unknown login gets the same 20001 code as a wrong password, while bruno's matching
		// credentials are still refused, with 20002.
		assertEquals(20001, loginRecusado("ninguem", "x").getErrorCode());
		assertEquals(20002, loginRecusado("bruno", "bruno").getErrorCode());
		// Three refusals in this test leave three event-3 rows, and exactly one of them counts as
		// a failed login for ana.
		assertEquals(3L, BancoTeste.consultar("SELECT COUNT(*) FROM log_acesso WHERE cod_evento = 3"));
		assertEquals(1, BDDAOFactory.getInstance().criarUsuarioDAO().findAmountErrorsLogin("ana", 5));
	}

	@Test
	public void senhaExpiradaDeixaCodigo3EObrigaATroca() throws Exception {
		assertEquals(20003, loginRecusado("carla", "carla").getErrorCode());
		// Code 20003 leaves the expired flag set, and user 13, carla, is marked as having to
		// change password.
		assertTrue(seg.expirouSenhaUsuario());
		assertTrue(seg.findIsChangePassword(13));

		// A wrong current password is rejected, and the password stays as it was, since the next
		// call succeeds with the old one.
		assertFalse(seg.updatePassword("carla", "errada", "nova"));
		assertTrue(seg.updatePassword("carla", "carla", "nova"));
		assertFalse(seg.findIsChangePassword(13));
		// Passes only if the new password is accepted, because a refusal would throw out of the
		// test.
		seg.validatesLogin("carla", "nova");
	}

	@Test
	public void logoffGravaEvento2() throws Exception {
		assertTrue(seg.effectLogoff("ana"));
		assertEquals("Logoff bem sucedido.", BancoTeste.consultar("SELECT des_evento FROM log_acesso WHERE cod_evento = 2"));
	}

	@Test
	public void buscaUsuarios() throws Exception {
		Usuario ana = seg.findUsuario("ana");
		assertEquals(11, ana.getId());
		assertEquals("Tecnologia da Informa\u00e7\u00e3o", ana.getCentroCusto().getNome());
		assertEquals(10, ana.getCentroCusto().getDepartamento().getCodigo());
		assertNull(ana.getCodigoFornecedor());
		// The clone keeps codigoFornecedor 77, and user 13 has a centro de custo object whose code
		// is null.
		assertEquals(Integer.valueOf(77), ((Usuario) seg.findUsuario(13).clone()).getCodigoFornecedor());
		assertNull(seg.findUsuario(13).getCentroCusto().getCodigo());
		assertNull(seg.findUsuario("ninguem"));
		assertEquals(11, BDDAOFactory.getInstance().criarUsuarioDAO().findUsuario("ana", "ana").getId());
		assertNull(BDDAOFactory.getInstance().criarUsuarioDAO().findUsuario("ana", "errada"));

		assertEquals(List.of("ana", "anderson"), nomes(seg.findUsuarios("AN", false)));
		assertEquals(List.of("anderson", "carla"), nomes(seg.findUsuarios(1, 2, false)));
		// The true flag adds bruno, who is left out when the flag is false.
		assertEquals(List.of("anderson", "bruno", "carla"), nomes(seg.findUsuarios(1, 2, true)));
		assertEquals(List.of("bruno"), nomes(seg.findUsuarios(1, 2, "b", true)));
		assertEquals(List.of("admin", "ana", "anderson", "carla"), nomes(seg.findUsuarios(false)));
	}

	@Test
	public void autorizacaoLogaUmaUnicaVez() throws Exception {
		assertEquals("ana", seg.buscarUsuarioAutorizado("AUT-ANA").getLogin());
		// The token works once: a second lookup with the same value returns null.
		assertNull(seg.buscarUsuarioAutorizado("AUT-ANA"));
	}

	@Test
	public void permissoes() throws Exception {
		assertTrue(seg.validatesPermissionComponent(11, 1, "exemplo"));
		assertFalse(seg.validatesPermissionComponent(11, 1, "outro"));
		// User 1 passes for a component that user 11 lacks, matching the assertion message about
		// the system's responsible user.
		assertTrue("responsavel pelo sistema", seg.validatesPermissionComponent(1, 1, "outro"));
		assertTrue(seg.validatesPermissionApplication(11, 2));
		assertFalse(seg.validatesPermissionApplication(14, 1));

		Usuario ana = seg.findUsuario(11);
		assertNotNull(seg.buscarPermissao(ana, 1, "exemplo", filial(1, 1)));
		// The permission is bound to a branch: ana has it for 1/1 but not for 1/2.
		assertNull(seg.buscarPermissao(ana, 1, "exemplo", filial(1, 2)));
		assertEquals(3, seg.buscarPermissoes(seg.findUsuario(1), 1, "outro").size());
	}

	@Test
	public void menuPodadoParaOUsuarioSemAlterarAConfiguracao() throws Exception {
		ItemMenu[] menu = seg.findWebSystem(14).getMenu();
		assertEquals("In\u00edcio,Seguran\u00e7a,--,Sair", rotulos(menu));
		assertEquals("Alterar senha", rotulos(((Menu) menu[1]).getItens()));
		// Asking for user 11 after user 14 still yields the fuller Segurança menu, so pruning it
		// for 14 did not remove items from the shared configuration.
		assertEquals("Alterar senha,--,Empresas de acesso,Ajuda do exemplo", rotulos(((Menu) seg.findWebSystem(11).getMenu()[1]).getItens()));
	}

	private static String rotulos(ItemMenu[] itens) {
		List<String> rotulos = new ArrayList<String>();
		for (ItemMenu item : itens)
			rotulos.add(item.getLabel());
		return String.join(",", rotulos);
	}

	@Test
	public void sistemasRegistradosEResponsavel() throws Exception {
		assertEquals("[2]", seg.findRegisteredSystems(11).keySet().toString());
		assertTrue(seg.findRegisteredSystems(14).isEmpty());
		assertEquals("Portal Interno", seg.buscarSistemasResponsavel(seg.findUsuario(1)).get(0).getName());
		assertTrue(seg.buscarSistemasResponsavel(seg.findUsuario(11)).isEmpty());
	}

	@Test
	public void logDeAcessoDoComponente() throws Exception {
		seg.inserirLogAcessoComponente(seg.findUsuario(11), 1, "exemplo", "consult");
		// CONCAT_WS joins the four columns with '/', so the single logged row reads
		// 11/1/exemplo/consult.
		assertEquals("11/1/exemplo/consult", BancoTeste.consultar(
				"SELECT CONCAT_WS('/', cod_usuario, cod_sistema, nom_componente, nom_metodo) FROM log_acesso_componente"));
	}

	@Test
	public void listasDoControladorGenerico() throws Exception {
		ControladorGenerico ctr = new ControladorGenerico();
		Usuario ana = seg.findUsuario(11);
		assertEquals(List.of("Empresa Exemplo"), nomes(ctr.buscarEmpresas()));
		// buscarTodasEmpresas also returns "Empresa Inativa", which buscarEmpresas leaves out.
		assertEquals(List.of("Empresa Exemplo", "Empresa Inativa"), nomes(ctr.buscarTodasEmpresas()));
		assertEquals(List.of("1/1", "1/2"), nomes(ctr.buscarFiliais(1)));
		// A null company lists the branches of every company, here 1/1, 1/2 and 2/1.
		// buscarTodasFiliais(1) adds 1/3, which buscarFiliais(1) omits.
		assertEquals(List.of("1/1", "1/2", "2/1"), nomes(ctr.buscarFiliais(null)));
		assertEquals(List.of("1/1", "1/2", "1/3"), nomes(ctr.buscarTodasFiliais(1)));
		// Access branches follow the permission rows: ana gets only 1/1 for exemplo, as
		// buscarPermissao showed, and nothing for outro.
		assertEquals(List.of("1/1"), nomes(ctr.buscarFiliaisDeAcesso(ana, null, 1, "exemplo")));
		assertEquals(List.of("1/1", "1/2"), nomes(ctr.buscarFiliaisDeAcesso(seg.findUsuario(1), 1, 1, "outro")));
		assertEquals(List.of("Empresa Exemplo"), nomes(ctr.buscarEmpresasDeAcesso(ana, 1, "exemplo")));
		assertTrue(ctr.buscarEmpresasDeAcesso(ana, 1, "outro").isEmpty());
		assertEquals(filial(1, 2), ctr.buscarFilialUsuario(13));
		assertEquals(List.of("Safra 2025/2026", "Safra 2026/2027"), nomes(ctr.buscarSafras(filial(1, 1))));
	}

}
