/*
 * Drives SystemAction dispatch through the ExceptionInterceptor without a container. executar
 * builds a fresh ActionContext that carries the actionMethod parameter, makes a new Tela and hands
 * the interceptor a proxy ActionInvocation whose invoke runs Tela.execute. The tests then read the
 * order of hooks that Tela records, or the messages and errors left on the action.
 */
package renmevex.controller.actions;

import static org.junit.Assert.assertEquals;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;

import generico.entidades.Filial;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import renmevex.controller.interceptors.ExceptionInterceptor;
import renmevex.negocio.NegocioException;

/**
 * O despacho de SystemAction, com os ganchos pre/pos, sob o ExceptionInterceptor.
 */
public class SystemActionTest {

	/**
	 * Each hook it runs is recorded in chamadas. The delete and update hooks throw
	 * NegocioException, one flagged AVISO and one not, so both interceptor branches are reached.
	 */
	public static class Tela extends SystemAction {
		private static final long serialVersionUID = 1L;
		private List<String> chamadas = new ArrayList<String>();

		public String preInsert() {
			chamadas.add("preInsert");
			// CONTINUE lets dispatch go on to insert; the first test expects insert and then
			// posInsert to follow.
			return CONTINUE;
		}

		public String insert() {
			chamadas.add("insert");
			return SUCCESS;
		}

		public String posInsert() {
			chamadas.add("posInsert");
			// The whole call yields this pos hook's value, AVISO_SIMPLES, not the SUCCESS that
			// insert returned.
			return AVISO_SIMPLES;
		}

		public String preDelete() throws Exception {
			throw new NegocioException("Registro em uso.", NegocioException.AVISO);
		}

		public String preUpdate() throws Exception {
			throw new NegocioException("Registro inv\u00e1lido.");
		}
	}

	private Tela tela;

	private String executar(String actionMethod) throws Exception {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("actionMethod", new String[] { actionMethod });
		ActionContext contexto = new ActionContext(new HashMap<String, Object>());
		contexto.setSession(new HashMap<String, Object>());
		contexto.setParameters(parametros);
		ActionContext.setContext(contexto);
		ServletActionContext.setRequest(new MockHttpServletRequest());
		// Each call replaces tela, so assertions after a second executar see only that call's
		// messages and errors.
		tela = new Tela();
		// Only invoke runs the action; every other method, such as getAction, answers with the
		// Tela itself.
		ActionInvocation invocation = (ActionInvocation) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ActionInvocation.class },
				(proxy, method, args) -> method.getName().equals("invoke") ? tela.execute() : tela);
		return new ExceptionInterceptor().intercept(invocation);
	}

	@Test
	public void ganchosPreEPosEmVoltaDoMetodo() throws Exception {
		assertEquals(SystemAction.AVISO_SIMPLES, executar("insert"));
		assertEquals("[preInsert, insert, posInsert]", tela.chamadas.toString());
	}

	@Test
	public void negocioExceptionVoltaAoInputComoAvisoOuErro() throws Exception {
		assertEquals("input", executar("delete"));
		assertEquals("[Registro em uso.]", tela.getActionMessages().toString());
		assertEquals("[]", tela.getActionErrors().toString());

		assertEquals("input", executar("update"));
		assertEquals("[Registro inv\u00e1lido.]", tela.getActionErrors().toString());
	}

	@Test
	public void safrasDaFilial() throws Exception {
		Filial matriz = new Filial();
		matriz.setEmpresa(1);
		matriz.setCodigo(1);
		assertEquals(2, new Tela().getSafras(matriz).size());
	}

}
