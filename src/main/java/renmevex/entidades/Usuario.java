package renmevex.entidades;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa um usuário, sendo que ele poderá trabalhar em uma determinada
 * filial.
 */
public class Usuario implements Serializable, Comparable<Object> {

	private static final long serialVersionUID = -8720595091910459695L;

	private int id;

	private String login;

	private String password;

	private String name;

	private String eMail;

	private String telefone;

	private CentroCusto centroCusto;

	private boolean blocked;

	private Date passwordExpiration;

	private Integer codigoRepresentante;

	private Integer codigoFornecedor;

	private Integer codigoCliente;

	/**
	 * Retorna o identificador do usuário
	 * 
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Altera o identificador do usuário
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Retorna o login do usuário
	 * 
	 * @return String
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Altera o login do usuário
	 * 
	 * @param login
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Retorna a senha do Usuário
	 * 
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Altera a senha do usuário
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Retorna o nome do usuário
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Altera o nome do usuário
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Retorna o primeiro nome do usuário
	 * 
	 * @return
	 */
	public String getFirstName() {
		// Splits on every single space, so a leading space makes the first name "" and a double
		// space yields empty tokens in between; a name of "" returns "".
		if (name != null) {
			String[] names = name.split(" ");
			return names[0];
		} else {
			return null;
		}
	}

	/**
	 * Retorna o segundo nome do usuário
	 * 
	 * @return
	 */
	public String getSecondName() {
		// Returns "" rather than null when the name has one word, but null when no name is set;
		// callers must handle both.
		if (name != null) {
			String[] names = name.split(" ");
			return names.length > 1 ? names[1] : "";
		} else {
			return null;
		}
	}

	/**
	 * Retorna o último nome do usuário
	 * 
	 * @return
	 */
	public String getLastName() {
		// For "Ana Maria Silva" this returns "Silva"; for a one-word name it returns that same
		// word, so first and last name coincide.
		if (name != null) {
			String[] names = name.split(" ");
			return names[names.length - 1];
		} else {
			return null;
		}
	}

	/**
	 * Retorna o E-Mail do usuário
	 * 
	 * @return String
	 */
	public String getEMail() {
		return eMail;
	}

	/**
	 * Altera o E-Mail do usuário
	 * 
	 * @param eMail
	 */
	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * Retorna o telefone do usuário
	 * 
	 * @return String
	 */
	public String getTelefone() {
		return telefone;
	}

	/**
	 * Altera o telefone do usuário
	 * 
	 * @param telefone
	 */
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	/**
	 * Retorna o centro de custo ao qual o usuário está vinculado
	 * 
	 * @return CentroCusto
	 */
	public CentroCusto getCentroCusto() {
		return centroCusto;
	}

	/**
	 * Altera o centro de custo ao qual o usuário está vinculado
	 * 
	 * @param centroCusto
	 */
	public void setCentroCusto(CentroCusto centroCusto) {
		this.centroCusto = centroCusto;
	}

	/**
	 * Retorna SE o usuário está bloqueado
	 * 
	 * @return boolean
	 */
	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Altera o status de bloqueio do usuário. SE for TRUE o usuário não terá
	 * acesso ao sistema.
	 * 
	 * @param blocked
	 */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Retorna a data em que a senha expirará
	 * 
	 * @return Date
	 */
	public Date getPasswordExpiration() {
		return passwordExpiration;
	}

	/**
	 * Altera a data em que a senha expirará
	 * 
	 * @param passwordExpiration
	 */
	public void setPasswordExpiration(Date passwordExpiration) {
		this.passwordExpiration = passwordExpiration;
	}

	/**
	 * Verifica se o usuário é um cliente e retorna o código do cliente, caso o
	 * usuário não for um cliente, o metódo retornará null
	 * 
	 * @return
	 */
	public Integer getCodigoCliente() {
		return codigoCliente;
	}

	/**
	 * Altera o código do cliente
	 * 
	 * @param codigoCliente
	 */
	public void setCodigoCliente(Integer codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	/**
	 * Verifica se o usuário é um representante e retorna o código do
	 * representante, caso o usuário não for um representante, o metódo retornará
	 * null
	 * 
	 * @return
	 */
	public Integer getCodigoRepresentante() {
		return codigoRepresentante;
	}

	/**
	 * Altera o código do representante
	 * 
	 * @param codigoRepresentante
	 */
	public void setCodigoRepresentante(Integer codigoRepresentante) {
		this.codigoRepresentante = codigoRepresentante;
	}

	/**
	 * Verifica se o usuário é um representante
	 * 
	 * @return
	 */
	public boolean isRepresentante() {
		if (this.codigoRepresentante != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Verifica se o usuário é um cliente
	 * 
	 * @return
	 */
	public boolean isCliente() {
		if (this.codigoCliente != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Verifica se o usuário é comercial. É considerado comercial todo o usuário que
	 * não é um cliente ou representante
	 * 
	 * @return
	 */
	public boolean isComercial() {
		// A supplier code does not count here: a user with only codigoFornecedor set is still
		// reported as comercial.
		if (this.codigoCliente == null && this.codigoRepresentante == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retorna o código do fornecedor associado
	 * 
	 * @return codigoFornecedor
	 */
	public Integer getCodigoFornecedor() {
		return codigoFornecedor;
	}

	/**
	 * Verifica se o usuário é um fornecedor
	 * 
	 * @return
	 */
	public boolean isFornecedor() {
		if (this.codigoFornecedor != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Altera o código do fornecedor do usuário
	 * 
	 * @param codigoFornecedor
	 */
	public void setCodigoFornecedor(Integer codigoFornecedor) {
		this.codigoFornecedor = codigoFornecedor;
	}

	/**
	 * Efetua uma cópia deste Usuário.
	 * 
	 * @return
	 */
	public Object clone() {
		// The expiration Date is shared with the original, not copied.
		Usuario usuario = new Usuario();
		usuario.setId(this.getId());
		usuario.setLogin(this.getLogin());
		usuario.setName(this.getName());
		usuario.setPassword(this.getPassword());
		usuario.setEMail(this.getEMail());
		usuario.setTelefone(this.getTelefone());
		usuario.setBlocked(this.isBlocked());
		usuario.setPasswordExpiration(this.getPasswordExpiration());
		usuario.setCodigoCliente(this.codigoCliente);
		usuario.setCodigoRepresentante(this.codigoRepresentante);
		usuario.setCodigoFornecedor(this.codigoFornecedor);
		// The cost centre is cloned only when present, so a null centroCusto stays null in the
		// copy.
		if (this.getCentroCusto() != null)
			usuario.setCentroCusto((CentroCusto) this.getCentroCusto().clone());
		return usuario;
	}

	/**
	 * Retorna o código HASH do usuário
	 * 
	 * @return
	 */
	public int hashCode() {
		// Identity is the numeric id alone; two users with id 0, such as unsaved instances, hash
		// and compare as equal.
		return this.getId();
	}

	/**
	 * Compara esta instáncia de usuário com outra e retorna SE ambas são iguais.
	 */
	public boolean equals(Object obj) {
		// Equality rests only on matching ids, so users differing in login or name but sharing an
		// id are equal, keeping this consistent with hashCode and compareTo.
		if (obj != null && obj instanceof Usuario && this.hashCode() == obj.hashCode()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compara este usuário com outro. Este metódo serve para ordenação de vetos de
	 * usuários
	 * 
	 * @param o
	 * @return
	 */
	public int compareTo(Object o) {
		if (o != null && o instanceof Usuario) {
			// Explicit comparison instead of subtraction avoids int overflow for ids of opposite
			// sign far apart.
			return this.id < ((Usuario) o).getId() ? -1 : this.id > ((Usuario) o).getId() ? 1 : 0;
		} else {
			// Comparing with null or a non-Usuario throws rather than ordering it, so mixed
			// collections cannot be sorted.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Retorna uma <code>String</code> do objeto
	 */
	public String toString() {
		// HashMap iteration order is unspecified, so the field order in the text is not
		// guaranteed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", this.getId());
		map.put("login", this.getLogin());
		map.put("name", this.getName());
		return map.toString();
	}

}
