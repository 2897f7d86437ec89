package renmevex.entidades;

import java.io.Serializable;

/**
 * Outro sistema registrado no portal, que o usuário pode acessar.
 */
public class RegisteredSystem implements Serializable {

	private static final long serialVersionUID = -6942233917307760561L;

	/**
	 * Used as the key in the ControlConfig map. A repeated id in the file replaces the earlier
	 * entry.
	 */
	private int id;

	private boolean disablePermission;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Indica que qualquer usuário pode acessar o sistema, sem verificar permissão.
	 */
	public boolean isDisablePermission() {
		return disablePermission;
	}

	public void setDisablePermission(boolean disablePermission) {
		this.disablePermission = disablePermission;
	}

}
