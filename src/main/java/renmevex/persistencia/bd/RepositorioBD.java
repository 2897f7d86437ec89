package renmevex.persistencia.bd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import renmevex.negocio.BeanUtils;
import renmevex.persistencia.exceptions.PersistenciaException;

/**
 * Base dos repositórios em banco de dados relacional. A conexão é configurada
 * em <code>bd.properties</code> (url, usuario, senha) e os SQLs ficam em
 * arquivos XML de propriedades, um SQL por chave.
 */
public class RepositorioBD {

	/**
	 * Loaded when the class initializes. A missing bd.properties makes this class, and every
	 * repository built on it, fail to initialize.
	 */
	private static final Properties CONFIGURACAO = carregar("bd.properties", false);

	/**
	 * SQL files cached by file name. Each is filled on first use and never reloaded, and the map
	 * is guarded by its own lock.
	 */
	private static final Map<String, Properties> ARQUIVOS_SQL = new HashMap<String, Properties>();

	private static Properties carregar(String arquivo, boolean xml) {
		Properties propriedades = new Properties();
		try (InputStream in = RepositorioBD.class.getClassLoader().getResourceAsStream(arquivo)) {
			if (in == null)
				throw new PersistenciaException("Arquivo " + arquivo + " n\u00e3o encontrado.", null);
			// SQL files use the Java properties XML format. bd.properties uses the plain format,
			// which is read as ISO-8859-1.
			if (xml)
				propriedades.loadFromXML(in);
			else
				propriedades.load(in);
		}
		catch (IOException e) {
			throw new PersistenciaException("Erro lendo " + arquivo + ".", e);
		}
		return propriedades;
	}

	/**
	 * Abre uma conexão com o banco de dados.
	 * 
	 * @return Connection
	 * @throws SQLException
	 */
	protected Connection getConnection() throws SQLException {
		// Opens a new connection on every call, with no pooling. The caller must close it.
		return DriverManager.getConnection(CONFIGURACAO.getProperty("url"), CONFIGURACAO.getProperty("usuario"),
				CONFIGURACAO.getProperty("senha"));
	}

	/**
	 * Retorna um SQL nomeado de um arquivo de SQLs.
	 * 
	 * @param arquivo
	 * @param nome
	 * @return o SQL
	 */
	protected String getSql(String arquivo, String nome) {
		Properties sqls;
		// The lock keeps two threads from loading the same file at once.
		synchronized (ARQUIVOS_SQL) {
			sqls = ARQUIVOS_SQL.get(arquivo);
			if (sqls == null) {
				sqls = carregar(arquivo, true);
				ARQUIVOS_SQL.put(arquivo, sqls);
			}
		}
		// Read outside the lock, which is fine because Properties is itself synchronized.
		String sql = sqls.getProperty(nome);
		if (sql == null)
			throw new PersistenciaException("SQL '" + nome + "' n\u00e3o encontrado em " + arquivo + ".", null);
		return sql;
	}

	/**
	 * Fecha o ResultSet, o Statement e a conexão que não forem nulos.
	 */
	protected void close(ResultSet rs, Statement stmt, Connection conn) {
		// Closes in reverse order: rs, then stmt, then conn. Null resources are skipped and close
		// errors are swallowed.
		try (AutoCloseable c = conn; AutoCloseable s = stmt; AutoCloseable r = rs) {
		}
		catch (Exception e) {
			// nada a fazer ao fechar
		}
	}

	/**
	 * Executa um comando de alteração.
	 * 
	 * @return o número de linhas alteradas
	 */
	protected int executeUpdate(PreparedString ps) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();
			stmt = ps.toPreparedStatement(conn);
			return stmt.executeUpdate();
		}
		catch (SQLException e) {
			throw new PersistenciaException(e);
		}
		finally {
			close(null, stmt, conn);
		}
	}

	/**
	 * Executa uma chamada de procedimento que não retorna linhas.
	 */
	protected void executeCall(PreparedString ps) {
		// Takes the same path as an update. The returned row count is dropped.
		executeUpdate(ps);
	}

	/**
	 * Retorna a primeira coluna da primeira linha da consulta, ou null quando
	 * não há linha.
	 */
	protected Object executeQueryForPrimaryKey(PreparedString ps, Class<?> tipo) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = ps.toPreparedStatement(conn);
			rs = stmt.executeQuery();
			// getObject(1, tipo) lets the driver convert the column to tipo. Any further rows are
			// ignored.
			return rs.next() ? rs.getObject(1, tipo) : null;
		}
		catch (SQLException e) {
			throw new PersistenciaException(e);
		}
		finally {
			close(rs, stmt, conn);
		}
	}

	/**
	 * Executa a consulta e cria um bean por linha, com cada coluna atribuída à
	 * propriedade de mesmo nome; um nome como <code>filial.codigo</code> cria o
	 * bean aninhado.
	 */
	protected <T> List<T> executeQuery(PreparedString ps, Class<T> tipo) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = ps.toPreparedStatement(conn);
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<T> lista = new ArrayList<T>();
			while (rs.next()) {
				// tipo needs an accessible no-arg constructor, otherwise the
				// ReflectiveOperationException branch below is taken.
				T bean = tipo.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++)
					atribuir(bean, meta.getColumnLabel(i), rs.getObject(i));
				lista.add(bean);
			}
			return lista;
		}
		catch (SQLException e) {
			throw new PersistenciaException(e);
		}
		catch (ReflectiveOperationException e) {
			throw new PersistenciaException("Erro criando " + tipo.getName() + ".", e);
		}
		finally {
			close(rs, stmt, conn);
		}
	}

	private void atribuir(Object bean, String caminho, Object valor) throws ReflectiveOperationException {
		int ponto = caminho.indexOf('.');
		String propriedade = ponto < 0 ? caminho : caminho.substring(0, ponto);
		// Only the first letter is upper-cased, as in BeanUtils.
		String sufixo = propriedade.substring(0, 1).toUpperCase() + propriedade.substring(1);
		for (Method setter : bean.getClass().getMethods()) {
			// The first one-argument setter with this name is used. getMethods gives no fixed
			// order among overloads.
			if (setter.getName().equals("set" + sufixo) && setter.getParameterTypes().length == 1) {
				Class<?> tipo = setter.getParameterTypes()[0];
				if (ponto >= 0) {
					// Reuses a nested bean filled by an earlier column, so "filial.codigo" and
					// "filial.empresa" both land in the same Filial.
					Object aninhado = BeanUtils.getValue(bean, propriedade);
					if (aninhado == null) {
						// The setter's parameter type must have a no-arg constructor.
						aninhado = tipo.getDeclaredConstructor().newInstance();
						setter.invoke(bean, aninhado);
					}
					atribuir(aninhado, caminho.substring(ponto + 1), valor);
				}
				else
					setter.invoke(bean, converter(valor, tipo));
				return;
			}
		}
		// With no setter for the column, the query ends in PersistenciaException.
		throw new NoSuchMethodException(bean.getClass().getName() + ".set" + sufixo);
	}

	private Object converter(Object valor, Class<?> tipo) {
		// números de outros tipos SQL (BIGINT, DECIMAL) para as propriedades int
		if (valor instanceof Number && (tipo == int.class || tipo == Integer.class))
			return ((Number) valor).intValue();
		// Values other than numbers for int properties pass through unchanged, so the setter type
		// must already match. The int conversion above wraps on overflow: 3000000000 becomes
		// -1294967296.
		return valor;
	}

}
