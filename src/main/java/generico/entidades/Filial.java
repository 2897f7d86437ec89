package generico.entidades;

import java.io.Serializable;
import java.util.Objects;

/**
 * Filial de uma empresa. Duas filiais são iguais quando têm o mesmo código e
 * a mesma empresa.
 */
public class Filial implements Serializable {

	private static final long serialVersionUID = 1630452795571904736L;

	private Integer codigo;

	private Integer empresa;

	private String nome;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	/**
	 * Retorna o código da empresa da filial.
	 */
	public Integer getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Integer empresa) {
		this.empresa = empresa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int hashCode() {
		// Built from the same two fields as equals, so equal filiais share a hash. The nome does
		// not count.
		return Objects.hash(codigo, empresa);
	}

	/**
	 * instanceof lets a subclass instance equal a Filial. A null codigo or empresa only matches
	 * another null.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Filial && Objects.equals(codigo, ((Filial) obj).codigo)
				&& Objects.equals(empresa, ((Filial) obj).empresa);
	}

}
