package generico.negocio;

import generico.entidades.Empresa;
import generico.entidades.Filial;
import generico.entidades.Safra;

import java.util.List;

import renmevex.entidades.Usuario;
import renmevex.persistencia.bd.PreparedString;
import renmevex.persistencia.bd.RepositorioBD;

/**
 * Consultas genéricas de empresas, filiais e safras, usadas pelas telas do
 * portal. Os SQLs ficam em <code>generico-sql.xml</code>.
 */
public class ControladorGenerico extends RepositorioBD {

	private static final String FILE_NAME_SQL = "generico-sql.xml";

	/**
	 * Looks up the named SQL in generico-sql.xml on every call. An unknown name throws
	 * PersistenciaException.
	 */
	private PreparedString sql(String nome) {
		return new PreparedString(getSql(FILE_NAME_SQL, nome));
	}

	/**
	 * Busca a filial do usuário, ou null se ele não tiver filial.
	 */
	public Filial buscarFilialUsuario(int usuario) {
		PreparedString ps = sql("buscarFilialUsuario");
		ps.setVariable("usuario", usuario);
		List<Filial> filiais = executeQuery(ps, Filial.class);
		// When the user has several filiais, only the first row is used, and the query order
		// decides which one that is.
		return filiais.isEmpty() ? null : filiais.get(0);
	}

	/**
	 * Busca as filiais ativas de uma empresa; de todas, se a empresa for nula.
	 */
	public List<Filial> buscarFiliais(Integer empresa) {
		PreparedString ps = sql("buscarFiliais");
		// A null empresa is bound as a NULL parameter. Whether all filiais come back then depends
		// on the SQL.
		ps.setVariable("empresa", empresa);
		return executeQuery(ps, Filial.class);
	}

	/**
	 * Busca todas as filiais de uma empresa, inclusive as inativas.
	 */
	public List<Filial> buscarTodasFiliais(int empresa) {
		PreparedString ps = sql("buscarTodasFiliais");
		ps.setVariable("empresa", empresa);
		return executeQuery(ps, Filial.class);
	}

	/**
	 * Busca as filiais em que o usuário tem permissão ao componente do sistema;
	 * de todas as empresas, se a empresa for nula.
	 */
	public List<Filial> buscarFiliaisDeAcesso(Usuario usuario, Integer empresa, int sistema, String componente) {
		PreparedString ps = sql("buscarFiliaisDeAcesso");
		// The whole Usuario is bound, so the SQL can read its properties through ${usuario.…}
		// paths.
		ps.setVariable("usuario", usuario);
		ps.setVariable("empresa", empresa);
		ps.setVariable("sistema", sistema);
		ps.setVariable("componente", componente);
		return executeQuery(ps, Filial.class);
	}

	/**
	 * Busca as empresas ativas.
	 */
	public List<Empresa> buscarEmpresas() {
		return executeQuery(sql("buscarEmpresas"), Empresa.class);
	}

	/**
	 * Busca todas as empresas, inclusive as inativas.
	 */
	public List<Empresa> buscarTodasEmpresas() {
		return executeQuery(sql("buscarTodasEmpresas"), Empresa.class);
	}

	/**
	 * Busca as empresas em que o usuário tem permissão ao componente do sistema.
	 */
	public List<Empresa> buscarEmpresasDeAcesso(Usuario usuario, int sistema, String componente) {
		PreparedString ps = sql("buscarEmpresasDeAcesso");
		ps.setVariable("usuario", usuario);
		ps.setVariable("sistema", sistema);
		ps.setVariable("componente", componente);
		return executeQuery(ps, Empresa.class);
	}

	/**
	 * Busca as safras de uma filial.
	 */
	public List<Safra> buscarSafras(Filial filial) {
		PreparedString ps = sql("buscarSafras");
		// The whole Filial is bound, so the SQL can read its codigo and empresa through
		// ${filial.…} paths.
		ps.setVariable("filial", filial);
		return executeQuery(ps, Safra.class);
	}

}
