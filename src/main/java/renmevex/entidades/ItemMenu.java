package renmevex.entidades;

import java.io.Serializable;

/**
 * Item do menu de um sistema. O rótulo "--" indica um separador.
 */
public class ItemMenu implements Serializable, Cloneable {

	private static final long serialVersionUID = 6123818232915874403L;

	private String label;

	private String action;

	private String actionPermission;

	private boolean disablePermission;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Nome verificado na permissão no lugar da action, quando preenchido.
	 */
	public String getActionPermission() {
		return actionPermission;
	}

	public void setActionPermission(String actionPermission) {
		this.actionPermission = actionPermission;
	}

	public boolean isDisablePermission() {
		return disablePermission;
	}

	public void setDisablePermission(boolean disablePermission) {
		this.disablePermission = disablePermission;
	}

	/**
	 * Efetua uma cópia deste item.
	 */
	public Object clone() {
		// A shallow copy is enough here: every field is a String or a boolean, and neither can be
		// changed through the copy.
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

}
