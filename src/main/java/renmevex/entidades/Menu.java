package renmevex.entidades;

/**
 * Item de menu que contém outros itens (submenu).
 */
public class Menu extends ItemMenu {

	private static final long serialVersionUID = -2238417283904129510L;

	/**
	 * Starts as an empty array rather than null, because copiar reads its length.
	 */
	private ItemMenu[] itens = new ItemMenu[0];

	public ItemMenu[] getItens() {
		return itens;
	}

	public void setItens(ItemMenu[] itens) {
		this.itens = itens;
	}

	/**
	 * Efetua uma cópia deste menu e de todos os seus itens.
	 */
	public Object clone() {
		Menu menu = (Menu) super.clone();
		// super.clone shares the array, so every item is copied too. That keeps the clone's
		// submenus apart from those of the menu it was copied from.
		menu.itens = WebSystem.copiar(itens);
		return menu;
	}

}
