package renmevex.persistencia.bd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renmevex.negocio.BeanUtils;

/**
 * SQL com variáveis nomeadas no formato <code>${nome}</code> ou
 * <code>${nome.propriedade}</code>. Um valor <code>StringBuffer</code> é texto
 * SQL colocado no lugar da variável; os demais valores são passados como
 * parâmetros do <code>PreparedStatement</code>.
 */
public class PreparedString {

	/**
	 * Matches ${name} or ${name.path}. The name ends at the first '}'.
	 */
	private static final Pattern VARIAVEL = Pattern.compile("\\$\\{([^}]+)\\}");

	private String sql;

	private Map<String, Object> variaveis = new HashMap<String, Object>();

	public PreparedString(String sql) {
		this.sql = sql;
	}

	/**
	 * Define o valor de uma variável do SQL.
	 * 
	 * @param nome
	 * @param valor
	 */
	public void setVariable(String nome, Object valor) {
		variaveis.put(nome, valor);
	}

	/**
	 * Cria o PreparedStatement com os valores das variáveis já definidos.
	 * 
	 * @param conn
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement toPreparedStatement(Connection conn) throws SQLException {
		String texto = sql;
		// First pass: StringBuffer values become SQL text, so their ${...} never turns into a
		// parameter.
		for (Map.Entry<String, Object> variavel : variaveis.entrySet())
			if (variavel.getValue() instanceof StringBuffer)
				texto = texto.replace("${" + variavel.getKey() + "}", variavel.getValue().toString());

		List<Object> valores = new ArrayList<Object>();
		StringBuffer comParametros = new StringBuffer();
		Matcher m = VARIAVEL.matcher(texto);
		while (m.find()) {
			// The limit of 2 splits off only the first part: "filial.empresa.codigo" gives
			// ["filial", "empresa.codigo"], and BeanUtils walks the rest.
			String[] caminho = m.group(1).split("\\.", 2);
			// A name that was never set binds null instead of failing.
			Object valor = variaveis.get(caminho[0]);
			valores.add(caminho.length > 1 ? BeanUtils.getValue(valor, caminho[1]) : valor);
			// "?" contains no '$' or '\', so appendReplacement takes it literally.
			m.appendReplacement(comParametros, "?");
		}
		m.appendTail(comParametros);

		PreparedStatement stmt = conn.prepareStatement(comParametros.toString());
		// Parameters follow placeholder order. For example, "a = ${x} AND b = ${y.codigo}" binds x
		// as 1 and y.getCodigo() as 2. A name used twice is bound twice.
		for (int i = 0; i < valores.size(); i++)
			stmt.setObject(i + 1, valores.get(i));
		return stmt;
	}

}
