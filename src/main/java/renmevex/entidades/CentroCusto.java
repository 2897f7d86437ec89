/*
 * Serializable, cloneable bean for a cost centre, holding its integer code, name, validity date,
 * department and cost type. clone makes a shallow copy, so the copy shares the same Date,
 * Departamento and TipoCusto instances as the original.
 */
package renmevex.entidades;

import java.io.Serializable;
import java.util.Date;

/**
 * Centro de custo ao qual o usuário está vinculado.
 */
public class CentroCusto implements Serializable, Cloneable {

	private static final long serialVersionUID = 2964106712870354207L;

	private Integer codigo;

	private String nome;

	private Date dataVigencia;

	private Departamento departamento;

	private TipoCusto tipoCusto;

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

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public TipoCusto getTipoCusto() {
		return tipoCusto;
	}

	public void setTipoCusto(TipoCusto tipoCusto) {
		this.tipoCusto = tipoCusto;
	}

	/**
	 * Efetua uma cópia deste centro de custo.
	 */
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not expected to run. The checked
			// exception is wrapped as an unchecked one so that clone need not declare it.
			throw new IllegalStateException(e);
		}
	}

}
