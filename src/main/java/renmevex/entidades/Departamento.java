/*
 * Serializable department identified only by an integer code, which is fixed at construction
 * because the class has no setter.
 */
package renmevex.entidades;

import java.io.Serializable;

/**
 * Departamento do centro de custo.
 */
public class Departamento implements Serializable {

	private static final long serialVersionUID = 7419024712291470851L;

	private int codigo;

	public Departamento(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

}
