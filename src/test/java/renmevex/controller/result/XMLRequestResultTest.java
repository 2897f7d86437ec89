/*
 * Checks how XMLRequestResult renders an action property, picked by the items path, as
 * single-quoted literal text written to a mock servlet response. executar installs a fresh
 * ActionContext and that response, then wraps an Acao holding the value in a proxy
 * ActionInvocation that answers every call with the action. It returns the text that was written.
 */
package renmevex.controller.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class XMLRequestResultTest {

	/**
	 * Bean whose pai can be made to form a cycle, with a fixed date, a Boolean and a list that
	 * points back at the node itself, so one object exercises recursion, formatting and skipping
	 * of collections.
	 */
	public static class No {
		private No pai;
		private String nome;

		public No(No pai, String nome) {
			this.pai = pai;
			this.nome = nome;
		}

		public No getPai() {
			return pai;
		}

		public String getNome() {
			return nome;
		}

		public Date getData() {
			return new GregorianCalendar(2026, Calendar.DECEMBER, 25).getTime();
		}

		public Boolean getAtivo() {
			return Boolean.FALSE;
		}

		public List<No> getFilhos() {
			return Arrays.asList(this);
		}
	}

	public static class Acao extends ActionSupport {
		private static final long serialVersionUID = 1L;
		private Object no;

		public Object getNo() {
			return no;
		}
	}

	private String executar(Object no, String items) throws Exception {
		Acao acao = new Acao();
		acao.no = no;
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		MockHttpServletResponse resposta = new MockHttpServletResponse();
		ServletActionContext.setResponse(resposta);
		ActionInvocation invocation = (ActionInvocation) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ActionInvocation.class }, (proxy, method, args) -> acao);
		XMLRequestResult result = new XMLRequestResult();
		result.setItems(items);
		// No location is passed; the value comes from resolving items against the action.
		result.doExecute(null, invocation);
		return resposta.getContentAsString();
	}

	@Test
	public void escreveBeanAninhadoComDataSemColecoesEParaNaReferenciaCircular() throws Exception {
		No raiz = new No(null, "O'Neil");
		No filho = new No(raiz, "Filho");
		// Closes the cycle: raiz.pai is filho and filho.pai is raiz, so writing raiz reaches filho
		// and then raiz again, which the test expects to appear as pai:null.
		raiz.pai = filho;

		String saida = executar(raiz, "no");

		assertTrue(saida, saida.startsWith("[{") && saida.endsWith("}]"));
		assertTrue(saida, saida.contains("nome:'O\\'Neil'"));
		assertTrue(saida, saida.contains("data:'25/12/2026'") && saida.contains("ativo:'false'"));
		assertTrue(saida, saida.contains("pai:{") && saida.contains("nome:'Filho'"));
		assertTrue(saida, saida.contains("pai:null"));
		assertFalse(saida, saida.contains("filhos") || saida.contains("class"));
	}

	@Test
	public void propriedadeAninhadaNulaEscreveListaVazia() throws Exception {
		// With no set to null, the path no.pai cannot be followed and the output is an empty list,
		// not an error.
		assertEquals("[]", executar(null, "no.pai"));
	}

	@Test
	public void mapaEscapadoEBooleanComoTexto() throws Exception {
		assertEquals("[{nome:'O\\'Neil'}]", executar(Collections.singletonMap("nome", "O'Neil"), "no"));
		// A bare Boolean is written as a String constructor expression instead of a list of
		// objects.
		assertEquals("new String('true')", executar(Boolean.TRUE, "no"));
	}

}
