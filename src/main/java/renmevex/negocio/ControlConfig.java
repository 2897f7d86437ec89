package renmevex.negocio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import renmevex.entidades.ItemMenu;
import renmevex.entidades.Menu;
import renmevex.entidades.RegisteredSystem;
import renmevex.entidades.WebSystem;

/**
 * Configuração deste sistema web (código, nome e menu) e dos outros sistemas
 * registrados, lida uma única vez do arquivo <code>control-config.xml</code>.
 */
public class ControlConfig {

	private static final String ARQUIVO = "control-config.xml";

	/**
	 * Static, so every instance shares one load. A non-null value also marks the file as already
	 * loaded.
	 */
	private static WebSystem webSystem;

	private static Map<Integer, RegisteredSystem> registeredSystems;

	public ControlConfig() {
		carregar();
	}

	private static synchronized void carregar() {
		// A file with no webSystem element leaves this null, so the next construction reads the
		// file again.
		if (webSystem != null)
			return;
		// A missing resource gives a null stream. parse then throws, and the catch below wraps the
		// error.
		try (InputStream in = ControlConfig.class.getClassLoader().getResourceAsStream(ARQUIVO)) {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			Map<Integer, RegisteredSystem> sistemas = new LinkedHashMap<Integer, RegisteredSystem>();
			WebSystem sistema = null;
			// Only element children are read, so whitespace text nodes are skipped. A second
			// webSystem element replaces the first.
			for (Element e : filhos(raiz)) {
				if (e.getTagName().equals("webSystem")) {
					sistema = new WebSystem();
					// A missing or non-numeric id throws NumberFormatException, which ends the
					// whole load.
					sistema.setId(Integer.parseInt(e.getAttribute("id")));
					sistema.setName(e.getAttribute("name"));
					sistema.setMenu(lerItens(e));
				}
				else if (e.getTagName().equals("registeredSystem")) {
					RegisteredSystem registrado = new RegisteredSystem();
					registrado.setId(Integer.parseInt(e.getAttribute("id")));
					// A missing attribute reads as "", which parses as false.
					registrado.setDisablePermission(Boolean.parseBoolean(e.getAttribute("disablePermission")));
					// LinkedHashMap keeps file order. A repeated id stays in its first position
					// but takes the last value.
					sistemas.put(registrado.getId(), registrado);
				}
			}
			// The map is set before webSystem, because webSystem is the field checked as the
			// loaded flag.
			registeredSystems = sistemas;
			webSystem = sistema;
		}
		catch (Exception e) {
			throw new IllegalStateException("Erro lendo " + ARQUIVO + ".", e);
		}
	}

	private static List<Element> filhos(Element pai) {
		List<Element> filhos = new ArrayList<Element>();
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				filhos.add((Element) n);
		return filhos;
	}

	private static ItemMenu[] lerItens(Element pai) {
		List<Element> elementos = filhos(pai);
		ItemMenu[] itens = new ItemMenu[elementos.size()];
		for (int i = 0; i < itens.length; i++) {
			Element e = elementos.get(i);
			// Only a menu tag becomes a submenu and is read recursively. Any other tag becomes a
			// plain item.
			ItemMenu item = e.getTagName().equals("menu") ? new Menu() : new ItemMenu();
			if (item instanceof Menu)
				((Menu) item).setItens(lerItens(e));
			// atributos ausentes são lidos como "", assim um separador "--" não tem action nula
			item.setLabel(e.getAttribute("label"));
			item.setAction(e.getAttribute("action"));
			item.setActionPermission(e.getAttribute("actionPermission"));
			item.setDisablePermission(Boolean.parseBoolean(e.getAttribute("disablePermission")));
			itens[i] = item;
		}
		return itens;
	}

	/**
	 * Retorna este sistema web, com o menu completo. A instância é compartilhada:
	 * quem for alterá-la deve usar uma cópia (clone).
	 * 
	 * @return WebSystem
	 */
	public WebSystem findWebSystem() {
		return webSystem;
	}

	/**
	 * Retorna os sistemas registrados pelo código, na ordem do arquivo.
	 * 
	 * @return Map
	 */
	public Map<Integer, RegisteredSystem> findRegisteredSystems() {
		// Returns the shared, mutable map, so any change is seen by every caller.
		return registeredSystems;
	}

}
