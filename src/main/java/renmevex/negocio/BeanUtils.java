package renmevex.negocio;

import java.lang.reflect.InvocationTargetException;

/**
 * Leitura de propriedades de beans pelos seus getters.
 */
public class BeanUtils {

	/**
	 * Retorna o valor de uma propriedade, que pode ser aninhada
	 * (<code>"usuario.centroCusto.nome"</code>). A propriedade <code>eMail</code>
	 * é lida por <code>getEMail</code>. Um valor nulo no caminho retorna null.
	 * 
	 * @param bean
	 * @param caminho
	 * @return o valor da propriedade
	 */
	public static Object getValue(Object bean, String caminho) {
		Object valor = bean;
		// split takes a regex, so the dot is escaped: "a.b" gives ["a", "b"].
		for (String propriedade : caminho.split("\\.")) {
			if (valor == null)
				return null;
			// Only the first letter is upper-cased: "eMail" gives getEMail and "nome" gives
			// getNome.
			String getter = "get" + propriedade.substring(0, 1).toUpperCase() + propriedade.substring(1);
			try {
				valor = valor.getClass().getMethod(getter).invoke(valor);
			}
			catch (InvocationTargetException e) {
				// Passes on the getter's own exception instead of the reflective wrapper.
				throw new IllegalStateException(getter, e.getCause());
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Propriedade '" + propriedade + "' inexistente em " + valor.getClass().getName(), e);
			}
		}
		return valor;
	}

}
