/*
 * Checked exception for business rules that carries an Integer type alongside its message and
 * cause; constructors without a type argument set ERRO, the others keep the caller's value, and
 * setTipo can change it later.
 */
package renmevex.negocio;

public class NegocioException extends Exception {

	/**
	 * Both types are boxed Integers, so compare a tipo against them with equals rather than ==.
	 */
	public static final Integer ERRO = 1;

	public static final Integer AVISO = 2;

	private static final long serialVersionUID = -981593867920369599L;

	private Integer tipo;

	public NegocioException() {
		super();
		this.tipo = ERRO;
	}

	public NegocioException(String message, Throwable cause) {
		super(message, cause);
		this.tipo = ERRO;
	}

	public NegocioException(String message) {
		super(message);
		this.tipo = ERRO;
	}

	public NegocioException(Throwable cause) {
		super(cause);
		this.tipo = ERRO;
	}

	/**
	 * Stores tipo as given, unchecked, so it may be null or neither ERRO nor AVISO.
	 */
	public NegocioException(String message, Throwable cause, Integer tipo) {
		super(message, cause);
		this.tipo = tipo;
	}

	public NegocioException(String message, Integer tipo) {
		super(message);
		this.tipo = tipo;
	}

	public NegocioException(Throwable cause, Integer tipo) {
		super(cause);
		this.tipo = tipo;
	}

	/**
	 * Retorna o tipo da exception
	 * 
	 * @return Integer
	 */
	public Integer getTipo() {
		return tipo;
	}

	/**
	 * Altera o tipo de exception
	 * 
	 * @param tipo
	 */
	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

}
