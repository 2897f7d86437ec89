/*
 * Serializable bean for a company, holding its integer code and name, which the generic controller
 * builds one of per row of its company queries.
 */
package generico.entidades;

import java.io.Serializable;

/**
 * Empresa do grupo.
 */
public class Empresa implements Serializable {

	private static final long serialVersionUID = -4520419853606734012L;

	private Integer codigo;

	private String nome;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
