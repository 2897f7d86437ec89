/*
 * Reads and writes users, login events, authorizations and permissions through SQL texts looked up
 * by key in "usuario-sql.xml", using connection and statement helpers inherited from
 * RepositorioBD. Some methods use plain JDBC with positional parameters, getting a connection and
 * closing result set, statement and connection in a finally block. Others fill a PreparedString
 * with named variables and pass it to the inherited executeUpdate, executeQuery, executeCall or
 * executeQueryForPrimaryKey. Every user lookup reads one row layout: columns 1 to 11 for the user
 * and 12 to 16 for the cost centre. Every list overload delegates to the four-argument
 * findUsuarios, and an SQLException is rethrown as PersistenciaException.
 */
package renmevex.persistencia.bd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import renmevex.entidades.CentroCusto;
import renmevex.entidades.Departamento;
import renmevex.entidades.Permissao;
import renmevex.entidades.TipoCusto;
import renmevex.entidades.Usuario;
import renmevex.entidades.WebSystem;
import renmevex.persistencia.UsuarioDAO;
import renmevex.persistencia.exceptions.PersistenciaException;

/**
 * Implementação de persistência para usuário usando bancos de dados relacionais.
 * 
 */
public class BDUsuarioDAO extends RepositorioBD implements UsuarioDAO {
    /** Nome do arquivo XML que contém os SQLs usados nesta camada. */
    private static final String FILE_NAME_SQL = "usuario-sql.xml";

    /**
     * Atualiza a senha do usuário.
     */
	public boolean updatePassword(String usuario, String senhaAtual, String novaSenha)
		throws PersistenciaException {
        // The SQL text is taken from the "atualizaSenha" entry and gets the login, current
        // password and new password as named variables.
        PreparedString stm = new PreparedString(getSql(FILE_NAME_SQL,"atualizaSenha"));

		stm.setVariable("usuario", usuario);
		stm.setVariable("senhaAtual", senhaAtual);
		stm.setVariable("novaSenha", novaSenha);

		// Success is judged only by the affected row count from the inherited executeUpdate: 1 row
		// gives true, 0 rows gives false.
		if (this.executeUpdate(stm) > 0) {
			return true;
		}
		return false;
	}

    /**
     * Busca o código de erro de login.
     */
    public Integer buscarCodigoErroLogin() throws PersistenciaException {
        PreparedString stm = new PreparedString(getSql(FILE_NAME_SQL,
                    "buscarCodigoErroLogin"));

        // The inherited helper is given Integer.class as the type to read, and its result is cast
        // back to Integer.
        return (Integer) this.executeQueryForPrimaryKey(stm, Integer.class);
    }
    
    /**
     * Valida os dados de acesso do usuário e senha.
     */
    public void validaUsuario(String usuario, String senha)
        throws PersistenciaException {
    	
        // No value is returned, so a caller learns of a rejected login only through a
        // PersistenciaException from executeCall.
        PreparedString stm = new PreparedString(getSql(FILE_NAME_SQL, "validaUsuario"));
        stm.setVariable("usuario", usuario);
        stm.setVariable("senha", senha);
        
        this.executeCall(stm);
    }

    /**
     * Quantidades de erros de login consecutivos.
     */
    public int findAmountErrorsLogin(String usuario, int minutos)
        throws PersistenciaException {
        // The three resources start as null outside the try, so the finally block can close
        // whatever was opened even if getConnection or prepareStatement fails partway.
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            // Parameter 1 is the login and parameter 2 is the time window in minutes. Only the
            // first column of the first row is read.
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "buscaQuantidadeErrosLogin"));
            pstmt.setString(1, usuario);
            pstmt.setInt(2, minutos);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            } else {
                // A query that returns no row is reported as zero errors rather than as a failure.
                return 0;
            }
        } catch (SQLException e) {
            // Unlike the other JDBC methods in this class, this one wraps the SQLException with a
            // message.
            throw new PersistenciaException("Erro obtendo os dados.", e);
        } finally {
            close(rs, pstmt, conn);
        }
    }
    
    /**
     * Valida a permissão do usuário a um determinado componente no sistema.
     * @param usuario identificação do usuário.
     * @param sistema identificação do sistema.
     * @param componente componente do sistema.
     * @return <tt>true</tt> se o usuário possuir permissão ao componente da aplicação. <br>
     * 		   <tt>false</tt> caso o usuário não possua permissão.
     * @throws PersistenciaException em caso de inconsistência ou algum erro
     */
	public boolean validatesPermissionComponent(int usuario, int sistema, String componente) throws
        PersistenciaException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            // Parameters 4 to 6 repeat parameters 1 to 3, so the SQL text expects the user, system
            // and component twice in that order. Adding or removing a placeholder there means
            // changing this binding sequence.
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "validaPermissaoComponente"));
            pstmt.setInt(1, usuario);
            pstmt.setInt(2, sistema);
            pstmt.setString(3, componente);
            pstmt.setInt(4, usuario);
            pstmt.setInt(5, sistema);
            pstmt.setString(6, componente);

            rs = pstmt.executeQuery();

            // Only whether a row exists matters. No column of the result is read.
            return rs.next(); // Retorna TRUE se encontrar alguma linha em rs.
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }
    }
    
    /**
     * Reads cost-centre columns 12 to 16 from the row the caller has already moved to with next().
     * Numeric columns are null-checked through getString because getInt returns 0 for SQL NULL.
     * For example, NULL in column 12 gives a null code, not 0. Department and cost type are built
     * from their codes alone.
     */
    private CentroCusto extractCentroCusto(ResultSet rs) throws SQLException { 
    	CentroCusto c = new CentroCusto();
    	
    	c.setCodigo	(rs.getString(12) == null? null : new Integer(rs.getInt(12)));
    	c.setNome(rs.getString(13));
    	c.setDataVigencia(rs.getDate(14));
    	c.setDepartamento	(rs.getString(15) == null? null : new Departamento(rs.getInt(15)));
    	c.setTipoCusto(rs.getString(16) == null? null : new TipoCusto(rs.getInt(16)));
    	
    	return c;
    }

    /**
     * Busca um usuario através dos dados de login e senha.
     */
    public Usuario findUsuario(String usuario, String senha)
        throws PersistenciaException {
        // Only the first matching row is mapped. If there is no row, u stays null and null is
        // returned, with no exception.
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        Usuario u = null;

        try {
            conn = getConnection();
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "buscaUsuarioPorNomeSenha"));
            pstmt.setString(1, usuario);
            pstmt.setString(2, senha);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                u = new Usuario();
                u.setId(rs.getInt(1));
                u.setLogin(rs.getString(2));
                u.setName(rs.getString(3));
                u.setEMail(rs.getString(4));
                u.setTelefone(rs.getString(5));
                // A column 6 value of 1 means blocked. Any other value, including 0 or NULL (which
                // getInt reads as 0), means not blocked.
                u.setBlocked((rs.getInt(6) == 1) ? true : false);
                u.setPasswordExpiration(rs.getDate(7));
                u.setPassword(rs.getString(8));
                // Same pattern as extractCentroCusto: a NULL column becomes a null Integer instead
                // of 0.
                u.setCodigoRepresentante(rs.getString(9) == null? null : new Integer(rs.getInt(9)));
                u.setCodigoCliente(rs.getString(10) == null? null : new Integer(rs.getInt(10)));
                u.setCodigoFornecedor(rs.getString(11) == null? null : new Integer(rs.getInt(11)));
                u.setCentroCusto(extractCentroCusto(rs));
            }
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }

        return u;
    }

    /**
     * Valida a permissão do usuário no sistema.
     * @param usuario identificação do usuário.
     * @param sistema identificação do sistema.
     * @return <tt>true</tt> se o usuário possuir permissão a qualquer área e módulo do sistema <br>
     * 		   <tt>false</tt> caso o usuário não possua permissão.
     * @throws PersistenciaException em caso de inconsistência ou algum erro
     */
	public boolean validatesPermissionApplication(int usuario, int sistema)
        throws PersistenciaException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL,
                        "validaPermissaoAplicacao"));
            // Parameters 3 and 4 repeat the user and system from 1 and 2, matching a SQL text that
            // uses each value twice.
            pstmt.setInt(1, usuario);
            pstmt.setInt(2, sistema);
            pstmt.setInt(3, usuario);
            pstmt.setInt(4, sistema);
            rs = pstmt.executeQuery();

            return rs.next(); // Retorna TRUE se encontrar alguma linha em rs.
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }
    }

    /**
    * Registra o evento de entrada ou saída do sistema.
    */
    public boolean insertAccessLog(String usuario, int evento)
        throws PersistenciaException {
        // rs is never assigned in this method. It is passed to close only so the same close call
        // can be used.
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "insereLogAcesso"));
            // Parameter 1 is the login as a string. This method does not look up the user's code.
            pstmt.setString(1, usuario);

            // Tipo de evento
            pstmt.setInt(2, evento);

            // Descriçao do evento
            if (evento == UsuarioDAO.ACCEPTED_ACCESS) {
                // The stored description follows the event code. For example, evento 3 stores
                // EVENT_DENIED_ACCESS_DESCRIPTION, while any code other than 1, 2 or 3 gets the
                // generic text in the else branch.
                pstmt.setString(3, UsuarioDAO.ACCEPTED_ACCESS_DESCRIPTION);
            } else if (evento == UsuarioDAO.EVENT_DENIED_ACCESS) {
                pstmt.setString(3, UsuarioDAO.EVENT_DENIED_ACCESS_DESCRIPTION);
            } else if (evento == UsuarioDAO.LOGOFF_EFFECTED) {
                pstmt.setString(3, UsuarioDAO.LOGOFF_EFFECTED_DESCRIPTION);
            } else {
                pstmt.setString(3, "Evento sem descri\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo.");
            }

            // true only when exactly one row was inserted. A count of 0 gives false.
            return (pstmt.executeUpdate() == 1) ? true : false;
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }
    }

    /**
     * Busca um usuario através do login.
     */
    public Usuario findUsuario(String usuario) throws PersistenciaException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        Usuario u = null;

        try {
            conn = getConnection();
            // Lookup by login alone, with the same column mapping and the same null result when
            // nothing is found as findUsuario(login, senha).
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "buscaUsuarioPorNome"));
            pstmt.setString(1, usuario);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                u = new Usuario();
                u.setId(rs.getInt(1));
                u.setLogin(rs.getString(2));
                u.setName(rs.getString(3));
                u.setEMail(rs.getString(4));
                u.setTelefone(rs.getString(5));
                u.setBlocked((rs.getInt(6) == 1) ? true : false);
                u.setPasswordExpiration(rs.getDate(7));
                u.setPassword(rs.getString(8));
                u.setCodigoRepresentante(rs.getString(9) == null? null : new Integer(rs.getInt(9)));
                u.setCodigoCliente(rs.getString(10) == null? null : new Integer(rs.getInt(10)));
                u.setCodigoFornecedor(rs.getString(11) == null? null : new Integer(rs.getInt(11)));
                u.setCentroCusto(extractCentroCusto(rs));
            }
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }

        return u;
    }

    /**
     * Busca um usuario através do código.
     */
    public Usuario findUsuario(int codigoUsuario) throws PersistenciaException {
        Connection conn = null;
        ResultSet rs    = null;
        PreparedStatement pstmt = null;
        Usuario u = null;

        try {
            conn  = getConnection();
            // Lookup by numeric code. The row layout matches the other single-user lookups, so a
            // column change in the SQL has to be reflected in each of them.
            pstmt = conn.prepareStatement( getSql(FILE_NAME_SQL, "buscaUsuarioPorCodigo") );
            pstmt.setInt(1, codigoUsuario);

            rs = pstmt.executeQuery();
            if (rs.next()) {
                u = new Usuario();
                u.setId(rs.getInt(1));
                u.setLogin(rs.getString(2));
                u.setName(rs.getString(3));
                u.setEMail(rs.getString(4));
                u.setTelefone(rs.getString(5));
                u.setBlocked((rs.getInt(6)==1)?true:false);
                u.setPasswordExpiration(rs.getDate(7));
                u.setPassword(rs.getString(8));
                u.setCodigoRepresentante(rs.getString(9) == null? null : new Integer(rs.getInt(9)));
                u.setCodigoCliente(rs.getString(10) == null? null : new Integer(rs.getInt(10)));
                u.setCodigoFornecedor(rs.getString(11) == null? null : new Integer(rs.getInt(11)));
                u.setCentroCusto(extractCentroCusto(rs));
            }
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }
        return u;
    }

    /**
     * Used only by the list query loop. The single-user lookups repeat the same mapping inline, so
     * a change to columns 1 to 11 has to be made in both places.
     */
    private Usuario extractUsuarioFromResultSet(ResultSet rs) throws SQLException {
    	Usuario u = new Usuario();
        u.setId(rs.getInt(1));
        u.setLogin(rs.getString(2));
        u.setName(rs.getString(3));
        u.setEMail(rs.getString(4));
        u.setTelefone(rs.getString(5));
        u.setBlocked((rs.getInt(6)==1)?true:false);
        u.setPasswordExpiration(rs.getDate(7));
        u.setPassword(rs.getString(8));
        u.setCodigoRepresentante(rs.getString(9) == null? null : new Integer(rs.getInt(9)));
        u.setCodigoCliente(rs.getString(10) == null? null : new Integer(rs.getInt(10)));
        u.setCodigoFornecedor(rs.getString(11) == null? null : new Integer(rs.getInt(11)));
        u.setCentroCusto(extractCentroCusto(rs));
        
        return u;
    }
    
    /**
     * Busca um conjunto de usuários através de empresa, filial e nome.
     */
    public List<Usuario> findUsuarios(int empresa, int filial, String nome, boolean showBlockeds)
            throws PersistenciaException {
        Connection conn = null;
        ResultSet rs    = null;
        PreparedStatement pstmt = null;
        // Each active filter adds an " AND ..." fragment to this buffer. With no filters and
        // showBlockeds true, it stays empty and no extra condition is added.
        StringBuffer where = new StringBuffer("");
        
        try {
        	List<Usuario> usuarios = new ArrayList<Usuario>();
        	
            conn  = getConnection();
            PreparedString stm = new PreparedString(getSql(FILE_NAME_SQL, "buscaUsuarios"));

            // A code of 0 or less turns off the company filter. The overloads rely on this by
            // passing 0.
            if (empresa > 0) {
            	stm.setVariable("empresa", empresa);
            	where.append(" AND u.cod_empresa = ${empresa}");
            }
            
            if (filial > 0) {
            	stm.setVariable("filial", filial);
            	where.append(" AND u.cod_filial =  ${filial}");
            }
            
            // A name of null or "" adds no name filter. Otherwise "%" is appended only when the
            // name has none. For example, "Ana" becomes "Ana%" for a case-insensitive prefix
            // match, while "%Ana%" is kept as given.
            if ((nome != null) && (nome.length() > 0)) {
            	stm.setVariable("nomeCompleto", nome + (nome.indexOf("%") == -1? "%" : ""));
            	where.append(" AND UPPER(u.nom_completo) LIKE  UPPER(${nomeCompleto})");
            }
            
            // Blocked users are removed only when showBlockeds is false.
            if (!showBlockeds) {
            	where.append(" AND u.sta_bloqueio = 0");
            }
            
            // The combined fragment is set as a variable only after every filter has been decided,
            // and the statement is built from it only after that.
            stm.setVariable("where", where);
            
            pstmt = stm.toPreparedStatement(conn);
            rs = pstmt.executeQuery();

            // Every row is mapped, so a query with no match returns an empty list, never null.
            while (rs.next()) {
            	usuarios.add(extractUsuarioFromResultSet(rs));
            }

            return usuarios;
        } catch(SQLException e) {
            throw new PersistenciaException(e);
        } finally{
            close(rs, pstmt, conn);
        }
    }

	/**
	 * Company and branch filter with no name filter. The null name skips the name condition.
	 */
	@Override
	public List<Usuario> findUsuarios(int empresa, int filial,
			boolean incluirBloqueados) throws PersistenciaException {
		return findUsuarios(empresa, filial, null, incluirBloqueados);
	}

	/**
	 * Name-only search. Company and branch 0 turn those filters off.
	 */
	@Override
	public List<Usuario> findUsuarios(String name, boolean showBlockeds)
			throws PersistenciaException {
		return findUsuarios(0, 0, name, showBlockeds);
	}

	/**
	 * All users, filtered at most by blocked status.
	 */
	@Override
	public List<Usuario> findUsuarios(boolean incluirBloqueados)
			throws PersistenciaException {
		return findUsuarios(0, 0, null, incluirBloqueados);
	}

	@Override
	public boolean findIsChangePassword(int codigoUsuario)
			throws PersistenciaException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			conn = getConnection();
			// The user's code is the only parameter. The flag in column 1 is true only when it
			// equals 1.
			pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "buscaStaMudaSenha"));
			pstmt.setInt(1, codigoUsuario);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				return (rs.getInt(1) == 1);
			} else {
				// A user with no row is treated as not needing to change the password.
				return false;
			}
		} catch (SQLException e) {
			throw new PersistenciaException(e);
		} finally {
			close(rs, pstmt, conn);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see renmevex.persistencia.UsuarioDAO#buscarUsuarioAutorizado(java.lang.String)
	 */
	@Override
	public Usuario buscarUsuarioAutorizado(String autorizacaoID) throws PersistenciaException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        Usuario u = null;

        try {
            conn = getConnection();
            // The authorization is matched by its string ID. The row is mapped with the same
            // eleven user columns plus cost centre, and null is returned when nothing matches.
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "buscaUsuarioPorAutorizacao"));
            pstmt.setString(1, autorizacaoID);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                u = new Usuario();
                u.setId(rs.getInt(1));
                u.setLogin(rs.getString(2));
                u.setName(rs.getString(3));
                u.setEMail(rs.getString(4));
                u.setTelefone(rs.getString(5));
                u.setBlocked((rs.getInt(6) == 1) ? true : false);
                u.setPasswordExpiration(rs.getDate(7));
                u.setPassword(rs.getString(8));
                u.setCodigoRepresentante(rs.getString(9) == null? null : new Integer(rs.getInt(9)));
                u.setCodigoCliente(rs.getString(10) == null? null : new Integer(rs.getInt(10)));
                u.setCodigoFornecedor(rs.getString(11) == null? null : new Integer(rs.getInt(11)));
                u.setCentroCusto(extractCentroCusto(rs));
            }
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }

        return u;
	}

	/*
	 * (non-Javadoc)
	 * @see renmevex.persistencia.UsuarioDAO#excluirAutorizacao(java.lang.Integer)
	 */
	@Override
	public void excluirAutorizacao(Integer codigo) throws PersistenciaException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            pstmt = conn.prepareStatement(getSql(FILE_NAME_SQL, "excluirAutorizacao"));
            // codigo is auto-unboxed here, so a null Integer throws NullPointerException before
            // the statement runs.
            pstmt.setInt(1, codigo);
           
            // The affected row count is ignored, so deleting a code that does not exist passes
            // silently.
            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenciaException(e);
        } finally {
            close(rs, pstmt, conn);
        }
	}

	/*
	 * (non-Javadoc)
	 * @see renmevex.persistencia.UsuarioDAO#inserirLogAcesso(renmevex.entidades.Usuario, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void inserirLogAcesso(Usuario usuario, int codigoAplicacao,
			String nomeComponente, String actionMethod)
			throws PersistenciaException {
        // The whole Usuario object, not just a login or code, is given to the "usuario" variable
        // of the "inserirLogAcesso" SQL.
        PreparedString stm = new PreparedString(getSql(FILE_NAME_SQL,"inserirLogAcesso"));

		stm.setVariable("usuario", usuario);
		stm.setVariable("codigoAplicacao", codigoAplicacao);
		stm.setVariable("nomeComponente", nomeComponente);
		stm.setVariable("actionMethod", actionMethod);

		// The row count from executeUpdate is discarded, so an insert that affects no row is not
		// reported.
		this.executeUpdate(stm);
	}

	/* (non-Javadoc)
	 * @see renmevex.persistencia.UsuarioDAO#buscarPermissoes(renmevex.entidades.Usuario, int, java.lang.String)
	 */
	@Override
	public List<Permissao> buscarPermissoes(Usuario usuario,
			int codigoSistema, String nomeComponente) throws PersistenciaException {
		// Rows are mapped to Permissao by the inherited executeQuery from the class given, rather
		// than by hand as in the JDBC methods.
		PreparedString ps = new PreparedString(getSql(FILE_NAME_SQL, "buscarPermissoes"));
		ps.setVariable("usuario", usuario);
		ps.setVariable("idSistema", codigoSistema);
		ps.setVariable("nomeComponente", nomeComponente);
		
		return this.executeQuery(ps, Permissao.class);
	}
	
	
	@Override
	public List<WebSystem> buscarSistemasResponsavel(Usuario usuario) {
		// Same PreparedString pattern as buscarPermissoes, with the user as the only variable.
		// This method declares no PersistenciaException, unlike buscarPermissoes.
		PreparedString ps = new PreparedString(getSql(FILE_NAME_SQL, "buscarSistemasResponsavel"));
		ps.setVariable("usuario", usuario);
		
		return this.executeQuery(ps, WebSystem.class);
	}
}
