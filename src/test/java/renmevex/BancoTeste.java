/*
 * Test helper that opens its own JDBC connection from the same bd.properties the application
 * reads. It reloads the test data script so each test starts from known rows, and it runs
 * single-value queries to check what the code under test wrote.
 */
package renmevex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Acesso direto ao banco de bd.properties, para preparar e conferir os testes.
 */
public class BancoTeste {

	private static Connection conectar() throws Exception {
		Properties bd = new Properties();
		try (InputStream in = BancoTeste.class.getResourceAsStream("/bd.properties")) {
			bd.load(in);
		}
		return DriverManager.getConnection(bd.getProperty("url"), bd.getProperty("usuario"), bd.getProperty("senha"));
	}

	/** Recarrega dados-teste.sql. */
	public static void recarregar() throws Exception {
		String sql;
		try (InputStream in = BancoTeste.class.getResourceAsStream("/dados-teste.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = conectar(); Statement s = c.createStatement()) {
			// The script is split at a semicolon followed by optional whitespace and a newline, so
			// a semicolon in the middle of a line stays inside its statement. Blank pieces, such
			// as whitespace after the last semicolon, are skipped.
			for (String comando : sql.split(";\\s*\n"))
				if (!comando.isBlank())
					s.execute(comando);
		}
	}

	/** Retorna a primeira coluna da primeira linha da consulta. */
	public static Object consultar(String sql) throws Exception {
		try (Connection c = conectar(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns null both for an empty result and for a stored null.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

}
