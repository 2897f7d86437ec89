package renmevex.persistencia.exceptions;

/**
 * Erro na camada de persistência. Não é verificada, pois métodos como
 * <code>UsuarioDAO.buscarSistemasResponsavel</code> não a declaram.
 */
public class PersistenciaException extends RuntimeException {

	private static final long serialVersionUID = 4270380651372425013L;

	/**
	 * Unchecked, so callers need no throws clause. The message and cause are kept together.
	 */
	public PersistenciaException(String message, Throwable cause) {
		super(message, cause);
	}

	public PersistenciaException(Throwable cause) {
		super(cause);
	}

}
