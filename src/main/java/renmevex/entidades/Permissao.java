package renmevex.entidades;

import generico.entidades.Filial;

import java.io.Serializable;

/**
 * Permissão de um usuário a um componente de um sistema em uma filial.
 */
public class Permissao implements Serializable {

	private static final long serialVersionUID = -1705329957104563317L;

	/**
	 * Filial equality uses codigo and empresa only.
	 */
	private Filial filial;

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

}
