package renmevex.negocio;

import java.lang.reflect.Method;

/**
 * Busca um método público de uma classe, incluindo os herdados.
 */
public class FindMethod {

	private Class<?> classe;

	public FindMethod(Class<?> classe) {
		this.classe = classe;
	}

	/**
	 * Retorna o método com o nome e os tipos de parâmetros dados.
	 * 
	 * @param nome
	 * @param tiposParametros
	 * @return Method
	 * @throws NoSuchMethodException se a classe não possuir o método
	 */
	public Method getMethod(String nome, Class<?>[] tiposParametros) throws NoSuchMethodException {
		// Finds only public methods, inherited ones included. A protected or private method throws
		// NoSuchMethodException even when it is declared.
		return classe.getMethod(nome, tiposParametros);
	}

}
