package renmevex.entidades;

import java.io.Serializable;

/**
 * Tipo de custo do centro de custo.
 */
public class TipoCusto implements Serializable {

	private static final long serialVersionUID = -3310957206174617932L;

	private int codigo;

	public TipoCusto(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

}
