/*
 * Serializable bean for a harvest season, holding an integer code and a description, which the
 * generic controller builds one of per row of its season query.
 */
package generico.entidades;

import java.io.Serializable;

/**
 * Safra de uma filial.
 */
public class Safra implements Serializable {

	private static final long serialVersionUID = 5097744061962361548L;

	private Integer codigo;

	private String descricao;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
