/*
 * Serializable, cloneable web system with an id, a name and a top-level menu array that starts
 * empty rather than null. clone copies the whole menu tree, so the copy can be edited while
 * ControlConfig keeps its shared instance unchanged.
 */
package renmevex.entidades;

import java.io.Serializable;

/**
 * Sistema web, com o seu menu.
 */
public class WebSystem implements Serializable, Cloneable {

	private static final long serialVersionUID = 8514473407213262811L;

	private int id;

	private String name;

	private ItemMenu[] menu = new ItemMenu[0];

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ItemMenu[] getMenu() {
		return menu;
	}

	public void setMenu(ItemMenu[] menu) {
		this.menu = menu;
	}

	/**
	 * Efetua uma cópia deste sistema e de toda a árvore do menu.
	 */
	public Object clone() {
		try {
			WebSystem system = (WebSystem) super.clone();
			// super.clone copies only the array reference, so the array is rebuilt here. Without
			// this, editing the copy's menu would also change the shared original.
			system.menu = copiar(menu);
			return system;
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Menu.clone also uses this helper. Each element's own clone recurses into its submenus, so
	 * the whole tree is copied.
	 */
	static ItemMenu[] copiar(ItemMenu[] itens) {
		ItemMenu[] copia = new ItemMenu[itens.length];
		for (int i = 0; i < itens.length; i++)
			copia[i] = (ItemMenu) itens[i].clone();
		return copia;
	}

}
